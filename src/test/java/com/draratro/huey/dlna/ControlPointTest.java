/*
 * Checks the control point after `HueyStart` boots it on a filled network. Tests read the device
 * provider at `UpnpServiceCp.CONTENT_URI`, with a device type as the selection, and observe its
 * change notifications. They also drive M-SEARCH and offline removal through the binder.
 * Key-tagged Bundles sent through `Cursor.respond` fetch device details, delete CDS and DUX cache
 * files and issue control-point ioctls. A last test binds the renderer service and feeds it a
 * Wi-Fi failure broadcast. Discovery is asynchronous, so the query helper retries until the
 * expected row count appears.
 */
package com.draratro.huey.dlna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The device provider, M-SEARCH, device details, cache administration and binder calls. */
@RunWith(RobolectricTestRunner.class)
public class ControlPointTest {

    private AndroidHost host;
    /**
     * The binder returned by booting the control point; tests call it directly alongside the
     * provider.
     */
    private IUpnpServiceCp cp;

    @Before
    public void setUp() throws Exception {
        HueyStart.fillNetwork();
        host = new AndroidHost();
        cp = HueyStart.bootControlPoint(host);
    }

    @After
    public void tearDown() throws Exception {
        HueyStart.shutdown(host);
    }

    /**
     * Re-queries for up to 10 seconds until the wanted row count shows, then returns the cursor on
     * its first row. A null type lists every device, so a server plus a renderer gives 2.
     */
    private Cursor query(String type, int rows) throws Exception {
        final Cursor[] c = new Cursor[1];
        host.await(() -> {
            c[0] = host.app.getContentResolver().query(UpnpServiceCp.CONTENT_URI, null, type, null, null);
            return c[0].getCount() == rows;
        }, 10000);
        // The result of `await` is not checked, so this assert turns a timeout into a failure
        // showing the real count.
        assertEquals(rows, c[0].getCount());
        c[0].moveToFirst();
        return c[0];
    }

    private static String column(Cursor c, String name) {
        return c.getString(c.getColumnIndex(name));
    }

