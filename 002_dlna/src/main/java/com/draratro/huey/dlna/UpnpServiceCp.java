/*
 * Hosts a UPnP/DLNA control point as an Android service. On start it loads settings from intent
 * extras or saved preferences, pushes them into the DlnaApi singleton and starts it. It then runs
 * two polling threads: one refreshes the device list, the other delivers GENA events to an
 * observer. Bound clients get an IPC stub whose methods forward to DlnaApi, turning result objects
 * into byte arrays. Creation, binding, start and teardown all synchronize on one static lock, and
 * the shared mRunning flag keeps both polling loops alive. Static helpers at the end query a
 * Cursor by sending a respond() bundle keyed with the constants declared here.
 */
package com.draratro.huey.dlna;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

/**
 * The service starts work only on onStart: onCreate only prepares DlnaApi and preferences, so
 * binding alone leaves the control point stopped until the service is also started.
 */
public class UpnpServiceCp extends Service {

    /* control point types */
    public static final int NOT_START_ANY_CP = 0;
    /**
     * These are bit flags (1, 2, 4) that callers may OR together; the default DMS_CP | DMR_CP
     * gives 3, and 0 means no control point is started.
     */
    public static final int DMS_CP = 1;
    public static final int DMR_CP = 2;
    public static final int GENERIC_DEVICE_CP = 4;

    /**
     * Read from preferences or extras; while true, onStart calls startForeground and the teardown
     * thread calls stopForeground.
     */
    private boolean mIsForegroundService = true;
    /**
     * Sent to DlnaApi as the DEVICE_LISTUP_MODE property, as MASK_OFFLINE_DEVICE when true and
     * UNMASK_OFFLINE_DEVICE when false.
     */
    private boolean bMaskOfflineDevice = true;
    /**
     * Used both as an intent extra key and as a preferences key for the interface name passed to
     * DlnaApi.setNwInterface.
     */
    public static final String NETWORK_INTERFACE = "network_interface";

    /**
     * These settings start from the defaults below and are overwritten by getParameters before
     * DlnaApi is started.
     */
    private int controlPointType = DEFAULT_CONTROL_POINT_TYPE;
    /**
     * Passed to DlnaApi.setXAvClientInfo in the order av, hn, cn, mn, mv; hn starts as null unless
     * an extra or saved preference supplies it.
     */
    private String av = DEFAULT_XAV_CLIENT_INFO_AV;
    private String hn = DEFAULT_XAV_CLIENT_INFO_HN;
    private String cn = DEFAULT_XAV_CLIENT_INFO_CN;
    private String mn = DEFAULT_XAV_CLIENT_INFO_MN;
    private String mv = DEFAULT_XAV_CLIENT_INFO_MV;

    /**
     * Both start as null; onStart calls setXAvPhysicalUnitInfo only when at least one of them has
     * been given a value.
     */
    private String pa = DEFAULT_XAV_PHYSICAL_UNIT_INFO_PA;
    private String pl = DEFAULT_XAV_PHYSICAL_UNIT_INFO_PL;

    /**
     * Interface name handed to DlnaApi on first start and replaceable later through the binder's
     * setNwInterface.
     */
    private String ifNames = DEFAULT_NETWORK_INTERFACE;

    /**
     * Outer wrapper for the device profile XML built in getCompatableUIs; its %s receives the
     * maxHoldUI element followed by every protocol element.
     */
    private String DEVICE_PROFILE_TEMPLATE =
            "<deviceprofile xmlns=\"urn:schemas-upnp-org:remoteui:devprofile-1-0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"urn:schemas-upnp-org:remoteui:devprofile-1-0 DeviceProfile.xsd\">%s</deviceprofile>";
    /**
     * Used for a protocol that has a non-empty protocolInfo; both values are inserted into the
     * markup exactly as given.
     */
    private String PROTOCOL_TEMPLATE1 = 
            "<protocol shortName=\"%s\"><protocolInfo>%s</protocolInfo></protocol>";
    /**
     * Used for a protocol whose protocolInfo is null or empty, so only the shortName attribute is
     * written.
     */
    private String PROTOCOL_TEMPLATE2 = 
            "<protocol shortName=\"%s\"></protocol>";
    /**
     * Filled with the integer from DeviceProfile.getMaxHoldUI, so a value of 3 becomes
     * <maxHoldUI>3</maxHoldUI>.
     */
    private String MAX_HOLD_UI_TEMPLATE = 
            "<maxHoldUI>%d</maxHoldUI>";


    /**
     * GENA event ports for the two control point roles; whenever the start intent carries extras
     * they are replaced by ports picked through getFreePort.
     */
    private int port_dms_cp = DEFAULT_EVENT_PORT_DMS_CP;
    private int port_dmr_cp = DEFAULT_EVENT_PORT_DMR_CP;
    /**
     * Passed to DlnaApi.setSoapNum before start; intents with extras reset it to 8.
     */
    private int soapNum = DEFAULT_SOAP_NUM;
    /**
     * Saved to and loaded from preferences alongside the other settings.
     */
    private int initialMsearchTime = DEFAULT_INITIAL_MSEARCH_TIME;
    /**
     * Static so that the static getters near the end can read them without an instance; they hold
     * 16 and 32 until getParameters assigns loaded or default values.
     */
    private static int initialBrowseRequestedCount = 16;
    private static int maximumBrowseRequestedCount = 32;



    /**
     * Evaluates to 3, so both the DMS and DMR control points run unless a setting overrides it.
     */
    private static final int DEFAULT_CONTROL_POINT_TYPE = DMS_CP | DMR_CP;
    private static final String DEFAULT_XAV_CLIENT_INFO_AV = "5.0";
    /**
     * A null default makes mPrefs.getString return null for this key until a value has been saved.
     */
    private static final String DEFAULT_XAV_CLIENT_INFO_HN = null;
    private static final String DEFAULT_XAV_CLIENT_INFO_CN = "Sony Corporation";
    private static final String DEFAULT_XAV_CLIENT_INFO_MN = "Huey";
    private static final String DEFAULT_XAV_CLIENT_INFO_MV = "1.0";

    private static final String DEFAULT_XAV_PHYSICAL_UNIT_INFO_PA = null;
    private static final String DEFAULT_XAV_PHYSICAL_UNIT_INFO_PL = null;

