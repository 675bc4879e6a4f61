/*
 * Parcelable pair of an IPv4 and an IPv6 address string. writeToParcel writes IPv4 then IPv6, and
 * the Parcel constructor reads them back in that order, so the two must change together. Either
 * string may be null, because Parcel string writing accepts null.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class EmsAssociatedIpAddresses implements Parcelable {
    private String ipv4Addr;
    private String ipv6Addr;
    
    /**
     * Android's Parcelable machinery looks up this CREATOR field to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<EmsAssociatedIpAddresses> CREATOR 
        = new Parcelable.Creator<EmsAssociatedIpAddresses>() {
        public EmsAssociatedIpAddresses createFromParcel(Parcel in) {
            return new EmsAssociatedIpAddresses(in);
        }
 
        public EmsAssociatedIpAddresses[] newArray(int size) {
            return new EmsAssociatedIpAddresses[size];
        }
    };
    
    public EmsAssociatedIpAddresses(String ip4_addr, String ip6_addr){
    	ipv4Addr = ip4_addr;
    	ipv6Addr = ip6_addr;
    }
    
    public EmsAssociatedIpAddresses(Parcel in){
        ipv4Addr = in.readString();
        ipv6Addr = in.readString();
    }
    
    public int describeContents(){
        return 0;
    }
    
    public void writeToParcel(Parcel dest, int flag){
    	
        dest.writeString(ipv4Addr);
        dest.writeString(ipv6Addr);
    }

    /**
     *@return IPv4 address
     */
    public String getIpv4Addr(){
        return ipv4Addr;
    }

    /**
     *@return IPv6 address
     */
    public String getIpv6Addr(){
        return ipv6Addr;
    }
}
