package com.draratro.huey.dlna;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN, not the product: the network that the native stack libhuey talks to, kept in memory.
 * A run puts remote UPnP devices on it (with their services, state variables, content and
 * transport state); the JNI shadows beside this file read and change it as libhuey would.
 */
public final class HueyNetwork {

    /** Service numbers used by the JNI calls, in the order the Java callers count them. */
    static final String[] SERVICE_NAMES = {"ContentDirectory", "ConnectionManager", "AVTransport",
        "RenderingControl", "RemoteUIServer", "EnergyManagement"};

    /** AVTransport's TransportState values, by TransportInfo.TRANSPORT_STATE_*. */
    static final String[] TRANSPORT_STATES = {"STOPPED", "PLAYING", "TRANSITIONING", "PAUSED_PLAYBACK",
        "PAUSED_RECORDING", "RECORDING", "NO_MEDIA_PRESENT"};

    /** One service of a remote device. */
    public static final class Service {
        public final String name;
        public final List<String> actions = new ArrayList<String>();
        public final Map<String, String> variables = new LinkedHashMap<String, String>();
        public final Map<String, String[]> allowedValues = new LinkedHashMap<String, String[]>();

        Service(String name) {
            this.name = name;
        }

        public String serviceType() {
            return "urn:schemas-upnp-org:service:" + name + ":1";
        }

        public Service action(String... names) {
            for (String n : names) {
                actions.add(n);
            }
            return this;
        }

        public Service variable(String name, String value, String... allowed) {
            variables.put(name, value);
            allowedValues.put(name, allowed);
            return this;
        }
    }

    /** One remote device: its description, services, state and what it holds. */
    public static final class Device {
        public final String udn;
        public final String deviceType;
        /** Description fields, under the names DeviceMetadata gives them. */
        public final Map<String, String> description = new LinkedHashMap<String, String>();
        public final Map<String, Service> services = new LinkedHashMap<String, Service>();
        public final List<Device> embedded = new ArrayList<Device>();
        public final List<String[]> icons = new ArrayList<String[]>();
        /** Whether it announces itself (NOTIFY alive); a silent one answers M-SEARCH only. */
        public boolean advertises = true;
        public int state = UpnpServiceCp.DEVICE_STATE_ONLINE;
        public int errorCode = UpnpServiceCp.DEVICE_ERROR_CODE_NONE;
        public int lastError;
        public String lastErrorMsg = "";
        private ContentDirectory mContent;
        /** The UIs its RemoteUIServer offers. */
        public final List<HTML5Ui> uis = new ArrayList<HTML5Ui>();
        /** Its network interfaces as its EnergyManagement service describes them. */
        public final List<EmsNetworkInterface> energyInterfaces = new ArrayList<EmsNetworkInterface>();

        Device(String udn, String deviceType, String friendlyName, String host) {
            this.udn = udn;
            this.deviceType = deviceType;
            description.put("udn", udn);
            description.put("device_type", deviceType);
            description.put("friendly_name", friendlyName);
            description.put("host", host);
            description.put("location", "http://" + host + ":52323/" + udn + ".xml");
        }

        public String friendlyName() {
            return description.get("friendly_name");
        }

        public Device describe(String field, String value) {
            description.put(field, value);
            return this;
        }

        public Service service(String name) {
            Service s = services.get(name);
            if (s == null) {
                s = new Service(name);
                services.put(name, s);
            }
            return s;
        }

        public Device icon(String mimeType, int width, int height, int depth, String url) {
            icons.add(new String[] {mimeType, "" + width, "" + height, "" + depth, url});
            return this;
        }

        /** What the device holds as a media server. */
        public synchronized ContentDirectory content() {
            if (mContent == null) {
                mContent = new ContentDirectory();
            }
            return mContent;
        }

        public Device embed(Device child) {
            embedded.add(child);
            return this;
        }

        Service serviceByNumber(int number) {
            if (number < 0 || number >= SERVICE_NAMES.length) {
                return null;
            }
            return services.get(SERVICE_NAMES[number]);
        }
    }

    private static final Map<String, Device> sDevices = new LinkedHashMap<String, Device>();

    private HueyNetwork() {
    }

    /** Puts a device on the network; it becomes visible to control points as it announces itself. */
    public static synchronized Device add(String udn, String deviceType, String friendlyName, String host) {
        Device d = new Device(udn, deviceType, friendlyName, host);
        sDevices.put(udn, d);
        changed();
        return d;
    }

    /** Takes a device off the network (it says bye-bye). */
    public static synchronized void remove(String udn) {
        sDevices.remove(udn);
        changed();
    }

    public static synchronized Device get(String udn) {
        return sDevices.get(udn);
    }

    static synchronized List<Device> devices() {
        return new ArrayList<Device>(sDevices.values());
    }

    /** A state variable of a remote service changes; subscribers get an event. */
    public static void setVariable(String udn, String service, String name, String value) {
        synchronized (HueyNetwork.class) {
            sDevices.get(udn).service(service).variables.put(name, value);
        }
        ShadowDlnaJni.variableChanged(udn, service, name, value);
    }

    /** Sets a device's presence state (DEVICE_STATE_*). */
    public static synchronized void setState(String udn, int state) {
        sDevices.get(udn).state = state;
        changed();
    }

    /** Empties the network and every shadow's state. */
    public static synchronized void reset() {
        sDevices.clear();
        ShadowDlnaJni.resetState();
        ShadowDlnaDmcJni.resetState();
        changed();
    }

    static void changed() {
        ShadowDlnaJni.networkChanged();
    }

    /** Sets a private field of a Java object, as the native side does through JNI. */
    static void setField(Object target, String name, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object getField(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
