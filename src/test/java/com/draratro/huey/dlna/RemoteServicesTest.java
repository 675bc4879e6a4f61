/*
 * Drives the control point's remote-service calls end to end against the simulated network that
 * HueyStart fills and HueyNetwork changes: event subscription, Remote UI lookup, energy management
 * and server diagnosis. Each test boots a fresh control point through an AndroidHost in setUp and
 * shuts it down in tearDown, so devices added with HueyNetwork.add in one test are not relied on
 * by another. Asynchronous results are read by polling through host.await with a time limit, not
 * by blocking on the calls.
 */
package com.draratro.huey.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.draratro.huey.dlna.util.EmsInterfaceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GENA, Remote UI, energy management and server diagnostics through the binder. */
@RunWith(RobolectricTestRunner.class)
public class RemoteServicesTest {

    private AndroidHost host;
    private IUpnpServiceCp cp;

    @Before
    public void setUp() throws Exception {
        HueyStart.fillNetwork();
        host = new AndroidHost();
        // The diagnosis test later finds its done broadcasts with host.broadcast, so this action
        // is passed to listen before the control point is booted.
        host.listen(UpnpServiceCp.DMS_DIAGNOSTICS_DONE);
        cp = HueyStart.bootControlPoint(host);
    }

    @After
    public void tearDown() throws Exception {
        HueyStart.shutdown(host);
    }

    @Test
    public void stateChangeOfASubscribedServiceReachesTheListener() throws Exception {
        // The listener may be called off the test thread, so it adds under the list's lock while
        // the test only reads the size.
        final List<HueyGenaEvent> events = new ArrayList<HueyGenaEvent>();
        IHueyGenaEventListener listener = new IHueyGenaEventListener.Stub() {
            @Override
            public void onEvent(byte[] genaEvent) {
                synchronized (events) {
                    events.add(HueyGenaEvent.blob2HueyGenaEvent(genaEvent));
                }
            }
        };
        cp.registerGenaListener(listener);
        // A positive value is a subscription id; the same id is handed back to unsubscribe below.
        int sid = cp.subscribe(HueyStart.DMR_UDN, UpnpServiceCp.ST_SERVICE_AV_TRANSPORT + ":1");
        assertTrue(sid > 0);
        HueyNetwork.setVariable(HueyStart.DMR_UDN, "AVTransport", "TransportState", "PLAYING");
        // Two events are expected: the first carries the state present at subscription time, the
        // second the PLAYING change, which is why the change's sequence number is 1.
        assertTrue(host.await(() -> events.size() == 2, 5000));
        assertEquals("NO_MEDIA_PRESENT", events.get(0).mValue[0]);
        HueyGenaEvent change = events.get(1);
        assertEquals(HueyStart.DMR_UDN, change.mUdn);
        assertEquals(1, change.mSEQ);
        assertEquals(Arrays.asList("TransportState"), Arrays.asList(change.mName));
        assertEquals("PLAYING", change.mValue[0]);

        assertEquals(0, cp.unsubscribe(sid));
        HueyNetwork.setVariable(HueyStart.DMR_UDN, "AVTransport", "TransportState", "STOPPED");
        // The condition never holds, so this only lets 300 ms pass for a stray event to arrive;
        // the count staying at 2 shows that unsubscribe stopped delivery.
        host.await(() -> false, 300);
        assertEquals(2, events.size());
        // 0 is the failure result here, since a valid id is above zero; the renderer is subscribed
        // to a service it is not expected to carry.
        assertEquals(0, cp.subscribe(HueyStart.DMR_UDN, "urn:schemas-upnp-org:service:ContentDirectory:1"));
    }

    @Test
    public void remoteUisAreFilteredByTheDeviceProfile() throws Exception {
        HueyNetwork.Device rui = HueyNetwork.add("uuid:rui-1", "urn:schemas-upnp-org:device:RemoteUIServerDevice:1",
                "Guide Server", "127.0.0.5");
        rui.service("RemoteUIServer").action("GetCompatibleUIs", "SetUILifetime");
        rui.uis.add(new HTML5Ui("ui-1", "Guide", "Programme guide", 0, 0, new ArrayList<Icon>(),
                Arrays.asList(new Protocol("HTML5", "", new String[] {"http://127.0.0.5/guide"}))));
        rui.uis.add(new HTML5Ui("ui-2", "Shop", "Shop", 0, 0, new ArrayList<Icon>(),
                Arrays.asList(new Protocol("CE-HTML", "", new String[] {"http://127.0.0.5/shop"}))));
        // Discovery is asynchronous, so the test waits until the new device is known before
        // calling its actions.
        host.await(() -> cp.isExistDevice("uuid:rui-1"), 5000);

        // The profile lists only HTML5, so of the two UIs only ui-1 matches; ui-2 offers only
        // CE-HTML.
        byte[] profile = new DeviceProfile(1, Arrays.asList(new Protocol("HTML5", null, null))).toByteArray();
        List<HTML5Ui> uis = cp.getCompatableUIs("uuid:rui-1", profile, "*");
        assertEquals(1, uis.size());
        assertEquals("Guide", uis.get(0).getName());
        assertEquals("Programme guide", uis.get(0).getDescription());
        // A filter of "name" in place of "*" leaves the description out, so it comes back empty.
        assertEquals("", cp.getCompatableUIs("uuid:rui-1", profile, "name").get(0).getDescription());

        assertEquals(0, cp.setUILifeTime("uuid:rui-1", "ui-1", 60));
        assertEquals(60, cp.getCompatableUIs("uuid:rui-1", profile, "*").get(0).getLifeTime());
        // An id the server does not hold gives -1 and does not affect ui-1's lifetime.
        assertEquals(-1, cp.setUILifeTime("uuid:rui-1", "ui-9", 60));
    }

