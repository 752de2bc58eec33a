/*
 * Drives the setup wizard that connects the phone to a Bluetooth wearable. When the service binds,
 * connectDevice either connects to an already-bonded matching device or asks the service to pair
 * with the address. Several receivers then steer the outcome: connection state from the service,
 * bond, ACL and adapter events from Bluetooth, download completion and an external disconnect
 * broadcast. A connection opens the main screen with RESULT_OK. Failures show an error dialog
 * whose OK button retries, and the cancel paths end the wizard with RESULT_CANCELED. The receivers
 * share the bonding flags, the connection flag and two weakly held dialogs; all receivers are
 * registered in onCreate and unregistered in onDestroy.
 */
package com.samsung.android.wms.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.samsung.android.wms.Manifest;
import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.ContentIntent;
import com.samsung.android.wms.app.base.FullContentActivity;
import com.samsung.android.wms.app.datareceiver.UpdateStateReceiver;
import com.samsung.android.wms.preference.DeviceProperties;
import com.samsung.android.wms.service.ConnectionStateReceiver;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

public class SetupWizardActivity extends FullContentActivity implements View.OnClickListener {
    private static final String TAG = SetupWizardActivity.class.getSimpleName();

    /**
     * Request code for the licence-agreement screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_EULA = 1;

    private IServiceInterface mServiceInterface;
    /**
     * Target address from the launching intent's "bt_addr" extra; connectDevice replaces it with
     * the stored address when it is null.
     */
    private String mBtAddrFromSConnect;
    private boolean mIsSconnect;
    /**
     * Flags shared by the receivers: mIsBonding is set on BOND_BONDING and cleared on bonded or
     * success, and BOND_NONE counts as a cancelled pairing only while mIsBonding is set, which
     * then sets mPairingCancel.
     */
    private boolean mIsBonded;
    private boolean mPairingCancel;
    private boolean mIsBonding;
    private boolean mReConnect;
    /**
     * Last value from onConnectionChanged; cancelConnection asks the service to stop waiting only
     * while this is false.
     */
    private boolean mIsConnected;
    private TextView mConnectTextView;
    /**
     * Dialogs are cached weakly; the receivers that close one also clear its reference, so the
     * next show builds a fresh dialog.
     */
    private WeakReference<PopupDialog> mConnectionDialogRef;
    private WeakReference<PopupDialog> mConnectionErrorDialogRef;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Addresses of matching bonded devices collected by hasBondedDevice; entries are only added,
     * never removed, while the activity lives.
     */
    private ArrayList<String> bondedDeviceList;


