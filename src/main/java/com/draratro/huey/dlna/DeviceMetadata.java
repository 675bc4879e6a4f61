/*
 * Package-private mutable record of a device description: many strings (location, host, types,
 * manufacturer and model data, UDN, DLNA and vendor extension values, root and container
 * identifiers), an IconList, an int state and error code, three boolean flags and a child count.
 * The no-argument constructor fills every string with "" and creates an empty IconList. The copy
 * constructor builds new strings and a new IconList from another instance's getters, and free()
 * nulls every reference. Getters and setters pass references straight through, so the non-null
 * state that the copy constructor depends on is kept only by callers.
 */
package com.draratro.huey.dlna;

class DeviceMetadata {

	/**
	 * Every string field starts as "". It can hold null only after a setter is given null or after
	 * free(), and the copy constructor needs each one non-null.
	 */
	private String location;
	private String host;
	private String mac_address;
	private String device_type;
	private String service_type;
	private String friendly_name;
	private String presentation_url;
	private String manufacturer;
	private String manufacturer_url;
	private String model_description;
	private String model_name;
	private String model_number;
	private String model_url;
	private String serial_number;
	private String udn;
	private String upc;
	private String x_dlnadoc;
	private String x_dlnacap;
	/**
	 * Owned icon collection: free() calls iconList.free() on it, so a list handed in through
	 * setIconList or obtained from getIconList is affected when this object is freed.
	 */
	private IconList iconList;
	private String x_av_physical_unit_info;
	private String x_av_server_info;
	private String standard_cds;
	private String video_root;
	private String music_root;
	private String photo_root;
	private String video_auto_sync_container;
	private String video_live_tuner_container;
	private String x_wakeup_on_lan;
	private String max_bgmcount;
	private String standard_dmr;
	/**
	 * device_state and device_error_code start at 0; this class enforces no range on them.
	 */
	private int device_state;
	private int device_error_code;
	/**
	 * bTinyMode defaults to true, while the other two flags default to false.
	 */
	private boolean bTinyMode;
	private boolean bIsXsrsSupported;
	private boolean bIsPMHServer;
	/**
	 * Starts at 0; setChildCount stores any int, negatives included.
	 */
	private int child_count;
	
	/**
	 * Every reference field gets a non-null value here, so getters return "" rather than null and
	 * the instance can be passed straight to the copy constructor.
	 */
	DeviceMetadata(){
		location = new String("");
		host = new String("");
		mac_address = new String("");
		device_type = new String("");
		service_type = new String("");
		friendly_name = new String("");
		presentation_url = new String("");
		manufacturer = new String("");
		manufacturer_url = new String("");
		model_description = new String("");
		model_name = new String("");
		model_number = new String("");
		model_url = new String("");
		serial_number = new String("");
		udn = new String("");
		upc = new String("");
		x_dlnadoc = new String("");
		x_dlnacap = new String("");
		// A fresh IconList, so free() has a list to free and the copy constructor has a source
		// list to pass on.
		iconList = new IconList();
		x_av_physical_unit_info = new String("");
		x_av_server_info = new String("");
		standard_cds = new String("");
		video_root = new String("");
		music_root = new String("");
		photo_root = new String("");
		video_auto_sync_container = new String("");
		video_live_tuner_container = new String("");
		x_wakeup_on_lan = new String("");
		standard_dmr = new String("");
		max_bgmcount = new String("");
		device_state = 0;
		device_error_code = 0;
		// Tiny mode is on by default; only setBTinyMode or copying from an instance with it off
		// turns it off.
		bTinyMode = true;
		bIsXsrsSupported = false;
		bIsPMHServer = false;
		child_count = 0;
	}
	
