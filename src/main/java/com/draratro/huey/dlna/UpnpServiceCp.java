/*
 * Runs a UPnP control point as an Android service: it loads settings from the start intent or from
 * stored preferences, passes them to the shared DlnaApi instance, and then starts that control
 * point. All remote requests arrive through the binder stub, which mostly forwards them to DlnaApi
 * and turns result objects into byte arrays. Two background loops keep polling DlnaApi while
 * mRunning is true: one for device list updates and one for GENA events. Start-up and shutdown
 * each run on their own thread, guarded by the static mLock. The class also carries the column
 * names, command keys and static helpers that callers use with the device list cursor.
 */
package com.draratro.huey.dlna;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is frontend of UPnP DMS/DMR device discovery service.
 */
public class UpnpServiceCp extends Service {
    /**
     * Also tags the Wi-Fi multicast lock and the foreground notification, as well as log output.
     */
    private static final String TAG = "UpnpServiceCp";

    /**
     * Bit flags for the control point type: they can be ORed together, so DMS_CP | DMR_CP is 0x03
     * and adding GENERIC_DEVICE_CP gives 0x07; zero selects none of them.
     */
    public static final int NOT_START_ANY_CP = 0;
    public static final int DMS_CP = 0x01;
    public static final int DMR_CP = 0x02;
    public static final int GENERIC_DEVICE_CP = 0x04;

    /*
     * device list
     */
    public static final String DEVICE_LISTUP_MODE = "DEVICE_LISTUP_MODE";
    /**
     * The only two values of the DEVICE_LISTUP_MODE extra that change bMaskOfflineDevice; any
     * other string leaves it as it was.
     */
    public static final String MASK_OFFLINE_DEVICE = "MASK_OFFLINE_DEVICE";
    public static final String UNMASK_OFFLINE_DEVICE = "UNMASK_OFFLINE_DEVICE";

    /*
     * control point
     */
    public static final String CONTROL_POINT_TYPE = "control_point_type";

    /*
     * client info
     */
    public static final String XAV_CLIENT_INFO_AV = "xav_client_info_av";
    public static final String XAV_CLIENT_INFO_HN = "xav_client_info_hn";
    public static final String XAV_CLIENT_INFO_CN = "xav_client_info_cn";
    public static final String XAV_CLIENT_INFO_MN = "xav_client_info_mn";
    public static final String XAV_CLIENT_INFO_MV = "xav_client_info_mv";
    public static final String XAV_PHYSICAL_UNIT_INFO_PA = "xav_physical_unit_info_pa";
    public static final String XAV_PHYSICAL_UNIT_INFO_PL = "xav_physical_unit_info_pl";

    /*
     * network interface
     */
    public static final String NETWORK_INTERFACE = "network_interface";

    /*
     * event port
     */
    public static final String EVENT_PORT_DMS_CP = "event_port_dms_cp";
    public static final String EVENT_PORT_DMR_CP = "event_port_dmr_cp";

    /*
     * SOAP number
     */
    public static final String SOAP_NUM = "soap_num";

    /*
     * refresh device list
     */
    public static final String REFRESH_DEVICE_LIST = "refresh_device_list";

    /* 
     * M-Search Timer wait for response
     */
    public static final String INITIAL_MSEARCH_TIME = "initial_msearch_time";

    /*
     * Browse requested count
     */
    public static final String INITIAL_BROWSE_REQUESTED_COUNT = "initial_browse_requested_count";
    public static final String MAXIMUM_BROWSE_REQUESTED_COUNT = "maximum_browse_requested_count";

    /**
     * Intent and preference key; only an explicit false in the intent is acted on and stored.
     */
    public static final String ALLOW_FOREGROUND = "allow_forground";

    /**
     * Decides whether start-up calls startForeground and shutdown calls stopForeground; it starts
     * true in every new instance.
     */
    private boolean mIsForegroundService = true;
    /**
     * True maps to MASK_OFFLINE_DEVICE when the mode is passed to DlnaApi at start-up, which
     * matches the documented default.
     */
    private boolean bMaskOfflineDevice = true;

    public static final String EXTRAS_CURSOR_POSITION = "cursorPosition";

    /**
     * Evaluates to 0x03, so both DMS and DMR discovery are enabled unless the intent or the
     * preferences say otherwise.
     */
    private static final int DEFAULT_CONTROL_POINT_TYPE = DMS_CP | DMR_CP;
    private static final String DEFAULT_XAV_CLIENT_INFO_AV = "5.0";
    private static final String DEFAULT_XAV_CLIENT_INFO_HN = null;
    private static final String DEFAULT_XAV_CLIENT_INFO_CN = "Sony Corporation";
    private static final String DEFAULT_XAV_CLIENT_INFO_MN = "Huey";
    private static final String DEFAULT_XAV_CLIENT_INFO_MV = "1.0";
    private static final String DEFAULT_XAV_PHYSICAL_UNIT_INFO_PA = null;
    private static final String DEFAULT_XAV_PHYSICAL_UNIT_INFO_PL = null;
    /**
     * Used only when neither the intent nor the stored preferences supply an interface name.
     */
    private static final String DEFAULT_NETWORK_INTERFACE = "tiwlan0";
    /**
     * These fixed ports stay in effect only on the preference-only path; any start intent with
     * extras replaces them with ports chosen by getFreePort.
     */
    private static final int DEFAULT_EVENT_PORT_DMS_CP = 5000;
    private static final int DEFAULT_EVENT_PORT_DMR_CP = 5001;
    private static final int DEFAULT_SOAP_NUM = 8;
    private static final int DEFAULT_INITIAL_MSEARCH_TIME = 2;
    private static final int DEFAULT_INITIAL_BROWSE_REQUESTED_COUNT = 20;
    private static final int DEFAULT_MAXIMUM_BROWSE_REQUESTED_COUNT = 50;

    /**
     * The working settings, starting from the defaults above; the getParameters overloads
     * overwrite them before the control point starts.
     */
    private int controlPointType = DEFAULT_CONTROL_POINT_TYPE;
    private String av = DEFAULT_XAV_CLIENT_INFO_AV;
    private String hn = DEFAULT_XAV_CLIENT_INFO_HN;
    private String cn = DEFAULT_XAV_CLIENT_INFO_CN;
    private String mn = DEFAULT_XAV_CLIENT_INFO_MN;
    private String mv = DEFAULT_XAV_CLIENT_INFO_MV;
    private String pa = DEFAULT_XAV_PHYSICAL_UNIT_INFO_PA;
    private String pl = DEFAULT_XAV_PHYSICAL_UNIT_INFO_PL;
    private String ifNames = DEFAULT_NETWORK_INTERFACE;
    private int port_dms_cp = DEFAULT_EVENT_PORT_DMS_CP;
    private int port_dmr_cp = DEFAULT_EVENT_PORT_DMR_CP;
    private int soapNum = DEFAULT_SOAP_NUM;
    private int initialMsearchTime = DEFAULT_INITIAL_MSEARCH_TIME;
    /**
     * These are static so the static getters at the end of the class can return them without an
     * instance; they keep 16 and 32 until a start loads or forces other values.
     */
    private static int initialBrowseRequestedCount = 16;
    private static int maximumBrowseRequestedCount = 32;

