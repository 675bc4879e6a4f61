/*
 * Checks how ResSelectionUtil picks the resource, thumbnail and fields of one item row, and how
 * ResUtil builds protocol info for a local file. Each test builds a one-row cursor whose columns
 * follow the "res", "res@attribute" and "res-N" naming, so each resource's attributes sit in its
 * own columns. Selection tests all use the same region and flags, so only the resources differ
 * between them.
 */
package com.draratro.huey.dlna.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The best resource of an item row, and protocol info for a local file. */
@RunWith(RobolectricTestRunner.class)
public class ResSelectionTest {

    /**
     * The cursor is moved to its single row before it is handed over, so it stands on the row to
     * be read.
     */
    private static MatrixCursor row(String[] columns, Object... values) {
        MatrixCursor c = new MatrixCursor(columns);
        c.addRow(values);
        c.moveToFirst();
        return c;
    }

    @Test
    public void photoTakesTheLargeResourceAndTheThumbnail() {
        MatrixCursor c = row(new String[] {"dc:title", "res", "res@protocolInfo", "res@resolution",
                "res-1", "res-1@protocolInfo", "res-1@resolution"},
                "Beach",
                "http://127.0.0.1/tn.jpg", "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN;DLNA.ORG_CI=1", "160x120",
                "http://127.0.0.1/lrg.jpg", "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_CI=0", "1920x1080");
        // The JPEG_LRG resource is chosen as the resource and the JPEG_TN one as thumbnail, each
        // with its own resolution column.
        ResSelectionUtil sel = new ResSelectionUtil(c, ResSelectionUtil.REGION_CH, true, false, false);
        assertEquals("http://127.0.0.1/lrg.jpg", sel.getSelectedRes());
        assertEquals("image/jpeg", sel.getMimeType());
        assertEquals("1920x1080", sel.getResolution());
        assertEquals("http://127.0.0.1/tn.jpg", sel.getSelectedThumbnail());
        assertEquals("Beach", sel.getTitle());
    }

    @Test
    public void photoIsSelectedBesideAResourceWithoutContentFeatures() {
        MatrixCursor c = row(new String[] {"res", "res@protocolInfo", "res-1", "res-1@protocolInfo"},
                "http://127.0.0.1/a.jpg", "http-get:*:image/jpeg",
                "http://127.0.0.1/lrg.jpg", "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_CI=0");
        // The first resource's protocol info has no fourth field; the MIME type must still be
        // found.
        ResSelectionUtil sel = new ResSelectionUtil(c, ResSelectionUtil.REGION_CH, true, false, false);
        assertEquals("image/jpeg", sel.getMimeType());
    }

    @Test
    public void musicPrefersTheOriginalMp3() {
        MatrixCursor c = row(new String[] {"res", "res@protocolInfo", "res@duration",
                "res-1", "res-1@protocolInfo"},
                "http://127.0.0.1/a.lpcm", "http-get:*:audio/L16;rate=44100;channels=2:DLNA.ORG_PN=LPCM;DLNA.ORG_CI=1", "0:03:00",
                "http://127.0.0.1/a.mp3", "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_CI=0");
        // The MP3 resource with CI=0 is chosen over the LPCM one with CI=1, yet the duration comes
        // from "res", the only resource column that has one.
        ResSelectionUtil sel = new ResSelectionUtil(c, ResSelectionUtil.REGION_CH, true, false, false);
        assertEquals("http://127.0.0.1/a.mp3", sel.getSelectedRes());
        assertEquals("0:03:00", sel.getDuration());
    }

    @Test
    public void itemWithoutResourcesSelectsNothing() {
        // A row with no res columns leaves the selection null, not an empty string.
        ResSelectionUtil sel = new ResSelectionUtil(row(new String[] {"dc:title"}, "x"),
                ResSelectionUtil.REGION_CH, true, false, false);
        assertNull(sel.getSelectedRes());
    }

    @Test
    public void protocolInfoForLocalFiles() {
        // With no conversion indicator given, CI=0 is written; the audio case with a profile also
        // gets OP=01.
        assertEquals("http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0",
                ResUtil.generateProtocolInfo("audio/mpeg", "MP3", null));
        assertEquals("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_CI=0",
                ResUtil.generateProtocolInfo("image/jpeg", "JPEG_LRG", "0"));
        // Without a profile, the PN field is left out and OP=00 is written.
        assertEquals("http-get:*:audio/L16:DLNA.ORG_OP=00;DLNA.ORG_CI=1",
                ResUtil.generateProtocolInfo("audio/L16", null, "1"));
    }
}
