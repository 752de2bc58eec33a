/*
 * Shows the screen for one paired wearable: its name, software version and model number, a row
 * that connects or disconnects it, and entries for renaming, pairing another device and updating
 * software. Three receivers feed it. Connection events switch the button text, enable the update
 * entry and close connection dialogs, status events fill the version and model, and update events
 * drive a progress dialog. Taps go through onClick to dialogs whose confirm buttons call the bound
 * IServiceInterface. A 60-second countdown started with each connect attempt ends in an error
 * dialog unless a connection report, a cancel or a failure stops it first.
 */
package com.samsung.android.wms.app;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.BidiFormatter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.app.datareceiver.StatusDataReceiver;
import com.samsung.android.wms.app.datareceiver.UpdateStateReceiver;
import com.samsung.android.wms.preference.DeviceProperties;
import com.samsung.android.wms.service.ConnectionStateReceiver;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.service.communication.update.PopupActivity;
import com.samsung.android.wms.service.communication.update.UpdateInfo;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Fragment for one paired device that handles its own clicks. Most dialogs are held through weak
 * references, so a show method reuses a dialog while it is still alive and builds a new one once
 * the reference is cleared or collected.
 */
public class PairedWingtipFragment extends BaseFragment implements View.OnClickListener {
    private static String TAG = PairedWingtipFragment.class.getSimpleName();
    private BluetoothAdapter mBluetoothAdapter;
    private TextView mVersionText;
    private TextView mModelNumberText;
    private TextView mNameText;
    private TextView mPairedDeviceNameText;
    private TextView mConnectionBtnText;
    /**
     * Last state reported by onConnectionChanged. It is false until the first report and decides
     * whether a tap on the state row connects or asks to disconnect.
     */
    private boolean mIsDeviceConnected;
    /**
     * Name shown in both name views and prefilled in the rename dialog. It stays null until a name
     * arrives or a rename is confirmed, so the views start empty on a new instance.
     */
    private String mConnectedDeviceName;
    /**
     * Set only in onServiceBound; the dialog handlers call it directly, so they need the service
     * to have been bound before the user confirms.
     */
    private IServiceInterface mServiceInterface;
    private WeakReference<PopupDialog> mConnectionDialogRef;
    private WeakReference<PopupDialog> mDisconnectionDialogRef;
    private WeakReference<PopupDialog> mDownloadingDialogRef;
    private WeakReference<PopupDialog> mConnectionErrorDialogRef;
    private WeakReference<PopupDialog> mDeviceNameDialogRef;
    private WeakReference<PopupDialog> mOtherDisconnectionDialogRef;
    private InputMethodManager mInputMethodManager;

    private TextView mUpdateTextView;
    private TextView mRenameBtnText;
    private TextView mConnectionTextView;
    /**
     * The state row; its enabled flag is switched by disconnect reasons, the timeout and the
     * disconnect confirmation.
     */
    private LinearLayout mConnectionLayout;
    private TextView mAboutDeviceTextView;
    /**
     * Model labels passed by checkOtherWearableConnection into the prompt that asks to drop
     * another wearable.
     */
    private final String GEAR1 = "Samsung Gear 1";
    private final String GEAR2 = "Samsung Gear 2";
    private final String GEAR3 = "Samsung Gear S";
    /**
     * Remote device for the stored address, resolved in onDeviceNameReceived or by the rename
     * dialog; its alias is the name this screen shows and edits.
     */
    private BluetoothDevice mBluetoothtDevice;

