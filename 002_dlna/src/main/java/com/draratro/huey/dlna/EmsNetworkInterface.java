package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.huey.dlna.util.EmsInterfaceType;
import com.draratro.huey.dlna.util.EmsNetworkInterfaceMode;
import com.draratro.huey.dlna.util.EmsWakeSupportedTransport;

/**
 * Parcelable description of one network interface. The three enum fields cross the parcel as
 * ordinals, so the constant order of each enum is part of the parcel format.
 */
public class EmsNetworkInterface implements Parcelable {
    private String systemName;
    private String description;
    private String macAddress;
    private EmsInterfaceType nwIfType;
    private EmsNetworkInterfaceMode nwIfMode;
    private EmsAssociatedIpAddresses associatedIpAddrs;
    private String wakeOnPattern;
    private EmsWakeSupportedTransport wakeSupportedTransport;
    private int maxWakeOnDelay;
    private int dozeDuration;

    public EmsNetworkInterface(String systemName, String description, String macAddress,
            int nwIfType, int nwIfMode, EmsAssociatedIpAddresses associatedIpAddrs,
            String wakeOnPattern, int wakeSupportedTransport, int maxWakeOnDelay, int dozeDuration) {
        this.systemName = systemName;
        this.description = description;
        this.macAddress = macAddress;
        // Each int is used directly as an ordinal. A value outside 0..values().length-1 throws
        // ArrayIndexOutOfBoundsException here, unlike the Parcel constructor, which falls back to
        // a default.
        this.nwIfType = EmsInterfaceType.values()[nwIfType];
        this.nwIfMode = EmsNetworkInterfaceMode.values()[nwIfMode];
        this.associatedIpAddrs = associatedIpAddrs;
        this.wakeOnPattern = wakeOnPattern;
        this.wakeSupportedTransport = EmsWakeSupportedTransport.values()[wakeSupportedTransport];
        this.maxWakeOnDelay = maxWakeOnDelay;
        this.dozeDuration = dozeDuration;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field needs the same change in both methods.
     */
    public EmsNetworkInterface(Parcel in) {
        this.systemName = in.readString();
        this.description = in.readString();
        this.macAddress = in.readString();
        // An ordinal that is negative or at least values().length maps to TYPE_OTHER instead of
        // throwing. The mode and transport reads below follow the same pattern.
        int tmp = in.readInt();
        if (tmp >= 0 && tmp < EmsInterfaceType.values().length) {
            this.nwIfType = EmsInterfaceType.values()[tmp];
        } else {
            this.nwIfType = EmsInterfaceType.TYPE_OTHER;
        }
        tmp = in.readInt();
        if (tmp >= 0 && tmp < EmsNetworkInterfaceMode.values().length) {
            this.nwIfMode = EmsNetworkInterfaceMode.values()[tmp];
        } else {
            this.nwIfMode = EmsNetworkInterfaceMode.UNIMPLEMENTED;
        }
        // The EmsAssociatedIpAddresses class loader is passed so the nested Parcelable class can
        // be resolved when it is read back.
        this.associatedIpAddrs = in.readParcelable(EmsAssociatedIpAddresses.class.getClassLoader());
        this.wakeOnPattern = in.readString();
        tmp = in.readInt();
        if (tmp >= 0 && tmp < EmsWakeSupportedTransport.values().length) {
            this.wakeSupportedTransport = EmsWakeSupportedTransport.values()[tmp];
        } else {
            this.wakeSupportedTransport = EmsWakeSupportedTransport.OTHER;
        }
        this.maxWakeOnDelay = in.readInt();
        this.dozeDuration = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(systemName);
        dest.writeString(description);
        dest.writeString(macAddress);
        // Writes ordinals, not names. Reordering enum constants changes the meaning of values that
        // are already parceled.
        dest.writeInt(nwIfType.ordinal());
        dest.writeInt(nwIfMode.ordinal());
        dest.writeParcelable(associatedIpAddrs, flags);
        dest.writeString(wakeOnPattern);
        dest.writeInt(wakeSupportedTransport.ordinal());
        dest.writeInt(maxWakeOnDelay);
        dest.writeInt(dozeDuration);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<EmsNetworkInterface> CREATOR = new Creator<EmsNetworkInterface>() {

        @Override
        public EmsNetworkInterface createFromParcel(Parcel in) {
            return new EmsNetworkInterface(in);
        }

        @Override
        public EmsNetworkInterface[] newArray(int size) {
            return new EmsNetworkInterface[size];
        }

    };

    /**
     * Returns system name in string.
     * 
     * @return systemName system name in string
     */
    public String getSystemName() {
        return systemName;
    }

    /**
     * Returns description in string.
     * 
     * @return description description in string
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns MAC address in string.
     * 
     * @return macAddress MAC address in string
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Returns network interface type by enum.
     * 
     * @return nwIfType network interface type
     */
    public EmsInterfaceType getNwIfType() {
        return nwIfType;
    }

    /**
     * Returns network interface mode by enum.
     * 
     * @return nwIfMode network interface mode
     */
    public EmsNetworkInterfaceMode getNwIfMode() {
        return nwIfMode;
    }

    /**
     * Returns associated IP addresses by EmsAssociatedIpAddresses.
     * 
     * @return associatedIpAddrs the associated IP addresses
     */
    public EmsAssociatedIpAddresses getAssociatedIpAddrs() {
        return associatedIpAddrs;
    }

    /**
     * Returns WakeOnPattern in string.
     * 
     * @return wakeOnPattern WakeOnPattern in string
     */
    public String getWakeOnPattern() {
        return wakeOnPattern;
    }

    /**
     * Returns wake supported transport by enum.
     * 
     * @return wakeSupportedTransport wake supported transport
     */
    public EmsWakeSupportedTransport getWakeSupportedTransport() {
        return wakeSupportedTransport;
    }

    /**
     * Returns maximum WOL delay time.
     * 
     * @return maxWakeOnDelay Maximum WOL delay time
     */
    public int getMaxWakeOnDelay() {
        return maxWakeOnDelay;
    }

    /**
     * Returns doze duration.
     * 
     * @return dozeDuration doze duration
     */
    public int getDozeDuration() {
        return dozeDuration;
    }
}
