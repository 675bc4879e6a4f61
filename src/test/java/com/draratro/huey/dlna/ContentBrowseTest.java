/*
 * Checks the control point's content providers against the media server that HueyStart puts on the
 * simulated network. The checks cover a container's children paged in the background and then
 * cached, one object's metadata and DIDL, good and malformed searches, the DUX listing, and the
 * errors for an unknown server or object. Each test gets a fresh AndroidHost with a booted control
 * point, and setUp waits until the device list holds exactly one media server.
 */
package com.draratro.huey.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing, metadata, search and DUX through the content providers. */
@RunWith(RobolectricTestRunner.class)
public class ContentBrowseTest {

    private AndroidHost host;

    /**
     * The wait's result is not asserted: if no server appears within 10 seconds, setUp goes on and
     * the tests fail at their first query instead.
     */
    @Before
    public void setUp() throws Exception {
        HueyStart.fillNetwork();
        host = new AndroidHost();
        HueyStart.bootControlPoint(host);
        // the content providers find a server's host through the device list
        host.await(() -> host.app.getContentResolver().query(UpnpServiceCp.CONTENT_URI, null,
                UpnpServiceCp.MEDIA_SERVER, null, null).getCount() == 1, 10000);
    }

    @After
    public void tearDown() throws Exception {
        HueyStart.shutdown(host);
    }

    /**
     * Passes no projection and no selection arguments; for a server the providers can't find, the
     * result is null rather than a cursor.
     */
    private Cursor query(Uri uri, String selection) {
        return host.app.getContentResolver().query(uri, null, selection, null, null);
    }

    private static String column(Cursor c, String name) {
        return c.getString(c.getColumnIndex(name));
    }

    @Test
    public void childrenArePagedInTheBackgroundAndCached() throws Exception {
        Uri uri = DlnaCdsStore.getObjectUri(HueyStart.DMS_UDN, "1");
        // The total of 30 is read from the extras straight after the query, before the wait for
        // BROWSE_STATUS_FINISHED.
        final Cursor c = query(uri, null);
        assertEquals(30, c.getExtras().getInt(DlnaCdsStore.Cursor.EXTRA_TOTAL_MATCHES));
        assertTrue(host.await(() -> DlnaCdsStore.Cursor.BROWSE_STATUS_FINISHED.equals(
                c.getExtras().getString(DlnaCdsStore.Cursor.EXTRA_BROWSE_STATUS)), 10000));
        c.close();
        // The browse count after the first query is the baseline. The second query must leave it
        // unchanged, so its 30 rows come from the cache and not from new Browse calls.
        int browses = ShadowDlnaJni.sBrowseCalls;

        Cursor again = query(uri, null);
        assertEquals(30, again.getCount());
        assertEquals(browses, ShadowDlnaJni.sBrowseCalls);
        // Position 29 is the thirtieth and last row, so its title is Track 30 and its res-1 column
        // holds that track's URL.
        again.moveToPosition(29);
        assertEquals("Track 30", column(again, DlnaCdsStore.TITLE));
        assertEquals("http://127.0.0.1:8200/music/30.wav", column(again, "res-1"));
        assertEquals(0, again.getExtras().getInt(DlnaCdsStore.Cursor.EXTRA_ERROR_NUMBER));
        again.close();
        // the cached children are filtered by a selection, spaces as typed
        Cursor one = query(uri, "dc:title  =  'Track 30'");
        assertEquals(1, one.getCount());
        one.close();
    }

