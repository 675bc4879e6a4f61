/*
 * Value object made of an int mode flag and four strings: MAC address, IP address, friendly name
 * and AV client info. The public constructors turn null strings into empty ones, while the setters
 * store whatever they are given. Instances travel in Parcels, and toByteArray and blob2ClientInfo
 * convert them to a byte array and back through a Parcel. writeToParcel and the private Parcel
 * constructor must therefore write and read the same five values in the same order.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ClientInfo
 */
public final class ClientInfo implements Parcelable {
	
	//// Constants
	public static final int REGISTER_MODE_AUTO		= 0; /* Automatic */
	/**
	 * Together with REGISTER_MODE_AUTO above, these are the values for mModeFlag; the no-argument
	 * constructor starts at AUTO (0).
	 */
	public static final int REGISTER_MODE_MANUAL	= 1; /* Manual */
	
	public static final int ACCESS_MODE_ALLOWED		= 0;
	public static final int ACCESS_MODE_PENDING		= 1;
	public static final int ACCESS_MODE_DENIED		= 2;
	public static final int ACCESS_MODE_ALL			= 100;
	
	private static final String TAG = "Huey";
	
	//// Members
	private int mModeFlag;
	private String mMacAddress;
	private String mIpAddress;
	private String mFriendlyName;
	private String mAvClientInfo;

	/**
	 * Default constructor
	 */
	public ClientInfo() {
		mModeFlag = REGISTER_MODE_AUTO;
		mMacAddress = "";
		mIpAddress = "";
		mFriendlyName = "";
		mAvClientInfo = "";
	}

	/**
	 * Constructor
	 * 
	 * @param modeFlag
	 * @param macAddress
	 * @param ipAddress
	 * @param friendlyName
	 * @param avClientInfo
	 */
	public ClientInfo(int modeFlag, 
						String macAddress, String ipAddress,
						String friendlyName, String avClientInfo){
		// Each null string argument is replaced by an empty string, so a freshly constructed
		// instance holds no null string; for example, passing a null MAC address gives
		// getMacAddress() == "".
		mModeFlag 		= modeFlag;
		if(macAddress!=null){
			mMacAddress 	= macAddress;
			} else {
			mMacAddress		= "";
			}
		
		if(ipAddress!=null){
			mIpAddress		= ipAddress;
			} else {
			mIpAddress		= "";
			}
		
		if(friendlyName!=null){
			mFriendlyName	= friendlyName;
			} else {
			mFriendlyName	= "";
			}
		
		if(avClientInfo!=null){
			mAvClientInfo	= avClientInfo;
			} else {
			mAvClientInfo	= "";
			}
	}

	/**
	 * Copy constructor (shallow)
	 * 
	 * @param in
	 */
	public ClientInfo(ClientInfo in) {
		// A null string in the source stays null here, because no empty-string substitution is
		// done.
		mModeFlag		= in.mModeFlag;
		mMacAddress 	= in.mMacAddress;
		mIpAddress		= in.mIpAddress;
		mFriendlyName	= in.mFriendlyName;
		mAvClientInfo	= in.mAvClientInfo;
	}

	/**
	 * Constructor from Parcel
	 * 
	 * @param in
	 */
	private ClientInfo(Parcel in) {
		// Reads in the order writeToParcel writes: one int, then MAC, IP, friendly name and AV
		// info. Changing either side alone shifts every later field.
		mModeFlag 		= in.readInt();
		mMacAddress 	= in.readString();
		mIpAddress		= in.readString();
		mFriendlyName	= in.readString();
		mAvClientInfo	= in.readString();
	}

	/**
	 * Free.
	 */
	private void free() {
		mMacAddress 	= null;
		mIpAddress		= null;
		mFriendlyName	= null;
		mAvClientInfo	= null;
	}

    //// Accessor
    /** Get modeFlag */
        public final int getModeFlag() { 
    	return mModeFlag;
        }
    
    /** Set modeFlag */
        public final void setModeFlag(int modeFlag) { 
    	mModeFlag	= modeFlag; 
        }
        
    /** Get macAddress */
        public final String getMacAddress() { 
    	return mMacAddress;
        }
    
    /** Set macAddress */
        public final void setMacAddress(String macAddress) { 
    	// Stores the value as given, null included; unlike the five-argument constructor, no empty
    	// string is substituted.
    	mMacAddress	= macAddress; 
        }
    
    /** Get ipAddress */
        public final String getIpAddress() { 
    	return mIpAddress;
        }
    
    /** Set ipAddress */
        public final void setIpAddress(String ipAddress) { 
    	mIpAddress	= ipAddress; 
        }
    
    /** Get friendlyName */
        public final String getFriendlyName() { 
    	return mFriendlyName;
        }
    
    /** Set friendlyName */
        public final void setFriendlyName(String friendlyName) { 
    	mFriendlyName	= friendlyName; 
        }
    
    /** Get avClientInfo */
        public final String getAvClientInfo() { 
    	return mAvClientInfo;
        }
    
    /** Set avClientInfo */
        public final void setAvClientInfo(String avClientInfo) { 
    	mAvClientInfo	= avClientInfo; 
        }

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flag) {
		// This order is the format that the Parcel constructor and blob2ClientInfo read back.
		dest.writeInt(mModeFlag);
		dest.writeString(mMacAddress);
		dest.writeString(mIpAddress);
		dest.writeString(mFriendlyName);
		dest.writeString(mAvClientInfo);
	}

	public static final Parcelable.Creator<ClientInfo> CREATOR =
		new Parcelable.Creator<ClientInfo>() {
			@Override
			public ClientInfo createFromParcel(Parcel in) {
				return new ClientInfo(in);
			}
			@Override
			public ClientInfo[] newArray(int size) {
				return new ClientInfo[size];
			}
	};

	/**
	 * Convert instance to byte array
	 * @return byte array converted from instance
	 */
	public byte[] toByteArray() {
		// Writes into a pooled Parcel, copies the marshalled bytes into a new array and recycles
		// the Parcel; the result can be passed to blob2ClientInfo.
		Parcel parcel = Parcel.obtain();
		this.writeToParcel(parcel, 0);
		byte[] data = parcel.marshall();
		int len = data.length;
		byte[] ret = new byte[len];
		System.arraycopy(data, 0, ret, 0, len);
		parcel.recycle();
		return ret;
	}

	/**
	 * Convert byte array to instance
	 * @param in byte array
	 * @return instance
	 */
	public static ClientInfo blob2ClientInfo(byte[] in) {
		// in must not be null, because its length is read directly.
		Parcel parcel = Parcel.obtain();
	    parcel.unmarshall(in, 0, in.length);
	    // unmarshall leaves the read position at the end of the data, so it is rewound to 0 before
	    // the constructor reads the fields back.
	    parcel.setDataPosition(0);
	    ClientInfo n = new ClientInfo(parcel);
	    parcel.recycle();
	    return n;
	}

}
