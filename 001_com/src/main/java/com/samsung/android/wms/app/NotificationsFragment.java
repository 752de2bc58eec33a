/*
 * Builds a settings screen with an expandable list of three groups: alert types, notification
 * sources, and every launchable installed app, where each row's checkbox says whether that source
 * is forwarded. onCreate reads the WMS_NOTIFICATION preferences to build the first two groups and
 * their counts, adds header rows and a footer, and starts AppLoadTask to fill the third group off
 * the main thread. Row taps go through onChildClick and onItemClick, which flip the in-memory
 * state, push it through the bound IServiceInterface and rebuild group titles from running
 * counters. The action-bar switch masks or unmasks the list and expands or collapses groups, and
 * several one-time popups are gated by stored flags.
 */
package com.samsung.android.wms.app;

import static com.samsung.android.wms.data.NotificationSharedType.*;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.BidiFormatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.app.datareceiver.StatusDataReceiver;
import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.external.Environment;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.service.context.Model;
import com.samsung.android.wms.service.context.SAMotionListener;
import com.samsung.android.wms.service.notification.NS.util.Config;
import com.samsung.android.wms.service.notification.NonServicePackages;
import com.samsung.android.wms.service.notification.NotificationController;
import com.samsung.android.wms.util.DeviceInfo;
import com.samsung.android.wms.util.Logger;
import com.samsung.android.wms.util.SysInfo;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The fragment is its own listener for group clicks, child clicks, header-row clicks and the
 * action-bar switch, so all user input on this screen funnels into methods of this class.
 */
