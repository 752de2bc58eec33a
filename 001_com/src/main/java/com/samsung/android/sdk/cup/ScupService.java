/*
 * Runs a sticky, bound Android service that links installed client apps to a remote accessory over
 * a ScupSessionManager connection. At creation it scans for activities and services that answer a
 * shared action and carry a meta-data entry. It gives each one an app id kept in
 * ScupAppInfoRepository, and package and locale broadcasts keep that list current. Accessory
 * frames reach mOnCommand and are dispatched on their command byte. Every reply, and any client
 * data sent through mIPCBinder, goes through AddCommentToQueue to one sender thread that merges
 * small frames and pauses after four unanswered check packets.
 */
package com.samsung.android.sdk.cup;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Service class which is for communication with accessory
 */

public class ScupService extends Service
{
    private static final String TAG = ScupService.class.getSimpleName();

    /**
     * Gates debug and info logging; most Log calls test it, though a few in printAppInfo and
     * onPackageAdded log regardless.
     */
    private static final boolean D = true;

    /**
     * Host protocol version, written as three little-endian shorts after VERSION_CODE in the
     * handshake reply.
     */
    private static final short MAJOR_VERSION = 0;
    private static final short MINOR_VERSION = 0;
    private static final short PATCH_VERSION = 1;

    /**
     * Status bytes that end the invoke and change-enable replies; SUCCESS is 0 and FAIL is 1.
     */
    private static final byte FAIL = 1;
    /**
     * Host type byte that ends the handshake reply. It is the enum ordinal, so HOST_TYPE_ANDROID
     * gives 1, and reordering EHostType changes what goes on the wire.
     */
    private static final byte mHostType = (byte)EHostType.HOST_TYPE_ANDROID.ordinal();

    /**
     * Accessory connection. It is created in onCreate and set to null in onDestroy under the
     * service lock, and AddCommentToQueue and sendCommand check for that null before queueing.
     */
    private ScupSessionManager mCom;
    /**
     * Every discovered client app. All searches walk it from the end, so when package names
     * repeat, the last entry wins.
     */
    private ArrayList<ScupAppInfo> mAppInfo;
    /**
     * Subset of mAppInfo whose registered flag is set. Walking it from the end fixes the order of
     * ids in the id-list and alive-list replies, and getUnassignedAppId avoids only the ids found
     * here.
     */
    private ArrayList<ScupAppInfo> mRegisteredAppInfo;
    private ScupPackageReceiver mPackageReceiver;
    /**
     * Key-value store holding, for each package, keys made of the package name plus one of the
     * SUFFIX strings, and the id counter under PREF_APP_ID_COUNTER.
     */
    private ScupAppInfoRepository mRepository;
    private BroadcastReceiver mLocaleReceiver;

    /**
     * Intent action queried for both activities and services when counting and discovering client
     * apps.
     */
    private static final String APK_CHECK_INTENT = "com.samsung.android.sdk.cup";

    /**
     * Repository key suffixes. Each client app has up to four keys, its package name followed by
     * one of these, and syncAppInfo recovers the package name by splitting on SUFFIX_PACKAGE_NAME.
     */
    private static final String SUFFIX_PACKAGE_NAME = ";package_name";
    private static final String SUFFIX_APP_ID = ";app_id";
    private static final String SUFFIX_APP_REGISTERED = ";app_registered";
    private static final String SUFFIX_APP_ENABLED = ";app_enabled";

    /**
     * Key holding the last app id handed out, so ids keep advancing across restarts.
     */
    private static final String PREF_APP_ID_COUNTER = "cup_appid_counter";

    /**
     * Sent as a little-endian int right after the app id in the handshake reply.
     */
    private static final int VERSION_CODE = 1;

    private static final byte SUCCESS = 0;

    /**
     * Limits the apps taken by the startup scan and the installed count checked when a package is
     * added.
     */
    private static final int MAX_APP_COUNT = 100;
    /**
     * Highest id handed out; getUnassignedAppId wraps the counter back to 0 once it passes this
     * value.
     */
    private static final int MAX_APP_ID = 65534;

    /**
     * Counts resolved entries across both findCupHost calls, so activities and services together
     * share one MAX_APP_COUNT budget.
     */
    private int appCount = 0;
    /**
     * Last app id handed out. initAppId loads it from the repository, and each allocation writes
     * it back.
     */
    private int mAppIdCounter = 0;
    /**
     * Accessory properties from the latest handshake request, read back through
     * getRemoteDeviceFeature.
     */
    private final ScupDeviceFeature mRemoteDeviceFeature = new ScupDeviceFeature();

    /**
     * Outgoing frames waiting for QueueThread. Adds and polls lock the list itself, and onDestroy
     * sets it to null so that later callers drop their data.
     */
    private LinkedList<QueueData> queue;
    private QueueThread queueThread;
    /**
     * Check packets sent but not yet answered by a command 53 frame; QueueThread stops sending
     * once this reaches MAX_REQUEST_QUEUE.
     */
    private int countResQueue = 0;
    /**
     * Queue entries added since the last check packet; the FREQUENCY_CHECK_QUEUE-th one triggers a
     * check packet.
     */
    private int frequencyQueue = 0;

    /**
     * Flow limits: at most four check packets in flight, one check packet per five queue entries,
     * and merging only while the combined size stays under 30000 bytes.
     */
    private final int MAX_REQUEST_QUEUE = 4;
    private final int FREQUENCY_CHECK_QUEUE = 5;
    private final int MAX_SEND_MOUNT = 30000;

    /**
     * One outgoing frame or a run of merged frames. dataSize is the count of valid bytes and can
     * be less than data.length, and isCheckQueue marks entries that count against
     * MAX_REQUEST_QUEUE once sent.
     */
    private class QueueData
    {
        byte[] data;
        int dataSize;
        boolean isCheckQueue = false;
    }

    /**
     * Single sender that drains queue to mCom in FIFO order. It sends while the link is up and
     * fewer than MAX_REQUEST_QUEUE check packets are unanswered, and otherwise sleeps until wakeUp
     * or stopThread notifies it.
     */
    private class QueueThread extends Thread
    {
        private boolean isRunning = true;

