/*
 * Answers media browse requests for videos, music and photos by querying the Android MediaStore
 * through a ContentResolver and turning the rows into Huey*Object arrays, each wrapped in a browse
 * result that holds one page and a total match count. The int path chooses the view at index 2 and
 * narrows it at later indexes with ids or date parts. At each level, 0 asks for the list of that
 * level, and Integer.MAX_VALUE (or MAX_VALUE−1 for genre songs) asks for every item beneath it.
 * Item lists page in SQL by appending LIMIT and OFFSET to the sort order, and count matches with a
 * separate COUNT(*) query. The date lists, the photo albums and the genre-wide artist and album
 * lists are grouped in memory and then sliced. Dates are packed as YYYYMMDD integers through a
 * static Calendar, with a static millisecond offset added to DATE_TAKEN, and every item row gets a
 * position index from extra count queries.
 */
package com.draratro.huey.dlna;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.draratro.huey.dlna.util.ResAttrs;
import com.draratro.huey.dlna.util.ResUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Instances hold only the resolver and the uncategorized-genre label; the Calendar and the time
 * offset further down are static, so every handler in the process shares them.
 */
public class HueyMediaHandler {

    private static final String TAG = "Huey";


    /** the Media URI ID for video playlists. */
    private static final int VIDEO_PLAYLISTS = 1;

    /** the Media URI ID for video genre. */
    @SuppressWarnings("unused")
    private static final int VIDEO_GENRES = 2;

    /** the Media URI ID for video taken date. */
    private static final int VIDEO_TAKEN_DATES = 3;

    /** the Media URI ID for all videos. */
    private static final int ALL_VIDEOS = 4;


    /** the media URI ID for music playlists. */
    private static final int MUSIC_PLAYLISTS = 1;

    /** the media URI ID for music artists. */
    private static final int MUSIC_ARTISTS = 2;

    /** the media URI ID for music albums. */
    private static final int MUSIC_ALBUMS = 3;

    /** the media URI ID for music genres. */
    private static final int MUSIC_GENRES = 4;

    /** the media URI ID for all music songs. */
    private static final int ALL_MUSIC_SONGS = 5;


    /** the Media URI ID for photo albums. */
    private static final int PHOTO_ALBUMS = 1;

    /** the Media URI ID for photo taken date. */
    private static final int PHOTO_TAKEN_DATES = 2;

    /** the Media URI ID for all photos. */
    private static final int ALL_PHOTOS = 3;


    /** Consts */
    private static final int YEAR = 10000;
    @SuppressWarnings("unused")
    private static final int MONTH = 100;
    /**
     * The comparators multiply a media-id difference by this value to reverse it, so a TreeSet
     * given 2011, 2013 and 2012 iterates 2013, 2012, 2011.
     */
    @SuppressWarnings("unused")
    private static final int DESC_ORDER = -1;
    /**
     * Appended to a column name to make a descending ORDER BY term; the leading space separates it
     * from the column, and getSortOrder later adds LIMIT and OFFSET after the whole term.
     */
    private static final String DESC = " DESC";

    /**
     * Volume name handed to Audio.Genres.Members.getContentUri, which builds the per-genre member
     * table URI that every genre query below reads from.
     */
    private static final String EXTERNAL = "external";


    /** Maximum byte lengths for string values obtained from media provider */
    private static final int MAX_STRING_LENGTH = 256;
    /**
     * Byte budgets, as truncateUTF8 counts UTF-8 bytes, for titles and names (256) and for MIME
     * types (64) copied from provider rows into result objects.
     */
    private static final int MAX_MIME_TYPE_LENGTH = 64;


    /**
     * General DB util.
     */
    protected ContentResolver mContentResolver;


    /** String to store for uncategorized genre of music database */
    private static final String MUSIC_UNCATEGORIZED_GENRE = "Uncategorized Genre";
    /**
     * Label getMusicGenres shows for a genre whose NAME is NULL or empty; it starts as the English
     * constant and changes only through setUncategorizedGenreName, which never stores null.
     */
    private String mMusicUncategorizedGenre = MUSIC_UNCATEGORIZED_GENRE;


    // util for date conversion
    private static Calendar sCalendar = Calendar.getInstance();


    /**
     * Offset in milliseconds added to the DATE_TAKEN values of MediaStore.
     */
    private static long sTimeOffset = 0;

    /**
     * Static, so one call shifts dates for every handler; the offset is added to each DATE_TAKEN
     * before it is bucketed into a YYYYMMDD value, and to the dateTaken stored on returned video
     * and photo objects.
     */
    public static void setTimeOffset(long milliseconds) {
        sTimeOffset = milliseconds;
    }


    /**
     * Constructor.
     *
     * @param context Application context.
     */
    public HueyMediaHandler(Context context) {
        // Only the ContentResolver is kept from the context, and every query in the class goes
        // through it.
        this.mContentResolver = context.getContentResolver();
    }

    public void setUncategorizedGenreName(int type, String genre) {
        // Only type 2 is acted on. Any other type, or a null genre, leaves the current label
        // unchanged; (2, "Other") makes unnamed genres appear as "Other".
        switch (type) {
        case 2:
            if (genre != null) {
                mMusicUncategorizedGenre = genre;
            }
            break;
        default:
            break;
        }
    }


    /**
     * Creates HueyVideoObject list.
     *
     * @param path The tree path of MediaURI.
     *             2 : Items of each hierarchy, defined in constants of this class.
     *                 ex) VIDEO_TAKEN_DATES
     *             3-5 : An identifier used to store MediaStoreID, etc. which
     *                   differs depending on which hierarchy level it is.
     * @param startingIndex The starting index of items to be browsed.
     * @param requestedCount The requested number of items to be browsed.
     * @return HueyVideoBrowseResult
     */
    @SuppressWarnings("deprecation")
    public HueyVideoBrowseResult getHueyVideoObjectsPriv(
            int[] path,
            int startingIndex,
            int requestedCount) {

        // This wrapper only packs its three arguments into a HueyQueryParam and delegates, so
        // paging limits and path rules are those of getHueyVideoObjects.
        HueyQueryParam param = new HueyQueryParam();
        param.setPath(path);
        param.setStartIndex(startingIndex);
        param.setRequestCount(requestedCount);

        // Null comes back for an unsupported path, an empty or missing cursor, or a logged
        // exception; a start past the end of an in-memory date list gives an empty array instead.
        HueyVideoBrowseResult ret = getHueyVideoObjects(param);

        return ret;
    }

    /**
     * Creates HueyMusicObject list.
     *
     * @param path The tree path of MediaURI.
     *             2 : Items of each hierarchy, defined in constants of this class.
     *                 ex) MUSIC_PLAYLISTS, MUSIC_ARTISTS, MUSIC_ALBUMS, etc.
     *             3-6 : An identifier used to store MediaStoreID, etc. which
     *                   differs depending on which hierarchy level it is.
     * @param startingIndex The starting index of items to be browsed.
     * @param requestedCount The requested number of items to be browsed.
     * @return HueyMusicBrowseResult
     */
    @SuppressWarnings("deprecation")
    public HueyMusicBrowseResult getHueyMusicObjectsPriv(
            int[] path,
            int startingIndex,
            int requestedCount) {

        // As with the video wrapper, the arguments are packed unchanged and getHueyMusicObjects
        // applies the clamping and dispatch.
        HueyQueryParam param = new HueyQueryParam();
        param.setPath(path);
        param.setStartIndex(startingIndex);
        param.setRequestCount(requestedCount);

        // Null here can also come from getPage when the requested slice of a genre artist or album
        // list is empty.
        HueyMusicBrowseResult ret = getHueyMusicObjects(param);

        return ret;
    }

    /**
     * Creates HueyPhotoObject list.
     *
     * @param path The tree path of MediaURI.
     *             2 : Items of each hierarchy, defined in constants of this class.
     *                 ex) PHOTO_ALBUMS
     *             3-5 : An identifier used to store MediaStoreID, etc. which
     *                   differs depending on which hierarchy level it is.
     * @param startingIndex The starting index of items to be browsed.
     * @param requestedCount The requested number of items to be browsed.
     * @return HueyPhotoBrowseResult
     */
    @SuppressWarnings("deprecation")
    public HueyPhotoBrowseResult getHueyPhotoObjectsPriv(
            int[] path,
            int startingIndex,
            int requestedCount) {

        // The arguments are packed unchanged; getHueyPhotoObjects reads up to path[5] for the day
        // level.
        HueyQueryParam param = new HueyQueryParam();
        param.setPath(path);
        param.setStartIndex(startingIndex);
        param.setRequestCount(requestedCount);

        // A null result covers unsupported paths, empty queries and caught exceptions alike.
        HueyPhotoBrowseResult ret = getHueyPhotoObjects(param);

        return ret;
    }


