/*
 * One LocalDevice and the static fields hold all state, so it is shared by every instance until
 * changed. The remote* methods queue their work on one background thread, so remote actions run in
 * the order they are submitted. Each action needs a registered handler and a running device;
 * without them, get() on its Future throws an ExecutionException. On a zero result some actions
 * record the new values in the service variables, which are keyed as service/instance, with 0 used
 * for AVTransport values and 1 for RenderingControl values. The dlnadmrNotify* calls write into
 * the same variables, and dlnadmrGetStateVariables reads them back.
 */
package com.draratro.huey.dlna;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN, not the product: libhuey's renderer (DlnaDmrJni natives). It keeps the renderer's
 * identity, clients and AVTransport/RenderingControl state in memory, and plays the remote control
 * point: the remote* methods arrive on the HueyRendererHandler added with dlnadmrAddCallback, as
 * SOAP actions from the network would.
 */
@Implements(DlnaDmrJni.class)
public class ShadowDlnaDmrJni {

    static final LocalDevice sDevice = new LocalDevice("dmr");
    /** State variables per "service/instance". */
    private static final Map<String, Map<String, String>> sVariables = new LinkedHashMap<String, Map<String, String>>();
    private static HueyRendererHandler sHandler;
    static WfdSeamlessSwitchingHandler sSeamless;
    static WifiInfoHandler sWifiInfo;
    static volatile int sWifiFailCount;
    static String sBmsLog;
    static boolean sRvuContext;

    static synchronized Map<String, String> variables(int service, int instance) {
        String key = service + "/" + instance;
        Map<String, String> m = sVariables.get(key);
        if (m == null) {
            m = new LinkedHashMap<String, String>();
            sVariables.put(key, m);
        }
        return m;
    }

    /** A state variable of the renderer, or null. */
    public static synchronized String variable(int service, int instance, String name) {
        return variables(service, instance).get(name);
    }

    private static synchronized void setVariable(int service, int instance, String name, String value) {
        variables(service, instance).put(name, value);
    }

    private static HueyRendererHandler handler() {
        synchronized (ShadowDlnaDmrJni.class) {
            if (sHandler == null || sDevice.getStatus() != LocalDevice.RUNNING) {
                throw new IllegalStateException("renderer is not running");
            }
            return sHandler;
        }
    }

    // --- A remote control point's SOAP actions, arriving on libhuey's own thread ---

    private static final ExecutorService sSoap = Executors.newSingleThreadExecutor();

    private static <T> Future<T> soap(Callable<T> action) {
        return sSoap.submit(action);
    }

    public static Future<Integer> remoteSetAVTransportURI(final int iid, final String uri, final String metadata,
            final String contentType) {
        return soap(() -> {
            int ret = handler().setDataSource(iid, uri, metadata, contentType);
            if (ret == 0) {
                setVariable(0, iid, "AVTransportURI", uri);
                setVariable(0, iid, "AVTransportURIMetaData", metadata);
            }
            return ret;
        });
    }

    public static Future<Integer> remoteSetNextAVTransportURI(final int iid, final String uri,
            final String metadata, final String contentType) {
        return soap(() -> {
            int ret = handler().setNextDataSource(iid, uri, metadata, contentType);
            if (ret == 0) {
                setVariable(0, iid, "NextAVTransportURI", uri);
            }
            return ret;
        });
    }

    public static Future<Integer> remotePlay(final int iid, final String speed) {
        return soap(() -> handler().start(iid, speed));
    }

    public static Future<Integer> remotePause(final int iid) {
        return soap(() -> handler().pause(iid));
    }

    public static Future<Integer> remoteStop(final int iid) {
        return soap(() -> handler().stop(iid));
    }

    public static Future<Integer> remoteSeek(final int iid, final int msec) {
        return soap(() -> handler().seekTo(iid, msec));
    }

    public static Future<Integer> remoteNext(final int iid) {
        return soap(() -> handler().next(iid));
    }

    public static Future<Integer> remoteGetPosition(final int iid) {
        return soap(() -> handler().getCurrentPosition(iid));
    }

