/*
 * Serves DLNA content-directory listings to clients as an Android Cursor backed by a per-server
 * SQLite cache. The constructor parses the content URI and looks up the cache-manager table for an
 * earlier result with the same projection, sort order, host and selection. When rows are missing
 * it starts a BgBrowse thread that calls the native browse or search in chunks, filling the local
 * tables, and the constructor waits for the first chunk. Reads go through two SQLite cursors of up
 * to 500 rows each, reloaded as the position moves, and fillWindow copies the current one into a
 * CursorWindow. One background thread per URI-without-query is shared among cursors through a
 * static map and reference count guarded by sLock, and respond() exposes pausing, cache clearing,
 * database copying and DIDL-Lite metadata generation.
 */
package com.draratro.huey.dlna;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.SystemProperties;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Extends AbstractCursor, whose position bookkeeping calls onMove, while every value getter reads
 * from mCursorWindow[CW_CURR], the SQLite cursor holding the window around the current position.
 */
class CdsCursor extends AbstractCursor {
    private static final String TAG = "Huey";

    /**
     * Public separator constant for duplicate naming; nothing in this class reads it.
     */
    public static final String DUP_SEPARATOR = "-";
    /**
     * Bundle key read by respond() with "MetaDataURI": when present and non-negative, the cursor
     * moves to that row before the metadata XML is built.
     */
    public static final String EXTRAS_CURSOR_POSITION = "cursorPosition";

    /**
     * Indexed by the TABLE_* constants below, so the array order and those values must stay in
     * step.
     */
    private static final String[] TABLE_NAME = { "children" , "metadata", "duplicate", "cachemgr", "search" };
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops and recreates every cache
     * table, discarding all cached listings.
     */
    private static final int DATABASE_VERSION = 11;

    private static final int TABLE_CHILDREN = 0;
    private static final int TABLE_METADATA = 1;
    private static final int TABLE_DUPLICATE = 2;
    private static final int TABLE_CACHEMGR = 3;
    private static final int TABLE_SEARCH = 4;

    /**
     * Commands for cacheControl and checkCacheDbName, chosen by respond() keys or, for
     * CLEAR_EXPIRED, by the constructor.
     */
    private static final int CACHE_CONTROL_CLEAR_EXPIRED = 0;
    private static final int CACHE_CONTROL_CLEAR_ALL = 1;
    private static final int CACHE_CONTROL_CLEAR_OTHERS = 2;
    private static final int CACHE_CONTROL_CLEAR_UDN = 3;

    /**
     * 86,400,000 fits in an int, so the int product is exact before widening to long.
     */
    private static final long DAYS_IN_MILLISEC = 24*60*60*1000;

    /**
     * This code and HTTP 504 are the only result codes for which BgBrowse re-queues a failed
     * request instead of stopping.
     */
    private static final int MINT_HTTP_CONNECT_TIMEDOUT = 2104;
    private static final int HTTP_504_GATEWAY_TIME_OUT = 504;
    /**
     * Attempts for database opens and queries, and the retry budget for timed-out browse requests.
     */
    private static final int RETRY_COUNT = 5;
    private static final int RETRY_IDLE_TIME = 100; // milli sec

    private static final String UTF_8_ENCODING = "UTF-8";

    private static final int NOTIFY_UPDATE_PERIOD = 1000 * 2; // 2sec

    // DLNA [7.3.17.3] : Element Value XML Entities and Unicode Characters Upto 256 Bytes
    private static final int MAXIMUM_PROPERTY_256_LENGTH = 256;

    // DLNA [7.3.17.1] : Other Element Value XML Entities and Unicode Characters Upto 1024 Bytes
    private static final int MAXIMUM_ELEMENT_VALUE_LENGTH = 1024;

    /**
     * Properties whose values metadataUri cuts to 256 UTF-8 bytes, alongside title and class.
     */
    private static String [] RECOMMENDED_PROPERTY_NAMES = {
        DlnaCdsStore.CREATOR,
        DlnaCdsStore.ALBUM,
        DlnaCdsStore.GENRE,
        DlnaCdsStore.DATE,
        DlnaCdsStore.DURATION,
        DlnaCdsStore.RESOLUTION,
        "res@size",
        "@childCount",
        "upnp:channelName",
        "upnp:channelNr"
    };

    /**
     * Extra column of the search table holding the container ID a search ran under; getDBCount,
     * loadCursorWindow and deleteRowFromTable key search rows on it.
     */
    private static String SEARCH_CONTAINER_ID = "__search_container_id__";
    /**
     * Filter string sent to the server when the caller passed no projection; with a projection,
     * the filter is the projection names joined by commas.
     */
    private static String sFilter = "dc:title,av:mediaClass,dc:date,@childCount,res,upnp:rating,upnp:rating@type,upnp:class,res@resolution,res@av:mpfEntries,upnp:album,upnp:genre,upnp:albumArtURI,upnp:albumArtURI@dlna:profileID,dc:creator,res@size,res@duration,res@bitrate,res@protocolInfo,av:containerClass,av:COGCount,av:chapterInfo,res@dlna:cleartextSize,upnp:channelNr,upnp:channelName,arib:objectType,upnp:artist";

    private DlnaApi mDlna = DlnaApi.getInstance();

    /**
     * One pending browse chunk: the server-side starting index and how many objects to request;
     * BgBrowse consumes these from syncBrowseRequestList in order.
     */
    private class BrowseRequest {
        private int mStartingIndex;
        private int mRequestedCount;
        public BrowseRequest(int startingIndex, int requestedCount) {
            mStartingIndex = startingIndex;
            mRequestedCount = requestedCount;
        }
        public int getStartingIndex() { return mStartingIndex; }
        public int getRequestedCount() { return mRequestedCount; }
    };

    /**
     * Opens the cache database file named "<udn>.db", so each media server gets its own file that
     * cacheControl can find and delete by name.
     */
    private static class CdsDatabaseHelper extends SQLiteOpenHelper {
        private String mUdn = null;
        public CdsDatabaseHelper(Context context, String udn) {
            super(context, udn + ".db", null, DATABASE_VERSION);
            mUdn = udn;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Retries the whole schema creation up to RETRY_COUNT times with RETRY_IDLE_TIME
            // sleeps; on success retry is set to RETRY_COUNT so the loop ends after one pass.
            int retry = 0;
            do {
                try {
                    // Column names go through nc because property names such as "upnp:class"
                    // contain characters that are not plain SQL identifiers.
                    db.execSQL("CREATE TABLE " + TABLE_NAME[TABLE_CHILDREN] + "("
                                + nc(DlnaCdsStore.UID) + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + nc(DlnaCdsStore.ID) + " TEXT, "
                                + nc(DlnaCdsStore.RESPONSE_ORDER) + " INTEGER, "
                                + nc(DlnaCdsStore.PARENT_ID) + " TEXT, "
                                + nc(DlnaCdsStore.RESTRICTED) + " INTEGER, "
                                + nc(DlnaCdsStore.TITLE) + " TEXT, "
                                + nc(DlnaCdsStore.CLASS) + " TEXT"
                                + ");");
                    db.execSQL("CREATE TABLE " + TABLE_NAME[TABLE_METADATA] + "("
                                + nc(DlnaCdsStore.UID) + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + nc(DlnaCdsStore.ID) + " TEXT, "
                                + nc(DlnaCdsStore.RESPONSE_ORDER) + " INTEGER, "
                                + nc(DlnaCdsStore.PARENT_ID) + " TEXT, "
                                + nc(DlnaCdsStore.RESTRICTED) + " INTEGER, "
                                + nc(DlnaCdsStore.TITLE) + " TEXT, "
                                + nc(DlnaCdsStore.CLASS) + " TEXT"
                                + ");");
                    db.execSQL("CREATE TABLE " + TABLE_NAME[TABLE_DUPLICATE] + "("
                                + nc(DlnaCdsStore.UID) + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + nc(DlnaCdsStore.ID) + " TEXT, "
                                + nc(DlnaCdsStore.PARENT_ID) + " TEXT, "
                                + "name" + " TEXT, "
                                + "value" + " TEXT"
                                + ");");
                    // Each row records one cached query: its key (ID plus projection, sort order,
                    // selection hash and host), the server update ID, how many items are cached,
                    // the total match count and a timestamp in seconds.
                    db.execSQL("CREATE TABLE " + TABLE_NAME[TABLE_CACHEMGR] + "("
                                // referenced by metadata via "cache_cleanup_metadata" trigger
                                // referenced by children via "cache_cleanup_children" trigger
                                // referenced by duplicate via "cache_cleanup_duplicate" trigger
                                + nc(DlnaCdsStore.UID)+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "ID" + " TEXT UNIQUE, "
                                + "PROJECTION" + " TEXT, "
                                + "SORT_ORDER" + " TEXT, "
                                + "SELECTION" + " TEXT, "  // for metadata and search
                                + "UPDATE_ID" + " INTEGER, "
                                + "CACHED_ITEMS" + " INTEGER, "
                                + "TOTAL_MATCHES" + " INTEGER, "
                                + "DATE" + " TIME, "
                                + "HOST" + " TEXT"
                                + ");");
                    db.execSQL("CREATE TABLE " + TABLE_NAME[TABLE_SEARCH] + "("
                                + nc(DlnaCdsStore.UID) + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + nc(DlnaCdsStore.ID) + " TEXT, "
                                + nc(DlnaCdsStore.RESPONSE_ORDER) + " INTEGER, "
                                + nc(DlnaCdsStore.PARENT_ID) + " TEXT, "
                                + nc(DlnaCdsStore.RESTRICTED) + " INTEGER, "
                                + nc(DlnaCdsStore.TITLE) + " TEXT, "
                                + nc(DlnaCdsStore.CLASS) + " TEXT, "
                                + nc(SEARCH_CONTAINER_ID) + " TEXT"
                                + ");");
                    // Deleting a cache-manager row removes the matching rows in children, metadata
                    // and duplicate through these three triggers, which is how checkCacheDbName's
                    // expiry delete also clears cached data.
                    db.execSQL("CREATE TRIGGER cache_cleanup_children "
                                + " DELETE ON " + TABLE_NAME[TABLE_CACHEMGR]
                                + " BEGIN "
                                + "DELETE FROM " + TABLE_NAME[TABLE_CHILDREN]
                                + " WHERE " + nc(DlnaCdsStore.PARENT_ID) + " = old.ID; "
                                + "END;");
                    db.execSQL("CREATE TRIGGER cache_cleanup_metadata "
                                + " DELETE ON " + TABLE_NAME[TABLE_CACHEMGR]
                                + " BEGIN "
                                + "DELETE FROM " + TABLE_NAME[TABLE_METADATA]
                                + " WHERE " + nc(DlnaCdsStore.ID) + " = old.ID; "
                                + "END;");
                    db.execSQL("CREATE TRIGGER cache_cleanup_duplicate"
                                + " DELETE ON " + TABLE_NAME[TABLE_CACHEMGR]
                                + " BEGIN "
                                + "DELETE FROM " + TABLE_NAME[TABLE_DUPLICATE]
                                + " WHERE " + nc(DlnaCdsStore.PARENT_ID) + " = old.ID; "
                                + "END;");
                    // getDBCount and loadCursorWindow filter children by parent ID on every query
                    // and window reload, which this index serves.
                    db.execSQL("CREATE INDEX children_index_parentid"
                                + " ON " + TABLE_NAME[TABLE_CHILDREN]
                                + " (" + nc(DlnaCdsStore.PARENT_ID) + ");");
                    db.execSQL("CREATE INDEX search_index_searchcontainerid"
                                + " ON " + TABLE_NAME[TABLE_SEARCH]
                                + " (" + nc(SEARCH_CONTAINER_ID) + ");");
                    retry = RETRY_COUNT;
                }
                catch (SQLiteException e) {
                    Log.w(TAG, "onCreate: retry(" + retry + "): " + e.toString());
                    try {
                        Thread.sleep(RETRY_IDLE_TIME);
                    } catch (InterruptedException ie) {}
                    retry++;
                    continue;
                }
            } while (retry < RETRY_COUNT);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Cache contents are discarded on any version change rather than migrated; onCreate
            // then rebuilds the schema.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[TABLE_CHILDREN]);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[TABLE_METADATA]);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[TABLE_DUPLICATE]);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[TABLE_CACHEMGR]);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[TABLE_SEARCH]);
            onCreate(db);
        }
    }