    /**
     * Creates HueyVideoObject list.
     *
     * @param param The HueyQueryParam parameters.
     * @return HueyVideoBrowseResult
     */
    public HueyVideoBrowseResult getHueyVideoObjects(HueyQueryParam param) {

        // Initialize variables
        int[] path = param.getPath();
        // Neither paging value is checked here; getLimit and getOffset clamp them later, so a
        // count of 0 or above 50 becomes 50 and a negative start becomes 0.
        int startingIndex = param.getStartIndex();
        int requestedCount = param.getRequestCount();

        HueyVideoBrowseResult hueyVideoBrowseResult = null;

        // Any exception is logged and becomes a null result. This includes a path too short for
        // the index being read, or a provider failure.
        try {

            // path[2] picks the view, and the same small numbers name different views for music
            // and photos, so a value means something only inside its own dispatcher.
            int typeId = path[2];
            switch (typeId) {

            case VIDEO_PLAYLISTS:
                Log.e(TAG, "Huey does not support Video playlists");
                break;

            case VIDEO_TAKEN_DATES:

                // path[3] is a year, the value the years list stores as media id, and 0 means no
                // year chosen yet: {…, 3, 0} lists years and {…, 3, 2012, 0} lists the months of
                // 2012.
                int taken_year = path[3];

                if (taken_year == 0) {

                    // This is video taken year lists
                    hueyVideoBrowseResult = getVideoTakenYears(requestedCount, startingIndex);

                } else {

                    // path[4] is read only once a year is set, so a four-element path works at the
                    // year level but throws here for a nonzero year, and the catch below turns
                    // that into null.
                    int taken_month = path[4];

                    // The month is the 1–12 media id from getVideoTakenMonth, so {…, 3, 2012, 3}
                    // lists videos taken in March 2012.
                    if (taken_month == 0) {

                        // Video taken month lists
                        hueyVideoBrowseResult = getVideoTakenMonth(taken_year,
                                requestedCount, startingIndex);

                    } else {

                        // This is video lists matching specified year + month
                        hueyVideoBrowseResult = getVideosByMonthOfYear(taken_year, taken_month, requestedCount, startingIndex);

                    }
                }

                break;

            // This is the flat list, newest first, paged in SQL, in the same order
            // getVideoRefIdIdx counts positions in.
            case ALL_VIDEOS:

                // This is result lists sorted by date_taken
                hueyVideoBrowseResult = getAllVideos(requestedCount, startingIndex);

                break;

            default:
                // VIDEO_GENRES (2) and any unknown value land here. The message reads path[0]
                // through path[6], so a path shorter than seven elements throws instead of logging
                // and ends as null through the catch.
                Log.w(TAG, "getHueyVideoObjects(): Unknown path={"
                        + path[0] + ","
                        + path[1] + ","
                        + path[2] + ","
                        + path[3] + ","
                        + path[4] + ","
                        + path[5] + ","
                        + path[6] + "}");
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error occured in getHueyVideoObjects: ", e);
        }

        return hueyVideoBrowseResult;

    }


    /**
     * Creates HueyMusicObject list.
     *
     * @param param The HueyQueryParam parameters.
     * @return HueyMusicBrowseResult
     */
    public HueyMusicBrowseResult getHueyMusicObjects(HueyQueryParam param) {

        // Initialize variables
        int[] path = param.getPath();
        int startingIndex = param.getStartIndex();
        int requestedCount = param.getRequestCount();
        // Zero is the "not chosen" marker at every level of the music paths, so the ids start
        // there before any are read.
        int artistId = 0;
        int albumId = 0;
        int genreId = 0;

        HueyMusicBrowseResult hueyMusicBrowseResult = null;

        try {

            int typeId = path[2];
            switch (typeId) {

            case MUSIC_PLAYLISTS:
                Log.e(TAG, "Huey does not support Music playlists");
                break;

            case MUSIC_ARTISTS:

                // path[3] is an artist _ID from the artists list. {…, 2, 0} lists artists, {…, 2,
                // 15, 0} lists albums of artist 15, {…, 2, 15, MAX_VALUE} lists all of that
                // artist's songs, and {…, 2, 15, 8} lists that artist's songs on album 8.
                artistId = path[3];

                if (artistId == 0) {

                    // Artist lists
                    hueyMusicBrowseResult = getMusicArtists(requestedCount, startingIndex);

                } else {

                    albumId = path[4];

                    // Under an artist, path[4] holds either a marker or an album id; the markers 0
                    // and Integer.MAX_VALUE are tested first and any other value is passed on as
                    // ALBUM_ID.
                    switch(albumId) {

                    case 0:
                        // This is Album lists of specified Artist
                        hueyMusicBrowseResult = getMusicAlbumsByArtist(artistId, requestedCount, startingIndex);
                        break;

                    case Integer.MAX_VALUE:
                        // This is song lists of specified Artist(not specified album)
                        hueyMusicBrowseResult = getMusicSongsByArtist(artistId, requestedCount, startingIndex);
                        break;

                    default:
                        // This is song lists of specified Artist-Album
                        hueyMusicBrowseResult = getMusicSongsByArtistAlbum(artistId, albumId, requestedCount, startingIndex);
                        break;
                    }
                }

                break;

            case MUSIC_ALBUMS:

                // path[3] is an album id as given by the albums list, whose media ids are the
                // Albums table _ID; 0 lists the albums themselves.
                albumId = path[3];

                if (albumId == 0) {

                    // Album lists
                    hueyMusicBrowseResult = getMusicAlbums(requestedCount, startingIndex);

                } else {

                    // This is song lists of specified Album
                    hueyMusicBrowseResult = getMusicSongsByAlbum(albumId, requestedCount, startingIndex);

                }

                break;

            case MUSIC_GENRES:

                // path[3] is a genre _ID from getMusicGenres; 0 lists the genres.
                genreId = path[3];

                if (genreId == 0) {

                    // This is genre lists
                    hueyMusicBrowseResult = getMusicGenres(requestedCount, startingIndex);

                } else {

                    artistId = path[4];

                    // In the genre view path[4] mixes markers and ids: 0 lists the genre's
                    // artists, MAX_VALUE−1 lists all its songs, MAX_VALUE moves to an album level
                    // read from path[5], and any other value is an artist id.
                    switch (artistId) {

                    // share a same hierarchy enum between artist and album for Genre view.
                    case 0:
                        // This is artist lists of specified genre
                        hueyMusicBrowseResult = getMusicArtistsByGenre(genreId, requestedCount, startingIndex);
                        break;
                    case Integer.MAX_VALUE - 1:
                        // This is song lists of specified genre
                        hueyMusicBrowseResult = getMusicSongsByGenre(genreId, requestedCount, startingIndex);
                        break;
                    case Integer.MAX_VALUE: {
                        // {…, 4, 7, MAX_VALUE, 0} gives the albums in genre 7, and {…, 4, 7,
                        // MAX_VALUE, 12} gives the songs of album 12 that belong to genre 7.
                        int _albumId = path[5];
                        if (_albumId == 0) {
                            // This is album lists of specified genre
                            hueyMusicBrowseResult = getMusicAlbumsByGenre(genreId, requestedCount, startingIndex);
                        } else {
                            // This is song list of specified album
                            hueyMusicBrowseResult = getMusicSongsByGenreAlbum(genreId, _albumId, requestedCount, startingIndex);
                        }
                        break;
                    }
                    default: {
                        // Under a genre artist, path[5]: 0 lists that artist's albums in the
                        // genre, MAX_VALUE lists all of that artist's songs in it, and any other
                        // value is an album, so {…, 4, 7, 15, 12} means genre 7, artist 15, album
                        // 12.
                        int _albumId = path[5];
                        switch (_albumId) {

                        case 0:
                            // This is album lists of specified genre-artist
                            hueyMusicBrowseResult = getMusicAlbumsByGenreArtist(genreId, artistId, requestedCount, startingIndex);
                            break;

                        case Integer.MAX_VALUE:
                            // This is song lists of specified genre-artist
                            hueyMusicBrowseResult = getMusicSongsByGenreArtist(genreId, artistId, requestedCount, startingIndex);
                            break;

                        default:
                            // This is song lists of specified genre-artist-album
                            hueyMusicBrowseResult = getMusicSongsByGenreArtistAlbum(genreId, artistId, _albumId, requestedCount, startingIndex);
                            break;
                        }
                    }
                    }
                }

                break;

            // Title ascending is the order getMusicRefIdIdx counts positions in, so an item's
            // index matches its place in this list.
            case ALL_MUSIC_SONGS:

                // This is song lists sorted in ascending order based on Title
                hueyMusicBrowseResult = getAllMusicSongs(requestedCount, startingIndex);

                break;

            default:

                // As in the video dispatcher, seven path elements are read here, so a shorter path
                // throws and the result stays null.
                Log.w(TAG, "getHueyMusicObjects(): Unknown path={"
                        + path[0] + ","
                        + path[1] + ","
                        + path[2] + ","
                        + path[3] + ","
                        + path[4] + ","
                        + path[5] + ","
                        + path[6] + "}");
                break;
            }
        } catch (Exception e) {
            // Any exception, from a short path or from the provider, is logged and leaves the
            // result null.
            Log.e(TAG, "Error occured in getHueyMusicObjects: ", e);
        }

        return hueyMusicBrowseResult;
    }

    /**
     * Creates HueyPhotoObject list.
     *
     * @param param The HueyQueryParam parameters.
     * @return HueyPhotoBrowseResult
     */
    public HueyPhotoBrowseResult getHueyPhotoObjects(HueyQueryParam param) {

        // Initialize variables.
        int[] path = param.getPath();
        int startingIndex = param.getStartIndex();
        int requestedCount = param.getRequestCount();

        HueyPhotoBrowseResult hueyPhotoBrowseResult = null;

        try {

            int typeId = path[2];
            switch (typeId) {

            case PHOTO_ALBUMS:

                // path[3] is a BUCKET_ID, the media id getPhotoAlbums gives each album entry, and
                // 0 lists the albums.
                int photo_albumId = path[3];

                if (photo_albumId == 0) {
                    // Geting Albums.
                    hueyPhotoBrowseResult = getPhotoAlbums(requestedCount, startingIndex);
                } else {
                    // Geting photo lists of the specified Album.
                    hueyPhotoBrowseResult = getPhotosByAlbum(photo_albumId, requestedCount, startingIndex);
                }

                break;

            case PHOTO_TAKEN_DATES:

                // path[3] is a year from the years list, with 0 listing the years.
                int taken_year = path[3];
                if (taken_year == 0) {
                    // Getting taken year lists.
                    hueyPhotoBrowseResult = getPhotoTakenYears(requestedCount, startingIndex);
                } else {

                    // path[4]: 0 lists the months that have photos in that year, MAX_VALUE gives
                    // every photo of the year, and 1–12 opens that month's day level.
                    int taken_month = path[4];
                    if (taken_month == 0) {
                        // Getting taken month lists of the specified year.
                        hueyPhotoBrowseResult = getPhotoTakenMonthsByYear(taken_year, requestedCount, startingIndex);
                    } else if (taken_month == Integer.MAX_VALUE) {
                        // Getting photo lists matching specified year.
                        hueyPhotoBrowseResult = getAllPhotosByYear(taken_year, requestedCount, startingIndex);
                    } else {

                        // path[5]: {…, 2, 2012, 10, 0} lists the days of October 2012 that have
                        // photos, {…, 2, 2012, 10, MAX_VALUE} gives all of that month's photos,
                        // and {…, 2, 2012, 10, 11} gives those taken on 11 October 2012.
                        int taken_day = path[5];
                        if (taken_day == 0) {
                            // Getting taken day lists of the specified year + month.
                            hueyPhotoBrowseResult = getPhotoTakenDaysOfYearMonth(taken_year, taken_month, requestedCount, startingIndex);
                        } else if (taken_day == Integer.MAX_VALUE) {
                            // Geting photo lists matching specified year + month.
                            hueyPhotoBrowseResult = getAllPhotosByYearMonth(taken_year, taken_month, requestedCount, startingIndex);
                        } else {
                            // Getting photo lists for specified year + month + day.
                            hueyPhotoBrowseResult = getPhotosByYearMonthDay(taken_year, taken_month, taken_day, requestedCount, startingIndex);
                        }
                    }
                }

                break;

            // Oldest first, paged in SQL, in the DATE_TAKEN ascending order that getPhotoRefIdIdx
            // counts positions in.
            case ALL_PHOTOS:

                // Getting photo lists sorted by date_taken.
                hueyPhotoBrowseResult = getAllPhotos(requestedCount, startingIndex);

                break;

            default:

                // Unknown types log seven path elements, so a shorter path throws here and the
                // catch below yields null.
                Log.w(TAG, "getHueyPhotoObjects() Unknown path={"
                        + path[0] + ","
                        + path[1] + ","
                        + path[2] + ","
                        + path[3] + ","
                        + path[4] + ","
                        + path[5] + ","
                        + path[6] + "}");
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error occured in getHueyVideoObjects: ", e);
        }

        return hueyPhotoBrowseResult;
    }


    /***************************************************************************************************
     *
     * APIs for Video objects
     *
     ***************************************************************************************************/

    /**
     * Gets list of all the dates in day when video were taken.
     * The returned HueyVideoBrowseResult contains list of HueyVideoObject
     * in which the media id stores the retrieved date in integer format.
     *
     * For example, " 20121011, 20121012".
     */
    private HueyVideoBrowseResult getVideoTakenDates(int requestedCount, int startingIndex) {

        // Builds one entry per calendar day that has a video; the set gives order and removes
        // duplicates, and paging is applied to it afterwards.
        Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Video.Media.DATE_TAKEN };
        // Newest first makes rows of one day adjacent, so the current_date check skips most
        // repeats before they reach the set.
        String sortOrder = Video.Media.DATE_TAKEN + DESC;

        // There is no selection, so every video row is read; no LIMIT applies because the page is
        // cut from the grouped days.
        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);

        // A null cursor and an empty table both give null rather than an empty page.
        if (cursor == null) {
            Log.e(TAG, "getVideoTakenDates: cursor is null.");
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int DateTakenColumn = cursor
                .getColumnIndex(Video.Media.DATE_TAKEN);

        // Starting at 0, which no real YYYYMMDD value equals, makes the first row always create an
        // entry.
        int current_date = 0;
        // The comparator returns 0 for equal media ids, so the TreeSet keeps only the first object
        // for a day even when its rows are not adjacent.
        SortedSet<HueyVideoObject> SortedHueyVideoObjectSet = new TreeSet(

                new Comparator<HueyVideoObject>() {

                    // Same role as DESC_ORDER: the sign flip makes the set iterate from the latest
                    // date down.
                    private static final int SORT_ORDER = DESC_ORDER;

                    public int compare(HueyVideoObject obj1, HueyVideoObject obj2) {

                        return (obj1.getMediaId() - obj2.getMediaId())
                                * SORT_ORDER;
                    }
                });

        if (cursor.moveToFirst()) {
            do {
                // The offset is added before conversion, so a shift that crosses local midnight
                // moves a video into the neighbouring day.
                int date = convertDateTimeToDate(cursor.getLong(DateTakenColumn) + sTimeOffset);

                if (current_date != date) {
                    current_date = date;

                    HueyVideoObject hueyVideoObject = new HueyVideoObject();
                    // The media id holds the date itself, e.g. 20121011, and convertDateToString
                    // makes the title "2012-10-11".
                    hueyVideoObject.setMediaId(date);

                    hueyVideoObject.setTitle(truncateUTF8(convertDateToString(date), MAX_STRING_LENGTH));

                    SortedHueyVideoObjectSet.add(hueyVideoObject);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        // Check the size of the StartingIndex and RequestedCount.
        // Create an array for the HueyVideoObject type.
        int sizeOfSet = SortedHueyVideoObjectSet.size();
        HueyVideoBrowseResult mHueyVideoBrowseResult = new HueyVideoBrowseResult();
        HueyVideoObject[] hueyVideoObjects = null;
        // Clamped exactly as the SQL paths are, so requestedCount 0 still yields up to 50 entries.
        int limitNum = getLimit(requestedCount);
        int startIndex = getOffset(startingIndex);

        // With 7 days, start 5 and limit 50, 5+50 is not below 7, so the else branch copies 2
        // entries; with start 9 this test fails and an empty array is returned.
        if (startIndex < sizeOfSet) {
            Object[] array = SortedHueyVideoObjectSet.toArray();
            // The first branch runs only when a full page fits with items left over; start+limit
            // equal to the size falls to the else branch, which copies the same number of entries.
            if (startIndex + limitNum < sizeOfSet) {
                hueyVideoObjects = new HueyVideoObject[limitNum];
                for (int i = 0; i < limitNum; i++) {
                    hueyVideoObjects[i] = (HueyVideoObject) array[i
                                                                  + startIndex];
                }
            } else {
                hueyVideoObjects = new HueyVideoObject[sizeOfSet
                                                       - startIndex];
                for (int i = 0; i + startIndex < sizeOfSet; i++) {
                    hueyVideoObjects[i] = (HueyVideoObject) array[i
                                                                  + startIndex];
                }
            }
        } else {
            hueyVideoObjects = new HueyVideoObject[0];
        }

        // The total is the number of distinct days, not the number of videos.
        mHueyVideoBrowseResult.setTotalMatches(sizeOfSet);
        mHueyVideoBrowseResult.setHueyObjects(hueyVideoObjects);

        return mHueyVideoBrowseResult;
    }

    /**
     * Returns HueyVideoBrowseResult of all videos filtered by date(YYYYMMDD).
     * StartingIndex and RequestedCount are used to limit the number of results
     * returned.
     *
     * @param date
     * @param requestedCount
     * @param startingIndex
     * @return HueyVideoBrowseResult
     */
    private HueyVideoBrowseResult getVideosByDate(int date, int requestedCount, int startingIndex) {

        // Same column set as every video item list, because getVideos reads each of these by name.
        Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Video.Media._ID, Video.Media.TITLE, Video.Media.DATA,
                Video.Media.DATE_TAKEN, Video.Media.MIME_TYPE, Video.Media.BUCKET_ID,
                Video.Media.BUCKET_DISPLAY_NAME, Video.Media.SIZE, Video.Media.DURATION,
                Video.Media.RESOLUTION };

        // Set sort and selection parameters for getting dates.
        String sortOrder = Video.Media.DATE_TAKEN + DESC;
        // Unpacks YYYYMMDD: 20121031 gives year 2012, month (20121031−20120000)/100 = 10 and day
        // 31.
        int year = date / YEAR;
        int month = (date - year * YEAR) / 100;
        int day = date - (year * YEAR) - (month * 100);

        // Both bounds are local midnights; for day 31, day+1 is 32, which the lenient Calendar
        // rolls to 1 November, so the range is the half-open [31 Oct 00:00, 1 Nov 00:00).
        long timeInMillisYear = getTimeInMillis(year, month, day);
        long timeInMillisAfterOneDay = getTimeInMillis(year, month, day + 1);

        // The bounds go into the SQL as bare numbers, as "<start><=DATE_TAKEN AND
        // DATE_TAKEN<<end>", and the same string serves the count and the page so the total covers
        // the rows being paged.
        StringBuilder selection = new StringBuilder();
        selection.append(timeInMillisYear);
        selection.append("<=");
        selection.append(Video.Media.DATE_TAKEN);
        selection.append(" AND ");
        selection.append(Video.Media.DATE_TAKEN);
        selection.append("<");
        selection.append(timeInMillisAfterOneDay);

        // A separate COUNT(*) with the same selection gives the total, because the page query
        // below carries a LIMIT.
        int totalMatches = getTotalMatches(uri, selection.toString());

        // getSortOrder turns "DATE_TAKEN DESC" into "DATE_TAKEN DESC LIMIT n OFFSET m", so the
        // provider returns only the requested page.
        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        // getVideos closes the cursor and returns null for a null or empty one.
        HueyVideoBrowseResult hueyVideoBrowseResult = getVideos(totalMatches, cursor);

        return hueyVideoBrowseResult;
    }

    /**
     * Gets years of all the videos.
     * The returned HueyVideoBrowseResult contains list of HueyVideoObject
     * in which the media id stores years in integer format.
     */
    private HueyVideoBrowseResult getVideoTakenYears(int requestedCount, int startingIndex) {

        // Lists the years with videos, newest year first, one entry per year.
        Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {Video.Media.DATE_TAKEN};
        String sortOrder = Video.Media.DATE_TAKEN + " DESC";

        // The whole table is read, since years are derived from every DATE_TAKEN.
        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int DATE_TAKEN = cursor
                .getColumnIndex(Video.Media.DATE_TAKEN);

        // -1 cannot be a real year, so the first row always opens an entry.
        int lastID = -1;
        SortedSet<HueyVideoObject> SortedHueyVideoObjectSet = new TreeSet(

                new Comparator<HueyVideoObject>() {

                    public int compare(HueyVideoObject obj1, HueyVideoObject obj2) {

                        return (obj1.getMediaId() - obj2.getMediaId())
                                * DESC_ORDER;
                    }
                });

        boolean successed = cursor.moveToFirst();

        while (successed) {
            int date = convertDateTimeToDate(cursor.getLong(DATE_TAKEN) + sTimeOffset);

            // Integer division strips month and day: 20121011 / 10000 = 2012.
            int year = date / YEAR;
            if (lastID != year) {
                lastID = year;

                HueyVideoObject hueyVideoObject = new HueyVideoObject();

                // The media id is the year, the value getHueyVideoObjects later reads back from
                // path[3].
                hueyVideoObject.setMediaId(year);
                hueyVideoObject.setTitle(truncateUTF8(convertYearToString(year), MAX_STRING_LENGTH));

                SortedHueyVideoObjectSet.add(hueyVideoObject);
            }

            successed = cursor.moveToNext();
        }

        // Check the size of the startingIndex and requestedCount.
        // Create an array of the HueyVideoObject type.
        cursor.close();
        int sizeOfSet = SortedHueyVideoObjectSet.size();
        HueyVideoBrowseResult mHueyVideoBrowseResult = new HueyVideoBrowseResult();
        HueyVideoObject[] hueyVideoObjects = null;
        int limitNum = getLimit(requestedCount);
        int startIndex = getOffset(startingIndex);

        // With 3 years, start 0 and limit 50 the else branch copies all 3; a start of 3 or more
        // gives an empty array.
        if (startIndex < sizeOfSet) {
            Object[] array = SortedHueyVideoObjectSet.toArray();
            if (startIndex + limitNum < sizeOfSet) {
                hueyVideoObjects = new HueyVideoObject[limitNum];
                // The bound i+startIndex < limitNum+startIndex reduces to i < limitNum.
                for (int i = 0; i + startIndex < limitNum + startIndex; i++) {
                    hueyVideoObjects[i] = (HueyVideoObject) array[i
                                                                  + startIndex];
                }
            } else {
                hueyVideoObjects = new HueyVideoObject[sizeOfSet
                                                       - startIndex];
                for (int i = 0; i + startIndex < sizeOfSet; i++) {
                    hueyVideoObjects[i] = (HueyVideoObject) array[i
                                                                  + startIndex];
                }
            }
        } else {
            hueyVideoObjects = new HueyVideoObject[0];
        }

        // The total counts distinct years, so a client can page the year list by it.
        mHueyVideoBrowseResult.setTotalMatches(sizeOfSet);
        mHueyVideoBrowseResult.setHueyObjects(hueyVideoObjects);

        return mHueyVideoBrowseResult;
    }

    /**
     * Gets months of the specified year.
     * The returned HueyVideoBrowseResult contains list of HueyVideoObject
     * in which the media id stores months in integer format.
     *
     * @param year The specified year.
     * @param requestedCount The requested count.
     * @param startingIndex The starting index.
     * @return HueyVideoBrowseResult
     */
    private HueyVideoBrowseResult getVideoTakenMonth(int year, int requestedCount, int startingIndex) {

        // Lists the months of one year that have videos, latest month first.
        Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {Video.Media.DATE_TAKEN};
        String sortOrder = Video.Media.DATE_TAKEN + " DESC";

        // Every video row is read and the year is filtered in Java, not in the SQL selection.
        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);

        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int DATE_TAKEN = cursor
                .getColumnIndex(Video.Media.DATE_TAKEN);

        // Months run 1–12, so 0 never equals a real month and the first matching row always opens
        // an entry.
        int lastID = 0;
        SortedSet<HueyVideoObject> SortedHueyVideoObjectSet = new TreeSet(

                new Comparator<HueyVideoObject>() {

                    public int compare(HueyVideoObject obj1, HueyVideoObject obj2) {

                        return (obj1.getMediaId() - obj2.getMediaId())
                                * DESC_ORDER;
                    }
                });
        boolean successed = cursor.moveToFirst();
        while (successed) {
            int date = convertDateTimeToDate(cursor.getLong(DATE_TAKEN) + sTimeOffset);
            int y = date / YEAR;
            // The month is computed against the requested year, which is correct only for rows of
            // that year; the check below discards the others, e.g. 20120315 with year 2012 gives
            // 3.
            int month = (date - year * YEAR) / 100;

            // Rows of other years are skipped, and since rows come newest first, one year's months
            // arrive as one run.
            if (y == year) {
                if (lastID != month) {
                    lastID = month;

                    HueyVideoObject hueyVideoObject = new HueyVideoObject();
                    // The media id is the month number 1–12, the value later placed in path[4].
                    hueyVideoObject.setMediaId(month);

                    // convertMonthToString pads to two digits, so March is titled "03".
                    hueyVideoObject.setTitle(truncateUTF8(convertMonthToString(month), MAX_STRING_LENGTH));

                    SortedHueyVideoObjectSet.add(hueyVideoObject);
                }
            }

            successed = cursor.moveToNext();
        }

        // Check the size of the StartingIndex and RequestedCount.
        // Create an array of the HueyVideoObject type.
        cursor.close();
        int sizeOfSet = SortedHueyVideoObjectSet.size();
        HueyVideoBrowseResult mHueyVideoBrowseResult = new HueyVideoBrowseResult();
        HueyVideoObject[] hueyVideoObjects = null;
        int limitNum = getLimit(requestedCount);
        int startIndex = getOffset(startingIndex);

        if (startIndex < sizeOfSet) {
            Object[] array = SortedHueyVideoObjectSet.toArray();
            if (startIndex + limitNum < sizeOfSet) {
                hueyVideoObjects = new HueyVideoObject[limitNum];
                for (int i = 0; i + startIndex < limitNum + startIndex; i++) {
                    hueyVideoObjects[i] = (HueyVideoObject) array[i
                                                                  + startIndex];
                }
            } else {
                hueyVideoObjects = new HueyVideoObject[sizeOfSet
                                                       - startIndex];
                for (int i = 0; i + startIndex < sizeOfSet; i++) {
                    hueyVideoObjects[i] = (HueyVideoObject) array[i
                                                                  + startIndex];
                }
            }
        } else {
            hueyVideoObjects = new HueyVideoObject[0];
        }

        // The total is the number of distinct months found in that year.
        mHueyVideoBrowseResult.setTotalMatches(sizeOfSet);
        mHueyVideoBrowseResult.setHueyObjects(hueyVideoObjects);

        return mHueyVideoBrowseResult;
    }

    /**
     * Gets videos filtered by year and month.
     *
     * path[] = {0,1,2,3,4}
     * 2: VIDEO_TAKEN_DATES(3),
     * 3:year(YYYY)
     * 4:month(MM)
     * StartingIndex and RequestedCount are used to limit the number of results
     * returned.
     *
     * @param year The specified year.
     * @param month The specified month.
     * @param requestedCount The requested count.
     * @param startingIndex The starting index.
     * @return HueyVideoBrowseResult
     */
    private HueyVideoBrowseResult getVideosByMonthOfYear(
            int year, int month, int requestedCount, int startingIndex) {

        // Lists the videos taken in one month of one year, paged in SQL.
        Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Video.Media._ID, Video.Media.TITLE, Video.Media.DATA,
                Video.Media.DATE_TAKEN, Video.Media.MIME_TYPE, Video.Media.BUCKET_ID,
                Video.Media.BUCKET_DISPLAY_NAME, Video.Media.SIZE, Video.Media.DURATION,
                Video.Media.RESOLUTION };

        // Oldest first within the month, unlike the other video lists, which sort newest first.
        String sortOrder = Video.Media.DATE_TAKEN;
        int day = month - month * 100;

        // DATE_TAKEN includes time, so search the span from the first day of
        // the month to the first day of the next month.
        long timeInMillisYear = getTimeInMillis(year, month, 1);
        // For December, month+1 is 13; Calendar index 12 rolls into January of the next year, so
        // the range is [1 Dec, 1 Jan).
        long timeInMillisAfterOnemonth = getTimeInMillis(year, month + 1, 1);

        // Half-open range on DATE_TAKEN, the start inclusive and the first instant of the next
        // month excluded.
        StringBuilder selection = new StringBuilder();
        selection.append(timeInMillisYear);
        selection.append(" <= ");
        selection.append(Video.Media.DATE_TAKEN);
        selection.append(" AND ");
        selection.append(Video.Media.DATE_TAKEN);
        selection.append(" < ");
        selection.append(timeInMillisAfterOnemonth);

        // Counted with the same selection so the total covers the whole month, not only the page.
        int totalMatches = getTotalMatches(uri, selection.toString());

        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        // An empty month returns null before getVideos is reached.
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        // getVideos takes over the cursor and closes it.
        HueyVideoBrowseResult hueyVideoBrowseResult = getVideos(totalMatches, cursor);

        return hueyVideoBrowseResult;
    }

    /**
     * Gets all videos.
     */
    private HueyVideoBrowseResult getAllVideos(int requestedCount, int startingIndex) {

        // Lists every video, newest first, paged in SQL.
        Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Video.Media._ID, Video.Media.TITLE, Video.Media.DATA,
                Video.Media.DATE_TAKEN, Video.Media.MIME_TYPE, Video.Media.BUCKET_ID,
                Video.Media.BUCKET_DISPLAY_NAME, Video.Media.SIZE, Video.Media.DURATION,
                Video.Media.RESOLUTION };

        String sortOrder = Video.Media.DATE_TAKEN + DESC;

        // A null selection counts every video row.
        int totalMatches = getTotalMatches(uri, null);

        Cursor cursor = mContentResolver.query(uri, projection, null, null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        // getVideos builds the objects and closes the cursor.
        HueyVideoBrowseResult hueyVideoBrowseResult = getVideos(totalMatches, cursor);
        return hueyVideoBrowseResult;
    }


    /***************************************************************************************************
     *
     * APIs for Music objects
     *
     ***************************************************************************************************/

    /**
     * Gets artists of music.
     */
    private HueyMusicBrowseResult getMusicArtists(int requestedCount, int startingIndex) {
        // The Artists table yields one row per artist, so no merging is needed here.
        Uri uri = Audio.Artists.EXTERNAL_CONTENT_URI;
        String[] projection = { Audio.Artists._ID, Audio.Artists.ARTIST };
        String sortOrder = Audio.Artists.ARTIST;

        // The total is every artist, independent of the page.
        int totalMatches = getTotalMatches(uri, null);

        Cursor cursor = mContentResolver.query(uri, projection, null, null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        // The cursor overload builds one object per row and gives each a refIdIdx of -1.
        HueyMusicBrowseResult hueyMusicBrowseResult = getMusicArtists(totalMatches, cursor);
        return hueyMusicBrowseResult;
    }

    /**
     * Gets list of music songs filtered by artist.
     *
     * path[] = { 0, 1, 2, 3, 4 }
     * 2: MUSIC_ARTISTS(2)
     * 3: artistId (0 ~ Integer.MAX_VALUE-1)
     * 4: Integer.MAX_VALUE
     * StartingIndex and RequestedCount are used to limit the number of results returned.
     *
     * @param artistId
     * @param requestedCount
     * @param startingIndex
     * @return HueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicSongsByArtist(int artistId, int requestedCount, int startingIndex) {

        // Lists every song of one artist across all albums, grouped by album.
        Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Audio.Media._ID, Audio.Media.TITLE, Audio.Media.ARTIST,
                Audio.Media.ALBUM, Audio.Media.ALBUM_ID, Audio.Media.TRACK,
                Audio.Media.YEAR, Audio.Media.SIZE, Audio.Media.DURATION,
                Audio.Media.DATA, Audio.Media.MIME_TYPE };

        // The numeric id is appended straight into the SQL, e.g. "ARTIST_ID=15".
        StringBuilder selection = new StringBuilder();
        selection.append(Audio.Media.ARTIST_ID);
        selection.append("=");
        selection.append(artistId);

        // Album then track order keeps each album's songs together and in track sequence.
        String sortOrder = Audio.Media.ALBUM + ", " + Audio.Media.TRACK;

        // The total counts all of the artist's songs, while the page query below adds LIMIT and
        // OFFSET.
        int totalMatches = getTotalMatches(uri, selection.toString());

        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        HueyMusicBrowseResult hueyMusicBrowseResult = getMusicSongs(totalMatches, cursor);
        return hueyMusicBrowseResult;
    }

    /**
     * Gets list of music albums filtered by artist.
     *
     * path[] = { 0, 1, 2, 3, 4 }
     * 2: MUSIC_ARTISTS(2)
     * 3: artistId (0 ~ Integer.MAX_VALUE-1)
     * 4: 0
     * StartingIndex and RequestedCount are used to limit the number of results returned.
     *
     * @param artistId
     * @param requestedCount
     * @param startingIndex
     * @return HueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicAlbumsByArtist(int artistId, int requestedCount, int startingIndex) {

        // Works in two passes: collect the distinct album ids of the artist's songs from the Media
        // table, then read those albums from the Albums table.
        Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Audio.Media.ALBUM_ID };
        // Sorting by ALBUM_ID puts equal ids next to each other, so comparing with the previous id
        // removes every duplicate.
        String sortOrder = Audio.Media.ALBUM_ID;

        // Get album_id and remove duplicate
        StringBuilder selection = new StringBuilder();
        selection.append(Audio.Media.ARTIST_ID);
        selection.append("=");
        selection.append(artistId);

        // No paging here, since all of the artist's songs are needed to find every album.
        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null, sortOrder);

        // A missing or empty cursor returns null, so the OR filter below is never built empty.
        if (cursor == null) {
            Log.e(TAG, "getMusicAlbumsByArtist: cursor is null.");
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int albumIdColumn = cursor
                .getColumnIndex(Audio.Media.ALBUM_ID);

        // Album ids are not negative, so -1 makes the first row always recorded.
        int lastAlbumId = -1;
        List<String> albumIdList = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                int albumId = cursor.getInt(albumIdColumn);
                // Song rows with album ids 3, 3, 7, 7, 7 yield the list "3", "7".
                if (albumId != lastAlbumId) {
                    lastAlbumId = cursor.getInt(albumIdColumn);
                    albumIdList.add(String.valueOf(lastAlbumId));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        int listSize = albumIdList.size();
        String[] albumIdArray = new String[listSize];
        // The ids are kept as strings because they are only joined into the selection text.
        albumIdList.toArray(albumIdArray);

        // Then go through Album content provider and get necessary fields for album information.
        uri = Audio.Albums.EXTERNAL_CONTENT_URI;

        // The _ID column of the Album table holds the album_id of a music file.
        projection = new String[] { Audio.Albums._ID, Audio.Albums.ALBUM,
                Audio.Albums.ALBUM_ART, Audio.Albums.ARTIST };

        // set a filter comprising clauses for all album_id saved in the list
        selection = new StringBuilder();
        // Builds "_ID=3 OR _ID=7" for the Albums table; the earlier empty check guarantees at
        // least one clause.
        for (int i = 0; i < listSize; i++) {
            if (i != 0)
                selection.append(" OR ");
            selection.append(Audio.Albums._ID);
            selection.append("=");
            selection.append(albumIdArray[i]);
        }

        // Counting with the OR filter gives the number of the artist's albums, not songs.
        int totalMatches = getTotalMatches(uri, selection.toString());

        // Album title order, with LIMIT and OFFSET taken from the caller's paging.
        cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(Audio.Albums.ALBUM, requestedCount, startingIndex));

        // The cursor overload of getMusicAlbums builds the entries and closes the cursor.
        HueyMusicBrowseResult hueyMusicBrowseResult = getMusicAlbums(totalMatches, cursor);
        return hueyMusicBrowseResult;

    }

    /**
     * Gets list of music songs filtered by artist and album.
     *
     * path[] = { 0, 1, 2, 3, 4 }
     * 2: MUSIC_ARTISTS(2)
     * 3: artistId (0 ~ Integer.MAX_VALUE-1)
     * 4: albumId  (1 ~ Integer.MAX_VALUE-1)
     * StartingIndex and RequestedCount are used to limit the number of results returned.
     *
     * @param artistId
     * @param albumId
     * @param requestedCount
     * @param startingIndex
     * @return HueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicSongsByArtistAlbum(int artistId, int albumId, int requestedCount, int startingIndex) {

        // Lists one artist's songs on one album, in track order.
        Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Audio.Media._ID, Audio.Media.TITLE, Audio.Media.ARTIST,
                Audio.Media.ALBUM, Audio.Media.ALBUM_ID, Audio.Media.TRACK,
                Audio.Media.YEAR, Audio.Media.SIZE, Audio.Media.DURATION,
                Audio.Media.DATA, Audio.Media.MIME_TYPE };

        // Both ids must match, e.g. "ARTIST_ID=15 AND ALBUM_ID=8", so another artist's songs on
        // the same album are excluded.
        StringBuilder selection = new StringBuilder();
        selection.append(Audio.Media.ARTIST_ID);
        selection.append("=");
        selection.append(artistId);

        selection.append(" AND ");

        selection.append(Audio.Media.ALBUM_ID);
        selection.append("=");
        selection.append(albumId);

        // Track order only, since every row shares the album.
        String sortOrder = Audio.Media.TRACK;

        // The total uses the two-id filter so it matches the rows being paged.
        int totalMatches = getTotalMatches(uri, selection.toString());

        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        HueyMusicBrowseResult hueyMusicBrowseResult = getMusicSongs(totalMatches, cursor);
        return hueyMusicBrowseResult;
    }

    /**
     * Gets music albums.
     */
    private HueyMusicBrowseResult getMusicAlbums(int requestedCount, int startingIndex) {
        // Lists every album from the Albums table by title, paged in SQL.
        Uri uri = Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { Audio.Albums._ID, Audio.Albums.ALBUM,
                Audio.Albums.ALBUM_ART, Audio.Albums.ARTIST };
        String sortOrder = Audio.Albums.ALBUM;

        // The total counts every album row.
        int totalMatches = getTotalMatches(uri, null);

        Cursor cursor = mContentResolver.query(uri, projection, null, null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        // The cursor overload maps each album row and closes the cursor.
        HueyMusicBrowseResult hueyMusicBrowseResult = getMusicAlbums(totalMatches, cursor);
        return hueyMusicBrowseResult;

    }

    /**
     * Gets list of music songs filtered by album.
     * String[] path = { 0, 1, 2, 3, }
     *
     * 2: MUSIC_ALBUMS
     * 3: albumId
     *
     * StartingIndex and RequestedCount are used to limit the number of results returned.
     *
     * @param albumId
     * @param requestedCount
     * @param startingIndex
     * @return hueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicSongsByAlbum(int albumId, int requestedCount, int startingIndex) {

        // Lists the songs of one album from every artist, in track order.
        Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Audio.Media._ID, Audio.Media.TITLE, Audio.Media.ARTIST,
                Audio.Media.ALBUM, Audio.Media.ALBUM_ID, Audio.Media.TRACK,
                Audio.Media.YEAR, Audio.Media.SIZE,
                Audio.Media.DURATION, Audio.Media.DATA, Audio.Media.MIME_TYPE };

        // Only ALBUM_ID is filtered, e.g. "ALBUM_ID=8".
        StringBuilder selection = new StringBuilder();
        selection.append(Audio.Media.ALBUM_ID);
        selection.append("=");
        selection.append(albumId);


        String sortOrder = Audio.Media.TRACK;

        // Count and page share the same filter string.
        int totalMatches = getTotalMatches(uri, selection.toString());

        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        HueyMusicBrowseResult hueyMusicBrowseResult = getMusicSongs(totalMatches, cursor);
        return hueyMusicBrowseResult;
    }

    /**
     * Gets music genres.
     */
    private HueyMusicBrowseResult getMusicGenres(int requestedCount, int startingIndex) {

        // Lists genres by name, replacing a blank name with the configured label.
        Uri uri = Audio.Genres.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { Audio.Genres._ID, Audio.Genres.NAME };
        String sortOrder = Audio.Genres.NAME;

        // The total counts every genre, while the cursor holds only the page.
        int totalMatches = getTotalMatches(uri, null);

        Cursor cursor = mContentResolver.query(uri, projection, null, null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        // A null cursor is logged and gives null; an empty one is closed and gives null.
        if (cursor == null) {
            Log.e(TAG, "getMusicGenres: cursor is null.");
            return null;
        }
        int size = cursor.getCount();
        if (size == 0) {
            cursor.close();
            return null;
        }

        int _ID = cursor.getColumnIndex(Audio.Genres._ID);
        int NAME = cursor.getColumnIndex(Audio.Genres.NAME);

        // The array is sized by the page's row count, not by the total.
        HueyMusicObject[] hueyMusicObjects = new HueyMusicObject[cursor.getCount()];

        for (int i = 0; i < size; i++) {
            // The loop stops early if a move fails.
            if (!cursor.moveToPosition(i))
                break;
            // new hueyMusicObject
            hueyMusicObjects[i] = new HueyMusicObject();

            // The media id is the genre _ID, which getHueyMusicObjects later reads from path[3].
            hueyMusicObjects[i].setMediaId(cursor.getInt(_ID));
            String genreTitle = cursor.getString(NAME);
            // An empty or NULL NAME is shown as mMusicUncategorizedGenre.
            if (genreTitle == null || genreTitle.length() == 0) {
                // NULL or "" becomes the label, "Uncategorized Genre" unless
                // setUncategorizedGenreName changed it.
                genreTitle = mMusicUncategorizedGenre;
            }
            hueyMusicObjects[i].setTitle(truncateUTF8(genreTitle, MAX_STRING_LENGTH));
        }

        HueyMusicBrowseResult hueyMusicBrowseResult = new HueyMusicBrowseResult();
        hueyMusicBrowseResult.setTotalMatches(totalMatches);
        hueyMusicBrowseResult.setHueyObjects(hueyMusicObjects);

        // The cursor is closed only after every row has been copied into the objects.
        cursor.close();

        return hueyMusicBrowseResult;
    }

    /**
     * Gets list of music albums filtered by genre.
     * String[] path = { 0, 1, 2, 3, (Integer.MAX_VALUE), 0 };
     *
     * 2: MUSIC_GENRES(4)
     * 3: genreId
     *
     * StartingIndex and RequestedCount are used to limit the number of results returned.
     *
     * @param genreId
     * @param requestedCount
     * @param startingIndex
     * @return hueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicAlbumsByGenre(int genreId, int requestedCount, int startingIndex) {

        // Each genre has its own member table, addressed by volume name and genre id.
        Uri uri = Audio.Genres.Members.getContentUri(
                EXTERNAL, Integer.valueOf(genreId));
        String[] projection = new String[] { Audio.Genres.Members._ID,
                Audio.Genres.Members.ALBUM_ID, Audio.Genres.Members.ALBUM,
                Audio.Genres.Members.ARTIST_ID, Audio.Genres.Members.ARTIST,
                Audio.Genres.Members.YEAR };
        // Album name then album id keeps each album's rows adjacent, which getMusicAlbumsOfGenre
        // needs to merge them with a previous-row check.
        String sortOrder = Audio.Genres.Members.ALBUM + ", " + Audio.Genres.Members.ALBUM_ID;

        // Every member row is read and merged; the page is then taken from the merged list.
        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);

        // Passing 0 is harmless because getPage overwrites the total with the merged list's
        // length.
        HueyMusicBrowseResult hueyMusicBrowseResult = getMusicAlbumsOfGenre(0, cursor);
        // The slice is taken in memory from the merged albums, so the page and total count albums,
        // not member rows.
        return getPage(hueyMusicBrowseResult, requestedCount, startingIndex);
    }

    /**
     * Gets list of music songs filtered by genre and album.
     * String[] path = { 0, 1, 2, 3, (Integer.MAX_VALUE), albumId };
     *
     * 2: MUSIC_GENRES(4)
     * 3: genreId
     * 5: albumId
     *
     * StartingIndex and RequestedCount are used to limit the number of results returned.
     *
     * @param genreId
     * @param albumId
     * @param requestedCount
     * @param startingIndex
     * @return hueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicSongsByGenreAlbum(int genreId, int albumId, int requestedCount, int startingIndex) {

        // Reads the member table of one genre, restricted to one album.
        Uri uri = Audio.Genres.Members.getContentUri(
                EXTERNAL, Integer.valueOf(genreId));
        String[] projection = new String[] { Audio.Genres.Members._ID,
                Audio.Genres.Members.TITLE, Audio.Genres.Members.ARTIST,
                Audio.Genres.Members.ALBUM, Audio.Genres.Members.ALBUM_ID,
                Audio.Genres.Members.TRACK, Audio.Genres.Members.YEAR,
                Audio.Genres.Members.SIZE, Audio.Genres.Members.DURATION,
                Audio.Genres.Members.DATA, Audio.Genres.Members.MIME_TYPE };

        // Within the genre, only ALBUM_ID is filtered, e.g. "ALBUM_ID=12".
        StringBuilder selection = new StringBuilder();
        selection.append(Audio.Genres.Members.ALBUM_ID);
        selection.append("=");
        selection.append(albumId);

        String sortOrder = Audio.Genres.Members.TRACK;

        // Counted against the same genre URI and filter so the total fits this genre and album.
        int totalMatches = getTotalMatches(uri, selection.toString());

        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        // getMusicSongsOfGenre maps member rows, whose _ID is the member row's id, into song
        // objects.
        HueyMusicBrowseResult hueyMusicBrowseResult = getMusicSongsOfGenre(totalMatches, cursor);
        return hueyMusicBrowseResult;
    }

    /**
     * Gets list of music songs filtered by genre.
     * String[] path = { 0, 1, 2, 3, (Integer.MAX_VALUE -1) };
     *
     * 2: MUSIC_GENRES(4)
     * 3: genreId
     *
     * StartingIndex and RequestedCount are used to limit the number of results returned.
     *
     * @param genreId
     * @param requestedCount
     * @param startingIndex
     * @return hueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicSongsByGenre(int genreId, int requestedCount, int startingIndex) {

        // Lists all songs in one genre, paged in SQL.
        Uri uri = Audio.Genres.Members.getContentUri(
                EXTERNAL, Integer.valueOf(genreId));
        String[] projection = new String[] { Audio.Genres.Members._ID,
                Audio.Genres.Members.TITLE, Audio.Genres.Members.ARTIST,
                Audio.Genres.Members.ALBUM, Audio.Genres.Members.ALBUM_ID,
                Audio.Genres.Members.TRACK, Audio.Genres.Members.YEAR,
                Audio.Genres.Members.SIZE, Audio.Genres.Members.DURATION,
                Audio.Genres.Members.DATA, Audio.Genres.Members.MIME_TYPE };

        // Artist, album and track order groups the genre's songs first by artist, then by album.
        String sortOrder = Audio.Genres.Members.ARTIST + ", "
                + Audio.Genres.Members.ALBUM + ", " + Audio.Genres.Members.TRACK;

        // With no selection, the count covers every member row of the genre.
        int totalMatches = getTotalMatches(uri, null);

        Cursor cursor = mContentResolver.query(uri, projection, null, null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        HueyMusicBrowseResult hueyMusicBrowseResult = getMusicSongsOfGenre(totalMatches, cursor);
        return hueyMusicBrowseResult;
    }

    /**
     * Gets list of music artists filtered by genre.
     * String[] path = { 0, 1, 2, 3, 0 };
     *
     * 2: MUSIC_GENRES(4)
     * 3: genreId
     *
     * StartingIndex and RequestedCount are used to limit the number of results returned.
     *
     * @param genreId
     * @param requestedCount
     * @param startingIndex
     * @return hueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicArtistsByGenre(int genreId, int requestedCount, int startingIndex) {

        // Lists the distinct artists in one genre, merging member rows in memory and paging
        // afterwards.
        Uri uri = Audio.Genres.Members.getContentUri(
                EXTERNAL, Integer.valueOf(genreId));
        // Only the artist columns are needed, since songs are collapsed into one entry per artist.
        String[] projection = new String[] { Audio.Genres.Members._ID,
                Audio.Genres.Members.ARTIST_ID, Audio.Genres.Members.ARTIST };
        // Artist name then artist id keeps each artist's rows adjacent for the previous-row check.
        String sortOrder = Audio.Genres.Members.ARTIST + ", " + Audio.Genres.Members.ARTIST_ID;

        // Every member row is read and merged; the page is then taken from the merged list.
        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);

        // The total of 0 is replaced by getPage with the number of merged artists.
        HueyMusicBrowseResult hueyMusicBrowseResult = getMusicArtistsOfGenre(0, cursor);
        return getPage(hueyMusicBrowseResult, requestedCount, startingIndex);
    }

    /**
     * Gets list of music songs filtered by genre and artist.
     * String[] path = { 0, 1, 2, 3, artistId, (Integer.MAX_VALUE) };
     *
     * 2: MUSIC_GENRES(4)
     * 3: genreId
     * 4: artistId
     *
     * StartingIndex and RequestedCount are used to limit the number of results returned.
     *
     * @param genreId
     * @param artistId
     * @param requestedCount
     * @param startingIndex
     * @return hueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicSongsByGenreArtist(int genreId, int artistId, int requestedCount, int startingIndex) {

        // Lists one artist's songs within one genre, paged in SQL.
        Uri uri = Audio.Genres.Members.getContentUri(
                EXTERNAL, Integer.valueOf(genreId));
        String[] projection = new String[] { Audio.Genres.Members._ID,
                Audio.Genres.Members.TITLE, Audio.Genres.Members.ARTIST,
                Audio.Genres.Members.ALBUM, Audio.Genres.Members.ALBUM_ID,
                Audio.Genres.Members.TRACK, Audio.Genres.Members.YEAR,
                Audio.Genres.Members.SIZE, Audio.Genres.Members.DURATION,
                Audio.Genres.Members.DATA, Audio.Genres.Members.MIME_TYPE };

        // The artist filter is applied inside the genre member table, e.g. "ARTIST_ID=15".
        StringBuilder selection = new StringBuilder();
        selection.append(Audio.Genres.Members.ARTIST_ID);
        selection.append("=");
        selection.append(artistId);

        // Album then track order groups the artist's genre songs by album.
        String sortOrder = Audio.Genres.Members.ALBUM + ", " + Audio.Genres.Members.TRACK;

        int totalMatches = getTotalMatches(uri, selection.toString());

        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        HueyMusicBrowseResult hueyMusicBrowseResult = getMusicSongsOfGenre(totalMatches, cursor);
        return hueyMusicBrowseResult;
    }

    /**
     * Gets list of music albums filtered by genre and artist.
     * String[] path = { 0, 1, 2, 3, artistId, 0 };
     *
     * 2: MUSIC_GENRES(4)
     * 3: genreId
     * 4: artistId
     *
     * StartingIndex and RequestedCount are used to limit the number of results returned.
     *
     * @param genreId
     * @param artistId
     * @param requestedCount
     * @param startingIndex
     * @return hueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicAlbumsByGenreArtist(int genreId, int artistId, int requestedCount, int startingIndex) {

        // Lists one artist's albums within one genre.
        Uri uri = Audio.Genres.Members.getContentUri(
                EXTERNAL, Integer.valueOf(genreId));
        String[] projection = new String[] { Audio.Genres.Members._ID,
                Audio.Genres.Members.ALBUM_ID, Audio.Genres.Members.ALBUM,
                Audio.Genres.Members.ARTIST_ID, Audio.Genres.Members.ARTIST,
                Audio.Genres.Members.YEAR };

        // The artist filter is applied inside the genre member table.
        StringBuilder selection = new StringBuilder();
        selection.append(Audio.Genres.Members.ARTIST_ID);
        selection.append("=");
        selection.append(artistId);

        String sortOrder = Audio.Genres.Members.ALBUM;

        // Here the total and the page both count member rows, one per song, and
        // getMusicAlbumsOfGenre then merges adjacent rows of one album within the page.
        int totalMatches = getTotalMatches(uri, selection.toString());

        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        // Albums come out in album-name order, each carrying the artist and year of its first row
        // in the page.
        HueyMusicBrowseResult hueyMusicBrowseResult = getMusicAlbumsOfGenre(totalMatches, cursor);
        return hueyMusicBrowseResult;
    }

    /**
     * Gets list of music songs filtered by genre, artist and album.
     * String[] path = { 0, 1, 2, 3, artistId, albumId };
     *
     * 2: MUSIC_GENRES(4)
     * 3: genreId
     * 4: artistId
     * 5: albumId
     *
     * StartingIndex and RequestedCount are used to limit the number of results returned.
     *
     * @param genreId
     * @param artistId
     * @param albumId
     * @param requestedCount
     * @param startingIndex
     * @return hueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicSongsByGenreArtistAlbum(int genreId, int artistId, int albumId, int requestedCount, int startingIndex) {

        // Narrows a genre's member rows to one artist and one album.
        Uri uri = Audio.Genres.Members.getContentUri(
                EXTERNAL, Integer.valueOf(genreId));
        String[] projection = new String[] { Audio.Genres.Members._ID,
                Audio.Genres.Members.TITLE, Audio.Genres.Members.ARTIST,
                Audio.Genres.Members.ALBUM, Audio.Genres.Members.ALBUM_ID,
                Audio.Genres.Members.TRACK, Audio.Genres.Members.YEAR,
                Audio.Genres.Members.SIZE, Audio.Genres.Members.DURATION,
                Audio.Genres.Members.DATA, Audio.Genres.Members.MIME_TYPE };

        // Three-way narrowing, e.g. genre 7 from the URI plus "ARTIST_ID=15 AND ALBUM_ID=12".
        StringBuilder selection = new StringBuilder();
        selection.append(Audio.Genres.Members.ARTIST_ID);
        selection.append("=");
        selection.append(artistId);
        selection.append(" AND ");
        selection.append(Audio.Genres.Members.ALBUM_ID);
        selection.append("=");
        selection.append(albumId);

        // Track order, since artist and album are fixed.
        String sortOrder = Audio.Genres.Members.TRACK;

        // The count uses the same genre URI and filter.
        int totalMatches = getTotalMatches(uri, selection.toString());

        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        HueyMusicBrowseResult hueyMusicBrowseResult = getMusicSongsOfGenre(totalMatches, cursor);
        return hueyMusicBrowseResult;
    }

    /**
     * Gets all music songs.
     */
    private HueyMusicBrowseResult getAllMusicSongs(int requestedCount, int startingIndex) {

        // Lists every song, paged in SQL.
        Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Audio.Media._ID, Audio.Media.TITLE, Audio.Media.ARTIST,
                Audio.Media.ALBUM, Audio.Media.ALBUM_ID, Audio.Media.TRACK,
                Audio.Media.YEAR, Audio.Media.SIZE, Audio.Media.DURATION,
                Audio.Media.DATA, Audio.Media.MIME_TYPE };

        // Title ascending, the order getMusicRefIdIdx counts with TITLE < ?, so refIdIdx equals
        // the song's place in this list.
        String sortOrder = Audio.Media.TITLE;

        // The total counts every song row.
        int totalMatches = getTotalMatches(uri, null);

        Cursor cursor = mContentResolver.query(uri, projection, null, null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        HueyMusicBrowseResult hueyMusicBrowseResult = getMusicSongs(totalMatches, cursor);
        return hueyMusicBrowseResult;
    }


    /***************************************************************************************************
     *
     * APIs for Photo objects
     *
     ***************************************************************************************************/

    /**
     * Gets all photo albums from Media.EXTERNAL_CONTENT_URI.
     */
    private HueyPhotoBrowseResult getPhotoAlbums(int requestedCount, int startingIndex) {

        // Lists photo albums, one per bucket, built from image rows rather than a separate table.
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { Images.Media.BUCKET_ID,
                Images.Media.BUCKET_DISPLAY_NAME };
        // Name order puts rows with the same display name next to each other, so the previous-row
        // check skips most repeats.
        String sortOrder = Images.Media.BUCKET_DISPLAY_NAME;

        // Every image row is read without paging, since albums are derived in memory.
        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);

        // A null cursor and an empty image table both give null.
        if (cursor == null) {
            Log.e(TAG, "getPhotoAlbums: cursor is null.");
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int BUCKET_ID = cursor
                .getColumnIndex(Images.Media.BUCKET_ID);
        int BUCKET_DISPLAY_NAME = cursor
                .getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME);

        // tmp_album null marks that no album entry has been opened yet.
        String tmp_album = null;
        int tmp_bucketId = 0;
        // The set is keyed on the truncated title and then the bucket id, so two buckets with the
        // same display name stay separate, and entries come out in name order.
        SortedSet<HueyPhotoObject> SortedHueyPhotoObjectSet = new TreeSet(

                new Comparator<HueyPhotoObject>() {

                    public int compare(HueyPhotoObject obj1, HueyPhotoObject obj2) {

                        int order = obj1.getTitle().compareTo(obj2.getTitle());
                        if (order != 0) {
                            return order;
                        }
                        return (obj1.getMediaId() < obj2.getMediaId()) ? -1
                                : ((obj1.getMediaId() == obj2.getMediaId()) ? 0 : 1);
                    }
                });
        boolean successed = cursor.moveToFirst();

        while (successed) {
            // With a NULL display name, tmp_album stays null and the next row takes this branch
            // again; the set still collapses entries equal in title and id.
            if(tmp_album == null) {

                tmp_album=cursor.getString(BUCKET_DISPLAY_NAME);
                tmp_bucketId = cursor.getInt(BUCKET_ID);

                HueyPhotoObject hueyPhotoObject = new HueyPhotoObject();

                hueyPhotoObject.setMediaId(cursor.getInt(BUCKET_ID));
                // The media id is the BUCKET_ID, the value getPhotosByAlbum later filters on from
                // path[3].
                hueyPhotoObject.setTitle(truncateUTF8(tmp_album, MAX_STRING_LENGTH));

                SortedHueyPhotoObjectSet.add(hueyPhotoObject);

            } else if( !(tmp_album.equals(cursor.getString(BUCKET_DISPLAY_NAME)))
                    || tmp_bucketId != cursor.getInt(BUCKET_ID) ) {

                // A new name or bucket starts a new entry, whose media id is that row's BUCKET_ID.
                tmp_album = cursor.getString(BUCKET_DISPLAY_NAME);
                // The bucket id is tracked as well as the name, so two buckets with one display
                // name in a row give two entries.
                tmp_bucketId = cursor.getInt(BUCKET_ID);

                HueyPhotoObject hueyPhotoObject = new HueyPhotoObject();

                hueyPhotoObject.setMediaId(cursor.getInt(BUCKET_ID));
                hueyPhotoObject.setTitle(truncateUTF8(tmp_album, MAX_STRING_LENGTH));

                SortedHueyPhotoObjectSet.add(hueyPhotoObject);
            }
            successed = cursor.moveToNext();
        }

        cursor.close();

        // Check to see if a startingIndex and requestedCount are within the range.
        // Create an array for the HueyPhotoObject type.
        int sizeOfSet = SortedHueyPhotoObjectSet.size();
        HueyPhotoBrowseResult hueyPhotoBrowseResult = new HueyPhotoBrowseResult();
        HueyPhotoObject[] hueyPhotoObjects = null;
        int limitNum = getLimit(requestedCount);
        int startIndex = getOffset(startingIndex);

        // With 60 albums and limit 50, start 0 copies 50 through the first branch and start 50
        // copies the remaining 10 through the else branch.
        if (startIndex < sizeOfSet) {

            Object[] array = SortedHueyPhotoObjectSet.toArray();

            if (startIndex + limitNum < sizeOfSet) {

                hueyPhotoObjects = new HueyPhotoObject[limitNum];

                for (int i = 0; i < limitNum; i++) {
                    hueyPhotoObjects[i] = (HueyPhotoObject) array[i + startIndex];
                }

            } else {

                hueyPhotoObjects = new HueyPhotoObject[sizeOfSet - startIndex];

                for (int i = 0; i + startIndex < sizeOfSet; i++) {
                    hueyPhotoObjects[i] = (HueyPhotoObject) array[i + startIndex];
                }
            }

        } else {
            hueyPhotoObjects = new HueyPhotoObject[0];
        }

        // The total counts the distinct title and bucket pairs held by the set.
        hueyPhotoBrowseResult.setTotalMatches(sizeOfSet);
        hueyPhotoBrowseResult.setHueyObjects(hueyPhotoObjects);

        return hueyPhotoBrowseResult;
    }

    /**
     * Gets photos of the specified album.
     */
    private HueyPhotoBrowseResult getPhotosByAlbum(int albumId, int requestedCount, int startingIndex) {

        // Lists the photos of one bucket in date order, paged in SQL.
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Images.Media._ID, Images.Media.TITLE, Images.Media.DATA,
                Images.Media.DATE_TAKEN, Images.Media.MIME_TYPE, Images.Media.BUCKET_ID,
                Images.Media.BUCKET_DISPLAY_NAME, Images.Media.SIZE };

        // The album id is a BUCKET_ID, matching the media ids given out by getPhotoAlbums.
        StringBuilder selection = new StringBuilder();
        selection.append(Images.Media.BUCKET_ID);
        selection.append("=");
        selection.append(albumId);

        // Set sort conditions.
        String sortOrder = Images.Media.DATE_TAKEN;

        // The total counts every image in the bucket.
        int totalMatches = getTotalMatches(uri, selection.toString());

        // Oldest first, with LIMIT and OFFSET from the caller's paging.
        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        // getPhotos maps the rows and closes the cursor, and also looks up thumbnails.
        HueyPhotoBrowseResult hueyPhotoBrowseResult = getPhotos(totalMatches, cursor);
        return hueyPhotoBrowseResult;
    }

    /**
     * Gets all the dates of photos.
     * The returned HueyPhotoBrowseResult contains list of HueyPhotoObject
     * in which the media id stores the retrieved date in integer format.
     *
     * For example, " 20121011, 20121012".
     */
    private HueyPhotoBrowseResult getPhotoTakenDates(int requestedCount, int startingIndex) {

        // One entry per day with photos, oldest first, paged in memory.
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Images.Media.DATE_TAKEN };
        // Ascending, unlike the video day list, and matched by the ascending comparator below.
        String sortOrder = Images.Media.DATE_TAKEN;

        // The whole image table is read, since days are derived from every row.
        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);

        if (cursor == null) {
            Log.e(TAG, "getPhotoTakenDates: cursor is null.");
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int DATE_TAKEN = cursor
                .getColumnIndex(Images.Media.DATE_TAKEN);

        // No real YYYYMMDD value is 0, so the first row always opens an entry.
        int lastID = 0;

        SortedSet<HueyPhotoObject> SortedHueyPhotoObjectSet = new TreeSet(

                new Comparator<HueyPhotoObject>() {

                    public int compare(HueyPhotoObject obj1, HueyPhotoObject obj2) {

                        // Plain subtraction gives ascending media ids; YYYYMMDD values are far
                        // below the int range, so the difference cannot overflow.
                        return obj1.getMediaId() - obj2.getMediaId();
                    }
                });
        boolean successed = cursor.moveToFirst();
        while (successed) {
            // The offset is added before conversion, as for videos.
            int date = convertDateTimeToDate(cursor.getLong(DATE_TAKEN) + sTimeOffset);

            if (lastID != date) {
                lastID = date;

                HueyPhotoObject hueyPhotoObject = new HueyPhotoObject();
                // The media id is the packed date, e.g. 20121011.
                hueyPhotoObject.setMediaId(date);

                hueyPhotoObject.setTitle(truncateUTF8(convertDateToString(date), MAX_STRING_LENGTH));

                SortedHueyPhotoObjectSet.add(hueyPhotoObject);
            }

            successed = cursor.moveToNext();
        }

        cursor.close();

        // Check the size of the StartingIndex and RequestedCount.
        // Create an array for the HueyPhotoObject type.
        int sizeOfSet = SortedHueyPhotoObjectSet.size();
        HueyPhotoBrowseResult mHueyPhotoBrowseResult = new HueyPhotoBrowseResult();
        HueyPhotoObject[] hueyPhotoObjects = null;
        int limitNum = getLimit(requestedCount);
        int startIndex = getOffset(startingIndex);
        if (startIndex < sizeOfSet) {
            // Object[] to HueyPhotoObject[]
            Object[] array = SortedHueyPhotoObjectSet.toArray();
            // The same slicing as the other in-memory lists: a full page when one fits with room
            // to spare, otherwise the tail from startIndex.
            if (startIndex + limitNum < sizeOfSet) {
                hueyPhotoObjects = new HueyPhotoObject[limitNum];
                for (int i = 0; i < limitNum; i++) {
                    hueyPhotoObjects[i] = (HueyPhotoObject) array[i
                                                                  + startIndex];
                }
            } else {
                hueyPhotoObjects = new HueyPhotoObject[sizeOfSet
                                                       - startIndex];
                for (int i = 0; i + startIndex < sizeOfSet; i++) {
                    hueyPhotoObjects[i] = (HueyPhotoObject) array[i
                                                                  + startIndex];
                }
            }
        } else {
            hueyPhotoObjects = new HueyPhotoObject[0];
        }
        // The total counts distinct days.
        mHueyPhotoBrowseResult.setTotalMatches(sizeOfSet);
        mHueyPhotoBrowseResult.setHueyObjects(hueyPhotoObjects);
        return mHueyPhotoBrowseResult;
    }

    /**
     * Gets list of photos filtered by date.
     *
     * @param date The specified date(parse from year, month and day).
     * @param requestedCount The requested count.
     * @param startingIndex The starting index.
     * @return HueyPhotoBrowseResult
     */
    private HueyPhotoBrowseResult getPhotosByDate(int date, int requestedCount, int startingIndex) {

        // Lists photos taken on one packed YYYYMMDD day, paged in SQL.
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Images.Media._ID, Images.Media.TITLE, Images.Media.DATA,
                Images.Media.DATE_TAKEN, Images.Media.MIME_TYPE, Images.Media.BUCKET_ID,
                Images.Media.BUCKET_DISPLAY_NAME, Images.Media.SIZE };

        // DATE_TAKEN includes time, so search the span from 0:00 of the
        // specified day to 0:00 of the next day.
        int year = date / YEAR;
        // 20120105 unpacks to month (20120105−20120000)/100 = 1 and day 105−100 = 5.
        int month = (date - year * YEAR) / 100;
        int day = date - (year * YEAR) - (month * 100);

        // Local midnight of the day through the next midnight; day+1 past the month's end rolls to
        // the 1st of the following month.
        long timeInMillisYear = getTimeInMillis(year, month, day);
        long timeInMillisAfterOneDay = getTimeInMillis(year, month, day + 1);

        // Half-open range with bare millisecond numbers, shared by the count and page queries.
        StringBuilder selection = new StringBuilder();
        selection.append(timeInMillisYear);
        selection.append("<=");
        selection.append(Images.Media.DATE_TAKEN);
        selection.append(" AND ");
        selection.append(Images.Media.DATE_TAKEN);
        selection.append("<");
        selection.append(timeInMillisAfterOneDay);

        // Set sort conditions.
        String sortOrder = Images.Media.DATE_TAKEN;

        // The total counts the day's photos, not only the page.
        int totalMatches = getTotalMatches(uri, selection.toString());

        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        // getPhotos closes the cursor and returns null for an empty one.
        HueyPhotoBrowseResult hueyPhotoBrowseResult = getPhotos(totalMatches, cursor);
        return hueyPhotoBrowseResult;
    }

