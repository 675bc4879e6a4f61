/*
 * Builds HTTP URIs that carry a protocol info string in their query, and extracts that string back
 * out. Two overloads look a media item up in the external MediaStore, one by row id and one by
 * file path, read its path and MIME type, and pass both to the string-based getLocalUri, which
 * assembles and encodes the URI. getProtocolInfoFromUri decodes such a URI and returns the
 * protocol info part.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

public class HueyUriUtil {
    // TAG
    private static final String TAG = "Huey";

    private static final String PROTOCOLINFO_HEADER = "http-get:";

    /**
     * Media type codes accepted by the MediaStore overloads; any other value makes them log a
     * warning and return null.
     */
    public static final int VIDEO = 1;
    public static final int MUSIC = 2;
    public static final int PHOTO = 3;

    public static Uri getLocalUri(String ipAddress, int port, String data, String mimeType) {
        if(ipAddress == null || ipAddress.length() == 0) {
            throw new IllegalArgumentException("ipAddress is null or empty string");
        }
        if(port <= 0) {
            throw new IllegalArgumentException("port must be > 0");
        }
        if(data == null || data.length() == 0) {
            throw new IllegalArgumentException("data is null or empty string");
        }
        if(mimeType == null || mimeType.length() == 0) {
            throw new IllegalArgumentException("mimeType is null or empty string");
        }

        String uriStr = null;

        // URI(Basic Part)
        uriStr = "http://" + ipAddress + ":" + port + data + "?" + "!!";

        // URI(Query Part) - ProtocolInfo
        uriStr += PROTOCOLINFO_HEADER + mimeType;
        uriStr += "!!!!!";

        // Uri.encode escapes the whole string, including ':', '/' and '?', and leaves '!' as it
        // is, so readers must decode before splitting, as getProtocolInfoFromUri does.
        Uri uri = Uri.parse(Uri.encode(uriStr));
        return uri;
    }

    public static Uri getLocalUri(Context context, String ipAddress, int port, int mediaType, int mediaId) {
        if(context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if(ipAddress == null || ipAddress.length() == 0) {
            throw new IllegalArgumentException("ipAddress is null or empty string");
        }
        if(port <= 0) {
            throw new IllegalArgumentException("port must be > 0");
        }

        Uri contentUri = null;
        String []projection = null;
        String selection = null;

        // Each branch picks a table and a projection whose columns 1 and 2 are the file path and
        // the MIME type, which are the columns the cursor reads below; selection starts as the id
        // column name.
        switch(mediaType) {
        case VIDEO:
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {  BaseColumns._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE};
            selection = MediaStore.Video.Media._ID;
            break;
        case MUSIC:
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {  BaseColumns._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE};
            selection = MediaStore.Audio.Media._ID;
            break;
        case PHOTO:
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {  BaseColumns._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
            selection = MediaStore.Images.Media._ID;
            break;
        default:
            Log.w(TAG, "Unknown mediaType:" + mediaType);
            return null;
        }
        // The id is concatenated into the clause, so mediaId 42 gives "_id = 42"; when no row
        // matches, the method returns null instead of throwing.
        selection = selection + " = " + mediaId;
        Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, null, null);
        if(!cursor.moveToFirst()) {
            Log.w(TAG, "no content");
            cursor.close();
            return null;
        }
        String data = cursor.getString(1);
        String mimeType = cursor.getString(2);
        cursor.close();

        return getLocalUri(ipAddress, port, data, mimeType);
    }

    public static Uri getLocalUri(Context context, String ipAddress, int port, int mediaType, String filepath) {
        // A null path returns null before the other arguments are checked, so a null context or a
        // bad port goes unreported in that case.
        if(filepath == null) {
            return null;
        }
        String []selectionArgs = { "" };
        if(context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if(ipAddress == null || ipAddress.length() == 0) {
            throw new IllegalArgumentException("ipAddress is null or empty string");
        }
        if(port <= 0) {
            throw new IllegalArgumentException("port must be > 0");
        }

        Uri contentUri = null;
        String []projection = null;
        String selection = null;

        switch(mediaType) {
        case VIDEO:
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {  BaseColumns._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE};
            selection = MediaStore.Video.Media.DATA;
            break;
        case MUSIC:
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {  BaseColumns._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE};
            selection = MediaStore.Audio.Media.DATA;
            break;
        case PHOTO:
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {  BaseColumns._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
            selection = MediaStore.Images.Media.DATA;
            break;
        default:
            Log.w(TAG, "Unknown mediaType:" + mediaType);
            return null;
        }
        // The path is bound through a placeholder instead of being concatenated, so quotes in the
        // path are matched literally.
        selection = selection + " = ?";
        selectionArgs[0] = filepath;
        Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
        if(!cursor.moveToFirst()) {
            Log.w(TAG, "no content");
            cursor.close();
            return null;
        }
        String data = cursor.getString(1);
        String mimeType = cursor.getString(2);
        cursor.close();

        return getLocalUri(ipAddress, port, data, mimeType);
    }

    public static String getProtocolInfoFromUri(String uriString) {
        String ret = null;

        if(uriString == null) {
            return null;
        }
        String decodedUri = Uri.decode(uriString);
        if(decodedUri == null) {
            return null;
        }
        // The decoded URI must contain exactly one '?'; a path or query with a second '?' splits
        // into three parts and the method returns null.
        String [] uriParts = decodedUri.split("\\?");
        if(uriParts == null || uriParts.length != 2) {
            return null;
        }
        String queryString = uriParts[1];
        if(queryString == null) {
            return null;
        }
        // When the header is missing, startPos is -1 and indexOf searches from the start, so the
        // startPos check below is what rejects that case.
        int startPos = queryString.indexOf(PROTOCOLINFO_HEADER);
        int endPos = queryString.indexOf('!', startPos);

        if(startPos < 0 || endPos < 0 || endPos < startPos) {
            return null;
        }
        // The result keeps the header and stops at the first '!' after it, so the query
        // "!!http-get:video/mp4!!!!!" yields "http-get:video/mp4".
        ret = queryString.substring(startPos, endPos);
        return ret;
    }
}
