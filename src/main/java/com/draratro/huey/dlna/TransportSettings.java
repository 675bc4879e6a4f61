/*
 * Holds the play-mode and recording-quality-mode strings and carries them through a Parcel or a
 * byte blob. Play mode always comes first, in both writeToParcel and the private Parcel
 * constructor.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class TransportSettings implements Parcelable {
	private String mPlayMode;
	private String mRecQualityMode;

	TransportSettings() {
		mPlayMode = new String("");
		mRecQualityMode = new String("");
	}

	/**
	 * Copies both strings, so ts's values must be non-null.
	 */
	TransportSettings(TransportSettings ts) {
		mPlayMode = new String(ts.mPlayMode);
		mRecQualityMode = new String(ts.mRecQualityMode);
	}

	/**
	 * Must read in the order writeToParcel writes, or the two modes swap.
	 */
	private TransportSettings(Parcel in) {
		mPlayMode = in.readString();
		mRecQualityMode = in.readString();
	}

	public String getPlayMode() {
		return mPlayMode;
	}

	public String getRecQualityMode() {
		return mRecQualityMode;
	}

	private void free() {
		mPlayMode = null;
		mRecQualityMode = null;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flag) {
		dest.writeString(mPlayMode);
		dest.writeString(mRecQualityMode);
	}

	public static final Parcelable.Creator<TransportSettings> CREATOR = new Parcelable.Creator<TransportSettings>() {
		@Override
		public final TransportSettings createFromParcel(Parcel in) {
			return new TransportSettings(in);
		}

		@Override
		public final TransportSettings[] newArray(int size) {
			return new TransportSettings[size];
		}
	};

	/**
	 * Marshals through a pooled Parcel and returns a copy of its bytes, recycling the Parcel
	 * afterwards.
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
	 * The blob must be non-null. Rewinding to 0 after unmarshall makes the constructor read from
	 * the first string.
	 */
	public static TransportSettings blob2TransportSettings(byte[] blob) {
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(blob, 0, blob.length);
		parcel.setDataPosition(0);

		TransportSettings result = new TransportSettings(parcel);
		parcel.recycle();
		return result;
	}
}
