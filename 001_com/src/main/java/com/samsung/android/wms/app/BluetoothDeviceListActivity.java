/*
 * Lets the user pick a wrist-watch Bluetooth device, listing already-bonded matches and devices
 * found by discovery, then passes the chosen address to SetupWizardActivity. onCreate registers
 * one receiver that feeds ACTION_FOUND results into the scanned list and reacts to the radio
 * turning on or off and to discovery starting or finishing. onResume rebuilds the bonded list,
 * then either starts discovery or, when a system setting reports another wearable, asks the user
 * to disconnect it first. Each adapter wraps its backing list directly, so every list change is
 * followed by notifyDataSetChanged. A successful setup wizard result finishes this activity with
 * RESULT_OK.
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
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.FullContentActivity;
import com.samsung.android.wms.external.Environment;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.ThemedToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothDeviceListActivity extends FullContentActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = BluetoothDeviceListActivity.class.getSimpleName();

    /**
     * A device is listed only if its name contains this substring and its Bluetooth class is wrist
     * watch; the scan receiver and initBondedDeviceList apply the same filter.
     */
    private static final String DEVICE_NAME_PREFIX = "Gear Fit";

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Request codes that onActivityResult switches on: the system enable-Bluetooth request, a
     * connect-mode enable that clears the scan list and rescans on success, and the setup wizard.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_ENABLE_BT_CONNECT = 2;
    private static final int REQUEST_SETUP_WIZRAD = 3;

    /**
     * Both adapters are built over mScannedDevices and mBondedDevices, so those lists are the
     * displayed data, and the bonded adapter disables any row with no address.
     */
    private ArrayAdapter<Item> mBondedDeviceAdapter;
    private ArrayAdapter<Item> mScannedDeviceAdapter;
    private ArrayList<Item> mScannedDevices;
    private ArrayList<Item> mBondedDevices;
    private ListView mBondedListView;

    /**
     * Labels passed into the disconnect prompt; checkOtherWearableConnection picks one from the
     * connected_wearable and connected_wearable_device_name system settings.
     */
    private final String GEAR1 = "Samsung Gear 1";
    private final String GEAR2 = "Samsung Gear 2";
    private final String GEAR3 = "Samsung Gear S";

    private boolean mStopFlag = false;
    /**
     * Set when the user cancels the system enable request; while it is set, the radio-off and
     * airplane-mode paths do not launch that request again. The scan button clears it.
     */
    private boolean mBluetoothPermissionFlag;
    /**
     * True while the system enable request is outstanding, so showBTEnablePopup launches it at
     * most once at a time; onActivityResult clears it for both OK and cancel.
     */
    private boolean mBluetoothEnablePopupFlag;

    private ToggleButton mScanBtn;
    private LinearLayout mScanningLayout;

    /**
     * Weak references let each dialog be reused while it is still alive and rebuilt after it has
     * been collected.
     */
    private WeakReference<PopupDialog> mDisconnectionDialogRef;
    private WeakReference<PopupDialog> mBluetoothEnableDialogRef;

    /**
     * Handles taps in the bonded list: discovery is cancelled before connecting, and if the radio
     * is off the enable dialog is shown instead of opening the wizard.
     */
    private final AdapterView.OnItemClickListener mPairedListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            String address = mBondedDeviceAdapter.getItem(position).mAddress;
            // Skip the "no paired device" placeholder entry
            if ( null == address) {
                return;
            }
            if (mBluetoothAdapter.isDiscovering()) {
                Logger.v(TAG, "onItemClick2 - : cancelDiscovery()");
                mBluetoothAdapter.cancelDiscovery();
            }
            if (!mBluetoothAdapter.isEnabled()) {
                showBluetoothEnableDialog();
            } else {
                startSetupWizard(address);
            }
        }
    };

    // Create a BroadcastReceiver for BT device
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action; the radio branches test the adapter's current state rather
            // than the state extra carried by the intent.
            String action = intent.getAction();
            Logger.v(TAG, "Received BroadcaseReceiver intent : " + action.toString());

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // When found a Gear Fit watch, add the name and address to scanned list
                try {
                    String deviceAddress = device.getAddress();
                    String deviceName = device.getName();

                    // A found device is added only when it passes the name and wrist-watch filter
                    // and its address is in neither list, so repeated ACTION_FOUND broadcasts for
                    // one device add it once and a bonded device never shows in both lists.
                    if (DEVICE_NAME_PREFIX != null && deviceName != null
                            && deviceName.contains(DEVICE_NAME_PREFIX)) {
                        if (BluetoothClass.Device.WEARABLE_WRIST_WATCH == device
                                .getBluetoothClass().getDeviceClass()) {
                            if (!Item.isAddressInList(mScannedDevices, deviceAddress)
                                    && !Item.isAddressInList(mBondedDevices, deviceAddress)) {
                                mScannedDevices.add(new Item(device));
                                mScannedDeviceAdapter.notifyDataSetChanged();
                                Log.d(TAG, deviceName + ":" + device.getAddress()
                                        + " :: Alias = " + device.getAlias());
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // Bond state changes are only logged; they do not change either list.
                Logger.v(TAG, "Received ACTION_BOND_STATE_CHANGED " );
                int state = intent.getExtras().getInt(BluetoothDevice.EXTRA_BOND_STATE);
                if (state == BluetoothDevice.BOND_BONDED) {
                    Logger.v(TAG, "Received ACTION_BOND_STATE_CHANGED :  BluetoothDevice.BOND_BONDED" );
                } else if (state == BluetoothDevice.BOND_BONDING) {
                    Logger.v(TAG,"Received ACTION_BOND_STATE_CHANGED :  BluetoothDevice.BOND_BONDING");
                } else if (state == BluetoothDevice.BOND_SUCCESS) {
                    Logger.v(TAG,"Received ACTION_BOND_STATE_CHANGED :  BluetoothDevice.BOND_SUCCESS");
                } else if (state == BluetoothDevice.BOND_NONE) {
                    Logger.v(TAG,"Received ACTION_BOND_STATE_CHANGED :  BluetoothDevice.BOND_NONE");
                }
            }

            else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Logger.v(TAG,"BluetoothDevice.ACTION_ACL_DISCONNECTED");
            }

            // Bluetooth radio on
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                ThemedToast.makeText(getApplicationContext(),
                        getString(R.string.bt_turn_on),
                        0).show();
                // startDiscovery also empties the scan list and reloads the bonded list before the
                // scan begins.
                startDiscovery();
            }

            // Bluetooth radio off
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                // When the radio goes off, scanning stops first; which prompt follows depends on
                // the release country and airplane mode.
                stopBluetoothDeviceScanning();
                // In this branch the system enable request is used, and only if the user has not
                // already cancelled it.
                if (Environment.getReleaseCountry() == "china") {
                    if (!mBluetoothPermissionFlag) {
                        Log.d(TAG, "Bluetooth Permission");
                        showBTEnablePopup();
                    }
                } else {
                    // With airplane mode on, the system request is used unless previously
                    // cancelled; with it off, the in-app enable dialog is shown instead.
                    if (isAirPlaneMode() && !mBluetoothPermissionFlag) {
                        showBTEnablePopup();
                    } else if (!isAirPlaneMode()) {
                        showBluetoothEnableDialog();
                    }
                }
            }

            // When discovery started
            else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                mScanningLayout.setVisibility(View.VISIBLE);
            }

            // When discovery finished
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery ending hides the progress row and unchecks the scan toggle, so the
                // toggle tracks whether a scan is running.
                mScanningLayout.setVisibility(View.INVISIBLE);
                mScanBtn.setChecked(false);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            }
        }
    };

    /**
     * Row for either list. A real device stores its address and alias; the placeholder built from
     * a text stores a null address, which the bonded adapter and click listener use to ignore it.
     * toString gives the text ArrayAdapter displays.
     */
    private static class Item {
        private final String mAddress;
        private final String mAliasName;

        Item(BluetoothDevice device) {
            mAddress = device.getAddress();
            mAliasName = device.getAlias();
        }

        Item(String aliasName) {
            mAddress = null;
            mAliasName = aliasName;
        }

        @Override
        public String toString() {
            return mAliasName;
        }

        /**
         * Linear search by address. Entries with a null address never match, and a null argument
         * also yields false because equals(null) is false.
         */
        static boolean isAddressInList(List<Item> list, String address) {
            for (Item d : list) {
                String addr = d.mAddress;

                if (addr != null && addr.equals(address)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_address);

        mScannedDevices = new ArrayList<Item>();
        mBondedDevices = new ArrayList<Item>();

        mScannedDeviceAdapter = new ArrayAdapter<Item>(this,
                R.layout.list_item_text, mScannedDevices);
        mBondedDeviceAdapter = new ArrayAdapter<Item>(this,
                R.layout.list_item_text, mBondedDevices) {
            @Override
            public boolean isEnabled(int position) {
                // Greys out and blocks clicks on the placeholder row, which has no address.
                return getItem(position).mAddress != null;
            }
        };

        ListView scannedListView = (ListView) findViewById(R.id.list_bt);
        mBondedListView = (ListView) findViewById(R.id.list_paired_bt);

        mScanBtn = (ToggleButton) findViewById(R.id.btn_scan);
		mScanningLayout = (LinearLayout)findViewById(R.id.scanning);

        // The receiver is registered here and unregistered in onDestroy, so it also receives
        // broadcasts while the activity is paused.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction("android.intent.action.AIRPLANE_MODE");
        registerReceiver(mBluetoothReceiver, filter);

        // getDefaultAdapter returns null on hardware without Bluetooth, which is why
        // startDiscovery, onItemClick and the cleanup paths check for null.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        scannedListView.setAdapter(mScannedDeviceAdapter);
        mBondedListView.setAdapter(mBondedDeviceAdapter);

        scannedListView.setOnItemClickListener(this);
        mBondedListView.setOnItemClickListener(mPairedListItemClickListener);
        mScanBtn.setOnClickListener(this);

        // Both flags start cleared, so the first radio-off or airplane-mode path may launch the
        // system enable request.
        mBluetoothPermissionFlag = false;
        mBluetoothEnablePopupFlag = false;
    }

    @Override
    protected void onResume() {
        Logger.d(TAG, "*************** onResume() ****************");
        super.onResume();
        // Get Bonded Device list
        initBondedDeviceList();
        // Check other wearable connection
        checkOtherWearableConnection();

        // setPackage limits this broadcast to receivers in this application's own package.
        final Intent intent = new Intent("com.samsung.android.wms.service.NONE_IN_PROGRESS");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * With no connected_wearable value, or none of the companion packages installed, this scans
     * right away. Otherwise the value, and for some values the stored device name, selects a label
     * for the disconnect prompt; unknown values fall back to scanning. For "Gear2" or "Gear
     * 3"/"Gear S" with a null or non-matching device name, neither a scan nor a dialog follows.
     */
    private void checkOtherWearableConnection() {
        Logger.d(TAG, "*************** checkOtherWearableConnection() ****************");
        String value = Settings.System.getString(this.getContentResolver(), "connected_wearable");

        Logger.d(TAG, "value = " + value);

        if (value == null || !hasGearPackage()){
            startDiscovery();
        } else {
            Logger.d(TAG, "GearValue : " + value);
            if (value.equals("Gear1")) {
                showOtherDisconnectDialog(GEAR1);
            } else if (value.equals("Gear2")) {
                String gearModel = Settings.System.getString(this.getContentResolver(), "connected_wearable_device_name");
                Logger.d(TAG, "GearModel : " + gearModel);
                if (gearModel != null){
                    // Any name containing "galaxy gear" also contains "gear", so this test reduces
                    // to containing "gear". Example: a lowercased name containing "gear" but not
                    // "gear 2" gets the GEAR1 label.
                    if (gearModel.toLowerCase().contains("gear") || gearModel.toLowerCase().contains("galaxy gear")) {
                        if (gearModel.toLowerCase().contains("gear 2") || gearModel.toLowerCase().contains("galaxy gear 2")) {
                            Logger.d(TAG, "GEAR2 Disconnect");
                            showOtherDisconnectDialog(GEAR2);
                        } else {
                            Logger.d(TAG, "GEAR1 Disconnect");
                            showOtherDisconnectDialog(GEAR1);
                        }
                    }
                }
            } else if ((value.equals("Gear 3") || value.equals("Gear S"))){
                String gearModel = Settings.System.getString(this.getContentResolver(), "connected_wearable_device_name");
                Logger.d(TAG, "GearModel : " + gearModel);
                if (gearModel != null){
                    if (gearModel.toLowerCase().contains("gear 3") || gearModel.toLowerCase().contains("gear s")){
                        showOtherDisconnectDialog(GEAR3);
                    }
                }
            } else {
                startDiscovery();
            }
        }
    }

    private boolean hasGearPackage(){
        // Checks every installed application for a package name containing any of three
        // substrings; the first match ends the loop.
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> list = pm.getInstalledApplications(0);
        boolean hasPackage = false;

        for (ApplicationInfo applicationInfo : list) {
            String pName = applicationInfo.packageName;
            if (pName != null &&
                (pName.contains("com.samsung.android.gear2plugin") ||
                        pName.contains("com.samsung.android.gear1plugin") ||
                        pName.contains("com.samsung.android.app.watchmanager"))) {
                hasPackage = true;
                break;
            }
        }

        return hasPackage;
    }

    @Override
    protected void onPause() {
        Logger.d(TAG, "*************** onPause() ****************");
        super.onPause();
        // Discovery therefore runs only while the activity is in the foreground; onResume may
        // start it again through checkOtherWearableConnection.
        stopBluetoothDeviceScanning();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a scan that may still be running before the receiver registered in onCreate is
        // removed.
        if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isDiscovering())) {
            Logger.v(TAG, "ondestroy : cancelDiscovery");
            mBluetoothAdapter.cancelDiscovery();
        }

        unregisterReceiver(mBluetoothReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

        // Change Bluetooth state with user State.
        case REQUEST_ENABLE_BT:
            // RESULT_OK means the radio was enabled, so scanning starts; cancel stops scanning and
            // records the refusal in mBluetoothPermissionFlag. Both outcomes clear
            // mBluetoothEnablePopupFlag so the request can be launched again later.
            if (RESULT_OK == resultCode) {
                startDiscovery();
            } else if (resultCode == RESULT_CANCELED) {
                stopBluetoothDeviceScanning();
                mBluetoothPermissionFlag = true;
                mBluetoothEnablePopupFlag = false;
                break;
            }
            mBluetoothEnablePopupFlag = false;
            break;

        // Connect mode
        case REQUEST_ENABLE_BT_CONNECT:
            if (BluetoothDeviceListActivity.RESULT_OK == resultCode) {
                mScannedDeviceAdapter.clear();
                mScannedDeviceAdapter.notifyDataSetChanged();
                startDiscovery();
            }
            break;

        case REQUEST_SETUP_WIZRAD:
            // A completed setup wizard passes RESULT_OK on to this activity's caller and closes
            // the device list.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            break;

        default:
            break;
        }
    } // end of onActivityResult

    // Check airplane mode state.
    private boolean isAirPlaneMode() {
        // Reads the global airplane-mode setting with a default of 0; any failure to read it is
        // treated as airplane mode off.
        try {
            return Settings.Global.getInt(this.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } catch (Exception localException) {
        }
        return false;
    }

    private void showBTEnablePopup() {
        // Launches the system enable request only when none is pending and the radio is still off;
        // its result returns under REQUEST_ENABLE_BT.
        if (!mBluetoothEnablePopupFlag && !mBluetoothAdapter.isEnabled()) {
            mBluetoothEnablePopupFlag = true;
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // To prevent wrong entry
        if (mBluetoothAdapter != null) {
            // Taps in the scanned list: discovery is cancelled first, then the tapped device opens
            // the wizard, or the enable dialog appears if the radio is off. With no adapter
            // nothing happens.
            if (mBluetoothAdapter.isDiscovering()) {
                Logger.v(TAG, "onItemClick - cancelDiscovery");
                mBluetoothAdapter.cancelDiscovery();
            }
            
            if (!mBluetoothAdapter.isEnabled()) {
                showBluetoothEnableDialog();
            } else {
                startSetupWizard(mScannedDeviceAdapter.getItem(position).mAddress);
            }
        }
    }
    
    private void startSetupWizard(String address) {
        // Launch SetupWizardActivity.
        Intent intent = new Intent(this, SetupWizardActivity.class);
        // The wizard receives the address as bt_addr with is_sconnect false, and its result comes
        // back under REQUEST_SETUP_WIZRAD.
        intent.putExtra("bt_addr", address);
        intent.putExtra("is_sconnect", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_SETUP_WIZRAD);
    }

    private void startDiscovery() {
        // The scan list is reset and the toggle checked before the radio is examined, so the
        // toggle shows checked even when a prompt appears instead of a scan.
        mScannedDevices.clear();
        mScannedDeviceAdapter.clear();
        mScannedDeviceAdapter.notifyDataSetChanged();

        mScanBtn.setChecked(true);

        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                // Bluetooth On
                Logger.d(TAG, "checkBTState");
                if (!mBluetoothAdapter.isDiscovering()) {
                    Logger.d(TAG, "CheckBTState - startDiscovery");
                    mBluetoothAdapter.startDiscovery();
                }
            } else {
                // Bluetooth Off
                int state = mBluetoothAdapter.getState();
                // With airplane mode off, the in-app dialog appears unless the radio is already on
                // or turning on; with it on, the system request is used unless the user cancelled
                // it before.
                if (!isAirPlaneMode()) {
                    if (state != BluetoothAdapter.STATE_TURNING_ON
                            && state != BluetoothAdapter.STATE_ON) {
                        showBluetoothEnableDialog();
                    }
                } else {
                    // The user has already receive a AIRPLANE MODE.
                    // They select to tun on Bluetooth again.
                    if (!mBluetoothPermissionFlag) {
                        showBTEnablePopup();
                    }
                }
            }
            // The bonded list is reloaded on every call, including when the radio is off.
            initBondedDeviceList();
        }
    }

    private void stopBluetoothDeviceScanning() {
        // Cancel discovery
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            Logger.v(TAG, "stopBluetoothDeviceScanning - stop scanning : cancel");
            mBluetoothAdapter.cancelDiscovery();
        }

        if (mScanningLayout.getVisibility() == View.VISIBLE) {
            mScanningLayout.setVisibility(View.INVISIBLE);
        }

        mScanBtn.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_scan:
            // A ToggleButton has already flipped its checked state before onClick runs; toggle()
            // flips it back, so the test sees the state from before the tap. A checked toggle
            // (scanning) stops; otherwise the flags reset and a new scan starts.
            mScanBtn.toggle();
            if (mScanBtn.isChecked()) {
                mStopFlag = true;
                Logger.d(TAG,"onClick() - call stopBluetoothDeviceScanning()");
                stopBluetoothDeviceScanning();
            } else {
                Logger.d(TAG,"onClick() - call scanBluetoothDevice()");
                mBluetoothPermissionFlag = false;
                mBluetoothEnablePopupFlag = false;
                startDiscovery();
                mStopFlag = false;
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected boolean finishOnDisconnection() {
        return false;
    }

    private void showBluetoothEnableDialog() {
        // The dialog is reused while its weak reference is alive and rebuilt otherwise. OK enables
        // the radio directly if it is still off, which later brings the STATE_ON broadcast and a
        // new scan; any other result dismisses the dialog.
        if (mBluetoothEnableDialogRef == null || mBluetoothEnableDialogRef.get() == null) {
            final PopupDialog dialog = new PopupDialog(this, R.string.turn_on_bluetooth, R.layout.popup_content_text);
            mBluetoothEnableDialogRef = new WeakReference<PopupDialog>(dialog);
            dialog.setOkButtonVisible(true);
            dialog.setOkButtonText(R.string.ok);

            final TextView descText = (TextView) dialog.findViewById(R.id.text);
            descText.setText(getString(R.string.turn_on_bluetooth_desc));

            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog dialog, int result) {
                    if (result == DialogInterface.BUTTON_POSITIVE) {
                        if (!mBluetoothAdapter.isEnabled()) {
                            try {
                                mBluetoothAdapter.enable();
                            } catch (Exception e) {
                                // A failure to enable, such as a SecurityException, is only
                                // logged; no scan starts until the radio comes on.
                                Logger.w(TAG, e.getMessage(), e);
                            }
                        }
                    } else {
                        dialog.dismiss();
                    }
                    return true;
                }
            }); 
        }
        
        mBluetoothEnableDialogRef.get().show();
    }
    
    /**
     * Rebuilds the bonded list from the adapter's bonded devices with the same name and
     * wrist-watch filter as discovery. When nothing matches, one address-less placeholder with the
     * no-paired-device text is added, which the adapter shows disabled.
     */
    private void initBondedDeviceList() {
        Logger.d(TAG,
                "*************** getBondedDeviceList() ****************");
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter != null
                ? mBluetoothAdapter.getBondedDevices() : null;
        mBondedDevices.clear();

        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                String deviceName = device.getName();
                String deviceAddress = device.getAddress();
                Logger.d(TAG, "Device Name = " + deviceName);

                if (DEVICE_NAME_PREFIX != null && deviceName != null
                        && deviceName.contains(DEVICE_NAME_PREFIX)
                        && BluetoothClass.Device.WEARABLE_WRIST_WATCH == device
                                .getBluetoothClass().getDeviceClass()) {
                    if (!Item.isAddressInList(mBondedDevices, deviceAddress))
                        mBondedDevices.add(new Item(device));
                }
            }
        }

        if (mBondedDevices.size() == 0) {
            mBondedDevices.add(new Item(getString(R.string.no_paired_device_text)));
        }

        mBondedDeviceAdapter.notifyDataSetChanged();
    }

    private void showOtherDisconnectDialog(String deviceName) {
        Logger.d(TAG, "*************** showOtherDisconnectDialog() ****************");
        // On OK, new values are written into the connected_wearable and device_fixed_name system
        // settings and then a scan starts; a failed write, such as a SecurityException, is logged
        // and the scan still runs. Any other result closes this activity.
        if (mDisconnectionDialogRef == null || mDisconnectionDialogRef.get() == null) {
            final PopupDialog dialog = new PopupDialog(this, R.string.disconnect, R.layout.popup_content_text);
            mDisconnectionDialogRef = new WeakReference<PopupDialog>(dialog);

            final TextView disconnectText = (TextView) dialog.findViewById(R.id.text);
            disconnectText.setText(getString(R.string.paired_disconnect_msg, deviceName));

            dialog.setOkButtonVisible(true);
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog dialog, int result) {
                    if (result == DialogInterface.BUTTON_POSITIVE) {
                        dialog.dismiss();
                        try {
                            Settings.System.putString(getContentResolver(), "connected_wearable", "Wingtip");
                            Settings.System.putString(getContentResolver(), "device_fixed_name", "Gear Fit");
                        } catch (SecurityException e){
                            Logger.w(TAG, e.getMessage());
                        } catch (Exception e){
                            Logger.w(TAG, e.getMessage());
                        }

                        startDiscovery();
                    } else {
                        dialog.dismiss();
                        finish();
                    }
                    return true;
                }
            });
        }

        mDisconnectionDialogRef.get().show();
    }
}
