/*
 * Runs one worker thread that drains a queue of CVMessage objects and forwards each to Android
 * Messenger clients from the connection manager's SubscriberManager. Producers call putQ from any
 * thread. run blocks on the queue and routes each message by type: event messages go to every
 * registered event subscriber, and response messages go to the single messenger registered under
 * the message ID. setStopFlag ends the loop by setting the flag and queueing a wake-up message.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sec.android.api.iface.CVMessage;
import com.sec.android.service.connectionmanager.util.DLog;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class MessagePublisher extends Thread {

	private static String TAG = "MessagePublisher";

	private ConnectionManager mConnectionManager = null;
	private SubscriberManager mSubscriberManager = null;
	private LinkedBlockingQueue<CVMessage> mQueue = null;
	private boolean mStopFlag = false;

	public MessagePublisher(ConnectionManager connectionManager) {
		mConnectionManager = connectionManager;

		mSubscriberManager = mConnectionManager.getSubscriberManager();
		mQueue = new LinkedBlockingQueue<CVMessage>();

		mStopFlag = false;
	}

	private static final int FINISH_CMD = 0;

	/**
	 * Message types other than 4 and 3 are dropped without any action.
	 */
	private void handleMessage(CVMessage cvMessge) {
		// 4: event message, 3: response message
		if (cvMessge.getMsgType() == 4) {
			handleEventMessage(cvMessge);
		} else if (cvMessge.getMsgType() == 3) {
			handleResponseMessage(cvMessge);
		}
	}

	private void handleEventMessage(CVMessage cvMessge) {
		DLog.d_service(TAG, "[MSG] Get event subscribers");
		CopyOnWriteArrayList<Messenger> subscribers = mSubscriberManager
				.getEventSubscribers();
		// The list is a CopyOnWriteArrayList, so the iterator walks a snapshot and removing a
		// subscriber inside the loop neither throws ConcurrentModificationException nor skips
		// other entries.
		Iterator<Messenger> subscriberList = subscribers.iterator();

		if (subscriberList == null) {
			DLog.d_service(TAG,
					"[MSG] subscriberList.iterator set instance is null");
			return;
		}

		while (subscriberList.hasNext()) {
			Messenger messenger = subscriberList.next();

			if (messenger == null) {
				continue;
			}

			try {
				Message msg = Message.obtain();
				msg.getData().putParcelable("EVT_MSG_KEY", cvMessge);
				messenger.send(msg);
			} catch (RemoteException e) {
				DLog.w_service(TAG,
						"[MSG] event subscriber is not exist, remove the subscriber!");
				// A RemoteException means the receiving process is gone, so the subscriber is
				// dropped; any other exception keeps it for later events.
				subscribers.remove(messenger);
			} catch (Exception e) {
				DLog.w_service(TAG,
						"[MSG] event subscriber exception, not remove the subscriber!");
			}
		}
	}

	private void handleResponseMessage(CVMessage cvMessge) {
		DLog.d_service(TAG,
				"Get response messenger, msg id : " + cvMessge.getMsgID());
		Messenger messenger = mSubscriberManager.getResponseMessenger(cvMessge
				.getMsgID());

		// With no messenger registered for this ID, nothing is sent and nothing is removed.
		if (messenger == null) {
			return;
		}

		// The messenger is removed below even when this send fails, so a failed response is never
		// retried.
		try {
			Message msg = Message.obtain();
			msg.getData().putParcelable("RES_MSG_KEY", cvMessge);
			messenger.send(msg);
		} catch (RemoteException e) {
			DLog.w_service(TAG,
					"response messenger is not exist, remove the messenger!");
		} catch (Exception e) {
			DLog.w_service(TAG, "response messenger exception!");
		}

		// one time response messenger, remove the messenger
		mSubscriberManager.removeResponseMessenger(cvMessge.getMsgID());
	}

	public void setStopFlag() {
		// The flag is set before the wake-up message is queued, so once run takes that message the
		// loop condition sees true and exits.
		mStopFlag = true;

		// Stop flag setting and forced wake up the queue
		CVMessage cvMessage = new CVMessage();
		cvMessage.setCmdID(FINISH_CMD);

		putQ(cvMessage);
	}

	/**
	 * Returns false for a null message or when the calling thread is interrupted; the queue is
	 * unbounded, so put never waits for space.
	 */
	public synchronized boolean putQ(CVMessage cvMessage) {
		boolean result = false;

		if (cvMessage != null) {
			try {
				mQueue.put(cvMessage);
				result = true;
			} catch (InterruptedException e) {
			}
		}

		return result;
	}

	@Override
	public void run() {
		// The flag is checked only after a message has been taken and handled, so stopping relies
		// on the wake-up message from setStopFlag; an interrupt just starts another take.
		do {
			CVMessage cvMessage = null;

			try {
				cvMessage = mQueue.take();
				handleMessage(cvMessage);
			} catch (InterruptedException e) {
			}
		} while (mStopFlag == false);

		// Messages still queued after the stop are discarded unsent.
		mQueue.clear();
	}

}
