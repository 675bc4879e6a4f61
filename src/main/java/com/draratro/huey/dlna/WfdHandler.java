/*
 * Turns calls on a handler object into Android broadcasts. Each notify method copies its non-null
 * string arguments into extras of an intent and sends it through the stored Context; the action
 * and the keys are constants in WfdService. WfdService creates the handler with itself as the
 * context and passes it to WfdApi.start, which hands it to the native start call.
 * wifiP2PGetDeviceAddress works the other way: it reads the hardware address of the p2p0 interface
 * and formats it as colon-separated hex.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.content.Intent;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Handles method calling from WFD module.
 */
public class WfdHandler {
    public final String TAG = "WfdHandler";
    private Context mContext;

    /**
     * Constructor of the class.
     *
     * @param context   Context instance.
     */
    WfdHandler(Context context) {
        mContext = context;
    }

    /**
     * A NDB registration request received from Invite Requester.
     *
     * @param   ProtocolType     protocol type
     * @param   Id               "WFD ID" of Invite Requester
     * @param   P2PDeviceName    "Friendly Name" of Invite Requester
     * @param   DeviceAddress    P2P Device Address
     * @param   InterfaceAddress "BSSID" of Invite Requester 
     * @param   Capability       capability info
     */
    public void setNDBDeviceInfo(
             String ProtocolType,
             String Id,
             String P2PDeviceName,
             String DeviceAddress,
             String InterfaceAddress,
             String Capability) {
        // Only non-null arguments become extras, so a receiver that calls getStringExtra on an
        // omitted key gets null. Each value is copied into a new String before it is stored.
        final Intent ndbDeviceInfo = new Intent(WfdService.SONY_NDB_REGIST_ACTION);
        if ( ProtocolType !=null ) {
            ndbDeviceInfo.putExtra(WfdService.PROTOCOL_TYPE ,new String(ProtocolType));
        }
        if ( Id!=null ) {
            ndbDeviceInfo.putExtra(WfdService.ID ,new String(Id));
        }
        if ( P2PDeviceName !=null ) {
            ndbDeviceInfo.putExtra(WfdService.P2P_DEVICE_NAME,new String(P2PDeviceName));
        }
        if ( DeviceAddress !=null ) {
            ndbDeviceInfo.putExtra(WfdService.DEVICE_ADDRESS,new String(DeviceAddress));
        }
        if ( InterfaceAddress !=null ) {
            ndbDeviceInfo.putExtra(WfdService.INTERFACE_ADDRESS,new String(InterfaceAddress));
        }
        if ( Capability !=null ) {
            ndbDeviceInfo.putExtra(WfdService.CAPABILITY,new String(Capability));
        }
        mContext.sendBroadcast(ndbDeviceInfo);
    }

    /**
     * A connection request received from Invite Requester.
     *
     * @param   ProtocolType  protocol type
     * @param   Id            "WFD ID" of Invite Requester
     * @param   GoChannel     GO channel
     * @param   Ssid          SSID
     */

    public void setGoChInfo(
             String ProtocolType,
             String Id,
             String GoChannel,
             String Ssid) {
        // Follows the same pattern as the registration notice, using the GO channel action and the
        // channel and SSID keys.
        final Intent goChInfo = new Intent(WfdService.SONY_GO_CHANNEL_ACTION);
        if ( ProtocolType !=null ) {
            goChInfo.putExtra(WfdService.PROTOCOL_TYPE,new String(ProtocolType));
        }
        if ( Id !=null ) {
            goChInfo.putExtra(WfdService.ID,new String(Id));
        }
        if ( GoChannel !=null ) {
            goChInfo.putExtra(WfdService.GO_CHANNEL,new String(GoChannel));
        }
        if ( Ssid !=null ) {
            goChInfo.putExtra(WfdService.SSID,new String(Ssid));
        }
        mContext.sendBroadcast(goChInfo);
    }

    /**
     * Return P2P i/f
     *
     * @return   MacAddress data.
     */
    public String wifiP2PGetDeviceAddress() {
		try {
            Enumeration<NetworkInterface> nics = NetworkInterface
                    .getNetworkInterfaces();
            if (nics == null) {
                return null;
            }
            // Looks for an interface named p2p0 in any letter case. The first match ends the
            // method; if nothing matches, the loop falls through to the final null.
            while (nics.hasMoreElements()) {
                NetworkInterface ni = nics.nextElement();
     	        if (ni.getName()==null){
                    continue;
                }
                if (ni.getName().equalsIgnoreCase("p2p0")) //For Wlan
                {
                    byte[] mac = ni.getHardwareAddress();
                    StringBuilder buf = new StringBuilder();
                    // A null hardware address leaves the buffer empty, so the method then returns
                    // an empty string rather than null.
                    if (mac != null) {
                        for (int idx = 0; idx < mac.length; idx++) {
                            // Each byte prints as two uppercase hex digits followed by a colon.
                            // The formatter treats a Byte as unsigned, so 0xAB prints as AB, and
                            // six bytes give 18 characters ending in a colon.
                            buf.append(String.format("%02X:", mac[idx]));
                        }
                    }
                    // Drops the trailing colon, which turns 18 characters into the usual 17.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    String p2pIfMacAddress = buf.toString();
                    Log.d(TAG, "NetworkInterface[" + ni.getName() + "]-------MacAddress["
                              + p2pIfMacAddress + "]");
                    return p2pIfMacAddress;
                }
            }
        } catch (SocketException e) {
            // A SocketException while listing interfaces is logged and returns null, the same
            // result as having no p2p0 interface.
            Log.e(TAG, "Error occured in network:", e);
            return null;
         }
         return null;
    }
}
