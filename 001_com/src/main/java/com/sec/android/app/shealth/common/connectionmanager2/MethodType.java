package com.sec.android.app.shealth.common.connectionmanager2;

/**
 * The HTTP methods a request can be placed with; each has its task in this package.
 */
public enum MethodType {
    POST,
    PUT
}
