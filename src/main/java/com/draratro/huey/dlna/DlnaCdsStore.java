package com.draratro.huey.dlna;

import android.net.Uri;
import android.provider.MediaStore;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * DlnaCdsStore is a set of the definitions used in DLNA CDS
 * implementation. It contains column name constants, metadata names and
 * parameters used by Uri.
 */
public class DlnaCdsStore {
    // providers
    public static final String AUTHORITY = "com.draratro.huey.dlna.cds";

    // column definition [MediaStore.MediaColumns compatible]
    // See MediaStore.MediaColumns for macro definitions.
    public static final String UID = "_id";

    // metadata column names
    public static final String ID = "@id";
    /**
     * A bare name like UID, with no "@" or namespace prefix, unlike the metadata names around it.
     */
    public static final String RESPONSE_ORDER = "_num_";
    public static final String PARENT_ID = "@parentID";
    public static final String REF_ID = "@refID";
    public static final String RESTRICTED = "@restricted";
    public static final String TITLE = "dc:title";
    public static final String CLASS = "upnp:class";
    /**
     * A name with "@" is an attribute of the element before it. "res@protocolInfo" is the
     * protocolInfo attribute of res.
     */
    public static final String PROTOCOLINFO = "res@protocolInfo";
    public static final String CREATOR = "dc:creator";
    public static final String ALBUM = "upnp:album";
    public static final String GENRE = "upnp:genre";
    public static final String ARTIST = "upnp:artist";
    public static final String ALBUM_ART = "upnp:albumArtURI";
    /**
     * Expands to "upnp:albumArtURI@dlna:profileID". The profile attribute sits on the album art
     * element, not on res.
     */
    public static final String PROFILE_ID = ALBUM_ART + "@dlna:profileID";
    public static final String DURATION = "res@duration";
    public static final String DATE = "dc:date";
    public static final String RES = "res";
    public static final String RESOLUTION = "res@resolution";

    // class names
    public static final String OBJECT_CONTAINER = "object.container";
    /**
     * Expands to "object.container.album.musicAlbum". Each class name adds a dotted suffix to its
     * parent, so a startsWith test against OBJECT_CONTAINER or OBJECT_ITEM matches every subclass.
     */
    public static final String OBJECT_CONTAINER_ALBUM_MUSIC_ALBUM = OBJECT_CONTAINER + ".album.musicAlbum";
    public static final String OBJECT_ITEM = "object.item";
    public static final String OBJECT_ITEM_IMAGE_ITEM = OBJECT_ITEM + ".imageItem";
    public static final String OBJECT_ITEM_AUDIO_ITEM = OBJECT_ITEM + ".audioItem";
    public static final String OBJECT_ITEM_VIDEO_ITEM = OBJECT_ITEM + ".videoItem";

    // option names
    public static final String OPTION_METADATA = "metadata";
    /**
     * getOptionBoolean treats this option and OPTION_BROWSE as true when they are absent from the
     * query. Every other option defaults to false.
     */
    public static final String OPTION_SYSTEM_UPDATE_ID = "system_update_id";

    /** {@hide} **/ public static final String OPTION_BROWSE = "browse";

    /** {@hide} **/ public static final String OPTION_SEARCH = "search";

    /**
     * When set to "true" in query option, CDS clears all caches created so far
     * if an argument has no parameters. If Uri has path segments as arguments,
     * CDS clears cached data of specified ones. You can send query with no
     * arguments and with this option, CDS clears all cached data which are
     * created so far. You can also add "id" to arguments and this option, CDS
     * clears cached data of specified containers only. Be careful that query
     * response doesn't have any data and no errors are generated in response.
     *
     * {@hide}
     */
    public static final String OPTION_CLEAR_CACHE = "clear_cache";

    /**
     * Set "true" to wait all cache-creating execution threads
     * (e.g. browse/search) finished before returning response from CDS. This
     * option is useful when you know the work of CDS side is completed and
     * the accuracy of status check is very important. If the option is not
     * specified, CDS returns response immediately without waiting for threads'
     * termination. This option increases the response time (and memory usage)
     * and is not recommended to cursor open and close frequently.
     */
    public static final String OPTION_WAIT_THREAD_TERMINATION = "wait_thread_termination";

