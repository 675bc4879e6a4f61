/*
 * Parcelable record of a device's UUID, friendly name and list of network interfaces. Fields are
 * written in the order uuid, name, list, and the Parcel constructor reads them back in that order.
 * The list is written with writeList and rebuilt into a new ArrayList, so its elements must be
 * types that Parcel can write.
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
    
    public static final Parcelable.Creator<EmsDeviceInterface> CREATOR 
        = new Parcelable.Creator<EmsDeviceInterface>() {
        public EmsDeviceInterface createFromParcel(Parcel in) {
            return new EmsDeviceInterface(in);
        }
 
        public EmsDeviceInterface[] newArray(int size) {
            return new EmsDeviceInterface[size];
        }
    };
    
    public EmsDeviceInterface(String uuid, String friendly_name, List<EmsNetworkInterface> nw_if_list){
    	this.uuid = uuid;
    	this.friendlyName = friendly_name;
        this.nwIfList = nw_if_list;
    }
    
    public EmsDeviceInterface(Parcel in){
        uuid = in.readString();
        friendlyName = in.readString();

        nwIfList = new ArrayList<EmsNetworkInterface>();
        // readList appends into the list it is given, and the class loader of EmsNetworkInterface
        // lets it resolve the Parcelable element classes.
        in.readList(nwIfList, EmsNetworkInterface.class.getClassLoader());
    }
    
    public int describeContents(){
        return 0;
    }
    
    public void writeToParcel(Parcel dest, int flag){
    	
        dest.writeString(uuid);
        dest.writeString(friendlyName);
        dest.writeList(nwIfList);
    }
    /**
     *@return UUID of the device
     */
    public String getUuid(){
        return uuid;
    }

    public String getFriendlyName(){
        return friendlyName;
    }

    /**
     * Returns the stored list itself, not a copy, so changes by the caller reach this object.
     */
    public List<EmsNetworkInterface> getNwIfList(){
        return nwIfList;
    }
}