    public static Future<Integer> remoteSetVolume(final int iid, final String channel, final int volume) {
        return soap(() -> {
            int ret = handler().setVolume(iid, channel, volume, volume);
            if (ret == 0) {
                setVariable(1, iid, "Volume", "" + volume);
            }
            return ret;
        });
    }

    public static Future<Integer> remoteGetVolume(final int iid, final String channel) {
        return soap(() -> handler().getVolume(iid, channel, 0));
    }

    public static Future<Integer> remoteSetMute(final int iid, final String channel, final boolean mute) {
        return soap(() -> {
            int ret = handler().setMute(iid, channel, mute);
            if (ret == 0) {
                setVariable(1, iid, "Mute", mute ? "1" : "0");
            }
            return ret;
        });
    }

    public static Future<Boolean> remoteGetMute(final int iid, final String channel) {
        return soap(() -> handler().getMute(iid, channel));
    }

    /** A Wi-Fi Display source starts a seamless switch; the renderer tells the app. */
    public static void sourceSeamlessStart(String ip, String name, String rtspPort, String cp, String audioOnly,
            String mode) {
        sSeamless.notifyWfdStart(ip, name, rtspPort, cp, audioOnly, mode);
    }

    public static void sourceConnectionInfo(String clientIp, String mode) {
        sSeamless.notifyDeviceConnectionInfo(clientIp, mode);
    }

    /** The native side asks for the Wi-Fi connection it runs on. */
    public static android.net.wifi.WifiInfo wifiInfo() {
        return sWifiInfo.GetWifiInfo();
    }

    /** A remote client's access to the renderer; returns the Java side's decision. */
    public static int remoteAccess(String mac, String ip, long timeoutMs) throws InterruptedException {
        return sDevice.remoteAccess(mac, ip, "POST", "/AVTransport/control", timeoutMs);
    }

    // --- Natives ---

    @Implementation
    protected int dlnadmrInitialize(String pluginPath, String docRoot, String udnBaseFormat,
            DlnaDmrRegion region, String resolution, int modelId) {
        return sDevice.initialize(udnBaseFormat);
    }

    @Implementation
    protected int dlnadmrFinalize() {
        return sDevice.finish();
    }

    @Implementation
    protected int dlnadmrStart() {
        return sDevice.start();
    }

    @Implementation
    protected int dlnadmrStop() {
        return sDevice.stop();
    }

    @Implementation
    protected int dlnadmrGetStatus() {
        return sDevice.getStatus();
    }

    @Implementation
    protected String dlnadmrGetUDN() {
        return sDevice.udn;
    }

    @Implementation
    protected int dlnadmrSetUDN(String uuid) {
        return sDevice.setUdn(uuid);
    }

    @Implementation
    protected String dlnadmrGetFN() {
        return sDevice.friendlyName;
    }

    @Implementation
    protected int dlnadmrSetFN(String name) {
        sDevice.friendlyName = name;
        return 0;
    }

    @Implementation
    protected String dlnadmrGetNwIf() {
        return sDevice.nwIf;
    }

    @Implementation
    protected int dlnadmrSetNwIf(String ifname) {
        sDevice.nwIf = ifname;
        return 0;
    }

    @Implementation
    protected int dlnadmrGetRegMode() {
        return sDevice.regMode;
    }

    @Implementation
    protected int dlnadmrSetRegMode(int mode) {
        return sDevice.setRegMode(mode);
    }

    @Implementation
    protected int dlnadmrGetClientCount(int type) {
        return sDevice.clientCount(type);
    }

    @Implementation
    protected ClientInfo dlnadmrGetClientInfo(int type, int index) {
        return sDevice.clientInfo(type, index);
    }

    @Implementation
    protected int dlnadmrAddClient(ClientInfo ci) {
        return sDevice.addClient(ci);
    }

    @Implementation
    protected int dlnadmrRemoveClient(ClientInfo ci) {
        return sDevice.removeClient(ci);
    }

    @Implementation
    protected int dlnadmrUpdateClient(ClientInfo ci) {
        return sDevice.updateClient(ci);
    }