	/**
	 * Builds a new String for each field, so no string reference is shared with dm. dm must not
	 * have been freed and none of its strings may be null, or new String(...) throws
	 * NullPointerException.
	 */
	DeviceMetadata(DeviceMetadata dm){
		location = new String(dm.getLocation());
		host = new String(dm.getHost());
		mac_address = new String(dm.getMacAddress());
		device_type = new String(dm.getDeviceType());
		service_type = new String(dm.getServiceType());
		friendly_name = new String(dm.getFriendlyName());
		presentation_url = new String(dm.getPresentationUrl());
		manufacturer = new String(dm.getManufacturer());
		manufacturer_url = new String(dm.getManufacturerUrl());
		model_description = new String(dm.getModelDescription());
		model_name = new String(dm.getModelName());
		model_number = new String(dm.getModelNumber());
		model_url = new String(dm.getModelUrl());
		serial_number = new String(dm.getSerialNumber());
		udn = new String(dm.getUdn());
		upc = new String(dm.getUpc());
		x_dlnadoc = new String(dm.getXDlnaDoc());
		x_dlnacap = new String(dm.getXDlnaCap());
		// This object gets its own IconList instance rather than dm's reference.
		iconList = new IconList(dm.getIconList());
		x_av_physical_unit_info = new String(dm.getXAvPhysicalUnitInfo());
		x_av_server_info = new String(dm.getXAvServerInfo());
		standard_cds = new String(dm.getStandardCds());
		video_root = new String(dm.getVideoRoot());
		music_root = new String(dm.getMusicRoot());
		photo_root = new String(dm.getPhotoRoot());
		video_auto_sync_container = new String(dm.getVideoAutoSyncContainer());
		video_live_tuner_container = new String(dm.getVideoLiveTunerContainer());
		x_wakeup_on_lan = new String(dm.getXWakeupOnLAN());
		max_bgmcount = new String(dm.getMaxBgmCount());
		standard_dmr = new String(dm.getStandardDmr());
		device_state = dm.getDeviceState();
		device_error_code = dm.getDeviceErrorCode();
		// Read straight from the field rather than through isBTinyMode; both give the same value.
		bTinyMode = dm.bTinyMode;
		bIsXsrsSupported = dm.getIsXSRSSupported();
		bIsPMHServer = dm.getISPMHServer();
		child_count = dm.getChildCount();
	}
	
	/**
	 * Clears every reference while leaving the int and boolean fields as they are. The icon list
	 * is freed before its reference is dropped, and the null check lets free() run a second time
	 * without failing.
	 */
	void free(){
		location = null;
		host = null;
        mac_address = null;
		device_type = null;
		service_type = null;
		friendly_name = null;
		presentation_url = null;
		manufacturer = null;
		manufacturer_url = null;
		model_description = null;
		model_name = null;
		model_number = null;
		model_url = null;
		serial_number = null;
		udn = null;
		upc = null;
		x_dlnadoc = null;
		x_dlnacap = null;
		if (iconList != null){
			iconList.free();
		}
		iconList = null;
		x_av_physical_unit_info = null;
		x_av_server_info = null;
		standard_cds = null;
		video_root = null;
		music_root = null;
		photo_root = null;
		video_auto_sync_container = null;
		video_live_tuner_container = null;
		x_wakeup_on_lan = null;
		max_bgmcount = null;
		standard_dmr = null;
	}
    
    /**
     * Returns the stored reference: "" by default, null after free() or after setLocation(null).
     */
    public String getLocation() {
        return location;
    }
    
    /**
     * Like every setter here, stores the argument as given with no null or format check; a null
     * makes a later copy through the copy constructor throw.
     */
    public void setLocation(String location) {
        this.location = location;
    }
    
    public String getHost() {
        return host;
    }
    
    public void setHost(String host) {
        this.host = host;
    }
    
    public String getMacAddress() {
        return mac_address;
    }
    
    public void setMacAddress(String mac_address) {
        this.mac_address = mac_address;
    }
    
    public String getDeviceType() {
        return device_type;
    }
    
    public void setDeviceType(String device_type) {
        this.device_type = device_type;
    }
    
    public String getServiceType() {
        return service_type;
    }
    
    public void setServiceType(String service_type) {
        this.service_type = service_type;
    }
    
    public void setFriendlyName(String friendly_name) {
        this.friendly_name = friendly_name;
    }
    
    public String getFriendlyName() {
        return friendly_name;
    }
    
    public String getPresentationUrl() {
        return presentation_url;
    }
    
    public void setPresentationUrl(String presentation_url) {
        this.presentation_url = presentation_url;
    }
    
    public String getManufacturer() {
        return manufacturer;
    }
    
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
    
    public String getManufacturerUrl() {
        return manufacturer_url;
    }
    
    public void setManufacturerUrl(String manufacturer_url) {
        this.manufacturer_url = manufacturer_url;
    }
    
    public String getModelDescription() {
        return model_description;
    }
    
    public void setModelDescription(String model_description) {
        this.model_description = model_description;
    }
    
    public String getModelName() {
        return model_name;
    }
    
    public void setModelName(String model_name) {
        this.model_name = model_name;
    }
    
    public String getModelNumber() {
        return model_number;
    }
    
    public void setModelNumber(String model_number) {
        this.model_number = model_number;
    }
    
    public String getModelUrl() {
        return model_url;
    }
    
    public void setModel_url(String model_url) {
        this.model_url = model_url;
    }
    
    public String getSerialNumber() {
        return serial_number;
    }
    
    public void setSerialNumber(String serial_number) {
        this.serial_number = serial_number;
    }
    
