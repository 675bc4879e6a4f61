/*
 * Receives status and access events for the media renderer. updateStatus stores the status and
 * broadcasts its text as the dmr_status extra of a DMR_STATUS_CHANGED intent. The two access
 * methods keep the latest info object, then forward its fields to a plugin class loaded once from
 * DlnaDmrService's apk path and class name and cached statically. They return the plugin's
 * integer, or -1 when no class is available.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.content.Intent;

class DmrStatusCallback {

    private static final String TAG = "Huey";

    static final int DMR_STATUS = 0;
    static final int ACCESS_CHECK = 1;
    static final int ACCESS_NOTIFY = 2;

    /**
     * Read by getStatusString: -1 gives ERROR, 1 STOPPED and 2 RUNNING; any other value, including
     * the initial 0, also gives STOPPED.
     */
    private int mStatus;

    private HueyNacAccessCheckInfo mAccessCheckInfo;
    private HueyNacAccessNotifyInfo mAccessNotifyInfo;

    /**
     * Static cache shared by all instances; stays null after a failed load, so the load is tried
     * again on the next call.
     */
    private static Class<?> sPluginClass = null;

    /**
     * Gives null, without caching, when the apk path or the class name is null or the load fails.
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
     * The status must be stored before the broadcast, because getStatusString reads mStatus to
     * build the extra; the status passed in is returned unchanged.
     */
    public int updateStatus(Context ctx, int status) {
        mStatus = status;

        Intent intent = new Intent("com.draratro.huey.dlna.DMR_STATUS_CHANGED");
        intent.putExtra("dmr_status", this.getStatusString());
        ctx.sendBroadcast(intent);
        return status;
    }

    /**
     * The info is stored before the class lookup, so getAccessCheckInfo returns it even when the
     * call ends with -1.
     */
    public int updateAccessCheckInfo(Context ctx, HueyNacAccessCheckInfo in) {
        mAccessCheckInfo = in;

        Class<?> cl = checkClass(ctx);

        if (cl == null) {
            return -1;
        }

        String methodName = "accessCheck";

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

    /**
     * Calls the plugin's deviceNotify through invokeMethod2 with six arguments: access layer,
     * access status, AV client info, physical unit info, MAC and IP address; it also stores the
     * info first.
     */
    public int updateAccessNotifyInfo(Context ctx, HueyNacAccessNotifyInfo in) {
        mAccessNotifyInfo = in;

        Class<?> cl = checkClass(ctx);

        if (cl == null) {
            return -1;
        }

        String methodName = "deviceNotify";

        int ret = HueyDLL.invokeMethod2(
                ctx,
                cl,
                methodName,
                in.getAccessLayer(),
                in.getAccessStatus(),
                in.getAvClientInfo(),
                in.getPhysicalUnitInfo(),
                in.getClientMacAddress(),
                in.getClientIpAddress());

        return ret;
    }

    /**
     * Logs the text on every call, so each updateStatus also writes one log entry; for example
     * status 3 falls to default and yields STOPPED.
     */
    public String getStatusString() {
        String statusMsg = "STOPPED";

        switch(mStatus) {
            case -1:
                statusMsg = "ERROR";
                break;
            case 1:
                statusMsg = "STOPPED";
                break;
            case 2:
                statusMsg = "RUNNING";
                break;
            default:
                break;
        }
        Log.d(TAG, "DMR Status: " + statusMsg);
        return statusMsg;
    }

    public int getStatus() {
        return mStatus;
    }

    public HueyNacAccessCheckInfo getAccessCheckInfo() {
        return mAccessCheckInfo;
    }

    public HueyNacAccessNotifyInfo getAccessNotifyInfo() {
        return mAccessNotifyInfo;
    }
}
