/*
 * Holds two registries: a list of Messengers that receive events, and a map from a long id to the
 * Messenger waiting for that response. The constructor ignores its manager argument. After
 * terminate, both fields are null.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.os.Messenger;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriberManager {
    
    private static String TAG = "SubscriberManager";
    
    private CopyOnWriteArrayList<Messenger> mEventSubscriberList = null;
    private HashMap<Long, Messenger> mResponseMessengerMap = null;
    
    public SubscriberManager(ConnectionManager manager) {
        initialize();
    }

    private void initialize() {
        mEventSubscriberList = new CopyOnWriteArrayList<Messenger>();
        mResponseMessengerMap = new HashMap<Long, Messenger>();
    }
    
    public void terminate() {
        mEventSubscriberList.clear();
        mEventSubscriberList = null;
        
        mResponseMessengerMap.clear();
        mResponseMessengerMap = null;
    }
    
    /**
     * The list keeps duplicates, so registering twice adds two entries, and unregistering removes
     * only the first match.
     */
    public boolean registerEventSubscriber(Messenger subscriber) {
        return mEventSubscriberList.add(subscriber);
    }
    
    public boolean unregisterEventSubscriber(Messenger subscriber) {
        return mEventSubscriberList.remove(subscriber);
    }
    
    /**
     * Returns the live list; its iterators read a snapshot, so callers can loop over it while
     * others register.
     */
    public CopyOnWriteArrayList<Messenger> getEventSubscribers() {
        return mEventSubscriberList;
    }
    
    /**
     * A null messenger is dropped, and a repeated id replaces the earlier messenger.
     */
    public void addResponseMessenger(long id, Messenger messenger) {
        if (messenger != null) {
            mResponseMessengerMap.put(id, messenger);
        }
    }

    public void removeResponseMessenger(long id) {
        mResponseMessengerMap.remove(id);
    }
    
    public Messenger getResponseMessenger(long id) {
        return mResponseMessengerMap.get(id);
    }
}
