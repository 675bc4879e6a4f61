package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parcelable report of one access attempt, giving the layer, the outcome and the client's
 * identity.
 */
public class HueyNacAccessNotifyInfo implements Parcelable {
	private static final String TAG = "Huey";

	// Represents the layer that access attempt is occured.
	/**
	 * HueyNacAccessNotifyInfo : Represent access from SSDP
	 */
	public static final int ACCESS_LAYER_SSDP         = 0;

	/**
	 * HueyNacAccessNotifyInfo : Represent access from GET Device Description Document or SCPD
	 */
	public static final int ACCESS_LAYER_DD_SCPD_GET  = 1;

	/**
	 * HueyNacAccessNotifyInfo : Represent access from SOAP
	 */
	public static final int ACCESS_LAYER_SOAP         = 2;

	/**
	 * HueyNacAccessNotifyInfo : Represent access from Streaming
	 */
	public static final int ACCESS_LAYER_STREAMING    = 3;

	/**
	 * HueyNacAccessNotifyInfo : Unknown
	 */
	public static final int ACCESS_LAYER_UNKNOWN      = 4;

	// Represents the status that distinguish results.
	/**
	 * HueyNacAccessNotifyInfo : Represent access is blocked
	 */
	public static final int ACCESS_STATUS_BLOCKED     = 0;

	/**
	 * HueyNacAccessNotifyInfo : Represent access is accepted
	 */
	public static final int ACCESS_STATUS_ACCEPTED    = 1;

	/**
	 * Layer and status values overlap: ACCESS_LAYER_SSDP and ACCESS_STATUS_BLOCKED are both 0.
	 * These two fields must not be swapped, since a mixed-up value still looks valid.
	 */
	private int mLayer;       // Layer info when access is occured (ex:ACCESS_LAYER_SSDP)
	private int mStatus;      // Access Status (ex:ACCESS_STATUS_BLOCKED)
	private String mAvClientInfo;
	private String mPhysicalUnitInfo;
	private String mClientMacAddress;
	private String mClientIpAddress;

	public HueyNacAccessNotifyInfo() {
		// -1 lies outside both the layer range 0–4 and the status range 0–1, so it marks a value
		// that has not been set.
		mLayer = -1;
		mStatus = -1;
		mAvClientInfo = new String("");
		mPhysicalUnitInfo = new String("");
		mClientMacAddress = new String("");
		mClientIpAddress = new String("");
	}

	/**
	 * This is private, so parcel input only comes in through CREATOR. The read order must mirror
	 * writeToParcel: two ints, then four strings.
	 */
	private HueyNacAccessNotifyInfo(Parcel in) {
		mLayer = in.readInt();
		mStatus = in.readInt();
		mAvClientInfo = in.readString();
		mPhysicalUnitInfo = in.readString();
		mClientMacAddress = in.readString();
		mClientIpAddress = in.readString();
	}

	public final int getAccessLayer() {
		return mLayer;
	}

	public final int getAccessStatus() {
		return mStatus;
	}

	public final String getAvClientInfo() {
		return mAvClientInfo;
	}

	public final String getPhysicalUnitInfo() {
		return mPhysicalUnitInfo;
	}

	public final String getClientMacAddress() {
		return mClientMacAddress;
	}

	public final String getClientIpAddress() {
		return mClientIpAddress;
	}

	// used for parcelable
	public final void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(mLayer);
		dest.writeInt(mStatus);
		dest.writeString(mAvClientInfo);
		dest.writeString(mPhysicalUnitInfo);
		dest.writeString(mClientMacAddress);
		dest.writeString(mClientIpAddress);
	}

	public static final Parcelable.Creator<HueyNacAccessNotifyInfo> CREATOR = new Parcelable.Creator<HueyNacAccessNotifyInfo>() {
		@Override
		public HueyNacAccessNotifyInfo createFromParcel(Parcel in) {
			return new HueyNacAccessNotifyInfo(in);
		}

		@Override
		public HueyNacAccessNotifyInfo[] newArray(int size) {
			return new HueyNacAccessNotifyInfo[size];
		}
	};

	// used for parcelable
	@Override
	public final int describeContents() {
		return 0;
	}
}
