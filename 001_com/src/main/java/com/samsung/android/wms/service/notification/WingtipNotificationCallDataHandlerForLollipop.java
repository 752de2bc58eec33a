/*
 * Decodes call-control messages and either ends the current call or texts a preset reply to the
 * number held in IncomingPhoneNumber. The constructor pulls the hidden ITelephony binder out of
 * the default TelephonyManager by reflection. onDataReceived reads a data-type byte, an action
 * byte and, for a reply, an int index before dispatching. makeEndCall invokes endCall through a
 * reflected Method cached in a static field shared across instances.
 */
package com.samsung.android.wms.service.notification;

import android.content.Context;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.samsung.android.wms.data.IncomingPhoneNumber;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol;
import com.samsung.android.wms.service.communication.DataExchangeManager;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;
import com.samsung.android.wms.service.notification.NS.util.Config;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.SMSUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Same watch protocol as WingtipNotificationCallDataHandler, but it drives only the default
 * TelephonyManager. There is no second-SIM fallback; when its endCall fails, TelecomManager ends
 * the call.
 */
public class WingtipNotificationCallDataHandlerForLollipop implements DataExchangeManager.OnDataReceivedListener{
    private static final String TAG = "[WINGTIP_NOTI]" + WingtipNotificationCallDataHandlerForLollipop.class.getSimpleName();
    /**
     * Held weakly; each action re-reads it and returns early once the context has been collected.
     */
    private final WeakReference<Context> mContextRef;
    /**
     * Reflected ITelephony.endCall, found on first use and shared by all instances.
     */
    private static Method sEndCallMethod;

    /**
     * Null when reflection in the constructor fails, which sends every end-call request straight
     * to TelecomManager.
     */
    ITelephony mTelephony;

    public WingtipNotificationCallDataHandlerForLollipop(Context context, IDataSender dataSender) {
        mContextRef = new WeakReference<>(context);
        TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // getITelephony is not public, so it is looked up on the manager's runtime class and
            // made accessible first.
            Class<?> c = Class.forName(teleManager.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            mTelephony = (ITelephony) m.invoke(teleManager);
        } catch (ClassNotFoundException e) {
            // Failures are only logged; construction still completes with mTelephony left null.
            Logger.w(TAG, e.getMessage(), e);
        } catch (NoSuchMethodException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e.getMessage(), e);
        } catch (InvocationTargetException e) {
            Logger.w(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onDataReceived(WingtipApp appType, byte[] data) {

        Logger.i(TAG, "Notification_call onDataReceived");

        // Layout: a data-type byte, an ECallActionType ordinal byte, and for reply-with-message an
        // int index. A message whose first byte is not DATA_TYPE_CALL_ACTION is ignored.
        DataDecomposer decomposer = DataDecomposer.newWrappingDecomposer(data);
        int dataTypeIndex = decomposer.readByte();
        if (dataTypeIndex == AbstractNotificationProtocol.EDataType_CALL.DATA_TYPE_CALL_ACTION.ordinal()) {
            dataTypeIndex = decomposer.readByte();
            AbstractNotificationProtocol.ECallActionType[] callActionTypes = AbstractNotificationProtocol.ECallActionType.values();
            // If the enum has three constants, an action byte of 3 or -1 is logged and dropped
            // rather than indexing out of range.
            if (dataTypeIndex < 0 || dataTypeIndex >= callActionTypes.length) {
                Logger.e(TAG, "unknown callType : " + dataTypeIndex);
                return;
            }
            AbstractNotificationProtocol.ECallActionType callActionType = callActionTypes[dataTypeIndex];
            Logger.i(TAG, "callType in : " + callActionType.toString());
            switch (callActionType) {
                case CALL_ACTION_TYPE_REJECT:
                    Logger.i(TAG, "DATA_TYPE_REJECT_ACTION");
                    actionCallReject();
                    break;
                case CALL_ACTION_TYPE_REJECT_MESSAGE:
                    Logger.i(TAG, "DATA_TYPE_QUICK_REPLY_ACTION");
                    // The trailing int is read only here; a plain reject message carries none.
                    actionCallRejectWithMessage(decomposer.readInt());
                    break;
                default:
                    break;
            }

        }
    }


    private void actionCallReject() {
        Logger.i(TAG,"actionCallReject ");
        makeEndCall();
    }

    /**
     * Fetches the preset reply for index from RejectWithMessage and texts it to
     * IncomingPhoneNumber.incomingPhoneNumber; the call itself is left alone.
     */
    private void actionCallRejectWithMessage(int index) {
        Context context = mContextRef.get();
        if (context == null) {
            Logger.e(TAG, "actionCallRejectWithMessage(), context == null");
            return;
        }
        String rejectMessageStr = RejectWithMessage.getInstance().getRejectWithMessage(index);

        Logger.i(TAG,"actionCallRejectWithMessage : type : " + rejectMessageStr.toString() + " / num : " + index);
        // The Config device check chooses the app's SMSUtil sender or the platform SmsManager. The
        // platform SmsManager is given no PendingIntents, so send and delivery results are not
        // observed.
        if (Config.isSamsungDevice()) {
            SMSUtil.sendSms(context, IncomingPhoneNumber.incomingPhoneNumber, rejectMessageStr, true);
        } else {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(IncomingPhoneNumber.incomingPhoneNumber, null, rejectMessageStr, null, null);

        }
    }

    private void makeEndCall(){

        Context context = mContextRef.get();
        if (context == null) {
            Logger.e(TAG,"makeEndCall(), context == null");
            return;
        }
        Logger.d(TAG,"makeEndCall()");

        try {
            // Where the binder or its endCall is missing (the platform dropped ITelephony.endCall),
            // the public TelecomManager call ends the call.
            Logger.i(TAG,"Call endCall()");
            // Short-circuit: with a null binder invokeEndCall is skipped. Anything
            // TelecomManager.endCall throws is logged by the catch blocks below and not rethrown.
            if (mTelephony == null || !invokeEndCall(mTelephony)) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                telecomManager.endCall();
            }
        }catch (IllegalArgumentException e){
            Logger.w(TAG, e.getMessage(), e);
        }catch (Exception e){
            Logger.w(TAG, e.getMessage(), e);
        }

    }
    /**
     * Returns endCall's Boolean result. Returns false when the Method is unavailable or the
     * invocation throws, which triggers the TelecomManager path.
     */
    private boolean invokeEndCall(ITelephony telephony) {
        boolean success = false;

        // A failed lookup keeps the field null, so it is retried on every later call.
        if (sEndCallMethod == null) {
            try {
                sEndCallMethod = ITelephony.class.getMethod("endCall");
            } catch (NoSuchMethodException e) {
                Logger.w(TAG, e.getMessage(), e);
            }

        }

        if (sEndCallMethod == null) {
            success = false;
        } else {
            try {
                Object o = sEndCallMethod.invoke(telephony);
                success = (Boolean) o;
            } catch (Exception e) {
                Logger.w(TAG, e.getMessage(), e);
                success = false;
            }
        }

        return success;
    }
}
