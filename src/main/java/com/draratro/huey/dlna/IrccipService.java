/*
 * Runs the IRCC-IP engine inside an Android Service. onCreate sets up the shared callbacks,
 * preferences and IrccipApi singleton; onStart saves the launching intent's extras, replays stored
 * settings into the native layer, initializes it and optionally starts it; onDestroy stops the
 * threads and finalizes. Clients use the IIrccipService binder, whose methods validate arguments
 * and throw IllegalArgumentException before delegating to IrccipApi. Starting spawns two workers,
 * one polling status every second and broadcasting it, the other looping on the synchronous access
 * check. Thread references, callbacks and plugin paths are static, and one static lock serializes
 * lifecycle work with native start and stop.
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

/**
 * This Service manages IRCC-IP SDKs life cycle.
 */
public class IrccipService extends Service {
    public static final String TAG = "Huey";

    /** IRCC-IP State. STOPPED */
    public static final int STOPPED = 1;
    /** IRCC-IP State. RUNNING */
    public static final int RUNNING = 2;
    /** IRCC-IP State. ERROR */
    public static final int ERROR = -1;

    /** Intent action used in Status of IRCC-IP changes. */
    public static final String IRCCIPDEVICE_STATUS_CHANGED_ACTION =  "com.draratro.huey.dlna.IRCCIPDEVICE_STATUS_CHANGED";

    /** Extra key for status define in intent extra data.
     * Should include a String value of "STOPPED", "RUNNING", "ERROR" */
    public static final String EXTRA_IRCCIPDEVICE_STATUS = "irccip_status";

    /** Extra key for FriendlyName define in intent extra data. */
    public static final String EXTRA_FRIENDLY_NAME = "friendly_name";
    /** Extra key for NetworkInterface define in intent extra data. */
    public static final String EXTRA_NETWORK_INTERFACE = "network_interface";
    /** Extra key for MacAddress define in intent extra data. */
    public static final String EXTRA_MAC_ADDRESS = "mac_address";
    /** Extra key for Plugin SO File Path define in intent extra data. */
    public static final String EXTRA_PLUGIN_SO_PATH = "plugin_so_path";
    /** Extra key for Plugin APK path define in intent extra data. */
    public static final String EXTRA_PLUGIN_APK_PATH = "plugin_apk_path";
    /** Extra key for Plugin class Name define in intent extra data. */
    public static final String EXTRA_PLUGIN_CLASS_NAME = "plugin_class_name";
    /** Extra key for Document Root path define in intent extra data. */
    public static final String EXTRA_DOCUMENT_ROOT = "document_root";
    /** Extra key for UDN base format value define in intent extra data. */
    public static final String EXTRA_UDN_BASE_FORMAT = "udn_base_format";
    /** Extra key for registration mode defined in intent extra data. */
    public static final String EXTRA_REGISTRATION_MODE = "registration_mode";
    /** Extra key for "auto starts IRCC-IP Function" flag define in intent extra data. */
    public static final String EXTRA_AUTO_START = "auto_start";

    /**
     * Extra key defines if allows the service to foreground.
     * defaults allow foreground.
     */
    public static final String ALLOW_FOREGROUND = "allow_foreground";

    // static state
    private static final int SLEEP_INTERVAL = 1000;
    private static final int NOTIFICATION_ID_FOREGROUND = 1;
    /**
     * Set in onCreate; the binder methods and both worker threads read it and so rely on onCreate
     * having run first.
     */
    private static IrccipApi sIrccipApi;
    /**
     * Replaced by the binder start() when null or no longer RUNNING, and cleared by the thread
     * itself when its loop ends.
     */
    private static IrccipServiceThread sIrccipServiceThread;
    private static IrccipServiceCheckAccessThread sIrccipServiceCheckAccessThread ;
    /**
     * The poll thread passes this to native updateStatus and reads its status string for every
     * broadcast.
     */
    private static IrccipStatusCallback sCallback;
    private static IrccipAccessCheckCallback sAccessCheckCallback;

    // Plugin information
    private static String sPluginApkPath;
    /**
     * Static so PluginUtil can read these through static getters. They are loaded from preferences
     * in onCreate and overwritten by saveExtras.
     */
    private static String sPluginClassName;

