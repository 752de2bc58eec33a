/*
 * Stand-in for com.samsung.android.sdk.motion.Smotion, the vendor motion SDK. The vendor motion
 * engine is absent here, so initialize reports the SDK unsupported and no feature is enabled.
 */
package com.samsung.android.sdk.motion;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Smotion {

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("the vendor motion engine is not available");
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }
}