    //
    // column name conversion
    //
    private static final String sReverseConversionTable[] = {
        "atm_", "@",
        "col_", ":",
        "min_", "-",
        "dot_", ".",
        "aps_", "\'",
        "dqu_", "\"",
    };
    /**
     * Reverses nc by scanning for underscores: text up to each underscore is copied, and if a
     * table marker follows, the 5-character sequence becomes its character; otherwise the
     * underscore is kept. Example: "upnp_col_class" copies "upnp", matches "col_" after the
     * underscore at index 4, appends ":", skips to index 9 and copies "class", giving
     * "upnp:class". Null yields "".
     */
    private static String rnc(String name) {
        if (null == name) {
            Log.w(TAG, "rnc(null)");
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int len = name.length();
        int i = 0;
        while (i < len) {
            boolean bFound = false;
            int p = name.indexOf('_', i);
            if (p < 0) { // not found
                sb.append(name.subSequence(i, len));
                i = len;
                break;
            } else if (p > i) { // found
                sb.append(name.subSequence(i, p));
                i = p;
            }
            for (int n = 0; n < sReverseConversionTable.length; n+=2) {
                if (name.startsWith(sReverseConversionTable[n], i + 1)) {
                    // Skips the underscore plus the four-character marker, since every marker in
                    // the table is exactly four characters long.
                    i += 5;
                    bFound = true;
                    sb.append(sReverseConversionTable[n + 1]);
                    break;
                }
            }
            if (false == bFound) {
                sb.append('_');
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * Maps a property name to its column name by replacing quote, double quote, '@', ':', '.' and
     * '-' with underscore-wrapped markers; for example "res@size" becomes "res_atm_size". rnc
     * restores the original, and getColumnIndex, the schema and ncl all rely on the same mapping.
     */
    private static String nc(String name) {
        if (null == name) {
            Log.w(TAG, "nc(null)");
            return "";
        }
        String s = new String(name);
        s = s.replace("\'", "_aps_");
        s = s.replace("\"", "_dqu_");
        s = s.replace("@", "_atm_");
        s = s.replace(":", "_col_");
        s = s.replace(".", "_dot_");
        s = s.replace("-", "_min_");
        return s;
    }
    /**
     * Converts the column names inside a caller's SQL selection by passing each space-separated
     * word through nc, except words inside a quoted literal. A word starting with ' or " opens the
     * literal and one ending with the same quote closes it, so "upnp:genre = 'New Age'" gives
     * "upnp_col_genre = 'New Age' ". Empty words from repeated spaces become a single space, and
     * every word is followed by a space.
     */
    private static String ncl(String line) {
        if (null == line) {
            return "";
        }
        String [] word_list = line.split(" ");
        StringBuffer sb = new StringBuffer();
        char kind = 0;
        boolean lock = false;
        for (String s : word_list) {
            if (s.length() == 0) {
                sb.append(" ");
                continue;
            }
            char lastch = s.charAt(0);
            if (lastch == '\'' || lastch == '\"') {
                lock = true;
                kind = lastch;
            }
            sb.append(lock ? s : nc(s)).append(" ");
            if (lock) {
                lastch = s.charAt(s.length() - 1);
                if (lastch == kind) {
                    lock = false;
                }
            }
        }
        return sb.toString();
    }
    /**
     * Splits an encoded path of the form /udn[/id[/extra]]; the leading slash makes element 0
     * empty, so a valid result has 2 to 4 elements and element 1 is the UDN. Each element is
     * URL-decoded after splitting, so encoded slashes inside an ID do not split it.
     */
    private static String[] parseUri(String uristr) {
        if (uristr.startsWith("/") == false) {
            throw new IllegalArgumentException();
        }
        String[] parts = uristr.split("/");
        if (parts.length != 2 && parts.length != 3 && parts.length != 4) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLDecoder.decode(parts[i]);
        }

        return parts;
    }

    /**
     * Background worker that pulls BrowseRequests, runs the native browse or search into the cache
     * database, and signals progress. One instance is shared by every cursor opened on the same
     * URI-without-query; the reference count decides when terminateBgBrowse may abort it.
     */
    private class BgBrowse extends Thread {
        private Integer mRefCount = 0;
        /**
         * Set by terminateBgBrowse and checked before each request and after each successful
         * chunk, so an abort takes effect between chunks.
         */
        private volatile boolean mAbortRequest = false;
        private String mBrowseStatus = "INITIATED";
        private int mLastError = 0;
        /**
         * Last total-match count, copied by cursors that reuse this thread so they report the same
         * total without browsing again.
         */
        public int mCachedTotalMatches = 0;
        public BgBrowse() {
            addRefCount();
        }
        public void addRefCount() {
            synchronized (mRefCount) {
                mRefCount++;
            }
        }
        public int removeRefCount() {
            int ret;
            synchronized (mRefCount) {
                ret = --mRefCount;
            }
            return ret;
        }
        public String getBrowseStatus() {
            return mBrowseStatus;
        }
        public void setBrowseStatus(String status) {
            mBrowseStatus = status;
        }

        /**
         * Substitutes the arguments into the "?" placeholders in order, producing the literal
         * search criteria sent to the server. Example: "a = ? AND b = ?" with ["1","2"] splits
         * into "a = ", " AND b = ", "" and joins to "a = 1 AND b = 2". With no arguments the
         * selection is returned unchanged, and null becomes "".
         */
        private String expandSelectionArguments(String selection, String[] arguments) {
            if (selection == null || arguments == null || arguments.length == 0) {
                return (selection == null ? "" : selection);
            }
            StringBuilder builder = new StringBuilder();
            // split selection string using "?"
            try {
                String[] selections = selection.split("\\?", arguments.length + 1);
                int alen = arguments.length;
                int len = selections.length;
                for (int i = 0; i < len; i++) {
                    builder.append(selections[i]);
                    if (i < alen) {
                        builder.append(arguments[i]);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "expandSelectionArguments: " + e);
            }
            return builder.toString();
        }

        public void run() {
            // Browse flag 1 is used only for the children table; metadata browses send 0.
            int browseFlag = (TABLE_CHILDREN == mTableId) ? 1 : 0;
            BrowseResult browseResult = null;

            int startingIndex = 0;
            int numberReturned = 0;
            int sum = 0;
            int totalMatches = 0;

            int retry = 0;

            String filter = mFilter;
            String selection = expandSelectionArguments(mSelection, mSelectionArgs);
            String sortCriteria = (mSortOrder == null) ? "" : mSortOrder;

            boolean firstBrowse = true;
            Log.d(TAG, "BgThread: browseFlag[" + browseFlag + "]"
                    + " UDN[" + mUdn + "]"
                    + " id[" + mId + "]"
                    );

            if (filter == null) {
                filter = sFilter;
            }
            setBrowseStatus("RUNNING");
            mLastError = 0;
            // Each pass handles one request and may queue the next chunk; the loop ends when the
            // queue empties or on abort, failure, no more content or the app's maximum count.
            int syncBrowseRequestListSize = 0;
            do {
                syncBrowseRequestListSize = syncBrowseRequestList.size();
                if (0 >= syncBrowseRequestListSize) {
                    break;
                }
                if (mAbortRequest) {
                    mLastError = -1;
                    setBrowseStatus("ABORTED");
                    break;
                }
                long t1 = 0;
                long t2 = 0;
                if (0 < (debugLevel & DEBUG_LEVEL_TIME)) {
                    t1 = System.currentTimeMillis();
                }
                BrowseRequest req = syncBrowseRequestList.remove(0);
                startingIndex = req.getStartingIndex();
                int requestedCount = req.getRequestedCount();
                // Holds the worker for as long as this system property reads "1", polling once a
                // second; an interrupt during the wait ends the thread with status SYSTEM_BUSY and
                // releases a constructor still waiting for the first chunk.
                String systemStatus = SystemProperties.get("sys.svp.rst.player", "0");
                while (("1").equals(systemStatus)) {
                    try {
                         Thread.sleep(1000);
                    } catch (Exception ex) {
                        Log.d(TAG, "BgThread: Exception occurred return");
                        setBrowseStatus("SYSTEM_BUSY");
                        if (firstBrowse == true) {
                            firstBrowse = false;
                            mBrowseWaiting.open();
                        }
                        return;
                    }
                    systemStatus = SystemProperties.get("sys.svp.rst.player", "0");
                    Log.d(TAG, "BgThread: waiting SYSTEM is busy");
                }
                // Waits while checkCache or initCursor are reading the cache on another cursor, so
                // a chunk write does not compete with them for the database.
                while (sPauseBgBrowse > 0) {
                   try {
                        Thread.sleep(100);
                    } catch (Exception ex) {
                        break;
                    }
                    Log.d(TAG, "BgThread: waiting initCursor: sPauseBgBrowse(" + sPauseBgBrowse + ")");
                }
                // The per-UDN mutex serialises cache writes with checkCache and
                // dumpCachedDatabase; every break inside this block releases the mutex itself
                // because the release after the block is skipped.
                Object lock = HueyMutexObject.getMutexObject(mUdn);
                synchronized (lock) {
                    DbAccessCallback dbAccessCallback = new DbAccessCallback();
                    long dbObject = mDlna.getWritableDatabase(mUdn, dbAccessCallback);
                    if (dbObject == 0) {
                        mLastError = -1;
                        setBrowseStatus("SEVER_NOT_FOUND");
                        mTotalMatches = 0;
                        mCachedTotalMatches = mTotalMatches;
                        HueyMutexObject.releaseMutexObject(mUdn);
                        break;
                    }
                    // A non-zero result means no transaction was started, so the database is
                    // closed and the browse stops with an error status.
                    if (0 != mDlna.beginTransaction(dbObject)) {
                        Log.e(TAG, "BeginTransacition: Failed(database is locked?)");
                        mLastError = -1;
                        setBrowseStatus("ERROR: Database is locked");
                        mTotalMatches = 0;
                        mCachedTotalMatches = mTotalMatches;
                        mDlna.closeDatabase(dbObject);
                        HueyMutexObject.releaseMutexObject(mUdn);
                        break;
                    }
                    try {
                        if (0 < (debugLevel & DEBUG_LEVEL_TIME)) {
                            t2 = System.currentTimeMillis();
                        }
                        if (0 < (debugLevel & DEBUG_LEVEL_VERBOSE)) {
                            Log.d(TAG, "Browse() start="+startingIndex+" count="+requestedCount);
                        }
                        if (mTableId == TABLE_SEARCH) {
                            browseResult = mDlna.search(dbObject, mUdn, mId, selection,
                                                        filter, startingIndex, requestedCount,
                                                        sortCriteria);
                        }
                        else {
                            browseResult = mDlna.browse(dbObject, mUdn, mId, browseFlag,
                                                        filter, startingIndex, requestedCount,
                                                        sortCriteria);
                        }
                        if (0 < (debugLevel & DEBUG_LEVEL_TIME)) {
                            Log.d(TAG, "Browse: elapsedTime= " + (System.currentTimeMillis() - t2));
                        }
                        if (0 < (debugLevel & DEBUG_LEVEL_VERBOSE)) {
                            Log.d(TAG, "Browse() ret=" + ((null == browseResult) ? null : browseResult.getResult()));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "BgBrowse: " + e);
                    } finally {
                        // ignore result of endTransaction()
                        mDlna.endTransaction(dbObject);
                    }
                    mDlna.closeDatabase(dbObject);
                }
                HueyMutexObject.releaseMutexObject(mUdn);
                if (0 < (debugLevel & DEBUG_LEVEL_TIME)) {
                    Log.d(TAG, "Browse: lockTime= " + (System.currentTimeMillis() - t1));
                }
                // A result code of 0 means success; the cursor's running totals advance by the
                // number of objects returned.
                if (null != browseResult && 0 == browseResult.getResult()) {
                    numberReturned = browseResult.getNumberReturned();
                    sum += numberReturned;
                    startingIndex += numberReturned;
                    totalMatches = browseResult.getTotalMatches();
                    retry = 0;
                    // Some servers report 0 total matches; the count received so far is then used
                    // as the total, so sum equals totalMatches and no further chunk is queued by
                    // the next check.
                    if (0 == totalMatches) {
                        // total matches == 0 is returned:
                        // startingIndex represents the record count
                        totalMatches = startingIndex;
                    }
                    mTotalMatches = totalMatches;
                    mCachedTotalMatches = mTotalMatches;
                    // If the caller already queued the chunk starting at the new index, it is left
                    // alone; otherwise a follow-up is queued only when auto background browse is
                    // enabled.
                    if (sum < totalMatches) {
                        if (0 < syncBrowseRequestList.size() &&
                                syncBrowseRequestList.get(0).getStartingIndex() == startingIndex) {
                            if(0 < (debugLevel & DEBUG_LEVEL_VERBOSE)) {
                                Log.d(TAG, "next request=" +
                                        syncBrowseRequestList.get(0).getStartingIndex());
                            }
                        }
                        else if (mAutoBgBrowse) {
                            if (0 < (debugLevel & DEBUG_LEVEL_VERBOSE)) {
                                Log.d(TAG, "add next request=" + startingIndex);
                            }
                            BrowseRequest newReq = new BrowseRequest(startingIndex,
										     requestedCount);
                            syncBrowseRequestList.add(newReq);
                        }
                    }
                    // The first successful chunk opens mBrowseWaiting, releasing the constructor;
                    // later chunks notify observers of the URI-without-query so views can reload
                    // their windows.
                    if (firstBrowse == true) {
                        firstBrowse = false;
                        mBrowseWaiting.open();
                    }
                    else {
                        // notification is needed while retreiving a big list
                        // to update view using loadCursorWindow
                        if (numberReturned > 0) {
                            if ((debugLevel & DEBUG_LEVEL_VERBOSE) > 0) {
                                Log.d(TAG, "notifyChange: " + mNoOptionUri.toString());
                            }
                            mContentProvider.getContext().getContentResolver()
                                    .notifyChange(mNoOptionUri, null);
                        }
                    }
                    // An empty chunk means the server has nothing more, and the browse ends as
                    // finished rather than as an error.
                    if (0 == numberReturned) {
                        // no contents
                        Log.d(TAG, "No contents");
                        mLastError = 0;
                        break;
                    }
                    // Stops once the app's maximum count from the URI query is reached, even if
                    // the server has more.
                    if (mAppMaximumRequestedCount != -1 && sum >= mAppMaximumRequestedCount) {
                        Log.d(TAG, "Browse terminatied Max count reached");
                        mLastError = 0;
                        break;
                    }
                    if (mAbortRequest) {
                        mLastError = -1;
                        setBrowseStatus("ABORTED");
                        break;
                    }
                    // Before queuing the next chunk, blocks on mBgControl, which respond() closes
                    // to pause the worker. Each follow-up asks for twice the initial requested
                    // count, capped at the maximum: with an initial 50 and maximum 500, every
                    // later chunk requests 100.
                    if (sum < mTotalMatches || (null != browseResult &&
                            browseResult.getTotalMatches() == 0 && numberReturned != 0)) {
                        mBgControl.block();
                        int count = mRequestedCount << 1;
                        if (count > mMaximumRequestedCount) {
                            count = mMaximumRequestedCount;
                        }
                        syncBrowseRequestList.add(new BrowseRequest(startingIndex, count));
                        Thread.yield();
                    }
                    // After the first chunk the worker drops to minimum priority so reads on the
                    // cursor side are favoured.
                    setPriority(Thread.MIN_PRIORITY);
                    continue;
                }
                else if (mTotalMatches > 0 && startingIndex >= mTotalMatches) {
                    mLastError = 0;
                    break;
                }
                // With no result object the error comes from the native layer's last error;
                // otherwise the result code is used.
                Integer r = new Integer(browseResult == null ?
                        mDlna.getLastError(null) : browseResult.getResult());
                if (r == MINT_HTTP_CONNECT_TIMEDOUT || r == HTTP_504_GATEWAY_TIME_OUT) {
                    // Post-increment allows retries while the counter is 0 through 5, so six
                    // consecutive timeouts are retried and the seventh fails; a success resets the
                    // counter to 0.
                    if (retry++ <= RETRY_COUNT) {
                        // re-try
                        numberReturned = -1;
                        Log.e(TAG, "Browse: retry(" + retry + ")");
                        syncBrowseRequestList.add(req);
                        continue;
                    }
                }
                Log.e(TAG, "Browse Failed: " + mNoOptionUri.toString() + " (" + r + ")");
                mLastError = r;
                setBrowseStatus("ERROR: Browse result code: " + r);
                break;
            } while (0 < syncBrowseRequestList.size());

            if (mLastError == 0) {
                setBrowseStatus("FINISHED");
            }
            // Guarantees the constructor waiting on mBrowseWaiting is released even when no chunk
            // ever succeeded.
            if (firstBrowse == true) {
                firstBrowse = false;
                mBrowseWaiting.open();
            }
            // On error (not abort) the thread removes itself from the shared map so the next
            // cursor for this URI starts a fresh browse instead of reusing a failed one.
            if (mAbortRequest || 0 == mLastError) {
                ;
            }
            else {
                synchronized (sLock) {
                    // if not detached by closing cursor, treat as error detached
                    sBgBrowseMap.remove(mNoOptionUri);
                }
            }
        }
    }

    /**
     * Returns true when the position lies in any queued request's range; a request starting at 100
     * with count 50 covers positions 100 to 149.
     */
    private boolean checkQueue(int position) {
        boolean bExists = false;
        for (int n = 0; n < syncBrowseRequestList.size(); n++) {
            int begin = syncBrowseRequestList.get(n).getStartingIndex();
            int end = begin + syncBrowseRequestList.get(n).getRequestedCount() - 1;
            if (begin <= position && position <= end) {
                bExists = true;
                break;
            }
        }
        return bExists;
    }

    /**
     * Bit flags for debugLevel; TIME logs elapsed times and VERBOSE logs request details.
     */
    private final int DEBUG_LEVEL_NONE = 0;
    private final int DEBUG_LEVEL_TIME = 0x01;
    private final int DEBUG_LEVEL_VERBOSE = 0x02;
    private int debugLevel = DEBUG_LEVEL_NONE;

    /**
     * Shared between the constructor, which queues the first request, and BgBrowse, which removes
     * and appends requests; synchronizedList makes each single call atomic.
     */
    private List< BrowseRequest > syncBrowseRequestList = Collections.synchronizedList(new ArrayList<BrowseRequest>());

    /**
     * Counter raised by checkCache and initCursor while they use the cache; any BgBrowse polls it
     * before each request and waits until it is back to zero.
     */
    private static volatile int sPauseBgBrowse = 0;

    private Uri mUri;
    /**
     * The URI with query options removed: the key in sBgBrowseMap and the URI notified after each
     * chunk, so cursors whose options differ share the same worker and notifications.
     */
    private Uri mNoOptionUri;
    private String mUdn;
    private String mId;
    private int mTableId;
    private String[] mProjection;
    private String mSelection;
    private String[] mSelectionArgs;
    private String mSortOrder;
    private String mFilter;
    private DlnaCds mContentProvider;
    private CdsDatabaseHelper mDbHelper;
    private SQLiteDatabase mDB;
    /**
     * Starts closed; BgBrowse opens it after the first chunk or on exit, and the constructor
     * blocks on it before building the cursor.
     */
    private ConditionVariable mBrowseWaiting = new ConditionVariable(false);

    /**
     * Window returned by getWindow and filled from the current SQLite cursor by fillWindow.
     */
    protected CursorWindow mWindow;
    /**
     * Two cached query windows over the local table: CW_CURR serves reads, CW_PREV keeps the
     * previous window so moving back into it needs no new query.
     */
    private Cursor[] mCursorWindow = new Cursor[] { null, null };
    private static final int CW_PREV = 0;
    private static final int CW_CURR = 1;
    private static final int WINDOW_SIZE = 500;
    private static final int HALF_WINDOW_SIZE = WINDOW_SIZE / 2;
    private static final int START_POSITION_INVALID = -1;
    /**
     * Absolute row index where each window begins, or -1 when that slot holds no cursor; kept in
     * step with mCursorWindow by swapCursor, moveCursorWindow and releaseCursorWindow.
     */
    private int[] mStartPosition = { START_POSITION_INVALID, START_POSITION_INVALID };

    /**
     * Cached row and column counts; -1 means not yet computed.
     */
    private int mDbCount = -1;
    private int mDbColumnCount = -1;
    private int mDbBackendColumnCount = -1;
    /**
     * Last row fillWindow wrote into the window and the column count it used; a later fill with
     * the same start and columns resumes after that row instead of clearing.
     */
    private int mWindowValidRow = -1;
    private int mWindowValidColumns = -1;

    /**
     * Server total for the browsed container, from the cache record or the latest chunk; -1 until
     * known.
     */
    private int mTotalMatches = -1;
    private int mRequestedCount = UpnpServiceCp.getInitialBrowseRequestedCount();
    private int mMaximumRequestedCount = UpnpServiceCp.getMaximumBrowseRequestedCount();
    /**
     * Limit from the URI's max-count option, or -1 for none; it stops the worker and can suppress
     * the initial browse.
     */
    private int mAppMaximumRequestedCount = -1;
    private boolean mAutoBgBrowse = false;

    /**
     * Cache rows older than this are deleted by CLEAR_EXPIRED; default three days, 0 disables
     * expiry.
     */
    private static long sCdsCacheExpireTime = 3 * DAYS_IN_MILLISEC;

    private static Method sSetLoadStyle;

    static {
        try {
            sSetLoadStyle = SQLiteCursor.class.getMethod("setLoadStyle", int.class, int.class);
        }
        catch (NoSuchMethodException nsme) {
            sSetLoadStyle = null;
        }
    }

    /**
     * Guards sBgBrowseMap, cursor construction and reference counting so a cursor cannot attach to
     * a worker while another cursor is terminating it.
     */
    private static final Object sLock = new Object();
	private static final HashMap<Uri, BgBrowse> sBgBrowseMap = new HashMap<Uri, BgBrowse>();

	private BgBrowse mBgBrowse = null;

    /**
     * Caller must hold sLock. Registers a new worker under the URI-without-query and queues the
     * first request: one object for metadata, the initial requested count otherwise.
     */
    private void invokeBrowse_NoLock(int startingIndex) {
        mBgBrowse = new BgBrowse();
		sBgBrowseMap.put(mNoOptionUri, mBgBrowse);
        BrowseRequest req = new BrowseRequest(startingIndex, (mTableId == TABLE_METADATA) ? 1 : mRequestedCount);
        syncBrowseRequestList.add(req);
        mBgBrowse.start();
    }

    /**
     * Deletes this cursor's cached rows in its own table: children by parent ID, search rows by
     * container ID, metadata rows by object ID.
     */
    private void deleteRowFromTable(SQLiteDatabase db) {
        String where;
        if (mTableId == TABLE_CHILDREN) {
            where = nc(DlnaCdsStore.PARENT_ID);
        }
        else if (mTableId == TABLE_SEARCH) {
            where = nc(SEARCH_CONTAINER_ID);
        }
        else {
            where = nc(DlnaCdsStore.ID);
        }
        where = where + " == ?";
        db.delete(TABLE_NAME[mTableId], where, new String[] { mId });
    }

    /**
     * Sets the expiry age for cached listings in days; zero or negative disables expiry. The
     * int-by-long product is computed in long, so large day counts do not overflow.
     */
    public static void setCdsCacheExpireDates(int nDays) {
        if (0 >= nDays) {
            sCdsCacheExpireTime = 0;
            return;
        }
        sCdsCacheExpireTime = nDays * DAYS_IN_MILLISEC;
    }

    /**
     * Finds the host of a known media server by querying the device list and returning the host of
     * the first row whose UDN is contained in the given UDN; null when none matches or the query
     * fails. The cursor is always closed.
     */
    private String getHostFromUdn(String udn) {
        if (null == udn) {
            Log.e(TAG, "getHostFromUdn: Error: null udn");
            return null;
        }
        Cursor c = mContentProvider.getContext().getContentResolver()
                .query(
                    UpnpServiceCp.CONTENT_URI,
                    new String[] { UpnpServiceCp.UDN, UpnpServiceCp.HOST },
                    UpnpServiceCp.DEVICE_TYPE + " like '%:?:%'",
                    new String[] { UpnpServiceCp.MEDIA_SERVER },
                    null
                );
        if (null != c && true == c.moveToFirst()) {
            try {
                int cidx_udn = c.getColumnIndex(UpnpServiceCp.UDN);
                int cidx_host = c.getColumnIndex(UpnpServiceCp.HOST);
                do {
                    String s = c.getString(cidx_udn);
                    if (null != s && udn.contains(s)) {
                        return c.getString(cidx_host);
                    }
                } while (true == c.moveToNext());
            }
            catch (Exception e) {
                Log.e(TAG, "getHostFromUdn: " + e.toString());
            }
            finally {
                c.close();
            }
            Log.e(TAG, "getHostFromUdn: " + udn + ": Not found");
            return null;
        }
        Log.e(TAG, "getHostFromUdn: " + udn + ": Not found");
        if (null != c) {
            c.close();
        }
        return null;
    }

    /**
     * Construction runs entirely under sLock, so attaching to or starting a worker and reading the
     * shared map are atomic with respect to other cursors and terminateBgBrowse.
     */
    public CdsCursor(Uri uri, String[] projection, String selection,
                     String[] selectionArgs, String sortOrder, DlnaCds contentProvider) {

        synchronized (sLock) {
            mWindow = new CursorWindow(true);
            mContentProvider = contentProvider;

            mUri = uri;

            String value = mUri.getQueryParameter(DlnaCdsStore.OPTION_MAX_COUNT);
            if (null != value) {
                mAppMaximumRequestedCount = Integer.parseInt(value);
            }

            // Rebuilds the URI without its query so option parameters do not split cursors of the
            // same listing across different workers.
            String noOptionUri = uri.getScheme() + "://" + uri.getEncodedAuthority() + uri.getEncodedPath();
            mNoOptionUri = Uri.parse(noOptionUri);

            String[] split = parseUri(uri.getEncodedPath());
            mUdn = split[1];
            if (split.length > 2) {
                mId = split[2];
            }
            else {
                mId = null;
            }
            // A UDN with no known host fails construction, since the host is part of the cache key
            // in checkCache.
            String host = getHostFromUdn(mUdn);
            if (null == host) {
                throw new IllegalArgumentException("UDN not found: " + uri);
            }

            // Each projection name is stored in column form for the local query and appended in
            // original form to the server filter; "dc:title","res" gives filter "dc:title,res".
            if (null != projection) {
                mProjection = new String[projection.length];
                mFilter = new String("");
                for (int i = 0, len = projection.length; i < len; i++) {
                    mProjection[i] = new String(nc(projection[i]));
                    mFilter = mFilter + new String(projection[i]);
                    if (i != len - 1)
                        mFilter = mFilter + new String(",");
                }

            } else {
                mProjection = new String[] { "*" };
            }
            if (null != selection) {
                mSelection = selection;
            }
            if (null != selectionArgs) {
                mSelectionArgs = new String[selectionArgs.length];
                for (int i = 0; i < selectionArgs.length; i++) {
                    mSelectionArgs[i] = new String(selectionArgs[i]);
                }
            }
            if (null != sortOrder) {
                mSortOrder = new String(sortOrder);
            }

            mDbHelper = new CdsDatabaseHelper(contentProvider.getContext(), mUdn);
            if (contentProvider.getType(uri) == DlnaCdsStore.TYPE_METADATA) {
                mTableId = TABLE_METADATA;
            }
            else if (contentProvider.getType(uri) == DlnaCdsStore.TYPE_SEARCH) {
                mTableId = TABLE_SEARCH;
            }
            else {
                mTableId = TABLE_CHILDREN;
            }
            // When neither the browse nor system-update-ID option is set, or a worker already runs
            // for this URI, the cursor reads local data and attaches to that worker if there is
            // one, adding a reference and copying its last total. Without a worker and without
            // options, construction continues to the device check below.
            if ((false == DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_BROWSE)
                    && false == DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_SYSTEM_UPDATE_ID))
                    || sBgBrowseMap.containsKey(mNoOptionUri)) {
                mBgBrowse = sBgBrowseMap.get(mNoOptionUri);
                if (mBgBrowse != null) { //reuse previous bg thread
                    mBgBrowse.addRefCount();
                    mTotalMatches = mBgBrowse.mCachedTotalMatches;
                    mDbHelper.close();
                    initCursor();
                    return;
                }
            }
            // If the server is unknown to the native layer, the cursor opens on whatever is cached
            // and notifies observers, without browsing.
            boolean bExists = false;
            bExists = mDlna.isExistDevice(mUdn);
            if (bExists == false) {
                Log.e(TAG, "Not found: " + mUdn);
                mDbHelper.close();
                initCursor();
                if (null != mBgBrowse) {
                    mBgBrowse.setBrowseStatus("SEVER_NOT_FOUND");
                }
                mContentProvider.getContext().getContentResolver().notifyChange(mNoOptionUri, null);
                return;
            }
            // register new Uri and start bgBrowse
            int requestedStartingIndex =checkCache(mProjection, mSelection, mSelectionArgs, mSortOrder, host);
            boolean needBrowseAction = false;
            // A browse is needed only with the browse option, and then, for children, only when
            // the total is unknown or the cache is short of it; for metadata, only when nothing is
            // cached. Example: children with 40 of 100 cached starts browsing at index 40.
            if( DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_BROWSE)
                && (TABLE_CHILDREN != mTableId || 0 >= mTotalMatches || requestedStartingIndex != mTotalMatches)
                && (TABLE_METADATA != mTableId || 0 >= requestedStartingIndex) ) {
                needBrowseAction = true;
            }
            mDbHelper.close();
            cacheControl(CACHE_CONTROL_CLEAR_EXPIRED, mUdn);
            // When the cache already exceeds the app's maximum count, nothing more is fetched.
            if (-1 != mAppMaximumRequestedCount && requestedStartingIndex > mAppMaximumRequestedCount) {
                needBrowseAction = false;
            }
            if (needBrowseAction) {
                // Blocking here until the first chunk arrives ensures initCursor's count and first
                // window include that chunk.
                invokeBrowse_NoLock(requestedStartingIndex);
                mBrowseWaiting.block();
            }
            initCursor();
        }
    }

    /**
     * Joins with commas and no spaces; null gives "". The result is the PROJECTION key stored and
     * compared in the cache manager.
     */
    private static String serializeStringArray(String [] input) {
        if (null == input) {
            return "";
        }
        int n = 0;
        String ret = "";
        for (String s : input) {
            ret = ret + ((0 == n++) ? "" : ",") + s;
        }
        return ret;
    }

    /**
     * Two lowercase hex digits per byte; the formatter renders negative bytes as unsigned, so -1
     * becomes "ff".
     */
    private static String byteArrayToString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        int length = b.length;
        Object[] o = new Object[1];
        for (int i = 0; i < length; i++) {
            o[0] = b[i];
            sb.append(String.format("%02x", o));
        }
        return sb.toString();
    }

