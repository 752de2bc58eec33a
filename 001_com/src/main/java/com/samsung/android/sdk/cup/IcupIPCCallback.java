/*
 * Carries one call, onCommandReceive, between processes over Binder. A holder of an IBinder goes
 * through Stub.asInterface, which returns the local object when the binder lives in the same
 * process and otherwise wraps it in a Proxy. The Proxy flattens the command into a Parcel,
 * transacts and reads the reply back, while Stub.onTransact on the receiving side reads the same
 * layout and calls the implementation. Both ends share the descriptor and transaction code, and a
 * nullable command is framed the same way in each direction by writeNullable.
 */
package com.samsung.android.sdk.cup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface a CUP app hands to ScupService (IcupIPCInterface.setCallback). ScupService
 * sends band data and state changes through onCommandReceive; the reply may be null.
 * Written in the form the AIDL compiler produces for:
 * <pre>interface IcupIPCCallback { ScupIPCCommand onCommandReceive(in ScupIPCCommand command); }</pre>
 */
public interface IcupIPCCallback extends IInterface
{
    ScupIPCCommand onCommandReceive(ScupIPCCommand command) throws RemoteException;

    public static abstract class Stub extends Binder implements IcupIPCCallback
    {
        /**
         * Written as the interface token by the Proxy and checked by enforceInterface in
         * onTransact, so both processes must use the same string or the call is refused.
         */
        private static final String DESCRIPTOR = "com.samsung.android.sdk.cup.IcupIPCCallback";
        /**
         * The only call code; the Proxy and onTransact must agree on it.
         */
        static final int TRANSACTION_onCommandReceive = IBinder.FIRST_CALL_TRANSACTION;

        public Stub()
        {
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface finds it when caller and callee share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IcupIPCCallback asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // Same process: the object is returned as is, so calls are plain Java calls and the
            // command never goes through a Parcel.
            if (local instanceof IcupIPCCallback)
                return (IcupIPCCallback) local;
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
            // INTERFACE_TRANSACTION answers a query for the descriptor; any code not handled here
            // falls through to Binder's default handling.
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCommandReceive:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the flag writeNullable wrote: 0 gives a null command, otherwise the
                    // command's fields follow in ScupIPCCommand's own order.
                    ScupIPCCommand arg = data.readInt() != 0 ? ScupIPCCommand.CREATOR.createFromParcel(data) : null;
                    ScupIPCCommand result = onCommandReceive(arg);
                    // Must precede the result, because the Proxy calls readException before it
                    // reads the reply data.
                    reply.writeNoException();
                    writeNullable(reply, result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Frames a nullable command as int 0, or int 1 followed by its fields;
         * IcupIPCInterface.Proxy.sendCommand uses it too, so both stubs decode with the same flag
         * check.
         */
        static void writeNullable(Parcel parcel, ScupIPCCommand command)
        {
            if (command == null)
            {
                parcel.writeInt(0);
            }
            else
            {
                parcel.writeInt(1);
                command.writeToParcel(parcel, 0);
            }
        }

        private static class Proxy implements IcupIPCCallback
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
            public ScupIPCCommand onCommandReceive(ScupIPCCommand command) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeNullable(data, command);
                    // Flags 0 make the call synchronous: it blocks until the other side's
                    // onTransact returns.
                    mRemote.transact(TRANSACTION_onCommandReceive, data, reply, 0);
                    // Rethrows an exception the remote side reported before any result is read.
                    reply.readException();
                    return reply.readInt() != 0 ? ScupIPCCommand.CREATOR.createFromParcel(reply) : null;
                }
                finally
                {
                    // Pooled parcels are handed back in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
