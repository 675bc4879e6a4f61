/*
 * Broadcasts details of a source device and of a connected client as Intents with fixed action
 * strings and extra keys. Each method adds an extra only for a non-null argument, copying the
 * string first, then sends through the Context given at construction.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.content.Intent;

public class WfdSeamlessSwitchingHandler {

    private Context mContext = null;

    WfdSeamlessSwitchingHandler(Context context) {
        mContext = context;
    }

    /**
     * All six values are passed as strings, including the port and bit flags; receivers must parse
     * them and handle missing keys.
     */
    public void notifyWfdStart(
            String ipAddr,
            String devName,
            String rtspPort,
            String cpProtectionBit,
            String audioOnlySupportBit,
            String seamLessSwitchingMode
            ) {

        Intent srcDevInfo = new Intent("com.draratro.huey.dlna.SONY_SOURCE_DEVICEINFO_ACTION");

        if(ipAddr != null) {
            srcDevInfo.putExtra("IpAddress", new String(ipAddr));
        }
        if(devName != null) {
            srcDevInfo.putExtra("DeviceName", new String(devName));
        }
        if(rtspPort != null) {
            srcDevInfo.putExtra("RtspPort", new String(rtspPort));
        }
        if(cpProtectionBit != null) {
            srcDevInfo.putExtra("CpProtectionBit", new String(cpProtectionBit));
        }
        if(audioOnlySupportBit != null) {
            srcDevInfo.putExtra("AudioOnlySupportBit", new String(audioOnlySupportBit));
        }
        if(seamLessSwitchingMode != null) {
            srcDevInfo.putExtra("SeamlessSwitchingMode", new String(seamLessSwitchingMode));
        }

        mContext.sendBroadcast(srcDevInfo);
    }

    /**
     * When clientIpAddress is null the Intent is still broadcast, just with no extras.
     */
    public void notifyDeviceConnectionInfo(String clientIpAddress) {

        Intent deviceConnInfo = new Intent("com.draratro.huey.dlna.SONY_DEVICE_CONNECTIONINFO_ACTION");

        if(clientIpAddress != null) {
            deviceConnInfo.putExtra("ClientIpAddress", new String(clientIpAddress));
        }

        mContext.sendBroadcast(deviceConnInfo);
    }

}