    @Test
    public void deviceListFiltersByTypeWithMetadataAndIcons() throws Exception {
        Cursor c = query(UpnpServiceCp.MEDIA_SERVER, 1);
        assertEquals("Living Room Server", column(c, UpnpServiceCp.FRIENDLY_NAME));
        assertEquals(HueyStart.DMS_UDN, column(c, UpnpServiceCp.UDN));
        assertEquals("Draratro", column(c, UpnpServiceCp.MANUFACTURER));
        assertEquals("127.0.0.1", column(c, UpnpServiceCp.HOST));
        assertEquals("1", column(c, UpnpServiceCp.DEVICE_STATE));
        assertEquals("0", column(c, UpnpServiceCp.CHILD_COUNT));
        // `CHILD_COUNT` holds the string 0 and is not null, so a device without embedded devices
        // still has a value.
        assertFalse(c.isNull(c.getColumnIndex(UpnpServiceCp.CHILD_COUNT)));
        // The icon list is stored as a blob and rebuilt by `IconList.blob2IconList`.
        IconList icons = IconList.blob2IconList(c.getBlob(c.getColumnIndex(UpnpServiceCp.ICONLIST)));
        assertEquals(1, icons.getCount());
        assertEquals("/icons/dms48.png", icons.getUrl(0));
        assertEquals(48, icons.getWidth(0));

        c = query(UpnpServiceCp.MEDIA_RENDERER, 1);
        assertEquals("Kitchen Speaker", column(c, UpnpServiceCp.FRIENDLY_NAME));

        // An array lets the anonymous observer set a flag that the polling lambda reads.
        final boolean[] changed = new boolean[1];
        host.app.getContentResolver().registerContentObserver(UpnpServiceCp.CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        // Adding a second server must fire a change on `CONTENT_URI`, after which the type query
        // counts two servers.
        HueyNetwork.add("uuid:dms-2", "urn:schemas-upnp-org:device:MediaServer:1", "Den Server", "127.0.0.3");
        assertTrue(host.await(() -> changed[0], 5000));
        assertEquals(2, query(UpnpServiceCp.MEDIA_SERVER, 2).getCount());
        // a fresh cursor stands before its first row
        Cursor servers = host.app.getContentResolver().query(UpnpServiceCp.CONTENT_URI, null,
                UpnpServiceCp.MEDIA_SERVER, null, null);
        int rows = 0;
        // `moveToNext` from the start position visits each row once, so two servers give two
        // passes.
        while (servers.moveToNext()) {
            rows++;
        }
        assertEquals(2, rows);
    }

    @Test
    public void silentDeviceIsFoundByMSearch() throws Exception {
        HueyNetwork.Device d = HueyNetwork.add("uuid:quiet-1", "urn:schemas-upnp-org:device:MediaServer:1",
                "Quiet Server", "127.0.0.4");
        // With `advertises` cleared, discovery alone does not list this server. The query still
        // counts one server, and `isExistDevice` is false.
        d.advertises = false;
        Cursor c = query(UpnpServiceCp.MEDIA_SERVER, 1);
        assertFalse(cp.isExistDevice("uuid:quiet-1"));

        Bundle ask = new Bundle();
        // `RESPOND_MSEARCH_UDN` asks the cursor to search for that one UDN. Afterwards the same
        // cursor counts two rows and the control point knows the device.
        ask.putString(UpnpServiceCp.RESPOND_MSEARCH_UDN, "uuid:quiet-1");
        c.respond(ask);
        assertEquals(2, c.getCount());
        assertTrue(cp.isExistDevice("uuid:quiet-1"));

        // a cleared list finds the renderer again on refresh
        cp.clearAndRefreshDmrList(2, "ssdp:all");
        // The helper's polling waits for the refresh to list the renderer again after the clear.
        assertEquals("Kitchen Speaker", column(query(UpnpServiceCp.MEDIA_RENDERER, 1), UpnpServiceCp.FRIENDLY_NAME));
    }

    @Test
    public void offlineDeviceIsMaskedAndRemoved() throws Exception {
        // Both devices are listed first. Marking the renderer offline hides it from the provider
        // while `isExistDevice` still reports it.
        query(null, 2);
        HueyNetwork.setState(HueyStart.DMR_UDN, UpnpServiceCp.DEVICE_STATE_OFFLINE);
        query(null, 1);
        assertTrue(cp.isExistDevice(HueyStart.DMR_UDN));
        // `removeOfflineDevice` forgets the offline renderer but keeps the online server.
        cp.removeOfflineDevice(HueyStart.DMR_UDN);
        assertFalse(cp.isExistDevice(HueyStart.DMR_UDN));
        cp.removeOfflineDevice(HueyStart.DMS_UDN);
        assertTrue(cp.isExistDevice(HueyStart.DMS_UDN));
    }

    /**
     * Builds a request keyed by the action, with the value typed by its class: `Integer`, `int[]`,
     * or `String` (null is put as a `String`). `EXTRAS_CURSOR_POSITION` 0 targets the cursor's
     * first row. Request and reply both get the app class loader so `StateVar` and `ProtocolInfo`
     * parcelables can be read back.
     */
    private static Bundle respond(Cursor c, String key, Object value) {
        Bundle b = new Bundle();
        if (value instanceof Integer) {
            b.putInt(key, (Integer) value);
        } else if (value instanceof int[]) {
            b.putIntArray(key, (int[]) value);
        } else {
            b.putString(key, (String) value);
        }
        b.putInt(UpnpServiceCp.EXTRAS_CURSOR_POSITION, 0);
        b.setClassLoader(StateVar.class.getClassLoader());
        Bundle r = c.respond(b);
        r.setClassLoader(StateVar.class.getClassLoader());
        return r;
    }

    @Test
    public void deviceDetailsThroughRespond() throws Exception {
        // Embedding a tuner in the server gives `RESPOND_GET_EMBEDDED_DEVICES` a device to return
        // at index 0.
        HueyNetwork.get(HueyStart.DMS_UDN).embed(new HueyNetwork.Device("uuid:tuner-1",
                "urn:schemas-upnp-org:device:Tuner:1", "Tuner", "127.0.0.1"));
        Cursor c = query(UpnpServiceCp.MEDIA_SERVER, 1);
        assertArrayEquals(new String[] {"dc:title", "upnp:class", "upnp:artist"}, UpnpServiceCp.getSearchCapabilities(c));
        assertArrayEquals(new String[] {"dc:title", "dc:date"}, UpnpServiceCp.getSortCapabilities(c));
        assertArrayEquals(new String[] {"Browse", "Search", "GetSystemUpdateID"},
                respond(c, UpnpServiceCp.RESPOND_GET_ACTIONS, UpnpServiceCp.SERVICE_CONTENT_DIRECTORY)
                        .getStringArray(UpnpServiceCp.RESPOND_GET_ACTIONS));
        // The `SystemUpdateID` 7 matches the value of the state variable checked below.
        assertEquals(7, respond(c, UpnpServiceCp.RESPOND_GET_SYSTEM_UPDATE_ID, HueyStart.DMS_UDN)
                .getInt(UpnpServiceCp.RESPOND_GET_SYSTEM_UPDATE_ID));
        assertEquals(2, respond(c, UpnpServiceCp.RESPOND_GET_SERVICES, null)
                .getStringArray(UpnpServiceCp.RESPOND_GET_SERVICES).length);
        android.os.Parcelable[] vars = respond(c, UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES,
                UpnpServiceCp.SERVICE_CONTENT_DIRECTORY).getParcelableArray(UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES);
        assertEquals("SystemUpdateID", ((StateVar) vars[0]).getName());
        assertEquals("7", ((StateVar) vars[0]).getValue());
        ProtocolInfo pi = respond(c, UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO, null)
                .getParcelable(UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO);
        assertEquals("http-get:*:audio/mpeg:*", pi.getSource()[0]);
        // The index array selects embedded device 0, and the reply carries its UDN.
        assertEquals("uuid:tuner-1", respond(c, UpnpServiceCp.RESPOND_GET_EMBEDDED_DEVICES, new int[] {0})
                .getString(UpnpServiceCp.UDN));

        // Stopping the control point returns 0; the status ioctl then reports the stop code.
        assertEquals(0, respond(c, UpnpServiceCp.RESPOND_IOCTL_CONTROL_POINT, UpnpServiceCp.IOCTL_STOP_CONTROL_POINT)
                .getInt(UpnpServiceCp.RESPOND_IOCTL_CONTROL_POINT));
        assertEquals(UpnpServiceCp.IOCTL_STOP_CONTROL_POINT, respond(c,
                UpnpServiceCp.RESPOND_IOCTL_GET_CONTROL_POINT_STATUS, 0).getInt(UpnpServiceCp.RESPOND_IOCTL_GET_CONTROL_POINT_STATUS));
    }

    @Test
    public void cacheClearDeletesTheServersDatabases() throws Exception {
        Cursor c = query(null, 2);
        // The database directory is found through a dummy name and created so the files below can
        // be made.
        File dir = host.app.getDatabasePath("_").getParentFile();
        dir.mkdirs();
        File mine = new File(dir, HueyStart.DMS_UDN + ".db");
        File other = new File(dir, "uuid:other.db");
        // A DUX cache file is the server UDN with a `dux:` prefix, so it is told apart from the
        // CDS cache of the same server.
        File dux = new File(dir, "dux:" + HueyStart.DMS_UDN + ".db");
        assertTrue(mine.createNewFile() && other.createNewFile() && dux.createNewFile());

        // `CLEAR_CDS_CACHE_OTHERS` deletes the other server's cache and keeps the named one.
        respond(c, UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_OTHERS, HueyStart.DMS_UDN);
        assertTrue(mine.exists());
        assertFalse(other.exists());
        // `CLEAR_CDS_CACHE_UDN` deletes the named server's CDS cache but not its DUX file; only
        // `CLEAR_DUX_CACHE_ALL` removes that.
        respond(c, UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_UDN, HueyStart.DMS_UDN);
        assertFalse(mine.exists());
        assertTrue(dux.exists());
        respond(c, UpnpServiceCp.RESPOND_CLEAR_DUX_CACHE_ALL, null);
        assertFalse(dux.exists());
    }

    @Test
    public void binderSettingsReachTheControlPoint() throws Exception {
        cp.setNwInterface("eth1");
        // The interface name reaches the settings recorded by `ShadowDlnaJni`.
        assertEquals("eth1", ShadowDlnaJni.sSettings.get("nwInterface"));
        assertEquals(0, cp.setProperty("HueyCpLogLevel", "3"));
        assertEquals("3", ShadowDlnaJni.sProperties.get("HueyCpLogLevel"));
        // A null property name returns -1, as does `getLastError` for an unknown UDN.
        assertEquals(-1, cp.setProperty(null, "3"));
        assertEquals(-1, cp.getLastError("uuid:nobody"));
        assertEquals("device not found", cp.getLastErrorMsg("uuid:nobody"));
    }

    @Test
    public void wifiFailureReachesTheRunningRenderer() throws Exception {
        IDlnaDmrService dmr = IDlnaDmrService.Stub.asInterface(
                HueyStart.startAndBind(host, DlnaDmrService.class, HueyStart.rendererExtras()));
        dmr.start();
        // The renderer must be `RUNNING` before the broadcast, or the failure would have no
        // running renderer to reach.
        host.await(() -> dmr.getStatus() == DlnaDmrService.RUNNING, 5000);
        int before = ShadowDlnaDmrJni.sWifiFailCount;
        // A failed, disconnected `NetworkInfo` of type 1, the Wi-Fi type, sent as a
        // network-state-change broadcast.
        NetworkInfo failed = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.FAILED, 1, 0, true,
                NetworkInfo.State.DISCONNECTED);
        host.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, failed));
        // `host.run` lets the queued broadcast be handled before the counter is read.
        host.run();
        // Exactly one Wi-Fi failure reached the renderer.
        assertEquals(before + 1, ShadowDlnaDmrJni.sWifiFailCount);
        dmr.stop();
        host.await(() -> dmr.getStatus() == DlnaDmrService.STOPPED, 5000);
        // destroyed, the renderer service ends its status thread before the next test
        HueyStart.destroy(host, DlnaDmrService.class);
    }
}
