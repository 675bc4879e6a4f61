/*
 * Carries two lists of EmsDeviceInterface entries, a plain one and a proxied one, across a Parcel.
 * writeToParcel writes the plain list and then the proxied list, and the Parcel constructor reads
 * them back in that same order into fresh ArrayLists.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EmsInterfaceInfo implements Parcelable {
	private List<EmsDeviceInterface> nwIfInfoList;
	private List<EmsDeviceInterface> proxiedNwIfoList;
	
	public EmsInterfaceInfo(List<EmsDeviceInterface> nwIfInfoList, List<EmsDeviceInterface> proxiedNwIfoList) {
		this.nwIfInfoList = nwIfInfoList;
		this.proxiedNwIfoList = proxiedNwIfoList;
	}

	/**
	 * Both lists are rebuilt as new ArrayLists, so a null list written by writeList comes back as
	 * an empty list rather than null.
	 */
	public EmsInterfaceInfo(Parcel in) {
		nwIfInfoList = new ArrayList<EmsDeviceInterface>();
		in.readList(nwIfInfoList, EmsDeviceInterface.class.getClassLoader());
		proxiedNwIfoList = new ArrayList<EmsDeviceInterface>();
		in.readList(proxiedNwIfoList, EmsDeviceInterface.class.getClassLoader());
	}

	public static final Parcelable.Creator<EmsInterfaceInfo> CREATOR = new Parcelable.Creator<EmsInterfaceInfo>() {
		public EmsInterfaceInfo createFromParcel(Parcel in) {
			return new EmsInterfaceInfo(in);
		}
		
		public EmsInterfaceInfo[] newArray(int size) {
			return new EmsInterfaceInfo[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(nwIfInfoList);
		dest.writeList(proxiedNwIfoList);
	}

	/**
	 * Returns the stored list itself, so callers share it with this object.
	 */
	public List<EmsDeviceInterface> getNwIfInfoList() {
		return nwIfInfoList;
	}

	public List<EmsDeviceInterface> getProxiedNwIfoList() {
		return proxiedNwIfoList;
	}
}
