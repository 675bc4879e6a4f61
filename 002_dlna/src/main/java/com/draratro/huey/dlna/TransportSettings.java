/*
 * Holds a play mode and a recording quality mode and carries them through an Android Parcel,
 * either as a Parcelable or as a raw byte array. toByteArray and blob2TransportSettings are
 * matched halves: both rely on writeToParcel and the private Parcel constructor using the same
 * field order.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class TransportSettings implements Parcelable {
    private String mPlayMode;
    private String mRecQualityMode;

    /**
     * Both fields start as non-null empty strings, so a default instance never returns null from
     * its getters.
     */
    TransportSettings() {
        mPlayMode = new String("");
        mRecQualityMode = new String("");
    }

    /**
     * Copies each field into a new String, so ts and both of its fields must be non-null.
     */
    TransportSettings(TransportSettings ts) {
        mPlayMode = new String(ts.mPlayMode);
        mRecQualityMode = new String(ts.mRecQualityMode);
    }

    /* for Parcelable */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; reordering either side would swap
     * the two values.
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

    public final void writeToParcel(Parcel dest, int flag) {
        dest.writeString(mPlayMode);
        dest.writeString(mRecQualityMode);
    }

    public static final Parcelable.Creator<TransportSettings> CREATOR = new Parcelable.Creator<TransportSettings>() {
        public final TransportSettings createFromParcel(Parcel in) {
            return new TransportSettings(in);
        }

        public final TransportSettings[] newArray(int size) {
            return new TransportSettings[size];
        }
    };

    /**
     * Marshals into a pooled Parcel and copies the bytes into a separate array before the parcel
     * is recycled.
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

    public static TransportSettings blob2TransportSettings(byte[] in) {

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(in, 0, in.length);
        // unmarshall leaves the read position at the end of the data, so it is rewound here before
        // the constructor reads the two strings.
        parcel.setDataPosition(0);
        TransportSettings n = new TransportSettings(parcel);
        parcel.recycle();
        return n;
    }
}
