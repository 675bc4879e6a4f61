/*
 * Parcelable record of a playback position: the track number, the track's duration, metadata and
 * URI, and relative and absolute times and counters. It travels in a Parcel or as a byte blob.
 * toByteArray and blob2PositionInfo wrap writeToParcel and the Parcel constructor, which must
 * agree on field order.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class PositionInfo implements Parcelable {
    private int mTrack;
    private String mTrackDuration;
    private String mTrackMetaData;
    private String mTrackURI;
    private String mRelTime;
    private String mAbsTime;
    private int mRelCount;
    private int mAbsCount;

    /* package */PositionInfo() {
        // The defaults are -1 for the ints and empty strings for the text fields.
        mTrack = -1;
        mTrackDuration = new String("");
        mTrackMetaData = new String("");
        mTrackURI = new String("");
        mRelTime = new String("");
        mAbsTime = new String("");
        mRelCount = -1;
        mAbsCount = -1;
    }

    /* package */PositionInfo(int track, String trackDuration, String trackMetaData,
            String trackURI, String relTime, String absTime, int relCount, int absCount) {
        // Stores the given references directly; a null string passed here stays null and is
        // written to the parcel as null.
        mTrack = track;
        mTrackDuration = trackDuration;
        mTrackMetaData = trackMetaData;
        mTrackURI = trackURI;
        mRelTime = relTime;
        mAbsTime = absTime;
        mRelCount = relCount;
        mAbsCount = absCount;
    }

    /* package */PositionInfo(PositionInfo pi) {
        // Copies each string with new String, so the copy owns string objects separate from those
        // of pi.
        mTrack = pi.mTrack;
        mTrackDuration = new String(pi.mTrackDuration);
        mTrackMetaData = new String(pi.mTrackMetaData);
        mTrackURI = new String(pi.mTrackURI);
        mRelTime = new String(pi.mRelTime);
        mAbsTime = new String(pi.mAbsTime);
        mRelCount = pi.mRelCount;
        mAbsCount = pi.mAbsCount;
    }

    /**
     * The field order mirrors writeToParcel: the track, five strings, then the relative and
     * absolute counts; any change must be made on both sides.
     */
    private PositionInfo(Parcel in) {
        mTrack = in.readInt();
        mTrackDuration = in.readString();
        mTrackMetaData = in.readString();
        mTrackURI = in.readString();
        mRelTime = in.readString();
        mAbsTime = in.readString();
        mRelCount = in.readInt();
        mAbsCount = in.readInt();
    }

    /**
     * Unlike in MediaInfo and IconList, free is public here; it clears only the strings, so the
     * counts keep their values afterwards.
     */
    public final void free() {
        mTrackDuration = null;
        mTrackMetaData = null;
        mTrackURI = null;
        mRelTime = null;
        mAbsTime = null;
    }

    public final String getTrackDuration() {
        return mTrackDuration;
    }

    public final String getTrackMetaData() {
        return mTrackMetaData;
    }

    public final String getTrackURI() {
        return mTrackURI;
    }

    public final String getRelTime() {
        return mRelTime;
    }

    public final String getAbsTime() {
        return mAbsTime;
    }

    public final int getRelCount() {
        return mRelCount;
    }

    public final int getAbsCount() {
        return mAbsCount;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTrack);
        dest.writeString(mTrackDuration);
        dest.writeString(mTrackMetaData);
        dest.writeString(mTrackURI);
        dest.writeString(mRelTime);
        dest.writeString(mAbsTime);
        dest.writeInt(mRelCount);
        dest.writeInt(mAbsCount);
    }

    public static final Parcelable.Creator<PositionInfo> CREATOR = new Parcelable.Creator<PositionInfo>() {
        @Override
        public PositionInfo createFromParcel(Parcel in) {
            return new PositionInfo(in);
        }

        @Override
        public PositionInfo[] newArray(int size) {
            return new PositionInfo[size];
        }
    };

    /**
     * Marshalls with flags 0 into a pooled Parcel, copies the bytes out and recycles the parcel
     * before returning.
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

    /**
     * A null blob gives null; otherwise the position is reset to 0 after unmarshall, because
     * unmarshall leaves it at the end and reading must start at the first int.
     */
    public static PositionInfo blob2PositionInfo(byte[] in) {
        if (in == null) return null;
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(in, 0, in.length);
        parcel.setDataPosition(0);
        PositionInfo n = new PositionInfo(parcel);
        parcel.recycle();
        return n;
    }

}
