package com.samsung.android.wms;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the manager app under Robolectric (not a test): boots it from its manifest, launches
 * the launcher activity as the home screen does, prints each screen reached and writes
 * target/manager-start.png.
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
        System.out.println("launcher starts the app");
        host.launch();
        File png = new File("target", "manager-start.png");
        if (host.top() != null) {
            host.draw(png);
            System.out.println("screen written to " + png.getAbsolutePath());
        }
    }
}
