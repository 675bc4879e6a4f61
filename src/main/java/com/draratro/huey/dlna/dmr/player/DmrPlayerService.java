/*
 * Exposes DMR player controllers to other processes over Binder and sends controller events back
 * out to registered client callbacks. Clients bind through onBind and receive mBinder, whose
 * methods look up a DmrController by InstanceID via getController and forward each call to it; a
 * subclass supplies the real lookup. Registering a callback files it in the static mCallbacks map
 * under its InstanceID and hands this service to that controller, so the controller can later call
 * error, change, completion, state or updateSpliceChange. Each of those looks up the callback list
 * for the InstanceID and broadcasts to every live client in it.
 */
package com.draratro.huey.dlna.dmr.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.draratro.huey.dlna.Log;

import java.util.HashMap;

/**
 * Service class to handle remote procedure calls of {@link DmrController}.
 * The Services methods acquire the appropriate {@link DmrController} for
 * the given InstanceID and delegate the call to that controller.
 */
public class DmrPlayerService extends Service {
    /**
     * Log tag used for every message this service writes.
     */
    static protected final String TAG = "Huey";
    
    /**
     * Callbacks. Note: If a registered client process crashes, the callback
     * is automatically removed from this list.
     */
    static protected final HashMap<Integer, RemoteCallbackList<IDmrPlayerCallback>> mCallbacks = new HashMap<Integer, RemoteCallbackList<IDmrPlayerCallback>>();
    
    /**
     * Returns the controller for the given InstanceID.
     * This method must be overriden; the default implementation only
     * logs an error and returns null.
     * 
     * @param iid The InstanceID for which the controller is to be retrieved.
     * @return A {@link DmrController} for the given InstanceID.
     */
    protected DmrController getController(int iid) {
    	// Every binder method uses the returned controller directly, so a subclass must return one
    	// for each InstanceID that clients use.
    	Log.e(TAG, "Error: getController must be override.");
    	return null;
    }

