/*
 * Checks which help URL reaches the web view under the de-rDE locale set by @Config, reading it
 * from Robolectric's WebView shadow. One route opens help from the main screen's help row; the
 * other starts OnlineHelpActivity directly with another app's id, version and screen in extras,
 * which come back as query parameters.
 */
package com.samsung.android.wms.app.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.ContentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The help pages load in the web view (Robolectric's records the URL; nothing is fetched). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class OnlineHelpJobTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppHost mHost = new AppHost();

    /**
     * getLastLoadedUrl gives null when nothing was loaded, which fails the comparison.
     */
    private static String loaded(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void theMainScreensHelpRowOpensTheHelpHomeForTheAppsVersionAndLanguage() throws Exception {
        AppHost.pairedEarlier(mApp);
        mHost.launch();
        mHost.await(ContentsActivity.class).findViewById(R.id.help).performClick();
        Activity screen = mHost.settle();
        assertEquals(OnlineHelpFragment.class, screen.getFragmentManager().findFragmentById(R.id.content).getClass());
        // The path ends in the language code de-de, derived from the de-rDE qualifier.
        assertEquals("https://onlinehelp.example/downapps/com.samsung.android.wms/20140/no-send-help-msg/de-de/", loaded(screen));
    }

    @Test
    public void anotherAppsRequestOpensTheHelpPageItAsksForInItsLanguage() throws Exception {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context
        // rather than an activity.
        mApp.startActivity(new Intent().setClassName(mApp, OnlineHelpActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("appId", "com.example.band")
                .putExtra("appVer", "2").putExtra("screenId", "alarm"));
        Activity screen = mHost.settle();
        assertEquals(OnlineHelpActivity.class, screen.getClass());
        // Each extra appears as the query parameter of the same name, with langCode taken from the
        // locale.
        assertEquals("https://onlinehelp.example/downapps/?appId=com.example.band&appVer=2&langCode=de-de&screenId=alarm",
                loaded(screen));
    }
}
