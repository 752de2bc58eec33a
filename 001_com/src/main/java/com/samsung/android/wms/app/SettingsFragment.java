/*
 * Settings screen for a paired device's manager app. init builds the views once, and each onResume
 * re-reads stored preferences, re-checks which optional apps exist, refreshes the double-press
 * label and the lock checkbox, then registers mDataReceiver until onPause. onServiceBound stores
 * the service, sets the mHasSleep and mHasAppConnect flags, picks the matching label array and
 * builds the double-press adapter. The adapter rows, the label array and the two list-value and
 * send-value tables must all follow one row order for a given pair of flags. Auto-lock and the
 * help-message switch hand off to system lock screens, an agreement activity and the
 * emergency-contacts provider.
 */
package com.samsung.android.wms.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.dirEncryption.DirEncryptionManager;
import android.dirEncryption.SDCardEncryptionPolicies;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.android.internal.widget.LockPatternUtils;
import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.app.datareceiver.StatusDataReceiver;
import com.samsung.android.wms.data.EMail;
import com.samsung.android.wms.external.Environment;
import com.samsung.android.wms.protocol.DoublePressHomeKeyProtocol;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.service.context.Model;
import com.samsung.android.wms.service.context.SAMotionListener;
import com.samsung.android.wms.service.notification.NS.util.Config;
import com.samsung.android.wms.service.support.FunctionChecker;
import com.samsung.android.wms.util.DeviceInfo;
import com.samsung.android.wms.util.HomeLayoutUtil;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.MethodReflector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The fragment itself is the single listener for the auto-lock checkbox, the help-message switch
 * and every clickable row, so onClick and onCheckedChanged dispatch on the view id.
 */