    /**
     * Set max number of received records. This option is possible to be used
     * with browse or search option and is ignored when in metadata option.
     */
    public static final String OPTION_MAX_COUNT = "max_count";

    // return values: Mime Types
    public static final String TYPE_METADATA = "vnd.android.cursor.item/vnd.cds.file";
    /**
     * A list result uses "cursor.dir" and a single object uses "cursor.item". TYPE_SEARCH puts
     * "cursor.search" in that place, so telling search from browse by type needs the whole string.
     */
    public static final String TYPE_OBJECT = "vnd.android.cursor.dir/vnd.cds.list";
    public static final String TYPE_SEARCH = "vnd.android.cursor.search/vnd.cds.list";

    // used in this file
    public static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    /**
     * Mapping table to translate column names which are specific to MediaStore
     * to DLNA standard names.
     *
     * <pre>
     * <code>Android column name    CDS column name
     *
     * MediaColumns.TITLE           TITLE
     * MediaColumns.DATA            RES
     * MediaColumns.DATE_ADDED      DATE
     * AudioColumns.ARTIST          ARTIST
     * AudioColumns.ALBUM           ALBUM
     * AudioColumns.DURATION        RES@duration
     * </code>
     * </pre>
     *
     * You can basically use original MediaStore provider and no need to know
     * DlnaCdsStore column names. If you use DlnaCdsStore column names
     * specific to DlnaCdsStore, you can switch the providers by just changing
     * URI prefix.
     */
    public static final HashMap<String, String> COLUMNAME_MAP = new HashMap<String, String>();
    static {
        // Keys are MediaStore column names and values are CDS names. A column with no entry has no
        // CDS name in this table. DATE_ADDED maps to dc:date and DATA maps to res.
        COLUMNAME_MAP.put(MediaStore.MediaColumns.TITLE, TITLE);
        COLUMNAME_MAP.put(MediaStore.MediaColumns.DATE_ADDED, DATE);
        COLUMNAME_MAP.put(MediaStore.MediaColumns.DATA, RES);
        COLUMNAME_MAP.put(MediaStore.Audio.AudioColumns.ALBUM, ALBUM);
        COLUMNAME_MAP.put(MediaStore.Audio.AudioColumns.ARTIST, ARTIST);
        COLUMNAME_MAP.put(MediaStore.Audio.AudioColumns.DURATION, DURATION);
    }

    /**
     * Builds the URI to browse container.
     *
     * @param udn UDN of the target CDS device
     * @param id Id of the parent container
     * @return Uri to access CDS
     */
    public static Uri getObjectUri(String udn, String id)
    {
        // Both arguments are checked before anything is built, so null or "" only ever gives an
        // IllegalArgumentException. The same checks open each builder below.
        if (udn == null || udn.length() == 0) {
            throw new IllegalArgumentException("udn is null or empty string");
        } else if (id == null || id.length() == 0) {
            throw new IllegalArgumentException("id is null or empty string");
        } else {
            return Uri.parse(CONTENT_AUTHORITY_SLASH +
                             udn + "/" + URLEncoder.encode(id) +
                             "?" + OPTION_WAIT_THREAD_TERMINATION + "=true");
        }
    }

    /**
     * Builds uri to browse children container.
     *
     * @param udn UDN of the target CDS device.
     * @param id Id of the parent container.
     * @param max_count max number of received data.
     * @return Uri to access CDS
     */
    public static Uri getObjectUriWithMaxCount(String udn, String id, int max_count)
    {
        if (udn == null || udn.length() == 0) {
            throw new IllegalArgumentException("udn is null or empty string");
        } else if (id == null || id.length() == 0) {
            throw new IllegalArgumentException("id is null or empty string");
        } else {
            // max_count is appended without a range check, so 0 or a negative value is sent as
            // written, e.g. "&max_count=-1".
            return Uri.parse(CONTENT_AUTHORITY_SLASH +
                             udn + "/" + URLEncoder.encode(id) +
                             "?" + OPTION_WAIT_THREAD_TERMINATION + "=true" +
                             "&" + OPTION_MAX_COUNT + "=" + max_count);
        }
    }

