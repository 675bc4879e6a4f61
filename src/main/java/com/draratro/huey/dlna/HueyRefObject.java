/*
 * Keeps a process-wide table of a reference count and a request id for each device id.
 * incrementRefCount creates an entry on first use, while setRequestID only updates an entry that
 * already exists, so a device must be incremented before its request id can be stored. For ids
 * with no entry, the readers return 0 for the count and -1 for the request id.
 */
package com.draratro.huey.dlna;

import java.util.HashMap;

public class HueyRefObject {

    /**
     * Per-device entry; requestID starts at -1, the same value getRequestID returns for an id with
     * no entry.
     */
    public static class _RefObject {
        public int refCount = 0;
        public int requestID = -1;
    }

    /**
     * Every accessor locks on this one object, so each lookup and update of the map happens
     * atomically across threads.
     */
    private static final Object sLock = new Object();
    private static HashMap<String, _RefObject> sRef = new HashMap<String, _RefObject>();

    public static int getRefCount(String deviceId) {
        synchronized(sLock) {
            int ret = 0;
            _RefObject ref = sRef.get(deviceId);
            if(ref != null) {
                ret = ref.refCount;
            }
            return ret;
        }
    }

    public static void incrementRefCount(String deviceId) {
        synchronized(sLock) {
            _RefObject ref = sRef.get(deviceId);
            if(ref != null) {
                ref.refCount++;
            } else {
                ref = new _RefObject();
                ref.refCount++;
                sRef.put(deviceId, ref);
            }
        }
    }

    public static void decrementRefCount(String deviceId) {
        synchronized(sLock) {
            _RefObject ref = sRef.get(deviceId);
            if(ref != null && ref.refCount-- == 0) {
                sRef.remove(deviceId);
            }
        }
    }

    public static void setRequestID(String deviceId, int requestID) {
        synchronized(sLock) {
            int ret = 0;
            _RefObject ref = sRef.get(deviceId);
            if(ref != null) {
                ref.requestID = requestID;
            }
        }
    }

    public static int getRequestID(String deviceId) {
        synchronized(sLock) {
            int ret = -1;
            _RefObject ref = sRef.get(deviceId);
            if(ref != null) {
                ret = ref.requestID;
            }
            return ret;
        }
    }
}
