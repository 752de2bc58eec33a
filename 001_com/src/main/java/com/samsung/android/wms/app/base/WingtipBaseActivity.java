/*
 * Base for the app's screens. It fixes phones to portrait, replaces the action bar with a custom
 * view that has a clickable title and one slot for a screen-specific item, tints the overscroll
 * glow, and binds to WingtipManagerService. Subclasses adjust it by overriding hooks such as
 * getActionBarItemLayoutResId, finishOnDisconnection, onServiceBound, onServiceInterfaceReady,
 * onConnected and onDisconnected. The service interface is kept in a static field, so the first
 * activity to bind fills it and later ones reuse it. Connection-state broadcasts are received from
 * onCreate until onDestroy, which also unbinds.
 */
package com.samsung.android.wms.app.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.service.ConnectionStateReceiver;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.service.WingtipManagerService;
import com.samsung.android.wms.util.DeviceInfo;
import com.samsung.android.wms.util.Logger;

import java.lang.reflect.Field;

public abstract class WingtipBaseActivity extends Activity {

    private static final String TAG = WingtipBaseActivity.class.getSimpleName();
    private TextView mTitleText;

    private LinearLayout mActionBarView;
    private View mTitleView;


    /**
     * Shared by every activity in the process; it is set on the first successful bind and never
     * cleared here.
     */
    private static IServiceInterface sServiceInterface;
    /**
     * Non-null only in the activity that performed the bind, so only that activity unbinds.
     */
    private ServiceConnection mServiceConnection;

    /**
     * Set by requestServiceInterface, so that onServiceConnected can deliver a request made before
     * the service arrived.
     */
    private boolean mIsInterfaceRequestd;