    /**
     * The same ID is passed to startForeground on every onStart, so repeated starts reuse one
     * notification slot.
     */
    private static final int NOTIFICATION_ID_FOREGROUND = 1;

    /**
     * mRunning is true while the control point is up; both polling loops test it on each pass.
     * mDestroyed stops a start worker that gets the lock after shutdown has begun.
     */
    private boolean mRunning;
    private boolean mDestroyed;

    /**
     * Created in onCreate, so it must exist before any getParameters call, which happens later on
     * the onStart worker.
     */
    private SharedPreferences mPrefs;

    /**
     * The process-wide DlnaApi instance set in onCreate; the binder methods use it without taking
     * mLock.
     */
    private DlnaApi mDlna;

    /**
     * Static, so every instance of this service in the process shares one lock for creation,
     * start-up, binding and shutdown.
     */
    private static final Object mLock = new Object();

    private WifiManager mWifiMgr;
    /**
     * Created lazily on the first wifiLock call and reused after that.
     */
    private WifiManager.MulticastLock mMulticastLock;
    /**
     * Created in onCreate. The observer is handed to the GENA polling loop, and binder clients
     * register listeners with it. The diagnostics object receives the results of server
     * diagnostics, which getServerDiagList later reads.
     */
    private HueyGenaObserver mGenaObserver;
    private HueyServerDiagnostics mHueyServerDiag;

    /**
     * Holds or drops the multicast lock, which Wi-Fi needs for multicast traffic such as UPnP
     * discovery. If no WifiManager or lock can be obtained, the method returns without doing
     * anything.
     */
    private void wifiLock(boolean state) {
        if (mWifiMgr == null) {
            mWifiMgr = (WifiManager)getSystemService(WIFI_SERVICE);
        }
        if (mMulticastLock == null && mWifiMgr != null) {
            mMulticastLock = mWifiMgr.createMulticastLock(TAG);
        }
        if (mMulticastLock == null)
            return;
        // MulticastLock is reference counted by default. Checking isHeld first means repeated true
        // calls add only one hold, and one false call is enough to release it.
        if (state) {
            if (!mMulticastLock.isHeld()) {
                mMulticastLock.acquire();
            }
        } else {
            if (mMulticastLock.isHeld()) {
                mMulticastLock.release();
            }
        }
    }

