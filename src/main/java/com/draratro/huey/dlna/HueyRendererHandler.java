/*
 * Bridges DLNA renderer requests to media player services reached over Android binder IPC, and to
 * the device's music-stream volume. setDataSource sorts the MIME type into video, audio or image,
 * binds the matching player service and waits for it to connect, then forwards the URI and
 * metadata. Transport calls such as start, pause and seekTo go to whichever player getIDmrPlayer
 * picks: a player registered through setPlayer comes first, otherwise the bound service for the
 * current content type. One shared callback object is registered with each player, and it relays
 * player events to DlnaDmrApi. Volume and mute calls convert between the DLNA 0–100 scale and
 * AudioManager's stream range, caching both values so that a mute can be told apart from a
 * deliberate zero volume.
 */
package com.draratro.huey.dlna;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.huey.dlna.dmr.player.IDmrPlayer;
import com.draratro.huey.dlna.dmr.player.IDmrPlayerCallback;

/**
 * This class handles a request from DLNA controller.
 */
class HueyRendererHandler
{
    private static final String DEBUG_TAG = "HueyRendererHandler";
    /**
     * Tag used by every log call in this class.
     */
    private static final String TAG = "Huey";

    /** Set Debug flag here */
    private static boolean DEBUG = true;

    /** Max count of retry */
    private static final int MAX_RETRY_COUNT = 10;

    /** Sleep interval [ms] */
    private static final int SLEEP_INTERVAL = 1 * 1000; // 1 sec

    /** Max volume */
    private static final int MAX_VOLUME = 100;
        
    /** The default value of instance ID */
    private static final int DEFAULT_INSTANCE_ID = 0;

    /** This is a class of Content Type. */
    private static final String APPLICATION = "application";
    private static final String VIDEO = "video";
    private static final String AUDIO = "audio";
    private static final String IMAGE = "image";

    /** This is the type of the content. */
    private static final int CONTENT_TYPE_UNKNOWN = 0;
    /**
     * Codes returned by getContentType; they pick which service to bind and which bound player
     * getIDmrPlayer returns, with UNKNOWN (0) meaning no player is selected.
     */
    private static final int CONTENT_TYPE_VIDEO = 1;
    private static final int CONTENT_TYPE_AUDIO = 2;
    private static final int CONTENT_TYPE_IMAGE = 3;

    /** These are the errors of Huey. */
    private static final int HUEY_ERR_NONE = 0;
    /**
     * Result codes returned to the DLNA layer; NONE is 0 and every failure is non-zero.
     */
    private static final int HUEY_ERR_FAILED = 3;
    private static final int HUEY_ERR_INVALID_ARG = 9;
    private static final int HUEY_ERR_INVALID_STATE = 10;

    /**
     * Used to bind and unbind the player services and to look up the audio service.
     */
    private Context mContext;
    /**
     * Receives every player event relayed by mPlayerCallback.
     */
    private DlnaDmrApi mDlnaDmrApi;
    /**
     * Controls and reads STREAM_MUSIC for the volume and mute methods.
     */
    private AudioManager mAudioManager;
    /**
     * Binder proxies set in onServiceConnected and cleared in onServiceDisconnected; each stays
     * null until its service connects.
     */
    private IDmrPlayer mPhotoPlayer;
    private IDmrPlayer mAudioPlayer;
    private IDmrPlayer mVideoPlayer;
    /**
     * Player supplied through setPlayer; while non-null, getIDmrPlayer returns it ahead of all
     * three bound players.
     */
    private IDmrPlayer mRegisteredPlayer;

    /**
     * Type of the current data source, set by startupPlayer; it selects the bound player and the
     * service that bindService() binds again after a RemoteException.
     */
    private int mContentType = CONTENT_TYPE_UNKNOWN;
    /**
     * Type of the item queued by setNextDataSource; while it is set and differs from mContentType,
     * the next setDataSource call fails once and clears it.
     */
    private int mNextContentType = CONTENT_TYPE_UNKNOWN;
    /**
     * Set on connect and cleared on disconnect; bindService skips an already bound type, and
     * resetPlayer and unbindService act only on bound types.
     */
    private boolean mIsPhotoBound;
    private boolean mIsAudioBound;
    private boolean mIsVideoBound;
    /**
     * Instance ID from the last setDataSource call, 0 at start; it is used when registering and
     * unregistering the callback and for internal stop and reset calls.
     */
    private int mInstanceID = DEFAULT_INSTANCE_ID;
    /**
     * Last applied device volume and its DLNA 0–100 value, -1 until first set or read; keeping the
     * DLNA value avoids the rounding loss of converting back from the device level.
     */
    private int mStreamVolume = -1;
    private int mDlnaVolume = -1;
    /**
     * Snapshot of the cached pair, taken when setVolume applies zero while muted; getVolume
     * restores the old DLNA value once the stream returns to that device level.
     */
    private int mLastStreamVolume = -1;
    private int mLastDlnaVolume = -1;
    /**
     * Mute state as applied by setMute, kept separately from the device level.
     */
    private boolean mMute;
    /**
     * True when the last setVolume asked for DLNA volume 0; setMute and getMute use it to tell a
     * deliberate zero from a stream muted elsewhere.
     */
    private boolean mIsZeroVolume;

    /** ServiceConnection instance for Photo. */
    private ServiceConnection mPhotoConnection = new ServiceConnection() {
        // Wraps the binder as an IDmrPlayer, marks the photo service bound, and registers the
        // shared callback under the current mInstanceID; if registration fails it is only logged,
        // and the proxy is kept for commands.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "ServiceConnection#onServiceConnected: " + className.getClassName());
            mPhotoPlayer = IDmrPlayer.Stub.asInterface(service);
            mIsPhotoBound = true;
            try {
                mPhotoPlayer.registerCallback(mInstanceID, mPlayerCallback);
            } catch (Throwable e) {
                Log.e(TAG, "Error occurred in DmrPhotoPlayer.registerCallback: ", e);
            }
        }

