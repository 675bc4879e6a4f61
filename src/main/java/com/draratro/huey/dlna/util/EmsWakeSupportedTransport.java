/*
 * Lists the transport kinds a wake can use: UDP broadcast or unicast, TCP unicast, other.
 */
package com.draratro.huey.dlna.util;

public enum EmsWakeSupportedTransport {

    UDP_BROADCAST,
    UDP_UNICAST,
    TCP_UNICAST,
    OTHER,
}
