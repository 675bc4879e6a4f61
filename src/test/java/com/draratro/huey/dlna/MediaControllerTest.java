/*
 * Drives a remote renderer once the control point lists both seeded devices. `DlnaDmcAvt` handles
 * transport and `DlnaDmcRc` handles volume, mute and presets. `DlnaDmcPlayer` gives a
 * MediaPlayer-like flow with completion and change listeners, and raw SOAP actions go through the
 * binder. Playback time is moved by `advance`, so positions and track switches follow from the
 * milliseconds passed, and listener callbacks are then awaited. Failures come back as the
 * `ShadowDlnaDmcJni` error constants.
 */
package com.draratro.huey.dlna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DlnaDmcAvt, DlnaDmcRc, DlnaDmcPlayer and SOAP actions on a remote renderer. */
@RunWith(RobolectricTestRunner.class)
public class MediaControllerTest {

    private AndroidHost host;
    private IUpnpServiceCp cp;

    @Before
    public void setUp() throws Exception {
        HueyStart.fillNetwork();
        host = new AndroidHost();
        cp = HueyStart.bootControlPoint(host);
        // Two devices are needed: the renderer to control and the server whose items the player
        // loads.
        host.await(() -> host.app.getContentResolver().query(UpnpServiceCp.CONTENT_URI, null, null, null, null)
                .getCount() == 2, 10000);
    }

    @After
    public void tearDown() throws Exception {
        HueyStart.shutdown(host);
    }

