package com.draratro.huey.dlna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN, not the product: libhuey's control point (DlnaJni natives) over the in-memory
 * HueyNetwork. It discovers the network's devices, reports the list through DeviceListCallback and
 * answers with what the devices hold, as the native stack would after talking to them.
 */
@Implements(DlnaJni.class)
public class ShadowDlnaJni {

    private static final Object sLock = new Object();
    static final Map<String, String> sProperties = new HashMap<String, String>();
    static final Map<String, Object> sSettings = new HashMap<String, Object>();
    /** UDNs the control point has discovered, in discovery order. */
    private static final Set<String> sKnown = new LinkedHashSet<String>();
    private static boolean sRunning;
    private static int sControl = UpnpServiceCp.IOCTL_STOP_CONTROL_POINT;
    private static int sVersion;
    private static int sReported = -1;

    static void resetState() {
        synchronized (sLock) {
            sKnown.clear();
            sProperties.clear();
            sSettings.clear();
            sRunning = false;
        }
    }

    static void networkChanged() {
        synchronized (sLock) {
            sVersion++;
        }
    }

    static boolean isRunning() {
        synchronized (sLock) {
            return sRunning;
        }
    }

    /** The device if the control point knows it, else null. */
    static HueyNetwork.Device known(String udn) {
        synchronized (sLock) {
            return sKnown.contains(udn) ? HueyNetwork.get(udn) : null;
        }
    }

    private static int set(String key, Object value) {
        synchronized (sLock) {
            sSettings.put(key, value);
        }
        return 0;
    }

    @Implementation
    protected int dlnaSetDbDir(String path) {
        return set("dbDir", path);
    }

    @Implementation
    protected int dlnaSetXAvClientInfo(String av, String hn, String cn, String mn, String mv) {
        return set("xAvClientInfo", "av=" + av + ";hn=" + hn + ";cn=" + cn + ";mn=" + mn + ";mv=" + mv);
    }

    @Implementation
    protected int dlnaSetXAvPhysicalUnitInfo(String pa, String pl) {
        return set("xAvPhysicalUnitInfo", "pa=" + pa + ";pl=" + pl);
    }

    @Implementation
    protected int dlnaSetNwInterface(String interfaza) {
        return set("nwInterface", interfaza);
    }

    @Implementation
    protected int dlnaSetEventPort(int min, int max) {
        return set("eventPort", min + "," + max);
    }

    @Implementation
    protected int dlnaSetSoapNum(int num) {
        return set("soapNum", num);
    }

    @Implementation
    protected int dlnaSetProperty(String key, String value) {
        if (key == null) {
            return -1;
        }
        synchronized (sLock) {
            sProperties.put(key, value);
        }
        return 0;
    }

    @Implementation
    protected int dlnaStart(Object callback, int flag) {
        synchronized (sLock) {
            sRunning = true;
            sControl = UpnpServiceCp.IOCTL_START_CONTROL_POINT;
            // the first M-SEARCH finds whatever is on the network now; the answers are reported
            // by the next update of the device list
            for (HueyNetwork.Device d : HueyNetwork.devices()) {
                sKnown.add(d.udn);
            }
            sVersion++;
        }
        return 0;
    }

    @Implementation
    protected int dlnaStop() {
        synchronized (sLock) {
            sRunning = false;
            sControl = UpnpServiceCp.IOCTL_STOP_CONTROL_POINT;
            sKnown.clear();
            sVersion++;
        }
        return 0;
    }

    @Implementation
    protected int dlnaIoctl(int cmd, int arg) {
        synchronized (sLock) {
            if (cmd == 1) {
                if (arg != UpnpServiceCp.IOCTL_START_CONTROL_POINT
                        && arg != UpnpServiceCp.IOCTL_STOP_CONTROL_POINT) {
                    return -1;
                }
                sControl = arg;
                return 0;
            }
            return cmd == 2 ? sControl : -1;
        }
    }

    @Implementation
    protected int dlnaUpdateDeviceList(Object callback) {
        synchronized (sLock) {
            if (!sRunning) {
                return -1;
            }
            // devices that announce themselves join, those gone from the network leave
            for (HueyNetwork.Device d : HueyNetwork.devices()) {
                if (d.advertises && sKnown.add(d.udn)) {
                    sVersion++;
                }
            }
            if (sKnown.retainAll(udns(HueyNetwork.devices()))) {
                sVersion++;
            }
            if (sReported == sVersion) {
                return 0;
            }
        }
        report(callback);
        return 0;
    }

    private static Set<String> udns(List<HueyNetwork.Device> devices) {
        Set<String> s = new LinkedHashSet<String>();
        for (HueyNetwork.Device d : devices) {
            s.add(d.udn);
        }
        return s;
    }

