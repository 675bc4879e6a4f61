/*
 * Picks which of a DLNA item's resources to play, and which image to show as its thumbnail, from
 * the per-resource columns of the cursor's current row. The constructor stores the region mask and
 * format switches and then runs selectMediaResIndex once. That method reads each resource's URI,
 * duration, protocol info, resolution and MPF count into a temporary Res array and settles one
 * media category for the whole item. It then hands off to a category-specific scorer (photo, MPO
 * photo, music, WMA music, video or WMV video), which writes format fields into the resources it
 * matches and returns the best index. Most scorers add a profile-match weight, a bonus that
 * favours earlier resources, a bonus for original (DLNA.ORG_CI 0) resources, and a resolution
 * bonus around 1920x1080, with the static tables deciding which profile names and MIME/extension
 * pairs count. The chosen resource's data is copied into result fields and the array is dropped,
 * so every getter reports what was fixed at construction.
 */
package com.draratro.huey.dlna.util;

import android.database.Cursor;

import com.draratro.huey.dlna.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class that selects the proper resource (video, audio, photo) of a DLNA item from the
 * resources held by a cursor.
 */
public class ResSelectionUtil {
    private static final String TAG = "ResSelectionUtil";

    /**
     * Read only while the constructor runs; every column lookup goes to the cursor's current row,
     * so the caller must position the cursor on the item's row before constructing.
     */
    private Cursor mCursor;
    /**
     * Selection results, filled at the end of selectMediaResIndex only when a resource index is
     * chosen; otherwise they keep the null values set in the constructor, and the getters return
     * those.
     */
    private String mSelectedRes;
    private String mSelectedProtocolInfo;
    /**
     * Duration string of the chosen resource or, when that resource has no duration value, the one
     * read from resource 0's duration column.
     */
    private String mDuration;
    private String mDate;
    private String mTitle;
    /**
     * Thumbnail URI; it is first set from selectThumbIndex and then replaced by selectedThumbnail,
     * which can return null, so its final value follows selectedThumbnail's ranking whenever a
     * resource was chosen.
     */
    private String mSelectedThumbnailRes;

    /**
     * Region bit mask ANDed with each table row's mRegion; a row takes part only when the result
     * is nonzero. For example, REGION_JP (0x02) matches REGION_WW rows (0x02 & 0x0F = 0x02) and
     * REGION_JP rows, but not REGION_US rows (0x02 & 0x04 = 0).
     */
    private int mCurrentRegion;
    private String mMediaFormat;
    private String mMimeType;
    private String mResolution;

    /**
     * Switches that add extra MIME type and file-extension pairs to the video selectors and to
     * getVideoCodecFormat; with both false, those formats get no codec format from those steps.
     */
    private boolean mIsRmvb;
    private boolean mIsXvid;
    /**
     * Derived from the chosen resource's DLNA.ORG_OP and DLNA.ORG_FLAGS values and from its MIME
     * type or profile name; all three stay false when nothing is chosen.
     */
    private boolean mIsResTimeSeekable;
    private boolean mIsResPausable;
    private boolean mIsResEncrypted;
    /**
     * Consulted only by selectMusicResIndex, where a false value makes any resource whose
     * DLNA.ORG_PN is AAC_ISO_320 score zero.
     */
    private boolean mIsMSorSonyDeviceFlag;

    /**
     * Set while rows are read when any photo resource reports two or more MPF entries; it routes
     * PHOTO items to selectPhotoResIndex_MPO, which clears it again.
     */
    private boolean mIsMPOResPresent = false;
    /**
     * Working record per resource, indexed like the cursor's res columns. It exists only during
     * selectMediaResIndex and is set to null at its end, so every private helper that indexes it
     * may only run from inside that method.
     */
    private Res[] res;

    /**
     * Suffixes appended to the per-resource column name from
     * DlnaProtocolInfoUtil.getResColumnName(i), for example getResColumnName(i) + DURATION for a
     * resource's duration; DATE and TITLE are looked up as whole column names instead.
     */
    static final String PROTOCOL_INFO = "@protocolInfo";
    static final String RESOLUTION = "@resolution";
    static final String MPFENTRIES = "@av:mpfEntries";
    static final String DURATION = "@duration";
    static final String DATE = "dc:date";
    static final String TITLE = "dc:title";
    static final String ALBUM_ART = "upnp:albumArtURI";
    /**
     * Suffix appended to an album-art column name from getAlbumArtUriColumnName(i), so that
     * selectedThumbnail can read that image's DLNA profile id.
     */
    static final String PROFILE_ID = "@dlna:profileID";

    /**
     * Sentinel meaning no index. MPOPriority.DLNARES_MPOPRIORITY_INVALID carries the same -1,
     * which is why selectPhotoResIndex_MPO compares an index with that enum's value.
     */
    static final int MEDIA_PROFILE_INVALID_INDEX = -1;
    /**
     * Region bits: REGION_WW is 0x01 | 0x02 | 0x04 | 0x08, so a worldwide row matches any
     * mCurrentRegion that has at least one of the four single-region bits set, while a REGION_JP
     * or REGION_US row needs that exact bit.
     */
    static final int REGION_WW = 0x0F;
    static final int REGION_EU = 0x01;
    static final int REGION_JP = 0x02;
    static final int REGION_US = 0x04;
    static final int REGION_BR = 0x08;

    /**
     * Meta name stored in Res.mMetaName for normal resources; thumbnail resources get
     * META_THUMBNAIL_FORMAT instead.
     */
    static final String META_FORMAT = "format";
    /**
     * Keys looked for among the ';'-separated key=value pairs of a resource's content features;
     * each matching value is copied into the matching Res field while rows are read.
     */
    static final String MINT_PI_4TH_NAME_DLNA_PN = "DLNA.ORG_PN";
    static final String MINT_PI_4TH_NAME_SONY_PN = "SONY.COM_PN";
    static final String MINT_PI_4TH_NAME_ARIB_JP_PN = "ARIB.OR.JP_PN";
    static final String MINT_PI_4TH_NAME_DLNA_CI = "DLNA.ORG_CI";
    static final String MINT_PI_4TH_NAME_DLNA_FLAGS = "DLNA.ORG_FLAGS";
    static final String MINT_PI_4TH_NAME_DLNA_OP = "DLNA.ORG_OP";

    /**
     * Match weights. The single-score selectors add HIGH (200) per match. The two-tier WMA and WMV
     * selectors put HIGH into scoreA and MEDIUM (100) into scoreB, and any positive scoreA beats
     * every scoreB.
     */
    static final int DLNA_CONTENT_HIGH_PRIORITY = 200;
    static final int DLNA_CONTENT_MEDIUM_PRIORITY = 100;
    /**
     * Upper bound on width and height. The photo, MPO and video scorers all use it, so a
     * resolution above 16384 in either direction is penalised or, for MPO, skipped.
     */
    static final int DLNA_JPEG_LRG_MAX_IMAGE_WIDTH = 16384;
    static final int DLNA_JPEG_LRG_MAX_IMAGE_HEIGHT = 16384;
    /**
     * Keys of the map returned by getVideoCodecFormat: CODEC_FORMAT holds a String and PRIORITY an
     * Integer.
     */
    static final String CODEC_FORMAT = "CODEC_FORMAT";
    static final String PRIORITY = "PRIORITY";

    /**
     * Bonus for resources whose DLNA.ORG_CI is 0 or absent, and it outweighs position. In
     * selectVideoResIndex an original resource at index 3 scores 200 + 970 + 1000 = 2170, ahead of
     * a converted one at index 0 with 200 + 1000 = 1200.
     */
    static final int SCORE_ORIGINAL = 1000;

    /**
     * Codec format names that the selectors write to Res.mCodecFormat and that getMediaFormat
     * returns.
     */
    static final String META_FORMAT_VIDEO_MPEG1 = "MPEG1";
    static final String META_FORMAT_VIDEO_MPEG2 = "MPEG2";
    static final String META_FORMAT_VIDEO_MPEG_PS = "MPEG_PS";
    static final String META_FORMAT_VIDEO_MPEG2_PS = "MPEG2_PS";
    static final String META_FORMAT_VIDEO_MPEG2_TS = "MPEG2_TS";
    static final String META_FORMAT_VIDEO_MPEG2_TTS = "MPEG2_TTS";
    static final String META_FORMAT_VIDEO_MPEG2_TTS_ARIB = "MPEG2_TTS_ARIB";
    static final String META_FORMAT_VIDEO_MPEG4 = "MPEG4";
    static final String META_FORMAT_VIDEO_AVC_BASE = "AVC_Base";
    static final String META_FORMAT_VIDEO_AVC_EXT = "AVC_Ext";
    static final String META_FORMAT_VIDEO_AVC_MAIN = "AVC_Main";
    static final String META_FORMAT_VIDEO_AVC_TS = "AVC_TS";
    static final String META_FORMAT_VIDEO_AVC_TTS = "AVC_TTS";
    static final String META_FORMAT_VIDEO_AVC_TTS_ARIB = "AVC_TTS_ARIB";
    static final String META_FORMAT_VIDEO_AVC_TTS_CP_ARIB = "AVC_TTS_CP_ARIB";
    static final String META_FORMAT_VIDEO_MJPEG = "MJPEG";
    static final String META_FORMAT_VIDEO_MJPEG2000 = "MJ2K";
    static final String META_FORMAT_VIDEO_WMV = "WMV";
    static final String META_FORMAT_VIDEO_DIVX = "DivX";
    static final String META_FORMAT_VIDEO_XVID = "Xvid";
    static final String META_FORMAT_VIDEO_SVR_AVC_MAIN = "SVR_AVC_Main";
    static final String META_FORMAT_VIDEO_SVR_MPEG2_TS_AVC_BASE = "SVR_MPEG2_TS_AVC_Base";
    static final String META_FORMAT_VIDEO_MPEG4_SIMPLE = "MPEG4_Simple";
    static final String META_FORMAT_VIDEO_AVI = "AVI";
    static final String META_FORMAT_VIDEO_3GPP = "3GPP";
    static final String META_FORMAT_VIDEO_MOV = "MOV";
    static final String META_FORMAT_VIDEO_MKV = "MKV";
    static final String META_FORMAT_VIDEO_RMVB = "RMVB";
    static final String META_FORMAT_VIDEO_WEBM = "WebM";
    static final String META_FORMAT_VIDEO_M3U8 = "M3U8";

    /**
     * Codec formats that selectMusicResIndex assigns from the MIME type alone when no table
     * profile matched.
     */
    static final String META_FORMAT_AUDIO_MPEG4 = "AUDIO_MPEG4";
    static final String META_FORMAT_AUDIO_3GPP = "AUDIO_3GPP";

    // DLNA Image Items
    static final String UPNP_DLNA_PN_JPEG_SM = "JPEG_SM"; // JPEG small
    static final String UPNP_DLNA_PN_JPEG_MED = "JPEG_MED"; // JPEG medium
    static final String UPNP_DLNA_PN_JPEG_LRG = "JPEG_LRG"; // JPEG large
    static final String UPNP_DLNA_PN_JPEG_TN = "JPEG_TN"; // JPEG thumbnail

    // DLNA Audio Items
    static final String UPNP_DLNA_PN_LPCM = "LPCM"; // LPCM (raw audio)
    static final String UPNP_DLNA_PN_MP3 = "MP3"; // MP3
    static final String UPNP_DLNA_PN_WMABASE = "WMABASE"; // Windows Media Audio Base Profile
    static final String UPNP_DLNA_PN_WMAFULL = "WMAFULL"; // Windows Media Audio Full Profile

    // MIME types
    static final String MINT_MIME_TYPE_APP_X_DTCP1 = "application/x-dtcp1";

    /**
     * The MIME strings below are compared with equals, so case and any parameters must match
     * exactly. The exception is selectMediaCategory, where MimeType compares only the type and
     * subtype.
     */
    static final String MINT_MIME_TYPE_VIDEO_TTS = "video/vnd.dlna.mpeg-tts";
    static final String MINT_MIME_TYPE_VIDEO_MPEG = "video/mpeg";
    static final String MINT_MIME_TYPE_APP_MPEG_OCTET_STREAM = "application/octet-stream;CONTENTFORMAT=\"video/mpeg\"";
    static final String MINT_MIME_TYPE_APP_TTS_OCTET_STREAM = "application/octet-stream;CONTENTFORMAT=\"video/vnd.dlna.mpeg-tts\"";
    static final String MINT_MIME_TYPE_APP_MPEG_DTCP1 = "application/x-dtcp1;CONTENTFORMAT=\"video/vnd.dlna.mpeg-tts\"";
    static final String MINT_MIME_TYPE_APP_X_ARIB_CP = "application/X-arib-cp";
    static final String MINT_MIME_TYPE_VIDEO_MP2T_MPHL = "video/x-mp2t-mphl-188";
    static final String MINT_MIME_TYPE_VIDEO_MP4 = "video/mp4";

    static final String MINT_MIME_TYPE_MSVIDEO = "video/x-msvideo";
    static final String MINT_MIME_TYPE_X_MSVIDEO = "video/x-ms-video";
    static final String MINT_MIME_TYPE_VIDEO_X_DIVX = "video/x-divx";
    static final String MINT_MIME_TYPE_VIDEO_DIVX = "video/divx";
    static final String MINT_MIME_TYPE_VIDEO_AVI = "video/avi";

    static final String MINT_MIME_TYPE_VIDEO_WMV = "video/x-ms-wmv";
    static final String MINT_MIME_TYPE_VIDEO_ASF = "video/x-ms-asf";
    static final String MINT_MIME_TYPE_VIDEO_3GPP = "video/3gpp";
    static final String MINT_MIME_TYPE_VIDEO_3GPP2 = "video/3gpp2";
    static final String MINT_MIME_TYPE_VIDEO_MKV = "video/x-mkv";
    static final String MINT_MIME_TYPE_VIDEO_MATROSKA = "video/x-matroska";
    static final String MINT_MIME_TYPE_VIDEO_WEBM = "video/webm";
    static final String MINT_MIME_TYPE_VIDEO_MOV = "video/quicktime";
    /**
     * This is plain application/octet-stream, so selectMediaCategory classes every
     * application/octet-stream resource as VIDEO. With mIsRmvb set, the video selectors and
     * getVideoCodecFormat accept it as RMVB only with an rmvb or rm extension.
     */
    static final String MINT_MIME_TYPE_VIDEO_RMVB = "application/octet-stream";
    static final String MINT_MIME_TYPE_VIDEO_RMVB_XPN = "video/x-pn-realmedia";
    static final String MINT_MIME_TYPE_VIDEO_RMVB_VND = "application/vnd.rn-realmedia-vbr";
    static final String MINT_MIME_TYPE_VIDEO_RMVB_VNRM = "application/vnd.rn-realmedia";
    static final String MINT_MIME_TYPE_VIDEO_RMVB_RV = "video/vnd.rn-realvideo";
    static final String MINT_MIME_TYPE_VIDEO_X_AVI = "video/x-avi";
    static final String MINT_MIME_TYPE_VIDEO_X_XVID = "video/x-xvid";
    static final String MINT_MIME_TYPE_APP_M3U8_MPEGURL = "application/x-mpegURL";
    static final String MINT_MIME_TYPE_APP_M3U8_APPLE_MPEGURL = "application/vnd.apple.mpegURL";

    static final String MINT_MIME_TYPE_MP3 = "audio/mpeg";
    static final String MINT_MIME_TYPE_LPCM = "audio/L16";

    static final String MINT_MIME_TYPE_WMA = "audio/x-ms-wma";
    static final String MINT_MIME_TYPE_AUDIO_MP4 = "audio/mp4";
    static final String MINT_MIME_TYPE_AUDIO_XM4A = "audio/x-m4a";
    static final String MINT_MIME_TYPE_AUDIO_3GPP = "audio/3gpp";
    static final String MINT_MIME_TYPE_AUDIO_3GPP2 = "audio/3gpp2";

    static final String MINT_MIME_TYPE_JPEG = "image/jpeg";