    private final ConnectionStateReceiver mConnectionStateReceiver = new ConnectionStateReceiver() {

        @Override
        public void onConnectionChanged(boolean connected, int disconnectionReason) {
            Log.d(WingtipBaseActivity.TAG, "onConnectionChanged : " + connected);

            if (connected) {
                WingtipBaseActivity.this.onConnected(disconnectionReason);
            } else {
                WingtipBaseActivity.this.onDisconnected(disconnectionReason);
            }

        }

        @Override
        protected void onDeviceNameReceived(String name) {
            super.onDeviceNameReceived(name);
        };

        @Override
        protected void onConnectionFailed() {
            Logger.v(WingtipBaseActivity.TAG, "onConnectionFailed is called");
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // DeviceInfo decides whether the tablet layout applies; when it doesn't, the screen is
        // fixed to portrait.
        if (!DeviceInfo.useTabletConfiguration(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Log.d(TAG, "onCreate : " + this.getClass().getSimpleName());
        // Paired with the unregister in onDestroy.
        mConnectionStateReceiver.register(this);
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            // The layout must supply actionbar_content with text_title and title inside it, or the
            // casts and lookups below fail.
            actionbar.setCustomView(R.layout.actionbar);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setDisplayUseLogoEnabled(false);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                actionbar.setDisplayShowHomeEnabled(true);
                View homeIcon = findViewById(android.R.id.home);
                ((View) homeIcon.getParent()).setVisibility(View.GONE);
            } else {
                actionbar.setDisplayShowHomeEnabled(false);
            }

            mActionBarView = (LinearLayout) actionbar.getCustomView().findViewById(R.id.actionbar_content);
            mTitleText = (TextView)mActionBarView.findViewById(R.id.text_title);
            mTitleText.setText(getTitle());
            mTitleView = mActionBarView.findViewById(R.id.title);

            // Puts a subclass's layout id into the item slot; the default of 0 leaves the slot
            // empty.
            showActionBarItem(getActionBarItemLayoutResId());

            setShowUpVisible(true);
        }
        brandGlowEffect();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Binding waits until onPostCreate, after the subclass's onCreate has built its views,
        // because with a cached interface onServiceBound runs at once.
        bindService();
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Passing true makes a tap on the title act like Back. Passing false makes the title inert,
     * drops its compound drawables and sets a 10 dp left padding, for example 20 px at density
     * 2.0. Does nothing when there is no action bar.
     */
    protected void setShowUpVisible(boolean visible) {
        if (mTitleText != null) {
            if (visible) {
                mTitleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

            } else {
                mTitleText.setClickable(false);
                mTitleText.setCompoundDrawables(null, null, null, null);

                float paddingSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                mTitleText.setPadding((int)paddingSize, 0, 0, 0);
            }
        }
    }

    void brandGlowEffect() {
        // Tints the framework overscroll glow and edge drawables, found by name, with the brand
        // color, where the platform has them (API 21 and later have neither: the id is 0).
        int glowDrawableId = getApplication().getResources().getIdentifier("overscroll_glow", "drawable", "android");
        int edgeDrawableId = getApplication().getResources().getIdentifier("overscroll_edge", "drawable", "android");
        if (glowDrawableId == 0 || edgeDrawableId == 0) {
            return;
        }
        Drawable androidGlow = getResources().getDrawable(glowDrawableId);
        // SRC_IN keeps each drawable's alpha shape and fills it with the color.
        androidGlow.setColorFilter(Color.parseColor("#f7bd70"), PorterDuff.Mode.SRC_IN);
        Drawable androidEdge = getResources().getDrawable(edgeDrawableId);
        androidEdge.setColorFilter(Color.parseColor("#f7bd70"), PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause : " + this.getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume : " + this.getClass().getSimpleName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart : " + this.getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop : " + this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        mConnectionStateReceiver.unregister(this);
        Log.d(TAG, "onDestroy : " + this.getClass().getSimpleName());

        unbindService();
        super.onDestroy();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (mTitleText != null) {
            mTitleText.setText(titleId);
        }
    }

    public void hideTitle() {
        mTitleView.setVisibility(View.GONE);
    }

    public void showTitle() {
        mTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * On phones the title always hides; on tablets it hides only when the flag is true.
     * showTitle(boolean) follows the same rule.
     */
    public void hideTitle(boolean hideEvenTablet) {
        if ((!DeviceInfo.useTabletConfiguration(this)) || hideEvenTablet)
            mTitleView.setVisibility(View.GONE);
    }

    public void showTitle(boolean showEvenTablet) {
        if ((!DeviceInfo.useTabletConfiguration(this)) || showEvenTablet)
            mTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Override to put a screen-specific layout in the action bar; 0 means none.
     */
    protected int getActionBarItemLayoutResId() {
        return 0;
    }

    protected boolean displayShowUp() {
        return true;
    }

    protected View findActionbarItem(int id) {
        return mActionBarView.findViewById(id);
    }

    /**
     * Replaces any current item at index 1 and keeps child 0; a null view just clears the slot.
     * Returns the view that was passed in.
     */
    protected View showActionBarItem(View v) {
        removeActionBarItem();
        if (v != null) {
            mActionBarView.addView(v, 1);
        }

        return v;
    }

    protected View showActionBarItem(int layoutResId) {
        View v = null;
        removeActionBarItem();
        if (layoutResId != 0) {
            // Inflated with no parent; the LayoutParams below give wrap width, full height and a
            // small weight of 0.01.
            v = getLayoutInflater().inflate(layoutResId, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.01f);
            mActionBarView.addView(v, 1, lp);
        }

        return v;
    }

    protected View getActionBarView() {
        return mActionBarView;
    }

    protected void removeActionBarItem() {
        int actionBarElementCount = mActionBarView.getChildCount();
        // Removes every child after the first; the first child stays.
        mActionBarView.removeViews(1, actionBarElementCount - 1);
    }

    /**
     * Subclasses return false to stay open when the device disconnects.
     */
    protected boolean finishOnDisconnection() {
        return true;
    }

    private void bindService() {
        // Only the first activity to get here binds; once the static interface is set, later ones
        // go straight to onServiceBound.
        if (sServiceInterface == null) {
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    Log.d(TAG, "onServiceDisconnected");
                }

                @Override
                public void onServiceConnected(ComponentName componentName, IBinder service) {
                    Log.d(TAG, "onServiceConnected");
                    // Requires the in-process LocalBinder; any other binder type throws
                    // ClassCastException.
                    WingtipManagerService.LocalBinder binder = (WingtipManagerService.LocalBinder)service;
                    sServiceInterface = binder.getService();

                    WingtipBaseActivity.this.notifyServiceBound();

                    // If requestServiceInterface ran earlier, it delivered nothing because the
                    // interface was still null, so the delivery happens here.
                    if (mIsInterfaceRequestd) {
                        notifyServiceInterfaceReady();
                    }
                }
            };

            Log.d(TAG, "bindService");
            Intent intent = new Intent(this, WingtipManagerService.class);
            // Because the service is started as well as bound, it keeps running after every
            // activity unbinds, until it is stopped.
            startService(intent);

            // A false return means the service could not be bound; the activity then fails with an
            // exception.
            if (!bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                throw new IllegalStateException("can't bind service!");
            }
        } else {
            // With the interface already cached, onServiceBound runs synchronously here, inside
            // onPostCreate.
            notifyServiceBound();
        }
    }

    private void notifyServiceBound() {
        onServiceBound(sServiceInterface);
    }

    /**
     * onServiceInterfaceReady fires only once requestServiceInterface has been called and the
     * interface exists; whichever of the two happens last triggers it.
     */
    private void notifyServiceInterfaceReady() {
        if (sServiceInterface != null) {
            onServiceInterfaceReady(sServiceInterface);
        }
    }

    IServiceInterface getServiceInterface() {
        return sServiceInterface;
    }

    private void unbindService() {
        // Activities that reused the cached interface have no connection and skip this.
        if (mServiceConnection != null) {
            Log.d(TAG, "unbindService");
            try {
                // unbindService throws IllegalArgumentException for a connection that isn't
                // registered; the exception is logged and ignored.
                unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Fail to unbind service");
            }
        }
    }

    protected void requestServiceInterface() {
        // Example: called in onCreate of the first activity, the interface is still null, so
        // delivery waits for onServiceConnected. Called later, or in an activity that found the
        // interface cached, the hook fires at once.
        mIsInterfaceRequestd = true;

        notifyServiceInterfaceReady();
    }

    protected void onServiceBound(IServiceInterface serviceInterface) {

    }

    protected void onConnected(int disconnectionReason) {
    }

    protected void onDisconnected(int disconnectionReason) {
        if (finishOnDisconnection()) {
            Log.d(TAG, "finishOnDisconnection");
            finish();
        }
    }

    protected void onServiceInterfaceReady(IServiceInterface serviceInterface) {

    }

    protected void startContentsActivity(Class<? extends BaseFragment> contentFragment,
            Class<? extends BaseFragment> navigationFragment, int flags) {
        Intent intent = new Intent(this, ContentsActivity.class);

        startActivity(intent);
    }

    // To get overflow menu forcefully on devices that does not have a hardware menu key
    static void forceOverflowMenu(Context context) {
        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            // getDeclaredField throws NoSuchFieldException when the field is absent rather than
            // returning null; the catch below logs that and any other reflection failure.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

}
