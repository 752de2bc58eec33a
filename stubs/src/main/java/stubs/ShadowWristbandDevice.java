/*
 * Stand-in for the Bluetooth stack's side of a remote device under Robolectric: Robolectric's own
 * BluetoothDevice shadow, except that for the wristband stand-in's address the RFCOMM socket to the
 * session service, bonding and unbonding go to WristbandStandIn. Other devices keep Robolectric's
 * behaviour. Configured through the shadows entry of the app's robolectric.properties.
 */
package stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowWristbandDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice mDevice;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        WristbandStandIn band = WristbandStandIn.of(mDevice);
        if (band == null || !WristbandStandIn.SERVICE_UUID.equals(uuid)) {
            return super.createRfcommSocketToServiceRecord(uuid);
        }
        return band.openSocket();
    }

    @Implementation
    @Override
    protected boolean createBond() {
        WristbandStandIn band = WristbandStandIn.of(mDevice);
        return band == null ? super.createBond() : band.bond();
    }

    @Implementation
    @Override
    protected boolean removeBond() {
        WristbandStandIn band = WristbandStandIn.of(mDevice);
        return band == null ? super.removeBond() : band.unbond();
    }
}
