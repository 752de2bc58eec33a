/*
 * Application subclass exposing a compile-time debug flag, set to true.
 */
package com.samsung.android.wms.app;

import android.app.Application;

public class WingtipManagerApplication extends Application {
    public static final boolean DEBUG_MODE = true;
}
