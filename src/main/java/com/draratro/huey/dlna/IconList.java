/*
 * Holds icon descriptions as parallel arrays, in which index n of width, height, depth, mimetype
 * and url describes one icon and nIconList is their shared length. A list is carried in a Parcel
 * or as a byte blob. toByteArray marshalls the output of writeToParcel, and blob2IconList
 * unmarshalls it and rebuilds the list through the Parcel constructor, so both must keep the same
 * field order.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class IconList implements Parcelable {

    private int nIconList;
    private int[] width;
    private int[] height;
    private int[] depth;
    private String[] mimetype;
    private String[] url;

    /* package */IconList() {
        nIconList = 0;
        width = new int[0];
        height = new int[0];
        depth = new int[0];
        mimetype = new String[0];
        url = new String[0];
    }

    /* package */IconList(IconList in) {
        nIconList = in.nIconList;
        width = new int[nIconList];
        height = new int[nIconList];
        depth = new int[nIconList];
        mimetype = new String[nIconList];
        url = new String[nIconList];
        // Copies element by element into fresh arrays, so later changes to either list do not
        // affect the other.
        for (int i = 0; i < nIconList; i++) {
            width[i] = in.width[i];
            height[i] = in.height[i];
            depth[i] = in.depth[i];
            mimetype[i] = new String(in.mimetype[i]);
            url[i] = new String(in.url[i]);
        }
    }

    /**
     * Reads the count first to size each array, then fills the arrays in the order writeToParcel
     * wrote them.
     */
    private IconList(Parcel in) {
        nIconList = in.readInt();
        width = new int[nIconList];
        in.readIntArray(width);
        height = new int[nIconList];
        in.readIntArray(height);
        depth = new int[nIconList];
        in.readIntArray(depth);
        mimetype = new String[nIconList];
        in.readStringArray(mimetype);
        url = new String[nIconList];
        in.readStringArray(url);
    }

    /* package */void free() {
        // After free the getters throw NullPointerException, so free must be the last call made on
        // the list.
        width = null;
        height = null;
        depth = null;
        for (int i = 0; i < nIconList; i++) {
            mimetype[i] = null;
            url[i] = null;
        }
        mimetype = null;
        url = null;
    }

    public final int getCount() {
        return nIconList;
    }

    /**
     * The getters do no bounds checking; n must lie between 0 and getCount()-1, or the array
     * access throws.
     */
    public final int getWidth(int n) {
        return width[n];
    }

    public final int getHeight(int n) {
        return height[n];
    }

    public final int getDepth(int n) {
        return depth[n];
    }

    public final String getMimetype(int n) {
        return mimetype[n];
    }

    public final String getUrl(int n) {
        return url[n];
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nIconList);
        dest.writeIntArray(width);
        dest.writeIntArray(height);
        dest.writeIntArray(depth);
        dest.writeStringArray(mimetype);
        dest.writeStringArray(url);
    }

    public static final Parcelable.Creator<IconList> CREATOR = new Parcelable.Creator<IconList>() {
        @Override
        public IconList createFromParcel(Parcel in) {
            return new IconList(in);
        }

        @Override
        public IconList[] newArray(int size) {
            return new IconList[size];
        }
    };

    public final int describeContents() {
        return 0;
    }

    public byte[] toByteArray() {
        // Uses a pooled Parcel, and recycles it once the bytes have been copied into the returned
        // array.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        int len = data.length;
        byte[] ret = new byte[len];
        System.arraycopy(data, 0, ret, 0, len);
        parcel.recycle();
        return ret;
    }

    public static IconList blob2IconList(byte[] in) {
        if (in == null) return null;
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(in, 0, in.length);
        // unmarshall leaves the read position at the end of the data, so it is reset to 0 before
        // the constructor reads the count.
        parcel.setDataPosition(0);
        IconList n = new IconList(parcel);
        parcel.recycle();
        return n;
    }

}
