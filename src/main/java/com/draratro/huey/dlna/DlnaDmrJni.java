/*
 * Declares the Java side of the native interface; each method has no body and is bound to code in
 * the library that DlnaDmrApi loads before creating its one instance of this class. The class
 * keeps no fields, so any state lives on the native side. Callback registrations take plain Object
 * parameters, so the handler types that DlnaDmrApi requires are not enforced at this level.
 */
package com.draratro.huey.dlna;

class DlnaDmrJni {

	public native int dlnadmrGetPluginInfo();
	/**
	 * Arguments are matched by position, not by name: the wrapper's pluginPath arrives as
	 * fileName, and its resolution arrives as rootDeviceVersion.
	 */
	public native int dlnadmrInitialize(String fileName, String logFileName, String dlnaConfig, DlnaDmrRegion dlnaDmrRegion, String rootDeviceVersion, int modelId);
	public native int dlnadmrFinalize();
	public native int dlnadmrStart();
	public native int dlnadmrStop();
	public native int dlnadmrGetStatus();
	public native String dlnadmrGetUDN();
	public native int dlnadmrSetUDN(String uuid);
	public native String dlnadmrGetFN();
	public native int dlnadmrSetFN(String name);
	public native String dlnadmrGetNwIf();
	public native int dlnadmrSetNwIf(String ifname);
	public native int dlnadmrGetRegMode();
	public native int dlnadmrSetRegMode(int mode);
	public native int dlnadmrGetClientCount(int type);	
	public native ClientInfo dlnadmrGetClientInfo(int type, int index);
	public native int dlnadmrAddClient(ClientInfo ci);
	public native int dlnadmrRemoveClient(ClientInfo ci);
	public native int dlnadmrUpdateClient(ClientInfo ci);
	public native HueyNacAccessNotifyInfo dlnadmrGetLastAccessControlPoint();
	public native StateVar[] dlnadmrGetStateVariables(int serviceId, int instanceId);
	
	/**
	 * caller may arrive null, since the wrapper checks only func.
	 */
	public native int dlnadmrUpdateStatus(Object caller, Object func);
	public native int dlnadmrAccessCheckSync(Object notify, Object caller);
	public native int dlnadmrAddCallback(Object caller);
	public native int dlnadmrRemoveCallback();
	public native int dlandmrNotifyErrorOccurred(int instanceId, int errorCode, String errorDesc);
	public native int dlnadmrNotifyContentChanged(int instanceId, String uri);
	public native int dlnadmrNotifyPlaybackCompleted(int instanceId, String uri);	
	public native int dlnadmrNotifyStateChanged(int instanceId, int state);
	public native int dlnadmrNotifySpliceStreamChanged(int id, String state);
	
	public native int dlnadmrSetProperty(String key, String value);

  public native int dlnadmrAddWfdSeamlessSwitchingCallback(Object requestHandler);

  public native int dlnadmrAddWifiInfoCallback(Object requestHandler);

  public native int dlnadmrRemoveWifiInfoCallback();

  public native int dlnadmrRemoveWfdSeamlessSwitchingCallback();

  public native void dlnadmrSetBmsLog(String log);

  public native void dlnadmrSetWifiFailCount();

  public native void dlnadmrSetRVUContext(boolean enabled);
}
