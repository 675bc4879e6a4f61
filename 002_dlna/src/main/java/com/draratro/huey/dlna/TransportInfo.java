/*
 * Holds the transport state, status and speed returned by an AVTransport GetTransportInfo action,
 * and moves them through Android Parcels or a raw byte array. toByteArray marshals the same fields
 * that writeToParcel writes. blob2TransportInfo feeds such bytes back through the Parcel
 * constructor, so the field order must stay identical in all three.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class to hold the information from UPnP AVTransport GetTransportInfo Action.
 * The member of the class correspond to the OUT argument of the Action.
 * 
 */

public class TransportInfo implements Parcelable {

	public static final int TRANSPORT_STATE_STOPPED = 0;
	public static final int TRANSPORT_STATE_PLAYING = 1;
	public static final int TRANSPORT_STATE_TRANSITIONING = 2;
	public static final int TRANSPORT_STATE_PAUSED_PLAYBACK = 3;
	public static final int TRANSPORT_STATE_PAUSED_RECORDING = 4;
	public static final int TRANSPORT_STATE_RECORDING = 5;
	public static final int TRANSPORT_STATE_NO_MEDIA_PRESENT = 6;

	public static final String TRANSPORT_STATUS_OK = "OK";
	public static final String TRANSPORT_STATUS_ERROR_OCCURRED = "ERROR_OCCURRED";

	private int mState;
	private String mStatus;
	private String mSpeed;

	/**
	 * State -1 matches none of the TRANSPORT_STATE constants, which marks a value that has not
	 * been set.
	 */
	TransportInfo() {
		mState = -1;
		mStatus = new String("");
		mSpeed = new String("");
	}

	TransportInfo(int state, String status, String speed) {
		mState = state;
		mStatus = status;
		mSpeed = speed;
	}

	/* package private */ TransportInfo(TransportInfo ti) {
		mState = ti.mState;
		mStatus = new String(ti.mStatus);
		mSpeed = new String(ti.mSpeed);
	}

	public final int getState() {
		return mState;
	}

	public final String getStatus() {
		return mStatus;
	}

	public final String getSpeed() {
		return mSpeed;
	}

	/**
	 * The state is kept and only the strings are cleared; the copy constructor needs both strings
	 * non-null, so it cannot copy a freed instance.
	 */
	public void free() {
		mStatus = null;
		mSpeed = null;
	}

	public final void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(mState);
		dest.writeString(mStatus);
		dest.writeString(mSpeed);
	}

	private TransportInfo(Parcel in) {
		mState = in.readInt();
		mStatus = in.readString();
		mSpeed = in.readString();
	}

	public static final Parcelable.Creator<TransportInfo> CREATOR = new Parcelable.Creator<TransportInfo>() {
		public final TransportInfo createFromParcel(Parcel in) {
			return new TransportInfo(in);
		}

		public final TransportInfo[] newArray(int size) {
			return new TransportInfo[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public byte[] toByteArray() {
		Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        // marshall returns the parcel's bytes, and they are copied into a new array before the
        // parcel is recycled back to the pool.
        byte[] data = parcel.marshall();
        int len = data.length;
        byte[] ret = new byte[len];
        System.arraycopy(data, 0, ret, 0, len);
        parcel.recycle();
        return ret;
	}

	public static TransportInfo blob2TransportInfo(byte[] in) {
		// A null blob gives null, not an empty TransportInfo.
		if (in == null) {
			return null;
		}

		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(in, 0, in.length);
		// unmarshall leaves the read position at the end of the data, so it is reset to 0 before
		// the fields are read back.
		parcel.setDataPosition(0);
		TransportInfo n= new TransportInfo(parcel);
		parcel.recycle();
		return n;
	}
}
