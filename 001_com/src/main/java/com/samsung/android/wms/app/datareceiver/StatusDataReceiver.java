/*
 * Turns one status-data broadcast into a series of typed callbacks, one for each extra that is
 * present. Each value is read as a string, boolean, byte, int, byte array or parcelable array.
 * Subclasses override only the hooks they need, since every hook here is empty. Some keys are
 * grouped: the home-background values all depend on a shared type extra, and the battery pair
 * comes from one byte array.
 */
package com.samsung.android.wms.app.datareceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.samsung.android.wms.protocol.StatusProtocol;

public class StatusDataReceiver extends BaseReceiver {
    @Override
    String[] getActions() {
        return new String[] {"com.samsung.android.wms.service.STATUS_DATA"};
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Keys are tested one by one in a fixed order, so a broadcast with several extras calls
        // several hooks in this sequence. A missing key just skips its hook.
        if (bundle.containsKey("VERSION_INFO")) {
            onVersionInfoReceived(bundle.getString("VERSION_INFO"));
        }
        if (bundle.containsKey("MODEL_NUMBER")) {
            onModelNumberReceived(bundle.getString("MODEL_NUMBER"));
        }
        if (bundle.containsKey("SMART_RELAY_ENABLED")) {
            onSmartRelayEnabledReceived(bundle.getBoolean("SMART_RELAY_ENABLED"));
        }
        if (bundle.containsKey("WAKEUP_BY_GESTURE_ENABLED")) {
            onWakeupByGestureEnabledReceived(bundle.getBoolean("WAKEUP_BY_GESTURE_ENABLED"));
        }
        if (bundle.containsKey("WAKEUP_BY_GESTURE_VALUE")) {
            // The gesture value, screen timeout and font size arrive as single bytes and are
            // passed on unconverted.
            onWakeupByGestureValueReceived(bundle.getByte("WAKEUP_BY_GESTURE_VALUE"));
        }
        if (bundle.containsKey("SCREEN_TIMEOUT")) {
            onScreenTimeoutReceived(bundle.getByte("SCREEN_TIMEOUT"));
        }
        if (bundle.containsKey("FONT_SIZE")) {
            onFontSizeReceived(bundle.getByte("FONT_SIZE"));
        }
        if (bundle.containsKey("BATTERY_INFO")) {
            byte[] data = bundle.getByteArray("BATTERY_INFO");
            // Both bytes are needed. For data = {80, 1} the hook gets 80 and 1, while a one-byte
            // or null array produces no call.
            if (data != null && data.length > 1) {
                onBatteryInfoReceived(data[0], data[1]);
            }
        }
        // Background extras are read only when the type key exists. Without it, no background hook
        // fires, even if color, wallpaper or image keys are present.
        if (bundle.containsKey("HOME_BG_TYPE")) {
            // selected background type: 0 = color, 1 = wallpaper, 2 = image
            int type = bundle.getInt("HOME_BG_TYPE");
            if (bundle.containsKey("HOME_BG_COLOR")) {
                // Each background hook gets a flag saying whether its kind is the selected one.
                // With type 1, the color hook sees false and the wallpaper hook sees true.
                onHomeBgColorReceived(type == 0, bundle.getInt("HOME_BG_COLOR"));
            }
            if (bundle.containsKey("HOME_BG_WALLPAPER")) {
                onHomeBgWallpaperReceived(type == 1, bundle.getInt("HOME_BG_WALLPAPER"));
            }
            // The image hook needs both ids, and it is skipped if either key is missing.
            if (bundle.containsKey("HOME_BG_IMAGE_SELECTED_ID") && bundle.containsKey("HOME_BG_IMAGE_NEXT_ID")) {
                onHomeBgImageReceived(type == 2, bundle.getInt("HOME_BG_IMAGE_SELECTED_ID"),
                        bundle.getInt("HOME_BG_IMAGE_NEXT_ID"));
            }
        }
        if (bundle.containsKey("SAFETY_ASSISTANCE_ENABLED")) {
            onSafetyAssistanceEnabledReceived(bundle.getBoolean("SAFETY_ASSISTANCE_ENABLED"));
        }
        if (bundle.containsKey("SAFETY_ASSISTANCE_CONTACTS_EXIST")) {
            onSafetyAssistanceContactExistReceived(bundle.getBoolean("SAFETY_ASSISTANCE_CONTACTS_EXIST"));
        }
        if (bundle.containsKey("SAFETY_ASSISTANCE_MESSAGE")) {
            onSafetyAssistanceMessageReceived(bundle.getString("SAFETY_ASSISTANCE_MESSAGE"));
        }
        if (bundle.containsKey("SAFETY_ASSISTANCE_INTERVAL")) {
            onSafetyAssistanceIntervalReceived(bundle.getInt("SAFETY_ASSISTANCE_INTERVAL"));
        }
        if (bundle.containsKey("SAFETY_ASSISTANCE_CONTACTS")) {
            Parcelable[] parcelables = bundle.getParcelableArray("SAFETY_ASSISTANCE_CONTACTS");
            if (parcelables != null) {
                // The parcelables are copied into a typed array. Every element must be a
                // SafetyAssistanceContact, or System.arraycopy throws ArrayStoreException.
                StatusProtocol.SafetyAssistanceContact[] contacts = new StatusProtocol.SafetyAssistanceContact[parcelables.length];
                System.arraycopy(parcelables, 0, contacts, 0, parcelables.length);
                onSafetyAssistanceContactsReceived(contacts);
            }
        }
        if (bundle.containsKey("SHAKE_CONTROL_ENABLED")) {
            onShakeToControlEnabledReceived(bundle.getBoolean("SHAKE_CONTROL_ENABLED"));
        }
        if (bundle.containsKey("AUTO_LOCK_ENABLED")) {
            onAutoLockEnabledReceived(bundle.getBoolean("AUTO_LOCK_ENABLED"));
        }

        if(bundle.containsKey("DOUBLE_PRESS_HOME_KEY")) {
            onDoublePressedHomeKey(bundle.getInt("DOUBLE_PRESS_HOME_KEY"));
        }

        // Only the layout key is checked. If the clock-index key is absent, getByte yields
        // Bundle's default of 0.
        if (bundle.containsKey("HOME_LAYOUT_ORDER_LAYOUT")) {
            onHomeLayoutChanged(bundle.getByteArray("HOME_LAYOUT_ORDER_LAYOUT"),
                    bundle.getByte("HOME_LAYOUT_ORDER_CLOCK_INDEX"));
        }
    }