    @Test
    public void energyManagementSubscriptionLifecycle() throws Exception {
        HueyNetwork.Device tv = HueyNetwork.add("uuid:ems-1", "urn:schemas-upnp-org:device:Basic:1", "Bedroom TV",
                "127.0.0.6").describe("mac_address", "00:11:22:33:44:66");
        tv.service("EnergyManagement").action("GetInterfaceInfo", "ServiceSubscription");
        // The last value of EmsInterfaceType is used as the interface type; the MAC matches the
        // one in the device description.
        tv.energyInterfaces.add(new EmsNetworkInterface("eth0", "wired", "00:11:22:33:44:66",
                EmsInterfaceType.values().length - 1, 0, new EmsAssociatedIpAddresses("127.0.0.6", ""),
                "FFFFFFFFFFFF", 0, 10, 0));
        host.await(() -> cp.isExistDevice("uuid:ems-1"), 5000);

        EmsInterfaceInfo info = cp.getInterfaceInfo("uuid:ems-1");
        assertEquals("Bedroom TV", info.getNwIfInfoList().get(0).getFriendlyName());
        assertEquals("eth0", info.getNwIfInfoList().get(0).getNwIfList().get(0).getSystemName());
        // The server device has no interface info to give, so the result is null and not an empty
        // list.
        assertNull(cp.getInterfaceInfo(HueyStart.DMS_UDN));

        EmsSubscriptionResult sub = cp.serviceSubscription("uuid:ems-1", "EnergyManagement", "/ems", "PT10M");
        assertEquals("PT10M", sub.getDuration());
        assertEquals("PT30M", cp.serviceRenewal("uuid:ems-1", "PT30M", sub.getSubscriptionID()));
        assertEquals(0, cp.serviceRelease("uuid:ems-1", sub.getSubscriptionID()));
        // Releasing a subscription a second time gives -1, and renewing it afterwards gives null.
        assertEquals(-1, cp.serviceRelease("uuid:ems-1", sub.getSubscriptionID()));
        assertNull(cp.serviceRenewal("uuid:ems-1", "PT30M", sub.getSubscriptionID()));

        assertEquals(0, cp.sendWOPSignaling("uuid:ems-1", "FFFFFFFFFFFF", 0, 0));
        // The device is first marked offline so the assertion after sendWOL shows that the
        // wake-on-LAN call alone brought it online; it is sent to the eth0 MAC with port 9.
        HueyNetwork.setState("uuid:ems-1", UpnpServiceCp.DEVICE_STATE_OFFLINE);
        cp.sendWOL("eth0", "00:11:22:33:44:66", 9);
        assertEquals(UpnpServiceCp.DEVICE_STATE_ONLINE, HueyNetwork.get("uuid:ems-1").state);
    }

    @Test
    public void serverDiagnosisIsBroadcastWithItsListAndCanBeCancelled() throws Exception {
        cp.executeServerDiag();
        // The done broadcast is matched by its status extra, so a DIAG_SUCCESS result is told
        // apart from the DIAG_CANCELED one awaited below.
        assertTrue(host.await(() -> host.broadcast(UpnpServiceCp.DMS_DIAGNOSTICS_DONE,
                UpnpServiceCp.EXTRA_DMS_DIAG_STATUS, "DIAG_SUCCESS") != null, 5000));
        List<DeviceDiagMetadata> list = cp.getServerDiagList();
        assertEquals(1, list.size());
        assertEquals(HueyStart.DMS_UDN, list.get(0).getUdn());
        assertEquals(0, list.get(0).getResult());
        assertEquals(52323, list.get(0).getPortno());

        // The probe is lengthened so the second run is still going when isDiagRunning is polled
        // and cancelDiagnosis is called; the finally block restores 100 so later tests run with
        // the short probe.
        ShadowDlnaJni.sDiagProbeMs = 5000;
        try {
            cp.executeServerDiag();
            assertTrue(host.await(() -> cp.isDiagRunning(), 5000));
            cp.cancelDiagnosis();
            // The wait is longer than the 5000 ms probe, so the cancel broadcast arrives within it
            // even if cancellation waits for the probe to end.
            assertTrue(host.await(() -> host.broadcast(UpnpServiceCp.DMS_DIAGNOSTICS_DONE,
                    UpnpServiceCp.EXTRA_DMS_DIAG_STATUS, "DIAG_CANCELED") != null, 10000));
            cp.destroyAsynctask();
            assertTrue(!cp.isDiagRunning());
            // The cancelled run leaves the list at the one entry from the completed run.
            assertEquals(1, cp.getServerDiagList().size());
        } finally {
            ShadowDlnaJni.sDiagProbeMs = 100;
        }
    }
}