    /**
     * Returns the 32-hex-digit MD5 of the UTF-8 bytes, or "" for null input or any failure.
     */
    private static String getMd5(String value) {
        String md5 = "";
        try {
            if (null != value) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.reset();
                md5 = byteArrayToString(digest.digest(value.getBytes(UTF_8_ENCODING)));
            }
        } catch ( Throwable th ) {
        }
        return md5;
    }

    /**
     * Hashes the selection followed by ",arg" for each argument: "a=?" with ["1"] hashes "a=?,1".
     * A null selection with no arguments yields "".
     */
    private static String getSelectionHash(String selection, String [] selectionArgs) {
        String val = selection;
        if (null != selectionArgs) {
            for (String s : selectionArgs) {
                val += "," + s;
            }
        }
        return getMd5(val);
    }

    /**
     * Looks up the cache record for this query and returns how many items are cached, also setting
     * mTotalMatches on a hit. On a miss or forced clear the record is reset and the old rows
     * deleted, so 0 is returned and a full browse follows.
     */
    private int checkCache(String[] projection, String selection, String[] selectionArgs, String sortOrder, String host) {
        boolean checkSystemUpdateId = DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_SYSTEM_UPDATE_ID);
        boolean clearCache = DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_CLEAR_CACHE);
        String columns = serializeStringArray(projection);
        int numberReturned = 0;
        int retry = 0;
        SQLiteDatabase db = null;
        // Raises the pause counter for the whole check so any worker holds before its next request
        // until the counter drops.
        sPauseBgBrowse++;
        try {
            Object lock = HueyMutexObject.getMutexObject(mUdn);
            synchronized (lock) {
                // Up to RETRY_COUNT+1 attempts to open the database; success sets retry high and
                // exits because db is no longer null.
                do {
                    try {
                        db = mDbHelper.getWritableDatabase();
                        setSqlCacheSize(db, 0);
                        retry = RETRY_COUNT;
                    }
                    catch (SQLiteException e) {
                        Log.w(TAG, "checkCache: retry(" + retry + "): " + e.toString());
                        if (null != db) {
                            db.close();
                            db = null;
                        }
                        try {
                            Thread.sleep(RETRY_IDLE_TIME);
                        } catch (InterruptedException ie) {}
                        continue;
                    }
                } while (null == db && retry++ < RETRY_COUNT);
                if (null == db) {
                    // Returns with the per-UDN mutex not released.
                    return 0;   // critical error
                }
                db.beginTransaction();
                try {
                    int updatedId = -1;

                    if (checkSystemUpdateId) {
                        updatedId = mDlna.getSystemUpdateID(mUdn);
                    }

                    Cursor c ;

                    // Metadata and search share the children key space by suffixing the container
                    // ID, so a listing and a metadata query of one object keep separate records.
                    String id ;
                    if (mTableId == TABLE_CHILDREN) {
                        id = mId;
                    }
                    else if (mTableId == TABLE_METADATA) {
                        id = mId + ".metadata";
                    }
                    else {
                        id = mId + ".search";
                    }
                    // Selection is part of the key only for metadata and search, because a
                    // children browse ignores it on the server side.
                    c = db.query(
                            TABLE_NAME[TABLE_CACHEMGR],
                            new String[] { "UPDATE_ID", "CACHED_ITEMS", "TOTAL_MATCHES" },
                            "ID == ?" + " AND PROJECTION == ?" + " AND SORT_ORDER == ?" +
                            " AND HOST == ?" +
                            ((mTableId == TABLE_METADATA || mTableId == TABLE_SEARCH) ? " AND SELECTION == ?" : ""),
                            ((mTableId == TABLE_METADATA || mTableId == TABLE_SEARCH) ? new String[] { id, columns, (sortOrder == null) ? "" : sortOrder, host, getSelectionHash(selection, selectionArgs)} : new String[] { id, columns, (sortOrder == null) ? "" : sortOrder, host}),
                            null, null, null
                        );
                    if (true == c.moveToFirst()) {
                        Log.v(TAG, "checkCache: UPDATE_ID: " + c.getInt(0) + ", " + updatedId);
                        // A record counts as a hit unless the clear-cache option is set or the
                        // server's system update ID has changed when that check is requested.
                        if (clearCache != true &&
                                (checkSystemUpdateId != true || c.getInt(0) == updatedId)) {
                            numberReturned = c.getInt(1); // CACHED_ITEMS
                            mTotalMatches = c.getInt(2); // TOTAL_MATCHES
                            // cache hit
                        }
                    }
                    c.close();

                    // A cached count of 0 is handled like a miss: the record is updated, or
                    // inserted if no row has this ID, with zero counts and a timestamp in seconds,
                    // and the table rows for this ID are deleted.
                    if (numberReturned == 0) {
                        // clear cache and update (insert) parent id
                        ContentValues values = new ContentValues();
                        values.put("ID", id);
                        values.put("PROJECTION", columns);
                        values.put("SORT_ORDER", (sortOrder == null) ? "" : sortOrder);
                        values.put("SELECTION", getSelectionHash(selection, selectionArgs));
                        values.put("UPDATE_ID", updatedId);
                        values.put("CACHED_ITEMS", 0);
                        values.put("TOTAL_MATCHES", 0);
                        values.put("DATE", System.currentTimeMillis() / 1000);
                        values.put("HOST", host);
                        if (0 == db.update(TABLE_NAME[TABLE_CACHEMGR], values, "ID" + "=?", new String[] { id })) {
                            db.insert(TABLE_NAME[TABLE_CACHEMGR], "", values);
                        }
                        deleteRowFromTable(db);
                    }
                    db.setTransactionSuccessful();
                }
                catch (Exception e)  {
                    e.printStackTrace();
                }
                finally {
                    db.endTransaction();
                }
                db.close();
            }
        	HueyMutexObject.releaseMutexObject(mUdn);
        }
        finally {
            sPauseBgBrowse--;
        }
        Log.v(TAG, "checkCache: " + numberReturned);
        return numberReturned;
    }

    /**
     * Opens the cache read-only with retries, then caches the row count and loads the window at
     * position 0; pauses workers meanwhile. If the database cannot be opened the cursor stays
     * empty.
     */
    private void initCursor() {
        long t1 = 0;
        if (0 < (debugLevel & DEBUG_LEVEL_TIME)) {
            t1 = System.currentTimeMillis();
        }
        sPauseBgBrowse++;
        int retry = 0;
        try {
            do {
                try {
                    mDB = mDbHelper.getReadableDatabase();
                    setSqlCacheSize(mDB, 0);
                }
                catch (SQLiteException e) {
                    Log.w(TAG, "initCursor: retry(" + retry + "): " + e.toString());
                    if (null != mDB) {
                        mDB.close();
                        mDB = null;
                    }
                    try {
                        Thread.sleep(RETRY_IDLE_TIME);
                    } catch (InterruptedException ie) {}
                    continue;
                }
            } while (null == mDB && retry++ < RETRY_COUNT);
            if (null != mDB) {
                mDbCount = getDBCount();
                updateCursorWindow(0);
            }
        }
        finally {
            sPauseBgBrowse--;
        }
        if (0 < (debugLevel & DEBUG_LEVEL_TIME)) {
            Log.d(TAG, "initCursor: elapsedTime= " + (System.currentTimeMillis() - t1));
        }
    }

    /**
     * Reports 1 while the worker is allowed to run and 0 while paused; block(1) returns
     * immediately once the condition is open, and after about 1 ms otherwise.
     */
    private Bundle getBackgroundThreadStatus() {
        Bundle bundle = new Bundle();
        bundle.putInt("GetBgThreadStatus", (mBgControl.block(1)) ? 1 : 0);
        return bundle;
    }

    /**
     * 0 pauses the worker before its next chunk, 1 resumes it; other values change nothing and
     * just return the status.
     */
    private Bundle setBackgroundThreadStatus(int newStatus) {
        switch (newStatus) {
        case 0:
            mPausedByRespond = true;
            mBgControl.close();
            break;
        case 1:
            mPausedByRespond = false;
            mBgControl.open();
            break;
        }
        return getBackgroundThreadStatus();
    }

    @Override
    public final void close() {
        Log.v(TAG, "close");
        super.close();
        try {
            terminateBgBrowse();
        }
        finally {
            final int l = mCursorWindow.length;
            for (int i = 0; i < l; i++) {
                releaseCursorWindow(i);
            }
            if (null != mDB) {
                mDB.close();
                mDB = null;
            }
            mDbHelper.close();

            if(null != mWindow) {
                mWindow.clear();
                mWindow.close();
            }

            mWindow = null;
        }
    }
    /**
     * Open means the worker may queue its next chunk; created open so browsing starts unpaused.
     */
    private ConditionVariable mBgControl = new ConditionVariable(true); // initial open
    private boolean mPausedByRespond = false;

    /**
     * Drops this cursor's reference; only the last reference aborts the worker, opens the gate so
     * a paused worker can observe the abort, interrupts sleeps and removes the map entry. With the
     * wait-termination option, it joins the thread outside sLock so the worker can still take
     * sLock on exit.
     */
    private void terminateBgBrowse() {
        boolean isJoinNeeded = false;
        synchronized (sLock) {
            if (null != mBgBrowse) {
                if (mBgBrowse.removeRefCount() <= 0) {
                    mBgBrowse.mAbortRequest = true;
                    setBackgroundThreadStatus(1);
                    mBgBrowse.interrupt();
                    if (DlnaCdsStore.getOptionBoolean(mUri, DlnaCdsStore.OPTION_WAIT_THREAD_TERMINATION)) {
                        isJoinNeeded = true;
                    }
			sBgBrowseMap.remove(mNoOptionUri);
                }
            }
        }
        if (null != mBgBrowse) {
            if (true == isJoinNeeded) {
                try {
                    mBgBrowse.join();
                } catch (InterruptedException e) {}
            }
            mBgBrowse = null;
        }
    }

    @Override
    public final void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        if (null != mCursorWindow[CW_CURR]) {
            mCursorWindow[CW_CURR].copyStringToBuffer(columnIndex, buffer);
        }
    }

    /**
     * The cursor is read-only: this and the other update, commit, delete and abort methods do
     * nothing and return false.
     */
    @Deprecated
    public final boolean updateToNull(int columnIndex) {
        return false;
    }

    @Deprecated
    public final boolean commitUpdates() {
        // do nothing
        return false;
    }
    @Deprecated
    public final boolean commitUpdates(
            Map<? extends Long, ? extends Map<String, Object>> values) {
        // do nothing
        return false;
    }
    @Deprecated
    public void abortUpdates() {
        // do nothing
    }

    @Override
    public final byte[] getBlob(int columnIndex) {
        if (null != mCursorWindow[CW_CURR]) {
            return mCursorWindow[CW_CURR].getBlob(columnIndex);
        }
        return new byte[0];
    }
    /**
     * Cached after the first call; it reflects the column count of the window cursor at that time.
     */
    @Override
    public final int getColumnCount() {
        if (-1 == mDbColumnCount) {
            mDbColumnCount = getDbColumnCount();
        }
        return mDbColumnCount;
    }
    /**
     * Both paths return the backend count; the first moves the window cursor to its first row when
     * it has no position yet.
     */
    public final int getDbColumnCount() {
        if (null != mCursorWindow[CW_CURR] && mCursorWindow[CW_CURR].getPosition() < 0 && false == mCursorWindow[CW_CURR].moveToFirst()) {
            return getBackendColumnCount();
        }
        int count = 0;
        count += getBackendColumnCount();
        return count;
    }
    private final int getBackendColumnCount() {
        if (-1 == mDbBackendColumnCount && null != mCursorWindow[CW_CURR]) {
            mDbBackendColumnCount = mCursorWindow[CW_CURR].getColumnCount();
        }
        return mDbBackendColumnCount;
    }
    /**
     * Accepts either an alias from COLUMNAME_MAP or a property name, converts it with nc and looks
     * it up in the window; -1 when no window is loaded or the column is absent.
     */
    @Override
    public final int getColumnIndex(String columnName) {
        String name = columnName;
        String thesaurus = DlnaCdsStore.COLUMNAME_MAP.get(columnName);
        if (null != thesaurus) {
            name = thesaurus;
        }
        if (null != mCursorWindow[CW_CURR]) {
            int index = mCursorWindow[CW_CURR].getColumnIndex(nc(name));
            if (index >= 0) {
                return index;
            }
        }
        return -1;
    }
    /**
     * Unlike the platform contract, returns -1 rather than throwing when the column is missing or
     * no window exists.
     */
    public final int getColumnIndexOrThrow(String columnName) {
        String thesaurus = DlnaCdsStore.COLUMNAME_MAP.get(columnName);
        if (null != mCursorWindow[CW_CURR]) {
            return mCursorWindow[CW_CURR].getColumnIndex(nc((null != thesaurus) ? thesaurus : columnName));
        }
        return -1;
    }
    /**
     * Names are returned in property form through rnc, for example "res_atm_size" as "res@size".
     */
    @Override
    public final String getColumnName(int columnIndex) {
        if (null == mCursorWindow[CW_CURR] || columnIndex >= getBackendColumnCount()) {
            Log.e(TAG, "getColumnName: out of index: " + columnIndex);
            return null;
        }
        return rnc(mCursorWindow[CW_CURR].getColumnName(columnIndex));
    }
    @Override
    public final String[] getColumnNames() {
        if (null == mCursorWindow[CW_CURR]) {
            return new String[0];
        }
        final String[] columnNames = mCursorWindow[CW_CURR].getColumnNames();
        ArrayList<String> columns = new ArrayList<String>();
        for (int i = 0, length = columnNames.length; i < length; i++) {
            columns.add(rnc(columnNames[i]));
        }
        return columns.toArray(new String[0]);
    }
    @Override
    public final int getCount() {
        if (-1 == mDbCount) {
            mDbCount = getDBCount();
        }
        return mDbCount;
    }
    /**
     * Counts matching rows in the local table with the same filter as loadCursorWindow: parent ID
     * for children when an ID is given, container ID for search, object ID otherwise, plus the
     * caller's selection in column form except for search. Arguments are the ID then the caller's
     * arguments. After RETRY_COUNT+1 failed queries it returns 0.
     */
    private int getDBCount() {
        int whereTarget = 0;

        // Sized for the ID, if any, plus the caller's arguments when the selection is applied
        // locally, so placeholders and arguments line up.
        String selectionArgs[] = new String[((mId != null && mId.length() > 0) ? 1 : 0) + ((mTableId != TABLE_SEARCH && mSelectionArgs != null) ? mSelectionArgs.length : 0)];
        if (mId != null && mId.length() > 0) {
            selectionArgs[whereTarget++] = mId;
        }
        if (mTableId != TABLE_SEARCH && mSelectionArgs != null) {
            for (String arg : mSelectionArgs) {
                selectionArgs[whereTarget++] = arg;
            }
        }
        int count = 0;
        Cursor c = null;
        int retry = 0;
        do {
            try {
                StringBuffer selection = new StringBuffer();
                if (mTableId == TABLE_CHILDREN) {
                    if (mId != null && mId.length() > 0) {
                        selection.append(nc(DlnaCdsStore.PARENT_ID) + " == ?");
                    }
                }
                else if (mTableId == TABLE_SEARCH) {
                    selection.append(nc(SEARCH_CONTAINER_ID) + " == ?");
                }
                else {
                    selection.append(nc(DlnaCdsStore.ID) + " == ?");
                }
                if (mTableId != TABLE_SEARCH && mSelection != null) {
                    if (selection.length() > 0) {
                        selection.append(" AND ");
                    }
                    selection.append("(" + ncl(mSelection) + ")");
                }

                c = mDB.query(TABLE_NAME[mTableId], new String[] { "COUNT(*)" },
                              selection.toString(), (whereTarget == 0) ? null:selectionArgs, null, null, null);
            }
            catch (SQLiteException e) {
                Log.d(TAG, "getDBCount: retry(" + retry + "): " + e.toString());
                try {
                    Thread.sleep(RETRY_IDLE_TIME);
                } catch (InterruptedException ie) {}
                continue;
            }
        } while (null == c && retry++ < RETRY_COUNT);
        if (null == c) {
            Log.w(TAG, "getDBCount: SQLiteDatabase.query(" + TABLE_NAME[mTableId] + "): failed, timeout");
            return 0;
        }
        c.moveToFirst();
        count = c.getInt(0);
        c.close();

        return count;
    }
    /**
     * Past the backend columns or with no window, getString returns null, so this and the other
     * numeric getters return 0; otherwise the value comes from the window cursor.
     */
    @Override
    public final double getDouble(int columnIndex) {
        if (columnIndex >= getBackendColumnCount() || null == mCursorWindow[CW_CURR]) {
            if (getString(columnIndex) == null || getString(columnIndex).length() == 0) {
                return 0;
            }
            return Double.valueOf(getString(columnIndex));
        }
        return mCursorWindow[CW_CURR].getDouble(columnIndex);
    }
    /**
     * Reports the native last error, suppressing 701 once this cursor's worker has finished
     * without error. TotalMatches is -1 while a selection-based browse runs, the local row count
     * when a selection is set, and the server total otherwise.
     */
    public final Bundle getExtras() {
        Bundle extras = new Bundle();
        int lastError = mDlna.getLastError(null);
        // error 701 is not reported once the background browse has finished
        if (lastError == 701) {
            if (null != mBgBrowse) {
                int ret = mBgBrowse.mLastError;
                if (0 == ret && (mBgBrowse.getBrowseStatus().equalsIgnoreCase("OK") ||
                        mBgBrowse.getBrowseStatus().equalsIgnoreCase("FINISHED") ) ) {
                    lastError = 0;
                }
            }
        }
        extras.putInt("ErrorNo", lastError);
        extras.putString("ErrorMsg", new String(mDlna.getLastErrorMsg(mUdn)));
        if (mSelection!=null) {
            if (mBgBrowse != null && "RUNNING".equals(mBgBrowse.getBrowseStatus())) {
                extras.putInt("TotalMatches", -1);
            }
            else {
                extras.putInt("TotalMatches", mDbCount);
            }
        }
        else {
            extras.putInt("TotalMatches", mTotalMatches);
        }
        extras.putString("BrowseStatus", (null == mBgBrowse) ? "FINISHED" : mBgBrowse.getBrowseStatus());
        extras.putInt("BrowseError", (null == mBgBrowse) ? 0 : mBgBrowse.mLastError);
        return extras;
    }
    @Override
    public final float getFloat(int columnIndex) {
        if (columnIndex >= getBackendColumnCount() || null == mCursorWindow[CW_CURR]) {
            if (getString(columnIndex) == null || getString(columnIndex).length() == 0) {
                return 0;
            }
            return Float.valueOf(getString(columnIndex));
        }
        return mCursorWindow[CW_CURR].getFloat(columnIndex);
    }
    @Override
    public final int getInt(int columnIndex) {
        if (columnIndex >= getBackendColumnCount() || null == mCursorWindow[CW_CURR]) {
            if (getString(columnIndex) == null || getString(columnIndex).length() == 0) {
                return 0;
            }
            return Integer.valueOf(getString(columnIndex));
        }
        return mCursorWindow[CW_CURR].getInt(columnIndex);
    }
    @Override
    public final long getLong(int columnIndex) {
        if (columnIndex >= getBackendColumnCount() || null == mCursorWindow[CW_CURR]) {
            if (getString(columnIndex) == null || getString(columnIndex).length() == 0) {
                return 0;
            }
            return Long.valueOf(getString(columnIndex));
        }
        return mCursorWindow[CW_CURR].getLong(columnIndex);
    }
    @Override
    public final short getShort(int columnIndex) {
        if (columnIndex >= getBackendColumnCount() || null == mCursorWindow[CW_CURR]) {
            if (getString(columnIndex) == null || getString(columnIndex).length() == 0) {
                return 0;
            }
            return Short.valueOf(getString(columnIndex));
        }
        return mCursorWindow[CW_CURR].getShort(columnIndex);
    }
    @Override
    public final String getString(int columnIndex) {
        if (0 > columnIndex) {
            return new String("");
        }
        else if (columnIndex >= getBackendColumnCount() || null == mCursorWindow[CW_CURR]) {
            return null;
        }

        return mCursorWindow[CW_CURR].getString(columnIndex);
    }
    @Override
    public final boolean getWantsAllOnMoveCalls() {
        if (null != mCursorWindow[CW_CURR]) {
            return mCursorWindow[CW_CURR].getWantsAllOnMoveCalls();
        }
        return false;
    }
    @Deprecated
    public final boolean deleteRow() {
        // do nothing
        return false;
    }
    @Override
    public final boolean isNull(int columnIndex) {
        if (columnIndex >= getBackendColumnCount() || null == mCursorWindow[CW_CURR]) {
            return (getString(columnIndex) == null);
        }
        return mCursorWindow[CW_CURR].isNull(columnIndex);
    }
    @Deprecated
    public final boolean supportsUpdates() {
        // do nothing
        return false;
    }
    @Deprecated
    public final boolean hasUpdates() {
        // do nothing
        return false;
    }
    @Deprecated
    public final boolean updateBlob(int columnIndex, byte[] value) {
        return false;
    }
    @Deprecated
    public final boolean updateString(int columnIndex, String value) {
        return false;
    }
    @Deprecated
    public final boolean updateShort(int columnIndex, short value) {
        return false;
    }
    @Deprecated
    public final boolean updateInt(int columnIndex, int value) {
        return false;
    }
    @Deprecated
    public final boolean updateLong(int columnIndex, long value) {
        return false;
    }
    @Deprecated
    public final boolean updateFloat(int columnIndex, float value) {
        return false;
    }
    @Deprecated
    public final boolean updateDouble(int columnIndex, double value) {
        return false;
    }

    /**
     * Decides whether one cache file is deleted. CLEAR_EXPIRED never deletes the file; it removes
     * old cache records instead, whose triggers delete their rows, skipping this server's file
     * unless the cursor's ID is "0". CLEAR_OTHERS keeps this server's file, CLEAR_UDN deletes only
     * the named one, CLEAR_ALL deletes every one.
     */
    private boolean checkCacheDbName(int command, String dbName, String changeableUdn, File dbCacheDir) {
        boolean removeCache = false;
        switch (command) {
        case CACHE_CONTROL_CLEAR_EXPIRED:
            if (0 >= sCdsCacheExpireTime ||
                (dbName.equals(mUdn) && !"0".equals(mId))) {
                // nothing to expire
                ;
            }
            else {
                File databaseFile = new File(dbCacheDir, dbName + ".db");
                SQLiteDatabase db = null;
                int retry = 0;
                do {
                    try {
                        db = SQLiteDatabase.openDatabase(databaseFile.getPath(), null,
                                                         SQLiteDatabase.OPEN_READWRITE);
                        // DATE holds seconds, so the cutoff is converted: with a three-day expiry
                        // it is now minus 259,200 seconds. The current ID's record is kept
                        // whatever its age.
                        db.execSQL("delete from " + TABLE_NAME[TABLE_CACHEMGR] + " where ID != ?" +
                                        " AND DATE < " +
                                        ((System.currentTimeMillis() - sCdsCacheExpireTime) / 1000),
                                        new Object[] { String.valueOf(mId) });
                    }
                    catch (SQLiteException e) {
                        Log.w(TAG, "checkCacheDbName: retry(" + retry + "): " + e.toString());
                        if (null != db) {
                            db.close();
                            db = null;
                        }
                        try {
                            Thread.sleep(RETRY_IDLE_TIME);
                        } catch (InterruptedException ie) {}
                        continue;
                    }
                    finally {
                        // Closing in finally leaves db non-null after a successful delete, which
                        // ends the retry loop.
                        if (null != db) {
                            db.close();
                        }
                    }
                } while (null == db && retry++ < RETRY_COUNT);
            }
            break;

        case CACHE_CONTROL_CLEAR_ALL:
            removeCache = true;
            break;

        case CACHE_CONTROL_CLEAR_OTHERS:
            if (false == dbName.equalsIgnoreCase(mUdn)) {
                removeCache = true;
            }
            break;

        case CACHE_CONTROL_CLEAR_UDN:
            if (true == dbName.equals(changeableUdn)) {
                removeCache = true;
            }
            break;
        }
        return removeCache;
    }

    /**
     * Scans the app's database directory, found as the parent of a dummy database path, for files
     * named "uuid:*.db" and deletes those checkCacheDbName selects, logging failures. Always
     * returns an empty bundle.
     */
    private Bundle cacheControl(int command, String changeableUdn) {
        File dbCacheDir = mContentProvider.getContext().getDatabasePath("_").getParentFile();
        for (String dbName : dbCacheDir.list()) {
            if (dbName.startsWith("uuid:") && dbName.endsWith(".db") &&
                checkCacheDbName(command, dbName.substring(0, dbName.length() - 3), changeableUdn, dbCacheDir) == true) {
                File file = new File(dbCacheDir, dbName);
                if (false == file.delete()) {
                    Log.e(TAG, "cacheControl: remove failed: " + file.toString());
                }
            }
        }
        return Bundle.EMPTY;
    }

    /**
     * Compares canonical paths with a trailing separator on the base, so "/a/db2/x" is not taken
     * as inside "/a/db".
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Copies this server's cache file to "<udn><name>.db" in the same directory under the per-UDN
     * mutex, so no worker writes it mid-copy. A name whose resolved path leaves the directory,
     * such as one containing "/../", is refused.
     */
    private Bundle dumpCachedDatabase(String dumpDbName) {
        if (null == dumpDbName) {
            return Bundle.EMPTY;
        }
        File dbCacheDir = mContentProvider.getContext().getDatabasePath("_").getParentFile();
        String srcName = dbCacheDir + "/" + mUdn + ".db";
        String dstName = dbCacheDir + "/" + mUdn + dumpDbName + ".db";
        try {
            if (!isInsideDirectory(dbCacheDir, new File(srcName))
                    || !isInsideDirectory(dbCacheDir, new File(dstName))) {
                Log.w(TAG, "dumpCachedDatabase: invalid database name: " + dumpDbName);
                return Bundle.EMPTY;
            }
        }
        catch (IOException e) {
            Log.w(TAG, "IOException on dumpCachedDatabase" + e.toString());
            return Bundle.EMPTY;
        }
        Object lock = HueyMutexObject.getMutexObject(mUdn);
        synchronized (lock) {
            try {
                FileChannel source = new FileInputStream(srcName).getChannel();
                FileChannel destination = new FileOutputStream(dstName).getChannel();
                try {
                    source.transferTo(0, source.size(), destination);
                }
                finally {
                    source.close();
                    destination.close();
                }
            }
            catch (IOException e) {
                Log.w(TAG, "IOException on dumpCachedDatabase" + e.toString());
            }
        }
        return Bundle.EMPTY;
    }

    @Override
    public final Bundle respond(Bundle extras) {
        int setBgThreadStatus = extras.getInt("SetBgThreadStatus", -1);
        if (setBgThreadStatus != -1) {
            return setBackgroundThreadStatus(setBgThreadStatus);
        }
        if (extras.containsKey("GetBgThreadStatus")) {
            return getBackgroundThreadStatus();
        }

        if (extras.containsKey("ClearCacheAll")) {
            return cacheControl(CACHE_CONTROL_CLEAR_ALL, null);
        }
        if (extras.containsKey("ClearCacheOthers")) {
            return cacheControl(CACHE_CONTROL_CLEAR_OTHERS, null);
        }
        if (extras.containsKey("ClearCacheUDN")) {
            return cacheControl(CACHE_CONTROL_CLEAR_UDN, extras.getString("ClearCacheUDN"));
        }
        if (extras.containsKey("ClearCacheExpired")) {
            return cacheControl(CACHE_CONTROL_CLEAR_EXPIRED, null);
        }
        if (extras.containsKey("MetaDataURI")) {
            int position = extras.getInt(EXTRAS_CURSOR_POSITION, -1);
            if ( 0 <= position ) {
                moveToPosition(position);
            }
            return metadataUri(extras.getStringArray("MetaDataURI"));
        }
        String dumpDbName = extras.getString("DumpCachedDatabase");
        if (null != dumpDbName) {
            return dumpCachedDatabase(dumpDbName);
        }
        if (extras.containsKey("CloseCursor")) {
            close();
            return Bundle.EMPTY;
        }
        if (null != mCursorWindow[CW_CURR]) {
            Bundle ret = mCursorWindow[CW_CURR].respond(extras);
            return (ret == Bundle.EMPTY) ?
                super.respond(extras) : ret ;
        }
        return Bundle.EMPTY;
    }

    @Override
    public final void setNotificationUri(ContentResolver cr, Uri notifyUri) {
        super.setNotificationUri(cr, notifyUri);
    }
    /**
     * Makes sure the target row is in the current window, then moves the window cursor to the
     * row's offset within it: position 730 in a window starting at 500 becomes row 230.
     */
    @Override
    public final boolean onMove(int oldPosition, int newPosition) {
        long t4 = 0;
        if (0 < (debugLevel & DEBUG_LEVEL_TIME)) {
            t4 = System.currentTimeMillis();
        }
        boolean result = false;
        updateCursorWindow(newPosition);
        try {
            if (null != mCursorWindow[CW_CURR]) {
                result = mCursorWindow[CW_CURR].moveToPosition(newPosition - mStartPosition[CW_CURR]);
            }
        }
        catch (Exception e) {
            Log.e(TAG, "moveToPositon(" + newPosition + ") ERROR: " + e.toString());
        }
        if (0 < (debugLevel & DEBUG_LEVEL_TIME)) {
            Log.d(TAG, "onMove: moveToPositionTime= " + (System.currentTimeMillis() - t4));
        }
        return result;
    }
    /**
     * Exchanges the two window slots together with their start positions so each cursor stays
     * paired with its start.
     */
    private void swapCursor( int mode0, int mode1 ) {
        Cursor tmpCursor;
        int tmpPosition;
        tmpCursor = mCursorWindow[mode1];
        mCursorWindow[mode1] = mCursorWindow[mode0];
        mCursorWindow[mode0] = tmpCursor;
        tmpPosition = mStartPosition[mode1];
        mStartPosition[mode1] = mStartPosition[mode0];
        mStartPosition[mode0] = tmpPosition;
    }
    /**
     * Reuses the current window, or swaps in the previous one, when it covers the position; only a
     * position outside both triggers a new query.
     */
    private void updateCursorWindow(int newPosition) {
        // if new position is in current window, just return;
        if (START_POSITION_INVALID != mStartPosition[CW_CURR] &&
            mStartPosition[CW_CURR] <= newPosition &&
            mStartPosition[CW_CURR] + WINDOW_SIZE > newPosition) {
            return;
        }
        // else
        if (START_POSITION_INVALID != mStartPosition[CW_PREV] &&
            mStartPosition[CW_PREV] <= newPosition &&
            mStartPosition[CW_PREV] + WINDOW_SIZE > newPosition) {
            // swap current and previous window, when new position is
            // in previous window.
            swapCursor(CW_PREV, CW_CURR);
            return;
        }
        loadCursorWindow(newPosition);
    }
    private void releaseCursorWindow(int mode) {
        if (null != mCursorWindow[mode]) {
            mCursorWindow[mode].close();
            mCursorWindow[mode] = null;
        }
        mStartPosition[mode] = START_POSITION_INVALID;
    }
    private void moveCursorWindow(int oldMode, int newMode) {
        mCursorWindow[newMode] = mCursorWindow[oldMode];
        mStartPosition[newMode] = mStartPosition[oldMode];
        mCursorWindow[oldMode] = null;
        mStartPosition[oldMode] = START_POSITION_INVALID;
    }
    /**
     * Drops the previous window, demotes the current one to previous, and queries a new 500-row
     * window. The start is rounded down to a multiple of 250 then moved back 250, floored at 0:
     * position 730 gives 250, covering rows 250 to 749, and position 100 gives 0. Rows are ordered
     * by UID, the insertion order of the cached rows.
     */
    private void loadCursorWindow(int newPosition) {
        releaseCursorWindow(CW_PREV);
        moveCursorWindow(CW_CURR, CW_PREV);
        // slide half windows size to get window size.
        // if the new position is same as previous position + 1, window size works.
        mStartPosition[CW_CURR] = newPosition/HALF_WINDOW_SIZE*HALF_WINDOW_SIZE-HALF_WINDOW_SIZE;
        if (mStartPosition[CW_CURR] < 0) {
            mStartPosition[CW_CURR] = 0;
        }
        int whereTarget = 0;

        String selectionArgs[] = new String[((mId != null && mId.length() > 0) ? 1 : 0) + ((mTableId != TABLE_SEARCH && mSelectionArgs != null) ? mSelectionArgs.length : 0)];
        if (mId != null && mId.length() > 0) {
            selectionArgs[whereTarget++] = mId;
        }
        if (mTableId != TABLE_SEARCH && mSelectionArgs != null) {
            for (String arg : mSelectionArgs) {
                selectionArgs[whereTarget++] = arg;
            }
        }
        int retry = 0;
        do {
            try {
                StringBuffer selection = new StringBuffer();
                if (mTableId == TABLE_CHILDREN) {
                    if (mId != null && mId.length() > 0) {
                        selection.append(nc(DlnaCdsStore.PARENT_ID) + " == ?");
                    }
                }
                else if (mTableId == TABLE_SEARCH) {
                    selection.append(nc(SEARCH_CONTAINER_ID) + " == ?");
                }
                else {
                    selection.append(nc(DlnaCdsStore.ID) + " == ?");
                }
                if (mTableId != TABLE_SEARCH && mSelection != null) {
                    if (selection.length() > 0) {
                        selection.append(" AND ");
                    }
                    selection.append("(" + ncl(mSelection) + ")");
                }

                // The LIMIT clause "start,500" skips start rows and returns up to 500.
                mCursorWindow[CW_CURR] = mDB.query(TABLE_NAME[mTableId], new String[] { "*" },
                              selection.toString(), (whereTarget == 0) ? null:selectionArgs, null, null,
                              nc(DlnaCdsStore.UID), String.valueOf(mStartPosition[CW_CURR]) + "," + String.valueOf(WINDOW_SIZE));
                if (null != sSetLoadStyle) {
                    try {
                        sSetLoadStyle.invoke(mCursorWindow[CW_CURR], WINDOW_SIZE, WINDOW_SIZE);
                    }
                    catch (Exception e) {
                        Log.e(TAG, "loadCursorWindow(" + newPosition + "): setLoadStyle failed: " + e.toString());
                    }
                }
            }
            catch (SQLiteException e) {
                Log.d(TAG, "loadCursorWindow: retry(" + retry + "): " + e.toString());
                try {
                    Thread.sleep(RETRY_IDLE_TIME);
                } catch (InterruptedException ie) {}
                continue;
            }
        } while (null == mCursorWindow[CW_CURR] && retry++ < RETRY_COUNT);
        // On repeated failure the current slot stays empty, and reads return null or 0.
        if (null == mCursorWindow[CW_CURR]) {
            Log.w(TAG, "loadCursorWindow: SQLiteDatabase.query(" + TABLE_NAME[mTableId] + "): failed, timeout");
            return;
        }
        mCursorWindow[CW_CURR].moveToPosition(newPosition - mStartPosition[CW_CURR]);
    }
    /**
     * Strips a "-N" numbering suffix starting with digits 1 to 9: "res-1" gives "res". Names
     * without '-' are returned as is.
     */
    private static String basename(String originalName) {
        // basename example: res-1 -> res
        if (originalName.indexOf("-") < 0) {
            return originalName;
        }
        String splitted [] = originalName.split("-[1-9]");
        return splitted[0];
    }
    private boolean isProperty256Limitation(String columnName) {
        if (columnName.equalsIgnoreCase(DlnaCdsStore.TITLE)) {
            return true;
        }
        if (columnName.equalsIgnoreCase(DlnaCdsStore.CLASS)) {
            return true;
        }
        for (String name : RECOMMENDED_PROPERTY_NAMES) {
            if (name.equalsIgnoreCase(columnName)) {
                return true;
            }
        }
        return false;
    }
    private static String getElementName(String columnName) {
        final int pos = columnName.indexOf('@');
        if (-1 == pos) {
            return columnName;
        }
        if (0 == pos) {
            return "";
        }
        return columnName.substring(0, pos);
    }

    /**
     * Within each block of columns sharing an element name, puts the bare element first and its
     * attributes after. Example: ["res@size","res","dc:title"] gives
     * ["res","res@size","dc:title"]; the first element of a block reserves its slot for the bare
     * name.
     */
    private String[] moveElementTopOfBlocks(String[] columns) {
        int size = columns.length;
        String[] result = new String[ size ];
        int pos = 0;
        int elementPosition = -1;

        String currentElementName = "";
        for (int i = 0; i < size; i++) {
            String s = getElementName(columns[i]);
            if (currentElementName.equalsIgnoreCase(s)) {
                if (columns[i].indexOf('@') == -1) {
                    result[ elementPosition ] = columns[i];
                }
                else {
                    result[ pos++ ] = columns[i];
                }
            }
            else {
                currentElementName = s;
                elementPosition = i;
                pos++;
                if (columns[i].indexOf('@') == -1) {
                    result[ elementPosition ] = columns[i];
                }
                else {
                    result[ pos++ ] = columns[i];
                }
            }
        }
        return result;
    }

    /**
     * Groups columns by element name in order of first appearance, starting with item attributes
     * (element name ""). Each pass moves the current group to the result, compacts the remaining
     * names to the front and takes the next group's name from the first survivor. Example:
     * ["dc:title","res","upnp:class","res@size"] gives ["dc:title","res","res@size","upnp:class"].
     * Changes the input array.
     */
    private String[] mergeAttributesAndSortColumns(String[] columns) {
        int size = columns.length;
        String[] result = new String[size];
        int pos = 0;

        String currentElementName = "";
        String nullCorrectedElementName = null;
        int remains = size;
        while ((remains = (size - pos)) > 0) {
            for (int i = 0; i < remains; i++) {
                if (columns[i] != null && currentElementName != null && currentElementName.equalsIgnoreCase(getElementName(columns[i]))) {
                    result[pos++] = columns[i];
                    columns[i] = null;
                }
            }
            nullCorrectedElementName = null;
            for (int i = 0; i < remains; i++) {
                if (columns[i] == null) {
                    for (int j = i + 1; j < remains; j++) {
                        if (columns[j] != null) {
                            if (nullCorrectedElementName == null) {
                                nullCorrectedElementName = getElementName(columns[j]);
                            }
                            columns[i] = columns[j];
                            columns[j] = null;
                            break;
                        }
                    }
                }
                else {
                    if (nullCorrectedElementName == null) {
                        nullCorrectedElementName = getElementName(columns[i]);
                    }
                }
            }
            currentElementName = nullCorrectedElementName;
        }
        return moveElementTopOfBlocks(result);
    }
    /**
     * Builds a DIDL-Lite document for the current row: one item whose columns become child
     * elements and attributes, with item attributes written first. On any serializer error an
     * empty bundle is returned.
     */
    private Bundle metadataUri(String[] bgmList) {
        Bundle bundle = new Bundle();
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag("", "DIDL-Lite");
            serializer.attribute("", "xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
            serializer.attribute("", "xmlns:dc", "http://purl.org/dc/elements/1.1/");
            serializer.attribute("", "xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
            serializer.attribute("", "xmlns:dlna", "urn:schemas-dlna-org:metadata-1-0/");
            serializer.attribute("", "xmlns:arib", "urn:schemas-arib-or-jp:elements-1-0/");
            serializer.attribute("", "xmlns:av", "urn:schemas-sony-com:av");

            serializer.startTag("", "item");
            String[] columns = getColumnNames();
            boolean foundRes = false;
            boolean photoItem = false;
            columns = mergeAttributesAndSortColumns(columns);
            String currentTag = null;
            String tmp_text = null;
            for (String column : columns) {
                if (false == column.equalsIgnoreCase(DlnaCdsStore.UID) &&
                    false == column.equalsIgnoreCase("_num_")) {
                    String cell = getString(getColumnIndex(column));
                    if (null != cell) {
                        // Truncation is attempted only when the character count exceeds 256, and
                        // the cut is then made at 256 UTF-8 bytes.
                        if (isProperty256Limitation(column) &&
                                cell.length() > MAXIMUM_PROPERTY_256_LENGTH) {
                            cell = truncateUTF8(cell, MAXIMUM_PROPERTY_256_LENGTH);
                            Log.w(
                                    TAG,
                                    "DLNA [7.3.17.3], [7.3.17.4] truncate this property: "
                                            + column + " : " + cell);
                        }
                        // Values whose escaped UTF-8 length exceeds 1024 bytes are left out
                        // entirely.
                        if (getXmlEncodeByteLength(cell) > MAXIMUM_ELEMENT_VALUE_LENGTH) {
                            // ignore element value
                            Log.w(TAG, "DLNA [7.3.17.1] Ignore this property: " + column
                                            + " : " + cell);
                            continue;
                        }
                        // A multi-character restricted value is reduced to "0" if it parses to
                        // zero and "1" otherwise.
                        if (column.equalsIgnoreCase(DlnaCdsStore.RESTRICTED)) {
                            if (cell.length() > 1) {
                                cell = (Integer.valueOf(cell).intValue() == 0) ? "0" : "1";
                                Log.w(TAG, "DLNA [7.3.17.2] truncate this property: " + column
                                        + " : " + cell);
                            }
                        }
                        else if (column.equalsIgnoreCase("upnp:channelNr")) {
                            if (cell.length() > 11) {
                                // ignore this property
                                Log.w(TAG, "DLNA [7.3.17.2] Ignore this property: " + column
                                        + " : " + cell);
                                continue;
                            }
                        }
                        // The bare "res" column is held back: its text is written only when its
                        // first "res@" attribute opens the res element, because attributes must be
                        // written before element text.
                        if (false == foundRes) {
                            if (column.equalsIgnoreCase("res")) {
                                foundRes = true;
                                continue;
                            }
                        }
                        else {
                            if (column.startsWith("res@")) {
                                if (null != currentTag) {
                                    if (null != tmp_text) {
                                        serializer.text(tmp_text);
                                        tmp_text = null;
                                    }
                                    serializer.endTag("", basename(currentTag));
                                }
                                currentTag = "res";
                                serializer.startTag("", "res");
                                tmp_text = getString(getColumnIndex("res"));
                                foundRes = false;
                            }
                        }
                        // "element@attr" adds an attribute to that element, opening it if a
                        // different one is open; "@attr" with no element adds it to the item.
                        if (column.indexOf("@") >= 0) {
                            String [] v = column.split("@");
                            if (v[0].length() == 0) {
                                v[0] = "item";
                                serializer.attribute("", v[1], cell);
                            }
                            else {
                                if (null == currentTag) {
                                    currentTag = v[0];
                                    serializer.startTag("", basename(currentTag));
                                }
                                else if (false == currentTag.equalsIgnoreCase(v[0])) {
                                    if (null != tmp_text) {
                                        serializer.text(tmp_text);
                                        tmp_text = null;
                                    }
                                    serializer.endTag("", basename(currentTag));
                                    currentTag = v[0];
                                    serializer.startTag("", basename(currentTag));
                                }
                                serializer.attribute("", v[1], cell);
                            }
                        }
                        else {
                            // A bare column closes any open element, after writing its pending
                            // text, and opens a new one whose text stays pending until attributes
                            // are done.
                            if (null != currentTag) {
                                if (null != tmp_text) {
                                    serializer.text(tmp_text);
                                    tmp_text = null;
                                }
                                serializer.endTag("", basename(currentTag));
                            }

                            currentTag = column;
                            serializer.startTag("", basename(currentTag));
                            tmp_text = cell;

                            if (column.equalsIgnoreCase(DlnaCdsStore.CLASS) &&
                                true == tmp_text.startsWith(DlnaCdsStore.OBJECT_ITEM_IMAGE_ITEM)) {
                                photoItem = true;
                            }
                        }
                    }
                }
            }
            if (null != currentTag) {
                if (null != tmp_text) {
                    serializer.text(tmp_text);
                    tmp_text = null;
                }
                serializer.endTag("", basename(currentTag));
            }
            // Image items also get a slideshow flag and one background-music entry per (URI,
            // protocolInfo) pair from the caller; an odd last element is ignored, so 5 entries
            // yield 2 pairs.
            if (true == photoItem) {
                serializer.startTag("", "av:slideShow");
                serializer.text("1");
                serializer.endTag("", "av:slideShow");
                if (bgmList != null && bgmList.length >= 2) {
                    int size = (bgmList.length / 2) * 2;
                    for (int i = 0; i < size; i += 2) {
                        serializer.startTag("", "av:bgmURI");
                        serializer.attribute("", "av:protocolInfo", bgmList[i + 1]);
                        serializer.text(bgmList[i]);
                        serializer.endTag("", "av:bgmURI");
                    }
                }
            }
            serializer.endTag("", "item");
            serializer.endTag("", "DIDL-Lite");
            serializer.endDocument();
        } catch (Exception e) {
            return bundle;
        }
        bundle.putString("MetaDataURI", writer.toString());
        return bundle;
    }
    /**
     * Copies the current window's rows into the given window, every value as a string or null.
     * When the target already starts at the same row with the same column count, copying resumes
     * after the last row written, so repeated calls while rows arrive only add the new ones.
     */
    @Override
    public void fillWindow(int position, CursorWindow window) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        if (null == mCursorWindow[CW_CURR]) {
            return;
        }

        int oldPosition = mCursorWindow[CW_CURR].getPosition();
        // save current position
        window.acquireReference();
        try {
            int numColumns = 0;
            int startPos = mStartPosition[CW_CURR];

            int curRow = startPos;

            numColumns = getColumnCount();
            if (window.getStartPosition() == startPos && mWindowValidColumns == numColumns ) {
                curRow = mWindowValidRow + 1;
            }
            else {
                window.clear();
                window.setStartPosition(startPos);
            }
            window.setNumColumns(numColumns);
            mWindowValidColumns = numColumns;

            while (curRow < mStartPosition[CW_CURR] + WINDOW_SIZE) {
                if (!mCursorWindow[CW_CURR].moveToPosition(curRow - mStartPosition[CW_CURR])) {
                    // no more rows. exit.
                    break;
                }
                // Stops when the window is full; a value that does not fit frees the partly
                // written row and moves on to the next row.
                if (!window.allocRow()) {
                    break;
                }
                for (int i = 0; i < numColumns; i++) {
                    String ret = mCursorWindow[CW_CURR].getString(i);
                    if (ret != null) {
                        if (!window.putString(ret, curRow, i)) {
                            window.freeLastRow();
                            break;
                        }
                    } else {
                        if (!window.putNull(curRow, i)) {
                            window.freeLastRow();
                            break;
                        }
                    }
                }
                curRow++;
            }
            // Remembers the last row written so the next fill can resume after it.
            mWindowValidRow = curRow - 1;
        }
        catch (Exception e) {
            Log.e(TAG, "fillWindow: " + position + ": " + e);
        }
        finally {
            window.releaseReference();
        }
        // restore current position
        mCursorWindow[CW_CURR].moveToPosition(oldPosition);
        return;
    }

    /**
     * Ignores the supplied window; getWindow always serves the cursor's own mWindow.
     */
    public void setWindow( CursorWindow window ) {
    }

    public CursorWindow getWindow() {
        fillWindow(mStartPosition[CW_CURR], mWindow);
        return mWindow;
    }

    /**
     * Cuts the string before the first character that would push its UTF-8 length past the limit.
     * With a limit of 256, 100 characters of 3 bytes each keep 85 characters (255 bytes), since
     * the 86th would need 258.
     */
    private static String truncateUTF8(String string, int length) {
        int byteLength = 0;
        int len = string.length();
        for (int i = 0; i < len; i++) {
            char c = string.charAt(i);
            int utf8Length = 0;
            if (c >= 0x000000 && c <= 0x00007F) {
                // 1-byte UTF-8
                utf8Length = 1;
            }
            else if (c >= 0x000080 && c <= 0x0007FF) {
                // 2-byte UTF-8
                utf8Length = 2;
            }
            else if (c >= 0x000800 && c <= 0x00FFFF) {
                // 3-byte UTF-8
                utf8Length = 3;
            }
            else if (c >= 0x010000 && c <= 0x1FFFFF) {
                // 4-byte UTF-8
                utf8Length = 4;
            }
            else if (c >= 0x200000 && c <= 0x3FFFFFF) {
                // 5-byte UTF-8
                utf8Length = 5;
            }
            else {
                // 6-byte UTF-8
                utf8Length = 6;
            }
            if (byteLength + utf8Length > length) {
                return string.substring(0, i);
            }
            byteLength += utf8Length;
        }
        return string;
    }

    /**
     * Length in UTF-8 bytes after escaping; since escaping turns every non-ASCII character into a
     * numeric reference, "é" counts as the 6 bytes of "&#233;".
     */
    private int getXmlEncodeByteLength(String string) {
        int length = 0;
        try {
            string = protectSpecialCharacters(string);
            if (null != string) {
                length = string.getBytes(UTF_8_ENCODING).length;
            }
        }
        catch (UnsupportedEncodingException e) {
            Log.e(TAG, UTF_8_ENCODING + " is not supporetd:", e);
        }
        return length;
    }

    // escape unsafe chars in xml
    private static String protectSpecialCharacters(String originalUnprotectedString) {
        if (originalUnprotectedString == null) {
            return null;
        }
        boolean anyCharactersProtected = false;

        StringBuffer stringBuffer = new StringBuffer();
        boolean controlCharacter;
        boolean unicodeButNotAscii;
        boolean characterWithSpecialMeaningInXML;

        for (int i = 0; i < originalUnprotectedString.length(); i++) {
            char ch = originalUnprotectedString.charAt(i);

            controlCharacter = ch < 32;
            unicodeButNotAscii = ch > 126;
            characterWithSpecialMeaningInXML = ch == '<' || ch == '&' || ch == '>';

            if (characterWithSpecialMeaningInXML || unicodeButNotAscii || controlCharacter) {
                stringBuffer.append("&#" + (int) ch + ";");
                anyCharactersProtected = true;
            }
            else {
                stringBuffer.append(ch);
            }
        }

        if (anyCharactersProtected == false) {
            return originalUnprotectedString;
        }

        return stringBuffer.toString();
    }
    /**
     * Sets the database's statement cache size through a private field found by reflection; if the
     * field is missing or inaccessible nothing changes, and the failure is logged only on SDK
     * levels 8 to 11.
     */
    private void setSqlCacheSize(SQLiteDatabase db, int size) {
        try {
            Field f = SQLiteDatabase.class.getDeclaredField("mMaxSqlCacheSize");
            f.setAccessible(true);
            f.set(db, (Integer)size);
        }
        catch (Exception e) {
            if (Build.VERSION.SDK_INT >= 8 && Build.VERSION.SDK_INT < 12) {
                Log.e(TAG, "Change " + SQLiteDatabase.class.getSimpleName() + " SQL statement cache size: failed");
            }
        }
    }
}