    /**
     * Builds the URI to get CDS metadata of the specified content.
     *
     * @param udn UDN of the target CDS device.
     * @param id Id of the specified object.
     * @return Uri to access CDS
     */
    public static Uri getMetadataUri(String udn, String id)
    {
        if (udn == null || udn.length() == 0) {
            throw new IllegalArgumentException("udn is null or empty string");
        } else if (id == null || id.length() == 0) {
            throw new IllegalArgumentException("id is null or empty string");
        } else {
            // No max_count is added here, since that option is ignored together with the metadata
            // option.
            return Uri.parse(CONTENT_AUTHORITY_SLASH +
                             udn + "/" + URLEncoder.encode(id) +
                             "?" + OPTION_METADATA + "=true");
        }
    }

    /**
     * Builds the URI to search descendant contents in the specified container.
     *
     * @param udn UDN of the target CDS device.
     * @param id Id of the parent container
     * @return Uri to access CDS
     */
    public static Uri getSearchUri(String udn, String id)
    {
        if (udn == null || udn.length() == 0) {
            throw new IllegalArgumentException("udn is null or empty string");
        } else if (id == null || id.length() == 0) {
            throw new IllegalArgumentException("id is null or empty string");
        } else {
            // getOptionBoolean(uri, OPTION_BROWSE) also returns true for this Uri, because browse
            // defaults to true when it is absent.
            return Uri.parse(CONTENT_AUTHORITY_SLASH +
                             udn + "/" + URLEncoder.encode(id) +
                             "?" + OPTION_SEARCH + "=true");
        }
    }

    /**
     * Builds the URI to search descendant contents in the specified container.
     *
     * @param udn UDN of the target CDS device
     * @param id Id of the parent container.
     * @param max_count max number of received data.
     * @return Uri to access CDS
     */
    public static Uri getSearchUriWithMaxCount(String udn, String id, int max_count)
    {
        if (udn == null || udn.length() == 0) {
            throw new IllegalArgumentException("udn is null or empty string");
        } else if (id == null || id.length() == 0) {
            throw new IllegalArgumentException("id is null or empty string");
        } else {
            return Uri.parse(CONTENT_AUTHORITY_SLASH +
                             udn + "/" + URLEncoder.encode(id) +
                             "?" + OPTION_SEARCH + "=true&"
                             + OPTION_MAX_COUNT + "=" + max_count);
        }
    }


    /**
     * Build URI to execute pseudo search. It's same as normal search
     * except the uri string returned by this method doesn't contain
     * option parameters (e.g. OPTION_BROWSE or OPTION_SEARCH).
     *
     * @param udn UDN of the target CDS device.
     * @param suffix URL suffix which follows udn.
     * @return Uri to access CDS
     */
    public static Uri getPseudoSearchUri(String udn, String suffix)
    {
        if (udn == null || udn.length() == 0) {
            throw new IllegalArgumentException("udn is null or empty string");
        } else if (suffix == null || suffix.length() == 0) {
            throw new IllegalArgumentException("suffix is null or empty string");
        } else {
            return Uri.parse(CONTENT_AUTHORITY_SLASH +
                             udn + suffix + "/");
        }
    }

    /**
     * Returns the ID in the specified CDS uri.
     *
     * @param uri specified CDS uri.
     * @return ID
     */
    public static String getIdFromUri(Uri uri)
    {
        if (uri == null) {
            throw new IllegalArgumentException("uri is null");
        } else {
            // Path segments are [udn, id, ...]. Index 1 is the id the builders URL-encoded, so it
            // is decoded here. A Uri holding only the udn throws.
            List<String>pathnames = uri.getPathSegments();
            if (pathnames.size() < 2) {
                throw new IllegalArgumentException("Invalid Uri");
            } else {
                return URLDecoder.decode(getEncodedPathSegment(uri, 1));
            }
        }
    }

    private static String getEncodedPathSegment(Uri uri, int index)
    {
        int i = 0;
        for (String segment : uri.getEncodedPath().split("/")) {
            if (segment.length() > 0 && i++ == index) {
                return segment;
            }
        }
        return null;
    }

