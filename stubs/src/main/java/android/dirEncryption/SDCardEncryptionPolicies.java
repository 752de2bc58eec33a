/*
 * Stand-in for android.dirEncryption.SDCardEncryptionPolicies, the SD-card encryption settings of
 * the vendor directory-encryption framework. Only the field the app reads is here.
 */
package android.dirEncryption;

public class SDCardEncryptionPolicies {
    public int mEnc;
}