    /**
     * Reports the discovered devices. The list counts as taken once DmsCursor rebuilds it, so it is
     * reported again on the next update until then.
     */
    private static void report(Object callback) {
        List<HueyNetwork.Device> list = new ArrayList<HueyNetwork.Device>();
        int version;
        synchronized (sLock) {
            version = sVersion;
            boolean mask = UpnpServiceCp.MASK_OFFLINE_DEVICE.equals(
                    sProperties.get(UpnpServiceCp.DEVICE_LISTUP_MODE));
            for (String udn : sKnown) {
                HueyNetwork.Device d = HueyNetwork.get(udn);
                if (d != null && (!mask || d.state == UpnpServiceCp.DEVICE_STATE_ONLINE)) {
                    list.add(d);
                }
            }
        }
        int n = list.size();
        String[] udns = new String[n];
        String[] names = new String[n];
        String[] types = new String[n];
        int[] states = new int[n];
        int[] errors = new int[n];
        for (int i = 0; i < n; i++) {
            HueyNetwork.Device d = list.get(i);
            udns[i] = d.udn;
            names[i] = d.friendlyName();
            types[i] = d.deviceType;
            states[i] = d.state;
            errors[i] = d.errorCode;
        }
        int taken = ((DeviceListCallback) callback).notifyDeviceListChanged(n, udns, names, types,
                states, errors);
        synchronized (sLock) {
            if (taken == n && n > 0 || n == 0) {
                sReported = version;
            }
        }
    }

    private int refresh(Object callback, String searchTarget, String type, boolean clear) {
        synchronized (sLock) {
            if (!sRunning) {
                return -1;
            }
            if (clear) {
                for (HueyNetwork.Device d : HueyNetwork.devices()) {
                    if (type == null || d.deviceType.contains(type)) {
                        sKnown.remove(d.udn);
                    }
                }
            }
            for (HueyNetwork.Device d : HueyNetwork.devices()) {
                boolean typeMatch = type == null || d.deviceType.contains(type);
                boolean targetMatch = searchTarget == null || !searchTarget.startsWith("uuid:")
                        || searchTarget.equals(d.udn);
                if (typeMatch && targetMatch) {
                    sKnown.add(d.udn);
                }
            }
            sVersion++;
        }
        report(callback);
        return 0;
    }

    @Implementation
    protected int dlnaRefreshDeviceList(Object callback, int searchTime, String searchTarget) {
        return refresh(callback, searchTarget, null, false);
    }

    @Implementation
    protected int dlnaRefreshDmsList(Object callback, int searchTime, String searchTarget) {
        return refresh(callback, searchTarget, UpnpServiceCp.MEDIA_SERVER, false);
    }

    @Implementation
    protected int dlnaRefreshDmrList(Object callback, int searchTime, String searchTarget) {
        return refresh(callback, searchTarget, UpnpServiceCp.MEDIA_RENDERER, false);
    }

    @Implementation
    protected int dlnaClearAndRefreshDeviceList(Object callback, int searchTime, String searchTarget) {
        return refresh(callback, searchTarget, null, true);
    }

    @Implementation
    protected int dlnaClearAndRefreshDmsList(Object callback, int searchTime, String searchTarget) {
        return refresh(callback, searchTarget, UpnpServiceCp.MEDIA_SERVER, true);
    }

    @Implementation
    protected int dlnaClearAndRefreshDmrList(Object callback, int searchTime, String searchTarget) {
        return refresh(callback, searchTarget, UpnpServiceCp.MEDIA_RENDERER, true);
    }

    @Implementation
    protected void dlnaRemoveOfflineDevice(String udn, Object callback) {
        synchronized (sLock) {
            HueyNetwork.Device d = HueyNetwork.get(udn);
            if (!sKnown.contains(udn) || d != null && d.state == UpnpServiceCp.DEVICE_STATE_ONLINE) {
                return;
            }
            sKnown.remove(udn);
            sVersion++;
        }
        report(callback);
    }

    @Implementation
    protected int dlnaIsExistServer(String udn) {
        return known(udn) != null ? 1 : 0;
    }

    @Implementation
    protected int dlnaClearColumnCache(String udn) {
        return 0;
    }