public class NotificationsFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
        AdapterView.OnItemClickListener , CompoundButton.OnCheckedChangeListener,ExpandableListView.OnGroupClickListener
{

    /**
     * Holds the same API level that setDefaultSmsMessageApp tests against with a literal 19.
     */
    public static final int KITKAT = 19;

    /**
     * Read from PREFERENCE_NOTIFICATION_CONTENT_STYLE in onCreate with a default of 2, and written
     * back unchanged in onDestroy.
     */
    private int mContentStylePosition;

    private View mFooterView;

    private View mLimitNotificationView;

    private View mPreviewMessageView;

    private View mSmartRelayView;
    private TextView mSmartRelayDescriptionTextview;
    private View mScreenOffView;

    private SAMotionListener mMotionListener;

    private Switch mActionBarSwitch;
    private LinearLayout mMaskLayout;
    private ExpandableListView mListView;

    /**
     * Mirrors the action-bar switch state; onCheckedChanged sets it and uses it to show or hide
     * the mask layout.
     */
    private boolean mIsTouchEnable;

    /**
     * Running counts of checked rows shown in the three group titles. onCreate seeds them from the
     * same preference reads that set each checkbox, onChildClick moves them by one per toggle, and
     * formatGroupName turns them into title text.
     */
    private int mNotificationCount;
    private int mAlertCount;
    /**
     * Count of checked rows in group 2; it starts at 0, AppLoadTask adds its preselected count,
     * and onChildClick never lets it pass 10.
     */
    private int mMorenotification;

    private TextView mFooterTextView;

    private CheckBox mLimitCheckBox;
    private CheckBox mSmartRelayCheckBox;
    private TextView mSmartRelayJapan;

    private CheckBox mPreviewMessageCheckBox;
    private TextView mPreviewMessageSubText;

    private CheckBox mScreenOffCheckBox;

    /**
     * Cached result of isNLServiceRunning, set in onCreate and refreshed at the end of
     * setNotificationAccess; setExpandList reads it to decide whether group 2 may open.
     */
    private boolean mIsMoreNotificationService;

    private NotificationsAdapter mAdapter;
    /**
     * Same array object the adapter holds, so writing an index here and calling
     * notifyDataSetChanged changes the group title without rebuilding the adapter.
     */
    private String[] mGroupName;

    private ContentResolver mContentResolver;
    /**
     * Every dialog is cached weakly: each show method builds a new dialog only when its reference
     * is null or cleared, and otherwise shows the instance still reachable.
     */
    private WeakReference<PopupDialog> mSelectLimitationDialogRef;
    private WeakReference<PopupDialog> mSelectLimitationRestrictDialogRef;
    private WeakReference<PopupDialog> mPopupLimitNoitificationRef;
    private WeakReference<PopupDialog> mPopupNoticeNoitificationRef;

    /**
     * Set as the last step of onCreate; onCheckedChanged only expands or collapses groups once
     * this is true, while the mask and header state are applied regardless.
     */
    private boolean mIsCreated;
    private WeakReference<PopupDialog> mMoreNotificationsDialogRef;
    private WeakReference<PopupDialog> mMoreNotificationsEnableDialogRef;

    /**
     * Package names stored under NOTIFICATION_OTHER_APP; membership decides the starting check
     * state of the desk-app row in onCreate and of every row AppLoadTask builds.
     */
    private Set<String> mOtherAppsPackageNameSet;
    /**
     * Filled in onCreate with packages that either have dedicated rows above or should stay out of
     * group 2; AppLoadTask skips any package in this set.
     */
    private Set<String> mSamsungAppsPackageNameSet;
    private BidiFormatter mBidiFormatter;
    /**
     * Maps a display key to a package name. onCreate uses only the values, replacing the key with
     * the installed app's label, and onChildClick tests values with containsValue; as a HashMap
     * its iteration order is not the insertion order.
     */
    private Map<String, String>  mJapanDependencePackageNameMap;

    /**
     * True only when the device reports both the folder-type and dual-screen features; such
     * devices never get the smart relay header.
     */
    private boolean mIsFolderType;//for folder
    private WeakReference<PopupDialog> mSmartRelayDialogRef;

    private IServiceInterface mServiceInterface;

    private static String TAG = NotificationsFragment.class.getSimpleName();

    /**
     * Component name in package/class form, the format each entry of the
     * enabled_notification_listeners secure setting uses; setNotificationAccess appends it there.
     */
    private static String NOTIFICATION_LISTENER_WMS = "com.samsung.android.wms/com.samsung.android.wms.service.notification.NS.WingtipNotificationListenerService";

    /**
     * Activity result code for set default messaging app
     */
    private static final int DEFAULT_SMS_REQUEST_CODE = 5221;
    private WeakReference<PopupDialog> mDefaultSMSDialogRef;

    /**
     * Used both as the preferences file name and as the key inside it by checkedGuidePopup and
     * saveSharedPreference.
     */
    private final static String WMS_NOTIFICATION_CHECKED_GUIDE_POPUP = "WMS_NOTIFICATION_CHECKED_GUIDE_POPUP";

    /**
     * Builds the limitation notice once and reuses it while the weak reference holds; its finish
     * listener only returns true and changes no state.
     */
    private void showDeviceNameDialog() {

        if (mSelectLimitationDialogRef == null || mSelectLimitationDialogRef.get() == null) {
            final PopupDialog dialog = new PopupDialog(this,
                    R.string.notifications_select_limitation, R.layout.popup_content_text);
            mSelectLimitationDialogRef = new WeakReference<PopupDialog>(dialog);
            dialog.setOkButtonVisible(true);
            dialog.setCancelable(false);

            TextView cautionText = (TextView) dialog.findViewById(R.id.text);
            cautionText.setText(R.string.notifications_select_limitation_description);
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {

                @Override
                public boolean onFinished(PopupDialog dialog, int result) {
                    return true;
                }
            });
        }
        mSelectLimitationDialogRef.get().show();
    }

    /**
     * Everything but group 2 is built synchronously here. Each candidate row is added only when
     * its device, package or region condition holds, and each row that starts checked bumps its
     * group counter so titles are right on first draw. The order of add calls fixes the row
     * positions that other code indexes by.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        mBidiFormatter = BidiFormatter.getInstance();
        mContentResolver = getActivity().getContentResolver();
        setContentView(R.layout.activity_notifications);

        Context context = getActivity();

        mMaskLayout = (LinearLayout) findViewById(R.id.mask_layout);
        mListView = (ExpandableListView) findViewById(R.id.list);

        mMotionListener = SAMotionListener.getInstance();

        List<Item> alertItems = new ArrayList<>();
        List<Item> notificationItems = new ArrayList<>();

        // These packages are excluded from the app list so they do not appear again in group 2
        // next to the fixed rows.
        mSamsungAppsPackageNameSet = new HashSet<>();
        mSamsungAppsPackageNameSet.add("com.android.mms");
        mSamsungAppsPackageNameSet.add("com.android.email");
        mSamsungAppsPackageNameSet.add("com.sec.android.app.clockpackage");
        mSamsungAppsPackageNameSet.add("com.android.calendar");
        mSamsungAppsPackageNameSet.add("com.sec.android.GeoLookout");
        mSamsungAppsPackageNameSet.add("com.sec.android.app.saspmodemailerprovider");
        mSamsungAppsPackageNameSet.add("com.sec.android.app.saareamailprovider");
        mSamsungAppsPackageNameSet.add("com.kddi.android.email");
        mSamsungAppsPackageNameSet.add("com.kddi.android.cmail");
        mSamsungAppsPackageNameSet.add("com.sec.android.app.sadisasterprovider");
        mSamsungAppsPackageNameSet.add("com.skt.skaf.l001f00006");
        mSamsungAppsPackageNameSet.add("com.kddi.market");

        // Key text is only a lookup label; the row title shown comes from getApplicationName for
        // the package.
        mJapanDependencePackageNameMap= new HashMap<>();
        mJapanDependencePackageNameMap.put("Docomo Mailer","com.sec.android.app.saspmodemailerprovider");
        mJapanDependencePackageNameMap.put("AreaMail","com.sec.android.app.saareamailprovider");
        mJapanDependencePackageNameMap.put("auEmail","com.kddi.android.email");
        mJapanDependencePackageNameMap.put("auSMS","com.kddi.android.cmail");
        mJapanDependencePackageNameMap.put("Disaster App","com.sec.android.app.sadisasterprovider");

        mAlertCount = 0;
        mNotificationCount = 0;
        mMorenotification = 0;
        SharedPreferences pref;

        // Mode 0 is MODE_PRIVATE. Each per-type flag is keyed by the enum name with its own
        // default when absent: true for most types, false for schedule, voice mail and weather.
        pref = context.getSharedPreferences("WMS_NOTIFICATION", 0);
        // When the set was never stored an empty set is used, so no other app starts checked.
        mOtherAppsPackageNameSet = pref.getStringSet(NOTIFICATION_OTHER_APP.name(), new HashSet<String>());

        Drawable appIcon = null;

        //for instant_alerts_gear
        if( DeviceInfo.isPhoneType(context))
        {
            // Incoming Call
            appIcon = getResources().getDrawable(R.drawable.manager_incoming_call);

            // Incoming call is the first alert row and exists only on phone-type devices; its
            // checkbox starts from the stored flag, default on.
            alertItems.add(Item.createItem(context, appIcon,
                    getString(R.string.notifications_incoming_call), "Incoming Call",
                    pref.getBoolean(NOTIFICATION_TYPE_INCOMING_CALL.name(), true)));

            // The counter reads the same key with the same default as the row, which keeps the
            // title count equal to the number of checked rows.
            if (pref.getBoolean(NOTIFICATION_TYPE_INCOMING_CALL.name(), true)){
                mAlertCount++;
            }
        }

        // Alarm and schedule rows exist only when the Config device check passes; otherwise group
        // 0 may hold just the incoming-call row or nothing.
        if(Config.isSamsungDevice()){
            // Alarm
            appIcon = getNotificationsAppIcon("com.sec.android.app.clockpackage");

            if (appIcon == null) {
                Logger.d(TAG,"Doesn't have package -com.sec.android.app.clockpackage.");
                appIcon = getNotificationsAppIcon("com.samsung.sec.android.clockpackage.alarm");
            }
            if (appIcon  == null) {
                Logger.d(TAG,"Doesn't have package - com.samsung.sec.android.clockpackage.alarm.");
            }
            alertItems.add(Item.createItem(context,appIcon,
                    getString(R.string.notifications_alarm), "Alarm",
                    pref.getBoolean(NOTIFICATION_TYPE_ALARM.name(), true)));
            if (pref.getBoolean(NOTIFICATION_TYPE_ALARM.name(), true) ){
                mAlertCount++;
            }
            // Schedule
            appIcon = getNotificationsAppIcon("com.android.calendar");

            alertItems.add(Item.createItem(context, appIcon,
                    getString(R.string.notifications_schedule), "Schedule",
                    pref.getBoolean(NOTIFICATION_TYPE_SPLANNER.name(), false)));

            if (pref.getBoolean(NOTIFICATION_TYPE_SPLANNER.name(), false)){
                mAlertCount++;
            }
        }

        //for gear_notifications
        if( DeviceInfo.isPhoneType(context))
        {  // Missed Call

            // Missed call is always the first notification row on phone-type devices, which is
            // what lets showDefaultSMSDialog address the message row at child index (1, 1).
            appIcon = getResources().getDrawable(R.drawable.manger_missed_call);
            notificationItems.add(Item.createItem(context, appIcon,
                    getString(R.string.notifications_missed_call), "Missed call",
                    pref.getBoolean(NOTIFICATION_TYPE_MISSED_CALL.name(), true)));
            if (pref.getBoolean(NOTIFICATION_TYPE_MISSED_CALL.name(), true))
            {
                mNotificationCount++;
            }

        }

        // Message
        if (this.isInstalledPackage("com.android.mms") && DeviceInfo.isPhoneType(context)){

            // The message row also needs a phone-type device, so whenever it exists it follows the
            // missed-call row.
            appIcon = getNotificationsAppIcon("com.android.mms");

            notificationItems.add(Item.createItem(context, appIcon,
                    getString(R.string.notifications_message_), "Message",
                    pref.getBoolean(NOTIFICATION_TYPE_MESSAGE.name(),true)));

            if (pref.getBoolean(NOTIFICATION_TYPE_MESSAGE.name(),true)){
                mNotificationCount++;
                // When another app is the default SMS handler the increment is undone, the
                // change-default dialog is shown, and the stored flag is forced to false. The row
                // was already created checked; onResume later clears it through searchMessageApp.
                if(!NotificationController.getInstance().isDefaultSmsApp()){
                    // if it is not default app, should be false
                    mNotificationCount--;
                    showDefaultSMSDialog();
                    SharedPreferences prefSMS;
                    prefSMS = getActivity().getSharedPreferences("WMS_NOTIFICATION",0);
                    SharedPreferences.Editor edit = prefSMS.edit();
                    edit.putBoolean(NOTIFICATION_TYPE_MESSAGE.name(), false);
                    // commit writes synchronously, so any later read of this key in this class
                    // sees false.
                    edit.commit();
                }
            }
        }

        // for MobileDesk
        if ( this.isInstalledPackage("com.sds.mobiledesk")){

            // This row's check state comes from the other-apps set rather than a typed flag, and
            // onChildClick toggles it with setNotificationEnabledOtherApps; its title is null if
            // the label lookup fails.
            appIcon = getNotificationsAppIcon("com.sds.mobiledesk");

            notificationItems.add(Item.createItem(context, appIcon,
                    getApplicationName(context,"com.sds.mobiledesk"), "MySingle",
                    mOtherAppsPackageNameSet.contains("com.sds.mobiledesk")));
            if (mOtherAppsPackageNameSet.contains("com.sds.mobiledesk"))
            {
                mNotificationCount++;
            }
        }

        // for VZW CMAS
        if (this.isInstalledPackage("com.sec.android.app.cmas")){
            // The emergency-alert row needs both the package and one specific sales code;
            // AppLoadTask skips the same package under the same code, so it is listed in group 1
            // only.
            if(SystemProperties.get("ro.csc.sales_code").equals("VZW")){
                appIcon = getNotificationsAppIcon("com.sec.android.app.cmas");

                notificationItems.add(Item.createItem(context, appIcon,
                        getString(R.string.cmas_Message) , "Emergency Alert",
                        pref.getBoolean(NOTIFICATION_TYPE_VZW_CMAS.name(), true)));
                if (pref.getBoolean(NOTIFICATION_TYPE_VZW_CMAS.name(), true))
                {
                    mNotificationCount++;
                }
            }
        }


        // Email
        if(Config.isSamsungDevice())
        {
            // The email row is added whenever the Config device check passes, without checking
            // that the email package is installed; a missing package only gives a null icon.
            appIcon = getNotificationsAppIcon("com.android.email");
            notificationItems.add(Item.createItem(context, appIcon,
                    getString(R.string.notifications_email), "Email",
                    pref.getBoolean(NOTIFICATION_TYPE_EMAIL.name(), true)));
            if (pref.getBoolean(NOTIFICATION_TYPE_EMAIL.name(), true))
            {
                mNotificationCount++;
            }
        }

        // Needs the sales code to be in isVoiceMailSupported's list and a phone-type device; the
        // flag defaults to off.
        if (isVoiceMailSupported()){
            Log.i(TAG," Support VoiceMail!");
            // Voice mail
            if (DeviceInfo.isPhoneType(context)) {
                appIcon = getResources().getDrawable(R.drawable.manager_noti_voice_mail);
                notificationItems.add(Item.createItem(context, appIcon,
                        getString(R.string.notifications_voice_mail), "Voice mail",
                        pref.getBoolean(NOTIFICATION_TYPE_VOICE_MAIL.name(), false)));
                if (pref.getBoolean(NOTIFICATION_TYPE_VOICE_MAIL.name(), false))
                {
                    mNotificationCount++;
                }
            }
        }

        //for Weather Widget
        appIcon = getNotificationsAppIcon("com.sec.android.widgetapp.ap.hero.accuweather");
        // Widget packages are probed in a fixed order and the first icon found wins. The icon
        // doubles as the install test: the row is added only when some lookup returned non-null,
        // and each failed lookup prints a stack trace.
        if(appIcon == null ){
            appIcon = getNotificationsAppIcon("com.sec.android.widgetapp.ap.hero.kweather");
        }
        if(appIcon == null ){
            appIcon = getNotificationsAppIcon("com.sec.android.widgetapp.ap.hero.cmaweather");
        }
        if(appIcon == null ){
            appIcon = getNotificationsAppIcon("com.sec.android.widgetapp.ap.hero.sinaweather");
        }

        if(appIcon == null ){
            appIcon = getNotificationsAppIcon("com.sec.android.widgetapp.ap.hero.weathernewsjp");
        }
        if(appIcon == null ){
            appIcon = getNotificationsAppIcon("com.sec.android.widgetapp.at.hero.kweather");
        }
        if(appIcon == null ){
            appIcon = getNotificationsAppIcon("com.sec.android.widgetapp.at.hero.cmaweather");
        }
        if(appIcon == null ){
            appIcon = getNotificationsAppIcon("com.sec.android.widgetapp.at.hero.sinaweather");
        }
        if(appIcon == null ){
            appIcon = getNotificationsAppIcon("com.sec.android.widgetapp.ap.hero.cmaweather.view");
        }
        // The weather row is left out when the release country is japan, even if a widget package
        // was found.
        if( Config.isSamsungDevice() && !(Environment.getReleaseCountry().equals("japan")) ){
            if(appIcon != null){
                notificationItems.add(Item.createItem(context, appIcon,
                        getString(R.string.notifications_weather_widget), "Weather Widget",
                        pref.getBoolean(NOTIFICATION_TYPE_WEATHER.name(), false)));
                if (pref.getBoolean(NOTIFICATION_TYPE_WEATHER.name(), false))
                {
                    mNotificationCount++;
                }
            }
        }

        /**********************************************************
        * for the Japan option : Docomo Mailer, AreaMail, au Email, auSMS, Disaster App
        **********************************************************/
        try
        {
            // Each installed package from the map gets a row titled with its label and keyed by
            // the package name itself, which is how onChildClick tells these rows apart; each
            // reads its own typed flag, default on.
            if(Environment.getReleaseCountry().equals("japan")){
                Iterator <String> iter =  mJapanDependencePackageNameMap.keySet().iterator();
                while(iter.hasNext()){
                    String appName = iter.next();
                    String pgName = mJapanDependencePackageNameMap.get(appName);
                    appName = getApplicationName(context,pgName);

                    if (this.isInstalledPackage(pgName) )
                    {
                        if(pgName == "com.sec.android.app.saspmodemailerprovider"){

                            notificationItems.add(Item.createItem(context, getNotificationsAppIcon(pgName),
                                    appName, pgName, pref.getBoolean(NOTIFICATION_TYPE_Docomo_Mailer.name(), true)));

                        }else if(pgName == "com.sec.android.app.saareamailprovider"){

                            notificationItems.add(Item.createItem(context, getNotificationsAppIcon(pgName),
                                    appName, pgName, pref.getBoolean(NOTIFICATION_TYPE_AreaMail.name(), true)));

                        }else if(pgName == "com.kddi.android.email"){
                            notificationItems.add(Item.createItem(context, getNotificationsAppIcon(pgName),
                                    appName, pgName, pref.getBoolean(NOTIFICATION_TYPE_auEmail.name(), true)));
                        }else if(pgName == "com.kddi.android.cmail"){

                            notificationItems.add(Item.createItem(context, getNotificationsAppIcon(pgName),
                                    appName, pgName, pref.getBoolean(NOTIFICATION_TYPE_auSMS.name(), true)));
                        }
                        else if(pgName == "com.sec.android.app.sadisasterprovider"){
                            notificationItems.add(Item.createItem(context, getNotificationsAppIcon(pgName),
                                    appName, pgName, pref.getBoolean(NOTIFICATION_TYPE_Disaster_App.name(), true)));
                        }

                        // Counted from the row's own stored flag, the one onChildClick toggles.
                        if (notificationItems.get(notificationItems.size() - 1).mIsBlocked)
                        {
                            mNotificationCount++;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.i(TAG,"exception JapanDepanedcePackage");
            e.printStackTrace();
        }
        // Not used to build any row here; the value is only carried through to onDestroy.
        mContentStylePosition = pref.getInt("PREFERENCE_NOTIFICATION_CONTENT_STYLE", 2);

        // group : ALERTS, NOTIFICATIONS, MORE NOTIFICATIONS
        String[] groupNames = new String[]
                {
                        formatGroupName(R.string.instant_alerts_for_gear_uppercase, mAlertCount),
                        formatGroupName(R.string.gear_notifications_uppercase, mNotificationCount),
                        formatGroupName(R.string.general_notifications_uppercase, mMorenotification)
                };
        // Kept so onChildClick, onActivityResult and onPostExecute can rewrite titles in the array
        // the adapter already holds.
        mGroupName = groupNames;
        // Indexes 0, 1 and 2 must line up with the three group names; group 2 starts empty and
        // AppLoadTask replaces it through setAppItemList.
        Item[][] child = new Item[3][];

        // alerts
        child[0] = alertItems.toArray(new Item[alertItems.size()]);
        // notifications
        child[1] = notificationItems.toArray(new Item[notificationItems.size()]);
        //more notification list
        child[2] = new Item[0];

        // The adapter keeps these arrays without copying them, which the title updates elsewhere
        // rely on.
        mAdapter = new NotificationsAdapter(context, groupNames, child);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Headers and footer are inflated with no parent, so layout params on their XML roots are
        // not applied.
        mFooterView = inflater.inflate(R.layout.list_footer_notifications, null);
        mLimitNotificationView = inflater.inflate(R.layout.list_header_notifications_limit_notification, null);
        mPreviewMessageView = inflater.inflate(R.layout.list_header_notifications_preview_screen, null);
        mSmartRelayView = inflater.inflate(R.layout.list_header_notifications_smart_relay, null);
        mScreenOffView = inflater.inflate(R.layout.list_header_notifications_screen_off, null);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.notifications_footer_text);
        // The footer format string receives the same device name three times.
        mFooterTextView.setText(String.format(getString(R.string.notifications_text_header), getString(R.string.gear), getString(R.string.gear), getString(R.string.gear)));
        mSmartRelayDescriptionTextview = (TextView) mSmartRelayView.findViewById(R.id.settings_smart_relay_description_textview);
        // The smart relay description gets the device name even when the header is hidden below.
        mSmartRelayDescriptionTextview.setText(String.format(getString(R.string.settings_smart_relay_description), getString(R.string.gear)));
        mSmartRelayJapan = (TextView) mSmartRelayView.findViewById(R.id.text_smart_relay);
        mPreviewMessageSubText = (TextView) mPreviewMessageView.findViewById(R.id.text_preview_message_sub);
        mPreviewMessageSubText.setText(String.format(getString(R.string.notifications_preview_message_sub), getString(R.string.gear)));

        // Checkbox references are taken from the header views so onItemClick, onResume and the
        // data receiver can flip them directly.
        mLimitCheckBox = (CheckBox) mLimitNotificationView.findViewById(R.id.checkbox_limit_notifications);
        mSmartRelayCheckBox = (CheckBox) mSmartRelayView.findViewById(R.id.checkbox_smart_relay);
        mPreviewMessageCheckBox = (CheckBox) mPreviewMessageView.findViewById(R.id.checkbox_preview_message);
        mScreenOffCheckBox = (CheckBox) mScreenOffView.findViewById(R.id.checkbox_screen_off);

        // With the lock screen set to none the limit option may not stay on: a stored true opens
        // the restrict dialog, whose OK unchecks and turns it off, and a stored false just
        // unchecks the box. Otherwise the stored flag is used, default on.
        if (NotificationController.getInstance().isLockScreenNone()) {
            if(pref.getBoolean(NOTIFICATION_LIMIT.name(), false)){
                showLimitNotificationRestrictDialog();
            }else {
                mLimitCheckBox.setChecked(false);
            }
        }else{
            mLimitCheckBox.setChecked(pref.getBoolean(NOTIFICATION_LIMIT.name(), true));
        }

        // Preview, smart relay and screen off all default to off when no value is stored.
        mPreviewMessageCheckBox.setChecked(pref.getBoolean(NOTIFICATION_PREVIEWMESSAGE.name(), false));
        mSmartRelayCheckBox.setChecked(pref.getBoolean(NOTIFICATION_TYPE_SMARTRELAY.name(), false));
        mScreenOffCheckBox.setChecked(pref.getBoolean(NOTIFICATION_SCREENOFF.name(), false));

        // The section header is added non-selectable. Header order sets list positions: section,
        // limit, optional smart relay, preview, screen off, then the groups and the footer;
        // onItemClick dispatches on view id, so the optional header does not change its handling.
        mListView.addHeaderView(inflater.inflate(R.layout.list_header_notifications_section, null), null, false);
        mListView.addHeaderView(mLimitNotificationView);

        //for folder type
        mIsFolderType = context.getPackageManager().hasSystemFeature("com.sec.feature.folder_type") && context.getPackageManager().hasSystemFeature("com.sec.feature.dual_lcd");

        // The smart relay header is added only when supported and not on folder-type devices;
        // otherwise the view is hidden but still inflated, because onResume and the data receiver
        // read its checkbox.
        if(DeviceInfo.isSupportedSmartRelay(context) && !mIsFolderType) {
            mListView.addHeaderView(mSmartRelayView);
        }else{
            mSmartRelayView.setVisibility(View.GONE);
        }

        mListView.addHeaderView(mPreviewMessageView);
        mListView.addHeaderView(mScreenOffView);

        // All header and footer views go in before setAdapter, which older ListView versions
        // require.
        mListView.addFooterView(mFooterView);

        mListView.setAdapter(mAdapter);
        mListView.setOnChildClickListener(this);
        mListView.setOnGroupClickListener(this);
        mListView.setOnItemClickListener(this);
        // Started after the adapter exists; its result arrives later on the main thread and fills
        // group 2, so the third group is empty until then.
        new AppLoadTask(context, mAdapter).execute();

        // Read before setNotificationAccess runs, and overwritten by it once the setting may have
        // changed.
        mIsMoreNotificationService = isNLServiceRunning();

        mIsCreated = true;

        if(Environment.isDeviceForJapan()){
            mSmartRelayJapan.setText(R.string.settings_smart_relay_for_japan);
        }
        // is_first is cleared only in onDestroy, so the notice shows on every creation until one
        // destroy has completed.
        checkFirstOpenNotificaionActivity();

        // Turn Notification access on
        setNotificationAccess(context);
    }

    /**
     * Case-insensitive match of the ro.csc.sales_code system property against a fixed list; an
     * empty or unlisted code gives false.
     */
    private boolean isVoiceMailSupported() {
        boolean retValue = false;

        String salesCode = SystemProperties.get("ro.csc.sales_code");
        Log.i(TAG, "isVoiceMailSupported. salesCode : " + salesCode);

        if ("ATT".equalsIgnoreCase(salesCode) || "TMB".equalsIgnoreCase(salesCode)
                || "XAC".equalsIgnoreCase(salesCode) || "BMC".equalsIgnoreCase(salesCode)
                || "BWA".equalsIgnoreCase(salesCode) || "ESK".equalsIgnoreCase(salesCode)
                || "GLW".equalsIgnoreCase(salesCode) || "KDO".equalsIgnoreCase(salesCode)
                || "MCT".equalsIgnoreCase(salesCode) || "MTA".equalsIgnoreCase(salesCode)
                || "RWC".equalsIgnoreCase(salesCode) || "SPC".equalsIgnoreCase(salesCode)
                || "TLS".equalsIgnoreCase(salesCode) || "VMC".equalsIgnoreCase(salesCode)
                || "VTR".equalsIgnoreCase(salesCode)) {
            retValue = true;
        }

        Log.i(TAG, "isVoiceMailSupported : " + retValue);
        return retValue;
    }

    /**
     * The listener is attached before setChecked, so if the restored value (default on) differs
     * from the switch's current state, onCheckedChanged runs and applies mask, headers and service
     * state.
     */
    @Override
    protected void onActionBarCreated(View actionBarView) {

        SharedPreferences pref;
        pref = getActivity().getSharedPreferences("WMS_NOTIFICATION", 0);

        mActionBarSwitch = (Switch) actionBarView.findViewById(R.id.onoff);
        mActionBarSwitch.setOnCheckedChangeListener(this);
        mActionBarSwitch.setChecked(pref.getBoolean(NOTIFICATION_ENABLED.name(),true));
    }

    /**
     * mServiceInterface stays null until this runs; onCheckedChanged and the SMS dialog check for
     * null, but the row click handlers call it directly.
     */
    @Override
    protected void onServiceBound(IServiceInterface serviceInterface) {
        super.onServiceBound(serviceInterface);
        mServiceInterface = serviceInterface;
    }

    /**
     * Registered in onResume and unregistered in onPause, so updates arrive only while the screen
     * is in front.
     */
    private final StatusDataReceiver mDataReceiver = new StatusDataReceiver() {

        @Override
        public void onSmartRelayEnabledReceived(boolean enabled) {

            // The listener is detached around setChecked so the programmatic change is not
            // delivered to onCheckedChanged, then reattached to this fragment.
            mSmartRelayCheckBox.setOnCheckedChangeListener(null);
            mSmartRelayCheckBox.setChecked(enabled);
            mSmartRelayCheckBox.setOnCheckedChangeListener(NotificationsFragment.this);
            if (mSmartRelayCheckBox.isChecked()) {
                Log.d(TAG, "mSwitchSmartRelay.isChecked() : true");
                mMotionListener.setMotionListenerEnable(true);
            } else {
                Log.d(TAG, "mSwitchSmartRelay.isChecked() : false");
                mMotionListener.setMotionListenerEnable(false);
            }
        }

    };

    /**
     * Scans every row of every group for the one keyed Message and returns the last match, or null
     * when the message row was never added.
     */
    public Item searchMessageApp(){

        Item item = null;
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            for (int j = 0; j < mAdapter.getChildrenCount(i); j++) {
                if ( (mAdapter.getChild(i, j).packageName).equals("Message")){

                    item = mAdapter.getChild(i, j);
                }
            }
        }

        if(item != null ){
            Log.i(TAG,"SearchmessageApp : "+item.packageName);
        }else{
            item = null;
        }
        return item;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,"onResume");
        mDataReceiver.register(this);

        // Header enable state and group expansion are reapplied from the switch on every resume;
        // mActionBarSwitch must already be set by onActionBarCreated.
        if (mActionBarSwitch.isChecked()) {
            setHeaderEnabled(true);
            setExpandList(true);
        } else {
            setHeaderEnabled(false);
            setExpandList(false);
        }

        // Re-syncs the message row with the default-SMS state: when this app is not the default
        // the row is unchecked without touching preferences, and when it is, the stored flag
        // (default on) is restored.
        Item item = searchMessageApp();
        if(item != null){
            if(!NotificationController.getInstance().isDefaultSmsApp()){
                item.mIsBlocked = false;
                mAdapter.notifyDataSetChanged();
            }else{
                SharedPreferences pref;
                pref = getActivity().getSharedPreferences("WMS_NOTIFICATION", 0);
                item.mIsBlocked = pref.getBoolean(NotificationSharedType.NOTIFICATION_TYPE_MESSAGE.name(), true);
                mAdapter.notifyDataSetChanged();
            }
        }

        // Smart relay checked enables the motion listener and system motion settings; unchecked
        // disables it and sends an unregister request for the fixed peer id.
        if (mSmartRelayCheckBox.isChecked()) {
            Log.d(TAG, "mSwitchSmartRelay.isChecked() : true");
            mMotionListener.setMotionListenerEnable(true);
            prepareSystemSettingsMotion();
        } else {
            Log.d(TAG, "mSwitchSmartRelay.isChecked() : false");
            mMotionListener.setMotionListenerEnable(false);
            unregisterMotionListener("Wingtip");
        }

        // If the listener singleton still reports enabled, the checkbox is forced on to match.
        if (mMotionListener.getMotionListenerEnable()) {
            mSmartRelayCheckBox.setChecked(true);
        }

        // Without the notification listener on API above 17, group 2 is collapsed even if
        // setExpandList just opened it.
        if (mListView != null) {
            // No notification listener service && API level above 17
            if (!isNLServiceRunning() && !isLowAndroidOS()) {
                // Force collapse for more notifications
                mListView.collapseGroup(2);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mDataReceiver.unregister(this);
    }

    /**
     * notifyDataSetChanged makes getGroupView redraw titles, and each title copies
     * parent.isEnabled(), so group titles grey out together with the list.
     */
    private void setHeaderEnabled(boolean enabled) {
        mLimitNotificationView.setEnabled(enabled);
        mPreviewMessageView.setEnabled(enabled);
        mScreenOffView.setEnabled(enabled);
        if (mListView != null) {
            mListView.setEnabled(enabled);
        }
        mSmartRelayView.setEnabled(enabled);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * is_first defaults to true, so the notice shows whenever the key was never written.
     */
    private void checkFirstOpenNotificaionActivity(){
        boolean isCheck = getActivity().getSharedPreferences("WMS_NOTIFICATION", 0).getBoolean("is_first", true);

        if(isCheck)
        {
            showNoticeNotificationDialog();
        }

    }

    /**
     * Stores the content style unchanged and clears is_first, so the first-open notice is skipped
     * on the next creation.
     */
    @Override
    public void onDestroy() {

        SharedPreferences pref;
        pref = getActivity().getSharedPreferences("WMS_NOTIFICATION", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("PREFERENCE_NOTIFICATION_CONTENT_STYLE", mContentStylePosition);
        editor.putBoolean("is_first", false);
        editor.commit();
        super.onDestroy();
    }

    /**
     * Header rows arrive here and are told apart by view id; the switch has no case for other ids,
     * so group and child rows fall through untouched. Each branch flips its checkbox and sends the
     * new state to the service.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (view.getId()){
            case R.id.limit_notifications :
                boolean newState;
                // With the lock screen set to none a tap only opens the restrict dialog, so the
                // box can never be turned on from here.
                if (NotificationController.getInstance().isLockScreenNone()) {
                    showLimitNotificationRestrictDialog();
                } else {
                    Log.i(TAG, "ONCLICK : " + mLimitCheckBox.isChecked());
                    newState = !mLimitCheckBox.isChecked();
                    mLimitCheckBox.setChecked(newState);
                    mServiceInterface.setNotificationEnabled(NOTIFICATION_LIMIT.name(), newState);
                }
                break;
            case R.id.preview_message :
                newState = !mPreviewMessageCheckBox.isChecked();
                mPreviewMessageCheckBox.setChecked(newState);
                mServiceInterface.setPreviewMessage(newState);
                break;
            case R.id.screen_off :
                newState = !mScreenOffCheckBox.isChecked();
                mScreenOffCheckBox.setChecked(newState);
                mServiceInterface.setScreenoff(newState);
                break;
            case R.id.smart_relay :
                // The service is told first, then the one-time smart relay popup may show, and
                // only then are the checkbox and motion state brought in line.
                newState = !mSmartRelayCheckBox.isChecked();

                mServiceInterface.setSmartRelay(newState);
                if (newState) {
                    checkShowDialogSmartRelay();
                }

                mSmartRelayCheckBox.setChecked(newState);
                if (newState) {
                    mMotionListener.setMotionListenerEnable(true);
                    prepareSystemSettingsMotion();
                } else {
                    mMotionListener.setMotionListenerEnable(false);
                    unregisterMotionListener("Wingtip");
                }
                break;
        }
    }

    /**
     * The row flag is flipped first, then the row key picks a preference type: fixed keys go to
     * setNotificationEnabled with a typed name and app rows go to setNotificationEnabledOtherApps.
     * The group counter moves by one, the checkbox is set, the group 2 count is saved and all
     * three titles are rebuilt. For example, with 3 notification rows on, unchecking Email sends
     * false and the title shows 2.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        Item item = mAdapter.getChild(groupPosition, childPosition);
        // The tag is the ItemViewHolder that getChildView attaches when it first inflates a child
        // row.
        ItemViewHolder viewHolder = (ItemViewHolder) v.getTag();

        SharedPreferences pref;
        // MORE_NOTIFICATION_COUNT is a separate preferences file from WMS_NOTIFICATION, and only
        // the group 2 count is written to it.
        pref = getActivity().getSharedPreferences("MORE_NOTIFICATION_COUNT", 0);
        SharedPreferences.Editor editor = pref.edit();

        Log.i(TAG,"OnChild : "+item.packageName +"  : "+item.mIsBlocked);

        // True is the checked, counted state, and that value is what each branch sends to the
        // service.
        item.mIsBlocked = !item.mIsBlocked;
        /**********************************************************
         * for gear notifications - email
        **********************************************************/
        if(item.packageName.equals("Email") ){
            mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_EMAIL.name(), item.mIsBlocked);
            if( item.mIsBlocked) {
                mNotificationCount++;
            }else {
                mNotificationCount--;
            }

        }else if(item.packageName.equals("com.sec.android.app.saspmodemailerprovider")){
            mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_Docomo_Mailer.name(), item.mIsBlocked);
            if(item.mIsBlocked) {
                mNotificationCount++;
            }else{
                mNotificationCount--;
            }
        }else if(item.packageName.equals("com.sec.android.app.saareamailprovider")){
            mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_AreaMail.name(), item.mIsBlocked);

            if(item.mIsBlocked) {
                mNotificationCount++;
            }else {
                mNotificationCount--;
            }
        }else if(item.packageName.equals("com.kddi.android.email")){
            mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_auEmail.name(), item.mIsBlocked);
            if(item.mIsBlocked) {
                mNotificationCount++;
            }else {
                mNotificationCount--;
            }
        }else if(item.packageName.equals("com.kddi.android.cmail")){
            mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_auSMS.name(), item.mIsBlocked);
            if(item.mIsBlocked) {
                mNotificationCount++;
            }else {
                mNotificationCount--;
            }
        }else if(item.packageName.equals("com.sec.android.app.sadisasterprovider")){
            mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_Disaster_App.name(), item.mIsBlocked);
            if(item.mIsBlocked) {
                mNotificationCount++;
            }else {
                mNotificationCount--;
            }
        }
        /**********************************************************
         * for instant alerts
        **********************************************************/
        else if (item.packageName.equals("Incoming Call"))
        {
            mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_INCOMING_CALL.name(), item.mIsBlocked);
            if(item.mIsBlocked)
            {
                mAlertCount++;
            }else{
                mAlertCount--;
            }
        } else if (item.packageName.equals("Schedule"))
        {
            Log.i(TAG,"CALENDAR");
            mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_SPLANNER.name(), item.mIsBlocked);
            if (item.mIsBlocked)
            {
                mAlertCount++;
            }else {
                mAlertCount--;
            }
        } else if (item.packageName.equals("Alarm"))
        {
            mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_ALARM.name(), item.mIsBlocked);
            if (item.mIsBlocked)
            {
                mAlertCount++;
            }else {
                mAlertCount--;
            }
        } else if (item.packageName.equals("MySingle"))
        {
            // Sent under the package name, because this row's state lives in the other-apps set
            // rather than a typed flag.
            mServiceInterface.setNotificationEnabledOtherApps("com.sds.mobiledesk", item.mIsBlocked);
            if(item.mIsBlocked) {
                mNotificationCount++;
            }else{
                mNotificationCount--;
            }
        }
        /**********************************************************
         * for gear notifications
        **********************************************************/
        else if (item.packageName.equals("Message"))
        {
            mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_MESSAGE.name(), item.mIsBlocked);

            Logger.w(TAG, "NotificationController.getInstance().isDefaultSmsApp() :"+Boolean.toString(NotificationController.getInstance().isDefaultSmsApp())
                        + " & item.mIsBlocked : " + Boolean.toString(item.mIsBlocked));

            // Turning the row on while another app is the default SMS handler still sends true but
            // is not counted; the dialog then either opens the chooser, with onActivityResult
            // counting it on success, or resets the row and the service to off.
            if(!NotificationController.getInstance().isDefaultSmsApp() && item.mIsBlocked)
            {
                showDefaultSMSDialog();
            }else{
                if (item.mIsBlocked)
                {
                    mNotificationCount++;
                }else {
                    mNotificationCount--;
                }
            }
            Log.i(TAG,"Message_end");
        }
        else if (item.packageName.equals("Missed call"))
        {
            mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_MISSED_CALL.name(), item.mIsBlocked);

            if(item.mIsBlocked)
            {
                mNotificationCount++;
            }else {
                mNotificationCount--;
            }
        }
        else if (item.packageName.equals("Voice mail"))
        {
            mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_VOICE_MAIL.name(), item.mIsBlocked);
            if(item.mIsBlocked)
            {
                mNotificationCount++;
            }else {
                mNotificationCount--;
            }
        }
        /**********************************************************
         * for gear notifications - weather widget
        **********************************************************/
        else if (item.packageName.equals("Weather Widget"))
        {
            mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_WEATHER.name(), item.mIsBlocked);
            if(item.mIsBlocked)
            {
                mNotificationCount++;
            }else {
                mNotificationCount--;
            }
        }
        /*******************************************************************
         * Japan dependence : Docomo Mailer, AreaMail, au Email, auSMS, Disaster App
         **********************************************************/
        else if ( (Environment.getReleaseCountry().equals("japan")) && (mJapanDependencePackageNameMap.containsValue(item.packageName.toString()))){

            // Region rows are stored as other-app entries under their real package name, alongside
            // their typed flags.
            mServiceInterface.setNotificationEnabledOtherApps(item.packageName, item.mIsBlocked);
            if(item.mIsBlocked)
            {
                mNotificationCount++;
            }else {
                mNotificationCount--;
            }
        }
        /**********************************************************
         * for verizon
         **********************************************************/
        else if(item.packageName.equals("Emergency Alert") && SystemProperties.get("ro.csc.sales_code").equals("VZW")){
            // Matches only under the same sales code that created the row in onCreate.
            mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_VZW_CMAS.name(), item.mIsBlocked);
            Log.i(TAG,"verizeon cmas : "+ item.mIsBlocked);
            if(item.mIsBlocked)
            {
                mNotificationCount++;
            }else {
                mNotificationCount--;
            }
        }
        /**********************************************************
         * for more notifications
         **********************************************************/
        else {

            // Show the guide popup once
            if(!checkedGuidePopup()) {
                // The guide flag is saved straight after showing, so the popup appears at most
                // once even if it is dismissed without OK.
                showMoreNotificationsNoticeDialog();
                saveSharedPreference(true);
            }
            // Cap of 10 enabled apps: with 10 already on, turning on another is reverted, the
            // checkbox reset and the limit dialog shown, and the service is not called. Example:
            // count 10, tap an unchecked app, the flag becomes true and goes back to false, and
            // the count stays 10.
            if( mMorenotification >= 10 && item.mIsBlocked){
                mMorenotification = 10;
                item.mIsBlocked = !item.mIsBlocked;
                viewHolder.mCheckBox.setChecked(item.mIsBlocked);
                showLimitNotificationDialog();
            }else{
                mServiceInterface.setNotificationEnabledOtherApps(item.packageName, item.mIsBlocked);

                if ( item.mIsBlocked )
                {
                    mMorenotification++;
                }else {
                    mMorenotification--;
                }
            }
        }

        // Runs for every branch, including the capped one, so the checkbox matches the flag before
        // the redraw.
        viewHolder.mCheckBox.setChecked(item.mIsBlocked);

        // Written on every child click, including clicks in groups 0 and 1 where the value did not
        // change.
        editor.putInt("MORE_NOTIFICATION_COUNT", mMorenotification);
        editor.commit();

        // All three titles are rebuilt even though one click changes at most one counter.
        mGroupName[0] = formatGroupName(R.string.instant_alerts_for_gear_uppercase, mAlertCount);
        mGroupName[1] = formatGroupName(R.string.gear_notifications_uppercase, mNotificationCount);
        mGroupName[2] = formatGroupName(R.string.general_notifications_uppercase, mMorenotification);

        mAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    protected int getActionBarItemLayoutResId() {
        return R.layout.actionbar_item_switch;
    }

    /**
     * Groups 0 and 1 always follow the switch. Group 2 opens only when the listener service was
     * found and NOTIFICATION_MORE_NOTIFICATION (default on) is set, or on API 17 or lower; switch
     * off collapses all three. The log line reads the adapter, so it must be set before this runs.
     */
    public void setExpandList(boolean isChecked) {
        Log.i(TAG, "setExpandList : " + isChecked + "   mIsMoreNotificationService : " + mIsMoreNotificationService
                + "  list : " + mListView.getExpandableListAdapter()
                        .getChildrenCount(0));
        if (isChecked) {
            mListView.expandGroup(0);
            mListView.expandGroup(1);

            SharedPreferences pref;
            pref = getActivity().getSharedPreferences("WMS_NOTIFICATION", 0);
            if(mIsMoreNotificationService && pref.getBoolean(NotificationSharedType.NOTIFICATION_MORE_NOTIFICATION.name(), true)) {
                mListView.expandGroup(2);
            }else if(isLowAndroidOS())
            {
                // API level 17 or lower
                mListView.expandGroup(2);
            }
        } else {
            mListView.collapseGroup(0);
            mListView.collapseGroup(1);
            mListView.collapseGroup(2);
        }
    }

    /**
     * Only the action-bar switch id is handled; the smart relay box also has this listener, but
     * its id matches no case.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, final boolean isChecked) {

        Log.i(TAG,"oncheckedChanged");
        switch (button.getId()) {
        case R.id.onoff:
            // The switch may change before the service is bound; that change updates the screen
            // but is not sent.
            if (mServiceInterface != null) {
                mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_ENABLED.name(), isChecked);
            }
            mIsTouchEnable = isChecked;

            if (mIsTouchEnable) {
                mMaskLayout.setVisibility(View.GONE);
            } else {
                mMaskLayout.setVisibility(View.VISIBLE);
            }

            setHeaderEnabled(isChecked);
            if (mIsCreated) {
                setExpandList(isChecked);
            }
            break;
        }
    }

    /**
     * The body names the current default SMS app three times. OK dismisses and opens the system
     * chooser; any other result turns the message type off at the service, if bound, and unchecks
     * the row at (1, 1), the message row because it and missed call share the phone-type condition
     * and missed call is added first.
     */
    private void showDefaultSMSDialog() {

        if (mDefaultSMSDialogRef == null || mDefaultSMSDialogRef.get() == null) {

            final PopupDialog dialog = new PopupDialog(this, R.string.notifications_sms_attention,
                    R.layout.popup_content_text);
            String smsAppName = NotificationController.getInstance().DefaultSmsAppName();
            mDefaultSMSDialogRef = new WeakReference<PopupDialog>(dialog);

            dialog.setOkButtonVisible(true);
            dialog.setOkButtonText(R.string.notifications_sms_attention_change);

            TextView contentText = (TextView) dialog.findViewById(R.id.text);
            contentText.setText(String.format(getString(R.string.notifications_sms_attention_content), smsAppName, smsAppName, smsAppName));
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {

                @Override
                public boolean onFinished(PopupDialog dialog, int result) {
                    if (result == DialogInterface.BUTTON_POSITIVE)
                    {
                        dialog.dismiss();
                        setDefaultSmsMessageApp();
                    } else
                    {
                        if (mServiceInterface != null) {
                            mServiceInterface.setNotificationEnabled(NotificationSharedType.NOTIFICATION_TYPE_MESSAGE.name(), false);
                        }
                        mAdapter.getChild(1, 1).mIsBlocked = false;
                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                    return true;
                }
            });
        }
        mDefaultSMSDialogRef.get().show();
    }

    /**
     * On API 19 and above asks the system to make the mms package the default SMS app, using the
     * change-default action and its package extra; below 19 nothing starts and no result comes
     * back.
     */
    @TargetApi(19)
    public void setDefaultSmsMessageApp()
    {
        if (Build.VERSION.SDK_INT >= 19) {
            Intent intent=new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
            intent.putExtra("package", "com.android.mms");
            startActivityForResult(intent, DEFAULT_SMS_REQUEST_CODE);
        }
    }

    /**
     * RESULT_OK means the user accepted the change: the stored flag becomes true and the
     * notification count rises by one, matching the increment skipped in onChildClick; the row was
     * already checked by that click.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case DEFAULT_SMS_REQUEST_CODE:
                if(resultCode == Activity.RESULT_OK)
                {
                    SharedPreferences.Editor smsEdit = getActivity().getSharedPreferences("WMS_NOTIFICATION", 0).edit();
                    smsEdit.putBoolean(NOTIFICATION_TYPE_MESSAGE.name(), true);
                    smsEdit.commit();
                    mNotificationCount++;
                    mGroupName[1] = formatGroupName(R.string.gear_notifications_uppercase, mNotificationCount);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Built once and reused while referenced; there is no cancel button, and only the positive
     * result triggers any follow-up.
     */
    private void showMoreNotificationsNoticeDialog() {
        if (mMoreNotificationsDialogRef == null || mMoreNotificationsDialogRef.get() == null) {
            final PopupDialog dialog = new PopupDialog(this, R.string.more_notifications, R.layout.popup_content_text);
            mMoreNotificationsDialogRef = new WeakReference<PopupDialog>(dialog);
            dialog.setOkButtonVisible(true);
            dialog.setCancelButtonVisible(false);
            TextView noticeText = (TextView) dialog.findViewById(R.id.text);
            noticeText.setText(getString(R.string.more_notifications_notice_pop_up));
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {

                @Override
                public boolean onFinished(PopupDialog dialog, int result) {
                    // OK opens the enable dialog only on API above 17 with the listener off; in
                    // every other case the guide is just marked as seen.
                    if (result == DialogInterface.BUTTON_POSITIVE) {
                        // Go to Notification Access setting above API level 17
                        if (!isLowAndroidOS() && !isNLServiceRunning()) {
                            showMoreNotificationsEnableDialog();
                        } else {
                            saveSharedPreference(true);
                        }
                    }
                    return true;
                }
            });
        }
        mMoreNotificationsDialogRef.get().show();
    }

    /**
     * Does nothing when the fragment has no activity. OK opens the system notification listener
     * settings in a new task; any other result only dismisses.
     */
    private void showMoreNotificationsEnableDialog() {
        if (getActivity() != null) {
            if (mMoreNotificationsEnableDialogRef == null
                    || mMoreNotificationsEnableDialogRef.get() == null) {
                final PopupDialog dialog = new PopupDialog(this, R.string.more_notifications,
                        R.layout.popup_content_text);
                mMoreNotificationsEnableDialogRef = new WeakReference<PopupDialog>(dialog);
                dialog.setOkButtonVisible(true);
                dialog.setOkButtonText(R.string.enable);
                TextView noticeText = (TextView) dialog.findViewById(R.id.text);
                noticeText.setText(getString(R.string.more_notifications_enable_pop_up));
                dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {

                    @Override
                    public boolean onFinished(PopupDialog dialog, int result) {
                        if (result == DialogInterface.BUTTON_POSITIVE) {
                            Intent settingIntent = new Intent(
                                    "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(settingIntent);
                        } else {
                            dialog.dismiss();
                        }
                        return true;
                    }
                });
            }
            mMoreNotificationsEnableDialogRef.get().show();
        }
    }

    /**
     * Row model shared by all three groups: packageName is either a real package or a fixed key
     * such as Email that onChildClick matches on, and mIsBlocked is the only field that changes
     * after creation.
     */
    private static class Item {
        final Drawable mIcon;
        final CharSequence mTitle;
        final String packageName;
        boolean mIsBlocked;

        public Item(Drawable icon, CharSequence title, String packageName, boolean isBlocked) {
            this.mIcon = icon;
            this.mTitle = title;
            this.packageName = packageName;
            this.mIsBlocked = isBlocked;
        }
        /**
         * The context argument is not used; the item is built from the other four values alone.
         */
        static Item createItem(Context context, Drawable appIcon, CharSequence title,
                String packageName, boolean isBlocked) {

            return new Item(appIcon, title, packageName, isBlocked);
        }
    }

    /**
     * Non-static inner class, so doInBackground reads the fragment's exclusion and other-apps sets
     * from the worker thread; both are filled in onCreate before execute is called.
     */
    private class AppLoadTask extends AsyncTask<Void, Void, Item[]> {
        final Context mContext;
        final NotificationsAdapter mAdapter;
        /**
         * Written only in doInBackground and read in onPostExecute, which AsyncTask runs after it
         * on the main thread.
         */
        int mCheckedCount;

        public AppLoadTask(Context context, NotificationsAdapter adapter) {
            this.mContext = context;
            this.mAdapter = adapter;
        }

        @Override
        protected Item[] doInBackground(Void... arg) {
            Log.i(TAG, "APPLOAD TEST : doInBackground");

            PackageManager pm = mContext.getPackageManager();
            // Lists every installed application with no extra flags, system packages included; the
            // filters below narrow it.
            List<ApplicationInfo> packs = pm.getInstalledApplications(0);

            List<Item> items = new ArrayList<Item>(packs.size());

            String packageName, pName;
            Drawable logo;
            CharSequence title;

            for (ApplicationInfo app : packs) {

                logo = null;
                try {
                    // Icon loading can fail or run out of memory on a large list; either is logged
                    // and the app is skipped, because a null logo means continue.
                    logo = app.loadIcon(pm);
                } catch (Exception e) {
                    Logger.w(TAG, e.getMessage());
                } catch (OutOfMemoryError e) {
                    Logger.w(TAG, e.getMessage());
                }
                if (logo == null)
                    continue;

                title = app.loadLabel(pm).toString();

                packageName = app.packageName;
                if (packageName == null)
                    continue;

                // Only packages with a launch intent whose package is non-empty survive, so
                // packages without a launcher entry never reach group 2.
                Intent intent = pm.getLaunchIntentForPackage(packageName);

                pName = null;
                if (intent != null) {
                    pName = intent.getPackage();
                }

                // A package passes only if it is not in the exclusion set; the label and null
                // checks after this are for logging only.
                if (!mSamsungAppsPackageNameSet.contains(packageName)
                        && (pName != null && !pName.equals(""))) {
                    if((title != null) && (packageName != null)){
                        Log.i(TAG,"package name : "+packageName +" / appName : "+title);
                    }

                    // Filter Emergency Alert for verizon
                    if(packageName.equals("com.sec.android.app.cmas") && SystemProperties.get("ro.csc.sales_code").equals("VZW")){
                        continue;
                    }

                    // Filter Service
                    if (NonServicePackages.Contain(packageName)) {
                        continue;
                    }

                    // Apps already in the other-apps set start checked and are counted, so the
                    // group 2 title includes them when the task finishes; stored apps that are
                    // uninstalled or filtered out are not counted.
                    if ( mOtherAppsPackageNameSet.contains(packageName) ) {
                        items.add(new Item(logo, title, packageName, true));

                        Log.i(TAG,"items.add(new Item(logo, title, packageName, true)) :true");
                        mCheckedCount++;
                        Log.i(TAG,""+ mCheckedCount);
                    } else {
                        items.add(new Item(logo, title, packageName, false));
                        Log.i(TAG,"items.add(new Item(logo, title, packageName, false)) : false");
                    }
                }
            }
            // Rows are sorted by title before being handed back, so group 2 shows in collator
            // order.
            Collections.sort(items, myComparator);

            return items.toArray(new Item[0]);
        }

        @Override
        protected void onPostExecute(Item[] result) {
            Log.i(TAG,"APPLOAD TEST : ONPOST EXECUTE");
            if (isAdded()) {
                mMorenotification += mCheckedCount;
                mGroupName[2] = formatGroupName(R.string.general_notifications_uppercase,
                        mMorenotification);
                mAdapter.notifyDataSetChanged();

                mAdapter.setAppItemList(result);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cached child-row views, stored as the row's tag so recycled rows and onChildClick skip
     * findViewById.
     */
    private static class ItemViewHolder {
        ImageView mIconView;
        TextView mTitleView;
        CheckBox mCheckBox;
    }

    /**
     * Keeps the caller's arrays rather than copies, so title edits made through mGroupName show
     * after notifyDataSetChanged; the group count is the length of that array, 3.
     */
    private static class NotificationsAdapter extends BaseExpandableListAdapter {
        private final LayoutInflater mInflater;
        private final String[] mGroupNames;
        private final Item[][] mChilds;

        public NotificationsAdapter(Context context, String[] groupNames, Item[][] childs) {
            this.mInflater = LayoutInflater.from(context);
            this.mGroupNames = groupNames;
            this.mChilds = childs;
        }

        /**
         * Replaces group 2 in place; the caller must call notifyDataSetChanged afterwards for the
         * list to redraw.
         */
        public void setAppItemList(Item[] items) {
            mChilds[2] = items;
        }

        @Override
        public String getGroup(int groupPosition) {
            return mGroupNames[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return mGroupNames.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * The group layout's root must be a CheckedTextView: its checked state shows expansion and
         * its enabled state follows the list.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = mInflater.inflate(R.layout.list_item_notifications_group, parent, false);
            }

            CheckedTextView checkedTextView = (CheckedTextView) v;
            checkedTextView.setText(getGroup(groupPosition));
            checkedTextView.setChecked(isExpanded);

            checkedTextView.setEnabled(parent.isEnabled());

            return v;
        }

        @Override
        public Item getChild(int groupPosition, int childPosition) {
            return mChilds[groupPosition][childPosition];
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mChilds[groupPosition].length;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Inflates without a parent on first use and attaches a holder; recycled views reuse the
         * holder, and every bind sets icon, title and checkbox from the current Item.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            View v = convertView;
            ItemViewHolder viewHolder;

            if (v == null) {
                v = mInflater.inflate(R.layout.list_item_notifications_child, null);

                viewHolder = new ItemViewHolder();
                viewHolder.mIconView = (ImageView) v.findViewById(R.id.image_icon);
                viewHolder.mTitleView = (TextView) v.findViewById(R.id.text_title);
                viewHolder.mCheckBox = (CheckBox) v.findViewById(R.id.check_box);

                v.setTag(viewHolder);
            }

            Item item = getChild(groupPosition, childPosition);

            viewHolder = (ItemViewHolder) v.getTag();
            viewHolder.mIconView.setImageDrawable(item.mIcon);
            viewHolder.mTitleView.setText(item.mTitle);
            viewHolder.mCheckBox.setChecked(item.mIsBlocked);

            return v;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, as returned by getGroupId and getChildId.
            return true;
        }

        /**
         * Every child reports selectable, which lets taps reach onChildClick.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * A Collator for Locale.US orders titles by locale-aware collation instead of raw char codes;
     * titles must be non-null, which holds for the labels AppLoadTask builds.
     */
    private static final Comparator<Item> myComparator = new Comparator<Item>() {
        private final Collator collator = Collator.getInstance(Locale.US);

        @Override
        public int compare(Item object1, Item object2) {
            return collator.compare(object1.mTitle.toString(), object2.mTitle.toString());
        }
    };

    /**
     * Tapping group 2 tells the service to set more-notifications to the opposite of the stored
     * flag, even when the tap is consumed. Returning true stops the list from expanding or
     * collapsing: on API 17 or lower whenever the guide has not been seen, on newer APIs when
     * group 2 is tapped without the listener running.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {

        boolean retValue = false;

        CheckedTextView ctv = (CheckedTextView) view;
        SharedPreferences pref;
        pref = getActivity().getSharedPreferences("WMS_NOTIFICATION", 0);
        Log.i(TAG,"onGroupClick pref : "+ pref.getBoolean(NotificationSharedType.NOTIFICATION_MORE_NOTIFICATION.name(), true));

        switch (groupPosition) {
            case 0:
                break;
            case 1:
                break;
            case 2:

                mServiceInterface.setMoreNotification(!pref.getBoolean(NotificationSharedType.NOTIFICATION_MORE_NOTIFICATION.name(), true));
                break;
        }

        if (isLowAndroidOS()) {
            if (!checkedGuidePopup()) {
                showMoreNotificationsNoticeDialog();
                retValue = true;
            }
        } else {
            if (groupPosition == 2 && !isNLServiceRunning()) {
                showMoreNotificationsNoticeDialog();
                retValue = true;
            }
        }

        return retValue;
    }

    /**
     * Substring test on the colon-separated secure setting for this app's package name; null means
     * no listeners are enabled and gives false.
     */
    private boolean isNLServiceRunning() {
        String enabledListeners = Settings.Secure.getString(mContentResolver,
                "enabled_notification_listeners");
        if (enabledListeners != null) {
            if (enabledListeners.contains("com.samsung.android.wms")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Title and body switch to the Japan variants by device, and the body gets the default device
     * name twice. The do-not-show state is saved whatever the result, and
     * checkShowDialogSmartRelay skips this dialog once true is stored.
     */
    private void showSmartRelayDialog(){

        if (mSmartRelayDialogRef == null || mSmartRelayDialogRef.get() == null) {

            final String title;
            if(Environment.isDeviceForJapan()){
                title = getString(R.string.settings_smart_relay_for_japan);
            }else{
                title = getString(R.string.settings_smart_relay);
            }
            final PopupDialog dialog = new PopupDialog(this,
                    title, R.layout.popup_content_text_and_check);
            mSmartRelayDialogRef = new WeakReference<PopupDialog>(dialog);
            dialog.setOkButtonVisible(true);
            dialog.setCancelButtonVisible(false);

            final TextView cautionText = (TextView) dialog.findViewById(R.id.text);
            if(Environment.isDeviceForJapan()){
                cautionText.setText(String.format(getString(R.string.settings_smart_relay_content_for_japan),
                        getString(R.string.default_device_name),
                        getString(R.string.default_device_name)));
            }else{
                cautionText.setText(String.format(getString(R.string.settings_smart_relay_content),
                        getString(R.string.default_device_name),
                        getString(R.string.default_device_name)));
            }

            final CheckBox checkBox = (CheckBox) dialog
                    .findViewById(R.id.checkbox_do_not_show_again);

            LinearLayout checkLayout = (LinearLayout) dialog.findViewById(R.id.check_layout);
            // The whole row toggles the box, so a tap outside the checkbox itself still changes
            // it.
            checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            });

            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {

                @Override
                public boolean onFinished(PopupDialog dialog, int result) {
                    saveSmartRelaySharedPreference(checkBox.isChecked());
                    return true;
                }
            });
        }
        mSmartRelayDialogRef.get().show();
    }

    /**
     * The flag defaults to false, so the dialog shows each time smart relay is turned on until the
     * user ticks the box.
     */
    private void checkShowDialogSmartRelay(){

        boolean isCheck = getActivity().getSharedPreferences("WMS_POPUP_SMART_RELAY", 0)
                .getBoolean("popup_smart_relay", false);

        if(!isCheck) {
            showSmartRelayDialog();
        }
    }

    private void saveSmartRelaySharedPreference(boolean checked){
        Logger.d(TAG,"saveSharedPreference");

        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences pref;
            pref = getActivity().getSharedPreferences("WMS_POPUP_SMART_RELAY", 0);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("popup_smart_relay", checked);
            edit.commit();

        }
    }

    /**
     * OK unchecks the limit box and turns the option off at the service; any other result just
     * dismisses.
     */
    private void showLimitNotificationRestrictDialog() {

        if (mSelectLimitationRestrictDialogRef == null || mSelectLimitationRestrictDialogRef.get() == null) {

            final PopupDialog dialog = new PopupDialog(this,
                    R.string.notifications_limit_notifications_restrict, R.layout.popup_content_text);
            mSelectLimitationRestrictDialogRef = new WeakReference<PopupDialog>(dialog);

            dialog.setOkButtonVisible(true);
            dialog.setCancelButtonVisible(false);

            TextView cautionText = (TextView) dialog.findViewById(R.id.text);
            cautionText.setText(getString((R.string.notifications_limit_notifications_restrict_msg)));
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog dialog, int result) {
                    if (result == DialogInterface.BUTTON_POSITIVE) {

                        mLimitCheckBox.setChecked(false);
                        mServiceInterface.setNotificationEnabled(NOTIFICATION_LIMIT.name(),false);
                        dialog.dismiss();
                    }else{
                        dialog.dismiss();
                    }
                    return true;
                }
            });
        }
        mSelectLimitationRestrictDialogRef.get().show();
    }

    /**
     * The description is formatted with 10, the same cap onChildClick enforces on group 2.
     */
    private void showLimitNotificationDialog() {

        if (mPopupLimitNoitificationRef == null || mPopupLimitNoitificationRef.get() == null) {
            // Help Tip - Select Limitation
            final PopupDialog dialog = new PopupDialog(this, R.string.notifications_select_limitation, R.layout.popup_content_text);
            mPopupLimitNoitificationRef = new WeakReference<PopupDialog>(dialog);

            dialog.setOkButtonVisible(true);
            dialog.setCancelButtonVisible(false);

            TextView cautionText = (TextView) dialog.findViewById(R.id.text);
            cautionText.setText(String.format(getString((R.string.notifications_select_limitation_description)), 10));
            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog dialog, int result) {
                    return true;
                }
            });
        }
        mPopupLimitNoitificationRef.get().show();
    }

    /**
     * Title and body are formatted with the device name; no finish listener is set, and the
     * one-time behaviour comes from the is_first flag in checkFirstOpenNotificaionActivity.
     */
    private void showNoticeNotificationDialog() {

        if (mPopupNoticeNoitificationRef == null || mPopupNoticeNoitificationRef.get() == null) {
            final PopupDialog dialog = new PopupDialog(this, String.format(getString(R.string.notifications_gear_fit_title), getString(R.string.default_device_name)), R.layout.popup_content_text);
            mPopupNoticeNoitificationRef = new WeakReference<PopupDialog>(dialog);

            dialog.setOkButtonVisible(true);
            dialog.setCancelButtonVisible(false);

            TextView cautionText = (TextView) dialog.findViewById(R.id.text);
            cautionText.setText(String.format(getString(R.string.notifications_text_header), getString(R.string.gear), getString(R.string.gear)));

        }
        mPopupNoticeNoitificationRef.get().show();
    }

     /**
      * Returns null and prints a stack trace when the package is not installed; callers use the
      * null as an install test.
      */
     private Drawable getNotificationsAppIcon(String packageName) {

        PackageManager packageManager = getActivity().getPackageManager();
        Drawable drawable;

        try {
            drawable = packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            drawable = null;
        }
        return drawable;
    }

    /***********************************************
     * Motion
     **********************************************/

    private void prepareSystemSettingsMotion() {

        // When master_motion is not 1, including the -1 returned when it cannot be read, master
        // motion and motion engine are turned on, the change is broadcast and wmanager_smart_relay
        // is set to 1, or to 0 if any step throws. When master motion was already 1,
        // wmanager_smart_relay is set to 0.
        if (getSystemSettingsMotionValue() != 1) {
            Settings.System.putInt(mContentResolver, "master_motion", 1);
            try {
                Settings.System.putInt(mContentResolver, "motion_engine", 1);
                Intent motion_changed = new Intent("com.sec.motions.MOTIONS_SETTINGS_CHANGED");
                motion_changed.putExtra("isEnable", true);
                getActivity().sendBroadcast(motion_changed);
                Settings.System.putInt(mContentResolver, "wmanager_smart_relay", 1);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onCheckedChanged :: err - " + e);
                Settings.System.putInt(mContentResolver, "wmanager_smart_relay", 0);
            }
        } else {
            Settings.System.putInt(mContentResolver, "wmanager_smart_relay", 0);
        }
    }

    /**
     * Returns -1 when master_motion is missing. If master_motion exists but motion_engine does
     * not, the exception comes after the assignment, so the master value is still returned.
     */
    private int getSystemSettingsMotionValue() {
        int isMotionValue = -1;
        try {
            isMotionValue = Settings.System.getInt(mContentResolver, "master_motion");
            int m = Settings.System.getInt(mContentResolver, "motion_engine");
            Log.d(TAG, "MOTION_ENGINE" + m);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getSystemSettingsMotionValue" + isMotionValue);
        return isMotionValue;
    }

    /**
     * Both motion helpers re-read the listener singleton before sending a request for the
     * MOTION_SMART_RELAY type under the given peer id.
     */
    private void registerMotionListener(String peerId, boolean registerFlag) {

        mMotionListener = SAMotionListener.getInstance();
        mMotionListener.process(peerId, Model.ProfileMessage.CONTEXT_REGISTERMOTION_REQ, "MOTION_SMART_RELAY", registerFlag);
    }

    private void unregisterMotionListener(String peerId) {
        mMotionListener = SAMotionListener.getInstance();
        mMotionListener.process(peerId, Model.ProfileMessage.CONTEXT_UNREGISTERMOTION_REQ, "MOTION_SMART_RELAY", true);
    }

    // Function check if the package is already installed on the device
    private boolean isInstalledPackage(String packageName) {

        // GET_META_DATA only controls what is loaded; the return value depends on whether the
        // lookup throws. Any other exception also returns false, after printing.
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.notifications);
    }

    /**
     * Reads notification_access from its own preferences file, default false.
     */
    private boolean checkPrefFirstNotification() {

        return getActivity().getSharedPreferences("WMS_NOTIFICATION_ACCESS", 0)
                .getBoolean("notification_access", false);
    }

    /**
     * Sets notification_access to true and commits synchronously.
     */
    private void setPrefFirstNotification() {
        SharedPreferences pref;
        pref = getActivity().getSharedPreferences("WMS_NOTIFICATION_ACCESS", 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("notification_access", true);
        edit.commit();
    }

    /**
     * On devices passing the SysInfo device check with API above 17, appends this app's listener
     * component to enabled_notification_listeners when it is missing: null or empty becomes the
     * component alone, and an existing A becomes A, a colon, then the component. Writing a secure
     * setting can fail for lack of permission, so SecurityException is caught, and the cached
     * listener flag is refreshed afterwards.
     */
    private void setNotificationAccess(Context context){
        Log.d(TAG, "setNotificationAccess");
        Log.d(TAG, "isSamsungDevice() " + Boolean.toString(SysInfo.isSamsungDevice()));
        Log.d(TAG, "checkPrefFirstNotification() " + Boolean.toString(checkPrefFirstNotification()));
        try {
            // Only on Samsung devices above API level 17
            if(SysInfo.isSamsungDevice() && Build.VERSION.SDK_INT > 17 ) {
                Log.d(TAG, "Turn Notification access on with user agreement for the first time");
                boolean bUpdate = false;
                String notificationAccessSetting = Settings.Secure.getString(context.getContentResolver(),
                        "enabled_notification_listeners");
                Log.d(TAG, "Before set, notificationAccessSetting "+ notificationAccessSetting);
                if (notificationAccessSetting == null){
                    notificationAccessSetting = NOTIFICATION_LISTENER_WMS;
                    bUpdate = true;
                } else{
                    if(notificationAccessSetting.contains(NOTIFICATION_LISTENER_WMS) == false){
                        if (notificationAccessSetting.length() > 0){
                            notificationAccessSetting = notificationAccessSetting +":" + NOTIFICATION_LISTENER_WMS;
                        } else {
                            notificationAccessSetting = NOTIFICATION_LISTENER_WMS;
                        }
                        bUpdate = true;
                    }
                }
                if(bUpdate){
                    try {
                        Settings.Secure.putString(context.getContentResolver(),
                                "enabled_notification_listeners",
                                notificationAccessSetting);
                    } catch (SecurityException e) {
                        Logger.w(TAG, e.getMessage(),e);
                    }
                    Log.d(TAG, "After set, notificationAccessSetting "+ notificationAccessSetting);
                }
            }
            Log.d(TAG, "isNLServiceRunning() " + Boolean.toString(isNLServiceRunning()));
            mIsMoreNotificationService = isNLServiceRunning();
        } catch (NullPointerException e) {
            Logger.w(TAG, e.getMessage());
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e.getMessage());
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }
    }

    // API level 17 or lower
    private boolean isLowAndroidOS() {

        // Equal to 17 counts as low, matching the API above 17 test used in setNotificationAccess.
        return SysInfo.getOSAPIVersion() <= 17;
    }

    /**
     * Defaults to false, so the guide popup counts as unseen until saveSharedPreference stores
     * true.
     */
    private boolean checkedGuidePopup() {

        return getActivity().getSharedPreferences(WMS_NOTIFICATION_CHECKED_GUIDE_POPUP, 0)
                .getBoolean(WMS_NOTIFICATION_CHECKED_GUIDE_POPUP, false);
    }

    /**
     * Does nothing when the fragment has no activity, so a guide shown during detach is not
     * recorded.
     */
    private void saveSharedPreference(boolean checked) {

        Logger.d(TAG, "saveSharedPreference");

        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences pref;
            pref = getActivity().getSharedPreferences(WMS_NOTIFICATION_CHECKED_GUIDE_POPUP, 0);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean(WMS_NOTIFICATION_CHECKED_GUIDE_POPUP, checked);
            edit.commit();
        }
    }

    // get application name
    private String getApplicationName(Context context,String launcherClass) {
        // Returns null when the package is not found; the onCreate callers pass that null straight
        // through as a row title.
        Log.d(TAG,"getApplicationName() Start");
        String strName = null;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(launcherClass, 0);
            strName = (String) pm.getApplicationLabel(appInfo);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getApplicationName() End");
        return strName;
    }

    /**
     * Only the alerts title appends the count itself, with a locale-specific counter suffix for
     * Japanese or Korean and bidi wrapping in right-to-left contexts. The other two titles are
     * format strings given the raw int, so they get no wrapping; for example, count 3 in a
     * right-to-left context wraps the text 3 with direction marks for the alerts title only.
     */
    private String formatGroupName(int resId,int count) {

        String group_name;

        String cntStr = String.format("%d", count);

        if(mBidiFormatter.isRtlContext()){
            cntStr = mBidiFormatter.unicodeWrap(cntStr, true);
        }

        if (resId == R.string.instant_alerts_for_gear_uppercase) {
            Locale lo = Locale.getDefault();
            Log.i(TAG,lo.getLanguage() +" / "+Locale.KOREA.getLanguage());
            if (lo.getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage())) {
                group_name = String.format(getString(resId) + ": %s件", cntStr);
            } else if(lo.getLanguage().equalsIgnoreCase(Locale.KOREA.getLanguage())) {
                group_name = String.format(getString(resId) + ": %s개", cntStr);
            }else {
                group_name = String.format(getString(resId) + ": %s", cntStr);
            }
        } else {
            group_name = String.format(getString(resId), count);
        }
        return group_name;
    }
}
