package com.sec.android.app.shealth.common.connectionmanager2;

/**
 * NORMAL sends requests to the server; DEMO answers them from files in the Demo folder of
 * external storage instead.
 */
public enum ExecutionMode {
    NORMAL,
    DEMO
}
