/*
 * Turns launch requests from a peer into Android activity starts or broadcasts and reports the
 * outcome as a ProfileRspCode. start() builds the response message, asks ActivityHandler for an
 * Intent and passes it to launchApplication, which picks a broadcast or an activity start from the
 * application name. Both launch routes take the shared wake lock for five seconds, and the
 * activity route also sets default flags and dismisses the keyguard first. When the code is
 * SUCCESS, the callback is told. launchAppByPackageName is a separate route that wakes the screen
 * through NotificationController and starts a package's launch intent.
 */
package com.samsung.android.wms.service.context;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.IWindowManager;

import com.samsung.android.wms.R;
import com.samsung.android.wms.service.context.Model.Applications;
import com.samsung.android.wms.service.context.Model.MessageStruct;
import com.samsung.android.wms.service.context.Model.ProfileMessage;
import com.samsung.android.wms.service.context.Model.ProfileRspCode;
import com.samsung.android.wms.service.context.Model.RequestType;
import com.samsung.android.wms.service.context.Model.ResponseCallbackListner;
import com.samsung.android.wms.service.notification.NotificationController;
import com.samsung.android.wms.util.Logger;

import java.util.List;

public class SAContextManager {

	private static final String TAG = "SAContextManager";

	private Context mContext = null;
	private ResponseCallbackListner mCb = null;
	private final PowerManager.WakeLock wakeLock;
	/**
	 * Built from the application_map string-array resource and used to turn application names back
	 * into package names.
	 */
	private final ApplicationMap mAppsMap;
	/** Constructor */
	public SAContextManager(Context context, ResponseCallbackListner cb) {
		mContext = context;
		mCb = cb;
		String[] list = mContext.getResources().getStringArray(
				R.array.application_map);
		mAppsMap = new ApplicationMap(list);
		final PowerManager pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		// One lock is shared by startActivity and sendBroadcast. It turns the screen on when
		// acquired, and ON_AFTER_RELEASE keeps the screen on briefly after release.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "SAContextManager");
	}

