/*
 * Full-screen alert shown while a find-my-device search runs. It turns the screen on over the lock
 * screen, plays the default ringtone on the alarm stream with looping vibration, and pulses arrow
 * views around a stop control. Dragging from the centre of the stop control to its edge, the back
 * key, a volume key or the screen turning off all report the device as found through
 * finishWithFound. Receivers close the screen when the device is found elsewhere, the connection
 * drops, or the service has no search ongoing. mFinish controls onPause: while it is false, the
 * activity relaunches itself, so leaving it does not dismiss the alert.
 */
package com.samsung.android.wms.app;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.WingtipBaseActivity;
import com.samsung.android.wms.app.datareceiver.FindMyDeviceStateReceiver;
import com.samsung.android.wms.service.ConnectionStateReceiver;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.util.DeviceInfo;
import com.samsung.android.wms.util.Logger;

public class FindMyDeviceAlertActivity extends WingtipBaseActivity implements AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = FindMyDeviceAlertActivity.class.getSimpleName();

    /**
     * Stagger between consecutive arrows' fade cycles.
     */
    private static final long ARROW_ANIMATION_DELAY = 200;

    /**
     * Set once the screen may close; while it is false, onPause starts the activity again.
     */
    private boolean mFinish;
    /**
     * The device was reported found elsewhere, so the screen closes without sending the found
     * state.
     */
    private final FindMyDeviceStateReceiver mDataReceiver = new FindMyDeviceStateReceiver() {
        @Override
        public void onDeviceFound() {
            mFinish = true;
            finish();
        }
    };

    /**
     * Registered in onPostCreate. A disconnect sets mFinish so the closing screen is not
     * relaunched from onPause.
     */
    private final ConnectionStateReceiver mConnectionChangedReceiver = new ConnectionStateReceiver() {
        @Override
        public void onConnectionChanged(boolean connected, int techStatus) {
            if (!connected) {
                mFinish = true;
                finish();
            }
        }

        @Override
        protected void onConnectionFailed() {
            Logger.v(TAG, "onConnectionFailed is called");
        }
    };

    /**
     * Registered at the start of onCreate and unregistered last in onDestroy.
     */
    private final ConnectionStateReceiver mConnectionStateReceiver = new ConnectionStateReceiver() {
        @Override
        public void onConnectionChanged(boolean connected, int techStatus) {
            Logger.d(TAG, "onConnectionChanged : " + connected);
            if (!connected) {
                finish();
            }
        }

        @Override
        protected void onConnectionFailed() {
            Logger.v(TAG, "onConnectionFailed is called");
        }
    };

    /**
     * Turning the screen off counts as acknowledging the alert.
     */
    private final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishWithFound();
        }
    };

    private IServiceInterface mServiceInterface;
    private View mStopView;
    private ValueAnimator mCircleAnim;
    private View mCircleView;
    private AudioManager mAudioManager;
    private Vibrator mVibrator;
    private Ringtone mRingtone;
    /**
     * Ensures the found state is sent, and finish requested, at most once.
     */
    private boolean mAlreadyFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDataReceiver.register(this);
        mConnectionStateReceiver.register(this);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        super.onCreate(savedInstanceState);

        registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        setContentView(R.layout.activity_find_my_device_alert);
        if (DeviceInfo.useTabletConfiguration(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // If getRingtone returns null, the setStreamType call throws and is caught here, leaving
        // mRingtone null; later playback calls check for null.
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mRingtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
            mRingtone.setStreamType(AudioManager.STREAM_ALARM);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage(), e);
        }

        initEventListener();
        initAnimations();

        // The circle is measured before layout to get its natural height. The animation shrinks
        // its padding from half that height (fully collapsed) to 0 while fading it in. Example:
        // with height 200 and value 0.5, the padding is 50.
        mCircleView = findViewById(R.id.circle);
        mCircleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int height = mCircleView.getMeasuredHeight();
        mCircleAnim = new ValueAnimator();
        mCircleAnim.setFloatValues(.0f, 1.0f);
        mCircleAnim.setDuration(300);
        mCircleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || animation.getAnimatedValue() == null) {
                    return;
                }
                float value = (float) animation.getAnimatedValue();
                int p = (int) ((height / 2f) * (1 - value));
                mCircleView.setPadding(p, p, p, p);
                mCircleView.setAlpha(value);
                mCircleView.invalidate();
            }
        });
        // Closes open system dialogs, such as the notification shade, so the alert is not hidden
        // behind them.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onServiceBound(IServiceInterface serviceInterface) {
        super.onServiceBound(serviceInterface);
        mServiceInterface = serviceInterface;

        // Opened with no search running: close without reporting the device as found.
        if (!serviceInterface.isFindMyDeviceOnGoing()) {
            mFinish = true;
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any focus loss (and value 0) stops both sound and vibration, and any other value
        // restarts them. Nothing happens when no ringtone was resolved, so vibration is not
        // resumed in that case either.
        Log.d(TAG, "onAudioFocusChange : " + focusChange + ", ringtone" + mRingtone);
        if (mRingtone != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case 0:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    mRingtone.stop();
                    cancelVibrate();
                    break;
                default:
                    mRingtone.play();
                    startVibrate();
                    break;
            }
        }
    }

    /**
     * The arming zone is a circle of radius width/4 around the stop view's centre, and the
     * finishing boundary has radius width/2. Squared distances avoid square roots. Example: with
     * width 200, a press within 50 px of the centre arms the gesture, and moving that same pointer
     * 100 px or more from the centre reports found.
     */
    private void initEventListener() {
        mStopView = findViewById(R.id.stop);
        mStopView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int stopViewWidth = mStopView.getMeasuredWidth();
        final int stopViewHeight = mStopView.getMeasuredHeight();

        final float stopViewFinishingRadiusSquare = ((float) stopViewWidth * stopViewWidth) / 4;
        final int stopViewTriggeringRadius = stopViewWidth / 4;
        final float stopViewTriggeringRadiusSquare = stopViewTriggeringRadius * stopViewTriggeringRadius;
        final float stopViewCenterX = stopViewWidth / 2f;
        final float stopViewCenterY = stopViewHeight / 2f;

        mStopView.setOnTouchListener(new View.OnTouchListener() {
            private int mPointerIdToCheck;
            private boolean mIsInCheckMode;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press outside the arming circle still shows the circle but does not
                        // arm the check.
                        if (!mIsInCheckMode) {
                            float dx = event.getX(0) - stopViewCenterX;
                            float dy = event.getY(0) - stopViewCenterY;
                            float distSquare = dx * dx + dy * dy;
                            if (distSquare <= stopViewTriggeringRadiusSquare) {
                                // The pointer id is stored rather than the index, because indexes
                                // can change as other fingers go down or up.
                                mPointerIdToCheck = event.getPointerId(0);
                                mIsInCheckMode = true;
                            }
                            showCircle();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mIsInCheckMode) {
                            int pointerIndexToCheck = -1;
                            int pointerCount = event.getPointerCount();
                            for (int i = 0; i < pointerCount; i++) {
                                if (event.getPointerId(i) == mPointerIdToCheck) {
                                    pointerIndexToCheck = i;
                                    break;
                                }
                            }

                            // The tracked pointer may no longer be in this event.
                            if (pointerIndexToCheck != -1) {
                                float dx = event.getX(pointerIndexToCheck) - stopViewCenterX;
                                float dy = event.getY(pointerIndexToCheck) - stopViewCenterY;
                                float distSquare = dx * dx + dy * dy;
                                if (distSquare >= stopViewFinishingRadiusSquare) {
                                    finishWithFound();
                                }
                            }
                        }
                        break;
                    // Only ACTION_UP disarms and collapses the circle; returning true consumes
                    // every touch event.
                    case MotionEvent.ACTION_UP:
                        mIsInCheckMode = false;
                        hideCircle();
                        break;
                }
                return true;
            }
        });
    }

    private void showCircle() {
        mCircleAnim.start();
    }

    private void hideCircle() {
        // reverse() plays back from the current value toward 0, so an interrupted show collapses
        // smoothly.
        mCircleAnim.reverse();
    }

    /**
     * All arrows share one start time, with each arrow 200 ms after the previous. The left group
     * runs from its last child to its first and the right group from first to last, so the two
     * sides pulse in mirrored order. Example: the third arrow on each side starts 400 ms after the
     * first.
     */
    private void initAnimations() {
        long startTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        ViewGroup leftArrows = (ViewGroup) findViewById(R.id.group_left_arrows);
        int count = leftArrows.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = leftArrows.getChildAt(count - i - 1);
            applyAnimationTo(view, startTimeMillis + i * ARROW_ANIMATION_DELAY);
        }

        ViewGroup rightArrows = (ViewGroup) findViewById(R.id.group_right_arrows);
        count = rightArrows.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = rightArrows.getChildAt(i);
            applyAnimationTo(view, startTimeMillis + i * ARROW_ANIMATION_DELAY);
        }
    }

    /**
     * Fades from the view's current alpha to half of it in 1.5 s cycles that restart forever,
     * starting 500 ms after the given time.
     */
    private void applyAnimationTo(View view, long startTimeMillis) {
        float alpha = view.getAlpha();
        Animation animation = new AlphaAnimation(alpha, alpha / 2);
        animation.setStartOffset(500);
        animation.setStartTime(startTimeMillis);
        animation.setDuration(1500);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        view.setAnimation(animation);
    }

    private void finishWithFound() {
        if (!mAlreadyFinished) {
            // mFinish is set before finish so the onPause that follows does not relaunch the
            // screen.
            mFinish = true;
            sendFound();
            finish();
            mAlreadyFinished = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume : " + mFinish);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause : " + mFinish);

        // While a search is still unacknowledged, leaving the screen brings it straight back.
        if (!mFinish) {
            final Intent openIntent = new Intent(this, FindMyDeviceAlertActivity.class);
            startActivity(openIntent);
        } else if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithFound();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.i(TAG, "onVolumeKey");
                finishWithFound();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    /**
     * Leaving with Home or a similar action reports the device as found and allows the pause,
     * without finishing the activity here.
     */
    @Override
    protected void onUserLeaveHint() {
        Log.i(TAG, "onUserLeaveHint");
        super.onUserLeaveHint();

        mFinish = true;
        sendFound();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // A transient focus request on the alarm stream; sound and vibration start only if it is
        // granted, and otherwise wait for onAudioFocusChange.
        if (mAudioManager.requestAudioFocus(this, AudioManager.STREAM_ALARM,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (mRingtone != null) {
                mRingtone.play();
            }
            startVibrate();
        }

        mConnectionChangedReceiver.register(this);
    }

    private void startVibrate() {
        // Waits 500 ms, vibrates 500 ms and repeats from index 0 until cancelled.
        mVibrator.vibrate(new long[]{500, 500}, 0);
    }

    private void cancelVibrate() {
        mVibrator.cancel();
    }

    @Override
    protected void onDestroy() {
        // Releases every receiver, sound, vibration and focus acquired in onCreate and
        // onPostCreate.
        mDataReceiver.unregister(this);
        mConnectionChangedReceiver.unregister(this);
        unregisterReceiver(mScreenOffReceiver);

        if (mVibrator != null) {
            mVibrator.cancel();
        }
        if (mRingtone != null) {
            mRingtone.stop();
        }
        mAudioManager.abandonAudioFocus(this);
        mConnectionStateReceiver.unregister(this);

        super.onDestroy();
    }

    private void sendFound() {
        // Requires onServiceBound to have run first, since mServiceInterface is null until then.
        mServiceInterface.setSearchState((byte) 1);
    }
}
