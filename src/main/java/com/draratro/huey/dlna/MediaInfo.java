/*
 * Parcelable snapshot of a media item's track count, URIs, metadata, medium strings and write
 * status. It moves in a Parcel or as a byte blob. toByteArray marshalls what writeToParcel writes,
 * and blob2MediaInfo unmarshalls the bytes and rebuilds through the Parcel constructor, so the two
 * sides must list the same fields in the same order.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaInfo implements Parcelable {
    private int mNrTracks;
    private String mMediaDuration;
    private String mCurrentURI;
    private String mCurrentURIMetaData;
    private String mNextURI;
    private String mNextURIMetaData;
    private String mPlayMedium;
    private String mRecordMedium;
    private int mWriteStatus;

    /* package */MediaInfo() {
        // A fresh instance has -1 in both ints and empty strings in the other fields, so the
        // getters return non-null values until free is called.
        mNrTracks = -1;
        mMediaDuration = new String("");
        mCurrentURI = new String("");
        mCurrentURIMetaData = new String("");
        mNextURI = new String("");
        mNextURIMetaData = new String("");
        mPlayMedium = new String("");
        mRecordMedium = new String("");
        mWriteStatus = -1;
    }

    /* package */MediaInfo(MediaInfo mi) {
        // Each string is rebuilt with new String, so the copy holds distinct string objects; the
        // ints are copied by value.
        mNrTracks = mi.mNrTracks;
        mMediaDuration = new String(mi.mMediaDuration);
        mCurrentURI = new String(mi.mCurrentURI);
        mCurrentURIMetaData = new String(mi.mCurrentURIMetaData);
        mNextURI = new String(mi.mNextURI);
        mNextURIMetaData = new String(mi.mNextURIMetaData);
        mPlayMedium = new String(mi.mPlayMedium);
        mRecordMedium = new String(mi.mRecordMedium);
        mWriteStatus = mi.mWriteStatus;
    }

    /**
     * Reads two ints around seven strings in exactly the order writeToParcel writes them;
     * reordering either side garbles every later field.
     */
    private MediaInfo(Parcel in) {
        mNrTracks = in.readInt();
        mMediaDuration = in.readString();
        mCurrentURI = in.readString();
        mCurrentURIMetaData = in.readString();
        mNextURI = in.readString();
        mNextURIMetaData = in.readString();
        mPlayMedium = in.readString();
        mRecordMedium = in.readString();
        mWriteStatus = in.readInt();
    }

    /* package */void free() {

        // Only the strings are cleared; after free the string getters return null, while
        // getNrTracks and getWriteStatus keep their values.
        mMediaDuration = null;
        mCurrentURI = null;
        mCurrentURIMetaData = null;
        mNextURI = null;
        mNextURIMetaData = null;
        mPlayMedium = null;
        mRecordMedium = null;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mNrTracks);
        dest.writeString(mMediaDuration);
        dest.writeString(mCurrentURI);
        dest.writeString(mCurrentURIMetaData);
        dest.writeString(mNextURI);
        dest.writeString(mNextURIMetaData);
        dest.writeString(mPlayMedium);
        dest.writeString(mRecordMedium);
        dest.writeInt(mWriteStatus);
    }

    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        @Override
        public final MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public final MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public byte[] toByteArray() {
        // Writes with flags 0 into a pooled Parcel, copies the marshalled bytes into a new array
        // and recycles the parcel before returning.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        int len = data.length;
        byte[] ret = new byte[len];
        System.arraycopy(data, 0, ret, 0, len);
        parcel.recycle();
        return ret;
    }

    public static MediaInfo blob2MediaInfo(byte[] in) {
        // A null blob returns null; any other array is read as the layout writeToParcel produces,
        // with no check of its format.
        if (in == null) return null;
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(in, 0, in.length);
        // unmarshall leaves the read position at the end, so it is reset to 0 and reading starts
        // at the first field.
        parcel.setDataPosition(0);
        MediaInfo n = new MediaInfo(parcel);
        parcel.recycle();
        return n;
    }

    public int getNrTracks() {
        return mNrTracks;
    }

    public String getMediaDuration() {
        return mMediaDuration;
    }

    public String getCurrentUri() {
        return mCurrentURI;
    }

    public String getCurrentUriMetadata() {
        return mCurrentURIMetaData;
    }

    public String getNextUri() {
        return mNextURI;
    }

    public String getNextUriMetadata() {
        return mNextURIMetaData;
    }

    public String getPlayMedium() {
        return mPlayMedium;
    }

    public String getRecordMedium() {
        return mRecordMedium;
    }

    public int getWriteStatus() {
        return mWriteStatus;
    }
}
