/*
 * Stand-in for com.samsung.android.sdk.SsdkUnsupportedException, thrown by the vendor SDKs when the
 * device does not support them.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