        // Clearing the proxy makes getIDmrPlayer return null for images; clearing the flag lets
        // the next bindService call bind again.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "ServiceConnection#onServiceDisconnected: " + className.getClassName());
            mPhotoPlayer = null;
            mIsPhotoBound = false;
        }
    };

    /** ServiceConnection instance for Audio. */
    private ServiceConnection mAudioConnection = new ServiceConnection() {
        // Same steps as the photo connection: wrap the binder, mark audio bound, then register the
        // shared callback under the current instance ID.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "ServiceConnection#onServiceConnected: " + className.getClassName());
            mAudioPlayer = IDmrPlayer.Stub.asInterface(service);
            mIsAudioBound = true;
            try {
                mAudioPlayer.registerCallback(mInstanceID, mPlayerCallback);
            } catch (Throwable e) {
                Log.e(TAG, "Error occurred in DmrAudioPlayer.registerCallback: ", e);
            }
        }

        // After this, audio commands report HUEY_ERR_INVALID_STATE until the service connects
        // again.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "ServiceConnection#onServiceDisconnected: " + className.getClassName());
            mAudioPlayer = null;
            mIsAudioBound = false;
        }
    };

    /** ServiceConnection instance for Video. */
    private ServiceConnection mVideoConnection = new ServiceConnection() {
        // Same steps as the photo connection, for the video service; application MIME types also
        // end up on this player.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "ServiceConnection#onServiceConnected: " + className.getClassName());
            mVideoPlayer = IDmrPlayer.Stub.asInterface(service);
            mIsVideoBound = true;
            try {
                mVideoPlayer.registerCallback(mInstanceID, mPlayerCallback);
            } catch (Throwable e) {
                Log.e(TAG, "Error occurred in DmrVideoPlayer.registerCallback: ", e);
            }
        }

        // Clears the video proxy and flag so that the next bindService for video binds again.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "ServiceConnection#onServiceDisconnected: " + className.getClassName());
            mVideoPlayer = null;
            mIsVideoBound = false;
        }
    };

    /** This is a listener of callbacks from Player. */
    private IDmrPlayerCallback mPlayerCallback = new IDmrPlayerCallback.Stub() {
        // Errors go to DlnaDmrApi unfiltered, including the player's own error code and message.
        @Override
        public void onError(int instanceID, int errorcode, String msg) throws RemoteException {
            if (DEBUG) {
                Log.e(TAG, "######## onError ########");
                Log.e(TAG, "instanceID = " + instanceID);
                Log.e(TAG, "errorcode = " + errorcode);
                Log.e(TAG, "message = " + msg);
            }
            mDlnaDmrApi.notifyErrorOccurred(instanceID, errorcode, msg);
        }

        // Forwarded only when the URI has non-whitespace content; null or blank URIs are logged
        // and dropped.
        @Override
        public void onCompletion(int instanceID, String uri) throws RemoteException {
            if (DEBUG) {
                Log.v(TAG, "######## onCompletion ########");
                Log.v(TAG, "instanceID = " + instanceID);
                Log.v(TAG, "uri = " + uri);
            }

            if (uri != null && uri.trim().length() != 0) {
            	mDlnaDmrApi.notifyPlaybackCompleted(instanceID, uri);
            }
        }

        // Uses the same blank-URI filter as onCompletion before reporting the content change.
        @Override
        public void onChange(int instanceID, String uri) throws RemoteException {
            if (DEBUG) {
                Log.v(TAG, "######## onChange ########");
                Log.v(TAG, "instanceID = " + instanceID);
                Log.v(TAG, "uri = " + uri);
            }
            
            if (uri != null && uri.trim().length() != 0) {
            	mDlnaDmrApi.notifyContentChanged(instanceID, uri);
            }
        }

        // Only states 0 through 6, the range getTransportStateString names from STOPPED to
        // NO_MEDIA_PRESENT, are forwarded; for example, 7 is logged as UNKNOWN_STATE and dropped.
        @Override
        public void onState(int instanceID, int state) throws RemoteException {
            if (DEBUG) {
                Log.v(TAG, "######## onState ########");
                Log.v(TAG, "instanceID = " + instanceID);
                Log.v(TAG, "state = " + state + " (" + getTransportStateString(state) + ")");
            }
            
            if (0 <= state && state <= 6) {
            	mDlnaDmrApi.notifyStateChanged(instanceID, state);
            }
        }
        
        // Index and value pass through unchanged, with no range or null check.
        @Override
        public void onSpliceChange(int index, String value) throws RemoteException {

            if (DEBUG) {
                Log.v(TAG, "######## onState ########");
                Log.v(TAG, "index = " + index);
                Log.v(TAG, "state = " + value);
            }
            
            
            mDlnaDmrApi.notifySpliceStreamStateChanged(index, value);
            
        }
        
    };

    /**
     * This is a constructor of RendererHandler.
     *
     * @param context context in which this method is called
     */
    HueyRendererHandler(Context context) {
        // The DlnaDmrApi singleton and the AudioManager are fetched once here and used for the
        // life of the handler.
        mContext = context;
        mDlnaDmrApi = DlnaDmrApi.getInstance();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /*----------
    Service Connection Manager Group
    ----------*/
    /**
     * This method starts up a player service.
     *
     * @param instanceID instance ID
     * @param currentURI URI of current
     * @param currentURIMetaData metadata of current
     * @param currentContentType content type of current
     * @return error code
     */
    int setDataSource(int instanceID,
            String currentURI,
            String currentURIMetaData,
            String currentContentType) {

        if (DEBUG) {
            Log.v(TAG, "######## setDataSource ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "currentURI = " + currentURI);
            Log.v(TAG, "currentURIMetaData = " + currentURIMetaData);
            Log.v(TAG, "currentContentType = " + currentContentType);
        }

        // A null URI is rejected before any state changes, so mInstanceID keeps its old value.
        if (currentURI == null) {
            return HUEY_ERR_INVALID_ARG;
        }

        // Stored before the checks below, so later service connections and internal stop and reset
        // calls use this ID even if this call then fails.
        mInstanceID = instanceID;

        // A queued next item whose type differs from the current type makes this call fail;
        // clearing the marker first lets a retry go on.
        if (mNextContentType != CONTENT_TYPE_UNKNOWN && mNextContentType != mContentType) {
            mNextContentType = CONTENT_TYPE_UNKNOWN;
            return HUEY_ERR_FAILED;
        }

        int ret = HUEY_ERR_NONE;
        // An empty URI with empty metadata clears the current player's source without binding, and
        // reports success even when no player exists; an empty URI with non-empty metadata is
        // rejected.
        if(currentURI.length() == 0){
            if(currentURIMetaData.length() == 0){
                IDmrPlayer player = getIDmrPlayer();
                if (player != null) {
                    try {
                        player.setDataSource(
                                instanceID,
                                currentURI,
                                currentURIMetaData);
                    } catch (RemoteException e) {
                        // In the methods below, a RemoteException starts a rebind of the current
                        // type and still reports success, while any other Throwable reports
                        // HUEY_ERR_FAILED.
                        Log.e(TAG, "RemoteException occurred in setDataSource: ", e);
                        bindService();
                    } catch (Throwable e) {
                        Log.e(TAG, "Throwable occurred in setDataSource: ", e);
                        return HUEY_ERR_FAILED;
                    }
                }
                return HUEY_ERR_NONE;
            }
            return HUEY_ERR_INVALID_ARG;
        }
        else{
            // Classifies the MIME type, stops the old player if the type changes, and binds the
            // matching service, which can block for about 10 s while it waits to connect.
            ret = startupPlayer(currentContentType);
            if (ret != HUEY_ERR_NONE) {
                return ret;
            }
    
            // Null here means the wait in bindService ran out before the service connected.
            IDmrPlayer player = getIDmrPlayer();
            if (player == null) {
                Log.e(TAG, "Invalid State: IDmrPlayer is null.");
                return HUEY_ERR_INVALID_STATE;
            }
    
            try {
                player.setDataSource(
                        instanceID,
                        currentURI,
                        currentURIMetaData);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException occurred in ssetDataSource: ", e);
                bindService();
            } catch (Throwable e) {
                Log.e(TAG, "Throwable occurred in setDataSource: ", e);
                return HUEY_ERR_FAILED;
            }
    
            return HUEY_ERR_NONE;
        }
    }

    /**
     * This method sets the next data source of the player.
     *
     * @param instanceID instance ID
     * @param nextURI URI of next
     * @param nextURIMetaData metadata of next
     * @param nextContentType content type of next
     * @return error code
     */
    int setNextDataSource(int instanceID,
            String nextURI,
            String nextURIMetaData,
            String nextContentType) {

        if (DEBUG) {
            Log.v(TAG, "######## setNextDataSource ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "nextURI = " + nextURI);
            Log.v(TAG, "nextURIMetaData = " + nextURIMetaData);
            Log.v(TAG, "nextContentType = " + nextContentType);
        }

        // Rejects a null or empty URI, or a MIME type that getContentType cannot map to video,
        // audio or image.
        if (nextURI == null
                || nextURI.length() == 0
                || getContentType(nextContentType) == CONTENT_TYPE_UNKNOWN) {
            return HUEY_ERR_INVALID_ARG;
        }

        // Recorded before the player check, so the next setDataSource compares against this type
        // even if the forward below never happens.
        mNextContentType = getContentType(nextContentType);

        // Unlike setDataSource, nothing is bound here; the next item goes to the player already
        // chosen for the current type.
        IDmrPlayer player = getIDmrPlayer();
        if (player == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            player.setNextDataSource(
                    instanceID,
                    nextURI,
                    nextURIMetaData);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occurred in setNextDataSource: ", e);
            bindService();
        } catch (Throwable e) {
            Log.e(TAG, "Throwable occurred in setNextDataSource: ", e);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /*----------
    Method Group
    ----------*/
    /**
     * This method starts the play back.
     *
     * @param instanceID instance ID
     * @param playSpeed playback speed to play
     * @return error code
     */
    int start(int instanceID, String playSpeed) {
        if (DEBUG) {
            Log.v(TAG, "######## start ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "playSpeed = " + playSpeed);
        }

        // The speed string must be non-empty but is otherwise passed on as given.
        if (playSpeed == null
                || playSpeed.length() == 0) {
            return HUEY_ERR_INVALID_ARG;
        }

        IDmrPlayer player = getIDmrPlayer();
        if (player == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            // The speed is set before start so that playback begins at the requested rate.
            player.setPlaySpeed(instanceID, playSpeed);
            player.start(instanceID);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occurred in start: ", e);
            bindService();
        } catch (Throwable e) {
            Log.e(TAG, "Throwable occurred in start: ", e);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * This method stops.
     *
     * @param instanceID instance ID
     * @return error code
     */
    int stop(int instanceID) {
        if (DEBUG) {
            Log.v(TAG, "######## stop ########");
            Log.v(TAG, "instanceID = " + instanceID);
        }

        // No service is bound on demand; with no current player, stop reports
        // HUEY_ERR_INVALID_STATE.
        IDmrPlayer player = getIDmrPlayer();
        if (player == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            player.stop(instanceID);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occurred in stop: ", e);
            bindService();
        } catch (Throwable e) {
            Log.e(TAG, "Throwable occurred in stop: ", e);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * This method pauses playback.
     *
     * @param instanceID instance ID
     * @return error code
     */
    int pause(int instanceID) {
        if (DEBUG) {
            Log.v(TAG, "######## pause ########");
            Log.v(TAG, "instanceID = " + instanceID);
        }

        // Pause also needs an existing player and does not bind one.
        IDmrPlayer player = getIDmrPlayer();
        if (player == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            player.pause(instanceID);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occurred in pause: ", e);
            bindService();
        } catch (Throwable e) {
            Log.e(TAG, "Throwable occurred in pause: ", e);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * This method seeks to specified time position.
     *
     * @param instanceID instance ID
     * @param msec time position to seek to
     * @return error code
     */
    int seekTo(int instanceID, int msec) {
        if (DEBUG) {
            Log.v(TAG, "######## seek ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "msec = " + msec);
        }

        // msec is not range-checked here; the player receives it as given, negative values
        // included.
        IDmrPlayer player = getIDmrPlayer();
        if (player == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            player.seekTo(instanceID, msec);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occurred in seekTo: ", e);
            bindService();
        } catch (Throwable e) {
            Log.e(TAG, "Throwable occurred in seekTo: ", e);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * This method asks the player to go to the next content.
     *
     * @param instanceID instance ID
     * @return error code
     */
    int next(int instanceID) {
        if (DEBUG) {
            Log.v(TAG, "######## next ########");
            Log.v(TAG, "instanceID = " + instanceID);
        }

        // Moves to the content queued earlier by setNextDataSource on the same player.
        IDmrPlayer player = getIDmrPlayer();
        if (player == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            player.next(instanceID);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occurred in next: ", e);
            bindService();
        } catch (Throwable e) {
            Log.e(TAG, "Throwable occurred in next: ", e);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * This method returns current time position.
     *
     * @param instanceID instance ID
     * @return time position
     */
    int getCurrentPosition(int instanceID) {
        if (DEBUG) {
            Log.v(TAG, "######## getCurrentPosition ########");
            Log.v(TAG, "instanceID = " + instanceID);
        }

        // -1 is returned when no player exists or the call fails.
        int position = -1;
        IDmrPlayer player = getIDmrPlayer();
        if (player != null) {
            try {
                position = player.getCurrentPosition(instanceID);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException occurred in getCurrentPosition: ", e);
                bindService();
            } catch (Throwable e) {
                Log.e(TAG, "Throwable occurred in getCurrentPosition: ", e);
                return -1;
            }
        }

        if (DEBUG) {
            Log.v(TAG, "position = " + position);
        }

        return position;
    }

    /**
     * This method returns current play state.
     *
     * @param instanceID instance ID
     * @return current state
     */
    int getState(int instanceID) {
        if (DEBUG) {
            Log.v(TAG, "######## getState ########");
            Log.v(TAG, "instanceID = " + instanceID);
        }

        // Default 6 is NO_MEDIA_PRESENT in getTransportStateString, reported when no player
        // exists.
        int state = 6;
        IDmrPlayer player = getIDmrPlayer();
        if (player != null) {
            try {
                state = player.getState(instanceID);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException occurred in getState: ", e);
                bindService();
            } catch (Throwable e) {
                Log.e(TAG, "Throwable occurred in getState: ", e);
                return HUEY_ERR_FAILED;
            }
        }

        if (DEBUG) {
            Log.v(TAG, "state = " + state + " (" + getTransportStateString(state) + ")");
        }

        return state;
    }

    /**
     * This method sets the specified volume.
     * The DLNA volume range is 0 to 100.
     * And convert into the range 0 to max volume and set it to the RenderingControl.
     *
     * @param instanceID instance ID
     * @param channel channel
     * @param leftVolume left volume
     * @param rightVolume right volume
     * @return error code
     */
    int setVolume(int instanceID, String channel, int leftVolume, int rightVolume) {
        if (DEBUG) {
            Log.v(TAG, "######## setVolume ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "leftVolume = " + leftVolume);
            Log.v(TAG, "rightVolume = " + rightVolume);
        }

        //get max volume
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Do conversion for DLNA volume that is the range 0 to 100.
        // The device volume must be 1 or more. Because the stream might be muted at 0 volume.
        int desiredVolume;
        // Only rightVolume sets the level; leftVolume and channel are just logged. For example,
        // with a device maximum of 15, MAX_VOLUME / maxVolume is 100/15 = 6.
        if (rightVolume == 0) {
            desiredVolume = 0;
            mIsZeroVolume = true;
        } else if (0 < rightVolume && rightVolume <= (MAX_VOLUME / maxVolume)) {
            // DLNA values 1 to 6 (for a maximum of 15) would scale to 0, which reads as muted, so
            // they are raised to device level 1.
            desiredVolume = 1;
            mIsZeroVolume = false;
        } else {
            // Integer scaling rounds down, for example 15 * 50 / 100 = 7.
            desiredVolume = (maxVolume * rightVolume / 100);
            mIsZeroVolume = false;
        }

        //set volume
        //currently "flags" are only available to specify "FLAG_SHOW_UI"
        mAudioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC, desiredVolume, AudioManager.FLAG_SHOW_UI);

        //get volume
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The cache changes only when the device reports exactly the requested level.
        if (currentVolume == desiredVolume) {
            // Setting zero while muted first snapshots the previous pair, so getVolume can later
            // restore the DLNA value that was in place before.
            if (mMute && mIsZeroVolume) {
                mLastStreamVolume = mStreamVolume;
                mLastDlnaVolume = mDlnaVolume;
            }

            // Caching the caller's value means getVolume returns 50, not the 46 that converting
            // level 7 back would give (7 * 100 / 15).
            mDlnaVolume = rightVolume;
            mStreamVolume = currentVolume;
        }

        if (DEBUG) {
            Log.v(TAG, "maxVolume = " + maxVolume);
            Log.v(TAG, "desiredVolume = " + desiredVolume);
            Log.v(TAG, "currentVolume = " + currentVolume);
        }

        // A differing reading means the device clamped or rejected the level; the cache was left
        // as it was.
        if (currentVolume != desiredVolume) {
            Log.w(TAG, "Changing volume(" + desiredVolume + ") failed. "
                    + "The current volume is " + currentVolume + ".");
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * This method gets the current volume.
     * Convert from the device volume to DLNA volume and return it.
     *
     * @param instanceID instance ID
     * @param channel channel
     * @param which which
     * @return right volume
     */
    int getVolume(int instanceID, String channel, int which) {
        if (DEBUG) {
            Log.v(TAG, "######## getVolume ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "channel = " + channel);
            Log.v(TAG, "which = " + which);
        }

        // The maximum is read on each call, so the scale follows the device's current stream
        // limits.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Calculate DLNA volume only when the device volume is different from the cached volume
        // or the volume is 0 at the muted timing by UAPP.
        if ((mStreamVolume == -1 || mStreamVolume != currentVolume)
                && (!mMute && currentVolume == 0 || currentVolume > 0)) {
            // Reached when there is no cache or the device level changed, except while muted at 0;
            // then the old DLNA value is returned, so a mute does not report volume 0.
            mStreamVolume = currentVolume;

            // When a zero set while muted is followed by the stream returning to the snapshot
            // level, the saved DLNA value is reused; otherwise the level is scaled down, for
            // example 7 * 100 / 15 = 46.
            if (mIsZeroVolume && mLastStreamVolume == mStreamVolume) {
                mDlnaVolume = mLastDlnaVolume;
                if (mStreamVolume > 0) {
                    mIsZeroVolume = false;
                }
            } else {
                // Do conversion for DLNA volume that is the range 0 to 100.
                mDlnaVolume = (currentVolume * MAX_VOLUME / maxVolume);
            }
        }

        if (DEBUG) {
            Log.v(TAG, "maxVolume = " + maxVolume);
            Log.v(TAG, "currentVolume = " + mStreamVolume);
            Log.v(TAG, "DLNA volume = " + mDlnaVolume);
        }

        // If the device level has not changed since setVolume, this is exactly the value the
        // controller set.
        return mDlnaVolume;
    }

    /**
     * This method sets whether to mute or unmute.
     *
     * @param instanceID instance ID
     * @param channel channel
     * @param mute whether to mute or unmute
     * @return error code
     */
    int setMute(int instanceID, String channel, boolean mute) {
        if (DEBUG) {
            Log.v(TAG, "######## setMute ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "channel = " + channel);
            Log.v(TAG, "mute = " + mute);
        }

        // Read before muting so the unmute branch can spot a stream that is already at 0.
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        int err = HUEY_ERR_NONE;

        // Muting twice is a no-op that returns success, because both the mute call and the state
        // update are skipped when mMute is already set.
        if (mute) {
            if (!mMute) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
            }

            // Reading the level back confirms the mute, since a muted stream reads 0.
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (!mMute) {
                // mMute is set only when the stream really reads 0; a non-zero reading reports
                // HUEY_ERR_FAILED and leaves the state unmuted.
                if (currentVolume == 0) {
                    mMute = mute;
                } else {
                    err = HUEY_ERR_FAILED;
                }
            }
        } else {
            // Unmute only reverses a mute this handler applied; a zero level from elsewhere is
            // logged and left alone.
            if (mMute) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
            } else if (!mIsZeroVolume && currentVolume == 0) {
                // Someone has muted, so Huey shouldn't work volume with 0.
                Log.w(TAG, "Already muted by someone");
            }

            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Unmuting succeeds when the stream is audible again, or when it is 0 because
            // setVolume asked for zero; a stream muted elsewhere stays at 0 and reports failure.
            if ((mIsZeroVolume && currentVolume == 0) || currentVolume > 0) {
                mMute = mute;
            } else {
                Log.w(TAG, "Unmuting failed.");
                err = HUEY_ERR_FAILED;
            }
        }

        if (DEBUG) {
            Log.v(TAG, "desiredMute = " + mute);
            Log.v(TAG, "currentMute = " + mMute);
            Log.v(TAG, "currentVolume = " + currentVolume);
        }

        // The same err value covers both branches; NONE unless the read-back check failed.
        return err;
    }

    /**
     * This method gets whether the current state is mute or not.
     *
     * @param instanceID instance ID
     * @param channel channel
     * @return mute state
     */
    boolean getMute(int instanceID, String channel) {
        if (DEBUG) {
            Log.v(TAG, "######## getMute ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "channel = " + channel);
        }

        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        boolean mute = false;
        // Reports muted when this handler muted the stream, or when the stream reads 0 without
        // setVolume having asked for zero, for example after it was turned down elsewhere.
        if (mMute || (!mIsZeroVolume && currentVolume == 0)) {
            mute = true;
        }

        if (DEBUG) {
            Log.v(TAG, "currentVolume = " + currentVolume);
            Log.v(TAG, "mIsZeroVolume = " + mIsZeroVolume);
            Log.v(TAG, "mute = " + mute);
            Log.v(TAG, "mMute = " + mMute);
        }

        return mute;
    }

    /**
     * get DLNA PlaySpeed.
     *
     * @param instanceID instance ID
     * @return list of playspeed
     */
    String getPlaySpeedList(int instanceID) {
        if (DEBUG) {
            Log.v(TAG, "######## getPlaySpeedList ########");
            Log.v(TAG, "instanceID = " + instanceID);
        }

        // An empty string is returned when no player exists or either exception occurs; this
        // method never reports an error code.
        String playSpeed = "";
        IDmrPlayer player = getIDmrPlayer();
        if (player != null) {
            try {
                playSpeed = player.availablePlaySpeed(instanceID);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException occurred in getPlaySpeedList: ", e);
                bindService();
            } catch (Throwable e) {
                Log.e(TAG, "Throwable occurred in getPlaySpeedList: ", e);
            }
        }

        if (DEBUG) {
            Log.v(TAG, "playSpeed = " + playSpeed);
        }

        return playSpeed;
    }

    /**
     * get DLNA Action.
     *
     * @param instanceID instance ID
     * @return list of Action
     */
    String getAction(int instanceID) {
        if (DEBUG) {
            Log.v(TAG, "######## getAction ########");
            Log.v(TAG, "instanceID = " + instanceID);
        }

        // Falls back to "Play,Stop" when no player exists or the call throws; exceptions are only
        // logged here.
        String Action = "Play,Stop";
        Log.e(TAG,"getAction start.");
        IDmrPlayer player = getIDmrPlayer();
        if(player == null) {
            Log.i(TAG,"player == null.");
        } else {
        try {
            Action = player.getAction(instanceID);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occurred in getAction: ", e);
            bindService();
        } catch (Throwable e) {
            Log.e(TAG, "Throwable occurred in getAction: ", e);
        }
        Log.e(TAG,"getAction end="+Action);
        }

        if (DEBUG) {
            Log.v(TAG, "getAction = " + Action);
        }

        return Action;

    }

    /**
     * set DLNA Audio.
     *
     * @param instanceID    instance ID
     * @param nAudioPID     audio PID
     * @param pAudioEncoding    audio Encoding
     * @return error code
     */
    int updateAudioSelection(int instanceID, int nAudioPID, String pAudioEncoding) {
        if (DEBUG) {
            Log.v(TAG, "######## updateAudioSelection ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "msec = " + nAudioPID);
            Log.v(TAG, "msec = " + pAudioEncoding);
        }

        // The PID and encoding are forwarded unchanged; this needs an existing player and never
        // binds one.
        IDmrPlayer player = getIDmrPlayer();
        if (player == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            // Any code the player returns is ignored; only exceptions change the result.
            player.updateAudioSelection(instanceID,nAudioPID,pAudioEncoding);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occurred in x_UpdateAudioSelection: ", e);
            bindService();
        } catch (Throwable e) {
            Log.e(TAG, "Throwable occurred in x_UpdateAudioSelection: ", e);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * set DLNA Video.
     *
     * @param instanceID    instance ID
     * @param nVideoPID     Video PID
     * @param pVideoEncoding    Video Encoding
     * @return error code
     */
    int updateVideoSelection(int instanceID, int nVideoPID, String pVideoEncoding) {
        if (DEBUG) {
            Log.v(TAG, "######## updateVideoSelection ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "VideoPID = " + nVideoPID);
            Log.v(TAG, "VideoEncoding = " + pVideoEncoding);
        }

        // Mirrors updateAudioSelection, for the video track.
        IDmrPlayer player = getIDmrPlayer();
        if (player == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            player.updateVideoSelection(instanceID,nVideoPID,pVideoEncoding);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occurred in x_UpdateVideoSelection: ", e);
            bindService();
        } catch (Throwable e) {
            Log.e(TAG, "Throwable occurred in x_UpdateVideoSelection: ", e);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * Set Protocol Info.
     *
     * @param instanceID    instance ID
     * @param pRemoteProtocolInfo remote Protocol Info
     * @return error code
     */

    int prepareForConnection(int instanceID, String pRemoteProtocolInfo) {
        if (DEBUG) {
            Log.v(TAG, "######## prepareForConnection ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "RemoteProtocolInfo = " + pRemoteProtocolInfo);
        }

        // The remote protocol info string is not checked here and goes to the player as given.
        IDmrPlayer player = getIDmrPlayer();
        if (player == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            player.prepareForConnection(instanceID,pRemoteProtocolInfo);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occurred in prepareForConnection: ", e);
            bindService();
        } catch (Throwable e) {
            Log.e(TAG, "Throwable occurred in prepareForConnection: ", e);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * Notify the player that the connection is complete.
     *
     * @param instanceID    instance ID
     * @return error code
     */

    int connectionComplete(int instanceID) {
        if (DEBUG) {
            Log.v(TAG, "######## connectionComplete ########");
            Log.v(TAG, "instanceID = " + instanceID);
        }

        // Reports HUEY_ERR_INVALID_STATE when no player exists, like the other pass-through calls.
        IDmrPlayer player = getIDmrPlayer();
        if (player == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            player.connectionComplete(instanceID);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occurred in connectionComplete: ", e);
            bindService();
        } catch (Throwable e) {
            Log.e(TAG, "Throwable occurred in connectionComplete: ", e);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * Set Break AuxStreamPlaylist.
     *
     * @param breakID               break ID
     * @param breakSlicePosition    break slice position
     * @param pExpirationTime       expiration time
     * @param pAuxStreamPlayList    aux stream playlist
     * @return error code
     */
    int setBreakAuxStreamPlaylist(int breakID,
            int breakSlicePosition, String pExpirationTime, String pAuxStreamPlayList) {

        if (DEBUG) {
            Log.v(TAG, "######## setBreakAuxStreamPlaylist########");
            Log.v(TAG, "instanceID = " + breakID);
            Log.v(TAG, "BreakSlicePosition = " + breakSlicePosition);
            Log.v(TAG, "ExpirationTime = " + pExpirationTime);
            Log.v(TAG, "AuxStreamPlayList = " + pAuxStreamPlayList);
        }

        // Starts as NONE, so the RemoteException path returns success while a normal call returns
        // the player's own code.
        int ret = HUEY_ERR_NONE;
        IDmrPlayer player = getIDmrPlayer();
        if (player == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            // breakID goes in the first position, where the other calls pass the instance ID.
            ret = player.setBreakAuxStreamPlaylist(breakID,breakSlicePosition,pExpirationTime,pAuxStreamPlayList);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occurred in x_UpdateVideoSelection: ", e);
            bindService();
        } catch (Throwable e) {
            Log.e(TAG, "Throwable occurred in seekTo: ", e);
            return HUEY_ERR_FAILED;
        }

        return ret;
    }

    /**
     * Set Break AuxStreamTrigger.
     *
     * @param breakID           break ID
     * @param breakTriggerHigh  high part of the break trigger
     * @param breakTriggerLow   low part of the break trigger
     * @return error code
     */
    int setBreakAuxStreamTrigger(int breakID,int breakTriggerHigh,long breakTriggerLow) {

        if (DEBUG) {
            Log.v(TAG, "######## setBreakAuxStreamTrigger########");
            Log.v(TAG, "breakID    = " +breakID);
            Log.v(TAG, "instanceID = " + breakTriggerHigh);
            Log.v(TAG, "instanceID = " + breakTriggerLow);
        }

        // As with the playlist call, the result is the player's own code unless an exception
        // occurs.
        int ret = HUEY_ERR_NONE;
        IDmrPlayer player = getIDmrPlayer();
        if (player == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            // The trigger arrives split into an int high part and a long low part, and both are
            // passed through unchanged.
            ret = player.setBreakAuxStreamTrigger(breakID,breakTriggerHigh,breakTriggerLow);

        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occurred in x_UpdateVideoSelection: ", e);
            bindService();
        } catch (Throwable e) {
            Log.e(TAG, "Throwable occurred in seekTo: ", e);
            return HUEY_ERR_FAILED;
        }

        return ret;
    }

    /*----------
    Internal Method Group
    ----------*/
    /**
     * Reset a player service.
     */
    void resetPlayer() {
        if (DEBUG) {
            Log.v(TAG, "######## resetPlayer ########");
        }

        // The active player is stopped first, then every bound player has its source cleared,
        // including players for types that are not current.
        if (getIDmrPlayer() != null) {
            stop(mInstanceID);
        }

        // resetPlayer(IDmrPlayer) skips a null proxy, so a flag still set after a disconnect is
        // harmless here.
        if (mIsPhotoBound) {
            resetPlayer(mPhotoPlayer);
        }
        if (mIsAudioBound) {
            resetPlayer(mAudioPlayer);
        }
        if (mIsVideoBound) {
            resetPlayer(mVideoPlayer);
        }
    }

    /**
     * Unbind players.
     */
    void unbindService() {
        if (DEBUG) {
            Log.v(TAG, "######## unbindService ########");
        }

        // Each callback is unregistered while its binding is still held, before the service is
        // unbound.
        if (mIsPhotoBound) {
            if (mPhotoPlayer != null) {
                try {
                    mPhotoPlayer.unregisterCallback(mInstanceID, mPlayerCallback);
                } catch (Throwable e) {
                    Log.e(TAG, "Error occurred in DmrPhotoPlayer.unregisterCallback: ", e);
                }
            }
            // The bound flag and proxy are not cleared here; they are changed only by the
            // connection callbacks.
            mContext.unbindService(mPhotoConnection);
        }
        if (mIsAudioBound) {
            if (mAudioPlayer != null) {
                try {
                    mAudioPlayer.unregisterCallback(mInstanceID, mPlayerCallback);
                } catch (Throwable e) {
                    Log.e(TAG, "Error occurred in DmrAudioPlayer.unregisterCallback: ", e);
                }
            }
            mContext.unbindService(mAudioConnection);
        }
        if (mIsVideoBound) {
            if (mVideoPlayer != null) {
                try {
                    mVideoPlayer.unregisterCallback(mInstanceID, mPlayerCallback);
                } catch (Throwable e) {
                    Log.e(TAG, "Error occurred in DmrVideoPlayer.unregisterCallback: ", e);
                }
            }
            mContext.unbindService(mVideoConnection);
        }
    }

    /**
     * Start up a player service.
     * Returns HUEY_ERR_INVALID_ARG if the content type is unknown,
     * otherwise binds the player service and returns HUEY_ERR_NONE.
     * @param mimeType mime type
     * @return result
     */
    private int startupPlayer(String mimeType) {
        Intent intent = null;

        // An unmatched MIME type comes back as CONTENT_TYPE_UNKNOWN (0).
        int contentType = getContentType(mimeType);
        // The old player must be stopped before mContentType changes, because stop reaches it
        // through getIDmrPlayer, which picks by mContentType.
        if (mContentType != CONTENT_TYPE_UNKNOWN && mContentType != contentType) {
            stop(mInstanceID);
        }
        // Assigned even when the type is unknown, so after a bad MIME type getIDmrPlayer returns
        // null unless a player is registered.
        mContentType = contentType;

        if (mContentType == CONTENT_TYPE_UNKNOWN) {
            return HUEY_ERR_INVALID_ARG;
        }

        // Services bound for other types stay bound; only the current type's service is added.
        intent = getIntent(mContentType);
        bindService(mContentType, intent);

        return HUEY_ERR_NONE;
    }

    /**
     * Reset a player.
     *
     * @param player a player to reset
     */
    private void resetPlayer(IDmrPlayer player) {
        if (player == null) {
            return;
        }

        try {
            // An empty URI and empty metadata clear the source, the same pair that setDataSource
            // forwards as a reset.
            player.setDataSource(mInstanceID, "", "");
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException occurred in resetPlayer: ", e);
            bindService();
        } catch (Throwable e) {
            Log.e(TAG, "Throwable occurred in resetPlayer: ", e);
        }
    }

    /**
     * Get a type of content.
     *
     * @param mimeType mime type
     * @return a content type
     */
    private int getContentType(String mimeType) {
        if (mimeType == null || mimeType.length() == 0) {
            return CONTENT_TYPE_UNKNOWN;
        }

        // Splits on '/' or ';', for example "audio/mpeg" gives ["audio", "mpeg"] and
        // "application/x-dtcp1;CONTENT-FORMAT=video/mpeg" gives "application" first.
        String[] content = mimeType.split("/|;");

        if (DEBUG) {
            Log.v(TAG, "Content: " + content[0]);
        }

        if (content.length < 2) {
            return HUEY_ERR_INVALID_ARG;
        }

        if (content[0] == null || content[0].length() == 0) {
            return HUEY_ERR_INVALID_ARG;
        }

        // The major type is trimmed and compared without regard to case, so " Video/mp4" still
        // maps to video.
        String contentType = content[0].trim();

        // application/x-dtcp1;
        boolean isdtcp = false;
        // isdtcp is only tested when the major type is application.
        if (contentType.equalsIgnoreCase(APPLICATION)) {
            isdtcp = mimeType.contains("x-dtcp1");
        }

        // Every application major type maps to video, so DTCP-wrapped streams reach the video
        // player.
        if (contentType.equalsIgnoreCase(VIDEO)
                || contentType.equalsIgnoreCase(APPLICATION)
                || isdtcp) {
            Log.v(TAG, "CONTENT_TYPE_VIDEO ");
            return CONTENT_TYPE_VIDEO;
        } else if (contentType.equalsIgnoreCase(AUDIO)) {
            Log.v(TAG, "CONTENT_TYPE_AUDIO ");
            return CONTENT_TYPE_AUDIO;
        } else if (contentType.equalsIgnoreCase(IMAGE)) {
            Log.v(TAG, "CONTENT_TYPE_IMAGE ");
            return CONTENT_TYPE_IMAGE;
        }
        Log.v(TAG, "ERROR CONTENT_TYPE_UNKNOWN ");
        // Any other major type, for example "text/plain", gives UNKNOWN.
        return CONTENT_TYPE_UNKNOWN;
    }

    /**
     * Bind a player service.
     *
     * @param contentType a content type
     * @param intent an intent
     */
    private void bindService(int contentType, Intent intent) {
        // Binds only when that type is not yet bound; an already bound or unknown type returns at
        // once without waiting.
        if (contentType == CONTENT_TYPE_VIDEO && !mIsVideoBound) {
            mContext.bindService(intent, mVideoConnection, Context.BIND_AUTO_CREATE);
        } else if (contentType == CONTENT_TYPE_AUDIO && !mIsAudioBound) {
            mContext.bindService(intent, mAudioConnection, Context.BIND_AUTO_CREATE);
        } else if (contentType == CONTENT_TYPE_IMAGE && !mIsPhotoBound) {
            mContext.bindService(intent, mPhotoConnection, Context.BIND_AUTO_CREATE);
        } else {
            return;
        }

        // The connection arrives asynchronously through the ServiceConnection, so this blocks the
        // caller and polls once per second, up to 10 times (about 10 s), until getIDmrPlayer is
        // non-null.
        int i = 0;
        while (getIDmrPlayer() == null && i < MAX_RETRY_COUNT) {
            try {
                // An interrupt only cuts one sleep short; the loop still counts it and goes on.
                Thread.sleep(SLEEP_INTERVAL);
            } catch (InterruptedException e) {
                // Do nothing
            }
            i++;
        }
    }

    /**
     * Bind a player.
     */
    private void bindService() {
        // Binds the current type again, typically after a RemoteException; it does nothing when
        // the type is unknown or the service is still marked bound.
        if (mContentType != CONTENT_TYPE_UNKNOWN) {
            Intent intent = getIntent(mContentType);
            bindService(mContentType, intent);
        }
    }

    /**
     * Get an intent for a player service.
     *
     * @param contentType a content type
     * @return an intent
     */
    private Intent getIntent(int contentType) {
        Intent intent = null;

        // Each type maps to an explicit component in one fixed external package; unknown types
        // yield null, and bindService never reaches binding for them.
        switch (contentType) {
            case CONTENT_TYPE_VIDEO:
                intent = new Intent();
                intent.setComponent(new ComponentName(
                                "com.sonyericsson.dlna",
                                "com.sonyericsson.dlna.dmr.player.DmrVideoService"));
                break;
            case CONTENT_TYPE_AUDIO:
                intent = new Intent();
                intent.setComponent(new ComponentName(
                                "com.sonyericsson.dlna",
                                "com.sonyericsson.dlna.dmr.player.DmrAudioService"));
                break;
            case CONTENT_TYPE_IMAGE:
                intent = new Intent();
                intent.setComponent(new ComponentName(
                                "com.sonyericsson.dlna",
                                "com.sonyericsson.dlna.dmr.player.DmrPhotoService"));
                break;
            default:
                //do nothing
                break;
        }

        return intent;
    }

    /**
     * Get an IDmrPlayer.
     *
     * @return an IDmrPlayer
     */
    private IDmrPlayer getIDmrPlayer() {
        // A registered player always wins, whatever the content type.
        if (mRegisteredPlayer != null) {
            return mRegisteredPlayer;
        }

        // With no registered player and no classified source, there is nothing to command.
        if (mContentType == CONTENT_TYPE_UNKNOWN) {
            return null;
        }

        IDmrPlayer player = null;
        // The choice follows mContentType, which startupPlayer sets; the field is null until that
        // service connects.
        switch (mContentType) {
            case CONTENT_TYPE_VIDEO:
                player = mVideoPlayer;
                break;
            case CONTENT_TYPE_AUDIO:
                player = mAudioPlayer;
                break;
            case CONTENT_TYPE_IMAGE:
                player = mPhotoPlayer;
                break;
            default:
                //do nothing
                break;
        }

        return player;
    }

    /**
     * Get the state of player.
     *
     * @param state a state
     * @return a state to strings
     */
    private static String getTransportStateString(int state) {
        // Used only for log messages; the numbers match the range onState forwards.
        switch (state) {
            case 0:
                return "STOPPED";
            case 1:
                return "PLAYING";
            case 2:
                return "TRANSITIONING";
            case 3:
                return "PAUSED_PLAYBACK";
            case 4:
                return "PAUSED_RECORDING";
            case 5:
                return "RECORDING";
            case 6:
                return "NO_MEDIA_PRESENT";
            default:
                return "UNKNOWN_STATE";
        }
    }

    /**
     * Set an IDmrPlayer to play contents.
     *
     * @param registeredPlayer A player to register
     * @return error code
     */
    public int setPlayer(IDmrPlayer registeredPlayer) {
        // Registers the shared callback under the current instance ID, so events from this player
        // reach DlnaDmrApi as well.
        if (registeredPlayer != null) {
            mRegisteredPlayer = registeredPlayer;

            try {
                mRegisteredPlayer.registerCallback(mInstanceID, mPlayerCallback);
            } catch (Throwable e) {
                Log.e(TAG, "Error occurred in IDmrPlayer.registerCallback: ", e);
            }
        } else {
            // Passing null detaches the registered player, and getIDmrPlayer falls back to the
            // bound services.
            if (mRegisteredPlayer != null) {
                try {
                    mRegisteredPlayer.unregisterCallback(mInstanceID, mPlayerCallback);
                } catch (Throwable e) {
                    Log.e(TAG, "Error occurred in IDmrPlayer.registerCallback: ", e);
                }

                mRegisteredPlayer = null;
            }
        }

        // Success is reported even when callback registration or unregistration threw.
        return HUEY_ERR_NONE;
    }
}
