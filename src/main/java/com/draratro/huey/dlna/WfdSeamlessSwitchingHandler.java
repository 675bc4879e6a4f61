/*
 * Sends two kinds of broadcast about a seamless switching session. One carries the source device's
 * address, name, RTSP port and capability bits; the other carries the connected client's address
 * and the mode. Unlike WfdHandler, the action names and extra keys here are literals, not shared
 * constants, so a receiver must match these exact strings. Both methods copy only non-null
 * arguments into extras and send through the Context given at construction.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.content.Intent;

/**
 * Handles method calling from WFD module.
 */
public class WfdSeamlessSwitchingHandler {
    private Context mContext;
    
    WfdSeamlessSwitchingHandler(Context context) {
        mContext = context;
    }

    /**
     * Source device information during WFD session planning for seamless switching.
     * @hide
     *
     * @param   IpAddress         IP address of seamless switching source device
     * @param   DeviceName        Friendly name of seamless switching source device
     * @param   RTSPPort          RTSP Port number of source device
     * @param   CpProtectionBit   content protection bit
     * @param   AudioOnlySupportBit audio only support bit
     * @param   SeamlessSwitchingMode seamless switching mode
     */
    public void notifyWfdStart(
             String IpAddress,
             String DeviceName,
             String RTSPPort,
             String CpProtectionBit,
             String AudioOnlySupportBit,
             String SeamlessSwitchingMode) {

        // Every value is passed and stored as a string, including the port and the bit fields, so
        // receivers must parse them. A null argument leaves its key out of the intent.
        final Intent srcDevInfo = new Intent("com.draratro.huey.dlna.SONY_SOURCE_DEVICEINFO_ACTION");
        if ( IpAddress !=null ) {
            srcDevInfo.putExtra("IpAddress" ,new String(IpAddress));
        }
        if ( DeviceName !=null ) {
            srcDevInfo.putExtra("DeviceName" ,new String(DeviceName));
        }
        if ( RTSPPort !=null ) {
            // The key is RtspPort, which differs in letter case from the parameter name.
            srcDevInfo.putExtra("RtspPort" ,new String(RTSPPort));
        }
        if ( CpProtectionBit !=null ) {
            srcDevInfo.putExtra("CpProtectionBit" ,new String(CpProtectionBit));
        }
        if ( AudioOnlySupportBit!=null ) {
            srcDevInfo.putExtra("AudioOnlySupportBit",new String(AudioOnlySupportBit));
        }
        if ( SeamlessSwitchingMode !=null ) {
            srcDevInfo.putExtra("SeamlessSwitchingMode",new String(SeamlessSwitchingMode));
        }
        mContext.sendBroadcast(srcDevInfo);
    }

    /**
     * Connection information notification.
     * 
     * @hide
     *
     * @param   ClientIpAddress           ClientIpAddress
     * @param   SeamlessSwitchingMode     SeamlessSwitchingMode
     */
    public void notifyDeviceConnectionInfo(
             String ClientIpAddress,
             String SeamlessSwitchingMode) {
        // The mode uses the same key spelling as in notifyWfdStart, so one reader can take the
        // mode from either broadcast.
        final Intent deviceConnInfo = new Intent("com.draratro.huey.dlna.SONY_DEVICE_CONNECTIONINFO_ACTION");
        if ( ClientIpAddress !=null ) {
            deviceConnInfo.putExtra("ClientIpAddress" ,new String(ClientIpAddress));
        }
        if ( SeamlessSwitchingMode !=null ) {
            deviceConnInfo.putExtra("SeamlessSwitchingMode",new String(SeamlessSwitchingMode));
        }
        mContext.sendBroadcast(deviceConnInfo);
    }
}
