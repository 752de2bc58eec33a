/*
 * Groups the enums used to describe Bluetooth services, link types, connection states and bonding
 * states.
 */
package com.samsung.android.wms.service.connectionmanager;

public class BTEvent {
    public enum ServiceType {
        GATT, PAN, HFP, SPP, ALL;
    };

    public enum LinkFeature {
        UNKOWN, LINK_EDR, LINK_LE, LINK_DUAL
    }

    public enum ServiceState {
        UNKNOWN, CONNECTED, CONNECTING, DISCONNECTED, DISCONNECTING;
    };

    public enum BondState {
        BONDED, BONDING, NONE;
    }
}
