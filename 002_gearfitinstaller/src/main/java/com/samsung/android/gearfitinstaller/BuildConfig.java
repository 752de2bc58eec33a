package com.samsung.android.gearfitinstaller;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
