package com.draratro.huey.dlna.util;

import android.database.Cursor;

import com.draratro.huey.dlna.DlnaCdsStore;
import com.draratro.huey.dlna.Log;

/*
 * ResColumn and AlbumArtUriColumn content management class
 */
public class DlnaProtocolInfoUtil {

    private static final String TAG = "DlnaProtocolInfo";

    /*
     * Constants
     */
    private static final String HTTP_GET = "http-get";
    private static final String MM_PN_PARAM = "DLNA.ORG_PN";
    private static final String PROTOCOL_INFO = "@protocolInfo";
    private static final String ALBUM_ART = "upnp:albumArtURI";
    
    /*
     * Methods
     */

    /**
     * Extract transportProtocol
     * @param protocolInfo String of protocolInfo(Within the content database)
     * @return transportProtocol(http-get, http-put, or rtsp)
     */
    protected static String getTransportProtocol(String protocolInfo) {
        // Fields are colon separated, e.g. "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3" gives
        // "http-get". A null argument throws NullPointerException.
        String[] ret = protocolInfo.split(":");
        // An empty string still yields one empty element. Input made only of colons yields an
        // empty array.
        if (ret.length < 1) {
            return null;
        }
        return ret[0];
    }
    
    /**
     * Extract mime type
     * @param protocolInfo String of protocolInfo(Within the content database)
     * @return mime type(audio/pcm, image/jpeg, video/mp4, etc)
     */
    protected static String getMimeType(String protocolInfo) {
        String[] ret = protocolInfo.split(":");
        // The mime type is the third field. Input with fewer than three fields returns null.
        if (ret.length < 3) {
            return null;
        }
        return ret[2];
    }
    
    /**
     * Extract additional info in protocolInfo
     * e.g. "DLNA.ORG_PN=LPCM;DLNA.ORG_OP=01;DLNA.ORG_PS=1;DLNA.ORG_CI=0
     * @param protocolInfo String of protocolInfo(Within the content database)
     * @return extra
     */
    protected static String getMediaFormatProfile(String protocolInfo) {
        // Every colon splits the string, so for "a:b:c:d:e" only "d" is returned.
        String[] ret = protocolInfo.split(":");
        if (ret.length < 4) {
            return null;
        }
        return ret[3];
    }
    
    /**
     * Extract media format profile from the string
     * e.g. "DLNA.ORG_PN=LPCM;DLNA.ORG_OP=01;DLNA.ORG_PS=1;DLNA.ORG_CI=0" -> "LPCM"
     * @param mediaFormatProfile Should be the return value of getMediaFormatProfile()
     * @return Media format profile
     */
    protected static String getMediaFormatProfileId(String mediaFormatProfile) {
        if (mediaFormatProfile == null) {
            return null;
        }
        
        // Example: "DLNA.ORG_PN=LPCM;DLNA.ORG_OP=01" returns "LPCM". The key is matched ignoring
        // case and the first match wins.
        String[] tempStr = mediaFormatProfile.split(";");
        for (int i = 0; i < tempStr.length; i++) {
            String profile[] = tempStr[i].split("=");
            // Pieces without exactly one "=" are skipped, such as "X" or "a=b=c".
            if ((profile.length == 2)
                && (profile[0].equalsIgnoreCase(MM_PN_PARAM))) {
                return profile[1];
            }
        }
        return null;
    }
    
    /**
     * Determine if the transportProtocol is supported by this DMR
     * @param transportProtocol Could be http-get, http-put, or rtsp
     * @return Return TRUE when the 'transport protocol' is supported or otherwise FALSE
     */
    protected static boolean isSupportedTransportProtocol(String transportProtocol) {
        // The comparison ignores case, so "HTTP-GET" is accepted. A null argument throws.
        if (transportProtocol.equalsIgnoreCase(HTTP_GET)) {
            return true;
        }
        return false;
    }
    
    /**
     * Get the resource column name
     * @param index Which index of the resource column to get its name
     * @return Name of the resource column
     */
    protected static String getResColumnName(int index) {
        Log.d(TAG, "getResColumnName()");
        if (index < 0) {
            return null;
        }
        String colName;
        // Index 0 is the bare column name. Index 2 gives RES + "-2".
        if (index == 0) {
            colName = DlnaCdsStore.RES;
            Log.d(TAG, "DlnaCdsStore.RES::" + DlnaCdsStore.RES);
        } else {
            colName = DlnaCdsStore.RES + "-" + index;
            Log.d(TAG, "DlnaCdsStore.RES::" + DlnaCdsStore.RES + "-" + index);
        }
        return colName;
    }
    
    /**
     * Get the albumArtUri column name
     * @param index Which index of the albumArtUri column to get its name
     * @return Name of the albumArtUri column
     */
    protected static String getAlbumArtUriColumnName(int index) {
        Log.d(TAG, "getAlbumArtURI()");
        if (index < 0) {
            return null;
        }
        String colName;
        // This follows the same naming rule as the resource columns: ALBUM_ART, then ALBUM_ART +
        // "-1", and so on.
        if (index == 0) {
            colName = DlnaCdsStore.ALBUM_ART;
            Log.d(TAG, "DlnaCdsStore.ALBUM_ART::" + DlnaCdsStore.ALBUM_ART);
        } else {
            colName = DlnaCdsStore.ALBUM_ART + "-" + index;
            Log.d(TAG, "DlnaCdsStore.ALBUM_ART::" + DlnaCdsStore.ALBUM_ART + "-" + index);
        }
        return colName;
    }
    
    /**
     * Get total number of resource columns
     * @param cursor Cross the resource columns to determine its total number
     * @return Value of the total number of resource columns
     */
    protected static int getResCount(Cursor cursor) {
        // The cursor must already be positioned on a row, because isNull below reads the current
        // row.
        if (cursor.getCount() == 0) {
            return 0;
        }
        int count = 0;
        // Counting stops at the first missing or null column. For example, with res and res-1
        // filled and res-2 null, the result is 2 even if res-3 exists.
        while (true) {
            String resColumnName = getResColumnName(count);
            // Resource columns are probed through their "@protocolInfo" companion column, not the
            // res column itself.
            String protocolInfoColumnName = resColumnName + PROTOCOL_INFO;
            int idxRes = cursor.getColumnIndex(protocolInfoColumnName);
            if (idxRes < 0) {
                break;
            }
            if (cursor.isNull(idxRes)) {
                break;
            }
            count++;
        }
        return count;
    }
    
    /**
     * Get total number of albumArtUri columns
     * @param cursor Cross the albumArtUri columns to determine its total number
     * @return Value of the total number of albumArtUri columns
     */
    protected static int getAlbumArtUriCount(Cursor cursor) {
        if (cursor.getCount() == 0) {
            return 0;
        }
        int count = 0;
        while (true) {
            // Unlike getResCount, this probes the albumArtURI column directly.
            String colName = getAlbumArtUriColumnName(count);
            int idx = cursor.getColumnIndex(colName);
            if (idx < 0) {
                break;
            }
            if (cursor.isNull(idx)) {
                break;
            }
            count++;
        }
        return count;
    }
}
