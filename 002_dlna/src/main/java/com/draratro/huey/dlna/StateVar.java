/*
 * Holds one UPnP state variable's name, data type, list of allowed values, optional integer range
 * and current value, and carries it across Android Parcels. Instances start empty from the package
 * constructor or as deep copies from the copy constructor. The Parcel constructor reads fields
 * back in exactly the order writeToParcel writes them, so the two must change together.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

// StateVar
//
// Container for UPnP Action State Variable Data
public class StateVar implements Parcelable {
    private String mName;
    private String mDataType;
    private String[] mAllowedValues;
    /**
     * Read back by getHasAllowedRange, which treats only the value 1 as true; 0 or any other
     * number, such as 2, reads as false.
     */
    private int mHasAllowedRange;       // boolean
    private int mAllowedRangeMin;
    private int mAllowedRangeMax;
    private int mAllowedRangeStep;
    private String mValue;

    /**
     * Empty strings and a zero-length array let the getters and writeToParcel work before any
     * value is set; the numeric range fields stay 0.
     */
    StateVar() {
        mName = new String("");
        mDataType = new String("");
        mAllowedValues = new String[0];
        mValue = new String("");
    }

    /* package private */ StateVar(StateVar sv) {
        // Each allowed value goes into a fresh array, so the copy never shares the source's array.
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
     * Drops the references; writeToParcel and the copy constructor both dereference these fields,
     * so call this only once the object is no longer used.
     */
    void free() {
        mName = null;
        mDataType = null;
        mAllowedValues = null;
        mValue = null;
    }

    public String getName() {
        return mName;
    }

    public String getDataType() {
        return mDataType;
    }

    public String[] getAllowedValues() {
        return mAllowedValues;
    }

    public boolean getHasAllowedRange() {
        return (mHasAllowedRange == 1) ? true :false;
    }

    public int getAllowedRangeMin() {
        return mAllowedRangeMin;
    }

    public int getAllowedRangeMax() {
        return mAllowedRangeMax;
    }

    public int getAllowedRangeStep() {
        return mAllowedRangeStep;
    }

    public String getValue() {
        return mValue;
    }

    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mDataType);
        // The count is written first so the Parcel constructor can size its array before
        // readStringArray fills it in place.
        dest.writeInt(mAllowedValues.length);
        dest.writeStringArray(mAllowedValues);
        dest.writeInt(mHasAllowedRange);
        dest.writeInt(mAllowedRangeMin);
        dest.writeInt(mAllowedRangeMax);
        dest.writeInt(mAllowedRangeStep);
        dest.writeString(mValue);
    }

    public static final Parcelable.Creator<StateVar> CREATOR =
        new Parcelable.Creator<StateVar>() {
            public StateVar createFromParcel(Parcel in) {
                return new StateVar(in);
            }

            public StateVar[] newArray(int size) {
                return new StateVar[size];
            }
       };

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
