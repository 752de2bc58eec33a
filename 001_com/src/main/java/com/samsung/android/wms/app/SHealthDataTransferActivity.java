/*
 * Lets the user choose an automatic transfer interval and start an immediate transfer of data to
 * the health app, then follows the outcome through broadcasts. onCreate builds the interval labels
 * and registers SHealthDataTransferBR for the sync-done and error actions. Confirming "transfer
 * now" or retrying after a failure runs showTransferNowProgressDialog. That method shows a
 * progress popup, broadcasts START_SERVICE to the health package, reapplies the interval through
 * the bound service and arms a five-minute no-response check. The receiver dismisses the progress
 * popup through the shared mDialog, writes sync flags to "WM_SYNC" and opens the failure popup on
 * errors. The chosen position is saved to "WM_AUTO_TRANSFER" in onPause and restored in onResume.
 */
package com.samsung.android.wms.app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.WingtipBaseActivity;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.SHealthVersionUtil;
import com.samsung.android.wms.util.SysInfo;
import com.samsung.android.wms.util.ThemedToast;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SHealthDataTransferActivity extends WingtipBaseActivity implements View.OnClickListener {
	/**
	 * Only its version name is read, as a check before an interval change or a transfer; if it is
	 * missing, NameNotFoundException skips those steps.
	 */
	private static final String HEALTH_PACKAGENAME = "com.sec.android.service.health";

	private final String TAG = SHealthDataTransferActivity.class.getName();

	/**
	 * Null until onServiceBound runs; earlier calls throw NullPointerException, which both callers
	 * catch and log.
	 */
	private IServiceInterface mServiceInterface;
	private WeakReference<Context> mContextRef;

	/**
	 * Each show method rebuilds its popup only when the reference is null or cleared; otherwise it
	 * reuses the existing dialog along with its listener.
	 */
	private WeakReference<PopupDialog> mPopupAutoTransferRef;
	private WeakReference<PopupDialog> mPopupTransferNowRef;
	private WeakReference<PopupDialog> mPopupTransferNowProgressRef;
	private WeakReference<PopupDialog> mPopupTransferFailedRef;

	private TextView mTextAutoTransferState;
	private TextView mHealthTransferText;

	/**
	 * Labels for 3, 6, 12 and 24 hours; mSelectedAutoTransfer indexes this array, so valid
	 * positions are 0 to 3, and setTransferInterval receives that position rather than an hour
	 * count.
	 */
	private String[] mAutoTransferTimeStrings;
	private SHealthDataTransferBR mShealthBR;

	private int mSelectedAutoTransfer;

	/**
	 * Delay in milliseconds passed to Timer.schedule: 300000 ms is five minutes before the
	 * no-response check runs.
	 */
	private final int LIMIT_TIME = 300000;		// 300sec

	/**
	 * The progress popup, shared with the receiver so any result can dismiss it; this strong
	 * reference also keeps mPopupTransferNowProgressRef from being cleared.
	 */
	private PopupDialog mDialog;

	/**
	 * The latest pending no-response check; a new transfer or onDestroy cancels it.
	 */
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_health_data_transfer);

		mContextRef = new WeakReference<Context>(getApplicationContext());

		mTextAutoTransferState = (TextView) findViewById(R.id.text_auto_transfer_state);

		mAutoTransferTimeStrings = new String[] {
				getResources().getString(R.string.s_health_hours, 3),
				getResources().getString(R.string.s_health_hours, 6),
				getResources().getString(R.string.s_health_hours, 12),
				getResources().getString(R.string.s_health_hours, 24)
		};

		mHealthTransferText = (TextView)this.findViewById(R.id.health_transfer);
		mHealthTransferText.setText(String.format(getString(R.string.s_health_data_transfer_desc), getString(R.string.default_device_name)));

		// The flag starts true, but it is set true again whenever a transfer starts, so the timer
		// only reads the value written for the current transfer.
		mShealthBR = new SHealthDataTransferBR(true);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.samsung.android.wms.app.SYNC_DONE");
		intentFilter.addAction("com.samsung.android.wms.app.STATUS_ERROR");
		intentFilter.addAction("com.samsung.android.wms.app.DATA_RECEIVING_ERROR");
		intentFilter.addAction("com.samsung.android.wms.app.RUNTIME_ERROR");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		SysInfo.registerNotExported(this, mShealthBR, intentFilter);
	}

	@Override
	protected void onServiceBound(IServiceInterface service) {
		super.onServiceBound(service);
		mServiceInterface= service;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
		// Cancelling the timer stops a pending check from broadcasting RUNTIME_ERROR after the
		// screen is gone.
		unregisterReceiver(mShealthBR);
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onDestroy()");
		// Saves both the label and the position; onResume reads back only the position and
		// rebuilds the label from it.
		SharedPreferences pref = getSharedPreferences("WM_AUTO_TRANSFER" ,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("auto_transfer", mTextAutoTransferState.getText().toString());
		edit.putInt("auto_position", mSelectedAutoTransfer);
		edit.commit();
	}

	/**
	 * OK starts the whole transfer again through the progress popup; cancel only dismisses.
	 */
	private void showTransferFailedDialog() {
		if (mPopupTransferFailedRef == null || mPopupTransferFailedRef.get() == null) {
			final PopupDialog _dialog = new PopupDialog(this, R.string.failed, R.layout.popup_content_text);
			mPopupTransferFailedRef = new WeakReference<PopupDialog>(_dialog);

			_dialog.setOkButtonVisible(true);
			_dialog.setOkButtonText(R.string.ok);
			TextView descText = (TextView)_dialog.findViewById(R.id.text);
			descText.setText(getString(R.string.s_health_failed));

			_dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
				@Override
				public boolean onFinished(PopupDialog dialog, int which) {
					if (which == Dialog.BUTTON_POSITIVE) { // ok btn
						Log.d(TAG, "showTransferFailedDialog");
						showTransferNowProgressDialog();
					} else if (which == Dialog.BUTTON_NEGATIVE) { // cancel btn
						_dialog.dismiss();
					}
					return true;
				}
			});

		}
		mPopupTransferFailedRef.get().show();
	}


	/**
	 * Shows the interval choices as a single-choice radio list.
	 */
	private void showMessageIntervalDialog() {
		if (mPopupAutoTransferRef == null || mPopupAutoTransferRef.get() == null) {
			final PopupDialog _dialog = new PopupDialog(this, R.string.pedometer_transfer_interval, R.layout.popup_content_list);
			mPopupAutoTransferRef = new WeakReference<PopupDialog>(_dialog);
			// setting list
			ListView listView = (ListView)_dialog.getContentView();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.list_item_radio_text, mAutoTransferTimeStrings);
			Log.d(TAG,"Position : " + mSelectedAutoTransfer);
			listView.setAdapter(adapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mSelectedAutoTransfer = position;
					// The label changes at once, even if the service call below then fails.
					mTextAutoTransferState.setText(mAutoTransferTimeStrings[position]);

					Log.d(TAG, "timeInterval Start");

					PackageManager pm = getPackageManager();
					try {
						// Both version lookups are only logged, but if either package is missing
						// the exception skips setTransferInterval and the is_transfer flag.
						PackageInfo packageInfo = pm.getPackageInfo(HEALTH_PACKAGENAME, PackageManager.GET_SIGNATURES);
						String verServiceName = packageInfo.versionName;
						Log.d(TAG, "Version ServiceName : " + verServiceName);
						packageInfo = pm.getPackageInfo("com.sec.android.app.shealth", PackageManager.GET_SIGNATURES);
						String verAppName = packageInfo.versionName;
						Log.d(TAG, "Version AppName : " + verAppName);

						boolean isTransferInterval = true;
						mServiceInterface.setTransferInterval(mSelectedAutoTransfer, isTransferInterval);

						SharedPreferences pref = getSharedPreferences("WM_AUTO_TRANSFER" ,Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = pref.edit();
						// Read by showTransferNowProgressDialog, which reapplies the interval on
						// each transfer while this flag is true.
						edit.putBoolean("is_transfer", isTransferInterval);
						edit.commit();

					} catch (NameNotFoundException e) {
						Logger.w(TAG, e.getMessage());
						e.printStackTrace();
					} catch (NullPointerException e) {
						Logger.w(TAG, e.getMessage());
						e.printStackTrace();
						Log.d(TAG, "NullPointerException" );
					} catch (RuntimeException e) {
						Logger.w(TAG, e.getMessage());
						e.printStackTrace();
						Log.d(TAG, "Runtime Exception" );
					}
					// Reached in every case, including the caught exceptions, so the list always
					// closes after a tap.
					_dialog.dismiss();
				}
			});
		}
		PopupDialog _dialog = mPopupAutoTransferRef.get();
		ListView listView = (ListView)_dialog.getContentView();
		// The check is set again on each show, so a reused dialog matches the position restored in
		// onResume.
		listView.setItemChecked(mSelectedAutoTransfer, true);
		_dialog.show();
	}

	private void showTransferNowDialog() {
		if (mPopupTransferNowRef == null || mPopupTransferNowRef.get() == null) {
			final PopupDialog _dialog = new PopupDialog(this, R.string.s_health_transfer_now, R.layout.popup_content_text);
			mPopupTransferNowRef = new WeakReference<PopupDialog>(_dialog);

			_dialog.setOkButtonVisible(true);
			_dialog.setOkButtonText(R.string.ok);
			TextView descText = (TextView)_dialog.findViewById(R.id.text);
			descText.setText(getString(R.string.s_health_transfer_now_popup));

			_dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
				@Override
				public boolean onFinished(PopupDialog dialog, int which) {
					if (which == Dialog.BUTTON_POSITIVE) { // ok btn
						Log.d(TAG, "showTransferNowDialog" );
						showTransferNowProgressDialog();
					} else if (which == Dialog.BUTTON_NEGATIVE){ // cancel btn
						_dialog.dismiss();
					}

					return true;
				}
			});
		}
		mPopupTransferNowRef.get().show();
	}

	/**
	 * Broadcasts SYNC_ERROR with error code 0 to the package chosen by SHealthVersionUtil; called
	 * when the progress popup is cancelled and on error actions.
	 */
	private void sendToHealth_error() {
		PackageManager pm = getApplicationContext().getPackageManager();
		String pkgName = SHealthVersionUtil.returnPackageName(pm);

		Intent intent = new Intent("com.samsung.android.shealth.SYNC_ERROR");
		intent.putExtra("EXTRA_ERROR_CODE", 0);
		intent.setPackage(pkgName);
		sendBroadcast(intent);
		Log.d(TAG, "sendToHealth_error() + packageName : " + pkgName);
	}

	private void showToast(String str) {
		ThemedToast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * mResponseError is the flag the timer reads: a transfer sets it true, and SYNC_DONE,
	 * STATUS_ERROR and DATA_RECEIVING_ERROR clear it, so a later check only logs.
	 */
	public class SHealthDataTransferBR extends BroadcastReceiver {
		public boolean mResponseError;
		public SHealthDataTransferBR(boolean boolValue) {
			mResponseError = boolValue;
		}
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				if (intent.getAction().equals("com.samsung.android.wms.app.SYNC_DONE")) {
					mResponseError = false;

					Log.d(TAG,"Dialog Dismiss");
					if(mDialog != null){
						mDialog.dismiss();
					}
					if (isResumed()) {
						showToast(getResources().getString(R.string.s_health_toast));
					}

				} else {
					// STATUS_ERROR clears both sync flags and notifies the health app only if
					// checkInstalledSHealth passes.
					if (intent.getAction().equals("com.samsung.android.wms.app.STATUS_ERROR")) {
						mResponseError = false;

						boolean isSync = false;
						boolean isProfileSetting = false;
						SharedPreferences sync_pref = getSharedPreferences("WM_SYNC", Context.MODE_PRIVATE);
						SharedPreferences.Editor sync_editor = sync_pref.edit();
						sync_editor.putBoolean("isSync", isSync);
						sync_editor.putBoolean("isProfileSetting", isProfileSetting);
						sync_editor.commit();


						Log.d(TAG,"STATUS_ERROR");
						Log.d(TAG,"Transfer Fail: UserProfile is not installed in S-Health");

						if (checkInstalledSHealth()) {
							sendToHealth_error();
						}
						if (mDialog != null) {
							mDialog.dismiss();
						}
					} else if (intent.getAction().equals("com.samsung.android.wms.app.RUNTIME_ERROR")) {
						Log.d(TAG,"RUNTIME_ERROR");

						boolean isSync = true;
						boolean isProfileSetting = true;
						SharedPreferences sync_pref = getSharedPreferences("WM_SYNC", Context.MODE_PRIVATE);
						SharedPreferences.Editor sync_editor = sync_pref.edit();
						sync_editor.putBoolean("isSync", isSync);
						sync_editor.putBoolean("isProfileSetting", isProfileSetting);
						sync_editor.commit();

						sendToHealth_error();

						if (mDialog != null) {
							mDialog.dismiss();
						}
					} else if (intent.getAction().equals("com.samsung.android.wms.app.DATA_RECEIVING_ERROR")) {
						mResponseError = false;

						boolean isSync = true;
						boolean isProfileSetting = true;
						SharedPreferences sync_pref = getSharedPreferences("WM_SYNC", Context.MODE_PRIVATE);
						SharedPreferences.Editor sync_editor = sync_pref.edit();
						sync_editor.putBoolean("isSync", isSync);
						sync_editor.putBoolean("isProfileSetting", isProfileSetting);
						sync_editor.commit();

						sendToHealth_error();

						Log.d(TAG,"DATA RECEIVING_ERROR");

						if (mDialog != null) {
							mDialog.dismiss();
						}
					}

					// Every registered action except SYNC_DONE ends up here, so each error opens
					// the failure popup and its retry option.
					showTransferFailedDialog();
				}
			} catch (NullPointerException e) {
				Log.w(TAG, e.toString());
			} catch (RuntimeException e) {
				// A NullPointerException is caught first and only logged; other runtime failures
				// also close the progress popup.
				Log.w(TAG, e.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Builds the progress popup once, then on every call replaces its cancel listener, starts the
	 * transfer and restarts the timeout.
	 */
	private void showTransferNowProgressDialog() {
		if (mPopupTransferNowProgressRef == null || mPopupTransferNowProgressRef.get() == null) {
			Log.d(TAG, "showTransferNowProgressDialog");
			mDialog = new PopupDialog(this, R.string.s_health_transfer_now, R.layout.popup_content_progress);
			mPopupTransferNowProgressRef = new WeakReference<PopupDialog>(mDialog);

			mDialog.setOkButtonVisible(false);
			mDialog.setCancelButtonVisible(true);
			TextView progressingText = (TextView)mDialog.findViewById(R.id.text);
			progressingText.setText(getString(R.string.s_health_transferring_data));
		}

		if (mDialog != null) {
			mDialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
				@Override
				public boolean onFinished(PopupDialog dialog, int which) {
					// Cancelling asks the health app to stop but leaves the timer running, so the
					// check still fires unless a response clears the flag first.
					if (which == Dialog.BUTTON_NEGATIVE) { // cancel btn
						sendToHealth_error();
						Log.d(TAG, "stop sending sync message" );
					}
					return true;
				}
			});

			PackageManager pm = getPackageManager();
			String pkgName = SHealthVersionUtil.returnPackageName(pm);

			Log.d(TAG, "Returned PackgageName : " + pkgName);
			try {
			// If either package is missing, the popup is not shown, nothing is broadcast, no timer
			// is armed, and the catch dismisses mDialog.
			PackageInfo packageInfo = pm.getPackageInfo(HEALTH_PACKAGENAME, PackageManager.GET_SIGNATURES);
			String verServiceName = packageInfo.versionName;
			Log.d(TAG, "Version ServiceName : " + verServiceName);
			packageInfo = pm.getPackageInfo("com.sec.android.app.shealth", PackageManager.GET_SIGNATURES);
			String verAppName = packageInfo.versionName;
			Log.d(TAG, "Version AppName : " + verAppName);

			mPopupTransferNowProgressRef.get().show();


				if (checkInstalledSHealth()) {
					Intent sendIntent = new Intent("com.samsung.android.shealth.START_SERVICE");
					Log.d(TAG, "send START_SERVICE" );
					sendIntent.setPackage(pkgName);
					Log.d(TAG, "ACTION_START_SERVICE : packageName : " + pkgName);

					// From API 12, broadcasts skip stopped apps unless this flag is set, so the
					// health app receives START_SERVICE even when stopped.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
						sendIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					}
					sendBroadcast(sendIntent);
				}

				// Defaults to true when the value was never saved, so the interval is reapplied
				// unless it was explicitly stored as false.
				boolean isTransferInterval = getApplicationContext().getSharedPreferences("WM_AUTO_TRANSFER", Context.MODE_PRIVATE).getBoolean("is_transfer", true);

				if (isTransferInterval)	{
					Log.d(TAG, "isTransferInterval is True and slectedAutoTransfer : " + mSelectedAutoTransfer);
					mServiceInterface.setTransferInterval(mSelectedAutoTransfer, isTransferInterval);

				}

				// report a runtime error if no response arrives within LIMIT_TIME; each transfer
				// waits for its own response, also after an earlier one was answered
				mShealthBR.mResponseError = true;
				if (mTimer != null) {
					mTimer.cancel();
				}
				Timer timer = new Timer();
				mTimer = timer;
				// Each call cancels the previous check and schedules its own one-shot check on a new
				// Timer thread.
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer thread; if no response has cleared the flag,
						// RUNTIME_ERROR is sent to this app's own package, and the receiver then
						// shows the failure popup.
						if (mShealthBR.mResponseError) {
							Intent intent = new Intent("com.samsung.android.wms.app.RUNTIME_ERROR");
							intent.setPackage(getPackageName());
							mShealthBR.mResponseError = true;
							sendBroadcast(intent);

						} else {
							Log.d(TAG, "no Resposnse Error");
						}
					}
				};
				timer.schedule(task, LIMIT_TIME);

			} catch (NameNotFoundException e) {
				Logger.w(TAG, e.getMessage());
				e.printStackTrace();

				if (mDialog != null) {
					mDialog.dismiss();
				}
			} catch (NullPointerException e){
				Logger.w(TAG, e.getMessage());
				e.printStackTrace();
			}
		}

	}
	/**
	 * True only when the app package is installed and its versionName starts with '3': "3.5"
	 * passes and "4.0" fails; an empty or null version throws, is caught below and returns false.
	 */
	private boolean checkInstalledSHealth() {
        boolean result = false;
        PackageManager pm = getPackageManager();
        try {
        	pm.getApplicationInfo("com.sec.android.app.shealth", PackageManager.GET_META_DATA);
        	PackageInfo packageInfo = pm.getPackageInfo("com.sec.android.app.shealth", PackageManager.GET_SIGNATURES);

        	String verAppName = packageInfo.versionName;
        	char verStartWith = verAppName.charAt(0);

        	if (verStartWith == '3') {
        		result = true;
        	}

        } catch (NameNotFoundException e) {
        	result = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With nothing saved, position 3 gives the 24-hour label; the stored value must stay
		// within 0 to 3 to index the label array.
		mSelectedAutoTransfer = getApplicationContext().getSharedPreferences("WM_AUTO_TRANSFER", Context.MODE_PRIVATE).getInt("auto_position", 3);
		mTextAutoTransferState.setText(mAutoTransferTimeStrings[mSelectedAutoTransfer]);

		// These sync values are only logged here, not shown.
		SharedPreferences sync_pref = getApplicationContext().getSharedPreferences("WM_SYNC", Context.MODE_PRIVATE);
		long last_sync_time = sync_pref.getLong("last_syncTime", 0);
		if (sync_pref.getBoolean("isSync", false)) {
			Log.d(TAG, "Sync was Done and sync time is" + last_sync_time);
		} else {
			Log.d(TAG, "Sync was not Done and sync time is " + last_sync_time);
		}
		if (sync_pref.getBoolean("isProfileSetting", false)) {
			Log.d(TAG, "SHealth Profile is setting");
		} else {
			Log.d(TAG, "SHealth Profile is not setting");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auto_transfer:
			showMessageIntervalDialog();
			break;
		case R.id.transfer_now:
			Log.d(TAG, "showTransferNowDialog" );
			showTransferNowDialog();
			break;
		default:
			break;
		}
	}
}
