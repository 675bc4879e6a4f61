package com.draratro.huey.dlna.util;

/*
 * Device state list
 */
public enum DeviceState {
    
    /**
     * Ordinal values follow declaration order, so UNKNOWN is zero.
     */
    UNKNOWN,
    ONLINE,
    OFFLINE,
    DISCONNECTED,
    ERROR,
}
