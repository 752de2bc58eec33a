package com.samsung.android.gearfitinstaller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Started by the manager app with the band's info (extras deviceversion, modelnumber, cscsku,
 * serialnumber) or by TestActivity without extras. Runs QuestionTask against the update server,
 * downloads the manager on the user's OK and installs it.
 */
public class GearFitInstallerService extends Service {
	private static final String TAG = "GearFitInstallerService";
	private static final String MANAGER_PACKAGE = "com.samsung.android.wms";

	private volatile String mInstructionType = null;
	private String mDownloadedFilepath = null;
	/** The start's intent, with the band's info: the manager's alarm (doQuery) runs the check again with it. */
	private Intent mBandInfo = new Intent();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		InstallerUtil.registerProgressReceiver(this, mProgressReceiver);
		registerReceiver(mQueryReceiver, new IntentFilter("com.samsung.android.wms.service.UpdateAlarmReceiver.doQuery"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mProgressReceiver);
		unregisterReceiver(mQueryReceiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mBandInfo = (intent != null) ? intent : new Intent();
		check(mBandInfo);
		return START_NOT_STICKY;
	}

	/** Runs QuestionTask with the band's info in the intent and the manager's versions. */
	private void check(Intent in) {
		String mgrVersion = null;
		String firmwareFilename = null;
		String firmwareVersion = null;
		int minSdk = 0;
		int targetSdk = 0;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(MANAGER_PACKAGE, 0);
			mgrVersion = pi.versionName;
			minSdk = pi.applicationInfo.minSdkVersion;
			targetSdk = pi.applicationInfo.targetSdkVersion;
			// The manager carries the band's firmware as assets/firmware/<name><4-char version>.tar
			String[] assets = createPackageContext(MANAGER_PACKAGE, 0).getAssets().list("firmware");
			if (assets.length > 0) {
				firmwareFilename = assets[0];
				int index = firmwareFilename.lastIndexOf(".tar");
				if (index >= 4) {
					firmwareVersion = firmwareFilename.substring(index - 4, index);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "manager not found : " + e);
		}

		String fitVersion = in.getStringExtra("deviceversion");
		if (fitVersion == null) {
			// Started without the band's info: the band is taken to run the manager's firmware,
			// so only the manager's own version is checked.
			fitVersion = firmwareVersion;
		}

		Map<String, Object> device = new LinkedHashMap<String, Object>();
		device.put("modelNumber", in.getStringExtra("modelnumber"));
		device.put("firmwareVersion", firmwareVersion);
		device.put("minSdk", minSdk);
		device.put("targetSdk", targetSdk);
		device.put("firmwareFilename", firmwareFilename);
		device.put("langCode", Locale.getDefault().getLanguage());
		device.put("localeCode", Locale.getDefault().getCountry());

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String operator = (tm.getSimOperator() != null) ? tm.getSimOperator() : "";
		String mcc = (operator.length() >= 3) ? operator.substring(0, 3) : "";
		String mnc = (operator.length() >= 3) ? operator.substring(3) : "";

		new QuestionTask().execute(mcc, mnc, in.getStringExtra("cscsku"), SystemProperties.get("ro.csc.sales_code"),
				new JSONObject(device).toString(), Build.MODEL, fitVersion, mgrVersion,
				in.getStringExtra("serialnumber"),
				Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), this);
	}

	public void setInstructionType(String type) {
		Log.d(TAG, "instruction type : " + type);
		mInstructionType = type;
	}

	public void downloadAPK(String url) {
		mDownloadedFilepath = new File(getFilesDir(), "manager.apk").getAbsolutePath();
		new DownloadTask().execute(url, mDownloadedFilepath, this);
	}

	public void showDownloadingProgress() {
		startActivity(new Intent(this, ProgressActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private final BroadcastReceiver mQueryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			check(mBandInfo);
		}
	};

	private final BroadcastReceiver mProgressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("currentState");
			if ("download_complete".equals(state)) {
				InstallerUtil installer = new InstallerUtil(GearFitInstallerService.this);
				if ("D".equals(mInstructionType)) {
					// An older version installs only once the newer one is gone.
					try {
						installer.uninstallPackage(MANAGER_PACKAGE);
					} catch (Exception e) {
						Log.e(TAG, "uninstall failed : " + e);
					}
				}
				installer.installApp(mDownloadedFilepath);
				stopSelf();
			} else if ("download_fail".equals(state)) {
				Toast.makeText(GearFitInstallerService.this, R.string.download_failed_title, Toast.LENGTH_LONG).show();
				stopSelf();
			}
		}
	};
}
