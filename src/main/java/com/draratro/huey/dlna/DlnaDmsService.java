/*
 * Runs a DLNA media server inside an Android service and exposes it to other apps through an AIDL
 * binder. onCreate starts a thread that, holding the static mLock, waits until any earlier
 * DlnaDmsApi instance has been released, then gets a new one and attaches the media and search
 * callbacks. onStart waits for that thread, applies intent extras (or extras rebuilt from
 * SharedPreferences), starts two polling threads, may go foreground, watches MediaStore and can
 * start the server. Media and time changes lead to updateID calls. onDestroy tears everything down
 * on a worker thread and wakes any creation thread waiting on mLock.
 */
package com.draratro.huey.dlna;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;

import java.util.TimeZone;

/**
 * This class is a foreground service class in Huey.<br>
 * User application can change related settings and start the native DMS.<br>
 */
public class DlnaDmsService extends Service
{
    /**
     * Used as the log tag and also passed to ForegroundNotification.build when the service goes
     * foreground.
     */
    private static final String TAG = "Huey";

    /**
     * Status codes; ERROR has the same value, -1, that the binder's getStatus returns when no
     * server instance exists.
     */
    public static final int STOPPED = 1;
    public static final int RUNNING = 2;
    public static final int ERROR = -1;

    /**
     * Share flags are distinct powers of two, so they can be combined bitwise, e.g. audio plus
     * video is 1 | 4 = 5.
     */
    public static final int SHARE_AUDIO_MEDIA_CONTENT = 1;

    public static final int SHARE_IMAGE_MEDIA_CONTENT = 2;

    public static final int SHARE_VIDEO_MEDIA_CONTENT = 4;

    /**
     * Static, so it outlives a single service object: a new instance's creation thread blocks on
     * mLock until the previous onDestroy sets this back to null. Most accesses here are
     * null-checked because it stays null until the creation thread has run.
     */
    private static DlnaDmsApi mDlnaDms = null;

    private HueyMediaHandler mHueyMediaHandler;
    /**
     * Created during field initialisation on the thread that constructs the service, so messages
     * are handled on that thread's looper. Every message from the content observers is treated the
     * same and its contents are ignored: ids are refreshed on the server, then the search cache is
     * cleared.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != mDlnaDms) {
                mDlnaDms.updateID();
            }
            if (null != mHueySearchMediator) {
                mHueySearchMediator.clearCache();
            }
        }
    };
    /**
     * Set only by the creation thread, so the handler and setTimezone must cope with it still
     * being null.
     */
    private HueySearchMediator mHueySearchMediator;
    private DmsStatusCallback mCallback;
    private DmsAccessCheckCallback mAccessCheckCallback;

    public static final String AUTHORITY = "com.draratro.huey.dlna.dms";
    /**
     * Each extra key is also used unchanged as the SharedPreferences key, which lets restoreExtras
     * rebuild an equivalent intent.
     */
    public static final String FRIENDLY_NAME = "friendly_name";
    public static final String NETWORK_INTERFACE = "network_interface";
    public static final String DOCUMENT_ROOT = "document_root";
    public static final String UDN_BASE_FORMAT = "UDN_BASE_FORMAT";

    /**
     * Intent key parameter for registration mode.<br>
     */
    public static final String REGISTRATION_MODE = "registration_mode";

    /**
     * Huey customized properties<br>
     */
    public static final String XAV_SERVER_INFO_AV = "xav_server_info_av";
    /**
     * The five XAV values are passed together in one setXAvServerInfo call.
     */
    public static final String XAV_SERVER_INFO_HN = "xav_server_info_hn";
    public static final String XAV_SERVER_INFO_CN = "xav_server_info_cn";
    public static final String XAV_SERVER_INFO_MN = "xav_server_info_mn";
    public static final String XAV_SERVER_INFO_MV = "xav_server_info_mv";
    /**
     * Container keys double as the identifier passed to setFixedContainerName, so the extra key
     * and the server-side container id are always the same string.
     */
    public static final String VIDEO_ROOT = "VideoRoot";
    public static final String MUSIC_ROOT = "MusicRoot";
    public static final String PHOTO_ROOT = "PhotoRoot";
    public static final String VIDEO_GENRES = "VideoGenres";
    public static final String VIDEO_CALENDARS = "VideoCalendars";
    public static final String ALL_VIDEOS = "AllVideos";
    public static final String MUSIC_ARTISTS = "MusicArtists";
    public static final String MUSIC_ALBUMS = "MusicAlbums";
    public static final String MUSIC_GENRES = "MusicGenres";
    public static final String MUSIC_UNCATEGORIZED_GENRE = "MusicUncategorizedGenre";
    public static final String ALL_MUSIC_TRACKS = "AllMusicTracks";
    public static final String MUSIC_ARTIST_ALL = "MusicArtistAll";
    public static final String MUSIC_GENRE_ALL_ARTIST = "MusicGenreAllArtist";
    public static final String MUSIC_GENRE_ALL = "MusicGenreAll";
    public static final String MUSIC_GENRE_ARTIST_ALL = "MusicGenreArtistAll";
    public static final String PHOTO_CALENDARS = "PhotoCalendars";
    public static final String ALL_PHOTOS = "AllPhotos";
    /**
     * Boolean extra; absent means true, and only an explicit false is saved.
     */
    public static final String ALLOW_FOREGROUND = "AllowForeground";

