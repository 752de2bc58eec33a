package com.samsung.android.wms.util;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

/**
 * Toasts drawn with the device default light theme, whatever theme the calling context carries.
 * Application contexts are accepted.
 */
public final class ThemedToast {

    private ThemedToast() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        Context themed = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
        return Toast.makeText(themed, text, duration);
    }
}
