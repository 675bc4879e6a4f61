/*
 * Sends each GENA event, serialized with HueyGenaEvent.toByteArray, to every
 * IHueyGenaEventListener registered in a RemoteCallbackList.
 */
package com.draratro.huey.dlna;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

public class HueyGenaObserver {
	static final String TAG = "Huey";

	private final RemoteCallbackList<IHueyGenaEventListener> mGenaEventListener = new RemoteCallbackList<IHueyGenaEventListener>();

	public void notifyListeners(HueyGenaEvent genaEvent) {
		// beginBroadcast snapshots the listeners and must be paired with finishBroadcast. For 3
		// listeners the loop calls indexes 2, 1, 0.
		int nCallback = mGenaEventListener.beginBroadcast();
		while (nCallback > 0) {
			nCallback--;
			try {
				mGenaEventListener.getBroadcastItem(nCallback).onEvent(genaEvent.toByteArray());
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing the
				// dead listeners.
			}
		}
		mGenaEventListener.finishBroadcast();
	}

	// Listener(GENA event) Register and Unregister
	public void registerListener(IHueyGenaEventListener l) {
		mGenaEventListener.register(l);
	}

	public void unregisterListener(IHueyGenaEventListener l) {
		mGenaEventListener.unregister(l);
	}
}
