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
        private long mCount;
        private double mDistance;
        private double mSpeed;
        private double mCalorie;

        public long getCount(int type) {
            return mCount;
        }

        public double getDistance() {
            return mDistance;
        }

        public double getSpeed() {
            return mSpeed;
        }

        public double getCalorie() {
            return mCalorie;
        }
    }

    private ChangeListener mListener;

    public SmotionPedometer(Looper looper, Smotion motion) {
    }

    public void start(ChangeListener listener) {
        mListener = listener;
    }

    public void updateInfo() {
    }

    public void stop() {
        mListener = null;
    }
}
