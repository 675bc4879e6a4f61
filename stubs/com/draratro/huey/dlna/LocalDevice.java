package com.draratro.huey.dlna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

/**
 * STAND-IN, not the product: the state that libhuey keeps for one device it serves on this
 * machine (the renderer, the media server or the IRCC-IP device): identity, status, client list,
 * properties, and the access requests that remote clients make, which wait for the Java side's
 * access check as they would in the native stack.
 */
final class LocalDevice {

    static final int STOPPED = 1;
    static final int RUNNING = 2;
    /** How long one blocking access-check call waits for a request before it returns. */
    private static final long ACCESS_WAIT_MS = 200;

    final String name;
    int status = STOPPED;
    boolean initialized;
    String udn;
    String udnBaseFormat;
    String friendlyName = "";
    String nwIf = "";
    int regMode;
    final List<ClientInfo> clients = new ArrayList<ClientInfo>();
    final Map<String, String> properties = new HashMap<String, String>();
    HueyNacAccessNotifyInfo lastAccess;
    private final LinkedList<Request> mRequests = new LinkedList<Request>();
    private final LinkedList<HueyNacAccessNotifyInfo> mNotices = new LinkedList<HueyNacAccessNotifyInfo>();

    /** A remote client's access, waiting for the decision of the Java side. */
    static final class Request {
        final HueyNacAccessCheckInfo info;
        Integer decision;

        Request(HueyNacAccessCheckInfo info) {
            this.info = info;
        }
    }

    LocalDevice(String name) {
        this.name = name;
    }

    synchronized int initialize(String baseFormat) {
        udnBaseFormat = baseFormat;
        if (udn == null) {
            String mac = String.format("%012x", (long) name.hashCode() & 0xffffffffL);
            udn = baseFormat != null && baseFormat.contains("%")
                    ? String.format(baseFormat, mac) : "uuid:" + name + "-" + mac;
        }
        initialized = true;
        return 0;
    }

    synchronized int finish() {
        initialized = false;
        status = STOPPED;
        notifyAll();
        return 0;
    }

    synchronized int start() {
        if (!initialized) {
            return -1;
        }
        status = RUNNING;
        return 0;
    }

    /** Stops serving; access checks waiting in the Java side's loop are released. */
    synchronized int stop() {
        status = STOPPED;
        for (Request r : mRequests) {
            r.decision = ClientInfo.ACCESS_MODE_DENIED;
        }
        mRequests.clear();
        notifyAll();
        return 0;
    }

    synchronized int getStatus() {
        return status;
    }

    synchronized int setUdn(String value) {
        udn = value;
        return 0;
    }

    synchronized int setRegMode(int mode) {
        regMode = mode;
        return 0;
    }

    private static boolean matches(ClientInfo c, int mode) {
        return mode == ClientInfo.ACCESS_MODE_ALL || c.getModeFlag() == mode;
    }

    synchronized int clientCount(int mode) {
        int n = 0;
        for (ClientInfo c : clients) {
            if (matches(c, mode)) {
                n++;
            }
        }
        return n;
    }

    synchronized ClientInfo clientInfo(int mode, int index) {
        for (ClientInfo c : clients) {
            if (matches(c, mode) && index-- == 0) {
                return new ClientInfo(c);
            }
        }
        return null;
    }

    private int indexOf(ClientInfo ci) {
        for (int i = 0; i < clients.size(); i++) {
            if (clients.get(i).getMacAddress().equalsIgnoreCase(ci.getMacAddress())) {
                return i;
            }
        }
        return -1;
    }

    synchronized int addClient(ClientInfo ci) {
        if (ci == null || indexOf(ci) >= 0) {
            return -1;
        }
        clients.add(new ClientInfo(ci));
        return 0;
    }

    synchronized int removeClient(ClientInfo ci) {
        int i = ci == null ? -1 : indexOf(ci);
        if (i < 0) {
            return -1;
        }
        clients.remove(i);
        return 0;
    }