    private SharedPreferences mPrefs;
    /**
     * onStart reloads this from preferences, and onDestroy uses it to decide whether
     * stopForeground is needed.
     */
    private boolean mIsForegroundService = true;

    /**
     * A single static lock for every instance. It guards onBind, onCreate, onStart and onDestroy,
     * and the short-lived threads that run native start and stop.
     */
    private static final Object mLock = new Object();

    // WiFi lock to receive multicast datagram packets
    private WifiManager mWifiMgr;
    /**
     * Android's Wi-Fi stack filters multicast packets unless a MulticastLock is held; the lock is
     * created lazily in wifiLock.
     */
    private WifiManager.MulticastLock mMulticastLock;

    /**
     * Acquires or releases the multicast lock.
     *
     * @param state Either true to acquire or false to release.
     */
    private void wifiLock(boolean state) {
        // Get the WifiManager object if it has not been retrieved yet
        if (mWifiMgr == null) {
            // Looked up once and reused on later calls.
            mWifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }

        // Create the MulticastLock object if it has not been created yet
        if (mMulticastLock == null && mWifiMgr != null) {
            mMulticastLock = mWifiMgr.createMulticastLock(IrccipService.class.getSimpleName());
        }

        // There is no way to receive multicast datagram packets when you did not create a MulticastLock
        if (mMulticastLock == null) {
            return;
        }

        // Acquire or release the multicast lock based on the value of state.
        if (state) {    // Lock
            // MulticastLock is reference counted by default, so the isHeld checks keep at most one
            // acquisition outstanding. A single release then drops it, and repeated wifiLock(true)
            // calls do not stack.
            if (!mMulticastLock.isHeld()) {
                mMulticastLock.acquire();
            }
        } else {        // Unlock
            if (mMulticastLock.isHeld()) {
                mMulticastLock.release();
            }
        }
    }

    /**
     * Binder implementing the IIrccipService interface.
     */
    private final IIrccipService.Stub mBinder = new IIrccipService.Stub() {
        @Override
        public int GetPluginInfo() throws RemoteException {
            return sIrccipApi.getPluginInfo();
        }

        @Override
        public void start() throws RemoteException {
            // Start IrccipServiceThread
            if (sIrccipServiceThread == null || sIrccipServiceThread.getCurrentState() != IrccipService.RUNNING) {
                // A new poll thread is made only when none exists or the old one has left RUNNING.
                // A live poller is kept, so calling start twice does not run two.
                sIrccipServiceThread = new IrccipServiceThread();
                sIrccipServiceThread.start();
            }

            // Start IrccipServiceCheckAccessThread
            if (sIrccipServiceCheckAccessThread == null || sIrccipServiceCheckAccessThread.getCurrentState() != IrccipService.RUNNING) {
                // Same rule for the access-check thread, based on whatever getCurrentState reports
                // at this moment.
                sIrccipServiceCheckAccessThread = new IrccipServiceCheckAccessThread();
                sIrccipServiceCheckAccessThread.start();
            }

            // Start IRCC-IP process
            Thread thread = new Thread() {
                @Override
                public void run() {
                    synchronized (mLock) {
                        wifiLock(true);
                        sIrccipApi.start();
                    }
                }
            };
            thread.start();
        }

        @Override
        public void stop() throws RemoteException {
            // Stop IRCC-IP process
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Releases the multicast lock and then stops native code, on a separate thread
                    // under mLock. The poll thread is not told to stop here; it ends by itself
                    // once updateStatus returns STOPPED (1).
                    synchronized (mLock) {
                        wifiLock(false);
                        sIrccipApi.stop();
                    }
                }
            };
            thread.start();

