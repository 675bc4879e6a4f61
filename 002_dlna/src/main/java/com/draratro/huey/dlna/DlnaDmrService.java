/*
 * Runs a DLNA media renderer inside an Android Service by driving the shared DlnaDmrApi singleton.
 * onCreate builds that handle, the callbacks and handlers, and restores the plugin settings.
 * onStart saves intent extras to SharedPreferences, applies the saved settings, initializes the
 * renderer, registers callbacks and can auto-start it. The AIDL binder checks its arguments and
 * forwards calls to DlnaDmrApi; its start and stop run on new threads, and start launches a
 * one-second status poller and a continuous access-check loop. onDestroy winds all of this down in
 * a fixed order, and sLock guards the static state that every instance shares.
 */
package com.draratro.huey.dlna;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public class DlnaDmrService extends Service {

    private static final String TAG = "Huey";

    /**
     * SOURCE DEVICE INFO.<br/>
     * Intent action: Connect to Source apk.<br/>
     * Extras value:<br/>
     * IP_ADDRESS: CP Information: IP Address of CP (String)<br/>
     * DEVICE_NAME: CP Information: Device name of CP (String)<br/>
     * CP_PROTECTION_BIT: MHL Content Protection Bit (String)<br/>
     * AUDIO_ONLY_SUPPORT_BIT: Audio only playback support bit (String)<br/>
     * RTSP_PORT: List of RTSP listening port of CP (String)<br/>
     */
    public static final String SONY_SOURCE_DEVICEINFO_ACTION = "com.draratro.huey.dlna.SONY_SOURCE_DEVICEINFO_ACTION";

    /**
     * From Huey to CEC side apk. Please set the information according to the
     * information set in the instance from CP, where DLNA information is
     * supported and WFD-IEs are defined.<br/>
     * Intent action: Connect to Source apk. <br/>
     * Extras value:<br/>
     * IP_ADDRESS: IP address of CP (String) <br/>
     * DEVICE_NAME: Device name of CP (String) <br/>
     * CP_PROTECTION_BIT: MHL Content protection bit (String) <br/>
     * RTSP_PORT: List of RTSP listening port of CP (String) <br/>
     * AUDIO_ONLY_SUPPORT_BIT: Audio only playback support bit (String) <br/>
     * SEAMLESS_SWITCHING_MODE: Seamless switching Mode Bit (String) <br/>
     * CLIENT_IP_ADDRESS: CP IP address (String) <br/>
     */
    public static final String SONY_DEVICE_CONNECTIONINFO_ACTION = "com.draratro.huey.dlna.SONY_DEVICE_CONNECTIONINFO_ACTION";

    /**
     * Intent Extras: Constants which express IP ADDRESS of the CP. String.
     */
    public static final String IP_ADDRESS = "IpAddress";

    /**
     * Intent Extras: Constants which express DEVICE NAME of the CP. String.
     */
    public static final String DEVICE_NAME = "DeviceName";

    /**
     * Intent Extras: Constants which express RTSP PORT of the CP. String.
     */
    public static final String RTSP_PORT = "RtspPort";

    /**
     * Intent Extras: Constants which express CONTENT PROTECTION BIT of the CP.
     * String.
     */
    public static final String CP_PROTECTION_BIT = "CpProtectionBit";

    /**
     * Intent Extras: Constants which express AUDIO ONLY PLAYBACK bit of the CP.
     * String.
     */
    public static final String AUDIO_ONLY_SUPPORT_BIT = "AudioOnlySupportBit";

    /**
     * Intent Extras: Constants which express SEAMLESS SWITCHING MODE of the CP.
     * String.
     */
    public static final String SEAMLESS_SWITCHING_MODE = "SeamlessSwitchingMode";

    /**
     * Intent Extras: Constants which express CLIENT IP ADDRESS of the CP.
     * String.
     */
    public static final String CLIENT_IP_ADDRESS = "ClientIpAddress";

    /**
     * State codes used for both polling threads' mState; they are also compared with the results
     * of DlnaDmrApi.getStatus and updateStatus.
     */
    public static final int STOPPED = 1;
    public static final int RUNNING = 2;
    public static final int ERROR = -1;

    /**
     * Service IDs accepted by getStateVariables; only these two values pass its check.
     */
    public static final int SERVICE_ID_AV_TRANSPORT = 0;
    public static final int SERVICE_ID_RENDERING_CONTROL = 1;

    public static final String DMR_STATUS_CHANGED_ACTION = "com.draratro.huey.dlna.DMR_STATUS_CHANGED";
    public static final String EXTRA_DMR_STATUS = "dmr_status";

    public static final String EXTRA_FRIENDLY_NAME = "friendly_name";
    public static final String EXTRA_NETWORK_INTERFACE = "network_interface";
    public static final String EXTRA_MAC_ADDRESS = "mac_address";
    public static final String EXTRA_PLUGIN_SO_PATH = "plugin_so_path";
    public static final String EXTRA_PLUGIN_APK_PATH = "plugin_apk_path";
    public static final String EXTRA_PLUGIN_CLASS_NAME = "plugin_class_name";
    public static final String EXTRA_DOCUMENT_ROOT = "document_root";
    public static final String EXTRA_UDN_BASE_FORMAT = "udn_base_format";
    public static final String EXTRA_REGISTRATION_MODE = "registration_mode";
    public static final String EXTRA_AUTO_START = "auto_start";

    public static final String PROPERTY_SKIP_GETTING_MAC_ADDRESS = "HueyDmrSkipGettingMacAddress";

    /**
     * Used both as an intent extra key and as a preference key. Both reads default to true, and
     * saveExtras only ever stores false.
     */
    public static final String ALLOW_FOREGROUND = "allow_forground";

    /**
     * Serializes the lifecycle callbacks, onBind and the worker threads that the binder's start
     * and stop spawn, because they all touch the static fields below.
     */
    private static final Object sLock = new Object();

    /**
     * Static, so every service instance and both polling threads share one renderer handle;
     * onCreate replaces it on each creation.
     */
    private static DlnaDmrApi sDlnaDmrApi;

    private HueyRendererHandler mHueyRendererHandler;

    private WfdSeamlessSwitchingHandler mWfdSeamlessSwitchingHandler;

    /**
     * Replaced by start() whenever the current thread is absent or not RUNNING, and set to null by
     * each thread as its run loop exits.
     */
    private static DmrServiceThread sDmrServiceThread;
    private static DmrServiceCheckAccessThread sDmrServiceCheckAccessThread;

    /**
     * Passed to DlnaDmrApi on every poll by the matching thread, never registered once.
     */
    private static DmrStatusCallback sCallback;
    private static DmrAccessCheckCallback sAccessCheckCallback;

    /**
     * Milliseconds slept before each updateStatus poll.
     */
    private static final int SLEEP_INTERVAL = 1000;

    private SharedPreferences mPrefs;

    /**
     * Kept static so the static PluginUtil can read them through the public getters; onCreate
     * restores them from preferences and saveExtras overwrites them.
     */
    private static String sPluginApkPath;
    private static String sPluginClassName;

    private WifiManager mWifiMgr;

    /**
     * Android Wi-Fi filters incoming multicast unless a MulticastLock is held, so the renderer
     * holds one while it is started.
     */
    private WifiManager.MulticastLock mMulticastLock;

    private static final int NOTIFICATION_ID_FOREGROUND = 1;

    /**
     * Defaults to true; onStart overwrites it from preferences before deciding whether to call
     * startForeground, and onDestroy reads it to match with stopForeground.
     */
    private boolean mIsForegroundService = true;

    /**
     * Lazily fetches the WifiManager and a named multicast lock. The isHeld checks keep calls
     * balanced, because the default lock is reference-counted and repeated start calls would
     * otherwise stack acquisitions that need as many releases.
     */
    private void wifiLock(boolean isAcquire) {
        if (mWifiMgr == null) {
            mWifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        }

        if (mMulticastLock == null && mWifiMgr != null) {
            mMulticastLock = mWifiMgr.createMulticastLock("DlnaDmrService");
        }

        // Without a WifiManager there is no lock, and both acquire and release quietly do nothing.
        if (mMulticastLock == null) {
            return;
        }

        if (isAcquire) {
            if (!mMulticastLock.isHeld()) {
                mMulticastLock.acquire();
            }
        } else {
            if (mMulticastLock.isHeld()) {
                mMulticastLock.release();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same stub instance.
        synchronized (sLock) {
            return mBinder;
        }
    }

    /**
     * Binder API exposed to clients. Invalid arguments raise IllegalArgumentException before
     * anything reaches DlnaDmrApi; all other results come straight from DlnaDmrApi.
     */
    private final IDlnaDmrService.Stub mBinder = new IDlnaDmrService.Stub() {
        // Returns at once. The real work runs on a new thread, so the binder thread never waits
        // for sLock.
        public void start() throws RemoteException {
            new Thread() {
                @Override
                public void run() {
                    synchronized (sLock) {
                        // A new status thread starts only when none exists or the existing one no
                        // longer reports RUNNING, so calling start twice doesn't spawn a second
                        // poller.
                        if (sDmrServiceThread == null ||
                            (sDmrServiceThread != null && sDmrServiceThread.getCurrentState() != RUNNING)) {
                            sDmrServiceThread = new DmrServiceThread();
                            sDmrServiceThread.start();
                        }

                        if (sDmrServiceCheckAccessThread == null ||
                            (sDmrServiceCheckAccessThread != null &&
                             sDmrServiceCheckAccessThread.getCurrentState() != RUNNING)) {
                            sDmrServiceCheckAccessThread = new DmrServiceCheckAccessThread();
                            sDmrServiceCheckAccessThread.start();
                        }

                        // The multicast lock is taken before the renderer starts, so incoming
                        // multicast isn't filtered once it is up.
                        wifiLock(true);
                        sDlnaDmrApi.start();
                    }
                }
            }.start();
        }

        // Also returns at once. The access-check thread is told to stop, but the status thread is
        // not signalled here; it ends only when updateStatus returns STOPPED or when onDestroy
        // stops it.
        public void stop() throws RemoteException {
            new Thread() {
                @Override
                public void run() {
                    synchronized (sLock) {
                        mHueyRendererHandler.resetPlayer();
                        sDlnaDmrApi.stop();
                        wifiLock(false);
                        if (sDmrServiceCheckAccessThread != null) {
                            // The loop checks the new state only after its current accessCheckSync
                            // call returns.
                            sDmrServiceCheckAccessThread.setState(STOPPED);
                        }
                    }
                }
            }.start();
        }

        public int getStatus() throws RemoteException {
            return sDlnaDmrApi.getStatus();
        }

        public String getUDN() throws RemoteException {
            return sDlnaDmrApi.getUDN();
        }

        // Rejects null or empty values, and values over 68 bytes as counted by getByteLength. For
        // example, 68 ASCII characters pass, while 23 characters of U+20AC count 69 bytes and are
        // rejected.
        public int setUDN(String udn) throws RemoteException {
            if (udn == null || udn.length() == 0) {
                throw new IllegalArgumentException("udn is null or empty string");
            }
            if (getByteLength(udn) > 68) {
                throw new IllegalArgumentException(
                        "udn byte length should be <= 68");
            }
            return sDlnaDmrApi.setUDN(udn);
        }

        public String getFN() throws RemoteException {
            return sDlnaDmrApi.getFN();
        }

        public int setFN(String friendlyName) throws RemoteException {
            if (friendlyName == null || friendlyName.length() == 0) {
                throw new IllegalArgumentException("friendlyName is null or empty string");
            }
            // The limit is 128 bytes: 42 three-byte characters count 126 and pass, while 43 count
            // 129 and are rejected.
            if (getByteLength(friendlyName) > 128) {
                throw new IllegalArgumentException(
                        "friendlyName byte length should be <= 128");
            }
            return sDlnaDmrApi.setFN(friendlyName);
        }

        public String getNwIf() throws RemoteException {
            return sDlnaDmrApi.getNwIf();
        }

        // Only null is rejected here; an empty interface name is passed through to DlnaDmrApi.
        public int setNwIf(String ifName) throws RemoteException {
            if (ifName == null) {
                throw new IllegalArgumentException("ifName is null string");
            }
            return sDlnaDmrApi.setNwIf(ifName);
        }

        public int getRegMode() throws RemoteException {
            return sDlnaDmrApi.getRegMode();
        }

        // Only modes 0 and 1 are accepted, the same two values saveExtras will store.
        public void setRegMode(int regMode) throws RemoteException {
            if (regMode != 0 &&
                regMode != 1) {
                throw new IllegalArgumentException("Invalid regMode");
            }
            sDlnaDmrApi.setRegMode(regMode);
        }

        // Queries accept mode 100 in addition to 0, 1 and 2.
        public int getClientCount(int modeFlag) throws RemoteException {
            switch (modeFlag) {
                case 0:
                case 1:
                case 2:
                case 100:
                    return sDlnaDmrApi.getClientCount(modeFlag);
                default:
                    throw new IllegalArgumentException("Invalid mode");
            }
        }

        // The index is checked against the count for the same mode, so it must lie in [0, count).
        // An index of 3 with a count of 3 is rejected.
        public ClientInfo getClientInfo(int modeFlag, int clientNo) throws RemoteException {
            switch (modeFlag) {
                case 0:
                case 1:
                case 2:
                case 100:
                    int count = sDlnaDmrApi.getClientCount(modeFlag);
                    if (clientNo < 0 || count <= clientNo) {
                        throw new IllegalArgumentException("Index out of range: " + clientNo);
                    }

                    return sDlnaDmrApi.getClientInfo(modeFlag, clientNo);
                default:
                    throw new IllegalArgumentException("Invalid mode");
            }
        }

        // Unlike the queries, mode 100 is rejected here; only modes 0, 1 and 2 can be added.
        public int addClient(ClientInfo info) throws RemoteException {
            if (info == null) {
                throw new IllegalArgumentException("client is null");
            }
            if (info.getMacAddress() == null || info.getMacAddress().length() == 0) {
                throw new IllegalArgumentException("client Mac address is null or empty");
            }

            switch (info.getModeFlag()) {
                case 0:
                case 1:
                case 2:
                    return sDlnaDmrApi.addClient(info);
                default:
                    throw new IllegalArgumentException("Invalid ClientInfo: Invalid mode");
            }
        }

        // Only the MAC address is checked. The mode flag is not validated before removal.
        public int removeClient(ClientInfo info) throws RemoteException {
            if (info == null) {
                throw new IllegalArgumentException("client is null");
            }
            if (info.getMacAddress() == null || info.getMacAddress().length() == 0) {
                throw new IllegalArgumentException("client Mac address is null or empty");
            }

            return sDlnaDmrApi.removeClient(info);
        }

        public int updateClient(ClientInfo info) throws RemoteException {
            if (info == null) {
                throw new IllegalArgumentException("client is null");
            }
            if (info.getMacAddress() == null || info.getMacAddress().length() == 0) {
                throw new IllegalArgumentException("client Mac address is null or empty");
            }

            switch (info.getModeFlag()) {
                case 0:
                case 1:
                case 2:
                    return sDlnaDmrApi.updateClient(info);
                default:
                    throw new IllegalArgumentException("Invalid ClientInfo: Invalid mode");
            }
        }

        public HueyNacAccessNotifyInfo getLastAccessControlPoint() throws RemoteException {
            return sDlnaDmrApi.getLastAccessControlPoint();
        }

        // Any instance ID is passed through for AV transport, while rendering control accepts only
        // instance 0.
        public StateVar[] getStateVariables(int serviceID, int instanceID) throws RemoteException {
            if (serviceID != SERVICE_ID_AV_TRANSPORT && serviceID != SERVICE_ID_RENDERING_CONTROL) {
                throw new IllegalArgumentException("Invalid ServiceID");
            }
            if (serviceID == SERVICE_ID_RENDERING_CONTROL && instanceID != 0) {
                throw new IllegalArgumentException("Invalid InstanceID");
            }
            return sDlnaDmrApi.getStateVariables(serviceID, instanceID);
        }

        // Both name and value must be non-empty, so this call cannot set a property to an empty
        // string.
        public int setProperty(String name, String value) throws RemoteException {
            if (name == null || name.length() == 0) {
                throw new IllegalArgumentException("Invalid Property name");
            }
            if (value == null || value.length() == 0) {
                throw new IllegalArgumentException("Invalid Property value");
            }
            return sDlnaDmrApi.setProperty(name, value);
        }

        // Goes to the dynamically loaded plugin class rather than to DlnaDmrApi. The result is -1
        // when no plugin class can be loaded.
        public int setPluginProperty(String name, String value) throws RemoteException {
            if (name == null || name.length() == 0) {
                throw new IllegalArgumentException("Invalid Property name");
            }
            if (value == null || value.length() == 0) {
                throw new IllegalArgumentException("Invalid Property value");
            }
            return PluginUtil.setPluginProperty(getApplicationContext(), name, value);
        }
    };

    /**
     * Loads the plugin class from the saved APK path and class name and caches it in a static
     * field. Once a class is cached, later path or name changes are not picked up; a failed load
     * is not cached, so the next call tries again.
     */
    private static class PluginUtil {
        private static Class<?> sPluginClass = null;

        private static Class<?> checkClass(Context context) {
            if (sPluginClass != null) {
                return sPluginClass;
            }

            String pluginApkPath = getPluginApkPath();
            if (pluginApkPath == null) {
                return null;
            }

            String pluginClassName = getPluginClassName();
            if (pluginClassName == null) {
                return null;
            }
            sPluginClass = HueyDLL.loadClass(context, pluginApkPath, pluginClassName);
            if (sPluginClass == null) {
                return null;
            }

            return sPluginClass;
        }

        public static int setPluginProperty(Context context, String name, String value) {
            Class<?> clazz = checkClass(context);
            if (clazz == null) {
                return -1;
            }

            // Calls the plugin's method named setProperty with the name and value, and returns its
            // int result to the binder caller.
            return HueyDLL.invokeMethod3(
                    context, clazz, "setProperty", name, value
                );
        }
    }

    /**
     * Each creation replaces the shared API handle, the callbacks and the handlers. The preference
     * file is named after the class's simple name, and the plugin path and class are restored here
     * so setPluginProperty works before any onStart.
     */
    @Override
    public void onCreate() {
        synchronized (sLock) {
            sDlnaDmrApi = DlnaDmrApi.getInstance();
            sCallback = new DmrStatusCallback();
            sAccessCheckCallback = new DmrAccessCheckCallback();
            mHueyRendererHandler = new HueyRendererHandler(this);
            mWfdSeamlessSwitchingHandler = new WfdSeamlessSwitchingHandler(this);

            mPrefs = getSharedPreferences(this.getClass().getSimpleName(), Context.MODE_PRIVATE);
            sPluginApkPath = mPrefs.getString(EXTRA_PLUGIN_APK_PATH, null);
            sPluginClassName = mPrefs.getString(EXTRA_PLUGIN_CLASS_NAME, null);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        synchronized (sLock) {
            // When the renderer already reports RUNNING, the whole intent is ignored, so its
            // extras are not saved either.
            if (sDlnaDmrApi.getStatus() == RUNNING) {
                Log.w(TAG, "DlnaDmrService is already running");
                return;
            }
            if (intent != null) {
                // saveExtras throws when the plugin .so path extra is missing or empty; that
                // exception leaves onStart before any setting is applied.
                saveExtras(intent);
            }

            String ifName = mPrefs.getString(EXTRA_NETWORK_INTERFACE, null);
            if (ifName != null) {
                sDlnaDmrApi.setNwIf(ifName);
            }

            String friendlyName = mPrefs.getString(EXTRA_FRIENDLY_NAME, null);
            if (friendlyName != null) {
                sDlnaDmrApi.setFN(friendlyName);
            }

            // Falls back to mode 0 when nothing has been saved.
            int regMode = mPrefs.getInt(EXTRA_REGISTRATION_MODE, 0);
            sDlnaDmrApi.setRegMode(regMode);

            mIsForegroundService = mPrefs.getBoolean(ALLOW_FOREGROUND, true);
            if(mIsForegroundService) {
                // Starts in the foreground with a default, empty Notification.
                startForeground(NOTIFICATION_ID_FOREGROUND, new Notification());
            }

            String udnBaseFormat = mPrefs.getString(EXTRA_UDN_BASE_FORMAT, null);
            String docRoot = mPrefs.getString(EXTRA_DOCUMENT_ROOT, null);
            String pluginSoPath = mPrefs.getString(EXTRA_PLUGIN_SO_PATH, null);
            // On a non-zero result onStart returns without registering callbacks or auto-starting,
            // even though the foreground state may already be set.
            int ret = sDlnaDmrApi.initialize(pluginSoPath, docRoot, udnBaseFormat);
            if (ret != 0) {
                Log.e(TAG, "Initialization failed");
                return;
            }

            sDlnaDmrApi.addCallback(mHueyRendererHandler);

            // A failure here is only logged; the service continues without the seamless switching
            // callback.
            ret = sDlnaDmrApi.addWfdSeamlessSwitchingCallback(mWfdSeamlessSwitchingHandler);
            if (0 != ret) {
                Log.w(TAG, "addWfdSeamlessSwitchingCallback is falied");
            }

            // saveExtras always writes this flag, so an intent that lacks the extra turns
            // auto-start off.
            boolean autoStart = mPrefs.getBoolean(EXTRA_AUTO_START, false);
            if (autoStart) {
                try {
                    // Calls the stub directly in-process. It returns at once, and its worker
                    // thread blocks on sLock until onStart releases it.
                    mBinder.start();
                } catch (RemoteException e) { }
            }
        }
    }

    @Override
    public void onDestroy() {
        synchronized (sLock) {
            mHueyRendererHandler.resetPlayer();
            mHueyRendererHandler.unbindService();
            sDlnaDmrApi.stop();
            if (sDmrServiceThread != null) {
                sDmrServiceThread.setState(STOPPED);
                // Clears only the calling thread's own interrupt flag, so join doesn't throw at
                // once on a pending interrupt. It doesn't interrupt the status thread, so join
                // waits out that thread's current sleep and poll.
                Thread.interrupted();
                try {
                     // Joins while holding sLock. The status thread never takes sLock, so it can
                     // still finish.
                     sDmrServiceThread.join();
                } catch (InterruptedException e) {
                     e.printStackTrace();
                }
            }

            if (sDmrServiceCheckAccessThread != null) {
                sDmrServiceCheckAccessThread.setState(STOPPED);
            }

            sDlnaDmrApi.removeCallback();

            int ret = sDlnaDmrApi.removeWfdSeamlessSwitchingCallback();
            if (0 != ret) {
                Log.w(TAG, "removeWfdSeamlessSwitchingCallback is falied");
            }
            sDlnaDmrApi.finalize();

            if (mIsForegroundService) {
                // Passing true also removes the foreground notification.
                stopForeground(true);
            }

            super.onDestroy();
        }
    }

    /**
     * Copies intent extras into the preferences. The plugin .so path is required; other strings
     * are written only when present, so earlier saved values survive. The plugin APK path and
     * class name also update the static fields that PluginUtil reads.
     */
    private void saveExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        SharedPreferences.Editor editor = mPrefs.edit();
        String pluginSoPath = extras.getString(EXTRA_PLUGIN_SO_PATH);
        if (pluginSoPath == null || pluginSoPath.length() == 0) {
            throw new IllegalArgumentException("EXTRA_PLUGIN_SO_PATH is null or empty");
        }
        editor.putString(EXTRA_PLUGIN_SO_PATH, pluginSoPath);

        String pluginApkPath = extras.getString(EXTRA_PLUGIN_APK_PATH);
        if (pluginApkPath != null) {
            sPluginApkPath = pluginApkPath;
            editor.putString(EXTRA_PLUGIN_APK_PATH, pluginApkPath);
        }

        String className = extras.getString(EXTRA_PLUGIN_CLASS_NAME);
        if (className != null) {
            sPluginClassName = className;
            editor.putString(EXTRA_PLUGIN_CLASS_NAME, className);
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

        // Bundle.getInt returns 0 for a missing key, so an intent without this extra stores mode 0
        // and overwrites a saved 1. Values other than 0 and 1 are ignored.
        int regMode = extras.getInt(EXTRA_REGISTRATION_MODE);
        if (regMode == 0
                || regMode == 1) {
            editor.putInt(EXTRA_REGISTRATION_MODE, regMode);
        }

        final boolean isForeground = extras.getBoolean(ALLOW_FOREGROUND, true);
        // Only false is ever stored, so once foreground use is turned off, later intents carrying
        // true don't turn it back on.
        if(!isForeground) {
            mIsForegroundService = false;
            editor.putBoolean(ALLOW_FOREGROUND, false);
        }

        editor.putBoolean(EXTRA_AUTO_START, extras.getBoolean(EXTRA_AUTO_START));
        // commit writes synchronously; the in-memory values that onStart reads next are already
        // updated either way.
        editor.commit();
    }

    /**
     * Polls updateStatus with sCallback once per SLEEP_INTERVAL. It exits when updateStatus
     * returns STOPPED, when interrupted during sleep, or when setState(STOPPED) is seen at the
     * loop check, and clears the static reference as it exits.
     */
    private class DmrServiceThread extends Thread {
        private int mState;

        @Override
        public void run() {
            mState = RUNNING;
            while (mState == RUNNING) {
                try {
                    Thread.sleep(SLEEP_INTERVAL);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Error occurred: Thread Interrupted");
                    break;
                }

                int ret = sDlnaDmrApi.updateStatus(getApplicationContext(), sCallback);
                if (ret == STOPPED) {
                    break;
                }
            }
            mState = STOPPED;
            sDmrServiceThread = null;
        }

        public void setState(int state) {
            this.mState = state;
        }

        public int getCurrentState() {
            return mState;
        }
    }

    /**
     * Calls accessCheckSync repeatedly with no delay between calls, so its pacing depends entirely
     * on how long each call takes. It exits only after setState(STOPPED) and then clears the
     * static reference.
     */
    private class DmrServiceCheckAccessThread extends Thread {
        private int mState;

        @Override
        public void run() {
            mState = RUNNING;
            while (mState == RUNNING) {
                sDlnaDmrApi.accessCheckSync(getApplicationContext(), sAccessCheckCallback);
            }
            mState = STOPPED;
            sDmrServiceCheckAccessThread = null;
        }

        public void setState(int state) {
            this.mState = state;
        }

        public int getCurrentState() {
            return mState;
        }
    }

    public static String getPluginApkPath() {
        return sPluginApkPath;
    }

    public static String getPluginClassName() {
        return sPluginClassName;
    }

    /**
     * Counts bytes per UTF-16 char by its code value, using the UTF-8 length ranges. For example,
     * "a" counts 1, U+00E9 counts 2 and U+20AC counts 3, so "aé€" counts 6.
     */
    private int getByteLength(String str) {
        int bytes = 0;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char code = str.charAt(i);
            if (code >= 0x000000 && code <= 0x00007F) {
                bytes+=1;
            } else if (code >= 0x000080 && code <= 0x0007FF) {
                bytes+=2;
            } else if (code >= 0x000800 && code <= 0x00FFFF) {
                bytes+=3;
            } else if (code >= 0x010000 && code <= 0x1FFFFF) {
                bytes+=4;
            } else if (code >= 0x200000 && code <= 0x3FFFFFF) {
                bytes+=5;
            } else {
                bytes+=6;
	    }
	}
        return bytes;
    }
}
