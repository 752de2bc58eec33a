package com.samsung.android.wms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.widget.ILockSettings;
import com.samsung.android.wms.app.base.WingtipBaseActivity;
import com.samsung.android.wms.external.WeatherDaemonConnector;
import com.samsung.android.wms.preference.DeviceProperties;
import com.samsung.android.wms.preference.ServicePreference;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.service.WingtipManagerService;
import com.samsung.android.wms.service.context.SAMotionListener;
import com.samsung.android.wms.service.notification.NS.util.Config;
import com.samsung.android.wms.service.notification.NotificationController;
import com.samsung.android.wms.service.notification.NotificationSyncDBManager;
import com.samsung.android.wms.service.notification.QuickReplyMessage;
import com.samsung.android.wms.service.notification.RejectWithMessage;
import com.sec.android.service.connectionmanager.recovery.ReConnectHandler;
import com.sec.android.service.connectionmanager.recovery.StandardAutoConnectHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.WristbandStandIn;

/**
 * The host's part under Robolectric, which keeps no activity stack (the app's services are bound
 * for real: robolectric.bindRealServices): it launches the launcher activity as the home screen
 * does, runs the main looper while the app's and the band's threads work, starts the activities
 * the app starts (one task), finishes them and hands results back to the activity that asked.
 */
public final class AppHost {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final List<Integer> mRequests = new ArrayList<>();
    /** How long settle waits with nothing moving, in real time. */
    public long quietMs = 500;
    /** Where each screen reached is told, if set. */
    public java.util.function.Consumer<String> log;
    private String mShown;
    private boolean mServiceHeld;
    /** The activities started so far, by simple name. */
    public final List<String> started = new ArrayList<>();

