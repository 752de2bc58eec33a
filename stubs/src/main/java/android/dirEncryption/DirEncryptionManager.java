/*
 * Stand-in for android.dirEncryption.DirEncryptionManager, the vendor directory-encryption manager.
 * Stock Android has no SD-card encryption policy, so getSDCardEncryptionPrefs answers null, which
 * the app reads as "no policy".
 */
package android.dirEncryption;

import android.content.Context;

public class DirEncryptionManager {

    public DirEncryptionManager(Context context) {
    }

    public SDCardEncryptionPolicies getSDCardEncryptionPrefs() {
        return null;
    }
}