    /**
     * Returns UDN of the CDS in the specified CDS uri.
     *
     * @param uri specified CDS uri.
     * @return UDN
     */
    public static String getUdnFromUri(Uri uri)
    {
        if (uri == null) {
            throw new IllegalArgumentException("uri is null");
        } else {
            List<String>pathnames = uri.getPathSegments();
            // Segment 0 is returned without decoding, matching the builders, which don't encode
            // the udn.
            if (pathnames.size() < 1) {
                throw new IllegalArgumentException("Invalid Uri");
            } else {
                return pathnames.get(0);
            }
        }
    }

    /**
     * Checks if the specified option is set to true.
     *
     * @param uri specified CDS uri.
     * @param key specified option.
     * @return true if set.
     */
    public static boolean getOptionBoolean(Uri uri, String key)
    {
        if (uri != null && key != null) {
            // getQueryParameter matches the key case-sensitively, while the default check below
            // ignores case.
            String value = uri.getQueryParameter(key);
            if (value != null) {
                // Boolean.valueOf is true only for "true" in any letter case. "1" or "yes" read as
                // false, even for options that default to true.
                return Boolean.valueOf(value);              /* user specified value */
            } else {
                if (key.equalsIgnoreCase(OPTION_SYSTEM_UPDATE_ID) ||
                    key.equalsIgnoreCase(OPTION_BROWSE)) {
                    return true;                            /* default true */
                } else {
                    return false;
                }
            }
        } else {                                            /* when illegal arguments */
            // A null uri or key reads as false instead of throwing, unlike the Uri helpers above.
            return false;
        }
    }

    /**
     * Definitions for communication with DLNA CDS.
     */
    public class Cursor {
        /**
         * Extra keys and status strings are compared by value, so their text must match what the
         * CDS side writes.
         */
        public static final String EXTRA_ERROR_NUMBER = "ErrorNo";
        public static final String EXTRA_ERROR_MESSAGE = "ErrorMsg";
        public static final String EXTRA_TOTAL_MATCHES = "TotalMatches";
        public static final String EXTRA_BROWSE_STATUS = "BrowseStatus";
        public static final String BROWSE_STATUS_FINISHED = "FINISHED";
        public static final String BROWSE_STATUS_SYSTEM_BUSY = "SYSTEM_BUSY";
        public static final String BROWSE_STATUS_OK = "OK";
        public static final String BROWSE_STATUS_RUNNING = "RUNNING";
        public static final String BROWSE_STATUS_INITIATED = "INITIATED";
        public static final String BROWSE_STATUS_ABORTED = "ABORTED";
        public static final String BROWSE_STATUS_SELECT_SERVER_ERROR = "SEVER_NOT_FOUND";
        public static final String EXTRA_BROWSE_ERROR = "BrowseError";

        // keys in respond Bundle
        public static final String RESPOND_SET_STATUS = "SetBgThreadStatus";
        public static final String RESPOND_GET_STATUS = "GetBgThreadStatus";
        public static final String RESPOND_CLEAR_CACHE_OTHERS = "ClearCacheOthers";
        public static final String RESPOND_CLEAR_CACHE_ALL = "ClearCacheAll";
        public static final String RESPOND_CLEAR_CACHE_UDN = "ClearCacheUDN";
        public static final String RESPOND_CLEAR_CACHE_EXPIRED = "ClearCacheExpired";
        public static final String RESPOND_METADATA_URI = "MetaDataURI";
        public static final String RESPOND_CLOSE_CURSOR = "CloseCursor";
        public static final String RESPOND_DUMP_CACHED_DATABASE = "DumpCachedDatabase";

        //!<Status of the thread: unknown
        public static final int STATUS_UNKNOWN = -1;
        // waiting for resuming.
        public static final int STATUS_PAUSED = 0;
        // thread is running.
        public static final int STATUS_RUNNING = 1;

        /**
         * This is a non-static inner class, so creating one would also need an enclosing
         * DlnaCdsStore instance. Only the constants are meant for use.
         */
        protected Cursor()
        {
            // this class have only constants.
        }
    }

    /**
     * This constructor is protected. Use static methods to access this class.
     */
    protected DlnaCdsStore()
    {
        // this class have only constants and static methods.
    }
}
