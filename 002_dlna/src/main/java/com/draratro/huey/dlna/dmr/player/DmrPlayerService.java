/*
 * Exposes the player controls over Binder. A client binds and gets mBinder, and each call carries
 * an instance id that getController resolves to a DmrController; the call is then forwarded to
 * that controller. Registering a callback also registers this service with that controller. The
 * controller's error, change, completion and state events then come back into the matching methods
 * here, which pass them to every callback registered under the same instance id.
 */
package com.draratro.huey.dlna.dmr.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.draratro.huey.dlna.Log;

import java.util.HashMap;

public class DmrPlayerService extends Service {
	
	protected static final String TAG = "Huey";
	
	/**
	 * Static, so every instance of this service in the process shares it. It maps an instance id
	 * to the callbacks registered for it, and an id only gets an entry once a client registers or
	 * unregisters under it.
	 */
	protected final static HashMap<Integer, RemoteCallbackList<IDmrPlayerCallback>> mCallbacks 
		= new HashMap<Integer, RemoteCallbackList<IDmrPlayerCallback>>();
	
	/**
	 * The binder methods use the result without a null check, so this must return a controller for
	 * every instance id clients send. The base version here only logs and returns null.
	 */
	protected DmrController getController(int iid) {
		Log.e(TAG, "Error: getController must be override.");
		return null;
	}
	

	/**
	 * Every client gets the same binder object, so all clients share the callback map and the
	 * controllers.
	 */
	@Override
	public IBinder onBind(Intent intent) {		
		return mBinder;
	}

	protected final IDmrPlayer.Stub mBinder = new IDmrPlayer.Stub() {
		
		@Override
		public void registerCallback(int iid, IDmrPlayerCallback cb) throws RemoteException {
			// A null callback is ignored, and in that case the service is not attached to the
			// controller either.
			if (cb != null) {
				if (!mCallbacks.containsKey(iid)) {
					mCallbacks.put(iid, new RemoteCallbackList<IDmrPlayerCallback>());
				}
				mCallbacks.get(iid).register(cb);
				// The controller keeps its services in a HashSet, so registrations from several
				// callbacks add this service only once.
				getController(iid).registerService(DmrPlayerService.this);
			}
		}

		@Override
		public void unregisterCallback(int iid, IDmrPlayerCallback cb) throws RemoteException {
			if (cb != null) {
				// An unknown id first gets an empty list so that unregister below has a list to
				// act on. Removing a callback that was never registered leaves the list unchanged.
				if (!mCallbacks.containsKey(iid)) {
					mCallbacks.put(iid, new RemoteCallbackList<IDmrPlayerCallback>());
				}
				mCallbacks.get(iid).unregister(cb);
				// This detaches the whole service from the controller, not just this callback,
				// because the controller holds one entry per service.
				getController(iid).unregisterService(DmrPlayerService.this);
			}
		}

		@Override
		public int getPlayerCapabilities(int iid) throws RemoteException {
			return getController(iid).getPlayerCapabilities();
		}

		@Override
		public void setDataSource(int iid, String uri, String metadata) throws RemoteException {
			getController(iid).setDataSource(uri, metadata);
		}

		@Override
		public int getCurrentPosition(int iid) throws RemoteException {
			return getController(iid).getCurrentPosition();
		}

		@Override
		public boolean getMute(int iid) throws RemoteException {
			return getController(iid).getMute();
		}

		@Override
		public int getState(int iid) throws RemoteException {
			return getController(iid).getState();
		}

		@Override
		public void pause(int iid) throws RemoteException {
			getController(iid).pause();
		}

		@Override
		public void seekTo(int iid, int msec) throws RemoteException {
			getController(iid).seekTo(msec);
		}

		@Override
		public void setMute(int iid, boolean mute) throws RemoteException {
			getController(iid).setMute(mute);
		}

		@Override
		public void setNextDataSource(int iid, String uri, String metadata) throws RemoteException {
			getController(iid).setNextDataSource(uri, metadata);
		}

		@Override
		public void setVolume(int iid, float leftVolume, float rightVolume) throws RemoteException {
			getController(iid).setVolume(leftVolume, rightVolume);
		}

		// The binder's start maps onto the controller's play.
		@Override
		public void start(int iid) throws RemoteException {
			getController(iid).play();
		}

		@Override
		public void stop(int iid) throws RemoteException {
			getController(iid).stop();
		}


		@Override
		public float getVolume(int iid, int which) throws RemoteException {
			return getController(iid).getVolume(which);
		}

		@Override
		public String availablePlaySpeed(int iid) throws RemoteException {
			return getController(iid).availablePlaySpeed();
		}

		// Unless overridden, the controller returns 0 only for the speed "1" and -1 for anything
		// else.
		@Override
		public int setPlaySpeed(int iid, String speedSpec) throws RemoteException {
			return getController(iid).setPlaySpeed(speedSpec);
		}

		@Override
		public int updateAudioSelection(int iid, int iiAudioPID, String audioEncoding) throws RemoteException {
			return getController(iid).updateAudioSelection(iiAudioPID,
								audioEncoding);
		}

		@Override
		public int updateVideoSelection(int iid, int iiVideoPID, String videoEncoding) throws RemoteException {
			return getController(iid).updateVideoSelection(iiVideoPID,
								videoEncoding);
		}
	};


