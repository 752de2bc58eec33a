/*
 * Defines three remote calls on ScupService, carried over Binder with the same stub and proxy
 * pattern as IcupIPCCallback. Transaction codes run from FIRST_CALL_TRANSACTION upward in
 * declaration order. Each Proxy method writes the token and its arguments in a fixed order, and
 * the matching case in onTransact reads them back in that same order. Commands use
 * IcupIPCCallback's nullable framing. A callback travels as a binder and is rebuilt through
 * IcupIPCCallback.Stub.asInterface on arrival, so the service ends up holding an object it can
 * call back through into the app's process.
 */
package com.samsung.android.sdk.cup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface ScupService returns from onBind to CUP apps. Written in the form the AIDL
 * compiler produces for:
 * <pre>
 * interface IcupIPCInterface {
 *     int sendCommand(in ScupIPCCommand command);
 *     void setCallback(IcupIPCCallback cb, String packageName);
 *     String getRemoteDeviceFeature(String feature);
 * }</pre>
 */
public interface IcupIPCInterface extends IInterface
{
    int sendCommand(ScupIPCCommand command) throws RemoteException;

    void setCallback(IcupIPCCallback cb, String packageName) throws RemoteException;

    String getRemoteDeviceFeature(String feature) throws RemoteException;

    public static abstract class Stub extends Binder implements IcupIPCInterface
    {
        /**
         * Token checked by enforceInterface on each call; the Proxy and the Stub must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.samsung.android.sdk.cup.IcupIPCInterface";
        /**
         * Codes follow from position: sendCommand is FIRST_CALL_TRANSACTION, setCallback is one
         * more and getRemoteDeviceFeature is two more, and both sides must number them the same
         * way.
         */
        static final int TRANSACTION_sendCommand = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getRemoteDeviceFeature = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IcupIPCInterface asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IcupIPCInterface)
                return (IcupIPCInterface) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Answers a descriptor query; unknown codes fall through to Binder's default
                // handling.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendCommand:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Same flag-then-fields layout that IcupIPCCallback.Stub.writeNullable
                    // produces; a 0 flag passes a null command to sendCommand.
                    ScupIPCCommand arg = data.readInt() != 0 ? ScupIPCCommand.CREATOR.createFromParcel(data) : null;
                    int result = sendCommand(arg);
                    reply.writeNoException();
                    // The int result follows writeNoException, which is the order the Proxy reads
                    // them in.
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder from the sender makes asInterface return null, so setCallback
                    // can be handed a null callback.
                    IcupIPCCallback cb = IcupIPCCallback.Stub.asInterface(data.readStrongBinder());
                    // Read after the binder because the Proxy writes the binder first and the
                    // package name second.
                    String packageName = data.readString();
                    setCallback(cb, packageName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRemoteDeviceFeature:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The feature name goes through writeString/readString, which also carry null.
                    String result = getRemoteDeviceFeature(data.readString());
                    reply.writeNoException();
                    // The reply string may be null; the Proxy reads it back with readString.
                    reply.writeString(result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IcupIPCInterface
        {
            private final IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public int sendCommand(ScupIPCCommand command) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the callback stub's framing so that the flag check in this interface's
                    // onTransact decodes it.
                    IcupIPCCallback.Stub.writeNullable(data, command);
                    mRemote.transact(TRANSACTION_sendCommand, data, reply, 0);
                    reply.readException();
                    // The result is read only after readException has let any remote exception
                    // through.
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCallback(IcupIPCCallback cb, String packageName) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A local Stub passes itself as the binder, which lets the service call back
                    // into this process; a null callback is sent as a null binder.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_setCallback, data, reply, 0);
                    // Nothing comes back, but readException still surfaces an exception thrown on
                    // the service side.
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getRemoteDeviceFeature(String feature) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(feature);
                    mRemote.transact(TRANSACTION_getRemoteDeviceFeature, data, reply, 0);
                    reply.readException();
                    // May return null when the service wrote a null string.
                    return reply.readString();
                }
                finally
                {
                    // Recycled in finally, as in the other Proxy methods, even on failure.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