    /**
     * Keeps the connecting dialog, the error dialog and the 60-second timer in step with
     * connection reports, name reports and connection failures from the service.
     */
    private final ConnectionStateReceiver mConnectionStateReceiver = new ConnectionStateReceiver() {

        @Override
        public void onConnectionChanged(boolean connected, int reason) {
            // The flag and button text follow every report, and the update entry can only be
            // tapped while connected.
            mIsDeviceConnected = connected;
            mConnectionBtnText.setText(connected ? R.string.disconnect : R.string.connect);
            mUpdateTextView.setEnabled(connected);
            // Version and model are hidden unless connected; the visibility chosen in the branches
            // below is applied to both views at the end.
            int visibility = View.GONE;
            Logger.v(TAG, "onConnectionChanged is " + Boolean.toString(connected));
            if (connected) {
                if (mConnectionDialogRef != null && mConnectionDialogRef.get() != null) {
                    mConnectionDialogRef.get().dismiss();
                    mConnectionDialogRef.clear();
                }
                // A successful connection stops the timeout, so its onFinish cannot raise an error
                // dialog afterwards.
                countDownTimer.cancel();
                if (mConnectionErrorDialogRef != null && mConnectionErrorDialogRef.get() != null) {
                    mConnectionErrorDialogRef.get().dismiss();
                    mConnectionErrorDialogRef.clear();
                }
                visibility = View.VISIBLE;
            } else {
                Logger.v(TAG, "ConnectionStateReceiver connected change : " + Boolean.toString(connected)
                        + " && disconnect reason : " + Integer.toString(reason));
                // Reasons 0 and -1 leave the connecting dialog open, so a disconnect report
                // carrying one of them does not close an attempt in progress; any other reason
                // closes it.
                if (mConnectionDialogRef != null && mConnectionDialogRef.get() != null && reason != 0
                        && reason != -1) {
                    mConnectionDialogRef.get().dismiss();
                    mConnectionDialogRef.clear();
                }
                // Reasons 1 to 3 are the ones named in the log lines below. After a socket close
                // the state row stays disabled, while ACL disconnection, timeout and reason 0
                // enable it again; any other value leaves its enabled flag unchanged.
                if (reason == 1) {
                    Logger.v(TAG, "ConnectionStateReceiver connected change : " + Boolean.toString(connected)
                            + " && disconnect reason : DISCONNECTED_BY_SOCKET_CLOSED");
                    mConnectionLayout.setEnabled(false);
                } else if (reason == 2) {
                    Logger.v(TAG, "ConnectionStateReceiver connected change : " + Boolean.toString(connected)
                            + " && disconnect reason : DISCONNECTED_BY_ACL_DISCONNECTED");
                    // The timer is cancelled here but not for reason 1, so after a socket close a
                    // running timeout can still finish, re-enable the row and show the error
                    // dialog.
                    countDownTimer.cancel();
                    mConnectionLayout.setEnabled(true);
                } else if (reason == 3) {
                    Logger.v(TAG, "ConnectionStateReceiver connected change : " + Boolean.toString(connected)
                            + " && disconnect reason : DISCONNECTED_BY_TIMEOUT");
                    if (mConnectionDialogRef != null && mConnectionDialogRef.get() != null) {
                        mConnectionDialogRef.get().dismiss();
                        mConnectionDialogRef.clear();
                    }

                    countDownTimer.cancel();
                    mConnectionLayout.setEnabled(true);
                } else if (reason == 0) {
                    mConnectionLayout.setEnabled(true);
                }
            }
            mVersionText.setVisibility(visibility);
            mModelNumberText.setVisibility(visibility);

        }

        // The name passed in is replaced by the alias of the remote device at the stored address
        // when that device object is obtained. The literal text null, in any letter case, becomes
        // an empty string before it is shown in both views, used as the activity title and written
        // to the system setting connected_wearable_alias_name.
        @Override
        protected void onDeviceNameReceived(String name) {
            Logger.d(TAG, "onDeviceNameReceived" + name);
            try {
                String current_address = DeviceProperties.getDeviceAddress(getContentsActivity());
                if (current_address != null) {
                    // getRemoteDevice throws for an address that is not valid; that exception
                    // reaches the catch below and leaves the name views untouched.
                    mBluetoothtDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(current_address);
                    if (mBluetoothtDevice != null) {
                        name = mBluetoothtDevice.getAlias();
                        Settings.System.putString(getActivity().getContentResolver(),
                                "connected_wearable_alias_name", name);
                    }
                }

                if (name != null && name.equalsIgnoreCase("null")) {
                    name = "";
                }
                mConnectedDeviceName = name;
                mNameText.setText(mConnectedDeviceName);
                mPairedDeviceNameText.setText(mConnectedDeviceName);

                getContentsActivity().setTitle(name);
                Settings.System.putString(getActivity().getContentResolver(),
                        "connected_wearable_alias_name", name);
            } catch (NullPointerException e) {
                Logger.w(TAG, e.getMessage());
            } catch (Exception e) {
                Logger.w(TAG, e.getMessage());
            }
        }

        // Failure reported by the service: the timeout is stopped and the connecting dialog is
        // replaced by the error dialog, whose OK button retries.
        @Override
        protected void onConnectionFailed() {
            Logger.v(TAG, "onConnectionFailed is called");
            countDownTimer.cancel();
            if (mConnectionDialogRef != null && mConnectionDialogRef.get() != null) {
                mConnectionDialogRef.get().dismiss();
                mConnectionDialogRef.clear();
            }
            showConnetionErrorDialog();
        }
    };

