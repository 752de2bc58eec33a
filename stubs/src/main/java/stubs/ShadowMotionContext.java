/*
 * Stand-in for the vendor platform's registration of its motion-recognition service under
 * Robolectric: Robolectric's own ContextImpl shadow, except that getSystemService("motion_recognition")
 * answers the process's android.hardware.motion.MotionRecognitionManager stand-in. Configured through
 * the shadows entry of the app's robolectric.properties.
 */
package stubs;

import android.hardware.motion.MotionRecognitionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowMotionContext extends ShadowContextImpl {
    private static MotionRecognitionManager sMotion;

    @Implementation
    @Override
    protected Object getSystemService(String name) {
        if ("motion_recognition".equals(name)) {
            synchronized (ShadowMotionContext.class) {
                if (sMotion == null) {
                    sMotion = new MotionRecognitionManager();
                }
                return sMotion;
            }
        }
        return super.getSystemService(name);
    }

    @Resetter
    public static void reset() {
        ShadowContextImpl.reset();
        synchronized (ShadowMotionContext.class) {
            sMotion = null;
        }
    }
}
