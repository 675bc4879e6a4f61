/*
 * Native entry points of the DMR, bound through JNI to the huey library that DlnaDmrApi loads in
 * its constructor before it creates the one instance of this class. DlnaDmrApi checks arguments
 * and returns -1 or null itself for rejected input, so these methods see only values it let
 * through.
 */
package com.draratro.huey.dlna;

class DlnaDmrJni {
    // JNI interface.
    public native int dlnadmrGetPluginInfo();
    /**
     * A null or blank pluginPath stops in the wrapper, but basePath and udnBaseFormat pass through
     * unchecked.
     */
    public native int dlnadmrInitialize(String pluginPath, String basePath, String udnBaseFormat);
    public native int dlnadmrFinalize();
    public native int dlnadmrStart();
    public native int dlnadmrStop();
    public native int dlnadmrGetStatus();
    public native String dlnadmrGetUDN();
    public native int dlnadmrSetUDN(String udn);
    public native String dlnadmrGetFN();
    public native int dlnadmrSetFN(String friendlyName);
    public native String dlnadmrGetNwIf();
    public native int dlnadmrSetNwIf(String ifName);
    public native int dlnadmrGetRegMode();
    /**
     * Reached only with regMode 0 or 1.
     */
    public native int dlnadmrSetRegMode(int regMode);
    public native int dlnadmrGetClientCount(int authMode);
    public native ClientInfo dlnadmrGetClientInfo(int authMode, int idx);
    public native int dlnadmrAddClient(ClientInfo info);
    public native int dlnadmrRemoveClient(ClientInfo info);
    public native int dlnadmrUpdateClient(ClientInfo info);
    public native HueyNacAccessNotifyInfo dlnadmrGetLastAccessControlPoint();
    /**
     * Called only for serviceId 0 or 1.
     */
    public native StateVar[] dlnadmrGetStateVariables(int serviceId, int instance);
    public native int dlnadmrUpdateStatus(Object context, Object callback);
    public native int dlnadmrAccessCheckSync(Object in, Object out);
    public native int dlnadmrAddCallback(Object cb);
    public native int dlnadmrRemoveCallback();
    /**
     * JNI binds by method name, so this spelling must match the native symbol.
     */
    public native int dlandmrNotifyErrorOccurred(int instance, int errorcode, String message);
    public native int dlnadmrNotifyContentChanged(int instance, String uri);
    public native int dlnadmrNotifyPlaybackCompleted(int instance, String uri);
    /**
     * State arrives here only within 0 to 6.
     */
    public native int dlnadmrNotifyStateChanged(int instance, int state);
    /**
     * Key and value are forwarded without null checks.
     */
    public native int dlnadmrSetProperty(String key, String value);
    public native int dlnadmrAddWfdSeamlessSwitchingCallback(Object cb);
    public native int dlnadmrRemoveWfdSeamlessSwitchingCallback();
}
