/*
 * Checks the update prompt shown when the main screen opens. Before each test a StoreCheckServer
 * starts on this machine, SHealthDownloadManager is pointed at its URL through a system property,
 * and a band is recorded as paired earlier. Tests set the version code and name offered for the
 * app's package, then launchAndCheck() waits for a new check to reach the server and returns the
 * prompt only if it is showing.
 */
package com.samsung.android.wms.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.R;
import com.samsung.android.wms.service.health.SHealthDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StoreCheckServer;
import stubs.WristbandStandIn;

/** The main screen asks the store about the app (its stand-in on this machine) and prompts for a newer one. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdatePromptJobTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppHost mHost = new AppHost();
    private StoreCheckServer mStore;

    @Before
    public void storeOnThisMachine() throws Exception {
        mStore = new StoreCheckServer();
        // The property must be set before launching so the check goes to this server's URL.
        System.setProperty(SHealthDownloadManager.CHECK_SERVER_PROPERTY, mStore.url());
        AppHost.pairedEarlier(mApp);
    }

    @After
    public void closeStore() {
        // Cleared after each test so no later test sends checks to a closed server.
        System.clearProperty(SHealthDownloadManager.CHECK_SERVER_PROPERTY);
        mStore.close();
    }

    /** Launches to the main screen; once the store answered the check, the update prompt showing, or null. */
    private AlertDialog launchAndCheck() throws Exception {
        // Snapshot of the count; only a check arriving after this launch satisfies the wait below.
        int checks = mStore.checks();
        mHost.launch();
        mHost.await(ContentsActivity.class);
        // Fails the test if no new check reaches the server within 10000 ms.
        assertTrue(WristbandStandIn.idleUntil(() -> mStore.checks() > checks, 10000));
        // Result ignored: no prompt is a valid outcome, returned as null below.
        WristbandStandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1000);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        return prompt != null && prompt.isShowing() ? prompt : null;
    }

    private void click(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        // Idling the main looper lets the click's effects, such as an activity start, finish
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aNewerVersionAtTheStorePromptsAndOkOpensTheStorePage() throws Exception {
        // Code 2 with name 1.1 counts as newer and prompts; the next test shows that code 1 with
        // name 1.0 does not.
        mStore.offer(mApp.getPackageName(), 2, "1.1");
        AlertDialog prompt = launchAndCheck();
        assertEquals(mApp.getString(R.string.a_new_version_is_available_update_now),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        // OK opens the store's product detail URI for this package.
        assertEquals("samsungapps://ProductDetail/" + mApp.getPackageName(),
                shadowOf(mApp).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSameVersionDoesNotPromptAndADeclinedPromptWaitsADay() throws Exception {
        mStore.offer(mApp.getPackageName(), 1, "1.0");
        assertNull(launchAndCheck());
        mHost.top().onBackPressed();
        mHost.settle();

        mStore.offer(mApp.getPackageName(), 2, "1.1");
        // Declining, then launching again with the same newer offer, must not prompt a second
        // time.
        click(launchAndCheck(), DialogInterface.BUTTON_NEGATIVE);
        mHost.top().onBackPressed();
        mHost.settle();
        // reset() drops the declined dialog so launchAndCheck cannot return it again.
        ShadowAlertDialog.reset();
        assertNull(launchAndCheck());
    }
}