        @Override
        public void run()
        {
            while(isRunning)
            {
                // These conditions are read without the queue lock, but poll still returns null on
                // an empty queue, and the null check below handles that.
                if(countResQueue < MAX_REQUEST_QUEUE && !queue.isEmpty() && mCom.isConnected())
                {
                    synchronized (queue)
                    {
                        QueueData item = queue.poll();

                        if (item != null)
                        {
                            // Counted when sent rather than when queued, so the limit tracks
                            // packets the accessory has actually received and must answer.
                            if (item.isCheckQueue)
                                countResQueue++;

                            mCom.send(item.data, item.dataSize);
                        }
                    }
                }
                else
                {
                    try {
                        synchronized (this)
                        {
                            // Rechecked under the thread monitor before waiting, so the thread
                            // does not sleep on a state that changed after the outer test.
                            // isRunning is included so that stopThread ends the loop instead of
                            // leaving it parked.
                            if (isRunning && (countResQueue >= MAX_REQUEST_QUEUE || queue.isEmpty() || !mCom.isConnected()))
                                wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Called after every enqueue and every command 53 acknowledgement, so the sender
         * re-evaluates its conditions.
         */
        public void wakeUp()
        {
            synchronized (this)
            {
                notify();
            }
        }

        /**
         * Sets the stop flag and notifies under the thread monitor, so a waiting run loop sees the
         * flag at once; onDestroy then joins the thread.
         */
        public void stopThread()
        {
            synchronized (this)
            {
                isRunning = false;
                notify();
            }
        }
    }

    /**
     * Sets up, in order: the sender queue and thread, the accessory session, the package and
     * locale receivers, the app lists, the id counter, the activity and service scans, and finally
     * the repository cleanup.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        if(D) Log.i(TAG, "onCreate()");

        if(D) Log.d(TAG, "ScuipService is created");

        // Built before the session manager because its listener locks and fills queue.
        queue = new LinkedList<QueueData>();
        queueThread = new QueueThread();
        queueThread.start();

        mCom = new ScupSessionManager(this, mOnCommand);

        if(mCom == null)
        {
            if(D) Log.e(TAG, "Can't create ScuipCommunicator");
            this.stopSelf();
            return;
        }

        mPackageReceiver = new ScupPackageReceiver();
        // Package broadcasts keep mAppInfo, mRegisteredAppInfo and the repository current after
        // startup.
        mPackageReceiver.setNotifyListener(new ScupPackageReceiver.NotifyListener()
        {
            @Override
            public void onPackageRemoved(String packageName)
            {
                if(D) Log.i(TAG, "onPackageRemoved()");
                if(D) Log.d(TAG, "Package name : " + packageName);

                // Unregister runs first because it looks up the app id by package name in
                // mAppInfo. Once removeAppInfo has run, that lookup fails and nothing is sent.
                onCommandRequestUnregister(packageName);
                removeAppInfo(packageName);
            }

            @Override
            public void onPackageAdded(ScupAppInfo appInfo)
            {
                if(D) Log.i(TAG, "onPackageAdded()");
                if(D) Log.d(TAG, "Package name : " + appInfo.getPackageName());

                // The count covers every installed app carrying the action and the meta-data, the
                // new one included. So the add is refused only when the total exceeds
                // MAX_APP_COUNT; with exactly 100 the app is still added.
                if(getAllCountOfCupApp() > MAX_APP_COUNT)
                    Log.i(TAG, "There are " + MAX_APP_COUNT + " apps. Can't register " + appInfo.getPackageName() + ".");
                else
                {
                    // addAppInfo may restore the registered flag from the repository, so the flag
                    // is read only afterwards.
                    addAppInfo(appInfo);
                    if (appInfo.getAppRegistered())
                        onCommandRequestRegister(appInfo.getPackageName());
                }
            }
        });

        mRepository = new ScupAppInfoRepository(this, "ScupServiceRepository");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        registerReceiver(mPackageReceiver, intentFilter);

        mLocaleReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                onLocaleChanged();
            }
        };

        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mLocaleReceiver, localeFilter);

        // appCount restarts at zero so the two scans below share a fresh MAX_APP_COUNT budget.
        mAppInfo = new ArrayList<ScupAppInfo>();
        mRegisteredAppInfo = new ArrayList<ScupAppInfo>();
        appCount = 0;

        // Loads the id counter before the scans, because they allocate ids through
        // getUnassignedAppId.
        initAppId();

        findCupActivity();
        findCupService();

        // Runs after both scans so it can drop stored keys of packages they did not find, or clear
        // the whole store when they found none.
        syncAppInfo();
    }

    /**
     * Shutdown order matters. Receivers go first so no new package events arrive, and the sender
     * thread is stopped and joined before the session disconnects. mCom and queue are then cleared
     * under the service lock that AddCommentToQueue takes, so any later enqueue returns at its
     * null check.
     */
    @Override
    public void onDestroy()
    {
        if(D) Log.i(TAG, "onDestroy()");
        unregisterReceiver(mPackageReceiver);
        mPackageReceiver = null;

        if(mLocaleReceiver != null)
        {
            unregisterReceiver(mLocaleReceiver);
            mLocaleReceiver = null;
        }

        queueThread.stopThread();
        try {
            queueThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mCom.disconnect();
        synchronized (this)
        {
            mCom = null;

            queue.clear();
            queue = null;
        }

        if(D) Log.d(TAG, "ScuipService is destoryed");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        if(D) Log.i(TAG, "ScuipService is unbinded");
        return super.onUnbind(intent);
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent itself
     * is ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(D) Log.i(TAG, "onStartCommand()");
        return START_STICKY;
    }

    @Override
    public void onRebind(Intent intent)
    {
        if(D) Log.i(TAG, "onRebind()");
        super.onRebind(intent);
    }

    /**
     * Every binder client gets the same mIPCBinder stub.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        if(D) Log.i(TAG, "onBind()");
        if(D) Log.d(TAG, "ScuipService is binded");
        return mIPCBinder;
    }

    /**
     * Launches the client with the given id, searching mAppInfo from the end. Type 0 starts
     * through its launch intent with SINGLE_TOP and the START_BY_CUP extra; any other type starts
     * as a named service, stopped first and then started with the same extra. Returns true once an
     * id matches, even if an activity has no launch intent. Returns false when nothing matches, or
     * when a SecurityException is caught after a toast is shown.
     */
    private boolean startCupHost(short appId)
    {
        if(D) Log.i(TAG, "startCupHost()");
        if(mAppInfo == null)
            return false;

        for(int i=mAppInfo.size(); i>0; i--)
        {
            ScupAppInfo info = mAppInfo.get(i-1);
            if(info != null && info.getAppId() == appId)
            {
                PackageManager pm = getPackageManager();
                if(info.getAppType() == 0)
                {
                    Intent intent = pm.getLaunchIntentForPackage(info.getPackageName());
                    if(intent != null)
                    {
                        if(D) Log.d(TAG, "startActivity + " + info.getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtras(getCupInvokeBundle());
                        startActivity(intent);
                    }
                }
                else
                {
                    Intent intent = new Intent().setClassName(info.getPackageName(), info.getServiceName());
                    if(intent != null)
                    {
                        if(D) Log.d(TAG, "startService : " + info.getServiceName());
                        try
                        {
                            // Stopping first makes the following startService create the service
                            // afresh if it was already running.
                            stopService(intent);    //For refresh service
                        }
                        catch (SecurityException e)
                        {
                            if(D) Log.d(TAG, "Can not start " + info.getServiceName() + "!! The 'exported' property of your service should be 'true'");
                            Toast.makeText(this, "Can not start " + info.getServiceName() + "!! The 'exported' property of your service should be 'true'", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        intent.putExtras(getCupInvokeBundle());
                        try
                        {
                            startService(intent);
                        }
                        catch (SecurityException e)
                        {
                            if(D) Log.d(TAG, "Can not start " + info.getServiceName() + "!! Check the 'exported' property of your manifest should be 'true'");
                            Toast.makeText(this, "Can not start " + info.getServiceName() + "!! Check the 'exported' property of your manifest should be 'true'", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Extras that mark a launch made by this service, which the started app can read through the
     * START_BY_CUP key.
     */
    private Bundle getCupInvokeBundle()
    {
        Bundle b = new Bundle();
        b.putBoolean("START_BY_CUP", true);
        return b;
    }

    /**
     * Gives a discovered app its id and flags, then appends it to mAppInfo. A package already in
     * the repository gets back its stored registered flag, id and enabled flag. A new package gets
     * a fresh id, and its four keys are written.
     */
    private void addAppInfo(ScupAppInfo appInfo)
    {
        if(D) Log.i(TAG, "addAppInfo()");
        if(D) Log.d(TAG, "packageName : " + appInfo.getPackageName() + ", appName = " + appInfo.getAppName());

        String packageName = appInfo.getPackageName();
        boolean isRegistered;

        if(mRepository.contains(packageName + SUFFIX_PACKAGE_NAME))
        {
            isRegistered = mRepository.readAppRegistered(packageName + SUFFIX_APP_REGISTERED, false);
            appInfo.setAppRegistered(isRegistered);
            appInfo.setAppEnabled(true);

            short appId = (short)mRepository.readAppId(packageName + SUFFIX_APP_ID);

            // Example: if another mAppInfo entry already holds the stored id 7, a fresh id from
            // getUnassignedAppId replaces it and is written back under the same key.
            for(ScupAppInfo idChecker : mAppInfo)
            {
                if (idChecker.getAppId() == appId)
                {
                    appId = getUnassignedAppId();
                    mRepository.writeAppId(packageName + SUFFIX_APP_ID, appId);
                }
            }

            appInfo.setAppId(appId);

            // Enabled is first forced to true, then overwritten here with the stored value, which
            // defaults to true when the key is absent.
            appInfo.setAppEnabled(mRepository.readAppEnabled(packageName + SUFFIX_APP_ENABLED, true));
        }
        else
        {
            isRegistered = appInfo.getAppRegistered();
            appInfo.setAppId(getUnassignedAppId());

            mRepository.writePackageName(packageName + SUFFIX_PACKAGE_NAME, packageName);
            mRepository.writeAppId(packageName + SUFFIX_APP_ID, appInfo.getAppId());
            mRepository.writeAppRegistered(packageName + SUFFIX_APP_REGISTERED, isRegistered);
            mRepository.writeAppEnabled(packageName + SUFFIX_APP_ENABLED, true);
        }

        // Adds lock mAppInfo, the same lock that the name lookups and setCallback hold while
        // iterating.
        synchronized (mAppInfo)
        {
            mAppInfo.add(appInfo);
        }
        // For known packages isRegistered is the stored flag; for new ones it is the shortcut flag
        // from the meta-data.
        if(isRegistered)
            addRegisteredAppInfo(appInfo);

        printAppInfo(mAppInfo, true);
        printRepositoryInfo();
    }

    /**
     * Removes the last mAppInfo entry for the package, drops it from the registered list, destroys
     * it, and deletes the package's name, id and registered keys. The size comparison afterwards
     * only picks which message is logged.
     */
    private void removeAppInfo(String packageName)
    {
        if(D) Log.i(TAG, "removeAppInfo()");
        if(D) Log.d(TAG, "packageName : " + packageName);

        if(mAppInfo == null)
            return;

        int size = mAppInfo.size();
        for(int i=size; i>0; i--)
        {
            ScupAppInfo info = mAppInfo.get(i-1);
            if(info.getPackageName().compareTo(packageName) == 0)
            {
                removeRegisteredaAppInfo(info);
                info.destroy();
                synchronized (mAppInfo)
                {
                    mAppInfo.remove(i-1);
                }
                break;
            }
        }

        if(mRepository != null)
        {
            mRepository.removePreferences(packageName + SUFFIX_PACKAGE_NAME);
            mRepository.removePreferences(packageName + SUFFIX_APP_ID);
            mRepository.removePreferences(packageName + SUFFIX_APP_REGISTERED);
        }

        if(size == mAppInfo.size())
        {
            if(D) Log.e(TAG, "Fail to remove cuip app.");
        }
        else
        {
            if(D) Log.d(TAG, "Success to remove cuip app.");
        }

        printAppInfo(mAppInfo, true);
        printRepositoryInfo();
    }

    /**
     * Ignores null and entries already present by equals, so each app sits in the registered list
     * at most once.
     */
    private void addRegisteredAppInfo(ScupAppInfo info)
    {
        if(mRegisteredAppInfo == null || info == null || mRegisteredAppInfo.contains(info))
            return;

        mRegisteredAppInfo.add(info);
        printAppInfo(mRegisteredAppInfo, false);
    }

    private void removeRegisteredaAppInfo(ScupAppInfo info)
    {
        if(mRegisteredAppInfo == null)
            return;

        mRegisteredAppInfo.remove(info);
        printAppInfo(mRegisteredAppInfo, false);
    }

    /**
     * Frame header read by these helpers: bytes 0-1 hold the length, byte 2 the command and bytes
     * 3-4 the app id. They use absolute gets, so the buffer position is left alone, and they rely
     * on the caller having set little-endian order. A null buffer gives -1.
     */
    private byte getCommandType(ByteBuffer buffer)
    {
        if(buffer != null)
            return buffer.get(2);
        else
            return -1;
    }

    /**
     * Returns the id of the last mAppInfo entry with this package name, or -1; the register and
     * unregister senders treat -1 as nothing to send.
     */
    private short getAppId(String packageName)
    {
        if(D) Log.i(TAG, "getAppId()");

        if(mAppInfo != null)
        {
            synchronized (mAppInfo)
            {
            for(int i=mAppInfo.size(); i>0; i--)
            {
                ScupAppInfo info = mAppInfo.get(i-1);
                if(info != null)
                {
                    String name = info.getPackageName();
                    if(name != null && name.compareTo(packageName) == 0)
                        return info.getAppId();
                }
            }
            }
        }

        if(D) Log.e(TAG, "Fail to find cup app. \nPackage name : " + packageName);
        return -1;
    }

    private short getAppId(ByteBuffer buffer)
    {
        if(buffer != null)
            return buffer.getShort(3);
        else
            return -1;
    }

    private short getDataLength(ByteBuffer buffer)
    {
        if(buffer != null)
            return buffer.getShort(0);
        else
            return -1;
    }

    /**
     * Looks up by package name while holding the mAppInfo lock; null input or no match gives null.
     */
    private ScupAppInfo findAppInfo(String packageName)
    {
        if(packageName == null || mAppInfo == null)
            return null;

        synchronized (mAppInfo)
        {
        for (int i = mAppInfo.size(); i > 0; i--)
        {
            ScupAppInfo info = mAppInfo.get(i-1);
            if(info != null)
            {
                if(info.getPackageName().compareTo(packageName) == 0)
                    return info;
            }
        }
        }

        if(D) Log.e(TAG, "Fail to find client info. \nPackage name : " + packageName);
        return null;
    }

    /**
     * Negative ids are rejected at once; unlike the name lookup, this walk takes no lock.
     */
    private ScupAppInfo findAppInfo(int appId)
    {
        if(appId < 0 || mAppInfo == null)
            return null;

        for (int i = mAppInfo.size(); i > 0; i--)
        {
            ScupAppInfo info = mAppInfo.get(i-1);
            if(info != null)
            {
                if(info.getAppId() == appId)
                    return info;
            }
        }

        if(D) Log.e(TAG, "Fail to find client info. \nApp id : " + appId);
        return null;
    }

    /**
     * Returns the callback that a client set through setCallback for this id. Returns null when no
     * app has the id or when no callback was set.
     */
    private IcupIPCCallback findClientCallback(int AppId)
    {
        if(mAppInfo != null)
        {
            for (int i = mAppInfo.size(); i > 0; i--)
            {
                ScupAppInfo info = mAppInfo.get(i-1);
                if(info != null)
                {
                    if (info.getAppId() == AppId)
                        return info.getCallback();
                }
            }
        }
        if(D) Log.e(TAG, "Fail to find client messenger. \nApp Id : " + AppId);

        return null;
    }

    /**
     * Adds the matching activities to the matching services, so an app that offers several
     * matching components is counted more than once.
     */
    private int getAllCountOfCupApp()
    {
        int count = 0;
        Intent intent = new Intent();
        intent.setAction(APK_CHECK_INTENT);

        Iterator<?> iActivity = getPackageManager().queryIntentActivities(intent, 0).iterator();
        Iterator<?> iService = getPackageManager().queryIntentServices(intent, 0).iterator();

        count = getCountOfCupApp(iActivity, 0);
        count = count + getCountOfCupApp(iService, 1);

        return count;
    }

    /**
     * Counts resolve entries whose application meta-data contains the app string. appType 0 reads
     * activityInfo and any other value reads serviceInfo; entries whose package cannot be looked
     * up, or that lack the meta-data, are skipped.
     */
    private int getCountOfCupApp(Iterator<?> it, int appType)
    {
        ApplicationInfo app;
        int c = 0;

        while(it.hasNext())
        {
            ResolveInfo ri;
            ri = (ResolveInfo) it.next();

            try {
                PackageManager pm = getPackageManager();
                if (pm == null) {
                    if (D) Log.d("PluginManager", "PackageManager is null");
                    continue;
                }

                if (appType == 0)
                    app = pm.getApplicationInfo(ri.activityInfo.applicationInfo.packageName, PackageManager.GET_META_DATA);
                else
                    app = pm.getApplicationInfo(ri.serviceInfo.applicationInfo.packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }

            Bundle bundle = app.metaData;
            if(bundle == null)
            {
                if(D) Log.d(TAG, "bundle is null.");
                continue;
            }

            String cuipInfoData = bundle.getString("SAMSUNG_CUP_APP");
            if(cuipInfoData == null)
            {
                if(D) Log.d(TAG, "cuipInfoData is null.");
                continue;
            }

            c++;
        }

        return c;
    }

    /**
     * Turns each resolve entry into a ScupAppInfo and passes it to addAppInfo. appCount is raised
     * before the meta-data checks, so entries skipped later still use up the MAX_APP_COUNT budget.
     */
    private void findCupHost(Iterator<?> it, int appType)
    {
        ApplicationInfo app;

        while(true)
        {
            ResolveInfo ri;

            if(!it.hasNext() || appCount >= MAX_APP_COUNT)
                break;
            appCount++;

            ri = (ResolveInfo) it.next();
            PackageManager pm;

            try {
                pm = getPackageManager();
                if (pm == null) {
                    if (D) Log.d("PluginManager", "PackageManager is null");
                    continue;
                }

                if (appType == 0)
                    app = pm.getApplicationInfo(ri.activityInfo.applicationInfo.packageName, PackageManager.GET_META_DATA);
                else
                    app = pm.getApplicationInfo(ri.serviceInfo.applicationInfo.packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }

            Bundle bundle = app.metaData;
            if (bundle == null) {
                if (D) Log.d(TAG, "bundle is null.");
                continue;
            }

            String cuipInfoData = bundle.getString("SAMSUNG_CUP_APP");
            if (cuipInfoData == null) {
                if (D) Log.d(TAG, "cuipInfoData is null.");
                continue;
            }

            String packageName, iconPath = null, serviceName = null, shortcut = null;
            Bitmap bm = null;
            String appName;

            if (appType == 1) {
                serviceName = ri.serviceInfo.name;
                packageName = ri.serviceInfo.applicationInfo.packageName;
            } else
                packageName = ri.activityInfo.applicationInfo.packageName;

            // meta-data format : app name;icon name;shortcut
            try {
                // With fewer than three fields, the index error jumps to the catch below, which
                // falls back to the application label. Fields read before the error, such as the
                // icon name, stay set.
                appName = cuipInfoData.split(";")[0];
                iconPath = cuipInfoData.split(";")[1];
                shortcut = cuipInfoData.split(";")[2];

                Resources res;
                try {
                    res = pm.getResourcesForApplication(packageName);
                    // getIdentifier returns 0 for an unknown name, and getString(0) then throws
                    // NotFoundException, so the raw meta-data text is kept as the name.
                    int resId = res.getIdentifier(appName, "string", packageName);
                    if (D) Log.d(TAG, "app name resId : " + resId);

                    try {
                        appName = res.getString(resId);
                        if (D) Log.d(TAG, "app name : " + appName);
                    } catch (Resources.NotFoundException e) {
                    }

                    resId = res.getIdentifier(iconPath, "drawable", packageName);
                    if (D) Log.d(TAG, "app icon resId : " + resId);
                    try {
                        // decodeResource returns null for a resource it cannot decode, which leads
                        // to the application-icon fallback below; a swallowed OutOfMemoryError
                        // ends the same way.
                        bm = BitmapFactory.decodeResource(res, resId);

                    } catch (OutOfMemoryError e) {
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            } catch (ArrayIndexOutOfBoundsException arrayException) {
                appName = app.loadLabel(pm).toString();
            }

            boolean isRegistered = false;
            // Only the exact text true marks the app registered; any other value, or a missing
            // field, leaves it unregistered.
            if (shortcut != null && shortcut.compareTo("true") == 0) {
                isRegistered = true;
            }

            if (D)
                Log.d(TAG, "findCupApp() appName = " + appName + ", packageName : " + packageName + ", iconPath = " + iconPath +
                        ", appType = " + appType + ", serviceName = " + serviceName + ", shortcut = " + isRegistered);

            ScupAppInfo appInfo = new ScupAppInfo(packageName);
            appInfo.setAppName(appName);
            appInfo.setAppType(appType);
            appInfo.setServiceName(serviceName);
            appInfo.setAppRegistered(isRegistered);
            appInfo.setAppEnabled(true);
            // A decoded meta-data icon is used as it is. Otherwise the application icon is used if
            // it is a BitmapDrawable, and null is stored in every other case.
            if (bm != null) {
                appInfo.setIcon(bm);
                addAppInfo(appInfo);
                continue;
            }
            try {
                bm = ((BitmapDrawable) pm.getApplicationIcon(packageName)).getBitmap();
            } catch (PackageManager.NameNotFoundException e) {
                bm = null;
            } catch (ClassCastException e) {
                bm = null;
            }

            appInfo.setIcon(bm);
            addAppInfo(appInfo);
        }
    }

    /**
     * Activities are scanned before findCupService runs, so they draw on the MAX_APP_COUNT budget
     * first.
     */
    private void findCupActivity()
    {
        if(D) Log.i(TAG, "findCupActivity()");

        Iterator<?> itActivity;
        Intent intent = new Intent();
        intent.setAction(APK_CHECK_INTENT);

        itActivity = getPackageManager().queryIntentActivities(intent, 0).iterator();
        findCupHost(itActivity, 0);
    }

    private void findCupService()
    {
        if(D) Log.i(TAG, "findCupService()");

        Iterator<?> itService;
        Intent intent = new Intent();
        intent.setAction(APK_CHECK_INTENT);

        itService = getPackageManager().queryIntentServices(intent, 0).iterator();
        findCupHost(itService, 1);
    }

    /**
     * Reads the stored counter, 0 when absent, so new ids continue after the last one handed out.
     */
    private void initAppId()
    {
        if(D) Log.i(TAG, "initAppId");

        mAppIdCounter = mRepository.readIntProperty(PREF_APP_ID_COUNTER, 0);
    }

    /**
     * Advances the counter until it reaches an id that no registered app holds, wrapping to 0 past
     * MAX_APP_ID, and persists the counter before returning. Example: a counter of 65534 becomes
     * 65535, exceeds the limit and wraps to 0, and 0 is returned if no registered app has it. Ids
     * held only by unregistered apps are not checked here.
     */
    private short getUnassignedAppId()
    {
        boolean bAssigned = false;

        while(!bAssigned)
        {
            mAppIdCounter++;
            if(mAppIdCounter > MAX_APP_ID)
                mAppIdCounter = 0;

            bAssigned = true;
            for(int i=0; i<mRegisteredAppInfo.size(); i++)
            {
                if(mRegisteredAppInfo.get(i).getAppId() == (short)mAppIdCounter)
                {
                    bAssigned = false;
                    break;
                }
            }
        }

        mRepository.writeIntProperty(PREF_APP_ID_COUNTER, mAppIdCounter);

        return (short)mAppIdCounter;
    }

    /**
     * Reconciles the repository with the scan result. When no apps were found, the registered list
     * and the whole store, counter included, are cleared. Otherwise each package-name key is split
     * back to its package, and the four keys of any package missing from mAppInfo are removed.
     */
    private void syncAppInfo()
    {
        int size = 0;

        if(mAppInfo != null)
            size = mAppInfo.size();

        if(size == 0)
        {
            mRegisteredAppInfo.clear();
            mRepository.clearPreferences();
        }
        else
        {
            Map<String, ?> keys = mRepository.getAll();

            for(Map.Entry<String,?> entry : keys.entrySet())
            {
                String keyName = entry.getKey();
                if (keyName.contains(SUFFIX_PACKAGE_NAME))
                {
                    // Example: the key a.b;package_name splits to a.b.
                    String packageName = keyName.split(SUFFIX_PACKAGE_NAME)[0];
                    boolean isExist = false;

                    for(int i=size; i>0; i--)
                    {
                        ScupAppInfo info = mAppInfo.get(i-1);
                        if (info != null && info.getPackageName().equals(packageName))
                        {
                            isExist = true;
                            break;
                        }
                    }
                    if(!isExist)
                    {
                        mRepository.removePreferences(packageName + SUFFIX_PACKAGE_NAME);
                        mRepository.removePreferences(packageName + SUFFIX_APP_ID);
                        mRepository.removePreferences(packageName + SUFFIX_APP_REGISTERED);
                        mRepository.removePreferences(packageName + SUFFIX_APP_ENABLED);
                    }
                }
            }
        }
    }

    /**
     * Answers a remote launch request for the frame's app id with a six-byte frame: length 1, type
     * 49, the app id, and the status byte from startCupHost.
     */
    private void onCommandRequestInvokeRemote(ByteBuffer data)
    {
        if(D) Log.i(TAG, "onCommandRequestInvokeRemote()");

        short appId = getAppId(data);
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short) 1);
        buffer.put((byte) 49);
        buffer.putShort(appId);

        if(startCupHost(appId))
            buffer.put(SUCCESS);
        else
            buffer.put(FAIL);

        QueueData queueData = new QueueData();
        queueData.data = buffer.array();
        queueData.dataSize = buffer.position();
        AddCommentToQueue(queueData, appId);
    }

    /**
     * Stores the accessory's version and display properties from fixed offsets, then replies with
     * type 17 carrying this host's version and host type. Any exception drops the request without
     * a reply; for example, a frame shorter than 39 bytes fails the read at offset 35.
     */
    private void onCommandRequestHandShake(ByteBuffer data)
    {
        if(D) Log.i(TAG, "onCommandRequestVersion()");

        // data length(2) + command type(1) + app id(2) + version code(4) + major version(2) + minor version(2)
        // + patch version(2) + width(4) + height(4) + width pixel(4) + height pixel(4) + dpi(4)
        // + dialog size limit(4)
        try
        {
            short appId = getAppId(data);

            mRemoteDeviceFeature.setVersionCode(data.getInt(5));
            mRemoteDeviceFeature.setMajorVersion(data.getShort(9));
            mRemoteDeviceFeature.setMinorVersion(data.getShort(11));
            mRemoteDeviceFeature.setPatchVersion(data.getShort(13));
            mRemoteDeviceFeature.setWidth(data.getFloat(15));
            mRemoteDeviceFeature.setHeight(data.getFloat(19));
            mRemoteDeviceFeature.setWidthPixel(data.getInt(23));
            mRemoteDeviceFeature.setHeightPixel(data.getInt(27));
            mRemoteDeviceFeature.setDPI(data.getFloat(31));
            mRemoteDeviceFeature.setDialogSizeLimit(data.getInt(35));

            if(D) Log.i(TAG, "Remote Device feature " + "Width : " + mRemoteDeviceFeature.getWidth() +
                    ", Height : " + mRemoteDeviceFeature.getHeight() + ", DPI : " + mRemoteDeviceFeature.getDPI() +
                    ", DialogSizeLimit : " + mRemoteDeviceFeature.getDialogSizeLimit());

            ByteBuffer buffer = ByteBuffer.allocate(16);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            // Length 11 counts the bytes after the five-byte header: the version int, three
            // version shorts and the host type byte, which fill the 16-byte buffer exactly.
            buffer.putShort((short) 11);
            buffer.put((byte) 17);
            buffer.putShort(appId);
            buffer.putInt(VERSION_CODE);
            buffer.putShort(MAJOR_VERSION);
            buffer.putShort(MINOR_VERSION);
            buffer.putShort(PATCH_VERSION);
            buffer.put(mHostType);

            QueueData queueData = new QueueData();
            queueData.data = buffer.array();
            queueData.dataSize = buffer.position();
            AddCommentToQueue(queueData, appId);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Replies with type 19 and app id 0, then a count and the ids of registered apps, walking
     * mRegisteredAppInfo from the end. Example: three registered apps give a length field of 8 and
     * a 13-byte frame.
     */
    private void onCommandRequestIDList()
    {
        if(D) Log.i(TAG, "onCommandRequestIDList()");

        int appCount = 0;

        if(mRegisteredAppInfo != null)
            appCount = mRegisteredAppInfo.size();

        ByteBuffer buffer = ByteBuffer.allocate(appCount*2+7);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short)(appCount*2+2));
        buffer.put((byte) 19);
        buffer.putShort((short)0);
        buffer.putShort((short)appCount);

        for(int i=appCount; i>0; i--)
        {
            ScupAppInfo info = mRegisteredAppInfo.get(i-1);
            if(info != null)
                buffer.putShort(info.getAppId());
        }
        QueueData queueData = new QueueData();
        queueData.data = buffer.array();
        queueData.dataSize = buffer.position();
        AddCommentToQueue(queueData, (short)0);
    }

    /**
     * Asks each registered app's callback whether it is alive, then replies with type 25 listing
     * only the ids that answered. Each app is first marked dead with state 1. It becomes alive,
     * state 0, only when its reply has the expected command and a first data byte of 1, so apps
     * without a callback, or whose call throws, are left out.
     */
    private void onCommandRequestAliveAppList()
    {
        if(D) Log.i(TAG, "onCommandRequestAliveAppList()");

        int appCount = 0;
        int aliveAppCount = 0;

        if(mRegisteredAppInfo != null)
            appCount = mRegisteredAppInfo.size();

        ScupIPCCommand msg = new ScupIPCCommand(-2147483643, null, 0);

        for(int i=appCount; i>0; i--)
        {
            ScupAppInfo info = mRegisteredAppInfo.get(i-1);
            if(info != null)
            {
                // 1 : dead, 0 : alive
                info.setAppState(1);

                IcupIPCCallback callback = info.getCallback();
                if(callback != null)
                {
                    try
                    {
                        ScupIPCCommand retCommand = callback.onCommandReceive(msg);
                        byte[] data = retCommand.getData();
                        if (retCommand.getCommand() == -2147483642 && data != null)
                        {
                            if(data[0] == 1)
                            {
                                aliveAppCount++;
                                info.setAppState(0);
                            }
                        }
                    }
                    catch (RemoteException e1)
                    {
                        info.setAppState(1);
                        if(D) Log.e(TAG, "Fail to send message. The client is dead.");
                    }
                    catch (NullPointerException e2)
                    {
                        info.setAppState(1);
                        if(D) Log.e(TAG, "Fail to send message. The client is dead.");
                    }
                    mRegisteredAppInfo.set(i-1, info);
                }
            }
        }

        // Sized from the alive count of the first pass; the second pass writes exactly the entries
        // marked 0 there, so the ids fill the buffer.
        ByteBuffer buffer = ByteBuffer.allocate(aliveAppCount*2+7);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short)(aliveAppCount*2+2));
        buffer.put((byte) 25);
        buffer.putShort((short)0);
        buffer.putShort((short)aliveAppCount);

        for(int i=appCount; i>0; i--)
        {
            ScupAppInfo info = mRegisteredAppInfo.get(i-1);
            if(info != null && info.getAppState() == 0)
                buffer.putShort(info.getAppId());
        }

        QueueData queueData = new QueueData();
        queueData.data = buffer.array();
        queueData.dataSize = buffer.position();

        AddCommentToQueue(queueData, (short)0);
    }

    /**
     * Replies with type 21: the app id, the name length in UTF-16 units as one byte, the name in
     * UTF-16LE, and the enabled byte. An unknown id still gets a reply, with an empty name and
     * enabled set to 1. Example: a four-character name gives a length field of 10 and a 15-byte
     * frame.
     */
    private void onCommandRequestAppInformation(ByteBuffer data)
    {
        if(D) Log.i(TAG, "onCommandRequestAppInformation()");

        String appName = null;
        short appId = getAppId(data);
        int appNameLength = 0;
        byte enabled = 1;

        if(mAppInfo != null)
        {
            for(int i=mAppInfo.size(); i>0; i--)
            {
                ScupAppInfo info = mAppInfo.get(i-1);
                if(info.getAppId() == appId)
                {
                    appName = info.getAppName();
                    if(appName != null)
                        appNameLength = appName.length();

                    enabled = (byte)(info.getAppEnabled() ? 1 : 0);
                    break;
                }
            }
        }

        ByteBuffer buffer = ByteBuffer.allocate(5+2+appNameLength*2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short)(appNameLength*2+2));
        buffer.put((byte) 21);
        buffer.putShort(appId);
        buffer.put((byte)appNameLength);

        if(appNameLength > 0)
        {
            try
            {
                // UTF-16LE writes two bytes per char and no byte-order mark, so this adds exactly
                // appNameLength*2 bytes.
                byte[] textByte = appName.getBytes("UTF-16LE");
                for(int index=0; index < textByte.length; index++)
                    buffer.put(textByte[index]);
            }
            catch(UnsupportedEncodingException e)
            {

            }
        }
        buffer.put(enabled);

        QueueData queueData = new QueueData();
        queueData.data = buffer.array();
        queueData.dataSize = buffer.position();

        AddCommentToQueue(queueData, appId);
    }

    /**
     * Sends the app's icon, scaled to the requested size, as type 23 chunks of at most 32000 bytes
     * with a sequence number starting at 1. The first chunk also carries a zero byte and its own
     * chunk size as an int. Negative ids or sizes, unknown ids and apps without an icon produce no
     * frames.
     */
    private void onCommandRequestAppIcon(ByteBuffer data)
    {
        if(D) Log.i(TAG, "onCommandRequestInformation()");

        short appId = getAppId(data);
        short width = data.getShort(5);
        short height = data.getShort(7);

        if(D) Log.d(TAG, "App Id : " + appId + ", Width : " + width + ", Hegiht : " + height);

        if(appId < 0 || width < 0 || height < 0)
            return;

        int sizePerPacket = 32000;
        ByteBuffer iconData = null;
        int iconSize = 0;

        if(mAppInfo != null)
        {
            for(int i=mAppInfo.size(); i>0; i--)
            {
                ScupAppInfo info = mAppInfo.get(i-1);
                if(info.getAppId() == appId && info.getIcon() != null)
                {
                    iconData = convertBitmap(info, (int)width, (int)height);
                    iconSize = info.getIconLength();

                    break;
                }
            }
        }

        // flip sets the limit for the data convertBitmap wrote; the chunks below read the backing
        // array by offset, starting at iconSize minus the bytes still to send.
        if(iconData != null)
            iconData.flip();

        // the icon is sent in packets of at most sizePerPacket bytes
        int iconSequence = 1;
        int remainedSize = iconSize;

        // Example: a 70000-byte icon goes out as chunks of 32000, 32000 and 6000 bytes with
        // sequence numbers 1, 2 and 3. remainedSize then reaches -26000 and the loop ends.
        while(remainedSize > 0)
        {
            int bufferSize;
            if(remainedSize > sizePerPacket)
                bufferSize = sizePerPacket;
            else
                bufferSize = remainedSize;

            // The eleven extra bytes cover the five-byte header, the sequence byte and the first
            // chunk's five added bytes. Later chunks leave those last five unused, and only
            // position() bytes are queued.
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize+11);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            if(remainedSize > sizePerPacket)
                buffer.putShort((short)(sizePerPacket + 3));
            else
                buffer.putShort((short)(remainedSize + 3)); //command, appId
            buffer.put((byte) 23);
            buffer.putShort(appId);
            buffer.put((byte)iconSequence);

            if(iconSequence == 1)
            {
                buffer.put((byte)0);
                buffer.putInt(remainedSize > sizePerPacket ? sizePerPacket : remainedSize);
            }

            buffer.put(iconData.array(), iconSize-remainedSize, remainedSize > sizePerPacket ? sizePerPacket : remainedSize);

            if(D) Log.d(TAG, "Icon length : " + iconSize);
            if(D) Log.d(TAG, "response.array().size = " + buffer.array().length + ", total size = " + (iconSize+8));
            QueueData queueData = new QueueData();
            queueData.data = buffer.array();
            queueData.dataSize = buffer.position();
            AddCommentToQueue(queueData, appId);
            remainedSize -= sizePerPacket;
            iconSequence++;
        }
    }

    /**
     * Reads the enabled byte at offset 5, where only the value 1 enables, and stores it on the app
     * and in the repository. Then replies with type 51 and a status byte; unknown ids get no
     * reply.
     */
    private void onCommandRequestChangeEnable(ByteBuffer data)
    {
        if(D) Log.i(TAG, "onCommandRequestChangeEnable()");

        short appId = getAppId(data);

        ScupAppInfo info = findAppInfo(appId);
        if(info != null)
        {
            byte enabled = data.get(5);

            if(info != null)
            {
                info.setAppEnabled(enabled == 1);
                mRepository.writeAppEnabled(info.getPackageName() + SUFFIX_APP_ENABLED, enabled == 1);
            }

            ByteBuffer buffer = ByteBuffer.allocate(51);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putShort((short)1);
            buffer.put((byte) 51);
            buffer.putShort(appId);
            buffer.put(info != null ? SUCCESS : FAIL);

            QueueData queueData = new QueueData();
            queueData.data = buffer.array();
            queueData.dataSize = buffer.position();
            AddCommentToQueue(queueData, appId);
        }
    }

    /**
     * Asks the app's callback for its dialog ids and forwards them with type 27, as a count
     * followed by the ids. A reply with another command, a missing callback or a RemoteException
     * gives a count of zero. An unknown or negative id gets no reply.
     */
    private void onCommandRequestDialogList(ByteBuffer data)
    {
        if(D) Log.i(TAG, "onCommandRequestDialogList()");

        short appId = getAppId(data);
        if(appId < 0)
            return;

        ScupIPCCommand msg = new ScupIPCCommand(-2147483645, null, 0);
        ScupIPCCommand command;
        ScupAppInfo app;
        int i, count = 0;
        short[] dia = null;

        app = findAppInfo(appId);
        if(app != null)
        {
            if(app != null)
            {
                IcupIPCCallback callback = app.getCallback();
                if (callback != null)
                {
                    try
                    {
                        command = callback.onCommandReceive(msg);
                        if (command.getCommand() == -2147483644)
                        {
                            // The client's reply is read as a little-endian short count, followed
                            // by that many short ids.
                            ByteBuffer readBuffer = ByteBuffer.wrap(command.getData());
                            readBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            count = (int)readBuffer.getShort();

                            dia = new short[count];
                            for(i=0; i<count; i++)
                                dia[i] = readBuffer.getShort();

                            readBuffer.clear();
                        }
                    }
                    catch (RemoteException e1)
                    {

                    }
                }
            }

            // Seven bytes cover the five-byte header plus the count short; each id adds two.
            ByteBuffer buffer = ByteBuffer.allocate(5 + 2 + 2 * count);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putShort((short) (2 + 2 * count));
            buffer.put((byte) 27);
            buffer.putShort(appId);
            buffer.putShort((short)count);

            for (i = 0; i < count; i++)
                buffer.putShort(dia[i]);

            QueueData queueData = new QueueData();
            queueData.data = buffer.array();
            queueData.dataSize = buffer.position();
            AddCommentToQueue(queueData, appId);
        }
    }

    /**
     * Tells the accessory that an app became registered, with a header-only frame of type 2;
     * unknown packages send nothing.
     */
    private void onCommandRequestRegister(String packageName)
    {
        if(D) Log.i(TAG, "onCommandAddShortcut()");

        short appId = getAppId(packageName);
        if(appId < 0)
            return;

        ByteBuffer buffer = ByteBuffer.allocate(5);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short)0);
        buffer.put((byte) 2);
        buffer.putShort(appId);

        QueueData queueData = new QueueData();
        queueData.data = buffer.array();
        queueData.dataSize = buffer.position();
        AddCommentToQueue(queueData, appId);
    }

    /**
     * Same header-only frame, with type 4, for an app leaving the registered list.
     */
    private void onCommandRequestUnregister(String packageName)
    {
        if(D) Log.i(TAG, "onCommandRequestRemoveShortcut()\nPackage name = " + packageName);

        short appId = getAppId(packageName);
        if(appId < 0)
            return;

        ByteBuffer buffer = ByteBuffer.allocate(5);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short)0);
        buffer.put((byte) 4);
        buffer.putShort(appId);

        QueueData queueData = new QueueData();
        queueData.data = buffer.array();
        queueData.dataSize = buffer.position();
        AddCommentToQueue(queueData, appId);
    }

    /**
     * Sent when delivering data to a client fails, as type 6 with length 1 and a single trailing
     * zero byte.
     */
    private void onCommandRequestAppDestroyed(short appId)
    {
        if(D) Log.i(TAG, "onCommandRequestAppDestroyed()\nappid = " + appId);

        //command + appid + destroy type
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short)1);
        buffer.put((byte) 6);
        buffer.putShort(appId);
        buffer.put((byte)0);

        QueueData queueData = new QueueData();
        queueData.data = buffer.array();
        queueData.dataSize = buffer.position();
        AddCommentToQueue(queueData, appId);
    }

    /**
     * Reloads each app's name resource for the new locale and pushes a type 21 frame with the new
     * name, in the same layout as onCommandRequestAppInformation. Apps whose package, meta-data or
     * name resource cannot be found keep their old name and send nothing.
     */
    private void onLocaleChanged()
    {
        short appId;
        String appName;
        int appNameLength;
        byte enabled;

        if(mAppInfo != null)
        {
            PackageManager pm = getPackageManager();
            if (pm == null)
            {
                if (D) Log.d("PluginManager", "PackageManager is null");
            }
            else
            {
                for (int i = mAppInfo.size(); i > 0; i--)
                {
                    ScupAppInfo info = mAppInfo.get(i - 1);
                    ApplicationInfo app;

                    try
                    {
                        app = pm.getApplicationInfo(info.getPackageName(), PackageManager.GET_META_DATA);
                    }
                    catch (PackageManager.NameNotFoundException e1)
                    {
                        continue;
                    }

                    Bundle bundle = app.metaData;
                    if (bundle == null)
                    {
                        if (D) Log.d(TAG, "bundle is null.");
                        continue;
                    }

                    String cuipInfoData = bundle.getString("SAMSUNG_CUP_APP");
                    if (cuipInfoData == null)
                    {
                        if (D) Log.d(TAG, "cuipInfoData is null.");
                        continue;
                    }

                    try
                    {
                        Resources res = pm.getResourcesForApplication(info.getPackageName());

                        appName = cuipInfoData.split(";")[0];
                        int resId = res.getIdentifier(appName, "string", info.getPackageName());
                        if (D) Log.d(TAG, "app name resId : " + resId);

                        try
                        {
                            appName = res.getString(resId);
                            if (appName != null)
                            {
                                info.setAppName(appName);

                                if (D) Log.d(TAG, "app name : " + appName);

                                appId = info.getAppId();
                                appNameLength = appName.length();
                                enabled = (byte) (info.getAppEnabled() ? 1 : 0);

                                // notify the remote side of the localized app name
                                ByteBuffer buffer = ByteBuffer.allocate(5 + 2 + appNameLength * 2);
                                buffer.order(ByteOrder.LITTLE_ENDIAN);

                                buffer.putShort((short) (appNameLength * 2 + 2));
                                buffer.put((byte) 21);
                                buffer.putShort(appId);
                                buffer.put((byte) appNameLength);

                                if (appNameLength > 0)
                                {
                                    try
                                    {
                                        byte[] textByte = appName.getBytes("UTF-16LE");
                                        for (int index = 0; index < textByte.length; index++)
                                            buffer.put(textByte[index]);
                                    }
                                    catch (UnsupportedEncodingException e)
                                    {

                                    }
                                }
                                buffer.put(enabled);

                                QueueData queueData = new QueueData();
                                queueData.data = buffer.array();
                                queueData.dataSize = buffer.position();

                                AddCommentToQueue(queueData, appId);
                            }
                        }
                        catch (Resources.NotFoundException e)
                        {
                        }
                    }
                    catch (PackageManager.NameNotFoundException e2)
                    {
                    }
                }
            }
        }
    }

    /**
     * Scales the icon to the requested size and converts it to RGB_565. Returns a buffer of the
     * RGB_565 pixels followed by the alpha plane of the scaled bitmap, with row padding dropped,
     * and stores the total byte count on info as the icon length. Example: a 48 by 48 icon with
     * alpha and 48-byte alpha rows gives 4608 plus 2304, so 6912 bytes.
     */
    private ByteBuffer convertBitmap(ScupAppInfo info, int iconWidth, int iconHeight)
    {
        Bitmap orgBitmap = info.getIcon();
        Bitmap scaledBitmap;
        Bitmap convertedBitmap = null;
        Bitmap alphaBitmap = null;
        ByteBuffer alphaBuffer;

        scaledBitmap = Bitmap.createScaledBitmap(orgBitmap, iconWidth, iconHeight, true);
        convertedBitmap = scaledBitmap;
        // RGB_565 stores two bytes per pixel and has no alpha, so alpha is taken from the scaled
        // bitmap and sent as a separate plane.
        if(scaledBitmap.getConfig() != Bitmap.Config.RGB_565)
            convertedBitmap = scaledBitmap.copy(Bitmap.Config.RGB_565, scaledBitmap.isMutable());

        // the alpha channel is taken from the scaled bitmap, since RGB_565 has none
        if(scaledBitmap.hasAlpha())
            alphaBitmap = scaledBitmap.extractAlpha();

        int bitmapBufferSize = convertedBitmap.getByteCount();
        if(alphaBitmap != null)
            bitmapBufferSize = bitmapBufferSize + alphaBitmap.getByteCount();

        ByteBuffer buffer = ByteBuffer.allocate(bitmapBufferSize);
        convertedBitmap.copyPixelsToBuffer(buffer);

        if(alphaBitmap != null)
        {
            alphaBuffer = ByteBuffer.allocate(alphaBitmap.getByteCount());
            alphaBitmap.copyPixelsToBuffer(alphaBuffer);

            int alphaWidth = alphaBitmap.getWidth();
            int alphaHeight = alphaBitmap.getHeight();
            int alphaRowBytes = alphaBitmap.getRowBytes();

            // Copies only width bytes of each alpha row, skipping any padding up to getRowBytes;
            // the buffer keeps the full alpha byte count as its size.
            for(int i=0; i<alphaHeight; i++)
                buffer.put(alphaBuffer.array(), i*alphaRowBytes, alphaWidth);
        }

        info.setIconRowBytes(convertedBitmap.getRowBytes());
        info.setIconLength(bitmapBufferSize);

        if(D) Log.d(TAG, "bitmapBufferSize : " + bitmapBufferSize + ", buffer.position() : " + buffer.position());
        return buffer;
    }

    /**
     * Debug dump of an app list; showAll only chooses the header text.
     */
    private void printAppInfo(ArrayList<ScupAppInfo> list, boolean showAll)
    {
        if(D) Log.d(TAG, "******************************************************");
        if(showAll)
            Log.i(TAG, "printAppInfo()");
        else
            Log.i(TAG, "printRegisteredAppInfo()");

        if(list != null)
        {
            int size = list.size();

            if (D) Log.d(TAG, "Total cup app size : " + size);
            for (int i = size; i > 0; i--)
            {
                ScupAppInfo info = list.get(i - 1);
                if (info != null)
                {
                    if (D) Log.d(TAG,
                            "Package Name : " + info.getPackageName() + ", App name : " + info.getAppName() + ", App Id : " + info.getAppId() +
                                    ", App type : " + info.getAppType() + ", Service name : " + info.getServiceName());
                }
            }
        }
        else
        {
            if(D) Log.d(TAG, "Total cup app size : 0");
        }

        if(D) Log.d(TAG, "******************************************************");
    }

    /**
     * Debug dump of every repository key, sorted by which suffix the key contains.
     */
    private void printRepositoryInfo()
    {
        String keyName;
        Map<String, ?> keys;

        if(D) Log.d(TAG, "######################################################");
        if(D) Log.i(TAG, "printRepositoryInfo()");

        if(mRepository == null)
        {
            if(D) Log.e(TAG, "mRepository is null.");
        }
        else
        {
            keys = mRepository.getAll();

            for (Map.Entry<String, ?> entry : keys.entrySet())
            {
                keyName = entry.getKey();
                if (keyName.contains(SUFFIX_PACKAGE_NAME))
                {
                    if (D)
                        Log.d(TAG, "Package name : " + mRepository.readPackageName(keyName));
                }
                else if (keyName.contains(SUFFIX_APP_ID))
                {
                    if (D) Log.d(TAG, "App id : " + mRepository.readAppId(keyName));
                }
                else if(keyName.contains(SUFFIX_APP_REGISTERED))
                {
                    if (D) Log.d(TAG, "App visibility : " + mRepository.readAppRegistered(keyName));
                }
                else if(keyName.contains(SUFFIX_APP_ENABLED))
                {
                    if (D) Log.d(TAG, "App enabled : " + mRepository.readAppEnabled(keyName));
                }
                else if(keyName.equals(PREF_APP_ID_COUNTER))
                {
                    if (D) Log.d(TAG, "App enabled : " + mRepository.readIntProperty(PREF_APP_ID_COUNTER, 0));
                }
                else
                {
                    if (D) Log.e(TAG, "Invalid key value.");
                }
            }
        }

        if(D) Log.d(TAG, "######################################################");
    }

    /**
     * Queues a frame for QueueThread under the service lock. The frame is joined onto the last
     * queued entry when the pair stays under MAX_SEND_MOUNT, and queued on its own otherwise.
     * Example: a 20000-byte entry and a 9000-byte frame merge into 29000 bytes, while a 12000-byte
     * frame would make 32000 and is queued separately.
     */
    private void AddCommentToQueue(QueueData data, short appId)
    {
        synchronized (this)
        {
            // onDestroy sets queue to null under the same lock, so frames that arrive after
            // shutdown are dropped here.
            if (queue == null)
                return;

            synchronized (queue)
            {
                // merge the new data into the last queued item when both fit into one send.
                QueueData queueData = queue.pollLast();
                if (queueData != null)
                {
                    if (data.dataSize + queueData.dataSize < MAX_SEND_MOUNT)
                    {
                        byte[] allData = new byte[queueData.dataSize + data.dataSize];
                        System.arraycopy(queueData.data, 0, allData, 0, queueData.dataSize);
                        System.arraycopy(data.data, 0, allData, queueData.dataSize, data.dataSize);

                        queueData.dataSize += data.dataSize;
                        queueData.data = allData;

                        queue.add(queueData);
                        // Cancels the increment below, so a merge does not count toward the next
                        // check packet.
                        frequencyQueue -= 1;
                    }
                    // otherwise queue both separately.
                    else
                    {
                        queue.add(queueData);
                        queue.add(data);
                    }
                }
                else
                {
                    queue.add(data);
                }
            }
            frequencyQueue += 1;

            // On every fifth counted entry, a type 52 check packet carrying the caller's app id is
            // appended; QueueThread counts it against MAX_REQUEST_QUEUE when sent.
            if (frequencyQueue == FREQUENCY_CHECK_QUEUE)
            {
                //add to check queue packet
                frequencyQueue = 0;
                ByteBuffer buffer = ByteBuffer.allocate(5);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) 0);
                buffer.put((byte) 52);
                buffer.putShort(appId);

                // if communicator already closed, returns
                if (mCom == null)
                {
                    if (D) Log.e(TAG, "Connection is already closed");
                    return;
                }

                QueueData queueData = new QueueData();
                queueData.data = buffer.array();
                queueData.dataSize = buffer.position();
                queueData.isCheckQueue = true;

                synchronized (queue)
                {
                    queue.add(queueData);
                }
            }

            // Wakes the sender even when no check packet was added; the thread rechecks its own
            // conditions.
            queueThread.wakeUp();
        }
    }

    /*
     * Event listener for communicator
     */
    private final ScupSessionManager.OnCommandListener mOnCommand = new ScupSessionManager.OnCommandListener()
    {
        // Dispatches one incoming frame on its command byte. Type 0 forwards the payload to the
        // client that owns the app id. The listed request types go to their handlers, 53
        // acknowledges a check packet, and all other types are ignored. The whole array length is
        // reported as consumed in every case.
        @Override
        public int onCommand(byte[] data, int size)
        {
            // data length(2) + command type(1) + app id(2) + data
            if(D) Log.i(TAG, "onCommand()");

            byte command;
            short appId, bufferSize;
            IcupIPCCallback client;
            ByteBuffer readBuffer;

            readBuffer = ByteBuffer.wrap(data);
            readBuffer.order(ByteOrder.LITTLE_ENDIAN);
            command = getCommandType(readBuffer);

            if(D) Log.d(TAG, "received command : " + command);

            switch (command)
            {
                case 0:
                    bufferSize = getDataLength(readBuffer);
                    appId = getAppId(readBuffer);
                    client = findClientCallback(appId);
                    if (client != null)
                    {
                        if (D) Log.d(TAG, "buffer size : " + bufferSize + " app id : " + appId);

                        // Copies length minus two bytes, starting right after the five-byte
                        // header, into the payload handed to the client.
                        byte[] buffer = new byte[bufferSize - 2];
                        System.arraycopy(data, 5, buffer, 0, bufferSize - 2);

                        ScupIPCCommand ipccmd = new ScupIPCCommand();
                        ipccmd.setPackageName("cupservice");
                        ipccmd.setCommand(0);
                        ipccmd.setData(buffer, buffer.length);

                        try
                        {
                            client.onCommandReceive(ipccmd);
                        }
                        catch (Exception e)
                        {
                            if (D) Log.e(TAG, "Error sending data to app ");
                            // Any failure delivering to the client is reported to the accessory as
                            // the app being destroyed.
                            onCommandRequestAppDestroyed(appId);
                        }
                    }
                    break;
                case 16:
                    onCommandRequestHandShake(readBuffer);
                    break;
                case 18:
                    onCommandRequestIDList();
                    break;
                case 20:
                    onCommandRequestAppInformation(readBuffer);
                    break;
                case 22:
                    onCommandRequestAppIcon(readBuffer);
                    break;
                case 50:
                    onCommandRequestChangeEnable(readBuffer);
                    break;
                case 26:
                    onCommandRequestDialogList(readBuffer);
                    break;
                case 24:
                    onCommandRequestAliveAppList();
                    break;
                case 48:
                    onCommandRequestInvokeRemote(readBuffer);
                    break;
                case 53:
                    // Each acknowledgement frees one check-packet slot, never going below zero,
                    // and the wake lets a paused sender resume.
                    synchronized (queue)
                    {
                        if(countResQueue > 0)
                            countResQueue--;
                    }
                    queueThread.wakeUp();
                    break;
                default:
                    break;
            }
            return data.length;
        }

        // On a new link, resets the flow counters and drops frames queued for the previous link.
        // It then wakes the sender and sends the connect message to every client that has a
        // callback; setCallback sends the same message to clients that arrive later.
        @Override
        public int onConnect()
        {
            if(D) Log.i(TAG, "Communicator is connected.");

            if(mAppInfo != null)
            {
                frequencyQueue = 0;
                synchronized (queue)
                {
                    countResQueue = 0;
                    queue.clear();
                }
                queueThread.wakeUp();

                ScupIPCCommand msg = new ScupIPCCommand(-2147483647, null, 0);
                IcupIPCCallback callback;
                ScupAppInfo info;

                for(int i=mAppInfo.size(); i>0; i--)
                {
                    info = mAppInfo.get(i-1);
                    callback = info.getCallback();

                    if(callback != null)
                    {
                        try
                        {
                            callback.onCommandReceive(msg);
                        }
                        catch (RemoteException e1)
                        {
                            if(D) Log.e(TAG, "Fail to send message. The client is dead. Remove it from the list.");
                        }
                    }
                }
            }

            return 0;
        }

        // Mirrors onConnect: clears pending frames and counters so nothing stale goes out on the
        // next link, and sends each client the disconnect message. The sender is not woken, since
        // it waits while the link is down.
        @Override
        public int onDisconnect()
        {
            if(D) Log.i(TAG, "onDisconnect()");
            if(D) Log.d(TAG, "Communicator is disconnected.");

            if(mAppInfo != null)
            {
                frequencyQueue = 0;
                synchronized (queue)
                {
                    countResQueue = 0;
                    queue.clear();
                }

                ScupIPCCommand msg = new ScupIPCCommand(-2147483646, null, 0);
                IcupIPCCallback callback;
                ScupAppInfo info;

                for(int i=mAppInfo.size(); i>0; i--)
                {
                    info = mAppInfo.get(i-1);
                    callback = info.getCallback();

                    if(callback != null)
                    {
                        try
                        {
                            callback.onCommandReceive(msg);
                        }
                        catch (RemoteException e1)
                        {
                            if(D) Log.e(TAG, "Fail to send message. The client is dead. Remove it from the list.");
                        }
                    }
                }
            }
            return 0;
        }
    };

    /**
     * True when packageName is an app that runs as the binder's caller, so a client acts only in
     * its own name.
     */
    private boolean isCallerPackage(String packageName)
    {
        String[] packages = getPackageManager().getPackagesForUid(Binder.getCallingUid());
        return packages != null && Arrays.asList(packages).contains(packageName);
    }

    /**
     * Binder API for client apps. Its calls run on binder threads, concurrently with the accessory
     * callbacks. sendCommand and setCallback act only for packages that run under the caller's
     * uid.
     */
    IcupIPCInterface.Stub mIPCBinder = new IcupIPCInterface.Stub()
    {
        // Returns 1 when a command is accepted, and -1 for data from an app that is not registered
        // and enabled, or when the link is down. Command 10 returns the registered flag as 1 or 0.
        // Unknown packages or command types return 0.
        @Override
        public int sendCommand(ScupIPCCommand command) throws android.os.RemoteException
        {
            int returnValue = 0;

            if(D) Log.i(TAG, "sendCommand()");
            String packageName = command.getPackageName();
            if(packageName != null && isCallerPackage(packageName))
            {
                ScupAppInfo info = findAppInfo(packageName);
                if(info != null)
                {
                    int cmd = command.getCommand();
                    if(cmd == 0)
                    {
                        if(D) Log.d(TAG, "command type : COMMAND_DATA");

                        // Data is framed only for apps that are both registered and enabled; the
                        // accessory changes the enabled flag through command 50.
                        if (!info.getAppRegistered() || info.getAppEnabled() == false)
                        {
                            if (D)
                                Log.i(TAG, "App registered : " + info.getAppRegistered() + ", App enabled : " + info.getAppEnabled());
                            return -1;
                        }

                        byte[] data = command.getData();
                        int length = data.length;

                        ByteBuffer buffer = ByteBuffer.allocate(length + 5);
                        buffer.order(ByteOrder.LITTLE_ENDIAN);

                        // The length field here is the payload length alone, and the app id comes
                        // from the stored entry rather than from the client.
                        buffer.putShort((short) length);
                        buffer.put((byte) 0);
                        buffer.putShort(info.getAppId());
                        buffer.put(data, 0, length);

                        if (D) Log.d(TAG, "Send data length : " + length + "data.length : " + data.length);

                        // if communicator already closed, returns
                        if (mCom == null || mCom.isConnected() == false)
                        {
                            if(D) Log.e(TAG, "Connection is already closed");
                            return -1;
                        }

                        QueueData queueData = new QueueData();
                        queueData.data = buffer.array();
                        queueData.dataSize = buffer.position();
                        AddCommentToQueue(queueData, info.getAppId());
                    }
                    else if(cmd == 2)
                    {
                        if(D) Log.d(TAG, "command type : COMMAND_REQ_REGISTER");

                        // Registering also re-enables the app, persists the flag, and notifies the
                        // accessory with a type 2 frame.
                        info.setAppRegistered(true);
                        info.setAppEnabled(true);

                        addRegisteredAppInfo(info);
                        mRepository.writeAppRegistered(packageName + SUFFIX_APP_REGISTERED, true);

                        onCommandRequestRegister(packageName);
                    }
                    else if(cmd == 4)
                    {
                        if(D) Log.d(TAG, "command type : COMMAND_REQ_UNREGISTER");

                        // Unregistering leaves the enabled flag unchanged.
                        info.setAppRegistered(false);

                        removeRegisteredaAppInfo(info);
                        mRepository.writeAppRegistered(packageName + SUFFIX_APP_REGISTERED, false);

                        onCommandRequestUnregister(packageName);
                    }
                    else if(cmd == 27)
                    {
                        if(D) Log.d(TAG, "command type : COMMAND_RES_DIALOGLIST");

                        byte[] data = command.getData();
                        int length = data.length;

                        ByteBuffer buffer = ByteBuffer.allocate(length + 5);
                        buffer.order(ByteOrder.LITTLE_ENDIAN);

                        // Frames the client's dialog list with type 27 for the accessory. Unlike
                        // data, it is queued while mCom exists even if the link is down.
                        buffer.putShort((short) length);
                        buffer.put((byte) 27);
                        buffer.putShort(info.getAppId());
                        buffer.put(data, 0, length);

                        if (D) Log.d(TAG, "Send data length : " + length + "data.length : " + data.length);

                        // if communicator already closed, returns
                        if (mCom == null)
                        {
                            if(D) Log.e(TAG, "Connection is already closed");
                            return returnValue;
                        }

                        QueueData queueData = new QueueData();
                        queueData.data = buffer.array();
                        queueData.dataSize = buffer.position();
                        AddCommentToQueue(queueData, info.getAppId());
                    }
                    else if (cmd == 10)
                    {
                        if(D) Log.d(TAG, "command type : COMMAND_REQ_UNREGISTER");
                        returnValue = info.getAppRegistered() ? 1 : 0;
                        return returnValue;
                    }
                    else
                    {
                        if(D) Log.e(TAG, "Invalid command type.");
                        return returnValue;
                    }
                    returnValue = 1;
                }
            }
            return returnValue;
        }

        // Attaches the callback, while holding the mAppInfo lock, to every entry of the calling
        // package; a null callback clears it. When the link is already up, the client at once gets
        // the same connect message that onConnect sends.
        @Override
        public void setCallback(IcupIPCCallback cb, String pkgname)
                throws android.os.RemoteException
        {
            if (D) Log.i(TAG, "setCallback from " + pkgname);
            if (!isCallerPackage(pkgname))
                return;

            synchronized (mAppInfo)
            {
            for (int i = 0; i < mAppInfo.size(); i++)
            {
                ScupAppInfo info = mAppInfo.get(i);
                if (info == null)
                    continue;

                if (info.getPackageName().compareTo(pkgname) == 0)
                {
                    if (D) Log.d(TAG, "found app id = " + info.getAppId());

                    info.setCallback(cb);
                    try
                    {
                        if (mCom != null && mCom.isConnected() == true)
                        {
                            if (cb != null)
                            {
                                ScupIPCCommand msg = new ScupIPCCommand(-2147483647, null, 0);
                                cb.onCommandReceive(msg);
                            }
                        }
                    }
                    catch (RemoteException e)
                    {
                        if(D) Log.e(TAG, "Fail to send message. The client is dead. Remove it from the list.");
                    }
                }
            }
            }

        }

        // Returns the named property from the last handshake as text; a name that matches none of
        // the branches returns the initial value of ret.
        @Override
        public String getRemoteDeviceFeature(String feature) throws RemoteException
        {
            String ret = "";

            if(feature.compareTo("WIDTH") == 0)
                ret = Float.toString(mRemoteDeviceFeature.getWidth());
            else if(feature.compareTo("HEIGHT") == 0)
                ret = Float.toString(mRemoteDeviceFeature.getHeight());
            else if(feature.compareTo("WIDTHPIXEL") == 0)
                ret = Integer.toString(mRemoteDeviceFeature.getWidthPixel());
            else if(feature.compareTo("HEIGHTPIXEL") == 0)
                ret = Integer.toString(mRemoteDeviceFeature.getHeightPixel());
            else if(feature.compareTo("DPI") == 0)
                ret = Float.toString(mRemoteDeviceFeature.getDPI());
            else if(feature.compareTo("DIALOGSIZELIMIT") == 0)
                ret = Integer.toString(mRemoteDeviceFeature.getDialogSizeLimit());
            else if(feature.compareTo("VERSIONCODE") == 0)
                ret = Integer.toString(mRemoteDeviceFeature.getVersionCode());
            else if(feature.compareTo("MAJORVERSION") == 0)
                ret = Short.toString(mRemoteDeviceFeature.getMajorVersion());
            else if(feature.compareTo("MINORVERSION") == 0)
                ret = Short.toString(mRemoteDeviceFeature.getMinorVersion());
            else if(feature.compareTo("PATCHVERSION") == 0)
                ret = Short.toString(mRemoteDeviceFeature.getPatchVersion());

            return ret;
        }
    };

    /**
     * Host kinds; only the ordinal of HOST_TYPE_ANDROID is used, as mHostType in the handshake
     * reply.
     */
    enum EHostType
    {
        HOST_TYPE_UNKNOWN,
        HOST_TYPE_ANDROID,
        HOST_TYPE_TIZEN,
        HOST_TYPE_WINDOWS,
        HOST_TYPE_LINUX,
        HOST_TYPE_RESERVED
    }
}
