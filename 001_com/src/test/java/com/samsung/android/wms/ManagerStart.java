package com.samsung.android.wms;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.WristbandStandIn;

/**
 * The start of the manager app under Robolectric (not a test): boots it from its manifest with the
 * wristband stand-in in range, launches the launcher activity as the home screen does, prints each
 * screen reached and writes target/manager-start.png. With -Dwms.start.paired=true the band was
 * paired before (bonded, stored, its EULA accepted).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManagerStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ManagerStart.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.log = System.out::println;
        host.quietMs = 5000; // the band's link and the connect take their time
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("wms.start.paired")) {
            AppHost.pairedEarlier(app);
            System.out.println("phone: Bluetooth on, the band " + WristbandStandIn.NAME + " paired and in range");
        } else {
            WristbandStandIn.inRange(app);
            System.out.println("phone: Bluetooth on, no band paired; the band " + WristbandStandIn.NAME + " in range");
        }
        System.out.println("launcher starts the app");
        host.launch();
        File png = new File("target", "manager-start.png");
        if (host.top() != null) {
            host.draw(png);
            System.out.println("screen written to " + png.getAbsolutePath());
        }
    }
}