    /**
     * Content types.
     */
    public static final int CONTENT_TYPE_VIDEO = 1;
    /**
     * handleExtras passes CONTENT_TYPE_MUSIC together with the uncategorized genre name to the
     * media handler.
     */
    public static final int CONTENT_TYPE_MUSIC = 2;
    public static final int CONTENT_TYPE_PHOTO = 3;

    /**
     * Property to skip getting the MAC address.
     */
    public static final String PROPERTY_SKIP_GETTING_MAC_ADDRESS = "HueyDmsSkipGettingMacAddress";

    /**
     * Broadcast action to notify the DMS status
     */
    public static final String DMS_STATUS_CHANGED_ACTION = "com.draratro.huey.dlna.DMS_STATUS_CHANGED";
    /**
     * Extra key for the int status carried by DMS_STATUS_CHANGED_ACTION.
     */
    public static final String EXTRA_DMS_STATUS = "dms_status";

    /**
     * Intent key parameters for the plugin.<br>
     */
    public static final String EXTRA_PLUGIN_SO_PATH = "plugin_so_path";
    /**
     * The APK path and class name arrive as extras and are kept in static fields, so the static
     * pluginUtil can read them through the getters without a service instance.
     */
    public static final String EXTRA_PLUGIN_APK_PATH = "plugin_apk_path";
    public static final String EXTRA_PLUGIN_CLASS_NAME = "plugin_class_name";
    private static String sPluginApkPath;
    private static String sPluginClassName;

    /**
     * Notification id used by startForeground; stopForeground in onDestroy removes that
     * notification.
     */
    private static final int NOTIFICATION_ID_FOREGROUND = 1;
    /**
     * Static monitor that serialises creation, onStart setup, start, stop and teardown. It also
     * works as the condition variable on which a creation thread waits for the previous instance
     * to be released.
     */
    private static final Object mLock = new Object();

    /**
     * Intent key parameter for calling start on onStart.<br>
     */
    public static final String EXTRA_AUTO_START = "auto_start";

    /**
     * Joined by every onStart runner, so start-up never runs before the server objects exist.
     */
    private Thread mCreateThread;
    private Thread mDmsThread;
    private Thread mDmsAccessCheckThread;
    /**
     * Set to true only when handleExtras finds extras, and set to false on create and in
     * onDestroy. Both polling loops keep running only while it is true.
     */
    private boolean mRunning;
    /**
     * Starts as true and is cleared only when an intent carries AllowForeground=false. It is never
     * set back to true in the shown code.
     */
    private boolean mIsForegroundService = true;

    private ContentResolver mContentResolver;
    private HueyContentObserver mVideoObserver;
    private HueyContentObserver mImagesObserver;
    private HueyContentObserver mAudioArtistsObserver;
    private HueyContentObserver mAudioAlbumsObserver;
    private HueyContentObserver mAudioGenresObserver;
    private HueyContentObserver mAudioMediaObserver;

    /**
     * Preferences file named after the class's simple name, written by handleExtras and read by
     * restoreExtras.
     */
    private SharedPreferences mPrefs;

    /**
     * XAVServerInfo
     */
    private String mAv;
    /**
     * The fields keep their values between intents. A later intent that leaves out, say, the HN
     * key still sends the earlier HN value to setXAvServerInfo.
     */
    private String mHn;
    private String mCn;
    private String mMn;
    private String mMv;

    /**
     * Helper that loads the plugin class and calls it.
     */
    static class pluginUtil {
        /**
         * After a successful load the class is cached for the life of the process. Later changes
         * to the APK path or class name do not reload it.
         */
        private static Class<?> sPluginClass = null;

        /**
         * Returns the cached class if there is one. Otherwise it needs both a path and a class
         * name before calling HueyDLL.loadClass. Only a successful load is cached, so after a
         * failure the next call tries again.
         */
        private static Class<?> checkClass(Context context) {
            if (null != sPluginClass) {
                return sPluginClass;
            }
            final String pluginApkPath = getPluginApkPath();
            if (null == pluginApkPath) {
                return null;
            }
            final String pluginClassName = getPluginClassName();
            if (null == pluginClassName) {
                return null;
            }
            Class<?> cl = HueyDLL.loadClass(context, pluginApkPath, pluginClassName);
            if (null == cl) {
                return null;
            }
            sPluginClass = cl;
            return sPluginClass;
        }

