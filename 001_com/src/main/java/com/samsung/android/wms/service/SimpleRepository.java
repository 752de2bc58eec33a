/*
 * Wraps one named private SharedPreferences file with typed load and save helpers; each save
 * commits synchronously and returns whether the commit succeeded. Bytes are stored as ints, and a
 * byte array is spread over a size key plus one int key per element, so saveByteArray and
 * loadByteArray must be given the same key.
 */
package com.samsung.android.wms.service;

import android.content.Context;
import android.content.SharedPreferences;

public class SimpleRepository {

    private final SharedPreferences mPreferences;

    public SimpleRepository(Context context, String preferencesName) {
        mPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    boolean contains(String key) {
        return mPreferences.contains(key);
    }

    boolean saveBoolean(String key, boolean value) {
        return mPreferences.edit().putBoolean(key, value).commit();
    }

    boolean loadBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    boolean loadBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    boolean saveInt(String key, int value) {
        return mPreferences.edit().putInt(key, value).commit();
    }

    int loadInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    int loadInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    /**
     * The byte widens to int, so loadByte reads it back with getInt and narrows it again.
     */
    boolean saveByte(String key, byte value) {
        return mPreferences.edit().putInt(key, value).commit();
    }

    /**
     * Layout: key_SIZE holds the length, and key_0 through key_(n-1) hold the elements. For
     * example, key "K" with {5, -1} writes K_SIZE=2, K_0=5 and K_1=-1. Entries left from a longer
     * earlier array stay stored but are not read, because the size bounds the loop.
     */
    public boolean saveByteArray(String key, byte[] value) {
        SharedPreferences.Editor editor = mPreferences.edit();

        editor.putInt(key + "_SIZE", value.length);

        for (int index = 0; index < value.length; index++) {
            editor.putInt(key + "_" + index, value[index]);
        }

        return editor.commit();
    }

    public byte[] loadByteArray(String key) {
        // A missing size gives an empty array, and a missing element reads as 0.
        int size = mPreferences.getInt(key + "_SIZE", 0);
        byte[] byteArray = new byte[size];

        for (int index = 0; index < size; index++) {
            byteArray[index] = (byte) mPreferences.getInt(key + "_" + index, 0);
        }

        return byteArray;
    }

    byte loadByte(String key) {
        return (byte) mPreferences.getInt(key, 0);
    }

    byte loadByte(String key, byte defaultValue) {
        // The default widens to int for getInt and the stored int narrows back, so an int saved by
        // saveInt outside -128..127 wraps.
        return (byte) mPreferences.getInt(key, defaultValue);
    }

    boolean saveString(String key, String value) {
        return mPreferences.edit().putString(key, value).commit();
    }

    String loadString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    String loadString(String key) {
        return mPreferences.getString(key, null);
    }

    boolean clear() {
        return mPreferences.edit().clear().commit();
    }

    /**
     * Returns a raw editor; the caller must commit or apply it for changes to persist.
     */
    SharedPreferences.Editor edit() {
        return mPreferences.edit();
    }

    boolean remove(String key) {
        return mPreferences.edit().remove(key).commit();
    }
}
