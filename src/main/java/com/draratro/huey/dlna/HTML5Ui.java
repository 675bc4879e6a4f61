/*
 * Describes an HTML5 UI entry by uuid, name, description, two ints and lists of Icon and Protocol
 * objects, and moves it through a Parcel. writeToParcel writes the strings, then the two ints,
 * then the two lists, and the Parcel constructor reads them in that order. A copy constructor
 * gives a second instance over the same field values.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HTML5Ui implements Parcelable {
	private String uuid;
	private String name;
	private String description;
	private int fork;
	private int lifeTime;
	private List<Icon> iconList;
	private List<Protocol> protocolList;

	public HTML5Ui(String uuid, String name, String description, int fork, int lifeTime, List<Icon> iconList, List<Protocol> protocolList) {
		this.uuid = uuid;
		this.name = name;
		this.description = description;
		this.fork = fork;
		this.lifeTime = lifeTime;
		this.iconList = iconList;
		this.protocolList = protocolList;
	}

	public HTML5Ui(Parcel in) {
		uuid = in.readString();
		name = in.readString();
		description = in.readString();
		fork = in.readInt();
		lifeTime = in.readInt();
		iconList = new ArrayList<Icon>();
		// Lists are filled into new ArrayLists using the element class loaders, so a null list on
		// the writing side arrives as an empty list.
		in.readList(iconList, Icon.class.getClassLoader());
		protocolList = new ArrayList<Protocol>();
		in.readList(protocolList, Protocol.class.getClassLoader());
	}
	
	public HTML5Ui(HTML5Ui in) {
		uuid = in.uuid;
		name = in.name;
		description = in.description;
		fork = in.fork;
		lifeTime = in.lifeTime;
		// Only the references are copied, so both instances share the same iconList and
		// protocolList objects and a change made through one getter shows in the other.
		iconList = in.iconList;
		protocolList = in.protocolList;
	}

	public static final Parcelable.Creator<HTML5Ui> CREATOR = new Parcelable.Creator<HTML5Ui>() {
		public HTML5Ui createFromParcel(Parcel in) {
			return new HTML5Ui(in);
		}

		public HTML5Ui[] newArray(int size) {
			return new HTML5Ui[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(fork);
		dest.writeInt(lifeTime);
		dest.writeList(iconList);
		dest.writeList(protocolList);
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getFork() {
		return fork;
	}

	public int getLifeTime() {
		return lifeTime;
	}

	public List<Icon> getIconList() {
		return iconList;
	}

	public List<Protocol> getProtocolList() {
		return protocolList;
	}
}
