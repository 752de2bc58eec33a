/*
 * Answers requests from the gesture side of the link. Each incoming message starts with a type
 * byte, and only type 0 gets a reply. That reply is a three-byte type-length-value record that
 * says whether music is playing, as reported by AudioManager. The context is held only weakly, and
 * the sender is the queueing worker given at construction.
 */
package com.samsung.android.wms.service;

import android.content.Context;
import android.media.AudioManager;

import com.samsung.android.wms.service.communication.DataExchangeManager;
import com.samsung.android.wms.service.communication.DataQueueingWorker;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;

public class GuestureDataManager implements DataExchangeManager.OnDataReceivedListener {

    private static final String TAG = GuestureDataManager.class.getSimpleName();

    private final IDataSender mDataSender;

    /**
     * Held through a WeakReference so this manager does not by itself keep the context reachable.
     */
    private final WeakReference<Context> mContextRef;

    /**
     * The worker is stored only as an IDataSender, because send is the only call this class makes
     * on it.
     */
    public GuestureDataManager(Context context, DataQueueingWorker sender) {
        mContextRef = new WeakReference<Context>(context);
        mDataSender = sender;
    }

    @Override
    public void onDataReceived(WingtipApp appType, byte[] data) {
        // The first byte read is the message type. Types other than 0 fall through the switch and
        // are ignored without a reply.
        DataDecomposer decomposer = DataDecomposer.newWrappingDecomposer(data);

        byte type = decomposer.readByte();
        Logger.d(TAG, "onDataReceived : type is " + type);

        switch (type) {
            case 0: // player status request
                sendPlayerRunningInfo();
                break;
        }
    }

    private void sendPlayerRunningInfo() {
        // Sized for the three single bytes written below. While music plays the reply is {4, 1,
        // 1}, otherwise {4, 1, 0}.
        DataComposer composer = DataComposer.newFixedDataComposer(3);
        byte isRunningPlayer = (byte) (isRunningPlayer() ? 1 : 0);

        // Type
        composer.writeByte((byte) 4);

        // Length
        composer.writeByte((byte) 1);

        // Value: 1 while a player runs, else 0.
        composer.writeByte(isRunningPlayer);

        Logger.d(TAG, "Send Player Running Info" + isRunningPlayer);
        // The reply always goes to GESTURE_SERVICE, whatever appType the request arrived on.
        mDataSender.send(WingtipApp.GESTURE_SERVICE, composer.toByteArray());
    }

    private boolean isRunningPlayer() {
        AudioManager audioManger = (AudioManager) mContextRef.get().getSystemService(Context
                .AUDIO_SERVICE);
        // isMusicActive reports whether any music stream is active, not whether one particular
        // player app is running.
        return audioManger.isMusicActive();
    }
}