    static DeviceMetadata metadata(HueyNetwork.Device d) {
        DeviceMetadata dm = new DeviceMetadata();
        for (Map.Entry<String, String> e : d.description.entrySet()) {
            HueyNetwork.setField(dm, e.getKey(), e.getValue());
        }
        StringBuilder types = new StringBuilder();
        for (HueyNetwork.Service s : d.services.values()) {
            types.append(types.length() == 0 ? "" : ",").append(s.serviceType());
        }
        dm.setServiceType(types.toString());
        dm.setStandardCds(d.services.containsKey("ContentDirectory") ? "1" : "0");
        dm.setStandardDmr(d.services.containsKey("AVTransport") ? "1" : "0");
        int n = d.icons.size();
        IconList icons = new IconList();
        int[] width = new int[n];
        int[] height = new int[n];
        int[] depth = new int[n];
        String[] mime = new String[n];
        String[] url = new String[n];
        for (int i = 0; i < n; i++) {
            String[] icon = d.icons.get(i);
            mime[i] = icon[0];
            width[i] = Integer.parseInt(icon[1]);
            height[i] = Integer.parseInt(icon[2]);
            depth[i] = Integer.parseInt(icon[3]);
            url[i] = icon[4];
        }
        HueyNetwork.setField(icons, "nIconList", n);
        HueyNetwork.setField(icons, "width", width);
        HueyNetwork.setField(icons, "height", height);
        HueyNetwork.setField(icons, "depth", depth);
        HueyNetwork.setField(icons, "mimetype", mime);
        HueyNetwork.setField(icons, "url", url);
        dm.setIconList(icons);
        dm.setDeviceState(d.state);
        dm.setDeviceErrorCode(d.errorCode);
        dm.setChildCount(d.embedded.size());
        dm.setBTinyMode(false);
        return dm;
    }

    @Implementation
    protected DeviceMetadata dlnaGetDeviceMetadata(String udn) {
        HueyNetwork.Device d = known(udn);
        return d == null ? null : metadata(d);
    }

    static StateVariables stateVariables(HueyNetwork.Service s) {
        if (s == null) {
            return null;
        }
        StateVar[] vars = new StateVar[s.variables.size()];
        int i = 0;
        for (Map.Entry<String, String> e : s.variables.entrySet()) {
            StateVar v = new StateVar();
            HueyNetwork.setField(v, "mName", e.getKey());
            HueyNetwork.setField(v, "mDataType", "string");
            HueyNetwork.setField(v, "mAllowedValues", s.allowedValues.get(e.getKey()));
            HueyNetwork.setField(v, "mValue", e.getValue());
            vars[i++] = v;
        }
        StateVariables sv = new StateVariables();
        HueyNetwork.setField(sv, "mVariables", vars);
        return sv;
    }

    static String[] actions(HueyNetwork.Service s) {
        return s == null ? null : s.actions.toArray(new String[0]);
    }

    static String[] services(HueyNetwork.Device d) {
        if (d == null) {
            return null;
        }
        List<String> types = new ArrayList<String>();
        for (HueyNetwork.Service s : d.services.values()) {
            types.add(s.serviceType());
        }
        return types.toArray(new String[0]);
    }

    @Implementation
    protected StateVariables dlnaGetStateVariables(String udn, int service) {
        HueyNetwork.Device d = known(udn);
        return d == null ? null : stateVariables(d.serviceByNumber(service));
    }

    @Implementation
    protected String[] dlnaGetActions(String udn, int service) {
        HueyNetwork.Device d = known(udn);
        return d == null ? null : actions(d.serviceByNumber(service));
    }

    @Implementation
    protected String[] dlnaGetServices(String udn) {
        return services(known(udn));
    }

    static String variable(String udn, String service, String name) {
        HueyNetwork.Device d = known(udn);
        HueyNetwork.Service s = d == null ? null : d.services.get(service);
        return s == null ? null : s.variables.get(name);
    }

    static String[] list(String value) {
        return value == null ? null : value.length() == 0 ? new String[0] : value.split(",");
    }

    @Implementation
    protected String[] dlnaGetSearchCapabilities(String udn) {
        return list(variable(udn, "ContentDirectory", "SearchCapabilities"));
    }

    @Implementation
    protected String[] dlnaGetSortCapabilities(String udn) {
        return list(variable(udn, "ContentDirectory", "SortCapabilities"));
    }

    @Implementation
    protected int dlnaGetSystemUpdateID(String udn) {
        String id = variable(udn, "ContentDirectory", "SystemUpdateID");
        return id == null ? -1 : Integer.parseInt(id);
    }

    @Implementation
    protected ProtocolInfo dlnaGetProtocolInfo(String udn) {
        HueyNetwork.Device d = known(udn);
        if (d == null || !d.services.containsKey("ConnectionManager")) {
            return null;
        }
        ProtocolInfo pi = new ProtocolInfo();
        String source = variable(udn, "ConnectionManager", "SourceProtocolInfo");
        String sink = variable(udn, "ConnectionManager", "SinkProtocolInfo");
        HueyNetwork.setField(pi, "mSource", source == null ? new String[0] : list(source));
        HueyNetwork.setField(pi, "mSink", sink == null ? new String[0] : list(sink));
        return pi;
    }