    /**
     * Ends the wizard as cancelled on the external disconnect broadcast; its registration in
     * onCreate requires the sender to hold the CONNECT_ACCESS permission.
     */
    BroadcastReceiver onFromInstaller = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            SetupWizardActivity.this.setResult(RESULT_CANCELED);
            Log.d(TAG, "Close from GearFitInsatller!! SetupWizardActivity will close.");
            finish();
        }
    };


    private final ConnectionStateReceiver mConnectionStateReceiver = new ConnectionStateReceiver() {
        @Override
        protected void onConnectionChanged(boolean isConnected, int reason) {
            // Events that arrive after finish() has begun are ignored, so a late callback cannot
            // start another screen.
            if (!isFinishing()) {
                Logger.v(TAG, "ConnectionStateReceiver connected change : " + Boolean.toString(isConnected) + ", Bonded Change :" + Boolean.toString(isConnected) + ", reason : " + reason);
                // the device requires the end user license agreement first
                if (reason == -2147483647) {
                    Intent eulaIntent = new Intent(SetupWizardActivity.this, SetupwizardEndUserLicenseAgreementActivity.class);
                    // The result returns through onActivityResult under REQUEST_CODE_EULA; the
                    // connection flag is left unchanged on this path.
                    startActivityForResult(eulaIntent, REQUEST_CODE_EULA);
                } else {
                    mIsConnected = isConnected;
                    if (mIsConnected) {
                        if (mConnectionDialogRef != null && mConnectionDialogRef.get() != null)
                        {
                            mConnectionDialogRef.get().dismiss();
                            mConnectionDialogRef.clear();
                        }
                        // On connection, the progress dialog closes and startMainActivity ends the
                        // wizard with RESULT_OK.
                        startMainActivity();
                    }
                    else
                    {
                        // A disconnect closes the dialog only after a cancelled pairing with
                        // nothing bonded; mPairingCancel is reset only when a dialog was actually
                        // open to close.
                        if (!mIsBonded && !mIsConnected && mPairingCancel) {
                            if (mConnectionDialogRef != null && mConnectionDialogRef.get() != null)
                            {
                                mConnectionDialogRef.get().dismiss();
                                mConnectionDialogRef.clear();
                                mPairingCancel = false;
                            }
                        }
                    }

                }
            }
        }

        @Override
        protected void onConnectionFailed() {
            Logger.v(TAG, "onConnectionFailed is called");
            // A failed connection replaces the progress dialog with the error dialog, which offers
            // a retry.
            if (mConnectionDialogRef != null && mConnectionDialogRef.get() != null)
            {
                mConnectionDialogRef.get().dismiss();
                mConnectionDialogRef.clear();
            }
            showConnetionErrorDialog();
        }
    };

    private final BroadcastReceiver mActionFoundReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                Logger.v(TAG, "ConnectionStateReceiver connected change : " + Boolean.toString(mIsConnected));
                Logger.v(TAG, "Received ACTION_BOND_STATE_CHANGED ");
                // BOND_BONDED and BOND_SUCCESS are handled the same way: the device counts as
                // bonded and no longer bonding.
                int bondState = intent.getExtras().getInt(BluetoothDevice.EXTRA_BOND_STATE);
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    Logger.v(TAG, "Received ACTION_BOND_STATE_CHANGED :  BluetoothDevice.BOND_BONDED");
                    mIsBonded = true;
                    mIsBonding = false;
                } else if (bondState == BluetoothDevice.BOND_BONDING) {
                    Logger.v(TAG, "Received ACTION_BOND_STATE_CHANGED :  BluetoothDevice.BOND_BONDING");
                    mIsBonding = true;
                } else if (bondState == BluetoothDevice.BOND_SUCCESS) {
                    Logger.v(TAG, "Received ACTION_BOND_STATE_CHANGED :  BluetoothDevice.BOND_SUCCESS");
                    mIsBonded = true;
                    mIsBonding = false;
                } else if (bondState == BluetoothDevice.BOND_NONE && mIsBonding) {
                    Logger.v(TAG, "Received ACTION_BOND_STATE_CHANGED :  BluetoothDevice.BOND_NONE");
                    mPairingCancel = true;
                    if (mConnectionDialogRef != null && mConnectionDialogRef.get() != null)
                    {
                        mConnectionDialogRef.get().dismiss();
                        mConnectionDialogRef.clear();
                    }
                    mIsBonding = false;
                    showConnetionErrorDialog();
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Logger.v(TAG, "BluetoothDevice.ACTION_ACL_DISCONNECTED");

                if (mConnectionDialogRef != null && mConnectionDialogRef.get() != null)
                {
                    mConnectionDialogRef.get().dismiss();
                    mConnectionDialogRef.clear();
                }
                // Losing the ACL link always closes the progress dialog, but ends the wizard only
                // after a cancelled pairing that is not bonding again. Continuing the example
                // above, the next ACL disconnect finishes with RESULT_CANCELED.
                if (mPairingCancel && !mIsBonding) {
                    SetupWizardActivity.this.setResult(RESULT_CANCELED);
                    finish();
                }
            } else if (BluetoothDevice.ACTION_PAIRING_CANCEL.equals(action)) {
                Logger.v(TAG, "BluetoothDevice.ACTION_PAIRING_CANCEL");
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF) {
                Logger.v(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) : " + mBluetoothAdapter.getState() + "::::" + "Connection state : " + mBluetoothAdapter.getConnectionState());
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                Logger.v(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF");
                SetupWizardActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    private final UpdateStateReceiver mUpdateReceiver = new UpdateStateReceiver() {

        // Only the finished callback acts; the progress and none-in-progress callbacks do nothing.
        @Override
        protected void onDowloadingStateChanged(long bytesSoFar, long totalBytes) {
        }

        @Override
        protected void onDownloadingFinished() {
            // Both dialogs are closed and their references cleared before finishing, so neither
            // stays attached to the finishing activity.
            if (mConnectionDialogRef != null && mConnectionDialogRef.get() != null) {
                mConnectionDialogRef.get().dismiss();
                mConnectionDialogRef.clear();
            }
            if (mConnectionErrorDialogRef != null && mConnectionErrorDialogRef.get() != null) {
                mConnectionErrorDialogRef.get().dismiss();
                mConnectionErrorDialogRef.clear();
            }

            SetupWizardActivity.this.setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        protected void onNoneInProgressReceived() {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setupwizard_welcome);
        Logger.v(TAG, "SetupWizardActivity onCreate()");

        Intent intent = getIntent();
        mBtAddrFromSConnect = intent.getStringExtra("bt_addr");
        // Defaults to true when the launching intent has no "is_sconnect" extra.
        mIsSconnect = intent.getBooleanExtra("is_sconnect", true);
        mIsBonded = false;
        mPairingCancel = false;
        mIsBonding = false;
        mReConnect = false;
        bondedDeviceList = new ArrayList<String>();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The filter covers bond changes, UUID results, ACL disconnects, pairing cancels and
        // adapter state changes; the receiver stays registered until onDestroy.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_CANCEL);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mActionFoundReceiver, filter);

        View btnCancel = findViewById(R.id.setupwizard_connect_cancel);
        View btnSetup = findViewById(R.id.setupwizard_connect_setup);
        mConnectTextView = (TextView) findViewById(R.id.setup_wizard_connect_text);

        mConnectTextView.setText(String.format(getString(R.string.paired_connecting_to), getString(R.string.default_device_name)));

        btnSetup.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // These receivers also live from here until onDestroy, so events still arrive while the
        // activity is paused.
        mConnectionStateReceiver.register(this);
        mUpdateReceiver.register(this);

        // Only Cancel is visible at the start; the connection attempt begins in onServiceBound,
        // not from a tap.
        btnSetup.setVisibility(View.GONE);
        btnCancel.setVisibility(View.VISIBLE);

        registerReceiver(onFromInstaller, new IntentFilter("com.samsung.android.gearfitinstaller.disconnect"),
                Manifest.permission.CONNECT_ACCESS, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Limited to this package by setPackage and sent on every resume.
        Intent intent = new Intent("com.samsung.android.wms.service.NONE_IN_PROGRESS");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mConnectionStateReceiver.unregister(this);
        mUpdateReceiver.unregister(this);

        // Cancels any discovery still running so the adapter is not left scanning after the wizard
        // closes.
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
        }

        // Pairs with the unconditional registerReceiver calls in onCreate; unregistering a
        // receiver that was never registered would throw.
        unregisterReceiver(mActionFoundReceiver);
        unregisterReceiver(onFromInstaller);
    }

    /**
     * With no address handed on, the stored one is used; with none stored the wizard opens the
     * device list and ends as cancelled. A device already in the bonded list is
     * connected directly; any other address is paired first. Exceptions are only logged, so no
     * error dialog follows them.
     */
    private void connectDevice() {
        Logger.v(TAG, "****************  SetupWizardActivity connectDevice()  ********************");
        // Falls back to the address stored in DeviceProperties when the launching intent carried
        // none.
        if (mBtAddrFromSConnect == null) {
            mBtAddrFromSConnect = DeviceProperties.getDeviceAddress(this);
        }
        if (mBtAddrFromSConnect == null) {
            startActivity(new Intent(this, BluetoothDeviceListActivity.class));
            setResult(RESULT_CANCELED);
            finish();
        } else {
            try {
                // Nothing happens while the service is unbound; onServiceBound stores the
                // interface before calling here, and later calls such as the error dialog's retry
                // repeat the attempt.
                if (mServiceInterface != null) {
                    // hasBondedDevice refreshes its list from the adapter on each call before
                    // checking the address.
                    if (hasBondedDevice(mBtAddrFromSConnect)) {
                        Logger.v(TAG, "########SetupWizardActivity connectWingtip() - IP Address : " + mBtAddrFromSConnect);
                        mServiceInterface.connectWingtip(mBtAddrFromSConnect);
                    } else {
                        Logger.v(TAG, "########SetupWizardActivity pair() - IP Address : " + mBtAddrFromSConnect);
                        mServiceInterface.pair(mBtAddrFromSConnect);
                    }

                }
            } catch (Exception ex) {
                Logger.w(TAG, ex.getMessage());
            }
        }
    }

    @Override
    protected void onServiceBound(IServiceInterface serviceInterface) {
        super.onServiceBound(serviceInterface);
        mServiceInterface = serviceInterface;
        // The connection attempt starts as soon as the service binds; with no usable address, the
        // wizard opens the device list and closes instead.
        connectDevice();
    }

    @Override
    protected boolean displayShowUp() {
        return false;
    }

    @Override
    protected boolean finishOnDisconnection() {
        return false;
    }

    public Set<BluetoothDevice> getBTDevices() {
        // Query paired devices
        return mBluetoothAdapter.getBondedDevices();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setupwizard_connect_setup:
                connectDevice();
                break;
            case R.id.setupwizard_connect_cancel:
                // Cancels only a connection that is not yet established, then finishes without
                // setting a result here.
                cancelConnection();
                finish();
                break;
            default:
                break;
        }
    }

    private void showConnectDialog(String deviceAddress) {

        // The dialog and the pairing request are created together, so showing a cached dialog
        // again does not pair again; if the earlier dialog was collected, pairing is requested
        // anew.
        if (mConnectionDialogRef == null || mConnectionDialogRef.get() == null) {
            PopupDialog dialog = new PopupDialog(this, getString(R.string.title_connect_to_wingtip, getString(R.string.default_device_name)), R.layout.popup_content_connection);
            mConnectionDialogRef = new WeakReference<>(dialog);
            TextView connectionTextView = (TextView) dialog.findViewById(R.id.connection_popup_text);
            connectionTextView.setText(String.format(getString(R.string.connects_pop_up_text), "SM-R350"));
            // With the cancel button hidden, this dialog is closed only by the receivers.
            dialog.setCancelButtonVisible(false);

            try {
                if (mServiceInterface != null) {
                    mServiceInterface.pair(deviceAddress);
                }
            } catch (Exception ex) {
                Logger.w(TAG, ex.getMessage());
            }
        }

        mConnectionDialogRef.get().show();
    }

    private void showConnetionErrorDialog() {

        if (mConnectionErrorDialogRef == null || mConnectionErrorDialogRef.get() == null) {
            // A late callback after destruction returns here without building a dialog.
            if (isDestroyed()) {
                return;
            }

            Logger.v(TAG, "showConnetionErrorDialog!!");
            PopupDialog dialog = new PopupDialog(this, R.string.paired_connection_error, R.layout.popup_content_text);
            mConnectionErrorDialogRef = new WeakReference<>(dialog);
            dialog.setOkButtonVisible(true);
            dialog.setOkButtonText(R.string.ok);

            TextView descText = (TextView) dialog.findViewById(R.id.text);

            descText.setText(getString(R.string.paired_connection_fail_msg));

            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog dialog, int which) {
                    // The positive button retries connectDevice with the same address; any other
                    // button closes the dialog and ends the wizard as cancelled.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        mReConnect = true;
                        connectDevice();
                    } else {
                        dialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    return true;
                }
            });
        }

        mConnectionErrorDialogRef.get().show();
        // Limited to this package and sent each time the dialog is shown, whether it was reused or
        // newly built.
        Intent intent = new Intent("com.samsung.android.wms.service.DOWNLOADING_ERROR");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private boolean hasBondedDevice(String address) {
        Logger.d(TAG, "*************** hasBondedDevice() ****************");

        boolean hasDevice = false;

        Set<BluetoothDevice> listPairedDevice = mBluetoothAdapter.getBondedDevices(); // Getting paired devices
        String deviceAddress;

        // A null or empty bonded set returns false, even if the list still holds the address from
        // an earlier call.
        if (listPairedDevice != null && listPairedDevice.size() > 0) {
            for (BluetoothDevice device : listPairedDevice) {
                deviceAddress = device.getAddress();
                Logger.d(TAG, "Device Name = " + device.getName());
                // A device is kept only with a non-empty address, the wrist-watch class and a name
                // containing the fixed marker. Example: with a bonded headset and a matching
                // watch, only the watch's address is added, so a query for the headset returns
                // false and connectDevice pairs instead.
                if (deviceAddress != null && deviceAddress.length() > 0 &&
                        (device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.WEARABLE_WRIST_WATCH) &&
                        (device.getName().contains("Gear Fit"))) {
                    if (!bondedDeviceList.contains(deviceAddress)) {
                        bondedDeviceList.add(deviceAddress);
                        Logger.d(TAG, "bondedDeviceList.add(deviceAddress)");
                    }
                }
            }
            if (bondedDeviceList.contains(address)) {
                hasDevice = true;
            }
        }

        return hasDevice;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_EULA) {
            if (resultCode == RESULT_OK) {
                // RESULT_OK is set before the service is told. If the service is unbound or
                // refuses, the error dialog offers a retry and the result stays OK unless a later
                // path changes it.
                setResult(RESULT_OK);
                if (mServiceInterface == null || !mServiceInterface.notifyEulaAccepted()) {
                    showConnetionErrorDialog();
                }
            } else {
                // Declining the agreement stops any pending wait and ends the wizard as cancelled.
                setResult(RESULT_CANCELED);
                cancelConnection();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        cancelConnection();
        super.onBackPressed();
    }

    private void cancelConnection() {
        // Once connected, nothing is cancelled.
        if (!mIsConnected) {
            Log.d(TAG, "cancel connection");
            if (mServiceInterface != null) {
                mServiceInterface.waitingCancel();
            }
        }
    }

    private void startMainActivity() {
        Intent intent = ContentIntent.getMainIntent(getBaseContext());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // CLEAR_TASK with NEW_TASK removes the existing task, so the main screen becomes its root;
        // the wizard still returns RESULT_OK to its caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

}
