/*
 * Stand-in for android.hardware.motion.MotionRecognitionManager, the vendor motion-recognition
 * system service. Stock Android has no "motion_recognition" service, so getSystemService answers
 * null and the app takes its no-manager path; only the members the app calls are declared.
 */
package android.hardware.motion;

public class MotionRecognitionManager {

    MotionRecognitionManager() {
    }

    public void registerListenerEvent(MRListener listener, int motionEvents) {
    }

    public void unregisterListener(MRListener listener) {
    }

    public void setSmartMotionAngle(MRListener listener, int angle) {
    }
}