    /**
     * This is the implementation of the IDmrPlayer AIDL interface, which
     * passes commands to the controller of the given InstanceID.
     */
    protected final IDmrPlayer.Stub mBinder = new IDmrPlayer.Stub() {
		@Override public void registerCallback(int iid, IDmrPlayerCallback cb) throws RemoteException {
			// A null callback is ignored entirely: no list is created and the controller is not
			// told about this service.
			if (cb != null) {
				// Lists are created lazily, so the first registration for an InstanceID creates
				// its list and later registrations reuse it.
				if (!mCallbacks.containsKey(iid))
					mCallbacks.put(iid, new RemoteCallbackList<IDmrPlayerCallback>());
				mCallbacks.get(iid).register(cb);
				// Giving the controller this service is what lets it call the notifier methods
				// below; it happens on every registration, not just the first for the InstanceID.
				getController(iid).registerService(DmrPlayerService.this);
			}
		}
		
		@Override public void unregisterCallback(int iid, IDmrPlayerCallback cb) throws RemoteException {
			if (cb != null) {
				// Mirrors registerCallback: an InstanceID that never registered still gets an
				// empty list created before unregistering.
				if (!mCallbacks.containsKey(iid))
					mCallbacks.put(iid, new RemoteCallbackList<IDmrPlayerCallback>());
				mCallbacks.get(iid).unregister(cb);
				// The controller is told to drop this service on every unregistration, even while
				// other clients remain registered for the same InstanceID.
				getController(iid).unregisterService(DmrPlayerService.this);
			}
		}
		
        // Each of the following methods resolves the controller for the InstanceID, passes the
        // remaining arguments through unchanged and returns its result.
        @Override public int getPlayerCapabilities(int iid) throws RemoteException { return getController(iid).getPlayerCapabilities(); }
        @Override public void setDataSource(int iid, String uri, String serializedMetadata) throws RemoteException { getController(iid).setDataSource(uri, serializedMetadata); }
        @Override public int getCurrentPosition(int iid) throws RemoteException { return getController(iid).getCurrentPosition(); }
        @Override public boolean getMute(int iid) throws RemoteException { return getController(iid).getMute(); }
        @Override public int getState(int iid) throws RemoteException { return getController(iid).getState(); }
        @Override public void next(int iid) throws RemoteException { getController(iid).next(); }
        @Override public void pause(int iid) throws RemoteException { getController(iid).pause(); }
        @Override public void seekTo(int iid, int msec) throws RemoteException { getController(iid).seekTo(msec); }
        @Override public void setMute(int iid, boolean on) throws RemoteException { getController(iid).setMute(on); }
        @Override public void setNextDataSource(int iid, String uri, String serializedMetadata) throws RemoteException { getController(iid).setNextDataSource(uri, serializedMetadata); }
        @Override public void setVolume(int iid, float leftVolume, float rightVolume) throws RemoteException { getController(iid).setVolume(leftVolume, rightVolume); }
        // start maps to the controller's play; it is the only binder method whose name differs
        // from the controller method it calls.
        @Override public void start(int iid) throws RemoteException { getController(iid).play(); }
        @Override public void stop(int iid) throws RemoteException { getController(iid).stop(); }
        @Override public float getVolume(int iid, int iiChannel) throws RemoteException { return getController(iid).getVolume(iiChannel); }
        @Override public String availablePlaySpeed(int iid) throws RemoteException { return getController(iid).availablePlaySpeed(); }
        @Override public int setPlaySpeed(int iid, String speedSpec) throws RemoteException { return getController(iid).setPlaySpeed(speedSpec); }
        @Override public String getAction(int iid) throws RemoteException { return getController(iid).getAction(); }
        @Override public int updateAudioSelection(int iid, int iiID, String lang) throws RemoteException { return getController(iid).updateAudioSelection(iiID, lang); }
        @Override public int updateVideoSelection(int iid, int iiID, String lang) throws RemoteException { return getController(iid).updateVideoSelection(iiID, lang); }
        @Override public int prepareForConnection(int iid, String protocolInfo) throws RemoteException { return getController(iid).prepareForConnection(protocolInfo); }
        @Override public int connectionComplete(int iid) throws RemoteException { return getController(iid).connectionComplete(); }
        // The break and aux-stream calls carry no InstanceID and always go to the controller for
        // InstanceID 0.
        @Override public int setBreakAuxStreamPlaylist(int breakID, int breakSlicePosition, String expirationTime, String auxStreamPlayList) throws RemoteException { return getController(0).setBreakAuxStreamPlaylist(breakID, breakSlicePosition, expirationTime, auxStreamPlayList);}
        @Override public int setBreakAuxStreamTrigger(int breakID, int breakTriggerHigh, long breakTriggerLow) throws RemoteException { return getController(0).setBreakAuxStreamTrigger( breakID, breakTriggerHigh, breakTriggerLow);}
    };
    
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same stub instance, so all clients reach the same controllers and
        // callback map.
        return mBinder;
    }
    

	/**
	 * Call when an error was detected.
	 * All (registered) remote {@link IDmrPlayerCallback} objects for the given InstanceID are
	 * notified.
	 * 
	 * @param iid The InstanceID to be used in the callback.
	 * @param what Error code to be used in the callback.
	 * @param msg Additional information to be used in the callback.
	 */
    public void error(int iid, int what, String msg) {
    	// Negative InstanceIDs are rejected before lookup, while an InstanceID with no registered
    	// callbacks returns silently.
    	if (iid < 0) throw new IllegalArgumentException("iid must be >= 0");
    	RemoteCallbackList<IDmrPlayerCallback> cb = mCallbacks.get(iid);
    	if (cb == null) return;
		// beginBroadcast snapshots the live callbacks and returns their count; counting down
		// visits each exactly once, e.g. a count of 3 gives indices 2, 1, 0.
		int i = cb.beginBroadcast();
		while (i > 0) {
			i--;
			try {
				cb.getBroadcastItem(i).onError(iid, what, msg);
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
	            // the dead object for us.
			}
		}
		// Must pair with beginBroadcast; skipping it leaves the list mid-broadcast, and the next
		// beginBroadcast on it throws IllegalStateException.
		cb.finishBroadcast();
    }
    
    
    /**
	 * Call when content was changed.
	 * All (registered) remote {@link IDmrPlayerCallback} objects for the given InstanceID are
	 * notified.
	 * 
	 * @param iid The InstanceID to be used in the callback.
	 * @param newUri URI of the new resource.
	 */
    public void change(int iid, String newUri) {
    	// Same broadcast pattern as error, delivering the new URI to each client's onChange.
    	if (iid < 0) throw new IllegalArgumentException("iid must be >= 0");
    	RemoteCallbackList<IDmrPlayerCallback> cb = mCallbacks.get(iid);
    	if (cb == null) return;
		int i = cb.beginBroadcast();
		while (i > 0) {
			i--;
			try {
				cb.getBroadcastItem(i).onChange(iid, newUri);
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
	            // the dead object for us.
			}
		}
		cb.finishBroadcast();
    }
    
    /**
	 * Call when end-of-playback situation occurs.
	 * All (registered) remote {@link IDmrPlayerCallback} objects for 
	 * the given InstanceID are notified.
	 * 
	 * @param iid The InstanceID to be used in the callback.
	 * @param uri URI of the resource that just ended playback.
	 */
    public void completion(int iid, String uri) {
    	// Same broadcast pattern, delivering onCompletion with the URI whose playback just ended.
    	if (iid < 0) throw new IllegalArgumentException("iid must be >= 0");
    	RemoteCallbackList<IDmrPlayerCallback> cb = mCallbacks.get(iid);
    	if (cb == null) return;
		int i = cb.beginBroadcast();
		while (i > 0) {
			i--;
			try {
				cb.getBroadcastItem(i).onCompletion(iid, uri);
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
	            // the dead object for us.
			}
		}
		cb.finishBroadcast();
    }
    
    /**
	 * Call when a state change is detected.
	 * All (registered) remote {@link IDmrPlayerCallback} objects for 
	 * the given InstanceID are notified.
	 * 
	 * @param iid The InstanceID to be used in the callback.
	 * @param state The new state (0 to 6) to be used in the callback.
	 */
    public void state(int iid, int state) {
    	if (iid < 0) throw new IllegalArgumentException("iid must be >= 0");
		// Unlike the other notifiers, the value itself is range-checked: 0 through 6 pass, while
		// e.g. 7 or -1 throw before any client is contacted.
		if (state < 0 || state > 6) throw new IllegalArgumentException("Unsupported state: "+state);
    	RemoteCallbackList<IDmrPlayerCallback> cb = mCallbacks.get(iid);
    	if (cb == null) return;
		int i = cb.beginBroadcast();
		while (i > 0) {
			i--;
			try {
				cb.getBroadcastItem(i).onState(iid, state);
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
	            // the dead object for us.
			}
		}
		cb.finishBroadcast();
    }

    /**
	 * Call to notify a splice change.
	 * All (registered) remote {@link IDmrPlayerCallback} objects for 
	 * InstanceID 0 are notified.
	 */
    public void updateSpliceChange(int index, String spliceList) {
        if (index < 0) throw new IllegalArgumentException("index must be >= 0");
        // Splice changes always go to the clients registered under InstanceID 0; the check above
        // applies to index, not to an InstanceID.
        RemoteCallbackList<IDmrPlayerCallback> cb = mCallbacks.get(0);
        if (cb == null)
        	return;
        int i = cb.beginBroadcast();
        while (i > 0) {
            i--;
            try {
                // The index travels in the callback's first argument, the slot the other notifiers
                // use for the InstanceID.
                cb.getBroadcastItem(i).onSpliceChange(index, spliceList);
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        cb.finishBroadcast();
    }

}
