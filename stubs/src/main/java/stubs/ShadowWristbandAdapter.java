/*
 * Stand-in for the Bluetooth stack's side of the local adapter under Robolectric: Robolectric's own
 * BluetoothAdapter shadow, except that a discovery finds the wristband stand-in when it is in range
 * and a listen for the session service lets the stand-in connect back. Configured through the
 * shadows entry of the app's robolectric.properties.
 */
package stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class ShadowWristbandAdapter extends ShadowBluetoothAdapter {
    @RealObject
    private BluetoothAdapter mAdapter;

    @Implementation
    @Override
    protected boolean startDiscovery() {
        boolean started = super.startDiscovery();
        WristbandStandIn band = WristbandStandIn.current();
        if (band != null) {
            band.discovery(mAdapter);
        }
        return started;
    }

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid)
            throws IOException {
        BluetoothServerSocket server = super.listenUsingRfcommWithServiceRecord(name, uuid);
        WristbandStandIn band = WristbandStandIn.current();
        if (band != null && WristbandStandIn.SERVICE_UUID.equals(uuid)) {
            band.phoneListens(server);
        }
        return server;
    }
}