    public AppHost() {
        newProcess();
        // The phone's lock settings service, which Robolectric lacks: no screen lock is set.
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class, (ILockSettings) Proxy.newProxyInstance(
                ILockSettings.class.getClassLoader(), new Class<?>[] {ILockSettings.class}, (p, m, a) ->
                        m.getName().equals("getCredentialType") ? -1 : a != null && a.length > 1 && m.getReturnType() != String.class ? a[1] : null));
    }

    /**
     * A fresh process, no band near unless a run starts one: each test gets a new application but
     * keeps the app's statics, so nothing cached from an earlier run (the recovery handlers would
     * still drive the connection manager of the test before).
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(WingtipBaseActivity.class, "sServiceInterface", null);
        ReflectionHelpers.setStaticField(DeviceProperties.class, "sDeviceAddress", null);
        ReflectionHelpers.setStaticField(DeviceProperties.class, "sDeviceName", null);
        ReflectionHelpers.setStaticField(ReConnectHandler.class, "pInstance", null);
        ReflectionHelpers.setStaticField(StandardAutoConnectHandler.class, "pInstance", null);
        ReflectionHelpers.setStaticField(WristbandStandIn.class, "sCurrent", null);
        ReflectionHelpers.setStaticField(SAMotionListener.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationController.class, "sInstance", null);
        ReflectionHelpers.setStaticField(NotificationSyncDBManager.class, "mSyncManager", null);
        ReflectionHelpers.setStaticField(QuickReplyMessage.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RejectWithMessage.class, "sInstance", null);
        Config.gDbProvider = null;
        Config.gMainServiceContext = null;
        ReflectionHelpers.setStaticField(com.samsung.android.wms.external.SecClockApp.class, "sIsClockAvailable", null);
        // The weather daemon's parameters as a new process holds them, before initParam finds one.
        WeatherDaemonConnector.WEATHER_DAEMON_VER = WeatherDaemonConnector.WEATHER_DAEMON_VER_LOCAL;
        WeatherDaemonConnector.WEATHER_CP = WeatherDaemonConnector.WEATHER_CP_ACCU;
        WeatherDaemonConnector.WEATHER_CP_VER = WeatherDaemonConnector.WEATHER_13_OPEN;
        WeatherDaemonConnector.WEATHER_URI_CONTENT = null;
        WeatherDaemonConnector.WEATHER_URI_SETTING = null;
        WeatherDaemonConnector.WEATHER_URI_WEATHERINFO = null;
        WeatherDaemonConnector.ACTION_CURRENT_LOCATION_WEATHER_DATA = "com.sec.android.widgetapp.ap.accuweatherdaemon.action.CURRENT_LOCATION_WEATHER_DATA";
    }

    /** The band as an earlier setup left it: bonded, stored, its EULA accepted; in range. */
    public static WristbandStandIn pairedEarlier(Application app) {
        WristbandStandIn band = WristbandStandIn.pairedAndInRange(app);
        DeviceProperties.saveDeviceName(app, WristbandStandIn.NAME, WristbandStandIn.ADDRESS);
        ServicePreference.setEulaChecked(app, WristbandStandIn.ADDRESS, true);
        return band;
    }

    /**
     * The band paired earlier and connected through the app's service, which is started and bound
     * as a screen does; each service the app started meanwhile is then created as the system does
     * (Robolectric only records a start; a bind creates the service). Returns the service's interface
     * once the band is linked, the service has asked for its status and the notification relay counts
     * the band as connected.
     */
    public static IServiceInterface connected(Application app) {
        WristbandStandIn band = pairedEarlier(app);
        Bound main = new Bound();
        app.startService(new Intent(app, WingtipManagerService.class));
        app.bindService(new Intent(app, WingtipManagerService.class), main, Context.BIND_AUTO_CREATE);
        if (!WristbandStandIn.idleUntil(() -> main.binder != null, 5000)) {
            throw new IllegalStateException("the service did not bind");
        }
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i);
        }
        for (Intent i : started) {
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                app.bindService(i, new Bound(), Context.BIND_AUTO_CREATE);
            }
        }
        IServiceInterface service = ((WingtipManagerService.LocalBinder) main.binder).getService();
        service.connectWingtip(WristbandStandIn.ADDRESS);
        if (!WristbandStandIn.idleUntil(() -> service.isConnected() && !band.received(4).isEmpty()
                && NotificationController.getInstance().isConnected(), 15000)) {
            throw new IllegalStateException("the band did not connect");
        }
        return service;
    }

    /** A connection that keeps the binder it gets. */
    private static final class Bound implements ServiceConnection {
        volatile IBinder binder;

        @Override
        public void onServiceConnected(ComponentName name, IBinder b) {
            binder = b;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /** Starts the app's MAIN/LAUNCHER activity as the home screen does, then settles. */
    public Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
        launcher.setClassName(mApp, mApp.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        start(launcher.setPackage(null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED), -1);
        return settle();
    }

    /**
     * Runs the main looper while the app's and the band's threads work, starts what was started
     * and ends what finished, one at a time, until nothing has moved for quietMs; returns the top.
     */
    public Activity settle() throws Exception {
        long[] quietSince = {System.currentTimeMillis()};
        WristbandStandIn.idleUntil(() -> {
            if (step()) {
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > quietMs;
        }, 30000);
        return top();
    }

    /** Settles until the top screen is of this class (or 15 s pass); returns it. */
    public Activity await(Class<? extends Activity> screen) throws Exception {
        WristbandStandIn.idleUntil(() -> {
            step();
            return screen.isInstance(top()) && !top().isFinishing();
        }, 15000);
        return settle();
    }

    private boolean step() {
        ShadowLooper.idleMainLooper();
        if (!mServiceHeld && shadowOf(mApp).getAllStartedServices().stream().anyMatch(s -> s.getComponent() != null
                && s.getComponent().getClassName().equals(WingtipManagerService.class.getName()))) {
            // A started service runs until stopped, but Robolectric ends it at its last unbind: the host holds it.
            mServiceHeld = mApp.bindService(new Intent(mApp, WingtipManagerService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        }
        String screen = describe();
        if (log != null && !screen.equals(mShown)) {
            log.accept("screen: " + (mShown = screen));
        }
        IntentForResult next;
        while ((next = shadowOf(mApp).getNextStartedActivityForResult()) != null) {
            ComponentName c = next.intent.getComponent();
            if (c != null && c.getPackageName().equals(mApp.getPackageName())) {
                start(next.intent, next.requestCode);
                return true;
            } else if (log != null) {
                log.accept("  (outside the app: " + next.intent + ")");
            }
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (mStack.get(i).get().isFinishing()) {
                finish(i);
                return true;
            }
        }
        return false;
    }

    private void start(Intent intent, int requestCode) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) {
                mStack.get(mStack.size() - 1).get().finish();
                finish(mStack.size() - 1);
            }
        }
        if (!mStack.isEmpty() && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                && top().getClass().getName().equals(intent.getComponent().getClassName())) {
            mStack.get(mStack.size() - 1).newIntent(intent); // single top: the top screen takes it
            return;
        }
        if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).pause();
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        started.add(cls.getSimpleName());
        mStack.add(Robolectric.buildActivity(cls, intent).setup());
        mRequests.add(requestCode);
        if (mStack.size() > 1 && !mStack.get(mStack.size() - 2).get().isFinishing()) {
            mStack.get(mStack.size() - 2).stop();
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> c = mStack.remove(index);
        int requestCode = mRequests.remove(index);
        boolean wasTop = index == mStack.size();
        Activity a = c.get();
        c.pause().stop().destroy();
        if (wasTop && !mStack.isEmpty()) {
            ActivityController<? extends Activity> below = mStack.get(mStack.size() - 1);
            if (requestCode >= 0) {
                shadowOf(below.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (!below.get().isFinishing()) {
                below.restart().start().resume();
            }
        }
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /** The screen reached: activity, content fragment, title, the visible texts, a dialog over it. */
    public String describe() {
        Activity a = top();
        if (a == null) {
            return "no screen: the app closed";
        }
        StringBuilder s = new StringBuilder(a.getClass().getSimpleName()).append(a.isFinishing() ? " (finishing)" : "");
        Fragment f = a.getFragmentManager().findFragmentById(R.id.content);
        if (f != null) {
            s.append(" / ").append(f.getClass().getSimpleName());
        }
        s.append("\n  title: ").append(a.getTitle()).append("\n  texts: ");
        texts(a.getWindow().getDecorView(), s);
        Dialog d = dialog();
        if (d != null) {
            s.append("\n  dialog: ");
            texts(d.getWindow().getDecorView(), s);
        }
        return s.toString();
    }

    /** The dialog showing over the top screen, if any. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        Context c = d == null || !d.isShowing() ? null : d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c == top() ? d : null;
    }

    /** The first view of this type in v's tree, or null. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void texts(View v, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            s.append('[').append(((TextView) v).getText()).append("] ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), s);
            }
        }
    }

    /** Draws the top screen at 480x800 (with a dialog centred over it, if one shows) into a PNG. */
    public void draw(File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint(top().getWindow().getDecorView(), canvas, View.MeasureSpec.EXACTLY);
        Dialog d = dialog();
        if (d != null) {
            canvas.drawARGB(0x80, 0, 0, 0);
            paint(d.getWindow().getDecorView(), canvas, View.MeasureSpec.AT_MOST);
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void paint(View v, Canvas canvas, int mode) {
        v.measure(View.MeasureSpec.makeMeasureSpec(mode == View.MeasureSpec.EXACTLY ? 480 : 440, mode),
                View.MeasureSpec.makeMeasureSpec(800, mode));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        canvas.translate((480 - v.getMeasuredWidth()) / 2f, (800 - v.getMeasuredHeight()) / 2f);
        v.draw(canvas);
    }
}
