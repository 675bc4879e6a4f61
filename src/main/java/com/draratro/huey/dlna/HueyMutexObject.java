package com.draratro.huey.dlna;

import java.util.HashMap;

/**
 * Hands out one shared lock object per UDN and removes it after the last release.
 */
public class HueyMutexObject {

	// Guards access to sMutex.
	private static final Object sLock = new Object();

	static class _MutexObject {
		/**
		 * refCount counts extra holders. The first getMutexObject leaves it at 0, each later call
		 * adds 1, and the release that finds 0 removes the entry.
		 */
		public int refCount;
		public final Object mutex;

		public _MutexObject() {
			refCount = 0;
			mutex = new Object();
		}
	}

	// HashMap sMutex stores _MutexObject instance which in turn stores a mutex and its
	// reference count.
	private static HashMap<String, _MutexObject> sMutex = new HashMap<String, _MutexObject>();

	// getMutexObject( ) returns a mutex object corresponding to the specified UDN. If an
	// appropriate object is not found, it creates a new object. This function increment refCount
	// of the corresponding mutex to manage mutex usage.
	public static Object getMutexObject(String udn) {
		synchronized (sLock) {
			_MutexObject o = sMutex.get(udn);
			if (o == null) {
				o = new _MutexObject();
				sMutex.put(udn, o);
			} else {
				o.refCount++;
			}
			return o.mutex;
		}
	}

	// If the reference counter of the specified mutex becomes 0, remove the mutex from sMutex.
	public static void releaseMutexObject(String udn) {
		synchronized (sLock) {
			_MutexObject o = sMutex.get(udn);
			// The post-decrement tests the old value. With two holders, refCount goes 1 to 0 and
			// the entry stays, then 0 to -1 and the entry is removed.
			if (o.refCount-- == 0) {
				sMutex.remove(udn);
			}
		}
	}
}
