/*
 * Serves as an entry screen that waits for the service's connection state and then hands over to
 * the right screen. On the permission action it requires a "bt_addr" extra. If the extra is
 * missing it shows a toast and finishes; otherwise it turns Bluetooth on unless it is already on
 * or turning on. Once the service is bound it asks for the connection state. The registered
 * receiver's answer then opens the main screen (connected) or the setup wizard with the saved
 * address (not connected), and finishes this screen either way. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.samsung.android.wms.app;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.samsung.android.wms.app.base.ContentIntent;
import com.samsung.android.wms.app.base.WingtipBaseActivity;
import com.samsung.android.wms.service.ConnectionStateReceiver;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.util.Logger;

public class StartActivity extends WingtipBaseActivity {
    private static final String TAG = StartActivity.class.getSimpleName();
    private static final String WM_PERMISSION_ACTION = "com.samsung.android.wms.PERMISSION_ACTION";
    /**
     * The address from the launching intent's "bt_addr" extra. It is forwarded to the setup wizard
     * and may be null when the intent lacks that extra.
     */
    private String btAddrFromSConnect;
    private boolean mIsConnected;
    private boolean mIsSConnect;
    
    private final ConnectionStateReceiver mConnectionStateReceiver = new ConnectionStateReceiver() {
        @Override
        protected void onConnectionChanged(boolean connected, int reason) {
            Logger.v(TAG, "onConnectionChanged : " + Boolean.toString(connected));
            // Callbacks that arrive after this screen has started finishing, such as after the
            // missing-address path in onCreate, are ignored.
            if (!isFinishing()) {
                mIsConnected = connected;
                Logger.v(TAG, "ConnectionStateReceiver connected change : " + Boolean.toString(connected) + "&& Bonded Change :"  + Boolean.toString(connected));
                if ( mIsConnected ) {
                    Logger.v(TAG, " if (mIsConnected) state : " + Boolean.toString(connected));
                    Intent intent = ContentIntent.getMainIntent( getBaseContext() );
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK with CLEAR_TASK makes the main screen the root of a fresh task, so
                    // Back from it cannot return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Intent SetupActivityIntent = new Intent(getApplicationContext(), SetupWizardActivity.class);
                    SetupActivityIntent.putExtra("bt_addr", btAddrFromSConnect);
                    // CLEAR_TOP with SINGLE_TOP brings an existing setup wizard to the front
                    // instead of stacking a second one.
                    SetupActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(SetupActivityIntent);
                }
                finish();
            }
        }

        @Override
        protected void onConnectionFailed() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(TAG, "onCreate");
        // The receiver is registered before any early finish, so the unregister in onDestroy
        // always has a matching register.
        mConnectionStateReceiver.register(this);
        Intent i = getIntent();
        btAddrFromSConnect = i.getStringExtra("bt_addr");
        if (WM_PERMISSION_ACTION.equals(i.getAction())) {
            if (btAddrFromSConnect == null) {
                mIsSConnect = false;
                Toast.makeText(this, "Please attach to bluetooth address.", Toast.LENGTH_LONG).show();
                finish();
            } else {
                mIsSConnect = true;
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    // enable() is called only when the adapter is neither on nor already turning
                    // on. A null adapter means the device has no Bluetooth, and the step is
                    // skipped.
                    if (adapter.getState() != BluetoothAdapter.STATE_ON) {
                        if (adapter.getState() != BluetoothAdapter.STATE_TURNING_ON) {
                            adapter.enable();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean displayShowUp() {
        return false;
    }

    @Override
    protected boolean finishOnDisconnection() {
        return false;
    }

    @Override
    protected void onServiceBound(final IServiceInterface serviceBinder) {
        super.onServiceBound(serviceBinder);
        // The answer arrives through mConnectionStateReceiver.onConnectionChanged, which decides
        // where to go next.
        serviceBinder.requestConnectionState();
    }
   
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mConnectionStateReceiver.unregister(this);
    }
}
