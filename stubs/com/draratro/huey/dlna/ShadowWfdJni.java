package com.draratro.huey.dlna;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN, not the product: libhuey's Wi-Fi Display module (WfdJni natives). While started it
 * holds the WfdHandler it was given; the source* methods make the reports a Wi-Fi Display source
 * on the network would cause.
 */
@Implements(WfdJni.class)
public class ShadowWfdJni {

    static WfdHandler sHandler;
    static String sIfNames;

    public static synchronized boolean isRunning() {
        return sHandler != null;
    }

    private static synchronized WfdHandler handler() {
        if (sHandler == null) {
            throw new IllegalStateException("Wi-Fi Display is not started");
        }
        return sHandler;
    }

    @Implementation
    protected int wfdStart(Object handler, String ifNames) {
        synchronized (ShadowWfdJni.class) {
            if (sHandler != null) {
                return -1;
            }
            sHandler = (WfdHandler) handler;
            sIfNames = ifNames;
        }
        return 0;
    }

    @Implementation
    protected int wfdStop() {
        synchronized (ShadowWfdJni.class) {
            if (sHandler == null) {
                return -1;
            }
            sHandler = null;
        }
        return 0;
    }

    /** A Wi-Fi Display source asks to register (an NDB registration request). */
    public static void sourceRegister(String protocolType, String id, String name, String deviceAddress,
            String interfaceAddress, String capability) {
        handler().setNDBDeviceInfo(protocolType, id, name, deviceAddress, interfaceAddress, capability);
    }

    /** A Wi-Fi Display source asks to connect on a group owner channel. */
    public static void sourceConnect(String protocolType, String id, String goChannel, String ssid) {
        handler().setGoChInfo(protocolType, id, goChannel, ssid);
    }

    /** The native side asks for this device's P2P address. */
    public static String p2pDeviceAddress() {
        return handler().wifiP2PGetDeviceAddress();
    }
}
