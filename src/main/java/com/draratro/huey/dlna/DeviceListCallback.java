/*
 * Forwards native device-list reports unchanged to DmsCursor.notifyDeviceListChanged and returns
 * its result to the native caller.
 */
package com.draratro.huey.dlna;

/**
 * Receives the device-list reports of the native control point and hands them to DmsCursor.
 */
class DeviceListCallback {

    /**
     * Called from native code with the current devices, each array holding at least num entries.
     */
    public int notifyDeviceListChanged(int num, String[] udnList, String[] fnList,
            String[] deviceTypeList, int[] deviceState, int[] deviceError) {
        return DmsCursor.notifyDeviceListChanged(num, udnList, fnList, deviceTypeList, deviceState,
                deviceError);
    }
}