    /**
     * Waits on mLock, so a bind made while the start-up or shutdown worker holds the lock is
     * answered only after that worker finishes.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        synchronized (mLock) {
            return mBinder;
        }
    }

    /**
     * The remote interface. Its methods run on binder threads; most return DlnaApi's result codes
     * unchanged, and result objects are sent as byte arrays or null.
     */
    private final IUpnpServiceCp.Stub mBinder = new IUpnpServiceCp.Stub() {
        public void setNwInterface(String ifNames) {
            mDlna.setNwInterface(ifNames);
            return;
        }

        // The refresh and clear-and-refresh calls start a fresh thread for each request and return
        // at once, so the caller never waits for the search time; nothing reports when the search
        // ends.
        public void refreshDeviceList(final int timeInSecond, final String searchTarget) {
            Thread th = new Thread() {
                @Override
                public void run() {
                    mDlna.refreshDeviceList(timeInSecond, searchTarget);
                }
            };
            th.start();
            return;
        }

        public void refreshDmsList(final int timeInSecond, final String searchTarget) {
            // Reads a system property and falls back to SYSTEM_IDLE when it is unset, so a device
            // without the property always refreshes. Any value other than "0" drops the request
            // without notice.
            String systemStatus = SystemProperties.get("sys.svp.rst.player", SYSTEM_IDLE);
            Log.d(TAG,"[refreshDmsList][systemStatus:]" + systemStatus);
            if ( (SYSTEM_IDLE).equals(systemStatus) ) {
                Thread th = new Thread() {
                    @Override
                    public void run() {
                        mDlna.refreshDmsList(timeInSecond, searchTarget);
                    }
                };
                th.start();
            } 
            return;
        }

        public void refreshDmrList(final int timeInSecond, final String searchTarget) {
            Thread th = new Thread() {
                @Override
                public void run() {
                    mDlna.refreshDmrList(timeInSecond, searchTarget);
                }
            };
            th.start();
            return;
        }

        public void clearAndRefreshDeviceList(final int timeInSecond, final String searchTarget) {
            Thread th = new Thread() {
                @Override
                public void run() {
                    mDlna.clearAndRefreshDeviceList(timeInSecond, searchTarget);
                }
            };
            th.start();
            return;
        }

        public void clearAndRefreshDmsList(final int timeInSecond, final String searchTarget) {
            String systemStatus = SystemProperties.get("sys.svp.rst.player", SYSTEM_IDLE);
            Log.d(TAG,"[clearAndRefreshDmsList][systemStatus:]" + systemStatus);
            if ( (SYSTEM_IDLE).equals(systemStatus) ) {
                Thread th = new Thread() {
                    @Override
                    public void run() {
                        mDlna.clearAndRefreshDmsList(timeInSecond, searchTarget);
                    }
                };
                th.start();
            }
            return;
        }

        public void clearAndRefreshDmrList(final int timeInSecond, final String searchTarget) {
            Thread th = new Thread() {
                @Override
                public void run() {
                    mDlna.clearAndRefreshDmrList(timeInSecond, searchTarget);
                }
            };
            th.start();
            return;
        }

        // The query and control methods below call DlnaApi synchronously on the binder thread, so
        // a slow device blocks the caller until DlnaApi returns.
        public boolean isExistDevice(final String udn) {
            return mDlna.isExistDevice(udn);
        }

        public int getLastError(final String udn) {
            return mDlna.getLastError(udn);
        }

        public String getLastErrorMsg(final String udn) {
            return mDlna.getLastErrorMsg(udn);
        }

        public int setAVTransportURI(final String udn, int nInstanceID,
                String currentURI, String currentURIMetaData) {
            return mDlna.setAVTransportURI(udn, nInstanceID, currentURI, currentURIMetaData);
        }

        public int setNextAVTransportURI(final String udn, int nInstanceID,
                String nextURI, String nextURIMetaData) {
            return mDlna.setNextAVTransportURI(udn, nInstanceID, nextURI, nextURIMetaData);
        }

        // A null result from DlnaApi is passed on as null; otherwise the object is serialized with
        // toByteArray so that it can cross the binder.
        public byte[] getMediaInfo(final String udn, int nInstanceID) {
            MediaInfo mi = mDlna.getMediaInfo(udn, nInstanceID);
            if (mi == null) {
                return null;
            } else {
                return mi.toByteArray();
            }
        }

        public byte[] getTransportInfo(final String udn, int nInstanceID) {
            TransportInfo ti = mDlna.getTransportInfo(udn, nInstanceID);
            if (ti == null) {
                return null;
            } else {
                return ti.toByteArray();
            }
        }

        public byte[] getPositionInfo(final String udn, int nInstanceID) {
            PositionInfo pi = mDlna.getPositionInfo(udn, nInstanceID);
            if (pi == null) {
                return null;
            } else {
                return pi.toByteArray();
            }
        }

        public byte[] getDeviceCapabilities(final String udn, int nInstanceID) {
            DmrDeviceCapabilities dc = mDlna.getDeviceCapabilities(udn, nInstanceID);
            if (dc == null) {
                return null;
            } else {
                return dc.toByteArray();
            }
        }

        public byte[] getTransportSettings(final String udn, int nInstanceID) {
            TransportSettings ts = mDlna.getTransportSettings(udn, nInstanceID);
            if (ts == null) {
                return null;
            } else {
                return ts.toByteArray();
            }
        }

        public int stop(final String udn, int nInstanceID) {
            return mDlna.stop(udn, nInstanceID);
        }

        public int play(final String udn, int nInstanceID, String speed) {
            return mDlna.play(udn, nInstanceID, speed);
        }

        public int pause(final String udn, int nInstanceID) {
            return mDlna.pause(udn, nInstanceID);
        }

        public int seek(final String udn, int nInstanceID, int seekUnit, String target) {
            return mDlna.seek(udn, nInstanceID, seekUnit, target);
        }

        public int next(final String udn, int nInstanceID) {
            return mDlna.next(udn, nInstanceID);
        }

        public int previous(final String udn, int nInstanceID) {
            return mDlna.previous(udn, nInstanceID);
        }

        public int setPlayMode(final String udn, int nInstanceID, final String playMode) {
            return mDlna.setPlayMode(udn, nInstanceID, playMode);
        }

        public String[] getCurrentTransportActions(final String udn, int nInstanceID) {
            return mDlna.getCurrentTransportActions(udn, nInstanceID);
        }

        // The DMS, DMR and generic variants all make the same getProtocolInfo(udn) call, so the
        // result depends only on the udn.
        public byte[] getDmsProtocolInfo(final String udn) {
            ProtocolInfo pi = mDlna.getProtocolInfo(udn);
            if (pi == null) {
                return null;
            } else {
                return pi.toByteArray();
            }
        }

        public byte[] getDmrProtocolInfo(final String udn) {
            ProtocolInfo pi = mDlna.getProtocolInfo(udn);
            if (pi == null) {
                return null;
            } else {
                return pi.toByteArray();
            }
        }

        public byte[] getProtocolInfo(final String udn) {
            ProtocolInfo pi = mDlna.getProtocolInfo(udn);
            if (pi == null) {
                return null;
            } else {
                return pi.toByteArray();
            }
        }

        public byte[] listPreset(final String udn, int nInstanceID) {
            PresetNameList pn = mDlna.listPreset(udn, nInstanceID);
            if (pn == null) {
                return null;
            } else {
                return pn.toByteArray();
            }
        }

        public int selectPreset(final String udn, int nInstanceID, final String presetName) {
            return mDlna.selectPreset(udn, nInstanceID, presetName);
        }

        public int getVolume(final String udn, int nInstanceID, final String channel) {
            return mDlna.getVolume(udn, nInstanceID, channel);
        }

        public int setVolume(final String udn, int nInstanceID, final String channel, int volume) {
            return mDlna.setVolume(udn, nInstanceID, channel, volume);
        }

        public int getVolumeDB(final String udn, int nInstanceID, final String channel) {
            return mDlna.getVolumeDB(udn, nInstanceID, channel);
        }

        public int setVolumeDB(final String udn, int nInstanceID, final String channel, int volume) {
            return mDlna.setVolumeDB(udn, nInstanceID, channel, volume);
        }

        public int getMute(final String udn, int nInstanceID, final String channel) {
            return mDlna.getMute(udn, nInstanceID, channel);
        }

        public int setMute(final String udn, int nInstanceID, final String presetName,
                boolean bMute) {
            return mDlna.setMute(udn, nInstanceID, presetName, bMute);
        }

        // The responses array is passed on as given; any values DlnaApi places in it stay in this
        // process only, because the AIDL stub declares the parameter's direction.
        public int callSoapAction(final String udn, final String serviceType, final String actionName,
                String[] arguments, String[] responses) {
            return mDlna.callSoapAction(udn, serviceType, actionName, arguments, responses);
        }

        public int subscribe(final String udn, final String serviceType) {
            return mDlna.subscribe(udn, serviceType);
        }

        public int unsubscribe(final int subscriptionKey) {
            return mDlna.unsubscribe(subscriptionKey);
        }

        // Listeners are kept by the GENA observer, which the GENA polling loop passes to
        // dlnaNotifyGenaEvents on each pass.
        public void registerGenaListener(final IHueyGenaEventListener listener) {
            mGenaObserver.registerListener(listener);
        }

        public void unregisterGenaListener(final IHueyGenaEventListener listener) {
            mGenaObserver.unregisterListener(listener);
        }

        public void setWifiMulticastLock(boolean lockState) {
            wifiLock(lockState);
        }

        public int setProperty(String name, String value) {
            return mDlna.setProperty(name, value);
        }

        // Format strings used to turn a DeviceProfile into XML text for getCompatableUIs; each %s
        // or %d is filled with String.format.
        private String DEVICE_PROFILE_TEMPLATE = 
            "<deviceprofile " +
            "xmlns=\"urn:schemas-upnp-org:remoteui:devprofile-1-0\" " +
            "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
            "xsi:schemaLocation=\"urn:schemas-upnp-org:remoteui:devprofile-1-0 DeviceProfile.xsd\">%s</deviceprofile>";
        private String PROTOCOL_TEMPLATE1 = "<protocol shortName=\"%s\"><protocolInfo>%s</protocolInfo></protocol>";
        private String PROTOCOL_TEMPLATE2 = "<protocol shortName=\"%s\"></protocol>";
        private String MAX_HOLD_UI_TEMPLATE = "<maxHoldUI>%d</maxHoldUI>";

        // Turns the device profile blob back into an object and writes it as XML before asking
        // DlnaApi. For example, maxHoldUI 3 with protocols ("A","x") and ("B","") gives
        // <maxHoldUI>3</maxHoldUI><protocol
        // shortName="A"><protocolInfo>x</protocolInfo></protocol><protocol
        // shortName="B"></protocol>, wrapped in the deviceprofile element.
        public List<HTML5Ui> getCompatableUIs(final String udn, final byte[] inputDeviceProfile, final String filter) {
            DeviceProfile deviceProfile = DeviceProfile.blob2DeviceProfile(inputDeviceProfile);
            String deviceprofile = null;
            if (deviceProfile != null) {
                StringBuffer sbf = new StringBuffer();
                sbf.append(String.format(MAX_HOLD_UI_TEMPLATE, deviceProfile.getMaxHoldUI()));
                List<Protocol> list = deviceProfile.getProtocolList();
                int size = list.size();
                // Protocols with a null or empty short name are skipped entirely. A protocol with
                // no protocolInfo uses the second template, which has no protocolInfo element.
                for (int i=0; i<size; i++) {
                    Protocol protocol = list.get(i);
                    if (protocol.getShortName() != null && protocol.getShortName().length() > 0) {
                        if (protocol.getProtocolInfo() != null && protocol.getProtocolInfo().length() > 0) {
                            sbf.append(String.format(PROTOCOL_TEMPLATE1, protocol.getShortName(), protocol.getProtocolInfo()));
                        } else {
                            sbf.append(String.format(PROTOCOL_TEMPLATE2, protocol.getShortName()));
                        }
                    }
                }
                deviceprofile = String.format(DEVICE_PROFILE_TEMPLATE, sbf.toString());
            } else {
                // If the blob cannot be decoded, an empty string is sent instead of any XML.
                deviceprofile = new String("");
            }
            return mDlna.getCompatableUIs(udn, deviceprofile, filter);
        }

        public int setUILifeTime(final String udn, final String uiUri, int lifeTime) {
            return mDlna.setUILifeTime(udn, uiUri, lifeTime);
        }

        public EmsInterfaceInfo getInterfaceInfo(final String udn) {
            return mDlna.getInterfaceInfo(udn);
        }

        public EmsSubscriptionResult serviceSubscription(final String udn, final String uniqueServiceName,
                final String resourceUri, final String durationRequest) {
            return mDlna.serviceSubscription(udn, uniqueServiceName, resourceUri, durationRequest);
        }

        public String serviceRenewal(final String udn, final String durationRequest, int subscriptionID) {
            return mDlna.serviceRenewal(udn, durationRequest, subscriptionID);
        }

        public int serviceRelease(final String udn, int subscriptionID) {
            return mDlna.serviceRelease(udn, subscriptionID);
        }
    
        public void removeOfflineDevice(final String udn) {
            mDlna.removeOfflineDevice(udn);
        }
        public int sendWOPSignaling(String udn, String wakeOnPattren,
                int interfaceMode, int supportedTransport) {
            return mDlna.sendWOPSignaling(udn, wakeOnPattren, interfaceMode, supportedTransport);
        }

        // Runs on its own thread so the binder call returns at once. It always passes the
        // interface name "wlan0" rather than the configured ifNames, and results are collected in
        // mHueyServerDiag.
        public void executeServerDiag() {
            new Thread() {
                @Override
                public void run() {
                    mDlna.executeServerDiagnostics(mHueyServerDiag, "wlan0");
                }
            }.start();
        }

        // Returns whatever the shared diagnostics object holds at the time of the call.
        public ArrayList<DeviceDiagMetadata> getServerDiagList() {
            return mHueyServerDiag.getDiagList();
        }

        public void destroyAsynctask() {
            mDlna.destroyAsynctask();
        }

        public boolean isDiagRunning() {
            return mDlna.isDiagRunning();
        }

        public void cancelDiagnosis() {
            mDlna.cancelDiagnosis();
        }

        public void sendWOL(String ifName,
                String MacAddress, int nPort) {
            Log.d(TAG, "sendWOL");
            mDlna.sendWOL(ifName, MacAddress, nPort);
        }
    };