    public String getUdn() {
        return udn;
    }
    
    public void setUdn(String udn) {
        this.udn = udn;
    }
    
    public String getUpc() {
        return upc;
    }
    
    public void setUpc(String upc) {
        this.upc = upc;
    }
    
    public String getXDlnaDoc() {
        return x_dlnadoc;
    }
    
    public void setXDlnaDoc(String x_dlnadoc) {
        this.x_dlnadoc = x_dlnadoc;
    }
    
    public String getXDlnaCap() {
        return x_dlnacap;
    }
    
    public void setXDlnaCap(String x_dlnacap) {
        this.x_dlnacap = x_dlnacap;
    }
    
    /**
     * Returns the live list, not a copy, so changes made through it show up in this object and are
     * affected by a later free().
     */
    public IconList getIconList() {
        return iconList;
    }
    
    /**
     * Keeps the passed reference. A later free() on this object calls free() on that list, and the
     * list previously held is dropped without being freed.
     */
    public void setIconList(IconList iconList) {
        this.iconList = iconList;
    }
    
    public String getXAvPhysicalUnitInfo() {
        return x_av_physical_unit_info;
    }
    
    public void setXAvPhysicalUnitInfo(String x_av_physical_unit_info) {
        this.x_av_physical_unit_info = x_av_physical_unit_info;
    }
    
    public String getXAvServerInfo() {
        return x_av_server_info;
    }
    
    public void setXAvServerInfo(String x_av_server_info) {
        this.x_av_server_info = x_av_server_info;
    }
    
    public String getStandardCds() {
        return standard_cds;
    }
    
    public void setStandardCds(String standard_cds) {
        this.standard_cds = standard_cds;
    }
    
    public String getVideoRoot() {
        return video_root;
    }
    
    public void setVideoRoot(String video_root) {
        this.video_root = video_root;
    }
    
    public String getMusicRoot() {
        return music_root;
    }
    
    public void setMusicRoot(String music_root) {
        this.music_root = music_root;
    }
    
    public String getPhotoRoot() {
        return photo_root;
    }
    
    public String getVideoAutoSyncContainer() {
        return video_auto_sync_container;
    }
    
    public void setVideoAutoSyncContainer(String video_auto_sync_container) {
        this.video_auto_sync_container = video_auto_sync_container;
    }
    
    public String getVideoLiveTunerContainer() {
        return video_live_tuner_container;
    }
    
    public void setVideoLiveTunerContainer(String video_live_tuner_container) {
        this.video_live_tuner_container = video_live_tuner_container;
    }
    
    public String getXWakeupOnLAN() {
        return x_wakeup_on_lan;
    }
    
	public void setXWakeupOnLAN(String x_wakeup_on_lan) {
        this.x_wakeup_on_lan = x_wakeup_on_lan;
    }
    
	public String getMaxBgmCount() {
        return max_bgmcount;
    }
    
    public void setMaxBgmCount(String max_bgmcount) {
        this.max_bgmcount = max_bgmcount;
    }
    
    public String getStandardDmr() {
        return standard_dmr;
    }
    
    public void setStandardDmr(String standard_dmr) {
        this.standard_dmr = standard_dmr;
    }
    
	/**
	 * Any int is accepted; 0 is the default state.
	 */
	public void setDeviceState(int state){
		device_state = state;
	}
	
	public int getDeviceState(){
		return device_state;
	}
	
	/**
	 * Starts at 0 and is stored unchecked.
	 */
	public void setDeviceErrorCode(int errorcode){
		device_error_code = errorcode;
	}
	
	public int getDeviceErrorCode(){
		return device_error_code;
	}
	
	public boolean isBTinyMode() {
		return bTinyMode;
	}

	public void setBTinyMode(boolean tinyMode) {
		this.bTinyMode = tinyMode;
	}

	public boolean getIsXSRSSupported(){
		return bIsXsrsSupported;
	}
	
	/**
	 * Only this setter and the copy constructor change the XSRS flag from its default of false.
	 */
	public void setbIsXSRSSupported(boolean XSRSSupport){
		bIsXsrsSupported = XSRSSupport;
	}
	
	public boolean getISPMHServer() {
		return bIsPMHServer;
	}

	/**
	 * Sets the flag read back by getISPMHServer; it defaults to false.
	 */
	public void setbIsPMHServer(boolean bIsPMHServer) {
		this.bIsPMHServer = bIsPMHServer;
	}
	
	public int getChildCount() {
		return child_count;
	}

	/**
	 * Stored as given; the copy constructor carries it over through getChildCount.
	 */
	public void setChildCount(int ChildCount) {
		this.child_count = ChildCount;
	}
}