        /**
         * Set a property of plugin application from DMS
         * 
         * @param key The key of property
         * @param value The value of property
         * @return -1 if the plugin class is unavailable, otherwise the result of the plugin.
         */
        public static int setPluginProperty(final Context context, final String key, final String value) {
            // Returns -1 when no plugin class can be loaded; otherwise the plugin's own
            // setProperty result is returned unchanged.
            final Class<?> cl = checkClass(context);
            if (null == cl) {
                return -1;
            }
            final String methodName = "setProperty";
            // The plugin method is looked up by the fixed name "setProperty" and given the key and
            // value as arguments.
            final int ret = HueyDLL.invokeMethod3(context, cl, methodName, key, value);
            return ret;
        }
    }

    /**
     * Interface with other applications.<br>
     */
    private final IDlnaDmsService.Stub mBinder = new IDlnaDmsService.Stub() {

        // The blob is parsed before the null check, so a malformed blob is handled by
        // CdsInfo.blob2CdsInfo even when no server exists.
        public int setCDSObject(byte[] cdsInfoOfFixedContainer) {
            // for FixedContainer
            final CdsInfo cdsInfo = CdsInfo.blob2CdsInfo(cdsInfoOfFixedContainer);
            if (mDlnaDms == null) {
                return -1;
            }
            return mDlnaDms.setCDSObject(cdsInfo);
        }

        // Runs on a new thread under mLock, so the binder call returns at once, start is ordered
        // after any creation or teardown that holds the lock, and the caller gets no result.
        public void start() {
            new Thread() {

                @Override
                public void run() {
                    synchronized (mLock) {
                        if (null != mDlnaDms) {
                            mDlnaDms.start();
                        }
                    }
                }
            }.start();
        }

        // Same pattern as start: asynchronous, serialised on mLock, with no return value.
        public void stop() {
            new Thread() {
                @Override
                public void run() {
                    synchronized (mLock) {
                        if (null != mDlnaDms) {
                            mDlnaDms.stop();
                        }
                    }
                }
            }.start();
        }

        // Returns -1 (ERROR) when no server instance exists; otherwise whatever the server
        // reports, e.g. STOPPED or RUNNING.
        public int getStatus() {
            if (mDlnaDms == null) {
                return -1;
            }
            return mDlnaDms.getStatus();
        }

        // Asynchronous like start, but it does not take mLock; it only checks that the instance
        // exists when the thread runs.
        public void updateID() {
            new Thread() {

                @Override
                public void run() {
                    if (mDlnaDms != null) {
                        mDlnaDms.updateID();
                    }
                }
            }.start();
        }

        public String getUDN() {
            if (mDlnaDms == null) {
                return null;
            }
            return mDlnaDms.getUDN();
        }

        public int setUDN(final String udn) {
            return -1;
        }

        public String getFN() {
            if (mDlnaDms == null) {
                return null;
            }
            return mDlnaDms.getFN();
        }

        // Returns -1 without a server; otherwise the server's result is returned unchanged.
        public int setFN(final String friendlyName) {
            if (mDlnaDms == null) {
                return -1;
            }
            return mDlnaDms.setFN(friendlyName);
        }

        public String getNwIf() {
            if (mDlnaDms == null) {
                return null;
            }
            return mDlnaDms.getNwIf();
        }

        // The interface names are passed through as one string; any splitting happens on the
        // server side.
        public int setNwIf(final String ifNames) {
            if (mDlnaDms == null) {
                return -1;
            }
            return mDlnaDms.setNwIf(ifNames);
        }

        public int getRegMode() {
            if (mDlnaDms == null) {
                return -1;
            }
            return mDlnaDms.getRegMode();
        }

        // Void, so a call made before the server exists is dropped with no signal to the caller.
        public void setRegMode(int regMode) {
            if (mDlnaDms == null) {
                return;
            }
            mDlnaDms.setRegMode(regMode);
        }

        public int getClientCount(final int mode) {
            if (mDlnaDms == null) {
                return -1;
            }
            return mDlnaDms.getClientCount(mode);
        }

        // The index is checked against the current client count for that mode. With count 3,
        // indices 0 to 2 are accepted and 3 or -1 throw IllegalArgumentException. The count and
        // the info are read in two separate server calls.
        public byte[] getClientInfo(final int mode, final int no) throws RemoteException {
            if (mDlnaDms == null) {
                return null;
            }
            final int count = mDlnaDms.getClientCount(mode);
            if (0 > no || count <= no) {
                throw new IllegalArgumentException("Index out of range: " + no);
            }
            final ClientInfo ci = mDlnaDms.getClientInfo(mode, no);
            return ci.toByteArray();
        }

        // Add, remove and update all share the same shape: -1 without a server, otherwise the
        // parsed ClientInfo is passed on and the server's int result returned.
        public int addClient(final byte[] client) {
            if (mDlnaDms == null) {
                return -1;
            }
            final ClientInfo ci = ClientInfo.blob2ClientInfo(client);
            return mDlnaDms.addClient(ci);
        }

        public int removeClient(final byte[] client) {
            if (mDlnaDms == null) {
                return -1;
            }
            final ClientInfo ci = ClientInfo.blob2ClientInfo(client);
            return mDlnaDms.removeClient(ci);
        }

        public int updateClient(final byte[] client) {
            if (mDlnaDms == null) {
                return -1;
            }
            final ClientInfo ci = ClientInfo.blob2ClientInfo(client);
            return mDlnaDms.updateClient(ci);
        }

        // The arguments are checked before the server check, so a null or empty name or value
        // throws even when no server exists.
        public int setProperty(String prop, String value) throws RemoteException {
            if (prop == null || prop.length() == 0) {
                throw new IllegalArgumentException("Invalid Property name");
            }
            if (value == null || value.length() == 0) {
                throw new IllegalArgumentException("Invalid Property value");
            }
            if (mDlnaDms == null) {
                return -1;
            }
            return mDlnaDms.setProperty(prop, value);
        }

        // Requires a server instance, although the plugin call itself uses only the application
        // context. -1 means either no server or no loadable plugin class.
        public int setPluginProperty(final String key, final String value) {
            if (null == mDlnaDms) {
                return -1;
            }
            Context context = getApplicationContext();
            return pluginUtil.setPluginProperty(context, key, value);
        }
    };

