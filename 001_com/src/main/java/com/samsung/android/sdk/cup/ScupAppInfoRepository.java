/*
 * Wraps one SharedPreferences file opened in private mode and gives typed reads and writes by key.
 * Every write goes through commit(), so it is stored by the time the method returns and blocks the
 * calling thread until then. The reads fall back to defaults: null for a string, -1 for an id, and
 * false for the booleans unless a default is passed. How the keys are built is left to the caller.
 */
package com.samsung.android.sdk.cup;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * ScupService's saved app table: one private SharedPreferences file whose keys the service
 * builds as "<package><suffix>", plus plain int properties such as the app id counter.
 */
public class ScupAppInfoRepository
{
    private final SharedPreferences mPrefs;

    public ScupAppInfoRepository(Context context, String name)
    {
        // MODE_PRIVATE limits the file to the calling app's user id.
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key)
    {
        return mPrefs.contains(key);
    }

    public String readPackageName(String key)
    {
        return mPrefs.getString(key, null);
    }

    public void writePackageName(String key, String packageName)
    {
        // commit() writes synchronously; the caller waits for the disk write.
        mPrefs.edit().putString(key, packageName).commit();
    }

    /** The stored id, or -1 when there is none. */
    public int readAppId(String key)
    {
        return mPrefs.getInt(key, -1);
    }

    public void writeAppId(String key, short appId)
    {
        // The short widens to int when stored, so readAppId gives the same value back; for
        // example, 7 is stored and read as 7.
        mPrefs.edit().putInt(key, appId).commit();
    }

    public boolean readAppRegistered(String key)
    {
        // With no stored value, the app counts as not registered.
        return readAppRegistered(key, false);
    }

    public boolean readAppRegistered(String key, boolean defValue)
    {
        return mPrefs.getBoolean(key, defValue);
    }

    public void writeAppRegistered(String key, boolean registered)
    {
        mPrefs.edit().putBoolean(key, registered).commit();
    }

    public boolean readAppEnabled(String key)
    {
        // With no stored value, the app counts as disabled.
        return readAppEnabled(key, false);
    }

    public boolean readAppEnabled(String key, boolean defValue)
    {
        return mPrefs.getBoolean(key, defValue);
    }

    public void writeAppEnabled(String key, boolean enabled)
    {
        mPrefs.edit().putBoolean(key, enabled).commit();
    }

    public int readIntProperty(String key, int defValue)
    {
        return mPrefs.getInt(key, defValue);
    }

    public void writeIntProperty(String key, int value)
    {
        mPrefs.edit().putInt(key, value).commit();
    }

    public void removePreferences(String key)
    {
        // Removes this one key only; other keys built for the same package stay.
        mPrefs.edit().remove(key).commit();
    }

    public void clearPreferences()
    {
        // Also clears the int properties, the id counter among them.
        mPrefs.edit().clear().commit();
    }

    public Map<String, ?> getAll()
    {
        // The map SharedPreferences returns must not be modified; edits go through the write
        // methods.
        return mPrefs.getAll();
    }
}
