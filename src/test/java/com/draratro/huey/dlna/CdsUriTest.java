/*
 * Checks that DlnaCdsStore URIs give back their UDN and object id unchanged, even when the id
 * holds a slash, a space or a plus, and that they carry the right option flags. It also checks
 * that HueyUriUtil builds local URIs for MediaStore rows and reads protocol info from them.
 */
package com.draratro.huey.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CDS URI builders and HueyUriUtil. */
@RunWith(RobolectricTestRunner.class)
public class CdsUriTest {

    @Test
    public void buildersRoundTripUdnAndEncodedId() {
        // The id holds "/", a space and "+", so the round trip shows they are encoded and decoded
        // without change.
        Uri uri = DlnaCdsStore.getObjectUriWithMaxCount("uuid:dms-1", "0/video 1+2", 25);
        assertEquals("uuid:dms-1", DlnaCdsStore.getUdnFromUri(uri));
        assertEquals("0/video 1+2", DlnaCdsStore.getIdFromUri(uri));
        assertEquals("25", uri.getQueryParameter(DlnaCdsStore.OPTION_MAX_COUNT));
        // An object URI with a max count also sets the wait and browse options.
        assertTrue(DlnaCdsStore.getOptionBoolean(uri, DlnaCdsStore.OPTION_WAIT_THREAD_TERMINATION));
        assertTrue(DlnaCdsStore.getOptionBoolean(uri, DlnaCdsStore.OPTION_BROWSE));

        Uri meta = DlnaCdsStore.getMetadataUri("uuid:dms-1", "7");
        assertTrue(DlnaCdsStore.getOptionBoolean(meta, DlnaCdsStore.OPTION_METADATA));
        // A metadata URI sets its own flag but not the search flag.
        assertFalse(DlnaCdsStore.getOptionBoolean(meta, DlnaCdsStore.OPTION_SEARCH));
        assertTrue(DlnaCdsStore.getOptionBoolean(DlnaCdsStore.getSearchUri("uuid:dms-1", "0"),
                DlnaCdsStore.OPTION_SEARCH));
    }

    @Test(expected = IllegalArgumentException.class)
    public void builderRefusesEmptyId() {
        // An empty id is refused with IllegalArgumentException.
        DlnaCdsStore.getObjectUri("uuid:dms-1", "");
    }

    @Test
    public void localUriCarriesItsProtocolInfo() {
        // Built for its MediaStoreProvider, so the insert below returns a row URI.
        AndroidHost host = new AndroidHost();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/a.mp3");
        v.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        Uri row = host.app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        // Looking a row up by id must give the same URI as building it from the path and MIME type
        // directly.
        Uri uri = HueyUriUtil.getLocalUri(host.app, "127.0.0.1", 8080, HueyUriUtil.MUSIC,
                (int) ContentUris.parseId(row));
        assertEquals(HueyUriUtil.getLocalUri("127.0.0.1", 8080, "/sdcard/Music/a.mp3", "audio/mpeg"), uri);
        assertEquals("http-get:audio/mpeg", HueyUriUtil.getProtocolInfoFromUri(uri.toString()));
        // A path not in the store gives null, and a URI that getLocalUri did not build gives no
        // protocol info.
        assertNull(HueyUriUtil.getLocalUri(host.app, "127.0.0.1", 8080, HueyUriUtil.MUSIC, "/sdcard/none.mp3"));
        assertNull(HueyUriUtil.getProtocolInfoFromUri("http://127.0.0.1/a.mp3"));
    }
}