    /**
     * Registered in onCreate for exactly these three actions; any of them re-runs setTimezone.
     */
    private BroadcastReceiver mTimeZoneChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_DATE_CHANGED)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                setTimezone();
            }
        }
    };

    /**
     * Each observer is created and registered only while its field is null, so repeated onStart
     * calls do not register it twice. Registration uses notifyForDescendants true, so changes
     * under each URI also fire, and all observers post to mHandler.
     */
    private void registerContentObserver() {
        if (mVideoObserver == null) {
            mVideoObserver = new HueyContentObserver(mHandler);
            mContentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mVideoObserver);
        }
        if (mAudioArtistsObserver == null) {
            mAudioArtistsObserver = new HueyContentObserver(mHandler);
            mContentResolver.registerContentObserver(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, true,
                    mAudioArtistsObserver);
        }
        if (mAudioAlbumsObserver == null) {
            mAudioAlbumsObserver = new HueyContentObserver(mHandler);
            mContentResolver.registerContentObserver(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, true,
                    mAudioAlbumsObserver);
        }
        if (mAudioGenresObserver == null) {
            mAudioGenresObserver = new HueyContentObserver(mHandler);
            mContentResolver.registerContentObserver(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, true,
                    mAudioGenresObserver);
        }
        if (mAudioMediaObserver == null) {
            mAudioMediaObserver = new HueyContentObserver(mHandler);
            mContentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
                    mAudioMediaObserver);
        }
        if (mImagesObserver == null) {
            mImagesObserver = new HueyContentObserver(mHandler);
            mContentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                    mImagesObserver);
        }
    }

    /**
     * Unregisters each observer that was created. Runs inside the teardown thread while it holds
     * mLock.
     */
    private void unregisterContentObserver() {
        if (mVideoObserver != null) {
            mContentResolver.unregisterContentObserver(mVideoObserver);
        }
        if (mImagesObserver != null) {
            mContentResolver.unregisterContentObserver(mImagesObserver);
        }
        if (mAudioArtistsObserver != null) {
            mContentResolver.unregisterContentObserver(mAudioArtistsObserver);
        }
        if (mAudioAlbumsObserver != null) {
            mContentResolver.unregisterContentObserver(mAudioAlbumsObserver);
        }
        if (mAudioGenresObserver != null) {
            mContentResolver.unregisterContentObserver(mAudioGenresObserver);
        }
        if (mAudioMediaObserver != null) {
            mContentResolver.unregisterContentObserver(mAudioMediaObserver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder is final, so the lock only delays the return until any creation, start or
        // teardown that holds mLock has finished.
        synchronized (mLock) {
            return mBinder;
        }
    }

    @Override
    public void onCreate() {
        // Register time zone receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(mTimeZoneChangedReceiver, intentFilter);

        class ParameterizedRunner implements Runnable {
            private Context mContext;

            public ParameterizedRunner(final Context context) {
                mContext = context;
            }

            public void run() {
                // wait() releases mLock, which lets the previous instance's teardown thread take
                // the lock, null the field and call notifyAll. The while loop re-checks after
                // every wake-up. If interrupted, the thread returns and leaves nothing created.
                synchronized (mLock) {
                    if (null != mDlnaDms) {
                        Log.w("DlnaDmsService", "Already created. Waiting for release");
                    }
                    while (null != mDlnaDms) {
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // The instance is created first so the media and search callbacks can be
                    // attached to it. mRunning is reset so the next onStart will apply extras.
                    mDlnaDms = DlnaDmsApi.getInstance();
                    mRunning = false;
                    mCallback = new DmsStatusCallback();
                    mAccessCheckCallback = new DmsAccessCheckCallback();
                    mHueyMediaHandler = new HueyMediaHandler(mContext);
                    mDlnaDms.dlnadmsAddDmsCallback(mHueyMediaHandler);
                    mHueySearchMediator = new HueySearchMediator(mContext);
                    mDlnaDms.addDmsSearchCallback(mHueySearchMediator);
                    mContentResolver = getContentResolver();

                    // Preferences are opened here, under the lock, before any onStart runner can
                    // call handleExtras or restoreExtras.
                    mPrefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);

                    // Notify time zone
                    setTimezone();
                }
            }
        }
        // Kept in a field so onStart runners can join it.
        mCreateThread = new Thread(new ParameterizedRunner(this));
        mCreateThread.start();
    }

    public void onStart(Intent intent, int startId) {
        class ParameterizedRunner implements Runnable {
            private Intent mIntent;

            public ParameterizedRunner(final Intent intent) {
                mIntent = intent;
            }

            /**
             * Each onStart gets its own thread, and after the join all runners queue on mLock, so
             * they run one after another.
             */
            public void run() {
                // The start needs what onCreate's thread sets up, so it waits for that thread.
                try {
                    mCreateThread.join();
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (mLock) {
                    // Extras are applied and the polling threads started only while mRunning is
                    // false. If the intent had no extras, handleExtras leaves mRunning false, both
                    // loops exit at once, and the next onStart tries again.
                    if (!mRunning) {
                        handleExtras(mIntent);
                        // Thread for other background task
                        mDmsThread = new Thread(null, mDmsTask, "DmsService");
                        mDmsThread.start();

                        mDmsAccessCheckThread = new Thread(null, mDmsAccessCheckSyncTask, "DmsService");
                        mDmsAccessCheckThread.start();

                    }
                    // Checked after handleExtras, so an intent with AllowForeground=false prevents
                    // the startForeground call in the same pass.
                    if (mIsForegroundService) {
                        startForeground(NOTIFICATION_ID_FOREGROUND, ForegroundNotification.build(DlnaDmsService.this, TAG));
                    }
                    // mContentResolver was set by the creation thread; the join above guarantees
                    // it is set before this call.
                    registerContentObserver();
                    if (null != mIntent) {
                        if (mIntent.getBooleanExtra(EXTRA_AUTO_START, false)) {
                            try {
                                // start posts a thread that needs mLock, which this runner still
                                // holds, so the server actually starts only after this block
                                // exits.
                                mBinder.start();
                            } catch (RemoteException e) {
                                // Do Nothing
                            }
                        }
                    }
                }
            }
        }

        Thread thread = new Thread(new ParameterizedRunner(intent));
        thread.start();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered on the calling thread at once; all other teardown is left
        // to the worker thread.
        unregisterReceiver(mTimeZoneChangedReceiver);

        // Teardown runs asynchronously, so super.onDestroy can return before the server is
        // released. A new instance copes with this through the wait loop in its creation thread.
        new Thread() {
            @Override
            public void run() {
                synchronized (mLock) {
                    unregisterContentObserver();
                    // Cleared first so both loops stop; the interrupts below then break the status
                    // task out of its sleep.
                    mRunning = false;

                    mDlnaDms.dlnadmsRemoveDmsCallback();
                    mDlnaDms.removeDmsSearchCallback();
                    // The join waits for the current dlnadmsAccessCheckSync call to return,
                    // because the loop tests mRunning only between calls.
                    if (null != mDmsAccessCheckThread) {
                        mDmsAccessCheckThread.interrupt();
                        try {
                            mDmsAccessCheckThread.join();
                        } catch (InterruptedException e) {
                            // Do Nothing
                        }
                        mDmsAccessCheckThread = null;
                    }

                    if (null != mDmsThread) {
                        mDmsThread.interrupt();
                        try {
                            mDmsThread.join();
                        } catch (InterruptedException e) {
                            // Do Nothing
                        }
                        mDmsThread = null;
                    }
                    // The order matters: the server is finalised, the static field is cleared, and
                    // only then is a waiting creation thread woken, so it never sees a released
                    // instance.
                    mDlnaDms.finalize();
                    mDlnaDms = null;
                    mLock.notifyAll();
                    if (mIsForegroundService) {
                        // true also removes the notification posted by startForeground.
                        stopForeground(true);
                    }
                }

            }
        }.start();

        super.onDestroy();
    }

    /**
     * This task updates the status of DMS via mDlnaDms.dlnadmsUpdateDmsStatus() once a second
     * while the service is running.<br>
     */
    private Runnable mDmsTask = new Runnable() {
        // The sleep comes first, so the first status update happens about one second after start.
        // An interrupt from onDestroy ends the task without a final update.
        public void run() {
            while (mRunning) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // Thread is interrupted by onDestroy
                    return;
                }

                // Status results are delivered to mCallback, which is created in the creation
                // thread.
                mDlnaDms.dlnadmsUpdateDmsStatus(getApplicationContext(), mCallback);
            }
        }
    };

    /**
     * This task repeatedly runs the access check of DMS via mDlnaDms.dlnadmsAccessCheckSync()
     * while the service is running.<br>
     */
    private Runnable mDmsAccessCheckSyncTask = new Runnable() {
        // The loop does not sleep, so how often it runs depends entirely on how long each
        // dlnadmsAccessCheckSync call blocks.
        public void run() {
            final Context context = getApplicationContext();
            while (mRunning) {
                mDlnaDms.dlnadmsAccessCheckSync(context, mAccessCheckCallback);
            }
        }
    };

    private void handleExtras(Intent intent) {
        // A null intent is replaced by one rebuilt from the saved preferences. That rebuilt intent
        // always has a bundle, so its settings are reapplied.
        if (null == intent) {
            intent = restoreExtras();
        }
        final Bundle extra = intent.getExtras();
        if (null != extra) {
            // Marks the server as running once any extras exist, even if none of the known keys is
            // present.
            mRunning = true;
            final SharedPreferences.Editor editor = mPrefs.edit();

            String str;

            // The document root is saved only when present, but it is passed to initialize below
            // even when null.
            str = extra.getString(DlnaDmsService.DOCUMENT_ROOT);
            final String docRoot = str;
            if (null != docRoot) {
                editor.putString(DOCUMENT_ROOT, docRoot);
            }
            // UDN
            str = extra.getString(DlnaDmsService.UDN_BASE_FORMAT);
            final String udnBase;
            // When no format is given, this default is both used and saved. The default's final
            // %-12s slot is a left-justified field 12 characters wide.
            if (null == str) {
                // Default
                str = "uuid:00000000-0000-1010-8000-%-12s";
            }
            udnBase = str;
            editor.putString(UDN_BASE_FORMAT, udnBase);

            // XAVServerInfo
            str = extra.getString(XAV_SERVER_INFO_AV);
            if (null != str) {
                mAv = str;
                editor.putString(XAV_SERVER_INFO_AV, mAv);
            }
            str = extra.getString(XAV_SERVER_INFO_HN);
            if (null != str) {
                mHn = str;
                editor.putString(XAV_SERVER_INFO_HN, mHn);
            }
            str = extra.getString(XAV_SERVER_INFO_CN);
            if (null != str) {
                mCn = str;
                editor.putString(XAV_SERVER_INFO_CN, mCn);
            }
            str = extra.getString(XAV_SERVER_INFO_MN);
            if (null != str) {
                mMn = str;
                editor.putString(XAV_SERVER_INFO_MN, mMn);
            }
            str = extra.getString(XAV_SERVER_INFO_MV);
            if (null != str) {
                mMv = str;
                editor.putString(XAV_SERVER_INFO_MV, mMv);
            }
            mDlnaDms.setXAvServerInfo(mAv, mHn, mCn, mMn, mMv);

            // CDS
            str = extra.getString(VIDEO_ROOT);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.VIDEO_ROOT, str);
                editor.putString(VIDEO_ROOT, str);
            }
            str = extra.getString(MUSIC_ROOT);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.MUSIC_ROOT, str);
                editor.putString(MUSIC_ROOT, str);
            }
            str = extra.getString(PHOTO_ROOT);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.PHOTO_ROOT, str);
                editor.putString(PHOTO_ROOT, str);
            }
            str = extra.getString(VIDEO_GENRES);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.VIDEO_GENRES, str);
                editor.putString(VIDEO_GENRES, str);
            }
            str = extra.getString(VIDEO_CALENDARS);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.VIDEO_CALENDARS, str);
                editor.putString(VIDEO_CALENDARS, str);
            }
            str = extra.getString(ALL_VIDEOS);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.ALL_VIDEOS, str);
                editor.putString(ALL_VIDEOS, str);
            }
            str = extra.getString(MUSIC_ARTISTS);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.MUSIC_ARTISTS, str);
                editor.putString(MUSIC_ARTISTS, str);
            }
            str = extra.getString(MUSIC_ALBUMS);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.MUSIC_ALBUMS, str);
                editor.putString(MUSIC_ALBUMS, str);
            }
            str = extra.getString(MUSIC_GENRES);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.MUSIC_GENRES, str);
                editor.putString(MUSIC_GENRES, str);
            }
            str = extra.getString(MUSIC_UNCATEGORIZED_GENRE);
            if (null != str) {
                // This name goes to the media handler rather than the server, tagged as a music
                // content type.
                mHueyMediaHandler.setUncategorizedGenreName(CONTENT_TYPE_MUSIC, str);
                editor.putString(MUSIC_UNCATEGORIZED_GENRE, str);
            }
            str = extra.getString(ALL_MUSIC_TRACKS);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.ALL_MUSIC_TRACKS, str);
                editor.putString(ALL_MUSIC_TRACKS, str);
            }
            str = extra.getString(MUSIC_ARTIST_ALL);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.MUSIC_ARTIST_ALL, str);
                editor.putString(MUSIC_ARTIST_ALL, str);
            }
            str = extra.getString(MUSIC_GENRE_ALL_ARTIST);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.MUSIC_GENRE_ALL_ARTIST, str);
                editor.putString(MUSIC_GENRE_ALL_ARTIST, str);
            }
            str = extra.getString(MUSIC_GENRE_ALL);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.MUSIC_GENRE_ALL, str);
                editor.putString(MUSIC_GENRE_ALL, str);
            }
            str = extra.getString(MUSIC_GENRE_ARTIST_ALL);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.MUSIC_GENRE_ARTIST_ALL, str);
                editor.putString(MUSIC_GENRE_ARTIST_ALL, str);
            }
            str = extra.getString(PHOTO_CALENDARS);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.PHOTO_CALENDARS, str);
                editor.putString(PHOTO_CALENDARS, str);
            }
            str = extra.getString(ALL_PHOTOS);
            if (null != str) {
                mDlnaDms.setFixedContainerName(DlnaDmsService.ALL_PHOTOS, str);
                editor.putString(ALL_PHOTOS, str);
            }

            // Plugin so path
            final String pluginPath = extra.getString(EXTRA_PLUGIN_SO_PATH);
            if (null != pluginPath) {
                editor.putString(EXTRA_PLUGIN_SO_PATH, pluginPath);
            }

            // initialize
            mDlnaDms.initialize(pluginPath, docRoot, udnBase);

            // NetworkInterface
            str = extra.getString(DlnaDmsService.NETWORK_INTERFACE);
            if (null != str) {
                editor.putString(NETWORK_INTERFACE, str);
            }
            // Unlike the save just above, the server call is made even with null, so a missing
            // extra is passed through as null.
            mDlnaDms.setNwIf(str);

            // FriendlyName
            str = extra.getString(DlnaDmsService.FRIENDLY_NAME);
            if (null != str) {
                editor.putString(FRIENDLY_NAME, str);
            }
            mDlnaDms.setFN(str);

            boolean allowForeground = true;
            // Foregroundable
            allowForeground = extra.getBoolean(ALLOW_FOREGROUND, true);
            // Only false is saved; restoreExtras defaults this key to true.
            if (!allowForeground) {
                editor.putBoolean(ALLOW_FOREGROUND, false);
                mIsForegroundService = false;
            }

            // PluginAPK path
            str = extra.getString(EXTRA_PLUGIN_APK_PATH);
            if (null != str) {
                final String apkPath = str;
                // Setting the static path here changes nothing once pluginUtil has cached a loaded
                // class.
                sPluginApkPath = apkPath;
                editor.putString(EXTRA_PLUGIN_APK_PATH, apkPath);
            }

            // PluginClass full name
            str = extra.getString(EXTRA_PLUGIN_CLASS_NAME);
            if (null != str) {
                final String className = str;
                sPluginClassName = className;
                editor.putString(EXTRA_PLUGIN_CLASS_NAME, className);
            }

            // RegistrationMode
            final int regMode = extra.getInt(REGISTRATION_MODE);
            if (-1 != regMode) {
                editor.putInt(REGISTRATION_MODE, regMode);
            }
            mDlnaDms.setRegMode(regMode);
            // commit writes synchronously while mLock is held, so the preferences are on disk
            // before the runner goes on.
            editor.commit();
        }

    }

    /**
     * Rebuilds an intent carrying every key that handleExtras reads. Missing strings come back as
     * null, which handleExtras treats as absent.
     */
    private Intent restoreExtras() {
        final Intent intent = new Intent();
        intent.putExtra(FRIENDLY_NAME, mPrefs.getString(FRIENDLY_NAME, null));
        intent.putExtra(NETWORK_INTERFACE, mPrefs.getString(NETWORK_INTERFACE, null));
        intent.putExtra(DOCUMENT_ROOT, mPrefs.getString(DOCUMENT_ROOT, null));
        intent.putExtra(UDN_BASE_FORMAT, mPrefs.getString(UDN_BASE_FORMAT, null));
        // XAVServerInfo
        intent.putExtra(XAV_SERVER_INFO_AV, mPrefs.getString(XAV_SERVER_INFO_AV, mAv));
        intent.putExtra(XAV_SERVER_INFO_HN, mPrefs.getString(XAV_SERVER_INFO_HN, mHn));
        intent.putExtra(XAV_SERVER_INFO_CN, mPrefs.getString(XAV_SERVER_INFO_CN, mCn));
        intent.putExtra(XAV_SERVER_INFO_MN, mPrefs.getString(XAV_SERVER_INFO_MN, mMn));
        intent.putExtra(XAV_SERVER_INFO_MV, mPrefs.getString(XAV_SERVER_INFO_MV, mMv));
        // CDS
        intent.putExtra(VIDEO_ROOT, mPrefs.getString(VIDEO_ROOT, null));
        // Video
        intent.putExtra(VIDEO_GENRES, mPrefs.getString(VIDEO_GENRES, null));
        intent.putExtra(VIDEO_CALENDARS, mPrefs.getString(VIDEO_CALENDARS, null));
        intent.putExtra(ALL_VIDEOS, mPrefs.getString(ALL_VIDEOS, null));
        // Music
        intent.putExtra(MUSIC_ROOT, mPrefs.getString(MUSIC_ROOT, null));
        intent.putExtra(MUSIC_ARTISTS, mPrefs.getString(MUSIC_ARTISTS, null));
        intent.putExtra(MUSIC_ARTIST_ALL, mPrefs.getString(MUSIC_ARTIST_ALL, null));
        intent.putExtra(MUSIC_GENRE_ALL_ARTIST, mPrefs.getString(MUSIC_GENRE_ALL_ARTIST, null));
        intent.putExtra(MUSIC_GENRE_ALL, mPrefs.getString(MUSIC_GENRE_ALL, null));
        intent.putExtra(MUSIC_GENRE_ARTIST_ALL, mPrefs.getString(MUSIC_GENRE_ARTIST_ALL, null));
        intent.putExtra(MUSIC_ALBUMS, mPrefs.getString(MUSIC_ALBUMS, null));
        intent.putExtra(MUSIC_GENRES, mPrefs.getString(MUSIC_GENRES, null));
        intent.putExtra(MUSIC_UNCATEGORIZED_GENRE, mPrefs.getString(MUSIC_UNCATEGORIZED_GENRE, null));
        intent.putExtra(ALL_MUSIC_TRACKS, mPrefs.getString(ALL_MUSIC_TRACKS, null));
        // Photo
        intent.putExtra(PHOTO_ROOT, mPrefs.getString(PHOTO_ROOT, null));
        intent.putExtra(PHOTO_CALENDARS, mPrefs.getString(PHOTO_CALENDARS, null));
        intent.putExtra(ALL_PHOTOS, mPrefs.getString(ALL_PHOTOS, null));
        // other properties
        intent.putExtra(ALLOW_FOREGROUND, mPrefs.getBoolean(ALLOW_FOREGROUND, true));
        intent.putExtra(EXTRA_PLUGIN_SO_PATH, mPrefs.getString(EXTRA_PLUGIN_SO_PATH, null));
        intent.putExtra(EXTRA_PLUGIN_APK_PATH, mPrefs.getString(EXTRA_PLUGIN_APK_PATH, null));
        intent.putExtra(EXTRA_PLUGIN_CLASS_NAME, mPrefs.getString(EXTRA_PLUGIN_CLASS_NAME, null));
        // With nothing saved, registration mode 0 is used, the same value getInt gives when the
        // extra is missing.
        final int regMode = mPrefs.getInt(REGISTRATION_MODE, 0);
        intent.putExtra(REGISTRATION_MODE, regMode);
        return intent;
    }

    /**
     * Read by pluginUtil.checkClass; null until an intent or restored preferences supply a value.
     */
    public static String getPluginApkPath() {
        return sPluginApkPath;
    }

    public static String getPluginClassName() {
        return sPluginClassName;
    }

    /**
     * Static pass-through to the shared server instance; it reads mDlnaDms directly, with no lock
     * or null check.
     */
    public static int getMediaConfigValue() {
        return mDlnaDms.dlnaGetMediaConfig();
    }

    /**
     * Called from the creation thread and from the time-change receiver. It logs the default time
     * zone, then asks the server to refresh ids only when both handlers exist.
     */
    public void setTimezone() {
        if (mHueyMediaHandler == null) {
            Log.e(TAG, "setTimezone: mHueyMediaHandler is null");
            return;
        }
        // TimeZone.getDefault gives the zone in force at call time, so the logged values show the
        // zone after a change broadcast.
        TimeZone tz = TimeZone.getDefault();

        Log.d(TAG, "[for DEBUG] TimeZone ID: " + tz.getID());
        Log.d(TAG, "[for DEBUG] TimeZone Name: " + tz.getDisplayName());
        Log.d(TAG, "[for DEBUG] TimeZone Offset: " + Long.toString(tz.getRawOffset()));

        if (mHueySearchMediator == null) {
            Log.e(TAG, "setTimezone: mHueySearchMediator is null");
            return;
        }
        // Only the id refresh reaches the server; the zone itself is logged, not passed on.
        if (null != mDlnaDms) {
            mDlnaDms.updateID();
        }
    }
}