	/** to check whether the application is running in foreground or not */
	private boolean isPackageInForeground(String packageName) {
		try {
			if (mContext == null){ 
				return false;
			}
			ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Only one task is requested, and index 0 is the task in front. An empty list throws
			// in get(0), which the catch below turns into false.
			List<RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
			if (runningTaskInfo == null){ 
				return false;
			}
			else if ((packageName.equalsIgnoreCase((runningTaskInfo.get(0)).topActivity.getPackageName())) == true) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/* package name based launch */
	public void launchAppByPackageName(String packageName) {
		try {
			boolean bLock =true;
			// The lock state is read before wakeUpScreen, so it reflects the state before the
			// screen was woken.
			bLock = NotificationController.getInstance().isKeyLocked(); 
			NotificationController.getInstance().wakeUpScreen();
			if (packageName != null && packageName.length()>0) {
				Logger.d(TAG,"launchAppByPackageName("+packageName+")");
				if (mContext != null) {				
					PackageManager packageManager = mContext.getPackageManager();
					Intent intent = packageManager.getLaunchIntentForPackage(packageName);
					// No launch happens only when the package is on top and the keyguard is
					// unlocked. If the package is on top but the device is locked, the intent is
					// still started, and its flags are not changed here.
					boolean bForeGround = isPackageInForeground(packageName);
					if (bForeGround == true) {
					}
					else {
						Logger.d(TAG,"package in background");
						if (intent != null) {
							// NEW_TASK is required when the context starting the activity is not
							// an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						}
					}
		
					if ((bLock == false) && (bForeGround == true)) {
						Logger.d(TAG,"package in foregfound and unlocked");
						if (bLock == true)
							Logger.d(TAG,"bLock == false");
						if (bForeGround == true)
							Logger.d(TAG,"bForeGround == true");		
					}
					else if (intent != null) {	
						Logger.d(TAG,"startActivity("+packageName+") called");					
						mContext.startActivity(intent);
					}
					else  {
						Logger.d(TAG,"NULL intent for packageName = "+packageName);
					}
				}   	
			}
			else {
				Logger.e(TAG,"launchAppByPackageName(NULL)");
			}
		}
		catch (Exception e) {
			Logger.e(TAG,"Error : launchAppByPackagename()");
			e.printStackTrace();
		}
	}

	public synchronized MessageStruct start(String peerId,
			ProfileMessage pfMsg, String appName, String reqType, String itemId,
			boolean isCover) {
		Log.d(TAG, "start with = " + pfMsg);
		boolean isThirdPartApp = false;

		MessageStruct resMsg = new MessageStruct();
		resMsg.mPeerId = peerId;
		resMsg.mPfMsg = pfMsg;
		// The code stays ERROR_UNKNOWN for any message handled by the default case.
		resMsg.mCode = ProfileRspCode.ERROR_UNKNOWN;
		switch (pfMsg) {
		case CONTEXT_LAUNCHAPPLICATION_REQ:
			resMsg.mPfMsg = ProfileMessage.CONTEXT_LAUNCHAPPLICATION_RSP;
			Intent intent = null;
			if (isThirdPartApp) {// 3rd Part Application
				/* PackageName Based Launch */
				String packageName = mAppsMap.revertToPackageName(appName);
				intent = getLaunchIntentForPackage(packageName);
				resMsg.mCode = launchApplication(intent, appName);
			} else {// Applications Supported By Wingtip Gear
				// The request type string is converted to a RequestType before ActivityHandler
				// builds the intent.
				intent = ActivityHandler.getIntent(mContext, appName,
						RequestType.getType(reqType), itemId, isCover);
				resMsg.mCode = launchApplication(intent, appName);
			}
			break;
	
		case UNKNOWN:
			resMsg.mPfMsg = pfMsg;
			resMsg.mCode = ProfileRspCode.ERROR_ILLEGAL_MESSAGE;
			Log.e(TAG, "start with = "
					+ ProfileMessage.UNKNOWN);
			break;

		default:
			Log.e(TAG, "start with = " + pfMsg);
		}
		
		// The callback runs only on SUCCESS. The SVOICE broadcast route always reports SUCCESS.
		if (resMsg.mCode == ProfileRspCode.SUCCESS) {
			mCb.onResponse("Wingtip", "APP_LAUNCHED");
		}
		return resMsg;

	}

	@SuppressLint("Wakelock")
	private ProfileRspCode startActivity(Intent intent) {

		// The 5000 ms timeout lets the lock release itself without an explicit release() call.
		wakeLock.acquire(5000);
		// FACEBOOK intents already carry NEW_TASK|SINGLE_TOP and keep them. Other intents with no
		// flags get NEW_TASK|REORDER_TO_FRONT.
		addDefaultFlag(intent);
		// The keyguard is dismissed before the start so that the activity is not hidden behind the
		// lock screen.
		dismissKeyguard();
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "startActivity : ActivityNotFoundException");
			// A missing target activity gives the same code as a null intent in launchApplication.
			return ProfileRspCode.ERROR_NO_MATCHING;
		} catch (Exception e) {
			Log.e(TAG, "startActivity Exception: " + e.getMessage());
			return ProfileRspCode.ERROR_UNKNOWN;
		}
		return ProfileRspCode.SUCCESS;
	}

	private ProfileRspCode launchApplication(Intent intent, String app) {
		ProfileRspCode code;
		if (intent == null) {
			code = ProfileRspCode.ERROR_NO_MATCHING;
			Log.e(TAG, "launchApplication : intent is null!");
			
		} else {
			code=ProfileRspCode.ERROR_UNKNOWN;
			// Names that are not recognised map to UNKNOWN and go to the default case.
			Applications appName = Applications.getName(app);

			if (appName == Applications.UNKNOWN) {
				Log.d(TAG, "launchApplication : package name = "+ app);
			}else{
				Log.d(TAG, "launchApplication : " + appName);
			}
			
			switch (appName) {

			case SVOICE:
				// The intent passed in is replaced by one rebuilt with no request type or item id,
				// and it is sent as a broadcast.
				intent = ActivityHandler.getIntent(mContext, app, null, null, false);
				code = sendBroadcast(intent);
				break;
			case FACEBOOK:
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				code = startActivity(intent);
				break;

			default:
				code = startActivity(intent);
			}
		}
		return code;
	}

	@SuppressLint("Wakelock")
	private ProfileRspCode sendBroadcast(Intent intent) {
		wakeLock.acquire(5000);
		mContext.sendBroadcast(intent);
		return ProfileRspCode.SUCCESS;
	}

	private void addDefaultFlag(Intent intent) {
		// only when no flags are set yet
		if (intent.getFlags() == 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
	}

	private Intent getLaunchIntentForPackage(String packageName) {
		PackageManager packageManager;
		Intent intent;
		packageManager = mContext.getPackageManager();
		// The result is null when the package has no launcher activity, and launchApplication then
		// reports ERROR_NO_MATCHING.
		intent = packageManager.getLaunchIntentForPackage(packageName);
		return intent;
	}

	private void dismissKeyguard() {
		// The window manager binder is looked up directly through ServiceManager.
		IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager
				.getService(Context.WINDOW_SERVICE));

		try {
			wm.dismissKeyguard(null, null);
		} catch (RemoteException e) {
			// A RemoteException is only printed, and the activity start still goes ahead.
			e.printStackTrace();
		}

	}

}
