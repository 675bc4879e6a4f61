/*
 * Android service that keeps the native WFD module running for the service's lifetime. onCreate
 * builds a WfdHandler with this service as its Context and starts the module through the WfdApi
 * singleton; onDestroy stops it again. mServerStatus records whether start returned 0. The class
 * also defines the broadcast actions and extra keys WfdHandler uses. It returns no binder, so it
 * can only be started, not bound.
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

    private boolean              mServerStatus = false;
    private WfdHandler           mWfdHandler;
    private WfdApi               mWfdApi = WfdApi.getInstance();
    /**
     * This lock is static, so start and stop are serialized across every instance of the service
     * in the process, not only within one instance.
     */
    private static final Object  sLock = new Object();

    /**
     * A NDB Registration Request message to Application.
     *
     * @constant SONY_NDB_REGIST_ACTION
     *        Broadcast Action: NDB Device Info Notication.
     */
    public static final String SONY_NDB_REGIST_ACTION = "com.draratro.huey.dlna.SONY_NDB_REGIST_ACTION";

    /**
     * A connection request received from Invite Requester.
     *
     * @constant SONY_GO_CHANNEL_ACTION
     *        Broadcast Action: GO channel Notication.
     */
    public static final String SONY_GO_CHANNEL_ACTION = "com.draratro.huey.dlna.SONY_GO_CHANNEL_ACTION";
   
    /**
     * These are the extra keys on WfdHandler's broadcasts. A key is present only when its argument
     * was non-null, so receivers should expect null from getStringExtra.
     */
    public final static String PROTOCOL_TYPE =     "ProtocolType";
    
    public final static String ID =     "Id";
    
    public final static String P2P_DEVICE_NAME = "P2PDeviceName";
    
    public final static String DEVICE_ADDRESS =  "DeviceAddress";
 
    public final static String INTERFACE_ADDRESS = "InterfaceAddress";
    
    public final static String CAPABILITY =  "Capability";
    
    public final static String GO_CHANNEL =  "GoChannel";
    
    public final static String SSID =     "Ssid";


    @Override
    public void onCreate() {
        synchronized (sLock) {
            mWfdHandler = new WfdHandler(this);
            // The interface list is fixed here rather than discovered, and it goes to the native
            // start call as one comma-separated string.
            String interfaceCSVList = "eth0,wlan0,p2p1";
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
            // When start failed, the native stop call is skipped and only the superclass teardown
            // runs.
            if (mServerStatus) {
                int ret = mWfdApi.stop();

                if (ret != 0) {
                    Log.w(TAG, "PlayAnyWhereService stop failed");
                }
            }
            super.onDestroy();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds a comma-separated list of interfaces whose names start with p2p, eth or wlan, leaving
     * out lo. For example, interfaces lo, eth0 and wlan0 give eth0,wlan0. If a SocketException
     * occurs, it returns an empty string.
     */
    private String getActiveIfNamesInCsvFormat() {
        String ifNamesInCsvFormat = "";
        try{
            Enumeration<NetworkInterface> nics = NetworkInterface
                    .getNetworkInterfaces();
            if (nics != null) {
                while (nics.hasMoreElements()) {
                    NetworkInterface ni = nics.nextElement();
                    if (ni.getName().compareTo("lo") != 0) {
                        if( (ni.getName().startsWith("p2p")) ||
                            (ni.getName().startsWith("eth")) ||
                            (ni.getName().startsWith("wlan")) ){
                            ifNamesInCsvFormat += ni.getName();
                            ifNamesInCsvFormat += ",";
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "Error occured in network:", e);
        }
        // strip the trailing comma
        if (ifNamesInCsvFormat.length() > 0) {
            ifNamesInCsvFormat = ifNamesInCsvFormat.substring(0, ifNamesInCsvFormat.length() - 1);
        }
        Log.d(TAG, "ifName=" + ifNamesInCsvFormat);
        return ifNamesInCsvFormat;
    }
}
