/*
 * Parcelable record of a device's uuid, friendly name and list of EmsNetworkInterface entries.
 * writeToParcel writes the two strings, then the list, and the Parcel constructor reads them back
 * in that order into a new ArrayList.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EmsDeviceInterface implements Parcelable {
    private String uuid;
    private String friendlyName;
    private List<EmsNetworkInterface> nwIfList;

    public static final Creator<EmsDeviceInterface> CREATOR =
        new Creator<EmsDeviceInterface>() {
            @Override
            public EmsDeviceInterface createFromParcel(Parcel in) {
                return new EmsDeviceInterface(in);
            }

            @Override
            public EmsDeviceInterface[] newArray(int size) {
                return new EmsDeviceInterface[size];
            }
        };

    public EmsDeviceInterface(
            String uuid,
            String friendlyName,
            List<EmsNetworkInterface> nwIfList) {
        this.uuid = uuid;
        this.friendlyName = friendlyName;
        this.nwIfList = nwIfList;
    }

    /**
     * The list is read with EmsNetworkInterface's class loader so its elements can be recreated; a
     * list written as null comes back as an empty list, not null.
     */
    public EmsDeviceInterface(Parcel in) {
        uuid = in.readString();
        friendlyName = in.readString();
        nwIfList = new ArrayList<EmsNetworkInterface>();
        in.readList(nwIfList, EmsNetworkInterface.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match the Parcel constructor; writeList writes each list element as a
     * Parcel value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(friendlyName);
        dest.writeList(nwIfList);
    }

    public String getUuid() {
        return uuid;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * Returns the list the object holds, so changes made through it change this object.
     */
    public List<EmsNetworkInterface> getNwIfList() {
        return nwIfList;
    }
}
