package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable description of an HTML5 UI: identity strings, two ints, and lists of Icon and
 * Protocol elements.
 */
public class HTML5Ui implements Parcelable {
    private String uuid;
    private String name;
    private String description;
    private int fork;
    private int lifeTime;
    private List<Icon> iconList;
    private List<Protocol> protocolList;

    public HTML5Ui(String uuid, String name, String description, int fork, int lifeTime,
            List<Icon> iconList, List<Protocol> protocolList) {
        this.uuid = uuid;
        this.name = name;
        this.description = description;
        this.fork = fork;
        this.lifeTime = lifeTime;
        this.iconList = iconList;
        this.protocolList = protocolList;
    }

    /**
     * Reads in the same order as writeToParcel. Both lists are allocated here before readList
     * fills them, so they are never null after unparceling.
     */
    public HTML5Ui(Parcel in) {
        this.uuid = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.fork = in.readInt();
        this.lifeTime = in.readInt();
        this.iconList = new ArrayList<Icon>();
        // Icon's class loader lets readList resolve the Icon element class.
        in.readList(this.iconList, Icon.class.getClassLoader());
        this.protocolList = new ArrayList<Protocol>();
        in.readList(this.protocolList, Protocol.class.getClassLoader());
    }

    /**
     * Shallow copy. The icon and protocol List instances are shared, so changes made to a list
     * through either object show in both.
     */
    public HTML5Ui(HTML5Ui in) {
        this.uuid = in.uuid;
        this.name = in.name;
        this.description = in.description;
        this.fork = in.fork;
        this.lifeTime = in.lifeTime;
        this.iconList = in.iconList;
        this.protocolList = in.protocolList;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(fork);
        dest.writeInt(lifeTime);
        // writeList writes each element with writeValue, so every element must be a type that
        // Parcel can write.
        dest.writeList(iconList);
        dest.writeList(protocolList);
    }

    public static final Parcelable.Creator<HTML5Ui> CREATOR = new Creator<HTML5Ui>() {

        @Override
        public HTML5Ui createFromParcel(Parcel in) {
            return new HTML5Ui(in);
        }

        @Override
        public HTML5Ui[] newArray(int size) {
            return new HTML5Ui[size];
        }

    };

    /**
     * Returns HTML5Ui UUID.
     * 
     * @return uuid the HTML5Ui UUID
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Returns HTML5Ui name.
     * 
     * @return name the HTML5Ui name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns HTML5Ui description.
     * 
     * @return description the HTML5Ui description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns fork number in integer.
     * 
     * @return fork the fork number
     */
    public int getFork() {
        return fork;
    }

    /**
     * Returns lifeTime number in integer.
     * 
     * @return lifeTime the lifeTime number
     */
    public int getLifeTime() {
        return lifeTime;
    }

    /**
     * Returns HTML5Ui icon's information by List of Icon.
     * 
     * @return iconList the List of Icon
     */
    public List<Icon> getIconList() {
        return iconList;
    }

    /**
     * Returns List of Protocol.
     * 
     * @return protocolList the List of Protocol
     */
    public List<Protocol> getProtocolList() {
        return protocolList;
    }
}
