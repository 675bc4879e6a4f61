/*
 * Holds three string lists for a renderer (media it can play, media it can record, recording
 * quality modes) and turns them into Parcel bytes and back. writeToParcel puts the three counts
 * first and then the arrays, and the Parcel constructor reads the same order into arrays pre-sized
 * from those counts. toByteArray and blob2DmrDeviceCapabilities wrap that layout in a byte array,
 * so one side's output is the other's input.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class DmrDeviceCapabilities implements Parcelable {
    private String[] playMedia;
    private String[] recMedia;
    private String[] recQualityModes;

    /* Constructor */
    DmrDeviceCapabilities() {
        playMedia = new String[0];
        recMedia = new String[0];
        recQualityModes = new String[0];
    }

    /**
     * Deep copy: new arrays of the same lengths, each element copied with new String; a null
     * element in the source throws NullPointerException.
     */
    DmrDeviceCapabilities(DmrDeviceCapabilities cap) {
        int i = 0;

        playMedia = new String[cap.getPlayMedia().length];
        recMedia = new String[cap.getRecMedia().length];
        recQualityModes = new String[cap.getRecQualityModes().length];

        for (i = 0; i < cap.getPlayMedia().length; i++) {
            playMedia[i] = new String(cap.getPlayMedia()[i]);
        }

        for (i = 0; i < cap.getRecMedia().length; i++) {
            recMedia[i] = new String(cap.getRecMedia()[i]);
        }

        for (i = 0; i < cap.getRecQualityModes().length; i++) {
            recQualityModes[i] = new String(cap.getRecQualityModes()[i]);
        }
    }

    /**
     * Reads the three counts first to size the arrays, because readStringArray fills an array
     * whose length must match the stored one. For example, 2 play media, 0 record media and 1 mode
     * are read as 2, 0, 1, then the arrays.
     */
    private DmrDeviceCapabilities(Parcel in) {
        int len1 = in.readInt();
        int len2 = in.readInt();
        int len3 = in.readInt();

        playMedia = new String[len1];
        recMedia = new String[len2];
        recQualityModes = new String[len3];

        in.readStringArray(playMedia);
        in.readStringArray(recMedia);
        in.readStringArray(recQualityModes);
    }

    /* free the allocated resources */
    void free() {
        int i;

        for (i = 0; i < playMedia.length; i++) {
            playMedia[i] = null;
        }
        playMedia = null;

        for (i = 0; i < recMedia.length; i++) {
            recMedia[i] = null;
        }
        recMedia = null;

        for (i = 0; i < recQualityModes.length; i++) {
            recQualityModes[i] = null;
        }
        recQualityModes = null;
    }

    public int describeContents() {
        // no descriptor
        return 0;
    }

    /**
     * The order (three lengths, then play, record and quality arrays) must stay in step with the
     * Parcel constructor.
     */
    public final void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(playMedia.length);
        dest.writeInt(recMedia.length);
        dest.writeInt(recQualityModes.length);

        dest.writeStringArray(playMedia);
        dest.writeStringArray(recMedia);
        dest.writeStringArray(recQualityModes);
    }

    public static final Parcelable.Creator<DmrDeviceCapabilities> CREATOR
        = new Parcelable.Creator<DmrDeviceCapabilities>() {
            public final DmrDeviceCapabilities createFromParcel(Parcel in) {
            return new DmrDeviceCapabilities(in);
        }

        public final DmrDeviceCapabilities[] newArray(int size) {
            return new DmrDeviceCapabilities[size];
        }
    };

    /**
     * Marshals into a pooled Parcel and copies the bytes into a new array before recycle returns
     * the Parcel to the pool.
     */
    public byte[] toByteArray() {
        Parcel mParcel = Parcel.obtain();
        writeToParcel(mParcel, 0);

        byte[] temp = mParcel.marshall();
        int len = temp.length;
        byte[] ret = new byte[len];

        System.arraycopy(temp, 0, ret, 0, len);
        mParcel.recycle();
        return ret;
    }

    /**
     * Expects bytes produced by toByteArray; the position is reset to 0 after unmarshall so
     * reading starts at the first count.
     */
    public static DmrDeviceCapabilities blob2DmrDeviceCapabilities(byte in[]) {
        Parcel mParcel = Parcel.obtain();
        mParcel.unmarshall(in, 0, in.length);
        mParcel.setDataPosition(0);
        DmrDeviceCapabilities n = new DmrDeviceCapabilities(mParcel);
        mParcel.recycle();
        return n;
    }

    public String[] getPlayMedia() {
        return playMedia;
    }

    public String[] getRecMedia() {
        return recMedia;
    }

    public String[] getRecQualityModes() {
        return recQualityModes;
    }
}
