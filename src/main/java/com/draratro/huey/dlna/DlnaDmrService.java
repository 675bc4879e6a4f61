/*
 * Runs an Android service that drives a DLNA media renderer through the shared DlnaDmrApi
 * singleton and exposes it to clients through an IDlnaDmrService binder. onCreate builds the
 * callbacks and handlers and reloads saved plugin settings. onStart stores the start intent's
 * extras in preferences, reads the configuration back from them, initializes the API and registers
 * callbacks, and can start the renderer at once. The binder's start and stop work on background
 * threads under sLock, which also guards the static API handle, the two worker threads and the
 * lifecycle methods. onDestroy reverses that setup in order.
 */
package com.draratro.huey.dlna;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.huey.dlna.dmr.player.IDmrPlayer;

/**
 * DLNA DMR Service class
 */
public class DlnaDmrService extends Service {
    private static final String TAG = "Huey";
    public static final String SONY_SOURCE_DEVICEINFO_ACTION =
        "com.draratro.huey.dlna.SONY_SOURCE_DEVICEINFO_ACTION";
    public static final String SONY_DEVICE_CONNECTIONINFO_ACTION =
        "com.draratro.huey.dlna.SONY_DEVICE_CONNECTIONINFO_ACTION";
    public static final String IP_ADDRESS =
        "IpAddress";
    public static final String DEVICE_NAME =
        "DeviceName";
    public static final String RTSP_PORT =
        "RtspPort";
    public static final String CP_PROTECTION_BIT =
        "CpProtectionBit";
    public static final String AUDIO_ONLY_SUPPORT_BIT =
        "AudioOnlySupportBit";
    public static final String SEAMLESS_SWITCHING_MODE =
        "SeamlessSwitchingMode";
    public static final String CLIENT_IP_ADDRESS =
        "ClientIpAddress";
    public static final String HUEY_PACKAGE =
        "com.draratro.huey.dlna.module";
    /**
     * Shared codes: the API's getStatus and updateStatus results are compared against them, and
     * the two worker threads also use them as their own loop states.
     */
    public static final int STOPPED = 1;
    public static final int RUNNING = 2;
    public static final int ERROR = -1;
    public static final int SERVICE_ID_AV_TRANSPORT = 0;
    public static final int SERVICE_ID_RENDERING_CONTROL = 1;
    public static final String DMR_STATUS_CHANGED_ACTION =
        "com.draratro.huey.dlna.DMR_STATUS_CHANGED";
    public static final String EXTRA_DMR_STATUS =
        "dmr_status";
    public static final String EXTRA_FRIENDLY_NAME =
        "friendly_name";
    public static final String EXTRA_NETWORK_INTERFACE =
        "network_interface";
    public static final String EXTRA_MAC_ADDRESS =
        "mac_address";
    public static final String EXTRA_PLUGIN_SO_PATH =
        "plugin_so_path";
    public static final String EXTRA_PLUGIN_APK_PATH =
        "plugin_apk_path";
    public static final String EXTRA_PLUGIN_CLASS_NAME =
        "plugin_class_name";
    public static final String EXTRA_DOCUMENT_ROOT =
        "document_root";
    public static final String EXTRA_UDN_BASE_FORMAT =
        "udn_base_format";
    public static final String EXTRA_REGISTRATION_MODE =
        "registration_mode";
    public static final String EXTRA_AUTO_START =
        "auto_start";
    public static final String PROPERTY_SKIP_GETTING_MAC_ADDRESS =
        "HueyDmrSkipGettingMacAddress";
    public static final String ALLOW_FOREGROUND =
        "allow_forground";
    public static final String CURRENT_REGION =
        "current_region";
    public static final String RESOLUTION =
        "resolution";
    public static final String MODEL_NAME =
        "model_name";