    /**
     * Gets all the years of photos.
     * The returned HueyPhotoBrowseResult contains list of HueyPhotoObject
     * in which the media id stores the retrieved year in integer format.
     *
     * For example. " 2011, 2012".
     */
    private HueyPhotoBrowseResult getPhotoTakenYears(int requestedCount, int startingIndex) {

        // Lists the years with photos, latest first.
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {Images.Media.DATE_TAKEN};
        // Newest first makes each year's rows one run for the lastID check.
        String sortOrder = Images.Media.DATE_TAKEN + " DESC";

        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);

        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int DATE_TAKEN = cursor
                .getColumnIndex(Images.Media.DATE_TAKEN);

        // -1 never equals a real year, so the first row always opens an entry.
        int lastID = -1;
        SortedSet<HueyPhotoObject> SortedHueyPhotoObjectSet = new TreeSet(

                new Comparator<HueyPhotoObject>() {

                    public int compare(HueyPhotoObject obj1, HueyPhotoObject obj2) {

                        return (obj1.getMediaId() - obj2.getMediaId())
                                * DESC_ORDER;
                    }
                });

        boolean successed = cursor.moveToFirst();
        while (successed) {
            int date = convertDateTimeToDate(cursor.getLong(DATE_TAKEN) + sTimeOffset);

            // 20121011 / 10000 = 2012.
            int year = date / YEAR;

            if (lastID != year) {
                lastID = year;

                HueyPhotoObject hueyPhotoObject = new HueyPhotoObject();

                // The media id is the year, read back from path[3] by getHueyPhotoObjects.
                hueyPhotoObject.setMediaId(year);
                hueyPhotoObject.setTitle(truncateUTF8(convertYearToString(year), MAX_STRING_LENGTH));

                SortedHueyPhotoObjectSet.add(hueyPhotoObject);
            }

            successed = cursor.moveToNext();
        }

