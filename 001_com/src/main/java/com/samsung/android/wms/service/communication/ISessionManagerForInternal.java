package com.samsung.android.wms.service.communication;

import android.os.RemoteException;

import com.samsung.android.wms.service.communication.interfaces.ISessionManagerEventListener;

/**
 * What {@link SessionManager} hands to the clients that bind to it in this process. Each bind
 * action gets its own binder, and each binder keeps the one listener its client sets.
 */
public interface ISessionManagerForInternal {

    /** Sets the listener of this binding; it replaces the one set before. */
    void setEventListener(ISessionManagerEventListener listener) throws RemoteException;

    /** Writes one whole frame, [port][int32 payload length][payload], to the band. */
    void send(byte[] frame) throws RemoteException;

    /** Opens the RFCOMM link to the device at address; the result arrives as listener events. */
    void connect(String address, boolean secure) throws RemoteException;

    /** Closes the link, or stops listening. */
    void disconnect() throws RemoteException;

    boolean isConnected() throws RemoteException;

    /** Waits for the band to open the RFCOMM link to this phone. */
    void listen() throws RemoteException;
}
