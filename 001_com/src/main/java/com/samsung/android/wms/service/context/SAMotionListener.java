/*
 * Connects peer requests to the platform motion recognition service. Peers register for the
 * smart-relay motion, and the union of all peers' motion ids is registered as one bitmask
 * listener. Each recognized motion is reported to the peers that asked for it through the response
 * callback. The shared instance must get a Context through init before process, clear or stop are
 * called, because the handler and wake locks are created there. Unregistering runs on its own
 * thread, which registration waits for. The inner handler counts timed requests per peer and holds
 * a partial wake lock while any count is positive.
 */
package com.samsung.android.wms.service.context;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.motion.MREvent;
import android.hardware.motion.MRListener;
import android.hardware.motion.MotionRecognitionManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.samsung.android.wms.service.IDeviceObserver;
import com.samsung.android.wms.service.context.Model.MessageStruct;
import com.samsung.android.wms.service.context.Model.ProfileMessage;
import com.samsung.android.wms.service.context.Model.ProfileRspCode;
import com.samsung.android.wms.service.context.Model.ResponseCallbackListner;
import com.samsung.android.wms.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("DefaultLocale")
public class SAMotionListener implements IDeviceObserver  {
    
    protected final static String TAG = "SAMotionListener";
    /**
     * Read without a lock in getInstance, so it is volatile for the double-checked creation to
     * publish a fully built object.
     */
    public static volatile SAMotionListener instance = null;
    
    private Context mContext = null;
    private MotionRecognitionManager mMotionSensorManager = null;
    private MRListener mMotionListener = null;
    /**
     * Set when an unregister starts and cleared to null only when the handler processes
     * MESSAGE_FINISH_UNREGISTER_THREAD; while non-null, register and unregister join it first.
     */
    private UnregisterThread mUnregisterThread;
    
    PowerManager pm;
    /**
     * Acquired on every registration and released by the handler once an unregister thread reports
     * it has finished.
     */
    PowerManager.WakeLock wlUnregister;
    
    /**
     * Only the first non-null callback passed to setMotionListenerCallBack is kept.
     */
    ResponseCallbackListner mCb = null;
    private boolean mIsMotionListenerEnable = false;
    /**
     * Maps each peer id to the motion ids it asked for; updateListener ORs every id across all
     * peers into the mask it registers.
     */
    HashMap<String, List<Integer>> mListenerMap;
    int mPendingMotion = 0;
    
    /**
     * Each row holds a motion type id in column 0 followed by the recognizer event ids that map to
     * it, so event 0x71 resolves to 0x100000.
     */
    int[][] mMotionMap = {
            { MotionEvents.MOTION_SMART_RELAY.id,   Events.MOTION_SMART_RELAY.id }
    };
    private MotionHandler mMotionHandler;
    
    public enum MotionEvents {
        /**
         * Ids are single bits so several motion types can be combined into one registration mask
         * by OR.
         */
        MOTION_SMART_RELAY(0x100000),
        MOTION_NONE(0);
        
