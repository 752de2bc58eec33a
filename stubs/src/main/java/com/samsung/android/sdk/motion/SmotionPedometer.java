/*
 * Stand-in for com.samsung.android.sdk.motion.SmotionPedometer, the pedometer of the vendor motion
 * SDK. Smotion reports no pedometer here, so the app never starts one; only the members it calls
 * are declared.
 */
package com.samsung.android.sdk.motion;

import android.os.Looper;

public class SmotionPedometer {

    public interface ChangeListener {
        void onChanged(Info info);
    }

    public static class Info {
        public long getCount(int type) {
            return 0;
        }

        public double getDistance() {
            return 0;
        }

        public double getSpeed() {
            return 0;
        }

        public double getCalorie() {
            return 0;
        }
    }

    public SmotionPedometer(Looper looper, Smotion motion) {
    }

    public void start(ChangeListener listener) {
    }

    public void updateInfo() {
    }

    public void stop() {
    }
}
