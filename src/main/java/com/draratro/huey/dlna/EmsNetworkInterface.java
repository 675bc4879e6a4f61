/*
 * Describes one network interface by its names, MAC address, type, mode, IP addresses and wake
 * settings, in a form that can cross a Parcel. The three enum fields travel as ordinal ints: the
 * int constructor and writeToParcel map between ints and constants with values() and ordinal(),
 * and the Parcel constructor maps them back with a range check. Fields are written and read in one
 * fixed order that both sides must keep.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.huey.dlna.util.EmsInterfaceType;
import com.draratro.huey.dlna.util.EmsNetworkInterfaceMode;
import com.draratro.huey.dlna.util.EmsWakeSupportedTransport;

public class EmsNetworkInterface implements Parcelable {
	// systemName is the system name of the physical network interface.
	// The descripton contains the implementation specific part of the network interface data.
	// macAddress represents the actually used MAC address.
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

	public EmsNetworkInterface(String systemName,
			String description,
			String macAddress,
			int nwIfType,
			int nwIfMode,
			EmsAssociatedIpAddresses associatedIpAddrs,
			String wakeOnPattern,
			int wakeSupportedTransport,
			int maxWakeOnDelay,
			int dozeDuration) {
		this.systemName = systemName;
		this.description = description;
		this.macAddress = macAddress;
		// The int arguments are used directly as indexes into values(). An int below zero, or one
		// at or past values().length, throws ArrayIndexOutOfBoundsException here, unlike the
		// Parcel path.
		this.nwIfType = EmsInterfaceType.values()[nwIfType];
		this.nwIfMode = EmsNetworkInterfaceMode.values()[nwIfMode];
		this.associatedIpAddrs = associatedIpAddrs;
		this.wakeOnPattern = wakeOnPattern;
		this.wakeSupportedTransport = EmsWakeSupportedTransport.values()[wakeSupportedTransport];
		this.maxWakeOnDelay = maxWakeOnDelay;
		this.dozeDuration = dozeDuration;
	}

	public EmsNetworkInterface(Parcel in) {
		systemName = in.readString();
		description = in.readString();
		macAddress = in.readString();

		// Each enum is read as an ordinal and checked against the current values() length. An
		// out-of-range number, such as 5 against an enum of five constants, falls back to a
		// default constant instead of throwing.
		int tmp = in.readInt();
		if (tmp >= 0 && tmp < EmsInterfaceType.values().length) {
			nwIfType = EmsInterfaceType.values()[tmp];
		} else {
			nwIfType = EmsInterfaceType.TYPE_OTHER;
		}
		
		tmp = in.readInt();
		if (tmp >= 0 && tmp < EmsNetworkInterfaceMode.values().length) {
			nwIfMode = EmsNetworkInterfaceMode.values()[tmp];
		} else {
			nwIfMode = EmsNetworkInterfaceMode.UNIMPLEMENTED;
		}

		// Reads the nested object with the EmsAssociatedIpAddresses class loader, and must line up
		// with the writeParcelable call in writeToParcel.
		associatedIpAddrs = in.readParcelable(EmsAssociatedIpAddresses.class.getClassLoader());
		wakeOnPattern = in.readString();

		tmp = in.readInt();
		if (tmp >= 0 && tmp < EmsWakeSupportedTransport.values().length) {
			wakeSupportedTransport = EmsWakeSupportedTransport.values()[tmp];
		} else {
			wakeSupportedTransport = EmsWakeSupportedTransport.OTHER;
		}

		maxWakeOnDelay = in.readInt();
		dozeDuration = in.readInt();
	}

	public static final Parcelable.Creator<EmsNetworkInterface> CREATOR = new Parcelable.Creator<EmsNetworkInterface>() {
		public EmsNetworkInterface createFromParcel(Parcel in) {
			return new EmsNetworkInterface(in);
		}

		public EmsNetworkInterface[] newArray(int size) {
			return new EmsNetworkInterface[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the Parcel constructor field for field. Moving or adding a write
	 * without the matching read shifts every later value.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(systemName);
		dest.writeString(description);
		dest.writeString(macAddress);
		dest.writeInt(nwIfType.ordinal());
		dest.writeInt(nwIfMode.ordinal());
		dest.writeParcelable(associatedIpAddrs, flags);
		dest.writeString(wakeOnPattern);
		dest.writeInt(wakeSupportedTransport.ordinal());
		dest.writeInt(maxWakeOnDelay);
		dest.writeInt(dozeDuration);
	}

	public String getSystemName() {
		return systemName;
	}

	public String getDescription() {
		return description;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public EmsInterfaceType getNwIfType() {
		return nwIfType;
	}

	public EmsNetworkInterfaceMode getNwIfMode() {
		return nwIfMode;
	}

	public EmsAssociatedIpAddresses getAssociatedIpAddrs() {
		return associatedIpAddrs;
	}

	public String getWakeOnPattern() {
		return wakeOnPattern;
	}

	public EmsWakeSupportedTransport getWakeSupportedTransport() {
		return wakeSupportedTransport;
	}

	public int getMaxWakeOnDelay() {
		return maxWakeOnDelay;
	}

	public int getDozeDuration() {
		return dozeDuration;
	}
}
