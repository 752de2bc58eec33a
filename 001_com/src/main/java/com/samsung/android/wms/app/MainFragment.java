/*
 * Runs the main screen for a paired wearable: it checks the stored device and Bluetooth, builds
 * the menu views, and shows or hides entries for two health apps and an app store link. onCreate
 * either shows a blocking notice or calls checkBondedDeivce, and only builds the layout through
 * init when a device address is stored. init starts HealthAppLookupTask, whose background results
 * land in the shealth* fields that setSHealthVisibility and the store-link click handler read
 * later on the UI thread. mConnectionStateReceiver is registered in onResume and unregistered in
 * onPause; while registered it relabels the connection state, toggles menus and updates the device
 * name. Several prompts (Bluetooth enable, quick tutorial, online-help network notices) are cached
 * through WeakReference fields and rebuilt only when the old dialog has been collected.
 */
package com.samsung.android.wms.app;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.app.help.OnlineHelpFragment;
import com.samsung.android.wms.external.Environment;
import com.samsung.android.wms.preference.DeviceProperties;
import com.samsung.android.wms.preference.ServicePreference;
import com.samsung.android.wms.service.ConnectionStateReceiver;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.service.notification.NS.util.Config;
import com.samsung.android.wms.service.support.FunctionChecker;
import com.samsung.android.wms.util.DeviceInfo;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.SHealthStoreAccessCheckingUtil;
import com.samsung.android.wms.util.SHealthVersionUtil;
import com.samsung.android.wms.util.SysInfo;
import com.samsung.android.wms.util.ThemedToast;

import java.lang.ref.WeakReference;