    /**
     * Fallback interface name used when neither an extra nor a saved preference provides one.
     */
    private static final String DEFAULT_NETWORK_INTERFACE = "tiwlan0";
    /**
     * Only used when preferences hold no port and no intent with extras has run, because that path
     * always stores freshly chosen ports.
     */
    private static final int DEFAULT_EVENT_PORT_DMS_CP = 5000;
    private static final int DEFAULT_EVENT_PORT_DMR_CP = 5001;
    private static final int DEFAULT_SOAP_NUM = 8;
    private static final int DEFAULT_INITIAL_MSEARCH_TIME = 2;
    /**
     * Applied by getParameters(Intent) on every start with extras, replacing the 16 and 32 initial
     * values of the static fields.
     */
    private static final int DEFAULT_INITIAL_BROWSE_REQUESTED_COUNT = 20;
    private static final int DEFAULT_MAXIMUM_BROWSE_REQUESTED_COUNT = 50;

    /**
     * Same id on every call, so repeated startForeground calls reuse one foreground notification
     * slot.
     */
    private static final int NOTIFICATION_ID_FOREGROUND = 1;
    /**
     * Private preferences file named after the class's simple name; it keeps settings across
     * restarts of the service.
     */
    private SharedPreferences mPrefs;

    /**
     * Static, so every instance of this service shares one lock; onCreate, onBind, each start
     * worker and the teardown worker run one at a time.
     */
    private static final Object mLock = new Object();
    /**
     * Set true by the first start worker and read by both polling loops; teardown or an
     * interrupted sleep sets it false, which ends both loops.
     */
    private boolean mRunning;
    /**
     * Set once by the teardown worker; any start worker that gets the lock afterwards returns
     * without starting anything.
     */
    private boolean mDestroyed;
    private Thread mUpdateDeviceThread;
    private Thread mGenaThread;
    /**
     * The process-wide DlnaApi instance, obtained in onCreate and used by every binder call and
     * worker thread.
     */
    private DlnaApi mDlna;

    /**
     * Both are created lazily on the first wifiLock call and then reused for all later acquire and
     * release calls.
     */
    private WifiManager mWifiMgr = null;
    private WifiManager.MulticastLock mMulticastLock = null;

