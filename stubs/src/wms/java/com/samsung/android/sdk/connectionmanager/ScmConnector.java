/*
 * Stand-in for com.samsung.android.sdk.connectionmanager.ScmConnector, the entry point of the vendor
 * connection-manager client SDK. It binds to this app's own connection manager service and hands a
 * ScmController over it to the listener. Only the members the app calls are here.
 */
package com.samsung.android.sdk.connectionmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.samsung.android.wms.service.connectionmanager.ConnectionManager;

public final class ScmConnector {

    public interface ConnectorListener {
        void onCreated(ScmController controller);

        void onDeleted(ScmController controller);
    }

    private ScmConnector() {
    }

    /**
     * Binds with an action, since ConnectionManager.onBind answers null to an Intent without one.
     * Returns whether the bind was accepted; the controller arrives later through onCreated.
     */
    public static boolean createController(final Context context, final ConnectorListener listener) {
        Intent intent = new Intent(ConnectionManager.class.getName());
        intent.setClass(context, ConnectionManager.class);
        return context.bindService(intent, new ServiceConnection() {
            private ScmController mController;

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mController = new ScmController(context,
                        ((ConnectionManager.ConnectionManagerBinder) service).getService());
                listener.onCreated(mController);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                listener.onDeleted(mController);
                mController = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
