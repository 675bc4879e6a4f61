/*
 * Parcelable description of one icon: its MIME type, size, depth and a list of URLs. The URL count
 * comes from the array and is written to the parcel before the array. The reader takes the count
 * first, which tells it whether any array data follows.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class Icon implements Parcelable {
    private String mimeType;
    private int width;
    private int height;
    private int depth;
    private String[] urlList;
    /**
     * Equals urlList.length, or 0 when urlList is null; the parcel layout depends on this value.
     */
    private int nUrls;

    public Icon(String mimeType, int width, int height, int depth, String[] urlList) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.urlList = urlList;
        if(urlList != null) {
            nUrls = urlList.length;
        } else {
            nUrls = 0;
        }
    }

    public Icon(Parcel in) {
        mimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
        depth = in.readInt();
        nUrls = in.readInt();
        // An empty array is written as count 0 with no array data after it, so it comes back as
        // null.
        if(nUrls > 0) {
            urlList = new String[nUrls];
            in.readStringArray(urlList);
        } else {
            nUrls = 0;
            urlList = null;
        }
    }

    public Icon(Icon in) {
        mimeType = in.mimeType;
        width = in.width;
        height = in.height;
        depth = in.depth;
        // The URL array is shared with the source and not copied, so changes to its elements show
        // in both icons.
        urlList = in.urlList;
        if(urlList != null) {
            nUrls = in.urlList.length;
        } else {
            nUrls = 0;
        }
    }

    public String getMimeType() {
        return mimeType;
    }
    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
    public int getDepth() {
        return depth;
    }
    public String[] getUrlList() {
        return urlList;
    }

    public static final Parcelable.Creator<Icon> CREATOR = new Parcelable.Creator<Icon>() {
        @Override
        public Icon createFromParcel(Parcel in) {
            return new Icon(in);
        }
        @Override
        public Icon[] newArray(int size) {
            return new Icon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(depth);
        dest.writeInt(nUrls);
        // The field order here must match the Parcel constructor exactly; the array is written
        // only when nUrls is positive.
        if(nUrls > 0) {
            dest.writeStringArray(urlList);
        }
    }
}
