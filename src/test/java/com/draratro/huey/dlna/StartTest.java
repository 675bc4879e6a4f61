/*
 * Starts each service the way the platform would, by broadcast or by start-and-bind with the
 * extras HueyStart builds, and checks each against its status broadcasts and native state. setUp
 * fills the network and listens for the four status actions, which status then polls for with a 10
 * s limit. The control point is started by the boot broadcast and stopped by the shutdown
 * broadcast; the renderer, media server and IRCC-IP device are each started, stopped and torn down
 * within their own test so no service or status thread carries over.
 */
package com.draratro.huey.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each part started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AndroidHost host;

    @Before
    public void setUp() {
        HueyStart.fillNetwork();
        host = new AndroidHost();
        host.listen(UpnpServiceCp.UPNP_CP_ON_START_ACTION, DlnaDmrService.DMR_STATUS_CHANGED_ACTION,
                DlnaDmsService.DMS_STATUS_CHANGED_ACTION, IrccipService.IRCCIPDEVICE_STATUS_CHANGED_ACTION);
    }

    private boolean status(String action, String extra, String value) throws Exception {
        // Waits until a broadcast of the action is recorded whose extra has the given value, or up
        // to 10 s.
        return host.await(() -> host.broadcast(action, extra, value) != null, 10000);
    }

    @Test
    public void bootStartsTheControlPointAndShutdownStopsIt() throws Exception {
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(status(UpnpServiceCp.UPNP_CP_ON_START_ACTION, UpnpServiceCp.EXTRA_ON_START_STATUS,
                UpnpServiceCp.ON_START_FINISHED));
        SharedPreferences prefs = host.app.getSharedPreferences("UpnpServiceCp", Context.MODE_PRIVATE);
        // The interface list is both kept in the control point's preferences and passed to the
        // native settings as nwInterface.
        assertEquals("eth0,p2p1,wlan0", prefs.getString(UpnpServiceCp.NETWORK_INTERFACE, null));
        assertEquals("eth0,p2p1,wlan0", ShadowDlnaJni.sSettings.get("nwInterface"));
        assertTrue(ShadowDlnaJni.isRunning());
        assertTrue(ShadowWfdJni.isRunning());
        // a bind, StartUpnpServiceCp's or an app's, does not start the control point again
        host.clearBroadcasts();
        assertNotNull(HueyStart.bind(host, new Intent(host.app, UpnpServiceCp.class)));
        // The broadcast is looked for with no extra to match, and none is expected within 1000 ms.
        assertFalse(host.await(() -> host.broadcast(UpnpServiceCp.UPNP_CP_ON_START_ACTION, null, null) != null, 1000));

        host.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        assertTrue(host.await(() -> !ShadowDlnaJni.isRunning() && !ShadowWfdJni.isRunning(), 10000));
    }

    @Test
    public void rendererRunsAndStopsWithWifiDisplay() throws Exception {
        IDlnaDmrService dmr = IDlnaDmrService.Stub.asInterface(
                HueyStart.startAndBind(host, DlnaDmrService.class, HueyStart.rendererExtras()));
        // The name is read before start and comes from the extras given at start-up.
        assertEquals("Huey Renderer", dmr.getFN());
        dmr.start();
        assertTrue(status(DlnaDmrService.DMR_STATUS_CHANGED_ACTION, DlnaDmrService.EXTRA_DMR_STATUS, "RUNNING"));
        assertEquals(DlnaDmrService.RUNNING, dmr.getStatus());
        assertTrue(ShadowWfdJni.isRunning());

        dmr.stop();
        assertTrue(status(DlnaDmrService.DMR_STATUS_CHANGED_ACTION, DlnaDmrService.EXTRA_DMR_STATUS, "STOPPED"));
        assertEquals(DlnaDmrService.STOPPED, dmr.getStatus());
        // Wi-Fi Display stops after the renderer reports STOPPED, so this is polled.
        assertTrue(host.await(() -> !ShadowWfdJni.isRunning(), 5000));
        // destroyed, the renderer service ends its status thread before the next test
        HueyStart.destroy(host, DlnaDmrService.class);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rendererWithoutPluginPathIsRefused() throws Exception {
        Intent extras = HueyStart.rendererExtras();
        // Without the plug-in library path the service start is refused with
        // IllegalArgumentException.
        extras.removeExtra(DlnaDmrService.EXTRA_PLUGIN_SO_PATH);
        HueyStart.startAndBind(host, DlnaDmrService.class, extras);
    }

    @Test
    public void mediaServerRunsAndStops() throws Exception {
        IDlnaDmsService dms = IDlnaDmsService.Stub.asInterface(
                HueyStart.startAndBind(host, DlnaDmsService.class, HueyStart.serverExtras()));
        // A status broadcast with any value is awaited so the service is up before start is
        // called.
        assertTrue(status(DlnaDmsService.DMS_STATUS_CHANGED_ACTION, null, null));
        dms.start();
        assertTrue(status(DlnaDmsService.DMS_STATUS_CHANGED_ACTION, DlnaDmsService.EXTRA_DMS_STATUS, "RUNNING"));
        assertEquals("Huey Server", dms.getFN());
        // The earlier status broadcasts are cleared so the STOPPED one awaited next can only come
        // from stop and not from start-up.
        host.clearBroadcasts();
        dms.stop();
        assertTrue(status(DlnaDmsService.DMS_STATUS_CHANGED_ACTION, DlnaDmsService.EXTRA_DMS_STATUS, "STOPPED"));
        HueyStart.stopServer(host);
    }

    @Test
    public void irccipDeviceRunsAndStops() throws Exception {
        IIrccipService ircc = IIrccipService.Stub.asInterface(
                HueyStart.startAndBind(host, IrccipService.class, HueyStart.irccipExtras()));
        // 0 is expected for the plug-in info before start.
        assertEquals(0, ircc.GetPluginInfo());
        ircc.start();
        assertTrue(status(IrccipService.IRCCIPDEVICE_STATUS_CHANGED_ACTION, IrccipService.EXTRA_IRCCIPDEVICE_STATUS,
                "RUNNING"));
        assertEquals(IrccipService.RUNNING, ircc.getStatus());
        // Cleared for the same reason as in the server test: only a STOPPED broadcast sent after
        // stop must pass.
        host.clearBroadcasts();
        ircc.stop();
        assertTrue(status(IrccipService.IRCCIPDEVICE_STATUS_CHANGED_ACTION, IrccipService.EXTRA_IRCCIPDEVICE_STATUS,
                "STOPPED"));
        assertFalse(ircc.getStatus() == IrccipService.RUNNING);
        // destroyed, the IRCC-IP service ends its status thread before the next test
        HueyStart.destroy(host, IrccipService.class);
    }
}