    /**
     * Runs under mLock so that the start-up worker, which also takes the lock, sees a fully
     * initialized mDlna, observer and preferences.
     */
    @Override
    public final void onCreate() {
        synchronized (mLock) {
            Log.v(TAG, "onCreate");
            mRunning = false;
            // The multicast lock is taken as soon as the service is created, before the control
            // point is started; onDestroy releases it.
            wifiLock(true);
            mDlna = DlnaApi.getInstance();

            mGenaObserver = new HueyGenaObserver();
            mHueyServerDiag = new HueyServerDiagnostics(this);
            // The file "_" is never created. The call only finds the app's database directory, and
            // its parent path is then given to DlnaApi as the database location.
            File dir = getDatabasePath("_");
            String dbPath = dir.getParent();
            mDlna.setDbDir(dbPath);

            // The preferences file is named after the class's simple name, so every instance of
            // this service reads and writes the same stored settings.
            mPrefs = getSharedPreferences(this.getClass().getSimpleName(), MODE_PRIVATE);
        }
    }

    /**
     * Reloads every setting from preferences, using the current field values as defaults, so
     * missing keys keep what the fields already hold. ALLOW_FOREGROUND is the exception: it falls
     * back to true, not to the field.
     */
    private void getParameters() {
        bMaskOfflineDevice = mPrefs.getBoolean(DEVICE_LISTUP_MODE, bMaskOfflineDevice);
        controlPointType = mPrefs.getInt(CONTROL_POINT_TYPE, controlPointType);
        ifNames = mPrefs.getString(NETWORK_INTERFACE, ifNames);
        av = mPrefs.getString(XAV_CLIENT_INFO_AV, av);
        hn = mPrefs.getString(XAV_CLIENT_INFO_HN, hn);
        cn = mPrefs.getString(XAV_CLIENT_INFO_CN, cn);
        mn = mPrefs.getString(XAV_CLIENT_INFO_MN, mn);
        mv = mPrefs.getString(XAV_CLIENT_INFO_MV, mv);
        pa = mPrefs.getString(XAV_PHYSICAL_UNIT_INFO_PA, pa);
        pl = mPrefs.getString(XAV_PHYSICAL_UNIT_INFO_PL, pl);
        port_dms_cp = mPrefs.getInt(EVENT_PORT_DMS_CP, port_dms_cp);
        port_dmr_cp = mPrefs.getInt(EVENT_PORT_DMR_CP, port_dmr_cp);
        soapNum = mPrefs.getInt(SOAP_NUM, soapNum);
        initialMsearchTime = mPrefs.getInt(INITIAL_MSEARCH_TIME, initialMsearchTime);
        // Writes the static browse counts, so after a start the static getters return the stored
        // values instead of 16 and 32.
        initialBrowseRequestedCount = mPrefs.getInt(INITIAL_BROWSE_REQUESTED_COUNT, initialBrowseRequestedCount);
        maximumBrowseRequestedCount = mPrefs.getInt(MAXIMUM_BROWSE_REQUESTED_COUNT, maximumBrowseRequestedCount);

        mIsForegroundService = mPrefs.getBoolean(ALLOW_FOREGROUND, true);
    }

