/*
 * Holds the source and sink protocol lists and passes them through a Parcel or a byte blob with
 * one layout: both counts first, then the source array, then the sink array. writeToParcel and the
 * private Parcel constructor must keep this order in step. toByteArray and blob2ProtocolInfo wrap
 * the same layout.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class ProtocolInfo implements Parcelable {
	private String[] mSource;
	private String[] mSink;

	ProtocolInfo() {
		mSource = new String[0];
		mSink = new String[0];
	}

	/**
	 * Deep copy that copies each string of both lists into newly allocated arrays.
	 */
	ProtocolInfo(ProtocolInfo pi) {
		int count = pi.mSource.length;
		mSource = new String[count];
		int i = 0;
		for (i = 0; i < count; i++) {
			mSource[i] = new String(pi.mSource[i]);
		}
		count = pi.mSink.length;
		mSink = new String[count];
		for (i = 0; i < count; i++) {
			mSink[i] = new String(pi.mSink[i]);
		}
	}

	/**
	 * Both lengths come before either array, so each array is sized before it is filled.
	 */
	private ProtocolInfo(Parcel in) {
		int len1 = in.readInt();
		int len2 = in.readInt();
		mSource = new String[len1];
		mSink = new String[len2];
		in.readStringArray(mSource);
		in.readStringArray(mSink);
	}

	/**
	 * Clears every element and drops both arrays. Afterwards the getters return null, and
	 * writeToParcel cannot read the lengths.
	 */
	final void free() {
		int i;
		for (i = 0; i < mSource.length; i++) {
			mSource[i] = null;
		}
		mSource = null;
		for (i = 0; i < mSink.length; i++) {
			mSink[i] = null;
		}
		mSink = null;
	}

	public final String[] getSource() {
		return mSource;
	}

	public final String[] getSink() {
		return mSink;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(mSource.length);
		dest.writeInt(mSink.length);
		dest.writeStringArray(mSource);
		dest.writeStringArray(mSink);
	}

	public static final Parcelable.Creator<ProtocolInfo> CREATOR = new Parcelable.Creator<ProtocolInfo>() {
		@Override
		public final ProtocolInfo createFromParcel(Parcel in) {
			return new ProtocolInfo(in);
		}

		@Override
		public final ProtocolInfo[] newArray(int size) {
			return new ProtocolInfo[size];
		}
	};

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
	 * Returns null for a null blob. Otherwise it rewinds the parcel to 0 before reading the
	 * counts.
	 */
	public static ProtocolInfo blob2ProtocolInfo(byte[] blob) {
		if(blob == null){
			return null;
		}
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(blob, 0, blob.length);
		parcel.setDataPosition(0);

		ProtocolInfo result = new ProtocolInfo(parcel);
		parcel.recycle();
		return result;
	}
}
