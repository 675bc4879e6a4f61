/*
 * Parcelable pair of an IPv4 and an IPv6 address string, written and read back in that order.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class EmsAssociatedIpAddresses implements Parcelable {
    private String ipv4Addr;
    private String ipv6Addr;

    public static final Creator<EmsAssociatedIpAddresses> CREATOR =
        new Creator<EmsAssociatedIpAddresses>() {
            @Override
            public EmsAssociatedIpAddresses createFromParcel(Parcel in) {
                return new EmsAssociatedIpAddresses(in);
            }

            @Override
            public EmsAssociatedIpAddresses[] newArray(int size) {
                return new EmsAssociatedIpAddresses[size];
            }
        };

    public EmsAssociatedIpAddresses(
            String ipv4Addr,
            String ipv6Addr) {
        this.ipv4Addr = ipv4Addr;
        this.ipv6Addr = ipv6Addr;
    }

    /**
     * Reads ipv4Addr and then ipv6Addr, the same order writeToParcel writes them; swapping either
     * side would swap the two addresses.
     */
    public EmsAssociatedIpAddresses(Parcel in) {
        ipv4Addr = in.readString();
        ipv6Addr = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Either string may be null, and it comes back null when read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ipv4Addr);
        dest.writeString(ipv6Addr);
    }

    public String getIpv4Addr() {
        return ipv4Addr;
    }

    public String getIpv6Addr() {
        return ipv6Addr;
    }
}
