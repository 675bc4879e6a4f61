/*
 * Holds a transport's state code, status string and speed string, and moves them through a Parcel
 * or a byte blob in the order state, status, speed. The state constants cover codes 0 to 6, and
 * the status constants give the two status strings. The default constructor uses -1, a state
 * outside that range.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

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

	TransportInfo() {
		mState = -1;
		mStatus = new String("");
		mSpeed = new String("");
	}

	/**
	 * Keeps the given strings as passed, without copying.
	 */
	TransportInfo(int state, String status, String speed) {
		mState = state;
		mStatus = status;
		mSpeed = speed;
	}

	/**
	 * Copies both strings, so ti's status and speed must be non-null.
	 */
	TransportInfo(TransportInfo ti) {
		mState = ti.mState;
		mStatus = new String(ti.mStatus);
		mSpeed = new String(ti.mSpeed);
	}

	private TransportInfo(Parcel in) {
		mState = in.readInt();
		mStatus = in.readString();
		mSpeed = in.readString();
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
	 * Drops only the strings; mState keeps its value.
	 */
	public void free() {
		mStatus = null;
		mSpeed = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(mState);
		dest.writeString(mStatus);
		dest.writeString(mSpeed);
	}

	public static final Parcelable.Creator<TransportInfo> CREATOR = new Parcelable.Creator<TransportInfo>() {
		@Override
		public final TransportInfo createFromParcel(Parcel in) {
			return new TransportInfo(in);
		}

		@Override
		public final TransportInfo[] newArray(int size) {
			return new TransportInfo[size];
		}
	};

	/**
	 * Writes into a pooled Parcel, copies out the marshalled bytes and recycles the Parcel.
	 */
	public byte[] toByteArray(){
		Parcel parcel = Parcel.obtain();
		this.writeToParcel(parcel, 0);
		byte[] org = parcel.marshall();
		int len = org.length;
		byte[] copy = new byte[len];
		System.arraycopy(org, 0, copy, 0, len);
		parcel.recycle();
		return copy;
	}
	/**
	 * Returns null for a null blob. Otherwise it rewinds the parcel to 0 so the read starts at
	 * mState.
	 */
	public static TransportInfo blob2TransportInfo(byte[] blob) {
		if (blob == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(blob, 0, blob.length);
		parcel.setDataPosition(0);

		TransportInfo result = new TransportInfo(parcel);
		parcel.recycle();
		return result;
	}
}