    synchronized int updateClient(ClientInfo ci) {
        int i = ci == null ? -1 : indexOf(ci);
        if (i < 0) {
            return -1;
        }
        clients.set(i, new ClientInfo(ci));
        return 0;
    }

    synchronized int setProperty(String key, String value) {
        if (key == null) {
            return -1;
        }
        properties.put(key, value);
        return 0;
    }

    /**
     * A remote client accesses this device. Returns the access mode that the Java side decided
     * (ClientInfo.ACCESS_MODE_*, or -1 without an access-check plug-in), or -1 if nobody answered
     * within the time given.
     */
    int remoteAccess(String mac, String ip, String method, String uri, long timeoutMs)
            throws InterruptedException {
        HueyNacAccessCheckInfo info = new HueyNacAccessCheckInfo();
        HueyNetwork.setField(info, "mClientMacAddress", mac);
        HueyNetwork.setField(info, "mClientIpAddress", ip);
        HueyNetwork.setField(info, "mClientPort", 50000);
        HueyNetwork.setField(info, "mMethod", method);
        HueyNetwork.setField(info, "mURI", uri);
        HueyNetwork.setField(info, "mLocalIpAddress", "127.0.0.1");
        HueyNetwork.setField(info, "mLocalPort", 52323);
        HueyNetwork.setField(info, "mAvClientInfo", "");
        HueyNetwork.setField(info, "mPhysicalUnitInfo", "");
        Request r = new Request(info);
        synchronized (this) {
            if (status != RUNNING) {
                return -1;
            }
            mRequests.add(r);
            notifyAll();
            // counted in waits rather than read from the clock, which Robolectric holds still
            for (long waited = 0; r.decision == null; waited += 50) {
                if (waited >= timeoutMs) {
                    mRequests.remove(r);
                    return -1;
                }
                wait(50);
            }
            return r.decision;
        }
    }

    /**
     * The blocking part of an access-check loop: waits a while for a remote access request.
     * Returns null when none came, when the device stops or when the thread is interrupted.
     */
    private synchronized Request nextRequest() {
        if (mRequests.isEmpty()) {
            try {
                wait(ACCESS_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return mRequests.poll();
    }

    /** Records the decision for a request, as the native side does with the callback's answer. */
    private synchronized void decide(Request r, int decision) {
        r.decision = decision;
        HueyNacAccessNotifyInfo notice = new HueyNacAccessNotifyInfo();
        HueyNetwork.setField(notice, "mLayer", HueyNacAccessNotifyInfo.ACCESS_LAYER_SOAP);
        HueyNetwork.setField(notice, "mStatus", decision == ClientInfo.ACCESS_MODE_ALLOWED
                ? HueyNacAccessNotifyInfo.ACCESS_STATUS_ACCEPTED : HueyNacAccessNotifyInfo.ACCESS_STATUS_BLOCKED);
        HueyNetwork.setField(notice, "mAvClientInfo", r.info.getAvClientInfo());
        HueyNetwork.setField(notice, "mPhysicalUnitInfo", r.info.getPhysicalUnitInfo());
        HueyNetwork.setField(notice, "mClientMacAddress", r.info.getClientMacAddress());
        HueyNetwork.setField(notice, "mClientIpAddress", r.info.getClientIpAddress());
        lastAccess = notice;
        mNotices.add(notice);
        notifyAll();
    }

    /**
     * One pass of the Java side's access-check loop: waits for a remote access, has the callback
     * decide it and records the decision. Returns -1 when no access came.
     */
    int accessCheck(ToIntFunction<HueyNacAccessCheckInfo> callback) {
        Request r = nextRequest();
        if (r == null) {
            return -1;
        }
        int decision = callback.applyAsInt(r.info);
        decide(r, decision);
        return decision;
    }

    /** Hands the access notices not yet reported to the status callback. */
    void reportNotices(Consumer<HueyNacAccessNotifyInfo> callback) {
        HueyNacAccessNotifyInfo notice;
        while ((notice = nextNotice()) != null) {
            callback.accept(notice);
        }
    }

    private synchronized HueyNacAccessNotifyInfo nextNotice() {
        return mNotices.poll();
    }
}