    private static HueyNetwork.Device embedded(String udn, int[] path) {
        HueyNetwork.Device d = known(udn);
        for (int i = 0; d != null && path != null && i < path.length; i++) {
            d = path[i] >= 0 && path[i] < d.embedded.size() ? d.embedded.get(path[i]) : null;
        }
        return d;
    }

    @Implementation
    protected DeviceMetadata dlnaGetEmbeddedDeviceMetadata(String udn, int[] parentDeviceIndex) {
        HueyNetwork.Device d = embedded(udn, parentDeviceIndex);
        return d == null ? null : metadata(d);
    }

    @Implementation
    protected String[] dlnaGetEmbeddedServices(String udn, int[] parentDeviceIndex) {
        return services(embedded(udn, parentDeviceIndex));
    }

    @Implementation
    protected String[] dlnaGetEmbeddedActions(String udn, int service, int[] parentDeviceIndex) {
        HueyNetwork.Device d = embedded(udn, parentDeviceIndex);
        return d == null ? null : actions(d.serviceByNumber(service));
    }

    @Implementation
    protected StateVariables dlnaGetEmbeddedStateVariables(String udn, int service, int[] parentDeviceIndex) {
        HueyNetwork.Device d = embedded(udn, parentDeviceIndex);
        return d == null ? null : stateVariables(d.serviceByNumber(service));
    }

    private static int sLastError;
    private static String sLastErrorMsg = "";

    /** Records the outcome of a request to a device: its own last error and the global one. */
    static int error(HueyNetwork.Device d, int code, String msg) {
        synchronized (sLock) {
            sLastError = code;
            sLastErrorMsg = msg;
        }
        if (d != null) {
            d.lastError = code;
            d.lastErrorMsg = msg;
        }
        return code;
    }

    /** The last error of a device, or of the last request when udn is null. */
    @Implementation
    protected int dlnaGetLastError(String udn) {
        if (udn == null) {
            synchronized (sLock) {
                return sLastError;
            }
        }
        HueyNetwork.Device d = HueyNetwork.get(udn);
        return d == null ? -1 : d.lastError;
    }

    @Implementation
    protected String dlnaGetLastErrorMsg(String udn) {
        if (udn == null) {
            synchronized (sLock) {
                return sLastErrorMsg;
            }
        }
        HueyNetwork.Device d = HueyNetwork.get(udn);
        return d == null ? "device not found" : d.lastErrorMsg;
    }

    // --- The cache databases, written through the DbAccessCallback the Java side hands in ---

    private static final Map<Long, DbAccessCallback> sDbs = new HashMap<Long, DbAccessCallback>();
    private static long sNextDb = 1;

    private static long open(String udn, Object factory, String prefix) {
        DbAccessCallback cb = (DbAccessCallback) factory;
        String dir = (String) sSettings.get("dbDir");
        if (known(udn) == null || dir == null || cb.openDatabase(dir + "/" + prefix + udn + ".db") != 0) {
            return 0;
        }
        synchronized (sLock) {
            long handle = sNextDb++;
            sDbs.put(handle, cb);
            return handle;
        }
    }

    private static DbAccessCallback db(long handle) {
        synchronized (sLock) {
            return sDbs.get(handle);
        }
    }

    @Implementation
    protected long dlnaGetWritableDatabase(String udn, Object factory) {
        return open(udn, factory, "");
    }

    @Implementation
    protected long dlnaGetWritableDuxDatabase(String udn, Object factory) {
        return open(udn, factory, "dux:");
    }

    @Implementation
    protected int dlnaCloseDatabase(long handle) {
        return close(handle);
    }

    private static int close(long handle) {
        DbAccessCallback cb;
        synchronized (sLock) {
            cb = sDbs.remove(handle);
        }
        return cb == null ? -1 : cb.close();
    }

    @Implementation
    protected int dlnaBeginTransaction(long handle) {
        DbAccessCallback cb = db(handle);
        return cb == null ? -1 : cb.simpleExec("BEGIN");
    }

    @Implementation
    protected int dlnaEndTransaction(long handle) {
        DbAccessCallback cb = db(handle);
        return cb == null ? -1 : cb.simpleExec("COMMIT");
    }

    private static BrowseResult result(int code, int returned, int total, int updateId) {
        BrowseResult r = new BrowseResult();
        r.setResult(code);
        r.setNumberReturned(returned);
        r.setTotalMatches(total);
        r.setUpdateID(updateId);
        return r;
    }

