/*
 * Stand-in for android.hardware.motion.MREvent, a motion event of the vendor motion-recognition
 * framework. Only the member the app calls is here.
 */
package android.hardware.motion;

public class MREvent {
    private int mMotion;

    public int getMotion() {
        return mMotion;
    }
}
