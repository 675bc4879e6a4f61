/*
 * Answers access checks by MAC address alone against the static ALLOWED set, and records device
 * notices and property settings as strings in static sets that a caller can inspect. All state is
 * static, so it is shared by every instance and lasts until cleared.
 */
package com.draratro.huey.dlna;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * The example app's access-control plug-in, which the library loads by class name from the plug-in
 * file: clients whose MAC address the app allows get access (0), others are denied (2).
 */
public class ExampleAccessPlugin {

    /**
     * Read under its own monitor in decide.
     */
    public static final Set<String> ALLOWED = new HashSet<String>();
    public static final Set<String> PROPERTIES = new HashSet<String>();
    public static final Set<String> NOTICES = new HashSet<String>();

    private static int decide(String mac) {
        synchronized (ALLOWED) {
            return ALLOWED.contains(mac) ? ClientInfo.ACCESS_MODE_ALLOWED : ClientInfo.ACCESS_MODE_DENIED;
        }
    }

    /**
     * The synchronous and asynchronous checks give the same answer; only mac is consulted.
     */
    public int accessCheckSync(Context context, String mac, String ip, int port, String method, String uri,
            String localIp, int localPort, boolean fromLocal, String avClientInfo, String physicalUnitInfo) {
        return decide(mac);
    }

    public int accessCheck(Context context, String mac, String ip, int port, String method, String uri,
            String localIp, int localPort, boolean fromLocal, String avClientInfo, String physicalUnitInfo) {
        return decide(mac);
    }

    public int deviceNotify(Context context, int layer, int status, String avClientInfo, String physicalUnitInfo,
            String mac, String ip) {
        synchronized (NOTICES) {
            // Status 2 for address m is stored as "m:2"; as a set, a repeated identical notice is
            // kept once.
            NOTICES.add(mac + ":" + status);
        }
        return 0;
    }

    public int setProperty(Context context, String name, String value) {
        synchronized (PROPERTIES) {
            // Stored as "name=value"; the same pair set twice is kept once.
            PROPERTIES.add(name + "=" + value);
        }
        return 0;
    }
}
