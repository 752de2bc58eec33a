package com.samsung.android.wms.service.communication.interfaces;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.RemoteException;

/**
 * Events of the link that {@code SessionManager} owns. Every listener gets every event and every
 * frame; each one keeps the frames of its own port.
 */
public interface ISessionManagerEventListener {

    void onConnected(BluetoothDevice device) throws RemoteException;

    void onDisconnected(BluetoothDevice device) throws RemoteException;

    void onSPPConnected(BluetoothDevice device) throws RemoteException;

    /** reason: 3 read failed, 4 socket creation failed, 5 connect failed, 6 close failed, 7 write failed. */
    void onError(BluetoothDevice device, int reason, String message) throws RemoteException;

    /** data is one frame from the band as [port][payload]. */
    void onDataReceived(byte[] data) throws RemoteException;

    void onGearFitInfo(String fwVersion, String modelNumber, String cscSku, String serialNumber)
            throws RemoteException;

    abstract static class Stub extends Binder implements ISessionManagerEventListener {
    }
}
