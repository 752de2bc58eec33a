/*
 * Runs an update check off the main thread. It takes eleven positional arguments (ten strings,
 * then the service) and builds a GET query from them plus fields parsed from a JSON string, then
 * sends the query and reads the JSON reply. The reply can set a manager upgrade type and download
 * URL, broadcast a firmware-upgrade notice, and store a new update period that is broadcast as an
 * alarm interval. Fields filled in doInBackground are read by onPostExecute on the UI thread,
 * which shows a no-connection dialog or a download prompt. Shared preferences hold the last query
 * time and the period between queries.
 */
package com.samsung.android.gearfitinstaller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTask extends AsyncTask<Object, Integer, Integer> {

	/**
	 * Positions of each argument in the params array given to execute. Callers must supply values
	 * in this order, with the service at index 10.
	 */
	private static final int PARAM_MCC = 0;
	private static final int PARAM_MNC = 1;
	private static final int PARAM_FITCSC = 2;
	private static final int PARAM_MGRCSC = 3;
	private static final int PARAM_FITDEVICEID = 4;
	private static final int PARAM_MGRDEVICEID = 5;
	private static final int PARAM_FITVERSION = 6;
	private static final int PARAM_MGRVERSION = 7;
	private static final int PARAM_FITUNIQUEID = 8;
	private static final int PARAM_MGRUNIQUEID = 9;
	private static final int PARAM_SERVICE = 10;

	/**
	 * Preference file holding "lastQuery" (epoch milliseconds as text) and "updatePeriod" (as
	 * text).
	 */
	private static final String SHARED_PREF_NAME = "gearfitinstaller_shared_pref";
	private static final String TAG = "GearFitInstallerService";

	/**
	 * Taken from params at the start of doInBackground; later calls, including those in
	 * onPostExecute and the dialog listeners, depend on it being non-null.
	 */
	private GearFitInstallerService mService = null;
    private Handler mMailHandler = null;

    /**
     * Result fields are written in doInBackground and read in onPostExecute and the dialog
     * listeners, which AsyncTask runs after the background work completes.
     */
    private String mDownloadURL = null;
	private String mMgrUpgradeType = null;
	private String mUpdateFwYn = null;
	private String mManagerFirmwareVer = null;
	private String mCurrentFirmwareVer = null;
	private String mModelNumber = null;
	private String mFirmwareVersion = null;
	private int mMinSdk = 0;
	private int mTargetSdk = 0;
	private String mFirmwareFilename = null;
	private String mLangCode = null;
	private String mLocaleCode = null;
	private String mMgrDeviceId = null;
	/**
	 * Set when the firmware versions differ and neither mobile nor Wi-Fi is connected; it makes
	 * onPostExecute show the "unable to update" dialog.
	 */
	private boolean mNeedNoticeCom = false;

	@Override
	protected Integer doInBackground(Object... params) {
		// Each cast throws ClassCastException if the caller puts a non-String at that position.
		String mcc = (String)params[PARAM_MCC];
		String mnc = (String)params[PARAM_MNC];
		String fitCsc = (String)params[PARAM_FITCSC];
		String mgrCsc = (String)params[PARAM_MGRCSC];
		String fitDeviceId = (String)params[PARAM_FITDEVICEID];
		String mgrDeviceId = (String)params[PARAM_MGRDEVICEID];
		String fitVersion = (String)params[PARAM_FITVERSION];
		String mgrVersion = (String)params[PARAM_MGRVERSION];
		String fitDevUniqueId = (String)params[PARAM_FITUNIQUEID];
		String mgrDevUniqueId = (String)params[PARAM_MGRUNIQUEID];

		// Clears results so that onPostExecute acts only on what this run finds.
		mDownloadURL = null;
		mMgrUpgradeType = null;
		mUpdateFwYn = null;
		mManagerFirmwareVer = null;
		mCurrentFirmwareVer = null;
		mNeedNoticeCom = false;
		mModelNumber = null;
		mFirmwareVersion = null;
		mMinSdk = 0;
		mTargetSdk = 0;
		mFirmwareFilename = null;
		mLangCode = null;
		mLocaleCode = null;
		mMgrDeviceId = mgrDeviceId;

		mService = (GearFitInstallerService)params[PARAM_SERVICE];

		mgrDevUniqueId = "000000000000000";
		String url = "https://updates.example/update/check?";
		
		// The presence of this marker file on external storage switches to the staging server.
		String rootdir = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Opening and closing the file only checks that it exists; when it is absent,
		// FileNotFoundException is caught and the default URL stays.
		try {
			new FileInputStream(rootdir+"/gotestserver").close();
			url = "https://staging.example/update/check?";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A test server on this machine may take the place of both.
		url = System.getProperty("gearfitinstaller.check_url", url);

		// Parameters follow the "?" that ends each base URL; a null value is appended as the text
		// "null".
		url += "mcc="+mcc;
		url += "&mnc="+mnc;
		url += "&fitCsc="+fitCsc;
		url += "&mgrCsc="+mgrCsc;
		url += "&fitDeviceId="+"SM-R350";
		url += "&mgrDeviceId="+mgrDeviceId;
		url += "&fitVersion="+fitVersion;
		url += "&mgrVersion="+mgrVersion;
		url += "&fitDevUniqueId="+fitDevUniqueId;
		url += "&mgrDevUniqueId="+mgrDevUniqueId;

		// The fitDeviceId argument is parsed as a JSON object of firmware details. Parsing stops
		// at the first missing key or wrong type, and later fields keep null or 0, which then go
		// into the query as "null" and "0". For example, JSON without "minSdk" keeps modelNumber
		// and firmwareVersion but leaves minSdk, targetSdk, filename, langCode and localeCode at
		// their defaults.
		try {
			JSONObject jo = new JSONObject(fitDeviceId);
			mModelNumber = jo.getString("modelNumber");
			mFirmwareVersion = jo.getString("firmwareVersion");
			mMinSdk = jo.getInt("minSdk");
			mTargetSdk = jo.getInt("targetSdk");
			mFirmwareFilename = jo.getString("firmwareFilename");
			mLangCode = jo.getString("langCode");
			mLocaleCode = jo.getString("localeCode");
		} catch (JSONException je) {
			je.printStackTrace();
		}
		url += "&langCode="+mLangCode;
		url += "&localeCode="+mLocaleCode;
		url += "&firmwareFileName="+mFirmwareFilename;
		url += "&minSdk="+mMinSdk;
		url += "&targetSdk="+mTargetSdk;

		Log.d(TAG, "Result URL : "+url);

		boolean needQuery = false;

		// firmware version compare.
		mManagerFirmwareVer = mFirmwareVersion;
		// The last four characters of fitVersion are compared with the JSON firmware version;
		// "ABCDE1234" gives "1234". A fitVersion shorter than four characters makes substring
		// throw, and a null one compares as "".
		mCurrentFirmwareVer = fitVersion == null ? "" : fitVersion.substring(fitVersion.length()-4);
		
		Log.d(TAG, "current firmware ver : "+mCurrentFirmwareVer);
		Log.d(TAG, "manager firmware ver : "+mManagerFirmwareVer);

		SharedPreferences sp = mService.getSharedPreferences(SHARED_PREF_NAME, 0);
		String savedUpdatePeriod = sp.getString("updatePeriod", null);
		String savedLastQuery = sp.getString("lastQuery", null);

		Log.d(TAG, "savedUpdatePeriod : "+savedUpdatePeriod);
		Log.d(TAG, "savedLastQuery : "+savedLastQuery);

		// A null firmware version from the JSON also counts as different here, since equals(null)
		// is false.
		if(!mCurrentFirmwareVer.equals(mManagerFirmwareVer)) {
			Log.d(TAG, "Firmware version is different.");
			needQuery = true;
		}

		// Missing or empty saved values, as on first run, request a query.
		if(savedUpdatePeriod == null || savedLastQuery == null || savedUpdatePeriod.length() == 0 || savedLastQuery.length() == 0) {
			Log.d(TAG, "savedUpdatePeriod or savedLastQuery is null. need query.");
			needQuery = true;
		}

		long now = System.currentTimeMillis();
		long lq = 0;
		long up = 0;

		// Both saved values must be numeric, or parseLong throws outside any try here. Example: lq
		// = 1000000 and up = 24 make a query due once now reaches 1000000 + 24 × 3600000 =
		// 87400000.
		if(savedLastQuery != null && savedUpdatePeriod != null && savedLastQuery.length() > 0 && savedUpdatePeriod.length() > 0) {
			lq = Long.parseLong(savedLastQuery);
			up = Long.parseLong(savedUpdatePeriod);
			Log.d(TAG, "lq : "+lq+" up : "+up);
			// update period is stored in hours
			if((now-lq) >= (up*3600000)) {
				Log.d(TAG, "update period. need query.");
				needQuery = true;
			}
		}

		// The network check runs only when versions differ. It does not stop the request below; it
		// only sets the flag for the dialog.
		if(needQuery == true && (!mCurrentFirmwareVer.equals(mManagerFirmwareVer))) {
			if(checkNetworkState() == false) {
				Log.d(TAG, "network is not available");
				mNeedNoticeCom = true;
			}
		}

		needQuery = true;
		if(needQuery) {
			// lastQuery is written before the request, so the period restarts even if the request
			// then fails.
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("lastQuery", Long.toString(now));
			ed.commit();
			Log.d(TAG, "Done writing lastQuery : "+now);

			HttpGet httpget;
			// Network errors, a non-JSON body, or a missing resultCode or downloadUrl are all
			// caught at the end and only printed, so results keep whatever was set before the
			// failure.
			try {
				HttpClient client = new DefaultHttpClient();
				httpget = new HttpGet(url);
				HttpResponse resp = client.execute(httpget);
				HttpEntity resEntity = resp.getEntity();
				if (resEntity != null) {
					String resText = EntityUtils.toString(resEntity, "utf-8");
					Log.d(TAG, "resText : "+resText);

					JSONObject jo = new JSONObject(resText);
					Integer resultCode = jo.getInt("resultCode");
					Log.d(TAG, "resultCode : "+resultCode);

					// Only resultCode 0 is acted on. Other codes leave the upgrade type and URL
					// null, so no download prompt appears.
					if(resultCode == 0) {
						// The type goes to the service before branching: "U" and "D" read a
						// download URL, while "N" may carry a firmware-update flag.
						if(jo.isNull("mgrUpgradeType") == false) {
							mMgrUpgradeType = jo.getString("mgrUpgradeType");
							Log.d(TAG, "mMgrUpgradeType : "+mMgrUpgradeType);
							mService.setInstructionType(mMgrUpgradeType);
							if(mMgrUpgradeType.equals("U") || mMgrUpgradeType.equals("D")) {
								mDownloadURL = jo.getString("downloadUrl");
								Log.d(TAG, "downloadUrl : "+mDownloadURL);
							} else if(mMgrUpgradeType.equals("N") && jo.isNull("updateFwYn") == false) {
								mUpdateFwYn = jo.getString("updateFwYn");
								Log.d(TAG, "updateFwYn : "+mUpdateFwYn);

								// A "Y" flag broadcasts the firmware-upgrade action with the raw
								// fitVersion and the release note, or a fallback text when the
								// reply has none.
								if(mUpdateFwYn.equals("Y")) {
									String releaseNote = "No release note description.";
									if(jo.isNull("releaseNote") == false) {
										releaseNote = jo.getString("releaseNote");
									}

									Intent firmware_upgrade_intent = new Intent();
									firmware_upgrade_intent.setAction("gear_fit_firmware_upgrade_start");
									firmware_upgrade_intent.putExtra("deviceVersion", fitVersion);
									firmware_upgrade_intent.putExtra("releaseNote", releaseNote);
									mService.sendBroadcast(firmware_upgrade_intent); 
									Log.d(TAG, "Firmware upgrade broadcast sent!!");
								}
							}
						}

						// The period is saved as text before it is parsed. Non-numeric text throws
						// after the commit, the generic catch absorbs it, and no alarm broadcast
						// is sent.
						if(jo.isNull("updatePeriod") == false) {
							String updatePeriod = jo.getString("updatePeriod");

							ed = sp.edit();
							ed.putString("updatePeriod", updatePeriod);
							ed.commit();
							Log.d(TAG, "Done writing updatePeriod.. : "+updatePeriod);

							// send Intent to Gear Fit Manager. Update alarm.
							sendIntentToManager(Long.parseLong(updatePeriod));
						}
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The saved period is re-broadcast, or 24 when none is stored.
			Log.d(TAG, "No need query, just set alarm : "+savedUpdatePeriod);
			if(savedUpdatePeriod != null && savedUpdatePeriod.length() > 0) {
				Log.d(TAG, "sendIntentToManager is called : "+savedUpdatePeriod);
				sendIntentToManager(Long.parseLong(savedUpdatePeriod));
			} else {
				Log.d(TAG, "sendIntentToManager is not called : "+savedUpdatePeriod);
				sendIntentToManager(24L);
			}
		}
		return null;
	}

	/**
	 * Sends the period as a long extra under the update-period action, in the same unit as the
	 * stored "updatePeriod".
	 */
	private void sendIntentToManager(long ups) {
		Intent intent_to_manager = new Intent();
		intent_to_manager.setAction("com.samsung.android.gearfitinstaller.updateperiod");
		intent_to_manager.putExtra("update_period", ups);
		mService.sendBroadcast(intent_to_manager);
		Log.d(TAG, "Alarm intent broadcast sent!! : "+ups);
	}

	/**
	 * True when either the mobile or the Wi-Fi network is connected; a null NetworkInfo for a type
	 * counts as not connected.
	 */
	private boolean checkNetworkState() {
		boolean bResult = false;
		boolean bMobileResult = false;
		boolean bWifiResult = false;
		ConnectivityManager connManager = (ConnectivityManager)mService.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo state_3g = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo state_wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
		if(state_3g != null) {
			bMobileResult = state_3g.isConnected();
			Log.d(TAG, "mobile state : "+bMobileResult);
		}
		if(state_wifi != null) {
			bWifiResult = state_wifi.isConnected();
			Log.d(TAG, "wifi state : "+bWifiResult);
		}

		if(bMobileResult || bWifiResult) {
			bResult = true;
		}

		return bResult;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.d(TAG, "onPostExecute!!!");
		super.onPostExecute(result);

		if(mNeedNoticeCom) {
			AlertDialog.Builder ndb = new AlertDialog.Builder(mService);
			ndb.setTitle(mService.getString(R.string.unable_to_update));
			ndb.setMessage(String.format(Locale.getDefault(), mService.getString(R.string.connection_failed_msg)));
			ndb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The disconnect broadcast goes only to the named package, and only when both
					// versions are known and differ.
					if(mManagerFirmwareVer != null && mCurrentFirmwareVer != null) {
						if(mManagerFirmwareVer.equals(mCurrentFirmwareVer) == false) {
							Log.d(TAG, "Send version mismatched close.");
							Intent close_intent = new Intent();
							close_intent.setPackage("com.samsung.android.wms");
							close_intent.setAction("com.samsung.android.gearfitinstaller.disconnect");
							mService.sendBroadcast(close_intent); 
						}
					}
				}
			});
			final AlertDialog nd = ndb.create();
			nd.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			nd.show();
		}

		// The prompt needs type "U" or "D" and a download URL read from the reply.
		if(mMgrUpgradeType != null && (mMgrUpgradeType.equals("U") || mMgrUpgradeType.equals("D")) && mDownloadURL != null) {
			// Message choice: the default update text, a Wi-Fi-only text for the one listed
			// manager device id, and the "D" text overriding both.
			String message = String.format(Locale.getDefault(), mService.getString(R.string.update_gearfit_manager_msg), mService.getString(R.string.gearfit_name), mService.getString(R.string.gearfit_name));
			if("SM-T230".equals(mMgrDeviceId)) {
				message = String.format(Locale.getDefault(), mService.getString(R.string.installer_msg_only_wifi), mService.getString(R.string.gearfit_manager_name), mService.getString(R.string.gearfit_name));
			}
			if(mMgrUpgradeType.equals("D")) {
				message = String.format(Locale.getDefault(), mService.getString(R.string.to_connect_gearfit_msg), mService.getString(R.string.gearfit_name), mService.getString(R.string.gearfit_manager_name), mService.getString(R.string.gearfit_name));
			}
			AlertDialog.Builder ddb = new AlertDialog.Builder(mService);
			ddb.setTitle(mService.getString(R.string.notice));
			ddb.setMessage(message);

			ddb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// download apk from server from here.
					mService.downloadAPK(mDownloadURL);
					// mCurrentFirmwareVer is non-null here because doInBackground sets it before
					// any request. Progress is shown only when the versions differ.
					if(mCurrentFirmwareVer.equals(mManagerFirmwareVer) == false) {
						mService.showDownloadingProgress();
					}
				}
			});
			// Cancel acts like the no-connection dialog's OK button, sending the disconnect
			// broadcast only on a version mismatch.
			ddb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "Download cancel.");
					if(mManagerFirmwareVer != null && mCurrentFirmwareVer != null) {
						if(mManagerFirmwareVer.equals(mCurrentFirmwareVer) == false) {
							Log.d(TAG, "Send version mismatched close.");
							Intent close_intent = new Intent();
							close_intent.setPackage("com.samsung.android.wms");
							close_intent.setAction("com.samsung.android.gearfitinstaller.disconnect");
							mService.sendBroadcast(close_intent); 
						}
					}
				}
			});
			final AlertDialog dd = ddb.create();
			dd.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dd.show();
		}
	}
}
