/*
 * Wraps the native WFD module in one instance that is built as soon as the class loads. Creating
 * it loads the JNI library named in HueyConfig and builds the WfdJni binding, and start and stop
 * pass straight through to its native methods. A null handler is rejected in Java with -1 before
 * any native code runs.
 */
package com.draratro.huey.dlna;

import com.draratro.huey.dlna.config.HueyConfig;

public class WfdApi {
    private static final WfdApi INSTANCE = new WfdApi();
    private WfdJni mWfdJni;
    
    private WfdApi() {
        // This runs during class initialization, so if the library is missing the error appears on
        // the first use of WfdApi, not on the first call to start.
        System.loadLibrary(HueyConfig.JNI_LIB_NAME);
        mWfdJni = new WfdJni();
    }

    /**
     * Get WfdApi instance.
     */
    public static WfdApi getInstance() {
        return INSTANCE;
    }

    /**
     * Start WFD module.
     *
     * @param handler    WfdHandler instance.
     * @param ifNames    The name of the network interface list to work on.
     *                   Format is comma separated list, like "eth0,ra0".
     * @return           0 if succeed. Otherwise non-zero value.
     *                   -1 if handler is null.
     */
    public int start(WfdHandler handler, String ifNames) {
        if (handler == null) {
            return -1;
        }
        return mWfdJni.wfdStart(handler, ifNames);
    }

    /**
     * Stop WFD module.
     *
     * @return 0 if succeed. Otherwise non-zero value.
     */
    public int stop() {
        return mWfdJni.wfdStop();
    }
}
