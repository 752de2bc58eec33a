/*
 * Moves client requests onto the main looper and runs each one in a new worker supplied by a
 * subclass. requestMessage packs the CVMessage into a Bundle and posts it to mWorkerHandler;
 * handleMessage unpacks it, calls createWorker, copies the message ID, command ID and reply
 * messenger into the worker, then calls work. A worker answers through response, which queues a
 * reply carrying the same IDs on the connection manager's publisher.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.sec.android.api.iface.CVMessage;
import com.sec.android.service.connectionmanager.util.DLog;

public abstract class ControlMessageHandler {
    private static String TAG = "ControlMessageHandler";

    private ConnectionManager mConnectionManager = null;

    public ControlMessageHandler(ConnectionManager connectionManager) {
        mConnectionManager = connectionManager;
    }

    protected ConnectionManager getConnectionManager() {
        return mConnectionManager;
    }

    /**
     * The request crosses to the main looper inside a Bundle, so the CVMessage must be Parcelable,
     * as the putParcelable call requires.
     */
    public void requestMessage(CVMessage requestMessage) {
        Message msg = mWorkerHandler.obtainMessage();
        if (msg != null) {
            Bundle data = new Bundle();
            data.putParcelable("REQUEST_MESSAGE_DATA", requestMessage);
            msg.setData(data);
            if(!mWorkerHandler.sendMessage(msg)) {
                DLog.d_service(TAG, "ERROR!! sendMessage");
            }
        }
    }

    protected abstract Worker createWorker();

    protected abstract class Worker {
        protected long mMsgId;
        protected int mCommandId;
        protected Messenger mReplyMessenger;

        public Worker() {}

        public abstract void work(CVMessage msg);

        protected void response(Bundle bundle) {
            CVMessage response = new CVMessage();
            // message type 3: response
            response.setMsgType(3);
            response.setCmdID(mCommandId);
            response.setMsgID(mMsgId);
            // A null bundle becomes an empty one, so the reply always carries a bundle.
            if (bundle == null) {
                bundle = new Bundle();
            }
            response.setBundle(bundle);
            response.setMessenger(mReplyMessenger);
            // Needs the publisher, which exists only between initialize and terminate.
            mConnectionManager.getMessagePublisher().putQ(response);
        }

    }

    /**
     * The looper is fetched while the subclass is being constructed, so a subclass must be created
     * after the service's onCreate has stored the context.
     */
    protected final Handler mWorkerHandler = new Handler(ConnectionManager.getCMMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Bundle dataBundle = msg.getData();
            CVMessage messageFromUser = (CVMessage) dataBundle.getParcelable("REQUEST_MESSAGE_DATA");
            // A new worker is made for each message, so per-request IDs never leak from one
            // request to the next.
            Worker worker = createWorker();
            worker.mMsgId = messageFromUser.getMsgID();
            worker.mCommandId = messageFromUser.getCmdID();
            worker.mReplyMessenger = messageFromUser.getMessenger();

            worker.work(messageFromUser);
        }

    };

}