    /**
     * Takes settings from a start intent and stores them. A null intent loads everything from
     * preferences instead. An intent without extras returns at once, so the fields keep their
     * initial values and nothing is read or written.
     */
    private void getParameters(final Intent intent) {
        if (intent == null) {
            getParameters();
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        final SharedPreferences.Editor editor = mPrefs.edit();

        // bMaskOfflineDevice is written to the editor even when the extra is missing or unknown,
        // so the stored mode always matches the field after this call.
        String value = extras.getString(DEVICE_LISTUP_MODE);
        if (null != value) {
            if (value.contentEquals(MASK_OFFLINE_DEVICE)) {
                bMaskOfflineDevice = true;
            } else if (value.contentEquals(UNMASK_OFFLINE_DEVICE)) {
                bMaskOfflineDevice = false;
            }
        }
        editor.putBoolean(DEVICE_LISTUP_MODE, bMaskOfflineDevice);

        // The default of -1 marks a missing extra, and any negative value is ignored. Zero is
        // accepted and stored, which selects NOT_START_ANY_CP.
        int type = extras.getInt(CONTROL_POINT_TYPE, -1);
        if (0 <= type) {
            controlPointType = type;
            editor.putInt(CONTROL_POINT_TYPE, controlPointType);
        }

        value = extras.getString(NETWORK_INTERFACE);
        if (null != value) {
            ifNames = value;
            editor.putString(NETWORK_INTERFACE, ifNames);
        }

        value = extras.getString(XAV_CLIENT_INFO_AV);
        if (null != value) {
            av = value;
            editor.putString(XAV_CLIENT_INFO_AV, av);
        }

        value = extras.getString(XAV_CLIENT_INFO_HN);
        if (null != value) {
            hn = value;
            editor.putString(XAV_CLIENT_INFO_HN, hn);
        }

        value = extras.getString(XAV_CLIENT_INFO_CN);
        if (null != value) {
            cn = value;
            editor.putString(XAV_CLIENT_INFO_CN, cn);
        }

        value = extras.getString(XAV_CLIENT_INFO_MN);
        if (null != value) {
            mn = value;
            editor.putString(XAV_CLIENT_INFO_MN, mn);
        }

        value = extras.getString(XAV_CLIENT_INFO_MV);
        if (null != value) {
            mv = value;
            editor.putString(XAV_CLIENT_INFO_MV, mv);
        }

        value = extras.getString(XAV_PHYSICAL_UNIT_INFO_PA);
        if (null != value) {
            pa = value;
            editor.putString(XAV_PHYSICAL_UNIT_INFO_PA, pa);
        }

        value = extras.getString(XAV_PHYSICAL_UNIT_INFO_PL);
        if (null != value) {
            pl = value;
            editor.putString(XAV_PHYSICAL_UNIT_INFO_PL, pl);
        }

        // Requested ports are ignored; free dynamic ports are used instead
        port_dms_cp = getFreePort();
        editor.putInt(EVENT_PORT_DMS_CP, port_dms_cp);
        // Each call opens its own socket, so the two ports are chosen separately; a failed call
        // gives 0, and that 0 is stored as well.
        port_dmr_cp = getFreePort();
        editor.putInt(EVENT_PORT_DMR_CP, port_dmr_cp);
        // The SOAP number, the M-Search time and the browse counts are reset to their defaults on
        // every start with extras, whatever is in the intent or in preferences; for example, the
        // browse counts become 20 and 50.
        soapNum = DEFAULT_SOAP_NUM;
        editor.putInt(SOAP_NUM, soapNum);
        initialMsearchTime = DEFAULT_INITIAL_MSEARCH_TIME;
        editor.putInt(INITIAL_MSEARCH_TIME, initialMsearchTime);
        initialBrowseRequestedCount = DEFAULT_INITIAL_BROWSE_REQUESTED_COUNT;
        editor.putInt(INITIAL_BROWSE_REQUESTED_COUNT, initialBrowseRequestedCount);
        maximumBrowseRequestedCount = DEFAULT_MAXIMUM_BROWSE_REQUESTED_COUNT;
        editor.putInt(MAXIMUM_BROWSE_REQUESTED_COUNT, maximumBrowseRequestedCount);

        // Absent or true writes nothing, so an earlier stored false is not overwritten here; only
        // false changes the field and the stored value.
        boolean isForeGroundSet = extras.getBoolean(ALLOW_FOREGROUND, true);
        if (!isForeGroundSet) {
            mIsForegroundService = false;
            editor.putBoolean(ALLOW_FOREGROUND, false);
        }

        // commit writes synchronously on the start-up worker thread, under mLock, before the
        // control point is configured.
        editor.commit();
    }

    /**
     * This method starts up the control point.
     * See also {@link android.app.Service#onStart} for detail.
     * @param intent This allows users to set up UPnP DMS/DMR control point parameters.
     * The parameters are as follows:
     * <p>{@link #DEVICE_LISTUP_MODE}: This can be set to either {@link #MASK_OFFLINE_DEVICE} or {@link #UNMASK_OFFLINE_DEVICE}.
     * The default is {@link #MASK_OFFLINE_DEVICE}.</p>
     * <p>{@link #CONTROL_POINT_TYPE}: This should be defined with {@link #DMS_CP} or {@link #DMR_CP}.
     * The default is ({@link #DMS_CP} | {@link #DMR_CP}).</p>
     * <p>{@link #NETWORK_INTERFACE}: The network interface to be used.</p>
     * <p>{@link #XAV_CLIENT_INFO_AV}: This is used to specify the X_AVClientInfo value.</p>
     * <p>{@link #XAV_CLIENT_INFO_HN}: This is used to specify the X_AVClientInfo value.</p>
     * <p>{@link #XAV_CLIENT_INFO_CN}: This is used to specify the X_AVClientInfo value.</p>
     * <p>{@link #XAV_CLIENT_INFO_MN}: This is used to specify the X_AVClientInfo value.</p>
     * <p>{@link #XAV_CLIENT_INFO_MV}: This is used to specify the X_AVClientInfo value.</p>
     * <p>{@link #XAV_PHYSICAL_UNIT_INFO_PA}: This is used to specify the X_AVPhysicalUnitInfo value.</p>
     * <p>{@link #XAV_PHYSICAL_UNIT_INFO_PL}: This is used to specify the X_AVPhysicalUnitInfo value.</p>
     * <p>{@link #ALLOW_FOREGROUND}: If false, the service does not run as a foreground service.</p>
     **/
    @Override
    public final void onStart(final Intent intent, final int startId) {
        // Runs the whole start-up on a new thread holding mLock, so that onStart, which runs on
        // the main thread, returns before DlnaApi is configured and started.
        class ParameterizedRunner implements Runnable {
            private Intent mIntent;

            public ParameterizedRunner(final Intent intent) {
                mIntent = intent;
            }
            public void run() {
                synchronized (mLock) {
                    Log.v(TAG, "onStart");
                    // If onDestroy's worker got the lock first, this start does nothing: it sends
                    // no foreground request and no broadcast.
                    if (mDestroyed) {
                        return;
                    }
                    // Only the first start after creation configures DlnaApi and starts the loops.
                    // Later starts take the else branch and change no settings.
                    if (!mRunning) {
                        getParameters(intent);
                        mRunning = true;
    
                        // Every configuration call comes before mDlna.start, so DlnaApi receives
                        // the mode, client info, interface, SOAP number and ports before the
                        // control point type is handed over.
                        mDlna.setProperty(DEVICE_LISTUP_MODE, bMaskOfflineDevice ? MASK_OFFLINE_DEVICE : UNMASK_OFFLINE_DEVICE);
    
                        // set XAvClientInfo field
                        mDlna.setXAvClientInfo(av, hn, cn, mn, mv);
    
                        // Physical unit info is sent only when at least one of the two values is
                        // set; both default to null.
                        if (pa != null || pl != null) {
                            // set XAvPhysicalUnitInfo filed
                            mDlna.setXAvPhysicalUnitInfo(pa, pl);
                        }
    
                        // set NW interface
                        mDlna.setNwInterface(ifNames);
    
                        // set SOAP number
                        mDlna.setSoapNum(soapNum);
    
                        // set Event listen port
                        mDlna.setEventPort(port_dms_cp, port_dmr_cp);
    
                        // start up the UPnP Control Point
                        int ret = mDlna.start(controlPointType);
                        // A non-zero result is only logged. mRunning stays true and both polling
                        // loops are still started.
                        if (ret != 0) {
                            Log.e(TAG, "mDlna.start failed: " + ret);
                        }
    
                        // The same call with zero and null arguments is made again in onDestroy's
                        // worker after the loops have stopped.
                        DmsCursor.notifyDeviceListChanged(0, null, null, null, null, null);
    
                        // mRunning is already true here, which the loops need: each of them exits
                        // as soon as it sees the flag as false.
                        mUpdateDeviceThread = new Thread(null, mUpdateDeviceTask, "UpdateDeviceService");
                        mUpdateDeviceThread.start();
    
                        mGenaThread = new Thread(null, mGenaTask, "GenaService");
                        mGenaThread.start();
                    } else if (intent != null) {
                        /* If already running, the arguments we work with are those passed on reload requests */
                        Bundle extras = intent.getExtras();
                        // On later starts only the REFRESH_DEVICE_LIST extra is looked at, and it
                        // is only logged; no refresh is done from here.
                        if (extras != null) {
                            String val = extras.getString(REFRESH_DEVICE_LIST);
                            if (null != val) {
                                Log.e(TAG, "NEVERREACHED: RefreshDeviceList(" + Integer.valueOf(val) + ")");
                            }
                        }
                    }

                    // This runs on every start that passes the mDestroyed check, first or not, so
                    // a foreground service gets startForeground again on each start.
                    if (mIsForegroundService) {
                        // If allows to foreground service, run service as a foreground service. 
                        startForeground(NOTIFICATION_ID_FOREGROUND, ForegroundNotification.build(UpnpServiceCp.this, TAG));
                    }

                    // Tells receivers that this start has been handled. The broadcast is sent for
                    // repeated starts too, but not when the start is skipped because the service
                    // is being destroyed.
                    Intent bi = new Intent(UPNP_CP_ON_START_ACTION);
                    bi.putExtra(EXTRA_ON_START_STATUS, ON_START_FINISHED);
                    sendBroadcast(bi);
                }
            }
        }
        Thread thread = new Thread (new ParameterizedRunner(intent));
        thread.start();
    }

    /**
     * The control point is stopped on a separate thread under mLock. wifiLock(false) and
     * super.onDestroy run right away on the calling thread, so they can finish before DlnaApi has
     * been stopped.
     */
    @Override
    public final void onDestroy() {
        Thread thread = new Thread() {
            public void run() {
                synchronized (mLock) {
                    Log.v(TAG, "onDestroy...");
                    // mDestroyed blocks any start worker still waiting for the lock. Clearing
                    // mRunning lets both loops leave at their next check.
                    mDestroyed = true;
                    mRunning = false;
    
                    // stop control point
                    mDlna.stop();

                    // interrupt wakes a loop that is sleeping, and join then waits for it to end.
                    // If the loop is inside a DlnaApi call, join waits for that call to return.
                    if (mUpdateDeviceThread != null && mUpdateDeviceThread.isAlive()) {
                        mUpdateDeviceThread.interrupt();
                        try {
                            mUpdateDeviceThread.join();
                        } catch (InterruptedException ex) {
                            // do nothing...
                        }
                    }
                    mUpdateDeviceThread = null;
                    if (mGenaThread != null && mGenaThread.isAlive()) {
                        mGenaThread.interrupt();
                        try {
                            mGenaThread.join();
                        } catch (InterruptedException ex) {
                            // do nothing...
                        }
                    }
                    mGenaThread = null;

                    // Runs only after both loops are gone, so neither of them can report devices
                    // after this notification.
                    DmsCursor.notifyDeviceListChanged(0, null, null, null, null, null);

                    if (mIsForegroundService) {
                        stopForeground(true);
                    }
                }
            }
        };
        thread.start();
        wifiLock(false);

        super.onDestroy();
        Log.v(TAG, "onDestroy...done");
    }

    /**
     * This constant intends to send broadcast to receivers upon completion of
     * the onStart method.
     */
    public static final String UPNP_CP_ON_START_ACTION = "com.draratro.huey.dlna.UPNP_CP_ON_START";
    public static final String EXTRA_ON_START_STATUS = "ON_START_STATUS";
    public static final String ON_START_FINISHED = "ON_START_DONE";
    
    /**
     * This constant intends to send broadcast to receivers upon completion of
     * the server diagnostics task execution.
     */
    public static final String DMS_DIAGNOSTICS_DONE = "com.draratro.huey.dlna.HUEY_SERVER_DIAG";
    /**
     * Extra key for the status carried by the diagnostics broadcast.
     */
    public static final String EXTRA_DMS_DIAG_STATUS = "DIAG_STATUS";

    /**
     * Values of the player system status property.
     */
    public static final String SYSTEM_IDLE = "0";
    /**
     * Values of the player status system property; the refresh gates compare it only with
     * SYSTEM_IDLE.
     */
    public static final String SYSTEM_BUSY = "1";

    private Thread mUpdateDeviceThread;
    /**
     * Polls DlnaApi for device list updates. The inner loop runs once (i < 1), so each pass sleeps
     * 100 ms and then calls updateDeviceList, which gives about ten calls per second plus the time
     * each call takes.
     */
    private Runnable mUpdateDeviceTask = new Runnable() {
        public void run() {
            Log.v(TAG, "run");
            for (; mRunning;) {
                int i = 0;
                for (; mRunning && i<1; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // mRunning is shared, so an interrupt in either loop also ends the other
                        // one. After break, updateDeviceList still runs once more before the outer
                        // loop checks mRunning.
                        mRunning = false;
                        break;
                    }
                }
                mDlna.updateDeviceList();
            }
        }
    };