    private static int updateId(String udn) {
        String id = variable(udn, "ContentDirectory", "SystemUpdateID");
        return id == null ? 0 : Integer.parseInt(id);
    }

    private static <T> List<T> window(List<T> all, int start, int count) {
        int from = Math.min(Math.max(start, 0), all.size());
        int to = count <= 0 ? all.size() : Math.min(all.size(), from + count);
        return all.subList(from, to);
    }

    /** How many Browse requests went to servers. */
    static volatile int sBrowseCalls;

    /** Browse: the children (browseFlag 1) or the metadata (0) of an object, into the cache. */
    @Implementation
    protected BrowseResult dlnaBrowse(long handle, String udn, String objectId, int browseFlag,
            String filter, int startingIndex, int requestedCount, String sortCriteria) {
        sBrowseCalls++;
        HueyNetwork.Device d = known(udn);
        DbAccessCallback cb = db(handle);
        if (d == null || cb == null) {
            error(d, -1, "server not found");
            return null;
        }
        ContentDirectory cd = d.content();
        ContentDirectory.CdsObject o = cd.get(objectId);
        if (o == null) {
            error(d, ContentDirectory.NO_SUCH_OBJECT, "No such object");
            return result(ContentDirectory.NO_SUCH_OBJECT, 0, 0, 0);
        }
        int update = updateId(udn);
        List<ContentDirectory.CdsObject> rows;
        int total;
        if (browseFlag == 1) {
            List<ContentDirectory.CdsObject> all = cd.children(objectId, sortCriteria);
            total = all.size();
            rows = window(all, startingIndex, requestedCount);
            ContentDirectory.writeRows(cb, "children", rows, startingIndex, filter, null, null);
            ContentDirectory.updateCache(cb, objectId, startingIndex + rows.size(), total, update, null, 0);
        } else {
            total = 1;
            rows = java.util.Collections.singletonList(o);
            ContentDirectory.writeRows(cb, "metadata", rows, 0, filter, null, null);
            ContentDirectory.updateCache(cb, objectId + ".metadata", 1, 1, update, null, 0);
        }
        error(d, 0, "");
        return result(0, rows.size(), total, update);
    }

    /** Search: the descendants of a container that match the criteria, into the search table. */
    @Implementation
    protected BrowseResult dlnaSearch(long handle, String udn, String containerId, String searchCriteria,
            String filter, int startingIndex, int requestedCount, String sortCriteria) {
        HueyNetwork.Device d = known(udn);
        DbAccessCallback cb = db(handle);
        if (d == null || cb == null) {
            error(d, -1, "server not found");
            return null;
        }
        if (d.content().get(containerId) == null) {
            error(d, ContentDirectory.NO_SUCH_OBJECT, "No such container");
            return result(ContentDirectory.NO_SUCH_OBJECT, 0, 0, 0);
        }
        List<ContentDirectory.CdsObject> all;
        try {
            all = d.content().search(containerId, searchCriteria, sortCriteria);
        } catch (IllegalArgumentException e) {
            error(d, ContentDirectory.INVALID_SEARCH_CRITERIA, "Invalid search criteria: " + e.getMessage());
            return result(ContentDirectory.INVALID_SEARCH_CRITERIA, 0, 0, 0);
        }
        int update = updateId(udn);
        List<ContentDirectory.CdsObject> rows = window(all, startingIndex, requestedCount);
        ContentDirectory.writeRows(cb, "search", rows, startingIndex, filter,
                ContentDirectory.nc("__search_container_id__"), containerId);
        ContentDirectory.updateCache(cb, containerId + ".search", startingIndex + rows.size(), all.size(), update,
                null, 0);
        error(d, 0, "");
        return result(0, rows.size(), all.size(), update);
    }

    // --- DUX browse: pages handed to the listener from a thread of its own ---

    private static final Map<Long, List<ContentDirectory.CdsObject>> sDuxPending =
            new HashMap<Long, List<ContentDirectory.CdsObject>>();
    /** Per database: the page's first index, the total, the update id and the container id. */
    private static final Map<Long, Object[]> sDuxPosition = new HashMap<Long, Object[]>();
    private static final Set<Integer> sDuxCancelled = new java.util.HashSet<Integer>();
    private static int sNextDux = 1;
    static final int DUX_PAGE = 20;

