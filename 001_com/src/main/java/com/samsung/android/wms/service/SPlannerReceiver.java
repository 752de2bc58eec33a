/*
 * Copies one calendar setting, whether contact events are hidden, from broadcast extras into the
 * SPLANNER_STATE preferences. When the key extra names preferences_hide_contacts_events, the value
 * extra is parsed as a boolean and written only if it differs from the stored flag. The
 * preferences object is cached in a static weak reference across broadcasts and reopened once it
 * has been collected.
 */
package com.samsung.android.wms.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;

public class SPlannerReceiver extends BroadcastReceiver {
    private static final String TAG = SPlannerReceiver.class.getSimpleName();

    private static final String EXTRA_KEY_KEY = "key";
    private static final String EXTRA_KEY_VALUE = "value";
    private static final String EXTRA_VALUE_CONTACTS_EVENTS = "preferences_hide_contacts_events";

    static final String PREF_NAME = "SPLANNER_STATE";
    static final String KEY_HIDE_CONTACTS_BIRTHDAY = "CONTACTS_BIRTHDAY";

    static final boolean DEFAULT_HIDE_CONTACTS_BIRTHDAY = false;

    private static WeakReference<SharedPreferences> sPrefsRef;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extra;

        try {
            extra = intent.getExtras();

            if (extra == null) {
                return;
            }

            SharedPreferences preferences = null;
            if (sPrefsRef != null) {
                preferences = sPrefsRef.get();
            }

            if (preferences == null) {
                preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                sPrefsRef = new WeakReference<>(preferences);
            }

            boolean hideContactsEvent = preferences.getBoolean(KEY_HIDE_CONTACTS_BIRTHDAY,
                    DEFAULT_HIDE_CONTACTS_BIRTHDAY);

            StringBuilder sb = new StringBuilder();
            for (String key : extra.keySet()) {
                sb.append(key).append(" : ").append(extra.get(key)).append(", ");
            }
            Log.d(TAG, sb.toString());

            if (extra.containsKey(EXTRA_KEY_KEY) && extra.containsKey(EXTRA_KEY_VALUE)
                    && EXTRA_VALUE_CONTACTS_EVENTS.equals(extra.getString(EXTRA_KEY_KEY))) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // text, including null, becomes false.
                boolean newState = Boolean.parseBoolean(extra.getString(EXTRA_KEY_VALUE));

                // Update store
                if (hideContactsEvent != newState) {
                    preferences.edit().putBoolean(KEY_HIDE_CONTACTS_BIRTHDAY, newState).commit();
                }
            }

        } catch (Exception e) {
            // Any failure is logged, so a malformed broadcast does not throw out of onReceive.
            Log.w(TAG, e.getMessage(), e);
        }
    }
}