    @Test
    public void metadataOfOneObjectAndItsDidl() throws Exception {
        Cursor c = query(DlnaCdsStore.getMetadataUri(HueyStart.DMS_UDN, "2/1"), null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Beach", column(c, DlnaCdsStore.TITLE));
        assertEquals("1920x1080", column(c, DlnaCdsStore.RESOLUTION));
        Bundle ask = new Bundle();
        // A null value under the MetaDataURI key, passed to respond, brings the object's DIDL-Lite
        // back in the returned Bundle under the same key. The DIDL is the assert message, so a
        // failure shows it.
        ask.putStringArray("MetaDataURI", null);
        String didl = c.respond(ask).getString("MetaDataURI");
        assertTrue(didl, didl.contains("<dc:title>Beach</dc:title>"));
        assertTrue(didl, didl.contains("resolution=\"1920x1080\""));
        assertTrue(didl, didl.contains(">http://127.0.0.1:8200/photo/beach.jpg</res>"));
        c.close();
    }

    @Test
    public void searchFindsMatchingDescendants() throws Exception {
        Cursor c = query(DlnaCdsStore.getSearchUri(HueyStart.DMS_UDN, "0"),
                "upnp:class derivedfrom \"object.item.audioItem\" and upnp:artist = \"Ada\"");
        // Search rows arrive asynchronously, so the count is polled until it reaches the 15
        // matches.
        assertTrue(host.await(() -> c.getCount() == 15, 10000));
        c.moveToFirst();
        assertEquals("Ada", column(c, "upnp:artist"));
        c.close();

        Cursor bad = query(DlnaCdsStore.getSearchUri(HueyStart.DMS_UDN, "1"), "dc:title = ");
        // A criterion with no value yields an empty cursor, and the code sits in
        // EXTRA_BROWSE_ERROR, not in the EXTRA_ERROR_NUMBER the browse tests read.
        assertEquals(0, bad.getCount());
        assertEquals(ContentDirectory.INVALID_SEARCH_CRITERIA,
                bad.getExtras().getInt(DlnaCdsStore.Cursor.EXTRA_BROWSE_ERROR));
        bad.close();
    }

    /** Queries a container's DUX children again until the cursor holds count rows. */
    private Cursor duxChildren(String id, int count) throws Exception {
        final Uri uri = Uri.parse("content://com.draratro.huey.dlna.dux/" + HueyStart.DMS_UDN + "/" + id);
        // A one-element array lets the lambda swap in a fresh cursor. Each poll closes the
        // previous one first, so only the last cursor stays open, and the caller must close it.
        final Cursor[] c = {query(uri, null)};
        assertTrue(host.await(() -> {
            c[0].close();
            c[0] = query(uri, null);
            return c[0].getCount() == count;
        }, 10000));
        return c[0];
    }

    @Test
    public void duxBrowseListsTheChildren() throws Exception {
        Cursor c = duxChildren("1", 30);
        c.moveToFirst();
        assertEquals("Track 01", column(c, DlnaCdsStore.TITLE));
        assertEquals(30, c.getExtras().getInt(DlnaCdsStore.Cursor.EXTRA_TOTAL_MATCHES));
        c.close();
        // a container larger than one cursor window is read to its last row
        ContentDirectory cd = HueyNetwork.get(HueyStart.DMS_UDN).content();
        cd.add("3", "0", "Many", "object.container.storageFolder");
        for (int i = 1; i <= 520; i++) {
            cd.add("3/" + i, "3", "Item " + i, "object.item");
        }
        c = duxChildren("3", 520);
        // moveToPosition(519) is true only when a 520th row exists.
        assertTrue(c.moveToPosition(519));
        assertEquals("Item 520", column(c, DlnaCdsStore.TITLE));
        c.close();
    }

    @Test
    public void unknownServerOrObjectIsReported() throws Exception {
        // An unknown server gives no cursor at all, while an unknown object on a known server
        // gives an empty cursor with NO_SUCH_OBJECT in its extras.
        assertNull(query(DlnaCdsStore.getObjectUri("uuid:nobody", "0"), null));
        Cursor c = query(DlnaCdsStore.getObjectUri(HueyStart.DMS_UDN, "9"), null);
        assertEquals(0, c.getCount());
        assertEquals(ContentDirectory.NO_SUCH_OBJECT, c.getExtras().getInt(DlnaCdsStore.Cursor.EXTRA_ERROR_NUMBER));
        c.close();
    }
}
