/*
 * Wraps a native DLNA media server library behind one shared object. The library is loaded and a
 * single DlnaDmsJni is created once, when this class is first initialized. Each public method
 * forwards its arguments unchanged to the matching native call and returns that call's result, so
 * the meaning of the int return codes is set by the native side. Callers reach it only through
 * getInstance, since the constructor is private.
 */
package com.draratro.huey.dlna;

final class DlnaDmsApi {
    /**
     * Built eagerly during class initialization, so the constructor runs once and before
     * getInstance can return.
     */
    private static final DlnaDmsApi INSTANCE = new DlnaDmsApi();

    /**
     * Static, yet assigned only by the constructor. Every method reads it, so it is set as soon as
     * INSTANCE exists.
     */
    private static DlnaDmsJni mDlnaDms;

    private DlnaDmsApi () {
        // The library is loaded before DlnaDmsJni is created, so its native methods can be
        // resolved when they are first called.
        System.loadLibrary("huey");
        mDlnaDms = new DlnaDmsJni();
    }

    public static DlnaDmsApi getInstance(){
        return INSTANCE;
    }

    public int initialize(String contentPath, String configPath, String udnBaseName) {
        return mDlnaDms.dlnadmsInitialize(contentPath, configPath, udnBaseName);
    }
    /**
     * This has the same name and signature as Object.finalize, so it also overrides that method.
     * Here it simply forwards to the native finalize call.
     */
    public void finalize() {
        mDlnaDms.dlnadmsFinalize();
    }
    public int start() {
        return mDlnaDms.dlnadmsStart();
    }
    public int stop() {
        return mDlnaDms.dlnadmsStop();
    }
    public int getStatus() {
        return mDlnaDms.dlnadmsGetStatus();
    }
    public void updateID() {
        mDlnaDms.dlnadmsUpdateID();
    }
    public String getUDN() {
        return mDlnaDms.dlnadmsGetUDN();
    }
    public int setUDN(String udnBase) {
        return mDlnaDms.dlnadmsSetUDN(udnBase);
    }
    public String getFN() {
        return mDlnaDms.dlnadmsGetFN();
    }
    public int setFN(String frdlyName) {
        return mDlnaDms.dlnadmsSetFN(frdlyName);
    }
    public String getNwIf() {
        return mDlnaDms.dlnadmsGetNwIf();
    }
    public int setNwIf(String nic) {
        return mDlnaDms.dlnadmsSetNwIf(nic);
    }
    public int getRegMode() {
        return mDlnaDms.dlnadmsGetRegMode();
    }
    public void setRegMode(int regMode) {
        mDlnaDms.dlnadmsSetRegMode(regMode);
    }
    public int getClientCount(int modeFlag) {
        return mDlnaDms.dlnadmsGetClientCount(modeFlag);
    }
    public ClientInfo getClientInfo(int modeFlag, int clientNo) {
        return mDlnaDms.dlnadmsGetClientInfo(modeFlag, clientNo);
    }
    public int addClient(ClientInfo clientInfo) {
        return mDlnaDms.dlnadmsAddClient(clientInfo);
    }
    public int removeClient(ClientInfo clientInfo) {
        return mDlnaDms.dlnadmsRemoveClient(clientInfo);
    }
    public int updateClient(ClientInfo clientInfo) {
        return mDlnaDms.dlnadmsUpdateClient(clientInfo);
    }
    public int setXAvServerInfo(String version, String extension, String profile, String videoFormat, String aduioFormat) {
        return mDlnaDms.dlnadmsSetXAvServerInfo(version, extension, profile, videoFormat, aduioFormat);
    }
    public int dlnadmsUpdateDmsStatus(Object context, Object callback) {
        return mDlnaDms.dlnadmsUpdateDmsStatus(context, callback);
    }
    /**
     * The native call takes the callback before the context, so the two arguments are passed in
     * reverse of this method's order.
     */
    public int dlnadmsAccessCheckSync(Object context, Object callback) {
        return mDlnaDms.dlnadmsAccessCheckSync(callback, context);
    }
    public int dlnadmsAddDmsCallback(Object callback) {
        return mDlnaDms.dlnadmsAddDmsCallback(callback);
    }
    public void dlnadmsRemoveDmsCallback() {
        mDlnaDms.dlnadmsRemoveDmsCallback();
    }
    public int addDmsSearchCallback(Object callback) {
        return mDlnaDms.dlnadmsAddDmsSearchCallback(callback);
    }
    public void removeDmsSearchCallback() {
        mDlnaDms.dlnadmsRemoveDmsSearchCallback();
    }
    public int setCDSObject(Object CDSInfo) {
        return mDlnaDms.dlnadmsSetCDSObject(CDSInfo);
    }
    public int setFixedContainerName(String oName, String oSize) {
        return mDlnaDms.dlnadmsSetFixedContainerName(oName, oSize);
    }
    public int setProperty(String key, String value) {
        return mDlnaDms.dlnadmsSetProperty(key, value);
    }
    public int dlnaGetMediaConfig() {
        return mDlnaDms.dlnaGetMediaConfig();
    }
}
