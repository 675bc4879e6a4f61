package com.draratro.huey.dlna;

/**
 * Describes one incoming access, from both the client's and the server's side.
 */
class HueyNacAccessCheckInfo {
	private static final String TAG = "Huey";

	private String mClientMacAddress;  // MAC address of client device
	private String mClientIpAddress;   // IP address of client device
	private int mClientPort;           // Port num of client device 
	private String mMethod;            // HTTP access method
	private String mURI;               // Request URI
	private String mLocalIpAddress;    // IP address of server device
	private int mLocalPort;            // Port num of server device
	private boolean mAccessFromLocal;  // Whether the access comes from the local side
	private String mAvClientInfo;
	private String mPhysicalUnitInfo;
	
	/**
	 * Every string starts as an empty string rather than null, ports start at 0, and access is
	 * assumed not local.
	 */
	public HueyNacAccessCheckInfo() {
		mClientMacAddress = new String("");
		mClientIpAddress = new String("");
		mClientPort = 0;
		mMethod = new String("");
		mURI = new String("");
		mLocalIpAddress = new String("");
		mLocalPort = 0;
		mAccessFromLocal = false;
		mAvClientInfo = new String("");
		mPhysicalUnitInfo = new String("");
	}

	public final String getClientMacAddress() {
		return mClientMacAddress;
	}

	public final String getClientIpAddress() {
		return mClientIpAddress;
	}

	public final int getClientPort() {
		return mClientPort;
	}

	public final String getMethod() {
		return mMethod;
	}

	public final String getURI() {
		return mURI;
	}

	public final String getLocalIpAddress() {
		return mLocalIpAddress;
	}

	public final int getLocalPort() {
		return mLocalPort;
	}

	public final boolean isAccessFromLocal() {
		return mAccessFromLocal;
	}

	public final String getAvClientInfo() {
		return mAvClientInfo;
	}

	public final String getPhysicalUnitInfo() {
		return mPhysicalUnitInfo;
	}
}