    @Implementation
    protected int dlnaDuxBrowse(Object listener, final long handle, final String udn, final String objectId,
            final int startingIndex) {
        final DuxBrowseListner l = (DuxBrowseListner) listener;
        final HueyNetwork.Device d = known(udn);
        final int id;
        synchronized (sLock) {
            id = sNextDux++;
        }
        new Thread("dux-browse-" + id) {
            @Override
            public void run() {
                ContentDirectory.CdsObject o = d == null ? null : d.content().get(objectId);
                if (o == null) {
                    error(d, ContentDirectory.NO_SUCH_OBJECT, "No such object");
                    l.notifyBrowseResult(ContentDirectory.NO_SUCH_OBJECT, 0, 0, 0);
                    close(handle);
                    return;
                }
                List<ContentDirectory.CdsObject> all = d.content().children(objectId, null);
                int update = updateId(udn);
                int start = startingIndex;
                do {
                    synchronized (sLock) {
                        if (sDuxCancelled.remove(id)) {
                            break;
                        }
                        sDuxPending.put(handle, window(all, start, DUX_PAGE));
                        sDuxPosition.put(handle, new Object[] {start, all.size(), update, objectId});
                    }
                    l.synchronizeDbInsert(handle);
                    int returned = window(all, start, DUX_PAGE).size();
                    start += returned;
                    l.notifyBrowseResult(0, returned, all.size(), update);
                } while (start < all.size());
                close(handle);
            }
        }.start();
        return id;
    }

    @Implementation
    protected void dlnaDuxCancel(int browseId) {
        synchronized (sLock) {
            sDuxCancelled.add(browseId);
        }
    }

    /** Writes the page that dlnaDuxBrowse has ready for this database. */
    @Implementation
    protected void dlnaDuxDbInsert(long handle) {
        List<ContentDirectory.CdsObject> rows;
        Object[] pos;
        DbAccessCallback cb;
        synchronized (sLock) {
            rows = sDuxPending.remove(handle);
            pos = sDuxPosition.remove(handle);
            cb = sDbs.get(handle);
        }
        if (rows == null || cb == null) {
            return;
        }
        int start = (Integer) pos[0];
        ContentDirectory.writeRows(cb, "children", rows, start, null, null, null);
        ContentDirectory.updateCache(cb, (String) pos[3], start + rows.size(), (Integer) pos[1], (Integer) pos[2],
                "BROWSE_RESULT", 0);
    }

    // --- GENA: subscriptions to remote services and their events ---

    /** A subscription: the device, the service and the events not yet delivered. */
    private static final class Subscription {
        final String udn;
        final String service;
        int seq;
        final List<HueyGenaEvent> pending = new ArrayList<HueyGenaEvent>();

        Subscription(String udn, String service) {
            this.udn = udn;
            this.service = service;
        }

        void event(Map<String, String> vars) {
            HueyGenaEvent e = new HueyGenaEvent();
            e.mUdn = udn;
            e.mSEQ = seq++;
            e.mStateVariablesNum = vars.size();
            e.mName = vars.keySet().toArray(new String[0]);
            e.mValue = vars.values().toArray(new String[0]);
            pending.add(e);
        }
    }

    private static final Map<Integer, Subscription> sSubscriptions = new java.util.LinkedHashMap<Integer, Subscription>();
    private static int sNextSid = 1;

    /** The service name in a service type or id ("urn:...:service:AVTransport:1" gives AVTransport). */
    static String serviceName(String typeOrId) {
        if (typeOrId == null) {
            return null;
        }
        String[] parts = typeOrId.split(":");
        for (int i = 0; i < parts.length - 1; i++) {
            if (parts[i].equals("service") || parts[i].equals("serviceId")) {
                return parts[i + 1];
            }
        }
        return typeOrId;
    }

    static void variableChanged(String udn, String service, String name, String value) {
        Map<String, String> one = new java.util.LinkedHashMap<String, String>();
        one.put(name, value);
        synchronized (sLock) {
            for (Subscription s : sSubscriptions.values()) {
                if (s.udn.equals(udn) && s.service.equals(service)) {
                    s.event(one);
                }
            }
        }
    }

    /** Subscribes to a service of a known device; the first event carries every variable. */
    @Implementation
    protected int dlnaSubscribe(String udn, String serviceType) {
        HueyNetwork.Device d = known(udn);
        String name = serviceName(serviceType);
        HueyNetwork.Service service = d == null ? null : d.services.get(name);
        if (service == null) {
            error(d, -1, "no such service");
            return 0;
        }
        synchronized (sLock) {
            int sid = sNextSid++;
            Subscription s = new Subscription(udn, name);
            s.event(new java.util.LinkedHashMap<String, String>(service.variables));
            sSubscriptions.put(sid, s);
            return sid;
        }
    }

