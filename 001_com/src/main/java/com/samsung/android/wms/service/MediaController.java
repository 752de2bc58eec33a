/*
 * Bridges a remote device's media commands to the phone's audio system, and reports the media
 * title and music volume back over the MEDIA_CONTROLLER channel. onDataReceived decodes a one-byte
 * message type and then does one of three things: it drives playback through synthesized media key
 * events, sets the music stream volume, or turns request mode on or off. Reports go out only in
 * request mode. The receivers registered in onDevicePrepared call sendInfo and sendVolume, which
 * read the title that MediaInfoReceiver commits to the shared WINGTIP_MEDIA_INFO preferences.
 * onDeviceLost unregisters both receivers, so it relies on onDevicePrepared having run first; it
 * also releases any seek still held down.
 */
package com.samsung.android.wms.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.samsung.android.wms.service.communication.DataExchangeManager;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.service.communication.protocol.DataComposer;
import com.samsung.android.wms.service.communication.protocol.DataDecomposer;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class MediaController implements DataExchangeManager.OnDataReceivedListener, IAppAdapter {
    private static final String TAG = MediaController.class.getSimpleName();

    /**
     * Preference file name shared with MediaInfoReceiver. MediaInfoReceiver writes KEY_TITLE and
     * KEY_PLAYING_PLAYER into it, and sendInfo reads the title back through SimpleRepository.
     */
    static final String REPOSITORY_NAME = "WINGTIP_MEDIA_INFO";
    static final String KEY_PLAYING_PLAYER = "PLAYING_PLAYER";
    static final String KEY_TITLE = "TITLE";

    // Status of Fast Forward/Rewind.
    //
    // The first start message only marks the seek as READY. A repeated start
    // message begins seeking with ACTION_DOWN. A stop message while READY
    // skips the track; a stop message while SEEKING sends the matching
    // ACTION_UP. This avoids double ACTION_DOWN or ACTION_UP.

    private static final class SeekStates {
        private static final int NONE = 0;
        private static final int READY = 1;
        private static final int SEEKING = 2;
    }

    /**
     * Broadcast that MediaInfoReceiver sends to this package after it commits new media info;
     * mMediaUpdatedReceiver turns it into an unforced title report.
     */
    static final String ACTION_MEDIA_UPDATED = "com.samsung.android.wms.mediacontroller.UPDATED";

    /**
     * Player ids stored under KEY_PLAYING_PLAYER; PLAYER_NONE means no player is recorded as
     * playing.
     */
    static final int PLAYER_NONE = 0;
    static final int PLAYER_SEC = 1;
    static final int PLAYER_GOOGLE = 2;
    static final int PLAYER_VIDEO = 3;

    /**
     * Set before the lookups run, so the reflective lookups are attempted at most once per
     * process. If they throw, the static fields below stay null for good.
     */
    private static boolean sReflectionCached = false;

    private static Object sInternalAudioService;
    private static Method sInternalDispatchMediaKeyEventMethod;

    /**
     * sendInfo takes the context from here each time it builds a SimpleRepository.
     */
    private final WeakReference<Context> mContextRef;
    private final AudioManager mAudioManager;
    private final IDataSender mDataSender;

    /**
     * Per-direction seek states, moved by controlMediaPlayer and reset to NONE by onDeviceLost.
     */
    private int mForwardingState = SeekStates.NONE;
    private int mRewindingState = SeekStates.NONE;

    /**
     * Set to -1 on request start, a value the music stream volume cannot take, so the first volume
     * change after that always differs and is reported.
     */
    private int mLastSentVolume;
    private String mLastSentTitle;
    /**
     * Set by setVolume so that the volume-change broadcast caused by a remote set is reported back
     * even when the volume equals mLastSentVolume; sendVolume clears it.
     */
    private boolean mSendVolumeInfo;
    /**
     * True between a request start and a request stop or a device change; while it is false,
     * sendInfo and sendVolume send nothing.
     */
    private boolean mIsInRequestMode;

    private final BroadcastReceiver mMediaUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Not forced, so a title goes out only when the stored title differs from
            // mLastSentTitle.
            sendInfo(false);
        }
    };

    private final BroadcastReceiver mVolumeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only music stream changes matter, since setVolume and the reports use STREAM_MUSIC.
            // A missing extra reads as -1 and is ignored like any other stream.
            int volType = intent.getIntExtra(AudioManager.EXTRA_VOLUME_STREAM_TYPE, -1);
            if (volType == AudioManager.STREAM_MUSIC) {
                int currentVolume = getCurrentVolume();
                if (mSendVolumeInfo || mLastSentVolume != currentVolume) {
                    sendVolume(currentVolume);
                }
            }
        }
    };

    public MediaController(Context context, IDataSender dataSender) {
        mContextRef = new WeakReference<>(context);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mDataSender = dataSender;
    }

    @Override
    public void onCreate(Context context) {
    }

    @Override
    public void onDestroy(Context context) {
    }

    @Override
    public void onDevicePrepared(Context context) {
        // Each new device session starts outside request mode with no remembered title, so the
        // first request start resends the full state.
        mIsInRequestMode = false;
        mLastSentTitle = null;
        context.registerReceiver(mMediaUpdatedReceiver, new IntentFilter(ACTION_MEDIA_UPDATED));
        context.registerReceiver(mVolumeChangedReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    }

    @Override
    public void onDeviceLost(Context context) {
        mIsInRequestMode = false;
        context.unregisterReceiver(mMediaUpdatedReceiver);
        context.unregisterReceiver(mVolumeChangedReceiver);

        // If in Seeking mode, stop it.
        if (mForwardingState == SeekStates.SEEKING) {
            handleMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        }
        if (mRewindingState == SeekStates.SEEKING) {
            handleMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_REWIND));
        }
        // Reset after releasing keys so a new connection starts with no pending READY state, which
        // would otherwise turn the first stop message into a track skip.
        mForwardingState = SeekStates.NONE;
        mRewindingState = SeekStates.NONE;
    }

    private void setVolume(int volume) {
        Logger.d(TAG, "setVolume() - volume: " + volume);
        // Flags the VOLUME_CHANGED broadcast this call causes so it is echoed to the remote.
        // FLAG_REMOVE_SOUND_AND_VIBRATE keeps the change silent.
        mSendVolumeInfo = true;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    private void sendVolume(int volume) {
        Logger.d(TAG, "sendVolume() - volume: " + volume + " requestMode : " + mIsInRequestMode);
        if (mIsInRequestMode) {
            mLastSentVolume = volume;
            mSendVolumeInfo = false;
            // Two-byte message: report type 1, then the volume narrowed to a byte. For example,
            // volume 15 is sent as 0x01 0x0F.
            DataComposer composer = DataComposer.newFixedDataComposer(2);
            // Volume report
            composer.writeByte((byte) 1);
            composer.writeByte((byte) volume);
            mDataSender.send(WingtipApp.MEDIA_CONTROLLER, composer.toByteArray());
        }
    }

    private int getCurrentVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void sendInfo(boolean force) {

        Logger.d(TAG, "sendInfo in requestMode : " + mIsInRequestMode);

        if (mIsInRequestMode) {
            // Reads the title that MediaInfoReceiver last committed.
            SimpleRepository repository = new SimpleRepository(mContextRef.get(), REPOSITORY_NAME);
            String title = repository.loadString(KEY_TITLE);

            // A missing title becomes an empty string, so the equals check below never sees null
            // and the remote still receives a title message.
            if (title == null) {
                title = "";
            }

            Logger.d(TAG, "LastTitle : " + mLastSentTitle + "title : " + title);

            // force is passed on request start so the title is resent even when it is unchanged
            // from the last one sent.
            if (!title.equals(mLastSentTitle) || force) {
                mLastSentTitle = title;
                // Message layout: type byte 2, then the title prefixed with its one-byte length by
                // writeStringWithOneByteLength.
                DataComposer composer = DataComposer.newVariableDataComposer();
                // Title report
                composer.writeByte((byte) 2);
                DataComposer.writeStringWithOneByteLength(composer, title);
                mDataSender.send(WingtipApp.MEDIA_CONTROLLER, composer.toByteArray());
                Logger.d(TAG, "sendTitle " + title);
            }
        }
    }

    @Override
    public void onDataReceived(WingtipApp appType, byte[] data) {
        try {
            // The first byte selects the message; the bytes after it depend on the type. Types 0,
            // 1, 3 and 4 are handled here, and any other type is silently ignored.
            DataDecomposer decomposer = DataDecomposer.newWrappingDecomposer(data);
            byte type = decomposer.readByte();

            switch (type) {
                case 0: // control
                    byte controlType = decomposer.readByte();
                    Log.v(TAG, "Data Received : Control");
                    controlMediaPlayer(controlType);
                    break;

                case 1: // set volume
                    // The signed byte is widened to int and passed straight to setVolume, so it
                    // arrives in the range -128..127.
                    byte volume = decomposer.readByte();
                    setVolume(volume);
                    break;

                case 3: // request start
                    Log.v(TAG, "REQUEST_START : In Request Mode - " + mIsInRequestMode);
                    // Repeated starts are ignored, so the initial full report is sent once per
                    // session.
                    if (!mIsInRequestMode) {
                        mIsInRequestMode = true;
                        mLastSentVolume = -1;
                        // Forced title first, then the current volume: together they are the full
                        // state the remote needs on entering request mode.
                        sendInfo(true);
                        sendVolume(getCurrentVolume());
                    }
                    break;

                case 4: // request stop
                    Log.v(TAG, "REQUEST_STOP : In Request Mode - " + mIsInRequestMode);
                    // Stops reports only; the receivers stay registered and mLastSentTitle is
                    // kept, so a later start still forces a title.
                    mIsInRequestMode = false;
            }
        } catch (Exception e) {
            // Any exception from decoding or dispatching is logged and the message dropped, so one
            // bad message does not escape the listener.
            Logger.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Action codes: 1 toggles play/pause, 4 and 6 start and stop fast forward, 5 and 7 start and
     * stop rewind. Any other code is logged as unhandled.
     */
    private void controlMediaPlayer(int action) {

        switch (action) {
            case 1: // toggle playback
                triggerKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;

            // Example: a short press sends 4 then 6, so the state goes from NONE to READY and the
            // stop sends NEXT. A held press sends 4, 4, and so on, then 6: the second 4 sends
            // ACTION_DOWN and moves to SEEKING, each further 4 sends another ACTION_DOWN, and 6
            // sends ACTION_UP.
            case 4: // fast forward start
                switch (mForwardingState) {
                    case SeekStates.NONE:
                        mForwardingState = SeekStates.READY;
                        break;
                    case SeekStates.READY:
                    case SeekStates.SEEKING:
                        mForwardingState = SeekStates.SEEKING;
                        handleMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
                        break;
                }
                break;

            case 6: // fast forward stop
                switch (mForwardingState) {
                    case SeekStates.READY:
                        triggerKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
                        break;
                    case SeekStates.SEEKING:
                        handleMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
                        break;
                }
                // Reset in every case, including NONE, where a stop with no start sends nothing.
                mForwardingState = SeekStates.NONE;
                break;

            // Same state machine as fast forward, except that a short press sends PREVIOUS.
            case 5: // rewind start
                switch (mRewindingState) {
                    case SeekStates.NONE:
                        mRewindingState = SeekStates.READY;
                        break;
                    case SeekStates.READY:
                    case SeekStates.SEEKING:
                        mRewindingState = SeekStates.SEEKING;
                        handleMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_MEDIA_REWIND));
                        break;
                }
                break;

            case 7: // rewind stop
                switch (mRewindingState) {
                    case SeekStates.READY:
                        triggerKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                        break;
                    case SeekStates.SEEKING:
                        handleMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                                KeyEvent.KEYCODE_MEDIA_REWIND));
                        break;
                }
                mRewindingState = SeekStates.NONE;
                break;

            default:
                Logger.e(TAG, "No handler for " + action);
        }
    }

    /**
     * Synthesizes a full press, down then up, for one-shot keys such as play/pause and track skip.
     */
    private void triggerKeyEvent(int keyCode) {
        handleMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        handleMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private void handleMediaKeyEvent(KeyEvent event) {
        // From KitKat on, AudioManager offers dispatchMediaKeyEvent directly; earlier releases
        // reach the internal audio service by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dispatchMediaKeyEventKitKat(event);
        } else {
            dispatchMediaKeyEventJBMR2(event);
        }
    }

    private void dispatchMediaKeyEventKitKat(KeyEvent keyEvent) {
        Logger.w(TAG, "AudioManager keyEvent - " + keyEvent.toString());
        mAudioManager.dispatchMediaKeyEvent(keyEvent);
    }

    private void dispatchMediaKeyEventJBMR2(KeyEvent keyEvent) {
        try {
            Logger.w(TAG, "IAudioManager keyEvent - " + keyEvent.toString());

            // Any exception during the lookups is caught below with sReflectionCached already
            // true, so later calls only log the null fields.
            if (!sReflectionCached) {
                sReflectionCached = true;
                sInternalAudioService = getInternalAudioService();
                sInternalDispatchMediaKeyEventMethod = getInternalDispatchMediaKeyEventMethod();
            }

            if (sInternalAudioService == null) {
                Logger.w(TAG, "Failed to get AudioService instance.");
            } else if (sInternalDispatchMediaKeyEventMethod == null) {
                Logger.w(TAG, "Failed to get dispatchMediaKeyEvent method.");
            } else {
                sInternalDispatchMediaKeyEventMethod.invoke(sInternalAudioService, keyEvent);
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Fetches the audio service binder from ServiceManager and wraps it with
     * IAudioService.Stub.asInterface, a static method invoked with a null receiver.
     */
    private static Object getInternalAudioService() throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        Class<?> IAudioServiceStubClass = Class.forName("android.media.IAudioService$Stub");
        Method asInterfaceMethod = IAudioServiceStubClass.getMethod("asInterface", IBinder.class);
        return asInterfaceMethod.invoke(null, ServiceManager.checkService(Context.AUDIO_SERVICE));
    }

    /**
     * Looks up dispatchMediaKeyEvent(KeyEvent) on the IAudioService interface;
     * dispatchMediaKeyEventJBMR2 invokes it on the object from getInternalAudioService.
     */
    private static Method getInternalDispatchMediaKeyEventMethod() throws ClassNotFoundException,
            NoSuchMethodException {
        Class<?> IAudioServiceClass = Class.forName("android.media.IAudioService");
        return IAudioServiceClass.getMethod("dispatchMediaKeyEvent", KeyEvent.class);
    }
}