        int id;
        MotionEvents(int id) {
            this.id = id;
        }
        /**
         * Matches each name case-insensitively against the hyphenated form from toString, so
         * "Motion-Smart-Relay" gives 0x100000. Unmatched names are skipped, and a null or empty
         * array returns null instead of an empty list.
         */
        public static List<Integer> convertToId(String[] events) {
            List<Integer> eventIds = null;
            if (events == null || events.length == 0)
                return eventIds;
            eventIds = new ArrayList<Integer>();
            for (int i = 0; i < events.length; i++) {
                for (MotionEvents evt : MotionEvents.values()) {
                    if (events[i].equalsIgnoreCase(evt.toString())) {
                        eventIds.add(evt.id);
                    }
                }
            }
            return eventIds;
        }
        /**
         * Falls back to "motion-none" when no constant has the id.
         */
        public static String findUsingId(int id) {
            for (MotionEvents evt : MotionEvents.values()) {
                if (evt.id == id) {
                    return evt.toString();
                }
            }
            return  MOTION_NONE.toString();
        }
        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            // Produces the hyphenated lowercase form, e.g. MOTION_SMART_RELAY becomes
            // "motion-smart-relay"; convertToId depends on this form.
            return name().toLowerCase().replace('_', '-');
        }
    }
    
    public enum Events {
        MOTION_SMART_RELAY(0x71),
        
        MOTION_EVENT_NONE(0);
        int id;
        Events(int id) {
            this.id = id;
        }
        /**
         * Unknown ids give "motion-event-none".
         */
        public static String findUsingId(int id) {
            for (Events evt : Events.values()) {
                if (evt.id == id) {
                    return evt.toString();
                }
            }
            return  MOTION_EVENT_NONE.toString();
        }
        @Override
        public String toString() {
            return name().toLowerCase().replace('_', '-');
        }
    }

    public SAMotionListener() {
        Log.d(TAG, "SAMotionListener");
        mListenerMap = new HashMap<String, List<Integer>>();
    }

    public static SAMotionListener getInstance() {
        if (instance == null) {
            synchronized (SAMotionListener.class) {
                if (instance == null) {
                    instance = new SAMotionListener();
                }
            }
        }
        return instance;
    }

    public void setMotionListenerCallBack(ResponseCallbackListner callback) {
        if (mCb == null) {
            mCb = callback;
        }
    }

    /**
     * Only the first call takes effect. If the motion classes are absent, the NoClassDefFoundError
     * is logged and the manager stays null, so later register attempts return ERROR_UNKNOWN. The
     * handler is built last because its constructor uses pm, and it binds to the Looper of the
     * calling thread.
     */
    public void init(Context context) {
        if (mContext == null) {
            mContext = context;
            try {
                mMotionSensorManager = (MotionRecognitionManager) mContext.getSystemService("motion_recognition");
            } catch (NoClassDefFoundError e) {
                Logger.w(TAG, e.getMessage(), e);
            }

            pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            wlUnregister = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            
            mMotionHandler = new MotionHandler();
        }
    }
    
    public void setMotionListenerEnable(boolean enabled) {
        mIsMotionListenerEnable = enabled;    
    }
    
    public boolean getMotionListenerEnable() {
        return mIsMotionListenerEnable;
    }
    
    /**
     * Posts a reset for the peer only if it has a wake lock entry; the reset runs later on the
     * handler thread.
     */
    public void clear(String peerId) {
        mMotionHandler.clearWakelockByPeer(peerId);
    }
    
    /**
     * The platform listener is removed asynchronously, and all handler wake lock counts are
     * dropped. mListenerMap is left as it is.
     */
    public void stop() {
        unregisterListenerEvent();
        mMotionHandler.stop();
    }    
    
    /**
     * Returns ERROR_UNKNOWN for a null list. For a known peer, ids are merged in with zeros and
     * duplicates skipped. A new peer stores the passed list object itself. The platform
     * registration is rebuilt only when something was added.
     */
    private synchronized ProfileRspCode addListener(String peerId, List<Integer> events) {
        Log.d(TAG, "addListener = " + events);
        ProfileRspCode code;
        boolean hasChanged = false;
        
        if (events == null) {
            return ProfileRspCode.ERROR_UNKNOWN;
        } 

        if (mListenerMap.containsKey(peerId)) {
            List<Integer> eventList = mListenerMap.get(peerId);
            for (int evt : events) {
                if (evt != MotionEvents.MOTION_NONE.id && !eventList.contains(evt)) {
                    eventList.add(evt);
                    hasChanged = true;
                }
            }
            
        } else {
            // The map now owns this list, and later merges for this peer append to it directly.
            mListenerMap.put(peerId, events);
            hasChanged = true;
        }
        
        if (hasChanged) {
            code = updateListener();
        } else {
            Log.d(TAG, "addListener : has not changed");
            code = ProfileRspCode.SUCCESS;
        }
        
        return code;
    }
    
    /**
     * Example: peers with [0x100000] and [0x100000] give eventAll 0x100000, which is registered.
     * If every list is empty, eventAll is 0 and any existing listener is unregistered. SUCCESS is
     * returned even when no platform call was needed.
     */
    private synchronized ProfileRspCode updateListener() {
        Log.d(TAG, "updateListener");
        
        if (mMotionSensorManager == null) {
            Log.e(TAG, "updateListener : MotionSensorManager is null, just return");
            return ProfileRspCode.ERROR_UNKNOWN;
        }
        
        Log.d(TAG, "updateListener : mEventMap = " + mListenerMap);
        int eventAll = 0;        
        Iterator<String> itr = mListenerMap.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            Log.d(TAG, "updateListener : key = " + key);
            List<Integer> eventList = mListenerMap.get(key);
            for (Integer event : eventList) {
                eventAll |= event;
            }
        }
        
        if (eventAll != 0) {
            if (mMotionListener == null) {
                registerListenerEvent(eventAll);
            } else {
                // Registration joins the unregister thread started here, so the old listener is
                // gone before the new one is added.
                unregisterListenerEvent();
                registerListenerEvent(eventAll);
            }
        } else if (mMotionListener != null) {
            unregisterListenerEvent();
        }
        
        Log.d(TAG, "Motion listener is updated");
        return ProfileRspCode.SUCCESS;
    }
    
    /**
     * Acquires wlUnregister before waiting on any pending unregister thread, then registers a
     * fresh MRListener for the whole mask. The smart-relay bit also sets the smart motion angle to
     * 3, which the unregister thread changes to 4 before removing the listener.
     */
    private synchronized void registerListenerEvent(int event) {
        if (mMotionSensorManager == null) {
            Log.w(TAG, "registerListenerEvent : MotionSensorManager is null");
            return;
        }
        
        wlUnregister.acquire();

        if (mUnregisterThread != null) {
            try {
                Log.d(TAG, "registerListenerEvent : waiting for thread to terminate");
                mUnregisterThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        Log.d(TAG, "registerListenerEvent : event = " + event);
        mMotionListener = getMotionListener();
        mMotionSensorManager.registerListenerEvent(mMotionListener, event);
        
        Log.d(TAG, "registerListenerEvent" + MotionEvents.MOTION_SMART_RELAY.id);
        
        // for the smart relay service
        if ((event & MotionEvents.MOTION_SMART_RELAY.id) != 0) { 
            Log.d(TAG, "registerListenerEvent : setSmartMotionAngle = 3");
            mMotionSensorManager.setSmartMotionAngle(mMotionListener, 3);
        }
    }
    
    /**
     * Waits for an earlier unregister thread, then starts a new one, so at most one runs at a
     * time. The caller returns before the platform listener is actually removed.
     */
    private synchronized void unregisterListenerEvent() {
        if (mUnregisterThread != null) {
            try {
                Log.d(TAG, "unregisterListenerEvent : waiting for thread to terminate");
                mUnregisterThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        mUnregisterThread = new UnregisterThread();
        mUnregisterThread.start();
        Log.d(TAG, "start a unregister thread");
    }
    
    /**
     * Removes the peer even if its list is empty, but rebuilds the registration only when the
     * removed list held ids. An unknown peer gives SUCCESS with no change.
     */
    private synchronized ProfileRspCode removeAllListener(String peerId) {
        Log.d(TAG, "removeAllListener");
        boolean hasChanged = false;
        
        if (mListenerMap.containsKey(peerId)) {
            List<Integer> eventList = mListenerMap.get(peerId);
            if (eventList.size() > 0) { 
                hasChanged = true;
                
            }
            
            mListenerMap.remove(peerId);
        }

        ProfileRspCode code;
        if (hasChanged) {
            code = updateListener();
        } else {
            Log.d(TAG, "removeAllListener : has not changed");
            code = ProfileRspCode.SUCCESS;
        }
        
        return code;
    }
    
    
    /**
     * The reply defaults to the request message with ERROR_UNKNOWN, which unhandled message types
     * return unchanged.
     */
    public MessageStruct process(String peerId, ProfileMessage msgId, String reqMsg, boolean isXmlProfile) {
        Log.d(TAG, "process : peerId = " + peerId + " msgId = " + msgId);
        MessageStruct resMsg = new MessageStruct();
        resMsg.mPeerId = peerId;
        resMsg.mPfMsg = msgId;
        resMsg.mCode = ProfileRspCode.ERROR_UNKNOWN;
        switch(msgId) {
            case CONTEXT_REGISTERMOTION_REQ:
                Log.d(TAG, "CONTEXT_REGISTERMOTION_REQ");
                resMsg.mPfMsg = ProfileMessage.CONTEXT_REGISTERMOTION_RSP;
                List<Integer> eventIds = new ArrayList<Integer>();
                // A register request always subscribes the peer to smart relay, and reqMsg is not
                // parsed.
                eventIds.add(MotionEvents.MOTION_SMART_RELAY.id);
                resMsg.mCode = addListener(peerId, eventIds);
                if (isXmlProfile) {
                    // XML-profile registrations get a fixed 9-second expiry; addNewOne adds a
                    // one-second margin, so the peer is dropped after 10000 ms unless a motion or
                    // reset arrives first.
                    int timeout = 9;
                    if (timeout > 0) {
                        mMotionHandler.addNewOne(peerId, timeout);
                    }
                }
                break;
                
            case CONTEXT_UNREGISTERMOTION_REQ:
                Log.d(TAG, "CONTEXT_UNREGISTERMOTION_REQ");
                resMsg.mPfMsg = ProfileMessage.CONTEXT_UNREGISTERMOTION_RSP;
                // The listener is removed at once here, while the posted reset later clears the
                // peer's wake lock count and cancels its pending expiry.
                resMsg.mCode = removeAllListener(peerId);
                mMotionHandler.clearWakelockByPeer(peerId);
                break;
                
            case UNKNOWN:
                resMsg.mPfMsg = msgId;
                resMsg.mCode = ProfileRspCode.ERROR_ILLEGAL_MESSAGE;
                Log.e(TAG, "process = " + ProfileMessage.UNKNOWN);
                break;
                
            default:
                Log.e(TAG, "process = default");
                break;
        }
        
        return resMsg;
    }
    
    /**
     * Scans column 1 onward of each mMotionMap row and returns that row's column 0. Example: 0x71
     * gives 0x100000, and an id not in the table gives 0.
     */
    private synchronized int getMotionTypeFromEvent(int event) {
        int motionEvent = 0;
        
        for(int i = 0; i < mMotionMap.length; i++) {
            
            for (int j = 1 ; j < mMotionMap[i].length; j++) {
                if (mMotionMap[i][j] == event) {
                    motionEvent = mMotionMap[i][0];
                    return motionEvent;
                }
            }
        }
        
        return motionEvent;
    }
    
    /**
     * A motion type of 0 skips the loop and returns an empty list, so unmapped events notify no
     * one. A peer holding the id twice is added twice.
     */
    private synchronized List<String> getPeerInRegiserdMap(int motionEvent) {
        Iterator<String> itr = mListenerMap.keySet().iterator();
        List<String> list = new ArrayList<String>();
        while(motionEvent != 0 && itr.hasNext()) {
            String peerId = itr.next();
            List<Integer> eventList = mListenerMap.get(peerId);
            for (Integer event : eventList) {
                if (motionEvent == event) {
                    list.add(peerId);
                }                
            }
        }
        
        return list;
    }
    
    /**
     * Runs on the motion callback with the outer lock held. After notifying every matching peer,
     * it posts resets for those peers, which ends their registration once the handler processes
     * them.
     */
    private synchronized boolean lookupAndProcessEvent(int event) {
        Log.d(TAG, "lookupEvent motion = " + event);
        
        int motionEvent = getMotionTypeFromEvent(event);
        List<String> peerList = getPeerInRegiserdMap(motionEvent);
        Log.d(TAG, "lookupEvent motionEvent = " + peerList + motionEvent);
        
        for (String peer : peerList) {
            sendNoti(peer, Events.findUsingId(event));
        }
        
        mMotionHandler.clearWakelockByPeer(peerList);
        
        return true;
    }
    
    /**
     * Always false, so every motion is passed to lookupAndProcessEvent.
     */
    private synchronized boolean shouldUseRssi(int event) {      
        return false;
    }
    
    /**
     * The event name is only logged; the callback always receives the constant "MOTION_RECEIVED".
     * Nothing is sent while no callback is set.
     */
    private synchronized void sendNoti(String key, String event) {        
        if (mCb != null) {
            Log.i(TAG, "sendNoti peerId = " + key + " event = " + event);
            String resMessage = "MOTION_RECEIVED";
            mCb.onResponse(key, resMessage);
        }
    }
    
    /**
     * A new listener object is made for each registration, so the unregister thread removes
     * exactly the instance that was registered.
     */
    private MRListener getMotionListener() {
        return new MRListener() {
            public void onMotionListener(MREvent motionEvent) {
                int motion = motionEvent.getMotion();
                Log.d(TAG, "onMotionListener() motion = " + motion);

                if (!shouldUseRssi(motion)) {
                    lookupAndProcessEvent(motion);
                }
            }
        };
    }
    
    @SuppressLint("HandlerLeak")
    private class MotionHandler extends Handler {
        protected static final int MESSAGE_AFTER_RELEASE_WAKELOCK = 0;
        protected static final int MESSAGE_RESET_PEER = 1;
        protected static final int MESSAGE_FINISH_UNREGISTER_THREAD= 3;
        
        private final long WAKE_LOCK_MARGIN = 1000;
        
        /**
         * Reference counted: each addOne acquires it once, and releaseAllWakelockIfNeed releases
         * it repeatedly until it is no longer held.
         */
        PowerManager.WakeLock wl;
        /**
         * Counts pending timed requests per peer. An entry can remain at 0 after removeOne, which
         * still counts as a known peer for clearWakelockByPeer.
         */
        HashMap<String, Integer> mWakelockMap = new HashMap<String, Integer>();
        
        @SuppressLint("HandlerLeak")
        public MotionHandler() {
            
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wl.setReferenceCounted(true);
        }
        
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "MotionHandler handleMessage : " + msg.what);
            String peerId = null;
            
            switch (msg.what) {
                case MESSAGE_AFTER_RELEASE_WAKELOCK:
                    peerId = (String) msg.obj;
                    // The outer instance lock is taken before the handler's own lock, the same
                    // order lookupAndProcessEvent uses when it calls into the handler.
                    synchronized (SAMotionListener.this) {
                        removeOne(peerId);
                    }
                    
                    break;
                    
                case MESSAGE_RESET_PEER:
                    peerId = (String) msg.obj;
                    synchronized (SAMotionListener.this) {
                        resetPeer(peerId);
                    }
                    
                    break;
                    
                case MESSAGE_FINISH_UNREGISTER_THREAD:
                    // Clearing this lets the next register or unregister skip the join.
                    // wlUnregister is released only if still held.
                    mUnregisterThread = null;
                    if (wlUnregister.isHeld()) {
                        wlUnregister.release();
                    }
                    
                    break;
                    
                default:
                    break;
            }
        }
        
        /**
         * Increments the peer's count, then schedules one expiry message. The interned id is used
         * as msg.obj so resetPeer can cancel it by reference. Example: timeout 9 gives a delay of
         * 9*1000 + 1000 = 10000 ms.
         */
        public synchronized void addNewOne(String peerId, int timeout) {
            Log.d(TAG, "WakelockHandler : addNewOne peerId = " + peerId + " timeout = " + timeout);

            addOne(peerId);

            Message message = mMotionHandler.obtainMessage(MESSAGE_AFTER_RELEASE_WAKELOCK, peerId.intern());
            long reqestTimeout = timeout*1000L + WAKE_LOCK_MARGIN;
            mMotionHandler.sendMessageDelayed(message, reqestTimeout);
        }
        
        /**
         * Every call acquires wl once, so the lock's reference count rises together with the
         * summed map counts.
         */
        private synchronized void addOne(String peerId) {
            if (mWakelockMap == null) {
                return;
            }           
            if (mWakelockMap.containsKey(peerId)) {
                int count = mWakelockMap.get(peerId);
                mWakelockMap.put(peerId, ++count);
            } else {
                mWakelockMap.put(peerId, 1);
            }
            wl.acquire();
    
            Log.d(TAG, "WakelockHandler : mWakelockMap added = " + mWakelockMap);                 
        }
        
        /**
         * Decrements without going below zero. When the peer reaches zero, its motion registration
         * is removed, and wl is released once every peer's count is zero. Example: a peer
         * registered twice keeps wl after the first expiry (count 1), and loses both at the
         * second.
         */
        private synchronized void removeOne(String peerId) {
            if (mWakelockMap == null) {
                return;
            }          
            if (mWakelockMap.containsKey(peerId)) {
                int count = mWakelockMap.get(peerId);
                if (count > 0) --count;
                mWakelockMap.put(peerId, count);
                if (count == 0) {
                    removeAllListener(peerId);
                } 
            } 
            Log.d(TAG, "WakelockHandler : mWakelockMap removed one = " + mWakelockMap);
            
            releaseAllWakelockIfNeed();
        }
        
        /**
         * Unlike removeOne, this drops the peer's listener and entry regardless of its count and
         * cancels its pending expiries. wl is then released only if the remaining peers sum to
         * zero.
         */
        private synchronized void resetPeer(String peerId) {
            Log.d(TAG, "resetPeer");
            removeAllListener(peerId);
            if (mWakelockMap == null) {
                return;
            }
                        
            if (mWakelockMap.containsKey(peerId)) {
                mWakelockMap.remove(peerId);

                // removeMessages matches msg.obj by reference. Expiry messages are posted with
                // the interned peerId, so the interned id here matches them.
                if (mMotionHandler.hasMessages(MESSAGE_AFTER_RELEASE_WAKELOCK, peerId.intern())) {
                    mMotionHandler.removeMessages(MESSAGE_AFTER_RELEASE_WAKELOCK, peerId.intern());
                }
            } 
            Log.d(TAG, "WakelockHandler : mWakelockMap resetPeer = " + mWakelockMap);

            releaseAllWakelockIfNeed();
        }
        
        /**
         * Sums all counts. When the total is 0, wl is released until it is no longer held, however
         * many acquires are outstanding.
         */
        private synchronized void releaseAllWakelockIfNeed() {
            Log.d(TAG, "releaseAllWakelock");
            int count = 0;  
            
            if (mWakelockMap != null) {
                Iterator<String> itr = mWakelockMap.keySet().iterator();
                while (itr.hasNext()) {
                    String id = itr.next();
                    count += mWakelockMap.get(id);
                }
            }

            if (count == 0) {
                while (wl.isHeld()) {
                    wl.release();
                }
                Log.d(TAG, "releaseAllWakelock : all wakelock is released");
            } else {
                Log.d(TAG, "releaseAllWakelock : " + count + " requests is remained");
            }
        }
        
        /**
         * Only peers with a wake lock entry get a reset posted, so peers registered without an XML
         * profile stay subscribed after a motion.
         */
        public synchronized void clearWakelockByPeer(List<String> list) {
            Log.d(TAG, "clearWakelockByPeer(List<String> list)");
            for (String peerId : list) {
                if (mWakelockMap.containsKey(peerId)) {
                    mMotionHandler.obtainMessage(MESSAGE_RESET_PEER, peerId).sendToTarget();               
                }
            }
        }
        
        public synchronized void clearWakelockByPeer(String peerId) {
            Log.d(TAG, "clearWakelockByPeer(String peerId)");
            if (mWakelockMap.containsKey(peerId)) {
                mMotionHandler.obtainMessage(MESSAGE_RESET_PEER, peerId).sendToTarget();               
            }
        }
        
        /**
         * Dropping all counts makes the sum 0, so wl is fully released. Expiry messages already
         * queued find no entry and do nothing.
         */
        public synchronized void stop() {
            if (mWakelockMap != null) {
                mWakelockMap.clear();
            }
            
            releaseAllWakelockIfNeed();
        }        
    }
    
    private class UnregisterThread extends Thread {
        @Override
        public void run() {
            // If the manager is null, the thread returns without posting the finish message.
            if (mMotionSensorManager == null) {
                Log.w(TAG, "UnregisterThread : MotionSensorManager is null");
                return;
            }
            
            Log.i(TAG, "unregister thread is started");
            if (mMotionListener != null) {
                // The angle is reset before unregistering, reversing the value 3 set during
                // registration.
                mMotionSensorManager.setSmartMotionAngle(mMotionListener, 4);
                mMotionSensorManager.unregisterListener(mMotionListener);
                mMotionListener = null;
            }
            
            Log.i(TAG, "unregister thread is finished");
            // Posted so the shared state is cleared and wlUnregister released on the handler's
            // thread.
            mMotionHandler.obtainMessage(MotionHandler.MESSAGE_FINISH_UNREGISTER_THREAD).sendToTarget();
        }
    }    

    @Override
    public void onDevicePrepared(Context context) {
    }
    
    @Override
    public void onDeviceLost(Context context) {
        if (mMotionHandler != null) {
            mMotionHandler.obtainMessage(MotionHandler.MESSAGE_FINISH_UNREGISTER_THREAD).sendToTarget();
            mMotionHandler.obtainMessage(MotionHandler.MESSAGE_RESET_PEER).sendToTarget();
       }
    }    
}