        cursor.close();

        // Check the size of the StartingIndex and RequestedCount.
        // Create a set of the HueyPhotoObject type.
        int sizeOfSet = SortedHueyPhotoObjectSet.size();
        HueyPhotoBrowseResult mHueyPhotoBrowseResult = new HueyPhotoBrowseResult();
        HueyPhotoObject[] hueyPhotoObjects = null;
        int limitNum = getLimit(requestedCount);
        int startIndex = getOffset(startingIndex);
        if (startIndex < sizeOfSet) {
            // Object[] to HueyPhotoObject[]
            Object[] array = SortedHueyPhotoObjectSet.toArray();
            if (startIndex + limitNum < sizeOfSet) {
                hueyPhotoObjects = new HueyPhotoObject[limitNum];
                // The loop bound reduces to i < limitNum.
                for (int i = 0; i + startIndex < limitNum + startIndex; i++) {
                    hueyPhotoObjects[i] = (HueyPhotoObject) array[i
                                                                  + startIndex];
                }
            } else {
                hueyPhotoObjects = new HueyPhotoObject[sizeOfSet
                                                       - startIndex];
                for (int i = 0; i + startIndex < sizeOfSet; i++) {
                    hueyPhotoObjects[i] = (HueyPhotoObject) array[i
                                                                  + startIndex];
                }
            }
        } else {
            hueyPhotoObjects = new HueyPhotoObject[0];
        }
        // The total counts distinct years.
        mHueyPhotoBrowseResult.setTotalMatches(sizeOfSet);
        mHueyPhotoBrowseResult.setHueyObjects(hueyPhotoObjects);
        return mHueyPhotoBrowseResult;
    }

    /**
     * Gets all the days(month&day combination) of photos.
     * For example, "0102 (January 2nd)".
     *
     * @param year The specified year.
     * @param requestedCount The requested count.
     * @param startingIndex The starting index.
     * @return HueyPhotoBrowseResult
     */
    @SuppressWarnings("unused")
    private HueyPhotoBrowseResult getPhotoTakenMonthDays(int year, int requestedCount, int startingIndex) {

        // Lists month-and-day pairs with photos in one year, latest first, as MMDD values.
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {Images.Media.DATE_TAKEN};
        String sortOrder = Images.Media.DATE_TAKEN + " DESC";

        // All images are read and the year is filtered in Java.
        Cursor cursor = mContentResolver.query(uri, projection, null, null, sortOrder);

        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int DATE_TAKEN = cursor
                .getColumnIndex(Images.Media.DATE_TAKEN);

        // No real MMDD value is 0, so the first matching row always opens an entry.
        int lastID = 0;
        SortedSet<HueyPhotoObject> SortedHueyPhotoObjectSet = new TreeSet(

                new Comparator<HueyPhotoObject>() {

                    public int compare(HueyPhotoObject obj1, HueyPhotoObject obj2) {

                        return (obj1.getMediaId() - obj2.getMediaId())
                                * DESC_ORDER;
                    }
                });

        boolean successed = cursor.moveToFirst();
        while (successed) {

            int date = convertDateTimeToDate(cursor.getLong(DATE_TAKEN) + sTimeOffset);
            // Removes the year part: 20120102 with year 2012 gives 102, meaningful only when the
            // row's year matches.
            int monthday = date - year * YEAR;
            int y = date / YEAR;

            // Rows from other years are skipped, so only the requested year's pairs are added.
            if (y == year) {
                if (lastID != monthday) {
                    lastID = monthday;

                    HueyPhotoObject hueyPhotoObject = new HueyPhotoObject();

                    // The media id is MMDD, e.g. 102 for 2 January.
                    hueyPhotoObject.setMediaId(monthday);
                    // convertMonthDayToString turns 102 into "01-02".
                    hueyPhotoObject.setTitle(truncateUTF8(convertMonthDayToString(monthday), MAX_STRING_LENGTH));

                    SortedHueyPhotoObjectSet.add(hueyPhotoObject);
                }
            }
            successed = cursor.moveToNext();
        }

        cursor.close();

        // Check the size of the StartingIndex and RequestedCount.
        // Create an array for the HueyPhotoObject type.
        int sizeOfSet = SortedHueyPhotoObjectSet.size();
        HueyPhotoBrowseResult mHueyPhotoBrowseResult = new HueyPhotoBrowseResult();
        HueyPhotoObject[] hueyPhotoObjects = null;
        int limitNum = getLimit(requestedCount);
        int startIndex = getOffset(startingIndex);
        if (startIndex < sizeOfSet) {
            // Object[] to HueyPhotoObject[]
            Object[] array = SortedHueyPhotoObjectSet.toArray();
            if (startIndex + limitNum < sizeOfSet) {
                hueyPhotoObjects = new HueyPhotoObject[limitNum];
                for (int i = 0; i + startIndex < limitNum + startIndex; i++) {
                    hueyPhotoObjects[i] = (HueyPhotoObject) array[i
                                                                  + startIndex];
                }
            } else {
                hueyPhotoObjects = new HueyPhotoObject[sizeOfSet
                                                       - startIndex];
                for (int i = 0; i + startIndex < sizeOfSet; i++) {
                    hueyPhotoObjects[i] = (HueyPhotoObject) array[i
                                                                  + startIndex];
                }
            }
        } else {
            hueyPhotoObjects = new HueyPhotoObject[0];
        }
        // The total counts distinct month-day pairs.
        mHueyPhotoBrowseResult.setTotalMatches(sizeOfSet);
        mHueyPhotoBrowseResult.setHueyObjects(hueyPhotoObjects);
        return mHueyPhotoBrowseResult;
    }

    /**
     * Gets all the months of the specified year. The returned HueyPhotoBrowseResult
     * contains list of HueyPhotoObject. For example. " 01 - 12".
     *
     * @param year The specified year.
     * @param requestedCount The requested count.
     * @param startingIndex The starting index.
     * @return HueyPhotoBrowseResult
     */
    private HueyPhotoBrowseResult getPhotoTakenMonthsByYear(int year, int requestedCount, int startingIndex) {

        // Lists the months of one year that have photos, latest first.
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {Images.Media.DATE_TAKEN};

        // DATE_TAKEN includes time, so search the span from the first day of
        // the year to the first day of the next year.
        long timeInMillisYear = getTimeInMillis(year, 1, 1);
        // The range is [1 Jan year, 1 Jan year+1) at local midnight, so the SQL returns only that
        // year's rows.
        long timeInMillisAftrOneYear = getTimeInMillis(year + 1, 1, 1);

        // The bounds are written as bare numbers, as in the other range queries.
        StringBuilder selection = new StringBuilder();
        selection.append(timeInMillisYear);
        selection.append(" <= ");
        selection.append(Images.Media.DATE_TAKEN);
        selection.append(" AND ");
        selection.append(Images.Media.DATE_TAKEN);
        selection.append(" < ");
        selection.append(timeInMillisAftrOneYear);

        String sortOrder = Images.Media.DATE_TAKEN + " DESC";

        // There is no paging in SQL, since months are grouped in memory.
        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null, sortOrder);

        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int DATE_TAKEN = cursor
                .getColumnIndex(Images.Media.DATE_TAKEN);

        // Months run 1–12, so 0 never matches and the first row always opens an entry.
        int lastID = 0;
        SortedSet<HueyPhotoObject> SortedHueyPhotoObjectSet = new TreeSet(

                new Comparator<HueyPhotoObject>() {

                    public int compare(HueyPhotoObject obj1, HueyPhotoObject obj2) {

                        return (obj1.getMediaId() - obj2.getMediaId())
                                * DESC_ORDER;
                    }
                });

        boolean successed = cursor.moveToFirst();
        while (successed) {

            int date = convertDateTimeToDate(cursor.getLong(DATE_TAKEN) + sTimeOffset);
            // 20121011 with year 2012 gives (1011)/100 = 10.
            int month = (date - year * YEAR) / 100;
            if (lastID != month) {
                lastID = month;

                HueyPhotoObject hueyPhotoObject = new HueyPhotoObject();
                // The media id is the month, later read from path[4].
                hueyPhotoObject.setMediaId(month);
                hueyPhotoObject.setTitle(truncateUTF8(convertMonthToString(month), MAX_STRING_LENGTH));
                SortedHueyPhotoObjectSet.add(hueyPhotoObject);

            }

            successed = cursor.moveToNext();
        }

        cursor.close();

        // Check the size of the StartingIndex and RequestedCount and create hueyPhotoObjectSet.
        int sizeOfSet = SortedHueyPhotoObjectSet.size();
        HueyPhotoBrowseResult mHueyPhotoBrowseResult = new HueyPhotoBrowseResult();
        HueyPhotoObject[] hueyPhotoObjects = null;
        int limitNum = getLimit(requestedCount);
        int startIndex = getOffset(startingIndex);
        if (startIndex < sizeOfSet) {
            // Object[] to HueyPhotoObject[]
            Object[] array = SortedHueyPhotoObjectSet.toArray();
            if (startIndex + limitNum < sizeOfSet) {
                hueyPhotoObjects = new HueyPhotoObject[limitNum];
                for (int i = 0; i + startIndex < limitNum + startIndex; i++) {
                    hueyPhotoObjects[i] = (HueyPhotoObject) array[i
                                                                  + startIndex];
                }
            } else {
                hueyPhotoObjects = new HueyPhotoObject[sizeOfSet
                                                       - startIndex];
                for (int i = 0; i + startIndex < sizeOfSet; i++) {
                    hueyPhotoObjects[i] = (HueyPhotoObject) array[i
                                                                  + startIndex];
                }
            }
        } else {
            hueyPhotoObjects = new HueyPhotoObject[0];
        }
        // The total counts distinct months in that year.
        mHueyPhotoBrowseResult.setTotalMatches(sizeOfSet);
        mHueyPhotoBrowseResult.setHueyObjects(hueyPhotoObjects);
        return mHueyPhotoBrowseResult;
    }

    /**
     * Gets all the days of the specified month and year.
     * For example, "01, 02, 03...".
     *
     * @param year The specified year.
     * @param month The specified month.
     * @param requestedCount The requested count.
     * @param startingIndex The starting index.
     * @return HueyPhotoBrowseResult
     */
    private HueyPhotoBrowseResult getPhotoTakenDaysOfYearMonth(int year, int month, int requestedCount, int startingIndex) {

        // Lists the days of one month that have photos, latest first.
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {Images.Media.DATE_TAKEN};

        // DATE_TAKEN includes time, so search the span from the first day of
        // the month to the first day of the next month.
        long timeInMillisYear = getTimeInMillis(year, month, 1);
        // For December, month+1 rolls into January of the next year, closing the range at 1 Jan.
        long timeInMillisAftrMonth = getTimeInMillis(year, month + 1, 1);

        // Bounds are local midnights, the start inclusive and the end exclusive.
        StringBuilder selection = new StringBuilder();
        selection.append(timeInMillisYear);
        selection.append(" <= ");
        selection.append(Images.Media.DATE_TAKEN);
        selection.append(" AND ");
        selection.append(Images.Media.DATE_TAKEN);
        selection.append(" < ");
        selection.append(timeInMillisAftrMonth);

        String sortOrder = Images.Media.DATE_TAKEN + " DESC";

        // All of the month's rows are read without LIMIT, since days are grouped in memory.
        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null, sortOrder);

        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int DATE_TAKEN = cursor
                .getColumnIndex(Images.Media.DATE_TAKEN);

        // Days run 1–31, so 0 never matches and the first row always opens an entry.
        int lastID = 0;
        SortedSet<HueyPhotoObject> SortedHueyPhotoObjectSet = new TreeSet(

                new Comparator<HueyPhotoObject>() {

                    public int compare(HueyPhotoObject obj1, HueyPhotoObject obj2) {

                        return (obj1.getMediaId() - obj2.getMediaId())
                                * DESC_ORDER;
                    }
                });

        boolean successed = cursor.moveToFirst();

        while (successed) {
            int date = convertDateTimeToDate(cursor.getLong(DATE_TAKEN) + sTimeOffset);
            // 20121011 − 20120000 − 1000 = 11.
            int day = date - year * YEAR - month * 100;

            if (lastID != day) {
                lastID = day;

                HueyPhotoObject hueyPhotoObject = new HueyPhotoObject();

                // The media id is the day of month, later read from path[5].
                hueyPhotoObject.setMediaId(day);
                // convertDayToString pads single digits, so 5 becomes "05".
                hueyPhotoObject.setTitle(truncateUTF8(convertDayToString(day), MAX_STRING_LENGTH));

                SortedHueyPhotoObjectSet.add(hueyPhotoObject);
            }

            successed = cursor.moveToNext();
        }

        cursor.close();

        // Check the size of the StartingIndex and RequestedCount and create hueyPhotoObjectSet.
        int sizeOfSet = SortedHueyPhotoObjectSet.size();
        HueyPhotoBrowseResult mHueyPhotoBrowseResult = new HueyPhotoBrowseResult();
        HueyPhotoObject[] hueyPhotoObjects = null;
        int limitNum = getLimit(requestedCount);
        int startIndex = getOffset(startingIndex);
        if (startIndex < sizeOfSet) {
            // Object[] to HueyPhotoObject[]
            Object[] array = SortedHueyPhotoObjectSet.toArray();
            if (startIndex + limitNum < sizeOfSet) {
                hueyPhotoObjects = new HueyPhotoObject[limitNum];
                for (int i = 0; i + startIndex < limitNum + startIndex; i++) {
                    hueyPhotoObjects[i] = (HueyPhotoObject) array[i
                                                                  + startIndex];
                }
            } else {
                hueyPhotoObjects = new HueyPhotoObject[sizeOfSet
                                                       - startIndex];
                for (int i = 0; i + startIndex < sizeOfSet; i++) {
                    hueyPhotoObjects[i] = (HueyPhotoObject) array[i
                                                                  + startIndex];
                }
            }
        } else {
            hueyPhotoObjects = new HueyPhotoObject[0];
        }
        // The total counts distinct days in the month.
        mHueyPhotoBrowseResult.setTotalMatches(sizeOfSet);
        mHueyPhotoBrowseResult.setHueyObjects(hueyPhotoObjects);
        return mHueyPhotoBrowseResult;
    }

    /**
     * Gets photos by specified Month&Day and Year.
     *
     * @param year The specified year.
     * @param monthday The specified month and day (MMDD).
     * @param requestedCount The requested count.
     * @param startingIndex The starting index.
     * @return HueyPhotoBrowseResult
     */
    @SuppressWarnings("unused")
    private HueyPhotoBrowseResult getPhotosByMonthDaysOfYear(int year, int monthday, int requestedCount, int startingIndex) {

        // Lists the photos of one MMDD day in a given year, paged in SQL.
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Images.Media._ID, Images.Media.TITLE, Images.Media.DATA,
                Images.Media.DATE_TAKEN, Images.Media.MIME_TYPE, Images.Media.BUCKET_ID,
                Images.Media.BUCKET_DISPLAY_NAME, Images.Media.SIZE };

        // Splits MMDD: 1225 gives month 12 and day 25.
        int month = monthday / 100;
        int day = monthday - month * 100;

        // DATE_TAKEN includes time, so search the span from 0:00 of the
        // specified day to 0:00 of the next day.
        long timeInMillisYear = getTimeInMillis(year, month, day);
        // day+1 past the month's end rolls over, so 1231 ends at 1 January of the next year.
        long timeInMillisAfterOneDay = getTimeInMillis(year, month, day + 1);

        // The same half-open range form as the other day queries.
        StringBuilder selection = new StringBuilder();
        selection.append(timeInMillisYear);
        selection.append(" <= ");
        selection.append(Images.Media.DATE_TAKEN);
        selection.append(" AND ");
        selection.append(Images.Media.DATE_TAKEN);
        selection.append(" < ");
        selection.append(timeInMillisAfterOneDay);

        String sortOrder = Images.Media.DATE_TAKEN;

        // The total counts the day's photos.
        int totalMatches = getTotalMatches(uri, selection.toString());

        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        // An empty day returns null before getPhotos runs.
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        HueyPhotoBrowseResult hueyPhotoBrowseResult = getPhotos(totalMatches, cursor);
        return hueyPhotoBrowseResult;
    }

    /**
     * Gets list of photos filtered by year, month and day.
     * String[] path = { 0, 1, 2, year, month, day };
     *
     * @param year The specified year.
     * @param month The specified month.
     * @param day The specified day.
     * @param requestedCount The requested count.
     * @param startingIndex The starting index.
     * @return HueyPhotoBrowseResult
     */
    private HueyPhotoBrowseResult getPhotosByYearMonthDay(int year, int month, int day, int requestedCount, int startingIndex) {

        // Lists photos of one year, month and day, the leaf of the date path.
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Images.Media._ID, Images.Media.TITLE, Images.Media.DATA,
                Images.Media.DATE_TAKEN, Images.Media.MIME_TYPE, Images.Media.BUCKET_ID,
                Images.Media.BUCKET_DISPLAY_NAME, Images.Media.SIZE };

        // DATE_TAKEN includes time, so search the span from 0:00 of the
        // specified day to 0:00 of the next day.
        long timeInMillisYear = getTimeInMillis(year, month, day);
        // The next day's midnight closes the range, with Calendar rollover at month and year ends.
        long timeInMillisAfterOneDay = getTimeInMillis(year, month, day + 1);

        StringBuilder selection = new StringBuilder();
        selection.append(timeInMillisYear);
        selection.append(" <= ");
        selection.append(Images.Media.DATE_TAKEN);
        selection.append(" AND ");
        selection.append(Images.Media.DATE_TAKEN);
        selection.append(" < ");
        selection.append(timeInMillisAfterOneDay);

        // Oldest first within the day.
        String sortOrder = Images.Media.DATE_TAKEN;

        // Count and page use one selection string.
        int totalMatches = getTotalMatches(uri, selection.toString());

        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        // A null or empty cursor gives null here.
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        HueyPhotoBrowseResult hueyPhotoBrowseResult = getPhotos(totalMatches, cursor);
        return hueyPhotoBrowseResult;
    }

    /**
     * Gets list of photos filtered by year and month.
     * String[] path = { 0, 1, 2, year, month, Integer.MAX_VALUE };
     *
     * @param year The specified year.
     * @param month The specified month.
     * @param requestedCount The requested count.
     * @param startingIndex The starting index.
     * @return HueyPhotoBrowseResult
     */
    private HueyPhotoBrowseResult getAllPhotosByYearMonth(int year, int month, int requestedCount, int startingIndex) {

        // Lists every photo of one month, paged in SQL.
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Images.Media._ID, Images.Media.TITLE, Images.Media.DATA,
                Images.Media.DATE_TAKEN, Images.Media.MIME_TYPE, Images.Media.BUCKET_ID,
                Images.Media.BUCKET_DISPLAY_NAME, Images.Media.SIZE };


        // DATE_TAKEN includes time, so search the span from the first day of
        // the month to the first day of the next month.
        long timeInMillisYear = getTimeInMillis(year, month, 1);
        // December rolls into January of the next year.
        long timeInMillisAfterOnemonth = getTimeInMillis(year, month + 1, 1);

        StringBuilder selection = new StringBuilder();
        selection.append(timeInMillisYear);
        selection.append(" <= ");
        selection.append(Images.Media.DATE_TAKEN);
        selection.append(" AND ");
        selection.append(Images.Media.DATE_TAKEN);
        selection.append(" < ");
        selection.append(timeInMillisAfterOnemonth);

        String sortOrder = Images.Media.DATE_TAKEN;

        // The total counts the month's photos.
        int totalMatches = getTotalMatches(uri, selection.toString());

        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        HueyPhotoBrowseResult hueyPhotoBrowseResult = getPhotos(totalMatches, cursor);
        return hueyPhotoBrowseResult;
    }

    /**
     * Gets list of photos filtered by year.
     * String[] path = { 0, 1, 2, year, Integer.MAX_VALUE };
     *
     * @param year The specified year.
     * @param requestedCount The requested count.
     * @param startingIndex The starting index.
     * @return HueyPhotoBrowseResult
     */
    private HueyPhotoBrowseResult getAllPhotosByYear(int year, int requestedCount, int startingIndex) {

        // Lists every photo of one year, paged in SQL.
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Images.Media._ID, Images.Media.TITLE, Images.Media.DATA,
                Images.Media.DATE_TAKEN, Images.Media.MIME_TYPE, Images.Media.BUCKET_ID,
                Images.Media.BUCKET_DISPLAY_NAME, Images.Media.SIZE };


        // DATE_TAKEN includes time, so search the span from the first day of
        // the year to the first day of the next year.
        long timeInMillisYear = getTimeInMillis(year, 1, 1);
        // The range closes at 1 January of the next year, local midnight.
        long timeInMillisAfterYear = getTimeInMillis(year + 1, 1, 1);

        StringBuilder selection = new StringBuilder();
        selection.append(timeInMillisYear);
        selection.append(" <= ");
        selection.append(Images.Media.DATE_TAKEN);
        selection.append(" AND ");
        selection.append(Images.Media.DATE_TAKEN);
        selection.append(" < ");
        selection.append(timeInMillisAfterYear);

        String sortOrder = Images.Media.DATE_TAKEN;

        // The total counts the year's photos.
        int totalMatches = getTotalMatches(uri, selection.toString());

        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null,
                getSortOrder(sortOrder, requestedCount, startingIndex));

        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        HueyPhotoBrowseResult hueyPhotoBrowseResult = getPhotos(totalMatches, cursor);
        return hueyPhotoBrowseResult;
    }

    /**
     * Lists every image oldest first, paged in SQL, in the DATE_TAKEN ascending order that
     * getPhotoRefIdIdx counts with "< ?".
     */
    private HueyPhotoBrowseResult getAllPhotos(int requestedCount, int startingIndex) {

        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { Images.Media._ID, Images.Media.TITLE, Images.Media.DATA,
                Images.Media.DATE_TAKEN, Images.Media.MIME_TYPE, Images.Media.BUCKET_ID,
                Images.Media.BUCKET_DISPLAY_NAME, Images.Media.SIZE };

        // Set sort conditions.
        String sortOrder = Images.Media.DATE_TAKEN;

        // A null selection counts every image row.
        int totalMatches = getTotalMatches(uri, null);

        Cursor cursor = mContentResolver.query(uri, projection, null, null,
                getSortOrder(sortOrder, requestedCount, startingIndex));


        HueyPhotoBrowseResult hueyPhotoBrowseResult = getPhotos(totalMatches, cursor);
        return hueyPhotoBrowseResult;
    }


    /*************************************************************************************************** 
     * 
     * Common methods for Videos/Musics/Photo objects 
     * 
     ***************************************************************************************************/

    private int getTotalMatches(Uri uri, String selection) {
        // COUNT(*) is passed as a projection column, and the provider places it into its SELECT,
        // returning one row with the count.
        String[] projection = new String[] { "COUNT(*)" };
        Cursor c = mContentResolver.query(uri, projection, selection, null, null);
        // Stays 0 when the cursor is null or has no row, so a failed count reports no matches.
        int totalMatches = 0;

        if (c != null) {
            if (c.moveToFirst()) {
                totalMatches = c.getInt(0);
            }
            // Closed here because this cursor never leaves the method.
            c.close();
        }

        return totalMatches;
    }

    /**
     * Keeps one page of a merged list and reports the size of the whole list as its total, in
     * memory as the photo lists page. Returns null for no list or an empty page.
     */
    private HueyMusicBrowseResult getPage(HueyMusicBrowseResult all, int requestedCount,
            int startingIndex) {
        if (all == null) {
            return null;
        }
        HueyMusicObject[] objects = all.getHueyObjects();
        int start = getOffset(startingIndex);
        // With 120 merged entries, start 100 and limit 50, end is min(120, 150) = 120, so 20
        // entries are kept; a start of 130 makes start ≥ end and returns null.
        int end = Math.min(objects.length, start + getLimit(requestedCount));
        if (start >= end) {
            return null;
        }
        // The total becomes the merged list's length, replacing whatever the builder stored.
        all.setTotalMatches(objects.length);
        all.setHueyObjects(Arrays.copyOfRange(objects, start, end));
        return all;
    }

    /**
     * Creates HueyVideoObject list.
     *
     * @param cursor The cursor.
     * @return HueyVideoBrowseResult
     */
    private HueyVideoBrowseResult getVideos(int totalMatches, Cursor cursor) {

        // Takes ownership of the cursor: every path that reaches it closes it, and null or empty
        // input gives null.
        HueyVideoBrowseResult hueyVideoBrowseResult;

        if (cursor == null) {
            Log.e(TAG, "getVideos: cursor is null.");
            return null;
        }
        int size = cursor.getCount();
        if (size == 0) {
            cursor.close();
            return null;
        }

        // Columns are found by name, so a column missing from the projection yields -1.
        int _ID = cursor.getColumnIndex(Video.Media._ID);
        int TITLE = cursor.getColumnIndex(Video.Media.TITLE);
        int DATA = cursor.getColumnIndex(Video.Media.DATA);
        int DATE_TAKEN = cursor
                .getColumnIndex(Video.Media.DATE_TAKEN);
        int MIME_TYPE = cursor.getColumnIndex(Video.Media.MIME_TYPE);
        int BUCKET_ID = cursor
                .getColumnIndex(Video.Media.BUCKET_ID);
        int BUCKET_DISPLAY_NAME = cursor
                .getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME);
        int SIZE = cursor.getColumnIndex(Video.Media.SIZE);
        int DURATION = cursor
                .getColumnIndex(Video.Media.DURATION);
        int RESOLUTION = cursor
                .getColumnIndex(Video.Media.RESOLUTION);

        // Sized by the cursor's row count, the page size, since paging already happened in SQL.
        HueyVideoObject[] hueyVideoObjects = new HueyVideoObject[size];

        int i = 0;
        boolean successed = cursor.moveToFirst();
        String filePath;
        while (successed) {
            // new mHueyVideoObject.
            hueyVideoObjects[i] = new HueyVideoObject();

            int mediaId = cursor.getInt(_ID);
            // The media id is the video _ID, and the same value is stored as refId below.
            hueyVideoObjects[i].setMediaId(mediaId);
            hueyVideoObjects[i].setTitle(truncateUTF8(cursor.getString(TITLE), MAX_STRING_LENGTH));
            filePath = cursor.getString(DATA);
            hueyVideoObjects[i].setData(filePath);
            // The offset is added here as well, so returned times agree with the offset-shifted
            // grouping.
            hueyVideoObjects[i].setDateTaken(cursor.getLong(DATE_TAKEN) + sTimeOffset);
            String mimeType = cursor.getString(MIME_TYPE);
            hueyVideoObjects[i].setMimeType(truncateUTF8(mimeType, MAX_MIME_TYPE_LENGTH));
            hueyVideoObjects[i].setBucketId(cursor.getInt(BUCKET_ID));
            hueyVideoObjects[i].setBucketDisplayName(truncateUTF8(cursor.getString(BUCKET_DISPLAY_NAME), MAX_STRING_LENGTH));
            hueyVideoObjects[i].setSize(cursor.getLong(SIZE));
            hueyVideoObjects[i].setDuration(cursor.getLong(DURATION));

            hueyVideoObjects[i].setRefId(mediaId);
            // Up to four more queries run for each row to find the item's place in the full
            // newest-first order.
            int refIndex = getVideoRefIdIdx(mediaId);
            hueyVideoObjects[i].setRefIdIdx(refIndex);

            // ResUtil builds the resource attribute list from the file path and MIME type; when it
            // returns null no protocol info is set.
            List<ResAttrs> resAttrsList = ResUtil.generateResAttrsList(filePath, mimeType);
            if (resAttrsList != null) {
                for (int index = 0 ; index < resAttrsList.size() ; index++) {
                    ResAttrs resAttrs = resAttrsList.get(index);

                    hueyVideoObjects[i].setPinfo(index, resAttrs.mProtocolInfo);

                    // The RESOLUTION column is read for every resource index, and the same value
                    // is set on each.
                    String resolution = cursor.getString(RESOLUTION);
                    if (resolution != null) {
                        hueyVideoObjects[i].setResolution(index, resolution);
                    }
                }
            }

            i++;
            successed = cursor.moveToNext();
        }

        cursor.close();

        hueyVideoBrowseResult = new HueyVideoBrowseResult();
        // The total comes from the caller's COUNT(*), not from this page.
        hueyVideoBrowseResult.setTotalMatches(totalMatches);
        hueyVideoBrowseResult.setHueyObjects(hueyVideoObjects);

        return hueyVideoBrowseResult;
    }


    /***************************************************************************************************
     *
     * Musics
     *
     ***************************************************************************************************/

    /**
     * Creates HueyMusicObject list for Artist hierarchy.
     *
     * @param cursor The cursor.
     * @return HueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicArtists(int totalMatches, Cursor cursor) {

        // Takes ownership of the cursor and closes it, and returns null for a null or empty
        // cursor. An artist is not a song, so its refIdIdx is -1.
        HueyMusicBrowseResult hueyMusicBrowseResult;

        if (cursor == null) {
            Log.e(TAG, "getMusicArtists: cursor is null.");
            return null;
        }
        int size = cursor.getCount();
        if (size == 0) {
            cursor.close();
            return null;
        }

        // Column indexes come from the Artists table projection built by the caller.
        int _ID = cursor.getColumnIndex(Audio.Artists._ID);
        int ARTIST = cursor
                .getColumnIndex(Audio.Artists.ARTIST);

        HueyMusicObject[] hueyMusicObjects = new HueyMusicObject[size];

        int i = 0;
        boolean successed = cursor.moveToFirst();
        while (successed) {
            hueyMusicObjects[i] = new HueyMusicObject();

            int mediaId = cursor.getInt(_ID);
            hueyMusicObjects[i].setMediaId(mediaId);
            // Titles are artist names, cut to 256 bytes.
            hueyMusicObjects[i].setTitle(truncateUTF8(cursor.getString(ARTIST), MAX_STRING_LENGTH));

            hueyMusicObjects[i].setRefId(mediaId);
            hueyMusicObjects[i].setRefIdIdx(-1);

            i++;
            successed = cursor.moveToNext();
        }

        cursor.close();

        hueyMusicBrowseResult = new HueyMusicBrowseResult();
        hueyMusicBrowseResult.setTotalMatches(totalMatches);
        hueyMusicBrowseResult.setHueyObjects(hueyMusicObjects);

        return hueyMusicBrowseResult;
    }

    /**
     * Creates HueyMusicObject list for Album hierarchy.
     *
     * @param cursor The cursor.
     * @return HueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicAlbums(int totalMatches, Cursor cursor) {

        // Takes ownership of the cursor and closes it; null or empty input gives null.
        HueyMusicBrowseResult hueyMusicBrowseResult;

        if (cursor == null) {
            Log.e(TAG, "getMusicAlbums: cursor is null.");
            return null;
        }
        int size = cursor.getCount();
        if (size == 0) {
            cursor.close();
            return null;
        }

        // In the Albums table _ID is the album id, used as both media id and refId.
        int _ID = cursor.getColumnIndex(Audio.Albums._ID);
        int ALBUM = cursor
                .getColumnIndex(Audio.Albums.ALBUM);
        int ALBUM_ART = cursor
                .getColumnIndex(Audio.Albums.ALBUM_ART);
        int ARTIST = cursor
                .getColumnIndex(Audio.Albums.ARTIST);

        HueyMusicObject[] hueyMusicObjects = new HueyMusicObject[size];

        int i = 0;
        boolean successed = cursor.moveToFirst();
        while (successed) {
            hueyMusicObjects[i] = new HueyMusicObject();

            int mediaId = cursor.getInt(_ID);
            hueyMusicObjects[i].setMediaId(mediaId);
            hueyMusicObjects[i].setTitle(truncateUTF8(cursor.getString(ALBUM), MAX_STRING_LENGTH));
            // Album art comes straight from the row's ALBUM_ART column, with no extra lookup.
            hueyMusicObjects[i].setAlbumArt(cursor.getString(ALBUM_ART));
            hueyMusicObjects[i].setArtist(truncateUTF8(cursor.getString(ARTIST), MAX_STRING_LENGTH));

            hueyMusicObjects[i].setRefId(mediaId);
            // An album is not a song, so its refIdIdx is -1.
            hueyMusicObjects[i].setRefIdIdx(-1);

            i++;
            successed = cursor.moveToNext();
        }

        cursor.close();

        hueyMusicBrowseResult = new HueyMusicBrowseResult();
        hueyMusicBrowseResult.setTotalMatches(totalMatches);
        hueyMusicBrowseResult.setHueyObjects(hueyMusicObjects);

        return hueyMusicBrowseResult;
    }

    /**
     * Creates HueyMusicObject list for All Music Object.
     *
     * @param cursor The cursor.
     * @return HueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicSongs(int totalMatches, Cursor cursor) {

        // Takes ownership of the cursor; used by every song list that reads Audio.Media.
        HueyMusicBrowseResult hueyMusicBrowseResult;

        if (cursor == null) {
            Log.e(TAG, "getMusicSongs: cursor is null.");
            return null;
        }
        int size = cursor.getCount();
        if (size == 0) {
            cursor.close();
            return null;
        }

        int _ID = cursor.getColumnIndex(Audio.Media._ID);
        int TITLE = cursor.getColumnIndex(Audio.Media.TITLE);
        int ARTIST = cursor
                .getColumnIndex(Audio.Media.ARTIST);
        int ALBUM = cursor
                .getColumnIndex(Audio.Media.ALBUM);
        int ALBUM_ID = cursor
                .getColumnIndex(Audio.Media.ALBUM_ID);
        int TRACK = cursor.getColumnIndex(Audio.Media.TRACK);
        int YEAR = cursor.getColumnIndex(Audio.Media.YEAR);
        int SIZE = cursor.getColumnIndex(Audio.Media.SIZE);
        int DURATION = cursor
                .getColumnIndex(Audio.Media.DURATION);
        int DATA = cursor.getColumnIndex(Audio.Media.DATA);
        int MIME_TYPE = cursor
                .getColumnIndex(Audio.Media.MIME_TYPE);

        HueyMusicObject[] hueyMusicObjects = new HueyMusicObject[size];

        int i = 0;
        boolean successed = cursor.moveToFirst();
        while (successed) {
            // new HueyMusicObject.
            hueyMusicObjects[i] = new HueyMusicObject();

            hueyMusicObjects[i].setMediaId(cursor.getInt(_ID));
            hueyMusicObjects[i].setTitle(truncateUTF8(cursor.getString(TITLE), MAX_STRING_LENGTH));
            hueyMusicObjects[i].setArtist(truncateUTF8(cursor.getString(ARTIST), MAX_STRING_LENGTH));
            hueyMusicObjects[i].setAlbum(truncateUTF8(cursor.getString(ALBUM), MAX_STRING_LENGTH));

            // One extra Albums query per song fetches album art by ALBUM_ID.
            String albumArt = getMusicAlbumArt(cursor.getInt(ALBUM_ID));
            hueyMusicObjects[i].setAlbumArt(albumArt);

            hueyMusicObjects[i].setTrack(cursor.getInt(TRACK));
            hueyMusicObjects[i].setSize(cursor.getLong(SIZE));
            hueyMusicObjects[i].setDuration(cursor.getLong(DURATION));
            // The YEAR column is copied here; the genre song builder does not set it.
            hueyMusicObjects[i].setYear(cursor.getInt(YEAR));
            String filePath = cursor.getString(DATA);
            hueyMusicObjects[i].setData(filePath);
            String mimeType = cursor.getString(MIME_TYPE);
            hueyMusicObjects[i].setMimeType(truncateUTF8(mimeType, MAX_MIME_TYPE_LENGTH));

            hueyMusicObjects[i].setRefId(cursor.getInt(_ID));
            // Position of the song in the full title-ascending list, found with up to four
            // queries.
            int refIndex = getMusicRefIdIdx(cursor.getInt(_ID));
            hueyMusicObjects[i].setRefIdIdx(refIndex);

            // Protocol info is set for each resource entry; songs get no resolution.
            List<ResAttrs> resAttrsList = ResUtil.generateResAttrsList(filePath, mimeType);
            if (resAttrsList != null) {
                for (int index = 0 ; index < resAttrsList.size() ; index++) {
                    ResAttrs resAttrs = resAttrsList.get(index);
                    hueyMusicObjects[i].setPinfo(index, resAttrs.mProtocolInfo);
                }
            }

            i++;
            successed = cursor.moveToNext();
        }

        cursor.close();

        hueyMusicBrowseResult = new HueyMusicBrowseResult();
        hueyMusicBrowseResult.setTotalMatches(totalMatches);
        hueyMusicBrowseResult.setHueyObjects(hueyMusicObjects);

        return hueyMusicBrowseResult;
    }


    // Methods for Genre hierarchy are following.
    /**
     * Creates HueyMusicObject list for Artist hierarchy of Genre.
     *
     * @param cursor The cursor.
     * @return HueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicArtistsOfGenre(int totalMatches, Cursor cursor) {

        // Collapses adjacent member rows of one artist into a single entry.
        HueyMusicBrowseResult hueyMusicBrowseResult;

        if (cursor == null) {
            Log.e(TAG, "getMusicArtistsOfGenre: cursor is null.");
            return null;
        }
        int size = cursor.getCount();
        if (size == 0) {
            cursor.close();
            return null;
        }

        int ARTIST_ID = cursor.getColumnIndex(Audio.Genres.Members.ARTIST_ID);
        int ARTIST = cursor.getColumnIndex(Audio.Genres.Members.ARTIST);

        // -1 makes the first row always open an entry.
        int lastArtistId = -1;

        List<HueyMusicObject> hueyMusicObjectList = new ArrayList<HueyMusicObject>();

        boolean successed = cursor.moveToFirst();

        while (successed) {
            int artistId = cursor.getInt(ARTIST_ID);
            // Only a change from the previous row's ARTIST_ID opens an entry, so the caller's sort
            // must keep an artist's rows adjacent.
            if (artistId != lastArtistId) {
                lastArtistId = cursor.getInt(ARTIST_ID);

                HueyMusicObject hueyMusicObject = new HueyMusicObject();

                hueyMusicObject.setMediaId(lastArtistId);
                // The title is the ARTIST name of the first row of each run.
                hueyMusicObject.setTitle(truncateUTF8(cursor.getString(ARTIST), MAX_STRING_LENGTH));
                hueyMusicObjectList.add(hueyMusicObject);
            }

            successed = cursor.moveToNext();
        }
        cursor.close();

        int listSize = hueyMusicObjectList.size();
        HueyMusicObject[] hueyMusicObjects = new HueyMusicObject[listSize];
        hueyMusicObjectList.toArray(hueyMusicObjects);
        hueyMusicBrowseResult = new HueyMusicBrowseResult();
        // The caller passes 0 and getPage replaces it.
        hueyMusicBrowseResult.setTotalMatches(totalMatches);
        hueyMusicBrowseResult.setHueyObjects(hueyMusicObjects);

        return hueyMusicBrowseResult;
    }

    /**
     * Creates HueyMusicObject list for Album hierarchy of Genre.
     *
     * @param cursor The cursor.
     * @return HueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicAlbumsOfGenre(int totalMatches, Cursor cursor) {

        // Collapses adjacent member rows of one album into a single entry.
        HueyMusicBrowseResult hueyMusicBrowseResult;

        if (cursor == null) {
            Log.e(TAG, "getMusicAlbumsOfGenre: cursor is null.");
            return null;
        }
        int size = cursor.getCount();
        if (size == 0) {
            cursor.close();
            return null;
        }

        int ALBUM_ID = cursor
                .getColumnIndex(Audio.Genres.Members.ALBUM_ID);
        int ALBUM = cursor.getColumnIndex(Audio.Genres.Members.ALBUM);
        int ARTIST_ID = cursor
                .getColumnIndex(Audio.Genres.Members.ARTIST_ID);
        int ARTIST = cursor.getColumnIndex(Audio.Genres.Members.ARTIST);
        int ARTIST_YEAR = cursor.getColumnIndex(Audio.Genres.Members.YEAR);

        // -1 makes the first row always open an entry.
        int lastAlbumId = -1;
        List<HueyMusicObject> hueyMusicObjectList = new ArrayList<HueyMusicObject>();

        boolean successed = cursor.moveToFirst();

        while (successed) {
            int albumId = cursor.getInt(ALBUM_ID);
            // Only a change from the previous row's ALBUM_ID opens an entry, so album rows must be
            // adjacent in the caller's sort.
            if (albumId != lastAlbumId) {
                lastAlbumId = cursor.getInt(ALBUM_ID);

                HueyMusicObject hueyMusicObject = new HueyMusicObject();

                hueyMusicObject.setMediaId(lastAlbumId);
                hueyMusicObject.setTitle(truncateUTF8(cursor.getString(ALBUM), MAX_STRING_LENGTH));
                // Artist id, artist name and year come from the first row of each album's run.
                hueyMusicObject.setArtistId(cursor.getInt(ARTIST_ID));
                hueyMusicObject.setArtist(truncateUTF8(cursor.getString(ARTIST), MAX_STRING_LENGTH));
                hueyMusicObject.setYear(cursor.getInt(ARTIST_YEAR));

                hueyMusicObjectList.add(hueyMusicObject);
            }

            successed = cursor.moveToNext();
        }

        cursor.close();

        int listSize = hueyMusicObjectList.size();
        HueyMusicObject[] hueyMusicObjects = new HueyMusicObject[listSize];
        hueyMusicObjectList.toArray(hueyMusicObjects);

        hueyMusicBrowseResult = new HueyMusicBrowseResult();
        // Either 0, for getPage to replace, or the member-row count the caller computed.
        hueyMusicBrowseResult.setTotalMatches(totalMatches);
        hueyMusicBrowseResult.setHueyObjects(hueyMusicObjects);

        return hueyMusicBrowseResult;
    }

    /**
     * Creates HueyMusicObject list for Genre hierarchy.
     *
     * @param cursor The cursor.
     * @return HueyMusicBrowseResult
     */
    private HueyMusicBrowseResult getMusicSongsOfGenre(int totalMatches, Cursor cursor) {

        // Builds song objects from genre member rows and closes the cursor.
        HueyMusicBrowseResult hueyMusicBrowseResult;

        if (cursor == null) {
            Log.e(TAG, "getMusicSongsOfGenre: cursor is null.");
            return null;
        }
        int size = cursor.getCount();
        if (size == 0) {
            cursor.close();
            return null;
        }

        // _ID is read from the genre member projection and used as media id, refId and the key for
        // getMusicRefIdIdx.
        int _ID = cursor.getColumnIndex(Audio.Genres.Members._ID);
        int TITLE = cursor.getColumnIndex(Audio.Genres.Members.TITLE);
        int ARTIST = cursor
                .getColumnIndex(Audio.Genres.Members.ARTIST);
        int ALBUM = cursor
                .getColumnIndex(Audio.Genres.Members.ALBUM);
        int ALBUM_ID = cursor
                .getColumnIndex(Audio.Genres.Members.ALBUM_ID);
        int TRACK = cursor.getColumnIndex(Audio.Genres.Members.TRACK);
        int SIZE = cursor.getColumnIndex(Audio.Genres.Members.SIZE);
        int DURATION = cursor
                .getColumnIndex(Audio.Genres.Members.DURATION);
        int DATA = cursor.getColumnIndex(Audio.Genres.Members.DATA);
        int MIME_TYPE = cursor
                .getColumnIndex(Audio.Genres.Members.MIME_TYPE);

        HueyMusicObject[] hueyMusicObjects = new HueyMusicObject[size];

        int i = 0;
        boolean successed = cursor.moveToFirst();
        while (successed) {
            // new hueyMusicObject.
            hueyMusicObjects[i] = new HueyMusicObject();

            hueyMusicObjects[i].setMediaId(cursor.getInt(_ID));
            hueyMusicObjects[i].setTitle(truncateUTF8(cursor.getString(TITLE), MAX_STRING_LENGTH));
            hueyMusicObjects[i].setArtist(truncateUTF8(cursor.getString(ARTIST), MAX_STRING_LENGTH));
            hueyMusicObjects[i].setAlbum(truncateUTF8(cursor.getString(ALBUM), MAX_STRING_LENGTH));

            // One extra Albums query per song fetches its art.
            String albumArt = getMusicAlbumArt(cursor.getInt(ALBUM_ID));
            hueyMusicObjects[i].setAlbumArt(albumArt);

            hueyMusicObjects[i].setTrack(cursor.getInt(TRACK));
            hueyMusicObjects[i].setSize(cursor.getLong(SIZE));
            hueyMusicObjects[i].setDuration(cursor.getLong(DURATION));
            String filePath = cursor.getString(DATA);
            hueyMusicObjects[i].setData(filePath);
            String mimeType = cursor.getString(MIME_TYPE);
            hueyMusicObjects[i].setMimeType(truncateUTF8(mimeType, MAX_MIME_TYPE_LENGTH));

            hueyMusicObjects[i].setRefId(cursor.getInt(_ID));
            // The index is counted over all songs by title, not over the genre's songs.
            int refIndex = getMusicRefIdIdx(cursor.getInt(_ID));
            hueyMusicObjects[i].setRefIdIdx(refIndex);

            List<ResAttrs> resAttrsList = ResUtil.generateResAttrsList(filePath, mimeType);
            if (resAttrsList != null) {
                for (int index = 0 ; index < resAttrsList.size() ; index++) {
                    ResAttrs resAttrs = resAttrsList.get(index);
                    hueyMusicObjects[i].setPinfo(index, resAttrs.mProtocolInfo);
                }
            }

            i++;
            successed = cursor.moveToNext();
        }

        cursor.close();

        hueyMusicBrowseResult = new HueyMusicBrowseResult();
        hueyMusicBrowseResult.setTotalMatches(totalMatches);
        hueyMusicBrowseResult.setHueyObjects(hueyMusicObjects);

        return hueyMusicBrowseResult;
    }



    /**
     * Runs one Albums query by _ID and returns the ALBUM_ART of the first row, or null when there
     * is no cursor or no row.
     */
    private String getMusicAlbumArt(int albumId) {
        Uri uri = Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { Audio.Albums.ALBUM_ART };
        StringBuilder selection = new StringBuilder();
        selection.append(Audio.Albums._ID);
        selection.append("=");
        selection.append(albumId);

        // The id is appended into the selection, e.g. "_ID=8", with no sort.
        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null, null);
        if (cursor == null) {
            return null;
        }

        String albumArt = null;
        if (cursor.moveToFirst()) {
            albumArt = cursor.getString(cursor.getColumnIndex(Audio.Albums.ALBUM_ART));
        }

        cursor.close();
        return albumArt;
    }


    /***************************************************************************************************
     *
     * Photos
     *
     ***************************************************************************************************/

    /**
     * Creates HueyPhotoObject list for integral part of Photo Object.
     *
     * @param cursor The cursor.
     * @return HueyPhotoBrowseResult
     */
    private HueyPhotoBrowseResult getPhotos(int totalMatches, Cursor cursor) {

        // Takes ownership of the cursor and closes it; null or empty input gives null.
        HueyPhotoBrowseResult hueyPhotoBrowseResult;

        if (cursor == null) {
            Log.e(TAG, "getPhotos: cursor is null.");
            return null;
        }
        int size = cursor.getCount();
        if (size == 0) {
            cursor.close();
            return null;
        }

        int _ID = cursor.getColumnIndex(Images.Media._ID);
        int TITLE = cursor.getColumnIndex(Images.Media.TITLE);
        int DATA = cursor.getColumnIndex(Images.Media.DATA);
        int DATE_TAKEN = cursor
                .getColumnIndex(Images.Media.DATE_TAKEN);
        int MIME_TYPE = cursor
                .getColumnIndex(Images.Media.MIME_TYPE);
        int BUCKET_ID = cursor
                .getColumnIndex(Images.Media.BUCKET_ID);
        int BUCKET_DISPLAY_NAME = cursor
                .getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME);
        int SIZE = cursor.getColumnIndex(Images.Media.SIZE);

        HueyPhotoObject[] hueyPhotoObjects = new HueyPhotoObject[size];

        int i = 0;
        boolean successed = cursor.moveToFirst();
        String filePath;
        while (successed) {
            // new mHueyPhotoObject.
            hueyPhotoObjects[i] = new HueyPhotoObject();

            // mediaId is kept for the thumbnail lookup, which runs one query per photo.
            int mediaId = cursor.getInt(_ID);
            hueyPhotoObjects[i].setMediaId(cursor.getInt(_ID));
            hueyPhotoObjects[i].setTitle(truncateUTF8(cursor.getString(TITLE), MAX_STRING_LENGTH));
            filePath = cursor.getString(DATA);
            hueyPhotoObjects[i].setData(filePath);
            // The same offset as the date grouping, so dateTaken matches the day the photo was
            // listed under.
            hueyPhotoObjects[i].setDateTaken(cursor.getLong(DATE_TAKEN) + sTimeOffset);
            String mimeType = cursor.getString(MIME_TYPE);
            hueyPhotoObjects[i].setMimeType(truncateUTF8(mimeType, MAX_MIME_TYPE_LENGTH));
            hueyPhotoObjects[i].setBucketId(cursor.getInt(BUCKET_ID));
            hueyPhotoObjects[i].setBucketDisplayName(truncateUTF8(cursor.getString(BUCKET_DISPLAY_NAME), MAX_STRING_LENGTH));
            hueyPhotoObjects[i].setSize(cursor.getLong(SIZE));

            hueyPhotoObjects[i].setRefId(cursor.getInt(_ID));
            // Position of the photo in the full oldest-first list, from up to four queries.
            int refIndex = getPhotoRefIdIdx(cursor.getInt(_ID));
            hueyPhotoObjects[i].setRefIdIdx(refIndex);

            String thumbData = getImageThumbData(mediaId);
            // A thumbnail is used only when the provider gives a non-empty path and the file
            // exists on disk.
            if ((thumbData != null) && (thumbData.length() > 0)) {
                File file = new File(thumbData);
                if (file.exists()) {
                    hueyPhotoObjects[i].setThumbData(thumbData);
                    // The thumbnail's protocol info is built from fixed arguments, whatever the
                    // photo's own MIME type.
                    hueyPhotoObjects[i].setThumbPinfo(ResUtil.generateProtocolInfo(
                            "image/jpeg",
                            "JPEG_TN",
                            "1"));
                }
            }

            List<ResAttrs> resAttrsList = ResUtil.generateResAttrsList(filePath, mimeType);
            if (resAttrsList != null) {
                for (int index = 0 ; index < resAttrsList.size() ; index++) {
                    ResAttrs resAttrs = resAttrsList.get(index);
                    hueyPhotoObjects[i].setPinfo(index, resAttrs.mProtocolInfo);
                    // Photos take the resolution from each ResAttrs entry, unlike videos, which
                    // read the RESOLUTION column.
                    if (resAttrs.mResolution != null) {
                        hueyPhotoObjects[i].setResolution(index, resAttrs.mResolution);
                    }
                }
            }

            i++;
            successed = cursor.moveToNext();
        }

        cursor.close();

        hueyPhotoBrowseResult = new HueyPhotoBrowseResult();
        hueyPhotoBrowseResult.setTotalMatches(totalMatches);
        hueyPhotoBrowseResult.setHueyObjects(hueyPhotoObjects);

        return hueyPhotoBrowseResult;
    }

    /**
     * Returns the DATA path of the first thumbnail row for the image id, or null when there is no
     * cursor or no row.
     */
    private String getImageThumbData(int imageId) {
        Uri uri = Images.Thumbnails.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] { Images.Thumbnails.DATA };
        StringBuilder selection = new StringBuilder();
        selection.append(Images.Thumbnails.IMAGE_ID);
        selection.append("=");
        selection.append(imageId);

        Cursor cursor = mContentResolver.query(uri, projection, selection.toString(), null, null);
        if (cursor == null) {
            return null;
        }

        String thumbData = null;
        if (cursor.moveToFirst()) {
            thumbData = cursor.getString(cursor.getColumnIndex(Images.Thumbnails.DATA));
        }

        cursor.close();
        return thumbData;
    }


    /***************************************************************************************************
     *
     * Utility/Wrapper methods
     *
     ***************************************************************************************************/

    /**
     * Converts the year into a string.
     *
     * @param year The year.
     * @return The year string.
     */
    private String convertYearToString(int year) {
        // No padding: 2012 becomes "2012".
        StringBuilder sb = new StringBuilder();

        sb.append(year);

        return sb.toString();
    }

    /**
     * Splits MMDD and pads both parts: 102 becomes "01-02", and 1225 becomes "12-25".
     */
    private String convertMonthDayToString(int monthday) {
        StringBuilder sb = new StringBuilder();
        int month = monthday / 100;
        int day = monthday - month * 100;

        if (month < 10) {
            sb.append("0");
        }
        sb.append(month);
        sb.append("-");
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);

        return sb.toString();
    }

    @SuppressWarnings("unused")
    private String convertMonthToString(int month) {

        // With sel fixed at 0 the default branch runs, zero-padding the number, so 3 becomes "03".
        int sel = 0;

        switch(sel) {
        case 1:
            SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat
                    .getDateInstance(DateFormat.FULL, Locale.getDefault());
            DateFormatSymbols DSyms = sdf.getDateFormatSymbols();
            String[] MonthStr = DSyms.getMonths();
            return (MonthStr[month-1]);
        default:
            StringBuilder sb = new StringBuilder();
            if (month < 10) {
                sb.append("0");
            }
            sb.append(month);
            return sb.toString();
        }
    }


    /**
     * Pads to two digits: 5 becomes "05", and 11 stays "11".
     */
    private String convertDayToString(int day) {
        StringBuilder sb = new StringBuilder();
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);
        return sb.toString();
    }


    /**
     * Converts the specified date-time to date format.
     */
    private int convertDateTimeToDate(long dateTime) {

        // The shared Calendar is cleared first so no field set by an earlier getTimeInMillis call
        // affects this one.
        sCalendar.clear();
        sCalendar.setTimeInMillis(dateTime);
        int year = sCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1 below.
        int month = sCalendar.get(Calendar.MONTH);
        int day = sCalendar.get(Calendar.DAY_OF_MONTH);

        // Packs YYYYMMDD: year 2012, month index 9 and day 11 give 20120000 + 1000 + 11 =
        // 20121011, in the Calendar's default time zone.
        return (year * YEAR + (month + 1) * 100 + day);
    }


    /**
     * Converts a date (YYYYMMDD) into a "Y-M-D" string.
     *
     * @param date Converted date-time.
     * @return The date string.
     */
    private String convertDateToString(int date) {
        // No padding: 20121011 becomes "2012-10-11" and 20120105 becomes "2012-1-5".
        StringBuilder sb = new StringBuilder();
        int year = date / YEAR;
        int month = (date - year * YEAR) / 100;
        int day = date - (year * YEAR) - (month * 100);

        sb.append(year);
        sb.append("-");
        sb.append(month);
        sb.append("-");
        sb.append(day);

        return sb.toString();
    }

    /**
     * Converts the specified date to milisecond format.
     *
     * @param year The specified year.
     * @param month The specified month.
     * @param day The specified day.
     * @return Milisecond value of the specified date.
     */
    private long getTimeInMillis(int year, int month, int day) {
        // clear() zeroes the time fields, so the result is local midnight of the date.
        sCalendar.clear();
        // Month is shifted to Calendar's zero-based index, and the lenient default normalises
        // overflow, so (2012, 13, 1) becomes 1 January 2013.
        sCalendar.set(year, (month - 1), day);
        return sCalendar.getTimeInMillis();
    }

    /**
     * Appends paging to an ORDER BY term: ("TITLE", 0, 100) gives "TITLE LIMIT 50 OFFSET 100",
     * which the provider receives as its sort order.
     */
    private String getSortOrder(String baseSort, int requestedCount, int startingIndex) {
        // A null or blank sort returns null with a warning, so the query then runs with neither
        // ordering nor paging.
        if (baseSort == null || baseSort.trim().length() == 0) {
            Log.w(TAG, "Not supported. The column name for an SQL ORDER BY clause should be specified.");
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(baseSort);
        sb.append(" ");
        sb.append("LIMIT " + getLimit(requestedCount));
        sb.append(" ");
        sb.append("OFFSET " + getOffset(startingIndex));

        return sb.toString();
    }

    /**
     * Drop a substring longer than the maximum allowed byte length with
     * UTF-8 encoding.
     * @param s the string subject to the length drop.
     * @param nbyte the maximum byte length to allow for the string.
     * @return string to allow the maximum byte length.
     */
    private static String truncateUTF8(String s, int nbyte) {
        // Every caller passes a cursor string straight in, so a NULL column reaches this line and
        // becomes an empty string.
        if (s == null) {
            // A NULL column from a cursor reaches this line and becomes an empty string.
            return "";
        }
        int n = s.length();
        int b = 0;
        int k = 0;
        char c;

        // Walks chars, adding each one's UTF-8 byte cost: with 256 bytes and "あ" repeated (3 bytes
        // each), 85 chars use 255 bytes and the 86th would reach 258, so 85 chars are kept.
        for (int i = 0; i < n; i++) {
            c = s.charAt(i);

            // Cost classes by code value: up to 0x7F is 1 byte, up to 0x7FF is 2, and the rest of
            // the char range is 3, so each half of a surrogate pair counts 3.
            if (c >= 0 && c <= (1<<7)-1) {
                k = 1;
            } else if (c >= (1<<7) && c <= (1<<11)-1) {
                k = 2;
            } else if (c >= (1<<11) && c <= (1<<16)-1) {
                k = 3;
            } else if (c >= (1<<16) && c <= (1<<21)-1) {
                k = 4;
            } else if (c >= (1<<21) && c <= (1<<26)-1) {
                k = 5;
            } else {
                k = 6;
            }

            // The cut falls before the char that would exceed the budget, so no char is split.
            if (b + k > nbyte) {
                return s.substring(0, i);
            }

            b += k;
        }
        // A string within budget is returned as it came in.
        return s;
    }

    /**
     * Get the valid limit count.
     * @param limit argument.
     */
    private int getLimit(int limit){
        // Zero, negative and oversized requests all become 50: 0 gives 50, 30 stays 30, and 200
        // gives 50.
        if (limit <= 0 || limit > DEFAULT_LIMIT) {
            limit = DEFAULT_LIMIT;
        }
        return limit;
    }

    /**
     * Get the valid offset.
     * @param offset argument.
     */

    private int getOffset(int offset){
        // Only negative offsets are replaced; any offset past the end is left to the query or
        // slicing to yield nothing.
        if (offset < 0) {
            offset = DEFAULT_OFFSET;
        }
        return offset;
    }

    /**
     * Values used when the requested limit or offset is out of range.
     */
    private static final int DEFAULT_LIMIT = 50;
    /**
     * 50 caps every page, including in-memory slices, and 0 is where a negative start restarts.
     */
    private static final int DEFAULT_OFFSET = 0;

    /**
     * Finds a video's position in all videos ordered by DATE_TAKEN descending, ties ordered by _ID
     * ascending: later-dated rows plus same-dated rows with smaller _ID. For example, 3 later rows
     * and a date shared by _ID 5 and 9 give 9 the index 4 and 5 the index 3; any missing cursor or
     * row returns -1.
     */
    private int getVideoRefIdIdx(int mediaId) {
        Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
        String dateTakenCol = Video.Media.DATE_TAKEN;
        // "> ?" counts rows dated later, because the video lists run newest first.
        String selectionVal = dateTakenCol + "> ?";
        String baseSort = Video.Media.DATE_TAKEN;

        StringBuilder selectionArg = new StringBuilder();
        StringBuilder selection = new StringBuilder();

        selection.append(Video.Media._ID);
        selection.append("= ?");

        String[] selectionArgs = new String[1];
        selectionArgs[0] = Integer.toString(mediaId);

        String[] projection = new String[1];
        projection[0] = dateTakenCol;
        // The first query fetches only the item's own DATE_TAKEN, which becomes the comparison
        // key.
        Cursor c = mContentResolver.query(uri, projection, selection.toString(), selectionArgs, baseSort);
        if (c == null) {
            return -1;
        }
        // No row for this _ID means the item left the provider between the list query and this
        // lookup, and -1 is returned, as for a NULL key, which no query can bind.
        boolean successed = c.moveToFirst();
        if (successed == false || c.isNull(0)) {
            c.close();
            return -1;
        }
        // The key is kept as a string because it is bound as a selection argument in every later
        // query.
        String dateTakenStr = c.getString(0);
        c.close();

        // From here every query selects count(_ID), reusing the same projection array.
        projection[0] = "count(" + Video.Media._ID + ")";
        selectionArgs[0] = dateTakenStr;
        c = mContentResolver.query(uri, projection, selectionVal, selectionArgs, baseSort);
        if (c == null) {
            return -1;
        }
        successed = c.moveToFirst();
        if (successed == false) {
            c.close();
            return -1;
        }
        // refIdx now holds the number of videos dated strictly later.
        int refIdx = c.getInt(0);
        c.close();

        boolean isDuplicatedKey = false;
        selectionVal = dateTakenCol + "= ?";
        // Counts rows sharing the key; the item itself is one of them.
        c = mContentResolver.query(uri, projection, selectionVal, selectionArgs, baseSort);
        if (c == null) {
            return -1;
        }
        successed = c.moveToFirst();
        if (successed == false) {
            c.close();
            return -1;
        }
        // Ties need ordering only when more than one row shares the key.
        if (c.getInt(0) > 1) {
            isDuplicatedKey = true;
        }
        c.close();

        if (isDuplicatedKey == true) {
            // Among equal keys, rows with a smaller _ID come first, so their count is added to the
            // offset.
            selectionVal = dateTakenCol + "= ? and " + Video.Media._ID + "< ?";
            String[] selectionArgs2 = new String[2];
            selectionArgs2[0] = dateTakenStr;
            selectionArgs2[1] = Integer.toString(mediaId);

            c = mContentResolver.query(uri, projection, selectionVal, selectionArgs2, baseSort);
            if (c == null) {
                return -1;
            }
            successed = c.moveToFirst();
            if (successed == false) {
                c.close();
                return -1;
            }
            refIdx += c.getInt(0);
            c.close();
        }

        return refIdx;
    }

    /**
     * Finds a song's position in all songs ordered by TITLE ascending, ties ordered by _ID
     * ascending. With titles "A", "B", "C" (_ID 4) and "C" (_ID 9), the song with _ID 9 gets 2 + 1
     * = 3. A NULL title or any missing cursor returns -1.
     */
    private int getMusicRefIdIdx(int mediaId) {
        Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
        String titleCol = Audio.Media.TITLE;
        // "< ?" counts titles sorting before the key, matching the title-ascending song list.
        String selectionVal = titleCol + "< ?";
        String baseSort = Audio.Media.TITLE;

        StringBuilder selectionArg = new StringBuilder();
        StringBuilder selection = new StringBuilder();

        selection.append(Audio.Media._ID);
        selection.append("= ?");

        String[] selectionArgs = new String[1];
        selectionArgs[0] = Integer.toString(mediaId);

        String[] projection = new String[1];
        projection[0] = titleCol;
        Cursor c = mContentResolver.query(uri, projection, selection.toString(), selectionArgs, baseSort);
        if (c == null) {
            return -1;
        }
        boolean successed = c.moveToFirst();
        if (successed == false || c.isNull(0)) {
            c.close();
            return -1;
        }
        // The title string becomes the bound argument for the count queries.
        String titleStr = c.getString(0);
        c.close();

        projection[0] = "count(" + Audio.Media._ID + ")";
        selectionArgs[0] = titleStr;
        c = mContentResolver.query(uri, projection, selectionVal, selectionArgs, baseSort);
        if (c == null) {
            return -1;
        }
        successed = c.moveToFirst();
        if (successed == false) {
            c.close();
            return -1;
        }
        // refIdx now holds the number of songs whose title sorts before this one.
        int refIdx = c.getInt(0);
        c.close();

        boolean isDuplicatedKey = false;
        // Counts songs with exactly this title.
        selectionVal = titleCol + "= ?";
        c = mContentResolver.query(uri, projection, selectionVal, selectionArgs, baseSort);
        if (c == null) {
            return -1;
        }
        successed = c.moveToFirst();
        if (successed == false) {
            c.close();
            return -1;
        }
        if (c.getInt(0) > 1) {
            isDuplicatedKey = true;
        }
        c.close();

        if (isDuplicatedKey == true) {
            // Among equal titles, songs with a smaller _ID come first.
            selectionVal = titleCol + "= ? and " + Audio.Media._ID + "< ?";
            String[] selectionArgs2 = new String[2];
            selectionArgs2[0] = titleStr;
            selectionArgs2[1] = Integer.toString(mediaId);

            c = mContentResolver.query(uri, projection, selectionVal, selectionArgs2, baseSort);
            if (c == null) {
                return -1;
            }
            successed = c.moveToFirst();
            if (successed == false) {
                c.close();
                return -1;
            }
            refIdx += c.getInt(0);
            c.close();
        }

        return refIdx;
    }

    /**
     * Finds a photo's position in all images ordered by DATE_TAKEN ascending, ties ordered by _ID
     * ascending. Two earlier photos and a date shared by _ID 3 and 8 give 8 the index 3; a NULL
     * date or any missing cursor returns -1.
     */
    private int getPhotoRefIdIdx(int mediaId) {
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String dateTakenCol = Images.Media.DATE_TAKEN;
        // "< ?" counts earlier photos, since the photo lists run oldest first.
        String selectionVal = dateTakenCol + "< ?";
        String baseSort = Images.Media.DATE_TAKEN;

        StringBuilder selectionArg = new StringBuilder();
        StringBuilder selection = new StringBuilder();

        selection.append(Images.Media._ID);
        selection.append("= ?");

        String[] selectionArgs = new String[1];
        selectionArgs[0] = Integer.toString(mediaId);

        String[] projection = new String[1];
        projection[0] = dateTakenCol;
        Cursor c = mContentResolver.query(uri, projection, selection.toString(), selectionArgs, baseSort);
        if (c == null) {
            return -1;
        }
        boolean successed = c.moveToFirst();
        if (successed == false || c.isNull(0)) {
            c.close();
            return -1;
        }
        // The key is the stored DATE_TAKEN, without the time offset.
        String dateTakenStr = c.getString(0);
        c.close();

        projection[0] = "count(" + Images.Media._ID + ")";
        selectionArgs[0] = dateTakenStr;
        c = mContentResolver.query(uri, projection, selectionVal, selectionArgs, baseSort);
        if (c == null) {
            return -1;
        }
        successed = c.moveToFirst();
        if (successed == false) {
            c.close();
            return -1;
        }
        // refIdx now holds the number of photos taken strictly earlier.
        int refIdx = c.getInt(0);
        c.close();

        boolean isDuplicatedKey = false;
        // Counts photos sharing the key; the photo itself is included.
        selectionVal = dateTakenCol + "= ?";
        c = mContentResolver.query(uri, projection, selectionVal, selectionArgs, baseSort);
        if (c == null) {
            return -1;
        }
        successed = c.moveToFirst();
        if (successed == false) {
            c.close();
            return -1;
        }
        if (c.getInt(0) > 1) {
            isDuplicatedKey = true;
        }
        c.close();

        if (isDuplicatedKey == true) {
            // Among equal dates, photos with a smaller _ID come first, so their count is added.
            selectionVal = dateTakenCol + "= ? and " + Images.Media._ID + "< ?";
            String[] selectionArgs2 = new String[2];
            selectionArgs2[0] = dateTakenStr;
            selectionArgs2[1] = Integer.toString(mediaId);

            c = mContentResolver.query(uri, projection, selectionVal, selectionArgs2, baseSort);
            if (c == null) {
                return -1;
            }
            successed = c.moveToFirst();
            if (successed == false) {
                c.close();
                return -1;
            }
            refIdx += c.getInt(0);
            c.close();
        }

        return refIdx;
    }


}
