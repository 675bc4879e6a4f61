package com.draratro.huey.dlna;

import android.net.Uri;

import java.net.URLEncoder;

/**
 * Handling URL and Query related information in DuxProvider
 */
public class DuxProviderStore {
    public static final String AUTHORITY = "com.draratro.huey.dlna.dux";
    public static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    public static Uri getObjectUri( String udn, String id) {
        if ( udn == null || udn.length() == 0 ) {
            throw new IllegalArgumentException( "udn is null or empty string" );
        }
        if ( id == null || id.length() == 0 ) {
            throw new IllegalArgumentException( "id is null or empty string" );
        }

        // Only the id is URL-encoded, so an id "0/1" becomes the single segment "0%2F1", while the
        // udn is inserted as given.
        return Uri.parse( CONTENT_AUTHORITY_SLASH + udn + "/" + URLEncoder.encode(id) );
    }
    // Suppress default constructor for noninstantiability
    protected DuxProviderStore() {}
}
