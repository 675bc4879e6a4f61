/*
 * Every native call first resolves the renderer through renderer(), which reports an unknown
 * device or a nonzero instance id through ShadowDlnaJni.error, and the call then returns -1 or
 * null; every other outcome also goes through that error call, with code 0 for success. Transport
 * and rendering state sits in static maps keyed by UDN, guarded by the class lock, and lasts until
 * resetState clears it. transport() creates a transport on first use and, each time it is read,
 * plays out any track ends that the clock has passed, so callers always see a current state.
 * Selecting a preset drops the stored channels, so they are rebuilt from the device's Volume
 * variable. Generic SOAP actions only copy matching arguments into the device's state variables.
 */
package com.draratro.huey.dlna;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN, not the product: libhuey's media controller (DlnaDmcJni natives). It drives the remote
 * renderers of the in-memory HueyNetwork, each with a real transport per instance: the URIs set,
 * the state, the play mode, a position that moves on Android's clock while playing and a track
 * that ends after its duration (then the next URI plays, if one was set), and the rendering
 * control's volume and mute per channel. State changes show in the renderer's evented variables.
 */
@Implements(DlnaDmcJni.class)
public class ShadowDlnaDmcJni {

    /** UPnP error codes the renderer answers with. */
    static final int INVALID_ACTION = 401;
    static final int INVALID_ARGS = 402;
    static final int OUT_OF_RANGE = 601;
    static final int TRANSITION_NOT_AVAILABLE = 701;
    static final int NO_CONTENTS = 702;
    static final int SEEK_MODE_NOT_SUPPORTED = 710;
    static final int ILLEGAL_SEEK_TARGET = 711;
    static final int PLAY_MODE_NOT_SUPPORTED = 712;
    static final int INVALID_INSTANCE_ID = 718;

    private static final String[] PLAY_MODES = {"NORMAL", "SHUFFLE", "REPEAT_ONE", "REPEAT_ALL", "RANDOM",
        "DIRECT_1", "INTRO"};

    /** One AVTransport instance of a remote renderer. */
    static final class Transport {
        String uri = "";
        String metadata = "";
        String nextUri = "";
        String nextMetadata = "";
        int state = TransportInfo.TRANSPORT_STATE_NO_MEDIA_PRESENT;
        String speed = "1";
        String playMode = "NORMAL";
        long durationMs;
        long baseMs;
        long since;
        int track;

        long position() {
            return state == TransportInfo.TRANSPORT_STATE_PLAYING
                    ? baseMs + (SystemClock.uptimeMillis() - since) : baseMs;
        }
    }

    /** Rendering control: volume, volume dB and mute per channel. */
    static final class Rendering {
        final Map<String, int[]> channels = new HashMap<String, int[]>();

        int[] channel(String name, int defaultVolume) {
            int[] c = channels.get(name);
            if (c == null) {
                c = new int[] {defaultVolume, 0, 0};
                channels.put(name, c);
            }
            return c;
        }
    }

    private static final Map<String, Transport> sTransports = new HashMap<String, Transport>();
    private static final Map<String, Rendering> sRendering = new HashMap<String, Rendering>();

    static synchronized void resetState() {
        sTransports.clear();
        sRendering.clear();
    }

    private static HueyNetwork.Device renderer(String udn, int iid) {
        HueyNetwork.Device d = ShadowDlnaJni.known(udn);
        if (d == null || !d.services.containsKey("AVTransport")) {
            ShadowDlnaJni.error(d, -1, "renderer not found");
            return null;
        }
        if (iid != 0) {
            ShadowDlnaJni.error(d, INVALID_INSTANCE_ID, "Invalid InstanceID");
            return null;
        }
        return d;
    }

    /** The transport of a renderer, brought up to date with the time passed. */
    static synchronized Transport transport(String udn) {
        Transport t = sTransports.get(udn);
        if (t == null) {
            t = new Transport();
            sTransports.put(udn, t);
        }
        while (t.state == TransportInfo.TRANSPORT_STATE_PLAYING && t.durationMs > 0 && t.position() >= t.durationMs) {
            long endedAt = t.since + (t.durationMs - t.baseMs);
            if (t.nextUri.length() > 0) {
                load(udn, t, t.nextUri, t.nextMetadata);
                t.nextUri = "";
                t.nextMetadata = "";
                t.state = TransportInfo.TRANSPORT_STATE_PLAYING;
                t.since = endedAt;
                evented(udn, "AVTransportURI", t.uri);
            } else {
                t.state = TransportInfo.TRANSPORT_STATE_STOPPED;
                t.baseMs = 0;
                evented(udn, "TransportState", "STOPPED");
            }
        }
        return t;
    }

