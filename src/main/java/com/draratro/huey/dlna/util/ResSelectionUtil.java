/*
 * Chooses, from one row of a DLNA browse cursor that lists several res columns, the one resource
 * to play and a thumbnail for it. It then exposes the chosen resource's URI, protocol info,
 * duration, codec format, MIME type, resolution, protection and seek and pause flags through
 * getters. The constructor parses each res column into a Res entry, splitting the protocolInfo
 * content features into PN, CI, OP and FLAGS values, and classifies each entry with
 * selectMediaCategory. A vote across entries fixes one category, which picks the photo, MPO,
 * music, WMA, video or WMV selector. Each selector scores resources from profile-table matches,
 * list position, originality and closeness to 1920x1080, and the highest positive score wins.
 * Every result is computed once, inside the constructor, and the parsed entries are discarded
 * before it returns.
 */
package com.draratro.huey.dlna.util;

import android.database.Cursor;

import com.draratro.huey.dlna.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The inner types are non-static, so Res, Resolution and the profile rows can only be built
 * through an instance. The profile tables are instance fields, and Java runs field initialisers
 * before the constructor body, which is why selectMediaResIndex can already read them when the
 * constructor calls it. No public method recomputes anything, so a new instance is needed for each
 * cursor row.
 */
public class ResSelectionUtil {

    private static final String TAG = "ResSelectionUtil";

    /**
     * Read only while the constructor runs: by selectMediaResIndex for res, title, date and
     * duration columns, and by selectedThumbnail for the album-art columns.
     */
    private Cursor mCursor;

    // Common Properties
    class Resolution {
        /**
         * Both sides stay 0 when no size was parsed. The selectors only give size bonuses or
         * penalties when the product, or each side, is positive, so a 0x0 entry earns neither.
         */
        int mWidth;
        int mHeight;

        /**
         * Parses "WIDTHxHEIGHT", so "1920x1080" gives 1920 and 1080. Null, or a string that does
         * not split into exactly two parts, leaves 0x0, which later scoring treats as no size. A
         * non-numeric part throws NumberFormatException.
         */
        public Resolution(String resolution) {
            if (resolution != null) {
                // String.split takes a regular expression, and here "x" is literal and lowercase.
                // "1920X1080" therefore yields a single part and leaves the size at 0x0.
                String resolutionArray[] = resolution.split("x");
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
     * The category of one resource, from selectMediaCategory. The category of the whole item is
     * then chosen from these per-resource values by the two-pass vote in selectMediaResIndex.
     * UNKNOWN is what a resource gets when neither its MIME type, its PN nor its extension
     * identifies it.
     */
    public enum category {
        PHOTO, MUSIC, VIDEO, UNKNOWN
    };

    /**
     * A larger value is preferred, and the ranking compares getValue(), not the ordinal. INVALID's
     * -1 also serves as the "no index" value for ResPhotoMPO.mIdx.
     */
    enum MPOPriority {
        // One: original resource with 2 or 4 MPF entries.
        DLNARES_MPOPRIORITY_ONE(6),
        // Two: converted resource with 2 or 4 MPF entries.
        DLNARES_MPOPRIORITY_TWO(5),
        // Three: original resource with 3, 5 or 6 MPF entries.
        DLNARES_MPOPRIORITY_THREE(4),
        // Four: converted resource with 3, 5 or 6 MPF entries.
        DLNARES_MPOPRIORITY_FOUR(3),
        // Five: original resource with any other entry count.
        DLNARES_MPOPRIORITY_FIVE(2),
        // Six: converted resource with any other entry count.
        DLNARES_MPOPRIORITY_SIX(1),
        // Invalid priority
        DLNARES_MPOPRIORITY_INVALID(-1);

        private final int mValue;

        MPOPriority(int value) {
            mValue =  value;
            }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Parsed data for one res column. Fields from the cursor and from protocolInfo are filled in
     * the constructor loop. mMetaName, mCodecFormat and mHasMandatory are written later by
     * whichever selector, or selectThumbIndex, matches the resource, so their values depend on
     * which of those ran.
     */
    class Res {
        /**
         * MIME type taken from protocolInfo by DlnaProtocolInfoUtil.getMimeType. The selectors
         * compare it by exact, case-sensitive equality, so "Video/MP4" does not equal "video/mp4"
         * there. selectMediaCategory, by contrast, matches the primary type ignoring case.
         */
        public String mContentType;
        /**
         * Raw feature string from DlnaProtocolInfoUtil.getMediaFormatProfile. When it is null, no
         * PN, CI, OP or FLAGS value is parsed and mCategory stays null.
         */
        public String mContentFeatures;
        /**
         * The format that getMediaFormat() reports when this entry is chosen. It stays null unless
         * a selector or selectThumbIndex matched the entry.
         */
        public String mCodecFormat;
        public String mMetaName;
        /**
         * Values of DLNA.ORG_PN, SONY.COM_PN and ARIB.OR.JP_PN, or null when the pair is absent.
         * Any of the three being non-null sends the video selectors down their PN paths, and only
         * when all three are null do they use the MIME and extension map.
         */
        public String mDLNAPN;
        public String mSONYPN;
        public String mARIBPN;
        /**
         * Raw DLNA.ORG_FLAGS value. Only isResPauseable reads it, and it looks at single
         * characters by position, not at a parsed number.
         */
        public String mFlags;
        public String mFileExtension;
        public Resolution mResolution;
        public category mCategory;
        public boolean mHasMandatory;
        /**
         * A resource counts as original until a non-zero DLNA.ORG_CI is parsed.
         */
        public boolean mOriginal = true;
        /**
         * Raw DLNA.ORG_OP value. "01" or "11" lifts a WMA or WMV PN match into the high tier, and
         * a two-character value starting with '1' marks the resource as time-seekable.
         */
        public String mOPFlag;
        /**
         * Stays 0 unless the entry is a photo with a non-null MPF count. The MPO selector skips
         * entries with 0.
         */
        public int mMpfEntries;
        /**
         * null when res column i is absent from the cursor. Such an entry can still be scored, and
         * if it wins, getSelectedRes() returns null.
         */
        public String mResUri;
        public String mProtocolInfo;
        public String mThumbUri;
        public boolean mIsResEncrypted;
        /**
         * The raw cursor string, passed through unparsed to getDuration().
         */
        public String mDuration;
        public String mMimeType;
    }

    /**
     * Holds the best MPO candidate so far: its index, its priority, whether it is exactly
     * 1920x1080, and its pixel-count difference from 1920x1080, which is negative when smaller.
     */
    class ResPhotoMPO {
        MPOPriority mPriorityLevel;
        int mIdx;
        /**
         * Once this is true, later entries of the same priority can no longer replace the stored
         * one. Only a strictly higher priority can, and it then recomputes the flag.
         */
        boolean mExactMatch;
        int mImageHWDiff;
    }

    /**
     * Splits on '/' and ';', so "video/mpeg;x=1" gives primary "video" and subtype "mpeg", and
     * anything after the subtype is dropped. Fewer than two parts leaves the type invalid with
     * null fields.
     */
    class MimeType {
        String mPrimarytype;
        String mSubtype;
        boolean mValid = false;

        public MimeType(String mimeType) {
            // The regex "/|;" splits on either character, so "audio/L16;rate=44100" gives primary
            // "audio" and subtype "L16". A null argument throws NullPointerException, which is why
            // selectMediaCategory checks for null before constructing one.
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

            // A pattern without '/' or ';', such as "video", leaves both parts null and never
            // matches.
            if (mt.mPrimarytype == null || mt.mSubtype == null) {
                return false;
            }

            if (!mt.mPrimarytype.equals("*") && !mPrimarytype.equals("*") &&
                !mt.mPrimarytype.equalsIgnoreCase(mPrimarytype)) {
                return false;
            }

            // Reached only once the primary types agree. An empty subtype, which an input such as
            // "video/;x" produces, counts as a wildcard on either side.
            if (mSubtype == null || mSubtype.length() == 0 || mt.mSubtype.length() == 0 ||
                mSubtype.equals("*") || mt.mSubtype.equals("*")) {
                return true;
            }

            if (mSubtype.equals(mt.mSubtype)) {
                return true;
            }

            return false;
        }
    }

    // Photo Properties
    class MediaResProfile {
        /**
         * Every music and image row uses 255, and the photo and music selectors never test this
         * field, so region has no effect on those media.
         */
        int mRegion;
        String mMetaName;
        String mKeyName;
        String mProfileName;
        String mCodecFormat;
        /**
         * Compared exactly against a resource's content type, and only when the resource has no
         * DLNA PN. When a PN is present, only mProfileName is compared.
         */
        String mMimeType;
        /**
         * Copied into mHasMandatory when a resource matches this row through its PN. A MIME-only
         * match always records false instead.
         */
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
     * The first matching row wins. Every row maps to the JPEG codec format, and JPEG_SM is the
     * only mandatory row.
     */
    MediaResProfile imageResProfile[] = {
        new MediaResProfile(255, META_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            UPNP_DLNA_PN_JPEG_LRG,
                            META_FORMAT_IMAGE_JPEG, UPNP_DLNA_MIME_TYPE_JPEG, false),
        new MediaResProfile(255, META_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            UPNP_DLNA_PN_JPEG_MED,
                            META_FORMAT_IMAGE_JPEG, UPNP_DLNA_MIME_TYPE_JPEG, false),
        new MediaResProfile(255, META_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            UPNP_DLNA_PN_JPEG_SM,
                            META_FORMAT_IMAGE_JPEG, UPNP_DLNA_MIME_TYPE_JPEG, true),
    };

    MediaResProfile thumbProfile[] = {
        new MediaResProfile(255, META_THUMBNAIL_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            UPNP_DLNA_PN_JPEG_TN,
                            META_FORMAT_IMAGE_JPEG, UPNP_DLNA_MIME_TYPE_JPEG, false
                           ),
        new MediaResProfile(255, META_THUMBNAIL_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            UPNP_DLNA_PN_JPEG_LRG_ICO,
                            META_FORMAT_IMAGE_JPEG, UPNP_DLNA_MIME_TYPE_JPEG, false
                           ),
        new MediaResProfile(255, META_THUMBNAIL_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            UPNP_DLNA_PN_JPEG_SM_ICO,
                            META_FORMAT_IMAGE_JPEG, UPNP_DLNA_MIME_TYPE_JPEG, false
                           ),
    };

    // Music Properties
    MediaResProfile musicResProfile[] = {
        new MediaResProfile(255,
                            META_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            UPNP_DLNA_PN_LPCM,
                            META_FORMAT_AUDIO_LPCM, UPNP_DLNA_MIME_TYPE_LPCM, true),
        new MediaResProfile(255,
                            META_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            UPNP_DLNA_PN_MP3,
                            META_FORMAT_AUDIO_MP3,
                            UPNP_DLNA_MIME_TYPE_MP3, false),
        new MediaResProfile(255,
                            META_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            UPNP_DLNA_PN_FLAC,
                            META_FORMAT_AUDIO_FLAC,
                            UPNP_DLNA_MIME_TYPE_FLAC, false),
        new MediaResProfile(255,
                            META_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            UPNP_DLNA_PN_FLAC,
                            META_FORMAT_AUDIO_FLAC,
                            UPNP_DLNA_MIME_TYPE_X_FLAC, false),

    };

    /**
     * Both rows share one MIME type, so a resource without a PN always matches the first row.
     */
    MediaResProfile wmaMusicResProfile[] = {
        new MediaResProfile(255,
                    META_FORMAT,
                    MINT_PI_4TH_NAME_DLNA_PN,
                    UPNP_DLNA_PN_WMABASE,
                    META_FORMAT_AUDIO_WMA, UPNP_DLNA_MIME_TYPE_WMA, false
                       ),

        new MediaResProfile(255,
                    META_FORMAT,
                    MINT_PI_4TH_NAME_DLNA_PN,
                    UPNP_DLNA_PN_WMAFULL,
                    META_FORMAT_AUDIO_WMA, UPNP_DLNA_MIME_TYPE_WMA, false
                       ),

    };

    // Video Properties
    class VideoResProfile {
        /**
         * ANDed with mCurrentRegion. Rows with 255 pass for any non-zero region, while rows with 2
         * or 4 need the JP or US bit. A region of 0 disables every row, so no video profile
         * matches and getVideoCodecFormat finds no table row.
         */
        int mRegion;
        String mMetaName;
        /**
         * Chooses which parsed PN is compared with mProfileName: DLNA.ORG_PN, SONY.COM_PN or
         * ARIB.OR.JP_PN.
         */
        String mKeyName;
        String mProfileName;
        String mCodecFormat;
        /**
         * Copied into the resource's mHasMandatory when it matches through this row.
         */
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
     * Many names appear twice, once under the DLNA key and once under the SONY key, so either
     * header can identify the profile. Rows with region 2 or 4 are skipped unless mCurrentRegion
     * has that bit set.
     */
    VideoResProfile videResProfile[] = {
        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "AVC_TS_HD_24_AC3", META_FORMAT_VIDEO_AVC_TTS,
                            false),
        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                            "AVC_TS_HD_24_AC3", META_FORMAT_VIDEO_AVC_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "AVC_TS_HD_24_AC3_ISO", META_FORMAT_VIDEO_AVC_TS,
                            false),
        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                            "AVC_TS_HD_24_AC3_ISO", META_FORMAT_VIDEO_AVC_TS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "AVC_TS_HD_24_AC3_T", META_FORMAT_VIDEO_AVC_TTS_ARIB,
                            false),
        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                            "AVC_TS_HD_24_AC3_T", META_FORMAT_VIDEO_AVC_TTS_ARIB,
                            false),

        new VideoResProfile(255, META_FORMAT,  MINT_PI_4TH_NAME_DLNA_PN,
                            "AVC_TS_HD_50_AC3", META_FORMAT_VIDEO_AVC_TTS,
                            false),
        new VideoResProfile(255, META_FORMAT,  MINT_PI_4TH_NAME_SONY_PN,
                            "AVC_TS_HD_50_AC3", META_FORMAT_VIDEO_AVC_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "AVC_TS_HD_50_AC3_ISO", META_FORMAT_VIDEO_AVC_TS,
                            false),
        new VideoResProfile(255, META_FORMAT,  MINT_PI_4TH_NAME_SONY_PN,
                            "AVC_TS_HD_50_AC3_ISO", META_FORMAT_VIDEO_AVC_TS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "AVC_TS_HD_50_AC3_T", META_FORMAT_VIDEO_AVC_TTS,
                            false),
        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                            "AVC_TS_HD_50_AC3_T", META_FORMAT_VIDEO_AVC_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "AVC_TS_HD_60_AC3", META_FORMAT_VIDEO_AVC_TTS,
                            false),
        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                            "AVC_TS_HD_60_AC3", META_FORMAT_VIDEO_AVC_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT,  MINT_PI_4TH_NAME_DLNA_PN,
                            "AVC_TS_HD_60_AC3_ISO", META_FORMAT_VIDEO_AVC_TS,
                            false),
        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                            "AVC_TS_HD_60_AC3_ISO", META_FORMAT_VIDEO_AVC_TS,
                            false),

