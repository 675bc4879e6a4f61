/*
 * When a network-state-change broadcast reports a failed network of type 1 while DlnaDmrApi is in
 * status 2, records a Wi-Fi failure through DlnaDmrApi.setWifiFailCount.
 */
package com.draratro.huey.dlna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class UpnpWifiStateReceiver extends BroadcastReceiver {


    private final static String TAG = "Huey";

	@Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG, "UpnpWifiStateReceiver: onReceive called :"+intent.getAction());

        if(context == null || intent == null){
            return;
        }

        if (intent.getAction().equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)){

            Log.e(TAG, "UpnpWifiStateReceiver: onReceive NETWORK_STATE_CHANGED_ACTION called ");

            // The network info extra of this broadcast is read, logged and inspected directly.
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            Log.e(TAG, "onReceive : " + networkInfo.toString());

            // Other types and detailed states, or any other DlnaDmrApi status, leave the failure
            // count unchanged.
            if (networkInfo.getType() == 1 && NetworkInfo.DetailedState.FAILED == networkInfo.getDetailedState()) {
                if (DlnaDmrApi.getInstance().getStatus() == 2) {
                    Log.e(TAG, "onReceive : setWifiFailCount");
                    DlnaDmrApi.getInstance().setWifiFailCount();
                }
            }
        }
    }
}
