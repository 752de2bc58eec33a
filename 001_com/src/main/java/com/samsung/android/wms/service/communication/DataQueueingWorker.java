/*
 * Decouples callers from DataExchangeManager through one background thread. send validates a
 * message, enqueues a DataElement under this object's monitor and wakes the thread, which takes
 * elements in FIFO order and passes them to sendBytes. start must come before any send, otherwise
 * send throws IllegalStateException. stop raises a flag, wakes the thread and joins it. The flag
 * is checked before the queue, so elements still queued at that point are not sent.
 */
package com.samsung.android.wms.service.communication;

import android.util.Log;

import com.samsung.android.wms.util.Logger;

import java.util.LinkedList;
import java.util.Queue;

public class DataQueueingWorker implements IDataSender {
    private static final String TAG = DataQueueingWorker.class.getSimpleName();

    private final DataExchangeManager mDataExchangeManager;
    /**
     * Guarded by this object's monitor; LinkedList keeps arrival order.
     */
    private final Queue<DataElement> mQueue = new LinkedList<DataElement>();
    private final Thread mThread;
    private final Runnable mThreadRunner = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    sendData(getData());
                } catch (StopThreadException e) {
                    break;
                }
            }
        }
    };
    /**
     * Read and written only while holding this object's monitor.
     */
    private boolean mStop;

    public DataQueueingWorker(DataExchangeManager dataExchangeManager) {
        mDataExchangeManager = dataExchangeManager;
        mThread = new Thread(mThreadRunner);
    }

    public void start() {
        // A Thread can be started only once, so after stop the worker cannot be restarted; in that
        // case Thread.start itself throws IllegalThreadStateException.
        if (mThread.isAlive()) {
            throw new IllegalThreadStateException("The worker thread is alive.");
        }
        mThread.start();
    }

    public void stop() throws InterruptedException {
        synchronized (this) {
            // Make stopping worker Thread.
            mStop = true;
            notifyAll();
        }

        // Wait worker Thread.
        mThread.join();
    }

    public boolean send(WingtipApp appType, byte[] msg) {
        if (!mThread.isAlive()) {
            throw new IllegalStateException("The worker is not running.");
        }
        if (appType == null || msg == null) {
            throw new NullPointerException();
        }
        if (msg.length == 0) {
            throw new IllegalArgumentException();
        }

        // This overload always copies msg, so the caller may reuse its array right away.
        synchronized (this) {
            boolean successful = mQueue.add(new DataElement(appType, msg, true));
            notifyAll();
            return successful;
        }
    }

    @Override
    public boolean send(WingtipApp appType, byte[] msg, boolean copyBuffer) {
        if (!mThread.isAlive()) {
            throw new IllegalStateException("The worker is not running.");
        }
        if (appType == null || msg == null) {
            throw new NullPointerException();
        }
        if (msg.length == 0) {
            throw new IllegalArgumentException();
        }

        synchronized (this) {
            boolean successful = mQueue.add(new DataElement(appType, msg, copyBuffer));
            notifyAll();
            return successful;
        }
    }

    /**
     * Waits in 500 ms steps, and notifyAll from send or stop wakes it early. An interrupt is only
     * logged and the loop goes on, so the thread ends only through mStop.
     */
    private synchronized DataElement getData() throws StopThreadException {
        while (true) {
            if (mStop) {
                throw new StopThreadException();
            }

            if (mQueue.peek() != null) {
                return mQueue.remove();
            }

            try {
                wait(500);
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted!", e);
            }
        }
    }

    /**
     * Runs outside the monitor, so producers can enqueue while a send is in progress.
     */
    private void sendData(DataElement element) {
        mDataExchangeManager.sendBytes(element.mAppType, element.mMsg);
    }

    private static final class DataElement {
        final WingtipApp mAppType;
        final byte[] mMsg;

        public DataElement(WingtipApp appType, byte[] msg, boolean copyBuffer) {
            this.mAppType = appType;
            // Without a copy the queued element shares the caller's array, so the caller must not
            // change it until the worker has sent it.
            if (copyBuffer) {
                this.mMsg = new byte[msg.length];
                System.arraycopy(msg, 0, this.mMsg, 0, msg.length);
                if (msg.length >= 256) {
                    Logger.w(TAG, "Message is long. It will be better for performance"
                            + " to use msg without buffer copy. AppType is " + appType);
                }
            } else {
                this.mMsg = msg;
            }
        }
    }

    /**
     * Thrown by getData to break the run loop once stop is requested.
     */
    private static class StopThreadException extends Exception {
        private static final long serialVersionUID = -2085586963371977132L;
    }
}