	/**
	 * DmrController.error calls this once for each registered service. An id with no callback list
	 * returns without doing anything.
	 */
	public void error(int iid, int errno, String msg) {
		if (iid < 0)
			throw new IllegalArgumentException("iid must be >= 0");

		RemoteCallbackList<IDmrPlayerCallback> callbackList = mCallbacks.get(iid);
		if (callbackList == null) {
			return;
		}

		// beginBroadcast returns the number of live callbacks and must be paired with the
		// finishBroadcast below. Counting N down from N-1 to 0 visits each callback once.
		int N = callbackList.beginBroadcast();
		while (N > 0) {
			N--;
			IDmrPlayerCallback callback = callbackList.getBroadcastItem(N);
			// A RemoteException affects only that one client, so it is swallowed and the remaining
			// callbacks still get the event.
			try {
				callback.onError(iid, errno, msg);
			} catch (RemoteException e) {
			}
		}
		callbackList.finishBroadcast();
	}

	/**
	 * Same broadcast pattern as error, invoked from DmrController.change with the new URI.
	 */
	public void change(int iid, String uri) {
		if (iid < 0)
			throw new IllegalArgumentException("iid must be >= 0");
		
		RemoteCallbackList<IDmrPlayerCallback> callbackList = mCallbacks.get(iid);
		if (callbackList == null) {
			return;
		}
		
		int N = callbackList.beginBroadcast();
		while (N > 0) {
			N--;
			IDmrPlayerCallback callback = callbackList.getBroadcastItem(N);
			try {
				callback.onChange(iid, uri);
			} catch (RemoteException e) {
			}
		}
		callbackList.finishBroadcast();
	}

	public void completion(int iid, String uri) {
		if (iid < 0)
			throw new IllegalArgumentException("iid must be >= 0");
		
		RemoteCallbackList<IDmrPlayerCallback> callbackList = mCallbacks.get(iid);
		if (callbackList == null) {
			return;
		}

		int N = callbackList.beginBroadcast();
		while (N > 0) {
			N--;
			IDmrPlayerCallback callback = callbackList.getBroadcastItem(N);
			try {
				callback.onCompletion(iid, uri);
			} catch (RemoteException e) {
			}
		}
		callbackList.finishBroadcast();
	}
	
	public void state(int iid, int state) {
		if (iid < 0)
			throw new IllegalArgumentException("iid must be >= 0");

		// Only states 0 to 6 pass; 6 is also the value DmrController starts with in mState. An
		// out-of-range state throws back into the controller's setState loop before any callback
		// is told.
		if (state < 0 || state > 6)
			throw new IllegalArgumentException("Unsupported state: " + state);

		RemoteCallbackList<IDmrPlayerCallback> callbackList = mCallbacks.get(iid);
		if (callbackList == null) {
			return;
		}

		int N = callbackList.beginBroadcast();
		while (N > 0) {
			N--;
			IDmrPlayerCallback callback = callbackList.getBroadcastItem(N);
			try {
				callback.onState(iid, state);
			} catch (RemoteException e) {
			}
		}
		callbackList.finishBroadcast();
	}
}
