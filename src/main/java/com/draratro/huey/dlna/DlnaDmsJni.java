/*
 * Java entry points into the native media server library; each method is implemented outside Java,
 * and calling one before that library is loaded throws UnsatisfiedLinkError. The calls cover
 * initialize and finalize, start and stop, status, the server's UDN, friendly name and network
 * interface, registration mode, the client list, server info, callbacks and content properties.
 */
package com.draratro.huey.dlna;

class DlnaDmsJni {
	public native int dlnadmsInitialize(String clientType, String dbDir, String ff);
	public native int dlnadmsFinalize();
	public native int dlnadmsStart();
	public native int dlnadmsStop();
	public native int dlnadmsGetStatus();
	public native void dlnadmsUpdateID();
	public native String dlnadmsGetUDN();
	public native int dlnadmsSetUDN(String uuid);
	public native String dlnadmsGetFN();
	public native int dlnadmsSetFN(String friendlyName);
	public native String dlnadmsGetNwIf();
	public native int dlnadmsSetNwIf(String ip);
	public native int dlnadmsGetRegMode();
	public native void dlnadmsSetRegMode(int enable);
	/**
	 * The count and the per-index lookup both take rmvOffline, so an index should come from a
	 * count taken with the same flag value.
	 */
	public native int dlnadmsGetClientCount(int rmvOffline);
	public native ClientInfo dlnadmsGetClientInfo(int index, int rmvOffline);
	public native int dlnadmsAddClient(ClientInfo clientInfo);
	public native int dlnadmsRemoveClient(ClientInfo item);
	public native int dlnadmsUpdateClient(ClientInfo clientInfo);
	public native int dlnadmsSetXAvServerInfo(String friendlyName, String modelName, String manufacturer, String modelNumber, String serialNumber);
	public native int dlnadmsUpdateDmsStatus(Object gobj, Object data);
	public native int dlnadmsAccessCheckSync(Object data, Object gobj);
	/**
	 * Each callback add has a remove that takes no argument, one for status callbacks and one for
	 * search callbacks.
	 */
	public native int dlnadmsAddDmsCallback(Object callback);
	public native int dlnadmsRemoveDmsCallback();
	public native int dlnadmsAddDmsSearchCallback(Object callback);
	public native int dlnadmsRemoveDmsSearchCallback();
	public native int dlnadmsSetProperty(String propType, String data);
	public native int dlnadmsSetCDSObject(Object object);
	public native int dlnadmsSetFixedContainerName(String idName, String containerName);
	public native int dlnaGetMediaConfig();
}