    /**
     * Milliseconds passed to Thread.sleep between the polling thread's status updates.
     */
    private static final int SLEEP_INTERVAL = 1000;
    private static final int NOTIFICATION_ID_FOREGROUND = 1;
    /**
     * Held by start, stop, onBind and all lifecycle callbacks, so the API handle, thread
     * references and callbacks are never changed by two of them at the same time.
     */
    private static final Object sLock = new Object();
    private static DlnaDmrApi sDlnaDmrApi;
    private static DmrStatusCallback sCallback;
    /**
     * Static so that PluginUtil, which has no service instance, can read them through
     * getPluginApkPath and getPluginClassName; onCreate restores them from preferences and
     * saveExtras overwrites them.
     */
    private static String sPluginApkPath;
    private static String sPluginClassName;
    private static DmrServiceThread sDmrServiceThread;
    private static DmrServiceCheckAccessThread sDmrServiceCheckAccessThread;
    private static DmrAccessCheckCallback sAccessCheckCallback;

    private WifiInfoHandler mWifiInfoHandler;
    private SharedPreferences mPrefs;
    private HueyRendererHandler mHueyRendererHandler;
    private WfdSeamlessSwitchingHandler mWfdSeamlessSwitchingHandler;
    private WifiManager mWifiMgr;
    private WifiManager.MulticastLock mMulticastLock;
    /**
     * Starts true and is reread from preferences in onStart; onDestroy calls stopForeground only
     * when it is still true.
     */
    private boolean mIsForegroundService = true;

    /**
     * Creates the WifiManager and a multicast lock on first use and keeps them for later calls,
     * then acquires the lock for true or releases it for false. Android multicast locks are
     * reference-counted by default, so the isHeld checks keep repeated calls to one hold: a second
     * start does not add a count that a single stop would fail to clear.
     */
    private void wifiLock(boolean state) {
        if (mWifiMgr == null)
            mWifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if (mMulticastLock == null && mWifiMgr != null)
            mMulticastLock = mWifiMgr.createMulticastLock("DlnaDmrService");

        // Without a WifiManager no lock can be created, so the call quietly does nothing.
        if (mMulticastLock == null) return;

        if (state) {
            if (!mMulticastLock.isHeld()) {
                mMulticastLock.acquire();
            }
        } else {
            if( mMulticastLock.isHeld() ) {
                mMulticastLock.release();
            }
        }
    }

    /**
     * Every client gets the same binder object; taking sLock makes a bind wait for any onCreate or
     * onStart that is still running.
     */
    @Override
    public IBinder onBind(Intent intent) {
        synchronized (sLock) {
            return mBinder;
        }
    }