    // File Extension Strings
    static final String MINT_FILE_EXT_IMAGE_JPG = "jpg";
    static final String MINT_FILE_EXT_IMAGE_ARW = "arw";
    static final String MINT_FILE_EXT_AUDIO_LPCM = "lpcm";
    static final String MINT_FILE_EXT_AUDIO_MP3 = "mp3";
    /**
     * The audio 3GPP extensions equal the video ones below. selectMediaCategory tests the audio
     * list first, so a resource classed by extension alone with 3gp or 3g2 becomes MUSIC.
     */
    static final String MINT_FILE_EXT_AUDIO_3GPP = "3gp";
    static final String MINT_FILE_EXT_AUDIO_3GPP2 = "3g2";
    /**
     * selectMusicResIndex refuses 3GPP audio whose extension equals this value, compared
     * case-insensitively.
     */
    static final String MINT_FILE_EXT_AUDIO_3GP = "amr";
    static final String MINT_FILE_EXT_VIDEO_TTS = "tts";
    static final String MINT_FILE_EXT_VIDEO_M2TS = "m2ts";
    static final String MINT_FILE_EXT_VIDEO_MTS = "mts";
    static final String MINT_FILE_EXT_VIDEO_M2T = "m2t";
    static final String MINT_FILE_EXT_VIDEO_TS = "ts";
    static final String MINT_FILE_EXT_VIDEO_VRO = "vro";
    static final String MINT_FILE_EXT_VIDEO_VOB = "vob";
    static final String MINT_FILE_EXT_VIDEO_MPG = "mpg";
    static final String MINT_FILE_EXT_VIDEO_MPE = "mpe";
    static final String MINT_FILE_EXT_VIDEO_MPEG = "mpeg";
    static final String MINT_FILE_EXT_VIDEO_MP4 = "mp4";
    static final String MINT_FILE_EXT_VIDEO_DIVX = "divx";
    static final String MINT_FILE_EXT_VIDEO_AVI = "avi";
    static final String MINT_FILE_EXT_VIDEO_3GPP = "3gp";
    static final String MINT_FILE_EXT_VIDEO_3GPP2 = "3g2";
    static final String MINT_FILE_EXT_VIDEO_MKV = "mkv";
    static final String MINT_FILE_EXT_VIDEO_WEBM = "webm";
    static final String MINT_FILE_EXT_VIDEO_MOV = "mov";
    static final String MINT_FILE_EXT_VIDEO_RMVB = "rmvb";
    static final String MINT_FILE_EXT_VIDEO_RM = "rm";
    static final String MINT_FILE_EXT_VIDEO_RMV = "rmv";
    static final String MINT_FILE_EXT_VIDEO_X_XVID = "xvid";
    static final String MINT_FILE_EXT_VIDEO_M3U8 = "m3u8";

    /**
     * Formats used when the MIME type (and, for MPEG, the extension) shows the container but not
     * the exact profile.
     */
    static final String META_FORMAT_VIDEO_MPEG_UNKNOWN = "MPEG_Unknown";
    static final String META_FORMAT_VIDEO_DIVX_UNKNOWN = "DivX_Unknown";
    static final String META_FORMAT_VIDEO_AVI_UNKNOWN = "AVI_Unknown";
    static final String META_FORMAT_IMAGE_JPEG = "JPEG";
    /**
     * Set by selectPhotoResIndex_MPO on the chosen resource when its MIME type is exactly
     * image/jpeg.
     */
    static final String META_FORMAT_IMAGE_MPO = "MPO";

    // MINT specific audio MetaName Entries
    static final String META_FORMAT_AUDIO_LPCM = "LPCM";
    static final String META_FORMAT_AUDIO_MP3 = "MP3";
    static final String META_FORMAT_AUDIO_WMA = "WMA";

    // MINT specific Entries
    static final String UPNP_DLNA_MIME_TYPE_JPEG = "image/jpeg";

    static final String UPNP_DLNA_MIME_TYPE_LPCM = "audio/L16";
    static final String UPNP_DLNA_MIME_TYPE_MP3 = "audio/mpeg";
    static final String UPNP_DLNA_MIME_TYPE_AUDIO_MP4 = "audio/mp4";
    static final String UPNP_DLNA_MIME_TYPE_AUDIO_XM4A = "audio/x-m4a";
    static final String UPNP_DLNA_MIME_TYPE_AUDIO_3GPP = "audio/3gpp";
    static final String UPNP_DLNA_MIME_TYPE_AUDIO_3GPP2 = "audio/3gpp2";
    static final String UPNP_DLNA_MIME_TYPE_WMA = "audio/x-ms-wma";

    /**
     * Meta name that selectThumbIndex writes into each thumbnail resource it matches, in place of
     * META_FORMAT.
     */
    static final String META_THUMBNAIL_FORMAT = "thumb_format";
    static final String UPNP_DLNA_PN_JPEG_SM_ICO = "JPEG_SM_ICO";
    static final String UPNP_DLNA_PN_JPEG_LRG_ICO = "JPEG_LRG_ICO";
    static final String UPNP_DLNA_PN_PNG_SM_ICO = "PNG_SM_ICO";
    // MINT - specific Audio
    static final String MINT_DLNA_PN_AAC_ISO_320 = "AAC_ISO_320";

    // DLNA specific key/value pairs
    // PN : DLNA.ORG_PN
    // OP : DLNA.ORG_OP
    // PS : DLNA.ORG_PS
    static final String UPNP_DLNA_PN = "DLNA.ORG_PN";
    static final String UPNP_DLNA_OP = "DLNA.ORG_OP";
    static final String UPNP_DLNA_PS = "DLNA.ORG_PS";

    /**
     * Media kind of a single resource and of the whole item; selectMediaCategory produces it per
     * resource, and selectMediaResIndex uses it to pick the scorer.
     */
    public static enum category {
        PHOTO, MUSIC, VIDEO, UNKNOWN
    }

    /**
     * Profile table for video. selectVideoResIndex does not stop at a match: it adds 200 for every
     * row whose name equals the PN stored under the row's key (mDLNAPN, mSONYPN or mARIBPN) and
     * whose region bits meet mCurrentRegion, and keeps the format of the last matching row.
     * selectVideoResIndex_WMV stops at the first match, and selectMediaCategory compares names
     * only. Example: a resource with both mDLNAPN and mSONYPN equal to AVC_TS_HD_24_AC3 gains 400
     * in selectVideoResIndex.
     */
    VideoResProfile[] videResProfile = new VideoResProfile[] {
            // ***** AVC_TS_xxx_* *****

            // 24fps
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "AVC_TS_HD_24_AC3", META_FORMAT_VIDEO_AVC_TTS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "AVC_TS_HD_24_AC3", META_FORMAT_VIDEO_AVC_TTS, false),