    protected void onVersionInfoReceived(String value) {
    }

    protected void onModelNumberReceived(String value) {
    }

    protected void onSmartRelayEnabledReceived(boolean value) {
    }

    protected void onWakeupByGestureEnabledReceived(boolean value) {
    }

    protected void onWakeupByGestureValueReceived(byte value) {
    }

    protected void onScreenTimeoutReceived(byte value) {
    }

    protected void onFontSizeReceived(byte value) {
    }

    /**
     * The first parameter is an int, so data[0] is widened with its sign kept, while the second
     * stays a raw byte.
     */
    protected void onBatteryInfoReceived(int batteryL, byte chargingC) {
    }

    protected void onHomeBgColorReceived(boolean isHomeBackgroundColorType, int color) {
    }

    protected void onHomeBgWallpaperReceived(boolean isHomeBackgroundWallpaperType, int imageId) {
    }

    protected void onHomeBgImageReceived(boolean isHomeBackgroundImageType, int selectedId, int nextId) {
    }

    protected void onSafetyAssistanceEnabledReceived(boolean value) {
    }

    protected void onSafetyAssistanceContactExistReceived(boolean exists) {
    }

    protected void onSafetyAssistanceMessageReceived(String message) {
    }

    protected void onSafetyAssistanceIntervalReceived(int intervalType) {
    }

    protected void onSafetyAssistanceContactsReceived(StatusProtocol.SafetyAssistanceContact[] contacts) {
    }

    protected void onShakeToControlEnabledReceived(boolean on) {
    }

    protected void onAutoLockEnabledReceived(boolean on) {
    }

    protected void onDoublePressedHomeKey(int pressType) {
    }

    protected void onHomeLayoutChanged(byte[] layout, byte clockLocation) {

    }
}
