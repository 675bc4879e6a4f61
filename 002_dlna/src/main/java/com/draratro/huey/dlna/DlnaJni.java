/*
 * Java entry points into a native DLNA library: each native method is implemented outside Java,
 * and calling one before the library that provides it has been loaded throws UnsatisfiedLinkError.
 * The methods cover the database, client and network setup, start and stop, device list refresh,
 * content browse and search, device and service queries, event subscription and wake signaling.
 * The long returned when the database is opened is the value the close, transaction, browse and
 * search calls take as db.
 */
package com.draratro.huey.dlna;

import java.util.List;

class DlnaJni {
	public native int dlnaSetDbDir(String in_data);
	/**
	 * Returns a long of the same type as the db argument that the close, begin/end transaction,
	 * browse and search methods take.
	 */
	public native long dlnaGetWritableDatabase(String dbFileName, Object obj);
	public native int dlnaCloseDatabase(long db);
	/**
	 * Begin and end each take the same db handle, so a transaction is bracketed by one call of
	 * each on that handle.
	 */
	public native int dlnaBeginTransaction(long db);
	public native int dlnaEndTransaction(long db);
	public native int dlnaSetXAvClientInfo(String deviceFriendlyName, String modelName, String manufacturer, String modelNumber, String serialNumber);
	public native int dlnaSetXAvPhysicalUnitInfo(String ip, String name);
	public native int dlnaSetNwInterface(String ip);
	public native int dlnaSetEventPort(int port, int enable);
	public native int dlnaSetSoapNum(int port);
	public native int dlnaStart(Object gobj, int data);
	public native int dlnaStop();
	public native int dlnaIoctl(int code, int data);
	/**
	 * The refresh and clear-and-refresh methods for all devices, media servers and renderers take
	 * the same three arguments: an object passed to the native side, an int and a target string.
	 */
	public native int dlnaRefreshDeviceList(Object gobj, int data, String target);
	public native int dlnaRefreshDmsList(Object gobj, int data, String target);
	public native int dlnaRefreshDmrList(Object gobj, int data, String target);
	public native int dlnaClearAndRefreshDeviceList(Object gobj, int data, String target);
	public native int dlnaClearAndRefreshDmsList(Object gobj, int data, String target);
	public native int dlnaClearAndRefreshDmrList(Object gobj, int data, String target);
	public native int dlnaUpdateDeviceList(Object gobj);
	public native int dlnaClearColumnCache(String in_data);
	public native int dlnaIsExistServer(String in_data);
	public native String[] dlnaGetSearchCapabilities(String in_data);
	public native String[] dlnaGetSortCapabilities(String in_data);
	public native int dlnaGetSystemUpdateID(String in_data);
	/**
	 * Browse and search share their paging arguments (start index idx and count num) and the sort
	 * string sc_string, and each returns a BrowseResult; they differ in taking a browse type or a
	 * query string.
	 */
	public native BrowseResult dlnaBrowse(long db, String id, String path, int type, String filter, int idx, int num, String sc_string);
	public native BrowseResult dlnaSearch(long db, String id, String path, String query_string, String filter, int idx, int num, String sc_string);
	public native ProtocolInfo dlnaGetProtocolInfo(String in_data);
	public native DeviceMetadata dlnaGetDeviceMetadata(String in_data);
	public native StateVariables dlnaGetStateVariables(String in_data, int deviceFlag);
	public native String[] dlnaGetActions(String in_data, int eventFlag);
	public native String[] dlnaGetServices(String in_data);
	/**
	 * The error code and error message are fetched by separate calls, each given the same kind of
	 * string argument.
	 */
	public native int dlnaGetLastError(String in_data);
	public native String dlnaGetLastErrorMsg(String in_data);
	public native int dlnaSetProperty(String in_data1, String in_data2);
	public native int dlnaSubscribe(String in_data1, String in_data2);
	public native int dlnaUnsubscribe(int actionFlag);
	public native int dlnaNotifyGenaEvents(Object eventFlag);
	public native List<HTML5Ui> dlnaGetCompatableUIs(String clientUDN, String DlnaferenceUrl, String DlnaTargetFormat);
	public native int dlnaSetUILifeTime(String clientUDN, String targetId, int lifeTime);
	public native EmsInterfaceInfo dlnaGetInterfaceInfo(String ifName);
	public native EmsSubscriptionResult dlnaServiceSubscription(String udn, String ifName, String callback, String serviceTypes);
	public native String dlnaServiceRenewal(String sid, String timeout, int tmp);
	public native int dlnaServiceRelease(String sid, int tmp);
	public native void dlnaRemoveOfflineDevice(String udn, Object command);
	public native int dlnaSendWOPSignaling(String mac, String ip, int port, int command);
}
