/*
 * Stand-in for android.hardware.motion.MREvent, a motion event of the vendor motion-recognition
 * framework: the motion id the sensor recognised. Only the member the app calls is here, and the
 * constructor a run uses to deliver one (MotionRecognitionManager.motion).
 */
package android.hardware.motion;

public class MREvent {
    private final int mMotion;

    public MREvent(int motion) {
        mMotion = motion;
    }

    public int getMotion() {
        return mMotion;
    }
}
