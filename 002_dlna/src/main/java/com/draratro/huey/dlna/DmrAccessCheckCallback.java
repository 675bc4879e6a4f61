/*
 * Runs a synchronous access check for a renderer-side client request by calling a plugin class.
 * The class is loaded on first use from the apk path and class name that DlnaDmrService supplies,
 * then cached in a static field for later calls. The result is the plugin method's integer, or -1
 * when no class can be obtained.
 */
package com.draratro.huey.dlna;

import android.content.Context;

class DmrAccessCheckCallback {
    private final static String TAG = "Huey";
    private final static String ACCESS_CHECK_SYNC = "accessCheckSync";

    /**
     * Shared by every instance; it stays null until a load succeeds, so a failed load is tried
     * again on the next call.
     */
    private static Class<?> sPluginClass = null;

    /**
     * Returns the cached class, or tries to load it; a null apk path, a null class name or a
     * failed load each give null and leave the cache empty.
     */
    private static Class<?> checkClass(Context ctx) {
        if (sPluginClass != null) {
            return sPluginClass;
        }

        String dlnaPluginApkPath = DlnaDmrService.getPluginApkPath();
        if (dlnaPluginApkPath == null) {
            return null;
        }

        String className = DlnaDmrService.getPluginClassName();
        if (className == null) {
            return null;
        }

        Class<?> cl = HueyDLL.loadClass(ctx, dlnaPluginApkPath, className);

        if (cl == null) {
            return null;
        }

        sPluginClass = cl;

        return sPluginClass;
    }

    /**
     * Spreads the access info over the ten positional arguments of the plugin's accessCheckSync
     * method through HueyDLL.invokeMethod1; -1 means no plugin class was available.
     */
    int accessCheckByJavaSyncMethod(Context ctx, HueyNacAccessCheckInfo in) {
        Class<?> cl = checkClass(ctx);

        if (cl == null) {
            return -1;
        }

        int ret = HueyDLL.invokeMethod1(
                ctx,
                cl,
                ACCESS_CHECK_SYNC,
                in.getClientMacAddress(),
                in.getClientIpAddress(),
                in.getClientPort(),
                in.getMethod(),
                in.getURI(),
                in.getLocalIpAddress(),
                in.getLocalPort(),
                in.isAccessFromLocal(),
                in.getAvClientInfo(),
                in.getPhysicalUnitInfo());

        return ret;
    }
}