    private static void evented(String udn, String name, String value) {
        if (HueyNetwork.get(udn) != null) {
            HueyNetwork.setVariable(udn, "AVTransport", name, value);
        }
    }

    private static final Pattern DURATION = Pattern.compile("duration=\"([0-9:.]+)\"");

    /** Loads a URI: its duration comes from the metadata, or from the server that holds it. */
    private static void load(String udn, Transport t, String uri, String metadata) {
        t.uri = uri;
        t.metadata = metadata == null ? "" : metadata;
        t.baseMs = 0;
        t.track = 1;
        t.durationMs = 0;
        Matcher m = DURATION.matcher(t.metadata);
        if (m.find()) {
            t.durationMs = parseTime(m.group(1));
            return;
        }
        for (HueyNetwork.Device d : HueyNetwork.devices()) {
            String duration = d.content().durationOf(uri);
            if (duration != null) {
                t.durationMs = parseTime(duration);
                return;
            }
        }
    }

    static long parseTime(String text) {
        String[] p = text.split(":");
        if (p.length != 3) {
            return -1;
        }
        try {
            return (long) ((Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60
                    + Double.parseDouble(p[2])) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String formatTime(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    private static int fail(HueyNetwork.Device d, int code, String msg) {
        return ShadowDlnaJni.error(d, code, msg);
    }

    private static int ok(HueyNetwork.Device d) {
        return ShadowDlnaJni.error(d, 0, "");
    }

    @Implementation
    protected int dlnadmcSetAVTransportURI(String udn, int iid, String uri, String metadata) {
        HueyNetwork.Device d = renderer(udn, iid);
        if (d == null) {
            return -1;
        }
        if (uri == null || uri.length() == 0) {
            return fail(d, INVALID_ARGS, "Invalid Args");
        }
        synchronized (ShadowDlnaDmcJni.class) {
            Transport t = transport(udn);
            boolean playing = t.state == TransportInfo.TRANSPORT_STATE_PLAYING;
            load(udn, t, uri, metadata);
            t.since = SystemClock.uptimeMillis();
            if (!playing) {
                t.state = TransportInfo.TRANSPORT_STATE_STOPPED;
            }
        }
        evented(udn, "AVTransportURI", uri);
        return ok(d);
    }

    @Implementation
    protected int dlnadmcSetNextAVTransportURI(String udn, int iid, String uri, String metadata) {
        HueyNetwork.Device d = renderer(udn, iid);
        if (d == null) {
            return -1;
        }
        if (!d.services.get("AVTransport").actions.contains("SetNextAVTransportURI")) {
            return fail(d, INVALID_ACTION, "Invalid Action");
        }
        synchronized (ShadowDlnaDmcJni.class) {
            Transport t = transport(udn);
            t.nextUri = uri == null ? "" : uri;
            t.nextMetadata = metadata == null ? "" : metadata;
        }
        return ok(d);
    }

    @Implementation
    protected MediaInfo dlnadmcGetMediaInfo(String udn, int iid) {
        if (renderer(udn, iid) == null) {
            return null;
        }
        MediaInfo mi = new MediaInfo();
        synchronized (ShadowDlnaDmcJni.class) {
            Transport t = transport(udn);
            HueyNetwork.setField(mi, "mNrTracks", t.uri.length() == 0 ? 0 : 1);
            HueyNetwork.setField(mi, "mMediaDuration", formatTime(t.durationMs));
            HueyNetwork.setField(mi, "mCurrentURI", t.uri);
            HueyNetwork.setField(mi, "mCurrentURIMetaData", t.metadata);
            HueyNetwork.setField(mi, "mNextURI", t.nextUri);
            HueyNetwork.setField(mi, "mNextURIMetaData", t.nextMetadata);
            HueyNetwork.setField(mi, "mPlayMedium", "NETWORK");
            HueyNetwork.setField(mi, "mRecordMedium", "NOT_IMPLEMENTED");
            HueyNetwork.setField(mi, "mWriteStatus", 0);
        }
        return mi;
    }

    @Implementation
    protected TransportInfo dlnadmcGetTransportInfo(String udn, int iid) {
        if (renderer(udn, iid) == null) {
            return null;
        }
        synchronized (ShadowDlnaDmcJni.class) {
            Transport t = transport(udn);
            return new TransportInfo(t.state, TransportInfo.TRANSPORT_STATUS_OK, t.speed);
        }
    }

    @Implementation
    protected PositionInfo dlnadmcGetPositionInfo(String udn, int iid) {
        if (renderer(udn, iid) == null) {
            return null;
        }
        synchronized (ShadowDlnaDmcJni.class) {
            Transport t = transport(udn);
            String pos = formatTime(t.position());
            return new PositionInfo(t.uri.length() == 0 ? 0 : t.track, formatTime(t.durationMs), t.metadata, t.uri,
                    pos, pos, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
    }

    /** A state variable of a service of the device that holds a comma-separated list; empty if it has none. */
    private static String[] list(HueyNetwork.Device d, String service, String name) {
        String[] values = ShadowDlnaJni.list(d.services.get(service).variables.get(name));
        return values == null ? new String[0] : values;
    }

    @Implementation
    protected DmrDeviceCapabilities dlnadmcGetDeviceCapabilities(String udn, int iid) {
        HueyNetwork.Device d = renderer(udn, iid);
        if (d == null) {
            return null;
        }
        DmrDeviceCapabilities dc = new DmrDeviceCapabilities();
        HueyNetwork.setField(dc, "playMedia", list(d, "AVTransport", "PossiblePlaybackStorageMedia"));
        HueyNetwork.setField(dc, "recMedia", list(d, "AVTransport", "PossibleRecordStorageMedia"));
        HueyNetwork.setField(dc, "recQualityModes", list(d, "AVTransport", "PossibleRecordQualityModes"));
        return dc;
    }

    @Implementation
    protected TransportSettings dlnadmcGetTransportSettings(String udn, int iid) {
        if (renderer(udn, iid) == null) {
            return null;
        }
        TransportSettings ts = new TransportSettings();
        synchronized (ShadowDlnaDmcJni.class) {
            HueyNetwork.setField(ts, "mPlayMode", transport(udn).playMode);
        }
        HueyNetwork.setField(ts, "mRecQualityMode", "NOT_IMPLEMENTED");
        return ts;
    }

    /** Moves the transport to a new state if that transition exists. */
    private static int transition(String udn, int iid, int to, String speed) {
        HueyNetwork.Device d = renderer(udn, iid);
        if (d == null) {
            return -1;
        }
        synchronized (ShadowDlnaDmcJni.class) {
            Transport t = transport(udn);
            if (t.state == TransportInfo.TRANSPORT_STATE_NO_MEDIA_PRESENT) {
                return fail(d, NO_CONTENTS, "No contents");
            }
            if (to == TransportInfo.TRANSPORT_STATE_PAUSED_PLAYBACK
                    && t.state != TransportInfo.TRANSPORT_STATE_PLAYING) {
                return fail(d, TRANSITION_NOT_AVAILABLE, "Transition not available");
            }
            t.baseMs = to == TransportInfo.TRANSPORT_STATE_STOPPED ? 0 : t.position();
            t.since = SystemClock.uptimeMillis();
            t.state = to;
            if (speed != null) {
                t.speed = speed;
            }
        }
        evented(udn, "TransportState", HueyNetwork.TRANSPORT_STATES[to]);
        return ok(d);
    }

    @Implementation
    protected int dlnadmcStop(String udn, int iid) {
        return transition(udn, iid, TransportInfo.TRANSPORT_STATE_STOPPED, null);
    }

    @Implementation
    protected int dlnadmcPlay(String udn, int iid, String speed) {
        return transition(udn, iid, TransportInfo.TRANSPORT_STATE_PLAYING, speed == null ? "1" : speed);
    }

    @Implementation
    protected int dlnadmcPause(String udn, int iid) {
        return transition(udn, iid, TransportInfo.TRANSPORT_STATE_PAUSED_PLAYBACK, null);
    }

    @Implementation
    protected int dlnadmcSeek(String udn, int iid, int unit, String target) {
        HueyNetwork.Device d = renderer(udn, iid);
        if (d == null) {
            return -1;
        }
        if (unit != DlnaDmcJni.SEEK_UNIT_REL_TIME && unit != DlnaDmcJni.SEEK_UNIT_ABS_TIME) {
            return fail(d, SEEK_MODE_NOT_SUPPORTED, "Seek mode not supported");
        }
        long ms = target == null ? -1 : parseTime(target);
        synchronized (ShadowDlnaDmcJni.class) {
            Transport t = transport(udn);
            if (t.uri.length() == 0) {
                return fail(d, NO_CONTENTS, "No contents");
            }
            if (ms < 0 || t.durationMs > 0 && ms > t.durationMs) {
                return fail(d, ILLEGAL_SEEK_TARGET, "Illegal seek target");
            }
            t.baseMs = ms;
            t.since = SystemClock.uptimeMillis();
        }
        return ok(d);
    }

    @Implementation
    protected int dlnadmcNext(String udn, int iid) {
        HueyNetwork.Device d = renderer(udn, iid);
        if (d == null) {
            return -1;
        }
        synchronized (ShadowDlnaDmcJni.class) {
            Transport t = transport(udn);
            if (t.nextUri.length() == 0) {
                return fail(d, TRANSITION_NOT_AVAILABLE, "Transition not available");
            }
            load(udn, t, t.nextUri, t.nextMetadata);
            t.nextUri = "";
            t.nextMetadata = "";
            t.since = SystemClock.uptimeMillis();
        }
        evented(udn, "AVTransportURI", transport(udn).uri);
        return ok(d);
    }

    @Implementation
    protected int dlnadmcPrevious(String udn, int iid) {
        HueyNetwork.Device d = renderer(udn, iid);
        if (d == null) {
            return -1;
        }
        synchronized (ShadowDlnaDmcJni.class) {
            Transport t = transport(udn);
            if (t.uri.length() == 0) {
                return fail(d, TRANSITION_NOT_AVAILABLE, "Transition not available");
            }
            // one track only: back to its start
            t.baseMs = 0;
            t.since = SystemClock.uptimeMillis();
        }
        return ok(d);
    }

    @Implementation
    protected int dlnadmcSetPlayMode(String udn, int iid, String playMode) {
        HueyNetwork.Device d = renderer(udn, iid);
        if (d == null) {
            return -1;
        }
        if (!java.util.Arrays.asList(PLAY_MODES).contains(playMode)) {
            return fail(d, PLAY_MODE_NOT_SUPPORTED, "Play mode not supported");
        }
        synchronized (ShadowDlnaDmcJni.class) {
            transport(udn).playMode = playMode;
        }
        return ok(d);
    }

    @Implementation
    protected String[] dlnadmcGetCurrentTransportActions(String udn, int iid) {
        if (renderer(udn, iid) == null) {
            return null;
        }
        List<String> actions = new ArrayList<String>();
        synchronized (ShadowDlnaDmcJni.class) {
            Transport t = transport(udn);
            switch (t.state) {
                case TransportInfo.TRANSPORT_STATE_PLAYING:
                    actions.add("Stop");
                    actions.add("Pause");
                    actions.add("Seek");
                    break;
                case TransportInfo.TRANSPORT_STATE_PAUSED_PLAYBACK:
                    actions.add("Play");
                    actions.add("Stop");
                    actions.add("Seek");
                    break;
                case TransportInfo.TRANSPORT_STATE_STOPPED:
                    actions.add("Play");
                    actions.add("Seek");
                    break;
                default:
                    break;
            }
            if (t.nextUri.length() > 0) {
                actions.add("Next");
            }
        }
        return actions.toArray(new String[0]);
    }

    // --- RenderingControl ---

    private static HueyNetwork.Device rendering(String udn, int iid) {
        HueyNetwork.Device d = renderer(udn, iid);
        if (d != null && !d.services.containsKey("RenderingControl")) {
            ShadowDlnaJni.error(d, INVALID_ACTION, "Invalid Action");
            return null;
        }
        return d;
    }

    private static synchronized int[] channel(HueyNetwork.Device d, String name) {
        Rendering r = sRendering.get(d.udn);
        if (r == null) {
            r = new Rendering();
            sRendering.put(d.udn, r);
        }
        String volume = d.services.get("RenderingControl").variables.get("Volume");
        return r.channel(name == null ? "Master" : name, volume == null ? 0 : Integer.parseInt(volume));
    }

    @Implementation
    protected PresetNameList dlnadmcRcListPreset(String udn, int iid) {
        HueyNetwork.Device d = rendering(udn, iid);
        if (d == null) {
            return null;
        }
        PresetNameList list = new PresetNameList();
        HueyNetwork.setField(list, "mPresetNameList", list(d, "RenderingControl", "PresetNameList"));
        return list;
    }

    /** A preset of the renderer's list puts every channel back to the renderer's own volume, unmuted. */
    @Implementation
    protected int dlnadmcRcSelectPreset(String udn, int iid, String presetName) {
        HueyNetwork.Device d = rendering(udn, iid);
        if (d == null) {
            return -1;
        }
        if (!java.util.Arrays.asList(list(d, "RenderingControl", "PresetNameList")).contains(presetName)) {
            return fail(d, INVALID_ARGS, "Invalid Name");
        }
        synchronized (ShadowDlnaDmcJni.class) {
            sRendering.remove(udn);
        }
        return ok(d);
    }

    @Implementation
    protected int dlnadmcRcGetVolume(String udn, int iid, String channel) {
        HueyNetwork.Device d = rendering(udn, iid);
        return d == null ? -1 : channel(d, channel)[0];
    }

    /** Sets one setting of a channel (0 volume, 1 volume dB, 2 mute) within its range. */
    private static int setChannel(String udn, int iid, String channel, int setting, int value, int min, int max) {
        HueyNetwork.Device d = rendering(udn, iid);
        if (d == null) {
            return -1;
        }
        if (value < min || value > max) {
            return fail(d, OUT_OF_RANGE, "Argument Value Out of Range");
        }
        channel(d, channel)[setting] = value;
        return ok(d);
    }

    @Implementation
    protected int dlnadmcRcSetVolume(String udn, int iid, String channel, int volume) {
        return setChannel(udn, iid, channel, 0, volume, 0, 100);
    }

    @Implementation
    protected int dlnadmcRcGetVolumeDB(String udn, int iid, String channel) {
        HueyNetwork.Device d = rendering(udn, iid);
        return d == null ? -1 : channel(d, channel)[1];
    }

    /** Volume in 1/256 dB, from -36 dB to 0 dB. */
    @Implementation
    protected int dlnadmcRcSetVolumeDB(String udn, int iid, String channel, int volumeDb) {
        return setChannel(udn, iid, channel, 1, volumeDb, -36 * 256, 0);
    }

    @Implementation
    protected int dlnadmcRcGetMute(String udn, int iid, String channel) {
        HueyNetwork.Device d = rendering(udn, iid);
        return d == null ? -1 : channel(d, channel)[2];
    }

    @Implementation
    protected int dlnadmcRcSetMute(String udn, int iid, String channel, boolean mute) {
        return setChannel(udn, iid, channel, 2, mute ? 1 : 0, 0, 1);
    }

    /**
     * Any action of any service: it must be one the service has. Each argument whose name, less a
     * "Desired" or "New" prefix, names a state variable of the service sets that variable.
     */
    @Implementation
    protected int dlnadmcCallSoapAction(String udn, String serviceType, String action, String[] names,
            String[] values) {
        HueyNetwork.Device d = ShadowDlnaJni.known(udn);
        String service = ShadowDlnaJni.serviceName(serviceType);
        if (d == null || !d.services.containsKey(service)) {
            return ShadowDlnaJni.error(d, -1, "no such service");
        }
        if (!d.services.get(service).actions.contains(action)) {
            return fail(d, INVALID_ACTION, "Invalid Action");
        }
        int n = names == null ? 0 : names.length;
        if (n != (values == null ? 0 : values.length)) {
            return fail(d, INVALID_ARGS, "Invalid Args");
        }
        for (int i = 0; i < n; i++) {
            String var = names[i].replaceFirst("^(Desired|New)", "");
            if (d.services.get(service).variables.containsKey(var)) {
                HueyNetwork.setVariable(udn, service, var, values[i]);
            }
        }
        return ok(d);
    }
}
