/*
 * Carries a container's object id and title through Parcels. writeToParcel writes the two strings
 * in order, and the Parcel constructor reads them in that same order, which both CREATOR and
 * blob2CdsInfo rely on. The fields are set only at construction.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A fixed container of the content directory: its object id and title.
 */
public final class CdsInfo implements Parcelable {

    private String mObjectId;
    private String mTitle;

    public CdsInfo(String objectId, String title) {
        mObjectId = objectId;
        mTitle = title;
    }

    private CdsInfo(Parcel in) {
        mObjectId = in.readString();
        mTitle = in.readString();
    }

    public String getObjectId() {
        return mObjectId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: object id first, then title.
        dest.writeString(mObjectId);
        dest.writeString(mTitle);
    }

    public static final Parcelable.Creator<CdsInfo> CREATOR = new Parcelable.Creator<CdsInfo>() {
        public CdsInfo createFromParcel(Parcel in) {
            return new CdsInfo(in);
        }

        public CdsInfo[] newArray(int size) {
            return new CdsInfo[size];
        }
    };

    /**
     * Reads a CdsInfo back from the bytes of a marshalled Parcel.
     */
    public static CdsInfo blob2CdsInfo(byte[] in) {
        Parcel parcel = Parcel.obtain();
        // The bytes must begin with the object id and the title as strings, such as
        // Parcel.marshall of a written CdsInfo gives; the position is reset because unmarshall
        // leaves it at the end.
        parcel.unmarshall(in, 0, in.length);
        parcel.setDataPosition(0);
        CdsInfo n = new CdsInfo(parcel);
        parcel.recycle();
        return n;
    }
}
