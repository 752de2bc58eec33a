/*
 * Sends a quick-reply text without a confirmation screen by starting a service with an smsto:
 * intent. Above API 18 it first asks the hidden SmsApplication class, through MethodReflector, for
 * the default respond-via-message component; otherwise it uses a fixed messaging service. The
 * permission that service declares decides the intent action, and the API level decides which
 * extras go with it.
 */
package com.samsung.android.wms.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.samsung.android.wms.data.IncomingPhoneNumber;

import java.lang.reflect.Method;

public final class SMSUtil {
	private static final String TAG = SMSUtil.class.getSimpleName();

	private SMSUtil() {
	}

	public static void sendSms(Context context, String phone, String message, Boolean isRejectMessage) {

		Log.i(TAG, "Quick Reply Send SMS Request phone : " + phone + " message : " + message + " isRejcetMessage" + isRejectMessage.toString());
		

		String SEND_NO_CONFIRM_INTENT_ACTION = "com.android.mms.intent.action.SENDTO_NO_CONFIRMATION";
		String SEND_NO_CONFIRM_INTENT_PERMISSION = "android.permission.SEND_SMS_NO_CONFIRMATION";
		String RESPOND_VIA_MESSAGE_ACTION = "android.intent.action.RESPOND_VIA_MESSAGE";
		String RESPOND_VIA_MESSAGE_PERMISSION = "android.permission.SEND_RESPOND_VIA_MESSAGE";

		PackageManager packageManager = context.getPackageManager();
		Uri uri = Uri.fromParts("smsto",phone, null);
		
        boolean isComponentSet = false;
        ComponentName componentName = new ComponentName("com.android.mms", "com.android.mms.ui.NoConfirmationSendService");
        // If reflection finds no class, componentName stays the fixed service and isComponentSet
        // stays false.
        if (Build.VERSION.SDK_INT > 18) {  // KitKat and above
            Class<?> clazz = MethodReflector.getClass("com.android.internal.telephony.SmsApplication");
            if (clazz != null) {
                Method method = MethodReflector.getMethod(clazz, "getDefaultRespondViaMessageApplication", Context.class, boolean.class);
                // A null receiver invokes the method as static. A null result restores the fixed
                // component, so the permission lookup below still has a target.
                componentName = (ComponentName) MethodReflector.invoke(null, method, context, false);
                if (componentName != null) {
                    isComponentSet = true;
                } else {
                	componentName = new ComponentName("com.android.mms", "com.android.mms.ui.NoConfirmationSendService");
                }
            }
           
        }
        String extraAction = null;
        try {
        	// The permission declared on the target service picks the action, and
        	// RESPOND_VIA_MESSAGE is checked first. Any other permission, or a missing service,
        	// ends the method without sending.
        	ServiceInfo serviceInfo = packageManager.getServiceInfo(componentName, 0);        
	
			if (serviceInfo != null && RESPOND_VIA_MESSAGE_PERMISSION.equals(serviceInfo.permission)) {
				Log.d(TAG, "has SEND_RESPOND_VIA_MESSAGE permission");
				extraAction = RESPOND_VIA_MESSAGE_ACTION;
			} else if (serviceInfo != null && SEND_NO_CONFIRM_INTENT_PERMISSION.equals(serviceInfo.permission)) {
				Log.d(TAG, "has SEND_SMS_NO_CONFIRMATION permission");
				extraAction = SEND_NO_CONFIRM_INTENT_ACTION;
			} else {
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Default service does not have permission.");
			return;
		}

		Log.i(TAG, "Quick Reply Send SMS message : " + message + " / incommingNum : " + phone
				+ " slotId : " + IncomingPhoneNumber.incomingSlotId);
		Intent sendIntent = new Intent(extraAction, uri);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		// Above API 20 only the SIM slot from IncomingPhoneNumber is added. At 20 and below, the
		// gearfit and rejectmsg extras are added instead, and only on this path does
		// isRejectMessage reach the intent.
		if (Build.VERSION.SDK_INT > 20) {
			sendIntent.putExtra("simSlot", IncomingPhoneNumber.incomingSlotId);
		} else {
			sendIntent.putExtra("gearfit", true);
			sendIntent.putExtra("rejectmsg", isRejectMessage);
		}
		// The fixed fallback component is never set on the intent, so on that path the intent
		// resolves by action and data alone.
		if (isComponentSet) {
			sendIntent.setComponent(componentName);
		}

		Log.i(TAG, "Quick Reply Send SMS??");
		context.startService(sendIntent);
		Log.i(TAG, "Quick Reply Send SMS Done" + Thread.currentThread().getId());
	}
	
}
