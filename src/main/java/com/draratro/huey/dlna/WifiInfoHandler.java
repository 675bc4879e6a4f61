/*
 * Returns the current Wi-Fi connection details from WifiManager, but only when ConnectivityManager
 * reports the Wi-Fi network as connected. Otherwise, or when the Wi-Fi service is unavailable or
 * throws, the result is null.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiInfoHandler {
    public final String TAG = "WifiInfoHandler";
    private Context mContext;
    
    WifiInfoHandler(Context context) {
        mContext = context;
    }

    /**
     * Get a result of wifi information.
     */
    public WifiInfo GetWifiInfo() {
        WifiInfo mWifiInfo = null;
        
		/*Wi-Fi Connection Check*/
		ConnectivityManager mConnManager = (ConnectivityManager)this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
		// A null NetworkInfo counts as not connected: WifiManager is not queried and the result
		// stays null.
		if( networkInfo != null && networkInfo.isConnected() ){
			/*Get Wi-Fi Information*/
    		try {
    		    WifiManager mWifiManager = (WifiManager) this.mContext.getSystemService (Context.WIFI_SERVICE);
    		    if ( mWifiManager !=null ){ 
                    mWifiInfo = mWifiManager.getConnectionInfo();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error occured :", e);
            }
		}
		return mWifiInfo;
    }
}
