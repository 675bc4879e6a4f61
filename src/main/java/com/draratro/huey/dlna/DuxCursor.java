/*
 * Serves one folder of a UPnP/DLNA content directory as an Android Cursor, backed by a per-device
 * SQLite cache. The constructor parses the URI into a UDN and an object ID, checks the cache
 * management table, and may start a native browse through DlnaApi. It then blocks until
 * notifyBrowseResult reports the first result. Rows are read from the children table through two
 * 500-row sub-cursors (current and previous) selected by position, and fillWindow copies the
 * current one into a CursorWindow. Writers to a device's database hold the per-UDN HueyMutexObject
 * lock, and HueyRefObject counts the open cursors per URI path so that only the last close cancels
 * the browse.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Map;

class DuxCursor extends AbstractCursor implements DuxBrowseListner {

	private static final String TAG = "Huey";

	/**
	 * Single DlnaApi instance used for browse, cancel, system update ID, device lookup and native
	 * database inserts.
	 */
	private DlnaApi mDlna = DlnaApi.getInstance();

	/* - - - - - - - - - Database - - - - - - - - - */

	private static class DuxDatabaseHelper extends SQLiteOpenHelper {
		private String mUdn;

		/**
		 * The database file is named "dux:" + UDN + ".db", and cacheControl and dumpCachedDatabase
		 * rebuild paths from this same pattern.
		 */
		public DuxDatabaseHelper(Context context, String udn) {
			super(context, "dux:" + udn + ".db", null, DATABASE_VERSION);
			mUdn = udn;
		}

		/**
		 * Builds the children table, the cache management table keyed by object ID, a trigger and
		 * an index on PARENT_ID. The trigger deletes an object's children whenever its cache
		 * management row is deleted. Each SQLiteException is logged and the whole sequence is
		 * retried, up to RETRY_COUNT attempts 100 ms apart, and the final failure is not rethrown.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			int retry = 0;
			do {
				try {
					/* Create children table */
					db.execSQL("CREATE TABLE "
							+ TABLE_NAME[TABLE_CHILDREN]
							+ "("
							+ nc(DlnaCdsStore.UID)
							+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ nc(DlnaCdsStore.ID)
							+ " TEXT, "
							+ nc(DlnaCdsStore.RESPONSE_ORDER)
							+ " INTEGER, " + nc(DlnaCdsStore.PARENT_ID)
							+ " TEXT, " + nc(DlnaCdsStore.RESTRICTED)
							+ " INTEGER, " + nc(DlnaCdsStore.TITLE)
							+ " TEXT, " + nc(DlnaCdsStore.CLASS)
							+ " TEXT" + ");");

					/* Create cache management table */
					db.execSQL("CREATE TABLE "
							+ TABLE_NAME[TABLE_CACHEMGR]
							+ "("
							+ nc(DlnaCdsStore.UID)
							+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ "ID" + " TEXT UNIQUE, "
							+ "UPDATE_ID" + " INTEGER, " + "CACHED_ITEMS"
							+ " INTEGER, " + "TOTAL_MATCHES"
							+ " INTEGER, " + "BROWSE_RESULT" + " INTEGER, "
							+ "DATE" + " TIME, " + "HOST" + " TEXT"
							+ ");");

					/* Create trigger */
					db.execSQL("CREATE TRIGGER cache_cleanup_children "
							+ " DELETE ON " + TABLE_NAME[TABLE_CACHEMGR]
							+ " BEGIN DELETE FROM "
							+ TABLE_NAME[TABLE_CHILDREN] + " WHERE "
							+ nc(DlnaCdsStore.PARENT_ID) + " = old.ID; END;");

					/* Create index */
					db.execSQL("CREATE INDEX children_index_parentid ON "
							+ TABLE_NAME[TABLE_CHILDREN] + " ("
							+ nc(DlnaCdsStore.PARENT_ID) + ");");
					// Setting retry to RETRY_COUNT is what ends the do-while after a successful
					// pass.
					retry = RETRY_COUNT;
				} catch (SQLiteException e) {
					/* The error is not spreaded. Just record a log. */
					Log.w(TAG, "onCreate: retry(" + retry + "): "
							+ e.toString());
					try {
						Thread.sleep(RETRY_IDLE_TIME);
					} catch (InterruptedException ie) {
						/* Ignore this kind of errors. Only the retry is needed. */
					}
					retry++;
				}
			} while (retry < RETRY_COUNT);
		}

		/**
		 * Any change of DATABASE_VERSION throws away the whole cache, and the trigger is dropped
		 * implicitly with its table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME[TABLE_CHILDREN]);
			db.execSQL("DROP TABLE IF EXISTS "
					+ TABLE_NAME[TABLE_CACHEMGR]);
			onCreate(db);
		}
	}

	private DuxDatabaseHelper mDbHelper;
	private SQLiteDatabase mDB;

	public final static String DUP_SEPARATOR = "-";
	/**
	 * Indexed by TABLE_CHILDREN (0) and TABLE_CACHEMGR (1), so the order of names must match those
	 * constants.
	 */
	private static final String[] TABLE_NAME = new String[] {
			"children", /* TABLE_CHILDREN */
			"cachemgr", /* TABLE_CACHEMGR */
	};

	private int mTableId;
	private static final int DATABASE_VERSION = 11;
	private static final int TABLE_CHILDREN = 0;
	private static final int TABLE_CACHEMGR = 1;
	/**
	 * Commands for cacheControl, interpreted per database file by checkCacheDbName.
	 */
	private static final int CACHE_CONTROL_CLEAR_EXPIRED = 0;
	private static final int CACHE_CONTROL_CLEAR_ALL = 1;
	private static final int CACHE_CONTROL_CLEAR_OTHERS = 2;
	private static final int CACHE_CONTROL_CLEAR_UDN = 3;
	private static final long DAYS_IN_MILLISEC = 24 * 60 * 60 * 1000L;
	private static final int RETRY_COUNT = 5;
	/**
	 * Milliseconds to sleep between SQLite retries, so five retries wait about half a second in
	 * total.
	 */
	private static final int RETRY_IDLE_TIME = 100;/* - - - - - end of Database - - - - - */

	/**
	 * Encodes a column name into an SQL-friendly identifier by replacing six punctuation
	 * characters with tagged words; for example "dc:title" becomes "dc_col_title". rnc reverses
	 * the mapping, and a null name yields "" with a warning.
	 */
	private static String nc(String name) {
		if (null == name) {
			Log.w(TAG, "nc(null)");
			return "";
		} else {
			name = new String(name);
			name = name.replace("'", "_aps_");
			name = name.replace("\"", "_dqu_");
			name = name.replace("@", "_atm_");
			name = name.replace(":", "_col_");
			name = name.replace(".", "_dot_");
			name = name.replace("-", "_min_");
		}
		return name;
	}

	public final static String EXTRAS_CURSOR_POSITION = "cursorPosition";
	/**
	 * Age limit for cache management rows, in milliseconds; the default is 3 days, or 259,200,000
	 * ms.
	 */
	private static long sCdsCacheExpireTime = 3 * DAYS_IN_MILLISEC;
	private static Method sSetLoadStyle = null;

	static {
	    // Looks setLoadStyle up by reflection once per process and leaves it null when this
	    // SQLiteCursor lacks it, and loadCursorWindow only calls it when it is non-null.
	    try {
	        sSetLoadStyle = SQLiteCursor.class.getMethod("setLoadStyle",
	                int.class, int.class);
	    } catch (NoSuchMethodException nsme) {
	        sSetLoadStyle = null;
	    }
	}

	private Uri mUri;
	private Uri mNoOptionUri;
	private String mUdn;
	private String mId;
	private DuxProvider mContentProvider;
	/**
	 * Cleared when the cache already holds every match or another cursor on the same URI path is
	 * open, so that no second browse request is sent.
	 */
	private boolean mNeedBrowseAction = true;
	/**
	 * Closed until the first notifyBrowseResult and used by the constructor to block until the
	 * browse has reported once.
	 */
	private ConditionVariable mBrowseWaiting = new ConditionVariable(false);

	/**
	 * -1 until the cache or checkCacheData supplies a value; mBrowseResult is 0 for success, and
	 * getExtras treats -1 or positive values as server errors.
	 */
	private int mTotalMatches = -1;
	private int mBrowseResult = 0;
	
	// Number of rows cached in the cursor window
		private static final int WINDOW_SIZE= 500;
		/**
		 * Windows start on multiples of 250 rows, which lets a new window keep 250 rows before the
		 * requested position.
		 */
		private static final int HALF_WINDOW_SIZE= WINDOW_SIZE / 2;
		/**
		 * Slot indexes into mCursorWindow and mStartPosition; CW_CURR serves all reads and CW_PREV
		 * keeps the last window for a cheap swap back.
		 */
		private static final int CW_PREV= 0;
		private static final int CW_CURR= 1;
		private Cursor mCursorWindow[]= {null, null};
		// Start position of the cursor window
		private static final int START_POSITION_INVALID= -1;
		/**
		 * Absolute row number of the first row of each sub-cursor, or START_POSITION_INVALID when
		 * the slot is empty.
		 */
		private int mStartPosition[] = {START_POSITION_INVALID, START_POSITION_INVALID};
		// Row count of the cursor
		private int mDbCount= -1;
		private int mDbColumnCount= -1;
		private int mDbBackendColumnCount= -1;
		// Last row and column count filled into the cursor window
		private int mWindowValidRow= -1;
		/**
		 * State that lets fillWindow append to mWindow instead of refilling it while the start row
		 * and column count stay the same.
		 */
		private int mWindowValidColumns= -1;

		//RequestID to Cancel
		private int mRequestID = -1;
		private long mdbObject = -1;
		
		/****** Local controls just for debug *****/
		private final int DEBUG_LEVEL_NONE= 0;
		private final int DEBUG_LEVEL_TIME= 1<<0;
		private int debugLevel = DEBUG_LEVEL_NONE;
		/************************************/

	private boolean mIsConditionOpened=  false;

	/**
	 * Window handed out by getWindow and refilled by fillWindow; close releases it and sets it to
	 * null.
	 */
	protected android.database.CursorWindow mWindow = new android.database.CursorWindow(true);

	/**
	 * Pairs of tag (without its leading underscore) and original character for rnc; every tag is
	 * four characters long, and rnc depends on that length.
	 */
	private static final String[] sReverseConversionTable = {
		"atm_", "@",
		"col_", ":",
		"min_", "-",
		"dot_", ".",
		"aps_", "'",
		"dqu_", "\"",
	};

	/**
	 * Decodes names produced by nc. On each '_' it tries every tag after it, emits the original
	 * character and skips the 5-character sequence. Any other '_' is kept as is. For example
	 * "dc_col_title": "dc" is copied, "_col_" becomes ':', then "title" is copied, giving
	 * "dc:title".
	 */
	private static String rnc(String name) {
		if (null == name) {
			Log.w(TAG, "rnc(null)");
			return "";
		}

		StringBuilder sb= new StringBuilder();
		int p;

		for (int i= 0, len= name.length(); i < len; i++) {
			p= name.indexOf('_', i);
			if (p < 0) {
				sb.append(name.subSequence(i, len));
				break;
			} else if (p > i) {
				sb.append(name.subSequence(i, p));
			}

			boolean bFound= false;

			i= p;
			for (int n= 0; n < sReverseConversionTable.length; n += 2) {
				if (name.startsWith(sReverseConversionTable[n], i + 1)) {
					// Together with the loop's i++ this skips the underscore and the four tag
					// characters.
					i += 5 - 1;
					bFound= true;
					sb.append(sReverseConversionTable[n + 1]);
					break;
				}
			}

			if (!bFound) {
				sb.append('_');
			}
		}

		return sb.toString();
	}

	/**
	 * Splits an encoded path such as "/udn/id" into ["", udn, id], accepting 2 to 4 parts and
	 * URL-decoding each one. A path that does not start with "/" or has another part count throws
	 * IllegalArgumentException.
	 */
	private static String[] parseUri(String uristr) {
		if (!uristr.startsWith("/"))
			throw new IllegalArgumentException();
		String[] parts = uristr.split("/");
		if (parts.length != 2 && parts.length != 3 && parts.length != 4)
			throw new IllegalArgumentException();
		for (int i = 0; i < parts.length; i++) {
			parts[i] = URLDecoder.decode(parts[i]);
		}
		return parts;
	}


	/**
	 * Browse callback. The first call after the constructor resets mIsConditionOpened wakes the
	 * blocked constructor, and every later call tells observers of the query-less URI that more
	 * rows are cached.
	 */
	public void notifyBrowseResult(int nResult, int nNumberReturned,
			int nTotalMatches, int nUpdateID) {
		Log.d(TAG, "notifyBrowseResult :nResult " + nResult + " nNumberReturned:" + nNumberReturned + " nTotalMatches:" + nTotalMatches + " nUpdateID :"+ nUpdateID);

		mBrowseResult=  nResult;
		if (false==mIsConditionOpened) {
			Log.d(TAG, "notifyBrowseResult [mIsConditionOpened == false]");
			mBrowseWaiting.open();
			mIsConditionOpened= true;
		} else {
			Log.d(TAG, "notifyBrowseResult [mIsConditionOpened == true]");
			// mNoOptionUri is used because observers register on the URI without query parameters.
			ContentResolver cr= mContentProvider.getContext().getContentResolver();
			cr.notifyChange(mNoOptionUri, null);
		}
	}

	/**
	 * Runs the native insert under the per-UDN lock so that it never overlaps checkCache,
	 * checkCacheData or a dump on the same database, then releases the lock reference.
	 */
	public void synchronizeDbInsert(long nDuxAlgoObject) {
		Object lock = HueyMutexObject.getMutexObject(mUdn);
		synchronized (lock) {
			mDlna.duxDbInsert(nDuxAlgoObject);
		}
		HueyMutexObject.releaseMutexObject(mUdn);
	}

	/**
	 * Opens the native writable handle and starts the browse at startingIndex, so rows already
	 * cached are not requested again. The request ID is stored under the URI path so that the last
	 * cursor on that path can cancel it in terminateBgBrowse.
	 */
	private void invokeBrowse(int startingIndex)  {

		long dbObject = mDlna.getWritableDuxDatabase(mUdn,  new DbAccessCallback());
		mRequestID= mDlna.duxBrowse(DuxCursor.this, dbObject, mUdn, mId,
				startingIndex);
		HueyRefObject.setRequestID(mUri.getEncodedPath(), mRequestID);
	}

	/**
	 * Deletes every cached child of mId in the current table, using a bound argument for the ID.
	 */
	private void deleteRowFromTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();

		sb.append(nc(DlnaCdsStore.PARENT_ID));
		sb.append(" == ?");
		db.delete(TABLE_NAME[mTableId],
				sb.toString(),
				new String[] { mId });
	}

	/**
	 * Zero or negative days disables expiry, and checkCacheDbName then skips the expired-row
	 * cleanup.
	 */
	public static void setCdsCacheExpireDates(int days) {
		if (days <= 0) {
			sCdsCacheExpireTime= 0;
			return ;
		}
		sCdsCacheExpireTime= days * DAYS_IN_MILLISEC;
	}

	/**
	 * Queries the media-server devices and returns the HOST of the first row whose UDN is a
	 * substring of the given UDN. It returns null on no match, on a query failure or on an
	 * exception, and closes the cursor on every path.
	 */
	private String getHostFromUdn(String udn) {
		if (udn == null) {
			Log.e(TAG, "getHostFromUdn: Error: null udn");
			return null;
		}

		ContentResolver cr= mContentProvider.getContext().getContentResolver();
		Cursor c = cr.query(UpnpServiceCp.CONTENT_URI, new String[] {
				UpnpServiceCp.UDN, UpnpServiceCp.HOST },
				UpnpServiceCp.DEVICE_TYPE + " like '%:?:%'",
				new String[] { UpnpServiceCp.MEDIA_SERVER }, null);
		if (c == null || c.moveToFirst() == false) {
			Log.e(TAG, "getHostFromUdn: " + udn + ": Not found");
			if (c != null) {
				c.close();
			}
			return null;
		}
		try {
			int udnIdx = c.getColumnIndex(UpnpServiceCp.UDN);
			int hostIdx = c.getColumnIndex(UpnpServiceCp.HOST);
			do {
				String s = c.getString(udnIdx);
				if (s != null && udn.contains(s)) {
					return c.getString(hostIdx);
				}
				if (false == c.moveToNext()) {
					break;
				}
			} while (true);
		} catch (Exception e) {
			Log.e(TAG, "getHostFromUdn: " + e.toString());
		} finally {
			c.close();
		}
		Log.e(TAG, "getHostFromUdn: " + udn + ": Not found");
		return null;
	}

	/**
	 * Order matters here: parse the URI, resolve the host, check the device, check the cache,
	 * prune expired caches, count references, optionally browse and block, and finally open the
	 * read cursor. An absent ID or unknown host throws IllegalArgumentException.
	 */
	public DuxCursor(Uri uri, DuxProvider contentProvider) {
		Log.w(TAG, "DuxCursor:uri:  "+uri );
		mContentProvider = contentProvider;
		mUri = uri;

		// create non query uri for notify change
		StringBuilder str= new StringBuilder();
		str.append(uri.getScheme());
		str.append("://");
		str.append(uri.getEncodedAuthority());
		str.append(uri.getEncodedPath());
		String noOptionUri= str.toString();
		mNoOptionUri= Uri.parse(noOptionUri);

		// For "/uuid:abc/0" split is ["", "uuid:abc", "0"], giving UDN "uuid:abc" and ID "0"; a
		// path with only a UDN leaves mId null and throws below.
		String[] split = parseUri(uri.getEncodedPath());
		mUdn = split[1];
		if (split.length > 2) {
			mId = split[2];
		} else {
			mId = null;
		}
		if (mId == null) {
			throw new IllegalArgumentException("OBJECT ID not found: " + uri);
		}

		String host = getHostFromUdn(mUdn);
		if (host == null) {
			// Ignored specified authority.
			throw new IllegalArgumentException("UDN not found: " + uri);
		}

		mDbHelper = new DuxDatabaseHelper(contentProvider.getContext(), mUdn);
		mTableId = TABLE_CHILDREN;

		// For an unknown device the cursor is still usable on whatever is cached. mBrowseResult is
		// set to -1 so that getExtras reports an error, and observers are notified instead of a
		// browse being started.
		boolean bExists= mDlna.isExistDevice(mUdn);
		if( bExists != true ) {
			Log.e(TAG, "Not found: " + mUdn);
			mDbHelper.close();
			initCursor();
			mBrowseResult= -1;
			ContentResolver cr= mContentProvider.getContext().getContentResolver();
			cr.notifyChange(mNoOptionUri, null);		
			return ;
		}
		
		// startingIndex is the number of children already cached for this ID; for example, 40
		// cached out of 40 total matches means everything is cached and no browse is sent.
		int startingIndex = checkCache(host);
		Log.w(TAG, "startingIndex:  "+startingIndex );
		mNeedBrowseAction = true;
		if (mTotalMatches > 0 && startingIndex == mTotalMatches) {
			/* Must not send a BrowseListRequest .*/
			mNeedBrowseAction = false;
		}
		// The helper is closed here because cacheControl and initCursor open the database again on
		// their own.
		mDbHelper.close();
	
		// Prunes cache management rows that have passed the expiry age in other databases, which
		// in turn drops their children through the trigger.
		cacheControl(CACHE_CONTROL_CLEAR_EXPIRED, mUdn);

		//Check reference count for uri.
		int counter= 0;

		counter=  HueyRefObject.getRefCount(mUri.getEncodedPath());
		// Another open cursor on the same path already owns a browse, so this one only reads the
		// cache and receives change notifications.
		if (counter >  0) {
			/* Need to avoid to send Browse list  request to AltaOne */
			mNeedBrowseAction= false;
		}
		HueyRefObject.incrementRefCount(mUri.getEncodedPath());

		if (mNeedBrowseAction) {
			invokeBrowse(startingIndex);

			// Block until at least one record is fetched.
			mIsConditionOpened=  false;
			// Waits with no timeout for the first notifyBrowseResult, so construction blocks until
			// the native browse reports.
			mBrowseWaiting.block();
		}

		initCursor();
	}

	/**
	* Checks the cache management table for mId and resets the cached
	* children when nothing valid is cached.
	* @param host Hostname
	* @return number of cached items
	*/
	private int checkCache(String host) {
		// The writable database is opened under the per-UDN lock, and each early return and normal
		// exit releases that lock reference exactly once.
		int startingIndex= 0;
		boolean checkSystemUpdateId= true;
		int retry= 0;
		SQLiteDatabase db= null;

		/* Create the database if it does not exist. */
		try {
			Object lock = HueyMutexObject.getMutexObject(mUdn);
			synchronized (lock) {
				// Up to RETRY_COUNT further attempts, 100 ms apart; setting retry to RETRY_COUNT
				// after a successful open ends the loop.
				do {
					try {
						db= mDbHelper.getWritableDatabase();
						setSqlCacheSize(db, 0);
						retry= RETRY_COUNT;
					} catch (SQLiteException e) {
						Log.w(TAG, "checkCache: retry(" + retry + "): " + e.toString());
						if (db != null) {
							db.close();
							db= null;
						}
						try {
							Thread.sleep(RETRY_IDLE_TIME);
						} catch (InterruptedException ie) {}
					}
				} while (db == null && retry++ < RETRY_COUNT);

				// When the database cannot be opened at all, 0 is returned, so the constructor
				// browses from the first child.
				if (db == null) {
					HueyMutexObject.releaseMutexObject(mUdn);
					return startingIndex;
				}
				db.beginTransaction();
				try {
					long cacheDate= System.currentTimeMillis() / 1000;
					int updateId= -1;
					// The server's current system update ID is compared with the stored one to
					// tell whether the cached children are still current.
					if (checkSystemUpdateId) {
						updateId= mDlna.getSystemUpdateID(mUdn);
					}
					String id= mId;
						Cursor c = db.query(TABLE_NAME[TABLE_CACHEMGR],
						new String[] { "UPDATE_ID", "CACHED_ITEMS",
						"TOTAL_MATCHES" , "BROWSE_RESULT"},
						"ID == ? ",
						new String[] { id },
						null, null, null);

					if (c.moveToFirst()) {
						Log.v(TAG, "checkCache: UPDATE_ID: " + c.getInt(0) + ", " + updateId);
						Log.v(TAG, "checkCache: CACHED_ITEMS: " + c.getInt(1));
						Log.v(TAG, "checkCache: TOTAL_MATCHES: " + c.getInt(2));
						Log.v(TAG, "checkCache: BROWSE_RESULT: " + c.getInt(3));
						// Cached counts are reused only when the update IDs match; otherwise
						// startingIndex stays 0 and the cache is reset below.
						if (c.getInt(0) == updateId) {
							startingIndex= c.getInt(1);
							mTotalMatches= c.getInt(2);
							mBrowseResult= c.getInt(3);
						}
					}
					c.close();
					// An ID that is itself cached as an item (class starting with OBJECT_ITEM)
					// counts as one fully cached match, which stops the constructor from browsing
					// it.
					if (startingIndex == 0) {
						c= null;
						c= db.query(TABLE_NAME[TABLE_CHILDREN],
								new String[]{nc(DlnaCdsStore.CLASS), nc(DlnaCdsStore.PARENT_ID)},
								nc(DlnaCdsStore.ID) +  "== ? ",
								new String[] {id},
								null, null, null);

						if (c.moveToFirst()) {
							String oclass= c.getString(0);

							if (null != oclass && oclass.startsWith(DlnaCdsStore.OBJECT_ITEM)) {
								startingIndex= 1;
								mTotalMatches= 1;
							}
						}
						c.close();
					}

					// Resets the cache management row to zero counts with the current update ID,
					// date in seconds and host, inserting it when no row was updated, and then
					// removes stale children.
					if (startingIndex == 0) {
						ContentValues values = new ContentValues();
						values.put("ID", id);
						values.put("UPDATE_ID", updateId);
						values.put("CACHED_ITEMS", 0);
						values.put("TOTAL_MATCHES", 0);
						values.put("BROWSE_RESULT", 0);
						values.put("DATE", cacheDate);
						values.put("HOST", host);
						int rows= db.update(TABLE_NAME[TABLE_CACHEMGR], values,
											"ID=?", new String[]{id});

						if (rows == 0) {
							db.insert(TABLE_NAME[TABLE_CACHEMGR], "", values);
						}
						deleteRowFromTable(db);						
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
				db.close();
			}
			HueyMutexObject.releaseMutexObject(mUdn);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.v(TAG, "checkCache: " + startingIndex);
		return startingIndex;
	}

	/**
	 * Opens the readable database with the same retry policy and loads the window that holds
	 * position 0. The timing code runs only when debugLevel has the DEBUG_LEVEL_TIME bit set.
	 */
	private void initCursor() {
		long t1= 0;

		if (DEBUG_LEVEL_NONE < (debugLevel & DEBUG_LEVEL_TIME))
			t1= System.currentTimeMillis();

		int retry= 0;

		do {
			try{
				mDB = mDbHelper.getReadableDatabase();
				setSqlCacheSize(mDB, 0);
			} catch (SQLiteException e) {
				Log.w(TAG, "initCursor: retry(" + retry + "): " + e.toString());
				if (mDB != null) {
					mDB.close();
					mDB= null;
				}
				try {
					Thread.sleep(RETRY_IDLE_TIME);
				} catch (InterruptedException ie) {}
			}
		} while (mDB == null && retry++ < RETRY_COUNT);

		updateCursorWindow(0);

		if (DEBUG_LEVEL_NONE < (debugLevel & DEBUG_LEVEL_TIME))
			Log.d(TAG, "initCursor: elapsedTime= " + (System.currentTimeMillis() - t1));
	}

	/**
	 * super.close runs first; the finally block still releases both sub-cursors, the database, the
	 * helper and mWindow when terminateBgBrowse throws.
	 */
	@Override
	public final void close() {
		super.close();

		int i;
		try {
			terminateBgBrowse();
		} finally {
			for (i= 0; i < mCursorWindow.length; i++) {
				releaseCursorWindow(i);
			}
			if (mDB != null) {
				mDB.close();
				mDB= null;
			}
			mDbHelper.close();

			if (mWindow != null) {
				mWindow.clear();
				mWindow.close();
			}
			mWindow= null;
		}
	}

	/**
	 * Decrements the URI path's reference count, and only when it reaches zero cancels the browse
	 * request stored by invokeBrowse, if there is one (not -1).
	 */
	private void terminateBgBrowse() {
		int counter= 0;

		HueyRefObject.decrementRefCount(mUri.getEncodedPath());
		counter=HueyRefObject.getRefCount(mUri.getEncodedPath());

		if (counter == 0) {
			mRequestID= HueyRefObject.getRequestID(mUri.getEncodedPath());
			if (mRequestID != -1) {
				mDlna.duxCancel(mRequestID);
			}
		}
	}

	@Override
	public final void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		mCursorWindow[CW_CURR].copyStringToBuffer(columnIndex, buffer);
	}

	@Deprecated
	public final boolean updateToNull(int columnIndex) {
		return false;
	}

	@Deprecated
	public final boolean commitUpdates() {
		return false;
	}

	@Deprecated
	public final boolean commitUpdates(Map<? extends Long, ? extends Map<String, Object>> values) {
		return false;
	}

	@Deprecated
	public void abortUpdates() {
	}

	public final byte[] getBlob(int columnIndex) {
		return mCursorWindow[CW_CURR].getBlob(columnIndex);
		
	}

	@Override
	public final int getColumnCount() {
		if(mDbColumnCount== -1){
			mDbColumnCount= getDbColumnCount();
		}
		return mDbColumnCount;
	}

	/**
	 * Counts only the backend columns. When no row can be positioned it still falls back to the
	 * sub-cursor's column count.
	 */
	public final int getDbColumnCount() {
		int count= 0;

		if (mCursorWindow[CW_CURR].getPosition() < 0 && mCursorWindow[CW_CURR].moveToFirst() == false) {
			/* Tried to prepare a row but it failed.
				Retrieves the number of columns from the backend. */
			return getBackendColumnCount();
		}

		count+= getBackendColumnCount();
		return count;
	}

	/**
	 * Cached after the first call, so later calls return the first value even after the current
	 * sub-cursor is swapped.
	 */
	private final int getBackendColumnCount() {
		if (mDbBackendColumnCount == -1) {
			mDbBackendColumnCount= mCursorWindow[CW_CURR].getColumnCount();
		}
		return mDbBackendColumnCount;
	}

	/**
	 * A caller's column name is first mapped through COLUMNAME_MAP, then encoded with nc, because
	 * the tables store nc-encoded names; -1 means no match.
	 */
	@Override
	public final int getColumnIndex(String columnName) {
		String name= columnName;
		String thesaurus= DlnaCdsStore.COLUMNAME_MAP.get(columnName);

		if (thesaurus != null) {
			name= thesaurus;
		}
		int index= mCursorWindow[CW_CURR].getColumnIndex(nc(name));
		if (index >= 0) {
			return index;
		}

		/* Send -1 on no match. */
		return -1;
	}

	public final int getColumnIndexOrThrow(String columnName) {
		String thesaurus= DlnaCdsStore.COLUMNAME_MAP.get(columnName);
		return mCursorWindow[CW_CURR].getColumnIndex(nc((thesaurus != null) ? thesaurus : columnName));
	}

	/**
	 * Decodes the stored name with rnc, so callers see the original name; indexes at or beyond the
	 * backend count return null.
	 */
	@Override
	public final String getColumnName(int columnIndex) {
		if (columnIndex < getBackendColumnCount()) {
			return rnc(mCursorWindow[CW_CURR].getColumnName(columnIndex));
		}
		Log.e(TAG, "getColumnName: out of index: + columnIndex");
		return null;
	}

	@Override
	public final String[] getColumnNames() {
		String[] columnNames = mCursorWindow[CW_CURR].getColumnNames();
		ArrayList<String> columns= new ArrayList<String>();
		int length = columnNames.length;

			for (int i = 0; i < length; i++) {
				columns.add(rnc(columnNames[i]));
			}

		return columns.toArray(new String[0]);
	}

	/**
	 * Counted once and cached while the current sub-cursor exists; before that it returns the -1
	 * sentinel.
	 */
	@Override
	public final int getCount() {
		if(mCursorWindow[CW_CURR]!= null && -1 == mDbCount)
			mDbCount=  getDBCount();

		return mDbCount;
	}

	/**
	 * Counts children whose PARENT_ID equals mId, retrying the query up to RETRY_COUNT times, and
	 * returns 0 when it never succeeds.
	 */
	private int getDBCount() {
		Cursor c = null;

		int retry= 0;
		do {
			try {
				c= mDB.query(
					TABLE_NAME[mTableId],
					new String[]{"COUNT(*)"},
					nc(DlnaCdsStore.PARENT_ID) + " == ?", /* selection */
					new String[] { mId }, /* selectionArgs */
					null, /* group By */
					null, /* having */
					null /* order by */);
			} catch (SQLiteException e) {
				Log.d(TAG, "getDBCount: retry(" + retry + "): " + e.toString());
				try {
					Thread.sleep(RETRY_IDLE_TIME);
				} catch (InterruptedException ie) {}
			}
		} while (c == null && retry++ < RETRY_COUNT);

		if (c == null) {
			Log.w(TAG, "getDBCount: SQLiteDatabase.query(" + TABLE_NAME[mTableId] + "): failed, timeout");
			return 0;
		}

		c.moveToFirst();
		int count= c.getInt(0);
		c.close();
		return count;
	}

	/**
	 * Backend columns are read directly; any other index falls back to parsing the text from
	 * getString, and getFloat, getInt, getLong and getShort follow the same rule.
	 */
	@Override
	public final double getDouble(int columnIndex) {
		if (columnIndex < getBackendColumnCount()) {
			return mCursorWindow[CW_CURR].getDouble(columnIndex);
		}
		return Double.valueOf(getString(columnIndex));
	}


	/**
	 * Re-reads the cache management row for mId under the per-UDN lock, without comparing update
	 * IDs, so getExtras sees the latest cached count, total and browse result. It returns 0 when
	 * the database cannot be opened or the row is missing.
	 */
	private int checkCacheData() {
		int startingIndex= 0;
		boolean checkSystemUpdateId= true;
		int retry= 0;
		SQLiteDatabase db= null;

		Object lock = HueyMutexObject.getMutexObject(mUdn);
		synchronized (lock) {
		do {
			try {
				db= mDbHelper.getWritableDatabase();
				setSqlCacheSize(db, 0);
				retry= RETRY_COUNT;
			} catch (SQLiteException e) {
				Log.w(TAG, "checkCacheData: retry(" + retry + "): " + e.toString());
				if (db != null) {
					db.close();
					db= null;
				}
				try {
					Thread.sleep(RETRY_IDLE_TIME);
				} catch (InterruptedException ie) {}
			}
		} while (db == null && retry++ < RETRY_COUNT);
		if (db == null) {
			HueyMutexObject.releaseMutexObject(mUdn);
			return startingIndex;
		}

		db.beginTransaction();
		try {
			String id = mId;

			Cursor c = db.query(TABLE_NAME[TABLE_CACHEMGR],
					new String[] { "UPDATE_ID", "CACHED_ITEMS",
					"TOTAL_MATCHES" , "BROWSE_RESULT" },
					"ID == ? ",
					new String[] { id },
					null, null, null);

			if (c.moveToFirst()) {
				Log.v(TAG, "checkCacheData: CACHED_ITEMS: " + c.getInt(1));
				Log.v(TAG, "checkCacheData: TOTAL_MATCHES: " + c.getInt(2));
				startingIndex= c.getInt(1);
				mTotalMatches= c.getInt(2);
				mBrowseResult= c.getInt(3);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		db.close();
	}
	HueyMutexObject.releaseMutexObject(mUdn);

		Log.v(TAG, "checkCacheData: " + startingIndex + " mTotalMatches: " + mTotalMatches + " mBrowseResult: " + mBrowseResult);

		return startingIndex;
	}

	/**
	 * Both ErrorNo and BrowseError carry mBrowseResult. The cache is read again on every call, so
	 * the status follows the ongoing browse.
	 */
	public final Bundle getExtras() {
		Bundle extras= new Bundle();
		int noReturnedByAlta1;

		extras.putInt("ErrorNo",mBrowseResult);
		extras.putString("ErrorMsg", new String(mDlna.getLastErrorMsg(mUdn)));
		extras.putInt("BrowseError", mBrowseResult);
		noReturnedByAlta1=checkCacheData();

		// Branches are tested in order; for example, 120 cached of 300 with result 0 gives RUNNING
		// and TotalMatches -1, while 300 of 300 gives FINISHED and TotalMatches 300.
		if (mBrowseResult== -1 ||  mBrowseResult>0) {
			extras.putString("BrowseStatus","SEVER_NOT_FOUND");
			extras.putInt("TotalMatches", -1);
		} else if(noReturnedByAlta1 >= mTotalMatches && mBrowseResult==0) {
			extras.putString("BrowseStatus","FINISHED");
			extras.putInt("TotalMatches", mTotalMatches);
		} else if(noReturnedByAlta1 < mTotalMatches && mBrowseResult==0 ) {
			extras.putString("BrowseStatus","RUNNING");
			extras.putInt("TotalMatches", -1);
		} else if(noReturnedByAlta1 == 0 && mBrowseResult==0 ) {
			extras.putInt("TotalMatches", -1);
			extras.putString("BrowseStatus","INITIATED");
		} else {
			extras.putString("BrowseStatus","ABORTED");
			extras.putInt("TotalMatches", -1);
		}

		return extras;
	}


	@Override
	public final float getFloat(int columnIndex) {
		if (columnIndex < getBackendColumnCount()) {
			return mCursorWindow[CW_CURR].getFloat(columnIndex);
		}
		return Float.valueOf(getString(columnIndex));
	}

	@Override
	public final int getInt(int columnIndex) {
		if (columnIndex < getBackendColumnCount()) {
			return mCursorWindow[CW_CURR].getInt(columnIndex);
		}
		return Integer.valueOf(getString(columnIndex));
	}

	@Override
	public final long getLong(int columnIndex) {
		if (columnIndex < getBackendColumnCount()) {
			return mCursorWindow[CW_CURR].getLong(columnIndex);
		}
		return Long.valueOf(getString(columnIndex));
	}

	@Override
	public final short getShort(int columnIndex) {
		if (columnIndex < getBackendColumnCount()) {
			return mCursorWindow[CW_CURR].getShort(columnIndex);
		}
		return Short.valueOf(getString(columnIndex));
	}

	/**
	 * Negative indexes return an empty string, and indexes beyond the backend columns return null.
	 */
	@Override
	public final String getString(int columnIndex) {
		String selection = null;
		if (0 > columnIndex) {
			return new String("");
		}
		if (columnIndex < getBackendColumnCount()) {
			selection =  mCursorWindow[CW_CURR].getString(columnIndex);
			if (selection != null) {
				return selection;
			} else {
				return selection;
			}
		}
		return null;
	}

	@Override
	public final boolean getWantsAllOnMoveCalls() {
		return mCursorWindow[CW_CURR].getWantsAllOnMoveCalls();
	}

	@Deprecated
	public final boolean deleteRow() {
		return false;
	}

	@Override
	public final boolean isNull(int columnIndex) {
		if (columnIndex < getBackendColumnCount()) {
			return mCursorWindow[CW_CURR].isNull(columnIndex);
		}
		return (getString(columnIndex) == null);
	}

	@Deprecated
	public final boolean supportsUpdates() {
		return false;
	}

	@Deprecated
	public final boolean hasUpdates() {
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
	 * Decides for one cache database, named by its UDN, whether cacheControl should delete the
	 * file. CLEAR_ALL always does; CLEAR_OTHERS does for every UDN other than this cursor's;
	 * CLEAR_UDN does only for clearUdn. CLEAR_EXPIRED never deletes a file and only prunes rows
	 * inside it.
	 */
	private boolean checkCacheDbName(int command, String dbName,
			String clearUdn, File dir) {
		switch (command) {
		case CACHE_CONTROL_CLEAR_ALL:
			return true;
		case CACHE_CONTROL_CLEAR_EXPIRED:
			if (sCdsCacheExpireTime <= 0) {
				break;
			}
				// The cursor's own database is skipped unless the root ID "0" is being browsed.
				if (dbName.equals(mUdn) && !"0".equals(mId)) {
					break;
				}

				File dbFile= new File(dir, "dux:"+ dbName + ".db");
				SQLiteDatabase db= null;
				int retry= 0;
				do {
		try {
                db = SQLiteDatabase.openDatabase(dbFile.getPath(),
                        null, SQLiteDatabase.OPEN_READWRITE);
                // DATE is stored in seconds, so the cutoff is divided by 1000. With 3 days it is
                // now in seconds minus 259,200. The row for mId is kept, and the trigger deletes
                // the children of every removed row.
                db.execSQL("delete from " + TABLE_NAME[TABLE_CACHEMGR] + " where ID != ?"
                    + " AND DATE < " + (System.currentTimeMillis() - sCdsCacheExpireTime) / 1000,
                    new Object[] { mId });
                        }
					catch (SQLiteException e) {
								Log.w(TAG, "checkCacheDbName: retry(" + retry + "): " + e.toString());
								if (db != null) {
									db.close();
									db= null;
								}
								try {
									Thread.sleep(RETRY_IDLE_TIME);
								} catch (InterruptedException ie) {}
							}
					 finally {
						if (db != null) {
							db.close();
						}
					}
			} while (db == null && retry++ < RETRY_COUNT);
			break;

		case CACHE_CONTROL_CLEAR_OTHERS:
			if (!dbName.equalsIgnoreCase(mUdn)) {
				return true;
			}
			break;

		case CACHE_CONTROL_CLEAR_UDN:
			if (dbName.equals(clearUdn)) {
				return true;
		}
		break;
		}
		return false;
	}

	/**
	 * Scans the application's database directory for files named "dux:uuid:…db" and deletes each
	 * one that checkCacheDbName selects, logging any failed delete. It always returns
	 * Bundle.EMPTY.
	 */
	private Bundle cacheControl(int command, String udn) {
		Bundle bundle = Bundle.EMPTY;
		String prefix = "dux:uuid:";
		String suffix = ".db";

		File dir = mContentProvider.getContext().getDatabasePath("_").getParentFile();

		for (String dbName : dir.list()) {
			// Other SQLite files, such as journals ending in "-journal", fail the suffix test and
			// are left untouched.
			if (!dbName.startsWith(prefix) || !dbName.endsWith(suffix)) {
				continue;
			}

			// Strip only "dux:" so that the UDN keeps its "uuid:" part
			if (checkCacheDbName(command, dbName.substring("dux:".length(), dbName.length() - suffix.length()), udn, dir)) {
				File dbFile = new File(dir, dbName);
				if (!dbFile.delete()) {
					Log.e(TAG, "cacheControl: remove failed: " + dbFile.toString());
				}
			}
		}

		return bundle;
	}

	/**
	 * Copies this device's cache file to a sibling named "dux:" + UDN + suffix + ".db" while
	 * holding the per-UDN lock, so no locked writer changes it mid-copy. A null suffix returns at
	 * once, and IO errors are only logged.
	 */
	private Bundle dumpCachedDatabase(String dbSuffix) {
		Bundle bundle= Bundle.EMPTY;

		if (null == dbSuffix) {
			return bundle;
		}

		File dir = mContentProvider.getContext().getDatabasePath("_").getParentFile();
		String dbname= "dux:";
		String suffix= ".db";
		StringBuilder srcPathBuilder = new StringBuilder();
		srcPathBuilder.append(dir);
		srcPathBuilder.append("/");
		srcPathBuilder.append(dbname);
		srcPathBuilder.append(mUdn);
		srcPathBuilder.append(suffix);
		String srcPath= srcPathBuilder.toString();

		StringBuilder dstpathBuilder = new StringBuilder();
		dstpathBuilder.append(dir);
		dstpathBuilder.append("/");
		dstpathBuilder.append(dbname);
		dstpathBuilder.append(mUdn);
		dstpathBuilder.append(dbSuffix);
		dstpathBuilder.append(suffix);
		String dstPath= dstpathBuilder.toString();

		Object lock = HueyMutexObject.getMutexObject(mUdn);
		synchronized (lock) {
		try {
			// Both paths must resolve canonically to a file directly in the database directory, so
			// a suffix containing "/.." makes the copy fail with an IOException.
			if (!isInDirectory(dir, srcPath) || !isInDirectory(dir, dstPath)) {
				throw new IOException("Path outside database directory: " + dstPath);
			}
			FileChannel srcChannel= new FileInputStream(srcPath).getChannel();
			FileChannel destChannel= new FileOutputStream(dstPath).getChannel();
			try
			{
				long size= srcChannel.size();
				srcChannel.transferTo(0, size, destChannel);
			}
			finally
			{
				srcChannel.close();
				destChannel.close();
			}
		} catch (IOException e) {
		    Log.w(TAG, "IOException on dumpCachedDatabase" + e.toString());
		}
		}
		HueyMutexObject.releaseMutexObject(mUdn);

		return bundle;
	}

	/**
	 * Resolves symbolic links and ".." through getCanonicalFile before comparing parent
	 * directories.
	 */
	private static boolean isInDirectory(File dir, String path) throws IOException {
		File parent = new File(path).getCanonicalFile().getParentFile();
		return parent != null && parent.equals(dir.getCanonicalFile());
	}

	/**
	 * Cache commands are checked in a fixed order and only the first present key is acted on.
	 * Unrecognised extras go to the current sub-cursor, and to super.respond when that returns
	 * Bundle.EMPTY.
	 */
	@Override
	public final Bundle respond(Bundle extras) {

		if(extras.containsKey("ClearCacheAll")) {
			return cacheControl(CACHE_CONTROL_CLEAR_ALL, null);
		}

		if(extras.containsKey("ClearCacheOthers")) {
			return cacheControl(CACHE_CONTROL_CLEAR_OTHERS, null);
		}

		if(extras.containsKey("ClearCacheUDN")) {
				return cacheControl(CACHE_CONTROL_CLEAR_UDN,
									extras.getString("ClearCacheUDN"));
		}

		if (extras.containsKey("ClearCacheExpired")) {
			return cacheControl(CACHE_CONTROL_CLEAR_EXPIRED, null);
		}

		String dumpDbSuffix= extras.getString("DumpCachedDatabase");
		if (null != dumpDbSuffix) {
			return dumpCachedDatabase(dumpDbSuffix);
		}

		if (extras.containsKey("CloseCursor")) {
			close();
			return Bundle.EMPTY;
		}

		Bundle ret=  mCursorWindow[CW_CURR].respond(extras);

		return (ret == Bundle.EMPTY) ? super.respond(extras) : ret;
	}

	@Override
	public final void setNotificationUri(ContentResolver cr, Uri notifyUri) {
		super.setNotificationUri(cr, notifyUri);
	}

	/**
	 * Brings the window containing newPosition into the current slot, then moves within it by the
	 * offset; for example, newPosition 730 with start 250 moves the sub-cursor to row 480.
	 */
	public final boolean onMove(int oldPosition, int newPosition) {
		long t4= 0;

		if (DEBUG_LEVEL_NONE < (debugLevel & DEBUG_LEVEL_TIME))
			t4= System.currentTimeMillis();

		boolean result= false;
		updateCursorWindow(newPosition);

		try {
			result= mCursorWindow[CW_CURR].moveToPosition(newPosition - mStartPosition[CW_CURR]);
		} catch (Exception e) {
			Log.e(TAG, "moveToPositon(" + newPosition +") ERROR: " + e.toString());
		}

		if (DEBUG_LEVEL_NONE < (debugLevel & DEBUG_LEVEL_TIME))
			Log.d(TAG, "onMove: moveToPositionTime= " + (System.currentTimeMillis() - t4));
		return result;
	}

	/**
	 * Exchanges the sub-cursors and their start positions together, so each start row stays paired
	 * with its cursor.
	 */
	private void swapCursor(int m0, int m1) {
		Cursor tmpCursor= mCursorWindow[m1];
		mCursorWindow[m1]= mCursorWindow[m0];
		mCursorWindow[m0]= tmpCursor;

		int tmpPosition= mStartPosition[m1];
		mStartPosition[m1]= mStartPosition[m0];
		mStartPosition[m0]= tmpPosition;
	}

	/**
	 * Nothing is done when the current window already covers position; a hit in the previous
	 * window is a swap, and only a miss in both queries the database.
	 */
	private void updateCursorWindow(int position) {
		if (0 > mStartPosition[CW_CURR]
				|| position < mStartPosition[CW_CURR]
				|| position >= mStartPosition[CW_CURR] + WINDOW_SIZE) {
			if (0 <= mStartPosition[CW_PREV]
					&& position >= mStartPosition[CW_PREV]
					&& position < mStartPosition[CW_PREV] + WINDOW_SIZE) {
				swapCursor(CW_PREV, CW_CURR);
			} else {
				loadCursorWindow(position);
			}
		}
	}
	/**
	 * Closes the slot's sub-cursor, if any, and marks the slot empty.
	 */
	private void releaseCursorWindow(int mode) {
		if (mCursorWindow[mode] != null) {
			mCursorWindow[mode].close();
			mCursorWindow[mode]= null;
		}
		mStartPosition[mode]= START_POSITION_INVALID;
	}
	/**
	 * Transfers ownership without closing, leaving the source slot empty.
	 */
	private void moveCursorWindow(int srcMode, int dstMode) {
		mCursorWindow[dstMode]= mCursorWindow[srcMode];
		mStartPosition[dstMode]= mStartPosition[srcMode];
		mCursorWindow[srcMode]= null;
		mStartPosition[srcMode]= START_POSITION_INVALID;
	}

	/**
	 * The old previous window is closed, the current one becomes previous, and a new 500-row
	 * window is queried ordered by UID.
	 */
	private void loadCursorWindow(int position) {

			releaseCursorWindow(CW_PREV);
			moveCursorWindow(CW_CURR,CW_PREV);

			// Starts one half-window before the half-window boundary at or below position, clamped
			// at 0; position 730 gives 500 − 250 = 250 (rows 250–749), and position 100 gives 0.
			mStartPosition[CW_CURR]= (position / HALF_WINDOW_SIZE) * HALF_WINDOW_SIZE - HALF_WINDOW_SIZE;/* y = x - x mod h -h */
			if (0 > mStartPosition[CW_CURR])
				mStartPosition[CW_CURR]= 0;

			int retry = 0;
			do {
				try {

					StringBuffer selection = new StringBuffer();
					// The PARENT_ID filter is added only for the children table with a non-empty
					// ID.
					if (TABLE_CHILDREN == mTableId && null != mId && 0 < mId.length()) {
						selection.append(nc(DlnaCdsStore.PARENT_ID));
						selection.append(" == ?");
					}
						mCursorWindow[CW_CURR] = mDB.query(
							TABLE_NAME[mTableId],
							new String[] {"*"},
							selection.toString(), /* selection */
							new String[] { mId }, /* selectionArgs */
							null, /* group By */
							null, /* having */
							nc(DlnaCdsStore.UID), /* order by */
							String.valueOf(mStartPosition[CW_CURR]) + "," + String.valueOf(WINDOW_SIZE) /* limit */
							);
						/* Set the load style when SQLiteCursor provides it. */
						if (null != sSetLoadStyle) {
							// Asks SQLiteCursor to load rows in blocks of WINDOW_SIZE; failure is
							// only logged and the query result is kept.
							try {
								sSetLoadStyle.invoke(mCursorWindow[CW_CURR], WINDOW_SIZE, WINDOW_SIZE);
								}
							catch (Exception e) {
								Log.e(TAG, "loadCursorWindow(" + position + "): setLoadStyle failed: " + e.toString());
							}
						}
				} catch (SQLiteException e) {
					Log.d(TAG, "loadCursorWindow: retry(" + retry + "): " + e.toString());
					try {
						Thread.sleep(RETRY_IDLE_TIME);
					} catch (InterruptedException ie) {}
				} catch (Exception e) {
					Log.e(TAG, "loadCursorWindow: " + e.toString());
				}
		
			} while (mCursorWindow[CW_CURR] == null && retry++ < RETRY_COUNT);

			// After all retries fail the current slot stays null, and later reads through CW_CURR
			// would meet a null sub-cursor.
			if (mCursorWindow[CW_CURR] == null) {
				Log.w(TAG, "loadCursorWindow: SQLiteDatabase.query(" + TABLE_NAME[mTableId] + "): failed, timeout");
				return ;
			}

			Log.w(TAG, "loadCursorWindow: before moveToPosition position:"+position+"mStartPosition:"+ mStartPosition[CW_CURR]);
			if (false == mCursorWindow[CW_CURR].moveToPosition(position - mStartPosition[CW_CURR]))
				Log.w(TAG, "loadCursorWindow: moveToPosition failed");
	}
	
	/**
	 * Copies rows of the current sub-cursor into window as strings or nulls, starting at the
	 * sub-cursor's first absolute row. It returns at once for positions outside 0..getCount()−1.
	 */
	public void fillWindow(int position, CursorWindow window) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		// The sub-cursor's relative position is saved so that the caller's row is restored after
		// the copy loop moves the cursor.
		int startPos= mCursorWindow[CW_CURR].getPosition();
		window.acquireReference();
		try {
			int row= mStartPosition[CW_CURR];
			int columnNum=this.getColumnCount();

			// A window already filled from this start row with the same column count is extended
			// from the last valid row; otherwise it is cleared and refilled from the start.
			if (window.getStartPosition() != row || mWindowValidColumns != columnNum) {
				window.clear();
				window.setStartPosition(row);
			} else {
				row= mWindowValidRow + 1;
			}
			window.setNumColumns(columnNum);
			mWindowValidColumns = columnNum;
			for (; row < mStartPosition[CW_CURR] + WINDOW_SIZE; row++) {
				if (! mCursorWindow[CW_CURR].moveToPosition(row - mStartPosition[CW_CURR])) {
					break;
				}
				// Stops when the window cannot allocate another row; a row that fails while its
				// fields are written is freed again.
				if (! window.allocRow()) {
					break;
				}
				for (int i=0; i < columnNum; i++) {
					String field = mCursorWindow[CW_CURR].getString(i);
					if (field != null) {
						if (! window.putString(field, row, i)) {
							/* The cursor window is full. */
							window.freeLastRow();
							break;
						}
					} else {
						if (! window.putNull(row, i)) {
							/* The cursor window is full. */
							window.freeLastRow();
							break;
						}
					}
				}
			}
			// Remembers the last absolute row copied so the next call can continue after it.
			mWindowValidRow = row - 1;
		} catch (Exception e) {
			Log.e(TAG, "fillWindow: " + position + ": " + e);
		} finally {
			window.releaseReference();
		}

		mCursorWindow[CW_CURR].moveToPosition(startPos);
	}
			

	/**
	 * Ignores the given window; getWindow always fills and returns mWindow instead.
	 */
	public void setWindow(CursorWindow window) {
		Log.v(TAG, "setWindow");
		return;
	}

	/**
	 * Fills mWindow from the start of the current sub-cursor, so only rows from that 500-row
	 * window are present.
	 */
	@Override
	public CursorWindow getWindow() {
		fillWindow(mStartPosition[CW_CURR], mWindow);
		return mWindow;
	}

	/**
	 * Sets SQLiteDatabase's private statement cache size through reflection, with 0 as the value
	 * callers pass. The error is logged only on API levels 8 through 11, and is ignored silently
	 * elsewhere.
	 */
	private void setSqlCacheSize(SQLiteDatabase db, int n) {
		try {
			Field field = SQLiteDatabase.class.getDeclaredField("mMaxSqlCacheSize");
			field.setAccessible(true);
			field.set(db, n);
		} catch (Exception e) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
				Log.e(TAG, "Change SQLiteDatabase SQL statement cache size: failed");
			}
		}
	}
}
