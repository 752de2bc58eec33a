/*
 * Stand-in for android.hardware.motion.MRListener, the listener of the vendor motion-recognition
 * framework.
 */
package android.hardware.motion;

public interface MRListener {
    void onMotionListener(MREvent event);
}
