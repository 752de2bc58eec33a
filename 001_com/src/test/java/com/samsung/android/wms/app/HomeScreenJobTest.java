/*
 * Runs the home-screen jobs (wallpaper, clock and layout) end to end under Robolectric: each test
 * pairs WristbandStandIn through AppHost, launches, opens the home-screen row and picks a tab,
 * then checks what the band recorded after Save. Helpers find shown views depth-first, tap grid,
 * list and dialog items, and answer activities the app starts in other apps through Robolectric's
 * shadows. Clock tests also install stub clock, plug-in, weather daemon or calendar providers
 * before launching, then change them to see the band update. The layout test builds drag events by
 * reflection and drags one icon onto another.
 */
package com.samsung.android.wms.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v13.app.FragmentTabHost;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TabHost;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.ContentsActivity;
import com.samsung.android.wms.external.WeatherDaemonConnector;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;

import stubs.CalendarProviderStandIn;
import stubs.ClockAppStandIn;
import stubs.StyleClockPlugInStandIn;
import stubs.WeatherDaemonStandIn;
import stubs.WristbandStandIn;

/**
 * The clock, layout and wallpaper screens and the clocks' feeds, from the main screen's home-screen
 * row, with the wristband stand-in paired earlier: each ends in what the band stand-in reads.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenJobTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppHost mHost = new AppHost();
    /**
     * Set only by tab(); helpers that read the band need tab() to have run first in the test.
     */
    private WristbandStandIn mBand;
    /**
     * Uri of the event addEvent inserted last, so a test can delete exactly that one.
     */
    private Uri mLastEvent;

    /** Launches, opens the home-screen row and the tab of this tag; returns the screen. */
    private Activity tab(String tag) throws Exception {
        // Pairing comes before the launch so the app starts with the band already paired; the
        // returned band is what the save checks read from.
        mBand = AppHost.pairedEarlier(mApp);
        mHost.launch();
        return open(tag);
    }

    /** From the main screen, opens the home-screen row and the tab of this tag; returns the screen. */
    private Activity open(String tag) throws Exception {
        // await fails the test if the main screen never becomes top, so the tap always reaches the
        // home-screen row.
        mHost.await(ContentsActivity.class).findViewById(R.id.homescreen).performClick();
        Activity top = mHost.settle();
        // Robolectric's TabHost keeps no indicator views to tap; the tab is chosen as a tap does.
        ((TabHost) find(top.getWindow().getDecorView(), FragmentTabHost.class).getChildAt(0)).setCurrentTabByTag(tag);
        // A second settle lets the chosen tab's content attach before the top activity is
        // returned.
        return mHost.settle();
    }

    /**
     * Returns the first shown match in depth-first order with parents before children, or null
     * when none is shown.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        findAll(v, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The views of this type under v, the front-most (added last) at the end. */
    private static <T extends View> void findAll(View v, Class<T> type, List<T> found) {
        // Hidden views are skipped but their children are still walked; a child of a hidden parent
        // counts as not shown, so it is skipped as well.
        if (type.isInstance(v) && v.isShown()) {
            found.add(type.cast(v));
        }
        // The ViewGroup test is part of the loop condition, so a plain View ends the recursion
        // without a cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            findAll(((ViewGroup) v).getChildAt(i), type, found);
        }
    }

    /** Taps the item at this position of the front-most grid. */
    private void tapGrid(Activity screen, int position) throws Exception {
        List<GridView> grids = new ArrayList<>();
        findAll(screen.getWindow().getDecorView(), GridView.class, grids);
        // The last grid in findAll's order is the front-most one, so when a tap adds a grid, the
        // next tapGrid lands in the new one.
        GridView grid = grids.get(grids.size() - 1);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        mHost.settle();
    }

    /** Taps Save and waits until the band's background is this. */
    private void saveAndAwait(Activity screen, String bandBackground) throws Exception {
        screen.findViewById(R.id.button_done).performClick();
        // The wait's result is not checked; the assertEquals after it reports the background the
        // band actually held if 5 s passed.
        WristbandStandIn.idleUntil(() -> bandBackground.equals(mBand.homeBackground()), 5000);
        assertEquals(bandBackground, mBand.homeBackground());
    }

    /** The activity the app starts in another app, as the host saw it. */
    private static Intent startedOutside() {
        // Pops the next activity started for result, so successive calls return the pick and then
        // the crop in the order they were started.
        IntentForResult started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        return started.intent;
    }

    @Test
    public void wallpaperColourAndGalleryPictureSavedReachTheBand() throws Exception {
        ShadowBuild.setManufacturer("samsung"); // the gallery button shows on the maker's phones
        Activity screen = tab("wallpaper");
        // Palette: the colour button, the gallery button, then the built-in wallpapers.
        tapGrid(screen, 2 + 3);
        // Position 2 + 3 skipped the two buttons and chose the built-in wallpaper at index 3,
        // which the band reads as "wallpaper 3".
        saveAndAwait(screen, "wallpaper 3");

        tapGrid(screen, 0);
        // After the colour button, item 1 is taken from whichever grid is now front-most.
        tapGrid(screen, 1);
        int colour = ((ColorDrawable) ((ImageView) screen.findViewById(R.id.preview)).getDrawable()).getColor();
        // The expected text is eight upper-case hex digits of the preview's ARGB colour; for
        // example, 0xFF3366CC gives "colour FF3366CC".
        saveAndAwait(screen, String.format("colour %08X", colour));

        // The gallery and its crop are other apps: the run answers them with a picture it made.
        List<GridView> grids = new ArrayList<>();
        findAll(screen.getWindow().getDecorView(), GridView.class, grids);
        // grids.get(0) is the palette, the first grid in tree order, and its item 1 is the gallery
        // button.
        grids.get(0).performItemClick(grids.get(0).getChildAt(1), 1, 0);
        Intent pick = startedOutside();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(mApp.getCacheDir(), "picked.png");
        write(picked, 800, 600);
        // An 800x600 PNG in the cache directory is returned as the picked picture.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = startedOutside();
        // The crop request must carry the picked file's Uri as its data.
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop output is written to the EXTRA_OUTPUT path at the outputX by outputY size the
        // request asks for (0 if a key is absent); the result itself carries no data.
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
                crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        mHost.settle();
        // The band must report the saved picture as 432 by 128.
        saveAndAwait(screen, "picture 432x128");

        // Reopened, the tab keeps the saved picture and offers it again beside the buttons and
        // wallpapers: the band reported the slots it keeps. (Robolectric's bitmaps decode any slot.)
        int withoutPictures = grids.get(0).getAdapter().getCount() - 1;
        // Going back and reopening the tab rebuilds its grid, so the count checked below comes
        // from a fresh adapter.
        screen.onBackPressed();
        screen = open("wallpaper");
        grids.clear();
        findAll(screen.getWindow().getDecorView(), GridView.class, grids);
        // The saved picture stays on the phone as gf_bg_0.png under the wallpapers' save path.
        assertTrue(new File(Wallpapers.getImageSavePath(mApp), "gf_bg_0.png").exists());
        assertTrue(grids.get(0).getAdapter().getCount() > withoutPictures);
    }

    @Test
    public void cancelLeavesTheBandsBackgroundAsItWas() throws Exception {
        Activity screen = tab("wallpaper");
        // With no manufacturer set, the gallery button is absent, so position 1 + 2 is the
        // built-in wallpaper at index 2 after the single colour button.
        tapGrid(screen, 1 + 2);
        // A new choice enables Save; Cancel must disable it again.
        assertTrue(screen.findViewById(R.id.button_done).isEnabled());
        screen.findViewById(R.id.button_cancel).performClick();
        mHost.settle();
        assertFalse(screen.findViewById(R.id.button_done).isEnabled());
        for (byte[] sent : mBand.received(4)) {
            // No message the band recorded under 4 may start with 7, 8 or 15.
            assertTrue(sent[0] != 7 && sent[0] != 8 && sent[0] != 15);
        }
        // The band's background stays the empty text it held before any save.
        assertEquals("", mBand.homeBackground());
    }

    /** The clock list's row named by this string, scrolled to as a user would. */
    private View clockRow(Activity screen, int name) throws Exception {
        return clockRow(screen, mApp.getString(name));
    }

    private View clockRow(Activity screen, String name) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Rows come from the adapter rather than the visible children, so rows scrolled off screen
        // are matched too; rows without a name view are skipped.
        for (int i = 0; i < list.getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_clock_name);
            if (text != null && text.getText().toString().equals(name)) {
                list.setSelection(i);
                mHost.settle();
                // After scrolling, the row's child index is its position minus the first visible
                // one; for example, row 12 with row 10 first visible is child 2.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        // A missing name fails the test instead of returning null.
        throw new AssertionError("no clock row " + name);
    }

    private void tapClock(Activity screen, int name) throws Exception {
        tapClock(screen, mApp.getString(name));
    }

    private void tapClock(Activity screen, String name) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.list);
        View row = clockRow(screen, name);
        // getPositionForView maps the shown row back to its adapter position for the click.
        list.performItemClick(row, list.getPositionForView(row), 0);
        mHost.settle();
    }

    @Test
    public void clockWithItsOptionSavedReachesTheBand() throws Exception {
        Activity screen = tab("clock");
        clockRow(screen, R.string.clocks_digital_clock).findViewById(R.id.setting).performClick();
        mHost.settle();
        // The digital clock's setting button must open a screen whose content fragment is
        // DigitalClockFragment.
        assertEquals(DigitalClockFragment.class, mHost.top().getFragmentManager().findFragmentById(R.id.content).getClass());
        CheckedTextView showDate = (CheckedTextView) mHost.top().findViewById(R.id.clock_show_date);
        assertTrue(showDate.isChecked());
        // Show date starts checked, as the defaults test also shows; this tap turns it off.
        showDate.performClick();
        mHost.top().onBackPressed();
        // Back returns to the clock list, which settle hands back as the new top.
        screen = mHost.settle();

        tapClock(screen, R.string.clocks_digital_clock);
        screen.findViewById(R.id.button_done).performClick();
        // The band's clock must become "0" within 5 s; with show date turned off, option 0 0 then
        // reads "0" instead of the default "1".
        assertTrue(WristbandStandIn.idleUntil(() -> "0".equals(mBand.clock("clock")), 5000));
        assertEquals("0", mBand.clock("option 0 0"));
    }

    @Test
    public void styleClockFromTheAppsAssetsIsSentToTheBand() throws Exception {
        Activity screen = tab("clock");
        tapClock(screen, mApp.getString(R.string.clock_style_clock, 7)); // assets/clocks/Clock07-v
        screen.findViewById(R.id.button_done).performClick();
        // The style clock is clock "6"; the expected sizes work out to "6920 + 110600 bytes".
        assertTrue(WristbandStandIn.idleUntil(() -> "6".equals(mBand.clock("clock")), 5000));
        // The band's images of the clock: a 32x108 thumbnail and the 128x432 face, 2 bytes a pixel.
        assertEquals((8 + 32 * 108 * 2) + " + " + (8 + 128 * 432 * 2) + " bytes", mBand.clock("style clock"));
        mHost.settle();
        // Once the clock is sent, Save is disabled again.
        assertFalse(screen.findViewById(R.id.button_done).isEnabled());
    }

    @Test
    public void plugInClockAnswersTheRequestWithItsImagesWhichReachTheBand() throws Exception {
        // The plug-in is installed before launch, so the clock list already offers it.
        StyleClockPlugInStandIn.install(mApp);
        Activity screen = tab("clock");
        tapClock(screen, StyleClockPlugInStandIn.NAME);
        screen.findViewById(R.id.button_done).performClick();
        assertTrue(WristbandStandIn.idleUntil(() -> "6".equals(mBand.clock("clock")), 5000));
        // Only the plug-in's first image is checked: 8 + 324 * 96 * 2 = 62216 bytes.
        assertTrue(mBand.clock("style clock").startsWith((8 + 324 * 96 * 2) + " + "));
    }

    @Test
    public void dualClocksSecondCityPickedInTheClockAppReachesTheBand() throws Exception {
        ShadowBuild.setManufacturer("samsung"); // the dual clock is offered on the maker's phones
        // The clock app is installed before launch, so adding a city can hand off to it.
        ClockAppStandIn clockApp = ClockAppStandIn.install(mApp);
        Activity screen = tab("clock");
        clockRow(screen, R.string.clocks_dual_clock).findViewById(R.id.setting).performClick();
        Activity settings = mHost.settle();
        settings.findViewById(R.id.add_city_btn).performClick();
        // Add city must start an activity in the clock app's package.
        assertEquals(ClockAppStandIn.PACKAGE, startedOutside().getComponent().getPackageName());
        clockApp.pickCity("Seoul", "Asia/Seoul");
        // The second city is empty on the band until the clock app answers.
        assertTrue(WristbandStandIn.idleUntil(() -> !"".equals(mBand.clock("second city")), 5000));
        assertEquals("Seoul 9:0", mBand.clock("second city"));
        // The settings screen shows the picked city too.
        assertEquals("Seoul", ((TextView) settings.findViewById(R.id.text_city)).getText().toString());
    }

    /** Taps this row of the list in the dialog showing. */
    private void tapInDialog(int position) throws Exception {
        // Throws NullPointerException if no dialog is showing, and takes the first shown list
        // inside it.
        ListView list = find(mHost.dialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(position), position, 0);
        mHost.settle();
    }

    @Test
    public void eventClockShowingAllEventsForTheChosenTimeReachesTheBand() throws Exception {
        Activity screen = tab("clock");
        clockRow(screen, R.string.clocks_event_clock).findViewById(R.id.setting).performClick();
        Activity settings = mHost.settle();
        // Show for stays disabled until the events to show are chosen.
        assertFalse(settings.findViewById(R.id.show_for).isEnabled());
        settings.findViewById(R.id.select_events).performClick();
        mHost.settle();
        tapInDialog(1); // all events
        // Choosing all events enables the show-for setting.
        assertTrue(settings.findViewById(R.id.show_for).isEnabled());
        settings.findViewById(R.id.show_for).performClick();
        mHost.settle();
        tapInDialog(2); // 10 s each
        assertTrue(WristbandStandIn.idleUntil(() -> "10".equals(mBand.clock("duration")), 5000));
        // Events reads "1" after all events is chosen, against the default "0" in the defaults
        // test.
        assertEquals("1", mBand.clock("events"));
    }

    @Test
    public void clockOptionsNeverSetAreTheDefaultsOnTheBandAndTheSettingsScreen() throws Exception {
        Activity screen = tab("clock");
        // These are read right after the tab opens, before any setting screen or Save, so they are
        // what the band holds by default.
        assertEquals("1", mBand.clock("option 0 0"));
        assertEquals("1", mBand.clock("option 2 0"));
        assertEquals("0", mBand.clock("events"));
        // The default show-for duration is "3", against the "10" chosen in the event clock test.
        assertEquals("3", mBand.clock("duration"));
        clockRow(screen, R.string.clocks_digital_clock).findViewById(R.id.setting).performClick();
        mHost.settle();
        assertTrue(((CheckedTextView) mHost.top().findViewById(R.id.clock_show_date)).isChecked());
    }

    @Test
    public void weatherClockGetsTheDaemonsWeatherAfterItsRequest() throws Exception {
        ShadowBuild.setManufacturer("samsung"); // the weather clock is offered on the maker's phones
        // The flag is true here and false in the next test, where the current location's weather
        // never reaches the band.
        WeatherDaemonStandIn daemon = WeatherDaemonStandIn.install(mApp, true);
        Activity screen = tab("clock");
        tapClock(screen, R.string.clocks_weather_clock);
        screen.findViewById(R.id.button_done).performClick();
        // The weather clock is clock "2".
        assertTrue(WristbandStandIn.idleUntil(() -> "2".equals(mBand.clock("clock")), 5000));
        daemon.setCurrentWeather("Seoul", 23.5, 26, 18, 7); // cloudy
        assertTrue(WristbandStandIn.idleUntil(() -> mBand.clock("weather") != null, 5000));
        assertEquals("1", mBand.clock("weather visible"));
        // The temperature 23.5 reaches the band as 23.
        assertEquals("Seoul 23C icon 3", mBand.clock("weather")); // the band's cloudy icon
    }

    @Test
    public void withoutTheCurrentLocationsWeatherTheClockShowsNoInfoAndTheBandHidesIt() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        WeatherDaemonStandIn daemon = WeatherDaemonStandIn.install(mApp, false);
        Activity screen = tab("clock");
        // The weather is set here too, yet with the flag false the band must keep it hidden and
        // empty.
        daemon.setCurrentWeather("Seoul", 23.5, 26, 18, 7);
        mHost.settle();
        assertEquals("0", mBand.clock("weather visible"));
        assertEquals(null, mBand.clock("weather"));
        clockRow(screen, R.string.clocks_weather_clock).findViewById(R.id.setting).performClick();
        mHost.settle();
        assertTrue(mHost.top().findViewById(R.id.no_info).isShown());
        // The settings screen shows the no-info view in place of the weather.
        assertFalse(mHost.top().findViewById(R.id.weather).isShown());
        // Its settings open the daemon's, where current location is turned on.
        mHost.top().findViewById(R.id.settings).performClick();
        // Its settings button must start the daemon's own settings action.
        assertEquals("com.sec.android.daemonapp.weather.setting", startedOutside().getAction());
    }

    @Test
    public void aConnectingBandKeepsTheWeatherDaemonsClockServiceOn() {
        PackageInfo daemon = new PackageInfo();
        daemon.packageName = "com.sec.android.daemonapp.ap.accuweather"; // a 12' type daemon
        shadowOf(mApp.getPackageManager()).installPackage(daemon);
        int clockOn = WeatherDaemonConnector.CLOCK_WIDGET_SERVICE_CODE;
        // The status is set to the clock widget code before connecting, so the check below can
        // tell whether connecting changed it.
        Settings.System.putInt(mApp.getContentResolver(), WeatherDaemonConnector.KEY_APP_SERVICE_STATUS, clockOn);
        AppHost.connected(mApp);
        // Waits up to 5 s for the current-location weather broadcast, which shows the connect
        // reached the daemon.
        assertTrue(WristbandStandIn.idleUntil(() -> shadowOf(mApp).getBroadcastIntents().stream().anyMatch(i ->
                "com.sec.android.widgetapp.ap.accuweatherdaemon.action.CURRENT_LOCATION_WEATHER_DATA".equals(i.getAction())), 5000));
        // After that broadcast, the stored status must still be the clock widget code.
        assertEquals(clockOn, Settings.System.getInt(mApp.getContentResolver(), WeatherDaemonConnector.KEY_APP_SERVICE_STATUS, 0));
    }

    /**
     * An event of a minute that begins this many minutes from now, in the calendar. The event clock's
     * is one that begins now: it still runs when the day turns, so it counts for today at any hour.
     */
    private long addEvent(String title, int inMinutes) {
        // The long literal makes the product long; for example, -2 gives an event that began
        // 120000 ms ago and ended 60000 ms ago.
        long begin = System.currentTimeMillis() + inMinutes * 60000L;
        ContentValues event = new ContentValues();
        event.put("title", title);
        event.put("dtstart", begin);
        event.put("dtend", begin + 60000);
        // The provider's Uri for the new row is kept for a later delete.
        mLastEvent = mApp.getContentResolver().insert(CalendarProviderStandIn.EVENTS, event);
        return begin;
    }

    @Test
    public void eventClockGetsTheCalendarsNextEvent() throws Exception {
        // The calendar provider is registered before launch, so the app's queries and observers
        // find it.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarProviderStandIn.AUTHORITY);
        Activity screen = tab("clock");
        tapClock(screen, R.string.clocks_event_clock);
        screen.findViewById(R.id.button_done).performClick();
        assertTrue(WristbandStandIn.idleUntil(() -> "3".equals(mBand.clock("clock")), 5000));
        long begin = addEvent("Dentist", 0);
        assertTrue(WristbandStandIn.idleUntil(() -> mBand.clock("next event") != null, 5000));
        // The band reports the title and the start time in epoch milliseconds.
        assertEquals("Dentist at " + begin, mBand.clock("next event"));
    }

    @Test
    public void anEventThatHasEndedOrIsDeletedIsNoLongerTheEventClocksNext() throws Exception {
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarProviderStandIn.AUTHORITY);
        tab("clock");
        // Breakfast began two minutes ago and ended one minute ago, so the next event must be
        // Dentist.
        addEvent("Breakfast", -2);
        long begin = addEvent("Dentist", 0);
        assertTrue(WristbandStandIn.idleUntil(() -> mBand.clock("next event") != null, 5000));
        assertEquals("Dentist at " + begin, mBand.clock("next event"));
        // Deletes Dentist, the last event inserted.
        mApp.getContentResolver().delete(mLastEvent, null, null);
        // With no next event left, the band's value becomes the empty string rather than null.
        assertTrue(WristbandStandIn.idleUntil(() -> "".equals(mBand.clock("next event")), 5000));
    }

    private static void write(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single opaque colour is enough; PNG is lossless, so the quality of 100 has no effect.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A drag event as the window delivers it (its factory is hidden). */
    private static DragEvent drag(int action, View dragged) throws Exception {
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            // The first declared obtain with more than four parameters is used; getDeclaredMethods
            // gives no fixed order.
            if (m.getName().equals("obtain") && m.getParameterCount() > 4) {
                Object[] args = new Object[m.getParameterCount()];
                Class<?>[] types = m.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    // Each parameter gets a zero, false or null default by type, so the call works
                    // whatever the signature holds.
                    args[i] = types[i] == int.class ? (Object) 0 : types[i] == float.class ? (Object) 0f
                            : types[i] == boolean.class ? (Object) false : null;
                }
                // The action is taken to be the first parameter.
                args[0] = action;
                for (int i = 0; i < args.length; i++) {
                    // Every Object parameter gets the dragged view, so the listener finds it as
                    // the drag's local state.
                    if (types[i] == Object.class) {
                        args[i] = dragged;
                    }
                }
                m.setAccessible(true);
                // obtain is static, so it is invoked with a null receiver.
                return (DragEvent) m.invoke(null, args);
            }
        }
        // Fails clearly if no matching factory exists on this platform's DragEvent.
        throw new NoSuchMethodException("DragEvent.obtain");
    }

    /** Long-presses the icon at from and drags it onto the icon at to. */
    private void dragIcon(GridView grid, int from, int to) throws Exception {
        View icon = grid.getChildAt(from);
        // The grid's own long-click listener is called, so the app starts the drag as it would on
        // a long press.
        grid.getOnItemLongClickListener().onItemLongClick(grid, icon, from, 0);
        View target = grid.getChildAt(to);
        target.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, icon));
        target.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENTERED, icon));
        target.dispatchDragEvent(drag(DragEvent.ACTION_DROP, icon));
        // The four events go only to the target icon, in the order a real drag delivers them.
        target.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, icon));
        mHost.settle();
    }

    @Test
    public void layoutDraggedAndSavedReachesTheBand() throws Exception {
        Activity screen = tab("layout");
        GridView grid = find(screen.getWindow().getDecorView(), GridView.class);
        // The layout grid shows 11 icons.
        assertEquals(11, grid.getCount());
        // Drags the first icon onto the third.
        dragIcon(grid, 0, 2);
        screen.findViewById(R.id.button_done).performClick();
        assertTrue(WristbandStandIn.idleUntil(() -> mBand.homeLayout()[0] == 2, 5000));
        // The icon first in line moves to third and the next two move up one place, so 1, 2, 3
        // becomes 2, 3, 1 and the rest keep their places.
        assertArrayEquals(new byte[] {2, 3, 1, 4, 5, 6, 7, 8, 9, 10, 11, 12}, mBand.homeLayout());
    }
}