    @Implementation
    protected int dlnaUnsubscribe(int sid) {
        synchronized (sLock) {
            return sSubscriptions.remove(sid) == null ? -1 : 0;
        }
    }

    /** Hands the pending events to the observer, on the calling thread. */
    @Implementation
    protected int dlnaNotifyGenaEvents(Object gena) {
        List<HueyGenaEvent> events = new ArrayList<HueyGenaEvent>();
        synchronized (sLock) {
            for (Subscription s : sSubscriptions.values()) {
                events.addAll(s.pending);
                s.pending.clear();
            }
        }
        for (HueyGenaEvent e : events) {
            ((HueyGenaObserver) gena).notifyListeners(e);
        }
        return events.size();
    }

    // --- Remote UI ---

    /**
     * The device's UIs that one of the profile's protocols can show (all of them for an empty
     * profile), with only the fields the filter names ("*" or empty: all).
     */
    @Implementation
    protected List<HTML5Ui> dlnaGetCompatableUIs(String udn, String deviceProfile, String filter) {
        HueyNetwork.Device d = known(udn);
        if (d == null || !d.services.containsKey("RemoteUIServer")) {
            error(d, -1, "no remote UI server");
            return null;
        }
        boolean all = filter == null || filter.trim().length() == 0 || filter.trim().equals("*");
        List<String> fields = java.util.Arrays.asList(filter == null ? new String[0] : filter.split(","));
        List<HTML5Ui> out = new ArrayList<HTML5Ui>();
        for (HTML5Ui ui : d.uis) {
            boolean fits = deviceProfile == null || deviceProfile.length() == 0;
            for (Protocol p : ui.getProtocolList()) {
                fits |= deviceProfile != null && deviceProfile.contains("shortName=\"" + p.getShortName() + "\"");
            }
            if (!fits) {
                continue;
            }
            out.add(new HTML5Ui(ui.getUuid(), ui.getName(),
                    all || fields.contains("description") ? ui.getDescription() : "",
                    ui.getFork(), ui.getLifeTime(),
                    all || fields.contains("icon") ? ui.getIconList() : new ArrayList<Icon>(),
                    all || fields.contains("protocol") ? ui.getProtocolList() : new ArrayList<Protocol>()));
        }
        error(d, 0, "");
        return out;
    }

    @Implementation
    protected int dlnaSetUILifeTime(String udn, String uiId, int lifeTime) {
        HueyNetwork.Device d = known(udn);
        for (HTML5Ui ui : d == null ? new ArrayList<HTML5Ui>() : d.uis) {
            if (ui.getUuid().equals(uiId)) {
                HueyNetwork.setField(ui, "lifeTime", lifeTime);
                return 0;
            }
        }
        return error(d, -1, "no such UI");
    }

    // --- Energy management ---

    /** EMS subscriptions: id to device, duration. */
    private static final Map<Integer, String[]> sEmsSubscriptions = new java.util.LinkedHashMap<Integer, String[]>();
    private static int sNextEmsId = 1;
    /** Wake-on patterns sent, and Wake-on-LAN packets sent ("mac/network/port"). */
    static final List<String> sWakeSignals = new ArrayList<String>();

    private static HueyNetwork.Device energyManaged(String udn) {
        HueyNetwork.Device d = known(udn);
        return d != null && d.services.containsKey("EnergyManagement") ? d : null;
    }

    @Implementation
    protected EmsInterfaceInfo dlnaGetInterfaceInfo(String udn) {
        HueyNetwork.Device d = energyManaged(udn);
        if (d == null) {
            return null;
        }
        List<EmsDeviceInterface> own = new ArrayList<EmsDeviceInterface>();
        own.add(new EmsDeviceInterface(d.udn, d.friendlyName(), d.energyInterfaces));
        List<EmsDeviceInterface> proxied = new ArrayList<EmsDeviceInterface>();
        for (HueyNetwork.Device child : d.embedded) {
            proxied.add(new EmsDeviceInterface(child.udn, child.friendlyName(), child.energyInterfaces));
        }
        return new EmsInterfaceInfo(own, proxied);
    }

    @Implementation
    protected EmsSubscriptionResult dlnaServiceSubscription(String udn, String serviceName, String resourceUri,
            String duration) {
        if (energyManaged(udn) == null) {
            return null;
        }
        synchronized (sLock) {
            int id = sNextEmsId++;
            sEmsSubscriptions.put(id, new String[] {udn, duration});
            return new EmsSubscriptionResult(duration, id);
        }
    }

