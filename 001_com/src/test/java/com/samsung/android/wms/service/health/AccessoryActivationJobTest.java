/*
 * Checks accessory activation against a local ActivationServer. Before each test the process is
 * reset, and the phone gets the manufacturer, permissions and fixed device id the activation
 * needs. The activation URL property is also pointed at the server. A connect through AppHost
 * triggers the request, and activated() polls the WM_ISSERVER_CONNECTED flag the job sets on
 * success. The server's request count and its list of activated ids show whether a request was
 * sent and which id it carried.
 */
package com.samsung.android.wms.service.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.service.IServiceInterface;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import stubs.ActivationServer;
import stubs.WristbandStandIn;

/** Accessory activation: the first connect of a Samsung phone registers it with the platform. */
@RunWith(RobolectricTestRunner.class)
public class AccessoryActivationJobTest {
    /**
     * Device id reported through the telephony shadow; the server must record exactly this value.
     */
    private static final String IMEI = "356938035643809";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mActivation = mApp.getSharedPreferences("WM_ISSERVER_CONNECTED", 0);
    private ActivationServer mServer;

    @Before
    public void samsungPhoneAndTheServer() throws Exception {
        AppHost.newProcess();
        ShadowBuild.setManufacturer("samsung");
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PRIVILEGED_PHONE_STATE);
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        mServer = new ActivationServer();
        // Points the activation request at the local server; @After clears the property so later
        // tests never reach a closed server.
        System.setProperty("wms.activation.url", mServer.url());
    }

    @After
    public void stopTheServer() {
        System.clearProperty("wms.activation.url");
        mServer.close();
    }

    private boolean activated() {
        // Polls up to 15000 for the flag the activation job writes, and gives false if it never
        // turns true.
        return WristbandStandIn.idleUntil(() -> mActivation.getBoolean("is_server_connected", false), 15000);
    }

    @Test
    public void theFirstConnectActivatesThePhone() {
        AppHost.connected(mApp);
        assertTrue(activated());
        assertEquals(Arrays.asList(IMEI), mServer.activated);
    }

    @Test
    public void anActivationDoneBeforeIsNotAskedAgainAndTheServersAlreadyActivatedCounts() {
        IServiceInterface service = AppHost.connected(mApp);
        assertTrue(activated());
        service.disconnectWingtip();
        assertTrue(WristbandStandIn.idleUntil(() -> !service.isConnected(), 5000));
        service.connectWingtip(WristbandStandIn.ADDRESS);
        assertTrue(WristbandStandIn.idleUntil(service::isConnected, 10000));
        // Idles 500 with a condition that is never true, giving any second request time to arrive
        // before the count is checked as still 1.
        WristbandStandIn.idleUntil(() -> false, 500);
        assertEquals(1, mServer.requests);

        // The app's data cleared: the server knows the phone already.
        mActivation.edit().clear().commit();
        // With the flag cleared, the reconnect asks again and requests becomes 2. The server's
        // already-activated answer still sets the flag, and its activated list keeps the one id.
        service.disconnectWingtip();
        assertTrue(WristbandStandIn.idleUntil(() -> !service.isConnected(), 5000));
        service.connectWingtip(WristbandStandIn.ADDRESS);
        assertTrue(activated());
        assertEquals(2, mServer.requests);
        assertEquals(1, mServer.activated.size());
    }
}
