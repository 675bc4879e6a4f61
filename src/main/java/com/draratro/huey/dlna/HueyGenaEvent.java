package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * mStateVariablesNum must equal mName.length and mValue.length. Otherwise readStringArray cannot
 * read the arrays back after blob2HueyGenaEvent.
 */
public class HueyGenaEvent implements Parcelable {
	public String mUdn;  // UDN of the device which is sending GENA
	public int mSEQ;     // SEQ of the GENA
	public int mStateVariablesNum; // Indicate 'number of state variables'
	public String[] mName;  // Array of 'Name' of each state variables
	public String[] mValue; // Array of 'Value' of each state variables

	public HueyGenaEvent() {
		mUdn = new String("");
		mSEQ = -1;
		mStateVariablesNum = 0;
		mName = new String[0];
		mValue = new String[0];
	}

	/**
	 * Produces the byte form that blob2HueyGenaEvent reads and that listeners receive. The parcel
	 * is recycled once the bytes are copied out.
	 */
	public byte[] toByteArray() {
		Parcel parcel = Parcel.obtain();
		writeToParcel(parcel, 0);
		byte[] data = parcel.marshall();
		int len = data.length;
		byte[] ret = new byte[len];
		System.arraycopy(data, 0, ret, 0, len);
		parcel.recycle();
		return ret;
	}

	// Builds the event from a Parcel restored by blob2HueyGenaEvent().
	private HueyGenaEvent(Parcel in) {
		mUdn = in.readString();
		mSEQ = in.readInt();
		mStateVariablesNum = in.readInt();
		// Every string entry occupies at least one int in the parcel.
		if (mStateVariablesNum < 0 || mStateVariablesNum > in.dataAvail() / 4) {
			mStateVariablesNum = 0;
			mName = new String[0];
			mValue = new String[0];
			return;
		}
		mName = new String[mStateVariablesNum];
		in.readStringArray(mName);
		mValue = new String[mStateVariablesNum];
		in.readStringArray(mValue);
	}

	/**
	 * in must not be null. setDataPosition(0) is needed because unmarshall leaves the position at
	 * the end of the data.
	 */
	public static HueyGenaEvent blob2HueyGenaEvent(byte[] in) {
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(in, 0, in.length);
		parcel.setDataPosition(0);
		HueyGenaEvent n = new HueyGenaEvent(parcel);
		parcel.recycle();
		return n;
	}

	// used for parcelable
	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUdn);
		dest.writeInt(mSEQ);
		dest.writeInt(mStateVariablesNum);
		dest.writeStringArray(mName);
		dest.writeStringArray(mValue);
	}
}