    /**
     * Fills the version and model views from status replies.
     */
    private final StatusDataReceiver mStatusDataReceiver = new StatusDataReceiver() {

        @Override
        protected void onVersionInfoReceived(String version) {
            // A null or empty version is ignored, so the last shown value stays. A received
            // version also makes the view visible, even if the connection handler had hidden it.
            if (version != null && version.length() > 0) {
                mVersionText.setText(version);
                mVersionText.setVisibility(View.VISIBLE);
            }
        }

        // The model is set without touching visibility, so it appears only while the connection
        // handler has made it visible.
        @Override
        protected void onModelNumberReceived(String model) {
            mModelNumberText.setText(model);
        }
    };

    /**
     * Connection timeout of 60000 ms ticking every 1000 ms, so about 60 ticks are logged before
     * onFinish. showConnectDialog restarts it for each attempt; connection, cancel, failure, pause
     * and view destruction cancel it.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            Logger.v(TAG, "Connecting Timer :" + Long.toString(millisUntilFinished));
        }

        // Reached only when nothing cancelled the timer within the minute: the row is enabled
        // again and the connecting dialog is swapped for the error dialog.
        @Override
        public void onFinish() {
            Logger.v(TAG, "CountDownTimer onFinish()");
            mConnectionLayout.setEnabled(true);
            if (mConnectionDialogRef != null && mConnectionDialogRef.get() != null) {
                mConnectionDialogRef.get().dismiss();
                mConnectionDialogRef.clear();
            }
            showConnetionErrorDialog();
        }

    };

    /**
     * Maps update events to the downloading dialog: progress shows or refreshes it, while finish
     * and the none-in-progress event dismiss it.
     */
    private final UpdateStateReceiver mReceiver = new UpdateStateReceiver() {

        @Override
        protected void onDowloadingStateChanged(long currentBytes, long totalBytes) {
            showDownloadingDialog(UpdateInfo.mOffset, UpdateInfo.mSize);
        }

        @Override
        protected void onDownloadingFinished() {
            dismissDownloadingDialog();
        }

        @Override
        protected void onNoneInProgressReceived() {
            dismissProgressDialogs();
        }
    };

    public PairedWingtipFragment() {
        super();
    }

    /**
     * Reads intent extras: an ERROR key shows the connection error dialog, otherwise an END key
     * closes the downloading dialog. A null intent, no extras or neither key does nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("ERROR")) {
                    int error = bundle.getInt("ERROR");
                    showErrorDialog(error);
                } else if (bundle.containsKey("END")) {
                    dismissDownloadingDialog();
                }
            }
        }
    }

    /**
     * Each call builds and shows a new untracked dialog with the connection-failure text, so
     * onDestroyView does not dismiss it.
     */
    private void showErrorDialog(int error) {
        PopupDialog dialog = new PopupDialog(this, R.string.paired_connection_error,
                R.layout.popup_content_text);
        TextView desc = (TextView) dialog.findViewById(R.id.text);
        desc.setText(R.string.paired_connection_fail_msg);
        dialog.show();
    }

    @Override
    public void onResume() {
        // Status and update progress are received only while resumed. The connection receiver is registered
        // from onCreate to onDestroy, so connection state is tracked while paused too.
        mStatusDataReceiver.register(this);
        mReceiver.register(this);
        super.onResume();
    }

    /**
     * Keeps the interface for the dialog handlers and asks for the connection state at once, so
     * the button text and visibility follow the service.
     */
    @Override
    protected void onServiceBound(IServiceInterface serviceInterface) {
        super.onServiceBound(serviceInterface);
        mServiceInterface = serviceInterface;
        serviceInterface.requestConnectionState();
    }

    /**
     * Asks again for the connection state, and also for status and update state, so version, model
     * and any running update fill the screen. Update progress is kept out of the notification
     * while this screen is in front.
     */
    @Override
    protected void onServiceInterfaceReady(IServiceInterface serviceInterface) {
        super.onServiceInterfaceReady(serviceInterface);
        serviceInterface.requestConnectionState();
        serviceInterface.requestStatus(262144);
        serviceInterface.requestUpdateState(1);
        serviceInterface.setShowUpdatePrgressInNotification(false);
    }

    /**
     * Mirrors onResume: it stops the timeout, drops the status and update receivers and hands
     * update progress back to the notification. A connect attempt still running on the service is
     * not cancelled here; only its timeout is stopped.
     */
    @Override
    public void onPause() {
        super.onPause();
        countDownTimer.cancel();
        mStatusDataReceiver.unregister(this);
        mReceiver.unregister(this);

        if (mServiceInterface != null) {
            mServiceInterface.setShowUpdatePrgressInNotification(true);
        }
    }