    /** Renews a subscription for the duration asked; returns the duration granted, or null. */
    @Implementation
    protected String dlnaServiceRenewal(String udn, String duration, int id) {
        synchronized (sLock) {
            String[] s = sEmsSubscriptions.get(id);
            if (s == null || !s[0].equals(udn)) {
                return null;
            }
            s[1] = duration;
            return duration;
        }
    }

    @Implementation
    protected int dlnaServiceRelease(String udn, int id) {
        synchronized (sLock) {
            String[] s = sEmsSubscriptions.get(id);
            if (s == null || !s[0].equals(udn)) {
                return -1;
            }
            sEmsSubscriptions.remove(id);
            return 0;
        }
    }

    @Implementation
    protected int dlnaSendWOPSignaling(String udn, String wakeOnPattern, int interfaceMode, int transport) {
        if (energyManaged(udn) == null || wakeOnPattern == null) {
            return -1;
        }
        synchronized (sWakeSignals) {
            sWakeSignals.add(udn + ":" + wakeOnPattern);
        }
        return 0;
    }

    /** A magic packet: a sleeping device with that MAC address wakes up. */
    @Implementation
    protected void dlnaSendWOL(String network, String mac, int port) {
        synchronized (sWakeSignals) {
            sWakeSignals.add(mac + "/" + network + "/" + port);
        }
        for (HueyNetwork.Device d : HueyNetwork.devices()) {
            if (mac != null && mac.equalsIgnoreCase(d.description.get("mac_address"))
                    && d.state != UpnpServiceCp.DEVICE_STATE_ONLINE) {
                HueyNetwork.setState(d.udn, UpnpServiceCp.DEVICE_STATE_ONLINE);
            }
        }
    }

    // --- Server diagnostics ---

    /** How long probing one server takes. */
    static volatile long sDiagProbeMs = 100;
    private static Thread sDiag;
    private static volatile boolean sDiagCancel;

    /** Probes every media server on the network and reports the results to the callback. */
    @Implementation
    protected int dlnaCreateAsyncTask(final Object callback, final String nwInterface) {
        final HueyServerDiagnostics cb = (HueyServerDiagnostics) callback;
        synchronized (sLock) {
            if (sDiag != null && sDiag.isAlive()) {
                return -1;
            }
            sDiagCancel = false;
            sDiag = new Thread("server-diagnosis") {
                @Override
                public void run() {
                    if (nwInterface == null || nwInterface.length() == 0) {
                        cb.notifyDiagDeviceListChanged(50006, 0, null, null, null, null, null, null, null, null);
                        return;
                    }
                    List<HueyNetwork.Device> servers = new ArrayList<HueyNetwork.Device>();
                    for (HueyNetwork.Device d : HueyNetwork.devices()) {
                        if (d.deviceType.contains(UpnpServiceCp.MEDIA_SERVER)) {
                            servers.add(d);
                        }
                    }
                    int n = servers.size();
                    int[] result = new int[n];
                    int[] port = new int[n];
                    String[][] s = new String[6][n];
                    for (int i = 0; i < n; i++) {
                        try {
                            Thread.sleep(sDiagProbeMs);
                        } catch (InterruptedException e) {
                            sDiagCancel = true;
                        }
                        if (sDiagCancel) {
                            cb.notifyDiagDeviceListChanged(50005, 0, null, null, null, null, null, null, null, null);
                            return;
                        }
                        HueyNetwork.Device d = servers.get(i);
                        result[i] = d.state == UpnpServiceCp.DEVICE_STATE_ONLINE ? 0 : 1;
                        port[i] = android.net.Uri.parse(d.description.get("location")).getPort();
                        s[0][i] = d.udn;
                        s[1][i] = d.friendlyName();
                        s[2][i] = d.description.get("host");
                        String[] keys = {"mac_address", "x_av_physical_unit_info", "x_av_server_info"};
                        for (int k = 0; k < 3; k++) {
                            String v = d.description.get(keys[k]);
                            s[3 + k][i] = v == null ? "" : v;
                        }
                    }
                    cb.notifyDiagDeviceListChanged(0, n, result, port, s[0], s[1], s[2], s[3], s[4], s[5]);
                }
            };
            sDiag.start();
        }
        return 0;
    }

    @Implementation
    protected boolean dlnaisDiagRunning() {
        synchronized (sLock) {
            return sDiag != null && sDiag.isAlive();
        }
    }

    @Implementation
    protected void dlnacancelDiagnosis() {
        sDiagCancel = true;
    }

    /** Ends the diagnosis task, waiting for it. */
    @Implementation
    protected void dlnaDestroyAsynctask() {
        Thread t;
        synchronized (sLock) {
            t = sDiag;
            sDiag = null;
        }
        if (t != null) {
            sDiagCancel = true;
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
