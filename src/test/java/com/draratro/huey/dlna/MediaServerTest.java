/*
 * Tests the DLNA media server service and the IRCC-IP service through their binders, with
 * MediaStore seeded in setUp with five songs, three photos and two videos. ShadowDlnaDmsJni keeps
 * the server's identity, clients, properties and update id in memory. Its remoteBrowse*,
 * remoteSearch and remoteAccess methods call the callbacks the service registered, so each test
 * sees what a network client would get. setUp must bring the server to RUNNING first, because
 * those remote helpers throw otherwise. Access checks and plugin properties end up in
 * ExampleAccessPlugin's static collections, which the tests read.
 */
package com.draratro.huey.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.provider.MediaStore;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The media server answering from MediaStore, and the IRCC-IP device. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

    /**
     * With 5 as its third entry this path lists songs: 5 of them from setUp, and 6 once the
     * untitled song is added.
     */
    private static final int[] ALL_SONGS = {0, 0, 5, 0, 0, 0, 0};
    private AndroidHost host;
    /**
     * Binder of the media server, set in setUp and used until tearDown stops it.
     */
    private IDlnaDmsService dms;
    /**
     * An empty temporary file whose path both services get as the plugin APK; the plugin itself is
     * named by class.
     */
    private File plugin;

    /**
     * Inserts one external-audio MediaStore row. DATA is built from the title, and every song gets
     * the same MIME type, a 180000 ms duration and a fixed size.
     */
    private void song(String title, String artist, String album, int track) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        v.put(MediaStore.Audio.Media.ALBUM, album);
        v.put(MediaStore.Audio.Media.TRACK, track);
        v.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + title + ".mp3");
        v.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        v.put(MediaStore.Audio.Media.DURATION, 180000);
        v.put(MediaStore.Audio.Media.SIZE, 3000000);
        host.app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * taken is milliseconds since the epoch. bucket serves as both the bucket id and the number in
     * the bucket's display name, so bucket 1 is named Camera 1.
     */
    private void photo(String title, long taken, int bucket) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.TITLE, title);
        v.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/" + title + ".jpg");
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        v.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        v.put(MediaStore.Images.Media.BUCKET_ID, bucket);
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera " + bucket);
        v.put(MediaStore.Images.Media.SIZE, 2000000);
        host.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * Videos get no bucket fields; their folder shows only in DATA.
     */
    private void video(String title, long taken) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.TITLE, title);
        v.put(MediaStore.Video.Media.DATA, "/sdcard/Movies/" + title + ".mp4");
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        v.put(MediaStore.Video.Media.DATE_TAKEN, taken);
        v.put(MediaStore.Video.Media.DURATION, 60000);
        v.put(MediaStore.Video.Media.SIZE, 9000000);
        host.app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Before
    public void setUp() throws Exception {
        HueyNetwork.reset();
        host = new AndroidHost();
        // Listening starts before the service is started and bound, so the wait below can see its
        // status broadcast.
        host.listen(DlnaDmsService.DMS_STATUS_CHANGED_ACTION);
        song("Beta", "Ada", "First", 2);
        // Beta goes in before Alpha, yet offset 1 of all songs is Beta, so the page asserts below
        // see a sorted order and not insertion order.
        song("Alpha", "Ada", "First", 1);
        song("Gamma", "Ada", "Second", 1);
        song("Delta", "Bo", "Third", 1);
        song("Epsilon", "Bo", "Third", 2);
        // Capture times put Sea newest, Cat in the middle and Hill oldest; Sea and Hill share
        // bucket 1, and Cat is in bucket 2.
        photo("Sea", 1_700_000_000_000L, 1);
        photo("Hill", 1_600_000_000_000L, 1);
        photo("Cat", 1_650_000_000_000L, 2);
        video("Party", 1_690_000_000_000L);
        video("Trip", 1_680_000_000_000L);
        plugin = File.createTempFile("huey-dms-plugin", ".apk");
        plugin.deleteOnExit();
        dms = IDlnaDmsService.Stub.asInterface(HueyStart.startAndBind(host, DlnaDmsService.class,
                HueyStart.serverExtras().putExtra(DlnaDmsService.EXTRA_PLUGIN_APK_PATH, plugin.getPath())
                        .putExtra(DlnaDmsService.EXTRA_PLUGIN_CLASS_NAME, ExampleAccessPlugin.class.getName())));
        // Waits until a status broadcast is received before start is called. This wait's result is
        // not asserted, unlike the RUNNING check after start.
        host.await(() -> host.broadcast(DlnaDmsService.DMS_STATUS_CHANGED_ACTION, null, null) != null, 10000);
        dms.start();
        assertTrue(host.await(() -> dms.getStatus() == DlnaDmsService.RUNNING, 5000));
    }

    @After
    public void tearDown() throws Exception {
        dms.stop();
        // Waits up to 5 s for STOPPED, then stops the server through the host whether or not the
        // wait succeeded.
        host.await(() -> dms.getStatus() == DlnaDmsService.STOPPED, 5000);
        HueyStart.stopServer(host);
    }

    /**
     * Flattens a Parcelable to bytes, the form setCDSObject takes. marshall returns its own array,
     * so the Parcel can be recycled before returning.
     */
    private static byte[] blob(android.os.Parcelable p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        byte[] b = parcel.marshall();
        parcel.recycle();
        return b;
    }

    @Test
    public void identityClientsAndProperties() throws Exception {
        assertEquals("Huey Server", dms.getFN());
        // setFN answers 0 and the new name reads back at once; a new UDN is refused with -1.
        assertEquals(0, dms.setFN("Den Server"));
        assertEquals("Den Server", dms.getFN());
        assertEquals(-1, dms.setUDN("uuid:other"));
        dms.setRegMode(1);
        assertEquals(1, dms.getRegMode());

        // Media server clients go over the binder as byte blobs. After adding, the ALL count is 1
        // and the client is index 0 of the ALLOWED list; removing the same blob brings the count
        // back to 0.
        ClientInfo tv = new ClientInfo(ClientInfo.ACCESS_MODE_ALLOWED, "aa:bb:cc:00:01:01", "127.0.0.11", "TV", "");
        assertEquals(0, dms.addClient(tv.toByteArray()));
        assertEquals(1, dms.getClientCount(ClientInfo.ACCESS_MODE_ALL));
        assertEquals("TV", ClientInfo.blob2ClientInfo(dms.getClientInfo(ClientInfo.ACCESS_MODE_ALLOWED, 0)).getFriendlyName());
        assertEquals(0, dms.removeClient(tv.toByteArray()));
        assertEquals(0, dms.getClientCount(ClientInfo.ACCESS_MODE_ALL));

        assertEquals(0, dms.setProperty("HueyDmsLogLevel", "1"));
        // setProperty reaches the native device's property map under the same key.
        assertEquals("1", ShadowDlnaDmsJni.sDevice.properties.get("HueyDmsLogLevel"));
        assertEquals(0, dms.setPluginProperty("HueyShare", "music"));
        assertTrue(ExampleAccessPlugin.PROPERTIES.contains("HueyShare=music"));
        // setCDSObject in the shadow stores the object and adds one to the update id, so the id
        // rises by exactly one.
        int before = ShadowDlnaDmsJni.updateId();
        assertEquals(0, dms.setCDSObject(blob(new CdsInfo("v/rec", "Recordings"))));
        assertEquals("Recordings", ShadowDlnaDmsJni.sCdsObject.getTitle());
        assertEquals(before + 1, ShadowDlnaDmsJni.updateId());
    }

    @Test
    public void mediaStoreChangeBumpsTheUpdateId() throws Exception {
        // Inserting a song is a MediaStore change that must end in a native update call raising
        // the id. The bump is asynchronous, so it is polled for up to 5 s.
        final int before = ShadowDlnaDmsJni.updateId();
        song("Zeta", "Bo", "Third", 3);
        assertTrue(host.await(() -> ShadowDlnaDmsJni.updateId() > before, 5000));
    }

    @Test
    public void remoteBrowseOfTheVideoMusicAndPhotoTrees() throws Exception {
        photo("Dog", 1_650_000_000_000L, 2); // taken at the same instant as Cat
        // Adds three named genres, so the genre view totals 3 before any song is a member.
        for (String name : new String[] {"Jazz", "Pop", "Rock"}) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Audio.Genres.NAME, name);
            host.app.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, v);
        }
        // Both videos are listed. Party's bucket name is Movies, the folder in its DATA path,
        // since video() sets no bucket name.
        HueyVideoBrowseResult videos = ShadowDlnaDmsJni.remoteBrowseVideo(new int[] {0, 0, 4, 0, 0, 0, 0}, 0, 10);
        assertEquals(2, videos.getTotalMatches());
        assertEquals("Party", videos.getHueyObjects()[0].getTitle());
        assertEquals("Movies", videos.getHueyObjects()[0].getBucketDisplayName());

        // Start 1 and count 2 give a page of two rows, while the total stays 5, the size of the
        // whole list.
        HueyMusicBrowseResult songs = ShadowDlnaDmsJni.remoteBrowseMusic(ALL_SONGS, 1, 2);
        assertEquals(5, songs.getTotalMatches());
        assertEquals(2, songs.getHueyObjects().length);
        assertEquals("Beta", songs.getHueyObjects()[0].getTitle());

        // The artist view lists Ada and Bo. Ada's media id then goes into the fourth entry to list
        // her two albums, with First leading.
        HueyMusicBrowseResult artists = ShadowDlnaDmsJni.remoteBrowseMusic(new int[] {0, 0, 2, 0, 0, 0, 0}, 0, 10);
        assertEquals(2, artists.getTotalMatches());
        assertEquals("Ada", artists.getHueyObjects()[0].getTitle());
        int ada = artists.getHueyObjects()[0].getMediaId();
        HueyMusicBrowseResult albums = ShadowDlnaDmsJni.remoteBrowseMusic(new int[] {0, 0, 2, ada, 0, 0, 0}, 0, 10);
        assertEquals(2, albums.getTotalMatches());
        assertEquals("First", albums.getHueyObjects()[0].getTitle());
        // A count of 2 cuts the page to two genres, while the total still reports all three.
        HueyMusicBrowseResult genres = ShadowDlnaDmsJni.remoteBrowseMusic(new int[] {0, 0, 4, 0, 0, 0, 0}, 0, 2);
        assertEquals(2, genres.getHueyObjects().length);
        assertEquals(3, genres.getTotalMatches());
        // every song is Pop: the genre's artists are paged as artists, not as songs
        Cursor c = host.app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID}, null, null, null);
        // Each song row becomes a member of genre 2 through the members URI of the external
        // volume.
        while (c.moveToNext()) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Audio.Genres.Members.AUDIO_ID, c.getLong(0));
            host.app.getContentResolver().insert(MediaStore.Audio.Genres.Members.getContentUri("external", 2), v);
        }
        c.close();
        // Offset 1, count 1 of genre 2's view: a total of 2 means Ada and Bo, not the 5 songs, and
        // the single row is Bo.
        HueyMusicBrowseResult popArtists = ShadowDlnaDmsJni.remoteBrowseMusic(new int[] {0, 0, 4, 2, 0, 0, 0}, 1, 1);
        assertEquals(2, popArtists.getTotalMatches());
        assertEquals("Bo", popArtists.getHueyObjects()[0].getTitle());

        HueyPhotoBrowseResult photos = ShadowDlnaDmsJni.remoteBrowsePhoto(new int[] {0, 0, 3, 0, 0, 0, 0}, 0, 10);
        assertEquals(4, photos.getTotalMatches());
        // A TreeSet sorts and dedupes the indexes, so [0, 1, 2, 3] holds only if Sea, Hill, Cat
        // and Dog each get their own index, even though Cat and Dog share a capture time.
        Set<Integer> indexes = new TreeSet<Integer>();
        for (HueyPhotoObject photo : photos.getHueyObjects()) {
            indexes.add(photo.getRefIdIdx());
        }
        assertEquals("[0, 1, 2, 3]", indexes.toString());
        // Buckets 1 and 2 make two buckets, and bucket 1 holds Sea and Hill.
        HueyPhotoBrowseResult buckets = ShadowDlnaDmsJni.remoteBrowsePhoto(new int[] {0, 0, 1, 0, 0, 0, 0}, 0, 10);
        assertEquals(2, buckets.getTotalMatches());
        HueyPhotoBrowseResult bucket1 = ShadowDlnaDmsJni.remoteBrowsePhoto(new int[] {0, 0, 1, 1, 0, 0, 0}, 0, 10);
        assertEquals(2, bucket1.getTotalMatches());
        // a folder of the same name elsewhere is a bucket of its own
        ContentValues far = new ContentValues();
        // Far.jpg has only a path and MIME type, no bucket id or name, yet the bucket count goes
        // from 2 to 3.
        far.put(MediaStore.Images.Media.DATA, "/storage/sdcard1/Camera 1/Far.jpg");
        far.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        host.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, far);
        assertEquals(3, ShadowDlnaDmsJni.remoteBrowsePhoto(new int[] {0, 0, 1, 0, 0, 0, 0}, 0, 10).getTotalMatches());
        // a photo, a genre and a song without a name are listed too
        assertEquals(5, ShadowDlnaDmsJni.remoteBrowsePhoto(new int[] {0, 0, 3, 0, 0, 0, 0}, 0, 10).getTotalMatches());
        ContentValues unnamed = new ContentValues();
        // putNull stores a genre with a null name, and the genre total goes from 3 to 4.
        unnamed.putNull(MediaStore.Audio.Genres.NAME);
        host.app.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, unnamed);
        assertEquals(4, ShadowDlnaDmsJni.remoteBrowseMusic(new int[] {0, 0, 4, 0, 0, 0, 0}, 0, 10).getTotalMatches());
        ContentValues untitled = new ContentValues();
        // The song has only DATA and a MIME type, no title, and the song total goes from 5 to 6.
        untitled.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/untitled.mp3");
        untitled.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        host.app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, untitled);
        assertEquals(6, ShadowDlnaDmsJni.remoteBrowseMusic(ALL_SONGS, 0, 10).getTotalMatches());
    }

    @Test
    public void remoteSearchWithCriteriaAndSortOrder() throws Exception {
        // An all-zero path searches from the top. "+dc:title" sorts ascending by title, so Ada's
        // three songs come as Alpha, Beta, Gamma.
        HueyCdsSearchResult found = ShadowDlnaDmsJni.remoteSearch(new int[] {0, 0, 0, 0, 0, 0, 0},
                "upnp:class derivedfrom \"object.item.audioItem\" and dc:creator = \"Ada\"", 0, 10, "+dc:title");
        assertEquals(3, found.getTotalMatches());
        assertEquals("Alpha", found.getHueyMusicObjects()[0].getTitle());
        assertEquals("Gamma", found.getHueyMusicObjects()[2].getTitle());
        // A criterion with no value is refused, and the helper returns null.
        assertNull(ShadowDlnaDmsJni.remoteSearch(new int[] {0, 0, 0, 0, 0, 0, 0},
                "dc:creator = ", 0, 10, ""));
        // every item derives from object.item
        assertEquals(2, ShadowDlnaDmsJni.remoteSearch(new int[] {0, 0, 0, 0, 0, 0, 0},
                "upnp:class derivedfrom \"object.item\" and dc:creator = \"Bo\"", 0, 10, "").getTotalMatches());
    }

    @Test
    public void accessChecksGoThroughThePlugin() throws Exception {
        ExampleAccessPlugin.ALLOWED.add("aa:bb:cc:00:01:02");
        // Each check waits up to 5000 ms for an answer; only the MAC put in ALLOWED is let in.
        assertEquals(ClientInfo.ACCESS_MODE_ALLOWED, ShadowDlnaDmsJni.remoteAccess("aa:bb:cc:00:01:02", "127.0.0.12", 5000));
        assertEquals(ClientInfo.ACCESS_MODE_DENIED, ShadowDlnaDmsJni.remoteAccess("aa:bb:cc:00:01:03", "127.0.0.13", 5000));
        // The denial also produces a notice for the denied MAC, which arrives later, so it is
        // polled rather than asserted at once.
        assertTrue(host.await(() -> ExampleAccessPlugin.NOTICES.contains("aa:bb:cc:00:01:03:0"), 5000));
    }

    @Test
    public void irccipIdentityClientsAndAccess() throws Exception {
        // Started with its own extras but the same plugin file and class, so ALLOWED and
        // PROPERTIES are the same static collections the media server tests use.
        IIrccipService ircc = IIrccipService.Stub.asInterface(HueyStart.startAndBind(host, IrccipService.class,
                HueyStart.irccipExtras().putExtra(IrccipService.EXTRA_PLUGIN_APK_PATH, plugin.getPath())
                        .putExtra(IrccipService.EXTRA_PLUGIN_CLASS_NAME, ExampleAccessPlugin.class.getName())));
        ircc.start();
        assertTrue(host.await(() -> ircc.getStatus() == IrccipService.RUNNING, 5000));
        // The finally block stops and destroys the IRCC-IP service even when an assert inside
        // fails.
        try {
            assertEquals(0, ircc.setFN("Den Remote"));
            assertEquals("Den Remote", ircc.getFN());
            ircc.setRegMode(1);
            assertEquals(1, ircc.getRegMode());
            // Unlike the media server's binder, this one takes ClientInfo objects rather than byte
            // blobs; a PENDING client is counted and found under PENDING.
            ClientInfo phone = new ClientInfo(ClientInfo.ACCESS_MODE_PENDING, "aa:bb:cc:00:02:01", "127.0.0.14", "Phone", "");
            assertEquals(0, ircc.addClient(phone));
            assertEquals(1, ircc.getClientCount(ClientInfo.ACCESS_MODE_PENDING));
            assertEquals("Phone", ircc.getClientInfo(ClientInfo.ACCESS_MODE_PENDING, 0).getFriendlyName());
            assertEquals(0, ircc.removeClient(phone));
            assertEquals(0, ircc.setPluginProperty("HueyIrcc", "on"));
            assertTrue(ExampleAccessPlugin.PROPERTIES.contains("HueyIrcc=on"));

            ExampleAccessPlugin.ALLOWED.add("aa:bb:cc:00:02:02");
            // Access to the IRCC-IP device goes through ShadowIrccipJni, yet yields the same allow
            // and deny results from the same plugin.
            assertEquals(ClientInfo.ACCESS_MODE_ALLOWED, ShadowIrccipJni.remoteAccess("aa:bb:cc:00:02:02", "127.0.0.15", 5000));
            assertEquals(ClientInfo.ACCESS_MODE_DENIED, ShadowIrccipJni.remoteAccess("aa:bb:cc:00:02:03", "127.0.0.16", 5000));
        } finally {
            ircc.stop();
            // The wait's result isn't asserted, so destroy runs whether or not STOPPED was seen.
            host.await(() -> ircc.getStatus() == IrccipService.STOPPED, 5000);
            // destroyed, the IRCC-IP service ends its status thread before the next test
            HueyStart.destroy(host, IrccipService.class);
        }
    }
}
