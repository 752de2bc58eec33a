/*
 * Destinations a message can be addressed to; each trailing number equals the constant's ordinal,
 * from 0 to 11.
 */
package com.samsung.android.wms.service.communication;

public enum WingtipApp {


    FEATURE_EXCHANGE, // = 0,
    HOME, // = 1,
    HEALTH, // = 2,
    NOTIFICATION, // = 3,
    STATUS_MANAGER, // = 4,
    FIND_MY_WINGTIP, // = 5,
    MEDIA_CONTROLLER, // = 6,
    GESTURE_SERVICE, // = 7,
    SENSORDATA_SVC, // = 8,
    CALL_APP, // = 9,
    ALARM_APP, // = 10,
    SPLANNER_APP // = 11

}
