package com.draratro.huey.dlna;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

/**
 * Content provider exposing DLNA CDS objects.
 */
public class DlnaCds extends ContentProvider {

    /**
     * Create the DLNA CDS
     * 
     * @return Always true
     */
    @Override
    public final boolean onCreate() {
        // Nothing is set up here. Each query builds its own CdsCursor, so returning true does not
        // mean any DLNA state is ready.
        return true;
    }

    /**
     * Query the DLNA CDS
     * @see android.content.ContentProvider#query(Uri, String[], String, String[], String)
     * 
     * @param uri Target uri
     * @param projection Specify which columns to return
     * @param where Where sqlstring
     * @param selectionArgs Selection arguments
     * @param orderBy Order by
     * @return Cursor, or null if the query failed
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String where,
            String[] selectionArgs,
            String orderBy) {
        try {
            // The provider passes itself to the cursor.
            Cursor cursor = new CdsCursor(uri, projection, where, selectionArgs, orderBy, this);
            // Registering the query uri lets a ContentResolver notifyChange on that uri reach
            // observers of this cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        } catch (Exception e) {
            // Any failure while building the cursor is reported as a null result.
            return null;
        }
    }

    /**
     * Returns MIME type
     * 
     * @param uri Uri
     * @return MIME type
     */
    @Override
    public final String getType(Uri uri) {
        // Metadata is checked before search. A uri that ends in /metadata or sets the metadata
        // option is typed as metadata even if it also asks for search. Anything else is a plain
        // object.
        if (uri.getPath().endsWith("/metadata")
                || DlnaCdsStore.getOptionBoolean(uri, DlnaCdsStore.OPTION_METADATA)) {
            return DlnaCdsStore.TYPE_METADATA;
        } else if (uri.getPath().endsWith("/search")
                || DlnaCdsStore.getOptionBoolean(uri, DlnaCdsStore.OPTION_SEARCH)) {
            return DlnaCdsStore.TYPE_SEARCH;
        } else {
            return DlnaCdsStore.TYPE_OBJECT;
        }
    }

    /**
     * Delete not supported
     * 
     * @param uri Uri
     * @param where Where sqlstring
     * @param args Selection arguments
     * @return Delete not supported
     */
    @Override
    public final int delete(Uri uri, String where, String[] args) {
        // android.database.SQLException is unchecked, so callers get a runtime exception instead
        // of a count of 0. The provider is read-only.
        throw new SQLException("Not supported");
    }

    /**
     * Insert not supported
     * 
     * @param uri Uri
     * @param values Contentvalues
     * @return Insert not supported
     */
    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        // Insert follows the same read-only rule as delete.
        throw new SQLException("Not supported");
    }

    /**
     * Update not supported
     * 
     * @param uri Uri
     * @param values Contentvalues
     * @param where Where sqlstring
     * @param args Selection arguments
     * @return Update not supported
     */
    @Override
    public final int update(Uri uri, ContentValues values, String where, String[] args) {
        throw new SQLException("Not supported");
    }
}
