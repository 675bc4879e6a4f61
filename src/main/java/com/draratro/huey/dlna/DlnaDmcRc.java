package com.draratro.huey.dlna;

import android.content.Context;
import android.os.RemoteException;

/**
 * Wraps preset, volume and mute calls for one renderer, always on instance ID 0. A RemoteException
 * is logged and becomes -1 or null.
 */
public final class DlnaDmcRc {
    private static final String TAG = "Huey";
    private IUpnpServiceCp mUpnpCp;
    private String mDmrUDN;
    private int mInstanceID;


    /**
     * Public, unlike DlnaDmcAvt, so it skips create's null and existence checks. Only
     * RemoteException is caught below, so a null service makes every method throw
     * NullPointerException.
     */
    public DlnaDmcRc(IUpnpServiceCp service, String dmrUDN) {
        mInstanceID = 0;
        mUpnpCp = service;
        mDmrUDN = dmrUDN;
    }


    public static DlnaDmcRc create(Context context,
            IUpnpServiceCp upnpCp,
            String dmrUDN) {
        if (null == context) {
            throw new IllegalArgumentException("context is null");
        }
        if (null == upnpCp) {
            throw new IllegalArgumentException("upnpCp is null");
        }
        if (null == dmrUDN) {
            throw new IllegalArgumentException("dmrUDN is null");
        }

        try {
            // The renderer is looked up only here. A missing device or a failed lookup gives null,
            // never an exception.
            if (upnpCp.isExistDevice(dmrUDN) == false) {
                Log.w(TAG, "DMR not found: "  + dmrUDN);
                return null; // DMR not found
            }
        } catch(RemoteException e) {
            Log.w(TAG, "isExistDevice() failed:", e);
            return null;
        }
        return new DlnaDmcRc(upnpCp, dmrUDN);
    }

    /**
     * List available preset names
     * @return A PresetNameList object when succeed; null when fail
     */
    public final PresetNameList listPreset() {
        try {
            byte[] blob = mUpnpCp.listPreset(mDmrUDN, DlnaDmcRc.this.mInstanceID);
            // A null blob is logged and returned as null, the same as a failed remote call.
            if (null == blob) {
                Log.e(TAG, "listPreset returns null");
                return null;
            } else {
                PresetNameList psl = PresetNameList.blob2PresetNameList(blob);
                return psl;
            }
        }
        catch (RemoteException e) {
            Log.e(TAG, "Error occured in listPreset: ", e);
            return null;
        }
    }

    /**
     * Select a preset
     * @param presetname the name of the preset to be selected.
     * @return result of the remote call, -1 if the remote call fails
     */
    public final int selectPreset(String presetname) {
        try {
            return mUpnpCp.selectPreset(mDmrUDN, DlnaDmcRc.this.mInstanceID, presetname);
        }
        catch (RemoteException e) {
            Log.e(TAG, "Error occured in selectPreset: ", e);
            return -1;
        }
    }

    /**
     * Get the volume which is a integer.
     * @param channel Allowed value: "Master". Usually, there will only
     *      one channel for a device, say, Master Channel
     * @return the volume, -1 if the remote call fails
     */
    public final int getVolume(String channel) {
        try {
            return mUpnpCp.getVolume(mDmrUDN, DlnaDmcRc.this.mInstanceID, channel);
        }
        catch (RemoteException e) {
            Log.e(TAG, "Error occured in getVolume: ", e);
            // -1 means the remote call failed. Otherwise the service's value is returned
            // unchanged.
            return -1;
        }
    }

    /**
     * Set the volume
     * @param channel Allowed value: "Master". Usually, there will only
     *      one channel for a device, say, Master Channel.
     * @param newVolume The desired volume
     * @return result of the remote call, -1 if the remote call fails
     */
    public final int setVolume(String channel, int newVolume) {
        try {
            return mUpnpCp.setVolume(mDmrUDN, DlnaDmcRc.this.mInstanceID, channel, newVolume);
        }
        catch (RemoteException e) {
            Log.e(TAG, "Error occured in setVolume: ", e);
            return -1;
        }
    }

    /**
     * Get the volume which is in decibel
     * @param channel Allowed value: "Master". Usually, there will only
     *      one channel for a device, say, Master Channel
     * @return the volume, -1 if the remote call fails
     */
    public final int getVolumeDB(String channel) {
        try {
            return mUpnpCp.getVolumeDB(mDmrUDN, DlnaDmcRc.this.mInstanceID, channel);
        }
        catch (RemoteException e) {
            Log.e(TAG, "Error occured in getVolumeDB: ", e);
            return -1;
        }
    }

    /**
     * Set the volume in decibel
     * @param newVolume The desired volume
     * @return result of the remote call, -1 if the remote call fails
     */
    public final int setVolumeDB(String channel, int newVolume) {
        try {
            return mUpnpCp.setVolumeDB(mDmrUDN, DlnaDmcRc.this.mInstanceID, channel, newVolume);
        }
        catch (RemoteException e) {
            Log.e(TAG, "Error occured in setVolumeDB: ", e);
            return -1;
        }
    }

    /**
     * Get mute status of a device
     * @param channel Allowed value: "Master". Usually, there will only
     *      one channel for a device, say, Master Channel
     * @return 1 means mute; 0 means not mute, -1 if the remote call fails
     */
    public final int getMute(String channel) {
        try {
            // Mute state comes back as an int, while setMute takes a boolean.
            return mUpnpCp.getMute(mDmrUDN, DlnaDmcRc.this.mInstanceID, channel);
        }
        catch (RemoteException e) {
            Log.e(TAG, "Error occured in getMute: ", e);
            return -1;
        }
    }

    /**
     * Set the mute status of a device
     * @param channel Allowed value: "Master". Usually, there will only
     *      one channel for a device, say, Master Channel
     * @param bMute The desired mute state of the device, true - mute
     *              false - unmute
     * @return result of the remote call, -1 if the remote call fails
     */
    public final int setMute(String channel, boolean bMute) {
        try {
            return mUpnpCp.setMute(mDmrUDN, DlnaDmcRc.this.mInstanceID, channel, bMute);
        }
        catch (RemoteException e) {
            Log.e(TAG, "Error occured in setMute: ", e);
            return -1;
        }
    }
}
