/*
 * Turns peer device details into broadcast Intents and finds the MAC address of an active p2p
 * network interface. setNDBDeviceInfo and setGoChInfo each build an Intent from the action and
 * extra-key constants in WfdService, add only the non-null arguments, and send it through the
 * Context passed in at construction. wifiP2PGetDeviceAddress scans the system's network interfaces
 * and, for the first p2p-prefixed one that reports up, reads its address through getMacAddress,
 * which in turn reads a sysfs file with loadFileAsString.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class WfdHandler {
    public final String TAG = "WfdHandler";

    private Context mContext;

    WfdHandler(Context context) {
        mContext = context;
    }

    /**
     * Each null argument is left out of the extras, so receivers must cope with any key being
     * absent; non-null values are copied with new String before being added.
     */
    public void setNDBDeviceInfo(
            String protocolType,
            String id,
            String p2pDeviceName,
            String deviceAddress,
            String interfaceAddress,
            String capability) {

        Intent ndbDeviceInfo = new Intent(WfdService.SONY_NDB_REGIST_ACTION);

        if (protocolType != null) {
            ndbDeviceInfo.putExtra(WfdService.PROTOCOL_TYPE, new String(protocolType));
        }
        if (id != null) {
            ndbDeviceInfo.putExtra(WfdService.ID, new String(id));
        }
        if (p2pDeviceName != null) {
            ndbDeviceInfo.putExtra(WfdService.P2P_DEVICE_NAME, new String(p2pDeviceName));
        }
        if (deviceAddress != null) {
            ndbDeviceInfo.putExtra(WfdService.DEVICE_ADDRESS, new String(deviceAddress));
        }
        if (interfaceAddress != null) {
            ndbDeviceInfo.putExtra(WfdService.INTERFACE_ADDRESS, new String(interfaceAddress));
        }
        if (capability != null) {
            ndbDeviceInfo.putExtra(WfdService.CAPABILITY, new String(capability));
        }

        mContext.sendBroadcast(ndbDeviceInfo);

    }

    /**
     * Same pattern as setNDBDeviceInfo, but under the group-owner channel action with the channel
     * and SSID keys.
     */
    public void setGoChInfo(
            String protocolType,
            String id,
            String goChannel,
            String ssid) {

        Intent goChInfo = new Intent(WfdService.SONY_GO_CHANNEL_ACTION);

        if (protocolType != null) {
            goChInfo.putExtra(WfdService.PROTOCOL_TYPE, new String(protocolType));
        }
        if (id != null) {
            goChInfo.putExtra(WfdService.ID, new String(id));
        }
        if (goChannel != null) {
            goChInfo.putExtra(WfdService.GO_CHANNEL, new String(goChannel));
        }
        if (ssid != null) {
            goChInfo.putExtra(WfdService.SSID, new String(ssid));
        }

        mContext.sendBroadcast(goChInfo);
    }

    /**
     * Reads the whole file in 1024-character chunks and appends them in order; an empty file
     * yields an empty string. Throws IOException if the file cannot be opened or read.
     */
    public static  String loadFileAsString( String filePath) throws IOException {
        final int BUFFLEN = 1024;
         StringBuffer fileData = new  StringBuffer(1000);
         BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[BUFFLEN];
        int numRead=0;
        while((numRead = reader.read(buf)) != -1){
             String readData =  String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    /**
     * Uppercases with an English locale so hex letters do not change with the default locale, then
     * keeps the first 17 characters, e.g. "aa:bb:cc:dd:ee:ff\n" becomes "AA:BB:CC:DD:EE:FF".
     * Returns null if the text is shorter than 17 characters or the read fails.
     */
    public String getMacAddress(String filePath){
        try {
             String s = loadFileAsString(filePath).toUpperCase(Locale.ENGLISH);
            if(s == null || s.length() < 17)
                return null;
            return s.substring(0, 17);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String wifiP2PGetDeviceAddress(){
        String macAddress = null;
        try {
            Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
            if(nics != null)
            {
                while (nics.hasMoreElements()) {
                    NetworkInterface ni = nics.nextElement();
                    if( ni.getName()!=null && ni.getName().startsWith("p2p"))
                    {
                        // isUp is looked up by reflection
                        try {
                            Method m;
                            // If the method is missing or the call fails, the catch clauses below
                            // move on to the next interface instead of ending the scan.
                            m = NetworkInterface.class.getMethod("isUp");
                            Object r = m.invoke(ni);

                            // invoke returns a boxed Boolean; equals(true) autoboxes the literal,
                            // so only a true result passes.
                            if(r.equals(true)){
                                macAddress = getMacAddress("/sys/class/net/" + ni.getName() + "/address");
                                Log.d(TAG, "NetworkInterface[" + ni.getName() + "]-------MacAddress[" + macAddress + "]");
                                // The first up p2p interface ends the search even if its address
                                // read returned null; later p2p interfaces are not examined.
                                return macAddress;
                            }
                        } catch (NoSuchMethodException e) {
                            continue;
                        } catch (IllegalArgumentException e) {
                            continue;
                        } catch (IllegalAccessException e) {
                            continue;
                        } catch (InvocationTargetException e) {
                            continue;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "Error occured in network:", e);
        }

        // macAddress is set only on the return path above, so reaching this line always returns
        // null: either no p2p interface was up or enumeration threw SocketException.
        return macAddress;
    }
}
