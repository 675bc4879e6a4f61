/*
 * Parcelable pairing of an int maxHoldUI with a list of Protocol objects. writeToParcel writes the
 * int first and then the list. The Parcel constructor reads them back in that order, rebuilding
 * the list with Protocol's class loader. toByteArray and blob2DeviceProfile convert an instance to
 * bytes and back through a Parcel.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DeviceProfile implements Parcelable {

	private int maxHoldUI;

	private List<Protocol> protocolList;
	public static final Parcelable.Creator<DeviceProfile> CREATOR = new Parcelable.Creator<DeviceProfile>() {

		@Override
		public DeviceProfile createFromParcel(Parcel in) {
			return new DeviceProfile(in);
		}

		@Override
		public DeviceProfile[] newArray(int size) {
			return new DeviceProfile[size];
		}
	};

	public DeviceProfile(int maxHoldUI, List<Protocol> protocolList) {
		this.maxHoldUI = maxHoldUI;
		// The list reference is kept, not copied, so later changes to the caller's list show in
		// this profile.
		this.protocolList = protocolList;
		return;
	}

	public DeviceProfile(Parcel in) {
		maxHoldUI = in.readInt();
		protocolList = new ArrayList<Protocol>();
		in.readList(protocolList, Protocol.class.getClassLoader());
		return;
	}
	
	public DeviceProfile(DeviceProfile in) {
		maxHoldUI = in.maxHoldUI;
		// Both profiles share the same List object, so adding to one profile's list changes the
		// other.
		protocolList = in.protocolList;
		return;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(maxHoldUI);
		dest.writeList(protocolList);
		return;
	}

	public byte[] toByteArray() {
		Parcel parcel = Parcel.obtain();
		this.writeToParcel(parcel, 0);
		byte[] data = parcel.marshall();
		int len = data.length;
		byte[] ret = new byte[len];
		System.arraycopy(data, 0, ret, 0, len);
		parcel.recycle();
		return ret;
	}

	public static DeviceProfile blob2DeviceProfile(byte[] in) {

		// A null array yields null rather than a profile.
		if (in == null)
			return null;

		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(in, 0, in.length);
		// Rewinds so that the constructor reads from the start of the unmarshalled data.
		parcel.setDataPosition(0);
		DeviceProfile n = new DeviceProfile(parcel);
		parcel.recycle();

		return n;
	}

	public int getMaxHoldUI() {
		return maxHoldUI;
	}

	public List<Protocol> getProtocolList() {
		return protocolList;
	}
}
