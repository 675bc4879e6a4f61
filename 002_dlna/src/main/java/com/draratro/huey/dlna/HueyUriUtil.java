package com.draratro.huey.dlna;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the HTTP Uri under which the local media server exposes a file. The int constants below
 * are the mediaType values the lookups accept.
 */
public class HueyUriUtil {
	public static final int VIDEO = 1;
	public static final int MUSIC = 2;
	public static final int PHOTO = 3;

	private static final String TAG = "Huey";

	/**
	 * Get the Uri of local media contents
	 * 
	 * @param ipAddress an IP address of local host
	 * @param port a listen port of media server
	 * @param data a file path
	 * @param mimeType a mime type
	 * 
	 * @return Uri of local media contents
	 */
	public static Uri getLocalUri(String ipAddress, int port, String data,
			String mimeType) {
		// Every argument is required. A null or empty string, or a port of zero or less, throws
		// IllegalArgumentException.
		if (ipAddress == null || ipAddress.length() == 0) {
			throw new IllegalArgumentException(
					"ipAddress is null or empty string");
		}
		if (port <= 0) {
			throw new IllegalArgumentException("port must be > 0");
		}
		if (data == null || data.length() == 0) {
			throw new IllegalArgumentException("data is null or empty string");
		}
		if (mimeType == null || mimeType.length() == 0) {
			throw new IllegalArgumentException(
					"mimeType is null or empty string");
		}

		String src = "http://" + ipAddress + ":" + port + data + "?" + "!!";
		src += "http-get" + ":" + mimeType;
		src += "!!!!!";

		// Uri.encode also escapes ":", "/" and "?". The whole string is therefore carried as one
		// encoded value rather than split into scheme, host and path.
		Uri uri = Uri.parse(Uri.encode(src));

		return uri;
	}

	/**
	 * Get the Uri of local media contents
	 * 
	 * @param context
	 * @param ipAddress an IP address of local host
	 * @param port a listen port of media server
	 * @param mediaId an media id (_id)
	 * @param mediaType a media type
	 * 
	 * @return Uri of local media contents
	 */
	public static Uri getLocalUri(Context context, String ipAddress, int port,
			int mediaType, int mediaId) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		if (ipAddress == null || ipAddress.length() == 0) {
			throw new IllegalArgumentException(
					"ipAddress is null or empty string");
		}
		if (port <= 0) {
			throw new IllegalArgumentException("port must be > 0");
		}

		Uri uri = null;
		Uri content_uri = null;
		String[] projection = new String[3];
		String selection = null;

		// Case labels 1, 2 and 3 are the VIDEO, MUSIC and PHOTO constants. Any other value logs a
		// warning and returns null.
		switch (mediaType) {
		case 1:
			content_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			projection[0] = MediaStore.Video.Media._ID;
			projection[1] = MediaStore.Video.Media.DATA;
			projection[2] = MediaStore.Video.Media.MIME_TYPE;
			selection = MediaStore.Video.Media._ID;
			break;
		case 2:
			content_uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			projection[0] = MediaStore.Audio.Media._ID;
			projection[1] = MediaStore.Audio.Media.DATA;
			projection[2] = MediaStore.Audio.Media.MIME_TYPE;
			selection = MediaStore.Audio.Media._ID;
			break;
		case 3:
			content_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			projection[0] = MediaStore.Images.Media._ID;
			projection[1] = MediaStore.Images.Media.DATA;
			projection[2] = MediaStore.Images.Media.MIME_TYPE;
			selection = MediaStore.Images.Media._ID;
			break;
		default:
			Log.w(TAG, "Unknown mediaType:" + mediaType);
			return uri;
		}
		// mediaId is an int, so it can be concatenated without quoting. For example, 42 gives "_id
		// = 42".
		selection += " = " + mediaId;

		Cursor c = context.getContentResolver().query(content_uri, projection,
				selection, null, null);
		// Only the first row is used. Columns 1 and 2 are DATA and MIME_TYPE, following the
		// projection order above.
		if (c.moveToFirst()) {
			String data = c.getString(1);
			String mimeType = c.getString(2);
			c.close();
			// An empty or null path or MIME type in the row makes this call throw
			// IllegalArgumentException.
			uri = getLocalUri(ipAddress, port, data, mimeType);
		} else {
			Log.w(TAG, "no content");
			c.close();
		}

		return uri;
	}

	/**
	 * Get the Uri of local media contents
	 * 
	 * @param context
	 * @param ipAddress an IP address of local host
	 * @param port a listen port of media server
	 * @param mediaType a media type
	 * @param filepath a path of media contents
	 * 
	 * @return Uri of local media contents
	 */
	public static Uri getLocalUri(Context context, String ipAddress, int port,
			int mediaType, String filepath) {
		// A null filepath returns null before context, ipAddress and port are checked, so those
		// are not validated on this path.
		if (filepath == null)
			return null;

		Uri uri = null;
		String[] selectionArgs = { ""} ;

		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		if (ipAddress == null || ipAddress.length() == 0) {
			throw new IllegalArgumentException(
					"ipAddress is null or empty string");
		}
		if (port <= 0) {
			throw new IllegalArgumentException("port must be > 0");
		}

		Uri content_uri = null;
		String[] projection = new String[3];
		String selection = null;

		switch (mediaType) {
		case 1:
			content_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			projection[0] = MediaStore.Video.Media._ID;
			projection[1] = MediaStore.Video.Media.DATA;
			projection[2] = MediaStore.Video.Media.MIME_TYPE;
			selection = MediaStore.Video.Media.DATA;
			break;
		case 2:
			content_uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			projection[0] = MediaStore.Audio.Media._ID;
			projection[1] = MediaStore.Audio.Media.DATA;
			projection[2] = MediaStore.Audio.Media.MIME_TYPE;
			selection = MediaStore.Audio.Media.DATA;
			break;
		case 3:
			content_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			projection[0] = MediaStore.Images.Media._ID;
			projection[1] = MediaStore.Images.Media.DATA;
			projection[2] = MediaStore.Images.Media.MIME_TYPE;
			selection = MediaStore.Images.Media.DATA;
			break;
		default:
			Log.w(TAG, "Unknown mediaType:" + mediaType);
			return uri;
		}
		// The path goes in as a bound argument rather than being concatenated, so quotes or other
		// SQL characters in it cannot alter the query.
		selection += " = ?";
		selectionArgs[0] = filepath;

		Cursor c = context.getContentResolver().query(content_uri, projection,
				selection, selectionArgs, null);
		if (c.moveToFirst()) {
			String data = c.getString(1);
			String mimeType = c.getString(2);
			c.close();
			uri = getLocalUri(ipAddress, port, data, mimeType);
		} else {
			Log.w(TAG, "no content");
			c.close();
		}

		return uri;
	}
}
