/*
 * Lists network interface mode constants: an unimplemented value, IP-up variants and IP-down wake
 * variants.
 */
package com.draratro.huey.dlna.util;

public enum EmsNetworkInterfaceMode {

    UNIMPLEMENTED,
    IP_UP,
    IP_UP_PERIODIC,
    IP_DOWN_NO_WAKE,
    IP_DOWN_WITH_WAKE_ON,
    IP_DOWN_WITH_WAKE_AUTO,
    IP_DOWN_WITH_WAKE_ON_AUTO,
}
