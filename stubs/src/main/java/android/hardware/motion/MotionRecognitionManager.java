/*
 * Stand-in for android.hardware.motion.MotionRecognitionManager, the vendor motion-recognition
 * system service. Stock Android has none; under Robolectric stubs.ShadowMotionContext answers it as
 * the context's "motion_recognition" service, as the vendor platform registers it. It keeps the
 * listeners registered, and a run delivers a recognised motion to them with motion(int), as the
 * sensor would. There is no sensor behind it, so the smart-motion angle is not used.
 */
package android.hardware.motion;

import java.util.ArrayList;
import java.util.List;

public class MotionRecognitionManager {
    private final List<MRListener> mListeners = new ArrayList<MRListener>();

    public MotionRecognitionManager() {
    }

    public void registerListenerEvent(MRListener listener, int motionEvents) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unregisterListener(MRListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void setSmartMotionAngle(MRListener listener, int angle) {
    }

    /** Delivers a recognised motion to every registered listener; returns how many got it. */
    public int motion(int motion) {
        List<MRListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<MRListener>(mListeners);
        }
        for (MRListener listener : listeners) {
            listener.onMotionListener(new MREvent(motion));
        }
        return listeners.size();
    }
}
