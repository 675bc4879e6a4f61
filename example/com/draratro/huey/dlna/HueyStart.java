/*
 * Runs the whole library once inside Robolectric as a scripted walk-through. fillNetwork describes
 * two devices on HueyNetwork and AndroidHost plays Android. The test boots, starts and binds the
 * renderer, media server and IRCC-IP services, has a remote controller push and play a track,
 * lists the devices found, then stops everything and shuts down, printing each step. Order
 * matters: listeners go up before the broadcasts they wait for, the player binder is served before
 * the renderer is bound, and broadcasts are cleared before the stops. await results are ignored,
 * so a step that times out shows later as a wrong printed value or an exception.
 */
package com.draratro.huey.dlna;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.IInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, as an app and Android would do it: fills the stand-in network with a media server and
 * a renderer, boots (the boot receivers start the control point and Wi-Fi Display), starts and
 * binds the renderer, the media server and the IRCC-IP device, and prints what the library
 * reports. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class HueyStart {

    /**
     * Fixed UDNs, so that the same devices appear on every run.
     */
    public static final String DMS_UDN = "uuid:4d696e69-444c-164e-9d41-001122334455";
    public static final String DMR_UDN = "uuid:5f9ec1b3-ed59-1900-4530-00a0deadbeef";

    /** Puts a media server and a renderer on the stand-in network. */
    public static void fillNetwork() {
        // Reset first, so a repeated run starts from an empty network.
        HueyNetwork.reset();
        HueyNetwork.Device dms = HueyNetwork.add(DMS_UDN, "urn:schemas-upnp-org:device:MediaServer:1",
                "Living Room Server", "127.0.0.1")
                .describe("manufacturer", "Draratro").describe("model_name", "Huey Media Server")
                .describe("x_dlnadoc", "DMS-1.50")
                .icon("image/png", 48, 48, 24, "/icons/dms48.png");
        dms.service("ContentDirectory").action("Browse", "Search", "GetSystemUpdateID")
                .variable("SystemUpdateID", "7")
                .variable("SearchCapabilities", "dc:title,upnp:class,upnp:artist")
                .variable("SortCapabilities", "dc:title,dc:date");
        dms.service("ConnectionManager").action("GetProtocolInfo")
                .variable("SourceProtocolInfo", "http-get:*:audio/mpeg:*,http-get:*:image/jpeg:*")
                .variable("SinkProtocolInfo", "");
        ContentDirectory cd = dms.content();
        cd.add("1", "0", "Music", "object.container.storageFolder");
        // Thirty tracks with ids "1/1" to "1/30" under container "1". For i = 7, n is "07", giving
        // title "Track 07", an MP3 at .../07.mp3 with duration "0:03:07", and a WAV as the second
        // resource; the artist alternates with the parity of i.
        for (int i = 1; i <= 30; i++) {
            String n = String.format("%02d", i);
            cd.add("1/" + i, "1", "Track " + n, "object.item.audioItem.musicTrack")
                    .set("upnp:artist", i % 2 == 0 ? "Ada" : "Bo")
                    .set("res", "http://127.0.0.1:8200/music/" + n + ".mp3")
                    .set("res@protocolInfo", "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0")
                    .set("res@duration", "0:03:" + n)
                    .set("res-1", "http://127.0.0.1:8200/music/" + n + ".wav")
                    .set("res-1@protocolInfo", "http-get:*:audio/L16;rate=44100;channels=2:DLNA.ORG_PN=LPCM;DLNA.ORG_CI=1");
        }
        cd.add("2", "0", "Photos", "object.container.storageFolder");
        cd.add("2/1", "2", "Beach", "object.item.imageItem.photo")
                .set("dc:date", "2026-07-01")
                .set("res", "http://127.0.0.1:8200/photo/beach.jpg")
                .set("res@protocolInfo", "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_CI=0")
                .set("res@resolution", "1920x1080");
        HueyNetwork.Device dmr = HueyNetwork.add(DMR_UDN, "urn:schemas-upnp-org:device:MediaRenderer:1",
                "Kitchen Speaker", "127.0.0.2")
                .describe("manufacturer", "Draratro").describe("model_name", "Huey Renderer");
        dmr.service("AVTransport").action("SetAVTransportURI", "SetNextAVTransportURI", "Play", "Pause", "Stop",
                "Seek", "Next", "SetPlayMode")
                .variable("TransportState", "NO_MEDIA_PRESENT", "STOPPED", "PLAYING", "PAUSED_PLAYBACK",
                        "TRANSITIONING", "NO_MEDIA_PRESENT")
                .variable("A_ARG_TYPE_SeekMode", "REL_TIME", "REL_TIME", "ABS_TIME")
                .variable("PossiblePlaybackStorageMedia", "NETWORK,HDD")
                .variable("PossibleRecordStorageMedia", "NOT_IMPLEMENTED")
                .variable("PossibleRecordQualityModes", "NOT_IMPLEMENTED");
        dmr.service("RenderingControl").action("GetVolume", "SetVolume", "GetMute", "SetMute")
                .variable("Volume", "20")
                .variable("PresetNameList", "FactoryDefaults,InstallationDefaults");
        dmr.service("ConnectionManager").action("GetProtocolInfo")
                .variable("SourceProtocolInfo", "")
                .variable("SinkProtocolInfo", "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3,http-get:*:image/jpeg:*");
    }

    /** Starts a service with extras and binds it, as an app does. */
    public static IBinder startAndBind(AndroidHost host, Class<?> cls, Intent extras) throws Exception {
        // Copies the extras into a new intent with an explicit component; this same object is both
        // started and bound.
        Intent intent = new Intent(extras).setComponent(new ComponentName(host.app, cls));
        host.app.startService(intent);
        // Runs before binding so the service is created and its onStartCommand has run by the time
        // bindService is called.
        host.run();
        return bind(host, intent);
    }

    /** Binds a service, as an app does. */
    public static IBinder bind(AndroidHost host, Intent intent) throws Exception {
        // A one-element array lets the connection callback and the await lambda share the binder.
        final IBinder[] bound = new IBinder[1];
        host.app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                bound[0] = null;
            }
        }, 0);
        // The await result is ignored, so the method returns null if no connection arrives within
        // 5000 ms.
        host.await(() -> bound[0] != null, 5000);
        return bound[0];
    }

    /** Boots, waits for the control point's start and binds it, as an app does. */
    public static IUpnpServiceCp bootControlPoint(AndroidHost host) throws Exception {
        // Listening starts before the boot broadcast, so the start broadcast cannot be missed.
        host.listen(UpnpServiceCp.UPNP_CP_ON_START_ACTION);
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Any start broadcast ends the wait, whatever its status extra says.
        host.await(() -> host.broadcast(UpnpServiceCp.UPNP_CP_ON_START_ACTION, null, null) != null, 10000);
        return IUpnpServiceCp.Stub.asInterface(bind(host, new Intent(host.app, UpnpServiceCp.class)));
    }

    /** Sends ACTION_SHUTDOWN and waits for the control point to stop. */
    public static void shutdown(AndroidHost host) throws Exception {
        host.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        host.await(() -> !ShadowDlnaJni.isRunning(), 10000);
    }

    /**
     * Lets the renderer's binds of the player services reach the example app's player: its binder
     * answers each bind that no service of the host answers.
     */
    public static void servePlayer(AndroidHost host) {
        // Built outside AndroidHost, so this service is not in its map and host.service never
        // returns it.
        IBinder player = org.robolectric.Robolectric.buildService(ExamplePlayerService.class).create().get()
                .onBind(new Intent());
        org.robolectric.Shadows.shadowOf(host.app).setComponentNameAndServiceForBindService(
                new ComponentName(host.app, ExamplePlayerService.class), player);
    }

    /** Stops the media server service, as Android destroys it, and waits for its teardown. */
    public static void stopServer(AndroidHost host) throws Exception {
        destroy(host, DlnaDmsService.class);
        // Waits on the shadow device's initialized flag rather than on a broadcast.
        host.await(() -> !ShadowDlnaDmsJni.sDevice.initialized, 5000);
    }

    /** Stops a service as Android does; its onDestroy ends the threads it started. */
    public static void destroy(AndroidHost host, Class<? extends Service> service) {
        // The stop joins the stopped-service queue, and run destroys the matching controller.
        host.app.stopService(new Intent(host.app, service));
        host.run();
    }

    public static Intent rendererExtras() {
        return new Intent().putExtra(DlnaDmrService.EXTRA_PLUGIN_SO_PATH, "/system/lib/libhueydmrplugin.so")
                .putExtra(DlnaDmrService.EXTRA_FRIENDLY_NAME, "Huey Renderer")
                .putExtra(DlnaDmrService.EXTRA_NETWORK_INTERFACE, "lo")
                .putExtra(DlnaDmrService.EXTRA_UDN_BASE_FORMAT, "uuid:00000000-0000-1010-8000-%s")
                .putExtra(DlnaDmrService.ALLOW_FOREGROUND, false);
    }

    public static Intent serverExtras() {
        return new Intent().putExtra(DlnaDmsService.EXTRA_PLUGIN_SO_PATH, "/system/lib/libhueydmsplugin.so")
                .putExtra(DlnaDmsService.FRIENDLY_NAME, "Huey Server")
                .putExtra(DlnaDmsService.NETWORK_INTERFACE, "lo");
    }

    public static Intent irccipExtras() {
        return new Intent().putExtra(IrccipService.EXTRA_PLUGIN_SO_PATH, "/system/lib/libhueyirccplugin.so")
                .putExtra(IrccipService.EXTRA_FRIENDLY_NAME, "Huey Remote")
                .putExtra(IrccipService.EXTRA_NETWORK_INTERFACE, "lo");
    }

    private static void print(String what) {
        // A fixed prefix marks these lines among the rest of the output.
        System.out.println("[huey] " + what);
    }

    @Test
    public void start() throws Exception {
        // The network is filled before the host exists, so discovery can find both devices.
        fillNetwork();
        final AndroidHost host = new AndroidHost();
        // Registered before any service starts, so every status broadcast is recorded.
        host.listen(DlnaDmrService.DMR_STATUS_CHANGED_ACTION, DlnaDmsService.DMS_STATUS_CHANGED_ACTION,
                IrccipService.IRCCIPDEVICE_STATUS_CHANGED_ACTION);
        bootControlPoint(host);
        print("control point: " + host.broadcast(UpnpServiceCp.UPNP_CP_ON_START_ACTION, null, null)
                .getStringExtra(UpnpServiceCp.EXTRA_ON_START_STATUS));
        print("Wi-Fi Display running: " + ShadowWfdJni.isRunning());

        // the app's player service, bound by the renderer under the names it asks for
        servePlayer(host);
        IDlnaDmrService dmr = IDlnaDmrService.Stub.asInterface(startAndBind(host, DlnaDmrService.class, rendererExtras()));
        IDlnaDmsService dms = IDlnaDmsService.Stub.asInterface(startAndBind(host, DlnaDmsService.class, serverExtras()));
        IIrccipService ircc = IIrccipService.Stub.asInterface(startAndBind(host, IrccipService.class, irccipExtras()));
        // the server sets itself up on a thread of its own and reports its status once it has
        host.await(() -> host.broadcast(DlnaDmsService.DMS_STATUS_CHANGED_ACTION, null, null) != null, 10000);
        // start is called only after all three binds have returned.
        dmr.start();
        dms.start();
        ircc.start();
        report(host, "RUNNING");
        print("renderer " + dmr.getFN() + " " + dmr.getUDN() + ", server " + dms.getFN() + " " + dms.getUDN());

        // a controller on the network pushes a track to the renderer
        java.util.concurrent.Future<Integer> pushed = ShadowDlnaDmrJni.remoteSetAVTransportURI(0,
                "http://127.0.0.1:8200/music/01.mp3", "", "audio/mpeg");
        host.await(pushed::isDone, 15000);
        pushed = ShadowDlnaDmrJni.remotePlay(0, "1");
        host.await(pushed::isDone, 15000);
        print("app player: " + ExamplePlayerService.player(0).uri + " state "
                + ShadowDlnaDmrJni.variable(DlnaDmrService.SERVICE_ID_AV_TRANSPORT, 0, "TransportState"));

        final Cursor[] c = new Cursor[1];
        // Queries again on every step until exactly two rows, the server and the renderer, are
        // listed; on timeout the last cursor is printed as it stands.
        host.await(() -> {
            c[0] = host.app.getContentResolver().query(UpnpServiceCp.CONTENT_URI, null, null, null, null);
            return c[0].getCount() == 2;
        }, 10000);
        for (c[0].moveToFirst(); !c[0].isAfterLast(); c[0].moveToNext()) {
            print("device: " + c[0].getString(c[0].getColumnIndex(UpnpServiceCp.FRIENDLY_NAME)) + " | "
                    + c[0].getString(c[0].getColumnIndex(UpnpServiceCp.UDN)) + " | "
                    + c[0].getString(c[0].getColumnIndex(UpnpServiceCp.DEVICE_TYPE)) + " | "
                    + c[0].getString(c[0].getColumnIndex(UpnpServiceCp.HOST)));
        }
        c[0].close();

        // Cleared so that report and last see only broadcasts sent after the stops.
        host.clearBroadcasts();
        dmr.stop();
        dms.stop();
        ircc.stop();
        report(host, "STOPPED");
        host.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        // A single pump with no wait, so the following print shows the state after that pump.
        host.run();
        print("Wi-Fi Display running: " + ShadowWfdJni.isRunning());
    }

    private static void report(final AndroidHost host, final String status) throws Exception {
        // Waits until each of the three actions has a broadcast carrying status; the print then
        // shows each action's newest status, which may be a later one.
        host.await(() -> host.broadcast(DlnaDmrService.DMR_STATUS_CHANGED_ACTION, DlnaDmrService.EXTRA_DMR_STATUS, status) != null
                && host.broadcast(DlnaDmsService.DMS_STATUS_CHANGED_ACTION, DlnaDmsService.EXTRA_DMS_STATUS, status) != null
                && host.broadcast(IrccipService.IRCCIPDEVICE_STATUS_CHANGED_ACTION,
                        IrccipService.EXTRA_IRCCIPDEVICE_STATUS, status) != null, 10000);
        print("renderer " + last(host, DlnaDmrService.DMR_STATUS_CHANGED_ACTION, DlnaDmrService.EXTRA_DMR_STATUS)
                + ", server " + last(host, DlnaDmsService.DMS_STATUS_CHANGED_ACTION, DlnaDmsService.EXTRA_DMS_STATUS)
                + ", IRCC-IP " + last(host, IrccipService.IRCCIPDEVICE_STATUS_CHANGED_ACTION,
                        IrccipService.EXTRA_IRCCIPDEVICE_STATUS));
    }

    /**
     * Gives "none" when no broadcast of the action was recorded.
     */
    private static String last(AndroidHost host, String action, String extra) {
        Intent b = host.broadcast(action, null, null);
        return b == null ? "none" : b.getStringExtra(extra);
    }
}
