/*
 * Read-only content provider for the Dux database. Each query wraps the URI and this provider in a
 * new DuxCursor, ignores projection, selection and sort order, and registers the URI for change
 * notifications. getType gives DlnaCdsStore.TYPE_OBJECT for any URI, and insert, update and delete
 * each throw SQLException.
 */
package com.draratro.huey.dlna;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

/**
 * A Provider for DUX database
 * This class is a sub class of ContentProvider
 */
public class DuxProvider extends ContentProvider {

    public final boolean onCreate(){
        return true;
    }

    // Deleting is not supported
    public final int delete(Uri uri, String where, String[] whereArgs){
        throw new SQLException("Not supported");
    }

    public final String getType(Uri uri) {
        return DlnaCdsStore.TYPE_OBJECT;
    }

    // Inserting is not supported
    public final Uri insert(Uri uri, ContentValues values){
        throw new SQLException("Not supported");
    }


    public final Cursor query(Uri uri, String[] projection, String selection, 
                        String[] selectionArgs, String sortOrder) {

        	// Any exception from building the cursor or registering the URI is logged and becomes
        	// a null result rather than reaching the caller.
        	try{
              Cursor c = new DuxCursor(uri,this);
              c.setNotificationUri(getContext().getContentResolver(), uri);
              return c;
        	
            }catch (Exception e) {
                Log.v("DuxProvider","DuxProvider::query:" + e.toString());
                Log.v("DuxProvider","DuxProvider::query returning null");
                return null;
            }
    }

    // Updating is not supported
    public final int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        throw new SQLException("Not supported");
    }

}