            // ISO version
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "AVC_TS_HD_24_AC3_ISO", META_FORMAT_VIDEO_AVC_TS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "AVC_TS_HD_24_AC3_ISO", META_FORMAT_VIDEO_AVC_TS, false),

            // ARIB profile
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "AVC_TS_HD_24_AC3_T", META_FORMAT_VIDEO_AVC_TTS_ARIB, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "AVC_TS_HD_24_AC3_T", META_FORMAT_VIDEO_AVC_TTS_ARIB, false),

            // 50fps
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "AVC_TS_HD_50_AC3", META_FORMAT_VIDEO_AVC_TTS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "AVC_TS_HD_50_AC3", META_FORMAT_VIDEO_AVC_TTS, false),

            // ISO version
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "AVC_TS_HD_50_AC3_ISO", META_FORMAT_VIDEO_AVC_TS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "AVC_TS_HD_50_AC3_ISO", META_FORMAT_VIDEO_AVC_TS, false),

            // ARIB profile
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "AVC_TS_HD_50_AC3_T", META_FORMAT_VIDEO_AVC_TTS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "AVC_TS_HD_50_AC3_T", META_FORMAT_VIDEO_AVC_TTS, false),

            // 60fps
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "AVC_TS_HD_60_AC3", META_FORMAT_VIDEO_AVC_TTS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "AVC_TS_HD_60_AC3", META_FORMAT_VIDEO_AVC_TTS, false),

            // ISO version
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "AVC_TS_HD_60_AC3_ISO", META_FORMAT_VIDEO_AVC_TS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "AVC_TS_HD_60_AC3_ISO", META_FORMAT_VIDEO_AVC_TS, false),

            // ARIB profile
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "AVC_TS_HD_60_AC3_T", META_FORMAT_VIDEO_AVC_TTS_ARIB, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "AVC_TS_HD_60_AC3_T", META_FORMAT_VIDEO_AVC_TTS_ARIB, false),

            // EU version
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "AVC_TS_HD_EU",
                    META_FORMAT_VIDEO_AVC_TTS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "AVC_TS_HD_EU_ISO", META_FORMAT_VIDEO_AVC_TS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "AVC_TS_HD_EU_T", META_FORMAT_VIDEO_AVC_TTS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "AVC_TS_JP_AAC_T", META_FORMAT_VIDEO_AVC_TTS_CP_ARIB, false),

            // ***** DTCP_AVC_TS_xxx_* *****
            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_AVC_TS_HD_24_AC3",
                    META_FORMAT_VIDEO_AVC_TTS, false),

            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "DTCP_AVC_TS_HD_24_AC3",
                    META_FORMAT_VIDEO_AVC_TTS, false),

            // ISO version
            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_AVC_TS_HD_24_AC3_ISO",
                    META_FORMAT_VIDEO_AVC_TS, false),

            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "DTCP_AVC_TS_HD_24_AC3_ISO",
                    META_FORMAT_VIDEO_AVC_TS, false),

            // ARIB profile
            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_AVC_TS_HD_24_AC3_T",
                    META_FORMAT_VIDEO_AVC_TTS_ARIB, false),

            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "DTCP_AVC_TS_HD_24_AC3_T",
                    META_FORMAT_VIDEO_AVC_TTS_ARIB, false),

            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_AVC_TS_JP_AAC_T", META_FORMAT_VIDEO_AVC_TTS_ARIB, false),

            // ***** DTCP_MPEG_TS_* *****
            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_MPEG_TS_JP_T", META_FORMAT_VIDEO_MPEG2_TTS_ARIB, false),

            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_MPEG_TS_SD_60_AC3_T",
                    META_FORMAT_VIDEO_MPEG2_TTS, false),

            // ***** DTCP_AVC_TS_xxx_* *****
            // 60fps
            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_AVC_TS_HD_60_AC3", META_FORMAT_VIDEO_AVC_TTS, false),

            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "DTCP_AVC_TS_HD_60_AC3", META_FORMAT_VIDEO_AVC_TTS, false),

            // ISO version
            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_AVC_TS_HD_60_AC3_ISO", META_FORMAT_VIDEO_AVC_TS, false),

            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "DTCP_AVC_TS_HD_60_AC3_ISO", META_FORMAT_VIDEO_AVC_TS, false),

            // ARIB profile
            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_AVC_TS_HD_60_AC3_T", META_FORMAT_VIDEO_AVC_TTS_ARIB, false),

            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "DTCP_AVC_TS_HD_60_AC3_T", META_FORMAT_VIDEO_AVC_TTS_ARIB, false),

            // ***** DTCP_MPEG_TS_* *****
            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_MPEG_TS_SD_60_L2_T", META_FORMAT_VIDEO_MPEG2_TTS, false),

            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_MPEG_TS_SD_JP_MPEG1_L2_T", META_FORMAT_VIDEO_MPEG2_TTS_ARIB, false),

            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "DTCP_SESF_60_AC3_T", META_FORMAT_VIDEO_MPEG2_TTS, false),

            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                    "DTCP_SESF_60_L2_T", META_FORMAT_VIDEO_MPEG2_TTS, false),

            // ***** HD2_* *****
            // HD2 50fps
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN, "HD2_50_ISO",
                    META_FORMAT_VIDEO_MPEG2_TS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN, "HD2_50_T",
                    META_FORMAT_VIDEO_MPEG2_TTS, false),

            // HD2 60fps
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN, "HD2_60_ISO",
                    META_FORMAT_VIDEO_MPEG2_TS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN, "HD2_60_T",
                    META_FORMAT_VIDEO_MPEG2_TTS, false),

            // MPEG_PS
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "MPEG_PS_NTSC",
                    META_FORMAT_VIDEO_MPEG2_PS, true),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "MPEG_PS_PAL",
                    META_FORMAT_VIDEO_MPEG2_PS, true),

            // MPEG_TS_HD_*
            // 50fps
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_HD_50_L2_ISO", META_FORMAT_VIDEO_MPEG2_TS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_HD_50_L2_T", META_FORMAT_VIDEO_MPEG2_TTS, false),

            // 60fps
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_HD_60_L2_ISO", META_FORMAT_VIDEO_MPEG2_TS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_HD_60_L2_T", META_FORMAT_VIDEO_MPEG2_TTS, false),

            // KO profile
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "MPEG_TS_HD_KO",
                    META_FORMAT_VIDEO_MPEG2_TTS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_HD_KO_ISO", META_FORMAT_VIDEO_MPEG2_TS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_HD_KO_T", META_FORMAT_VIDEO_MPEG2_TTS, false),

            // NA profile
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "MPEG_TS_HD_NA",
                    META_FORMAT_VIDEO_MPEG2_TTS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_HD_NA_ISO", META_FORMAT_VIDEO_MPEG2_TS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_HD_NA_MPEG1_L2_ISO", META_FORMAT_VIDEO_MPEG2_TS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_HD_NA_MPEG1_L2_T", META_FORMAT_VIDEO_MPEG2_TTS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_HD_NA_T", META_FORMAT_VIDEO_MPEG2_TTS, false),

            // JP profile
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "MPEG_TS_JP_T",
                    META_FORMAT_VIDEO_MPEG2_TTS_ARIB, true),

            // MPEG_TS_SD_*
            // 50fps
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_SD_50_AC3_T", META_FORMAT_VIDEO_MPEG2_TTS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_SD_50_L2_T", META_FORMAT_VIDEO_MPEG2_TTS, false),

            // 60fps
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_SD_60_AC3_T", META_FORMAT_VIDEO_MPEG2_TTS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_SD_60_L2_T", META_FORMAT_VIDEO_MPEG2_TTS, false),

            // EU profile
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "MPEG_TS_SD_EU",
                    META_FORMAT_VIDEO_MPEG2_TTS, true),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_SD_EU_ISO", META_FORMAT_VIDEO_MPEG2_TS, true),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_SD_EU_T", META_FORMAT_VIDEO_MPEG2_TTS, true),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_SD_JP_MPEG1_L2_T", META_FORMAT_VIDEO_MPEG2_TTS_ARIB, false),

            // KO profile
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "MPEG_TS_SD_KO",
                    META_FORMAT_VIDEO_MPEG2_TTS, true),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_SD_KO_ISO", META_FORMAT_VIDEO_MPEG2_TS, true),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_SD_KO_T", META_FORMAT_VIDEO_MPEG2_TTS, true),

            // NA profile
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "MPEG_TS_SD_NA",
                    META_FORMAT_VIDEO_MPEG2_TTS, true),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_SD_NA_ISO", META_FORMAT_VIDEO_MPEG2_TS, true),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_SD_NA_MPEG1_L2_ISO", META_FORMAT_VIDEO_MPEG2_TS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_SD_NA_MPEG1_L2_T", META_FORMAT_VIDEO_MPEG2_TTS, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_SD_NA_T", META_FORMAT_VIDEO_MPEG2_TTS, true),

            // TTS profile
            new VideoResProfile(REGION_JP, META_FORMAT, MINT_PI_4TH_NAME_ARIB_JP_PN,
                    "MPEG_TTS_CP", META_FORMAT_VIDEO_MPEG2_TTS_ARIB, false),

            // ***** MPEG1 *****
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "MPEG1",
                    META_FORMAT_VIDEO_MPEG1, true),

            // ********** SP Video Profiles **********
            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_NA_ISO", META_FORMAT_VIDEO_MPEG2_TS, true),

            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "AVC_TS_NA_ISO", META_FORMAT_VIDEO_AVC_TS, true),

            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "AVC_TS_NA_T", META_FORMAT_VIDEO_AVC_TTS, true),

            // protected SP Video Profile
            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_MPEG_TS_HD_NA_ISO", META_FORMAT_VIDEO_MPEG2_TS, true),

            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_MPEG_TS_HD_NA_T", META_FORMAT_VIDEO_MPEG2_TTS, true),

            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_MPEG_TS_SD_NA_ISO", META_FORMAT_VIDEO_MPEG2_TS, true),

            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_MPEG_TS_SD_NA_T", META_FORMAT_VIDEO_MPEG2_TTS, true),

            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_MPEG_TS_SD_NA", META_FORMAT_VIDEO_MPEG2_TTS, true),

            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_MPEG_TS_NA_ISO", META_FORMAT_VIDEO_MPEG2_TS, true),

            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_AVC_TS_NA_ISO", META_FORMAT_VIDEO_AVC_TS, true),

            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_AVC_TS_NA_T", META_FORMAT_VIDEO_AVC_TTS, true),

            // XAC3 SP Video Profiles
            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_SD_NA_XAC3_ISO", META_FORMAT_VIDEO_MPEG2_TS, false),

            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "MPEG_TS_HD_NA_XAC3_ISO", META_FORMAT_VIDEO_MPEG2_TS, false),

            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_MPEG_TS_SD_NA_XAC3_ISO", META_FORMAT_VIDEO_MPEG2_TS, false),

            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_MPEG_TS_HD_NA_XAC3_ISO", META_FORMAT_VIDEO_MPEG2_TS, false),

            new VideoResProfile(REGION_US, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "DTCP_MPEG_PS_NTSC", META_FORMAT_VIDEO_MPEG2_PS, true),

    };

    /**
     * Profiles that isWMVContent matches by name alone and that selectVideoResIndex_WMV filters by
     * region; an original resource naming one of them sends a VIDEO item to the two-tier selector.
     */
    VideoResProfile[] wmvVideoResProfile = new VideoResProfile[] {
            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "WMVMED_BASE",
                    META_FORMAT_VIDEO_WMV, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "WMVMED_FULL",
                    META_FORMAT_VIDEO_WMV, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "WMVHIGH_FULL",
                    META_FORMAT_VIDEO_WMV, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "WMVSPLL_BASE",
                    META_FORMAT_VIDEO_WMV, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "WMVSPML_BASE",
                    META_FORMAT_VIDEO_WMV, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "VC1_ASF_AP_L1_WMA", META_FORMAT_VIDEO_WMV, false),

            new VideoResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "VC1_ASF_AP_L2_WMA", META_FORMAT_VIDEO_WMV, false),
    };

    /**
     * MIME type and file-extension pairs for resources without a profile name. getVideoCodecFormat
     * takes the first region-allowed row whose MIME type is equal and whose extension matches
     * case-insensitively, so order matters: video/mpeg with m2t gives MPEG2_TS, while video/mpeg
     * with m2ts gives AVC_TTS.
     */
    VideoMimeTypes[] videomimetypes = new VideoMimeTypes[] {
            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_MPEG,
                    MINT_FILE_EXT_VIDEO_M2T, META_FORMAT_VIDEO_MPEG2_TS),
            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_MPEG,
                    MINT_FILE_EXT_VIDEO_M2TS, META_FORMAT_VIDEO_AVC_TTS),
            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_MPEG,
                    MINT_FILE_EXT_VIDEO_MTS, META_FORMAT_VIDEO_AVC_TTS),
            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_MPEG,
                    MINT_FILE_EXT_VIDEO_MPG, META_FORMAT_VIDEO_MPEG_UNKNOWN),
            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_MPEG,
                    MINT_FILE_EXT_VIDEO_MPE, META_FORMAT_VIDEO_MPEG_UNKNOWN),
            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_MPEG,
                    MINT_FILE_EXT_VIDEO_MPEG, META_FORMAT_VIDEO_MPEG_UNKNOWN),

            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_TTS,
                    MINT_FILE_EXT_VIDEO_TTS, META_FORMAT_VIDEO_AVC_TTS),
            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_TTS,
                    MINT_FILE_EXT_VIDEO_M2TS, META_FORMAT_VIDEO_AVC_TTS),
            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_TTS,
                    MINT_FILE_EXT_VIDEO_MTS, META_FORMAT_VIDEO_AVC_TTS),

            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_MP4,
                    MINT_FILE_EXT_VIDEO_MP4, META_FORMAT_VIDEO_MPEG4),

            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_MP4, MINT_FILE_EXT_VIDEO_M2TS,
                    META_FORMAT_VIDEO_AVC_TTS),

            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_MP4, MINT_FILE_EXT_VIDEO_MTS,
                    META_FORMAT_VIDEO_AVC_TTS),

            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_APP_M3U8_MPEGURL,
                    MINT_FILE_EXT_VIDEO_M3U8, META_FORMAT_VIDEO_M3U8),

            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_APP_M3U8_APPLE_MPEGURL,
                    MINT_FILE_EXT_VIDEO_M3U8, META_FORMAT_VIDEO_M3U8),

            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_3GPP,
                    MINT_FILE_EXT_VIDEO_3GPP, META_FORMAT_VIDEO_3GPP),

            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_3GPP2,
                    MINT_FILE_EXT_VIDEO_3GPP2, META_FORMAT_VIDEO_3GPP),

            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_MKV,
                    MINT_FILE_EXT_VIDEO_MKV, META_FORMAT_VIDEO_MKV),

            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_MATROSKA,
                    MINT_FILE_EXT_VIDEO_MKV, META_FORMAT_VIDEO_MKV),

            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_WEBM,
                    MINT_FILE_EXT_VIDEO_WEBM, META_FORMAT_VIDEO_WEBM),

            new VideoMimeTypes(REGION_WW, MINT_MIME_TYPE_VIDEO_MOV,
                    MINT_FILE_EXT_VIDEO_MOV, META_FORMAT_VIDEO_MOV),

    };

    /**
     * Photo profiles. A resource with DLNA.ORG_PN matches by name; one without it matches by MIME
     * type, and since all three rows share image/jpeg such a resource always takes the first row.
     */
    MediaResProfile[] imageResProfile = new MediaResProfile[] {
            new MediaResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "JPEG_LRG",
                    META_FORMAT_IMAGE_JPEG, UPNP_DLNA_MIME_TYPE_JPEG, false),

            new MediaResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "JPEG_MED",
                    META_FORMAT_IMAGE_JPEG, UPNP_DLNA_MIME_TYPE_JPEG, false),

            new MediaResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "JPEG_SM",
                    META_FORMAT_IMAGE_JPEG, UPNP_DLNA_MIME_TYPE_JPEG, true)
    };

    /**
     * The three thumbnail profiles under META_THUMBNAIL_FORMAT; selectThumbIndex and
     * selectedThumbnail match the same names through the UPNP_DLNA_PN_* constants.
     */
    MediaResProfile[] thumbProfile = new MediaResProfile[] {
            new MediaResProfile(REGION_WW, META_THUMBNAIL_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "JPEG_TN", META_FORMAT_IMAGE_JPEG, UPNP_DLNA_MIME_TYPE_JPEG, false),

            new MediaResProfile(REGION_WW, META_THUMBNAIL_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "JPEG_LRG_ICO", META_FORMAT_IMAGE_JPEG, UPNP_DLNA_MIME_TYPE_JPEG, false),

            new MediaResProfile(REGION_WW, META_THUMBNAIL_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                    "JPEG_SM_ICO", META_FORMAT_IMAGE_JPEG, UPNP_DLNA_MIME_TYPE_JPEG, false)
    };

    /**
     * Music profiles, matched by DLNA.ORG_PN name or, for a resource without one, by exact MIME
     * type. The WMA selector also falls back to this table for resources that match no WMA row.
     */
    MediaResProfile[] musicResProfile = new MediaResProfile[] {
            new MediaResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "LPCM",
                    META_FORMAT_AUDIO_LPCM, UPNP_DLNA_MIME_TYPE_LPCM, true),
            new MediaResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "MP3",
                    META_FORMAT_AUDIO_MP3, UPNP_DLNA_MIME_TYPE_MP3, false),
    };

    /**
     * Both rows share audio/x-ms-wma, so a resource without DLNA.ORG_PN that carries that MIME
     * type always takes the WMABASE row.
     */
    MediaResProfile[] wmaMusicResProfile = new MediaResProfile[] {
            new MediaResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "WMABASE",
                    META_FORMAT_AUDIO_WMA, UPNP_DLNA_MIME_TYPE_WMA, false),
            new MediaResProfile(REGION_WW, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "WMAFULL",
                    META_FORMAT_AUDIO_WMA, UPNP_DLNA_MIME_TYPE_WMA, false),
    };

    /**
     * Row type for the photo, thumbnail and music tables. The photo and music selectors compare
     * only mProfileName with mDLNAPN, or mMimeType with the content type; mRegion and mKeyName are
     * not checked there. mMandatory is copied into Res.mHasMandatory on a name match.
     */
    class MediaResProfile {
        int mRegion;
        String mMetaName;
        String mKeyName;
        String mProfileName;
        String mCodecFormat;
        String mMimeType;
        boolean mMandatory;

        public MediaResProfile(int region, String metaName, String keyName, String profileName,
                String codecFormat, String mimeType, boolean mandatory) {
            mRegion = region;
            mMetaName = metaName;
            mKeyName = keyName;
            mProfileName = profileName;
            mCodecFormat = codecFormat;
            mMimeType = mimeType;
            mMandatory = mandatory;
        }

    }

    /**
     * Row type for the video tables; mKeyName picks which parsed profile name is compared, and the
     * video selectors AND mRegion with mCurrentRegion.
     */
    class VideoResProfile {
        int mRegion;
        String mMetaName;
        String mKeyName;
        String mProfileName;
        String mCodecFormat;
        boolean mMandatory;

        public VideoResProfile(int region, String metaName, String keyName, String profileName,
                String codecFormat, boolean mandatory) {
            mRegion = region;
            mMetaName = metaName;
            mKeyName = keyName;
            mProfileName = profileName;
            mCodecFormat = codecFormat;
            mMandatory = mandatory;
        }
    }

    /**
     * Row of videomimetypes, mapping a MIME type plus a file extension to a codec format name.
     */
    class VideoMimeTypes {
        int mRegion;
        String mMimeType;
        String mFileExt;
        String mFormat;

        public VideoMimeTypes(int region, String mimeType, String fileExt, String format) {
            mRegion = region;
            mMimeType = mimeType;
            mFileExt = fileExt;
            mFormat = format;
        }
    }

    /**
     * Working state of one resource. Reading the rows fills the URI, duration, protocol info, MIME
     * type, profile names, flags, extension, category, resolution and MPF count. The selectors
     * then write mMetaName, mCodecFormat and mHasMandatory into the resources they match.
     */
    class Res {
        public String mContentType;
        /**
         * Content features taken from the protocol info by
         * DlnaProtocolInfoUtil.getMediaFormatProfile; null leaves every parsed key and the
         * category unset.
         */
        public String mContentFeatures;
        public String mCodecFormat;
        public String mMetaName;
        public String mDLNAPN;
        public String mSONYPN;
        public String mARIBPN;
        public String mFlags;
        /**
         * Never null, because getFileExtension returns an empty string when it finds no extension.
         */
        public String mFileExtension;
        public Resolution mResolution;
        /**
         * Stays null when the resource has no protocol info or no content features, which keeps it
         * out of the category loops in selectMediaResIndex.
         */
        public category mCategory;
        public boolean mHasMandatory;
        /**
         * True unless DLNA.ORG_CI parses to a nonzero integer, so a resource with no CI key counts
         * as original and earns SCORE_ORIGINAL.
         */
        public boolean mOriginal = true;
        /**
         * Raw DLNA.ORG_OP value; isResTimeSeekable and the WMA and WMV selectors test its
         * characters.
         */
        public String mOPFlag;
        public int mMpfEntries;
        public String mResUri;
        public String mProtocolInfo;
        public String mThumbUri;
        public boolean mIsResEncrypted;
        public String mDuration;
        public String mMimeType;
    }

    /**
     * Resolution of a resource, parsed from a "WIDTHxHEIGHT" string.
     */
    class Resolution {
        int mHeight;
        int mWidth;

        /**
         * Splits on a lowercase x and needs exactly two parts. "1920x1080" gives width 1920 and
         * height 1080, while null, "1920X1080" or "1920" leave both at 0, which the scorers treat
         * as no size. A non-numeric part makes Integer.parseInt throw NumberFormatException out of
         * the constructor.
         */
        public Resolution(String resolution) {
            if (resolution != null) {
                String[] resolutionArray = resolution.split("x");
                if (resolutionArray.length == 2) {
                    mWidth = Integer.parseInt(resolutionArray[0]);
                    mHeight = Integer.parseInt(resolutionArray[1]);
                }
            }
        }

        public int getHeight() {
            return mHeight;
        }

        public int getWidth() {
            return mWidth;
        }
    }

    /**
     * Minimal MIME parser used by selectMediaCategory. The split on '/' or ';' keeps only the
     * first two pieces, so "application/x-dtcp1;CONTENTFORMAT=..." gives type application and
     * subtype x-dtcp1. A string with neither character leaves the instance invalid, with both
     * parts null.
     */
    class MimeType {

        String mPrimarytype;
        String mSubtype;
        boolean mValid = false;

        public MimeType(String mimeType) {
            String[] parts = mimeType.split("/|;");
            if (parts.length >= 2) {
                mValid = true;
                mPrimarytype = parts[0];
                mSubtype = parts[1];
            }
        }

        public boolean isValid() {
            return mValid;
        }

        public boolean match(String mimeType) {
            MimeType mt = new MimeType(mimeType);
            // A pattern without '/' or ';' has no type or subtype to compare, so it never matches.
            if (mt.mPrimarytype == null || mt.mSubtype == null) {
                // cannot match
                return false;
            }
            if (mt.mPrimarytype.equals("*") || mPrimarytype.equals("*")
                    || mt.mPrimarytype.equalsIgnoreCase(mPrimarytype)) {
                if (mSubtype == null || mSubtype.length() == 0 || mt.mSubtype.length() == 0
                        || mSubtype.equals("*") || mt.mSubtype.equals("*")) {
                    return true;
                } else {
                    return mSubtype.equals(mt.mSubtype);
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Selects the resource to play from the resources held by the cursor. The result can be
     * obtained through the getters of this class.
     * @param cursor the cursor containing the resources of the item.
     * @param currentRegion the current region bit mask.
     * @param isMSorSonyDevice true when the server is an MS or Sony device.
     * @param isRmvb true if the rmvb format support is turned on.
     * @param isXvid true if the Xvid format support is turned on.
     */
    public ResSelectionUtil(Cursor cursor, int currentRegion, boolean isMSorSonyDevice,
            boolean isRmvb, boolean isXvid) {
        // A null cursor is allowed: selectMediaResIndex then returns at once, and every getter
        // returns null or false.
        mCursor = cursor;
        mCurrentRegion = currentRegion;
        mIsMSorSonyDeviceFlag = isMSorSonyDevice;
        mIsRmvb = isRmvb;
        mIsXvid = isXvid;

        // Resets to the no-selection state; any field that selectMediaResIndex does not set keeps
        // these values.
        mSelectedRes = null;
        mSelectedProtocolInfo = null;
        mIsResEncrypted = false;
        mDuration = null;
        mDate = null;
        mMediaFormat = null;
        mMimeType = null;
        mTitle = null;
        mResolution = null;
        mIsResTimeSeekable = false;
        mIsResPausable = false;

        // All selection happens here, once; the getters only return the fields it sets, so a new
        // instance is needed for another cursor row.
        selectMediaResIndex();
    }

    /**
     * @return the resource URI of the selected resource, or null when no resource could be
     *         selected.
     */
    public String getSelectedRes() {
        Log.d(TAG, "getSelectedRes():" + mSelectedRes);
        return mSelectedRes;
    }

    /**
     * @return the protocol info of the selected resource in format as:
     *         1st_name:2nd_name:3rd_name:4th_name.
     */
    public String getSelectedProtocolInfo() {
        return mSelectedProtocolInfo;
    }

    /**
     * True when the chosen resource's MIME type before any ';' is application/x-dtcp1, or when its
     * DLNA.ORG_PN starts with DTCP_ or is AVC_TS_JP_AAC_T, MPEG_TS_JP_T or
     * MPEG_TS_SD_JP_MPEG1_L2_T; false when nothing was chosen.
     */
    public boolean isSelectedResEncrypted() {
        return mIsResEncrypted;
    }

    /**
     * @return the duration of the selected resource, or of the first resource when the selected
     *         one has none.
     */
    public String getDuration() {
        return mDuration;
    }

    /**
     * @return the date of the item
     */
    public String getDate() {
        return mDate;
    }

    /**
     * getMediaFormat
     * @return the codec format of the selected resource.
     */
    public String getMediaFormat() {
        return mMediaFormat;
    }

    /**
     * getMimeType
     * @return the MimeType of the selected resource.
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * getTitle
     * @return the title of the item
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * getResolution
     * @return the resolution of the selected resource.
     */
    public String getResolution() {
        return mResolution;
    }

    /**
     * @return true when the OP field of the selected resource has two characters and the first
     *         one is '1'.
     */
    public boolean isSelectedResTimeSeekable() {
        return mIsResTimeSeekable;
    }

    /**
     * @return true when the selected resource is time seekable or the 11th character of its
     *         FLAGS field is '1'.
     */
    public boolean isSelectedResPausable() {
        return mIsResPausable;
    }

    /**
     * getSelectedThumbnail
     * @return the resource URI of the selected thumbnail. It will be different when the item has
     *         albumArt in metadata.
     */
    public String getSelectedThumbnail() {
        return mSelectedThumbnailRes;
    }

    /**
     * Drives the whole selection in three passes: read every resource's columns into res, settle
     * one category for the item, then run the matching selector and copy the chosen resource's
     * data into the result fields. The order matters, because the selectors read the profile
     * names, flags and resolutions parsed in the first pass, and they write the codec format that
     * the last pass copies.
     */
    private void selectMediaResIndex() {
        if (mCursor == null) {
            return;
        }
        int resIndex = MEDIA_PROFILE_INVALID_INDEX;
        int thumbIndex = MEDIA_PROFILE_INVALID_INDEX;
        int defaultIndex = MEDIA_PROFILE_INVALID_INDEX;
        // Number of resource columns as counted by DlnaProtocolInfoUtil. With zero, the loops do
        // nothing, the category stays UNKNOWN and no resource is chosen.
        int resCount = DlnaProtocolInfoUtil.getResCount(mCursor);

        // Title and date are read before, and independently of, resource selection, so getTitle
        // and getDate can be non-null even when getSelectedRes returns null.
        int titleIndex = mCursor.getColumnIndex(TITLE);
        if (titleIndex >= 0) {
            mTitle = mCursor.getString(titleIndex);
        }
        int dateIndex = mCursor.getColumnIndex(DATE);
        if (dateIndex >= 0) {
            mDate = mCursor.getString(dateIndex);
        }
        res = new Res[resCount];
        Log.d(TAG, "resCount::" + resCount);
        for (int i = 0; i < resCount; i++) {
            res[i] = new Res();
            // get res uri
            int resColIdx = mCursor.getColumnIndex(DlnaProtocolInfoUtil.getResColumnName(i));
            if (resColIdx >= 0) {
                res[i].mResUri = mCursor.getString(resColIdx);
                Log.d(TAG, i + ":resUri:" + res[i].mResUri);
            }
            // Duration column of resource i; a missing column leaves mDuration null, which later
            // triggers the fallback to resource 0.
            int durationIndex = mCursor.getColumnIndex(DlnaProtocolInfoUtil.getResColumnName(i)
                    + ResSelectionUtil.DURATION);
            if (durationIndex >= 0) {
                res[i].mDuration = mCursor.getString(durationIndex);
            }
            Log.d(TAG, i + "res" + ResSelectionUtil.DURATION + "::" + res[i].mDuration);

            res[i].mFileExtension = getFileExtension(res[i].mResUri);
            Log.d(TAG, i + ":res[i].mFileExtension:" + res[i].mFileExtension);

            // Protocol info of resource i, found by suffix like the other per-resource columns;
            // both the MIME type and the content features below are derived from it.
            res[i].mProtocolInfo = mCursor.getString(mCursor
                    .getColumnIndex(DlnaProtocolInfoUtil.getResColumnName(i)
                            + ResSelectionUtil.PROTOCOL_INFO));

            if (res[i].mProtocolInfo != null) {
                res[i].mContentType = DlnaProtocolInfoUtil.getMimeType(res[i].mProtocolInfo);
                Log.d(TAG, i + ":Mime type::" + res[i].mContentType);
                res[i].mContentFeatures = DlnaProtocolInfoUtil
                        .getMediaFormatProfile(res[i].mProtocolInfo);
                if (res[i].mContentFeatures != null) {
                    // Parses the content features as ';'-separated key=value pairs.
                    // "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0" sets mDLNAPN to MP3 and
                    // mOPFlag to 01 and leaves mOriginal true. A pair without '=', or with a
                    // second '=', does not split into exactly two parts and is skipped.
                    String[] contentFeaturesItems = res[i].mContentFeatures.split(";");

                    for (int j = 0; j < contentFeaturesItems.length; j++) {
                        Log.d(TAG, "contentFeatures[" + j + "]=" + contentFeaturesItems[j]);
                        String[] splitarray = contentFeaturesItems[j].split("=");
                        if (splitarray.length == 2) {
                            if (MINT_PI_4TH_NAME_DLNA_PN.equals(splitarray[0])) {
                                res[i].mDLNAPN = splitarray[1];
                            }
                            if (MINT_PI_4TH_NAME_SONY_PN.equals(splitarray[0])) {
                                res[i].mSONYPN = splitarray[1];
                            }
                            if (MINT_PI_4TH_NAME_ARIB_JP_PN.equals(splitarray[0])) {
                                res[i].mARIBPN = splitarray[1];
                            }
                            // Any nonzero CI marks the resource as not original. A non-numeric CI
                            // value makes Integer.parseInt throw NumberFormatException, which
                            // leaves the constructor.
                            if (MINT_PI_4TH_NAME_DLNA_CI.equals(splitarray[0])
                                    && (Integer.parseInt(splitarray[1]) != 0)) {
                                res[i].mOriginal = false;
                            }
                            if (MINT_PI_4TH_NAME_DLNA_OP.equals(splitarray[0])) {
                                res[i].mOPFlag = splitarray[1];
                            }
                            if (MINT_PI_4TH_NAME_DLNA_FLAGS.equals(splitarray[0])) {
                                res[i].mFlags = splitarray[1];
                            }
                        }
                    }
                    Log.d(TAG, "DLNA.ORG_PN=" + res[i].mDLNAPN);
                    Log.d(TAG, "SONY.COM_PN=" + res[i].mSONYPN);
                    Log.d(TAG, "ARIB.OR.JP_PN=" + res[i].mARIBPN);
                    Log.d(TAG, "DLNA.ORG_CI=" + res[i].mOriginal);
                    Log.d(TAG, "DLNA.ORG_OP=" + res[i].mOPFlag);

                    // The category is computed only when content features exist; otherwise it
                    // stays null, and the resource is skipped when the item's category is decided.
                    res[i].mCategory = selectMediaCategory(res[i].mContentType,
                            res[i].mFileExtension, res[i].mDLNAPN, res[i].mSONYPN, res[i].mARIBPN);
                    // defaultIndex ends as the highest index with a known category, and the
                    // category loops below scan only the indices up to it.
                    if (res[i].mCategory != category.UNKNOWN) {
                        defaultIndex = i;
                    }
                }
            }

            // Resolutions are read only for photo and video resources; music resources keep a null
            // resolution and get no resolution scoring.
            if (res[i].mCategory == ResSelectionUtil.category.PHOTO
                    || res[i].mCategory == ResSelectionUtil.category.VIDEO) {
                int resolutionIndex = mCursor.getColumnIndex(DlnaProtocolInfoUtil
                        .getResColumnName(i) + RESOLUTION);
                if (resolutionIndex >= 0) {
                    // new Resolution never yields null here; an unparsable string gives width and
                    // height 0 instead.
                    res[i].mResolution = new Resolution(mCursor.getString(resolutionIndex));

                    if (res[i].mResolution != null) {
                        Log.d(TAG, "resoulution::" + res[i].mResolution.getWidth() + "x"
                                + res[i].mResolution.getHeight());
                    }

                }
            }
            // MPF count for photo resources; a value of 2 or more raises mIsMPOResPresent so that
            // the MPO selector runs. A non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            if (res[i].mCategory == ResSelectionUtil.category.PHOTO) {
                int colIndxMpf = mCursor.getColumnIndex(DlnaProtocolInfoUtil.getResColumnName(i)
                        + MPFENTRIES);
                if (colIndxMpf >= 0) {
                    String mpfEntries = mCursor.getString(colIndxMpf);
                    if (mpfEntries != null) {
                        res[i].mMpfEntries = Integer.parseInt(mpfEntries);
                        if (res[i].mMpfEntries >= 2) {
                            mIsMPOResPresent = true;
                        }
                    } else
                        res[i].mMpfEntries = 0;
                }
            }
        }

        // find proper resource index
        category media = category.UNKNOWN;
        // image resources
        for (int i = 0; i <= defaultIndex; i++) {
            // First pass: remember the category of any PHOTO resource, so media becomes PHOTO if a
            // photo resource exists.
            if (res[i].mCategory != null
                    && (res[i].mCategory != category.MUSIC && res[i].mCategory != category.VIDEO)
                    && res[i].mCategory != category.UNKNOWN) {
                media = res[i].mCategory;
            }
        }
        // audio/video resources take precedence over images
        for (int i = 0; i <= defaultIndex; i++) {
            // Second pass: override with the last MUSIC or VIDEO resource, so any audio or video
            // resource decides the item. For categories [PHOTO, VIDEO, MUSIC], media ends as
            // MUSIC, the last of the three.
            if (res[i].mCategory != null && res[i].mCategory != category.PHOTO
                    && res[i].mCategory != category.UNKNOWN) {
                media = res[i].mCategory;

            }
        }
        Log.d(TAG, "Media::" + media);
        // Each branch picks a specialised selector and looks for a thumbnail only when a resource
        // was found; UNKNOWN leaves both indices at -1.
        switch (media) {
            case PHOTO:
                if (isMPOResIncluded()) {
                    resIndex = selectPhotoResIndex_MPO(resCount);
                } else {
                    resIndex = selectPhotoResIndex(resCount);
                }
                if (resIndex != MEDIA_PROFILE_INVALID_INDEX) {
                    thumbIndex = selectThumbIndex(resCount);
                }
                break;

            case MUSIC:
                if (isWMAContent(resCount)) {
                    resIndex = selectMusicResIndex_WMA(resCount);
                } else {
                    resIndex = selectMusicResIndex(resCount);
                }
                if (resIndex != MEDIA_PROFILE_INVALID_INDEX) {
                    thumbIndex = selectThumbIndex(resCount);
                }
                break;

            case VIDEO:
                Log.d(TAG, "Case: VIDEO" + category.VIDEO);
                // The WMV check comes before the M3U8 check, so an item with original resources of
                // both kinds goes to selectVideoResIndex_WMV.
                if (isWMVContent(resCount)) {
                    resIndex = selectVideoResIndex_WMV(resCount);
                } else if (isM3U8Content(resCount)) {
                    // no resource is selected for an M3U8 playlist
                } else {
                    resIndex = selectVideoResIndex(resCount);
                }
                if (resIndex != MEDIA_PROFILE_INVALID_INDEX) {
                    thumbIndex = selectThumbIndex(resCount);
                }
                break;

            default:
                break;
        }

        // This early thumbnail is replaced below by selectedThumbnail whenever resIndex is valid,
        // and thumbIndex is only set in that case.
        if (thumbIndex >= 0) {
            mSelectedThumbnailRes = res[thumbIndex].mResUri;
        }
        // Copies the chosen resource's data out of res; when resIndex is -1, every result field
        // keeps its constructor value.
        if (resIndex >= 0) {
            mSelectedRes = res[resIndex].mResUri;
            mSelectedProtocolInfo = res[resIndex].mProtocolInfo;
            mDuration = res[resIndex].mDuration;
            // Fallback when the chosen resource has no duration: read resource 0's duration
            // column, which may also be missing and leave null.
            if (mDuration == null) {
                // fall back to the duration of the first resource
                int durIndex = mCursor.getColumnIndex(DlnaProtocolInfoUtil.getResColumnName(0)
                        + ResSelectionUtil.DURATION);
                if (durIndex >= 0) {
                    mDuration = mCursor.getString(durIndex);
                }
            }
            mMediaFormat = res[resIndex].mCodecFormat;
            mMimeType = res[resIndex].mContentType;
            // Rebuilt from the parsed numbers, so a column value that did not split, such as
            // "1280X720", comes back as "0x0".
            if (res[resIndex].mResolution != null) {
                mResolution = res[resIndex].mResolution.getWidth() + "x"
                        + res[resIndex].mResolution.getHeight();
            }
            // These helpers index res, so they must run before res is cleared just below.
            mIsResEncrypted = isResEncripted(res[resIndex].mContentType, res[resIndex].mDLNAPN);
            mIsResTimeSeekable = isResTimeSeekable(resIndex);
            mIsResPausable = isResPauseable(resIndex);
            // Replaces the earlier thumbnail with a choice that also weighs the album-art columns;
            // the argument passed is resCount.
            mSelectedThumbnailRes = selectedThumbnail(resCount);
        }
        // Drops the working array; any later call to a helper that indexes res would fail.
        res = null;
    }

    /**
     * Chooses the thumbnail URI by combining the album-art columns with the thumbnail resources.
     * The parameter receives resCount and is passed on to selectThumbIndex. The resulting order of
     * preference is: album art with profile JPEG_TN, then a JPEG_TN or JPEG_LRG_ICO resource, then
     * album art JPEG_LRG_ICO, then album art JPEG_SM_ICO, then a JPEG_SM_ICO resource, else null.
     */
    private String selectedThumbnail(int resIndex) {
        Log.d(TAG, "getSelectedThumbnail()");
        String lrgPn = null;
        String lrgPnUrl = null;
        String smPn = null;
        String smPnUrl = null;
        // Count of album-art URI columns; each one may carry a profile id under its column name
        // plus PROFILE_ID.
        int albumArtCount = DlnaProtocolInfoUtil.getAlbumArtUriCount(mCursor);

        for (int i = 0; i < albumArtCount; i++) {
            int columnIdx = mCursor.getColumnIndex(DlnaProtocolInfoUtil.getAlbumArtUriColumnName(i)
                    + PROFILE_ID);
            if (columnIdx >= 0) {
                String profileId = mCursor.getString(columnIdx);
                if (profileId != null) {
                    // Album art with JPEG_TN wins outright and returns at once. The ICO profiles
                    // are only remembered, and the last of each kind overwrites earlier ones.
                    if (UPNP_DLNA_PN_JPEG_TN.equals(profileId)) {
                        int albumArtIdx = mCursor.getColumnIndex(DlnaProtocolInfoUtil
                                .getAlbumArtUriColumnName(i));
                        if (albumArtIdx >= 0) {
                            Log.d(TAG, "mCursor.getString(albumArtIdx)"
                                    + mCursor.getString(albumArtIdx));
                            return mCursor.getString(albumArtIdx);
                        }
                    } else if (UPNP_DLNA_PN_JPEG_LRG_ICO.equals(profileId)) {
                        int albumArtIdx = mCursor.getColumnIndex(DlnaProtocolInfoUtil
                                .getAlbumArtUriColumnName(i));
                        if (albumArtIdx >= 0) {
                            Log.d(TAG, "mCursor.getString(albumArtIdx)"
                                    + mCursor.getString(albumArtIdx));
                            lrgPn = profileId;
                            Log.d(TAG, "lrgPn" + lrgPn);
                            lrgPnUrl = mCursor.getString(albumArtIdx);
                        }
                    } else if (UPNP_DLNA_PN_JPEG_SM_ICO.equals(profileId)) {
                        int albumArtIdx = mCursor.getColumnIndex(DlnaProtocolInfoUtil
                                .getAlbumArtUriColumnName(i));
                        if (albumArtIdx >= 0) {
                            Log.d(TAG, "mCursor.getString(albumArtIdx)"
                                    + mCursor.getString(albumArtIdx));
                            smPn = profileId;
                            Log.d(TAG, "smPn" + smPn);
                            smPnUrl = mCursor.getString(albumArtIdx);
                        }
                    }
                }
            }
        }
        // no JPEG_TN album art: choose between the thumbnail resource and the album art found
        int thumbidx = selectThumbIndex(resIndex);

        // From here on, the album art held no usable JPEG_TN, so the thumbnail resource is weighed
        // against the remembered ICO album art.
        if (thumbidx >= 0) {

            Log.d(TAG, "res[thumbidx]" + res[thumbidx].mResUri);
            if (UPNP_DLNA_PN_JPEG_TN.equals(res[thumbidx].mDLNAPN)
                    && UPNP_DLNA_PN_JPEG_LRG_ICO.equals(lrgPn)) {
                return res[thumbidx].mResUri;
            } else if (UPNP_DLNA_PN_JPEG_TN.equals(res[thumbidx].mDLNAPN)
                    && UPNP_DLNA_PN_JPEG_SM_ICO.equals(smPn)) {
                return res[thumbidx].mResUri;
            } else if (UPNP_DLNA_PN_JPEG_LRG_ICO.equals(res[thumbidx].mDLNAPN)
                    && UPNP_DLNA_PN_JPEG_LRG_ICO.equals(lrgPn)) {
                return res[thumbidx].mResUri;
            } else if (UPNP_DLNA_PN_JPEG_LRG_ICO.equals(res[thumbidx].mDLNAPN)
                    && UPNP_DLNA_PN_JPEG_SM_ICO.equals(smPn)) {
                return res[thumbidx].mResUri;
            } else if (UPNP_DLNA_PN_JPEG_SM_ICO.equals(res[thumbidx].mDLNAPN)
                    && UPNP_DLNA_PN_JPEG_LRG_ICO.equals(lrgPn)) {
                // A small-icon resource loses to any remembered album-art icon, large or small.
                return lrgPnUrl;
            } else if (UPNP_DLNA_PN_JPEG_SM_ICO.equals(res[thumbidx].mDLNAPN)
                    && UPNP_DLNA_PN_JPEG_SM_ICO.equals(smPn)) {
                return smPnUrl;
            } else if (UPNP_DLNA_PN_JPEG_TN.equals(res[thumbidx].mDLNAPN)) {
                return res[thumbidx].mResUri;
            } else if (UPNP_DLNA_PN_JPEG_LRG_ICO.equals(res[thumbidx].mDLNAPN)) {
                return res[thumbidx].mResUri;
            } else if (UPNP_DLNA_PN_JPEG_SM_ICO.equals(res[thumbidx].mDLNAPN)) {
                return res[thumbidx].mResUri;
            } else {
                return null;
            }
        } else if (UPNP_DLNA_PN_JPEG_LRG_ICO.equals(lrgPn)) {
            // With no thumbnail resource, prefer the large album-art icon, then the small one.
            return lrgPnUrl;
        } else if (UPNP_DLNA_PN_JPEG_SM_ICO.equals(smPn)) {
            return smPnUrl;
        } else {
            return null;
        }
    }

    /**
     * True when any original resource is a WMA resource: its DLNA.ORG_PN equals WMABASE or
     * WMAFULL, or it has no PN and its MIME type is exactly audio/x-ms-wma. Converted resources
     * are ignored, so an item whose only WMA resources are converted goes to selectMusicResIndex.
     */
    private boolean isWMAContent(int resCount) {

        Log.d(TAG, "isWMAContent()");
        String profileName;
        String mimeType;
        boolean found = false;
        for (int idx = 0; idx < resCount; idx++) {
            if (res[idx].mOriginal) {
                for (int i = 0; i < wmaMusicResProfile.length; i++) {
                    profileName = wmaMusicResProfile[i].mProfileName;
                    mimeType = wmaMusicResProfile[i].mMimeType;
                    if (res[idx].mDLNAPN == null) {
                        if (res[idx].mContentType != null && res[idx].mContentType.equals(mimeType)) {

                            found = true;
                            break;
                        }
                    } else if (res[idx].mDLNAPN != null && res[idx].mDLNAPN.equals(profileName)) {
                        found = true;
                        break;
                    }
                }
            }
        }
        Log.d(TAG, "isWMAContent::" + found);
        return found;
    }

    /**
     * OP must be exactly two characters with '1' first: "10" and "11" are seekable, while "01",
     * "1" and null are not.
     */
    private boolean isResTimeSeekable(int resIndex) {
        String opFlag = res[resIndex].mOPFlag;
        if (opFlag != null && opFlag.length() == 2 && opFlag.charAt(0) == '1') {
            return true;
        }
        return false;
    }

    /**
     * Pausable when time seekable. Otherwise, the FLAGS value must be at least 11 characters long
     * with '1' at index 10; values of 8 to 10 characters pass the first length test but still
     * return false.
     */
    private boolean isResPauseable(int resIndex) {
        if (isResTimeSeekable(resIndex)) {
            return true;
        }

        String flags = res[resIndex].mFlags;
        if (flags != null) {
            char[] c = flags.toCharArray();
            if (c == null)
                return false;

            if (c.length < 8)
                // only proceed with valid flags field.
                return false;
            if (c.length > 10) {
                if (c[10] == '1') {
                    // 11th bit
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Decides encryption from the MIME type text before the first ';' or, failing that, from
     * DLNA.ORG_PN. A MIME type of application/x-dtcp1 followed by ;CONTENTFORMAT=... has
     * application/x-dtcp1 as its first part and gives true; the comparison is case-sensitive.
     */
    private boolean isResEncripted(String contentType, String dlnaPN) {
        if (contentType != null) {
            String[] contentTypeArray = contentType.split(";");
            if (contentTypeArray.length > 0
                    && contentTypeArray[0].equals(MINT_MIME_TYPE_APP_X_DTCP1)) {
                return true;
            }
            if (contentTypeArray[0].equals(MINT_MIME_TYPE_APP_X_DTCP1)) {
                return true;
            }
        }
        // Profile-name rule: any DTCP_ prefix, or one of three profile names that are also listed
        // in videResProfile.
        if (dlnaPN != null
                && (dlnaPN.startsWith("DTCP_")
                        || dlnaPN.equals("AVC_TS_JP_AAC_T")
                        || dlnaPN.equals("MPEG_TS_JP_T") || dlnaPN
                            .equals("MPEG_TS_SD_JP_MPEG1_L2_T"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports the flag that was set while reading rows; selectPhotoResIndex_MPO resets it.
     */
    private boolean isMPOResIncluded() {
        if (mIsMPOResPresent) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when any original resource's MIME type exactly equals one of the two M3U8 MIME strings;
     * the caller then leaves the item without a selected resource.
     */
    private boolean isM3U8Content(int resCount) {
        Log.d(TAG, "isM3U8Content::");
        boolean found = false;
        for (int idx = 0; idx < resCount; idx++) {
            if (res[idx].mOriginal) {
                if (res[idx].mContentType != null
                        && (res[idx].mContentType.equals(MINT_MIME_TYPE_APP_M3U8_MPEGURL) || res[idx].mContentType
                                .equals(MINT_MIME_TYPE_APP_M3U8_APPLE_MPEGURL))) {
                    found = true;
                    break;
                }
            }
        }
        Log.d(TAG, "isM3U8Content::" + found);
        return found;
    }

    /**
     * Returns the first resource whose DLNA.ORG_PN is JPEG_TN. Otherwise it returns the last
     * resource whose PN is JPEG_LRG_ICO or JPEG_SM_ICO, whichever kind comes later, so
     * [JPEG_LRG_ICO, X, JPEG_SM_ICO] gives index 2. As a side effect, each matched resource gets
     * the thumbnail meta name and the JPEG codec format.
     */
    private int selectThumbIndex(int resCount) {

        Log.d(TAG, "selectThumbIndex()");
        int thumbIndex = MEDIA_PROFILE_INVALID_INDEX;
        for (int idx = 0; idx < resCount; idx++) {
            if (res[idx].mDLNAPN != null) {
                if (UPNP_DLNA_PN_JPEG_TN.equals(res[idx].mDLNAPN)) {

                    res[idx].mMetaName = META_THUMBNAIL_FORMAT;
                    res[idx].mCodecFormat = META_FORMAT_IMAGE_JPEG;
                    res[idx].mHasMandatory = false;
                    return idx;
                } else if (UPNP_DLNA_PN_JPEG_LRG_ICO.equals(res[idx].mDLNAPN)) {
                    res[idx].mMetaName = META_THUMBNAIL_FORMAT;
                    res[idx].mCodecFormat = META_FORMAT_IMAGE_JPEG;
                    res[idx].mHasMandatory = false;
                    thumbIndex = idx;
                } else if (UPNP_DLNA_PN_JPEG_SM_ICO.equals(res[idx].mDLNAPN)) {

                    res[idx].mMetaName = META_THUMBNAIL_FORMAT;
                    res[idx].mCodecFormat = META_FORMAT_IMAGE_JPEG;
                    res[idx].mHasMandatory = false;
                    thumbIndex = idx;
                }

            }
        }
        Log.d(TAG, "thumbIndex::" + thumbIndex);

        return thumbIndex;
    }

    /**
     * Scores music items that contain WMA in two tiers. scoreA gets 200 for a WMA profile match
     * whose OP is 01 or 11, and for LPCM or MP3 matches. scoreB gets 100 for WMA found by MIME
     * type alone or by name with any other OP. The highest positive scoreA wins; only when none
     * exists is the highest scoreB used, and ties keep the earlier index.
     */
    private int selectMusicResIndex_WMA(int resCount) {
        Log.d(TAG, "selectMusicResIndex_WMA()");
        int[] scoreA = new int[resCount];
        int[] scoreB = new int[resCount];
        int resIndex = MEDIA_PROFILE_INVALID_INDEX;
        int highestScore = 0;

        String profileName;
        String mimeType;

        boolean found = false;

        for (int idx = 0; idx < resCount; idx++) {
            scoreA[idx] = 0;
            scoreB[idx] = 0;
            found = false;
            // check for Wma content
            for (int i = 0; i < wmaMusicResProfile.length; i++) {
                profileName = wmaMusicResProfile[i].mProfileName;
                mimeType = wmaMusicResProfile[i].mMimeType;
                // A resource without DLNA.ORG_PN can match only by MIME type, and then lands in
                // the medium tier.
                if (res[idx].mDLNAPN == null) {
                    if (res[idx].mContentType != null && res[idx].mContentType.equals(mimeType)) {
                        scoreB[idx] = DLNA_CONTENT_MEDIUM_PRIORITY;
                        res[idx].mMetaName = wmaMusicResProfile[i].mMetaName;
                        res[idx].mCodecFormat = wmaMusicResProfile[i].mCodecFormat;
                        res[idx].mHasMandatory = false;

                        found = true;

                        break;
                    }
                    // WMA resources with mDLNAPN
                } else if (res[idx].mDLNAPN != null && res[idx].mDLNAPN.equals(profileName)) {
                    // Resources whose OP is 01 or 11 go to the high tier; other OP values fall
                    // through to the medium tier just below.
                    if (res[idx].mOPFlag != null
                            && (res[idx].mOPFlag.equals("01") || res[idx].mOPFlag.equals("11"))) {
                        res[idx].mMetaName = wmaMusicResProfile[i].mMetaName;
                        res[idx].mCodecFormat = wmaMusicResProfile[i].mCodecFormat;
                        res[idx].mHasMandatory = wmaMusicResProfile[i].mMandatory;
                        found = true;
                        scoreA[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                        break;
                    }

                    scoreB[idx] = DLNA_CONTENT_MEDIUM_PRIORITY;
                    res[idx].mMetaName = wmaMusicResProfile[i].mMetaName;
                    res[idx].mCodecFormat = wmaMusicResProfile[i].mCodecFormat;
                    res[idx].mHasMandatory = wmaMusicResProfile[i].mMandatory;
                    found = true;
                    break;
                }
            }
            if (!found) {// If no WMA resource found check for the other music
                         // resources
                for (int i = 0; i < musicResProfile.length; i++) {
                    profileName = musicResProfile[i].mProfileName;
                    mimeType = musicResProfile[i].mMimeType;
                    if (res[idx].mDLNAPN == null) {
                        if (res[idx].mContentType != null && res[idx].mContentType.equals(mimeType)) {
                            scoreA[idx] = DLNA_CONTENT_HIGH_PRIORITY;
                            res[idx].mMetaName = musicResProfile[i].mMetaName;
                            res[idx].mCodecFormat = musicResProfile[i].mCodecFormat;
                            res[idx].mHasMandatory = false;
                            found = true;
                            break;
                        }
                    } else if (res[idx].mDLNAPN != null && res[idx].mDLNAPN.equals(profileName)) {
                        scoreA[idx] = DLNA_CONTENT_HIGH_PRIORITY;
                        res[idx].mMetaName = musicResProfile[i].mMetaName;
                        res[idx].mCodecFormat = musicResProfile[i].mCodecFormat;
                        res[idx].mHasMandatory = musicResProfile[i].mMandatory;
                        found = true;
                        break;
                    }
                }
            }

            if (found) {
                // Position and original bonuses go only into the tier that already scored, so one
                // tier stays 0 and the tier split holds. Example: WMABASE with OP 00, original, at
                // index 0 gets scoreB 100 + 1000 + 1000 = 2100. Yet an MP3 resource at index 1
                // that is not original, with scoreA 200 + 990 = 1190, is still chosen.
                scoreA[idx] += (scoreA[idx] > 0) ? scoreMusicProfile_Order(idx) : 0;
                scoreB[idx] += (scoreB[idx] > 0) ? scoreMusicProfile_Order(idx) : 0;
                if (res[idx].mOriginal) {
                    scoreA[idx] += (scoreA[idx] > 0) ? ResSelectionUtil.SCORE_ORIGINAL : 0;
                    scoreB[idx] += (scoreB[idx] > 0) ? ResSelectionUtil.SCORE_ORIGINAL : 0;
                }
            }
        }

        for (int idx = 0; idx < resCount; idx++) {
            if (scoreA[idx] > highestScore) {
                highestScore = scoreA[idx];
                resIndex = idx;
            }
            Log.d(TAG, "scoreA[" + idx + "]::" + scoreA[idx]);
        }

        // Falls back to the medium tier only when no resource scored in the high tier.
        if (resIndex == MEDIA_PROFILE_INVALID_INDEX) {
            for (int idx = 0; idx < resCount; idx++) {
                if (scoreB[idx] > highestScore) {
                    highestScore = scoreB[idx];
                    resIndex = idx;
                }
                Log.d(TAG, "scoreB[" + idx + "]::" + scoreB[idx]);
            }
        }
        Log.d(TAG, "resIndex::" + resIndex);
        return resIndex;
    }

    /**
     * Scores ordinary music items. Each resource that matches musicResProfile or, failing that,
     * has an MP4/M4A or a non-AMR 3GPP MIME type gets 1000 - 10 * index, plus 1000 if original.
     * The highest positive score wins and ties keep the earlier index. Example: a converted MP3 at
     * index 0 scores 1000, and an original audio/mp4 at index 1 scores 990 + 1000 = 1990 and is
     * chosen.
     */
    private int selectMusicResIndex(int resCount) {
        Log.d(TAG, "selectMusicResIndex()");
        int[] score = new int[resCount];
        int resIndex = MEDIA_PROFILE_INVALID_INDEX;
        int highestScore = 0;

        String profileName;
        String mimeType;

        boolean found = false;

        for (int idx = 0; idx < resCount; idx++) {
            score[idx] = 0;
            found = false;
            // check for DLNA content
            for (int i = 0; i < musicResProfile.length; i++) {
                profileName = musicResProfile[i].mProfileName;
                mimeType = musicResProfile[i].mMimeType;
                // A resource without DLNA.ORG_PN matches by exact MIME type; one with a PN must
                // match the name.
                if (res[idx].mDLNAPN == null) {
                    if (res[idx].mContentType != null) {
                        Log.d(TAG, "res[idx].mContentType!=null");
                        if (res[idx].mContentType.equals(mimeType)) {
                            score[idx] = scoreMusicProfile_Order(idx);
                            res[idx].mMetaName = musicResProfile[i].mMetaName;
                            res[idx].mCodecFormat = musicResProfile[i].mCodecFormat;
                            res[idx].mHasMandatory = false;
                            found = true;
                            break;
                        }
                    }
                } else if (res[idx].mDLNAPN != null) {
                    Log.d(TAG, "res[idx].mDLNAPN != null");
                    if (res[idx].mDLNAPN.equals(profileName)) {
                        score[idx] = scoreMusicProfile_Order(idx);
                        res[idx].mMetaName = musicResProfile[i].mMetaName;
                        res[idx].mCodecFormat = musicResProfile[i].mCodecFormat;
                        res[idx].mHasMandatory = musicResProfile[i].mMandatory;
                        found = true;
                        break;
                    }
                }
            }

            // check for the Mime type
            if (!found) {
                Log.d(TAG, "!found");

                // This fallback also runs for resources whose PN is not in musicResProfile, so an
                // unknown PN with an audio/mp4 MIME type is still accepted.
                if (res[idx].mContentType != null) {
                    // AAC_ISO_320 is only accepted from MS or Sony devices
                    if (MINT_DLNA_PN_AAC_ISO_320.equals(res[idx].mDLNAPN)
                            && !mIsMSorSonyDeviceFlag) {
                        // continue also skips the original bonus, leaving the score at 0, so this
                        // resource cannot be chosen.
                        found = false;
                        continue;
                    }
                    if (res[idx].mContentType.equals(MINT_MIME_TYPE_AUDIO_MP4)
                            || res[idx].mContentType.equals(MINT_MIME_TYPE_AUDIO_XM4A)) {
                        Log.d(TAG, "UPNP_DLNA_MIME_TYPE_AUDIO_MP4" + "::OR::"
                                + "UPNP_DLNA_MIME_TYPE_AUDIO_XM4A");
                        score[idx] = scoreMusicProfile_Order(idx);
                        res[idx].mMetaName = META_FORMAT;
                        res[idx].mCodecFormat = META_FORMAT_AUDIO_MPEG4;
                        res[idx].mHasMandatory = false;
                        found = true;
                    } else if ((res[idx].mContentType.equals(MINT_MIME_TYPE_AUDIO_3GPP) || res[idx].mContentType
                            .equals(MINT_MIME_TYPE_AUDIO_3GPP2)) && res[idx].mFileExtension != null) {
                        // An empty extension passes the amr test below, so a 3GPP URI with no
                        // extension is accepted.
                        Log.d(TAG, "res[idx].mFileExtension != null");
                        // AMR files are not accepted
                        if (!res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_AUDIO_3GP)) {
                            Log.d(TAG, "res[idx].mFileExtension == amr");
                            score[idx] = scoreMusicProfile_Order(idx);
                            res[idx].mMetaName = META_FORMAT;
                            res[idx].mCodecFormat = META_FORMAT_AUDIO_3GPP;
                            res[idx].mHasMandatory = false;
                            found = true;
                        }
                    }
                }
            }

            // The original bonus is added only to matched resources, so an unmatched original
            // resource still scores 0.
            if (found) {
                if (res[idx].mOriginal) {
                    score[idx] += ResSelectionUtil.SCORE_ORIGINAL;
                }
            }
        }

        for (int idx = 0; idx < resCount; idx++) {
            Log.d(TAG, "score[" + idx + "]::" + score[idx]);
            if (score[idx] > highestScore) {
                highestScore = score[idx];
                resIndex = idx;
            }
        }
        Log.d(TAG, "resIndex::" + resIndex);
        return resIndex;
    }

    /**
     * Chooses among MPO photo resources. A resource qualifies only with a parsed resolution of 1
     * to 16384 in each direction, no DLNA.ORG_PN and a nonzero MPF count. The MPF count and
     * originality give a priority level, and the highest level wins; within a level, the size
     * closest to 1920x1080 is preferred, with larger favoured over smaller. When no resource
     * qualifies, it falls back to selectPhotoResIndex.
     */
    private int selectPhotoResIndex_MPO(int resCount) {

        Log.d(TAG, "selectPhotoResIndex_MPO()");
        ResPhotoMPO prevMpoEntry = new ResPhotoMPO();
        int idx = MEDIA_PROFILE_INVALID_INDEX;
        int currW = 0;
        int currH = 0;
        int currHWDiff = 0;
        // Equals HDTV_WIDTH_PIXEL * HDTV_HEIGHT_PIXEL, that is 1920 * 1080.
        int stdResolution = 2073600;

        MPOPriority currPri = MPOPriority.DLNARES_MPOPRIORITY_INVALID;

        // Init MPOEntry
        prevMpoEntry.mPriorityLevel = MPOPriority.DLNARES_MPOPRIORITY_INVALID;
        prevMpoEntry.mExactMatch = false;
        prevMpoEntry.mIdx = MEDIA_PROFILE_INVALID_INDEX;
        prevMpoEntry.mImageHWDiff = 0;

        Log.d(TAG, "selectPhotoResIndex_MPO with no. of entries =" + resCount);
        for (idx = 0; idx < resCount; idx++) {
            // A resource without a resolution column has a null mResolution and is skipped without
            // logging.
            if (res[idx].mResolution != null) {
                Resolution resolution = res[idx].mResolution;
                currW = resolution.getWidth();
                currH = resolution.getHeight();

                // Signed distance in pixel area from 1920x1080: 1280x720 gives 921600 - 2073600 =
                // -1152000, and 2560x1440 gives 3686400 - 2073600 = 1612800.
                currHWDiff = (currH * currW) - stdResolution;

                // A resource carrying any DLNA.ORG_PN, an MPF count of 0 or a zero dimension is
                // logged and skipped.
                if ((currW <= DLNA_JPEG_LRG_MAX_IMAGE_WIDTH)
                        && (currH <= DLNA_JPEG_LRG_MAX_IMAGE_HEIGHT) && (res[idx].mDLNAPN == null)
                        && (res[idx].mMpfEntries != 0) && ((currW > 0) && (currH > 0))) {

                    // MPF counts 2 and 4 rank highest, then 3, 5 and 6, then any other count;
                    // within each pair, an original resource ranks above a converted one.
                    switch (res[idx].mMpfEntries) {
                        case 2:
                        case 4:
                            if (res[idx].mOriginal) {
                                currPri = MPOPriority.DLNARES_MPOPRIORITY_ONE;
                            } else {
                                currPri = MPOPriority.DLNARES_MPOPRIORITY_TWO;
                            }
                            break;

                        case 3:
                        case 5:
                        case 6:
                            if (res[idx].mOriginal) {
                                currPri = MPOPriority.DLNARES_MPOPRIORITY_THREE;
                            } else {
                                currPri = MPOPriority.DLNARES_MPOPRIORITY_FOUR;
                            }
                            break;

                        default:
                            if (res[idx].mOriginal) {
                                currPri = MPOPriority.DLNARES_MPOPRIORITY_FIVE;
                            } else {
                                currPri = MPOPriority.DLNARES_MPOPRIORITY_SIX;
                            }
                            break;
                    }
                    // A higher level replaces the current best outright. Because the starting
                    // level is INVALID with value -1, the first qualifying resource is always
                    // taken.
                    if (prevMpoEntry.mPriorityLevel.getValue() < currPri.getValue()) {
                        prevMpoEntry.mIdx = idx;
                        prevMpoEntry.mImageHWDiff = currHWDiff;
                        prevMpoEntry.mPriorityLevel = currPri;
                        // Resolution Comparison
                        if ((currH == HDTV_HEIGHT_PIXEL) && (currW == HDTV_WIDTH_PIXEL)) {
                            prevMpoEntry.mExactMatch = true;
                        } else {
                            prevMpoEntry.mExactMatch = false;
                        }
                    } else if ((prevMpoEntry.mPriorityLevel == currPri)
                            && (prevMpoEntry.mExactMatch == false)) {

                        // Same level and no exact match yet: if both are above the target, the
                        // smaller area is kept; if both are below, the larger; and above beats
                        // below, so 2560x1440 replaces 1280x720. An exact 1920x1080 has distance
                        // 0, fails these tests, and wins only through the exact-size branch, after
                        // which later resources of the same level no longer replace it.
                        if ((prevMpoEntry.mImageHWDiff > 0) && (currHWDiff > 0)) {
                            if (prevMpoEntry.mImageHWDiff > currHWDiff) {
                                prevMpoEntry.mIdx = idx;
                                prevMpoEntry.mImageHWDiff = currHWDiff;
                            }
                        } else if ((prevMpoEntry.mImageHWDiff < 0) && (currHWDiff < 0)) {
                            if (prevMpoEntry.mImageHWDiff < currHWDiff) {
                                prevMpoEntry.mIdx = idx;
                                prevMpoEntry.mImageHWDiff = currHWDiff;
                            }
                        } else if ((prevMpoEntry.mImageHWDiff < 0) && (currHWDiff > 0)) {
                            prevMpoEntry.mIdx = idx;
                            prevMpoEntry.mImageHWDiff = currHWDiff;
                        } else if ((currH == HDTV_HEIGHT_PIXEL) && (currW == HDTV_WIDTH_PIXEL)) {
                            prevMpoEntry.mIdx = idx;
                            prevMpoEntry.mImageHWDiff = currHWDiff;
                            prevMpoEntry.mExactMatch = true;
                        }
                    }
                } else {
                    Log.d(TAG, "Invalid Res Entry at idx::" + idx);
                }
            }
        }

        // mIdx is compared with the INVALID level's value, -1, which means no index.
        if (prevMpoEntry.mIdx != MPOPriority.DLNARES_MPOPRIORITY_INVALID.getValue()) {
            if (res[prevMpoEntry.mIdx].mContentType != null) {
                if (res[prevMpoEntry.mIdx].mContentType.equals(ResSelectionUtil.MINT_MIME_TYPE_JPEG)) {
                    res[prevMpoEntry.mIdx].mMetaName = ResSelectionUtil.META_FORMAT;
                    res[prevMpoEntry.mIdx].mCodecFormat = ResSelectionUtil.META_FORMAT_IMAGE_MPO;
                    res[prevMpoEntry.mIdx].mHasMandatory = false;
                }
            }
        }
        // Cleared so that the flag does not persist after this selection.
        mIsMPOResPresent = false;

        Log.d(TAG, "selectPhotoResIndex_MPO Returning idx =" + prevMpoEntry.mIdx);
        // With no qualifying MPO resource, the ordinary photo scorer decides.
        return (prevMpoEntry.mIdx == MPOPriority.DLNARES_MPOPRIORITY_INVALID.getValue() ? selectPhotoResIndex(resCount)
                : prevMpoEntry.mIdx);
    }

    /**
     * Scores photo resources. A match on a JPEG profile name, or on image/jpeg when the resource
     * has no PN, gives 100 - 10 * index, plus 1000 if original. Resolution then adds 700 for
     * exactly 1920x1080 and costs 1700 above 16384; after the loop, the size nearest above
     * 1920x1080, or else the nearest below, gains 500. Only a positive score can win, and ties
     * keep the earlier index.
     */
    private int selectPhotoResIndex(int resCount) {
        Log.d(TAG, "selectPhotoResIndex()");
        int resIndex = MEDIA_PROFILE_INVALID_INDEX;
        int[] score = new int[resCount];
        int[] photoSize = new int[resCount];
        int higher = Integer.MAX_VALUE;
        int lower = Integer.MAX_VALUE;
        int higherIndex = MEDIA_PROFILE_INVALID_INDEX;
        int lowerIndex = MEDIA_PROFILE_INVALID_INDEX;
        int highestScore = 0;
        // Target area, 1920 * 1080 = 2073600, against which sizes are measured.
        int base = HDTV_HEIGHT_PIXEL * HDTV_WIDTH_PIXEL;
        int SCORE_RESO_JUST = 700;
        int SCORE_RESO_NEARER = 500;
        int SCORE_RESO_OVER_LRG = 1700;

        String profileName;
        String mimeType;

        boolean found = false;
        for (int idx = 0; idx < resCount; idx++) {
            found = false;
            score[idx] = 0;
            photoSize[idx] = 0;
            Resolution resolution = res[idx].mResolution;
            // The break means each resource matches at most one row; resources with a PN compare
            // by name, others by exact MIME type.
            for (int i = 0; i < imageResProfile.length; i++) {
                profileName = imageResProfile[i].mProfileName;
                mimeType = imageResProfile[i].mMimeType;
                if (res[idx].mDLNAPN == null) {

                    Log.d(TAG, "res[idx].mDLNAPN == null");
                    if (res[idx].mContentType != null) {
                        Log.d(TAG, "res[idx].mContentType != null");
                        if (res[idx].mContentType.equals(mimeType)) {
                            Log.d(TAG, "res[idx].mContentType.equals(mimeType)");
                            res[idx].mMetaName = imageResProfile[i].mMetaName;
                            res[idx].mCodecFormat = imageResProfile[i].mCodecFormat;
                            res[idx].mHasMandatory = false;

                            score[idx] += scorePhotoProfileorder(idx);
                            found = true;
                            break;
                        }
                    }
                } else if (res[idx].mDLNAPN != null) {

                    Log.d(TAG, "res[idx].mDLNAPN != null");
                    if (res[idx].mDLNAPN.equals(profileName)) {
                        Log.d(TAG, "res[idx].mDLNAPN=" + profileName);
                        res[idx].mMetaName = imageResProfile[i].mMetaName;
                        res[idx].mCodecFormat = imageResProfile[i].mCodecFormat;
                        res[idx].mHasMandatory = imageResProfile[i].mMandatory;
                        score[idx] += scorePhotoProfileorder(idx);
                        found = true;
                        break;
                    }
                }
            }

            // add extra score for original file

            if (res[idx].mOriginal && found) {

                // Example with two original JPEG resources: 3000x2000 at index 0 scores 100 +
                // 1000, plus 500 as nearest above, = 1600; 1920x1080 at index 1 scores 90 + 1000 +
                // 700 = 1790 and wins.
                score[idx] += SCORE_ORIGINAL;
            }
            if (found) {
                if (res[idx].mResolution != null) {
                    photoSize[idx] = resolution.getWidth();
                    photoSize[idx] = photoSize[idx] * resolution.getHeight();

                    Log.d(TAG, "photoSize[" + idx + "]::" + photoSize[idx]);
                }

                // photoSize stays 0 for a missing or unparsed resolution, so such resources get
                // neither bonus nor penalty.
                if (photoSize[idx] > 0) {
                    // Prefer exactly 1920x1080 (case 1); otherwise the nearest size above it,
                    // or else the nearest size below it (case 2).
                    if ((resolution.getWidth() == HDTV_WIDTH_PIXEL)
                            && (resolution.getHeight() == HDTV_HEIGHT_PIXEL)) {
                        Log.d(TAG, "score[idx] += SCORE_RESO_JUST");
                        score[idx] += SCORE_RESO_JUST;
                    }
                    // within the DLNA highest limit (no minimum limit for images)
                    else if ((resolution.getWidth() <= ResSelectionUtil.DLNA_JPEG_LRG_MAX_IMAGE_WIDTH)
                            && (resolution.getHeight() <= ResSelectionUtil.DLNA_JPEG_LRG_MAX_IMAGE_HEIGHT)) {

                        // For case 2 check
                        if (photoSize[idx] > base) {
                            // Tracks the smallest area above the target and the largest below it;
                            // an exact 1920x1080 already took the 700 bonus and is not tracked
                            // here.
                            if (((photoSize[idx] - base) < higher)) {
                                higher = photoSize[idx] - base;
                                higherIndex = idx;
                            }
                        } else if (photoSize[idx] < base) {
                            if (Math.abs(photoSize[idx] - base) < lower) {
                                lower = Math.abs(photoSize[idx] - base);
                                lowerIndex = idx;
                            }
                        }
                    } else {
                        Log.d(TAG, "score[idx] -= SCORE_RESO_OVER_LRG");
                        // Oversized images are pushed down; a non-original oversized image scores
                        // at most 100 - 1700 and can never win.
                        score[idx] -= SCORE_RESO_OVER_LRG;
                    }
                }

            }
        }

        // Only one resource gets the nearer bonus, and one above the target is preferred to one
        // below it.
        if (higherIndex >= 0) {
            score[higherIndex] += SCORE_RESO_NEARER;
        } else if (lowerIndex >= 0) {
            score[lowerIndex] += SCORE_RESO_NEARER;
        }

        // highestScore starts at 0, so a resource must score above 0; if none does, -1 is
        // returned.
        for (int idx = 0; idx < resCount; idx++) {
            Log.d(TAG, "score[" + idx + "]::" + score[idx]);
            if (score[idx] > highestScore) {
                highestScore = score[idx];
                resIndex = idx;
            }
        }
        Log.d(TAG, "resIndex::" + resIndex);
        return resIndex;
    }

    /**
     * Scores video items with WMV content in two tiers. scoreA gets 200 for a WMV profile match
     * whose OP is 01 or 11, for any videResProfile match, for an unlisted PN with video/mp4, and
     * for a high-priority getVideoCodecFormat result. scoreB gets 100 for other WMV matches and
     * for medium-priority results. Bonuses follow selectVideoResIndex but apply only to a tier
     * that already scored, and the highest positive scoreA wins before scoreB is consulted.
     */
    private int selectVideoResIndex_WMV(int resCount) {
        Log.d(TAG, "selectVideoResIndex_WMV()");
        int resIndex = MEDIA_PROFILE_INVALID_INDEX;
        int[] scoreA = new int[resCount];
        int[] scoreB = new int[resCount];
        int[] videoSize = new int[resCount];
        int higher = Integer.MAX_VALUE;
        int lower = Integer.MAX_VALUE;
        int higherIndex = MEDIA_PROFILE_INVALID_INDEX;
        int lowerIndex = MEDIA_PROFILE_INVALID_INDEX;
        int highestScore = 0;
        int priority = 0;
        int base = HDTV_WIDTH_PIXEL * HDTV_HEIGHT_PIXEL;
        int SCORE_RESO_JUST = 700;
        int SCORE_RESO_NEARER = 500;
        // A resolution above 16384 costs 3000 in both tiers, against 1700 for photos.
        int SCORE_RESO_OVER_LRG = 3000;

        String keyName;
        String profileName;

        for (int idx = 0; idx < resCount; idx++) {
            videoSize[idx] = 0;
            scoreA[idx] = 0;
            scoreB[idx] = 0;
            boolean found = false;

            Resolution resolution = res[idx].mResolution;

            // check for WMV profiles
            for (int i = 0; i < wmvVideoResProfile.length; i++) {
                // Region-filtered WMV rows: the first matching name ends the search, and an OP of
                // 01 or 11 decides the tier.
                if((wmvVideoResProfile[i].mRegion & mCurrentRegion) != 0){
                    profileName = wmvVideoResProfile[i].mProfileName;
                    keyName = wmvVideoResProfile[i].mKeyName;

                    // PN (Profile Name)
                    if (keyName.equals(MINT_PI_4TH_NAME_DLNA_PN) && res[idx].mDLNAPN != null
                            && res[idx].mDLNAPN.equals(profileName)) {

                        if (res[idx].mOPFlag != null
                                && (res[idx].mOPFlag.equals("01") || res[idx].mOPFlag.equals("11"))) {
                            res[idx].mMetaName = wmvVideoResProfile[i].mMetaName;
                            res[idx].mCodecFormat = wmvVideoResProfile[i].mCodecFormat;
                            res[idx].mHasMandatory = wmvVideoResProfile[i].mMandatory;
                            found = true;
                            scoreA[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                            break;
                        }
                        res[idx].mMetaName = wmvVideoResProfile[i].mMetaName;
                        res[idx].mCodecFormat = wmvVideoResProfile[i].mCodecFormat;
                        res[idx].mHasMandatory = wmvVideoResProfile[i].mMandatory;
                        found = true;
                        scoreB[idx] += DLNA_CONTENT_MEDIUM_PRIORITY;
                        break;
                    }
                }
            }

            // check for the other video profiles
            if (!found) {
                // Non-WMV profiles; unlike selectVideoResIndex, this loop stops at the first
                // match, so each resource gains at most 200 here.
                for (int i = 0; i < videResProfile.length; i++) {
                    if((videResProfile[i].mRegion & mCurrentRegion) != 0){
                        profileName = videResProfile[i].mProfileName;
                        keyName = videResProfile[i].mKeyName;

                        if (keyName.equals(MINT_PI_4TH_NAME_DLNA_PN)) {
                            // PN (Profile Name)
                            if (res[idx].mDLNAPN != null && res[idx].mDLNAPN.equals(profileName)) {
                                res[idx].mMetaName = videResProfile[i].mMetaName;
                                res[idx].mCodecFormat = videResProfile[i].mCodecFormat;
                                res[idx].mHasMandatory = videResProfile[i].mMandatory;
                                found = true;
                                scoreA[idx] += DLNA_CONTENT_HIGH_PRIORITY;

                                break;
                            }
                        } else if (keyName.equals(MINT_PI_4TH_NAME_SONY_PN)) {
                            if (res[idx].mSONYPN != null && res[idx].mSONYPN.equals(profileName)) {
                                res[idx].mMetaName = videResProfile[i].mMetaName;
                                res[idx].mCodecFormat = videResProfile[i].mCodecFormat;
                                res[idx].mHasMandatory = videResProfile[i].mMandatory;
                                found = true;
                                scoreA[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                                break;
                            }
                        } else if (keyName.equals(MINT_PI_4TH_NAME_ARIB_JP_PN)) {
                            if (res[idx].mARIBPN != null && res[idx].mARIBPN.equals(profileName)) {
                                res[idx].mMetaName = videResProfile[i].mMetaName;
                                res[idx].mCodecFormat = videResProfile[i].mCodecFormat;
                                res[idx].mHasMandatory = videResProfile[i].mMandatory;
                                found = true;
                                scoreA[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                                break;
                            }
                        }
                    }
                }
            }

            // For profile names which are not in the tables, use the MIME type
            if (!found && (res[idx].mDLNAPN != null || res[idx].mSONYPN != null
                    || res[idx].mARIBPN != null) && res[idx].mContentType != null) {
                if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_MP4)) {
                    res[idx].mMetaName = META_FORMAT;
                    res[idx].mCodecFormat = META_FORMAT_VIDEO_MPEG4;
                    res[idx].mHasMandatory = false;
                    found = true;
                    scoreA[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                } else {
                    // A resource whose PN matches no table and whose MIME type is not video/mp4 is
                    // skipped entirely and keeps both scores at 0.
                    found = false;
                    continue;
                }
            }

            // No profile name: derive the format from MIME type and file extension
            if (!found && res[idx].mDLNAPN == null && res[idx].mSONYPN == null
                    && res[idx].mARIBPN == null) {

                // getVideoCodecFormat returns an empty string rather than null when nothing
                // matched, so a resource without a PN always counts as found here; with priority 0
                // it gains nothing in either tier and cannot win.
                Map<String, Object> map = getVideoCodecFormat(res[idx].mContentType,
                        res[idx].mFileExtension);
                String codecFormat = (String) map.get(ResSelectionUtil.CODEC_FORMAT);
                priority = ((Integer) map.get(ResSelectionUtil.PRIORITY)).intValue();
                if (codecFormat != null) {
                    res[idx].mMetaName = META_FORMAT;
                    res[idx].mCodecFormat = codecFormat;
                    res[idx].mHasMandatory = false;
                    found = true;
                    if (priority == DLNA_CONTENT_HIGH_PRIORITY) {
                        scoreA[idx] += priority;
                    } else if (priority == DLNA_CONTENT_MEDIUM_PRIORITY) {
                        scoreB[idx] += priority;
                    }
                }
            }

            // Order and original bonuses go only into a tier that is already positive, so each
            // resource stays in one tier.
            if (found) {
                scoreA[idx] += (scoreA[idx] > 0) ? scoreVideoProfileOrder(idx) : 0;
                scoreB[idx] += (scoreB[idx] > 0) ? scoreVideoProfileOrder(idx) : 0;
                if (res[idx].mOriginal) {
                    scoreA[idx] += (scoreA[idx] > 0) ? ResSelectionUtil.SCORE_ORIGINAL : 0;
                    scoreB[idx] += (scoreB[idx] > 0) ? ResSelectionUtil.SCORE_ORIGINAL : 0;
                }

                if (res[idx].mResolution != null) {
                    videoSize[idx] = resolution.getWidth();
                    videoSize[idx] = videoSize[idx] * resolution.getHeight();
                }

                if (videoSize[idx] > 0) {
                    // Prefer exactly 1920x1080 (case 1); otherwise the nearest size above it,
                    // or else the nearest size below it (case 2).
                    if ((resolution.getWidth() == HDTV_WIDTH_PIXEL)
                            && (resolution.getHeight() == HDTV_HEIGHT_PIXEL)) {
                        scoreA[idx] += ((scoreA[idx] > 0) ? SCORE_RESO_JUST : 0);
                        scoreB[idx] += ((scoreB[idx] > 0) ? SCORE_RESO_JUST : 0);
                    }
                    // within the DLNA highest limit
                    else if ((resolution.getWidth() <= ResSelectionUtil.DLNA_JPEG_LRG_MAX_IMAGE_WIDTH)
                            && (resolution.getHeight() <= ResSelectionUtil.DLNA_JPEG_LRG_MAX_IMAGE_HEIGHT)) {

                        // For case 2 check
                        if (videoSize[idx] > base) {
                            if (((videoSize[idx] - base) < higher)) {
                                higher = videoSize[idx] - base;
                                higherIndex = idx;
                            }
                        } else if (videoSize[idx] < base) {
                            if (Math.abs(videoSize[idx] - base) < lower) {
                                lower = Math.abs(videoSize[idx] - base);
                                lowerIndex = idx;
                            }
                        }
                    } else {
                        // resolution beyond the DLNA limit
                        scoreA[idx] -= SCORE_RESO_OVER_LRG;
                        // Oversized video is penalised in both tiers, even a tier that holds 0.
                        scoreB[idx] -= SCORE_RESO_OVER_LRG;
                    }
                }
            }
        }
        // The nearer bonus goes to the nearest size above 1920x1080 or, failing that, the nearest
        // below, and again only into a positive tier.
        if (higherIndex >= 0) {
            scoreA[higherIndex] += ((scoreA[higherIndex] > 0) ? SCORE_RESO_NEARER : 0);
            scoreB[higherIndex] += ((scoreB[higherIndex] > 0) ? SCORE_RESO_NEARER : 0);
        } else if (lowerIndex >= 0) {
            scoreA[lowerIndex] += ((scoreA[lowerIndex] > 0) ? SCORE_RESO_NEARER : 0);
            scoreB[lowerIndex] += ((scoreB[lowerIndex] > 0) ? SCORE_RESO_NEARER : 0);
        }

        for (int idx = 0; idx < resCount; idx++) {
            if (scoreA[idx] > highestScore) {
                highestScore = scoreA[idx];
                resIndex = idx;
            }
            Log.d(TAG, "scoreA[" + idx + "]::" + scoreA[idx]);
        }
        // scoreB decides only when no resource reached a positive scoreA.
        if (resIndex == MEDIA_PROFILE_INVALID_INDEX) {
            for (int idx = 0; idx < resCount; idx++) {
                if (scoreB[idx] > highestScore) {
                    highestScore = scoreB[idx];
                    resIndex = idx;
                }
                Log.d(TAG, "scoreB[" + idx + "]::" + scoreB[idx]);
            }
        }
        Log.d(TAG, "resIndex::" + resIndex);
        return resIndex;
    }

    /**
     * True when any original resource names one of the seven WMV profiles in DLNA.ORG_PN,
     * regardless of region, or has no PN and the MIME type video/x-ms-wmv or video/x-ms-asf.
     */
    private boolean isWMVContent(int resCount) {
        Log.d(TAG, "isWMVContent()");
        String profileName;
        boolean found = false;
        for (int idx = 0; idx < resCount; idx++) {
            if (res[idx].mOriginal) {
                for (int i = 0; i < wmvVideoResProfile.length; i++) {
                    profileName = wmvVideoResProfile[i].mProfileName;
                    if (res[idx].mDLNAPN == null) {
                        if (res[idx].mContentType != null
                                && (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_WMV) || res[idx].mContentType
                                        .equals(MINT_MIME_TYPE_VIDEO_ASF))) {
                            found = true;
                            break;
                        }
                    } else if (res[idx].mDLNAPN != null && res[idx].mDLNAPN.equals(profileName)) {
                        found = true;
                        break;
                    }
                }
            }
        }
        Log.d(TAG, "isWMVContent::" + found);
        return found;
    }

    /**
     * Single-score selector for the remaining video items. Each resource gains 200 per matching
     * videResProfile row, or 200 from the MIME and extension rules when its PN is unlisted, or the
     * priority from getVideoCodecFormat when it has no PN. Matched resources then get 1000 - 10 *
     * index, 1000 if original, and the resolution adjustments. The highest positive score wins,
     * ties keep the earlier index, and -1 means none.
     */
    private int selectVideoResIndex(int resCount) {
        /*
         * This function selects the best resource for a video file based on the
         * 1.. Video resolution 2.. Profile Name 3.. Mime Type
         */

        Log.d(TAG, "selectVideoResIndex()");
        Log.d(TAG, "resCount()::" + resCount);
        int resIndex = MEDIA_PROFILE_INVALID_INDEX;
        int[] score = new int[resCount];
        int[] videoSize = new int[resCount];
        int higher = Integer.MAX_VALUE;
        int lower = Integer.MAX_VALUE;
        int higherIndex = MEDIA_PROFILE_INVALID_INDEX;
        int lowerIndex = MEDIA_PROFILE_INVALID_INDEX;
        int priority = 0;
        int highestScore = 0;
        int base = HDTV_WIDTH_PIXEL * HDTV_HEIGHT_PIXEL;
        // Example: an original MPEG_TS_SD_NA_ISO resource at index 0, 720x480, scores 200 + 1000 +
        // 1000 + 500 as nearest below = 2700. An original video/mp4 resource with no PN and
        // extension mp4 at index 1, 1920x1080, scores 200 + 990 + 1000 + 700 = 2890 and is chosen.
        int SCORE_RESO_JUST = 700;
        int SCORE_RESO_NEARER = 500;
        int SCORE_RESO_OVER_LRG = 3000;

        String profileName;
        String keyName;

        for (int idx = 0; idx < resCount; idx++) {
            videoSize[idx] = 0;
            score[idx] = 0;
            boolean found = false;

            Resolution resolution = res[idx].mResolution;

            // check for DLNA content; every matching profile adds to the score
            for (int i = 0; i < videResProfile.length; i++) {
                // No break here: every region-allowed row whose name equals the PN under its key
                // adds 200, and the codec fields come from the last such row.
                if( (mCurrentRegion & videResProfile[i].mRegion) != 0){
                    profileName = videResProfile[i].mProfileName;
                    keyName = videResProfile[i].mKeyName;
                    if (MINT_PI_4TH_NAME_DLNA_PN.equals(keyName)) {
                        if (res[idx].mDLNAPN != null && res[idx].mDLNAPN.equals(profileName)) {
                            res[idx].mMetaName = videResProfile[i].mMetaName;
                            res[idx].mCodecFormat = videResProfile[i].mCodecFormat;
                            res[idx].mHasMandatory = videResProfile[i].mMandatory;
                            found = true;
                            score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                            Log.d(TAG, "mDLNAPN::" + res[idx].mDLNAPN);
                        }
                    } else if (MINT_PI_4TH_NAME_SONY_PN.equals(keyName)) {
                        if (res[idx].mSONYPN != null && res[idx].mSONYPN.equals(profileName)) {
                            res[idx].mMetaName = videResProfile[i].mMetaName;
                            res[idx].mCodecFormat = videResProfile[i].mCodecFormat;
                            res[idx].mHasMandatory = videResProfile[i].mMandatory;
                            found = true;
                            score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                        }
                    } else if (MINT_PI_4TH_NAME_ARIB_JP_PN.equals(keyName)) {
                        if (res[idx].mARIBPN != null && res[idx].mARIBPN.equals(profileName)) {
                            res[idx].mMetaName = videResProfile[i].mMetaName;
                            res[idx].mCodecFormat = videResProfile[i].mCodecFormat;
                            res[idx].mHasMandatory = videResProfile[i].mMandatory;
                            found = true;
                            score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                        }
                    }
                }
            }
            // For profile names which are not in the tables, use the MIME type
            if (!found && (res[idx].mDLNAPN != null || res[idx].mSONYPN != null
                    || res[idx].mARIBPN != null) && res[idx].mContentType != null) {
                // Unlisted profile names fall back to MIME type plus extension; 3GPP, MKV, WebM
                // and MOV also accept an empty extension, while MPEG and TTS do not.
                if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_MP4)) {
                    res[idx].mMetaName = META_FORMAT;
                    res[idx].mCodecFormat = META_FORMAT_VIDEO_MPEG4;
                    res[idx].mHasMandatory = false;
                    found = true;
                    score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                } else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_3GPP)
                        || res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_3GPP2)) {
                    if (res[idx].mFileExtension != null
                            && (res[idx].mFileExtension.equals(MINT_FILE_EXT_VIDEO_3GPP)
                                    || res[idx].mFileExtension.equals(MINT_FILE_EXT_VIDEO_3GPP2) || res[idx].mFileExtension
                                    .length() == 0)) {
                        res[idx].mMetaName = META_FORMAT;
                        res[idx].mCodecFormat = META_FORMAT_VIDEO_3GPP;
                        res[idx].mHasMandatory = false;
                        found = true;
                        score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                    }
                } else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_MKV)
                        || res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_MATROSKA)) {
                    if (res[idx].mFileExtension != null
                            && (res[idx].mFileExtension.equals(MINT_FILE_EXT_VIDEO_MKV) || res[idx].mFileExtension
                                    .length() == 0)) {
                        res[idx].mMetaName = META_FORMAT;
                        res[idx].mCodecFormat = META_FORMAT_VIDEO_MKV;
                        res[idx].mHasMandatory = false;
                        found = true;
                        score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                    }
                } else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_MPEG)) {
                    if (res[idx].mFileExtension != null
                            && (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_M2TS) || res[idx].mFileExtension
                                    .equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MTS))) {
                        res[idx].mMetaName = META_FORMAT;
                        res[idx].mCodecFormat = META_FORMAT_VIDEO_AVC_TTS;
                        res[idx].mHasMandatory = false;
                        found = true;
                        score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                    }
                } else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_TTS)) {
                    if (res[idx].mFileExtension != null
                            && (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_M2TS)
                                    || res[idx].mFileExtension
                                            .equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MTS) || res[idx].mFileExtension
                                    .equalsIgnoreCase(MINT_FILE_EXT_VIDEO_TTS))) {
                        res[idx].mMetaName = META_FORMAT;
                        res[idx].mCodecFormat = META_FORMAT_VIDEO_AVC_TTS;
                        res[idx].mHasMandatory = false;
                        found = true;
                        score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                    }
                } else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_WEBM)) {
                    if (res[idx].mFileExtension != null
                            && (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_WEBM) || res[idx].mFileExtension
                                    .length() == 0)) {
                        res[idx].mMetaName = META_FORMAT;
                        res[idx].mCodecFormat = META_FORMAT_VIDEO_WEBM;
                        res[idx].mHasMandatory = false;
                        found = true;
                        score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                    }
                } else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_MOV)) {
                    if (res[idx].mFileExtension != null
                            && (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MOV) || res[idx].mFileExtension
                                    .length() == 0)) {
                        res[idx].mMetaName = META_FORMAT;
                        res[idx].mCodecFormat = META_FORMAT_VIDEO_MOV;
                        res[idx].mHasMandatory = false;
                        found = true;
                        score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                    }
                }
                // The RMVB and Xvid checks run after the chain above rather than as part of it,
                // and only when their switches are on. Plain application/octet-stream needs an
                // rmvb or rm extension, while the specific realmedia MIME types also accept rmv or
                // no extension.
                if (mIsRmvb) {
                    if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_RMVB)) {
                        if (res[idx].mFileExtension != null
                                && (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMVB) || res[idx].mFileExtension
                                        .equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RM))) {
                            res[idx].mMetaName = META_FORMAT;
                            res[idx].mCodecFormat = META_FORMAT_VIDEO_RMVB;
                            res[idx].mHasMandatory = false;
                            found = true;
                            score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                        }
                    } else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_XPN)
                            || res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_VND) || res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_VNRM)
                            || res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_RV)) {
                        if (res[idx].mFileExtension != null
                                && (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMVB)
                                        || res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RM)
                                        || res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMV)
                                        || res[idx].mFileExtension.length() == 0)) {
                            res[idx].mMetaName = META_FORMAT;
                            res[idx].mCodecFormat = META_FORMAT_VIDEO_RMVB;
                            res[idx].mHasMandatory = false;
                            found = true;
                            score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                        }
                    }
                }
                // Xvid rules: video/avi and video/x-xvid also accept an empty extension, while
                // video/x-msvideo and video/x-avi require avi.
                if (mIsXvid) {
                    if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_AVI)) {
                        if (res[idx].mFileExtension != null
                                && (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI)
                                        || res[idx].mFileExtension.length() == 0)) {
                            res[idx].mMetaName = META_FORMAT;
                            res[idx].mCodecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                            res[idx].mHasMandatory = false;
                            found = true;
                            score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                        }
                    } else if (res[idx].mContentType.equals(MINT_MIME_TYPE_MSVIDEO)) {
                        if (res[idx].mFileExtension != null
                                && res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI)) {
                            res[idx].mMetaName = META_FORMAT;
                            res[idx].mCodecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                            res[idx].mHasMandatory = false;
                            found = true;
                            score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                        }
                    } else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_X_AVI)) {
                        if (res[idx].mFileExtension != null
                                && res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI)) {
                            res[idx].mMetaName = META_FORMAT;
                            res[idx].mCodecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                            res[idx].mHasMandatory = false;
                            found = true;
                            score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                        }
                    } else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_X_XVID)) {
                        if (res[idx].mFileExtension != null
                                && (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_X_XVID) || res[idx].mFileExtension
                                        .length() == 0)) {
                            res[idx].mMetaName = META_FORMAT;
                            res[idx].mCodecFormat = META_FORMAT_VIDEO_XVID;
                            res[idx].mHasMandatory = false;
                            found = true;
                            score[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                        }
                    }
                }
            }
            // Resources with no profile name at all rely on getVideoCodecFormat. An empty format
            // means no match, and the returned priority (200 or 100) is added directly to the
            // single score.
            if (!found && res[idx].mDLNAPN == null && res[idx].mSONYPN == null
                    && res[idx].mARIBPN == null) {
                Map<String, Object> map = getVideoCodecFormat(res[idx].mContentType,
                        res[idx].mFileExtension);
                String codecFormat = (String) map.get(ResSelectionUtil.CODEC_FORMAT);
                priority = ((Integer) map.get(ResSelectionUtil.PRIORITY)).intValue();
                Log.d(TAG, "codecFormat::" + codecFormat);
                Log.d(TAG, "priority::" + priority);
                if (codecFormat != null && codecFormat.length() != 0) {
                    res[idx].mMetaName = META_FORMAT;
                    res[idx].mCodecFormat = codecFormat;
                    score[idx] += priority;
                    res[idx].mHasMandatory = false;
                    found = true;
                }
            }
            if (found) {

                // The position bonus favours earlier resources by 10 points per index, while the
                // original bonus of 1000 outweighs any position difference among the first hundred
                // resources.
                score[idx] += scoreVideoProfileOrder(idx);
                if (res[idx].mOriginal) {
                    score[idx] += ResSelectionUtil.SCORE_ORIGINAL;
                }

                if (res[idx].mResolution != null) {
                    videoSize[idx] = resolution.getWidth();
                    videoSize[idx] = videoSize[idx] * resolution.getHeight();
                }

                // A size of 0 from a missing or unparsed resolution skips all resolution scoring.
                if (videoSize[idx] > 0) {
                    if (resolution.getWidth() == HDTV_WIDTH_PIXEL
                            && resolution.getHeight() == HDTV_HEIGHT_PIXEL) {
                        score[idx] += SCORE_RESO_JUST;
                    }
                    // within the DLNA highest limit
                    else if ((resolution.getWidth() <= ResSelectionUtil.DLNA_JPEG_LRG_MAX_IMAGE_WIDTH)
                            && (resolution.getHeight() <= ResSelectionUtil.DLNA_JPEG_LRG_MAX_IMAGE_HEIGHT)) {

                        // For case 2 check.
                        if (videoSize[idx] > base) {
                            if (((videoSize[idx] - base) < higher)) {
                                higher = videoSize[idx] - base;
                                higherIndex = idx;
                            }
                        } else if (videoSize[idx] < base) {
                            if (Math.abs(videoSize[idx] - base) < lower) {
                                lower = Math.abs(videoSize[idx] - base);
                                lowerIndex = idx;
                            }
                        }
                    } else
                        score[idx] -= SCORE_RESO_OVER_LRG;

                }
            }
        }

        if (higherIndex >= 0) {
            score[higherIndex] += SCORE_RESO_NEARER;
        } else if (lowerIndex >= 0) {
            score[lowerIndex] += SCORE_RESO_NEARER;
        }

        for (int idx = 0; idx < resCount; idx++) {
            Log.d(TAG, "score[" + idx + "]" + score[idx]);
            if (score[idx] > highestScore) {
                highestScore = score[idx];
                resIndex = idx;
            }
        }

        Log.d(TAG, "resIndex:" + resIndex);

        return resIndex;
    }

    /**
     * Best MPO candidate so far: its index, its level, its signed area distance from 1920x1080,
     * and whether it is exactly 1920x1080.
     */
    class ResPhotoMPO {
        MPOPriority mPriorityLevel;
        int mIdx;
        boolean mExactMatch;
        int mImageHWDiff;
    };

    /**
     * Priority levels for MPO resources; a higher value wins, and INVALID (-1) lies below every
     * real level.
     */
    enum MPOPriority {
        DLNARES_MPOPRIORITY_ONE(6),
        DLNARES_MPOPRIORITY_TWO(5),
        DLNARES_MPOPRIORITY_THREE(4),
        DLNARES_MPOPRIORITY_FOUR(3),
        DLNARES_MPOPRIORITY_FIVE(2),
        DLNARES_MPOPRIORITY_SIX(1),
        DLNARES_MPOPRIORITY_INVALID(MEDIA_PROFILE_INVALID_INDEX);

        private final int mValue;

        private MPOPriority(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    };

    /**
     * Position bonus: index 0 gives 1000 and index 3 gives 970; from index 101 on, it is negative.
     */
    private int scoreVideoProfileOrder(int idx) {
        return 1000 - (idx * 10);
    }

    /**
     * Photo position bonus on a smaller scale: index 0 gives 100, index 9 gives 10 and index 10
     * gives 0, so among photos, resolution and originality dominate.
     */
    private int scorePhotoProfileorder(int idx) {
        return 100 - (idx * 10);
    }

    /**
     * Same 1000 - 10 * index rule as scoreVideoProfileOrder.
     */
    private int scoreMusicProfile_Order(int idx) {
        return 1000 - (idx * 10);
    }

    /**
     * Extracts the extension from the last path segment of a URI, or returns an empty string,
     * never null. The segment must contain exactly one '.', and any query from '?' on is cut off:
     * "/media/movie.mp4?x=1" gives mp4, while "/media/my.movie.mp4", "/media/movie" and a null URI
     * give an empty string. Case is kept as found.
     */
    private String getFileExtension(String uri) {
        Log.d(TAG, "getFileExtension()::");
        String subUri;
        String fileExtension = "";
        String[] fileExtensionArray;
        if (uri != null) {
            subUri = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
            fileExtensionArray = subUri.split("\\.");
            if (fileExtensionArray != null && fileExtensionArray.length == 2) {
                if (fileExtensionArray[1] != null) {
                    fileExtension = fileExtensionArray[1];
                    if (fileExtension.indexOf("?") >= 0) {
                        fileExtension = fileExtension.substring(0, fileExtension.indexOf("?"));
                    }
                }
            }
        }
        return fileExtension;
    }

    /**
     * Maps a MIME type and an extension to a codec format and priority for resources without a
     * profile name. With both inputs non-null, it first tries the region-allowed videomimetypes
     * rows, then the Xvid and RMVB pairs when those are switched on. If nothing matched, it falls
     * back to the MIME type alone. The map always holds both keys, with an empty format and
     * priority 0 when nothing fits.
     */
    private Map<String, Object> getVideoCodecFormat(String contentType, String fileExtension) {
        Log.d(TAG, "getVideoCodecFormat()");
        Log.d(TAG, "contentType::" + contentType);
        Log.d(TAG, "fileExtension::" + fileExtension);
        String mimeType;
        String fileExt;
        String codecFormat = "";
        boolean found = false;
        int priority = 0;
        if (contentType != null && fileExtension != null) {
            for (int i = 0; i < videomimetypes.length; i++) {
                if ((videomimetypes[i].mRegion & mCurrentRegion) != 0) {
                    mimeType = videomimetypes[i].mMimeType;
                    if (mimeType.equals(contentType)) {
                        fileExt = videomimetypes[i].mFileExt;
                        if (fileExt.equalsIgnoreCase(fileExtension)) {
                            codecFormat = videomimetypes[i].mFormat;
                            priority = DLNA_CONTENT_HIGH_PRIORITY;
                            found = true;
                            break;
                        }
                    }
                }
            }
            if (mIsXvid) {
                if (contentType.equals(MINT_MIME_TYPE_MSVIDEO)) {
                    if (fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI)) {
                        codecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                        priority = DLNA_CONTENT_HIGH_PRIORITY;
                        found = true;
                    }
                } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_AVI)) {
                    if (fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI)) {
                        codecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                        priority = DLNA_CONTENT_HIGH_PRIORITY;
                        found = true;
                    }
                } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_X_AVI)) {
                    if (fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI)) {
                        codecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                        priority = DLNA_CONTENT_HIGH_PRIORITY;
                        found = true;
                    }
                } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_X_XVID)) {
                    if (fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_X_XVID)) {
                        codecFormat = META_FORMAT_VIDEO_XVID;
                        priority = DLNA_CONTENT_HIGH_PRIORITY;
                        found = true;
                    }
                } else if (contentType.equals(MINT_MIME_TYPE_X_MSVIDEO)) {
                    if (fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI)) {
                        codecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                        priority = DLNA_CONTENT_HIGH_PRIORITY;
                        found = true;
                    }
                }
            }
            if (mIsRmvb) {
                if (contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB)) {
                    if (fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMVB)
                            || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RM)) {
                        codecFormat = META_FORMAT_VIDEO_RMVB;
                        priority = DLNA_CONTENT_HIGH_PRIORITY;
                        found = true;
                    }
                } else if ((contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_XPN)
                        || contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_VND)
                        || contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_VNRM) || contentType
                            .equals(MINT_MIME_TYPE_VIDEO_RMVB_RV))) {
                    if (fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMVB)
                            || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RM)
                            || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMV)) {
                        codecFormat = META_FORMAT_VIDEO_RMVB;
                        priority = DLNA_CONTENT_HIGH_PRIORITY;
                        found = true;
                    }
                }
            }
        }
        // MIME-only fallback, also reached when the extension is unknown. Example: video/mp4 with
        // extension mkv matches no table row, so it gets MPEG4 at the medium priority 100, while
        // video/mpeg with m2ts matched the table earlier and got AVC_TTS at 200.
        if (!found && contentType != null) {
            if (contentType.equals(MINT_MIME_TYPE_VIDEO_MP2T_MPHL)) {
                codecFormat = META_FORMAT_VIDEO_MPEG2_TS;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_MPEG)) {
                codecFormat = META_FORMAT_VIDEO_MPEG_UNKNOWN;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_TTS)) {
                codecFormat = META_FORMAT_VIDEO_AVC_TTS;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_MP4)) {
                codecFormat = META_FORMAT_VIDEO_MPEG4;
                priority = DLNA_CONTENT_MEDIUM_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_WMV)
                    || contentType.equals(MINT_MIME_TYPE_VIDEO_ASF)) {
                codecFormat = META_FORMAT_VIDEO_WMV;
                priority = DLNA_CONTENT_MEDIUM_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_3GPP)
                    || contentType.equals(MINT_MIME_TYPE_VIDEO_3GPP2)) {
                codecFormat = META_FORMAT_VIDEO_3GPP;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_MKV)
                    || contentType.equals(MINT_MIME_TYPE_VIDEO_MATROSKA)) {
                codecFormat = META_FORMAT_VIDEO_MKV;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_WEBM)) {
                codecFormat = META_FORMAT_VIDEO_WEBM;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_MOV)) {
                codecFormat = META_FORMAT_VIDEO_MOV;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
            }
            if (mIsXvid) {
                if (contentType.equals(MINT_MIME_TYPE_VIDEO_AVI)) {
                    codecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                    priority = DLNA_CONTENT_HIGH_PRIORITY;
                } else if (contentType.equals(MINT_MIME_TYPE_MSVIDEO)) {
                    codecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                    priority = DLNA_CONTENT_HIGH_PRIORITY;
                } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_X_AVI)) {
                    codecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                    priority = DLNA_CONTENT_HIGH_PRIORITY;
                } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_X_XVID)) {
                    codecFormat = META_FORMAT_VIDEO_XVID;
                    priority = DLNA_CONTENT_HIGH_PRIORITY;
                }
            }
            // Plain application/octet-stream is not in this MIME-only list, so without a matching
            // extension it gets no format.
            if (mIsRmvb) {
                if (contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_XPN)
                        || contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_VND)
                        || contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_VNRM)
                        || contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_RV)) {
                    codecFormat = META_FORMAT_VIDEO_RMVB;
                    priority = DLNA_CONTENT_HIGH_PRIORITY;
                }
            }
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(ResSelectionUtil.CODEC_FORMAT, codecFormat);
        map.put(ResSelectionUtil.PRIORITY, new Integer(priority));
        return map;
    }

    public category selectMediaCategory(String mimeTypeValue, String fileExtension, String dlnaPn,
            String sonyPn, String aribPn) {
        /*
         * Determines the media category of a resource from the
         * 1.. MIME type
         * 2.. Profile Name
         * 3.. File extension
         */
        Log.d(TAG, "selectMediaCategory()");
        Log.d(TAG, "mimeTypeValue::" + mimeTypeValue);

        category media = category.UNKNOWN;
        boolean found = false;
        if (mimeTypeValue != null) {
            Log.d(TAG, "mimeTypeValue!=null");
            // MimeType keeps only the type and subtype, so parameters after ';' do not affect the
            // match; the subtype comparison is case-sensitive.
            MimeType mimeType = new MimeType(mimeTypeValue);
            if (mimeType.isValid()) {
                Log.d(TAG, "mimeType is valid");

                if (mimeType.match("image/*")) {
                    media = category.PHOTO;
                    found = true;
                } else if (mimeType.match("audio/*")) {
                    media = category.MUSIC;
                    found = true;
                } else if (mimeType.match("video/*")
                        || mimeType.match(MINT_MIME_TYPE_APP_X_DTCP1)
                        || mimeType.match(MINT_MIME_TYPE_VIDEO_RMVB)
                        || mimeType.match(MINT_MIME_TYPE_VIDEO_RMVB_VND)
                        || mimeType.match(MINT_MIME_TYPE_VIDEO_RMVB_VNRM)
                        || mimeType.match(MINT_MIME_TYPE_APP_M3U8_MPEGURL)
                        || mimeType.match(MINT_MIME_TYPE_APP_M3U8_APPLE_MPEGURL)) {
                    media = category.VIDEO;
                    found = true;
                }
            }
        }

        // Runs only when dlnaPn is non-null, so each table name is compared with dlnaPn, without
        // regard to the row's key or region. A resource carrying only mSONYPN or mARIBPN falls
        // through to the extension check.
        if (!found && dlnaPn != null) {
            if (dlnaPn.equals(UPNP_DLNA_PN_JPEG_LRG) || dlnaPn.equals(UPNP_DLNA_PN_JPEG_MED)
                    || dlnaPn.equals(UPNP_DLNA_PN_JPEG_SM) || dlnaPn.equals(UPNP_DLNA_PN_JPEG_TN)) {
                media = category.PHOTO;
                found = true;
            } else if (dlnaPn.equals(UPNP_DLNA_PN_LPCM) || dlnaPn.equals(UPNP_DLNA_PN_MP3)
                    || dlnaPn.equals(UPNP_DLNA_PN_WMABASE) || dlnaPn.equals(UPNP_DLNA_PN_WMAFULL)) {
                media = category.MUSIC;
                found = true;
            } else {
                for (int i = 0; i < videResProfile.length; i++) {
                    String profileName = videResProfile[i].mProfileName;
                    if (dlnaPn != null) {
                        if (dlnaPn.equals(profileName)) {
                            media = category.VIDEO;
                            found = true;
                            break;
                        }
                    } else if (sonyPn != null) {
                        if (sonyPn.equals(profileName)) {
                            media = category.VIDEO;
                            found = true;
                            break;
                        }
                    } else if (aribPn != null) {
                        if (aribPn.equals(profileName)) {
                            media = category.VIDEO;
                            found = true;
                            break;
                        }
                    }
                }
            }
        }
        // Extension step, compared case-insensitively: jpg and arw give PHOTO, lpcm, mp3, 3gp and
        // 3g2 give MUSIC, and the video list gives VIDEO. Since the MUSIC test comes first, 3gp
        // and 3g2 never reach the VIDEO list, and an empty extension leaves UNKNOWN.
        if (!found && fileExtension != null) {
            if (fileExtension.equalsIgnoreCase(MINT_FILE_EXT_IMAGE_JPG)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_IMAGE_ARW)) {
                media = category.PHOTO;
            } else if (fileExtension.equalsIgnoreCase(MINT_FILE_EXT_AUDIO_LPCM)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_AUDIO_MP3)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_AUDIO_3GPP)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_AUDIO_3GPP2)) {
                media = category.MUSIC;
            } else if (fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MPG)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_M2T)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_M2TS)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MTS)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_TTS)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MP4)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MPEG)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MPE)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_DIVX)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_3GPP)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_3GPP2)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MKV)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_WEBM)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MOV)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMVB)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RM)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMV)
                    || fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_X_XVID)) {
                media = category.VIDEO;
            }
        }
        Log.d(TAG, "Media::" + media);
        return media;
    }

    /**
     * Target size of 1920x1080 for all resolution scoring; the photo and video scorers compute
     * their base area from these two values.
     */
    static final int HDTV_WIDTH_PIXEL = 1920;
    static final int HDTV_HEIGHT_PIXEL = 1080;
}
