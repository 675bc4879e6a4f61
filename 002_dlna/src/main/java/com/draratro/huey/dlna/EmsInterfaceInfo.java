/*
 * Parcelable holder of two lists of EmsDeviceInterface: the plain interface info list and the
 * proxied one. writeToParcel writes the plain list before the proxied list, and the Parcel
 * constructor reads them back in that order into two new ArrayLists, so the order is what keeps
 * the two lists apart.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EmsInterfaceInfo implements Parcelable {
    private List<EmsDeviceInterface> nwIfInfoList;
    private List<EmsDeviceInterface> proxiedNwIfoList;

    public static final Creator<EmsInterfaceInfo> CREATOR =
        new Creator<EmsInterfaceInfo>() {
            @Override
            public EmsInterfaceInfo createFromParcel(Parcel in) {
                return new EmsInterfaceInfo(in);
            }

            @Override
            public EmsInterfaceInfo[] newArray(int size) {
                return new EmsInterfaceInfo[size];
            }
        };

    public EmsInterfaceInfo(
            List<EmsDeviceInterface> nwIfInfoList,
            List<EmsDeviceInterface> proxiedNwIfoList) {
        this.nwIfInfoList = nwIfInfoList;
        this.proxiedNwIfoList = proxiedNwIfoList;
    }

    /**
     * Both lists use EmsDeviceInterface's class loader so their elements can be rebuilt; a list
     * written as null is read back as an empty list.
     */
    public EmsInterfaceInfo(Parcel in) {
        nwIfInfoList = new ArrayList<EmsDeviceInterface>();
        in.readList(nwIfInfoList, EmsDeviceInterface.class.getClassLoader());
        proxiedNwIfoList = new ArrayList<EmsDeviceInterface>();
        in.readList(proxiedNwIfoList, EmsDeviceInterface.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The plain list must come first to match the constructor; writing them the other way round
     * would swap the two lists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(nwIfInfoList);
        dest.writeList(proxiedNwIfoList);
    }

    public List<EmsDeviceInterface> getNwIfInfoList() {
        return nwIfInfoList;
    }

    public List<EmsDeviceInterface> getProxiedNwIfoList() {
        return proxiedNwIfoList;
    }
}
