/*
 * Declares the operations a service offers callers: update control, pairing and connection,
 * gesture, display and notification settings, SMS reply texts, in-app status, device and
 * home-screen settings, and home clock data. It holds no state and no implementation. Apart from
 * sendWeatherVisibleIfDisabled and getSyncedEvents, each method in the HomeData group matches a
 * package-private HomeDataManager method by name and signature, so an implementation can forward
 * those calls.
 */
package com.samsung.android.wms.service;

import android.os.Bundle;

import com.samsung.android.wms.protocol.HomeProtocol;

import java.util.List;

public interface IServiceInterface {

    boolean startWingtipUpdate();

    boolean cancelWingtipUpdate();

    boolean notifyEulaAccepted();

    void setWingtipLanguage(int languageFlags);

    boolean setShowUpdatePrgressInNotification(boolean show);

    // --------------------------------------------------------------------------
    // Pair/Connect/Disconnect
    // --------------------------------------------------------------------------
    void pair(String address);

    void unpair();

    void connectWingtip(String address);

    void connectWingtip();

    void cancelConnectWingtip();

    void disconnectWingtip();

    boolean isConnected();

    void requestConnectionState();

    void requestStatus(int status);

    void setSearchState(byte state);

    // --------------------------------------------------------------------------
    // Gesture
    // --------------------------------------------------------------------------
    void setSmartRelay(boolean isEnable);

    void setAutoLock(boolean isEnable);

    void setWakeupByGesture(byte bEnable);

    void setPressType(int pressType);

    void setWakeupByGestureEnabled(boolean enabled);

    // --------------------------------------------------------------------------
    // Display
    // --------------------------------------------------------------------------
    void setFontSize(byte bFontSize);

    void setScreenTimout(byte bScreenTimeOut);

    // --------------------------------------------------------------------------
    // Notification
    // --------------------------------------------------------------------------
    void setNotificationEnabled(String packageName, boolean enabled);

    void setNotificationPopupStyle(int style);

    void setNotificationEnabledOtherApps(String packageName, boolean enabled);

    void setMoreNotification(boolean enabled);

    void setPreviewMessage(boolean isPreview);

    // --------------------------------------------------------------------------
    // SMS
    // --------------------------------------------------------------------------
    void setQuickReplyMessage(String[] message);

    String[] getQuickReplyMessage();

    void setRejectMessage(String[] message);

    String[] getRejectMessage();

    // --------------------------------------------------------------------------
    // In-app status
    // --------------------------------------------------------------------------
    boolean isFindMyDeviceOnGoing();

    void waitingCancel();

    void setTransferInterval(int interval, boolean isContinuous);

    // --------------------------------------------------------------------------
    // Device
    // --------------------------------------------------------------------------
    void nofifyDeviceRename();

    boolean setHomeBgImage(int imageMode, byte[] imageData, byte[] imageExt);

    boolean setHomeBgColor(int color);

    boolean setHomeBgWallpaper(int wallPaperType);

    void setHomeLayout(byte[] layout, byte style);

    byte[] getHomeLayout();

    boolean requestUpdateState(int state);

    void setScreenoff(boolean enabled);

    boolean setSafetyAssistanceEnabled(boolean enabled);

    boolean setSafetyAssistanceInterval(int interval);

    boolean setSafetyAssistanceMessage(String message);

    boolean addSafetyAssistanceContacts(Bundle addContacts);

    boolean removeSafetyAssistanceContacts(String[] removeContacts);

    void setShakeToControl(boolean enabled);

    // --------------------------------------------------------------------------
    // HomeData
    // --------------------------------------------------------------------------
    void requestHomeData(int requestFlag);

    /**
     * In HomeDataManager the type is stored first and sent to the device only if storing
     * succeeded. DEFAULT_STYLE also clears the stored style-clock selection.
     */
    boolean setClockType(HomeProtocol.ClockType clockType);

    /**
     * HomeDataManager stores one boolean per clock type and option pair and sends it only after a
     * successful save.
     */
    boolean setClockOption(HomeProtocol.ClockType clockType, HomeProtocol.VisibleOption visibleOption,
                           boolean isShown);

    /**
     * When nothing is stored, HomeDataManager returns the option's own default value.
     */
    boolean getClockOption(HomeProtocol.ClockType clockType, HomeProtocol.VisibleOption visibleOption);

    /**
     * HomeDataManager returns true only if this id is already selected. Otherwise it starts the
     * change and returns false, and the device's result message completes it later.
     */
    boolean setStyleClock(String clockId);

    void setCustomClock(String pkgName);

    /**
     * The value is a number of seconds; HomeDataManager stores it and sends it to the device as an
     * int.
     */
    boolean setEventClockDuration(int second);

    /**
     * HomeDataManager falls back to 3 seconds when nothing is stored.
     */
    int getEventClockDuration();

    boolean setEventClockEventToShow(byte byteValue);

    /**
     * HomeDataManager falls back to 0 when nothing is stored.
     */
    byte getEventClockEventToShow();

    void sendWeatherVisibleIfDisabled();

    List<HomeProtocol.EventInfo> getSyncedEvents();
}
