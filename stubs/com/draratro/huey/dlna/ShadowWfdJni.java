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
}
