/*
 * Decides whether a client may reach the renderer and returns an int verdict. A plugin class is
 * resolved from the APK path and class name that DlnaDmrService reports, then loaded once and
 * cached in a static field; if any piece is missing, the verdict is -1. The system property
 * sys.svp.rst.player then chooses between two checks. One matches the client's MAC against the
 * renderer's client list, giving 0 on a match and 2 otherwise. The other calls the plugin's
 * accessCheckSync method.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.os.SystemProperties;

class DmrAccessCheckCallback{
    private static final String TAG = "Huey";

    private static final String ACCESS_CHECK_SYNC = "accessCheckSync";
    private static Class<?> sPluginClass = null;
	
    /**
     * Only a successful load is cached, so after a null path, name or class a later call tries
     * again; the cache is static and shared by every instance.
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

    int accessCheckByJavaSyncMethod( Context context, HueyNacAccessCheckInfo accessCheckInfo ) {
        int status = 0;
        Class<?> cl = checkClass( context );
        if( cl == null ) {
            return -1;
        }
        // An unset property reads as "0", which sends the check to the plugin.
        String Status = SystemProperties.get("sys.svp.rst.player","0");
        Log.d( "DmrAccessCheckCallback", "[accessCheckByJavaSyncMethod][systemStatus:]" + Status );
        String hostAddressTest =""+accessCheckInfo.getClientIpAddress();
        Log.d( "DmrAccessCheckCallback", "[accessCheckByJavaSyncMethod][ipaddress:]" + hostAddressTest+"Client:"+accessCheckInfo.getAvClientInfo());
        // While the player is active, only clients already known to the renderer are accepted
        if(!"0".equals(Status)){
        	DlnaDmrApi sDlnaDmrApi = DlnaDmrApi.getInstance();
        	int num = sDlnaDmrApi.getClientCount(0);
			for(int i = 0;i<num;i++){
  	    		ClientInfo ClientInforFromDMR = sDlnaDmrApi.getClientInfo(0,i);
				Log.d("DmrAccessCheckCallback", "accessCheckInfo.getClientMacAddress():"+accessCheckInfo.getClientMacAddress()+"equals "+ClientInforFromDMR.getMacAddress());
				if(accessCheckInfo.getClientMacAddress().equals(ClientInforFromDMR.getMacAddress())){
					Log.d("DmrAccessCheckCallback", "[accessCheckByJavaSyncMethod][return 0 :]");
					return 0;
                }
			}
			Log.d("DmrAccessCheckCallback", "[accessCheckByJavaSyncMethod][return 2:]");
 			status = 2;
        }else{
		    // The ten fields are passed positionally, and the plugin's int result becomes the
		    // verdict unchanged; reaching this branch already required the plugin class to load,
		    // or -1 was returned.
		    status = HueyDLL.invokeMethod1( context, cl, ACCESS_CHECK_SYNC,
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
}
