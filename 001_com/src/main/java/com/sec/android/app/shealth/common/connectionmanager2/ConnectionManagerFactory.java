package com.sec.android.app.shealth.common.connectionmanager2;

import java.util.HashMap;

/**
 * Keeps one ConnectionManager per key. createInstance() makes the default one (key null);
 * creating a key that exists keeps the existing instance.
 */
public class ConnectionManagerFactory {

    private static final HashMap<String, ConnectionManager> instances = new HashMap<String, ConnectionManager>();

    public static synchronized ConnectionManager createInstance() {
        return createInstance(null);
    }

    public static synchronized ConnectionManager createInstance(String key) {
        ConnectionManager manager = instances.get(key);
        if (manager == null) {
            manager = new ConnectionManager();
            instances.put(key, manager);
        }
        return manager;
    }

    /** The instance made for key, or null when createInstance(key) was never called. */
    public static synchronized ConnectionManager getInstance(String key) {
        return instances.get(key);
    }
}
