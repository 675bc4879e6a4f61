/*
 * Holds an array of preset names and carries it across processes as a Parcelable, or as a byte
 * blob built from the same parcel layout. That layout is an int count followed by the string
 * array. writeToParcel produces it, and the private Parcel constructor, which serves both CREATOR
 * and blob2PresetNameList, reads it back in the same order.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class PresetNameList implements Parcelable {
	public static final String FACTORY_DEFAULTS = "FactoryDefaults";
	public static final String INSTALLATION_DEFAULTS = "InstallationDefaults";

	private String[] mPresetNameList;

	PresetNameList() {
		mPresetNameList = new String[0];
	}
	/**
	 * Copy constructor that allocates a new array of the source's length and copies each name, so
	 * edits to one array never show in the other.
	 */
	PresetNameList(PresetNameList pi) {
		int count = pi.mPresetNameList.length;
		mPresetNameList = new String[count];
		for (int i = 0; i < count; i++) {
			mPresetNameList[i] = new String(pi.mPresetNameList[i]);
		}
	}

	/**
	 * Reads the count first and sizes the array with it before filling, so the order must match
	 * writeToParcel.
	 */
	private PresetNameList(Parcel in) {
		int len = in.readInt();
		mPresetNameList = new String[len];
		in.readStringArray(mPresetNameList);
	}

	public String[] getNameList() {
		return mPresetNameList;
	}

	void free() {
		mPresetNameList = null;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(mPresetNameList.length);
		dest.writeStringArray(mPresetNameList);
	}

	public static final Parcelable.Creator<PresetNameList> CREATOR = new Parcelable.Creator<PresetNameList>() {
		@Override
		public PresetNameList createFromParcel(Parcel in) {
			return new PresetNameList(in);
		}

		@Override
		public PresetNameList[] newArray(int size) {
			return new PresetNameList[size];
		}
	};

	/**
	 * Marshals through a pooled Parcel and returns a copy of the bytes, recycling the Parcel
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
	 * The blob must be non-null. Rewinding to position 0 after unmarshall makes the constructor
	 * start at the count.
	 */
	public static PresetNameList blob2PresetNameList(byte[] blob) {
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(blob, 0, blob.length);
		parcel.setDataPosition(0);

		PresetNameList result = new PresetNameList(parcel);
		parcel.recycle();
		return result;
	}
}
