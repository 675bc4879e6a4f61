/*
 * Exercises the renderer service through its binder and through the calls that ShadowDlnaDmrJni
 * and ShadowWfdJni make as if they came from the network, checking what reaches the app's player,
 * the audio stream and the broadcasts. setUp fills the network, listens for the status, controller
 * response and Wi-Fi Display broadcasts, and serves the example player; tests that need the
 * renderer call startRenderer, which binds with the given extras and waits for RUNNING. tearDown
 * stops a started renderer and destroys the service so its status thread ends before the next
 * test. Network-side requests return futures, which done waits on with a 15 s limit.
 */
package com.draratro.huey.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.draratro.huey.dlna.dmr.player.DmrController;

import java.io.File;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The renderer and Wi-Fi Display as an app and the network use them. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {

    private AndroidHost host;
    private IDlnaDmrService dmr;

    @Before
    public void setUp() throws Exception {
        HueyStart.fillNetwork();
        host = new AndroidHost();
        // Every broadcast action a test later looks up with host.broadcast has to be listed here.
        host.listen(DlnaDmrService.DMR_STATUS_CHANGED_ACTION, DmrController.ACTION_RESPONSE,
                WfdService.SONY_NDB_REGIST_ACTION, WfdService.SONY_GO_CHANNEL_ACTION,
                DlnaDmrService.SONY_SOURCE_DEVICEINFO_ACTION, DlnaDmrService.SONY_DEVICE_CONNECTIONINFO_ACTION);
        HueyStart.servePlayer(host);
    }

    @After
    public void tearDown() throws Exception {
        // dmr stays null in tests that never call startRenderer, such as the request-broadcast
        // test, so only a started renderer is stopped.
        if (dmr != null) {
            dmr.stop();
            host.await(() -> dmr.getStatus() == DlnaDmrService.STOPPED, 5000);
        }
        // destroyed, the renderer service ends its status thread before the next test
        HueyStart.destroy(host, DlnaDmrService.class);
    }

    private void startRenderer(Intent extras) throws Exception {
        // The status check in startRenderer is a poll because start returns before the renderer
        // reports RUNNING.
        dmr = IDlnaDmrService.Stub.asInterface(HueyStart.startAndBind(host, DlnaDmrService.class, extras));
        dmr.start();
        assertTrue(host.await(() -> dmr.getStatus() == DlnaDmrService.RUNNING, 5000));
    }

    private <T> T done(Future<T> f) throws Exception {
        // The future is checked for completion first so a hung request fails the assertion after
        // 15 s, and get then returns at once.
        assertTrue(host.await(f::isDone, 15000));
        return f.get();
    }

    @Test
    public void identityWithTheJavaSideChecks() throws Exception {
        startRenderer(HueyStart.rendererExtras());
        assertEquals(0, dmr.setUDN("uuid:renderer-1"));
        assertEquals("uuid:renderer-1", dmr.getUDN());
        assertEquals(0, dmr.setFN("Den TV"));
        assertEquals("Den TV", dmr.getFN());
        assertEquals(0, dmr.setNwIf("eth0"));
        assertEquals("eth0", dmr.getNwIf());
        dmr.setRegMode(1);
        assertEquals(1, dmr.getRegMode());
        try {
            dmr.setFN(new String(new char[43]).replace("\0", "\u3042"));
            fail("a name of 129 bytes was taken");
        } catch (IllegalArgumentException expected) {
            assertEquals("Den TV", dmr.getFN());
        }
        try {
            // Only modes 0 and 1 are expected to pass; a refused mode keeps the previous value of
            // 1.
            dmr.setRegMode(2);
            fail("registration mode 2 was taken");
        } catch (IllegalArgumentException expected) {
            assertEquals(1, dmr.getRegMode());
        }
    }

    @Test
    public void clientList() throws Exception {
        startRenderer(HueyStart.rendererExtras());
        ClientInfo phone = new ClientInfo(ClientInfo.ACCESS_MODE_ALLOWED, "aa:bb:cc:00:00:01", "127.0.0.7", "Phone", "");
        assertEquals(0, dmr.addClient(phone));
        // Adding the same client twice gives -1 and the count stays at 1.
        assertEquals(-1, dmr.addClient(phone));
        assertEquals(1, dmr.getClientCount(ClientInfo.ACCESS_MODE_ALL));
        assertEquals("Phone", dmr.getClientInfo(ClientInfo.ACCESS_MODE_ALLOWED, 0).getFriendlyName());
        // The update carries the same MAC with the DENIED mode, which moves the client from the
        // allowed list to the denied one.
        assertEquals(0, dmr.updateClient(new ClientInfo(ClientInfo.ACCESS_MODE_DENIED, "aa:bb:cc:00:00:01",
                "127.0.0.7", "Phone", "")));
        assertEquals(0, dmr.getClientCount(ClientInfo.ACCESS_MODE_ALLOWED));
        assertEquals(1, dmr.getClientCount(ClientInfo.ACCESS_MODE_DENIED));
        try {
            dmr.getClientInfo(ClientInfo.ACCESS_MODE_ALLOWED, 0);
            fail("an index past the list was taken");
        } catch (IllegalArgumentException expected) {
            // the Java side checks the index against the count
        }
        // Removing with the object first added, whose mode is still ALLOWED, clears the entry now
        // held as denied.
        assertEquals(0, dmr.removeClient(phone));
        assertEquals(0, dmr.getClientCount(ClientInfo.ACCESS_MODE_ALL));
    }

    @Test
    public void accessIsDecidedByThePlugin() throws Exception {
        startRenderer(HueyStart.rendererExtras());
        // no plug-in: nobody can decide
        assertEquals(-1, ShadowDlnaDmrJni.remoteAccess("aa:bb:cc:00:00:02", "127.0.0.8", 5000));
        // The renderer is stopped before the service is restarted with the plug-in extras so the
        // plug-in is taken up on the next start.
        dmr.stop();
        host.await(() -> dmr.getStatus() == DlnaDmrService.STOPPED, 5000);

        // An empty temporary file is given as the plug-in path while the plug-in class is taken
        // from the test classpath by name.
        File plugin = File.createTempFile("huey-plugin", ".apk");
        plugin.deleteOnExit();
        host.app.startService(new Intent(HueyStart.rendererExtras())
                .setComponent(new ComponentName(host.app, DlnaDmrService.class))
                .putExtra(DlnaDmrService.EXTRA_PLUGIN_APK_PATH, plugin.getPath())
                .putExtra(DlnaDmrService.EXTRA_PLUGIN_CLASS_NAME, ExampleAccessPlugin.class.getName()));
        host.run();
        dmr.start();
        assertTrue(host.await(() -> dmr.getStatus() == DlnaDmrService.RUNNING, 5000));
        ExampleAccessPlugin.ALLOWED.add("aa:bb:cc:00:00:03");
        // Only MACs in the plug-in's ALLOWED set are allowed; any other is denied.
        assertEquals(ClientInfo.ACCESS_MODE_ALLOWED, ShadowDlnaDmrJni.remoteAccess("aa:bb:cc:00:00:03", "127.0.0.9", 5000));
        assertEquals(ClientInfo.ACCESS_MODE_DENIED, ShadowDlnaDmrJni.remoteAccess("aa:bb:cc:00:00:02", "127.0.0.8", 5000));
        // The last access control point is the most recent caller, here the denied one, not the
        // allowed one.
        assertEquals("aa:bb:cc:00:00:02", dmr.getLastAccessControlPoint().getClientMacAddress());
        // The notice is awaited because it reaches the plug-in asynchronously after the access
        // call returns.
        assertTrue(host.await(() -> ExampleAccessPlugin.NOTICES.contains("aa:bb:cc:00:00:03:1"), 5000));

        assertEquals(0, dmr.setPluginProperty("HueyAccessLevel", "strict"));
        assertTrue(ExampleAccessPlugin.PROPERTIES.contains("HueyAccessLevel=strict"));
    }

    @Test
    public void stateVariablesAndProperties() throws Exception {
        startRenderer(HueyStart.rendererExtras());
        assertEquals(0, (int) done(ShadowDlnaDmrJni.remoteSetAVTransportURI(0, "http://127.0.0.1:8200/music/03.mp3",
                "", "audio/mpeg")));
        // The first state variable of AVTransport instance 0 is its transport URI, just set from
        // the network side.
        StateVar[] vars = dmr.getStateVariables(DlnaDmrService.SERVICE_ID_AV_TRANSPORT, 0);
        assertEquals("AVTransportURI", vars[0].getName());
        assertEquals("http://127.0.0.1:8200/music/03.mp3", vars[0].getValue());
        try {
            // RenderingControl has only instance 0 here, so instance 1 is refused with the exact
            // message checked below.
            dmr.getStateVariables(DlnaDmrService.SERVICE_ID_RENDERING_CONTROL, 1);
            fail("RenderingControl instance 1 was taken");
        } catch (IllegalArgumentException expected) {
            assertEquals("Invalid InstanceID", expected.getMessage());
        }
        assertEquals(0, dmr.setProperty("HueyDmrLogLevel", "2"));
        // Properties and the other setters are passed straight to the native side, so they are
        // read back from the shadow's recorded state.
        assertEquals("2", ShadowDlnaDmrJni.sDevice.properties.get("HueyDmrLogLevel"));
        dmr.setBmsLog("bms:1");
        assertEquals("bms:1", ShadowDlnaDmrJni.sBmsLog);
        dmr.setRVUContext(true);
        assertTrue(ShadowDlnaDmrJni.sRvuContext);
    }

    @Test
    public void remoteControllerDrivesTheAppsPlayer() throws Exception {
        startRenderer(HueyStart.rendererExtras());
        String uri = "http://127.0.0.1:8200/music/04.mp3";
        assertEquals(0, (int) done(ShadowDlnaDmrJni.remoteSetAVTransportURI(0, uri, "", "audio/mpeg")));
        ExamplePlayer player = ExamplePlayerService.player(0);
        assertEquals(uri, player.uri);
        assertEquals(0, (int) done(ShadowDlnaDmrJni.remotePlay(0, "1")));
        // The play request reaches the example player, and the renderer's TransportState follows
        // it.
        assertEquals(1, player.state());
        assertEquals("PLAYING", ShadowDlnaDmrJni.variable(0, 0, "TransportState"));
        assertEquals(0, (int) done(ShadowDlnaDmrJni.remoteSeek(0, 42000)));
        assertEquals(42000, (int) done(ShadowDlnaDmrJni.remoteGetPosition(0)));

        // Finishing the player from the app side sets CompletedURI to the played URI and the
        // transport back to STOPPED.
        player.finish();
        assertEquals(uri, ShadowDlnaDmrJni.variable(0, 0, "CompletedURI"));
        assertEquals("STOPPED", ShadowDlnaDmrJni.variable(0, 0, "TransportState"));

        AudioManager audio = (AudioManager) host.app.getSystemService(AudioManager.class);
        assertEquals(0, (int) done(ShadowDlnaDmrJni.remoteSetVolume(0, "Master", 50)));
        // The percentage is scaled to the stream's range with integer division: with a maximum of
        // 15, 15 * 50 / 100 gives 7.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 50 / 100,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The volume read back is the 50 that was set, not a value recomputed from the scaled
        // stream level.
        assertEquals(50, (int) done(ShadowDlnaDmrJni.remoteGetVolume(0, "Master")));
        // The level before muting is kept so that unmuting can be shown to restore it.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertEquals(0, (int) done(ShadowDlnaDmrJni.remoteSetMute(0, "Master", true)));
        assertTrue(done(ShadowDlnaDmrJni.remoteGetMute(0, "Master")));
        assertEquals(0, (int) done(ShadowDlnaDmrJni.remoteSetMute(0, "Master", false)));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void requestBroadcastReachesTheControllerOfItsInstance() throws Exception {
        // Instance 1 is set playing and instance 0 stopped, so a state of 1 in the response can
        // only come from instance 1.
        ExamplePlayerService.player(1).setDataSource("http://127.0.0.1:8200/music/07.mp3", "");
        ExamplePlayerService.player(1).play();
        ExamplePlayerService.player(0).stop();
        host.app.registerReceiver(new ExamplePlayerService.Receiver(), new IntentFilter(DmrController.ACTION_REQUEST));
        // a request without a command is ignored
        host.app.sendBroadcast(new Intent(DmrController.ACTION_REQUEST));
        // The instance and transaction ids are longs, and the response must echo both.
        host.app.sendBroadcast(new Intent(DmrController.ACTION_REQUEST)
                .putExtra(DmrController.EXTRA_COMMAND, "getState")
                .putExtra(DmrController.EXTRA_INSTANCE_ID, 1L)
                .putExtra(DmrController.EXTRA_TRANSACTION_ID, 7L));
        // Runs the pending work so the receiver handles the requests before the response is looked
        // up.
        host.run();
        Intent response = host.broadcast(DmrController.ACTION_RESPONSE, DmrController.EXTRA_COMMAND, "getState");
        assertEquals(7L, response.getLongExtra(DmrController.EXTRA_TRANSACTION_ID, 0));
        assertEquals(1L, response.getLongExtra(DmrController.EXTRA_INSTANCE_ID, 0));
        assertEquals(1, response.getIntExtra(DmrController.EXTRA_STATE, -1));
    }

    @Test
    public void wifiDisplayReportsBecomeBroadcasts() throws Exception {
        startRenderer(HueyStart.rendererExtras());
        assertTrue(ShadowWfdJni.isRunning());
        // These calls stand for reports from a Wi-Fi Display source; each becomes a broadcast that
        // is found by its source ID or IP address.
        ShadowWfdJni.sourceRegister("WFD", "wfd-1", "Tablet", "02:00:00:00:00:01", "02:00:00:00:00:02", "0x11");
        ShadowWfdJni.sourceConnect("WFD", "wfd-1", "6", "DIRECT-tv");
        ShadowDlnaDmrJni.sourceSeamlessStart("127.0.0.10", "Tablet", "7236", "1", "0", "2");
        ShadowDlnaDmrJni.sourceConnectionInfo("127.0.0.10", "2");
        host.run();
        Intent ndb = host.broadcast(WfdService.SONY_NDB_REGIST_ACTION, WfdService.ID, "wfd-1");
        assertEquals("Tablet", ndb.getStringExtra(WfdService.P2P_DEVICE_NAME));
        assertEquals("02:00:00:00:00:01", ndb.getStringExtra(WfdService.DEVICE_ADDRESS));
        assertEquals("6", host.broadcast(WfdService.SONY_GO_CHANNEL_ACTION, WfdService.ID, "wfd-1")
                .getStringExtra(WfdService.GO_CHANNEL));
        assertEquals("7236", host.broadcast(DlnaDmrService.SONY_SOURCE_DEVICEINFO_ACTION,
                DlnaDmrService.IP_ADDRESS, "127.0.0.10").getStringExtra(DlnaDmrService.RTSP_PORT));
        assertEquals("2", host.broadcast(DlnaDmrService.SONY_DEVICE_CONNECTIONINFO_ACTION,
                DlnaDmrService.CLIENT_IP_ADDRESS, "127.0.0.10").getStringExtra(DlnaDmrService.SEAMLESS_SWITCHING_MODE));
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // With Wi-Fi disconnected there is no Wi-Fi info to report, so null is returned.
        assertNull(ShadowDlnaDmrJni.wifiInfo());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) host.app.getSystemService(WifiManager.class);
        // Once connected, the BSSID reported to the native side matches the one from WifiManager.
        assertEquals(wifi.getConnectionInfo().getBSSID(), ShadowDlnaDmrJni.wifiInfo().getBSSID());
    }
}