    /**
     * Acquires or releases the Wi-Fi multicast lock, which lets the device receive multicast
     * traffic such as UPnP discovery. The manager and the lock are built on first use, and each
     * call only changes the lock's state, so repeated calls with the same argument have no further
     * effect.
     */
    private void wifiLock(boolean state) {
        if (mWifiMgr == null) {
            mWifiMgr =
                (android.net.wifi.WifiManager)this.getSystemService(android.content.Context.WIFI_SERVICE);
        }
        if (mMulticastLock == null && mWifiMgr != null) {
            mMulticastLock = mWifiMgr.createMulticastLock("UpnpServiceCp");
        }
        // If the Wi-Fi service is unavailable no lock exists, and the call silently does nothing.
        if (mMulticastLock == null) return;
        if (state == true) {
            // MulticastLock is reference counted by default; the isHeld checks keep the count at
            // one, so a single release always frees the lock.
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
     * Methods of this stub run on binder threads. The refresh methods hand work to a new thread
     * and return at once. Every other method blocks until DlnaApi answers, and methods returning
     * byte[] give null when DlnaApi returns null, otherwise the object's toByteArray form.
     */
    private final IUpnpServiceCp.Stub mBinder = new IUpnpServiceCp.Stub() {

        // Passes the name straight to DlnaApi; the field ifNames and the saved preference are left
        // unchanged.
        public void setNwInterface(String ifNames) {
            mDlna.setNwInterface(ifNames);
        }

        // Each call starts its own thread, so overlapping calls run concurrently and the caller
        // gets no result or error from the search.
        public void refreshDeviceList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                public void run() {
                    mDlna.refreshDeviceList(timeInSecond, searchTarget);
                }
            }.start();
        }

        public void refreshDmsList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                public void run() {
                    mDlna.refreshDmsList(timeInSecond, searchTarget);
                }
            }.start();
        }

        public void refreshDmrList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                public void run() {
                    mDlna.refreshDmrList(timeInSecond, searchTarget);
                }
            }.start();
        }

        // Same fire-and-forget pattern as the refresh methods above, using DlnaApi's
        // clear-and-refresh variant for all devices.
        public void clearAndRefreshDeviceList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                public void run() {
                    mDlna.clearAndRefreshDeviceList(timeInSecond, searchTarget);
                }
            }.start();
        }

        public void clearAndRefreshDmsList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                public void run() {
                    mDlna.clearAndRefreshDmsList(timeInSecond, searchTarget);
                }
            }.start();
        }

        public void clearAndRefreshDmrList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                public void run() {
                    mDlna.clearAndRefreshDmrList(timeInSecond, searchTarget);
                }
            }.start();
        }

        // The queries from here down run synchronously on the caller's binder thread, for as long
        // as DlnaApi takes to answer.
        public boolean isExistDevice(String udn) {
            return mDlna.isExistDevice(udn);
        }

        public int getLastError(String udn) {
            return mDlna.getLastError(udn);
        }

        public String getLastErrorMsg(String udn) {
            return mDlna.getLastErrorMsg(udn);
        }

        // The int result is DlnaApi's status code, returned unchanged; getLastError and
        // getLastErrorMsg read details for the same udn.
        public int setAVTransportURI(
                String udn, int nInstanceID, String currentURI, String currentURIMetaData) {

            return mDlna.setAVTransportURI(udn, nInstanceID, currentURI, currentURIMetaData);
        }

        public int setNextAVTransportURI(
                String udn, int nInstanceID, String nextURI, String nextURIMetaData) {

            return mDlna.setNextAVTransportURI(udn, nInstanceID, nextURI, nextURIMetaData);
        }

        // A null MediaInfo passes through as null so the client can tell a failed query from an
        // empty result.
        public byte[] getMediaInfo(String udn, int nInstanceID) {

            MediaInfo mi = mDlna.getMediaInfo(udn, nInstanceID);
            if (mi == null) {
                return null;
            }
            return mi.toByteArray();
        }

        public byte[] getTransportInfo(String udn, int nInstanceID) {

            TransportInfo ti = mDlna.getTransportInfo(udn, nInstanceID);
            if (ti == null) {
                return null;
            }
            return ti.toByteArray();
        }

        public byte[] getPositionInfo(String udn, int nInstanceID) {

            PositionInfo pi = mDlna.getPositionInfo(udn, nInstanceID);
            if (pi == null) {
                return null;
            }
            return pi.toByteArray();
        }


        public byte[] getDeviceCapabilities(String udn, int nInstanceID) {

            DmrDeviceCapabilities dc = mDlna.getDeviceCapabilities(udn, nInstanceID);
            if (dc == null) {
                return null;
            }
            return dc.toByteArray();
        }

        public byte[] getTransportSettings(String udn, int nInstanceID) {

            TransportSettings ts = mDlna.getTransportSettings(udn, nInstanceID);
            if (ts == null) {
                return null;
            }
            return ts.toByteArray();
        }

        public int stop(String udn, int nInstanceID) {
            return mDlna.stop(udn, nInstanceID);
        }

        public int play(String udn, int nInstanceID, String speed) {
            return mDlna.play(udn, nInstanceID, speed);
        }

        public int pause(String udn, int nInstanceID) {
            return mDlna.pause(udn, nInstanceID);
        }

        public int seek(String udn, int nInstanceID, int seekUnit, String target) {

            return mDlna.seek(udn, nInstanceID, seekUnit, target);
        }

        public int next(String udn, int nInstanceID) {
            return mDlna.next(udn, nInstanceID);
        }

        public int previous(String udn, int nInstanceID) {
            return mDlna.previous(udn, nInstanceID);
        }

        public int setPlayMode(String udn, int nInstanceID, String playMode) {

            return mDlna.setPlayMode(udn, nInstanceID, playMode);
        }

        public String[] getCurrentTransportActions(String udn, int nInstanceID) {

            return mDlna.getCurrentTransportActions(udn, nInstanceID);
        }

        // Calls the same DlnaApi.getProtocolInfo as getDmrProtocolInfo and getProtocolInfo below,
        // so all three give the same bytes for a given udn.
        public byte[] getDmsProtocolInfo(String udn) {

            ProtocolInfo pi = mDlna.getProtocolInfo(udn);
            if (pi == null) {
                return null;
            }
            return pi.toByteArray();
        }

        public byte[] getDmrProtocolInfo(String udn) {

            ProtocolInfo pi = mDlna.getProtocolInfo(udn);
            if (pi == null) {
                return null;
            }
            return pi.toByteArray();
        }

        public byte[] getProtocolInfo(String udn) {

            ProtocolInfo pi = mDlna.getProtocolInfo(udn);
            if (pi == null) {
                return null;
            }
            return pi.toByteArray();
        }

        // Same null pass-through and byte serialization as the other info queries.
        public byte[] listPreset(String udn, int nInstanceID) {

            PresetNameList pn = mDlna.listPreset(udn, nInstanceID);
            if (pn == null) {
                return null;
            }
            return pn.toByteArray();
        }

        public int selectPreset(String udn, int nInstanceID, String presetName) {

            return mDlna.selectPreset(udn, nInstanceID, presetName);
        }

        public int getVolume(String udn, int nInstanceID, String channel) {

            return mDlna.getVolume(udn, nInstanceID, channel);
        }

        public int setVolume(String udn, int nInstanceID, String channel, int volume) {

            return mDlna.setVolume(udn, nInstanceID, channel, volume);
        }

        public int getVolumeDB(String udn, int nInstanceID, String channel) {

            return mDlna.getVolumeDB(udn, nInstanceID, channel);
        }

        public int setVolumeDB(String udn, int nInstanceID, String channel, int volume) {

            return mDlna.setVolumeDB(udn, nInstanceID, channel, volume);
        }

        public int getMute(String udn, int nInstanceID, String channel) {

            return mDlna.getMute(udn, nInstanceID, channel);
        }

        public int setMute(String udn, int nInstanceID, String presetName, boolean bMute) {

            return mDlna.setMute(udn, nInstanceID, presetName, bMute);
        }

        // Hands both arrays straight to DlnaApi; the returned int is its status code.
        public int callSoapAction(String udn, String serviceType, String actionName,
                String[] arguments, String[] responses) {
            return mDlna.callSoapAction(udn, serviceType, actionName, arguments, responses);
        }

        public int subscribe(String udn, String serviceType) {
            return mDlna.subscribe(udn, serviceType);
        }

        // Takes the integer key returned by subscribe for that udn and service type.
        public int unsubscribe(int subscriptionKey) {
            return mDlna.unsubscribe(subscriptionKey);
        }

        // Listeners are kept in mGenaObserver, the object the GENA thread passes to
        // dlnaNotifyGenaEvents every 100 ms.
        public void registerGenaListener(IHueyGenaEventListener listener) {
            mGenaObserver.registerListener(listener);
        }

        public void unregisterGenaListener(IHueyGenaEventListener listener) {
            mGenaObserver.unregisterListener(listener);
        }

        // Exposes wifiLock so a client can release the multicast lock and take it again while the
        // service keeps running.
        public void setWifiMulticastLock(boolean lockState) {
            wifiLock(lockState);
        }

        public int setProperty(String name, String value) {
            return mDlna.setProperty(name, value);
        }

        // Decodes the client's profile blob and rebuilds it as the XML string DlnaApi expects.
        // Example: maxHoldUI 2 with protocols (A, "x"), (B, "") and ("", "y") gives
        // <maxHoldUI>2</maxHoldUI><protocol
        // shortName="A"><protocolInfo>x</protocolInfo></protocol><protocol
        // shortName="B"></protocol> inside the deviceprofile wrapper; the third protocol is
        // dropped.
        public List<HTML5Ui> getCompatableUIs(String udn, byte[] inputDeviceProfile, String filter) {
            DeviceProfile deviceProfile = DeviceProfile.blob2DeviceProfile(inputDeviceProfile);
            String deviceprofile = null;
            if (deviceProfile != null) {
                StringBuffer sbf = new StringBuffer();
                sbf.append(String.format(MAX_HOLD_UI_TEMPLATE, deviceProfile.getMaxHoldUI()));
                List<Protocol> list =  deviceProfile.getProtocolList();
                final int size = list.size();
                for (int i=0; i<size; i++) {
                    Protocol protocol = list.get(i);
                    // A protocol without a shortName cannot form a valid element, so it is skipped
                    // entirely, protocolInfo included.
                    if (protocol.getShortName() == null || protocol.getShortName().length() <= 0) {
                        continue;
                    }
                    if (protocol.getProtocolInfo() != null && protocol.getProtocolInfo().length()>0) {
                        sbf.append(String.format(PROTOCOL_TEMPLATE1, protocol.getShortName(), protocol.getProtocolInfo()));
                    } else {
                        sbf.append(String.format(PROTOCOL_TEMPLATE2, protocol.getShortName()));
                    }
                }
                deviceprofile = String.format(DEVICE_PROFILE_TEMPLATE, sbf.toString());
            } else {
                // An undecodable or absent blob sends an empty profile string rather than null to
                // DlnaApi.
                deviceprofile = new String("");
            }
            return mDlna.getCompatableUIs(udn, deviceprofile, filter);
        }

        public int setUILifeTime(String udn, String uiUri, int lifeTime) {
            return mDlna.setUILifeTime(udn, uiUri, lifeTime);
        }

        public EmsInterfaceInfo getInterfaceInfo(String udn) {
            return mDlna.getInterfaceInfo(udn);
        }

        // Arguments are forwarded unchanged; the result object comes back from DlnaApi as is,
        // without byte conversion.
        public EmsSubscriptionResult serviceSubscription(String udn, String uniqueServiceName,
                String resourceUri, String durationRequest) {
            return mDlna.serviceSubscription(udn, uniqueServiceName, resourceUri, durationRequest);
        }

        public String serviceRenewal(String udn, String durationRequest, int subscriptionID) {
            return mDlna.serviceRenewal(udn, durationRequest, subscriptionID);
        }

        public int serviceRelease(String udn, int subscriptionID) {
            return mDlna.serviceRelease(udn, subscriptionID);
        }

        public void removeOfflineDevice(String udn) {
            mDlna.removeOfflineDevice(udn);
        }
        
        // The parameter name is kept as it is spelled; values are forwarded unchanged.
        public int sendWOPSignaling(String udn, String wakeOnPattren, int interfaceMode, int supportedTransport) {
            return mDlna.sendWOPSignaling(udn, wakeOnPattren, interfaceMode, supportedTransport);
        }
    };

    /**
     * Every bind gets the same stub; the lock makes onBind wait while a start or teardown worker
     * holds mLock.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        synchronized (mLock) {
            return mBinder;
        }
    }

    /**
     * Created in onCreate; the binder's listener methods and the GENA thread both rely on it being
     * set.
     */
    private HueyGenaObserver mGenaObserver;

    /**
     * Takes the multicast lock first, then prepares DlnaApi and loads preferences; mRunning starts
     * false so the next onStart does the full start.
     */
    @Override
    public final void onCreate() {
        synchronized (mLock) {
            Log.v("UpnpServiceCp", "onCreate");
            mRunning = false;
            wifiLock(true);

            mDlna = DlnaApi.getInstance();
            mGenaObserver = new HueyGenaObserver();
            // getDatabasePath builds a file path inside the app's database directory, and
            // getParent strips the file name so DlnaApi gets only that directory.
            String dbPath = this.getDatabasePath("_").getParent();
            mDlna.setDbDir(dbPath);
            mPrefs = this.getSharedPreferences(this.getClass().getSimpleName(),
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * Bundle key carrying the cursor row in the respond() requests built by the static helpers
     * below.
     */
    public static final String EXTRAS_CURSOR_POSITION = "cursorPosition";

    /* parameters */
    public static final String DEVICE_LISTUP_MODE = "DEVICE_LISTUP_MODE";
    /**
     * The only two values of the DEVICE_LISTUP_MODE extra that change the masking flag; any other
     * string leaves it as it was.
     */
    public static final String MASK_OFFLINE_DEVICE = "MASK_OFFLINE_DEVICE";
    public static final String UNMASK_OFFLINE_DEVICE = "UNMASK_OFFLINE_DEVICE";

    /**
     * Each key below names both an intent extra and the preference that stores the same setting.
     */
    public static final String CONTROL_POINT_TYPE = "control_point_type";

    public static final String XAV_CLIENT_INFO_AV = "xav_client_info_av";
    public static final String XAV_CLIENT_INFO_HN = "xav_client_info_hn";
    public static final String XAV_CLIENT_INFO_CN = "xav_client_info_cn";
    public static final String XAV_CLIENT_INFO_MN = "xav_client_info_mn";
    public static final String XAV_CLIENT_INFO_MV = "xav_client_info_mv";

    public static final String XAV_PHYSICAL_UNIT_INFO_PA = "xav_physical_unit_info_pa";
    public static final String XAV_PHYSICAL_UNIT_INFO_PL = "xav_physical_unit_info_pl";

    public static final String EVENT_PORT_DMS_CP = "event_port_dms_cp";
    public static final String EVENT_PORT_DMR_CP = "event_port_dmr_cp";
    public static final String SOAP_NUM = "soap_num";

    /**
     * Read by onStart only when the control point is already running.
     */
    public static final String REFRESH_DEVICE_LIST = "refresh_device_list";
    public static final String INITIAL_MSEARCH_TIME = "initial_msearch_time";

    public static final String INITIAL_BROWSE_REQUESTED_COUNT = "initial_browse_requested_count";
    public static final String MAXIMUM_BROWSE_REQUESTED_COUNT = "maximum_browse_requested_count";

    /**
     * The stored key string is used exactly as written, both for extras and for preferences.
     */
    public static final String ALLOW_FOREGROUND = "allow_forground";
    /* end of parameters */



    private void getParameters() {
        // Each setting is reloaded with the current field value as fallback, so a start without an
        // intent restores whatever an earlier start with extras saved.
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
        // Assigning these static fields changes what getInitialBrowseRequestedCount and
        // getMaximumBrowseRequestedCount report to every caller.
        initialBrowseRequestedCount =
            mPrefs.getInt(INITIAL_BROWSE_REQUESTED_COUNT, initialBrowseRequestedCount);
        maximumBrowseRequestedCount =
            mPrefs.getInt(MAXIMUM_BROWSE_REQUESTED_COUNT, maximumBrowseRequestedCount);

        // Unlike the other settings, the fallback here is always true, not the current field
        // value.
        mIsForegroundService = mPrefs.getBoolean(ALLOW_FOREGROUND, true); 
    }


    /**
     * With a null intent, settings come from preferences. With an intent but no extras, nothing
     * changes and nothing is saved, so the fields keep their defaults or earlier values. Otherwise
     * each extra that is present overrides its setting, and the tuning values are always reset;
     * everything is then saved in one commit.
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
        // The editor only buffers writes; nothing reaches the preferences file until commit at the
        // end.
        SharedPreferences.Editor editor = mPrefs.edit();
        boolean isForeGroundSet = true;

        /* get all Extras */
        String value = extras.getString(DEVICE_LISTUP_MODE);
        if (null != value) {
            if (value.contentEquals(MASK_OFFLINE_DEVICE)) {
                bMaskOfflineDevice = true;
            } else if (value.contentEquals(UNMASK_OFFLINE_DEVICE)) {
                bMaskOfflineDevice = false;
            }
        }
        // Saved even when the extra is missing or unrecognized, so the current flag value is
        // always persisted.
        editor.putBoolean(DEVICE_LISTUP_MODE, bMaskOfflineDevice);

        // a missing extra yields -1 and keeps the current type
        final int controlType = extras.getInt(CONTROL_POINT_TYPE, -1);
        // An extra of 0 is accepted and stores NOT_START_ANY_CP; a missing extra returns -1, and
        // any negative value leaves the type unchanged.
        if (0 <= controlType) {
            controlPointType = controlType;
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

        // Each start with extras picks two OS-assigned ports and saves them, so a later start
        // without an intent reuses them from preferences.
        port_dms_cp = getFreePort();
        editor.putInt(EVENT_PORT_DMS_CP, port_dms_cp);
        port_dmr_cp = getFreePort();
        editor.putInt(EVENT_PORT_DMR_CP, port_dmr_cp);
        // These four values are reset to their defaults whatever the extras hold: soapNum 8,
        // search time 2, browse counts 20 and 50.
        soapNum = DEFAULT_SOAP_NUM;
        editor.putInt(SOAP_NUM, soapNum);
        initialMsearchTime = DEFAULT_INITIAL_MSEARCH_TIME;
        editor.putInt(INITIAL_MSEARCH_TIME, initialMsearchTime);
        initialBrowseRequestedCount = DEFAULT_INITIAL_BROWSE_REQUESTED_COUNT;
        editor.putInt(INITIAL_BROWSE_REQUESTED_COUNT, initialBrowseRequestedCount);
        maximumBrowseRequestedCount = DEFAULT_MAXIMUM_BROWSE_REQUESTED_COUNT;
        editor.putInt(MAXIMUM_BROWSE_REQUESTED_COUNT, maximumBrowseRequestedCount);
        // Extras can only switch foreground mode off: false clears the flag and saves it, while a
        // missing or true extra leaves the field and preference as they are.
        isForeGroundSet = extras.getBoolean(ALLOW_FOREGROUND, true);
        if (isForeGroundSet == false) {
            mIsForegroundService = false;
            editor.putBoolean(ALLOW_FOREGROUND, false);
        }

        // commit writes synchronously and runs while the start worker holds mLock.
        editor.commit();
    }

    /**
     * Starting is moved to a new thread so onStart returns at once; the worker takes mLock, so it
     * waits for any earlier start or teardown worker to finish.
     */
    @Override
    public final void onStart(final Intent intent, final int startId) {

        // Runnable holding the start work so it can run on its own thread under mLock.
        class ParameterizedRunner implements Runnable {
            private Intent mIntent;

            public ParameterizedRunner(Intent intent) {
                mIntent = intent;
            }

            public void run() {
                synchronized (mLock) {
                    Log.v("UpnpServiceCp", "onStart");
                    // Once teardown has run, a late start worker exits here, so no threads are
                    // started and no broadcast is sent.
                    if (mDestroyed) {
                        return;
                    }
                    // Only the first start that gets the lock configures and starts DlnaApi; later
                    // starts only look at their extras.
                    if (mRunning == false) {
                        // Settings must be loaded before any of the setter calls below, because
                        // those calls read the fields.
                        getParameters(intent);
                        // Set before the polling threads start, because their loops end as soon as
                        // they see mRunning false.
                        mRunning = true;
                        mDlna.setProperty(DEVICE_LISTUP_MODE,
                            (bMaskOfflineDevice) ? MASK_OFFLINE_DEVICE : UNMASK_OFFLINE_DEVICE);

                        mDlna.setXAvClientInfo(av, hn, cn, mn, mv);

                        // Skipped when both values are null, so no physical unit info is sent by
                        // default.
                        if ((pa != null) || (pl != null))
                            mDlna.setXAvPhysicalUnitInfo(pa, pl);

                        mDlna.setNwInterface(ifNames);

                        mDlna.setSoapNum(soapNum);

                        // Ports, SOAP number, interface and client info are all set before start,
                        // which receives the control point bit mask.
                        mDlna.setEventPort(port_dms_cp, port_dmr_cp);

                        int ret = mDlna.start(controlPointType);

                        // A nonzero result is only logged; the polling threads still start and the
                        // broadcast is still sent.
                        if (ret != 0) {
                            Log.e("UpnpServiceCp", "mDlna.start failed: " + ret);
                        }
                        // Signals a device-list change through DmsCursor right after the control
                        // point starts.
                        DmsCursor.notifyDeviceListChanged(0, null, null, null, null, null);

                        // Both threads poll every 100 ms until mRunning turns false; their
                        // references are kept so teardown can interrupt and join them.
                        mUpdateDeviceThread = new Thread(null, mUpdateDeviceTask, "UpdateDeviceService");
                        mUpdateDeviceThread.start();
                        mGenaThread = new Thread(null, mGenaTask, "GenaService");
                        mGenaThread.start();
                    } else {
                        // When the service is already running, a REFRESH_DEVICE_LIST extra is
                        // parsed with Integer.valueOf and only logged; a non-numeric value throws
                        // NumberFormatException on this worker thread.
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            final String refreshValue = extras.getString(REFRESH_DEVICE_LIST);
                            if (null != refreshValue) {
                                Log.e("UpnpServiceCp", "NEVERREACHED: RefreshDeviceList(" +
                                        Integer.valueOf(refreshValue) + ")");
                            }
                        }
                    }

                    // Runs on every start that passes the destroyed check, first or repeated,
                    // using a blank Notification.
                    if (mIsForegroundService) {
                        startForeground(NOTIFICATION_ID_FOREGROUND, new Notification());
                    }

                    // Broadcast ON_START_FINISHED.
                    Intent intent = new Intent(UPNP_CP_ON_START_ACTION);
                    // Sent after the first start and after every repeated start alike, so a
                    // receiver cannot tell from it whether DlnaApi.start succeeded.
                    intent.putExtra(EXTRA_ON_START_STATUS, ON_START_FINISHED);
                    sendBroadcast(intent);
                }
            }
        }

        // A new thread per onStart call; these threads serialize on mLock in whatever order they
        // acquire it.
        final Thread thread = new Thread(new ParameterizedRunner(intent));
        thread.start();
    }

    /**
     * Teardown runs on a background thread under mLock, while the multicast lock release and
     * super.onDestroy run at once on the calling thread, possibly before that worker finishes.
     */
    @Override
    public final void onDestroy() {
        new Thread(){
            public void run() {
                synchronized (mLock) {
                    Log.v("UpnpServiceCp", "onDestroy...");
                    // Marks the service destroyed before anything else so any start worker still
                    // queued on mLock backs out.
                    mDestroyed = true;
                    // Clearing the flag makes both polling loops exit after their current pass.
                    mRunning = false;
                    // DlnaApi is stopped before the threads are joined, so a thread still inside
                    // an update call can still be talking to it when stop begins.
                    mDlna.stop();
                    if (mUpdateDeviceThread != null) {
                        if (mUpdateDeviceThread.isAlive()) {
                            // interrupt wakes a thread sleeping in its 100 ms wait; join then
                            // blocks while mLock is held, and an interrupt during join is ignored.
                            mUpdateDeviceThread.interrupt();
                            try {
                                mUpdateDeviceThread.join();
                            } catch(InterruptedException e) {
                            }
                        }
                    }
                    // Cleared whether or not the thread was alive, so a later start builds a fresh
                    // thread.
                    mUpdateDeviceThread = null;
                    if (mGenaThread != null) {
                        if (mGenaThread.isAlive()) {
                            mGenaThread.interrupt();
                            try {
                                mGenaThread.join();
                            } catch(InterruptedException e) {
                            }
                        }
                    }
                    mGenaThread = null;
                    // Balances the startForeground call made on start; true also removes the
                    // notification.
                    if (mIsForegroundService) {
                        stopForeground(true);
                    }
                }

            }
        }.start();
        // Releases the multicast lock right away, independent of the teardown worker still
        // running.
        wifiLock(false);
        super.onDestroy();
        Log.v("UpnpServiceCp", "onDestroy...done");
    }

    /**
     * Each pass sleeps about 100 ms, then calls updateDeviceList. The inner loop runs at most once
     * and is skipped when mRunning is already false. If the sleep is interrupted, mRunning is set
     * false and the loop breaks, but updateDeviceList still runs once more before the outer
     * condition ends the thread.
     */
    private Runnable mUpdateDeviceTask = new Runnable() {
        public void run() {
            Log.v("UpnpServiceCp", "run");
            while (mRunning) {
                // wait 100ms
                for (int i= 0; mRunning && i<1; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // mRunning is shared, so an interrupt here also stops the GENA loop after
                        // its current pass.
                        mRunning = false;
                        break;
                    }
                }
                mDlna.updateDeviceList();
            }
        }
    };

    /**
     * Same 100 ms polling pattern as the device task, but each pass hands DlnaApi the observer
     * holding the listeners registered through the binder.
     */
    private Runnable mGenaTask = new Runnable() {
        public void run() {
            while (mRunning) {
                // wait 100ms
                for (int i= 0; mRunning && i<1; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Clearing the shared flag here also ends the device-update loop.
                        mRunning = false;
                        break;
                    }
                }

                mDlna.dlnaNotifyGenaEvents(mGenaObserver);
            }
        }
    };

    /**
     * Authority of the UPnP content provider.
     */
    public static final String AUTHORITY = "com.draratro.huey.dlna.upnp";

    /**
     * Key for HTTP Location header.
     */
    public static final String LOCATION = "LOCATION";

    /**
     * Key for IP address of device.
     */
    public static final String HOST = "HOST";

    /**
     * Key for MAC address of device.
     */
    public static final String MAC_ADDRESS = "MAC_ADDRESS";

    /**
     * Key for Device type (device element).
     */
    public static final String DEVICE_TYPE = "DEVICE_TYPE";

    /**
     * Key for Service type (serviceType element).
     */
    public static final String SERVICE_TYPE = "SERVICE_TYPE";

    /**
     * Key for name value (friendlyName element).
     */
    public static final String FRIENDLY_NAME = "FRIENDLY_NAME";

    /**
     * Key for presentationURL value (presentationURL element).
     */
    public static final String PRESENTATION_URL = "PRESENTATION_URL";

    /**
     * Key for manufacturer value (manufacturer element).
     */
    public static final String MANUFACTURER = "MANUFACTURER";

    /**
     * Key for manufacturerURL value (manufacturerURL element).
     */
    public static final String MANUFACTURER_URL = "MANUFACTURER_URL";


    /**
     * Key for modelDescription value (modelDescription element).
     */
    public static final String MODEL_DESCRIPTION = "MODEL_DESCRIPTION";

    /**
     * Key for model name value (modelName element).
     */
    public static final String MODEL_NAME = "MODEL_NAME";

    /**
     * Key for model number value (modelNumber element).
     */
    public static final String MODEL_NUMBER = "MODEL_NUMBER";


    /**
     * Key for modelURL value (modelURL element).
     */
    public static final String MODEL_URL = "MODEL_URL";

    /**
     * Key for serial number value (serialNumber element).
     */
    public static final String SERIAL_NUMBER = "SERIAL_NUMBER";

    /**
     * Key for UDN(UDN element).
     */
    public static final String UDN = "UDN";

    /**
     * Key for UPC value (UPC element).
     */
    public static final String UPC = "UPC";

    /**
     * Key for X_DLNADOC value (X_DLNADOC element).
     */
    public static final String X_DLNADOC = "X_DLNADOC";

    /**
     * Key for X_DLNACAP value (X_DLNACAP element).
     */
    public static final String X_DLNACAP = "X_DLNACAP";

    /**
     * Key for icon list value (icon elements).
     */
    public static final String ICONLIST = "ICONLIST";

    /**
     * [Sony Extension]
     * Key for X_AV_PhysicalUnitInfo
     */
    public static final String X_AV_PHYSICAL_UNIT_INFO = "X_AV_PHYSIAL_UNIT_INFO";


    /**
     * [Sony Extension]
     * Key for server info
     */
    public static final String X_AV_SERVER_INFO = "X_AV_SERVER_INFO";


    /**
     * [Sony Extension]
     * Key for cds standard
     */
    public static final String STANDARD_CDS = "STANDARD_CDS";

    /**
     * [Sony Extension]
     * Key for title reference id of video root
     */
    public static final String VIDEO_ROOT = "VIDEO_ROOT";


    /**
     * [Sony Extension]
     * Key for title reference id of music root
     */
    public static final String MUSIC_ROOT = "MUSIC_ROOT";


    /**
     * [Sony Extension]
     * Key for title reference id of photo root
     */
    public static final String PHOTO_ROOT = "PHOTO_ROOT";


    /**
     * [Sony Extension]
     * Key for video auto sync container
     */
    public static final String VIDEO_AUTO_SYNC_CONTAINER = "VIDEO_AUTO_SYNC_CONTAINER";


    /**
     * [Sony Extension]
     * Key for video live tuner container
     */
    public static final String VIDEO_LIVE_TUNER_CONTAINER = "VIDEO_LIVE_TUNER_CONTAINER";

    /**
     * [Sony Extension]
     * Key for whether supports X_WakeUpOnLan or not.
     */
    public static final String X_WAKEUP_ON_LAN = "X_WAKEUP_ON_LAN";

    /**
     * [Sony Extension]
     * Key for Max number BGM to play.
     */
    public static final String MAX_BGMCOUNT = "MAX_BGMCOUNT";


    /**
     * [Sony Extension]
     * Key for dmr standard
     */
    public static final String STANDARD_DMR = "STANDARD_DMR";

    /**
     * [Sony Extension]
     * Key for device state.
     */
    public static final String DEVICE_STATE = "DEVICE_STATE";

    /**
     * [Sony Extension]
     * Key for device error code.
     */
    public static final String DEVICE_ERROR_CODE = "DEVICE_ERROR_CODE";

    /**
     * Default projection for device.
     */
    public static final String[] PROJECTION = {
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
        DEVICE_ERROR_CODE
    };

    /**
     * Device type name of DMS devices.
     */
    public static final String MEDIA_SERVER = "MediaServer";

    /**
     * Device type name of DMR devices.
     */
    public static final String MEDIA_RENDERER = "MediaRenderer";


    /**
     * Device type name of RVU server devices.
     */
    public static final String RVU_SERVER = "RVUServer";

    /**
     * Device type name of Remote UI server devices.
     */
    public static final String REMOTE_UI_SERVER_DEVICE = "RemoteUIServerDevice";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");


    /**
     * Respond key to clear all CDS cache data in ContentProvider
     */
    public static final String RESPOND_CLEAR_CDS_CACHE_ALL = "ClearCdsCacheAll";

    /**
     * Respond key to clear all of CDS cache data except specified UDN in ContentProvider
     */
    public static final String RESPOND_CLEAR_CDS_CACHE_OTHERS = "ClearCdsCacheOthers";

    /**
     * Respond key to clear the specified CDS cache data of UDN in ContentProvider
     */
    public static final String RESPOND_CLEAR_CDS_CACHE_UDN = "ClearCdsCacheUdn";

    /**
     * Respond key to set CDS cache expire period in days.
     */
    public static final String RESPOND_SET_CDS_CACHE_EXPIRE_DAYS = "SetCdsCacheExpireDays";

    /**
     * Respond key to get state variables of the Service Instance is assigned
     * to this DMS cursor.
     */
    public static final String RESPOND_GET_SERVICE_STATE_VARIABLES =
        "GetServiceStateVariables";


    /**
     * Respond key to get System Update ID.
     */
    public static final String RESPOND_GET_SYSTEM_UPDATE_ID = "GetSystemUpdateID";

    /**
     * Respond key to get contents/actions handling by DMS.
     */
    public static final String RESPOND_GET_ACTIONS = "GetActions";

    /**
     * Respond key to get supported services by DMS.
     */
    public static final String RESPOND_GET_SERVICES ="GetServices";

    /**
     * Respond key to get a list of properties that can be used in the
     * container-element of a CDS Search() request.
     */
    public static final String RESPOND_GET_SEARCH_CAPABILITIES = "GetSearchCapabilities";

    /**
     * Respond key to get a list of properties that can be used in the SortCriteria parameters of
     * a CDS Search() or Browse() request.
     */
    public static final String RESPOND_GET_SORT_CAPABILITIES = "GetSortCapabilities";

    /**
     * Sends the cursor's current row plus the request key with a null value to the cursor's
     * respond() and reads back a string array. If the answer lacks the key, the result is null,
     * and a null cursor throws NullPointerException.
     */
    public static String[] getSearchCapabilities(Cursor c) {
        Bundle extras = new Bundle();

        extras.putInt(EXTRAS_CURSOR_POSITION, c.getPosition());
        // Only the key's presence matters in the request; the answer is read back under the same
        // key.
        extras.putString(RESPOND_GET_SEARCH_CAPABILITIES, null);

        return c.respond(extras).getStringArray(RESPOND_GET_SEARCH_CAPABILITIES);
    }

    /**
     * Same request and response pattern as getSearchCapabilities, but under the sort capabilities
     * key.
     */
    public static String[] getSortCapabilities(Cursor c) {
        Bundle extras = new Bundle();

        extras.putInt(EXTRAS_CURSOR_POSITION, c.getPosition());
        extras.putString(RESPOND_GET_SORT_CAPABILITIES, null);

        return c.respond(extras).getStringArray(RESPOND_GET_SORT_CAPABILITIES);
    }

    /**
     * Respond key to get DMR device capabilities.
     */
    public static final String RESPOND_GET_DEVICE_CAPABILITIES = "GetDeviceCapabilities";

    /**
     * Unlike the two helpers above, this one rejects a null cursor with IllegalArgumentException
     * and also sends the AVTransport instance id with the request.
     */
    public static DmrDeviceCapabilities getDeviceCapabilities(Cursor c, int instanceID) {
        if (c == null) {
            throw new IllegalArgumentException("cursor is null");
        }

        Bundle extras = new Bundle();

        extras.putInt(EXTRAS_CURSOR_POSITION, c.getPosition());
        extras.putString(RESPOND_GET_DEVICE_CAPABILITIES, null);
        extras.putInt(EXTRA_INSTANCE_ID, instanceID);

        Bundle ret = c.respond(extras);

        // The class loader must be set before getParcelable so the bundle can find
        // DmrDeviceCapabilities when it unparcels the value.
        ret.setClassLoader(DmrDeviceCapabilities.class.getClassLoader());

        return ret.getParcelable(RESPOND_GET_DEVICE_CAPABILITIES);
    }

    /**
     * Respond key to get supported protocol for DMS.
     */
    public static final String RESPOND_GET_PROTOCOL_INFO = "GetProtocolInfo";


    /**
     * Respond key to get response M-SEARCH.
     */
    public static final String RESPOND_MSEARCH_TIMEOUT = "M-Search Timeout";


    /**
     * Respond key for an M-SEARCH that names a single device by its UDN.
     */
    public static final String RESPOND_MSEARCH_UDN= "M-Search with UDN";


    /**
     * Respond key to START/STOP Control Point.
     */
    public static final String RESPOND_IOCTL_CONTROL_POINT = "Ioctl ControlPoint";


    /**
     * Respond key to Retrieve Control Point Status.
     */
    public static final String RESPOND_IOCTL_GET_CONTROL_POINT_STATUS = "Ioctl GetControlPointStatus";

    /**
     * 'start control point'
     */
    public static final int IOCTL_START_CONTROL_POINT = 0x4000;
    /**
     * 'stop control point'
     */
    public static final int IOCTL_STOP_CONTROL_POINT = 0x8000;


    //------------------------------------------------------------------
    // for DMR infomation
    //------------------------------------------------------------------

    /**
     * State value: Device state unknown
     */
    public static final int DEVICE_STATE_UNKNOWN = 0;

    /**
     * State value: ONLINE
     */
    public static final int DEVICE_STATE_ONLINE = 1;

    /**
     * State value: OFFLINE
     */
    public static final int DEVICE_STATE_OFFLINE = 2;

    /**
     * State value:DISCONNECTED
     */
    public static final int DEVICE_STATE_DISCONNECTED = 3;

    /**
     * State value: ERROR
     */
    public static final int DEVICE_STATE_ERROR = 4;



    /**
     * Value for no error; the real error codes below run from 0 to 6.
     */
    public static final int DEVICE_ERROR_CODE_NONE = -1;

    /**
     * Error code: connect error
     */
    public static final int DEVICE_ERROR_CODE_CONNECT_ERROR = 0;

    /**
     * Error code: connect timeout
     */
    public static final int DEVICE_ERROR_CODE_CONNECT_TIMEOUT = 1;

    /**
     * Error code: device not response
     */
    public static final int DEVICE_ERROR_CODE_NO_RESPONSE = 2;

    /**
     * Error code: unsupported device
     */
    public static final int DEVICE_ERROR_CODE_UNSUPPORTED_DEVICE = 3;

    /**
     * Error code: unsupported content
     */
    public static final int DEVICE_ERROR_CODE_UNSUPPORTED_CONTENT = 4;


    /**
     * Error code: forbidden
     */
    public static final int DEVICE_ERROR_CODE_FORBIDDEN = 5;

    /**
     * Error code: server error
     */
    public static final int DEVICE_ERROR_CODE_SERVER_ERROR = 6;



    /**
     * These service type URNs carry no version suffix.
     */
    public static final String ST_SERVICE_CONTENT_DIRECTORY =
        "urn:schemas-upnp-org:service:ContentDirectory";


    public static final String ST_SERVICE_CONNECTION_MANAGER =
        "urn:schemas-upnp-org:service:ConnectionManager";


    public static final String ST_SERVICE_AV_TRANSPORT =
        "urn:schemas-upnp-org:service:AVTransport";


    public static final String ST_SERVICE_RENDERING_CONTROL =
        "urn:schemas-upnp-org:service:RenderingControl";


    public static final String ST_SERVICE_REMOTE_UI_SERVER =
    "urn:schemas-upnp-org:service:RemoteUIServer";

    public static final String ST_SERVICE_ENERGY_MANAGEMENT =
    "urn:schemas-upnp-org:service:EnergyManagement";


    //------------------------------------------------------------------
    // for Service infomation
    //------------------------------------------------------------------

    public static final int SERVICE_CONTENT_DIRECTORY = 0;
    /**
     * Numeric service indices run from 0 to 3 in the same order as the URNs above.
     */
    public static final int SERVICE_CONNECTION_MANAGER = 1;

    public static final int SERVICE_AV_TRANSPORT = 2;
    public static final int SERVICE_RENDERING_CONTROL = 3;


    /**
     * Bundle key for the instance id sent in respond() requests such as getDeviceCapabilities.
     */
    public static final String EXTRA_INSTANCE_ID = "InstanceID";

    /**
     * Broadcast intent action indicating that the UpnpServiceCp has been started.
     *  {@link #EXTRA_ON_START_STATUS} indicates the status of on start.
     */
    public static final String UPNP_CP_ON_START_ACTION =
        "com.draratro.huey.dlna.UPNP_CP_ON_START";


    /**
     * ON_START status is included as a String in the intent as
     * {@link #EXTRA_ON_START_STATUS}. Possible values are:
     * <TABLE>
     * <TD><b>Status</b></TD><TD><b>Description</b></TD>
     * </TR>
     * <TR>
     * <TD>{@link #ON_START_FINISHED}</TD>
     * <TD>possible Content Provider of UPnP has been started.</TD>
     * </TR>
     */
    public static final String EXTRA_ON_START_STATUS = "ON_START_STATUS";

    /**
     * This status is sent when possible Content Provider of UPnP has been started.
     *
     * @hide
     */
    public static final String ON_START_FINISHED = "ON_START_DONE";

    /**
     * Reports the value set by the most recent getParameters call; before any start it is 16, and
     * after a start with extras it is 20.
     */
    public static int getInitialBrowseRequestedCount() {
        return initialBrowseRequestedCount;
    }

    public static int getMaximumBrowseRequestedCount() {
        return maximumBrowseRequestedCount;
    }

    /**
     * Binding a ServerSocket to port 0 lets the OS choose an unused port, which is read and the
     * socket closed again. On IOException the method returns 0, and that value is then stored and
     * passed to DlnaApi.setEventPort.
     */
    private int getFreePort() {
        int port = 0;
        try {
            ServerSocket server = new ServerSocket(0);
            server.setReuseAddress(true);
            port = server.getLocalPort();
            server.close();
        } catch (IOException e) {
        }
        return port;
    }
}