    /**
     * Checks each argument before passing it to sDlnaDmrApi and throws IllegalArgumentException
     * when a check fails. start and stop only launch a thread and return at once, so a caller
     * cannot tell from these calls whether the work has finished.
     */
    private final IDlnaDmrService.Stub mBinder = new IDlnaDmrService.Stub() {
        @Override
        public void start() throws RemoteException {
            // Setup runs on a new thread under sLock, so the caller is not blocked and the work
            // waits for any lifecycle callback that holds the lock. The order matters: worker
            // threads first, then the other service, then the multicast lock, and
            // sDlnaDmrApi.start last, once multicast traffic can be received.
            new Thread() {
                public void run() {
                    synchronized (sLock) {
                        // A thread is replaced only if it is missing or no longer RUNNING, so
                        // repeated start calls do not stack up pollers.
                        if (sDmrServiceThread == null ||
                            sDmrServiceThread.getCurrentState() != RUNNING) {
                            sDmrServiceThread = new DmrServiceThread();
                            sDmrServiceThread.start();
                        }
                        if (sDmrServiceCheckAccessThread == null ||
                            sDmrServiceCheckAccessThread.getCurrentState() != RUNNING) {
                            sDmrServiceCheckAccessThread = new DmrServiceCheckAccessThread();
                            sDmrServiceCheckAccessThread.start();
                        }

                        // The Intent built from this package context names a component in
                        // HUEY_PACKAGE. If that package is not installed, the error is logged and
                        // the renderer still starts without WfdService.
                        Context huey_module = null;
                        try {
                            huey_module = createPackageContext(HUEY_PACKAGE, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e(TAG, "DlnaDmrService:start() Can not find package: "+HUEY_PACKAGE);
                        }
                        if (huey_module != null)
                        {
                            Intent wsIntent = new Intent(huey_module, WfdService.class);
                            startService(wsIntent);
                        }

                        wifiLock(true);
                        sDlnaDmrApi.start();
                    }
                }
            }.start();
        }

        @Override
        public void stop() throws RemoteException {
            // Teardown runs in roughly the reverse order of start. The status-polling thread is
            // not signalled here; it ends on its own once updateStatus returns STOPPED.
            new Thread() {
                public void run() {
                    synchronized (sLock) {
                        // The player is reset before the API stops.
                        mHueyRendererHandler.resetPlayer();

                        sDlnaDmrApi.stop();

                        wifiLock(false);

                        Context huey_module = null;
                        try {
                            huey_module = createPackageContext(HUEY_PACKAGE, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e(TAG, "DlnaDmrService:stop() Can not find package: "+HUEY_PACKAGE);
                        }
                        if (huey_module != null)
                        {
                            Intent wsIntent = new Intent(huey_module, WfdService.class);
                            stopService(wsIntent);
                        }

                        // The access-check thread only reads its state between calls to
                        // accessCheckSync, so it ends after the call in progress returns.
                        if (sDmrServiceCheckAccessThread != null) {
                            sDmrServiceCheckAccessThread.setState(STOPPED);
                        }
                    }
                }
            }.start();
        }

        @Override
        public int getStatus() throws RemoteException {
            return sDlnaDmrApi.getStatus();
        }

        @Override
        public String getUDN() throws RemoteException {
            return sDlnaDmrApi.getUDN();
        }

        // The limit is counted in UTF-8 style bytes by getByteLength, not in chars. For example,
        // 68 ASCII characters pass, but 23 characters from the 0x0800 to 0xFFFF range count as 69
        // bytes and are rejected.
        @Override
        public int setUDN(String udn) throws RemoteException {
            if (udn == null || udn.length() == 0) {
                throw new IllegalArgumentException("udn is null or empty string");
            }
            if (getByteLength(udn) > 68) {
                throw new IllegalArgumentException("udn byte length should be <= 68");
            }

            return sDlnaDmrApi.setUDN(udn);
        }

        @Override
        public String getFN() throws RemoteException {
            return sDlnaDmrApi.getFN();
        }

        // The same byte counting applies: 42 three-byte characters make 126 bytes and pass, while
        // 43 make 129 bytes and are rejected.
        @Override
        public int setFN(String friendlyName) throws RemoteException {
            if (friendlyName == null || friendlyName.length() == 0) {
                throw new IllegalArgumentException("friendlyName is null or empty string");
            }
            if (getByteLength(friendlyName) > 128) {
                throw new IllegalArgumentException("friendlyName byte length should be <= 128");
            }

            return sDlnaDmrApi.setFN(friendlyName);
        }

        @Override
        public String getNwIf() throws RemoteException {
            return sDlnaDmrApi.getNwIf();
        }

        // Only null is rejected; an empty interface name is passed through.
        @Override
        public int setNwIf(String ifName) throws RemoteException {
            if (ifName == null) {
                throw new IllegalArgumentException("ifName is null string");
            }
            return sDlnaDmrApi.setNwIf(ifName);
        }

        @Override
        public int getRegMode() throws RemoteException {
            return sDlnaDmrApi.getRegMode();
        }

        // Only 0 and 1 are accepted, the same two values that saveExtras will store in
        // preferences.
        @Override
        public void setRegMode(int regMode) throws RemoteException {
            if (regMode != 0 &&
                regMode != 1) {
                throw new IllegalArgumentException("Invalid regMode");
            }

            sDlnaDmrApi.setRegMode(regMode);
        }

        // Modes 0, 1, 2 and 100 may be queried, while addClient and updateClient accept only 0 to
        // 2 in the client's mode flag.
        @Override
        public int getClientCount(int mode) throws RemoteException {
            switch (mode) {
                case 0:
                case 1:
                case 2:
                case 100:
                    break;
                default:
                    throw new IllegalArgumentException("Invalid mode");
            }

            return sDlnaDmrApi.getClientCount(mode);
        }

        // The index is checked against a count fetched just before the lookup. With 3 clients,
        // indices 0 to 2 pass and 3 throws.
        @Override
        public ClientInfo getClientInfo(int mode, int index) throws RemoteException {
            switch (mode) {
                case 0:
                case 1:
                case 2:
                case 100:
                    break;
                default:
                    throw new IllegalArgumentException("Invalid mode");
            }

            int count = sDlnaDmrApi.getClientCount(mode);

            if (index < 0 || count <= index) {
                throw new IllegalArgumentException("Index out of range: " + index);
            }

            return sDlnaDmrApi.getClientInfo(mode, index);
        }

        // A client needs a non-empty MAC address and a mode flag of 0, 1 or 2.
        @Override
        public int addClient(ClientInfo client) throws RemoteException {
            if (client == null) {
                throw new IllegalArgumentException("client is null");
            }
            if (client.getMacAddress() == null || client.getMacAddress().length() == 0) {
                throw new IllegalArgumentException("client Mac address is null or empty");
            }
            switch (client.getModeFlag()) {
                case 0:
                case 1:
                case 2:
                    break;
                default:
                    throw new IllegalArgumentException("Invalid ClientInfo: Invalid mode");
            }

            return sDlnaDmrApi.addClient(client);
        }

        // Removal checks only the MAC address and not the mode flag.
        @Override
        public int removeClient(ClientInfo client) throws RemoteException {
            if (client == null) {
                throw new IllegalArgumentException("client is null");
            }
            if (client.getMacAddress() == null || client.getMacAddress().length() == 0) {
                throw new IllegalArgumentException("client Mac address is null or empty");
            }

            return sDlnaDmrApi.removeClient(client);
        }

        @Override
        public int updateClient(ClientInfo client) throws RemoteException {
            if (client == null) {
                throw new IllegalArgumentException("client is null");
            }
            if (client.getMacAddress() == null || client.getMacAddress().length() == 0) {
                throw new IllegalArgumentException("client Mac address is null or empty");
            }
            switch (client.getModeFlag()) {
                case 0:
                case 1:
                case 2:
                    break;
                default:
                    throw new IllegalArgumentException("Invalid ClientInfo: Invalid mode");
            }

            return sDlnaDmrApi.updateClient(client);
        }

        @Override
        public HueyNacAccessNotifyInfo getLastAccessControlPoint() throws RemoteException {
            return sDlnaDmrApi.getLastAccessControlPoint();
        }

        // AV transport accepts any instance ID, while rendering control accepts only instance 0.
        @Override
        public StateVar[] getStateVariables(int serviceID, int instanceID) throws RemoteException {
            if (serviceID != SERVICE_ID_AV_TRANSPORT &&
                serviceID != SERVICE_ID_RENDERING_CONTROL) {
                throw new IllegalArgumentException("Invalid ServiceID");
            }

            if (serviceID == SERVICE_ID_RENDERING_CONTROL && instanceID != 0) {
                throw new IllegalArgumentException("Invalid InstanceID");
            }

            return sDlnaDmrApi.getStateVariables(serviceID, instanceID);
        }

        // Both name and value must be non-empty, so this call cannot set a property to an empty
        // string.
        @Override
        public int setProperty(String name, String value) throws RemoteException {
            if (name == null || name.length() == 0) {
                throw new IllegalArgumentException("Invalid Property name");
            }
            if (value == null || value.length() == 0) {
                throw new IllegalArgumentException("Invalid Property value");
            }

            return sDlnaDmrApi.setProperty(name, value);
        }

        // Goes to the plugin class loaded by PluginUtil rather than to sDlnaDmrApi, and returns -1
        // when no plugin class can be loaded.
        @Override
        public int setPluginProperty(String name, String value) throws RemoteException {
            if (name == null || name.length() == 0) {
                throw new IllegalArgumentException("Invalid Property name");
            }
            if (value == null || value.length() == 0) {
                throw new IllegalArgumentException("Invalid Property value");
            }

            return PluginUtil.setPluginProperty(
                getApplicationContext(), name, value);
        }

        // Does not take sLock. It returns -1 while the renderer handler does not exist yet;
        // otherwise it returns the handler's result.
        @Override
        public int setPlayer(IDmrPlayer playerInterface) {
            if (mHueyRendererHandler != null) {
                return mHueyRendererHandler.setPlayer(playerInterface);
            } else {
                return -1;
            }
        }

        // An empty or null log string is rejected before it reaches the API.
        @Override
        public void setBmsLog(String bmsLog) throws RemoteException {
            if (bmsLog == null || bmsLog.length() == 0) {
                throw new IllegalArgumentException("Invalid log");
            }

            sDlnaDmrApi.setBmsLog(bmsLog);
        }

        @Override
        public void setRVUContext(boolean enable) throws RemoteException {
            sDlnaDmrApi.setRVUContext(enable);
        }
    };

    /**
     * Sets up the static API handle and callbacks and the per-instance handlers once per service
     * instance. The plugin APK path and class name are loaded here so that setPluginProperty can
     * work even before an onStart supplies them again.
     */
    @Override
    public void onCreate() {
        synchronized (sLock) {
            sDlnaDmrApi = DlnaDmrApi.getInstance();
            sCallback = new DmrStatusCallback();
            sAccessCheckCallback = new DmrAccessCheckCallback();
            mHueyRendererHandler = new HueyRendererHandler(this);
            mWfdSeamlessSwitchingHandler = new WfdSeamlessSwitchingHandler(this);
            mWifiInfoHandler  = new WifiInfoHandler(this);
            // The preferences file is named after the class's simple name, so every instance of
            // this service reads and writes the same stored settings.
            mPrefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
            sPluginApkPath = mPrefs.getString(EXTRA_PLUGIN_APK_PATH, null);
            sPluginClassName = mPrefs.getString(EXTRA_PLUGIN_CLASS_NAME, null);
        }
    }

    /**
     * Returns early, ignoring the intent, if the renderer is already RUNNING. Otherwise the intent
     * extras are saved first, so the preference reads below see the new values together with any
     * values kept from earlier starts.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        synchronized (sLock) {
            if (sDlnaDmrApi.getStatus() == RUNNING) {
                Log.w(TAG, "DlnaDmrService is already running");
                return;
            }

            // Save Intent Extras in Preference
            if (intent != null) {
                // saveExtras throws IllegalArgumentException when extras are present but carry no
                // plugin .so path, and this method does not catch it.
                saveExtras(intent);
            }

            // Get Config from Preference
            String ifName = mPrefs.getString(EXTRA_NETWORK_INTERFACE, null);
            // Interface and friendly name are applied only when a value has been stored; otherwise
            // the API keeps its own values.
            if (ifName != null) {
                sDlnaDmrApi.setNwIf(ifName);
            }
            String friendlyName = mPrefs.getString(EXTRA_FRIENDLY_NAME, null);
            if (friendlyName != null) {
                sDlnaDmrApi.setFN(friendlyName);
            }
            // A stored mode is always applied. With none stored it falls back to 0.
            int regMode = mPrefs.getInt(
                EXTRA_REGISTRATION_MODE,
                0);

            sDlnaDmrApi.setRegMode(regMode);

            mIsForegroundService = mPrefs.getBoolean(ALLOW_FOREGROUND, true);

            // Promotion to a foreground service happens before the slower initialization.
            if (mIsForegroundService) {
                startForeground(NOTIFICATION_ID_FOREGROUND, ForegroundNotification.build(this, TAG));
            }

            String udnBaseFormat = mPrefs.getString(EXTRA_UDN_BASE_FORMAT, null);
            String docRoot = mPrefs.getString(EXTRA_DOCUMENT_ROOT, null);
            String pluginSoPath = mPrefs.getString(EXTRA_PLUGIN_SO_PATH, null);

            // The stored text is read as hexadecimal after every "0x" is removed. "0x1f" becomes
            // "1f", which is 31, and the default "0f" gives 15. A string such as "0X1F" or "zz"
            // fails to parse and falls back to 0xFF.
            String currentRegion = mPrefs.getString(CURRENT_REGION, "0f");
            int curRegion = 0xFF;
            try {
                curRegion = Integer.parseInt(currentRegion.replace("0x", ""), 16);
            } catch (NumberFormatException e) {
                curRegion = 0xFF;
            }
            DlnaDmrRegion dlnadmrRegion = new DlnaDmrRegion(curRegion);

            String resolution = mPrefs.getString(RESOLUTION, "2K");

            // The model value must be a decimal integer string. "-1", which is also the default,
            // or any unparsable text gives -1.
            String modelname = mPrefs.getString(MODEL_NAME,"-1");
            int modelName = -1;
                try {
                    modelName = Integer.parseInt(modelname);
                    Log.d(TAG, "modelname is :" + modelName);
                } catch (NumberFormatException e) {
                    modelName = -1;
                    Log.w(TAG, "modelname not in NumberFormat");
                }

            // If initialization returns anything other than 0, the method returns at once: no
            // callbacks are registered and auto start is skipped, though the foreground
            // notification stays up.
            int ret = sDlnaDmrApi.initialize(pluginSoPath, docRoot,
                udnBaseFormat, dlnadmrRegion, resolution, modelName);
            if (ret != 0) {
                Log.e(TAG, "Initialization failed");
                return;
            }

            // Callbacks are registered only after a successful initialize. A failure to add either
            // of the last two is only logged.
            sDlnaDmrApi.addCallback(mHueyRendererHandler);

            // add wfd-seamlessswitching callback
            if (0 != sDlnaDmrApi.addWfdSeamlessSwitchingCallback(mWfdSeamlessSwitchingHandler)) {
                Log.w(TAG, "addWfdSeamlessSwitchingCallback is falied");
            }

            // add wifi info callback
            if (0 != sDlnaDmrApi.addWifiInfoCallback(mWifiInfoHandler)) {
                Log.w(TAG, "mWifiInfoHandler is falied");
            }

            // With auto start stored, start runs the same way as a client call, on its own thread.
            if (mPrefs.getBoolean(EXTRA_AUTO_START, false)) {
                try {
                    mBinder.start();
                } catch (RemoteException e) {
                    // Never thrown because DlnaDmrService and it's mBinder are in the same process.
                }
            }
        }
    }

    /**
     * Undoes onStart and start under sLock. It stops playback and the API, releases the multicast
     * lock, ends both worker threads, removes callbacks, then finalizes the API and leaves the
     * foreground state.
     */
    @Override
    public void onDestroy() {
        synchronized (sLock) {
            mHueyRendererHandler.resetPlayer();
            mHueyRendererHandler.unbindService();

            sDlnaDmrApi.stop();

            wifiLock(false);

            // The polling thread is joined while sLock is held. This is possible because that
            // thread never takes sLock, and it can take up to one SLEEP_INTERVAL plus one
            // updateStatus call.
            DmrServiceThread serviceThread = sDmrServiceThread;
            if (serviceThread  != null) {
                serviceThread.setState(STOPPED);
                Thread.interrupted();
                try {
                    serviceThread.join();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            // The access-check thread is signalled but not joined. On exit it takes sLock to clear
            // its reference, so it cannot finish until this method releases the lock.
            if (sDmrServiceCheckAccessThread != null) {
                sDmrServiceCheckAccessThread.setState(STOPPED);
            }

            sDlnaDmrApi.removeCallback();

            if (0 != sDlnaDmrApi.removeWfdSeamlessSwitchingCallback()) {
                Log.w(TAG, "removeWfdSeamlessSwitchingCallback is falied");
            }

            if (0 != sDlnaDmrApi.removeWifiInfoCallback()) {
                Log.w(TAG, "removeWifiInfoCallback is falied");
            }

            // finalize is called only after every callback has been removed.
            sDlnaDmrApi.finalize();

            if (mIsForegroundService) {
                stopForeground(true);
            }

            super.onDestroy();
        }
    }

    /**
     * Copies recognized extras into preferences. Missing or null string extras leave the stored
     * value unchanged, so settings persist across starts until they are overwritten.
     */
    private void saveExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent with no extras at all changes nothing, not even the auto-start flag.
        if (extras != null) {
            SharedPreferences.Editor editor = mPrefs.edit();

            // The .so path is the only required extra. If it is missing or empty, the method
            // throws before commit, so none of the edits are saved.
            String pluginSoPath = extras.getString(EXTRA_PLUGIN_SO_PATH);
            if (pluginSoPath != null && pluginSoPath.length() != 0) {
                editor.putString(EXTRA_PLUGIN_SO_PATH, pluginSoPath);
            } else {
                throw new IllegalArgumentException("EXTRA_PLUGIN_SO_PATH is null or empty");
            }

            String currentRegion = extras.getString(CURRENT_REGION);
            if (currentRegion != null) {
                editor.putString(CURRENT_REGION, currentRegion);
            }
            String resolution  = extras.getString(RESOLUTION);
            if (resolution != null) {
                editor.putString(RESOLUTION, resolution);
            }

            String modelName  = extras.getString(MODEL_NAME);
            if (modelName != null) {
                editor.putString(MODEL_NAME, modelName);
            }

            // The static copy is updated at once, but PluginUtil keeps the first class it loaded,
            // so a new path or class name takes effect only when that cache is empty.
            String pluginApkPath = extras.getString(EXTRA_PLUGIN_APK_PATH);
            if (pluginApkPath != null) {
                sPluginApkPath = pluginApkPath;
                editor.putString(EXTRA_PLUGIN_APK_PATH, pluginApkPath);
            }
            String pluginClassName = extras.getString(EXTRA_PLUGIN_CLASS_NAME);
            if (pluginClassName != null) {
                sPluginClassName = pluginClassName;
                editor.putString(EXTRA_PLUGIN_CLASS_NAME, pluginClassName);
            }
            String docRoot = extras.getString(EXTRA_DOCUMENT_ROOT);
            if (docRoot != null) {
                editor.putString(EXTRA_DOCUMENT_ROOT, docRoot);
            }
            String udnBaseFormat = extras.getString(EXTRA_UDN_BASE_FORMAT);
            if (udnBaseFormat != null) {
                editor.putString(EXTRA_UDN_BASE_FORMAT, udnBaseFormat);
            }
            String ifName = extras.getString(EXTRA_NETWORK_INTERFACE);
            if (ifName != null) {
                editor.putString(EXTRA_NETWORK_INTERFACE, ifName);
            }
            String friendlyName = extras.getString(EXTRA_FRIENDLY_NAME);
            if (friendlyName != null) {
                editor.putString(EXTRA_FRIENDLY_NAME, friendlyName);
            }
            // getInt returns 0 when the key is absent, so an intent without this extra stores mode
            // 0. Other values, such as 2, leave the stored mode unchanged.
            int regMode = extras.getInt(EXTRA_REGISTRATION_MODE);
            if (regMode == 0 ||
                regMode == 1) {
                editor.putInt(EXTRA_REGISTRATION_MODE, regMode);
            }
            // Only false is stored. An explicit true in a later intent does not undo a stored
            // false, and it does not reset mIsForegroundService here either.
            boolean isForeground = extras.getBoolean(ALLOW_FOREGROUND, true);
            if (isForeground == false) {
                mIsForegroundService = false;
                editor.putBoolean(ALLOW_FOREGROUND, false);
            }

            // Always written, so an intent without this extra turns auto start off.
            editor.putBoolean(EXTRA_AUTO_START, extras.getBoolean(EXTRA_AUTO_START));
            // The commit is synchronous, so onStart can read the values back straight away.
            editor.commit();
        }
    }

    /**
     * Polls the API about once per SLEEP_INTERVAL, passing sCallback, and stops when it is
     * interrupted, when updateStatus returns STOPPED, or when setState changes its state. The
     * first poll comes only after the first sleep.
     */
    private class DmrServiceThread extends Thread {
        /**
         * Stays 0 until run begins, so a thread that has been started but not yet scheduled does
         * not report RUNNING.
         */
        private int mState;

        public void run() {
            mState = RUNNING;

            while (mState == RUNNING) {
                try {
                    Thread.sleep(SLEEP_INTERVAL);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Error occurred: Thread Interrupted");
                    break;
                }

                int rc = sDlnaDmrApi.updateStatus(getApplicationContext(), sCallback);
                if (rc == STOPPED) {
                    break;
                }
            }

            // Set on every exit path, so getCurrentState reports STOPPED after an interrupt as
            // well.
            mState = STOPPED;
            // onDestroy joins this thread holding sLock, so the reference is cleared without it.
            if (sDmrServiceThread == this) {
                sDmrServiceThread = null;
            }
        }

        public void setState(int state) {
            mState = state;
        }

        public int getCurrentState() {
            return mState;
        }
    }

    /**
     * Calls accessCheckSync over and over with sAccessCheckCallback until its state is changed.
     * The loop itself never sleeps, so how often it runs depends only on how long each call takes.
     */
    private class DmrServiceCheckAccessThread extends Thread {
        private int mState;

        public void run() {
            mState = RUNNING;

            while (mState == RUNNING) {
                sDlnaDmrApi.accessCheckSync(getApplicationContext(), sAccessCheckCallback);
            }

            mState = STOPPED;
            // The reference is cleared only if it still points to this thread, so a newer thread
            // created by start is never dropped.
            synchronized (sLock) {
                if (sDmrServiceCheckAccessThread == this) {
                    sDmrServiceCheckAccessThread = null;
                }
            }
        }

        public void setState(int state) {
            mState = state;
        }

        public int getCurrentState() {
            return mState;
        }
    }

    /**
     * Adds up an estimated UTF-8 length, one char at a time. For example, "aé日" counts 1 + 2 + 3 =
     * 6. A char can be at most 0xFFFF, so each half of a surrogate pair counts 3 bytes and one
     * supplementary character counts 6. An empty string gives 0, and a null string throws, which
     * the callers prevent by checking for null first.
     */
    private int getByteLength(String str) {
        int len = 0;
        int strLength = str.length();

        for (int i = 0; i < strLength; i++) {
            char charVal = str.charAt(i);
            if ((charVal >= 0x0000) && (charVal <= 0x007F)) {
                len += 1;
            } else if ((charVal >= 0x0080) && (charVal <= 0x07FF)) {
                len += 2;
            } else if ((charVal >= 0x0800) && (charVal <= 0xFFFF)) {
                len += 3;
            } else if ((charVal >= 0x00010000) && (charVal <= 0x001FFFFF)) {
                len += 4;
            } else if ((charVal >= 0x00200000) && (charVal <= 0x03FFFFFF)) {
                len += 5;
            } else {
                len += 6;
            }
        }

        return len;
    }

    /**
     * Returns null until a path has been stored in preferences or passed in through saveExtras.
     */
    public static String getPluginApkPath() {
        return sPluginApkPath;
    }

    public static String getPluginClassName() {
        return sPluginClassName;
    }

    /**
     * Plugin Utility class
     */
    private static class PluginUtil {
        /**
         * Holds the first class that loads successfully and is never reset.
         */
        private static Class<?> sPluginClass = null;

        /**
         * Returns the cached class if there is one. Otherwise it needs both the APK path and the
         * class name, and returns null if either is missing or the load fails. A failure is not
         * cached, so the next call tries again.
         */
        private static Class<?> checkClass(Context context) {
            if (sPluginClass != null) return sPluginClass;

            String pluginApkPath = getPluginApkPath();
            if (pluginApkPath == null) return null;

            String pluginClassName = getPluginClassName();
            if (pluginClassName == null) return null;

            Class<?> cl = HueyDLL.loadClass(context, pluginApkPath, pluginClassName);
            if (cl == null) return null;

            sPluginClass = cl;
            return sPluginClass;
        }

        /**
         * Returns -1 when no plugin class is available; otherwise it returns what
         * HueyDLL.invokeMethod3 reports for the call to the method named setProperty with the name
         * and value.
         */
        public static int setPluginProperty(Context context, String name, String value) {
            Class<?> cl = checkClass(context);
            if (cl == null) {
                return -1;
            }

            String methodName = "setProperty";
            int ret = HueyDLL.invokeMethod3(context, cl, methodName, name, value);

            return ret;
        }
    }
}