    @Implementation
    protected HueyNacAccessNotifyInfo dlnadmrGetLastAccessControlPoint() {
        return sDevice.lastAccess;
    }

    @Implementation
    protected StateVar[] dlnadmrGetStateVariables(int serviceId, int instanceId) {
        HueyNetwork.Service s = new HueyNetwork.Service(HueyNetwork.SERVICE_NAMES[2 + serviceId]);
        synchronized (ShadowDlnaDmrJni.class) {
            for (Map.Entry<String, String> e : variables(serviceId, instanceId).entrySet()) {
                s.variable(e.getKey(), e.getValue());
            }
        }
        return ShadowDlnaJni.stateVariables(s).getVariables();
    }

    /** The status loop: reports the renderer's status, then the pending access notices. */
    @Implementation
    protected int dlnadmrUpdateStatus(Object context, Object callback) {
        DmrStatusCallback cb = (DmrStatusCallback) callback;
        int status = cb.updateStatus((Context) context, sDevice.getStatus());
        sDevice.reportNotices(notice -> cb.updateAccessNotifyInfo((Context) context, notice));
        return status;
    }

    /** Blocks until a remote client's access needs a decision, or a while passes. */
    @Implementation
    protected int dlnadmrAccessCheckSync(Object context, Object callback) {
        return sDevice.accessCheck(
                info -> ((DmrAccessCheckCallback) callback).accessCheckByJavaSyncMethod((Context) context, info));
    }

    @Implementation
    protected int dlnadmrAddCallback(Object caller) {
        synchronized (ShadowDlnaDmrJni.class) {
            sHandler = (HueyRendererHandler) caller;
        }
        return 0;
    }

    @Implementation
    protected int dlnadmrRemoveCallback() {
        synchronized (ShadowDlnaDmrJni.class) {
            sHandler = null;
        }
        return 0;
    }

    @Implementation
    protected int dlandmrNotifyErrorOccurred(int instanceId, int errorCode, String errorDesc) {
        setVariable(0, instanceId, "LastError", errorCode + ":" + errorDesc);
        return 0;
    }

    @Implementation
    protected int dlnadmrNotifyContentChanged(int instanceId, String uri) {
        setVariable(0, instanceId, "CurrentTrackURI", uri);
        return 0;
    }

    @Implementation
    protected int dlnadmrNotifyPlaybackCompleted(int instanceId, String uri) {
        setVariable(0, instanceId, "CompletedURI", uri);
        return 0;
    }

    @Implementation
    protected int dlnadmrNotifyStateChanged(int instanceId, int state) {
        setVariable(0, instanceId, "TransportState", HueyNetwork.TRANSPORT_STATES[state]);
        return 0;
    }

    @Implementation
    protected int dlnadmrNotifySpliceStreamChanged(int id, String state) {
        setVariable(0, id, "SpliceStream", state);
        return 0;
    }

    @Implementation
    protected int dlnadmrSetProperty(String key, String value) {
        return sDevice.setProperty(key, value);
    }

    @Implementation
    protected int dlnadmrAddWfdSeamlessSwitchingCallback(Object requestHandler) {
        sSeamless = (WfdSeamlessSwitchingHandler) requestHandler;
        return 0;
    }

    @Implementation
    protected int dlnadmrAddWifiInfoCallback(Object requestHandler) {
        sWifiInfo = (WifiInfoHandler) requestHandler;
        return 0;
    }

    @Implementation
    protected int dlnadmrRemoveWifiInfoCallback() {
        sWifiInfo = null;
        return 0;
    }

    @Implementation
    protected int dlnadmrRemoveWfdSeamlessSwitchingCallback() {
        sSeamless = null;
        return 0;
    }

    @Implementation
    protected void dlnadmrSetBmsLog(String log) {
        sBmsLog = log;
    }

    @Implementation
    protected void dlnadmrSetWifiFailCount() {
        sWifiFailCount++;
    }

    @Implementation
    protected void dlnadmrSetRVUContext(boolean enabled) {
        sRvuContext = enabled;
    }
}
