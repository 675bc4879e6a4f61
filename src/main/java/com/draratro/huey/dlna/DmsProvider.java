/*
 * Serves the media-server list as a read-only content provider under the upnp authority. Every
 * query returns a new DmsCursor built from the context and the selection string, registered for
 * change notifications on the query URI. getType reports the same list type for any URI, and no
 * write changes data.
 */
package com.draratro.huey.dlna;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.HashMap;

/**
 * This class responds to external queries for MediaServer device
 * information.  Each query creates its own DmsCursor.
 */
public class DmsProvider extends ContentProvider {
    private static final String TAG = "Huey";
    
    public static final String AUTHORITY = "com.draratro.huey.dlna.upnp";

    public static final String TYPE_UPNP_LIST =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.upnp.list";

    public static final String[] PROJECTION = {
    	"_id", 
    	"FRIENDLY_NAME" 
    };

    public static final Uri CONTENT_URI = Uri.parse(
            ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/");

    public static final String ID = "_id";
    public static final String FRIENDLY_NAME = "FRIENDLY_NAME";

    /**
     * Maps an external column name to the FRIENDLY_NAME column; title is its only entry.
     */
    public static final HashMap<String, String> COLUMNAME_MAP = new HashMap<String, String>();
    static {
        COLUMNAME_MAP.put("title", "FRIENDLY_NAME");
    }

    public DmsProvider() {
    }
    
   public boolean onCreate(){
        return true;
    }
  // deleting is not supported
  public int delete(Uri uri, String where, String[] whereArgs){
        Log.e(TAG, "delete not supported");
        throw new SQLException("Not supported");
    }
  //query the MediaServer device list
  public Cursor query(Uri uri, String[] projection, String selection, 
        String[] selectionArgs, String sortOrder) {
        // Only selection reaches the cursor; projection, selectionArgs and sortOrder are ignored.
        DmsCursor c = new DmsCursor(getContext(), selection);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }
  public String getType(Uri uri) {
        return TYPE_UPNP_LIST;
    }
  //inserting is not supported; only notifies observers of a change
  public Uri insert(Uri uri, ContentValues values){
        Log.e(TAG, "insert not suppreted");
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        
        return null;
    }
  //updating is not supported
  public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
      Log.e(TAG, "update not suppreted");
      // Reports zero rows as updated.
      return 0;
  }
}
