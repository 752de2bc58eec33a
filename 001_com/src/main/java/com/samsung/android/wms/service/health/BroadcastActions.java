/*
 * Constant intent action strings grouped by package prefix: one set under the shealth namespace,
 * one under the wms.app namespace, and one under the litehealth dashboard namespace. Senders and
 * receivers that use these constants must match the exact string values.
 */
package com.samsung.android.wms.service.health;

import android.content.Intent;

public class BroadcastActions {

    public static final String ACTION_PROFILE_UPDATE = "com.samsung.android.shealth.ACTION_PROFILE_UPDATE";
    public static final String ACTION_START_SERVICE = "com.samsung.android.shealth.START_SERVICE";
    public static final String ACTION_SERVICE_STATUS = "com.samsung.android.shealth.SERVICE_STATUS";
    public static final String ACTION_REQUEST_SYNC = "com.samsung.android.shealth.ACTION_REQUEST_SYNC";
    public static final String ACTION_COACHING_RESPONSE = "com.samsung.android.shealth.ACTION_COACHING_RESPONSE";
    public static final String ACTION_WINGTIP_SYNC = "com.samsung.android.shealth.ACTION_WINGTIP_SYNC";
    /**
     * Its value ends in SYNC_ERROR, while ACTION_HEALTH_SYNC_ERROR ends in HEALTH_SYNC_ERROR, so
     * the two are separate actions.
     */
    public static final String ATION_IN_SYNC_ERROR  = "com.samsung.android.shealth.SYNC_ERROR";
    public static final String ACTION_DATA_SEND = "com.samsung.android.shealth.ACTION_DATA_SEND";
    /**
     * Aliases the platform boot-completed action instead of defining a custom string, so it
     * matches the system broadcast sent after boot.
     */
    public static final String ACTION_DEVICE_REBOOT = Intent.ACTION_BOOT_COMPLETED;
    public static final String ACTION_HEALTH_SYNC_ERROR = "com.samsung.android.shealth.HEALTH_SYNC_ERROR";

    /**
     * These four share the wms.app prefix rather than the shealth prefix above.
     */
    public static final String ACTION_IN_SYNC_DONE  = "com.samsung.android.wms.app.SYNC_DONE";
    public static final String ACTION_IN_RECEIVING_ERROR  = "com.samsung.android.wms.app.DATA_RECEIVING_ERROR";
    public static final String ACTION_IN_STATUS_ERROR  = "com.samsung.android.wms.app.STATUS_ERROR";
    public static final String ACTION_IN_RUNTIME_ERROR  = "com.samsung.android.wms.app.RUNTIME_ERROR";

    /**
     * Dashboard actions sit under the litehealth prefix.
     */
    public static final String DASHBOARD_ACTION_REQUEST_SYNC = "com.samsung.android.litehealth.DASHBOARD_ACTION_REQUEST_SYNC";
    public static final String DASHBOARD_ACTION_DATA_SEND = "com.samsung.android.litehealth.DASHBOARD_ACTION_DATA_SEND";
    public static final String DASHBOARD_ACTION_USER_RESPONSE = "com.samsung.android.litehealth.DASHBOARD_ACTION_USER_RESPONSE";
}
