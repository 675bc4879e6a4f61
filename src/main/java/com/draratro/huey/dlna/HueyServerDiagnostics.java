/*
 * Receives a diagnostic result, rebuilds a shared list of per-device records when the result is 0,
 * and reports the outcome as a broadcast with a DIAG_STATUS extra. The list and the context are
 * static, so all instances share them, and the latest constructor call decides which context sends
 * broadcasts. getDiagList hands out the same live list that notifyDiagDeviceListChanged clears and
 * refills.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class HueyServerDiagnostics {
    private final static String TAG = "HueyServerDiagnostics";
    private static ArrayList<DeviceDiagMetadata> s_deviceDiagList = new ArrayList<DeviceDiagMetadata>();
    private static Context s_context;

    public HueyServerDiagnostics(Context context) {
        s_context = context;
    }

    public void notifyDiagDeviceListChanged(int cpresult, int num, int[] result, int[] port,
            String[] udnList, String[] fnList, String[] ipAddressList, String[] macAddressList,
            String[] physicalunitInfoList, String[] serverInfoList) {
        DeviceDiagMetadata deviceDiag = null;
        int size = s_deviceDiagList.size();
        Log.d(TAG, "size():" + size);
        Log.d(TAG, "cpresult:" + cpresult);
        // One intent carries the status for every outcome; a cpresult other than 0 or the six
        // listed codes sends no broadcast and leaves the list untouched.
        Intent i= new Intent("com.draratro.huey.dlna.HUEY_SERVER_DIAG");
        Log.d(TAG, "num::" + num);
        if(cpresult == 50001) {
            i.putExtra("DIAG_STATUS", "DIAG_FAILED");
            s_context.sendBroadcast(i);
        } else if(cpresult == 50002) {
            i.putExtra("DIAG_STATUS", "DIAG_INVALID_ARG");
            s_context.sendBroadcast(i);
        } else if(cpresult == 50003) {
            i.putExtra("DIAG_STATUS", "DIAG_MEMORY_ERROR");
            s_context.sendBroadcast(i);
        } else if(cpresult == 50004) {
            i.putExtra("DIAG_STATUS", "DIAG_INTERNAL_ERROR");
            s_context.sendBroadcast(i);
        } else if(cpresult == 50005) {
            i.putExtra("DIAG_STATUS", "DIAG_CANCELED");
            s_context.sendBroadcast(i);
        } else if(cpresult == 50006) {
            i.putExtra("DIAG_STATUS", "DIAG_INVALID_INTERFACE");
            s_context.sendBroadcast(i);
        }

        // On success the old records are dropped and num new ones are built from indexes 0 to
        // num-1 of each parallel array, so every array must hold at least num entries; for
        // example, num 2 reads udnList[0] and udnList[1] with the matching port and result values.
        if(cpresult == 0) {
            for(int j=0; j < size; j++) {
                deviceDiag = s_deviceDiagList.get(j);
                deviceDiag = null;
            }
            s_deviceDiagList.clear();
            for(int j=0; j <  num ; j++) {
                deviceDiag = new DeviceDiagMetadata();
                if(deviceDiag != null) {
                    deviceDiag.setResult(result[j]);
                    deviceDiag.setUdn(new String(udnList[j]));
                    deviceDiag.setFriendlyName(new String(fnList[j]));
                    deviceDiag.setIpAddress(new String(ipAddressList[j]));
                    deviceDiag.setMacAddress(new String(macAddressList[j]));
                    deviceDiag.setPort(port[j]);
                    deviceDiag.setPhysicalUnitInfo(new String(physicalunitInfoList[j]));
                    deviceDiag.setServerInfo(new String(serverInfoList[j]));
                    s_deviceDiagList.add(deviceDiag);
                    udnList[j] = null;
                    fnList[j] = null;
                    ipAddressList[j] = null;
                    macAddressList[j] = null;
                    physicalunitInfoList[j] = null;
                    serverInfoList[j] = null;
                }
            }
            udnList = null;
            fnList = null;
            ipAddressList = null;
            macAddressList = null;
            physicalunitInfoList = null;
            serverInfoList = null;
            result = null;
            port = null;

            // The success broadcast goes out only after the list is rebuilt, so a receiver that
            // calls getDiagList sees the new entries.
            i.putExtra("DIAG_STATUS", "DIAG_SUCCESS");
            s_context.sendBroadcast(i);
        }
        return;
    }
    public ArrayList<DeviceDiagMetadata> getDiagList() {
        return s_deviceDiagList;
    }
}
