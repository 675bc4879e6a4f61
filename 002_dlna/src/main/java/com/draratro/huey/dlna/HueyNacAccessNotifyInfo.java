package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable so instances can be passed through a Parcel. The field order in writeToParcel and in
 * the Parcel constructor must stay identical.
 */
public class HueyNacAccessNotifyInfo implements Parcelable {
    private static final String TAG = "Huey";

    /** Access Layer : SSDP. */
    public static final int ACCESS_LAYER_SSDP = 0;

    /** Access Layer : DD/SCPD GET. */
    public static final int ACCESS_LAYER_DD_SCPD_GET = 1;

    /** Access Layer : SOAP. */
    public static final int ACCESS_LAYER_SOAP = 2;

    /** Access Layer : Streaming. */
    public static final int ACCESS_LAYER_STREAMING = 3;

    /** Access Layer : Unknown. */
    public static final int ACCESS_LAYER_UNKNOWN = 4;

    /** Access Status : Blocked. */
    public static final int ACCESS_STATUS_BLOCKED = 0;

    /** Access Status : Accepted. */
    public static final int ACCESS_STATUS_ACCEPTED = 1;

    private int mLayer;
    private int mStatus;
    private String mAvClientInfo;
    private String mPhysicalUnitInfo;
    private String mClientMacAddress;
    private String mClientIpAddress;

    /**
     * Constructor
     */
    public HueyNacAccessNotifyInfo() {
        // -1 matches none of the ACCESS_LAYER_* or ACCESS_STATUS_* constants, so it marks a value
        // that was never set. It is distinct from ACCESS_LAYER_UNKNOWN (4).
        mLayer = -1;
        mStatus = -1;
        // The strings start empty rather than null, so a default-constructed instance never
        // returns null from its getters.
        mAvClientInfo = new String("");
        mPhysicalUnitInfo = new String("");
        mClientMacAddress = new String("");
        mClientIpAddress = new String("");
    }

    /**
     * Get Access Layer.
     * @return Access Layer
     */
    public final int getAccessLayer() {
        return mLayer;
    }

    /**
     * Get Access Status.
     * @return Access Status
     */
    public final int getAccessStatus() {
        return mStatus;
    }

    /**
     * Get AVClient Information.
     * @return AVClient Information
     */
    public final String getAvClientInfo() {
        return mAvClientInfo;
    }

    /**
     * Get Physical Unit Information.
     * @return Physical Unit Information
     */
    public final String getPhysicalUnitInfo() {
        return mPhysicalUnitInfo;
    }

    /**
     * Get Client Mac Address.
     * @return Client Mac Address
     */
    public final String getClientMacAddress() {
        return mClientMacAddress;
    }

    /**
     * Get Client IP Address.
     * @return Client IP Address
     */
    public final String getClientIpAddress() {
        return mClientIpAddress;
    }

    @Override
    public final int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flag) {
        // Order is layer, status, then the four strings. The Parcel constructor reads in exactly
        // this order, so change both together.
        dest.writeInt(mLayer);
        dest.writeInt(mStatus);
        dest.writeString(mAvClientInfo);
        dest.writeString(mPhysicalUnitInfo);
        dest.writeString(mClientMacAddress);
        dest.writeString(mClientIpAddress);
    }

    /**
     * Constructor.
     * @param in Parcel
     */
    private HueyNacAccessNotifyInfo(final Parcel in) {
        // Must mirror writeToParcel. A mismatch shifts values into the wrong fields without any
        // error.
        mLayer = in.readInt();
        mStatus = in.readInt();
        mAvClientInfo = in.readString();
        mPhysicalUnitInfo = in.readString();
        mClientMacAddress = in.readString();
        mClientIpAddress = in.readString();
    }

    /** Creator. */
    public static final Parcelable.Creator<HueyNacAccessNotifyInfo> CREATOR =
        new Parcelable.Creator<HueyNacAccessNotifyInfo>() {
            @Override
            public HueyNacAccessNotifyInfo createFromParcel(final Parcel in) {
                return new HueyNacAccessNotifyInfo(in);
            }

            @Override
            public HueyNacAccessNotifyInfo[] newArray(final int size) {
                return new HueyNacAccessNotifyInfo[size];
            }
        };
}
