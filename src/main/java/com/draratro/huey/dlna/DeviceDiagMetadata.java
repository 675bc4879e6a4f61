/*
 * Parcelable record of six strings (UDN, friendly name, MAC, IP, physical unit info, server info)
 * and two ints, a result and a port number. The fields are public and also reachable through
 * getters and setters. The Parcel constructor and writeToParcel share one fixed order that differs
 * from the declaration order. The copy constructor copies each string through its getter.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceDiagMetadata implements Parcelable{

	private static final String TAG = "DevuceDiagametadata";
	
	public String udn;
	public String friendly_name;
	public String mac_address;
	public String ip_address;
	public String physical_unit_info; 
	public String server_info;
	
	public int result;
	public int portno;
	
	public static final Parcelable.Creator<DeviceDiagMetadata> CREATOR 
	= new Parcelable.Creator<DeviceDiagMetadata>(){
		
		@Override
		public DeviceDiagMetadata createFromParcel(Parcel in) {
			return new DeviceDiagMetadata(in);
		}
		
		@Override
		public DeviceDiagMetadata[] newArray(int size){
			return new DeviceDiagMetadata[size];
		}
	};
	
	
	/**
	 * Reads result and portno, then udn, mac, ip, friendly name, physical unit info and server
	 * info; this must match writeToParcel field for field.
	 */
	public DeviceDiagMetadata(Parcel in){
		result = in.readInt();
		portno = in.readInt();
		udn = in.readString();
		mac_address = in.readString();
		ip_address = in.readString();
		friendly_name = in.readString();
		physical_unit_info = in.readString();
		server_info = in.readString();
	}

	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(result);
		dest.writeInt(portno);
		dest.writeString(udn);
		dest.writeString(mac_address);
		dest.writeString(ip_address);
		dest.writeString(friendly_name);
		dest.writeString(physical_unit_info);
		dest.writeString(server_info);
	}
	
	/**
	 * Defaults are -1 for result and portno and empty strings elsewhere, so a default instance can
	 * be handed to the copy constructor.
	 */
	public DeviceDiagMetadata(){
		result = -1;
		portno = -1;
		udn = new String("");
		mac_address = new String("");
		ip_address = new String("");
		friendly_name = new String("");
		physical_unit_info = new String("");
		server_info = new String("");
	}
	
	/**
	 * Every string in ddm must be non-null, because new String(null) throws NullPointerException.
	 * Copying an instance after free(), or after a setter stored null, therefore fails.
	 */
	public DeviceDiagMetadata(DeviceDiagMetadata ddm){
		udn = new String(ddm.getUdn());
		mac_address = new String(ddm.getMacAddress());
		ip_address = new String(ddm.getIpAddress());
		friendly_name = new String(ddm.getFriendlyName());
		physical_unit_info = new String(ddm.getPhysicalUnitInfo());
		server_info = new String(ddm.getServerInfo());
		result = ddm.getResult();
		portno = ddm.getPortno();
	}
	
	/**
	 * Drops the string references but leaves result and portno unchanged.
	 */
	void free(){
		udn = null;
		mac_address = null;
		ip_address = null;
		friendly_name = null;
		physical_unit_info = null;
		server_info = null;
	}
	
	public String getMacAddress(){
		return mac_address;
	}
	
	public String getUdn(){
		return udn;
	}
	
	public String getIpAddress(){
		return ip_address;
	}
	
	public String getFriendlyName(){
		return friendly_name;
	}
	
	public String getPhysicalUnitInfo(){
		return physical_unit_info;
	}
	
	public String getServerInfo(){
		return server_info;
	}
	
	public int getResult(){
		return result;
	}
	
	public int getPortno(){
		return portno;
	}

	public void setUdn(String udn){
		this.udn = udn;
	}

	public void setIpAddress(String ip_address){
		this.ip_address = ip_address;
	}
	
	public void setMacAddress(String mac_address){
		this.mac_address = mac_address;
	}

	public void setPhysicalUnitInfo(String physical_info){
		physical_unit_info = physical_info;
	}

	public void setResult(int result){
		this.result = result;
	}
	
	public void setFriendlyName(String fn_name){
		this.friendly_name = fn_name;
	}

	/**
	 * Sets portno, the value returned by getPortno.
	 */
	public void setPort(int port){
		this.portno = port;	
	}
	
	public void setServerInfo(String serverinfo){
		this.server_info = serverinfo;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
}