/**
 * Also acts as the click listener for the views passed to bindViewToActivity, turning each click
 * into a showContent call for the fragment class stored in the view's tag.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = MainFragment.class.getSimpleName();
    public static Context mContext = null;

    /**
     * Passed as the second argument to SHealthStoreAccessCheckingUtil.setSHealthAvailabilityInfo
     * when HealthAppLookupTask probes the lite package.
     */
    public static final int FITNESS_WITH_GEAR = 2;
    /**
     * Passed as the second argument to setSHealthAvailabilityInfo when HealthAppLookupTask probes
     * SHEALTH_PACKAGENAME.
     */
    public static final int SHEALTH_FOR_GEAR = 1;
    public static final int SHEALTH_NOT_SUPPORTED = 0;
    public static final String MULTI_CONNECTION_CHECK_DB = "connected_wearable";
    public static final String MULTI_CONNECTION_CHECK_DEVICE_NAME = "connected_wearable_device_name";
    public static final String MULTI_CONNECTION_GEAR1 = "Gear1";
    public static final String MULTI_CONNECTION_GEAR2 = "Gear2";
    public static final String MULTI_CONNECTION_GEAR3 = "Gear 3";
    public static final String MULTI_CONNECTION_WINGTIP = "Wingtip";
    public static final String MULTI_CONNECTION_GEARFIT = "Gear Fit";
    public static final String MULTI_CONNECTION_GEARS = "Gear S";
    public static final String CONNETED_WEARABLE_DEVICE = "device_fixed_name";
    public static final String CONNECTED_ALIAS_NAME = "connected_wearable_alias_name";

    /**
     * Holds the non-China Bluetooth enable prompt weakly, so it can be shown again while alive and
     * is rebuilt once collected.
     */
    private WeakReference<PopupDialog> mBluetoothEnableDialogRef;

    private BluetoothAdapter mBluetoothAdapter;

    private WeakReference<Context> mContextRef;

    /**
     * Written by HealthAppLookupTask.doInBackground and read on the UI thread by
     * setSHealthVisibility and the store-link click handler; false until the lookup finishes.
     */
    private boolean shealthExistFlag = false;
    private boolean shealthLiteExistFlag = false;
    private boolean asyncTaskFinishFlag = false;
    /**
     * Starts at SHEALTH_INIT_EXIST_VALUE (-1), so code that runs before the lookup finishes can
     * tell "unknown" apart from SHEALTH_NOT_EXIST (0).
     */
    private int shealthSetupFlag = -1;
    /**
     * Stays at -1 whenever the full package is found, because doInBackground only probes the lite
     * package when the full one is missing.
     */
    private int shealthLiteSetupFlag = -1;

    private View mDisplaySectionView;
    private View mHomescreenView;
    private View mNotificationsView;
    private View mSHealthMainView;
    private View mSHealthLiteMainView;
    private View mSHealthView;
    private View mSHealthStoreLinkMainView;
    private View mSHealthSettingButton;
    private View mSettingsView;
    private View mAppConnectView;
    private View mPairedView;
    private WeakReference<PopupDialog> mSHealthNoticePopupDialogRef;
    private WeakReference<PopupDialog> mQuickTutorialDialogRef;
    private WeakReference<PopupDialog> mNetworkConnectionPopupDialogRef;
    private WeakReference<PopupDialog> mMobileNetworkConnectionDialogRef;

    private TextView mDeviceNameText;
    private TextView mConnetionStateText;
    private TextView mTv_SHealthStoreLink;
    private static final String WMS_QUICK_TUTORIAL = "WMS_QUICK_TUTORIAL";
    private static final String SHEALTHLITE_PACKAGENAME = "com.sec.android.app.shealthlite";
    private static final String SHEALTH_PACKAGENAME = "com.sec.android.app.shealth";
    private static final int SHEALTH_NOT_EXIST = 0;
    private static final int SHEALTH_EXIST = 1;
    private static final int SHEALTH_LITE_NOT_EXIST = 0;
    private static final int SHEALTH_LITE_EXIST = 1;
    private static final int SHEALTH_INIT_EXIST_VALUE = -1;
    private static final int SHEALTH_LITE_INIT_EXIST_VALUE = -1;

    /**
     * Set once in onCreate; onResume skips all Bluetooth checks while this is false.
     */
    private boolean mIsManagerAvailable;
    /**
     * Stops showBTEnablePopup from launching the system enable request more than once per resume;
     * onPause clears it and onActivityResult sets it on cancel.
     */
    private boolean mBtCheckFlag;
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_CONNECT_NEW_WINGTIP = 2;
    public static final String CSC_PATH = "/system/csc/sales_code.dat";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both context fields take the application context, which outlives this fragment's
        // activity.
        mContextRef = new WeakReference<Context>(getContentsActivity().getApplicationContext());
        mContext = getActivity().getApplicationContext();
        mIsManagerAvailable = SysInfo.isManagerAvailable(getActivity());

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBtCheckFlag = false;

        // With no manager available, the screen never builds its layout; the only thing left is
        // this notice, which finishes the activity on any close.
        if (!mIsManagerAvailable) {
            final String deviceName = getString(R.string.default_device_name);

            PopupDialog popupDialog;
            popupDialog = new PopupDialog(
                    this, R.string.notice, R.layout.popup_content_text);
            popupDialog.setCancelable(false);
            popupDialog.setOkButtonVisible(true);
            popupDialog.setCancelButtonVisible(false);
            TextView textView = (TextView) popupDialog.findViewById(R.id.text);
            // The format string receives the same default device name in all three of its
            // arguments.
            textView.setText(getString(R.string.update_unable_to_device_msg, deviceName, deviceName, deviceName));
            popupDialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(final PopupDialog dialog, final int result) {
                    getActivity().finish();
                    return true;
                }
            });
            popupDialog.show();
        } else {
            // checkBondedDeivce returns false after it has already started the device list and
            // finished the activity, so the layout and init run only when a device address is
            // stored.
            if (checkBondedDeivce()) {
                setContentView(R.layout.activity_main);
                init();
            }
        }
    }

    /**
     * Must run after setContentView, since every findViewById below reads views from the
     * activity_main layout.
     */
    private void init() {
        mDeviceNameText = (TextView) findViewById(R.id.text_device_name);
        mConnetionStateText = (TextView) findViewById(R.id.text_connection_state);
        mTv_SHealthStoreLink = (TextView) findViewById(R.id.tv_health_store_link);

        mPairedView = findViewById(R.id.paired);
        mHomescreenView = findViewById(R.id.homescreen);
        mNotificationsView = findViewById(R.id.notifications);
        mSettingsView = findViewById(R.id.settings);
        mDisplaySectionView = findViewById(R.id.display);
        mSHealthMainView = findViewById(R.id.s_health);
        mSHealthView = findViewById(R.id.s_health_button);
        mSHealthSettingButton = findViewById(R.id.s_health_setting);
        mSHealthLiteMainView = findViewById(R.id.s_healthlite);
        mSHealthStoreLinkMainView = findViewById(R.id.s_health_store_link);
        mAppConnectView = findViewById(R.id.app_connect);

        mSHealthSettingButton.setOnClickListener(mSHealthSettingButtonClickListener);
        mSHealthView.setOnClickListener(mSHealthViewClickListener);
        mSHealthLiteMainView.setOnClickListener(mSHealthLiteViewClickListener);
        mSHealthStoreLinkMainView.setOnClickListener(mSHealthStoreLinkViewClickListener);
        mAppConnectView.setOnClickListener(mAppConnectClickListener);
        findViewById(R.id.help).setOnClickListener(mHelpClickListener);

        // Each of these four views gets the fragment class as its tag, and onClick later opens
        // that fragment.
        bindViewToActivity(mPairedView, PairedWingtipFragment.class);
        bindViewToActivity(mHomescreenView, HomeScreenFragment.class);
        bindViewToActivity(mNotificationsView, NotificationsFragment.class);
        bindViewToActivity(mSettingsView, SettingsFragment.class);

        final String deviceName = getString(R.string.default_device_name);
        // Placeholder name until onDeviceNameReceived supplies the connected device's name or
        // alias.
        mDeviceNameText.setText(deviceName);

        // Runs on every init, and shows the tutorial until the user saves the do-not-show-again
        // choice.
        checkQuickTutorial();

        setHasOptionsMenu(true);

        // The "" argument is ignored by doInBackground; the task only fills the shealth* fields
        // and then refreshes visibility on the UI thread.
        final HealthAppLookupTask lookupTask = new HealthAppLookupTask();
        lookupTask.execute("");
    }

    /**
     * Probes app availability off the UI thread, then applies the result on the UI thread in
     * onPostExecute.
     */
    public class HealthAppLookupTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(final String... arg0) {

            boolean fullAppAvailable = false;
            // The lite package is probed only when this returns false, so at most one of the two
            // availability flags ends up true.
            shealthExistFlag = SHealthStoreAccessCheckingUtil.setSHealthAvailabilityInfo(
                    SHEALTH_PACKAGENAME, SHEALTH_FOR_GEAR, true);

            Logger.d(TAG, "SHealth exist in apps flag : " + shealthExistFlag);
            if (!shealthExistFlag) {
                shealthSetupFlag = SHEALTH_NOT_EXIST;

                shealthLiteExistFlag = SHealthStoreAccessCheckingUtil.setSHealthAvailabilityInfo(
                        SHEALTHLITE_PACKAGENAME, FITNESS_WITH_GEAR, true);

                Logger.d(TAG, "SHealthLite exist in apps flag : " + shealthLiteExistFlag);
                if (!shealthLiteExistFlag) {
                    // Example: full app unavailable and lite unavailable leaves shealthSetupFlag 0
                    // and shealthLiteSetupFlag 0, which onPostExecute treats as "hide the store
                    // link".
                    shealthLiteSetupFlag = SHEALTH_LITE_NOT_EXIST;
                } else {
                    shealthLiteSetupFlag = SHEALTH_LITE_EXIST;
                }
            } else {
                shealthSetupFlag = SHEALTH_EXIST;
                fullAppAvailable = true;
            }
            // True only when the full package is available; onPostExecute ignores this value and
            // reads the fields instead.
            return fullAppAvailable;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            Logger.d(TAG, "Finish HealthAppLookupTask");
            asyncTaskFinishFlag = true;

            if ((shealthSetupFlag == SHEALTH_INIT_EXIST_VALUE)
                    && (shealthLiteSetupFlag == SHEALTH_LITE_INIT_EXIST_VALUE)) {
                // Both hidden branches clear the store link before setSHealthVisibility runs,
                // which can still make it visible again from the availability flags.
                mSHealthStoreLinkMainView.setVisibility(View.GONE);
            } else if ((shealthSetupFlag == SHEALTH_NOT_EXIST)
                    && (shealthLiteSetupFlag == SHEALTH_LITE_NOT_EXIST)) {
                mSHealthStoreLinkMainView.setVisibility(View.GONE);
            }

            // Re-runs the installed-package checks now that the availability flags and setup flags
            // are filled in.
            setSHealthVisibility();
        }
    }

    @Override
    protected void onServiceBound(final IServiceInterface serviceInterface) {
        super.onServiceBound(serviceInterface);
        // Asks the service for the current connection state as soon as it is bound;
        // onServiceInterfaceReady issues the same request.
        serviceInterface.requestConnectionState();
    }

    private void startSHealth() {
        final PackageManager pm = getActivity().getPackageManager();
        try {
            // The returned name is only logged; the launch below always targets
            // SHEALTH_PACKAGENAME.
            final String pkgName = SHealthVersionUtil.returnPackageName(pm);
            Logger.d(TAG, "Returned PackgageName : " + pkgName);

            // Throws NameNotFoundException when the package is absent, which skips the launch and
            // only logs.
            final PackageInfo shPackageInfo = pm.getPackageInfo(SHEALTH_PACKAGENAME,
                    PackageManager.GET_SIGNATURES);
            final String verAppName = shPackageInfo.versionName;
            Logger.d(TAG, "Version AppName : " + verAppName);

            final Intent intent = pm.getLaunchIntentForPackage(SHEALTH_PACKAGENAME);
            startActivity(intent);
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.w(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same flow as startSHealth for the lite package: a missing package is logged and nothing is
     * launched.
     */
    private void startSHealthLite() {
        final PackageManager pm = getActivity().getPackageManager();
        try {
            final PackageInfo shPackageInfo = pm.getPackageInfo(SHEALTHLITE_PACKAGENAME,
                    PackageManager.GET_SIGNATURES);
            final String verAppName = shPackageInfo.versionName;
            Logger.d(TAG, "Version AppName : " + verAppName);

            final Intent intent = pm.getLaunchIntentForPackage(SHEALTHLITE_PACKAGENAME);
            startActivity(intent);
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.w(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    private void connectSHealthLiteStore() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("samsungapps://ProductDetail/" + SHEALTHLITE_PACKAGENAME));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Logger.w(TAG, "SamsungApps is not existed");
        }
    }

    /**
     * Same as connectSHealthLiteStore but for SHEALTH_PACKAGENAME; chosen by the store-link click
     * handler when shealthExistFlag is true.
     */
    private void connectSHealthStore() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("samsungapps://ProductDetail/" + SHEALTH_PACKAGENAME));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Logger.w(TAG, "SamsungApps is not existed");
        }
    }

    /**
     * Reuses the cached dialog while the weak reference still holds it; the finish listener is
     * attached only when the dialog is built here.
     */
    private void showSHealthNoticePopupDiaog() {
        if (mSHealthNoticePopupDialogRef == null || mSHealthNoticePopupDialogRef.get() == null) {
            final PopupDialog dialog = new PopupDialog(this, R.string.notice, R.layout.popup_content_text);
            mSHealthNoticePopupDialogRef = new WeakReference<PopupDialog>(dialog);

            dialog.setOkButtonVisible(true);
            dialog.setOkButtonText(R.string.ok);

            final TextView descText = (TextView) dialog.findViewById(R.id.text);
            descText.setText(getString(R.string.s_health_profile_notice));

            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(final PopupDialog dialog, final int result) {
                    // A result of -1 launches the full app; any other result just dismisses.
                    if (result == -1) {
                        startSHealth();
                    } else {
                        dialog.dismiss();
                    }
                    return true;
                }
            });
        }
        mSHealthNoticePopupDialogRef.get().show();
    }

    /**
     * Returns true only when the lite package exists and its versionName starts with '1'. Example:
     * "1.4.2" gives true, "2.0.1" gives false.
     */
    private boolean checkInstalledSHealthLite() {
        final PackageManager packageManager = getContentsActivity().getPackageManager();
        try {
            packageManager.getApplicationInfo(SHEALTHLITE_PACKAGENAME,
                    PackageManager.GET_META_DATA);

            final PackageInfo shPackageInfo = packageManager.getPackageInfo(
                    SHEALTHLITE_PACKAGENAME, PackageManager.GET_SIGNATURES);
            final String verName = shPackageInfo.versionName;
            // An empty or null versionName makes this throw, and the generic catch below turns
            // that into false.
            if (verName.charAt(0) == '1') {
                Logger.d(TAG, "SHealthLite is installed");
            } else {
                Logger.d(TAG, "SHealthLite is not installed");
                return false;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            // S Health is not installed.
            Logger.d(TAG, "SHealthLite is not installed");
            return false;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Only a missing com.android.vending package yields false; any other exception is printed and
     * still falls through to true.
     */
    private boolean checkInstalledGooglePlay() {
        final PackageManager packageManager = getContentsActivity().getPackageManager();
        try {
            packageManager.getApplicationInfo(
                    "com.android.vending",
                    PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.d(TAG, "SHealthService is not installed");
            return false;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Like checkInstalledGooglePlay: false only on NameNotFoundException, true on success or any
     * other exception.
     */
    private boolean checkInstalledSHealthService() {
        final PackageManager packageManager = getContentsActivity().getPackageManager();
        try {
            packageManager.getApplicationInfo(
                    "com.sec.android.service.health",
                    PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            // S Health is not installed.
            Logger.d(TAG, "SHealthService is not installed");
            return false;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns true only when the full package exists and its versionName starts with '3'. Example:
     * "3.5.0" gives true, "4.1.0" gives false.
     */
    private boolean checkInstalledSHealth() {
        final PackageManager pm = getContentsActivity().getPackageManager();
        try {
            pm.getApplicationInfo(SHEALTH_PACKAGENAME,
                    PackageManager.GET_META_DATA);

            final PackageInfo shPackageInfo = pm.getPackageInfo(SHEALTH_PACKAGENAME,
                    PackageManager.GET_SIGNATURES);
            final String verName = shPackageInfo.versionName;
            Logger.d(TAG, "checkInstalledSHealth verName : " + verName);

            // Logged only; the version check below uses SHEALTH_PACKAGENAME's own version name.
            final String pkgName = SHealthVersionUtil.returnPackageName(pm);
            Logger.d(TAG, "checkInstalledSHealth packageName : " + pkgName);
            if (verName.charAt(0) == '3') {
                Logger.d(TAG, "SHealth is installed");
            } else {
                Logger.d(TAG, "SHealth is not installed");
                return false;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Shows or hides the four connection-dependent menu sections together; onConnectionChanged
     * passes VISIBLE when connected and GONE otherwise.
     */
    public void setMenusVisiblility(final int visibility) {
        mHomescreenView.setVisibility(visibility);
        mNotificationsView.setVisibility(visibility);
        mSettingsView.setVisibility(visibility);
        mDisplaySectionView.setVisibility(visibility);
    }

    /**
     * Decides which of the three health entries shows. It runs from HealthAppLookupTask.onPostExecute and
     * from every phone connection change. Each check here hits PackageManager again, so a package
     * installed or removed meanwhile is picked up. A mass platform hides all three entries
     * whatever is installed.
     */
    private void setSHealthVisibility() {

        // Outcome of the chain below: whenever checkInstalledSHealth passes, the main entry shows
        // and the lite entry and store link hide, whatever the other checks return.
        if (Environment.isMassPlatform()) {
            mSHealthLiteMainView.setVisibility(View.GONE);
            mSHealthMainView.setVisibility(View.GONE);
            mSHealthStoreLinkMainView.setVisibility(View.GONE);

        } else if (checkInstalledSHealth() && checkInstalledSHealthLite()
                && checkInstalledSHealthService() && Config.isSamsungDevice()) {
            mSHealthLiteMainView.setVisibility(View.GONE);
            mSHealthMainView.setVisibility(View.VISIBLE);
            mSHealthStoreLinkMainView.setVisibility(View.GONE);
        } else if (checkInstalledSHealth() && !checkInstalledSHealthLite()
                && checkInstalledSHealthService() && Config.isSamsungDevice()) {
            mSHealthLiteMainView.setVisibility(View.GONE);
            mSHealthMainView.setVisibility(View.VISIBLE);
            mSHealthStoreLinkMainView.setVisibility(View.GONE);
        } else if (checkInstalledSHealth() && !checkInstalledSHealthLite()) {
            mSHealthLiteMainView.setVisibility(View.GONE);
            mSHealthMainView.setVisibility(View.VISIBLE);
            mSHealthStoreLinkMainView.setVisibility(View.GONE);
        } else if (checkInstalledSHealth() && checkInstalledSHealthLite()) {
            mSHealthLiteMainView.setVisibility(View.GONE);
            mSHealthMainView.setVisibility(View.VISIBLE);
            mSHealthStoreLinkMainView.setVisibility(View.GONE);
        } else if (!checkInstalledSHealth() && checkInstalledSHealthLite()) {
            // Only reached with the full app failing its check and the lite app passing it, so the
            // lite entry is the one shown.
            mSHealthLiteMainView.setVisibility(View.VISIBLE);
            mSHealthMainView.setVisibility(View.GONE);
            mSHealthStoreLinkMainView.setVisibility(View.GONE);
        } else if (!checkInstalledSHealth() && !checkInstalledSHealthLite()) {
            // Neither app passes its version check, so the store link decides visibility from
            // HealthAppLookupTask's results.
            mSHealthLiteMainView.setVisibility(View.GONE);
            mSHealthMainView.setVisibility(View.GONE);

            // The full store takes precedence; the lite store label is used only when the full app
            // was not available but the lite one was.
            if (shealthExistFlag) {
                // s health
                mSHealthStoreLinkMainView.setEnabled(true);
                mTv_SHealthStoreLink.setText(R.string.s_health_title);
                mSHealthStoreLinkMainView.setVisibility(View.VISIBLE);
                Logger.d(TAG, "SHealth store will be connected");
            } else if (shealthLiteExistFlag) {
                // fitness
                mSHealthStoreLinkMainView.setEnabled(true);
                mTv_SHealthStoreLink.setText(R.string.fitness);
                mSHealthStoreLinkMainView.setVisibility(View.VISIBLE);
                Logger.d(TAG, "SHealthLite store will be connected");
            } else if ((shealthSetupFlag == SHEALTH_NOT_EXIST)
                    && (shealthLiteSetupFlag == SHEALTH_LITE_NOT_EXIST)) {
                // gone
                Logger.d(TAG, "SHealth menu will be gone");
            } else {
                // Reached when neither app passes its check, neither availability flag is true,
                // and the setup flags are not both NOT_EXIST. Until HealthAppLookupTask has finished they
                // are still -1, so a connection change that arrives first shows the store link
                // disabled.
                mSHealthStoreLinkMainView.setVisibility(View.VISIBLE);
                mSHealthStoreLinkMainView.setEnabled(false);
            }
        }
    }

    /**
     * Reads the global airplane-mode setting: any nonzero value counts as on, and any exception
     * while reading counts as off.
     */
    private boolean isAirPlaneMode() {
        boolean isOnAirPlane = false;
        try {
            final int status = Settings.Global.getInt(getContentsActivity().getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0);
            if (status != 0) {
                isOnAirPlane = true;
            }
        } catch (final Exception exception) {
        }
        return isOnAirPlane;
    }

    @Override
    public void onResume() {
        // Registered before super.onResume and unregistered in onPause, so connection callbacks
        // only reach this fragment between those two calls.
        mConnectionStateReceiver.register(this);
        super.onResume();
        if (mIsManagerAvailable) {
            // Only when Bluetooth is off does onResume prompt; with Bluetooth on nothing below
            // runs.
            if (!mBluetoothAdapter.isEnabled()) {
                try {
                    if (isAirPlaneMode()) {
                        // In airplane mode the stored address is re-checked first: with none the
                        // device list opens and the activity finishes, otherwise checkBondedDeivce
                        // shows the same enable prompt.
                        checkBondedDeivce();
                    } else {
                        showBluetoothEnableDialog();
                        // The toast appears only if the adapter already reports STATE_ON right
                        // after isEnabled returned false.
                        if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                            ThemedToast.makeText(getContentsActivity(), getString(R.string.bt_turn_on),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (final Exception e) {
                    Logger.w(TAG, e.getMessage(), e);
                }
            }
        }
    }

    private void showBluetoothEnableDialog() {
        // For the "china" release country the system enable request replaces the custom dialog.
        if ("china".equals(Environment.getReleaseCountry())) {
            showBTEnablePopup();
        } else {
            if (mBluetoothEnableDialogRef == null || mBluetoothEnableDialogRef.get() == null) {
                final PopupDialog dialog = new PopupDialog(
                        this, R.string.turn_on_bluetooth, R.layout.popup_content_text);
                mBluetoothEnableDialogRef = new WeakReference<PopupDialog>(dialog);

                dialog.setOkButtonVisible(true);
                dialog.setOkButtonText(R.string.ok);

                final TextView descText = (TextView) dialog.findViewById(R.id.text);
                descText.setText(getString(R.string.turn_on_bluetooth_desc));

                dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                    @Override
                    public boolean onFinished(final PopupDialog dialog, final int result) {
                        // Only result -1 turns Bluetooth on and then re-checks the stored device;
                        // any other result just dismisses.
                        if (result == -1) {
                            if (!mBluetoothAdapter.isEnabled()) {
                                try {
                                    mBluetoothAdapter.enable();
                                    checkBondedDeivce();
                                } catch (final Exception e) {
                                    Logger.w(TAG, e.getMessage(), e);
                                }
                            }
                        } else {
                            dialog.dismiss();
                        }
                        return true;
                    }
                });
            }
            mBluetoothEnableDialogRef.get().show();
        }
    }

    /**
     * Launches the system enable request at most once until onPause clears mBtCheckFlag, so
     * repeated calls in one resume don't stack requests.
     */
    private void showBTEnablePopup() {
        if (!mBluetoothAdapter.isEnabled() && !mBtCheckFlag) {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            mBtCheckFlag = true;
        }
    }

    @Override
    public void onStop() {

        // Only the tutorial dialog is dismissed on stop; the other cached dialogs are left as they
        // are.
        PopupDialog dialog = null;
        if (mQuickTutorialDialogRef != null) {
            dialog = mQuickTutorialDialogRef.get();
        }
        if (dialog != null && !dialog.isDismissed()) {
            dialog.dismiss();
        }

        super.onStop();
    }

    /**
     * The tutorial appears until saveSharedPreference has stored true under "quick_tutorial" in
     * the WMS_QUICK_TUTORIAL preferences.
     */
    private void checkQuickTutorial() {
        final SharedPreferences pref = getActivity().getSharedPreferences(WMS_QUICK_TUTORIAL, 0);
        boolean isCheck = pref.getBoolean("quick_tutorial", false);

        if (!isCheck) {
            showQuickTutorial();
        }
    }

    @Override
    protected void onServiceInterfaceReady(final IServiceInterface serviceInterface) {
        super.onServiceInterfaceReady(serviceInterface);
        // Requests the connection state whenever the interface becomes ready, matching the request
        // in onServiceBound.
        serviceInterface.requestConnectionState();
    }

    /**
     * Returns false only when no device address is stored, after starting the device list and
     * finishing the activity; with an address it returns true even while Bluetooth is still off,
     * after showing the enable prompt.
     */
    private boolean checkBondedDeivce() {
        boolean isPaired = true;

        final String address = DeviceProperties.getDeviceAddress(getActivity());

        if (address == null) {
            final Intent BluetoothDeviceListActivityIntent = new Intent(getActivity(),
                    BluetoothDeviceListActivity.class);
            startActivity(BluetoothDeviceListActivityIntent);
            getActivity().finish();
            isPaired = false;
        } else {

            if (!mBluetoothAdapter.isEnabled()) {
                showBluetoothEnableDialog();
            }
        }
        return isPaired;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_ENABLE_BT results are handled here; a result for
        // REQUEST_CONNECT_NEW_WINGTIP just goes to the superclass call above.
        if (requestCode == REQUEST_ENABLE_BT) {
            // A cancel keeps mBtCheckFlag set, so the system request isn't launched again until
            // the next onPause.
            if (resultCode == Activity.RESULT_CANCELED) {
                mBtCheckFlag = true;
            } else if (resultCode != Activity.RESULT_OK) {
                final Intent startActivityIntent = new Intent(getActivity(), SetupWizardActivity.class);
                startActivity(startActivityIntent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause so that the next onResume may launch the system Bluetooth request
        // again.
        mBtCheckFlag = false;
        mConnectionStateReceiver.unregister(this);
    }

    private final View.OnClickListener mAppConnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View arg0) {
            final Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
            // Launches a market search with no ActivityNotFoundException handling, unlike the
            // store-link helpers.
            marketLaunch.setData(Uri.parse("market://search?q=SAMSUNG_CUP_ENABLED"));
            startActivity(marketLaunch);
        }
    };

    private final View.OnClickListener mSHealthStoreLinkViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Picks the store from the lookup results: full app first, lite app next, and no
            // action when neither was available.
            if (shealthExistFlag) {
                Logger.d(TAG, "onclick : s health store");
                connectSHealthStore();
                Logger.d(TAG, "go shealth store");
            } else if (shealthLiteExistFlag && !shealthExistFlag) {
                Logger.d(TAG, "onclick : s healthlite store");
                connectSHealthLiteStore();
                Logger.d(TAG, "go shealth lite store");
            }
        }
    };

    private final View.OnClickListener mSHealthLiteViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Logger.d(TAG, "startSHealthLite()");
            startSHealthLite();
        }
    };
    private final View.OnClickListener mSHealthViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Logger.d(TAG, "startSHealth()");
            startSHealth();
        }
    };

    private final View.OnClickListener mSHealthSettingButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Logger.d(TAG, "Health Setting Clicked()");
            final SharedPreferences sync_pref = getActivity().getSharedPreferences("WM_SYNC", 0);
            // Launching the lite app does not return early; the profile check below still runs and
            // may also start the transfer screen or the notice dialog.
            if (!checkInstalledSHealth() && checkInstalledSHealthLite()) {
                startSHealthLite();
            }
            // Reads "isProfileSetting" from the WM_SYNC preferences, defaulting to false, which
            // routes to the notice dialog.
            if (sync_pref.getBoolean("isProfileSetting", false)) {
                Logger.d(TAG, "User profile exist!");
                startActivity(new Intent(getActivity(), SHealthDataTransferActivity.class));
            } else {
                Logger.d(TAG, "User profile is not exist!");
                showSHealthNoticePopupDiaog();
            }
        }
    };

    private final View.OnClickListener mHelpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            checkShowDialogOnlineHelpMobileNetConnection();
        }
    };

    /**
     * Delivers connection changes and device names to this screen; all of its UI updates are
     * skipped until init has created the views.
     */
    private final ConnectionStateReceiver mConnectionStateReceiver = new ConnectionStateReceiver() {
        @Override
        public void onConnectionChanged(final boolean connected, final int reason) {
            Logger.d(TAG, "onConnectionChanged : " + connected);
            // mConnetionStateText is null when init never ran, such as after the
            // manager-unavailable notice or the missing-address redirect.
            if (mConnetionStateText != null) {
                int state = R.string.connected_;
                if (!connected) {
                    state = R.string.disconnected_;
                }
                mConnetionStateText.setText(state);

                // Tablet configuration hides all three health entries and skips the
                // installed-package checks entirely.
                if (DeviceInfo.useTabletConfiguration(getActivity())) {
                    Logger.d(TAG, "Now is Tablet");
                    mSHealthLiteMainView.setVisibility(View.GONE);
                    mSHealthMainView.setVisibility(View.GONE);
                    mSHealthStoreLinkMainView.setVisibility(View.GONE);
                } else {
                    Logger.d(TAG, "Now is Phone");
                    setSHealthVisibility();
                }

                // The menu sections and the health setting button follow the connection state, so
                // a disconnect hides them without closing the screen.
                setMenusVisiblility(connected ? View.VISIBLE : View.GONE);
                mSHealthSettingButton.setVisibility(connected ? View.VISIBLE : View.GONE);

                // The app-connect view is changed only when com.android.vending is present and the
                // country code isn't "china"; otherwise it keeps its current visibility. This uses
                // getCountryCode, while other checks here use getReleaseCountry.
                if (checkInstalledGooglePlay() && !Environment.getCountryCode().equalsIgnoreCase("china")) {
                    mAppConnectView.setVisibility(connected ? View.VISIBLE : View.GONE);
                }
            }
        }

        @Override
        protected void onDeviceNameReceived(final String deviceName) {
            Logger.d(TAG, "onDeviceNameReceived : " + deviceName);
            if (mDeviceNameText != null) {
                try {
                    // Marks the EULA as checked for the stored address whenever a device name
                    // arrives.
                    final String address = DeviceProperties.getDeviceAddress(getContentsActivity());
                    if (address != null) {
                        ServicePreference.setEulaChecked(getActivity(), address, true);
                    }
                    mDeviceNameText.setText(deviceName);
                    // A null or malformed stored address makes getRemoteDevice throw
                    // IllegalArgumentException, which the catch below turns into showing the plain
                    // name.
                    final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                            .getRemoteDevice(DeviceProperties.getDeviceAddress(getContentsActivity()));

                    final String deviceAliasName = device.getAlias();

                    // An empty alias keeps the received name; a non-empty alias replaces it on
                    // screen and is saved in system settings under CONNECTED_ALIAS_NAME.
                    if (deviceAliasName.equalsIgnoreCase("")) {
                        mDeviceNameText.setText(deviceName);
                    } else {
                        mDeviceNameText.setText(deviceAliasName);
                        Settings.System.putString(getActivity().getContentResolver(), CONNECTED_ALIAS_NAME,
                                deviceAliasName);
                    }
                } catch (final RuntimeException e) {
                    mDeviceNameText.setText(deviceName);
                }
            }
        }

        @Override
        protected void onConnectionFailed() {
            Logger.v(TAG, "onConnectionFailed is called");
        }
    };

    @Override
    public void onClick(final View v) {
        // Only views registered through bindViewToActivity carry a Class tag; clicks on other
        // views are ignored.
        final Object tag = v.getTag();
        if (tag instanceof Class) {
            showContent((Class<?>) tag, Integer.MIN_VALUE);
        }
    }

    /**
     * Sets both the listener and the tag, so the view opens fragmentCls when clicked.
     */
    private void bindViewToActivity(final View view, final Class<?> fragmentCls) {
        view.setOnClickListener(this);
        view.setTag(fragmentCls);
    }

    @Override
    protected boolean finishOnDisconnection() {
        // Returns false; on disconnection this screen hides its menus in onConnectionChanged
        // instead.
        return false;
    }

    /**
     * Built once per live weak reference; the checkbox and finish listener captured here belong to
     * that instance.
     */
    private void showQuickTutorial() {
        if (mQuickTutorialDialogRef == null || mQuickTutorialDialogRef.get() == null) {
            final PopupDialog dialog = new PopupDialog(this,
                    R.string.quick_tutorial_introduction, R.layout.popup_content_quick_tutorial);
            mQuickTutorialDialogRef = new WeakReference<PopupDialog>(dialog);

            dialog.setCancelButtonVisible(false);
            dialog.setOkButtonVisible(true);
            dialog.setOkButtonText(R.string.quick_tutorial_close);

            final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox_do_not_show_again);
            final LinearLayout checkLayout = (LinearLayout) dialog.findViewById(R.id.quick_tutorl_check_layout);

            // Clicking anywhere on the row flips the checkbox, not just on the box itself.
            checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            });

            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(final PopupDialog dialog, final int result) {
                    // The preference is saved only when checked; an unchecked close leaves it
                    // false, so the tutorial shows again on the next init.
                    if (checkBox.isChecked()) {
                        saveSharedPreference(true);
                    }
                    return true;
                }
            });
        }

        mQuickTutorialDialogRef.get().show();
    }

    private void saveSharedPreference(final boolean checked) {
        Logger.d(TAG, "saveSharedPreference");
        final Activity activity = getActivity();
        // Skips the write when the fragment is detached; commit writes synchronously before
        // returning.
        if (activity != null) {
            final SharedPreferences pref = getActivity().getSharedPreferences(WMS_QUICK_TUTORIAL, 0);
            final SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("quick_tutorial", checked);
            edit.commit();
        }
    }

    private void showNetworkConnectionNoticePopupDiaog() {
        if (mNetworkConnectionPopupDialogRef == null || mNetworkConnectionPopupDialogRef.get() == null) {
            final PopupDialog dialog = new PopupDialog(this,
                    R.string.network_connection_notice,
                    R.layout.popup_content_text);
            mNetworkConnectionPopupDialogRef = new WeakReference<PopupDialog>(dialog);

            dialog.setOkButtonVisible(true);
            dialog.setCancelButtonVisible(false);
            dialog.setOkButtonText(R.string.ok);

            final TextView descText = (TextView) dialog.findViewById(R.id.text);
            // The "china" release country gets its own text; "hongkong", "taiwan" and every other
            // country share the same default text.
            if (Environment.getReleaseCountry().equals("china")) {
                descText.setText(getString(R.string.network_connection_notice_desc_china));
            } else if (Environment.getReleaseCountry().equals("hongkong") ||
                    Environment.getReleaseCountry().equals("taiwan")) {
                descText.setText(getString(R.string.network_connection_notice_desc));
            } else {
                descText.setText(getString(R.string.network_connection_notice_desc));
            }
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {

                @Override
                public boolean onFinished(final PopupDialog dialog, final int result) {
                    // With the cancel button hidden, a result of -1 dismisses the dialog; other
                    // results leave dismissal to the dialog.
                    if (result == -1) {
                        dialog.dismiss();
                    }
                    return true;
                }
            });
        }
        mNetworkConnectionPopupDialogRef.get().show();
    }

    /**
     * True when either the mobile or the Wi-Fi network is connected; a missing NetworkInfo for a
     * type counts as not connected.
     */
    private boolean checkNetworkState() {
        final ConnectivityManager cManager;
        cManager = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
        final NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Warns before opening help without Wi-Fi; the checkbox starts checked, so a plain OK saves
     * the skip choice.
     */
    private void showOnlineHelpMobileConnectionDialog() {
        if (mMobileNetworkConnectionDialogRef == null || mMobileNetworkConnectionDialogRef.get() == null) {
            final PopupDialog dialog = new PopupDialog(this,
                    getString(R.string.mobile_network_connection_notice),
                    R.layout.popup_content_text_and_check);
            mMobileNetworkConnectionDialogRef = new WeakReference<PopupDialog>(dialog);

            dialog.setOkButtonVisible(true);
            dialog.setCancelButtonVisible(true);
            final TextView cautionText = (TextView) dialog.findViewById(R.id.text);

            if (Environment.getReleaseCountry().equals("china")) {
                cautionText.setText(getString(R.string.mobile_network_connection_notice_desc_china));
            } else if (Environment.getReleaseCountry().equals("hongkong") ||
                    Environment.getReleaseCountry().equals("taiwan")) {
                cautionText.setText(getString(R.string.mobile_network_connection_notice_desc));
            } else {
                cautionText.setText(getString(R.string.mobile_network_connection_notice_desc));
            }

            final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox_do_not_show_again);
            checkBox.setChecked(true);
            final LinearLayout checkLayout = (LinearLayout) dialog.findViewById(R.id.check_layout);

            checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            });

            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(final PopupDialog dialog, final int result) {
                    // On OK the checkbox state is saved and help opens; every result then
                    // dismisses the dialog.
                    if (result == -1) {
                        saveOnlineHelpSharedPreference(checkBox.isChecked());
                        accessToOnlineHelp();
                    }
                    dialog.dismiss();
                    return true;
                }
            });
        }
        mMobileNetworkConnectionDialogRef.get().show();
    }

    /**
     * Opens help directly when the skip flag is saved or Wi-Fi is enabled, otherwise shows the
     * mobile-data warning first. Wi-Fi being enabled doesn't mean connected; accessToOnlineHelp
     * checks real connectivity afterwards.
     */
    private void checkShowDialogOnlineHelpMobileNetConnection() {
        final SharedPreferences pref = getActivity().getSharedPreferences("WMS_POPUP_ONLINE_HELP", 0);
        final boolean isCheck = pref.getBoolean("popup_online_help", false);
        try {
            final WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

            if (isCheck || wifiManager.isWifiEnabled()) {
                accessToOnlineHelp();
            } else {
                showOnlineHelpMobileConnectionDialog();
            }
        } catch (final ClassCastException e) {
            Logger.w(TAG, e.getMessage());
        } catch (final Exception e) {
            Logger.w(TAG, e.getMessage());
        }
    }

    /**
     * Stores the mobile-data warning's checkbox state in a separate preference file from the
     * tutorial flag; skipped when detached.
     */
    private void saveOnlineHelpSharedPreference(final boolean checked) {
        Logger.d(TAG, "saveSharedPreference");
        final Activity activity = getActivity();
        if (activity != null) {
            final SharedPreferences pref = getActivity().getSharedPreferences("WMS_POPUP_ONLINE_HELP", 0);
            final SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("popup_online_help", checked);
            edit.commit();
        }
    }

    /**
     * Opens help only with a connected network, otherwise shows the network notice instead.
     */
    private void accessToOnlineHelp() {
        if (checkNetworkState()) {

            final Bundle bundle = new Bundle();
            bundle.putString("appVer", "20140");
            // The appType is chosen from two checks. Example: package absent and a Japan device
            // gives "no-sleep-no-send-help-msg"; package present and not Japan gives "common".
            if (FunctionChecker.getInstalledPackageName(getActivity(), "com.sec.android.app.safetyassurance") == null) {
                if (Environment.isDeviceForJapan()) {
                    bundle.putString("appType", "no-sleep-no-send-help-msg");
                } else {
                    bundle.putString("appType", "no-send-help-msg");
                }
            } else {
                if (Environment.isDeviceForJapan()) {
                    bundle.putString("appType", "no-sleep");
                } else {
                    bundle.putString("appType", "common");
                }
            }

            // Passes the bundle to OnlineHelpFragment through showContent, using the same
            // Integer.MIN_VALUE argument as the menu views.
            showContent(OnlineHelpFragment.class, bundle, Integer.MIN_VALUE);
        } else {
            showNetworkConnectionNoticePopupDiaog();
        }
    }

    @Override
    public CharSequence getTitle() {
        // Returns null, so this screen supplies no title text of its own.
        return null;
    }

    @SuppressWarnings("unused")
    private void sendHealthSync() {
        Logger.d(TAG, "health connected true showTransferNowDiaglog - mean is first sync");
        Logger.d(TAG, "send START_SERVICE onConnectionChanged");
        final Intent i = new Intent("com.samsung.android.shealth.START_SERVICE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        getActivity().sendBroadcast(i);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_popup_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Defaults to handled; only items not listed below are delegated to the superclass and use
        // its answer.
        boolean isHandled = true;
        switch (item.getItemId()) {
            case R.id.item_help:
                // Takes the same path as the help view, including the mobile-data warning when
                // Wi-Fi is off.
                checkShowDialogOnlineHelpMobileNetConnection();
                break;
            case R.id.item_connect_new_wingtip:
                final Intent intent = new Intent(getActivity(), BluetoothDeviceListActivity.class);
                // The result of this request is not handled in onActivityResult, which checks
                // REQUEST_ENABLE_BT only.
                startActivityForResult(intent, REQUEST_CONNECT_NEW_WINGTIP);
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }
}