    /**
     * Runs main-looper tasks due in the next `ms` milliseconds; the renderer positions read
     * afterwards move by the same amount.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void transportIsDrivenAndReadBack() throws Exception {
        DlnaDmcAvt avt = DlnaDmcAvt.create(host.app, cp, HueyStart.DMR_UDN);
        // `create` returns null for a UDN the control point does not know.
        assertNull(DlnaDmcAvt.create(host.app, cp, "uuid:nobody"));
        String uri = "http://127.0.0.1:8200/music/05.mp3";
        // Play before any URI is set fails with `NO_CONTENTS`.
        assertEquals(ShadowDlnaDmcJni.NO_CONTENTS, avt.play("1"));
        assertEquals(0, avt.setAVTransportURI(uri, ""));
        assertEquals(uri, avt.getMediaInfo().getCurrentUri());
        // A duration of 0:03:05 is 185000 ms, the end used below to time the switch to track 06.
        assertEquals("0:03:05", avt.getMediaInfo().getMediaDuration());
        assertEquals(TransportInfo.TRANSPORT_STATE_STOPPED, avt.getTransportInfo().getState());

        assertEquals(0, avt.play("1"));
        // 10000 ms of looper time gives a relative time of 0:00:10.
        advance(10000);
        assertEquals("0:00:10", avt.getPositionInfo().getRelTime());
        assertEquals(0, avt.pause());
        assertArrayEquals(new String[] {"Play", "Stop", "Seek"}, avt.getCurrentTransportActions());
        assertEquals(0, avt.seek(DlnaDmcJni.SEEK_UNIT_REL_TIME, "0:01:00"));
        assertEquals("0:01:00", avt.getPositionInfo().getRelTime());
        // 0:09:00 lies past the 0:03:05 end, so the seek is refused and its message is kept for
        // `getLastErrorMsg`.
        assertEquals(ShadowDlnaDmcJni.ILLEGAL_SEEK_TARGET, avt.seek(DlnaDmcJni.SEEK_UNIT_REL_TIME, "0:09:00"));
        assertEquals("Illegal seek target", avt.getLastErrorMsg());
        // With no next URI queued, Next fails with `TRANSITION_NOT_AVAILABLE`.
        assertEquals(ShadowDlnaDmcJni.TRANSITION_NOT_AVAILABLE, avt.next());
        assertEquals(0, avt.setPlayMode("REPEAT_ALL"));
        assertEquals("REPEAT_ALL", avt.getTransportSettings().getPlayMode());
        assertEquals(ShadowDlnaDmcJni.PLAY_MODE_NOT_SUPPORTED, avt.setPlayMode("BACKWARDS"));
        assertArrayEquals(new String[] {"NETWORK", "HDD"}, avt.getDeviceCapabilities().getPlayMedia());
        assertArrayEquals(new String[] {"NOT_IMPLEMENTED"}, avt.getDeviceCapabilities().getRecQualityModes());

        assertEquals(0, avt.setNextAVTransportURI("http://127.0.0.1:8200/music/06.mp3", ""));
        assertEquals(0, avt.play("1"));
        // Play resumes at 0:01:00 (60000 ms). Adding 125000 reaches the 185000 ms end, and 1000
        // more plays into track 06, which reads 0:00:01.
        advance(125000 + 1000);
        assertEquals("http://127.0.0.1:8200/music/06.mp3", avt.getMediaInfo().getCurrentUri());
        assertEquals("0:00:01", avt.getPositionInfo().getRelTime());
        assertEquals(0, avt.stop());
        assertEquals(TransportInfo.TRANSPORT_STATE_STOPPED, avt.getTransportInfo().getState());
    }

    @Test
    public void renderingControlVolumeAndMute() throws Exception {
        DlnaDmcRc rc = DlnaDmcRc.create(host.app, cp, HueyStart.DMR_UDN);
        // 20 is the starting volume and also what factory defaults restore.
        assertEquals(20, rc.getVolume("Master"));
        assertEquals(0, rc.setVolume("Master", 35));
        assertEquals(35, rc.getVolume("Master"));
        // 101 is rejected with `OUT_OF_RANGE`, and the volume stays at 35.
        assertEquals(ShadowDlnaDmcJni.OUT_OF_RANGE, rc.setVolume("Master", 101));
        assertEquals(35, rc.getVolume("Master"));
        // -256 * 6 = -1536 is written and read back unchanged.
        assertEquals(0, rc.setVolumeDB("Master", -256 * 6));
        assertEquals(-256 * 6, rc.getVolumeDB("Master"));
        assertEquals(0, rc.setMute("Master", true));
        assertEquals(1, rc.getMute("Master"));
        assertArrayEquals(new String[] {PresetNameList.FACTORY_DEFAULTS, "InstallationDefaults"},
                rc.listPreset().getNameList());
        // Factory defaults put the volume back to 20 and clear mute.
        assertEquals(0, rc.selectPreset(PresetNameList.FACTORY_DEFAULTS));
        assertEquals(20, rc.getVolume("Master"));
        assertEquals(0, rc.getMute("Master"));
    }

    @Test
    public void playerPlaysTheResourceTheRendererAcceptsThenTheNextOne() throws Exception {
        DlnaDmcPlayer player = DlnaDmcPlayer.create(host.app, cp, HueyStart.DMR_UDN);
        assertNotNull(player);
        final int[] completions = new int[1];
        // Single-element arrays let the lambdas count callbacks.
        player.setOnCompletionListener(mp -> completions[0]++);

        Cursor item = host.app.getContentResolver().query(DlnaCdsStore.getMetadataUri(HueyStart.DMS_UDN, "1/1"),
                null, null, null, null);
        item.moveToFirst();
        // `setDataSource` reads the resources of the cursor's current row, so the cursor must
        // already be on a row.
        assertEquals(0, player.setDataSource(host.app, item));
        item.close();
        // the renderer takes MP3, not LPCM
        assertEquals("http://127.0.0.1:8200/music/01.mp3", player.getMediaInfo().getCurrentUri());

        player.start();
        assertTrue(player.isPlaying());
        advance(30000);
        // `parseTime` turns the relative time string back into 30000 ms; this track's duration is
        // 181000 ms.
        assertEquals(30000, DlnaDmcPlayer.parseTime(player.getCurrentPosition().getRelTime()));
        assertEquals(181000, player.getDuration());

        final int[] changes = new int[1];
        player.setOnChangeListener(mp -> changes[0]++);
        Cursor next = host.app.getContentResolver().query(DlnaCdsStore.getMetadataUri(HueyStart.DMS_UDN, "1/2"),
                null, null, null, null);
        next.moveToFirst();
        assertEquals(0, player.setNextDataSource(host.app, next));
        next.close();
        // 30000 + 152000 = 182000 ms passes the 181000 ms end. The player moves to 02 and fires a
        // change, not a completion.
        advance(152000);
        assertTrue(host.await(() -> changes[0] == 1, 10000));
        assertEquals("http://127.0.0.1:8200/music/02.mp3", player.getMediaInfo().getCurrentUri());
        assertEquals(0, completions[0]);

        // With nothing queued after track 02, running past its end fires the completion listener
        // once.
        advance(183000);
        assertTrue(host.await(() -> completions[0] == 1, 10000));

        // a finished player plays again, here an item named by its URI
        assertTrue(host.await(() -> !player.isPlaying(), 10000));
        // A finished player accepts a new source, here the metadata URI string resolved through a
        // `ContentResolver`.
        assertEquals(0, player.setDataSource(host.app, host.app.getContentResolver(),
                DlnaCdsStore.getMetadataUri(HueyStart.DMS_UDN, "1/1").toString()));
        player.start();
        advance(178000);
        assertTrue(host.await(() -> completions[0] == 2, 10000));
        player.release();
    }

    @Test
    public void playerStartsTheNextTrackOnARendererWithoutSetNext() throws Exception {
        // Removing `SetNextAVTransportURI` from the renderer's AVTransport means the player must
        // start 02 itself when 01 ends. The change count and `isPlaying` show that it did.
        HueyNetwork.get(HueyStart.DMR_UDN).service("AVTransport").actions.remove("SetNextAVTransportURI");
        DlnaDmcPlayer player = DlnaDmcPlayer.create(host.app, cp, HueyStart.DMR_UDN);
        final int[] changes = new int[1];
        final int[] completions = new int[1];
        player.setOnChangeListener(mp -> changes[0]++);
        player.setOnCompletionListener(mp -> completions[0]++);
        player.setDataSource(host.app, "http://127.0.0.1:8200/music/01.mp3", "");
        player.start();
        player.setNextDataSource(host.app, "http://127.0.0.1:8200/music/02.mp3", "");
        advance(178000);
        assertTrue(host.await(() -> changes[0] == 1, 10000));
        assertEquals("http://127.0.0.1:8200/music/02.mp3", player.getMediaInfo().getCurrentUri());
        assertTrue(player.isPlaying());
        advance(183000);
        assertTrue(host.await(() -> completions[0] == 1, 10000));
        player.release();
    }

    @Test
    public void soapActionOnAService() throws Exception {
        // through the Parcel proxy that an app in another process gets
        final IBinder service = cp.asBinder();
        // `queryLocalInterface` returning null makes `Stub.asInterface` build the Parcel proxy.
        // `onTransact` forwards each call to the real service, so arguments are marshalled and
        // read back.
        IUpnpServiceCp remote = IUpnpServiceCp.Stub.asInterface(new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        });
        // Names and values are parallel arrays. Afterwards the renderer's Volume variable reads
        // 44.
        assertEquals(0, remote.callSoapAction(HueyStart.DMR_UDN, "urn:schemas-upnp-org:service:RenderingControl:1",
                "SetVolume", new String[] {"InstanceID", "Channel", "DesiredVolume"}, new String[] {"0", "Master", "44"}));
        assertEquals("44", HueyNetwork.get(HueyStart.DMR_UDN).services.get("RenderingControl").variables.get("Volume"));
        // An action the service lacks returns `INVALID_ACTION`, which `getLastError` then reports
        // for that UDN.
        assertEquals(ShadowDlnaDmcJni.INVALID_ACTION, cp.callSoapAction(HueyStart.DMR_UDN,
                "urn:schemas-upnp-org:service:RenderingControl:1", "Explode", new String[0], new String[0]));
        assertEquals(ShadowDlnaDmcJni.INVALID_ACTION, cp.getLastError(HueyStart.DMR_UDN));
    }
}
