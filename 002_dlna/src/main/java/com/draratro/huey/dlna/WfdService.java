/*
 * Android service that, when created, builds a WfdHandler, collects candidate network interface
 * names as a comma-separated string and passes both to mWfdApi.start. A return of 0 marks the
 * server as running, and onDestroy calls stop only in that case. A static lock serializes creation
 * and destruction. The public constants are the action names and extra keys that WfdHandler uses
 * for its broadcasts. onBind returns null, so the service can be started but not bound.
 */
package com.draratro.huey.dlna;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class WfdService extends Service {
    public static final String TAG = "WfdService";

    public static final String SONY_NDB_REGIST_ACTION = "com.draratro.huey.dlna.SONY_NDB_REGIST_ACTION";
    public static final String SONY_GO_CHANNEL_ACTION = "com.draratro.huey.dlna.SONY_GO_CHANNEL_ACTION";
    public static final String PROTOCOL_TYPE = "ProtocolType";
    public static final String ID = "Id";
    public static final String P2P_DEVICE_NAME = "P2PDeviceName";
    public static final String DEVICE_ADDRESS = "DeviceAddress";
    public static final String INTERFACE_ADDRESS = "InterfaceAddress";
    public static final String CAPABILITY = "Capability";
    public static final String GO_CHANNEL = "GoChannel";
    public static final String SSID = "Ssid";

    private WfdApi mWfdApi = WfdApi.getInstance();
    private WfdHandler mWfdHandler;

    /**
     * Set true only when start returned 0; it gates the stop call so a failed start is never
     * stopped.
     */
    private boolean mServerStatus = false;

    /**
     * Static, so the lock is shared by every instance of the service in the process.
     */
    private static final Object sLock = new Object();

    public void onCreate() {
        synchronized (sLock) {
            mWfdHandler = new WfdHandler(this);

            String interfaceCSVList = getActiveIfNamesInCsvFormat();

            int ret = mWfdApi.start(mWfdHandler, interfaceCSVList);
            if (ret != 0) {
                Log.w(TAG, "PlayAnyWhereService start failed");
                mServerStatus = false;
            } else {
                mServerStatus = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        synchronized (sLock) {
            if (mServerStatus == true) {
                int ret = mWfdApi.stop();
                if (ret != 0) {
                    Log.w(TAG, "PlayAnyWhereService stop failed");
                }
            }
            // Called while still holding the lock, after any stop has finished.
            super.onDestroy();
        }
    }
    public IBinder onBind(Intent intent) {
        return null;
    }

    private String getActiveIfNamesInCsvFormat() {
        String ifNamesInCsvFormat = "";
        try {
            Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
            if(nics != null)
            {
                while (nics.hasMoreElements()) {
                    NetworkInterface ni = nics.nextElement();
                    // Keeps only interfaces whose names start with p2p, eth or wlan, in
                    // enumeration order; e.g. wlan0 and p2p0 build "wlan0,p2p0," here.
                    if(ni.getName().compareTo("lo") != 0 &&
                            (ni.getName().startsWith("p2p") || ni.getName().startsWith("eth") || ni.getName().startsWith("wlan"))) {
                        ifNamesInCsvFormat = ifNamesInCsvFormat + ni.getName();
                        ifNamesInCsvFormat = ifNamesInCsvFormat + ",";
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "Error occured in network:", e);
        }
        // drop the trailing comma
        if (ifNamesInCsvFormat.length() > 0) {
            // Trims the trailing comma, giving "wlan0,p2p0" in that example; when nothing matched
            // the string stays empty.
            ifNamesInCsvFormat = ifNamesInCsvFormat.substring(0, ifNamesInCsvFormat.length() - 1);
        }
        Log.d(TAG, "ifName=" + ifNamesInCsvFormat);
        return ifNamesInCsvFormat;
    }

}