        new VideoResProfile(255, META_FORMAT,  MINT_PI_4TH_NAME_DLNA_PN,
                            "AVC_TS_HD_60_AC3_T", META_FORMAT_VIDEO_AVC_TTS_ARIB,
                            false),
        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                            "AVC_TS_HD_60_AC3_T", META_FORMAT_VIDEO_AVC_TTS_ARIB,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "AVC_TS_HD_EU", META_FORMAT_VIDEO_AVC_TTS,
                            false),
        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "AVC_TS_HD_EU_ISO", META_FORMAT_VIDEO_AVC_TS,
                            false),
        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "AVC_TS_HD_EU_T", META_FORMAT_VIDEO_AVC_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "AVC_TS_JP_AAC_T", META_FORMAT_VIDEO_AVC_TTS_CP_ARIB,
                            false),

        new VideoResProfile(2, META_FORMAT,  MINT_PI_4TH_NAME_DLNA_PN,
                            "DTCP_AVC_TS_HD_24_AC3", META_FORMAT_VIDEO_AVC_TTS,
                            false),
        new VideoResProfile(2, META_FORMAT,  MINT_PI_4TH_NAME_SONY_PN,
                            "DTCP_AVC_TS_HD_24_AC3", META_FORMAT_VIDEO_AVC_TTS,
                            false),

        new VideoResProfile(2, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "DTCP_AVC_TS_HD_24_AC3_ISO", META_FORMAT_VIDEO_AVC_TS,
                            false),
        new VideoResProfile(2, META_FORMAT,  MINT_PI_4TH_NAME_SONY_PN,
                            "DTCP_AVC_TS_HD_24_AC3_ISO", META_FORMAT_VIDEO_AVC_TS,
                            false),

        new VideoResProfile(2, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "DTCP_AVC_TS_HD_24_AC3_T", META_FORMAT_VIDEO_AVC_TTS_ARIB,
                            false),
        new VideoResProfile(2, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                            "DTCP_AVC_TS_HD_24_AC3_T", META_FORMAT_VIDEO_AVC_TTS_ARIB,
                            false),

        new VideoResProfile(2, META_FORMAT,  MINT_PI_4TH_NAME_DLNA_PN,
                            "DTCP_AVC_TS_JP_AAC_T", META_FORMAT_VIDEO_AVC_TTS_ARIB,
                            false),

        new VideoResProfile(2, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "DTCP_MPEG_TS_JP_T", META_FORMAT_VIDEO_MPEG2_TTS_ARIB,
                            false),

        new VideoResProfile(2, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "DTCP_MPEG_TS_SD_60_AC3_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(2, META_FORMAT,  MINT_PI_4TH_NAME_DLNA_PN,
                            "DTCP_AVC_TS_HD_60_AC3", META_FORMAT_VIDEO_AVC_TTS,
                            false),
        new VideoResProfile(2, META_FORMAT,  MINT_PI_4TH_NAME_SONY_PN,
                            "DTCP_AVC_TS_HD_60_AC3", META_FORMAT_VIDEO_AVC_TTS,
                            false),
        new VideoResProfile(2, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "DTCP_AVC_TS_HD_60_AC3_ISO", META_FORMAT_VIDEO_AVC_TS,
                            false),
        new VideoResProfile(2, META_FORMAT,  MINT_PI_4TH_NAME_SONY_PN,
                            "DTCP_AVC_TS_HD_60_AC3_ISO", META_FORMAT_VIDEO_AVC_TS,
                            false),
        new VideoResProfile(2, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "DTCP_AVC_TS_HD_60_AC3_T", META_FORMAT_VIDEO_AVC_TTS_ARIB,
                            false),
        new VideoResProfile(2, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                            "DTCP_AVC_TS_HD_60_AC3_T", META_FORMAT_VIDEO_AVC_TTS_ARIB,
                            false),

        new VideoResProfile(2, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "DTCP_MPEG_TS_SD_60_L2_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(2, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "DTCP_MPEG_TS_SD_JP_MPEG1_L2_T", META_FORMAT_VIDEO_MPEG2_TTS_ARIB,
                            false),

        new VideoResProfile(2, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                            "DTCP_SESF_60_AC3_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),
        new VideoResProfile(2, META_FORMAT, MINT_PI_4TH_NAME_SONY_PN,
                            "DTCP_SESF_60_L2_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT,  MINT_PI_4TH_NAME_SONY_PN,
                            "HD2_50_ISO", META_FORMAT_VIDEO_MPEG2_TS,
                            false),
        new VideoResProfile(255, META_FORMAT,  MINT_PI_4TH_NAME_SONY_PN,
                            "HD2_50_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT,  MINT_PI_4TH_NAME_SONY_PN,
                            "HD2_60_ISO", META_FORMAT_VIDEO_MPEG2_TS,
                            false),
        new VideoResProfile(255, META_FORMAT,  MINT_PI_4TH_NAME_SONY_PN,
                            "HD2_60_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),
        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_PS_NTSC", META_FORMAT_VIDEO_MPEG2_PS,
                            true),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_PS_PAL", META_FORMAT_VIDEO_MPEG2_PS,
                            true),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_HD_50_L2_ISO", META_FORMAT_VIDEO_MPEG2_TS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_HD_50_L2_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_HD_60_L2_ISO", META_FORMAT_VIDEO_MPEG2_TS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_HD_60_L2_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_HD_KO", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_HD_KO_ISO", META_FORMAT_VIDEO_MPEG2_TS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_HD_KO_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_HD_NA", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_HD_NA_ISO", META_FORMAT_VIDEO_MPEG2_TS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_HD_NA_MPEG1_L2_ISO", META_FORMAT_VIDEO_MPEG2_TS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_HD_NA_MPEG1_L2_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_HD_NA_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_JP_T", META_FORMAT_VIDEO_MPEG2_TTS_ARIB,
                            true),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_50_AC3_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_50_L2_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_60_AC3_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_60_L2_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_EU", META_FORMAT_VIDEO_MPEG2_TTS,
                            true),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_EU_ISO", META_FORMAT_VIDEO_MPEG2_TS,
                            true),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_EU_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            true),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_JP_MPEG1_L2_T", META_FORMAT_VIDEO_MPEG2_TTS_ARIB,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_KO", META_FORMAT_VIDEO_MPEG2_TTS,
                            true),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_KO_ISO", META_FORMAT_VIDEO_MPEG2_TS,
                            true),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_KO_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            true),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_NA", META_FORMAT_VIDEO_MPEG2_TTS,
                            true),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_NA_ISO", META_FORMAT_VIDEO_MPEG2_TS,
                            true),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_NA_MPEG1_L2_ISO", META_FORMAT_VIDEO_MPEG2_TS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_NA_MPEG1_L2_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            false),

        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG_TS_SD_NA_T", META_FORMAT_VIDEO_MPEG2_TTS,
                            true),
        new VideoResProfile(2, META_FORMAT, MINT_PI_4TH_NAME_ARIB_JP_PN,
                            "MPEG_TTS_CP", META_FORMAT_VIDEO_MPEG2_TTS_ARIB,
                            false),
        new VideoResProfile(255, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN,
                            "MPEG1", META_FORMAT_VIDEO_MPEG1,
                            true),

        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "MPEG_TS_NA_ISO",
                            META_FORMAT_VIDEO_MPEG2_TS,
                            true),

        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "AVC_TS_NA_ISO",
                            META_FORMAT_VIDEO_AVC_TS,
                            true),

        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "AVC_TS_NA_T",
                            META_FORMAT_VIDEO_AVC_TTS,
                            true),

        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "DTCP_MPEG_TS_HD_NA_ISO",
                            META_FORMAT_VIDEO_MPEG2_TS,
                            true),

        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "DTCP_MPEG_TS_HD_NA_T",
                            META_FORMAT_VIDEO_MPEG2_TTS,
                            true),

        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "DTCP_MPEG_TS_SD_NA_ISO",
                            META_FORMAT_VIDEO_MPEG2_TS,
                            true),

        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "DTCP_MPEG_TS_SD_NA_T",
                            META_FORMAT_VIDEO_MPEG2_TTS,
                            true),

        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "DTCP_MPEG_TS_SD_NA",
                            META_FORMAT_VIDEO_MPEG2_TTS,
                            true),
        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "DTCP_MPEG_TS_NA_ISO",
                            META_FORMAT_VIDEO_MPEG2_TS,
                            true),
        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "DTCP_AVC_TS_NA_ISO",
                            META_FORMAT_VIDEO_AVC_TS,
                            true),
        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "DTCP_AVC_TS_NA_T",
                            META_FORMAT_VIDEO_AVC_TTS,
                            true),

        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "MPEG_TS_SD_NA_XAC3_ISO",
                            META_FORMAT_VIDEO_MPEG2_TS,
                            false),
        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "MPEG_TS_HD_NA_XAC3_ISO",
                            META_FORMAT_VIDEO_MPEG2_TS,
                            false),
        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "DTCP_MPEG_TS_SD_NA_XAC3_ISO",
                            META_FORMAT_VIDEO_MPEG2_TS,
                            false),
        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "DTCP_MPEG_TS_HD_NA_XAC3_ISO",
                            META_FORMAT_VIDEO_MPEG2_TS,
                            false),
        new VideoResProfile(4, META_FORMAT, MINT_PI_4TH_NAME_DLNA_PN, "DTCP_MPEG_PS_NTSC",
                            META_FORMAT_VIDEO_MPEG2_PS,
                            true),

    };

    /**
     * Read by isWMVContent, which ignores mRegion, and by selectVideoResIndex_WMV, which tests it.
     * Only profile names under the DLNA key are compared, and every row uses 255, so any non-zero
     * region admits all of them.
     */
    VideoResProfile wmvVideoResProfile[] = {
        new VideoResProfile(255, META_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            "WMVMED_BASE", META_FORMAT_VIDEO_WMV, false
                           ),
        new VideoResProfile(255, META_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            "WMVMED_FULL", META_FORMAT_VIDEO_WMV, false
                           ),
        new VideoResProfile(255, META_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            "WMVHIGH_FULL", META_FORMAT_VIDEO_WMV, false
                           ),
        new VideoResProfile(255, META_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            "WMVSPLL_BASE", META_FORMAT_VIDEO_WMV, false
                           ),
        new VideoResProfile(255, META_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            "WMVSPML_BASE", META_FORMAT_VIDEO_WMV, false
                           ),
        new VideoResProfile(255, META_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            "VC1_ASF_AP_L1_WMA", META_FORMAT_VIDEO_WMV, false
                           ),
        new VideoResProfile(255, META_FORMAT,
                            MINT_PI_4TH_NAME_DLNA_PN,
                            "VC1_ASF_AP_L2_WMA", META_FORMAT_VIDEO_WMV, false
                           ),
    };

    /**
     * One row of the PN-less fallback map: a MIME type and a file extension that together yield a
     * format. Rows are gated by region in the same way as the video profiles.
     */
    class VideoMimeTypes {
        int mRegion;
        String mMimeType;
        String mFileExt;
        String mFormat;

        public VideoMimeTypes(int region, String mimeType,
                              String fileExt, String format) {
            mRegion = region;
            mMimeType = mimeType;
            mFileExt = fileExt;
            mFormat = format;
        }
    }

    /**
     * Fallback table for resources without any PN. Row order decides when one MIME type lists
     * several extensions.
     */
    VideoMimeTypes videomimetypes[] = {
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_MPEG, MINT_FILE_EXT_VIDEO_M2T,
                           META_FORMAT_VIDEO_MPEG2_TS),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_MPEG, MINT_FILE_EXT_VIDEO_M2TS,
                           META_FORMAT_VIDEO_AVC_TTS),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_MPEG, MINT_FILE_EXT_VIDEO_MTS,
                           META_FORMAT_VIDEO_AVC_TTS),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_MPEG,
                           MINT_FILE_EXT_VIDEO_MPG,
                           META_FORMAT_VIDEO_MPEG_UNKNOWN),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_MPEG,
                           MINT_FILE_EXT_VIDEO_MPE,
                           META_FORMAT_VIDEO_MPEG_UNKNOWN),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_MPEG,
                           MINT_FILE_EXT_VIDEO_MPEG,
                           META_FORMAT_VIDEO_MPEG_UNKNOWN),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_TTS, MINT_FILE_EXT_VIDEO_TTS,
                           META_FORMAT_VIDEO_AVC_TTS),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_TTS, MINT_FILE_EXT_VIDEO_M2TS,
                           META_FORMAT_VIDEO_AVC_TTS),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_TTS, MINT_FILE_EXT_VIDEO_MTS,
                           META_FORMAT_VIDEO_AVC_TTS),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_MP4, MINT_FILE_EXT_VIDEO_MP4,
                           META_FORMAT_VIDEO_MPEG4),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_MP4, MINT_FILE_EXT_VIDEO_M2TS,
                           META_FORMAT_VIDEO_AVC_TTS),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_MP4, MINT_FILE_EXT_VIDEO_MTS,
                           META_FORMAT_VIDEO_AVC_TTS),
        new VideoMimeTypes(255, MINT_MIME_TYPE_APP_M3U8_MPEGURL, MINT_FILE_EXT_VIDEO_M3U8,
                           META_FORMAT_VIDEO_M3U8),
        new VideoMimeTypes(255, MINT_MIME_TYPE_APP_M3U8_APPLE_MPEGURL, MINT_FILE_EXT_VIDEO_M3U8,
                           META_FORMAT_VIDEO_M3U8),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_3GPP, MINT_FILE_EXT_VIDEO_3GPP,
                           META_FORMAT_VIDEO_3GPP),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_3GPP2, MINT_FILE_EXT_VIDEO_3GPP2,
                           META_FORMAT_VIDEO_3GPP),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_MKV, MINT_FILE_EXT_VIDEO_MKV,
                           META_FORMAT_VIDEO_MKV),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_MATROSKA, MINT_FILE_EXT_VIDEO_MKV,
                           META_FORMAT_VIDEO_MKV),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_WEBM, MINT_FILE_EXT_VIDEO_WEBM,
                           META_FORMAT_VIDEO_WEBM),
        new VideoMimeTypes(255, MINT_MIME_TYPE_VIDEO_MOV, MINT_FILE_EXT_VIDEO_MOV,
                           META_FORMAT_VIDEO_MOV),
    };

    /**
     * A bit mask: EU 0x1, JP 0x2, US 0x4, BR 0x8, CH 0x10. Tables test it with '&', while the RMVB
     * rules require it to equal REGION_CH exactly.
     */
    private int mCurrentRegion;

    /**
     * URI of the chosen resource. It stays null when nothing was chosen or when the chosen res
     * column held no URI.
     */
    private String mSelectedRes;
    /**
     * Written only when a main resource was chosen. The value from selectThumbIndex is then
     * replaced by the result of selectedThumbnail, which may be an album-art URI instead of a res
     * URI.
     */
    private String mSelectedThumbnailRes;
    /**
     * The full, unsplit protocolInfo string of the chosen resource, as read from the cursor.
     */
    private String mSelectedProtocolInfo;
    /**
     * Title and date are read from the item's dc:title and dc:date columns before any selection,
     * so they are set even when no resource is chosen.
     */
    private String mTitle;
    private String mDate;
    private boolean mIsResEncrypted;
    private String mDuration;
    /**
     * The codec format written by whichever selector matched the chosen resource, such as
     * "AVC_TTS" or "MPO".
     */
    private String mMediaFormat;
    private String mMimeType;
    /**
     * "WIDTHxHEIGHT" of the chosen resource. It stays null for music, and whenever the resolution
     * column was absent.
     */
    private String mResolution;
    private boolean mIsResTimeSeekable;
    private boolean mIsResPausable;
    /**
     * Set while parsing when any photo resource reports two or more MPF entries.
     * selectPhotoResIndex_MPO clears it again after ranking. A photo that sets it while the vote
     * picks MUSIC or VIDEO leaves it set but never consulted.
     */
    private boolean mIsMPOResPresent = false;
    private boolean mIsMSorSonyDeviceFlag;
    private boolean mIsRmvb;
    private boolean mIsXvid;
    /**
     * Parsed resources, one per res column. They exist only during construction.
     */
    private Res[] res;

    /**
     * Column-name suffixes. They are appended to a res or album-art column name from
     * DlnaProtocolInfoUtil to read that resource's attributes from the same cursor row.
     */
    static final String PROTOCOL_INFO = "@protocolInfo";
    static final String RESOLUTION = "@resolution";
    static final String MPFENTRIES = "@av:mpfEntries";
    static final String DURATION = "@duration";
    /**
     * Item-level column names, read without any prefix.
     */
    static final String DATE = "dc:date";
    static final String TITLE = "dc:title";
    static final String ALBUM_ART = "upnp:albumArtURI";
    static final String PROFILE_ID = "@dlna:profileID";
    static final int MEDIA_PROFILE_INVALID_INDEX = -1;
    /**
     * 255 sets every region bit from EU (0x1) to CH (0x10), so table rows carrying it pass for any
     * of those regions.
     */
    static final int REGION_WW = 255;
    static final int REGION_EU = 0x0001;
    static final int REGION_JP = 0x0002;
    static final int REGION_US = 0x0004;
    static final int REGION_BR = 0x0008;
    /**
     * The RMVB rules compare mCurrentRegion to this with ==. A mask combining CH with any other
     * bit, such as 0x12, therefore does not enable them, even though the '&' tests would treat it
     * as CH.
     */
    public static final int REGION_CH = 0x0010;
    static final String META_FORMAT = "format";
    /**
     * Names of the NAME=VALUE pairs looked for in the content features. Comparisons are exact and
     * case-sensitive.
     */
    static final String MINT_PI_4TH_NAME_DLNA_PN = "DLNA.ORG_PN";
    static final String MINT_PI_4TH_NAME_SONY_PN = "SONY.COM_PN";
    static final String MINT_PI_4TH_NAME_ARIB_JP_PN = "ARIB.OR.JP_PN";
    static final String MINT_PI_4TH_NAME_DLNA_CI = "DLNA.ORG_CI";
    static final String MINT_PI_4TH_NAME_DLNA_FLAGS = "DLNA.ORG_FLAGS";
    static final String MINT_PI_4TH_NAME_DLNA_OP = "DLNA.ORG_OP";
    /**
     * The two tier weights. 200 puts a match in the high tier, scoreA in the WMA and WMV
     * selectors, and 100 puts it in the medium tier, scoreB. They are also the only non-zero
     * PRIORITY values that getVideoCodecFormat returns.
     */
    static final int DLNA_CONTENT_HIGH_PRIORITY = 200;
    static final int DLNA_CONTENT_MEDIUM_PRIORITY = 100;
    /**
     * Per-side upper bound, also used as the video size cap. At the cap the pixel product is
     * 268,435,456, which fits an int.
     */
    static final int DLNA_JPEG_LRG_MAX_IMAGE_WIDTH = 16384;
    static final int DLNA_JPEG_LRG_MAX_IMAGE_HEIGHT = 16384;
    /**
     * Keys of the map returned by getVideoCodecFormat.
     */
    static final String CODEC_FORMAT = "CODEC_FORMAT";
    static final String PRIORITY = "PRIORITY";
    /**
     * Bonus for a resource whose DLNA.ORG_CI is absent or 0. Position scores fall by 10 per index,
     * so with other bonuses equal, an original resource beats a converted one that sits up to 99
     * positions earlier. Example: converted at index 0 scores 1000, original at index 99 scores 10
     * + 1000 = 1010.
     */
    static final int SCORE_ORIGINAL = 1000;
    /**
     * Format names stored in mCodecFormat and exposed through getMediaFormat().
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

    static final String META_FORMAT_AUDIO_MPEG4 = "AUDIO_MPEG4";
    static final String META_FORMAT_AUDIO_3GPP = "AUDIO_3GPP";

    static final String UPNP_DLNA_PN_JPEG_SM = "JPEG_SM";
    static final String UPNP_DLNA_PN_JPEG_MED = "JPEG_MED";
    static final String UPNP_DLNA_PN_JPEG_LRG = "JPEG_LRG";
    static final String UPNP_DLNA_PN_JPEG_TN = "JPEG_TN";

    static final String UPNP_DLNA_PN_LPCM = "LPCM";
    static final String UPNP_DLNA_PN_MP3 = "MP3";
    static final String UPNP_DLNA_PN_WMABASE = "WMABASE";
    static final String UPNP_DLNA_PN_WMAFULL = "WMAFULL";
    static final String UPNP_DLNA_PN_FLAC = "FLAC";

    /**
     * Compared with the part of the content type before the first ';' in isResEncripted, so
     * parameters such as CONTENTFORMAT do not hide it.
     */
    static final String MINT_MIME_TYPE_APP_X_DTCP1 = "application/x-dtcp1";
    static final String MINT_MIME_TYPE_VIDEO_TTS = "video/vnd.dlna.mpeg-tts";
    static final String MINT_MIME_TYPE_VIDEO_MPEG = "video/mpeg";
    static final String MINT_MIME_TYPE_APP_MPEG_OCTET_STREAM =
                                        "application/octet-stream;CONTENTFORMAT=\"video/mpeg\"";
    static final String MINT_MIME_TYPE_APP_TTS_OCTET_STREAM =
                        "application/octet-stream;CONTENTFORMAT=\"video/vnd.dlna.mpeg-tts\"";
    static final String MINT_MIME_TYPE_APP_MPEG_DTCP1 =
                        "application/x-dtcp1;CONTENTFORMAT=\"video/vnd.dlna.mpeg-tts\"";
    static final String MINT_MIME_TYPE_APP_X_ARIB_CP = "application/X-arib-cp";
    /**
     * Recognised only by the MIME-only fallback in getVideoCodecFormat, where it yields MPEG2_TS
     * at priority 200.
     */
    static final String MINT_MIME_TYPE_VIDEO_MP2T_MPHL = "video/x-mp2t-mphl-188";
    static final String MINT_MIME_TYPE_VIDEO_MP4 = "video/mp4";
    static final String MINT_MIME_TYPE_MSVIDEO ="video/x-msvideo";
    static final String MINT_MIME_TYPE_X_MSVIDEO ="video/x-ms-video";
    static final String MINT_MIME_TYPE_VIDEO_X_DIVX ="video/x-divx";
    static final String MINT_MIME_TYPE_VIDEO_DIVX ="video/divx";
    static final String MINT_MIME_TYPE_VIDEO_AVI ="video/avi";
    static final String MINT_MIME_TYPE_VIDEO_WMV = "video/x-ms-wmv";
    static final String MINT_MIME_TYPE_VIDEO_ASF = "video/x-ms-asf";
    static final String MINT_MIME_TYPE_VIDEO_3GPP ="video/3gpp";
    static final String MINT_MIME_TYPE_VIDEO_3GPP2 = "video/3gpp2";
    static final String MINT_MIME_TYPE_VIDEO_MKV = "video/x-mkv";
    static final String MINT_MIME_TYPE_VIDEO_MATROSKA = "video/x-matroska";
    static final String MINT_MIME_TYPE_VIDEO_WEBM = "video/webm";
    static final String MINT_MIME_TYPE_VIDEO_MOV ="video/quicktime";
    /**
     * Compared by exact equality, so an octet-stream type carrying parameters is not treated as
     * RMVB.
     */
    static final String MINT_MIME_TYPE_VIDEO_RMVB ="application/octet-stream";
    static final String MINT_MIME_TYPE_VIDEO_RMVB_XPN ="video/x-pn-realmedia";
    static final String MINT_MIME_TYPE_VIDEO_RMVB_VND ="application/vnd.rn-realmedia-vbr";
    static final String MINT_MIME_TYPE_VIDEO_RMVB_VNRM ="application/vnd.rn-realmedia";
    static final String MINT_MIME_TYPE_VIDEO_RMVB_RV ="video/vnd.rn-realvideo";
    static final String MINT_MIME_TYPE_VIDEO_X_AVI = "video/x-avi";
    static final String MINT_MIME_TYPE_VIDEO_X_XVID = "video/x-xvid";
    /**
     * The exact HLS playlist types tested by isM3U8Content and listed in videomimetypes. The
     * comparison is case-sensitive, so the capital "URL" must match.
     */
    static final String MINT_MIME_TYPE_APP_M3U8_MPEGURL = "application/x-mpegURL";
    static final String MINT_MIME_TYPE_APP_M3U8_APPLE_MPEGURL = "application/vnd.apple.mpegURL";

    static final String MINT_MIME_TYPE_MP3 = "audio/mpeg";
    static final String MINT_MIME_TYPE_LPCM = "audio/L16";
    static final String MINT_MIME_TYPE_WMA = "audio/x-ms-wma";
    static final String MINT_MIME_TYPE_FLAC = "audio/flac";
    static final String MINT_MIME_TYPE_X_FLAC = "audio/x-flac";
    static final String MINT_MIME_TYPE_AUDIO_MP4 = "audio/mp4";
    static final String MINT_MIME_TYPE_AUDIO_XM4A = "audio/x-m4a";
    static final String MINT_MIME_TYPE_AUDIO_3GPP = "audio/3gpp";
    static final String MINT_MIME_TYPE_AUDIO_3GPP2 = "audio/3gpp2";

    /**
     * An MPO winner receives the MPO codec format only when its content type equals this exactly.
     */
    static final String MINT_MIME_TYPE_JPEG = "image/jpeg";

    /**
     * Extensions are compared with the output of getFileExtension, which has no leading dot. Most
     * comparisons ignore case, but the 3GPP and MKV checks in selectVideoResIndex use equals.
     */
    static final String MINT_FILE_EXT_IMAGE_JPG = "jpg";
    static final String MINT_FILE_EXT_IMAGE_ARW = "arw";

    static final String MINT_FILE_EXT_AUDIO_LPCM = "lpcm";
    static final String MINT_FILE_EXT_AUDIO_MP3 = "mp3";
    static final String MINT_FILE_EXT_AUDIO_3GPP = "3gp";
    static final String MINT_FILE_EXT_AUDIO_3GPP2 = "3g2";
    /**
     * Holds "amr". selectMusicResIndex refuses 3GPP audio whose extension equals it, ignoring
     * case.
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

    static final String META_FORMAT_VIDEO_MPEG_UNKNOWN = "MPEG_Unknown";
    static final String META_FORMAT_VIDEO_DIVX_UNKNOWN = "DivX_Unknown";
    static final String META_FORMAT_VIDEO_AVI_UNKNOWN = "AVI_Unknown";

    static final String META_FORMAT_IMAGE_JPEG = "JPEG";
    static final String META_FORMAT_IMAGE_MPO = "MPO";
    static final String META_FORMAT_AUDIO_LPCM = "LPCM";
    static final String META_FORMAT_AUDIO_MP3 = "MP3";
    static final String META_FORMAT_AUDIO_FLAC = "FLAC";
    static final String META_FORMAT_AUDIO_WMA = "WMA";

    /**
     * MIME values used in the music and image profile rows and in the music MIME fallbacks. They
     * are matched exactly against resources without a DLNA PN.
     */
    static final String UPNP_DLNA_MIME_TYPE_JPEG = "image/jpeg";
    static final String UPNP_DLNA_MIME_TYPE_LPCM = "audio/L16";
    static final String UPNP_DLNA_MIME_TYPE_MP3 = "audio/mpeg";
    static final String     UPNP_DLNA_MIME_TYPE_AUDIO_MP4 = "audio/mp4";
    static final String     UPNP_DLNA_MIME_TYPE_AUDIO_XM4A = "audio/x-m4a";
    static final String     UPNP_DLNA_MIME_TYPE_AUDIO_3GPP = "audio/3gpp";
    static final String     UPNP_DLNA_MIME_TYPE_AUDIO_3GPP2 = "audio/3gpp2";
    static final String UPNP_DLNA_MIME_TYPE_WMA = "audio/x-ms-wma";
    static final String UPNP_DLNA_MIME_TYPE_FLAC = "audio/flac";
    static final String UPNP_DLNA_MIME_TYPE_X_FLAC = "audio/x-flac";

    static final String META_THUMBNAIL_FORMAT = "thumb_format";


    /**
     * Thumbnail profile names recognised by selectThumbIndex and selectedThumbnail, both in res
     * PNs and in album-art profile IDs.
     */
    static final String UPNP_DLNA_PN_JPEG_SM_ICO = "JPEG_SM_ICO";
    static final String UPNP_DLNA_PN_JPEG_LRG_ICO = "JPEG_LRG_ICO";
    static final String UPNP_DLNA_PN_PNG_SM_ICO = "PNG_SM_ICO";

    /**
     * Has no row in musicResProfile, so a resource with this PN can be scored only through the
     * MP4, M4A or 3GPP MIME fallback in selectMusicResIndex.
     */
    static final String MINT_DLNA_PN_AAC_ISO_320 = "AAC_ISO_320";

    static final String UPNP_DLNA_PN = "DLNA.ORG_PN";
    static final String UPNP_DLNA_OP = "DLNA.ORG_OP";
    static final String UPNP_DLNA_PS = "DLNA.ORG_PS";

    /**
     * Runs the whole selection during construction, from the cursor's current row. It never moves
     * or closes the cursor, which stays owned by the caller. With a null cursor every getter
     * returns null or false.
     */
    public ResSelectionUtil(Cursor cursor, int currentRegion, boolean isMSorSonyDeviceFlag, boolean isRmvb,
            boolean isXvid) {
        mCursor = cursor;
        // Must be set before selection, because every region-gated row test and every RMVB rule
        // reads it.
        mCurrentRegion = currentRegion;
        mIsMSorSonyDeviceFlag = isMSorSonyDeviceFlag;
        mIsRmvb = isRmvb;
        mIsXvid = isXvid;
        if (mIsMSorSonyDeviceFlag == false) {
        mIsMSorSonyDeviceFlag = true;
            }
        mIsRmvb = false;
        mIsXvid = false;
        // Defaults that stay in place whenever selection chooses nothing. mSelectedThumbnailRes is
        // not reset here. It starts null from field initialisation and is written only when a main
        // resource is chosen.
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
        // Must run last, once the cursor and region are stored, because it reads both and fills
        // every field the getters return.
        selectMediaResIndex();
    }

    public String getSelectedRes() {
        Log.d(TAG, "getSelectedRes():" + mSelectedRes);
        return mSelectedRes;
    }

    public String getSelectedProtocolInfo() {
        return mSelectedProtocolInfo;
    }

    public boolean isSelectedResEncrypted() {
        return mIsResEncrypted;
    }

    /**
     * The raw cursor string, with no parsing or format check applied.
     */
    public String getDuration() {
        return mDuration;
    }

    public String getDate() {
        return mDate;
    }

    public String getMediaFormat() {
        return mMediaFormat;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getResolution() {
        return mResolution;
    }

    public boolean isSelectedResTimeSeekable() {
        return mIsResTimeSeekable;
    }

    public boolean isSelectedResPausable() {
        return mIsResPausable;
    }

    /**
     * May return an album-art URI rather than a res URI, because selectedThumbnail prefers some
     * album-art profiles over res thumbnails.
     */
    public String getSelectedThumbnail() {
        return mSelectedThumbnailRes;
    }

    /**
     * The steps must keep this order. Categories need the parsed features, the vote needs every
     * category, selectors need resolutions and MPF counts, selectedThumbnail still needs res, and
     * res is cleared last. A NumberFormatException from CI, MPF entries or resolution parsing
     * propagates out of the constructor, so no instance is created.
     */
    private void selectMediaResIndex() {
        if (mCursor == null) {
            return;
        }

        // Both indices stay -1 on every path that selects nothing, and the copy blocks at the end
        // are guarded by them.
        int resIndex = -1;
        int thumbIndex = -1;
        int defaultIndex = -1;

        // The number of res columns. When it is 0 both loops do nothing, media stays UNKNOWN, and
        // only title and date end up set.
        int resCount = DlnaProtocolInfoUtil.getResCount(mCursor);

        int idx = -1;
        // getColumnIndex returns -1 for an absent column, so each read below is guarded by idx >=
        // 0 before getString.
        idx = mCursor.getColumnIndex(TITLE);
        if (idx >= 0) {
            mTitle = mCursor.getString(idx);
        }

        idx = mCursor.getColumnIndex(DATE);
        if (idx >= 0) {
            mDate = mCursor.getString(idx);
        }

        // An entry is created for every index even when its columns are missing, so res[i] always
        // lines up with res column i.
        res = new Res[resCount];
        Log.d(TAG, "resCount::" + resCount);
        for (int i = 0; i < resCount; i++) {
            res[i] = new Res();
            // Res column names come from DlnaProtocolInfoUtil.getResColumnName(i). The same base
            // name with a suffix addresses duration, protocolInfo, resolution and MPF entries for
            // that entry.
            idx = mCursor.getColumnIndex(DlnaProtocolInfoUtil.getResColumnName(i));
            if (idx >= 0) {
                res[i].mResUri = mCursor.getString(idx);
                Log.d(TAG, i + ":resUri:" + res[i].mResUri);
            }

            // A missing duration column leaves mDuration null, which later triggers the fallback
            // to column 0 if this entry is chosen.
            idx = mCursor.getColumnIndex(DlnaProtocolInfoUtil.getResColumnName(i) + DURATION);
            if (idx >= 0) {
                res[i].mDuration = mCursor.getString(idx);
            }

            Log.d(TAG, i + "res" + DURATION + "::" + res[i].mDuration);
            // The extension is "" when the URI has none, and never null.
            res[i].mFileExtension = getFileExtension(res[i].mResUri);
            Log.d(TAG, i + ":res[i].mFileExtension:" + res[i].mFileExtension);
            // protocolInfo is the source of the MIME type and every DLNA feature. A null value
            // leaves the type, PNs and category null, so the entry still has a URI and duration
            // but takes no part in the vote and cannot match any profile.
            res[i].mProtocolInfo = mCursor.getString(
                   mCursor.getColumnIndex(DlnaProtocolInfoUtil.getResColumnName(i) + PROTOCOL_INFO));
            if (res[i].mProtocolInfo != null) {
                res[i].mContentType = DlnaProtocolInfoUtil.getMimeType(res[i].mProtocolInfo);
                Log.d(TAG, i + ":Mime type::" + res[i].mContentType);
                res[i].mContentFeatures = DlnaProtocolInfoUtil.getMediaFormatProfile(res[i].mProtocolInfo);
                if (res[i].mContentFeatures != null) {
                    // Content features are ';'-separated NAME=VALUE pairs, for example
                    // "DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_OP=01;DLNA.ORG_CI=0". A pair without exactly
                    // one '=' is ignored, and a repeated name keeps its last value.
                    String contentFeatures[] = res[i].mContentFeatures.split(";");
                    for (int j = 0; j < contentFeatures.length; j++) {
                        Log.d(TAG, "contentFeatures[" + j + "]=" + contentFeatures[j]);
                        // A value that itself contains '=' gives three parts and is ignored. split
                        // also drops trailing empty strings, so "DLNA.ORG_OP=" gives one part and
                        // leaves the OP flag null.
                        String splitarray[] = contentFeatures[j].split("=");
                        if (splitarray.length == 2) {
                            // Names compare exactly, so a lower-case "dlna.org_pn" is not
                            // recognised and the PN stays null.
                            if (MINT_PI_4TH_NAME_DLNA_PN.equals(splitarray[0])) {
                                res[i].mDLNAPN = splitarray[1];
                            }
                            if (MINT_PI_4TH_NAME_SONY_PN.equals(splitarray[0])) {
                                res[i].mSONYPN = splitarray[1];
                            }
                            if (MINT_PI_4TH_NAME_ARIB_JP_PN.equals(splitarray[0])) {
                                res[i].mARIBPN = splitarray[1];
                            }
                            // A non-zero DLNA.ORG_CI marks a converted resource. Without this pair
                            // the resource stays original. A non-numeric value throws
                            // NumberFormatException out of the constructor.
                            if (MINT_PI_4TH_NAME_DLNA_CI.equals(splitarray[0])
                                && Integer.parseInt(splitarray[1]) != 0) {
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

                    Log.d(TAG, MINT_PI_4TH_NAME_DLNA_PN + "=" + res[i].mDLNAPN);
                    Log.d(TAG, MINT_PI_4TH_NAME_SONY_PN + "=" + res[i].mSONYPN);
                    Log.d(TAG, MINT_PI_4TH_NAME_ARIB_JP_PN + "=" + res[i].mARIBPN);
                    Log.d(TAG, MINT_PI_4TH_NAME_DLNA_CI + "=" + res[i].mOriginal);
                    Log.d(TAG, MINT_PI_4TH_NAME_DLNA_OP + "=" + res[i].mOPFlag);

                    // The category is computed only when both protocol info and content features
                    // exist. Otherwise mCategory stays null.
                    res[i].mCategory = selectMediaCategory(res[i].mContentType,
                    res[i].mFileExtension, res[i].mDLNAPN, res[i].mSONYPN, res[i].mARIBPN);

                    if (res[i].mCategory != category.UNKNOWN) {
                        // defaultIndex ends as the highest index with a known category. It bounds
                        // both category passes below. It stays -1 when no category is known, which
                        // leaves media UNKNOWN and nothing selected.
                        defaultIndex = i;
                    }
                }
            }

            // Resolution is read only for photo and video. Music resources keep a null mResolution
            // and get no size scoring.
            if (res[i].mCategory == category.PHOTO
                || res[i].mCategory == category.VIDEO) {
                idx = mCursor.getColumnIndex(DlnaProtocolInfoUtil.getResColumnName(i) + RESOLUTION);
                if (idx >= 0) {
                    res[i].mResolution = new Resolution(mCursor.getString(idx));
                    if (res[i].mResolution != null) {
                        Log.d(TAG, "resoulution::" + res[i].mResolution.getWidth()
                            + "x" + res[i].mResolution.getHeight());
                    }
                }
            }

            if (res[i].mCategory == category.PHOTO) {
                idx = -1;
                // MPF counts are read only for entries categorised as PHOTO. Other entries keep 0
                // and are never ranked by the MPO selector.
                idx = mCursor.getColumnIndex(
                    DlnaProtocolInfoUtil.getResColumnName(i) + MPFENTRIES);
                if (idx >= 0) {
                    String mpfentries =  mCursor.getString(idx);
                    if (mpfentries != null) {
                        // A non-numeric entry count throws NumberFormatException. A null value
                        // leaves 0, which excludes the resource from MPO ranking. Two or more
                        // entries on any photo resource switch photo selection to the MPO path.
                        res[i].mMpfEntries = Integer.parseInt(mpfentries);
                        if (res[i].mMpfEntries >= 2)
                            mIsMPOResPresent = true;
                        } else {
                        res[i].mMpfEntries = 0;
                        }
                    }
                }
        }

        // Category resolution takes two passes. The first pass keeps the last PHOTO entry up to
        // defaultIndex. The second pass lets any MUSIC or VIDEO entry override it, and the last
        // such entry wins. Example: categories PHOTO, VIDEO, MUSIC give MUSIC, while PHOTO,
        // UNKNOWN give PHOTO. So photo is chosen only when no music or video resource appears up
        // to defaultIndex.
        category media = category.UNKNOWN;

        // The loop stops at defaultIndex. Later entries are UNKNOWN or have no parsed features, so
        // they cannot change the outcome.
        for (int i = 0; i <= defaultIndex; i++) {
            // Only PHOTO can pass this test, since the other three values are excluded, so this
            // pass yields PHOTO or leaves UNKNOWN.
            if (res[i].mCategory != null
                && res[i].mCategory != category.MUSIC
                && res[i].mCategory != category.VIDEO
                && res[i].mCategory != category.UNKNOWN) {
                media = res[i].mCategory;
            }
        }

        for (int i = 0; i <= defaultIndex; i++) {
            if (res[i].mCategory != null
                && res[i].mCategory != category.PHOTO
                && res[i].mCategory != category.UNKNOWN) {
                media = res[i].mCategory;
            }
        }

        Log.d(TAG, "Media::" + media);
        // UNKNOWN has no case. resIndex then stays -1, and every getter except title and date
        // keeps its null or false default.
        switch (media) {
            case PHOTO:
                // The MPO path is taken only when some photo resource reported two or more MPF
                // entries.
                if (isMPOResIncluded()) {
                    resIndex = selectPhotoResIndex_MPO(resCount);
                } else {
                    resIndex = selectPhotoResIndex(resCount);
                }

                // A thumbnail is searched for only after a main resource is found.
                if (resIndex != -1) {
                    thumbIndex = selectThumbIndex(resCount);
                }
                break;

            case MUSIC:
                // Detection looks only at original resources. Once it fires, every resource,
                // original or converted, is ranked by the WMA selector, and MP4 and 3GPP audio
                // lose their MIME fallbacks.
                if (isWMAContent(resCount)) {
                    resIndex = selectMusicResIndex_WMA(resCount);
                } else {
                    resIndex = selectMusicResIndex(resCount);
                }

                if (resIndex != -1) {
                    thumbIndex = selectThumbIndex(resCount);
                }
                break;

            case VIDEO:
                Log.d(TAG, "Case: VIDEO" + category.VIDEO);
                // WMV detection runs first, so a list holding both WMV and HLS resources is ranked
                // by the WMV rules.
                if (isWMVContent(resCount)) {
                    resIndex = selectVideoResIndex_WMV(resCount);
                } else if (isM3U8Content(resCount)) {
                    // An original HLS playlist resource means no resource is chosen at all.
                    // resIndex stays -1, so no URI, protocol info or thumbnail is published.
                    resIndex = -1;
                } else {
                    resIndex = selectVideoResIndex(resCount);
                }

                if (resIndex != -1) {
                    thumbIndex = selectThumbIndex(resCount);
                }

                break;
        }

        // thumbIndex is computed only after a main resource was found. Whenever this runs, the
        // block below also runs and replaces the value with the result of selectedThumbnail.
        if (thumbIndex >= 0) {
            mSelectedThumbnailRes = res[thumbIndex].mResUri;
        }

        if (resIndex >= 0) {
            mSelectedRes = res[resIndex].mResUri;
            mSelectedProtocolInfo = res[resIndex].mProtocolInfo;
            mDuration = res[resIndex].mDuration;
            if (mDuration == null) {
                // Falls back to the duration of the first res column when the chosen resource
                // carries none. It stays null if that column is missing too.
                idx = mCursor.getColumnIndex(DlnaProtocolInfoUtil.getResColumnName(0) + DURATION);
                if (idx >= 0) {
                    mDuration = mCursor.getString(idx);
                }
            }
            // selectThumbIndex has already run and rewrites mCodecFormat to JPEG on every JPEG_TN,
            // JPEG_LRG_ICO or JPEG_SM_ICO resource. If the chosen resource carries one of those
            // PNs, that JPEG value is what is read here.
            mMediaFormat = res[resIndex].mCodecFormat;
            mMimeType = res[resIndex].mContentType;
            // Rebuilt from the parsed numbers, so a malformed source string yields "0x0".
            if (res[resIndex].mResolution != null) {
                mResolution = res[resIndex].mResolution.getWidth() +
                    "x" + res[resIndex].mResolution.getHeight();
            }
            // Protection is judged from the selected resource only.
            mIsResEncrypted = isResEncripted(res[resIndex].mContentType, res[resIndex].mDLNAPN);
            mIsResTimeSeekable = isResTimeSeekable(resIndex);
            mIsResPausable = isResPauseable(resIndex);
            // Replaces the thumbnail set just above with the combined album-art and resource
            // ranking. It still reads res, so it must stay before res is cleared.
            mSelectedThumbnailRes = selectedThumbnail(resCount);
        }

        // Drops the parsed resources. Every helper that reads res is called only from this method,
        // so nothing touches res after construction.
        res = null;
    }

    /**
     * Ranking: a JPEG_TN album art wins outright. Next comes a JPEG_TN or JPEG_LRG_ICO resource. A
     * JPEG_SM_ICO resource gives way to a JPEG_LRG_ICO album art, then to a JPEG_SM_ICO album art.
     * With no resource thumbnail, album art LRG_ICO comes before SM_ICO. Returns null when none
     * exists.
     */
    private String selectedThumbnail(int resCount) {
        Log.d(TAG, "getSelectedThumbnail()");

        // lrgPn and smPn only record that an album art of that profile had a readable URI column.
        // lrgPnUrl and smPnUrl hold the URI itself, which may still be null if the cursor holds
        // null there.
        String smPnUrl = null;
        String lrgPnUrl = null;
        String smPn = null, lrgPn = null;
        int idx = -1;

        // Album arts come from their own cursor columns, independent of res. With a count of 0
        // only the res thumbnail can be returned.
        int albumArtCount = DlnaProtocolInfoUtil.getAlbumArtUriCount(mCursor);
        // Among album arts with the same profile, the last one read wins. The exception is
        // JPEG_TN, which returns on the first one found.
        for (int i = 0; i < albumArtCount; i++) {
            // An album art with no profileID column, or with a null profileID, is ignored even
            // when its URI column is present.
            idx = mCursor.getColumnIndex(
                    DlnaProtocolInfoUtil.getAlbumArtUriColumnName(i) + PROFILE_ID);
            if (idx >= 0) {
                String Pn = mCursor.getString(idx);
                if (Pn != null) {
                    if (UPNP_DLNA_PN_JPEG_TN.equals(Pn)) {
                        idx = mCursor.getColumnIndex(DlnaProtocolInfoUtil.getAlbumArtUriColumnName(i));
                        if (idx >= 0) {
                            Log.d(TAG, "mCursor.getString(albumArtIdx)" +
                                mCursor.getString(idx));
                            // Returns before selectThumbIndex runs, so no res thumbnail is
                            // considered and no res entry is re-tagged in this case.
                            return mCursor.getString(idx);
                        }
                    } else if (UPNP_DLNA_PN_JPEG_LRG_ICO.equals(Pn)) {
                            idx = mCursor.getColumnIndex(
                                        DlnaProtocolInfoUtil.getAlbumArtUriColumnName(i));
                        if (idx >= 0) {
                            Log.d(TAG, "mCursor.getString(albumArtIdx)" +
                                mCursor.getString(idx));
                            lrgPn = Pn;
                            Log.d(TAG, "lrgPn" + lrgPn);
                            lrgPnUrl = mCursor.getString(idx);
                        }
                    } else if (UPNP_DLNA_PN_JPEG_SM_ICO.equals(Pn)) {
                        idx = mCursor.getColumnIndex(DlnaProtocolInfoUtil.getAlbumArtUriColumnName(i));
                        if (idx >= 0) {
                            Log.d(TAG, "mCursor.getString(albumArtIdx)" +
                                mCursor.getString(idx));
                            smPn = Pn;
                            Log.d(TAG, "smPn" + smPn);
                            smPnUrl = mCursor.getString(idx);
                            }
                        }
                    }
                }
            }

            // Needs res, so this must run before the parsed resources are cleared.
            int thumbidx = selectThumbIndex(resCount);
            // Called with the same inputs as in selectMediaResIndex, so it returns the same index
            // and re-tags the same entries. -1 means there is no res thumbnail, and only album art
            // remains.
            if (thumbidx >= 0) {
            Log.d(TAG, "res[thumbidx]" + res[thumbidx].mResUri);
            // A res thumbnail index implies its PN is one of the three thumbnail profiles, so one
            // of the branches below always applies. Example: a res JPEG_SM_ICO with album arts
            // JPEG_SM_ICO and JPEG_LRG_ICO skips the first four branches and returns the LRG_ICO
            // album-art URL from the fifth.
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
                return lrgPnUrl;
            } else if (UPNP_DLNA_PN_JPEG_SM_ICO.equals(smPn)) {
                return smPnUrl;
            } else {
                return null;
            }
    }


    /**
     * True when any original resource has a WMA PN, or has no PN and a MIME equal to
     * audio/x-ms-wma. Converted resources are ignored.
     */
    private boolean isWMAContent(int resCount) {
        Log.d(TAG, "isWMAContent()");
        boolean found = false;

        // The break leaves only the inner profile loop, so the outer scan goes on after a hit, but
        // found stays true.
        for (int idx = 0; idx < resCount; idx++) {
            if (res[idx].mOriginal) {
                for (int i = 0; i < wmaMusicResProfile.length; i++) {
                    String profileName = wmaMusicResProfile[i].mProfileName;
                    String mimeType = wmaMusicResProfile[i].mMimeType;
                    // A resource with an unrecognised DLNA PN is never tested by MIME, so a WMA
                    // file carrying some other PN does not count.
                    if (res[idx].mDLNAPN == null) {
                        if (res[idx].mContentType != null
                            && res[idx].mContentType.equals(mimeType)) {
                            found = true;
                            break;
                        }
                    } else if (res[idx].mDLNAPN != null &&
                               res[idx].mDLNAPN.equals(profileName)) {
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
     * DLNA.ORG_OP must be exactly two characters with '1' first. "10" and "11" are seekable, "01"
     * is not.
     */
    private boolean isResTimeSeekable(int resIndex) {
        String oPFlag = res[resIndex].mOPFlag;
        // Example: "1" and "100" fail the length test even though they begin with '1', and a null
        // OP gives false.
        if (oPFlag != null && oPFlag.length() == 2) {
            if (oPFlag.charAt(0) == '1') {
                return true;
            }
        }
        return false;
    }

    /**
     * Time-seekable implies pausable. Otherwise DLNA.ORG_FLAGS must be longer than 10 characters
     * with '1' at index 10. A flags value of 8 to 10 characters gives false.
     */
    private boolean isResPauseable(int resIndex) {
        if (isResTimeSeekable(resIndex)) {
            return true;
        }

        String flags = res[resIndex].mFlags;
        if (flags != null) {
            char[] c = flags.toCharArray();
            if (c == null || c.length < 8) {
                return false;
            }

            // Index 10 is the eleventh character. Example: "00000000001" has length 11 and a '1'
            // at index 10, so it gives true, while "0000000000", of length 10, gives false.
            if (c.length > 10 && c[10] == '1') {
                return true;
            }
        }

        return false;
    }

    /**
     * Encrypted when the content type before the first ';' is application/x-dtcp1, as in
     * "application/x-dtcp1;CONTENTFORMAT=...". Also encrypted when the PN starts with "DTCP_" or
     * is one of the three listed names. A null type and a null PN give false.
     */
    private boolean isResEncripted(String contentType, String dlnaPN) {
        if (contentType != null) {
            // split returns at least one element, so index 0 exists. The comparison is exact and
            // case-sensitive, so "Application/X-DTCP1" is not treated as encrypted.
            String[] contentTypeArray = contentType.split(";");
            if (contentTypeArray.length > 0 && contentTypeArray[0].equals(
                   MINT_MIME_TYPE_APP_X_DTCP1)) {
                return true;
        } else if (contentTypeArray[0].equals(MINT_MIME_TYPE_APP_X_DTCP1)) {
                return true;
            }
        }

        // The prefix test is case-sensitive, so a PN beginning "dtcp_" does not mark the resource
        // as encrypted.
        if (dlnaPN != null &&
            (dlnaPN.startsWith("DTCP_") ||
              dlnaPN.equals("AVC_TS_JP_AAC_T") ||
              dlnaPN.equals("MPEG_TS_JP_T") ||
              dlnaPN.equals("MPEG_TS_SD_JP_MPEG1_L2_T"))) {
            return true;
        }

        return false;
    }

    /**
     * Must be called before selectPhotoResIndex_MPO, which clears the flag it returns.
     */
    private boolean isMPOResIncluded() {
        return mIsMPOResPresent;
    }

    /**
     * Only original resources count, and the MIME comparison is exact and case-sensitive.
     */
    private boolean isM3U8Content(int resCount) {
        Log.d(TAG, "isM3U8Content::");
        boolean found = false;

        // A converted HLS resource does not count here. Without a PN and with an m3u8 extension,
        // it is scored normally by selectVideoResIndex through the videomimetypes M3U8 rows.
        for (int idx = 0; idx < resCount; idx++) {
            if (res[idx].mOriginal) {
                if(res[idx].mContentType != null &&
                    (res[idx].mContentType.equals(MINT_MIME_TYPE_APP_M3U8_MPEGURL) ||
                         res[idx].mContentType.equals(MINT_MIME_TYPE_APP_M3U8_APPLE_MPEGURL))) {
                    found = true;
                    break;
                }
            }
        }

        Log.d(TAG, "isM3U8Content::" + found);
        return found;
    }

    /**
     * The first JPEG_TN wins at once. Otherwise the last JPEG_LRG_ICO or JPEG_SM_ICO in list order
     * wins. Example: SM_ICO at 1 and LRG_ICO at 3 give 3, while a JPEG_TN anywhere gives its own
     * index. Every matching resource is tagged as a JPEG thumbnail, not just the one returned.
     */
    private int selectThumbIndex(int resCount) {
        Log.d(TAG, "selectThumbIndex()");
        int thumbIndex = -1;

        // Only mDLNAPN is examined. SONY and ARIB PNs and the content type play no part, so a JPEG
        // thumbnail identified by MIME alone is never chosen here.
        for (int idx = 0; idx < resCount; idx++) {
            if (res[idx].mDLNAPN != null) {
                if (UPNP_DLNA_PN_JPEG_TN.equals(res[idx].mDLNAPN)) {
                    res[idx].mMetaName = META_THUMBNAIL_FORMAT;
                    res[idx].mCodecFormat = META_FORMAT_IMAGE_JPEG;
                    res[idx].mHasMandatory = false;
                    thumbIndex = idx;
                    return thumbIndex;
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
     * Two tiers, as in the WMV selector. scoreA gets 200 from a WMA PN with DLNA.ORG_OP 01 or 11,
     * or from any other music profile match. scoreB gets 100 from a WMA PN with other OP values,
     * or from a bare audio/x-ms-wma MIME. Order and original bonuses go only to the non-zero tier.
     * Example: an original WMABASE with OP 01 at index 0 scores 200 + 1000 + 1000 = 2200 in
     * scoreA. An original WMAFULL with OP 00 at index 1 scores 100 + 990 + 1000 = 2090 in scoreB,
     * which is used only if no scoreA is positive.
     */
    private int selectMusicResIndex_WMA(int resCount) {
        Log.d(TAG, "selectMusicResIndex_WMA()");

        // scoreA holds high-tier totals and scoreB medium-tier ones. Each match path writes to
        // only one of them, so a resource ends with a positive value in at most one tier.
        int scoreA[] = new int[resCount];
        int scoreB[] = new int[resCount];
        int highestScore = 0;
        int resIndex = -1;
        // This local has the same value as the class constant and shadows it.
        int SCORE_ORIGINAL = 1000;
        boolean found = false;

        for (int idx = 0; idx < resCount; idx++) {
            scoreA[idx] = 0;
            scoreB[idx] = 0;
            found = false;
            for (int i = 0; i < wmaMusicResProfile.length; i++) {
                String profileName = wmaMusicResProfile[i].mProfileName;
                String mimeType = wmaMusicResProfile[i].mMimeType;
                // A PN-less resource matches only on an exact audio/x-ms-wma type, and it goes
                // straight into the medium tier because there is no OP check on this path.
                if (res[idx].mDLNAPN == null) {
                    if (res[idx].mContentType != null
                        && res[idx].mContentType.equals(mimeType)) {
                        scoreB[idx] = DLNA_CONTENT_MEDIUM_PRIORITY;
                        res[idx].mMetaName = wmaMusicResProfile[i].mMetaName;
                        res[idx].mCodecFormat = wmaMusicResProfile[i].mCodecFormat;
                        res[idx].mHasMandatory = false;
                        found = true;
                        break;
                    }
                } else if (res[idx].mDLNAPN != null &&
                           res[idx].mDLNAPN.equals(profileName)) {
                    if (res[idx].mOPFlag != null &&
                        (res[idx].mOPFlag.equals("01") || res[idx].mOPFlag.equals("11"))) {
                        res[idx].mMetaName = wmaMusicResProfile[i].mMetaName;
                        res[idx].mCodecFormat = wmaMusicResProfile[i].mCodecFormat;
                        res[idx].mHasMandatory = wmaMusicResProfile[i].mMandatory;
                        found = true;
                        scoreA[idx] += DLNA_CONTENT_HIGH_PRIORITY;
                        break;
                    } else {
                        scoreB[idx] = DLNA_CONTENT_MEDIUM_PRIORITY;
                        res[idx].mMetaName = wmaMusicResProfile[i].mMetaName;
                        res[idx].mCodecFormat = wmaMusicResProfile[i].mCodecFormat;
                        res[idx].mHasMandatory = wmaMusicResProfile[i].mMandatory;
                        found = true;
                        break;
                    }
                }
            }

            // The generic music table is tried only when no WMA row matched.
            if (!found) {
                for (int i = 0; i < musicResProfile.length; i++) {
                    String profileName = musicResProfile[i].mProfileName;
                    String mimeType = musicResProfile[i].mMimeType;
                    if (res[idx].mDLNAPN == null) {
                        if (res[idx].mContentType != null
                            && res[idx].mContentType.equals(mimeType)) {
                            // Generic music matches always land in the high tier. An MP3 or LPCM
                            // resource therefore outranks every medium-tier WMA resource, whatever
                            // their positions.
                            scoreA[idx] = DLNA_CONTENT_HIGH_PRIORITY;
                            res[idx].mMetaName = musicResProfile[i].mMetaName;
                            res[idx].mCodecFormat = musicResProfile[i].mCodecFormat;
                            res[idx].mHasMandatory = false;
                            found = true;
                            break;
                        }
                    } else if (res[idx].mDLNAPN != null &&
                               res[idx].mDLNAPN.equals(profileName)) {
                        scoreA[idx] = DLNA_CONTENT_HIGH_PRIORITY;
                        res[idx].mMetaName = musicResProfile[i].mMetaName;
                        res[idx].mCodecFormat = musicResProfile[i].mCodecFormat;
                        res[idx].mHasMandatory = musicResProfile[i].mMandatory;
                        found = true;
                        break;
                    }
                }
            }

            // Unlike selectMusicResIndex, this selector has no MP4, M4A or 3GPP MIME fallback, so
            // such resources score 0 when WMA content is present.
            if (found) {
                scoreA[idx] += scoreA[idx] > 0 ? scoreMusicProfile_Order(idx) : 0;
                scoreB[idx] += scoreB[idx] > 0 ? scoreMusicProfile_Order(idx) : 0;
                if (res[idx].mOriginal) {
                    scoreA[idx] += scoreA[idx] > 0 ? SCORE_ORIGINAL : 0;
                    scoreB[idx] += scoreB[idx] > 0 ? SCORE_ORIGINAL : 0;
                }
            }
        }

        // Strict '>' keeps the lowest index on a tie, and a tier value of 0 is never chosen.
        for (int idx = 0; idx < resCount; idx++) {
            if (scoreA[idx] > highestScore) {
                highestScore = scoreA[idx];
                resIndex = idx;
            }
            Log.d(TAG, "scoreA[" + idx + "]::" + scoreA[idx]);
        }

        // highestScore is still 0 here, because no scoreA exceeded it.
        if (resIndex == -1) {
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
     * The score is 1000 - 10*index for a match, plus 1000 when original. There is no per-profile
     * weight, so among matches the original with the lowest index wins. Example: a converted LPCM
     * at index 0 scores 1000, and an original MP3 at index 2 scores 980 + 1000 = 1980.
     */
    private int selectMusicResIndex(int resCount) {
        Log.d(TAG, "selectMusicResIndex()");

        int score[] = new int[resCount];
        int highestScore = 0;
        int resIndex = -1;
        // This local has the same value as the class constant and shadows it.
        int SCORE_ORIGINAL = 1000;
        boolean found = false;

        for (int idx = 0; idx < resCount; idx++) {
            score[idx] = 0;
            found = false;
            // The first matching row wins. FLAC has rows for both audio/flac and audio/x-flac, so
            // either MIME matches a PN-less FLAC resource.
            for (int i = 0; i < musicResProfile.length; i++) {
                String profileName = musicResProfile[i].mProfileName;
                String mimeType = musicResProfile[i].mMimeType;
                if (res[idx].mDLNAPN == null) {
                    if (res[idx].mContentType != null) {
                        Log.d(TAG, "res[idx].mContentType!=null");
                        if (res[idx].mContentType.equals(mimeType)) {
                            // Example: a PN-less audio/x-flac at index 1 fails the first three
                            // rows, matches the fourth and scores 990 before the original bonus.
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
            // This also runs for PN-bearing resources whose PN matched no row, so an unknown PN
            // with an MP4, M4A or 3GPP type can still score.
            if (!found) {
                Log.d(TAG, "!found");
                if (res[idx].mContentType != null) {
                    if (MINT_DLNA_PN_AAC_ISO_320.equals(res[idx].mDLNAPN)
                        && !mIsMSorSonyDeviceFlag) {
                        found = false;
                        continue;
                    }

                    // Resources with no profile match fall back on exact MIME. MP4 and M4A audio
                    // map to AUDIO_MPEG4.
                    if (res[idx].mContentType.equals(UPNP_DLNA_MIME_TYPE_AUDIO_MP4)
                        || res[idx].mContentType.equals(UPNP_DLNA_MIME_TYPE_AUDIO_XM4A)) {
                        Log.d(TAG, "UPNP_DLNA_MIME_TYPE_AUDIO_MP4::OR::UPNP_DLNA_MIME_TYPE_AUDIO_XM4A");
                        score[idx] = scoreMusicProfile_Order(idx);
                        res[idx].mMetaName = META_FORMAT;
                        res[idx].mCodecFormat = META_FORMAT_AUDIO_MPEG4;
                        res[idx].mHasMandatory = false;
                        found = true;
                    } else if ((res[idx].mContentType.equals(UPNP_DLNA_MIME_TYPE_AUDIO_3GPP)
                               || res[idx].mContentType.equals(UPNP_DLNA_MIME_TYPE_AUDIO_3GPP2))
                               && res[idx].mFileExtension != null) {
                        Log.d(TAG, "res[idx].mFileExtension != null");
                        // 3GPP audio needs an extension other than "amr". An empty extension
                        // passes.
                        if (!res[idx].mFileExtension.equalsIgnoreCase(
                        MINT_FILE_EXT_AUDIO_3GP)) {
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
            // Unmatched resources stay at 0 and cannot be chosen, because the winner must score
            // above 0.
            if (found && res[idx].mOriginal) {
                score[idx] += SCORE_ORIGINAL;
            }
        }

        // Ties keep the lowest index, and only a score above 0 can be chosen, so an all-zero list
        // returns -1.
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
     * Picks only among resources that have MPF entries, no DLNA PN, and a width and height each
     * within 1..16384. Higher priority wins. At equal priority the one closest in pixels to
     * 1920x1080 wins, with sizes above preferred over sizes below. Falls back to
     * selectPhotoResIndex when nothing qualifies.
     */
    private int selectPhotoResIndex_MPO (int resCount) {
         Log.d(TAG, "selectPhotoResIndex_MPO()");
         // Holds the best candidate so far. It starts at INVALID priority and index -1, so the
         // first qualifying resource always replaces it, since every real priority is above -1.
         ResPhotoMPO prevMpoEntry = new ResPhotoMPO();
         int currW = 0, currH = 0;
         MPOPriority currPri = MPOPriority.DLNARES_MPOPRIORITY_INVALID;
         int idx = -1;
         // 2,073,600 pixels. Resources are compared by their signed difference from this.
         final int stdResolution = (1920*1080);
         int currHWDiff = 0;
         prevMpoEntry.mPriorityLevel = MPOPriority.DLNARES_MPOPRIORITY_INVALID;
         prevMpoEntry.mExactMatch = false;
         prevMpoEntry.mIdx = -1;
         prevMpoEntry.mImageHWDiff = 0;

         Log.d(TAG, "selectPhotoResIndex_MPO with no. of entries =" + resCount);

         for (idx = 0; idx < resCount; idx++) {
             // A resource with no resolution column is skipped without logging, while one with a
             // resolution that fails the checks below is logged as invalid.
             if (res[idx].mResolution != null) {
                 Resolution resolution = res[idx].mResolution;
                 currW = resolution.getWidth();
                 currH = resolution.getHeight();

                 // Pixel count difference from 1920x1080.
                 currHWDiff = (currH*currW - stdResolution);

                 // An entry count of 0 means no MPF data. Resources with a DLNA PN are left to the
                 // plain photo path.
                 if (currW <= DLNA_JPEG_LRG_MAX_IMAGE_WIDTH &&
                     currH <= DLNA_JPEG_LRG_MAX_IMAGE_HEIGHT && res[idx].mDLNAPN == null &&
                     res[idx].mMpfEntries != 0 && currW > 0 && currH > 0) {
                     // Example: an original with 2 entries gets ONE (6), a converted one with 5
                     // gets FOUR (3), and an original with 7 gets FIVE (2). A count of 1, or a
                     // negative count, also lands in the default case.
                     switch (res[idx].mMpfEntries) {
                     case 2: //fall through
                     case 4:
                         if (res[idx].mOriginal) {
                             currPri = MPOPriority.DLNARES_MPOPRIORITY_ONE;
                         } else {
                             currPri = MPOPriority.DLNARES_MPOPRIORITY_TWO;
                             }
                         break;
                     case 3: //fall through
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

                         //If the old priority is lesser than current priority,
                         // replace the old entry.
                     if (prevMpoEntry.mPriorityLevel.getValue() < currPri.getValue()) {
                         prevMpoEntry.mIdx = idx;
                         prevMpoEntry.mImageHWDiff = currHWDiff;
                         prevMpoEntry.mPriorityLevel = currPri;
                         // A higher priority always replaces the stored entry and recomputes the
                         // exact-match flag, so an exact 1920x1080 at a lower priority never
                         // blocks a later, higher-priority resource.
                         if (currH == 1080 && currW == 1920) {
                             prevMpoEntry.mExactMatch = true;
                         }
                         else {
                             prevMpoEntry.mExactMatch = false;
                             }
                        } else if (prevMpoEntry.mPriorityLevel == currPri &&
                                   prevMpoEntry.mExactMatch == false) {
                        // Same priority as the stored entry.
                        //Check for the one which is closest to 1920x1080
                        if (prevMpoEntry.mImageHWDiff > 0 && currHWDiff > 0) {
                            // When both are above 1920x1080 the smaller excess wins. A stored
                            // 2048x1536 (+1,072,128) is kept over a later 2560x1440 (+1,612,800).
                            if (prevMpoEntry.mImageHWDiff > currHWDiff) {
                                prevMpoEntry.mIdx = idx;
                                prevMpoEntry.mImageHWDiff = currHWDiff;
                                }
                        } else if (prevMpoEntry.mImageHWDiff < 0 && currHWDiff < 0) {
                            // When both are below 1920x1080 the smaller shortfall wins, meaning
                            // the value nearer 0.
                            if (prevMpoEntry.mImageHWDiff < currHWDiff) {
                                prevMpoEntry.mIdx = idx;
                                prevMpoEntry.mImageHWDiff = currHWDiff;
                                        }
                        } else if (prevMpoEntry.mImageHWDiff < 0 && currHWDiff > 0) {
                            // A size above is preferred over a stored size below, however far away
                            // it is. In the opposite case, stored above and current below, the
                            // stored one is kept.
                            prevMpoEntry.mIdx = idx;
                            prevMpoEntry.mImageHWDiff = currHWDiff;
                        } else if (currH == 1080 && currW == 1920) {
                            // Example: stored 2048x1536, current 1920x1080. A difference of 0
                            // fails the three tests above and lands here, so the exact size
                            // replaces the stored one and sets the lock. A 1080x1920 resource,
                            // also 0 but not this shape, changes nothing.
                            prevMpoEntry.mIdx = idx;
                            prevMpoEntry.mImageHWDiff = currHWDiff;
                            prevMpoEntry.mExactMatch = true;
                                    }
                                }
                            }else {
                                Log.d(TAG, "Invalid Res Entry at idx::" + idx);
                                }
                        }
                }

                // mIdx still holding -1, the INVALID value, means no resource qualified.
                if (prevMpoEntry.mIdx != MPOPriority.DLNARES_MPOPRIORITY_INVALID.getValue()) {
                    // The MPO codec format is recorded only when the content type equals
                    // image/jpeg exactly. Otherwise the index is still returned, but its
                    // mCodecFormat stays unset and getMediaFormat() returns null.
                    if (res[prevMpoEntry.mIdx].mContentType != null &&
                        res[prevMpoEntry.mIdx].mContentType.equals(MINT_MIME_TYPE_JPEG)) {
                        res[prevMpoEntry.mIdx].mMetaName = META_FORMAT;
                        res[prevMpoEntry.mIdx].mCodecFormat = META_FORMAT_IMAGE_MPO;
                        res[prevMpoEntry.mIdx].mHasMandatory = false;
                        }
                }
                // Cleared once ranking is done. isMPOResIncluded is not consulted again during
                // this selection.
                mIsMPOResPresent = false;
                Log.d(TAG, "selectPhotoResIndex_MPO Returning idx =" + prevMpoEntry.mIdx);
                // The fallback runs the plain photo scoring over all resources, including ones
                // that have a PN.
                return prevMpoEntry.mIdx == MPOPriority.DLNARES_MPOPRIORITY_INVALID.getValue() ?
                    selectPhotoResIndex(resCount) : prevMpoEntry.mIdx;
    }
    /**
     * Score: 100 - 10*index for a profile or MIME match, plus 1000 when original. Add 700 at
     * exactly 1920x1080, or 500 for the size nearest it. Subtract 1700 when either side exceeds
     * 16384. Example: an original JPEG_LRG at index 0 with 1920x1080 scores 100 + 1000 + 700 =
     * 1800. The same resource at 20000x10000 scores 100 + 1000 - 1700 = -600 and is never chosen.
     */
    private int selectPhotoResIndex(int resCount) {
        Log.d(TAG, "selectPhotoResIndex()");
        int resIndex = -1;
        int[] score = new int[resCount];
        int[] photoSize = new int[resCount];
        // higher and lower start at Integer.MAX_VALUE, so the first in-range size above or below
        // 1920x1080 always becomes the candidate on that side.
        int higher = Integer.MAX_VALUE;
        int lower = Integer.MAX_VALUE;
        int higherIndex = -1;
        int lowerIndex = -1;
        int base = (1920 * 1080);
        boolean found = false;
        int SCORE_RESO_JUST = 700;
        int SCORE_RESO_NEARER = 500;
        int SCORE_RESO_OVER_LRG = 1700;

        for (int idx = 0; idx < resCount; idx++) {
            found = false;
            score[idx] = 0;
            photoSize[idx] = 0;
            // Captured before matching. It may be null, which is checked before any size is read
            // from it.
            Resolution resolution = res[idx].mResolution;

            for (int i = 0; i < imageResProfile.length; i++) {
                String profileName = imageResProfile[i].mProfileName;
                String mimeType = imageResProfile[i].mMimeType;
                // Without a PN, the content type must equal image/jpeg exactly.
                if (res[idx].mDLNAPN == null) {
                    Log.d(TAG, "res[idx].mDLNAPN == null");
                    if (res[idx].mContentType != null) {
                        Log.d(TAG, "res[idx].mContentType != null");
                        if (res[idx].mContentType.equals(mimeType)) {
                            Log.d(TAG, "res[idx].mContentType.equals(mimeType)");
                            res[idx].mMetaName = imageResProfile[i].mMetaName;
                            res[idx].mCodecFormat = imageResProfile[i].mCodecFormat;
                            res[idx].mHasMandatory = false;
                            // Example: index 3 gives 70 and index 12 gives -20. Beyond index 10, a
                            // converted match with no size bonus cannot score above 0 and so
                            // cannot win.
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

            if (res[idx].mOriginal && found) {
                score[idx] += SCORE_ORIGINAL;
            }

            if (found) {
                if (res[idx].mResolution != null) {
                    // When the resolution column was absent, photoSize stays 0, and the resource
                    // gets neither a size bonus nor the over-size penalty.
                    photoSize[idx] = resolution.getWidth();
                    photoSize[idx] *= resolution.getHeight();
                    Log.d(TAG, "photoSize[" + idx + "]::" + photoSize[idx]);
                }

                if (photoSize[idx] > 0) {
                    if (resolution.getWidth() == 1920 && resolution.getHeight() == 1080) {
                        Log.d(TAG, "score[idx] += SCORE_RESO_JUST");
                        score[idx] += SCORE_RESO_JUST;
                    } else {
                        if (resolution.getWidth() > DLNA_JPEG_LRG_MAX_IMAGE_WIDTH ||
                            resolution.getHeight() > DLNA_JPEG_LRG_MAX_IMAGE_HEIGHT) {
                            Log.d(TAG, "score[idx] -= SCORE_RESO_OVER_LRG");
                            score[idx] -= SCORE_RESO_OVER_LRG;
                            // continue skips proximity tracking, so an over-sized photo cannot
                            // receive the nearer bonus.
                            continue;
                        }

                        // Example: 2048x1536 (excess 1,072,128) and 2560x1440 (excess 1,612,800).
                        // 2048x1536 ends as higherIndex, whichever comes first, because the
                        // smaller excess replaces the larger.
                        if (photoSize[idx] > base && (photoSize[idx] - base) < higher) {
                            higher = photoSize[idx] - base;
                            higherIndex = idx;
                        } else if (photoSize[idx] < base &&
                                  (Math.abs(photoSize[idx] - base)) < lower) {
                            lower = Math.abs(photoSize[idx] - base);
                            lowerIndex = idx;
                        }
                    }
                }
            }
        }

        // The bonus goes to the nearest size above 1920x1080 when any exists, otherwise to the
        // nearest size below. A resource with a 0x0 size or no resolution gets neither.
        if (higherIndex >= 0) {
            score[higherIndex] += SCORE_RESO_NEARER;
        } else if (lowerIndex >= 0) {
            score[lowerIndex] += SCORE_RESO_NEARER;
        }

        // Ties keep the lower index, and a score of 0 or less is never chosen, so -1 is returned
        // when no match scored positive.
        int highestScore = 0;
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
     * Two tiers. scoreA collects high-priority matches: DLNA.ORG_OP 01 or 11 on a WMV profile, any
     * other video profile, a PN-bearing video/mp4, or codec-map priority 200. scoreB collects
     * medium ones: a WMV profile with other OP values, or codec-map priority 100. Bonuses are
     * added only to a tier that is already above 0.
     */
    private int selectVideoResIndex_WMV(int resCount) {
        Log.d(TAG, "selectVideoResIndex_WMV()");
        int resIndex = -1;
        boolean found;
        int priority = 0;
        int[] scoreA = new int[resCount];
        int[] scoreB = new int[resCount];
        int[] videoSize = new int[resCount];
        int higher = Integer.MAX_VALUE;
        int lower = Integer.MAX_VALUE;
        int higherIndex = -1;
        int lowerIndex = -1;
        int base = (1920 * 1080);
        int SCORE_RESO_JUST = 700;
        int SCORE_RESO_NEARER = 500;
        int SCORE_PRIO_HIGH = 200;
        // Without size bonuses, a tier reaches at most 200 + 1000 + 1000 = 2200. Subtracting 3000
        // therefore always leaves an over-sized resource negative in both tiers.
        int SCORE_RESO_OVER_LRG = 3000;

        for (int idx = 0; idx < resCount; idx++) {
            videoSize[idx] = 0;
            scoreA[idx] = 0;
            scoreB[idx] = 0;
            found = false;
            Resolution resolution = res[idx].mResolution;

            for (int i = 0; i < wmvVideoResProfile.length; i++) {
                // WMV rows stop at the first match, unlike the generic video selector.
                if ((wmvVideoResProfile[i].mRegion & mCurrentRegion) != 0) {
                    String profileName = wmvVideoResProfile[i].mProfileName;
                    String KeyName = wmvVideoResProfile[i].mKeyName;
                    // Every row in this table uses the DLNA key, so SONY and ARIB PNs never match
                    // WMV profiles.
                    if (KeyName.equals(MINT_PI_4TH_NAME_DLNA_PN) &&
                        res[idx].mDLNAPN != null &&
                        res[idx].mDLNAPN.equals(profileName)) {
                        if (res[idx].mOPFlag != null &&
                            (res[idx].mOPFlag.equals("01") || res[idx].mOPFlag.equals("11"))) {
                            res[idx].mMetaName = wmvVideoResProfile[i].mMetaName;
                            res[idx].mCodecFormat = wmvVideoResProfile[i].mCodecFormat;
                            res[idx].mHasMandatory = wmvVideoResProfile[i].mMandatory;
                            found = true;
                            scoreA[idx] += SCORE_PRIO_HIGH;
                            break;
                        } else {
                            res[idx].mMetaName = wmvVideoResProfile[i].mMetaName;
                            res[idx].mCodecFormat = wmvVideoResProfile[i].mCodecFormat;
                            res[idx].mHasMandatory = wmvVideoResProfile[i].mMandatory;
                            found = true;
                            scoreB[idx] += DLNA_CONTENT_MEDIUM_PRIORITY;
                            break;
                        }
                    }
                }
            }

            // Unlike selectVideoResIndex, this loop stops at the first match, so a resource gets
            // at most one 200 from the profile tables.
            if (!found) {
                for (int i = 0; i < videResProfile.length; i++) {
                    if ((videResProfile[i].mRegion & mCurrentRegion) != 0) {
                        String profileName = videResProfile[i].mProfileName;
                        String keyName = videResProfile[i].mKeyName;
                        if (keyName.equals(MINT_PI_4TH_NAME_DLNA_PN)) {
                            if (res[idx].mDLNAPN != null &&
                                res[idx].mDLNAPN.equals(profileName)) {
                                res[idx].mMetaName = videResProfile[i].mMetaName;
                                res[idx].mCodecFormat = videResProfile[i].mCodecFormat;
                                res[idx].mHasMandatory = videResProfile[i].mMandatory;
                                found = true;
                                scoreA[idx] += SCORE_PRIO_HIGH;
                                break;
                            }
                        } else if (keyName.equals(MINT_PI_4TH_NAME_SONY_PN)) {
                            if (res[idx].mSONYPN != null &&
                                res[idx].mSONYPN.equals(profileName)) {
                                res[idx].mMetaName = videResProfile[i].mMetaName;
                                res[idx].mCodecFormat = videResProfile[i].mCodecFormat;
                                res[idx].mHasMandatory = videResProfile[i].mMandatory;
                                found = true;
                                scoreA[idx] += SCORE_PRIO_HIGH;
                                break;
                            }
                        } else if (keyName.equals(MINT_PI_4TH_NAME_ARIB_JP_PN)) {
                            if (res[idx].mARIBPN != null &&
                                res[idx].mARIBPN.equals(profileName)) {
                                res[idx].mMetaName = videResProfile[i].mMetaName;
                                res[idx].mCodecFormat = videResProfile[i].mCodecFormat;
                                res[idx].mHasMandatory = videResProfile[i].mMandatory;
                                found = true;
                                scoreA[idx] += SCORE_PRIO_HIGH;
                                break;
                            }
                        }
                    }
                }
            }

            // A PN-bearing resource that matched no profile counts only as video/mp4. Any other
            // type leaves both tiers at 0.
            if (!found &&
                (res[idx].mDLNAPN != null ||
                 res[idx].mSONYPN != null ||
                 res[idx].mARIBPN != null) &&
                res[idx].mContentType != null) {
                if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_MP4)) {
                    res[idx].mMetaName = META_FORMAT;
                    res[idx].mCodecFormat = META_FORMAT_VIDEO_MPEG4;
                    res[idx].mHasMandatory = false;
                    found = true;
                    scoreA[idx] += SCORE_PRIO_HIGH;
                } else {
                    found = false;
                    continue;
                }
            }

            // Reached only for resources with no PN at all. getVideoCodecFormat always fills both
            // keys, so the cast and intValue below never see null.
            if (!found && res[idx].mDLNAPN == null &&
                res[idx].mSONYPN == null &&
                res[idx].mARIBPN == null) {
                Map map = getVideoCodecFormat(res[idx].mContentType,
                                              res[idx].mFileExtension);
                String codecFormat = (String) map.get(CODEC_FORMAT);
                priority = ((Integer) map.get(PRIORITY)).intValue();
                if (codecFormat != null) {
                    res[idx].mMetaName = META_FORMAT;
                    res[idx].mCodecFormat = codecFormat;
                    res[idx].mHasMandatory = false;
                    found = true;
                    // A codec-map priority of 0, meaning no match, leaves both tiers at 0 even
                    // though found is set, so the resource cannot win.
                    if (priority == SCORE_PRIO_HIGH) {
                        scoreA[idx] += priority;
                    } else if (priority == DLNA_CONTENT_MEDIUM_PRIORITY) {
                        scoreB[idx] += priority;
                    }
                }
            }

            if (found) {
                scoreA[idx] += scoreA[idx] > 0 ? scoreVideoProfileOrder(idx) : 0;
                scoreB[idx] += scoreB[idx] > 0 ? scoreVideoProfileOrder(idx) : 0;
                if (res[idx].mOriginal) {
                    scoreA[idx] += scoreA[idx] > 0 ? SCORE_ORIGINAL : 0;
                    scoreB[idx] += scoreB[idx] > 0 ? SCORE_ORIGINAL : 0;
                }

                if (res[idx].mResolution != null) {
                    videoSize[idx] = resolution.getWidth();
                    videoSize[idx] *= resolution.getHeight();
                }

                if (videoSize[idx] > 0) {
                    if (resolution.getWidth() == 1920 && resolution.getHeight() == 1080) {
                        scoreA[idx] += scoreA[idx] > 0 ? SCORE_RESO_JUST : 0;
                        scoreB[idx] += scoreB[idx] > 0 ? SCORE_RESO_JUST : 0;
                    } else {
                        if (resolution.getWidth() > DLNA_JPEG_LRG_MAX_IMAGE_WIDTH ||
                            resolution.getHeight() > DLNA_JPEG_LRG_MAX_IMAGE_HEIGHT) {
                            // The penalty hits both tiers, so an over-sized resource can end below
                            // 0 in either tier and is never picked.
                            scoreA[idx] -= SCORE_RESO_OVER_LRG;
                            scoreB[idx] -= SCORE_RESO_OVER_LRG;
                            continue;
                        }

                        // Proximity is tracked across both tiers together. The nearer bonus can
                        // therefore go to a resource whose positive score sits in scoreB while
                        // another resource wins through scoreA.
                        if (videoSize[idx] > base && (videoSize[idx] - base) < higher) {
                            higher = videoSize[idx] - base;
                            higherIndex = idx;
                        } else if (videoSize[idx] < base &&
                                  (Math.abs(videoSize[idx] - base)) < lower) {
                            lower = Math.abs(videoSize[idx] - base);
                            lowerIndex = idx;
                        }
                    }
                }
            }
        }

        if (higherIndex >= 0) {
            scoreA[higherIndex] += scoreA[higherIndex] > 0 ? SCORE_RESO_NEARER : 0;
            scoreB[higherIndex] += scoreB[higherIndex] > 0 ? SCORE_RESO_NEARER : 0;
        } else if (lowerIndex >= 0) {
            scoreA[lowerIndex] += scoreA[lowerIndex] > 0 ? SCORE_RESO_NEARER : 0;
            scoreB[lowerIndex] += scoreB[lowerIndex] > 0 ? SCORE_RESO_NEARER : 0;
        }

        // Strict '>' keeps the lowest index on a tie in either tier.
        int highestScore = 0;
        for (int idx = 0; idx < resCount; idx++) {
            if (scoreA[idx] > highestScore) {
                highestScore = scoreA[idx];
                resIndex = idx;
            }
            Log.d(TAG, "scoreA[" + idx + "]::" + scoreA[idx]);
        }

        // scoreB is consulted only when no resource has a positive scoreA. highestScore is still 0
        // at that point.
        if (resIndex == -1) {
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
     * True when any original resource has a WMV-family PN, or has no PN and a MIME equal to
     * video/x-ms-wmv or video/x-ms-asf. Converted resources are ignored.
     */
    private boolean isWMVContent(int resCount) {
        Log.d(TAG, "isWMVContent()");
        boolean found = false;

        for (int idx = 0; idx < resCount; idx++) {
            if (res[idx].mOriginal) {
                for (int i = 0; i < wmvVideoResProfile.length; i++) {
                    String profileName = wmvVideoResProfile[i].mProfileName;
                    // A resource with an unrecognised DLNA PN is never tested by MIME, so a WMV
                    // file carrying some other PN does not count as WMV content.
                    if (res[idx].mDLNAPN == null) {
                        if (res[idx].mContentType != null &&
                            (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_WMV) ||
                             res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_ASF))) {
                            found = true;
                            break;
                        }
                    } else if (res[idx].mDLNAPN != null &&
                               res[idx].mDLNAPN.equals(profileName)) {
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
     * Score per resource: 200 for each profile or type match, plus 1000 - 10*index, plus 1000 when
     * original. Add 700 for exactly 1920x1080, or 500 for the size nearest 1920x1080. Subtract
     * 3000 when either side exceeds 16384. Example: an original DLNA-PN match at index 1 with
     * 1920x1080 scores 200 + 990 + 1000 + 700 = 2890. Only a score above 0 can win, and ties keep
     * the lower index.
     */
    private int selectVideoResIndex(int resCount) {
        Log.d(TAG, "selectVideoResIndex()");
        Log.d(TAG, "resCount()::" + resCount);
        int resIndex = -1;
        boolean found;
        int priority = 0;
        int[] score = new int[resCount];
        int[] videoSize = new int[resCount];
        int higher = Integer.MAX_VALUE;
        int lower = Integer.MAX_VALUE;
        int higherIndex = -1;
        int lowerIndex = -1;
        int base = (1920 * 1080);
        int SCORE_RESO_JUST = 700;
        int SCORE_RESO_NEARER = 500;
        int SCORE_PRIO_HIGH = 200;
        int SCORE_RESO_OVER_LRG = 3000;

        for (int idx = 0; idx < resCount; idx++) {
            videoSize[idx] = 0;
            score[idx] = 0;
            found = false;
            Resolution resolution = res[idx].mResolution;
            // There is no break here. Every region-allowed row that matches adds another 200, so a
            // resource whose DLNA and SONY PN both name AVC_TS_HD_24_AC3 gets 400 from this loop.
            // The last matching row sets the codec format.
            for (int i = 0; i < videResProfile.length; i++) {
                // Example: region 0x1 (EU) admits the 255 rows but neither the 2 nor the 4 rows,
                // so a DTCP_AVC_TS_HD_24_AC3 resource matches nothing here and falls to the MIME
                // checks.
                if ((mCurrentRegion & videResProfile[i].mRegion) != 0) {
                    String profileName = videResProfile[i].mProfileName;
                    String keyName = videResProfile[i].mKeyName;
                    if (MINT_PI_4TH_NAME_DLNA_PN.equals(keyName)) {
                        if (res[idx].mDLNAPN != null &&
                            res[idx].mDLNAPN.equals(profileName)) {
                            res[idx].mMetaName = videResProfile[i].mMetaName;
                            res[idx].mCodecFormat = videResProfile[i].mCodecFormat;
                            res[idx].mHasMandatory = videResProfile[i].mMandatory;
                            found = true;
                            score[idx] += SCORE_PRIO_HIGH;
                            Log.d(TAG, "mDLNAPN::" + res[idx].mDLNAPN);
                        }
                    } else if (MINT_PI_4TH_NAME_SONY_PN.equals(keyName)) {
                        if (res[idx].mSONYPN != null &&
                            res[idx].mSONYPN.equals(profileName)) {
                            res[idx].mMetaName = videResProfile[i].mMetaName;
                            res[idx].mCodecFormat = videResProfile[i].mCodecFormat;
                            res[idx].mHasMandatory = videResProfile[i].mMandatory;
                            found = true;
                            score[idx] += SCORE_PRIO_HIGH;
                        }
                    } else if (MINT_PI_4TH_NAME_ARIB_JP_PN.equals(keyName)) {
                        if (res[idx].mARIBPN != null &&
                            res[idx].mARIBPN.equals(profileName)) {
                            res[idx].mMetaName = videResProfile[i].mMetaName;
                            res[idx].mCodecFormat = videResProfile[i].mCodecFormat;
                            res[idx].mHasMandatory = videResProfile[i].mMandatory;
                            found = true;
                            score[idx] += SCORE_PRIO_HIGH;
                        }
                    }
                }
            }

            // A PN that matched no profile falls back to MIME and extension checks. Where a type
            // allows it, an empty extension (no single dot in the last path segment) also passes.
            // A PN-bearing resource that passes none of these checks gets no score.
            if (!found && (res[idx].mDLNAPN != null ||
                res[idx].mSONYPN != null ||
                res[idx].mARIBPN != null) &&
               res[idx].mContentType != null) {
                // A PN-bearing video/mp4 is accepted whatever its extension and gets 200, while a
                // PN-less one gets only 100 through getVideoCodecFormat.
                if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_MP4)) {
                    res[idx].mMetaName = META_FORMAT;
                    res[idx].mCodecFormat = META_FORMAT_VIDEO_MPEG4;
                    res[idx].mHasMandatory = false;
                    found = true;
                    score[idx] += SCORE_PRIO_HIGH;
                } else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_3GPP) ||
                          res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_3GPP2)) {
                    if (res[idx].mFileExtension != null &&
                       (res[idx].mFileExtension.equals(MINT_FILE_EXT_VIDEO_3GPP) ||
                        res[idx].mFileExtension.equals(MINT_FILE_EXT_VIDEO_3GPP2) ||
                        res[idx].mFileExtension.length() == 0)) {
                        res[idx].mMetaName = META_FORMAT;
                        res[idx].mCodecFormat = META_FORMAT_VIDEO_3GPP;
                        res[idx].mHasMandatory = false;
                        found = true;
                        score[idx] += SCORE_PRIO_HIGH;
                    }
                } else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_MATROSKA) ||
                            res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_MKV)) {
                            if (res[idx].mFileExtension != null &&
                                    (res[idx].mFileExtension.equals(MINT_FILE_EXT_VIDEO_MKV) ||
                                        res[idx].mFileExtension.length() == 0)) {
                            res[idx].mMetaName = META_FORMAT;
                            res[idx].mCodecFormat = META_FORMAT_VIDEO_MKV;
                            res[idx].mHasMandatory = false;
                            found = true;
                            score[idx] += SCORE_PRIO_HIGH;
                            }
                } else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_MPEG)) {
                    // With a PN, video/mpeg passes only for m2ts or mts. A PN-bearing .mpg
                    // therefore scores nothing, though a PN-less one gets MPEG_Unknown through
                    // getVideoCodecFormat.
                    if (res[idx].mFileExtension != null &&
                        (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_M2TS) ||
                         res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MTS))) {
                        res[idx].mMetaName = META_FORMAT;
                        res[idx].mCodecFormat = META_FORMAT_VIDEO_AVC_TTS;
                        res[idx].mHasMandatory = false;
                        found = true;
                        score[idx] += SCORE_PRIO_HIGH;
                    }
                } else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_TTS)) {
                    if (res[idx].mFileExtension != null &&
                         (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_M2TS) ||
                        res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MTS) ||
                        res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_TTS))) {
                        res[idx].mMetaName = META_FORMAT;
                        res[idx].mCodecFormat = META_FORMAT_VIDEO_AVC_TTS;
                        res[idx].mHasMandatory = false;
                        found = true;
                        score[idx] += SCORE_PRIO_HIGH;
                    }
                } else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_WEBM)) {
                                if (res[idx].mFileExtension != null &&
                                   (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_WEBM) ||
                                    res[idx].mFileExtension.length() == 0)) {
                                   res[idx].mMetaName = META_FORMAT;
                                   res[idx].mCodecFormat = META_FORMAT_VIDEO_WEBM;
                                   res[idx].mHasMandatory = false;
                                   found = true;
                                   score[idx] += SCORE_PRIO_HIGH;
                                }
                }
                else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_MOV)) {
                                if (res[idx].mFileExtension != null &&
                                   (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MOV) ||
                                    res[idx].mFileExtension.length() == 0)) {
                                   res[idx].mMetaName = META_FORMAT;
                                   res[idx].mCodecFormat = META_FORMAT_VIDEO_MOV;
                                   res[idx].mHasMandatory = false;
                                   found = true;
                                   score[idx] += SCORE_PRIO_HIGH;
                                }
                }
                 else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_AVI)) {
                                if (res[idx].mFileExtension != null &&
                                   (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI) ||
                                    res[idx].mFileExtension.length() == 0)) {
                                   res[idx].mMetaName = META_FORMAT;
                                   res[idx].mCodecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                                   res[idx].mHasMandatory = false;
                                   found = true;
                                   score[idx] += SCORE_PRIO_HIGH;
                                }
                }
                else if (res[idx].mContentType.equals(MINT_MIME_TYPE_MSVIDEO)) {
                    // Unlike video/avi, these AVI variants need an explicit "avi" extension, and
                    // an empty one does not pass.
                    if (res[idx].mFileExtension != null &&
                        res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI)) {
                       res[idx].mMetaName = META_FORMAT;
                       res[idx].mCodecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                       res[idx].mHasMandatory = false;
                       found = true;
                       score[idx] += SCORE_PRIO_HIGH;
                    }
                }
                else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_X_AVI)) {
                    if (res[idx].mFileExtension != null &&
                        res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI)) {
                       res[idx].mMetaName = META_FORMAT;
                       res[idx].mCodecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                       res[idx].mHasMandatory = false;
                       found = true;
                       score[idx] += SCORE_PRIO_HIGH;
                    }
                }
                else if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_X_XVID)) {
                    if (res[idx].mFileExtension != null &&
                       (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_X_XVID) ||
                        res[idx].mFileExtension.length() == 0)) {
                       res[idx].mMetaName = META_FORMAT;
                       res[idx].mCodecFormat = META_FORMAT_VIDEO_XVID;
                       res[idx].mHasMandatory = false;
                       found = true;
                       score[idx] += SCORE_PRIO_HIGH;
                    }
                }
                // Applies only when the region equals REGION_CH exactly, and only to resources
                // carrying a PN. A bare application/octet-stream type also needs an rmvb or rm
                // extension.
                if (mCurrentRegion == REGION_CH) {
                    // None of the RealMedia or octet-stream types appear in the chain above, so at
                    // most one of the two blocks adds 200 to a resource.
                    if (res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_RMVB)) {
                    if(res[idx].mFileExtension != null &&
                    (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMVB) ||
                    res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RM))) {
                        res[idx].mMetaName = META_FORMAT;
                        res[idx].mCodecFormat = META_FORMAT_VIDEO_RMVB;
                        res[idx].mHasMandatory = false;
                        found = true;
                        score[idx] += SCORE_PRIO_HIGH;
                            }
                        }
                    else if(res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_XPN) ||
                    res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_VND)||
                    res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_RV)||
                    res[idx].mContentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_VNRM)) {
                    if(res[idx].mFileExtension != null &&
                    (res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMVB) ||
                    res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RM) ||
                    res[idx].mFileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMV) ||
                    res[idx].mFileExtension.length() == 0)) {
                        res[idx].mMetaName = META_FORMAT;
                        res[idx].mCodecFormat = META_FORMAT_VIDEO_RMVB;
                        res[idx].mHasMandatory = false;
                        found = true;
                        score[idx] += SCORE_PRIO_HIGH;
                           }
                        }
                }
            }
            // Stays null for PN-bearing resources, which never reach getVideoCodecFormat.
            Map map = null;
            // Resources without any PN are classified by getVideoCodecFormat. An empty format
            // means no match. The returned priority, 200 or 100, is added as is.
            if (!found && (res[idx].mDLNAPN == null &&
                res[idx].mSONYPN == null &&
                res[idx].mARIBPN == null)) {
                map = getVideoCodecFormat(res[idx].mContentType, res[idx].mFileExtension);
                String codecFormat = (String) map.get(CODEC_FORMAT);
                priority = ((Integer) map.get(PRIORITY)).intValue();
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
                // Order and original bonuses apply only to matched resources. An unmatched
                // resource stays at 0 and can never be chosen.
                score[idx] += scoreVideoProfileOrder(idx);
                if (res[idx].mOriginal) {
                    score[idx] += SCORE_ORIGINAL;
                }
                if (res[idx].mResolution != null) {
                    videoSize[idx] = resolution.getWidth();
                    videoSize[idx] *= resolution.getHeight();
                }

                if (videoSize[idx] > 0) {
                    if (resolution.getWidth() == 1920 && resolution.getHeight() == 1080) {
                        score[idx] += SCORE_RESO_JUST;
                    } else {
                        if (resolution.getWidth() > DLNA_JPEG_LRG_MAX_IMAGE_WIDTH ||
                            resolution.getHeight() > DLNA_JPEG_LRG_MAX_IMAGE_HEIGHT) {
                            score[idx] -= SCORE_RESO_OVER_LRG;
                            // Over-sized resources skip proximity tracking, so they can never
                            // receive the nearer bonus.
                            continue;
                        }

                        // The strict '<' keeps the earlier of two equally distant sizes. A size
                        // equal in pixels to 1920x1080 but not that shape, such as 1080x1920, is
                        // neither above nor below and gets no bonus.
                        if (videoSize[idx] > base && (videoSize[idx] - base) < higher) {
                            higher = videoSize[idx] - base;
                            higherIndex = idx;
                        } else if (videoSize[idx] < base && (Math.abs(videoSize[idx] -
                                  base)) < lower) {
                            lower = Math.abs(videoSize[idx] - base);
                            lowerIndex = idx;
                        }
                    }
                }
            }
        }

        // The nearer bonus goes to the closest size above 1920x1080 when one exists, otherwise to
        // the closest size below. Example: with 3840x2160 and 1280x720, the 3840x2160 resource
        // gets 500.
        if (higherIndex >= 0) {
            score[higherIndex] += SCORE_RESO_NEARER;
        } else if (lowerIndex >= 0) {
            score[lowerIndex] += SCORE_RESO_NEARER;
        }

        // Strict '>' keeps the lowest index on ties, and no score of 0 or less can be chosen.
        int highestScore = 0;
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
     * Earlier resources score higher: index 0 gives 1000 and index 3 gives 970. The value turns
     * negative from index 101.
     */
    private int scoreVideoProfileOrder(int idx) {
        return 1000 - idx * 10;
    }

    /**
     * Index 0 gives 100, index 10 gives 0, and index 11 gives -10.
     */
    private int scorePhotoProfileorder(int idx) {
        return 100 - idx * 10;
    }

    /**
     * Same curve as the video order score: index 0 gives 1000 and each later index loses 10.
     */
    private int scoreMusicProfile_Order(int idx) {
        return 1000 - idx * 10;
    }

    /**
     * Returns the text after the single dot of the last path segment, without any query.
     * "photo.jpg?s=1" gives "jpg". "a.b.jpg", "photo", a null URI, or a query containing '/' or
     * '.' give "". It never returns null, so the empty-extension tests in the video selector are
     * what accept URIs without one.
     */
    private String getFileExtension(String uri) {
        Log.d(TAG, "getFileExtension()::");
        String fileExtension = "";
        if (uri != null) {
            // lastIndexOf returns -1 when there is no '/', so adding 1 keeps the whole string.
            String subUri = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
            // split drops trailing empty parts. "movie." gives one part and an empty extension,
            // while ".mp4" gives "" and "mp4", so the extension is "mp4".
            String[] fileExtensionArray = subUri.split("\\.");
            if (fileExtensionArray != null &&
                fileExtensionArray.length == 2 && fileExtensionArray[1] != null) {
                fileExtension = fileExtensionArray[1];
                // Only '?' ends the extension. A '#' fragment stays attached, so "a.mp4#t=1" gives
                // "mp4#t=1".
                if (fileExtension.indexOf("?") >= 0) {
                    fileExtension = fileExtension.substring(0, fileExtension.indexOf("?"));
                }
            }
        }
        return fileExtension;
    }

    /**
     * Returns CODEC_FORMAT and PRIORITY. With no match the format is "" and the priority is 0,
     * never null. Exact MIME and extension pairs are tried first, then the MIME alone. The
     * priority is 200, or 100 for MP4 and WMV matched by MIME alone.
     */
    private Map<String, Object> getVideoCodecFormat(String contentType,
                                                    String fileExtension) {
        Log.d(TAG, "getVideoCodecFormat()");
        Log.d(TAG, "contentType::" + contentType);
        Log.d(TAG, "fileExtension::" + fileExtension);
        String codecFormat = "";
        int priority = 0;
        boolean found = false;
        // getFileExtension never returns null, so in practice a non-null content type decides
        // whether the pair checks run.
        if (contentType != null && fileExtension != null) {
            // The first row whose MIME equals the content type and whose extension matches,
            // ignoring case, wins. Example: video/mpeg with "m2ts" gives AVC_TTS, while with "mpg"
            // it gives MPEG_Unknown.
            for (int i = 0; i < videomimetypes.length; i++) {
                // Every row uses 255, so any non-zero region admits all rows, and a region of 0
                // admits none.
                if ((videomimetypes[i].mRegion & mCurrentRegion) != 0) {
                    String mimeType = videomimetypes[i].mMimeType;
                    if (mimeType.equals(contentType)) {
                        String fileExt = videomimetypes[i].mFileExt;
                        if (fileExt.equalsIgnoreCase(fileExtension)) {
                            codecFormat = videomimetypes[i].mFormat;
                            priority = DLNA_CONTENT_HIGH_PRIORITY;
                            found = true;
                            break;
                        }
                    }
                }
            }

            // These pairs run after the table and overwrite its result. None of their MIME types
            // appear in the table, so they only add matches.
            if (contentType.equals(MINT_MIME_TYPE_MSVIDEO) &&
                fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI)) {
                codecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
                found = true;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_AVI) &&
                fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI)) {
                codecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
                found = true;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_X_AVI) &&
                fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI)) {
                codecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
                found = true;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_X_XVID) &&
                fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_X_XVID)) {
                codecFormat = META_FORMAT_VIDEO_XVID;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
                found = true;
            } else if (contentType.equals(MINT_MIME_TYPE_X_MSVIDEO) &&
                fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI)) {
                codecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
                found = true;
            }

            // RMVB rules apply only when the region equals REGION_CH. A plain
            // application/octet-stream type also needs an rmvb or rm extension.
            if (mCurrentRegion == REGION_CH) {
                // The RealMedia test below is the else branch of this octet-stream test, so it
                // runs only when the type is not octet-stream.
                if (contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB)) {
                    if (fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMVB) ||
                                fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RM)) {
                    codecFormat = META_FORMAT_VIDEO_RMVB;
                    priority = DLNA_CONTENT_HIGH_PRIORITY;
                    found = true;
                }
            }
            else if ((contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_XPN) ||
                 contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_VND) ||
                 contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_VNRM) ||
                 contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_RV)) &&
                (fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMVB) ||
                 fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RM) ||
                 fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMV))) {
                codecFormat = META_FORMAT_VIDEO_RMVB;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
                found = true;
            }
           }
        }

        // MIME-only fallback, used only when no pair above matched, and the extension is ignored.
        // Example: video/mp4 with "mkv" gives MPEG4 at priority 100.
        if (!found && contentType != null) {
            // Also reached with an empty extension, which matches no pair above, so a bare
            // video/mpeg URI gives MPEG_Unknown at 200.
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
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_WMV) ||
                       contentType.equals(MINT_MIME_TYPE_VIDEO_ASF)) {
                codecFormat = META_FORMAT_VIDEO_WMV;
                priority = DLNA_CONTENT_MEDIUM_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_3GPP) ||
                       contentType.equals(MINT_MIME_TYPE_VIDEO_3GPP2)) {
                codecFormat = META_FORMAT_VIDEO_3GPP;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_MKV) ||
                       contentType.equals(MINT_MIME_TYPE_VIDEO_MATROSKA)) {
                codecFormat = META_FORMAT_VIDEO_MKV;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_WEBM)) {
                codecFormat = META_FORMAT_VIDEO_WEBM;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_MOV)) {
                            codecFormat = META_FORMAT_VIDEO_MOV;
                            priority = DLNA_CONTENT_HIGH_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_AVI)) {
                            codecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                            priority = DLNA_CONTENT_HIGH_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_MSVIDEO)) {
                codecFormat = META_FORMAT_VIDEO_AVI_UNKNOWN;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_X_AVI)) {
                codecFormat =  META_FORMAT_VIDEO_AVI_UNKNOWN;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
            } else if (contentType.equals(MINT_MIME_TYPE_VIDEO_X_XVID)) {
                codecFormat =  META_FORMAT_VIDEO_XVID;
                priority = DLNA_CONTENT_HIGH_PRIORITY;
           }

            // In the CH region the RealMedia MIME types count even without an rm-style extension.
            // A bare application/octet-stream does not.
            if (mCurrentRegion == REGION_CH) {
                // Example: video/x-pn-realmedia with extension "mp4" gives RMVB at 200 in the CH
                // region. Outside it, it gives "" at 0.
                if (contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_XPN) ||
                contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_VND) ||
                contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_VNRM) ||
                contentType.equals(MINT_MIME_TYPE_VIDEO_RMVB_RV)) {
                    codecFormat = META_FORMAT_VIDEO_RMVB;
                    priority = DLNA_CONTENT_HIGH_PRIORITY;
                }
            }
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put(CODEC_FORMAT, codecFormat);
        map.put(PRIORITY, new Integer(priority));

        return map;
    }

    /**
     * Precedence is MIME type first, then DLNA PN, then file extension, and the first one that
     * decides wins. Any application/octet-stream type counts as video.
     */
    public category selectMediaCategory(String mimeTypeValue, String fileExtension,
                                         String dLNAPN,
                                         String sONYPN,
                                         String aRIBPN) {
        Log.d(TAG, "selectMediaCategory()");
        Log.d(TAG, "mimeTypeValue::" + mimeTypeValue);
        category media = category.UNKNOWN;
        boolean found = false;
        if (mimeTypeValue != null) {
            Log.d(TAG, "mimeTypeValue!=null");
            MimeType mimeType = new MimeType(mimeTypeValue);
            if (mimeType.isValid()) {
                Log.d(TAG, "mimeType is valid");
                // Example: "Image/JPEG" gives PHOTO, because the primary type ignores case.
                if (mimeType.match("image/*")) {
                    media = category.PHOTO;
                    found = true;
                } else if (mimeType.match("audio/*")) {
                    media = category.MUSIC;
                    found = true;
                } else if (mimeType.match("video/*") || //dlna
                           mimeType.match("application/x-dtcp1") || //dtcp
                           mimeType.match("application/octet-stream") || //dtcp
                           mimeType.match("application/vnd.rn-realmedia-vbr") || //rmvb
                           mimeType.match("application/vnd.rn-realmedia") || //rmvb
                           mimeType.match("application/x-mpegURL") || //m3u8
                           mimeType.match("application/vnd.apple.mpegURL")) { //m3u8
                    // Parameters are dropped when the type is parsed, so
                    // "application/octet-stream;CONTENTFORMAT=..." still counts as video. The
                    // subtype is case-sensitive, so "application/x-mpegurl" fails here and falls
                    // through to the PN and extension tests.
                    media = category.VIDEO;
                    found = true;
                }
            }
        }
        // A type that parses but matches none of these, such as text/plain, also falls through to
        // the PN and extension tests.
        if (found == false) {
            // JPEG_TN is categorised as PHOTO, so a thumbnail-only resource can make the item a
            // photo.
            if (dLNAPN != null) {
                if (dLNAPN.equals(UPNP_DLNA_PN_JPEG_LRG) ||
                    dLNAPN.equals(UPNP_DLNA_PN_JPEG_MED) ||
                    dLNAPN.equals(UPNP_DLNA_PN_JPEG_SM) ||
                    dLNAPN.equals(UPNP_DLNA_PN_JPEG_TN)) {
                    media = category.PHOTO;
                    found = true;
                } else if (dLNAPN.equals(UPNP_DLNA_PN_LPCM) ||
                    dLNAPN.equals(UPNP_DLNA_PN_MP3) ||
                    dLNAPN.equals(UPNP_DLNA_PN_WMABASE) ||
                    dLNAPN.equals(UPNP_DLNA_PN_WMAFULL)) {
                    media = category.MUSIC;
                    found = true;
                } else {
                    // The video PN lookup ignores region, so a region-limited profile still marks
                    // the resource VIDEO even where selection will not match it.
                    for (int i = 0; i < videResProfile.length; i++) {
                        // The DLNA PN is compared with every profile name, whatever key the row
                        // uses. A name listed only under SONY.COM_PN, such as HD2_60_T, still
                        // marks the resource VIDEO when it arrives as DLNA.ORG_PN.
                        String pProfileName = videResProfile[i].mProfileName;
                        if (dLNAPN != null) {
                            if (dLNAPN.equals(pProfileName)) {
                                media = category.VIDEO;
                                found = true;
                                break;
                            }
                        } else if (sONYPN != null) {
                            if (sONYPN.equals(pProfileName)) {
                                media = category.VIDEO;
                                found = true;
                                break;
                            }
                        } else if (aRIBPN != null) {
                            if (aRIBPN.equals(pProfileName)) {
                                media = category.VIDEO;
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (found == false) {
            if (fileExtension != null) {
                // "3gp" is in both the audio and video lists. The audio test runs first, so a .3gp
                // decided by extension alone is MUSIC.
                if (fileExtension.equalsIgnoreCase(MINT_FILE_EXT_IMAGE_JPG) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_IMAGE_ARW)) {
                    // Matching ignores case, so "JPG" and "ARW" also give PHOTO.
                    media = category.PHOTO;
                } else if (fileExtension.equalsIgnoreCase(MINT_FILE_EXT_AUDIO_LPCM) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_AUDIO_MP3) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_AUDIO_3GPP)||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_AUDIO_3GPP2)) {
                    media = category.MUSIC;
                } else if ((fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MPG) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_M2T) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_M2TS) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MTS) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_TTS) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MP4) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MPEG) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MPE) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_DIVX) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_AVI) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_3GPP) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_3GPP2) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MKV) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_WEBM) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_MOV) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMVB) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RM) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_RMV) ||
                    fileExtension.equalsIgnoreCase(MINT_FILE_EXT_VIDEO_X_XVID))) {
                    media = category.VIDEO;
                }
            }
        }
        Log.d(TAG, "Media::" + media);
        return media;
    }
}
