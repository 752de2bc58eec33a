/*
 * Handles find-my-device messages from the paired device and sends this side's search state back.
 * Incoming data starts with a DataType ordinal byte; for a search-state message, a following state
 * byte of 0 marks the search ongoing and opens FindMyDeviceAlertActivity, while 1 marks it stopped
 * and broadcasts within this package. Other state values change nothing. isOngoing reports the
 * last state received, and sendSearchState does not change it.
 */
package com.samsung.android.wms.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.wms.app.FindMyDeviceAlertActivity;
import com.samsung.android.wms.protocol.FindMyDeviceProtocol;
import com.samsung.android.wms.service.communication.DataExchangeManager;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;

import java.lang.ref.WeakReference;

class FindMyDeviceController implements DataExchangeManager.OnDataReceivedListener {
    private static final String TAG = FindMyDeviceController.class.getSimpleName();
    /**
     * Held weakly so this listener does not keep the context alive.
     */
    private final WeakReference<Context> mContextRef;
    private boolean mIsOngoing;

    FindMyDeviceController(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    @Override
    public void onDataReceived(WingtipApp appType, byte[] data) {
        DataDecomposer decomposer = DataDecomposer.newWrappingDecomposer(data);

        FindMyDeviceProtocol.DataType dataType
                = FindMyDeviceProtocol.DataType.values()[decomposer.readByte()];

        switch (dataType) {
            case DATA_TYPE_SEARCH_STATE:
                byte searchState = decomposer.readByte();
                Log.i(TAG, "searchState : " + searchState);
                switch (searchState) {
                    case 0:
                        mIsOngoing = true;
                        showAlertActivity();
                        break;
                    case 1:
                        mIsOngoing = false;

                        Context context = mContextRef.get();
                        Intent intent = new Intent("com.samsung.android.wms.service.FIND_MY_DEVICE");
                        intent.setPackage(context.getPackageName());
                        // The extras carry the enum value and the state byte for receivers in this
                        // package.
                        intent.putExtra("DATA_TYPE", dataType);
                        intent.putExtra("SEARCH_STATE", searchState);
                        context.sendBroadcast(intent);
                        break;
                }
            default:
                break;
        }
    }

    private void showAlertActivity() {
        Context context = mContextRef.get();
        Intent intent = new Intent(context, FindMyDeviceAlertActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static void sendSearchState(IDataSender sender, byte searchState) {
        // Two bytes matching the incoming layout: the DataType ordinal, then the state.
        DataComposer composer = DataComposer.newFixedDataComposer(2);
        composer.writeByte(
                (byte) FindMyDeviceProtocol.DataType.DATA_TYPE_SEARCH_STATE.ordinal());
        composer.writeByte(searchState);

        sender.send(WingtipApp.FIND_MY_WINGTIP, composer.toByteArray());
    }

    boolean isOngoing() {
        return mIsOngoing;
    }
}
