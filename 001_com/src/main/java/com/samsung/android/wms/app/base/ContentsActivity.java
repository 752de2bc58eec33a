/*
 * Hosts two fragment panes, navigation and content, filled from the ContentIntent that started it,
 * and keeps a title stack shown as the action-bar title on phones or as a breadcrumb row on
 * tablets. A content change either replaces the content pane in place (tablets, or the no-history
 * flag) or starts a new ContentsActivity. Pane swaps and back-stack changes go through
 * onContentChanged, which tracks the current content fragment and hands it the bound service
 * interface. When started as the main intent it also asks AppUpdateChecker for updates and may
 * show an update dialog. Back presses go to the current fragment first, then pop the fragment back
 * stack, then finish the activity.
 */
package com.samsung.android.wms.app.base;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.MainFragment;
import com.samsung.android.wms.app.PairedWingtipFragment;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.util.DeviceInfo;
import com.samsung.android.wms.util.Logger;

import java.util.ArrayList;
import java.util.List;

public final class ContentsActivity extends WingtipBaseActivity
        implements FragmentManager.OnBackStackChangedListener, View.OnClickListener {

    private static final String TAG = ContentsActivity.class.getSimpleName();

    private FragmentManager mFragmentManager;

    private LinearLayout mBreadCrumbs;

    private List<CharSequence> mTitles;

    private BaseFragment mCurrentContentFragment;

    private IServiceInterface mServiceInterface;

    private AlertDialog mCheckNetworkDialog = null;

    /**
     * Receives the update-check result: what 0 and 1 only log, what 2 may show an update dialog.
     * The message data must carry the offered version under "version".
     */
    private final Handler mUpdateCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data == null) {
                Log.e("AppUpdateChecker", "msg.getData() is null");
                return;
            }

            switch (msg.what) {
                case 0:
                {
                    Log.i("AppUpdateChecker", "There is no app id at Samsung apps");
                }
                break;
                case 1:
                {
                    Log.i("AppUpdateChecker", "This version is the latest");
                }
                break;
                case 2:
                {
                    Log.i("AppUpdateChecker", "The latest apk can be updated!!");
                    if (!isFinishing()) { // This denotes that this activity is alive
                        final boolean isMajor = AppUpdateChecker.isMajorUpdate(getApplicationContext(), data.getString("version"));
                        final boolean needPopup = AppUpdateChecker.checkUpdatedTime(getApplicationContext());

                        // The dialog shows when checkUpdatedTime returns true or the update is
                        // major; for a major update, declining or cancelling finishes the activity
                        // instead of recording a cancel.
                        if (needPopup || isMajor) {

                            int msgId = R.string.a_new_version_is_available_update_now;

                            AlertDialog.Builder build = new AlertDialog.Builder(ContentsActivity.this);
                            build.setTitle(R.string.upgrade).setMessage(msgId)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // OK does nothing without a network connection, and
                                            // the dialog closes either way.
                                            if (AppUpdateChecker.isNetworkConnected(getApplicationContext())) {
                                                AppUpdateChecker.startSamsungAppsUpdateActivity(getApplicationContext());
                                            }
                                        }
                                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            if (isMajor) {
                                                finish(); // a major update is required, so finish this activity
                                            } else {
                                                AppUpdateChecker.cancelUpdate(getApplicationContext());
                                            }
                                        }
                                    });

                            // Kept in a field so onDestroy can dismiss it if still showing; the
                            // cancel listener repeats the Cancel button's choice so a back press
                            // behaves the same.
                            mCheckNetworkDialog = build.create();
                            mCheckNetworkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (isMajor) {
                                        finish(); // a major update is required, so finish this activity
                                    } else {
                                        AppUpdateChecker.cancelUpdate(getApplicationContext());
                                    }
                                }
                            });
                            mCheckNetworkDialog.show();
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Order matters: window features before setContentView, the layout before super.onCreate, and
     * the panes after the FragmentManager is fetched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        forceOverflowMenu(this);

        // In case of phone and main content pane, overlay a transparent action bar.
        if (ContentIntent.isMainIntent(getIntent()) && !DeviceInfo.useTabletConfiguration(this)) {
            // requestWindowFeature must come before setContentView below, or the framework throws.
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getActionBar().setBackgroundDrawable(null);
        }

        setContentView(R.layout.contents);

        mTitles = new ArrayList<CharSequence>();

        // mBreadCrumbs stays null on phones; the header helpers check for that.
        if (DeviceInfo.useTabletConfiguration(this))
            mBreadCrumbs = (LinearLayout) findViewById(R.id.bread_crumbs);

        super.onCreate(savedInstanceState);

        mFragmentManager = getFragmentManager();
        mFragmentManager.addOnBackStackChangedListener(this);

        // On a fresh start the panes are built from the intent; after recreation the
        // FragmentManager has restored them, so only the current content reference is looked up.
        if (savedInstanceState == null) {
            try {

                final Intent intent = getIntent();
                final Bundle args = ContentIntent.getArguments(intent);

                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

                BaseFragment navigationFragment = null;
                // Navigation pane: the intent's class, else MainFragment on tablets, else none on
                // phones. Both panes get the same argument Bundle.
                if (ContentIntent.hasNavigationPane(intent)) {
                    navigationFragment = newInstanceOf(ContentIntent.getNavigationPane(intent));
                } else if (DeviceInfo.useTabletConfiguration(this)) {
                    navigationFragment = new MainFragment();
                }
                if (navigationFragment != null) {
                    navigationFragment.setArguments(args);
                }

                if (navigationFragment != null) {
                    fragmentTransaction.replace(R.id.navigation, navigationFragment);
                }

                BaseFragment contentFragment;
                // Content pane: the intent's class, else PairedWingtipFragment on tablets or
                // MainFragment on phones, so a phone main intent shows MainFragment in the content
                // pane.
                if (ContentIntent.hasContentPane(intent)) {
                    contentFragment = newInstanceOf(ContentIntent.getContentPane(intent));
                } else if (DeviceInfo.useTabletConfiguration(this)) {
                    contentFragment = new PairedWingtipFragment();
                } else {
                    contentFragment = new MainFragment();
                }
                contentFragment.setArguments(args);

                // Sets mCurrentContentFragment before the transaction so the tag and replace below
                // can use it.
                onContentChanged(contentFragment);

                // Tagging by simple class name lets setContentFragment find, with
                // findFragmentByTag, a class that is already on screen.
                String tag = mCurrentContentFragment.getClass().getSimpleName();
                fragmentTransaction.replace(R.id.content, mCurrentContentFragment, tag);

                fragmentTransaction.commit();
                // Runs the transaction now so both fragments exist before onCreate goes on.
                mFragmentManager.executePendingTransactions();

            } catch (ClassCastException ce) {
                Log.w(TAG, ce.getMessage(), ce);
            }
        } else {
            // restore
            mCurrentContentFragment = findFragmentById(R.id.content);
        }

        // Only the main screen checks for updates, and only on a fresh start, not on recreation;
        // tablets hide the Up arrow, phones call hideTitle instead.
        if (ContentIntent.isMainIntent(getIntent())) {
            if (savedInstanceState == null) {
                AppUpdateChecker.checkForUpdate(getApplicationContext(), mUpdateCheckHandler);
            }
            if (DeviceInfo.useTabletConfiguration(this)) {
                setShowUpVisible(false);
            } else {
                hideTitle();
            }
        } else {
            setShowUpVisible(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // tell the service that nothing is in progress
        Intent i = new Intent("com.samsung.android.wms.service.NONE_IN_PROGRESS");
        // setPackage limits delivery to receivers inside this app's package.
        i.setPackage(getPackageName());
        sendBroadcast(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here avoids leaking the dialog's window after the activity is destroyed.
        if (mCheckNetworkDialog != null && mCheckNetworkDialog.isShowing()) {
            mCheckNetworkDialog.dismiss();
            mCheckNetworkDialog = null;
        }

        mFragmentManager.removeOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {
        // Pushes and pops of the back stack both land here, keeping mCurrentContentFragment and
        // its service binding in step with the content pane.
        onContentChanged(findFragmentById(R.id.content));
    }

    public void pushTitle(BaseFragment fragment) {
        CharSequence title = fragment.getTitle();
        // The simple class name matches the back-stack name setContentFragment uses, so clicking
        // this breadcrumb pops back to that entry.
        pushTitle(title, fragment.getClass().getSimpleName());
    }

    public void pushTitle(CharSequence title) {
        pushTitle(title, null);
    }

    /**
     * A null title is ignored. On tablets the first title goes into primary_title and clears the
     * breadcrumbs; each later one adds a breadcrumb view tagged with tagForStack so a click can
     * pop back to it. On phones only the action-bar title changes.
     */
    public void pushTitle(CharSequence title, String tagForStack) {
        if (title == null)
            return;

        Log.i(TAG, "pushTitle : " + title);
        mTitles.add(title);

        if (DeviceInfo.useTabletConfiguration(this)) {
            TextView titleView;
            if (mTitles.size() == 1) {
                titleView = (TextView) findViewById(R.id.primary_title);
                clearBreadCrumbs();
            } else {
                View v = getLayoutInflater().inflate(R.layout.bread_crumbs_item, null);

                mBreadCrumbs.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

                titleView = (TextView) (v.findViewById(R.id.title));
                titleView.setTag(tagForStack);
            }
            titleView.setText(title);
            titleView.setOnClickListener(this);
        } else {
            setTitle(title);
        }
    }

    /**
     * On tablets the last breadcrumb view is removed; the first title lives in primary_title, so
     * with one title left nothing visible changes. On phones the new top title is shown, and an
     * empty stack leaves the title as it was.
     */
    public void popTitle() {
        Log.i(TAG, "popTitle");
        if (mTitles.size() > 0)
            mTitles.remove(mTitles.size() - 1);

        if (DeviceInfo.useTabletConfiguration(this)) {
            if (mBreadCrumbs.getChildCount() > 0)
                mBreadCrumbs.removeViewAt(mBreadCrumbs.getChildCount() - 1);
        } else {
            int titleCount = mTitles.size();
            if (titleCount > 0) {
                setTitle(mTitles.get(titleCount - 1));
            }
        }
    }

    public void hideTabletHeader() {
        if (mBreadCrumbs != null)
            ((View) mBreadCrumbs.getParent()).setVisibility(View.GONE);
    }

    public void showTabletHeader() {
        if (mBreadCrumbs != null)
            ((View) mBreadCrumbs.getParent()).setVisibility(View.VISIBLE);
    }

    private void clearBreadCrumbs() {
        if (mBreadCrumbs != null)
            mBreadCrumbs.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        // Pending transactions are flushed first so the back-stack counts below are current.
        mFragmentManager.executePendingTransactions();

        // The primary title pops down to the bottom entry inclusive, returning to the first
        // content; a breadcrumb pops to the entry named by its tag and keeps it (flag 0). A
        // breadcrumb with a null tag does nothing.
        if (v.getId() == R.id.primary_title) {
            if (mFragmentManager.getBackStackEntryCount() > 0) {
                int bottomId = mFragmentManager.getBackStackEntryAt(0).getId();
                mFragmentManager.popBackStackImmediate(bottomId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } else {
            if (v.getTag() instanceof String) {
                String tag = (String) v.getTag();
                Log.i(TAG, "onTitleClick : " + tag);
                mFragmentManager.popBackStackImmediate(tag, 0);
            }
        }
    }

    @Override
    protected void onServiceBound(IServiceInterface serviceInterface) {
        super.onServiceBound(serviceInterface);

        Log.d(TAG, "onServiceBound~");

        // Stored so fragments that arrive later get it through onContentChanged; both panes
        // present now are notified directly.
        mServiceInterface = serviceInterface;
        BaseFragment baseFragment = findFragmentById(R.id.content);

        if (baseFragment != null) {
            baseFragment.notifyServiceBound(serviceInterface);
        }

        baseFragment = findFragmentById(R.id.navigation);
        if (baseFragment != null) {
            baseFragment.notifyServiceBound(serviceInterface);
        }
    }

    private BaseFragment findFragmentById(int id) {
        return (BaseFragment) mFragmentManager.findFragmentById(id);
    }

    void showContent(Class<?> fragmentClass, int flags) {
        showContent(fragmentClass, null, flags);
    }

    /**
     * On tablets or with FLAG_NO_HISTORY the content pane is swapped in place; otherwise a new
     * ContentsActivity is started with the class and arguments, so phone navigation uses the
     * activity stack.
     */
    void showContent(Class<?> fragmentClass, Bundle args, int flags) {
        if (DeviceInfo.useTabletConfiguration(this) || ((flags & ContentIntent.FLAG_NO_HISTORY) != 0)) {
            BaseFragment contentFragment = newInstanceOf(fragmentClass);
            contentFragment.setArguments(args);
            setContentFragment(contentFragment, flags);
        } else {
            ContentIntent intent = new ContentIntent(this, fragmentClass);
            intent.setArguments(args);
            startActivity(intent);
        }
    }

    void showContentForResult(Class<?> fragmentClass, BaseFragment targetFragment, int requestCode, Bundle args, int flags) {
        // Requires FLAG_NO_HISTORY, so the new fragment always lands in this same FragmentManager,
        // where setTargetFragment can reach the target.
        if ((flags & ContentIntent.FLAG_NO_HISTORY) == 0) {
            throw new IllegalArgumentException("showContentForResult is available only with FLAG_NO_ACTIVITY.");
        }
        BaseFragment contentFragment = newInstanceOf(fragmentClass);
        contentFragment.setArguments(args);
        contentFragment.setTargetFragment(targetFragment, requestCode);
        setContentFragment(contentFragment, flags);
    }

    /**
     * Three cases by tag and class. If a fragment with this class's tag exists, the back stack is
     * popped to the bottom and the new fragment is not added. If the current content has the same
     * class, nothing happens. Otherwise the fragment replaces the content pane.
     */
    private void setContentFragment(BaseFragment fragment, int flags) {
        try {
            String tag = fragment.getClass().getSimpleName();
            Log.i(TAG, "setContentFragment : " + tag);

            Fragment targetFragment = mFragmentManager.findFragmentByTag(tag);
            if (targetFragment != null) {
                if (mFragmentManager.getBackStackEntryCount() > 0) {
                    int bottomId = mFragmentManager.getBackStackEntryAt(0).getId();
                    mFragmentManager.popBackStackImmediate(bottomId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } else {
                if (mCurrentContentFragment != null && mCurrentContentFragment.getClass().equals(fragment.getClass())) {
                    // same content is already shown
                } else {
                    mFragmentManager.executePendingTransactions();

                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

                    // With the sign bit (Integer.MIN_VALUE) set, history is cleared first and the
                    // fragment becomes current directly; without it the replace is added to the
                    // back stack under the tag and onBackStackChanged updates the current
                    // fragment. E.g. flags 1 adds a back-stack entry, Integer.MIN_VALUE|1 does
                    // not.
                    if ((flags & Integer.MIN_VALUE) != 0) {
                        if (mFragmentManager.getBackStackEntryCount() > 0) {
                            int bottomId = mFragmentManager.getBackStackEntryAt(0).getId();
                            mFragmentManager.popBackStackImmediate(bottomId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }

                        if (mCurrentContentFragment != null)
                            fragmentTransaction.remove(mCurrentContentFragment);
                    }

                    fragmentTransaction.replace(R.id.content, fragment, tag);
                    if ((flags & Integer.MIN_VALUE) == 0) {
                        fragmentTransaction.addToBackStack(tag);
                    } else {
                        mCurrentContentFragment = fragment;
                    }

                    // Bit 2 makes the fragment show no title.
                    if ((flags & 2) != 0) {
                        fragment.setNoTitle();
                    }

                    // commitAllowingStateLoss lets this run after onSaveInstanceState, such as
                    // from onDisconnected, at the cost of the change being lost on restore.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            // Any failure is only logged.
            Log.w(TAG, e.getMessage(), e);
        }

    }

    private void onContentChanged(BaseFragment contentFragment) {
        // A null fragment leaves the current one unchanged.
        if (contentFragment != null) {
            Log.i(TAG, "onContentChanged : " + contentFragment.getClass().getSimpleName());

            mCurrentContentFragment = contentFragment;
            if (mServiceInterface != null)
                mCurrentContentFragment.notifyServiceBound(mServiceInterface);
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment returning false from onBackPressed consumes the press.
        if (mCurrentContentFragment != null && !mCurrentContentFragment.onBackPressed())
            return;

        try {
            mFragmentManager.executePendingTransactions();
            // The activity finishes only when there is nothing to pop; otherwise the current
            // fragment is updated at once.
            if (!mFragmentManager.popBackStackImmediate()) {
                super.onBackPressed();
            } else {
                onContentChanged(findFragmentById(R.id.content));
            }
        } catch (IllegalStateException e) {
            Logger.w(TAG, e.getMessage());
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }
    }

    /**
     * Tablets stay open on disconnection, since onDisconnected swaps to PairedWingtipFragment;
     * phones let the content fragment decide, and finish when there is none.
     */
    @Override
    protected boolean finishOnDisconnection() {
        final boolean finish;
        if (DeviceInfo.useTabletConfiguration(this)) {
            finish = false;
        } else {
            BaseFragment contentFragment = findFragmentById(R.id.content);
            if (contentFragment != null) {
                finish = contentFragment.finishOnDisconnection();
            } else {
                Log.w(TAG, "finishOnDisconnection : contentFragment is null.");
                finish = true;
            }
        }

        return finish;
    }

    @Override
    protected void onConnected(int reason) {
    }

    @Override
    protected void onDisconnected(int reason) {

        if (DeviceInfo.useTabletConfiguration(this)) {
            // Integer.MIN_VALUE clears the back stack so the paired screen replaces all history.
            showContent(PairedWingtipFragment.class, Integer.MIN_VALUE);
        } else {
            super.onDisconnected(reason);
        }
    }

    /**
     * Returns null if the class cannot be instantiated, for example without a public no-argument
     * constructor; a class that is not a BaseFragment throws ClassCastException to the caller.
     */
    private static BaseFragment newInstanceOf(Class<?> fragmentClass) {
        try {
            return (BaseFragment) fragmentClass.newInstance();
        } catch (InstantiationException xc) {
            Log.w(TAG, xc.getMessage(), xc);
        } catch (IllegalAccessException xc) {
            Log.w(TAG, xc.getMessage(), xc);
        }
        return null;
    }
}
