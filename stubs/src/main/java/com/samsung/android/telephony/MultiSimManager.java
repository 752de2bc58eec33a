/*
 * Stand-in for com.samsung.android.telephony.MultiSimManager, the vendor multi-SIM helper. The
 * vendor dual-SIM telephony is absent here, so the phone has the one SIM slot stock telephony
 * serves.
 */
package com.samsung.android.telephony;

public final class MultiSimManager {

    private MultiSimManager() {
    }

    public static int getSimSlotCount() {
        return 1;
    }
}
