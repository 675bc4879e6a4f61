/*
 * Runs a synchronous access check for a media-server client request by calling accessCheckSync on
 * a plugin class. The class is loaded on first use from the apk path and class name that
 * DlnaDmsService supplies and cached in a static field for later calls. The result is the plugin's
 * integer, or -1 when no class can be obtained.
 */
package com.draratro.huey.dlna;

import android.content.Context;

class DmsAccessCheckCallback {
    private static final String TAG = "Huey";

    /**
     * Static cache shared by every instance; it stays null until a load succeeds, so a failed load
     * is tried again later.
     */
    private static Class<?> sPluginClass = null;

    /**
     * Returns the cached class or loads it; a null apk path, a null class name or a failed load
     * each give null without caching.
     */
    private static Class<?> checkClass(Context ctx) {
        if (sPluginClass != null) {
            return sPluginClass;
        }

        String dlnaPluginApkPath = DlnaDmsService.getPluginApkPath();
        if (dlnaPluginApkPath == null) {
            return null;
        }

        String className = DlnaDmsService.getPluginClassName();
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
     * Spreads the access info over the ten positional arguments the plugin method takes through
     * HueyDLL.invokeMethod1.
     */
    public int accessCheckByJavaSyncMethod(Context ctx, HueyNacAccessCheckInfo in) {
        Class<?> cl = checkClass(ctx);

        if (cl == null) {
            return -1;
        }

        String methodName = "accessCheckSync";

        int ret = HueyDLL.invokeMethod1(
                ctx,
                cl,
                methodName,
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