    private Thread mGenaThread;
    /**
     * Same loop timing as the update task: it sleeps 100 ms and then gives the shared GENA
     * observer to DlnaApi so that waiting events reach the registered listeners.
     */
    private Runnable mGenaTask = new Runnable() {
        public void run() {
            for (; mRunning;) {
                int i = 0;
                for (; mRunning && i<1; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        mRunning = false;
                        break;
                    }
                }
                mDlna.dlnaNotifyGenaEvents(mGenaObserver);
            }
        }
    };

    /**
     * Authority of the device list content URI; CONTENT_URI below is made from it with a trailing
     * slash.
     */
    public static final String AUTHORITY = "com.draratro.huey.dlna.upnp";

    public static final String LOCATION = "LOCATION";
    public static final String HOST = "HOST";
    public static final String MAC_ADDRESS = "MAC_ADDRESS";
    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    public static final String SERVICE_TYPE = "SERVICE_TYPE";
    public static final String FRIENDLY_NAME = "FRIENDLY_NAME";
    public static final String PRESENTATION_URL = "PRESENTATION_URL";
    public static final String MANUFACTURER = "MANUFACTURER";
    public static final String MANUFACTURER_URL = "MANUFACTURER_URL";
    public static final String MODEL_DESCRIPTION = "MODEL_DESCRIPTION";
    public static final String MODEL_NAME = "MODEL_NAME";
    public static final String MODEL_NUMBER = "MODEL_NUMBER";
    public static final String MODEL_URL = "MODEL_URL";
    public static final String SERIAL_NUMBER = "SERIAL_NUMBER";
    public static final String UDN = "UDN";
    public static final String UPC = "UPC";
    public static final String X_DLNADOC = "X_DLNADOC";
    public static final String X_DLNACAP = "X_DLNACAP";
    public static final String ICONLIST = "ICONLIST";
    public static final String X_AV_PHYSICAL_UNIT_INFO = "X_AV_PHYSIAL_UNIT_INFO";
    public static final String X_AV_SERVER_INFO = "X_AV_SERVER_INFO";
    public static final String STANDARD_CDS = "STANDARD_CDS";  // Has ContentDirectory service
    public static final String VIDEO_ROOT = "VIDEO_ROOT";
    public static final String MUSIC_ROOT = "MUSIC_ROOT";
    public static final String PHOTO_ROOT = "PHOTO_ROOT";
    public static final String VIDEO_AUTO_SYNC_CONTAINER = "VIDEO_AUTO_SYNC_CONTAINER";
    public static final String VIDEO_LIVE_TUNER_CONTAINER = "VIDEO_LIVE_TUNER_CONTAINER";
    public static final String X_WAKEUP_ON_LAN = "X_WAKEUP_ON_LAN";
    public static final String MAX_BGMCOUNT = "MAX_BGMCOUNT";
    public static final String STANDARD_DMR = "STANDARD_DMR";  // Has DMR service
    public static final String DEVICE_STATE = "DEVICE_STATE";
    public static final String DEVICE_ERROR_CODE = "DEVICE_ERROR_CODE";
    public static final String IsXSRSSupported = "IsXSRSSupported";
    public static final String IsPMHServer = "IsPMHServer";
    public static final String CHILD_COUNT = "CHILD_COUNT";
    /**
     * Device list column names in a fixed order of 35 entries; for example, UDN is at index 14.
     * Code that reads columns by position has to follow this order.
     */
    public static final String PROJECTION[] = {
        LOCATION,
        HOST,
        MAC_ADDRESS,
        DEVICE_TYPE,
        SERVICE_TYPE,
        FRIENDLY_NAME,
        PRESENTATION_URL,
        MANUFACTURER,
        MANUFACTURER_URL,
        MODEL_DESCRIPTION,
        MODEL_NAME,
        MODEL_NUMBER,
        MODEL_URL,
        SERIAL_NUMBER,
        UDN,
        UPC,
        X_DLNADOC,
        X_DLNACAP,
        ICONLIST,
        X_AV_PHYSICAL_UNIT_INFO,
        X_AV_SERVER_INFO,
        STANDARD_CDS,
        VIDEO_ROOT,
        MUSIC_ROOT,
        PHOTO_ROOT,
        VIDEO_AUTO_SYNC_CONTAINER,
        VIDEO_LIVE_TUNER_CONTAINER,
        X_WAKEUP_ON_LAN,
        MAX_BGMCOUNT,
        STANDARD_DMR,
        DEVICE_STATE,
        DEVICE_ERROR_CODE,
        IsXSRSSupported,
        IsPMHServer,
        CHILD_COUNT,
    };
    /**
     * Short device type names as they appear in UPnP device type URNs.
     */
    public static final String MEDIA_SERVER = "MediaServer";
    public static final String MEDIA_RENDERER = "MediaRenderer";
    public static final String RVU_SERVER = "RVUServer";
    public static final String REMOTE_UI_SERVER_DEVICE = "RemoteUIServerDevice";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");

    /**
     * Keys for Cursor.respond requests. The helpers below send one of these keys with a null value
     * and read the answer back under the same key.
     */
    public static final String RESPOND_CLEAR_CDS_CACHE_ALL = "ClearCdsCacheAll";
    public static final String RESPOND_CLEAR_CDS_CACHE_OTHERS = "ClearCdsCacheOthers";
    public static final String RESPOND_CLEAR_CDS_CACHE_UDN = "ClearCdsCacheUdn";
    public static final String RESPOND_SET_CDS_CACHE_EXPIRE_DAYS = "SetCdsCacheExpireDays";
    public static final String RESPOND_CLEAR_DUX_CACHE_ALL= "ClearDuxCacheAll";
    public static final String RESPOND_CLEAR_DUX_CACHE_OTHERS = "ClearDuxCacheOthers";
    public static final String RESPOND_CLEAR_DUX_CACHE_UDN = "ClearDuxCacheUdn";
    public static final String RESPOND_SET_DUX_CACHE_EXPIRE_DAYS = "SetDuxCacheExpireDays";

    /**
     * The SERVICE_ numbers identify a service for the GetServiceStateVariables request.
     */
    public static final String RESPOND_GET_SERVICE_STATE_VARIABLES = "GetServiceStateVariables";
    public static final int SERVICE_CONTENT_DIRECTORY = 0;
    public static final int SERVICE_CONNECTION_MANAGER = 1;
    public static final int SERVICE_AV_TRANSPORT = 2;
    public static final int SERVICE_RENDERING_CONTROL = 3;

    public static final String RESPOND_GET_SYSTEM_UPDATE_ID = "GetSystemUpdateID";
    public static final String RESPOND_GET_ACTIONS = "GetActions";
    public static final String RESPOND_GET_SERVICES = "GetServices";
    public static final String RESPOND_GET_EMBEDDED_DEVICES = "GetEmbeddedDevices";
    public static final String RESPOND_GET_SEARCH_CAPABILITIES = "GetSearchCapabilities";
    public static final String RESPOND_GET_SORT_CAPABILITIES = "GetSortCapabilities";
    public static final String RESPOND_GET_DEVICE_CAPABILITIES = "GetDeviceCapabilities";
    public static final String RESPOND_GET_PROTOCOL_INFO = "GetProtocolInfo";

    public static final String RESPOND_MSEARCH_TIMEOUT = "M-Search Timeout";
    public static final String RESPOND_MSEARCH_UDN = "M-Search with UDN";

    public static final String RESPOND_IOCTL_CONTROL_POINT = "Ioctl ControlPoint";
    public static final String RESPOND_IOCTL_GET_CONTROL_POINT_STATUS = "Ioctl GetControlPointStatus";

    /**
     * Separate bits for starting and stopping the control point through the Ioctl request.
     */
    public static final int IOCTL_START_CONTROL_POINT = 0x4000;
    public static final int IOCTL_STOP_CONTROL_POINT  = 0x8000;

    /**
     * Possible values of the DEVICE_STATE column.
     */
    public static final int DEVICE_STATE_UNKNOWN = 0;
    public static final int DEVICE_STATE_ONLINE = 1;
    public static final int DEVICE_STATE_OFFLINE = 2;
    public static final int DEVICE_STATE_DISCONNECTED = 3;
    public static final int DEVICE_STATE_ERROR = 4;

    /**
     * Possible values of the DEVICE_ERROR_CODE column; -1 means no error.
     */
    public static final int DEVICE_ERROR_CODE_NONE = -1;
    public static final int DEVICE_ERROR_CODE_CONNECT_ERROR = 0;
    public static final int DEVICE_ERROR_CODE_CONNECT_TIMEOUT = 1;
    public static final int DEVICE_ERROR_CODE_NO_RESPONSE = 2;
    public static final int DEVICE_ERROR_CODE_UNSUPPORTED_DEVICE = 3;
    public static final int DEVICE_ERROR_CODE_UNSUPPORTED_CONTENT = 4;
    public static final int DEVICE_ERROR_CODE_FORBIDDEN = 5;
    public static final int DEVICE_ERROR_CODE_SERVER_ERROR = 6;

    /**
     * Asks the cursor for the search capabilities of the device in its current row. The row is
     * identified by its position, and the request by a key with a null value.
     */
    public static String[] getSearchCapabilities(final Cursor c) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRAS_CURSOR_POSITION, c.getPosition());
        extras.putString(RESPOND_GET_SEARCH_CAPABILITIES, null);
        // Cursor.respond returns an empty Bundle by default, so a cursor that does not handle the
        // request makes this method return null.
        Bundle bundle = c.respond(extras);

        return bundle.getStringArray(RESPOND_GET_SEARCH_CAPABILITIES);
    }

    /**
     * Same exchange as getSearchCapabilities, using the sort capabilities key.
     */
    public static String[] getSortCapabilities(final Cursor c) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRAS_CURSOR_POSITION, c.getPosition());
        extras.putString(RESPOND_GET_SORT_CAPABILITIES, null);
        Bundle bundle = c.respond(extras);

        return bundle.getStringArray(RESPOND_GET_SORT_CAPABILITIES);
    }

    public static final String ST_SERVICE_CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory";
    public static final String ST_SERVICE_CONNECTION_MANAGER = "urn:schemas-upnp-org:service:ConnectionManager";
    public static final String ST_SERVICE_AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport";
    public static final String ST_SERVICE_RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl";
    public static final String ST_SERVICE_REMOTE_UI_SERVER = "urn:schemas-upnp-org:service:RemoteUIServer";
    public static final String ST_SERVICE_ENERGY_MANAGEMENT = "urn:schemas-upnp-org:service:EnergyManagement";

    public static final String EXTRA_INSTANCE_ID = "InstanceID";
    /**
     * Asks the cursor for the DMR capabilities of its current row and the given AVTransport
     * instance. It throws IllegalArgumentException for a null cursor and returns null if the
     * answer has no such entry.
     */
    public static DmrDeviceCapabilities getDeviceCapabilities(final Cursor c, int instanceID) {
        if (c == null) throw new IllegalArgumentException("cursor is null");

        Bundle extras = new Bundle();
        extras.putInt(EXTRAS_CURSOR_POSITION, c.getPosition());
        extras.putString(RESPOND_GET_DEVICE_CAPABILITIES, null);
        extras.putInt(EXTRA_INSTANCE_ID, instanceID);
        Bundle bundle = c.respond(extras);
        // The class loader must be set so that the Bundle can rebuild the DmrDeviceCapabilities
        // Parcelable when it is read.
        bundle.setClassLoader(DmrDeviceCapabilities.class.getClassLoader());

        return bundle.getParcelable(RESPOND_GET_DEVICE_CAPABILITIES);
    }

    /**
     * These static getters return the values last loaded by a start: 16 and 32 before any start,
     * 20 and 50 after a start with extras, or the stored values on the preference-only path.
     */
    public static int getInitialBrowseRequestedCount() {
        return initialBrowseRequestedCount;
    }

    public static int getMaximumBrowseRequestedCount() {
        return maximumBrowseRequestedCount;
    }

    /**
     * Lets the system choose a free port by binding to port 0, reads the port number and closes
     * the socket, so the port is free again when it is returned. Returns 0 if the socket cannot be
     * opened.
     */
    private int getFreePort() {
        int port = 0;
        try {
            ServerSocket dummySocket = new ServerSocket(0);
            dummySocket.setReuseAddress(true);
            port = dummySocket.getLocalPort();
            dummySocket.close();
        } catch (IOException ioe) {
        }
        return port;
    }
}