            // Stop IrccipServiceCheckAccessThread
            if (sIrccipServiceCheckAccessThread != null) {
                // The access-check thread sees the new state only after its current
                // accessCheckSync call returns.
                sIrccipServiceCheckAccessThread.setState(IrccipService.STOPPED);
            }
        }

        @Override
        public int getStatus() throws RemoteException {
            return sIrccipApi.getStatus();
        }

        @Override
        public String getFN() throws RemoteException {
            return sIrccipApi.getFN();
        }

        @Override
        public int setFN(String friendlyName) throws RemoteException {
            // Mirrors IrccipApi's blank check, but throws to the binder caller instead of
            // returning -1.
            if (friendlyName == null || friendlyName.trim().length() == 0) {
                throw new IllegalArgumentException("Invalid friendlyName");
            }

            return sIrccipApi.setFN(friendlyName);
        }

        @Override
        public String getNwIf() throws RemoteException {
            return sIrccipApi.getNwIf();
        }

        @Override
        public int setNwIf(String ifName) throws RemoteException {
            if (ifName == null || ifName.trim().length() == 0) {
                throw new IllegalArgumentException("Invalid ifName");
            }

            return sIrccipApi.setNwIf(ifName);
        }

        @Override
        public int getRegMode() throws RemoteException {
            return sIrccipApi.getRegMode();
        }

        @Override
        public void setRegMode(int regMode) throws RemoteException {
            if (regMode != 0 && regMode != 1) {
                throw new IllegalArgumentException("Invalid regMode");
            }

            // The native result is dropped because this interface method returns void.
            sIrccipApi.setRegMode(regMode);
        }

        @Override
        public int getClientCount(int mode) throws RemoteException {
            // Mode 100 is allowed for queries here but not in addClient or updateClient.
            switch (mode) {
                case 0:
                case 1:
                case 2:
                case 100:
                    break;
                default:
                    throw new IllegalArgumentException("Invalid mode");
            }

            return sIrccipApi.getClientCount(mode);
        }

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

            // The index is checked against a fresh count: with 3 clients only indexes 0 to 2 pass,
            // and 3 throws.
            final int size = sIrccipApi.getClientCount(mode);
            if (index < 0 || size <= index) {
                throw new IllegalArgumentException("Index out of range: " + index);
            }

            return sIrccipApi.getClientInfo(mode, index);
        }

        @Override
        public int addClient(ClientInfo clientInfo) throws RemoteException {
            // A non-blank MAC address is required, so both null and "  " are rejected.
            if (clientInfo == null || clientInfo.getMacAddress() == null || clientInfo.getMacAddress().trim().length() == 0) {
                throw new IllegalArgumentException("Invalid ClienfInfo: Invalid MAC Address");
            }

            // Only modes 0, 1 and 2 can be stored; 100 is rejected here even though queries accept
            // it.
            switch (clientInfo.getModeFlag()) {
                case 0:
                case 1:
                case 2:
                    break;
                default:
                    throw new IllegalArgumentException("Invalid ClientInfo: Invalid mode");
            }

            return sIrccipApi.addClient(clientInfo);
        }

        @Override
        public int removeClient(ClientInfo clientInfo) throws RemoteException {
            // Removal checks only the MAC address, not the mode flag.
            if (clientInfo == null || clientInfo.getMacAddress() == null || clientInfo.getMacAddress().trim().length() == 0) {
                throw new IllegalArgumentException("Invalid ClienfInfo");
            }

            return sIrccipApi.removeClient(clientInfo);
        }

        @Override
        public int updateClient(ClientInfo clientInfo) throws RemoteException {
            if (clientInfo == null || clientInfo.getMacAddress() == null || clientInfo.getMacAddress().trim().length() == 0) {
                throw new IllegalArgumentException("Invalid ClienfInfo");
            }

            switch (clientInfo.getModeFlag()) {
                case 0:
                case 1:
                case 2:
                    break;
                default:
                    throw new IllegalArgumentException("Invalid ClientInfo: Invalid mode");
            }

            return sIrccipApi.updateClient(clientInfo);
        }

        @Override
        public int setPluginProperty(String key, String value) throws RemoteException {
            // Only empty strings are rejected here, not whitespace-only ones as in the other
            // setters that trim.
            if (key == null || key.length() == 0) {
                throw new IllegalArgumentException("Invalid Property name");
            }

            if (value == null || value.length() == 0) {
                throw new IllegalArgumentException("Invalid Property value");
            }

            // PluginUtil loads the plugin class on first use, from the APK path and class name
            // saved by saveExtras.
            return PluginUtil.setPluginProperty(getApplicationContext(), key, value);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder is returned for every bind; the lock makes binding wait while onCreate,
        // onStart or onDestroy is running.
        synchronized (mLock) {
            return mBinder;
        }
    }

    @Override
    public final void onCreate() {
        synchronized (mLock) {
            sCallback = new IrccipStatusCallback();
            sAccessCheckCallback = new IrccipAccessCheckCallback();
            // The preferences file is named after the class's simple name and kept private to the
            // app. Values saved by saveExtras survive restarts, so plugin paths can be restored
            // here before any intent arrives.
            mPrefs = getSharedPreferences(this.getClass().getSimpleName(), MODE_PRIVATE);
            sPluginApkPath = mPrefs.getString(EXTRA_PLUGIN_APK_PATH, null);
            sPluginClassName = mPrefs.getString(EXTRA_PLUGIN_CLASS_NAME, null);
            sIrccipApi = IrccipApi.getInstance();
        }
    }

    @Override
    public final void onStart(Intent intent, int startId) {
        synchronized (mLock) {
            // Checks the state of the running
            if (sIrccipApi.getStatus() == IrccipService.RUNNING) {
                // Native status is already RUNNING (2), so the method returns before saving or
                // applying any extras of this intent.
                Log.w(TAG, "IrccipService is already running");
                return;
            }

            // Save the arguments of intent
            if (intent != null) {
                // Throws IllegalArgumentException when the intent has extras but no plugin so
                // path, which leaves onStart before any setting is replayed.
                saveExtras(intent);
            }

            // Restore the network interface settings
            final String nwIf = mPrefs.getString(EXTRA_NETWORK_INTERFACE, null);
            // Settings come from preferences rather than the intent, so a start with no extras
            // reuses the last saved values. Interface, name and mode are pushed before init.
            if (nwIf != null) {
                sIrccipApi.setNwIf(nwIf);
            }

            // Restore the friendly name settings
            final String fn = mPrefs.getString(EXTRA_FRIENDLY_NAME, null);
            if (fn != null) {
                sIrccipApi.setFN(fn);
            }

            // Restore the registration mode settings
            final int registrationMode = mPrefs.getInt(EXTRA_REGISTRATION_MODE, 0);
            // A missing key yields 0, so the registration mode defaults to 0.
            sIrccipApi.setRegMode(registrationMode);

            // Gets the parameters of initialization
            final String pluginSoPath = mPrefs.getString(EXTRA_PLUGIN_SO_PATH, null);
            final String docRoot = mPrefs.getString(EXTRA_DOCUMENT_ROOT, null);
            final String baseFormat = mPrefs.getString(EXTRA_UDN_BASE_FORMAT, null);

            // Initialization
            final int ret = sIrccipApi.init(pluginSoPath, docRoot, baseFormat);
            // init returns -1 when no plugin so path was ever saved. Any nonzero result skips both
            // auto start and the move to the foreground.
            if (ret != 0) {
                Log.e(TAG, "Initialization failed.");
                return;
            }

            // If you specify the AUTO_START in the arguments of intent, the starting IRCC-IP process
            boolean autoStart = mPrefs.getBoolean(EXTRA_AUTO_START, false);
            // False unless the last intent with extras set it, because saveExtras writes this flag
            // every time.
            if (autoStart) {
                try {
                    mBinder.start();
                } catch (RemoteException ignored) {
                }
            }

            // Defaults to true. It becomes false only after some intent carried
            // ALLOW_FOREGROUND=false, since saveExtras never writes true.
            mIsForegroundService = mPrefs.getBoolean(ALLOW_FOREGROUND, true);
            if (mIsForegroundService) {
                final Notification notifi = ForegroundNotification.build(this, TAG);
                startForeground(NOTIFICATION_ID_FOREGROUND, notifi);
            }
        }
    }

    @Override
    public final void onDestroy() {
        synchronized (mLock) {

            //Stop IrccipServiceThread
            if (sIrccipServiceThread != null) {
                // The poll thread checks mState only at the top of each loop, so join can wait up
                // to SLEEP_INTERVAL (1000 ms) plus one updateStatus call.
                sIrccipServiceThread.setState(IrccipService.STOPPED);
                // Clears the calling thread's interrupted flag, so a pending interrupt does not
                // make join throw at once.
                Thread.interrupted();
                try {
                    sIrccipServiceThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Stop IrccipServiceCheckAccessThread
            if (sIrccipServiceCheckAccessThread != null) {
                // This thread is only flagged and not joined, so onDestroy does not wait for its
                // current accessCheckSync call.
                sIrccipServiceCheckAccessThread.setState(IrccipService.STOPPED);
            }

            // Stop IRCC-IP process
            wifiLock(false);
            // Here stop runs directly while mLock is held, not on a separate thread as in the
            // binder, and fin follows it.
            sIrccipApi.stop();

            // Finalize IRCC-IP process
            sIrccipApi.fin();

            // Leave the foreground state
            if (mIsForegroundService) {
                stopForeground(true);
            }

            super.onDestroy();
        }
    }

    /**
     * Thread that polls the IRCC-IP status and broadcasts it.
     */
    private class IrccipServiceThread extends Thread {

        /**
         * volatile so that setState from onDestroy on another thread is seen by the loop. Starting
         * at RUNNING means getCurrentState already reports RUNNING before run begins.
         */
        private volatile int mState = IrccipService.RUNNING;

        @Override
        public void run() {
            while (mState == IrccipService.RUNNING) {
                try {
                    // Sleeping first means the first broadcast comes about one second after the
                    // thread starts.
                    Thread.sleep(SLEEP_INTERVAL);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Error occurred: Thread Interrupted");
                    break;
                }

                // The callback holds the status text; a broadcast goes out on every pass,
                // including the final one before a STOPPED return ends the loop.
                int ret = sIrccipApi.updateStatus(IrccipService.this.sCallback);
                // Sends information to the UI that status of the plugin has changed
                Intent intent = new Intent(IRCCIPDEVICE_STATUS_CHANGED_ACTION);
                intent.putExtra(EXTRA_IRCCIPDEVICE_STATUS, sCallback.getStatusString());

                sendBroadcast(intent);

                if (ret == IrccipService.STOPPED) {
                    break;
                }
            }
            mState = IrccipService.STOPPED;
            // Clears the static reference only if it still points to this thread, so a replacement
            // created by start() is not lost.
            if (sIrccipServiceThread == this) {
                sIrccipServiceThread = null;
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
     * Thread that checks client access in synchronous mode.
     */
    private class IrccipServiceCheckAccessThread extends Thread {

        /**
         * Stays 0 until run begins and sets RUNNING, so getCurrentState can return 0 right after
         * the thread is started.
         */
        private int mState;

        @Override
        public void run() {
            mState = IrccipService.RUNNING;
            while (mState == IrccipService.RUNNING) {
                // Called back to back with no sleep, so the pace is set only by how long each
                // native call blocks.
                sIrccipApi.accessCheckSync(getApplicationContext(), sAccessCheckCallback);
            }
            mState = IrccipService.STOPPED;
            if (sIrccipServiceCheckAccessThread == this) {
                sIrccipServiceCheckAccessThread = null;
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
     * Saves the parameter of intent and settings.
     *
     * @param intent Intent to launch service.
     */
    private void saveExtras(Intent intent) {
        // With no extras nothing is saved, and onStart goes on with the previously stored values.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        SharedPreferences.Editor editor = mPrefs.edit();

        final String pluginSoPath = extras.getString(EXTRA_PLUGIN_SO_PATH);
        // Checked before anything is committed, so a missing path throws without writing any of
        // the intent's values.
        if (pluginSoPath == null || pluginSoPath.trim().length() == 0) {
            throw new IllegalArgumentException("Invalid PluginPath");
        }
        editor.putString(EXTRA_PLUGIN_SO_PATH, pluginSoPath);

        final String pluginApkPath = extras.getString(IrccipService.EXTRA_PLUGIN_APK_PATH);

        // The APK path and class name update the static fields immediately as well as preferences,
        // so PluginUtil sees them before commit.
        if (pluginApkPath != null) {
            sPluginApkPath = pluginApkPath;
            editor.putString(IrccipService.EXTRA_PLUGIN_APK_PATH, pluginApkPath);
        }

        final String pluginClassName = extras.getString(IrccipService.EXTRA_PLUGIN_CLASS_NAME);
        if (pluginClassName != null) {
            sPluginClassName = pluginClassName;
            editor.putString(IrccipService.EXTRA_PLUGIN_CLASS_NAME, pluginClassName);
        }

        final String docRoot = extras.getString(EXTRA_DOCUMENT_ROOT);
        if (docRoot != null) {
            editor.putString(EXTRA_DOCUMENT_ROOT, docRoot);
        }

        final String udnBaseFormat = extras.getString(EXTRA_UDN_BASE_FORMAT);
        if (udnBaseFormat != null) {
            editor.putString(EXTRA_UDN_BASE_FORMAT, udnBaseFormat);
        }

        final String ifName = extras.getString(EXTRA_NETWORK_INTERFACE);
        if (ifName != null) {
            editor.putString(EXTRA_NETWORK_INTERFACE, ifName);
            // The interface is pushed to native code here and then again from preferences in
            // onStart.
            sIrccipApi.setNwIf(ifName);
        }

        final String fn = extras.getString(EXTRA_FRIENDLY_NAME);
        if (fn != null) {
            editor.putString(EXTRA_FRIENDLY_NAME, fn);
        }

        // getInt returns 0 for a missing key, so an intent without registration_mode stores 0.
        final int regMode = extras.getInt(EXTRA_REGISTRATION_MODE);
        if (regMode == 0 || regMode == 1) {
            editor.putInt(EXTRA_REGISTRATION_MODE, regMode);
        }

        // getBoolean defaults to false and the value is always written, so an intent that omits
        // auto_start turns auto start off.
        final boolean autoStart = extras.getBoolean(EXTRA_AUTO_START);
        editor.putBoolean(EXTRA_AUTO_START, autoStart);

        // Foreground state of service
        boolean isForegroundService = extras.getBoolean(ALLOW_FOREGROUND, true);
        // Only false is ever stored; a later intent cannot write true back through this path.
        if (!isForegroundService) {
            editor.putBoolean(ALLOW_FOREGROUND, false);
            mIsForegroundService = false;
        }

        // commit writes synchronously, so onStart reads the new values straight afterwards.
        editor.commit();
    }

    /**
     * @return The plugin APK path.
     */
    public static String getPluginApkPath() {
        return sPluginApkPath;
    }

    /**
     * @return Returns the plug-in class name.
     */
    public static String getPluginClassName() {
        return sPluginClassName;
    }

    private static class PluginUtil {
        /**
         * Once set it is never cleared, so later changes to the APK path or class name do not
         * affect this process.
         */
        private static Class<?> sPluginClass = null;

        /**
         * Loads the plugin class from the plugin APK.
         *
         * @param context App context
         * @return the loaded class, or null if it could not be loaded
         */
        private static Class<?> checkClass(Context context) {

            // If you have already loaded, return
            if (sPluginClass != null) {
                return sPluginClass;
            }

            // Get plugin APK path
            final String pluginApkPath = getPluginApkPath();
            // Null results are not cached, so a failed lookup is retried on the next call.
            if (pluginApkPath == null) {
                return null;
            }

            // Get plugin class name
            final String pluginClassName = getPluginClassName();
            if (pluginClassName == null) {
                return null;
            }

            // Load class
            final Class<?> clazz = HueyDLL.loadClass(context, pluginApkPath, pluginClassName);
            if (clazz == null) {
                return null;
            }

            // Cache the loaded class
            sPluginClass = clazz;

            return sPluginClass;
        }

        /**
         * Invokes setProperty() of the plugin class.
         *
         * @param context App context
         * @param key property key (defined by Plugin and needed info)
         * @param value property value
         * @return result of setProperty(), or -1 if the plugin class is unavailable
         */
        public static int setPluginProperty(Context context, String key, String value) {
            // Check whether the plugin class is loaded
            Class<?> clazz = checkClass(context);
            if (clazz == null) {
                return -1;
            }

            // Sets the plug-in properties
            final String targetMethodName = "setProperty";
            // HueyDLL.invokeMethod3 receives the class, the name "setProperty", the key and the
            // value; its int result is returned unchanged.
            final int ret = HueyDLL.invokeMethod3(context, clazz, targetMethodName, key, value);
            return ret;
        }

    }
}
