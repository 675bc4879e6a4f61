package com.draratro.huey.dlna;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN, not the product: libhuey's media server (DlnaDmsJni natives). It keeps the server's
 * identity, clients, properties and update id in memory, and plays the remote control point: the
 * remote* methods turn a Browse or a Search into calls of the callbacks the Java side added, as a
 * request from the network would.
 */
@Implements(DlnaDmsJni.class)
public class ShadowDlnaDmsJni {

    static final LocalDevice sDevice = new LocalDevice("dms");
    /** Which media the server shares (DlnaDmsService.SHARE_*_MEDIA_CONTENT bits): all by default. */
    static volatile int sMediaConfig = 7;
    static volatile int sUpdateId;
    static final Map<String, String> sFixedContainers = new HashMap<String, String>();
    static String sXAvServerInfo;
    static CdsInfo sCdsObject;
    static HueyMediaHandler sMediaHandler;
    static HueySearchMediator sSearchMediator;

    /** A remote client's access to the server; returns the Java side's decision. */
    public static int remoteAccess(String mac, String ip, long timeoutMs) throws InterruptedException {
        return sDevice.remoteAccess(mac, ip, "GET", "/ContentDirectory/control", timeoutMs);
    }

    public static int updateId() {
        return sUpdateId;
    }

    private static HueyMediaHandler browser() {
        if (sMediaHandler == null || sDevice.getStatus() != LocalDevice.RUNNING) {
            throw new IllegalStateException("media server is not running");
        }
        return sMediaHandler;
    }

    /** A remote Browse of the video tree, at a path of the server's object ids. */
    public static HueyVideoBrowseResult remoteBrowseVideo(int[] path, int start, int count) {
        return browser().getHueyVideoObjectsPriv(path, start, count);
    }

    public static HueyMusicBrowseResult remoteBrowseMusic(int[] path, int start, int count) {
        return browser().getHueyMusicObjectsPriv(path, start, count);
    }

    public static HueyPhotoBrowseResult remoteBrowsePhoto(int[] path, int start, int count) {
        return browser().getHueyPhotoObjectsPriv(path, start, count);
    }

    /** A remote Search under a container path; null when the server refuses the criteria. */
    public static HueyCdsSearchResult remoteSearch(int[] path, String criteria, int start, int count, String sort) {
        browser();
        return sSearchMediator.execute(path, criteria, start, count, sort);
    }

    @Implementation
    protected int dlnadmsInitialize(String pluginPath, String docRoot, String udnBaseFormat) {
        return sDevice.initialize(udnBaseFormat);
    }

    @Implementation
    protected int dlnadmsFinalize() {
        return sDevice.finish();
    }

    @Implementation
    protected int dlnadmsStart() {
        return sDevice.start();
    }

    @Implementation
    protected int dlnadmsStop() {
        return sDevice.stop();
    }

    @Implementation
    protected int dlnadmsGetStatus() {
        return sDevice.getStatus();
    }

    @Implementation
    protected void dlnadmsUpdateID() {
        sUpdateId++;
    }

    @Implementation
    protected String dlnadmsGetUDN() {
        return sDevice.udn;
    }

    @Implementation
    protected int dlnadmsSetUDN(String uuid) {
        return sDevice.setUdn(uuid);
    }

    @Implementation
    protected String dlnadmsGetFN() {
        return sDevice.friendlyName;
    }

    @Implementation
    protected int dlnadmsSetFN(String friendlyName) {
        if (friendlyName == null) {
            return -1;
        }
        sDevice.friendlyName = friendlyName;
        return 0;
    }

    @Implementation
    protected String dlnadmsGetNwIf() {
        return sDevice.nwIf;
    }

    @Implementation
    protected int dlnadmsSetNwIf(String ifName) {
        if (ifName == null) {
            return -1;
        }
        sDevice.nwIf = ifName;
        return 0;
    }

    @Implementation
    protected int dlnadmsGetRegMode() {
        return sDevice.regMode;
    }

    @Implementation
    protected void dlnadmsSetRegMode(int mode) {
        sDevice.setRegMode(mode);
    }

    @Implementation
    protected int dlnadmsGetClientCount(int mode) {
        return sDevice.clientCount(mode);
    }

    @Implementation
    protected ClientInfo dlnadmsGetClientInfo(int mode, int index) {
        return sDevice.clientInfo(mode, index);
    }

    @Implementation
    protected int dlnadmsAddClient(ClientInfo clientInfo) {
        return sDevice.addClient(clientInfo);
    }

    @Implementation
    protected int dlnadmsRemoveClient(ClientInfo clientInfo) {
        return sDevice.removeClient(clientInfo);
    }

    @Implementation
    protected int dlnadmsUpdateClient(ClientInfo clientInfo) {
        return sDevice.updateClient(clientInfo);
    }

    @Implementation
    protected int dlnadmsSetXAvServerInfo(String av, String hn, String cn, String mn, String mv) {
        sXAvServerInfo = "av=" + av + ";hn=" + hn + ";cn=" + cn + ";mn=" + mn + ";mv=" + mv;
        return 0;
    }

    /** The status loop: reports the server's status, then the pending access notices. */
    @Implementation
    protected int dlnadmsUpdateDmsStatus(Object context, Object callback) {
        DmsStatusCallback cb = (DmsStatusCallback) callback;
        int status = cb.updateStatus((Context) context, sDevice.getStatus());
        sDevice.reportNotices(notice -> cb.updateAccessNotifyInfo((Context) context, notice));
        return status;
    }

    /** Blocks until a remote client's access needs a decision, or a while passes. Data, the callback, comes first. */
    @Implementation
    protected int dlnadmsAccessCheckSync(Object data, Object gobj) {
        return sDevice.accessCheck(
                info -> ((DmsAccessCheckCallback) data).accessCheckByJavaSyncMethod((Context) gobj, info));
    }

    @Implementation
    protected int dlnadmsAddDmsCallback(Object callback) {
        sMediaHandler = (HueyMediaHandler) callback;
        return 0;
    }

    @Implementation
    protected int dlnadmsRemoveDmsCallback() {
        sMediaHandler = null;
        return 0;
    }

    @Implementation
    protected int dlnadmsAddDmsSearchCallback(Object callback) {
        sSearchMediator = (HueySearchMediator) callback;
        return 0;
    }

    @Implementation
    protected int dlnadmsRemoveDmsSearchCallback() {
        sSearchMediator = null;
        return 0;
    }

    @Implementation
    protected int dlnadmsSetProperty(String key, String value) {
        return sDevice.setProperty(key, value);
    }

    @Implementation
    protected int dlnadmsSetCDSObject(Object object) {
        sCdsObject = (CdsInfo) object;
        sUpdateId++;
        return 0;
    }

    @Implementation
    protected int dlnadmsSetFixedContainerName(String idName, String containerName) {
        synchronized (sFixedContainers) {
            sFixedContainers.put(idName, containerName);
        }
        return 0;
    }

    @Implementation
    protected int dlnaGetMediaConfig() {
        return sMediaConfig;
    }
}
