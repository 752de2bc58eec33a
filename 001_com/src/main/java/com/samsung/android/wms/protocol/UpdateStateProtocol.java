/*
 * Holds the constants for update-state messages: four action strings, the extra keys that carry
 * sizes, an error and an end marker, one request flag and four numeric error codes. Each nested
 * class has only a private constructor, so these classes group names and are never instantiated.
 */
package com.samsung.android.wms.protocol;

public final class UpdateStateProtocol {
	
    public static final String ACTION_DOWNLOADING_STATE = "com.samsung.android.wms.service.DOWNLOADING_STATE";
    public static final String ACTION_DOWNLOADING_ERROR = "com.samsung.android.wms.service.DOWNLOADING_ERROR";
    public static final String ACTION_DOWNLOADING_CANCELED = "com.samsung.android.wms.service.DOWNLOADING_CANCELED";
    public static final String ACTION_NONE_IN_PROGRESS = "com.samsung.android.wms.service.NONE_IN_PROGRESS";
    
    private UpdateStateProtocol() {
    }

    public static final class Keys {
        private Keys() {
        }

        public static final String CURRENT_SIZE = "CURRENT_SIZE";
        public static final String TOTAL_SIZE = "TOTAL_SIZE";
        public static final String ERROR = "ERROR";
        public static final String END = "END";
    }

    public static final class RequestFlags {
        private RequestFlags() {
        }

        /**
         * Written as a single low bit in hex, so it can be tested with a bitwise AND against a
         * flags value.
         */
        public static final int ANY_UPDATE_STATE = 0x0001;
    }

    public static final class Errors {
        private Errors() {
        }

        /**
         * The codes run 0 to 3 in pairs, phone then wingtip, first for battery and then for
         * storage; they are plain ints and are compared by value.
         */
        public static final int PHONE_LOW_BATTERY = 0;
        public static final int WINGTIP_LOW_BATTERY = 1;
        public static final int PHONE_NOT_ENOUGH_STORAGE = 2;
        public static final int WINGTIP_NOT_ENOUGH_STORAGE = 3;

    }

}