    /**
     * Views are looked up and clicks wired before the connection receiver is registered, so the
     * first connection report finds every view it touches already set. The name views and button
     * text start from the field defaults, which on a new instance are empty and connect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paired_wingtip);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mNameText = (TextView) findViewById(R.id.text_name);
        mVersionText = (TextView) findViewById(R.id.text_software_version);
        mConnectionBtnText = (TextView) findViewById(R.id.connection_btn);
        mModelNumberText = (TextView) findViewById(R.id.text_model_number);
        mPairedDeviceNameText = (TextView) findViewById(R.id.paird_device_name);
        mRenameBtnText = (TextView) findViewById(R.id.alias_device_rename);
        mNameText.setText(mConnectedDeviceName);
        mPairedDeviceNameText.setText(mConnectedDeviceName);

        mConnectionLayout = (LinearLayout) findViewById(R.id.paired_wingtip_state);
        mUpdateTextView = (TextView) findViewById(R.id.software_update);
        mAboutDeviceTextView = (TextView) findViewById(R.id.about_device_gear_fit);

        mAboutDeviceTextView.setText(
                String.format(getString(R.string.about_gear_fit_uppercase), getString(R.string.gear_fit_uppercase)));
        findViewById(R.id.paired).setOnClickListener(this);
        findViewById(R.id.paired_wingtip_state).setOnClickListener(this);
        findViewById(R.id.connect_new_wingtip).setOnClickListener(this);
        findViewById(R.id.alias_device_rename).setOnClickListener(this);
        mUpdateTextView.setOnClickListener(this);

        mConnectionBtnText.setText(mIsDeviceConnected ? R.string.disconnect : R.string.connect);
        mConnectionStateReceiver.register(this);
        // Used by the rename dialog to force the keyboard open and hide it again.
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mConnectionStateReceiver.unregister(this);
    }

    /**
     * Request code 1 is the Bluetooth enable request sent from onClick. Once the user turns
     * Bluetooth on, connecting starts straight away, without the check for another wearable that
     * the already-enabled path runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    showConnectDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the system setting connected_wearable to see whether a different wearable holds the
     * link. When it names one of the other models and a related app is installed, a prompt to
     * disconnect that model is shown instead of connecting. A missing setting, any other value or
     * no such app starts connecting at once.
     */
    private void checkOtherWearableConnection() {
        String checkConnection = Settings.System.getString(getActivity().getContentResolver(),
                "connected_wearable");

        if (checkConnection != null && hasGearPackage()) {
            Logger.d(TAG, "GearValue : " + checkConnection);
            if (checkConnection.equals("Gear1")) {
                showOtherDisconnectDialog(GEAR1);
            } else if (checkConnection.equals("Gear2")) {
                checkConnection = Settings.System.getString(getActivity()
                        .getContentResolver(), "connected_wearable_device_name");
                Logger.d(TAG, "GearModel : " + checkConnection);
                if (checkConnection != null) {
                    // When the device name matches neither test, or is null, nothing is shown and
                    // no connection starts, so the tap has no visible effect.
                    if (checkConnection.toLowerCase().contains("gear")
                            || checkConnection.toLowerCase().contains("galaxy gear")) {

                        // A name carrying the second model number gets the GEAR2 label; any other
                        // matching name falls back to GEAR1.
                        if (checkConnection.toLowerCase().contains("gear 2")
                                || checkConnection.toLowerCase().contains("galaxy gear 2")) {
                            Logger.d(TAG, "GEAR2 Disconnect");
                            showOtherDisconnectDialog(GEAR2);
                        } else {
                            Logger.d(TAG, "GEAR1 Disconnect");
                            showOtherDisconnectDialog(GEAR1);
                        }
                    }

                }
            } else if (checkConnection.equals("Gear 3")
                    || checkConnection.equals("Gear S")) {
                // Same pattern for the third model: a device name that does not match, or is null,
                // shows nothing and does not connect.
                checkConnection = Settings.System.getString(getActivity()
                        .getContentResolver(), "connected_wearable_device_name");
                Logger.d(TAG, "GearModel : " + checkConnection);
                if (checkConnection != null) {
                    if (checkConnection.toLowerCase().contains("gear 3")
                            || checkConnection.toLowerCase().contains("gear s")) {
                        showOtherDisconnectDialog(GEAR3);
                    }

                }


            } else {
                // Any other recorded value, including the one that showOtherDisconnectDialog
                // writes on confirmation, goes straight to connecting.
                showConnectDialog();
            }
            Logger.v(TAG, "MULTI_CONNECTION_CHECK_DB : has Host Manager");
        } else {
            showConnectDialog();
            Logger.v(TAG, "MULTI_CONNECTION_CHECK_DB : No Manager");
        }
    }

