/*
 * Turns renderer events into a broadcast or an int verdict and keeps the latest value of each.
 * updateStatus stores the status code and broadcasts its text form. The two access methods first
 * store their info object, then resolve the plugin class, which is cached once in a static field;
 * they return -1 when it cannot be loaded. The system property sys.svp.rst.player picks between
 * two paths. One matches the client's MAC against the renderer's client list, giving 0 on a match
 * and 2 otherwise. The other hands the fields to the plugin's accessCheck or deviceNotify method.
 * Getters expose the stored values.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

class DmrStatusCallback {
    private static final String TAG = "Huey";

    static final int DMR_STATUS = 0;
    static final int ACCESS_CHECK = 1;
    static final int ACCESS_NOTIFY = 2;
	
    /**
     * Last status passed to updateStatus; getStatusString maps it to text.
     */
    private int mStatus;
    private HueyNacAccessCheckInfo mAccessCheckInfo;
    private HueyNacAccessNotifyInfo mAccessNotifyInfo;
    private static Class<?> sPluginClass = null;
    
    /**
     * Only a successful load is stored, so a missing path, class name or class is looked up again
     * on the next call.
     */
    private static Class<?> checkClass( Context context ) {
        if( sPluginClass != null ) {
            return sPluginClass;
        }

        String apkPath = DlnaDmrService.getPluginApkPath();
        if( apkPath == null ) {
            return null;
        }

        String className = DlnaDmrService.getPluginClassName();
        if( className == null ) {
            return null;
        }

        Class<?> cl = HueyDLL.loadClass( context, apkPath, className );
        if( cl == null ) {
            return null;
        }

        sPluginClass = cl;
        return sPluginClass;
    }

    /**
     * mStatus is set before the intent is built because getStatusString reads it; for example,
     * status 2 sends dmr_status "RUNNING" on the DMR_STATUS_CHANGED action. The int argument is
     * returned unchanged, not the text.
     */
    public int updateStatus(Context context, int status) {
        mStatus = status;
        Intent intent = new Intent("com.draratro.huey.dlna.DMR_STATUS_CHANGED");
        
        intent.putExtra("dmr_status", getStatusString());
        context.sendBroadcast(intent);
        
        return status;
    }

    public int updateAccessCheckInfo(Context context, HueyNacAccessCheckInfo accessCheckInfo) {
        // Stored before the plugin lookup, so getAccessCheckInfo returns this object even when the
        // method returns -1.
        mAccessCheckInfo = accessCheckInfo;
        int status = 0;
        Class<?> cl = checkClass( context );
        if( cl == null ) {
            return -1;
        }
        // An unset property reads as "0", which selects the plugin branch.
        String Status = SystemProperties.get("sys.svp.rst.player","0");
        Log.d(  "DmrStatusCallback", "[updateAccessCheckInfo][systemStatus:]" + Status );
        String hostAddressTest =""+accessCheckInfo.getClientIpAddress();
        Log.d( "DmrStatusCallback", "[updateAccessCheckInfo][ipaddress:]" + hostAddressTest+"Client:"+accessCheckInfo.getAvClientInfo());
        // While the player is active, only clients already known to the renderer are accepted
        if(!"0".equals(Status)){
        	DlnaDmrApi sDlnaDmrApi = DlnaDmrApi.getInstance();
        	int num = sDlnaDmrApi.getClientCount(0);
			for(int i = 0;i<num;i++){
  	    		ClientInfo ClientInforFromDMR = sDlnaDmrApi.getClientInfo(0,i);
				Log.d("DmrStatusCallback", "accessCheckInfo.getClientMacAddress():"+accessCheckInfo.getClientMacAddress()+"equals "+ClientInforFromDMR.getMacAddress());
				if(accessCheckInfo.getClientMacAddress().equals(ClientInforFromDMR.getMacAddress())){
					Log.d("DmrStatusCallback", "[updateAccessCheckInfo][return 0 :]");
					return 0;
                }
			}
			Log.d("DmrStatusCallback", "[updateAccessCheckInfo][return 2 :]");
 			status = 2;
        }else{
        String accessCheckMethod = "accessCheck";
		    // Calls the plugin's accessCheck method, not the accessCheckSync used by the sync
		    // access path, with the ten fields in a fixed positional order.
		    status = HueyDLL.invokeMethod1( context, cl, accessCheckMethod,
                accessCheckInfo.getClientMacAddress(),
                accessCheckInfo.getClientIpAddress(),
                accessCheckInfo.getClientPort(),
                accessCheckInfo.getMethod(),
                accessCheckInfo.getURI(),
                accessCheckInfo.getLocalIpAddress(),
                accessCheckInfo.getLocalPort(),
                accessCheckInfo.isAccessFromLocal(),
                accessCheckInfo.getAvClientInfo(),
                accessCheckInfo.getPhysicalUnitInfo() );
		}

        return status;
    }

    public int updateAccessNotifyInfo(Context context, HueyNacAccessNotifyInfo accessNotifyInfo) {
        // Also stored first, so it is kept even when the result is -1.
        mAccessNotifyInfo = accessNotifyInfo;
        int status = 0;
        Class<?> cl = checkClass( context );
        if( cl == null ) {
            return -1;
        }
        String Status = SystemProperties.get("sys.svp.rst.player","0");
        Log.d(  "DmrStatusCallback", "[updateAccessNotifyInfo][systemStatus:]" + Status );
        String hostAddressTest =""+accessNotifyInfo.getClientIpAddress();
        Log.d( "DmrStatusCallback", "[updateAccessNotifyInfo][ipaddress:]" + hostAddressTest+"Client:"+accessNotifyInfo.getAvClientInfo());
        // While the player is active, only clients already known to the renderer are accepted
        if(!"0".equals(Status)){
        	DlnaDmrApi sDlnaDmrApi = DlnaDmrApi.getInstance();
        	int num = sDlnaDmrApi.getClientCount(0);
			for(int i = 0;i<num;i++){
  	    		ClientInfo ClientInforFromDMR = sDlnaDmrApi.getClientInfo(0,i);
				Log.d("DmrStatusCallback", "accessNotifyInfo.getClientMacAddress():"+accessNotifyInfo.getClientMacAddress()+"equals "+ClientInforFromDMR.getMacAddress());
				if(accessNotifyInfo.getClientMacAddress().equals(ClientInforFromDMR.getMacAddress())){
					Log.d("DmrStatusCallback", "[updateAccessNotifyInfo][return 0 :]");
					return 0;
                }
			}
			Log.d("DmrStatusCallback", "[updateAccessNotifyInfo][return 2 :]");
 			status = 2;
        }else{
        String deviceNotifyMethod = "deviceNotify";
		    // Passes six notify fields to deviceNotify through invokeMethod2; the plugin's int
		    // result becomes the return value.
		    status = HueyDLL.invokeMethod2( context, cl, deviceNotifyMethod,
                accessNotifyInfo.getAccessLayer(),
                accessNotifyInfo.getAccessStatus(),
                accessNotifyInfo.getAvClientInfo(),
                accessNotifyInfo.getPhysicalUnitInfo(),
                accessNotifyInfo.getClientMacAddress(),
                accessNotifyInfo.getClientIpAddress() );
		}

        return status;
    }

    /**
     * Maps 1 to STOPPED, 2 to RUNNING and -1 to ERROR; any other code, including 0, also gives
     * STOPPED. Each call logs the result.
     */
    public String getStatusString() {
        String statusMsg;
        
        switch (mStatus) {
        case 1:
        	statusMsg = "STOPPED";
            break;
        case 2:
        	statusMsg = "RUNNING";
            break;
        case -1:
        	statusMsg = "ERROR";
            break;
        default:
        	statusMsg = "STOPPED";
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
