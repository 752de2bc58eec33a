/*
 * Stand-in for a third-party accessory (CUP) app: another app on the phone, run under Robolectric.
 * It installs a package into Robolectric's package manager whose service answers the action
 * com.samsung.android.sdk.cup and whose application carries the SAMSUNG_CUP_APP meta-data
 * ("name;icon;shortcut"), announces the install and the removal as the system does
 * (PACKAGE_ADDED / PACKAGE_REMOVED), binds the manager app's ScupService as such an app does and
 * speaks its IcupIPCInterface through binder transactions with its own copy of the interface
 * (descriptors, call codes, the command parcel), as an app built apart from the manager would.
 * Its IcupIPCCallback keeps every command it gets and answers none.
 */
package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBinder;

import static org.robolectric.Shadows.shadowOf;

public final class CupAppStandIn {
    public static final String ACTION = "com.samsung.android.sdk.cup";
    private static final ComponentName HOST =
            new ComponentName("com.samsung.android.wms", "com.samsung.android.sdk.cup.ScupService");
    private static final String INTERFACE = "com.samsung.android.sdk.cup.IcupIPCInterface";
    private static final String CALLBACK = "com.samsung.android.sdk.cup.IcupIPCCallback";
    private static final int SEND_COMMAND = IBinder.FIRST_CALL_TRANSACTION;
    private static final int SET_CALLBACK = IBinder.FIRST_CALL_TRANSACTION + 1;

    /** One command the host sent to the app. */
    public static final class Command {
        public final int command;
        public final byte[] data;

        Command(int command, byte[] data) {
            this.command = command;
            this.data = data;
        }
    }

    private final Application mApp;
    public final String packageName;
    private final int uid = android.os.Process.FIRST_APPLICATION_UID + 500 + sNextUid++;
    private static int sNextUid;
    public final ComponentName service;
    /** What arrived at the app's callback, oldest first. */
    public final List<Command> received = new CopyOnWriteArrayList<Command>();
    private volatile IBinder mHost;

    private final Binder mCallback = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(CALLBACK);
            if (data.readInt() != 0) {
                int command = data.readInt();
                data.readString();
                received.add(new Command(command, data.createByteArray()));
            }
            reply.writeNoException();
            reply.writeInt(0);
            return true;
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mHost = binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mHost = null;
        }
    };

    private CupAppStandIn(Application app, String packageName) {
        mApp = app;
        this.packageName = packageName;
        service = new ComponentName(packageName, packageName + ".CupService");
    }

    /** Installs the app; shortcut: it asks to be on the band from the start. */
    public static CupAppStandIn install(Application app, String packageName, boolean shortcut) {
        CupAppStandIn cup = new CupAppStandIn(app, packageName);
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.metaData = new Bundle();
        info.metaData.putString("SAMSUNG_CUP_APP", packageName + ";icon;" + shortcut);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        // An app of its own, it runs under its own uid, which the host sees as the caller.
        info.uid = cup.uid;
        pkg.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        shadowOf(app.getPackageManager()).setPackagesForUid(cup.uid, packageName);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cup.service).exported = true;
        shadowOf(app.getPackageManager()).addIntentFilterForService(cup.service, new IntentFilter(ACTION));
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new BitmapDrawable(app.getResources(), icon));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null)));
        return cup;
    }

    /** Uninstalls the app as the system does. */
    public void remove() {
        shadowOf(mApp.getPackageManager()).removeService(service);
        shadowOf(mApp.getPackageManager()).removePackage(packageName);
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", packageName, null)));
    }

    /** Binds the host and hands it the callback, as the app does when it starts. */
    public void connect() throws RemoteException {
        mApp.bindService(new Intent().setComponent(HOST), mConnection, Context.BIND_AUTO_CREATE);
        if (!WristbandStandIn.idleUntil(() -> mHost != null, 5000)) {
            throw new IllegalStateException("the host did not bind");
        }
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(INTERFACE);
        data.writeStrongBinder(mCallback);
        data.writeString(packageName);
        call(SET_CALLBACK, data).recycle();
    }

    /** IcupIPCInterface.sendCommand: the host's answer. */
    public int sendCommand(int command, byte[] payload) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(INTERFACE);
        data.writeInt(1);
        data.writeInt(command);
        data.writeString(packageName);
        data.writeByteArray(payload);
        Parcel reply = call(SEND_COMMAND, data);
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        ShadowBinder.setCallingUid(uid);
        try {
            mHost.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } finally {
            ShadowBinder.reset();
            data.recycle();
        }
    }
}
