/*
 * Keeps one long start time in the private health_pref preferences file behind a lazily created
 * singleton, with calls to read, save and remove that single value.
 */
package com.samsung.android.wms.service.health.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SHealthSharedPreference {

    /**
     * Marked volatile for the double-checked lock below, so other threads see the instance only
     * after mPref has been set.
     */
    private static volatile SHealthSharedPreference sInstance;
    private SharedPreferences mPref;

    private static final String SHARED_PREFERENCE = "health_pref";

    private static final String KEY_START_TIME = "start_time";

    public static SHealthSharedPreference getInstance(Context context) {

        if (sInstance == null) {
            synchronized (SHealthSharedPreference.class) {
                if (sInstance == null) {
                    SHealthSharedPreference instance = new SHealthSharedPreference();
                    // mPref is set before the instance is published to sInstance, so no caller
                    // gets an instance without preferences.
                    instance.mPref = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
                    sInstance = instance;
                }
            }
        }

        return sInstance;
    }

    public long getPreferences() {
        long startTime = 0;
        // Falls back to 0 when nothing has been saved yet, or after removePreferences.
        startTime = mPref.getLong(KEY_START_TIME, startTime);
        Log.d("SHealthSharedPreference", "get startTime : " + startTime);
        return startTime;
    }

    public void savePreferences(long startTime) {
        SharedPreferences.Editor editor = sInstance.mPref.edit();
        editor.putLong(KEY_START_TIME, startTime);
        Log.d("SHealthSharedPreference", "put startTime : " + startTime);
        // commit writes synchronously, so a getPreferences call that follows sees the new value.
        editor.commit();
    }

    public void removePreferences() {
        SharedPreferences.Editor editor = sInstance.mPref.edit();
        editor.remove(KEY_START_TIME);
        editor.commit();
    }

}
