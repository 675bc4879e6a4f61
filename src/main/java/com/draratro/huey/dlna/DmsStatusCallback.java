/*
 * Receives status and access events for the media server. updateStatus stores the status and
 * broadcasts its text as the dms_status extra of a DMS_STATUS_CHANGED intent. The access methods
 * store the latest info, then call accessCheck or deviceNotify on a plugin class loaded once from
 * DlnaDmsService's apk path and class name, returning its integer or -1 when no class is
 * available.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.content.Intent;

class DmsStatusCallback {
    private static final String TAG = "Huey";

    static final int DMS_STATUS = 0;
    static final int ACCESS_CHECK = 1;
    static final int ACCESS_NOTIFY = 2;

    /**
     * Mapped to text by getStatusString: -1 ERROR, 1 STOPPED, 2 RUNNING; 0 and any other value
     * also read as STOPPED.
     */
    private int mStatus;

    private HueyNacAccessCheckInfo mAccessCheckInfo;
    private HueyNacAccessNotifyInfo mAccessNotifyInfo;

    /**
     * Static cache shared by all instances; a failed load leaves it null, so it is tried again.
     */
    private static Class<?> sPluginClass = null;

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
     * Stores the status first, because getStatusString reads mStatus for the broadcast extra; it
     * returns the status it was given.
     */
    public int updateStatus(Context ctx, int status) {
        mStatus = status;

        Intent intent = new Intent("com.draratro.huey.dlna.DMS_STATUS_CHANGED");
        intent.putExtra("dms_status", getStatusString());
        ctx.sendBroadcast(intent);
        return status;
    }

    /**
     * Stores the info before the lookup, so the latest info is kept even when -1 is returned.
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
     * Forwards six fields to deviceNotify through invokeMethod2: access layer, access status, AV
     * client info, physical unit info, MAC address and IP address.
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
     * Writes a debug log each time it is called; for example status 5 reaches the default branch
     * and gives STOPPED.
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
        Log.d(TAG, "DMS Status: " + statusMsg);
        return statusMsg;
    }
}
