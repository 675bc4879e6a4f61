/*
 * Describes one protocol entry: a short name, a protocol-info string and an optional URL list,
 * carried in a Parcel. The parcel holds the two strings, then nUrls, then the array only when
 * nUrls is positive. The Parcel constructor reads them back in that same order.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class Protocol implements Parcelable {
    private String shortName;
    private String protocolInfo;
    private String[] urlList;
    /**
     * Equals urlList.length, or 0 when urlList is null, and decides whether the array is written
     * to or read from the parcel.
     */
    private int nUrls;

    public static final Parcelable.Creator<Protocol> CREATOR =
            new Parcelable.Creator<Protocol>() {
                public Protocol createFromParcel(Parcel in) {
                    return new Protocol(in);
                }

                public Protocol[] newArray(int size) {
                    return new Protocol[size];
                }
            };

    /**
     * Keeps the caller's array as given rather than copying it.
     */
    public Protocol(String shortName, String protocolInfo, String[] urlList) {
        this.shortName = shortName;
        this.protocolInfo = protocolInfo;
        this.urlList = urlList;

        if (urlList != null) {
            this.nUrls = urlList.length;
        } else {
            this.nUrls = 0;
        }
    }

    public Protocol(Parcel in) {
        shortName = in.readString();
        protocolInfo = in.readString();
        nUrls = in.readInt();
        // A count of zero or less leaves a null list and a count of 0, matching a writer that
        // skipped the array.
        if (nUrls > 0) {
            urlList = new String[nUrls];
            in.readStringArray(urlList);
        } else {
            nUrls = 0;
            urlList = null;
        }
    }

    /**
     * Shares the source's urlList array and recomputes nUrls from it.
     */
    public Protocol(Protocol in) {
        this.shortName = in.shortName;
        this.protocolInfo = in.protocolInfo;
        this.urlList = in.urlList;
        if (urlList != null) {
            this.nUrls = urlList.length;
        } else {
            this.nUrls = 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shortName);
        dest.writeString(protocolInfo);
        dest.writeInt(nUrls);
        if (nUrls > 0) {
            dest.writeStringArray(urlList);
        }
    }

    public String getShortName() {
        return this.shortName;
    }

    public String getProtocolInfo() {
        return this.protocolInfo;
    }

    public String[] getUrlList() {
        return this.urlList;
    }
}