public class SettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * init and isSupportSendHelpMessage spell this same package as literals, so a rename here has
     * to be repeated at those call sites.
     */
    public static final String PACKAGE_NAME_SAFETY_ASSURANCE = "com.sec.android.app.safetyassurance";

    /**
     * Host package of the ChooseLockGeneric component that onClick and onCheckedChanged launch
     * with a turn-on or turn-off extra.
     */
    private static final String PACKAGE_NAME_SETTING = "com.android.settings";

    public static final String PACKAGE_NAME_TEXT_TEMPLATES = "com.samsung.accessory.msg.provider";

    /**
     * Preference file and key that record whether the user accepted the safety assistance
     * agreement; onCheckedChanged reads it and onActivityResult writes it only on RESULT_OK.
     */
    private static final String PREF_NAME = "SAFETY_ASSISTANCE";
    private static final String KEY_AGREEMENT = "AGREEMENT";

    /**
     * isSmartLock treats this stored password quality, together with the literal 589824, as a
     * smart-lock state.
     */
    private static final int KITKAT_SMART_UNLOCK = 0x00009100;
    /**
     * onCheckedChanged passes the literal 1 to startActivityForResult, so that literal and this
     * constant have to stay equal for onActivityResult to match the agreement result.
     */
    private static final int REQUEST_CODE_AGREEMENT = 1;

    /**
     * Passed by startRejectTextModificationActivity to showContentForResult and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_REJECT_TEXT = 2;

    /**
     * The fully qualified class name serves as the log tag, and the anonymous timer and receiver
     * reuse it.
     */
    private final String TAG = SettingsFragment.class.getName();
    private TextView mVersion;
    private TextView mWakeupGesture;
    private TextView mAutoLockDescription;
    private TextView mTextLanguage;
    private TextView mTextVersion;
    private CheckBox mCheckBoxAutoLock;
    private TextView mRejectCallMessage;
    private Switch mSwitchSendHelpMessage;
    private TextView mEmergencyContacts;
    private LinearLayout mLayoutAutoLock;
    private DevicePolicyManager mDPM;

    private TextView mTextDoublePressingHomekey;
    /**
     * onResume loads this from the STATUSDATA preference and compares it with protocol types,
     * while onDoublePressingHomekeyChanged and the list click handler overwrite it with a list row
     * index that the adapter uses for its checked radio.
     */
    private int mSelectedDoublePressingHomekey;
    /**
     * Labels indexed by list row; onResume and onServiceBound pick one of four arrays from
     * mHasSleep and mHasAppConnect, and it must have the same length and order as the adapter
     * rows.
     */
    private String[] mDoublePressingHomekeyStrings;
    /**
     * Reset to 0 at the end of init.
     */
    int tempDoublePressingHomekey;
    /**
     * Home layout bytes read from the service in onServiceBound; a byte equal to 11 among them is
     * what turns mHasSleep on.
     */
    byte[] mLoadHomeLayoutByteArray;
    /**
     * Set in init, which onCreate calls once.
     */
    boolean mInitFlag = false;
    /**
     * Null until onServiceBound; the timer, onResume, setSafetyAssistanceEnabled and
     * onDoublePressingHomekeyChanged check it before calling through it.
     */
    private IServiceInterface mServiceInterface;
    private SAMotionListener mMotionListener;

    /**
     * Weak references let a closed dialog be collected; showNoContactsDialog and
     * showPopupDoublePressingHomekeyDialog rebuild the dialog only when the reference is unset or
     * has been cleared.
     */
    private WeakReference<PopupDialog> mNoContactsDialogRef;
    private WeakReference<PopupDialog> mPopupDoublePressingHomekeyRef;
    /**
     * Created in onResume only while no service is bound, then dismissed by countTimer once a home
     * layout arrives, or by onPause.
     */
    private FullScreenProgressDialog mProgressDialog;

    ClassLoader libClassLoader;

    /*S : has_sleep */
    boolean mHasSleep = false;
    /*E : has_sleep */

    /*S : has_app_connect*/
    boolean mHasAppConnect = false;
    /*E : has_app_connect*/

    private DoublePressAdapter mAdapter;
    /**
     * Row counts used by updateDoublePressHomekeyDialog. The base list has 10 rows: none,
     * notifications, media, pedometer, exercise, heart rate, timer, stopwatch, find device and
     * settings. The sleep row and the app-connect row each add one, so 11 means no sleep with app
     * connect and 12 means sleep with app connect.
     */
    private static final int LIST_COUNT_NO_SLEEP = 11;
    /*S : has_sleep */
    private static final int LIST_COUNT_HAS_SLEEP = 12;
    /*E : has_sleep */
    private boolean mSafetyAssistanceEnabled;
    /**
     * Updated by the receiver's contact-exist callback and by queryEmergencyContactSize inside
     * setSafetyAssistanceEnabled.
     */
    private boolean mContactsExist;

    /**
     * Runs 3000 ms with 1000 ms ticks, so the service's home layout is polled about once a second
     * and once more in onFinish. It is started in onResume only after mProgressDialog has been
     * created, which is why the callbacks dereference mProgressDialog without a null check.
     * onPause cancels it.
     */
    CountDownTimer countTimer = new CountDownTimer(3000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

            Logger.i(TAG, "onTick");
            if (mServiceInterface == null) {
                return;
            }

            // A non-empty layout means the service has delivered its data; the activity checks
            // keep a dismiss away from a window that is already destroyed.
            if (mServiceInterface.getHomeLayout().length > 0) {
                Activity contentActivity = getActivity();
                if (contentActivity != null && !contentActivity.isDestroyed() && !mProgressDialog.isDismissed()) {
                    mProgressDialog.dismiss();
                }
                // Cancelling inside onTick also suppresses onFinish, so the dialog is dismissed at
                // most once by this timer.
                countTimer.cancel();
                return;
            }
        }

        @Override
        public void onFinish() {

            Logger.i(TAG, "onFinish");
            if (mServiceInterface == null) {
                return;
            }

            // Last check at the end of the three seconds; if the layout is still empty here the
            // progress dialog is left for onPause to dismiss.
            if (mServiceInterface.getHomeLayout().length > 0) {
                Activity contentActivity = getActivity();
                if (contentActivity != null && !contentActivity.isDestroyed() && !mProgressDialog.isDismissed()) {
                    mProgressDialog.dismiss();
                }
            }
        }

    };

    /**
     * Registered at the end of onResume and unregistered in onPause, so these callbacks only touch
     * the views while the fragment is resumed.
     */
    private final StatusDataReceiver mDataReceiver = new StatusDataReceiver() {

        @Override
        protected void onDoublePressedHomeKey(int type) {

            Logger.w(TAG, "onDoublePressHomeKey" + type);
            // type arrives as a protocol type and is converted to a row so it can index the label
            // array; an unmatched type maps to row 0.
            mSelectedDoublePressingHomekey = getDoublePressHomeKeyListValue(type);
            mTextDoublePressingHomekey.setText(mDoublePressingHomekeyStrings[mSelectedDoublePressingHomekey]);
        }

        @Override
        protected void onAutoLockEnabledReceived(boolean enabled) {
        }

        @Override
        protected void onSafetyAssistanceEnabledReceived(boolean enabled) {

            Logger.w(TAG, "onSafetyAssistanceEnabledReceived" + enabled);
            // Sets the switch with its listener detached, so this update neither opens the
            // agreement screen nor calls the service back.
            setSwitchCheckedWithoutListenerCallback(enabled);
            mSafetyAssistanceEnabled = enabled;
        }

        @Override
        protected void onSafetyAssistanceContactExistReceived(boolean exist) {

            Logger.w(TAG, "onSafetyAssistanceContactExistReceived" + exist);

            // Unlike the enabled callback, setChecked here runs with the listener attached, so
            // onCheckedChanged fires and can call setSafetyAssistanceEnabled or open the agreement
            // screen. The switch is on only when contacts exist and the last enabled flag received
            // was true.
            mContactsExist = exist;

            if (mContactsExist && mSafetyAssistanceEnabled) {
                mSwitchSendHelpMessage.setChecked(true);
            } else {
                mSwitchSendHelpMessage.setChecked(false);
            }
        }
    };

    /**
     * Inflates the settings layout before init, because init looks every view up by id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        init();
    }

    private void init() {

        // Set at the start of init and not read in this fragment.
        mInitFlag = true;

        mVersion = (TextView)findViewById(R.id.settings_version_textview);
        mWakeupGesture = (TextView)findViewById(R.id.settings_wakeup_gesture_description_textview);

        mAutoLockDescription = (TextView)findViewById(R.id.auto_lock_description_textview);
        mTextLanguage = (TextView)findViewById(R.id.text_language);
        mTextVersion = (TextView)findViewById(R.id.text_version);

        mCheckBoxAutoLock = (CheckBox)findViewById(R.id.checkbox_auto_lock);

        mRejectCallMessage = (TextView)findViewById(R.id.edit_reject_text_templates);
        mSwitchSendHelpMessage = (Switch)findViewById(R.id.switch_send_help_message);
        mEmergencyContacts = (TextView)findViewById(R.id.emergency_contacts);
        mTextDoublePressingHomekey = (TextView)findViewById(R.id.double_pressing_home_key_state);

        // Fills the formatted description strings with the app name and the default device name
        // resource.
        mVersion.setText(String.format(getString(R.string.settings_version), getString(R.string.gear_fit_manager)));
        mWakeupGesture.setText(String.format(getString(R.string.settings_wakeup_gesture_description),
                getString(R.string.default_device_name), getString(R.string.default_device_name)));

        mAutoLockDescription.setText(String.format(getString(R.string.settings_auto_lock_description),
                getString(R.string.default_device_name)));
        // This listener is attached here, removed again while the initial checked state is
        // applied, and then re-attached.
        mCheckBoxAutoLock.setOnCheckedChangeListener(this);

        mSwitchSendHelpMessage.setOnCheckedChangeListener(this);

        // Shows this app's own versionName; a NameNotFoundException is only logged and the version
        // text keeps its layout value.
        try {
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            mTextVersion.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        // With the listener detached, applying the current lock state does not launch the
        // ChooseLockGeneric screen that onCheckedChanged would start.
        mCheckBoxAutoLock.setOnCheckedChangeListener(null);
        if (isSmartLock()) {
            mCheckBoxAutoLock.setChecked(true);
        } else {
            mCheckBoxAutoLock.setChecked(false);
        }
        mCheckBoxAutoLock.setOnCheckedChangeListener(this);

        // Keeps the shared SAMotionListener instance; unregisterMotionListener fetches it again
        // before use.
        mMotionListener = SAMotionListener.getInstance();

        mLayoutAutoLock = (LinearLayout)findViewById(R.id.auto_lock);
        TextView textSectionScreenSecurity = (TextView)findViewById(R.id.section_screen_security);
        // The screen-security header and the auto-lock row are only made visible here, when
        // Environment reports auto-lock as available.
        if (Environment.isAutoLockAvailable(getActivity())) {
            mLayoutAutoLock.setVisibility(View.VISIBLE);
            textSectionScreenSecurity.setVisibility(View.VISIBLE);
        }

        // Every row below routes to onClick; the emergency-contacts text is guarded because the
        // layout may not contain it.
        findViewById(R.id.double_pressing_home_key).setOnClickListener(this);
        findViewById(R.id.wakeup_gesture).setOnClickListener(this);
        findViewById(R.id.send_help_message).setOnClickListener(this);
        findViewById(R.id.manage_text_templates).setOnClickListener(this);
        findViewById(R.id.edit_reject_text_templates).setOnClickListener(this);
        findViewById(R.id.opensource_license).setOnClickListener(this);
        if (mEmergencyContacts != null) {
            mEmergencyContacts.setOnClickListener(this);
            mEmergencyContacts.setEnabled(true);
        }
        mLayoutAutoLock.setOnClickListener(this);

        // On non-phone devices, or under one specific sales code, the section depends on
        // quick-reply support: without it both the menu header and its content are hidden; with it
        // only the reject-call message row is hidden.
        if (!DeviceInfo.isPhoneType(getActivity()) || Environment.getSalesCode().equalsIgnoreCase("KDI")) {
            View textInputMethod = findViewById(R.id.setting_text_input_message_menu);
            View layoutTextInputMethod = findViewById(R.id.setting_text_input_message_content);
            if (!EMail.isSupportQuickReply) {
                if (textInputMethod != null) {
                    textInputMethod.setVisibility(View.GONE);
                }

                if (layoutTextInputMethod != null) {
                    layoutTextInputMethod.setVisibility(View.GONE);
                }
            } else {
                mRejectCallMessage.setVisibility(View.GONE);
            }
        }

        // The manage-templates row is hidden when Config's device check returns false.
        if (!Config.isSamsungDevice()) {
            View editTextTemplete = findViewById(R.id.manage_text_templates);
            if (editTextTemplete != null) {
                editTextTemplete.setVisibility(View.GONE);
            }
        }

        // The safety assistance section is hidden when getInstalledPackageName returns null for that
        // package.
        if (FunctionChecker.getInstalledPackageName(getActivity(), "com.sec.android.app.safetyassurance") == null) {
            // Hides the whole safety assistance block, so its switch and rows cannot be reached.
            findViewById(R.id.safety_assistance).setVisibility(View.GONE);
        }

        // Cleared as the last step of init.
        tempDoublePressingHomekey = 0;
    }

    /**
     * Looks for appType among the layout bytes. contains boxes the byte, and Byte equality
     * compares values, so for {3, 11, 5} and appType 11 the result is true, and an empty array
     * gives false.
     */
    private boolean hasApp(byte[] homeLayout, byte appType) {

        byte b[] = homeLayout;
        ArrayList<Byte> nByte = byteArraytoArrayList(b);

        return nByte.contains(appType);
    }

    /**
     * Copies every byte into a boxed list in the same order; an empty array gives an empty list.
     */
    private ArrayList<Byte> byteArraytoArrayList(byte[] b) {

        ArrayList<Byte> nByte = new ArrayList<Byte>();
        for (int i = 0; i < b.length; i++) {
            nByte.add(b[i]);
        }
        return nByte;
    }

    /**
     * Reports whether the keyguard package requests a permission whose name contains MASTER_CLEAR.
     * It returns false when the package is missing, when it requests no permissions, or when no
     * requested permission matches.
     */
    private boolean isAutoLockNewVersion() {

        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo("com.android.keyguard", PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;

            if (permissions != null) {
                for (int i = 0; i < permissions.length; i++) {
                    Logger.d(TAG, "@@@ " + permissions[i]);
                    if (permissions[i].contains(android.Manifest.permission.MASTER_CLEAR)) {
                        Logger.d(TAG, "@@@ isAutoLockNew : true");
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the double-press adapter so that a row's position equals the list value that
     * getDoublePressHomeKeyListValue returns. It has to run after mHasSleep and mHasAppConnect are
     * set, which onServiceBound does first. With both flags set it yields 12 rows; with neither it
     * yields 10.
     */
    private void initDoublePressHomekeyDialog() {
        if (mAdapter != null)
            mAdapter = null;

        mAdapter = new DoublePressAdapter(this);

        // LAUNCHER_APP_TYPE_MAX stands for "none" in both mapping tables, and icon id 0 makes
        // getView hide the icon for this row.
        mAdapter.addItem(new DoublePressItem(0, getString(R.string.settings_double_pressing_none),
                DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MAX));
        mAdapter.addItem(new DoublePressItem(R.drawable.wt_icon_notifications,
                getString(R.string.notifications),
                DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_NOTIFICATIONS));
        mAdapter.addItem(new DoublePressItem(R.drawable.wt_icon_music,
                getString(R.string.double_pressing_media_controller),
                DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MEDIA_CONTROLLER));
        mAdapter.addItem(new DoublePressItem(R.drawable.wt_icon_pedometer,
                getString(R.string.double_pressing_pedometer),
                DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_PEDOMETER));
        mAdapter.addItem(new DoublePressItem(R.drawable.wt_icon_exercise,
                getString(R.string.double_pressing_exercise),
                DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_EXERCISE));
        mAdapter.addItem(new DoublePressItem(R.drawable.wt_icon_heart,
                getString(R.string.double_pressing_heart_rate),
                DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_HEARTRATE));

        // The optional sleep row goes in at position 6, which shifts timer, stopwatch, find device
        // and settings down by one, exactly as the sleep branches of both mapping tables do.
        if (mHasSleep) {
            mAdapter.addItem(
                    new DoublePressItem(
                            R.drawable.wt_icon_sleep,
                            getString(R.string.double_pressing_sleep),
                            DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_SLEEP));
        }

        mAdapter.addItem(new DoublePressItem(R.drawable.wt_icon_timer,
                getString(R.string.double_pressing_timer),
                DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_TIMER));
        mAdapter.addItem(new DoublePressItem(R.drawable.wt_icon_stopwatch,
                getString(R.string.double_pressing_stopwatch),
                DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_STOP_WATCH));
        mAdapter.addItem(new DoublePressItem(R.drawable.wt_icon_find_my_device,
                getString(R.string.double_pressing_find_my_device),
                DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_FIND_MY_DEIVCE));
        mAdapter.addItem(new DoublePressItem(R.drawable.wt_icon_settings, getString(R.string.settings_),
                DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_SETTINGS));

        // The app-connect row is always appended last, so updateDoublePressHomekeyDialog can add
        // or remove it at the end of the list.
        if (mHasAppConnect) {
            mAdapter.addItem(new DoublePressItem(R.drawable.wt_icon_utilities, getString(R.string.app_connect),
                    DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_CUIP));
        }

        // The radio check follows mSelectedDoublePressingHomekey as a row index.
        mAdapter.setChecked(mSelectedDoublePressingHomekey);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Undoes what onResume set up: stops receiver callbacks, stops layout polling and closes any
     * progress dialog still showing.
     */
    @Override
    public void onPause() {

        super.onPause();

        mDataReceiver.unregister(this);

        countTimer.cancel();
        if (mProgressDialog != null && !mProgressDialog.isDismissed()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The progress dialog only appears while no service is bound. The language label is read from
     * WM_SETTING_LANGUAGE with "English(US)" as its default, and the app-connect flag is
     * recomputed on each resume before any row mapping, so the labels and rows follow the current
     * install state.
     */
    @Override
    public void onResume() {

        /*S : progress dialog */
        if (mServiceInterface == null) {
            // A new dialog is made on each unbound resume, and countTimer is started right after
            // it so the timer never sees a null dialog.
            mProgressDialog = new FullScreenProgressDialog(getActivity());
            mProgressDialog.show();
            countTimer.start();
        }
        /*E : progress dialog */

        Context context = getActivity();

        /*S : has_app_connect*/
        mHasAppConnect = checkInstalledAppConnect();
        /*E : has_app_connect*/

        String strLanguage =
                context.getSharedPreferences("WM_SETTING_LANGUAGE", 0).getString("language", "English(US)");

        // The stored double-press value defaults to 0 when the preference is absent.
        mSelectedDoublePressingHomekey =
                context.
                        getSharedPreferences("STATUSDATA", Context.MODE_PRIVATE).
                        getInt("DOUBLE_PRESS_HOME_KEY", 0);

        /*S : has_sleep*/
        if (mHasSleep && !mHasAppConnect) {
            // Same four-way label choice as onServiceBound. Both spots must change together with
            // the adapter rows and the mapping tables.
            mDoublePressingHomekeyStrings =
                    getResources().getStringArray(R.array.double_pressing_popup_array_with_sleep);
        } else if (mHasSleep && mHasAppConnect) {
            mDoublePressingHomekeyStrings =
                    getResources().
                            getStringArray(R.array.double_pressing_popup_array_with_sleep_and_app_connect);
        } else if (!mHasSleep && mHasAppConnect) {
            mDoublePressingHomekeyStrings =
                    getResources().getStringArray(R.array.double_pressing_popup_array_with_app_connect);
        } else {
            mDoublePressingHomekeyStrings = getResources().getStringArray(R.array.double_pressing_popup_array);
        }
        /*E : has_sleep*/

        /*S : has_app_connect*/
        if (!mHasAppConnect &&
                mSelectedDoublePressingHomekey ==
                        DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_CUIP) {
            // A stored app-connect choice without app connect installed is reset to "none" and
            // saved (save = true), so the service is told too. The catch retries with row 0 if the
            // label array is shorter than the computed row.
            mSelectedDoublePressingHomekey =
                    DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MAX;
            try {
                onDoublePressingHomekeyChanged(
                        getDoublePressHomeKeyListValue(
                                mSelectedDoublePressingHomekey),
                        true);
            } catch (ArrayIndexOutOfBoundsException e) {
                onDoublePressingHomekeyChanged(
                        getDoublePressHomeKeyListValue(0),
                        true);
            }
        } else if (mHasAppConnect &&
                mSelectedDoublePressingHomekey ==
                DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_CUIP) {
            mSelectedDoublePressingHomekey =
                    DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_CUIP;
        }
        /*E : has_app_connect*/

        try {
            // Shows the current choice without saving it. The value goes through
            // getDoublePressHomeKeyListValue as a protocol type, so an unmatched value shows row
            // 0. If that row is past the end of the label array, row 0 is used.
            onDoublePressingHomekeyChanged
                    (getDoublePressHomeKeyListValue(mSelectedDoublePressingHomekey),
                            false);
        } catch (ArrayIndexOutOfBoundsException e) {
            onDoublePressingHomekeyChanged(getDoublePressHomeKeyListValue
                    (0),
                    false);
        }

        /*S : has_app_connect*/
        updateDoublePressHomekeyDialog();
        /*E : has_app_connect */

        mTextLanguage.setText(strLanguage);

        // Same detach, apply and re-attach pattern as init, so refreshing the lock state on resume
        // does not launch the lock chooser.
        mCheckBoxAutoLock.setOnCheckedChangeListener(null);

        if (isSmartLock()) {
            Logger.d(TAG, "@@@ onResume isSmartLock : true");
            mCheckBoxAutoLock.setChecked(true);
        } else {
            Logger.d(TAG, "@@@ onResume isSmartLock : false");
            mCheckBoxAutoLock.setChecked(false);
        }

        // Runs after the checkbox update and may disable the whole auto-lock row because of
        // encryption or admin password policies.
        AutoLockEnable();
        mCheckBoxAutoLock.setOnCheckedChangeListener(this);

        // The receiver is registered only after the labels and flags are ready, and super.onResume
        // runs last.
        mDataReceiver.register(this);
        super.onResume();
    }

    /*S : has_app_connect*/
    private boolean updateDoublePressHomekeyDialog() {
        // Adds the app-connect row when app connect is present but the list is still short of its
        // full count, and removes the last row when app connect is gone and the list is at full
        // count. Any other state returns false without a refresh. Example: with sleep, app connect
        // removed and 12 rows, row 11 is dropped, leaving 11.
        boolean bRet = false;
        try {
            if (mAdapter != null) {
                if (mHasSleep) {
                    if (mHasAppConnect && mAdapter.getCount() < LIST_COUNT_HAS_SLEEP) {
                        DoublePressItem tempItem =
                                mAdapter.getItem(mAdapter.getCount() - 1);
                        if (!tempItem.mName.equals(R.string.app_connect)) {
                            mAdapter.addItem(new DoublePressItem(R.drawable.wt_icon_utilities,
                                    getString(R.string.app_connect),
                                    DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_CUIP));
                        }
                    } else if (!mHasAppConnect && mAdapter.getCount() == LIST_COUNT_HAS_SLEEP) {
                        mAdapter.remove(mAdapter.getCount() - 1);
                    } else {
                        return bRet;
                    }
                } else {
                    if (mHasAppConnect && mAdapter.getCount() < LIST_COUNT_NO_SLEEP) {
                        DoublePressItem tempItem =
                                mAdapter.getItem(mAdapter.getCount() - 1);
                        if (!tempItem.mName.equals(R.string.app_connect)) {
                            mAdapter.addItem(new DoublePressItem(R.drawable.wt_icon_utilities,
                                    getString(R.string.app_connect),
                                    DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_CUIP));
                        }
                    } else if (!mHasAppConnect && mAdapter.getCount() == LIST_COUNT_NO_SLEEP) {
                        mAdapter.remove(mAdapter.getCount() - 1);
                    } else {
                        return bRet;
                    }
                }
            }
            // When mAdapter is still null because no service has been bound, this call throws, and
            // the catch below makes the method return false.
            mAdapter.notifyDataSetChanged();
            bRet = true;
        } catch (NullPointerException e) {
            Logger.w(TAG, e.getMessage());
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }

        return bRet;
    }
    /*E : has_app_connect*/

    /*S : has_app_connect*/
    private boolean checkInstalledAppConnect() {
        // App connect counts as installed when HomeLayoutUtil finds either its service or its
        // activity.
        HomeLayoutUtil findCup =
                new HomeLayoutUtil(
                        new WeakReference<>(getContentsActivity()));
        boolean bCuip = findCup.findCupService();
        boolean bCuipActivity = findCup.findCupActivity();
        if (bCuip || bCuipActivity) {
            return true;
        }
        return false;
    }
    /*E : has_app_connect*/

    private int getDoublePressHomeKeyListValue(int press_type) {

        // Converts a protocol type into a list row. Each branch matches the row order built in
        // initDoublePressHomekeyDialog for the same flags. Any unmatched type returns 0, the
        // "none" row; that includes the app-connect type when app connect is absent and the sleep
        // type when sleep is absent. Example: TIMER is row 6 without sleep and row 7 with sleep.
        int listValue = 0;

        /*S : has_sleep && has_app_connect */
        if (mHasSleep && mHasAppConnect) {
            // Sleep and app connect: 12 rows, with sleep at 6 and app connect at 11.
            if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MAX) {
                listValue = 0;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_NOTIFICATIONS) {
                listValue = 1;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MEDIA_CONTROLLER) {
                listValue = 2;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_PEDOMETER) {
                listValue = 3;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_EXERCISE) {
                listValue = 4;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_HEARTRATE) {
                listValue = 5;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_SLEEP) {
                listValue = 6;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_TIMER) {
                listValue = 7;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_STOP_WATCH) {
                listValue = 8;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_FIND_MY_DEIVCE) {
                listValue = 9;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_SETTINGS) {
                listValue = 10;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_CUIP) {
                listValue = 11;
            }
        }
        /*E : has_sleep && has_app_connect */

        /*S : has_sleep && !has_app_connect */
        else if (mHasSleep && !mHasAppConnect) {
            // Sleep without app connect: 11 rows, with the last at 10 for settings.
            if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MAX) {
                listValue = 0;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_NOTIFICATIONS) {
                listValue = 1;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MEDIA_CONTROLLER) {
                listValue = 2;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_PEDOMETER) {
                listValue = 3;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_EXERCISE) {
                listValue = 4;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_HEARTRATE) {
                listValue = 5;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_SLEEP) {
                listValue = 6;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_TIMER) {
                listValue = 7;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_STOP_WATCH) {
                listValue = 8;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_FIND_MY_DEIVCE) {
                listValue = 9;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_SETTINGS) {
                listValue = 10;
            }
        }
        /*E : has_sleep && !has_app_connect */

        /*S : !has_sleep && has_app_connect */
        else if (!mHasSleep && mHasAppConnect) {
            // App connect without sleep: timer moves up to 6 and app connect sits at 10.
            if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MAX) {
                listValue = 0;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_NOTIFICATIONS) {
                listValue = 1;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MEDIA_CONTROLLER) {
                listValue = 2;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_PEDOMETER) {
                listValue = 3;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_EXERCISE) {
                listValue = 4;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_HEARTRATE) {
                listValue = 5;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_TIMER) {
                listValue = 6;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_STOP_WATCH) {
                listValue = 7;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_FIND_MY_DEIVCE) {
                listValue = 8;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_SETTINGS) {
                listValue = 9;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_CUIP) {
                listValue = 10;
            }
        }
        /*E : !has_sleep && has_app_connect */

        /*S : !has_sleep && !has_app_connect */
        else {
            // Neither flag: 10 rows ending with settings at 9.
            if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MAX) {
                listValue = 0;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_NOTIFICATIONS) {
                listValue = 1;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MEDIA_CONTROLLER) {
                listValue = 2;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_PEDOMETER) {
                listValue = 3;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_EXERCISE) {
                listValue = 4;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_HEARTRATE) {
                listValue = 5;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_TIMER) {
                listValue = 6;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_STOP_WATCH) {
                listValue = 7;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_FIND_MY_DEIVCE) {
                listValue = 8;
            } else if (press_type == DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_SETTINGS) {
                listValue = 9;
            }
        }
        /*E : !has_sleep && !has_app_connect */

        return listValue;
    }

    /**
     * Inverse of getDoublePressHomeKeyListValue: it turns a list row into the protocol type sent
     * to the service, for the same four flag combinations. A row outside the table returns 0.
     * Round trip with both flags: row 11 becomes the app-connect type, which maps back to row 11.
     */
    private int getDoublePressHomeKeySendValue(int value) {

        int sendValue = 0;

        /*S : has_sleep && !has_app_connect */
        if (mHasSleep && !mHasAppConnect) {
            // Sleep without app connect: rows 0 to 10, with sleep at 6.
            if (value == 0) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MAX;
            } else if (value == 1) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_NOTIFICATIONS;
            } else if (value == 2) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MEDIA_CONTROLLER;
            } else if (value == 3) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_PEDOMETER;
            } else if (value == 4) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_EXERCISE;
            } else if (value == 5) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_HEARTRATE;
            } else if (value == 6) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_SLEEP;
            } else if (value == 7) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_TIMER;
            } else if (value == 8) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_STOP_WATCH;
            } else if (value == 9) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_FIND_MY_DEIVCE;
            } else if (value == 10) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_SETTINGS;
            }
        }
        /*E : has_sleep && !has_app_connect */

        /*S : has_sleep && has_app_connect */
        else if (mHasSleep && mHasAppConnect) {
            // Both flags: rows 0 to 11, with app connect last.
            if (value == 0) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MAX;
            } else if (value == 1) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_NOTIFICATIONS;
            } else if (value == 2) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MEDIA_CONTROLLER;
            } else if (value == 3) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_PEDOMETER;
            } else if (value == 4) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_EXERCISE;
            } else if (value == 5) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_HEARTRATE;
            } else if (value == 6) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_SLEEP;
            } else if (value == 7) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_TIMER;
            } else if (value == 8) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_STOP_WATCH;
            } else if (value == 9) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_FIND_MY_DEIVCE;
            } else if (value == 10) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_SETTINGS;
            } else if (value == 11) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_CUIP;
            }
        }
        /*E : has_sleep && has_app_connect */

        /*S : !has_sleep && has_app_connect */
        else if (!mHasSleep && mHasAppConnect) {
            // App connect only: rows 0 to 10, with timer at 6 and app connect at 10.
            if (value == 0) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MAX;
            } else if (value == 1) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_NOTIFICATIONS;
            } else if (value == 2) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MEDIA_CONTROLLER;
            } else if (value == 3) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_PEDOMETER;
            } else if (value == 4) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_EXERCISE;
            } else if (value == 5) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_HEARTRATE;
            } else if (value == 6) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_TIMER;
            } else if (value == 7) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_STOP_WATCH;
            } else if (value == 8) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_FIND_MY_DEIVCE;
            } else if (value == 9) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_SETTINGS;
            } else if (value == 10) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_CUIP;
            }
        }
        /*E : !has_sleep && has_app_connect */

        /*S : !has_sleep && !has_app_connect */
        else {
            // Neither flag: rows 0 to 9.
            if (value == 0) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MAX;
            } else if (value == 1) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_NOTIFICATIONS;
            } else if (value == 2) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_MEDIA_CONTROLLER;
            } else if (value == 3) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_PEDOMETER;
            } else if (value == 4) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_EXERCISE;
            } else if (value == 5) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_HEARTRATE;
            } else if (value == 6) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_TIMER;
            } else if (value == 7) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_STOP_WATCH;
            } else if (value == 8) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_FIND_MY_DEIVCE;
            } else if (value == 9) {
                sendValue = DoublePressHomeKeyProtocol.LAUNCHER_APP_TYPE_SETTINGS;
            }
        }
        /*E : !has_sleep && !has_app_connect */

        return sendValue;
    }

    /**
     * Must run before the double-press popup is opened, because the popup uses the adapter built
     * at the end of this method. The flags, the label array and the adapter are all derived here
     * in order.
     */
    @Override
    protected void onServiceBound(IServiceInterface service) {

        super.onServiceBound(service);

        mServiceInterface = service;

        /*S : has_sleep */
        mLoadHomeLayoutByteArray = mServiceInterface.getHomeLayout();

        // mHasSleep is only ever set to true here and never cleared, so it stays on for the life
        // of this fragment instance.
        if (hasApp(mLoadHomeLayoutByteArray, (byte) 11)) {
            mHasSleep = true;
        }
        /*E : has_sleep */

        /*S : has_app_connect */
        mHasAppConnect = checkInstalledAppConnect();
        /*E : has_app_connect */

        /*S : has_sleep && !has_app_connect */
        if (mHasSleep && !mHasAppConnect) {
            // Label array chosen for the same flag combination that initDoublePressHomekeyDialog
            // uses for its rows.
            mDoublePressingHomekeyStrings =
                    getResources().getStringArray(R.array.double_pressing_popup_array_with_sleep);
        }
        /*E : has_sleep && !has_app_connect */

        /*S : has_sleep && has_app_connect */
        else if (mHasSleep && mHasAppConnect) {
            mDoublePressingHomekeyStrings =
                    getResources().
                            getStringArray(R.array.double_pressing_popup_array_with_sleep_and_app_connect);
        }
        /*E : has_sleep && has_app_connect */

        /*S : !has_sleep && has_app_connect */
        else if (!mHasSleep && mHasAppConnect) {
            mDoublePressingHomekeyStrings =
                    getResources().getStringArray(R.array.double_pressing_popup_array_with_app_connect);
        }
        /*E : !has_sleep && has_app_connect */

        /*S : !has_sleep && !has_app_connect */
        else {
            mDoublePressingHomekeyStrings = getResources().getStringArray(R.array.double_pressing_popup_array);
        }
        /*E : !has_sleep && !has_app_connect */

        initDoublePressHomekeyDialog();
    }

    @Override
    protected void onServiceInterfaceReady(IServiceInterface service) {

        super.onServiceInterfaceReady(service);

        // Requests status from the service with the literal code 202758 once the interface is
        // ready.
        service.requestStatus(202758);
    }

    /**
     * Detaching the listener keeps this programmatic change from re-entering onCheckedChanged and
     * calling the service again.
     */
    private void setSwitchCheckedWithoutListenerCallback(boolean checked) {

        mSwitchSendHelpMessage.setOnCheckedChangeListener(null);
        mSwitchSendHelpMessage.setChecked(checked);
        mSwitchSendHelpMessage.setOnCheckedChangeListener(this);
    }

    private void setEmergencyContactsButtonsEnabled(boolean checked) {

        // Toggles whether the emergency contacts row accepts taps.
        mEmergencyContacts.setEnabled(checked);
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the view id of the rows that init registered.
        switch (v.getId()) {
            case R.id.double_pressing_home_key:
                showPopupDoublePressingHomekeyDialog();
                break;
            case R.id.auto_lock:
                // The row click launches the system lock chooser with the opposite of the checkbox
                // state: turn-on when unchecked, turn-off when checked. The checkbox itself is
                // refreshed from isSmartLock on the next onResume.
                if (!mCheckBoxAutoLock.isChecked()) {
                    ComponentName cn = new ComponentName(PACKAGE_NAME_SETTING, "com.android.settings.ChooseLockGeneric");
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(cn);
                    intent.putExtra("turn-on", true);
                    startActivity(intent);
                } else {
                    ComponentName cn = new ComponentName(PACKAGE_NAME_SETTING, "com.android.settings.ChooseLockGeneric");
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(cn);
                    intent.putExtra("turn-off", true);
                    startActivity(intent);
                }
                break;
            case R.id.wakeup_gesture:
                showContent(SettingsWakeupGestureFragment.class);
                break;
            case R.id.send_help_message:
                // Opens the safety assistance screen; the switch itself is handled in
                // onCheckedChanged.
                startActivity(new Intent(getActivity(), SettingsSafetyAssistanceActivity.class));
                break;
            case R.id.emergency_contacts:
                // Any exception from starting the emergency-message action, such as having no
                // matching activity, is logged instead of thrown.
                try {
                    startActivity(new Intent("com.sec.android.app.contacts.action.INTERACTION_EMERGENCY_MESSAGE"));
                } catch (NullPointerException e) {
                    Logger.w(TAG, e.getMessage(), e);
                } catch (Exception e) {
                    Logger.w(TAG, e.getMessage(), e);
                }
                break;
            case R.id.edit_reject_text_templates:
                showContent(RejectMessageFragment.class);
                break;
            case R.id.manage_text_templates:
                showContent(TextTemplatesFragment.class);
                break;
            case R.id.opensource_license:
                startActivity(new Intent(getActivity(), SettingsOpenSourceLicenseActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Passes the current text under TEMPLATE_TEXT and uses REQUEST_CODE_REJECT_TEXT, so
     * onActivityResult can recognize the reply.
     */
    private void startRejectTextModificationActivity(CharSequence text) {

        Bundle args = new Bundle();
        args.putCharSequence("TEMPLATE_TEXT", text);

        showContentForResult(RejectTextTemplatesModificationFragment.class, REQUEST_CODE_REJECT_TEXT, args, 2);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Both widgets share this handler, so it dispatches on the view id.
        switch (buttonView.getId()) {
            case R.id.checkbox_auto_lock:
                // buttonView.isChecked() equals isChecked at this point, so checking the box
                // requests turn-on and unchecking it requests turn-off.
                if (buttonView.isChecked()) {
                    ComponentName cn = new ComponentName(PACKAGE_NAME_SETTING, "com.android.settings.ChooseLockGeneric");
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(cn);
                    intent.putExtra("turn-on", true);
                    startActivity(intent);
                } else {
                    ComponentName cn = new ComponentName(PACKAGE_NAME_SETTING, "com.android.settings.ChooseLockGeneric");
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(cn);
                    intent.putExtra("turn-off", true);
                    startActivity(intent);
                }
                break;
            case R.id.switch_send_help_message:
                Logger.d(TAG, "switch_send_help_message" + isChecked);
                // Turning the switch on needs a stored agreement; without one the agreement screen
                // opens, and onActivityResult finishes the change. Turning it off never needs the
                // agreement.
                if (isChecked) {
                    if (getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AGREEMENT, false)) {
                        setSafetyAssistanceEnabled(isChecked);
                    } else {
                        startActivityForResult(new Intent(getActivity(), SettingsSafetyAssistanceAgreementActivity.class), 1);
                    }
                } else {
                    setSafetyAssistanceEnabled(isChecked);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK enables. The agreement flag is written with commit, which is synchronous,
        // and enabling proceeds only if that write succeeded; any other result disables.
        if (requestCode == REQUEST_CODE_AGREEMENT) {
            boolean enable = resultCode == Activity.RESULT_OK;
            if (enable) {
                boolean result = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(KEY_AGREEMENT, true)
                        .commit();
                if (result) {
                    setSafetyAssistanceEnabled(enable);
                }
            } else {
                setSafetyAssistanceEnabled(enable);
            }
        } else if (requestCode == REQUEST_CODE_REJECT_TEXT) {
            // Only the result code is checked here; the returned TEMPLATE_TEXT value is read but
            // not stored or shown.
            if (resultCode == Activity.RESULT_OK) {
                data.getCharSequenceExtra("TEMPLATE_TEXT");
            }
        }
    }

    void setSafetyAssistanceEnabled(boolean enabled) {

        // Nothing changes unless a service is bound and it accepts the new state. In that case the
        // contact count is re-queried, a dialog warns when enabling with no contacts, and the
        // switch is set without a callback. When the service refuses, the switch stays where the
        // user left it.
        Logger.d(TAG, "setSafetyAssistanceEnabled" + enabled);
        if (mServiceInterface != null && mServiceInterface.setSafetyAssistanceEnabled(enabled)) {
            mContactsExist = queryEmergencyContactSize();
            if (enabled && !mContactsExist) {
                Logger.d(TAG, "setSafetyAssistanceEnabled" + mContactsExist);
                showNoContactsDialog();
            }
            setSwitchCheckedWithoutListenerCallback(enabled);
        }
    }

    /**
     * Reuses the dialog while the weak reference still holds it. A positive button opens the
     * contacts screen; any other result unchecks the switch with its listener attached, so
     * onCheckedChanged calls setSafetyAssistanceEnabled(false).
     */
    private void showNoContactsDialog() {

        PopupDialog dialog = null;
        if (mNoContactsDialogRef != null) {
            dialog = mNoContactsDialogRef.get();
        }

        if (dialog == null) {
            dialog = new PopupDialog(this, R.string.settings_manage_primary, R.layout.popup_content_text);
            dialog.setOkButtonVisible(true);
            mNoContactsDialogRef = new WeakReference<PopupDialog>(dialog);

            ((TextView)dialog.findViewById(R.id.text)).setText(R.string.settings_manage_primary_msg);

            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog dialog, int result) {

                    if (result == Dialog.BUTTON_POSITIVE) {
                        startContactsActivity();
                    } else {
                        mSwitchSendHelpMessage.setChecked(false);
                    }
                    return true;
                }
            });
        }
        dialog.show();
    }

    private void startContactsActivity() {

        // Same emergency-message action as the emergency contacts row, but it is not wrapped in a
        // try block here.
        startActivity(new Intent(
                "com.sec.android.app.contacts.action.INTERACTION_EMERGENCY_MESSAGE"));
    }

    /**
     * Reads ro.crypto.state, with "unencrypted" as its default, and compares it
     * case-insensitively. "encrypted" gives ACTIVE, "unsupported" gives UNSUPPORTED, and anything
     * else stays INACTIVE.
     */
    private int getEncryptionStatus() {

        int encryptionStatus = DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE;
        String status = SystemProperties.get("ro.crypto.state", "unencrypted");

        if ("encrypted".equalsIgnoreCase(status)) {
            encryptionStatus = DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE;
        } else if ("unsupported".equalsIgnoreCase(status)) {
            encryptionStatus = DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
        }

        return encryptionStatus;
    }

    /**
     * Decides whether the auto-lock row is tappable. The row is disabled when the encryption
     * manager class is missing, when the SD card policy's mEnc is 2, when storage card encryption
     * is required, when the device is encrypted, or when the email or device-management admin sets
     * a password quality other than 589824 or unspecified. If the policy service or its admin list
     * is null, the row keeps its previous enabled state.
     */
    private void AutoLockEnable() {

        DirEncryptionManager dem = null;
        Logger.d(TAG, "AutoLockEnable");
        try {
            // On builds without DirEncryptionManager, constructing it throws NoClassDefFoundError,
            // which disables the row and skips every policy check.
            dem = new DirEncryptionManager(getActivity());
        } catch (NoClassDefFoundError e) {
            Logger.d(TAG, "AutoLock Disable");
            mLayoutAutoLock.setEnabled(false);
            return;
        }
        SDCardEncryptionPolicies sdPolicies = dem.getSDCardEncryptionPrefs();
        mDPM = (DevicePolicyManager)getActivity().getSystemService(
                Context.DEVICE_POLICY_SERVICE);

        if (mDPM != null) {
            List<ComponentName> adminList = mDPM.getActiveAdmins();
            if (adminList != null) {
                int emailquality = 0, mquality = 0;

                try {
                    // Reads password quality only from the two named admin receivers. The second
                    // admin's quality is raised to at least NUMERIC, so finding that admin always
                    // counts as a restrictive policy below.
                    for (ComponentName admin : adminList) {
                        if (admin != null) {
                            if ("com.android.email.SecurityPolicy$PolicyAdmin"
                                    .equals(admin.getClassName())) {
                                emailquality = mDPM.getPasswordQuality(admin);
                            }
                            if ("com.threelm.dm.DeviceAdminComponent$DeviceAdministratiON-CHANGEsReceiver"
                                    .equals(admin.getClassName())) {
                                mquality = mDPM.getPasswordQuality(admin);

                                if (mquality < DevicePolicyManager.PASSWORD_QUALITY_NUMERIC)
                                    mquality = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
                            }
                        }
                    }

                    // SDCard Encryption
                    if (sdPolicies != null
                            && 2 == sdPolicies.mEnc) {
                        // SD card encryption in mode 2 disables the row before the other policies
                        // are checked.
                        Logger.d(TAG, "AutoLock Disable");
                        mLayoutAutoLock.setEnabled(false);
                        return;
                    }
                    // Calls getRequireStorageCardEncryption by reflection with a null admin;
                    // Boolean.TRUE.equals treats a null or non-Boolean result as false. Example:
                    // an email admin quality of NUMERIC is neither 589824 nor unspecified, so the
                    // row is disabled.
                    if (Boolean.TRUE.equals(MethodReflector.invoke(mDPM, MethodReflector.getMethod(
                            DevicePolicyManager.class, "getRequireStorageCardEncryption",
                            ComponentName.class), (Object) null))
                            || getEncryptionStatus()
                            == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
                            // EAS Password policy for Email
                            || (589824 != emailquality &&
                            emailquality != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED)
                            // EAS Password policy
                            || (589824 != mquality
                            && mquality != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED)) {
                        Logger.d(TAG, "AutoLock Disable");
                        mLayoutAutoLock.setEnabled(false);

                    } else {
                        // Enabled only when none of the conditions above hold; a
                        // NullPointerException in this block leaves the row's enabled state as it
                        // was.
                        Logger.d(TAG, "f");
                        mLayoutAutoLock.setEnabled(true);
                    }
                } catch (NullPointerException e) {
                    // Empty
                }
            }
        }
    }

    /**
     * Returns true only when the current user has a secure lock and its stored quality equals
     * 589824 or KITKAT_SMART_UNLOCK. A SecurityException while reading it gives false.
     */
    private boolean isSmartLock() {

        boolean isSmartLock = false;
        LockPatternUtils mLockPatternUtils = new LockPatternUtils(getActivity());

        try {
            if (mLockPatternUtils.isSecure(UserHandle.myUserId())) {
                int checkVal = mLockPatternUtils.getKeyguardStoredPasswordQuality(UserHandle.myUserId());
                Logger.d(TAG, "mLockPatternUtils" + checkVal);
                if (checkVal == 589824
                        || checkVal == KITKAT_SMART_UNLOCK) {
                    Logger.d(TAG, "lock type = smart unlock!!!!!");
                    isSmartLock = true;
                }
            }
        } catch (SecurityException e) {
            Logger.d(TAG, "SecurityException " + e);
        }
        return isSmartLock;
    }

    /**
     * Sends an unregister-motion request for the given udid under the MOTION_SMART_RELAY name,
     * with the final flag set to true.
     */
    private void unregisterMotionListener(String udid) {

        mMotionListener = SAMotionListener.getInstance();

        mMotionListener.process(
                udid,
                Model.ProfileMessage.CONTEXT_UNREGISTERMOTION_REQ,
                "MOTION_SMART_RELAY",
                true);
    }

    /**
     * When master_motion is not 1, including the -1 returned when it is missing, this sets
     * master_motion and motion_engine to 1, broadcasts the settings change with isEnable true and
     * turns wmanager_smart_relay on. If any step in the try fails, the relay value is written as
     * 0. When motion is already on, the relay is set to 0.
     */
    private void prepareSystemSettingsMotion() {

        ContentResolver contentResolver = getActivity().getContentResolver();
        if (getSystemSettingsMotionValue() != 1) {
            Settings.System.putInt(contentResolver,
                    "master_motion",
                    1);
            try {
                Settings.System.putInt(contentResolver,
                        "motion_engine",
                        1);
                Intent motion_changed = new Intent("com.sec.motions.MOTIONS_SETTINGS_CHANGED");
                motion_changed.putExtra("isEnable", true);
                getActivity().sendBroadcast(motion_changed);
                Settings.System.putInt(contentResolver, "wmanager_smart_relay",
                        1);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "onCheckedChanged :: err - " + e);
                Settings.System.putInt(contentResolver, "wmanager_smart_relay",
                        0);
            }
        } else {
            Settings.System.putInt(contentResolver, "wmanager_smart_relay",
                    0);
        }
    }

    /**
     * Returns master_motion, or -1 when it is missing. motion_engine is read only for the log, and
     * if only that key is missing the exception comes after master_motion was assigned, so the
     * master value is still returned.
     */
    private int getSystemSettingsMotionValue() {

        ContentResolver contentResolver = getActivity().getContentResolver();
        int isMotionValue = -1;

        try {
            isMotionValue = Settings.System
                    .getInt(contentResolver,
                            "master_motion");
            int motionEngine = Settings.System.getInt(contentResolver,
                    "motion_engine");
            Logger.d(TAG, "MOTION_ENGINE" + motionEngine);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "getSystemSettingsMotionValue" + isMotionValue);
        return isMotionValue;
    }

    /**
     * Builds the popup on the first call, or after the weak reference was cleared, and wires it to
     * mAdapter. That means the adapter from onServiceBound has to exist first. Each call then
     * re-applies the checked row before showing.
     */
    private void showPopupDoublePressingHomekeyDialog() {

        if (mPopupDoublePressingHomekeyRef == null || mPopupDoublePressingHomekeyRef.get() == null) {
            final PopupDialog dialog =
                    new PopupDialog(this, R.string.double_pressing_power_key, R.layout.popup_content_list);
            mPopupDoublePressingHomekeyRef = new WeakReference<PopupDialog>(dialog);

            final ListView listView = (ListView)dialog.getContentView();
            dialog.setOkButtonVisible(false);
            dialog.setCancelButtonVisible(true);

            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // position is a list row. Tapping the row that is already selected only closes
                    // the dialog; any other row is saved to the service, checked in the adapter
                    // and then the dialog closes.
                    if (mSelectedDoublePressingHomekey == position) {
                        dialog.dismiss();
                    } else {
                        mSelectedDoublePressingHomekey = position;
                        onDoublePressingHomekeyChanged(position, true);
                        mAdapter.setChecked(position);
                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }

            });

        }

        // Re-syncing the radio on every show reflects changes made elsewhere, for example by the
        // receiver's double-press callback.
        final PopupDialog dialog = mPopupDoublePressingHomekeyRef.get();
        mAdapter.setChecked(mSelectedDoublePressingHomekey);
        mAdapter.notifyDataSetChanged();
        Logger.d(TAG, "listView.setItemChecked" + mSelectedDoublePressingHomekey);

        dialog.show();

    }

    /**
     * newValue is a list row, not a protocol type. It indexes mDoublePressingHomekeyStrings, so an
     * out-of-range row throws ArrayIndexOutOfBoundsException to the caller. With save set and
     * mServiceInterface bound, the row is converted to a protocol type and pushed through it.
     */
    private boolean onDoublePressingHomekeyChanged(int newValue, boolean save) {

        // Returns true only when a save was requested and a service was bound to receive it.
        boolean sent = false;

        // The selection is stored before the array lookup, so even when the lookup throws,
        // mSelectedDoublePressingHomekey already holds newValue.
        mSelectedDoublePressingHomekey = newValue;
        mTextDoublePressingHomekey.setText(mDoublePressingHomekeyStrings[newValue]);
        if (save && mServiceInterface != null) {
            // Example: without sleep but with app connect, row 10 is sent as the app-connect
            // protocol type.
            mServiceInterface.setPressType(getDoublePressHomeKeySendValue(newValue));
            sent = true;
            Logger.d(TAG, "send double pressing home key");
        }

        return sent;
    }

    /**
     * True only when the named receiver exists and is declared with the PRIVATE_GRANTED
     * permission. A missing package or receiver gives false.
     */
    private boolean isSupportSendHelpMessage() {

        boolean granted = false;
        PackageManager packageManager = getActivity().getPackageManager();
        ComponentName componentName = new ComponentName(
                "com.sec.android.app.safetyassurance",
                "com.sec.android.app.safetyassurance.SafetyAssuranceGrantedReceiver");

        ActivityInfo receiverInfo;
        try {
            receiverInfo = packageManager.getReceiverInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, "Default service does not have permission.");
            e.printStackTrace();
            return false;
        }
        if (receiverInfo != null
                && "com.sec.android.app.safetyassurance.permission.PRIVATE_GRANTED"
                        .equals(receiverInfo.permission)) {
            Logger.d(TAG, "has granted permission");
            granted = true;
        } else {
            Logger.d(TAG, "no granted permission");
            granted = false;
        }

        return granted;
    }

    private void sendBTRangeAlert(String rangeType) {

        // Broadcasts the given action string with a fixed device-name extra and the wearable
        // wrist-watch device class.
        Intent ir = new Intent(rangeType);
        ir.putExtra(BluetoothDevice.EXTRA_DEVICE, "Wingtip");
        ir.putExtra(BluetoothDevice.EXTRA_CLASS, BluetoothClass.Device.WEARABLE_WRIST_WATCH);
        getActivity().sendBroadcast(ir);
        Logger.d(TAG, "Send Action" + rangeType);
    }

    @Override
    public CharSequence getTitle() {

        // Title shown for this screen.
        return getString(R.string.settings_);
    }

    /**
     * Static, so it holds no fragment reference; it only keeps the inflater from the fragment's
     * activity, which must be attached when the adapter is constructed. Rows stay in insertion
     * order, and a row's position is what the mapping tables use.
     */
    static class DoublePressAdapter extends BaseAdapter {

        /**
         * Per-row view cache stored as the row view's tag, so recycled rows skip findViewById.
         */
        private static class ViewHolder {

            TextView mDoublePressName;
            RadioButton mCheckBox;

            FrameLayout mIconLayout;
            View mViewIcon;
        }

        /**
         * Starts at 0, so the "none" row shows as checked until setChecked is called.
         */
        private int mCheckedPos;

        /**
         * Click handler that returns at once when the clicked view has no tag.
         */
        private final View.OnClickListener mDoublePressClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (v.getTag() == null) {
                    return;
                }

            }
        };

        private final LayoutInflater mInflater;
        private final List<DoublePressItem> mItems;

        public DoublePressAdapter(BaseFragment fragment) {
            // Rows start empty; initDoublePressHomekeyDialog fills them in protocol-table order.
            mInflater = LayoutInflater.from(fragment.getActivity());
            mItems = new ArrayList<DoublePressItem>();
        }

        public void addItem(DoublePressItem doublePressItem) {

            mItems.add(doublePressItem);
        }

        /**
         * Removes by index through the int overload of List.remove; an index outside the list
         * throws.
         */
        public void remove(int pos) {
            mItems.remove(pos);
        }

        /**
         * Only stores the position; callers call notifyDataSetChanged themselves to redraw the
         * radios.
         */
        public void setChecked(int pos) {

            mCheckedPos = pos;
        }

        public int getChecked() {

            return mCheckedPos;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public DoublePressItem getItem(int pos) {
            return mItems.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The position itself serves as the row id.
            return pos;
        }

        /**
         * Sorting reorders the rows, so row positions would no longer line up with the list-value
         * and send-value tables or the label array.
         */
        public void sortItems(Comparator<DoublePressItem> comp) {
            Collections.sort(mItems, comp);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup paren) {
            // Reuses convertView when given; otherwise it inflates a new row without a parent and
            // attaches a fresh holder as its tag.
            View view = convertView;

            if (view == null) {
                view = mInflater.inflate(R.layout.list_item_img_text_radio, null);
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.mIconLayout = (FrameLayout)view.findViewById(R.id.icon_layout);
                viewHolder.mViewIcon = view.findViewById(R.id.double_press_icon);
                viewHolder.mDoublePressName = (TextView)view.findViewById(R.id.double_press_name);
                viewHolder.mCheckBox = (RadioButton)view.findViewById(R.id.double_press_check_box);

                view.setTag(viewHolder);
            }

            DoublePressItem item = mItems.get(pos);

            final SettingsFragment.DoublePressAdapter.ViewHolder viewHolder =
                    (SettingsFragment.DoublePressAdapter.ViewHolder)view.getTag();
            // Icon id 0 clears the background and hides the icon frame, which is how the "none"
            // row shows text only.
            viewHolder.mViewIcon.setBackgroundResource(item.mIconResId);
            viewHolder.mDoublePressName.setText(item.mName);
            if (item.mIconResId == 0) {
                viewHolder.mIconLayout.setVisibility(View.GONE);
                viewHolder.mViewIcon.setVisibility(View.GONE);
            } else {
                viewHolder.mIconLayout.setVisibility(View.VISIBLE);
                viewHolder.mViewIcon.setVisibility(View.VISIBLE);
            }

            // Exactly one radio is on: the one at mCheckedPos, or none if mCheckedPos is past the
            // end of the list.
            viewHolder.mCheckBox.setChecked(mCheckedPos == pos);

            return view;
        }
    }

    /**
     * Immutable row data. mType records the protocol type, but selection and saving go through row
     * position and the mapping tables.
     */
    private static final class DoublePressItem {

        /**
         * Drawable id for the row icon; 0 means no icon.
         */
        final int mIconResId;
        final String mName;
        final int mType;

        public DoublePressItem(int iconResId, String name, int type) {

            mIconResId = iconResId;
            mName = name;
            mType = type;
        }
    }

    /**
     * Counts members of the emergency contact group and returns true only for a count above zero.
     * A null cursor or an IllegalArgumentException leaves the count at -1, which gives false.
     */
    private boolean queryEmergencyContactSize() {

        Logger.d(TAG, "@@@ queryEmergencyContactSize");

        int nSize = -1;
        final String[] PROJECTION = new String[] {
                "display_name"
        };
        Context context = getActivity();
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;

        // Check Emergency contact setting

        Uri contactGroupUri = ContactsContract.Groups.CONTENT_URI
                .buildUpon().appendEncodedPath("title")
                .appendEncodedPath("ICE")
                .appendEncodedPath("contacts")
                .appendQueryParameter("emergency", "1")
                .appendQueryParameter("defaultId", "3").build();

        // The group URI is built from the title/ICE/contacts path with the emergency=1 and
        // defaultId=3 parameters. Only the display_name column is requested, because only the row
        // count matters, and the cursor is closed in finally whatever the outcome.
        try {
            c = cr.query(contactGroupUri, PROJECTION, null, null, null);
            if (c != null) {
                nSize = c.getCount();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        Logger.d(TAG, "@@@ queryEmergencyContactSize" + nSize);

        // A count of 0 and the -1 failure value both mean no contacts.
        if (nSize <= 0) {
            return false;
        } else {
            return true;
        }
    }

}