    /**
     * Scans every installed application and returns true at the first package name that contains
     * one of the three listed texts. Because matching is by substring, longer names that contain
     * them also count. An empty list gives false.
     */
    private boolean hasGearPackage() {
        boolean has = false;
        PackageManager pm = getActivity().getPackageManager();
        List<ApplicationInfo> list = pm.getInstalledApplications(0);

        for (ApplicationInfo applicationInfo : list) {
            String pName = applicationInfo.packageName;
            if (pName != null && (pName
                    .contains("com.samsung.android.gear2plugin")
                    || pName.contains("com.samsung.android.gear1plugin")
                    || pName.contains("com.samsung.android.app.watchmanager"))) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Both the name row and the rename button open the rename dialog. The state row connects when
     * disconnected, first asking to turn Bluetooth on if it is off, and asks to disconnect when
     * connected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paired:
                showDeviceNameDialog();
                break;
            case R.id.paired_wingtip_state:
                if (!mIsDeviceConnected) {
                    if (!mBluetoothAdapter.isEnabled()) {
                        // Request code 1 is matched in onActivityResult, which starts the
                        // connection once the user agrees.
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1);
                    } else {
                        checkOtherWearableConnection();
                    }
                } else {
                    showDisconnectDialog();
                }
                break;
            case R.id.alias_device_rename:
                showDeviceNameDialog();
                break;
            case R.id.connect_new_wingtip:
                startActivity(new Intent(getActivity(), BluetoothDeviceListActivity.class));
                break;
            case R.id.software_update:
                showDownloadConfirmDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the user to disconnect another wearable and names its model in the message. Confirming
     * writes two system settings and then starts connecting; any other button only closes the
     * dialog.
     */
    private void showOtherDisconnectDialog(String gearModel) {

        if (mOtherDisconnectionDialogRef == null || mOtherDisconnectionDialogRef.get() == null) {
            final PopupDialog dialog = new PopupDialog(this, R.string.disconnect,
                    R.layout.popup_content_text);
            mOtherDisconnectionDialogRef = new WeakReference<PopupDialog>(dialog);

            TextView disconnectText = (TextView) dialog.findViewById(R.id.text);
            if (disconnectText == null) {
                return;
            }
            // The model label fills the same message placeholder that showDisconnectDialog fills
            // with the connected device name.
            disconnectText.setText(getString(R.string.paired_disconnect_msg, gearModel));
            dialog.setOkButtonVisible(true);

            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {

                @Override
                public boolean onFinished(PopupDialog d, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        d.dismiss();
                        // connected_wearable is the setting read by checkOtherWearableConnection;
                        // after this write it no longer names the other models, so the next check
                        // connects directly.
                        Settings.System.putString(getActivity().getContentResolver(),
                                "connected_wearable", "Wingtip");
                        Settings.System.putString(getActivity().getContentResolver(),
                                "device_fixed_name", "Gear Fit");
                        showConnectDialog();
                    } else {
                        d.dismiss();
                    }
                    return true;
                }
            });
        }
        mOtherDisconnectionDialogRef.get().show();
    }

    /**
     * Reusing a live dialog only reselects its text, so the field keeps whatever the last confirm
     * or cancel left in it. A new dialog is prefilled with the current name, fully selected, and
     * its OK button follows whether the field is empty. The keyboard is forced open on every show.
     */
    private void showDeviceNameDialog() {
        if (mDeviceNameDialogRef != null && mDeviceNameDialogRef.get() != null) {
            final EditText edit = (EditText) mDeviceNameDialogRef.get().findViewById(R.id.edit);
            edit.selectAll();
        } else {

            final PopupDialog dialog = new PopupDialog(this, R.string.paired_rename,
                    R.layout.popup_content_edit);
            mDeviceNameDialogRef = new WeakReference<PopupDialog>(dialog);
            dialog.setOkButtonVisible(true);

            final EditText edit = (EditText) dialog.findViewById(R.id.edit);
            edit.setText(mConnectedDeviceName);
            edit.selectAll();
            edit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field disables OK, so an empty alias cannot be confirmed; typing
                    // one character enables it again.
                    if (edit.length() == 0) {
                        dialog.setOkButtonEnable(false);
                    } else {
                        dialog.setOkButtonEnable(true);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {

                // OK applies the text as the title, the stored name, the Bluetooth alias and the
                // system setting, then announces it by broadcast and tells the service. Any other
                // button restores the field to the stored name.
                @Override
                public boolean onFinished(PopupDialog dialog, int buttonId) {
                    if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                        String aliasName = edit.getText().toString();
                        // mBluetoothtDevice is looked up here from the stored address when
                        // onDeviceNameReceived has not run. Without a device the rename is dropped.
                        if (mBluetoothtDevice == null) {
                            String address = DeviceProperties.getDeviceAddress(getContentsActivity());
                            if (address != null) {
                                mBluetoothtDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                            }
                        }
                        if (mBluetoothtDevice == null) {
                            edit.setText(mConnectedDeviceName);
                            mInputMethodManager.hideSoftInputFromWindow(
                                    edit.getWindowToken(), 0);
                            return true;
                        }
                        // The title and stored name change before setAlias. The paired name view
                        // is then read back from the device, so it shows whatever alias the device
                        // reports.
                        getContentsActivity().setTitle(aliasName);
                        mConnectedDeviceName = aliasName;
                        mBluetoothtDevice.setAlias(aliasName);
                        Settings.System.putString(getActivity().getContentResolver(),
                                "connected_wearable_alias_name", aliasName);

                        // The broadcast carries the device and the new name under the standard
                        // Bluetooth extra keys, for other listeners of this action.
                        Intent intent = new Intent(
                                "com.android.settings.REMOTE_NAME_CHANGED");
                        intent.putExtra("android.bluetooth.device.extra.DEVICE", mBluetoothtDevice);
                        intent.putExtra("android.bluetooth.device.extra.NAME", aliasName);
                        getContentsActivity().sendBroadcast(intent);
                        mPairedDeviceNameText.setText(mBluetoothtDevice
                                .getAlias());
                        mServiceInterface.nofifyDeviceRename();
                        mInputMethodManager.hideSoftInputFromWindow(
                                edit.getWindowToken(), 0);
                    } else {
                        edit.setText(mConnectedDeviceName);
                        mInputMethodManager.hideSoftInputFromWindow(
                                edit.getWindowToken(), 0);
                    }
                    return true;
                }
            });
        }
        mDeviceNameDialogRef.get().show();
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why each
        // button path in the listener hides it again.
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Starts a connection attempt: the connecting dialog is built once per live reference, the
     * timeout restarts, connectWingtip is called and the dialog is shown. A repeat call, such as
     * the error dialog's OK, restarts the timer from the full minute.
     */
    private void showConnectDialog() {
        if (mConnectionDialogRef == null || mConnectionDialogRef.get() == null) {
            Logger.v(TAG, "mConnectionDialogRef == null || mConnectionDialogRef.get() == null");
            final PopupDialog dialog = new PopupDialog(this, R.string.connect,
                    R.layout.popup_content_connection);
            mConnectionTextView = (TextView) dialog.findViewById(R.id.connection_popup_text);
            mConnectionTextView.setText(String.format(getString(R.string.paired_connecting_to),
                    getString(R.string.default_device_name)));
            mConnectionDialogRef = new WeakReference<PopupDialog>(dialog);

            // A one-shot 1000 ms timer keeps Cancel disabled for the first second after the dialog
            // is built, so an early tap cannot cancel the attempt just started. A reused dialog
            // does not get this delay again.
            CountDownTimer count = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    dialog.setCancelButtonEnable(true);
                }
            };
            dialog.setCancelButtonEnable(false);
            count.start();
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {

                @Override
                public boolean onFinished(PopupDialog d, int buttonId) {
                    // Only Cancel is handled; it stops the attempt on the service and the timeout.
                    // Other buttons leave both the dialog and the attempt running.
                    if (buttonId == DialogInterface.BUTTON_NEGATIVE) {
                        mServiceInterface.cancelConnectWingtip();
                        countDownTimer.cancel();
                        d.dismiss();
                    }
                    return true;
                }
            });
        }
        // Cancelling before start resets a timer that may already be running, so each attempt gets
        // a full 60 seconds.
        countDownTimer.cancel();
        countDownTimer.start();
        // A failing service call is only logged; the dialog still shows, and the timeout started
        // above ends it with the error dialog.
        try {
            mServiceInterface.connectWingtip();
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }
        mConnectionDialogRef.get().show();
    }

    /**
     * Confirming disconnects, disables the state row until the next connection report and stops
     * any timeout.
     */
    private void showDisconnectDialog() {
        if (mDisconnectionDialogRef == null || mDisconnectionDialogRef.get() == null) {
            final PopupDialog dialog = new PopupDialog(this, R.string.disconnect,
                    R.layout.popup_content_text);
            mDisconnectionDialogRef = new WeakReference<PopupDialog>(dialog);

            TextView disconnectText = (TextView) dialog.findViewById(R.id.text);
            // The message is built only when the dialog is created, so a reused dialog keeps the
            // name from that moment. BidiFormatter wraps the name so that a right-to-left name
            // does not reorder the surrounding text.
            disconnectText.setText(getString(R.string.paired_disconnect_msg,
                    BidiFormatter.getInstance().unicodeWrap(mConnectedDeviceName, true)));

            dialog.setOkButtonVisible(true);

            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {

                @Override
                public boolean onFinished(PopupDialog dialog, int buttonId) {
                    if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                        mServiceInterface.disconnectWingtip();
                        mConnectionLayout.setEnabled(false);
                        countDownTimer.cancel();
                    }
                    return true;
                }
            });
        }
        mDisconnectionDialogRef.get().show();
    }

    /**
     * Decides from the displayed version text. An unsupported version gets a notice, a version
     * with newer firmware opens PopupActivity with status checkversion, and anything else gets a
     * latest-version notice. Both notices are new, untracked dialogs each time.
     */
    private void showDownloadConfirmDialog() {
        if (UpdateInfo.isNotSupportVersion(getActivity(), mVersionText.getText().toString())) {
            PopupDialog dialog = new PopupDialog(this, R.string.paired_update_title,
                    R.layout.popup_content_text);
            TextView desc = (TextView) dialog.findViewById(R.id.text);
            desc.setText(getString(R.string.fota_unable_update));
            dialog.setOkButtonVisible(true);
            dialog.setCancelButtonVisible(false);
            dialog.show();
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog dialog, int buttonId) {
                    return true;
                }
            });
        } else if (UpdateInfo.hasNewFirmware(getActivity(), mVersionText
                .getText().toString())) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), PopupActivity.class);
            // With SINGLE_TOP, a PopupActivity already on top of its task receives this intent
            // instead of a second copy being started.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("status", "checkversion");
            startActivity(intent);
        } else {
            PopupDialog dialog = new PopupDialog(this, R.string.paired_update_title,
                    R.layout.popup_content_text);
            TextView desc = (TextView) dialog.findViewById(R.id.text);
            desc.setText(getString(R.string.paired_latest_version_desc));
            dialog.setOkButtonVisible(false);

            dialog.show();
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog dialog, int buttonId) {
                    return true;
                }
            });
        }
    }


    /**
     * Stores the waiting notice in the same reference as the progress dialog, so
     * dismissDownloadingDialog closes it too.
     */
    private void showDownloadWaitingDialog() {
        PopupDialog dialog = new PopupDialog(this, R.string.paired_update_title,
                R.layout.popup_content_text);
        mDownloadingDialogRef = new WeakReference<PopupDialog>(dialog);
        TextView desc = (TextView) dialog.findViewById(R.id.text);
        desc.setText("Waiting to connect Gear Fit.");
        dialog.setCancelButtonVisible(true);
        dialog.show();
        dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
            @Override
            public boolean onFinished(PopupDialog dialog, int buttonId) {
                return true;
            }
        });
    }

    /**
     * Builds the progress dialog once per live reference and refreshes it on each call. The
     * percentage is currentByte*100/totalByte in integer math; for example, 512000 of 2048000
     * bytes gives 25. A total of zero or less shows an empty label and zero progress instead of
     * dividing.
     */
    private void showDownloadingDialog(long currentByte, long totalByte) {
        PopupDialog dialog = null;

        if (mDownloadingDialogRef != null) {
            dialog = mDownloadingDialogRef.get();
        }
        if (dialog == null) {
            dialog = new PopupDialog(this, R.string.paired_update_title,
                    R.layout.popup_content_progressbar);

            dialog.setCancelButtonVisible(false);
            dialog.setOkButtonVisible(false);
            // Both buttons are hidden and back or an outside touch cannot close it, so the dialog
            // stays until code dismisses it.
            dialog.setCancelable(false);
            ((TextView) dialog.findViewById(R.id.text_subtitle))
                    .setText("Upgrading");

            ((ProgressBar) dialog.findViewById(R.id.progressbar)).setMax(100);
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {

                // OK sends the task to the background and returns progress to the notification,
                // returning false. Any other button returns whatever cancelWingtipUpdate reports.
                @Override
                public boolean onFinished(PopupDialog dialog, int buttonId) {
                    if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                        mServiceInterface.setShowUpdatePrgressInNotification(true);
                        getActivity().moveTaskToBack(true);
                        return false;
                    } else {
                        return mServiceInterface.cancelWingtipUpdate();
                    }
                }
            });
            mDownloadingDialogRef = new WeakReference<PopupDialog>(dialog);
        }

        TextView progressText = (TextView) dialog
                .findViewById(R.id.text_left_state);
        ProgressBar progress = (ProgressBar) dialog
                .findViewById(R.id.progressbar);

        if (totalByte > 0) {
            // The product is computed in long before the cast, so large byte counts do not
            // overflow before the division.
            int data = (int) (currentByte * 100 / totalByte);
            progressText.setText(new StringBuilder(String.valueOf(data))
                    .append("%").toString());
            progress.setProgress(data);
        } else {
            progressText.setText("");
            progress.setProgress(0);
        }
        dialog.show();
    }

    private void dismissProgressDialogs() {
        dismissDownloadingDialog();

    }

    /**
     * Dismisses without clearing the reference, so a later progress event can show the same dialog
     * again while it is still alive.
     */
    private void dismissDownloadingDialog() {
        if (mDownloadingDialogRef != null) {

            PopupDialog dialog = mDownloadingDialogRef.get();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Stops the timeout and dismisses and clears four tracked dialogs so none of them outlives the
     * view. The rename and downloading dialogs are not touched here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        countDownTimer.cancel();
        if (mConnectionDialogRef != null && mConnectionDialogRef.get() != null) {
            mConnectionDialogRef.get().dismiss();
            mConnectionDialogRef.clear();
        }
        if (mDisconnectionDialogRef != null && mDisconnectionDialogRef.get() != null) {
            mDisconnectionDialogRef.get().dismiss();
            mDisconnectionDialogRef.clear();
        }
        if (mConnectionErrorDialogRef != null && mConnectionErrorDialogRef.get() != null) {
            mConnectionErrorDialogRef.get().dismiss();
            mConnectionErrorDialogRef.clear();
        }
        if (mOtherDisconnectionDialogRef != null && mOtherDisconnectionDialogRef.get() != null) {
            mOtherDisconnectionDialogRef.get().dismiss();
            mOtherDisconnectionDialogRef.clear();
        }
    }

    /**
     * Returns true only when DeviceProperties holds no device info for this activity.
     */
    @Override
    protected boolean finishOnDisconnection() {
        return !DeviceProperties.hasDeviceInfo(getActivity());
    }

    /**
     * Stops the timeout and shows the error dialog once per live reference. OK retries through
     * showConnectDialog without dismissing this dialog here; the connected branch of
     * onConnectionChanged closes it later. Other buttons close it and cancel the attempt on the
     * service.
     */
    private void showConnetionErrorDialog() {
        countDownTimer.cancel();
        if (mConnectionErrorDialogRef == null || mConnectionErrorDialogRef.get() == null) {
            PopupDialog dialog = new PopupDialog(this, R.string.paired_connection_error,
                    R.layout.popup_content_text);
            mConnectionErrorDialogRef = new WeakReference<PopupDialog>(dialog);
            dialog.setOkButtonVisible(true);
            dialog.setOkButtonText(R.string.ok);

            TextView descText = (TextView) dialog.findViewById(R.id.text);
            descText.setText(getString(R.string.paired_connection_fail_msg));
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {

                @Override
                public boolean onFinished(PopupDialog d, int buttonId) {
                    if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                        showConnectDialog();
                    } else {
                        d.dismiss();
                        mServiceInterface.cancelConnectWingtip();
                    }
                    return true;
                }
            });
        }
        mConnectionErrorDialogRef.get().show();
    }

    /**
     * The title comes from the preferences file WM_DEVICE_ALIAS_NAME, key alias_name, with a fixed
     * default when unset. This is separate from the system setting that the rename writes.
     */
    @Override
    public CharSequence getTitle() {
        SharedPreferences aliasname = getContentsActivity().getSharedPreferences("WM_DEVICE_ALIAS_NAME", 0);
        String titlename = aliasname.getString("alias_name", "Gear fit Manager");
        return titlename;
    }
}
