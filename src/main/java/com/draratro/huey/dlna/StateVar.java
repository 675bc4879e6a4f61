package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The StateVar class represents a state variable, which is used
 * to report the state of a service.
 *
 */
public class StateVar implements Parcelable {
	private String mName;
	private String mDataType;
	private String[] mAllowedValues;
	/**
	 * Kept as an int to match the parcel layout. Only 1 reads as true in getHasAllowedRange.
	 */
	private int	mHasAllowedRange;
	private int	mAllowedRangeMin;
	private int	mAllowedRangeMax;
	private int	mAllowedRangeStep;
	private String mValue;

	/**
	 * Empty defaults keep every field non-null, so the copy constructor and writeToParcel work on
	 * a fresh instance.
	 */
	StateVar() {
		super();
		mName = new String("");
		mDataType = new String("");
		mAllowedValues = new String[0];
		mValue = new String("");
	}

	/**
	 * Name, data type and allowed values are copied into new objects and must all be non-null.
	 * mValue keeps the same String reference.
	 */
	StateVar(StateVar sv) {
		mName = new String(sv.mName);
		mDataType = new String(sv.mDataType);
		int count = sv.mAllowedValues.length;
		mAllowedValues = new String[count];
		for (int i = 0; i < count; i++) {
			mAllowedValues[i] = new String(sv.mAllowedValues[i]);
		}
		mHasAllowedRange = sv.mHasAllowedRange;
		mAllowedRangeMin = sv.mAllowedRangeMin;
		mAllowedRangeMax = sv.mAllowedRangeMax;
		mAllowedRangeStep = sv.mAllowedRangeStep;
		mValue = sv.mValue;
	}

	/**
	 * Afterwards the getters return null, and writeToParcel fails on the null allowed-values
	 * array.
	 */
	void free() {
		mName = null;
		mDataType = null;
		mAllowedValues = null;
		mValue = null;
	}

	/**
	 * @return the name of the state variable
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @return the data type of the state variable
	 */
	public String getDataType() {
		return mDataType;
	}

	/**
	 * @return allowed values of the state variable
	 */
	public String[] getAllowedValues() {
		return mAllowedValues;
	}

	/**
	 * @return true if the state variable has allowed range, false otherwise.
	 */
	public boolean getHasAllowedRange() {
		return (mHasAllowedRange == 1) ? true : false;
	}

	/**
	 * @return minimum value if allowed rance is defined.
	 */
	public int getAllowedRangeMin() {
		return mAllowedRangeMin;
	}

	/**
	 * @return maximum value if allowed rance is defined.
	 */
	public int getAllowedRangeMax() {
		return mAllowedRangeMax;
	}

	/**
	 * @return increment or decrement step if allowed rance is defined.
	 */
	public int getAllowedRangeStep() {
		return mAllowedRangeStep;
	}

	/**
	 * @return value of the state variable
	 */
	public String getValue() {
		return mValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This field order is the wire format. The Parcel constructor must read in exactly this order,
	 * with the allowed-values count ahead of the array.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeString(mDataType);
		dest.writeInt(mAllowedValues.length);
		dest.writeStringArray(mAllowedValues);
		dest.writeInt(mHasAllowedRange);
		dest.writeInt(mAllowedRangeMin);
		dest.writeInt(mAllowedRangeMax);
		dest.writeInt(mAllowedRangeStep);
		dest.writeString(mValue);
	}

	public static final Parcelable.Creator<StateVar> CREATOR = new Parcelable.Creator<StateVar>() {
		@Override
		public StateVar createFromParcel(Parcel in) {
			return new StateVar(in);
		}

		@Override
		public StateVar[] newArray(int size) {
			return new StateVar[size];
		}
	};

	/**
	 * The count read here sizes the array that readStringArray fills.
	 */
	private StateVar(Parcel in) {
		mName = in.readString();
		mDataType = in.readString();
		int count = in.readInt();
		mAllowedValues = new String[count];
		in.readStringArray(mAllowedValues);
		mHasAllowedRange = in.readInt();
		mAllowedRangeMin = in.readInt();
		mAllowedRangeMax = in.readInt();
		mAllowedRangeStep = in.readInt();
		mValue = in.readString();
	}
}
