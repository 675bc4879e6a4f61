/*
 * Wraps a UPnP control-point service so callers can drive the AVTransport actions of one media
 * renderer, named by its UDN. The create factory checks the arguments, confirms through the
 * service that the device exists, and only then builds an instance. Each action method forwards to
 * the service with the stored UDN and instance ID. Int-returning actions turn a RemoteException
 * into -1. Query methods decode the byte array they receive into a result object, or give null
 * when the array is null or the call fails.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.os.RemoteException;

public final class DlnaDmcAvt {
    private static final String TAG = "Huey";
    private IUpnpServiceCp mUpnpCp;
    private String mDmrUDN;
    /**
     * Set to 0 in the constructor and never reassigned here, so every AVTransport call in this
     * class targets instance 0.
     */
    private int mInstanceID;
    public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:AVTransport";

    /**
     * Private, so instances only come from create, after the device-existence check has passed.
     */
    private DlnaDmcAvt(IUpnpServiceCp sync, String dmrUDN) {
        mInstanceID = 0;
        mUpnpCp = sync;
        mDmrUDN = dmrUDN;
    }
    /**
     * Create an DlnaDmcAvt.
     * @param context application context
     * @param upnpCp a UpnpServiceCp used to communicate with the DMR.
     * @param dmrUDN DMR UDN
     * @return if DMR is not found or the lookup fails, then return null.
     */
    public static DlnaDmcAvt create(Context context,
            IUpnpServiceCp upnpCp,
            String dmrUDN) {
        // Null arguments throw before any remote work is done, while a device that is missing or
        // unreachable makes create return null instead.
        if (null == context) {
            throw new IllegalArgumentException("context is null");
        }
        if (null == upnpCp) {
            throw new IllegalArgumentException("upnpCp is null");
        }
        if (null == dmrUDN) {
            throw new IllegalArgumentException("dmrUDN is null");
        }

        // Both outcomes return null: isExistDevice reporting false, and the call throwing
        // RemoteException. Only the log message shows which one happened.
        try {
            if (upnpCp.isExistDevice(dmrUDN) == false) {
                Log.w(TAG, "DMR not found: "  + dmrUDN);
                return null; // DMR not found
            }
        } catch(RemoteException e) {
            Log.w(TAG, "isExistDevice() failed:", e);
            return null;
        }
        return new DlnaDmcAvt(upnpCp, dmrUDN);
    }

    /**
     * @return result of the remote call, -1 if the remote call fails.
     */
    public int setAVTransportURI(String currentURI,
            String currentURIMetaData) {
        try {
            // Passes through whatever int the service returns. A RemoteException becomes -1
            // without being logged, unlike the playback actions below, which print the stack
            // trace.
            return mUpnpCp.setAVTransportURI(mDmrUDN, DlnaDmcAvt.this.mInstanceID, currentURI, currentURIMetaData);
        } catch(RemoteException e) {
            return -1;
        }
    }

    public int setNextAVTransportURI(String nextURI, String nextURIMetaData) {
        try {
            return mUpnpCp.setNextAVTransportURI(mDmrUDN, DlnaDmcAvt.this.mInstanceID, nextURI, nextURIMetaData);
        } catch(RemoteException e) {
            return -1;
        }
    }

    public MediaInfo getMediaInfo () {
        try {
            // The service sends the media info as a serialized blob. A null blob is returned as
            // null without decoding; otherwise MediaInfo.blob2MediaInfo builds the object.
            byte[] blob = mUpnpCp.getMediaInfo(mDmrUDN, DlnaDmcAvt.this.mInstanceID);
            if (null == blob) {
                return null;
            }
            return MediaInfo.blob2MediaInfo(blob);
        } catch(RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public TransportInfo getTransportInfo (){
        try {
            // Uses the same blob-decode pattern as getMediaInfo, decoding through
            // TransportInfo.blob2TransportInfo.
            byte[] blob = mUpnpCp.getTransportInfo(mDmrUDN, DlnaDmcAvt.this.mInstanceID);
            if (null == blob) {
                return null;
            }
            return TransportInfo.blob2TransportInfo(blob);
        } catch(RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public PositionInfo getPositionInfo () {
        try {
            // Uses the same blob-decode pattern, with PositionInfo.blob2PositionInfo doing the
            // decoding.
            byte[] blob = mUpnpCp.getPositionInfo(mDmrUDN, DlnaDmcAvt.this.mInstanceID);
            if (null == blob) {
                return null;
            }
            return PositionInfo.blob2PositionInfo(blob);
        } catch(RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }


    public DmrDeviceCapabilities getDeviceCapabilities() {
        try {
            // Uses the same blob-decode pattern, decoding through
            // DmrDeviceCapabilities.blob2DmrDeviceCapabilities.
            byte[] blob = mUpnpCp.getDeviceCapabilities(mDmrUDN, DlnaDmcAvt.this.mInstanceID);
            if (null == blob) {
                return null;
            }
            return DmrDeviceCapabilities.blob2DmrDeviceCapabilities(blob);
        } catch(RemoteException e) {
            e.printStackTrace();
            return null;
        }

    }

    public TransportSettings getTransportSettings() {
        try {
            // Uses the same blob-decode pattern, decoding through
            // TransportSettings.blob2TransportSettings.
            byte[] blob = mUpnpCp.getTransportSettings(mDmrUDN, DlnaDmcAvt.this.mInstanceID);
            if (null == blob) {
                return null;
            }
            return TransportSettings.blob2TransportSettings(blob);
        } catch(RemoteException e) {
            e.printStackTrace();
            return null;
        }

    };

    public int stop () {
        try {
            return mUpnpCp.stop(mDmrUDN, DlnaDmcAvt.this.mInstanceID);
        } catch(RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int play (String speed) {
        try {
            return mUpnpCp.play(mDmrUDN, DlnaDmcAvt.this.mInstanceID, speed);
        } catch(RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int pause () {
        try {
            return mUpnpCp.pause(mDmrUDN, DlnaDmcAvt.this.mInstanceID);
        } catch(RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int seek (int unit, String target) {
        try {
            // The unit is forwarded unchanged, so it should be one of the SEEK_UNIT_* codes
            // declared in DlnaDmcJni. For example, unit 1 (ABS_TIME) goes with a target such as
            // "00:01:30", measured from the start of the media.
            return mUpnpCp.seek(mDmrUDN, DlnaDmcAvt.this.mInstanceID, unit, target);
        } catch(RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int next () {
        try {
            return mUpnpCp.next(mDmrUDN, DlnaDmcAvt.this.mInstanceID);
        } catch(RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int previous () {
        try {
            return mUpnpCp.previous(mDmrUDN, DlnaDmcAvt.this.mInstanceID);
        } catch(RemoteException e) {
            e.printStackTrace();
            return -1;
        }

    }

    public int setPlayMode (String newPlayMode) {
        try {
            return mUpnpCp.setPlayMode(mDmrUDN, DlnaDmcAvt.this.mInstanceID, newPlayMode);
        } catch(RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public String[] getCurrentTransportActions () {
        try {
            // A failed remote call gives null rather than an empty array, so callers must check
            // for null before iterating.
            return mUpnpCp.getCurrentTransportActions(mDmrUDN, DlnaDmcAvt.this.mInstanceID);
        } catch(RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getLastError() {
        // Returns 0 without any remote call when no service is held, and also returns 0 when the
        // call throws.
        if (null == mUpnpCp) {
            return 0;
        }
        try {
            return mUpnpCp.getLastError(mDmrUDN);
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in getLastError: ", e);
            return 0;
        }
    }

    public String getLastErrorMsg() {
        // Mirrors getLastError, except that both the no-service case and the failure case yield
        // null.
        if (null == mUpnpCp) {
            return null;
        }
        try {
            return mUpnpCp.getLastErrorMsg(mDmrUDN);
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in getLastErrorMsg: ", e);
            return null;
        }
    }


}
