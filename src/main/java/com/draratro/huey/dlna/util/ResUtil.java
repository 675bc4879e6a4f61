/*
 * Builds DLNA res attributes for a local media file and sorts MIME types into audio, video or
 * image, and into supported or not. generateResAttrsList is the entry point: it branches on the
 * MIME type, and for JPEG, PNG and GIF reads the pixel size through getImageInfo and picks a
 * DLNA.ORG_PN profile from size tiers. It wraps each protocolInfo string built by
 * generateProtocolInfo in a ResAttrs. All state is static: constant tables, plus three lowercase
 * playable lists filled once in static initializers and read only by the isSupported checks.
 */
package com.draratro.huey.dlna.util;

import android.graphics.BitmapFactory;

import com.draratro.huey.dlna.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 * Representative resource information class
 */
public class ResUtil {
    
    private static final String TAG = "Huey";

    /**
     * MIME strings that generateResAttrsList and generateProtocolInfo compare case-insensitively
     * against the caller's type to choose a profile or a seek flag.
     */
    public static class MIME_TYPE {
        public static final String AUDIO_L16 = "audio/L16";

        public static final String AUDIO_MP3 = "audio/mpeg";
         public static final String AUDIO_MP4 = "audio/mp4";
         public static final String AUDIO_3GPP = "audio/3gpp";
        
        public static final String AUDIO_MSWMA = "audio/x-ms-wma";
        
        /**
         * Matched in generateResAttrsList to give the AAC_ADTS_320 profile.
         */
        public static final String AUDIO_AAC_ADTS = "audio/vnd.dlna.adts";
        
        public static final String VIDEO_MP4 = "video/mp4";
        /**
         * Gets the same AVC profile as VIDEO_MP4 in generateResAttrsList.
         */
        public static final String VIDEO_3GPP = "video/3gpp";
        public static final String VIDEO_MSWMV = "video/x-ms-wmv";
        
        public static final String IMAGE_JPEG = "image/jpeg";
        public static final String IMAGE_PNG = "image/png";
        public static final String IMAGE_GIF = "image/gif";
        /**
         * Not matched on input; it is emitted as a second MIME spelling for each IMAGE_MSBMP file.
         */
        public static final String IMAGE_BMP = "image/bmp";
        public static final String IMAGE_MSBMP = "image/x-ms-bmp";
    }

    /**
     * DLNA.ORG_PN values for images; generateResAttrsList uses JPEG_SM, JPEG_MED, JPEG_LRG,
     * PNG_LRG and GIF_LRG, chosen by pixel size.
     */
    public interface IMAGE_FORMAT_PROFILE {
        
        public static final String JPEG_SM = "JPEG_SM";
        public static final String JPEG_MED = "JPEG_MED";
        public static final String JPEG_LRG = "JPEG_LRG";
        public static final String PNG_LRG = "PNG_LRG";
        public static final String GIF_LRG = "GIF_LRG";
        public static final String JPEG_TN = "JPEG_TN";
        public static final String JPEG_SM_ICO = "JPEG_SM_ICO";
        public static final String JPEG_LRG_ICO = "JPEG_LRG_ICO";
        public static final String PNG_TN = "PNG_TN";
        public static final String PNG_SM_ICO = "PNG_SM_ICO";
        public static final String PNG_LRG_ICO = "PNG_LRG_ICO";
        
        public static final String INVALID = "";
    }

    /**
     * Of these, generateResAttrsList uses only AVC_MP4_BL_CIF15_AAC_520, for both MP4 and 3GPP
     * video.
     */
    public interface AV_FORMAT_PROFILE {

        public static final String MPEG4_P2_3GPP_SP_L0B_AAC =
                "MPEG4_P2_3GPP_SP_L0B_AAC";
        public static final String MPEG4_P2_3GPP_SP_L0B_AMR =
                "MPEG4_P2_3GPP_SP_L0B_AMR";
        public static final String MPEG4_P2_MP4_SP_L2_AAC =
                "MPEG4_P2_MP4_SP_L2_AAC";
        public static final String MPEG4_P2_MP4_SP_L2_AMR =
                "MPEG4_P2_MP4_SP_L2_AMR";
        public static final String MPEG4_P2_MP4_SP_AAC =
                "MPEG4_P2_MP4_SP_AAC";
        public static final String MPEG4_P2_MP4_SP_HEAAC =
                "MPEG4_P2_MP4_SP_HEAAC";
        public static final String MPEG4_P2_MP4_SP_VGA_AAC =
                "MPEG4_P2_MP4_SP_VGA_AAC";
        public static final String MPEG4_P2_MP4_SP_VGA_HEAAC =
                "MPEG4_P2_MP4_SP_VGA_HEAAC";
        public static final String AVC_MP4_BL_CIF15_AAC_520 =
                "AVC_MP4_BL_CIF15_AAC_520";
        public static final String WMVSPML_BASE =
                "WMVSPML_BASE";
    }

    /**
     * generateResAttrsList uses MP3, AAC_ISO_320 and AAC_ADTS_320; other audio types get no
     * DLNA.ORG_PN.
     */
    public interface AUDIO_FORMAT_PROFILE {

         public static final String AMR_3GPP = "AMR_3GPP";
         public static final String AMR_WBplus = "AMR_WBplus";
         public static final String LPCM = "LPCM";
         public static final String MP3 = "MP3";
         public static final String MP3X = "MP3X";
         public static final String AAC_ISO_320 = "AAC_ISO_320";
         public static final String AAC_ADTS_320 = "AAC_ADTS_320";
         public static final String HEAAC_L2_ISO_320 = "HEAAC_L2_ISO_320";
         public static final String HEAAC_L3_ISO_320 = "HEAAC_L3_ISO_320";
         public static final String HEAACv2_L2_ISO_320 = "HEAACv2_L2_ISO_320";
         public static final String WMABASE = "WMABASE";
     }

    /* playable mimeType list */
    private static final List<String> AUDIO_PLAYABLE_MIME_TYPE_LIST =
            new ArrayList<String>();
    static {
        // Entries must be lower case, because isSupportedAudio lowercases the caller's type before
        // calling contains; a mixed-case entry would never match.
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/mpeg");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/mp4");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/3gpp");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/wav");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/x-ms-wma");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/amr");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/amr-wb");
        // Reaches isSupportedAudio only because isAudio accepts this exact non-audio prefix.
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("application/ogg");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/aac");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/midi");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/sp_midi");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/imelody");

        // Playlist types count as supported audio as well.
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/x-mpegurl");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/x-scpls");
        // Also accepted by isAudio by exact match, so isSupportedAudio returns true for it.
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("application/vnd.ms-wpl");
    }

    /* playable mimeType list */
    private static final List<String> VIDEO_PLAYABLE_MIME_TYPE_LIST =
            new ArrayList<String>();
    static {
        // Lower case for the same reason as the audio list: isSupportedVideo lowercases before
        // lookup.
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/mp4");
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/3gpp");
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/x-ms-wmv");
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/vnd.sony.mnv");
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/3gpp2");
        
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/x-ms-asf");
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("application/vnd.ms-wpl");
    }

    /* playable mimeType list */
    private static final List<String> IMAGE_PLAYABLE_MIME_TYPE_LIST =
            new ArrayList<String>();
    static {
        // Lower case so the lowercased lookup in isSupportedImage can match.
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/jpeg");
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/png");
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/gif");
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/x-ms-bmp");

        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/vnd.wap.wbmp");
    }

    /**
     * First protocolInfo field, the transport.
     */
    private static final String HTTP_GET = "http-get";
    /**
     * Used as DLNA.ORG_CI values: "0" on each entry describing the file as it is, "1" on the extra
     * JPEG_SM entry that advertises a converted copy.
     */
    public static final String BOOLEAN_TRUE = "1";
    public static final String BOOLEAN_FALSE = "0";
   
    /**
     * Each parameter is written as its "NAME=" prefix plus a value; the delimiters separate them
     * inside the fourth protocolInfo field.
     */
    private static final String PN_PARAM = "DLNA.ORG_PN=";
    private static final String OP_PARAM_DELIM = ";";
    private static final String OP_PARAM = "DLNA.ORG_OP=";
    private static final String CI_PARAM_DELIM = ";";
    private static final String CI_PARAM = "DLNA.ORG_CI=";
    private static final String FLAGS_PARAM_DELIM = ";";
    private static final String FLAGS_PARAM = "DLNA.ORG_FLAGS=";
    private static final String FLAGS_PARAM_RESERVED_DATA =
            "000000000000000000000000";

    /**
     * Builds "http-get:*:<mime>:<params>", where params are PN (if given), OP (unless image) and
     * CI, joined by ';'. Example: ("audio/mpeg", "MP3", "0") gives
     * "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0", and ("image/jpeg",
     * "JPEG_SM", "1") gives "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM;DLNA.ORG_CI=1". mimeType
     * must not be null: isImage(null) is false, so the L16 check then calls equalsIgnoreCase on
     * null and throws.
     */
    public static String generateProtocolInfo(
        String mimeType, String dlnaFormatProfile, String conversionIndicator) {
        StringBuffer buf = new StringBuffer();
        buf.append(HTTP_GET).append(":");
        // Second field is the wildcard "*".
        buf.append("*").append(":");
        buf.append(mimeType).append(":");

        // DLNA.ORG_PN param.
        if (dlnaFormatProfile != null
                && (dlnaFormatProfile.length() > 0)) {
            // PN comes first and OP ends with its own delimiter, so CI, always written last, is
            // preceded by ';' when either exists and no ';' trails the string.
            buf.append(PN_PARAM).append(dlnaFormatProfile);
            buf.append(OP_PARAM_DELIM);
        }

        // DLNA.ORG_OP param.
        if (!isImage(mimeType)) {
            // Images get no OP parameter; L16 audio gets "00" and every other audio or video type
            // "01", which in DLNA OP flags offers byte-range seeking.
            if (mimeType.equalsIgnoreCase(MIME_TYPE.AUDIO_L16)) {
                buf.append(OP_PARAM).append("00");
            } else {
                buf.append(OP_PARAM).append("01");
            }
            buf.append(OP_PARAM_DELIM);
        }

        // DLNA.ORG_CI param, "0" when not given.
        if (conversionIndicator != null
                && (conversionIndicator.length() > 0)) {
            // CI is always present, so an empty or null indicator is written as "0".
            buf.append(CI_PARAM).append(conversionIndicator);
        } else {
            // Default when no conversion indicator is given.
            buf.append(CI_PARAM).append("0");
        }

        return buf.toString();
    }

    /**
     * Formats a size such as 640 and 480 as "640x480"; an unknown size of -1, -1 becomes "-1x-1".
     */
    private static String generateResolution(int width, int height) {
        return width +"x"+ height;
    }

    /**
     * With inJustDecodeBounds set, decodeFile only reads the image header and fills
     * outWidth/outHeight without allocating pixels. Both are preset to -1, so a null path, which
     * skips decoding, reads as an unknown size that the JPEG branch tests for.
     */
    private static BitmapFactory.Options getImageInfo(String filePath) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; 
            options.outWidth = -1;
            options.outHeight = -1;

            if(filePath != null) {
                BitmapFactory.decodeFile(filePath, options);
            }

            return options;
    }

    /**
     * Returns an empty list when mimeType is null or neither audio, video nor image. Audio and
     * video always yield one entry with a null resolution. JPEG yields one or two entries, and
     * image/x-ms-bmp two; other images yield one. When there are two, the first describes the
     * original file and the second a converted JPEG_SM copy or an alternate MIME spelling.
     */
    public static List<ResAttrs> generateResAttrsList(
                                    String filePath, String mimeType) {

        List<ResAttrs> resAttrsList = new ArrayList<ResAttrs>();
        ResAttrs resAttrs = null;

        // isAudio also admits application/ogg and application/vnd.ms-wpl, which fall through to
        // the unprofiled branch.
        if (isAudio(mimeType)) {
            if (mimeType.equalsIgnoreCase(MIME_TYPE.AUDIO_MP3)) {
                resAttrs = new ResAttrs(
                                generateProtocolInfo(mimeType,
                                AUDIO_FORMAT_PROFILE.MP3, BOOLEAN_FALSE), null);
            } else if (mimeType.equalsIgnoreCase(MIME_TYPE.AUDIO_MP4)) {
                // MP4 and 3GPP audio both get AAC_ISO_320.
                resAttrs = new ResAttrs(
                                generateProtocolInfo(mimeType,
                                AUDIO_FORMAT_PROFILE.AAC_ISO_320,
                                BOOLEAN_FALSE), null);

            } else if (mimeType.equalsIgnoreCase(MIME_TYPE.AUDIO_3GPP)) {
                resAttrs = new ResAttrs(
                                generateProtocolInfo(mimeType,
                                AUDIO_FORMAT_PROFILE.AAC_ISO_320,
                                BOOLEAN_FALSE), null);

            } else if (mimeType.equalsIgnoreCase(MIME_TYPE.AUDIO_AAC_ADTS)) {

                resAttrs = new ResAttrs(
                                generateProtocolInfo(mimeType,
                                AUDIO_FORMAT_PROFILE.AAC_ADTS_320,
                                BOOLEAN_FALSE), null);

            } else {
                // Any other audio type is described without a DLNA.ORG_PN parameter.
                resAttrs = new ResAttrs(
                                generateProtocolInfo(mimeType, null,
                                BOOLEAN_FALSE), null);
            }

            resAttrsList.add(resAttrs);

        } else if (isVideo(mimeType)) {
            if (mimeType.equalsIgnoreCase(MIME_TYPE.VIDEO_MP4)) {
                resAttrs = new ResAttrs(
                                generateProtocolInfo(mimeType,
                                AV_FORMAT_PROFILE.AVC_MP4_BL_CIF15_AAC_520,
                                BOOLEAN_FALSE), null);
            } else if (mimeType.equalsIgnoreCase(MIME_TYPE.VIDEO_3GPP)) {
                resAttrs = new ResAttrs(
                                generateProtocolInfo(mimeType,
                                AV_FORMAT_PROFILE.AVC_MP4_BL_CIF15_AAC_520,
                                BOOLEAN_FALSE), null);

            } else {
                // Video types other than MP4 and 3GPP get no profile.
                resAttrs = new ResAttrs(
                                generateProtocolInfo(mimeType, null,
                                BOOLEAN_FALSE), null);
            }

            resAttrsList.add(resAttrs);

        } else if (isImage(mimeType)) {
            // JPEG tiers need both sides within the limit: 640x480 SM, 1024x768 MED, 4096x4096
            // LRG, else none. Example 800x600 fails the SM test (800 > 640) and passes MED, giving
            // JPEG_MED with "800x600", then JPEG_SM with CI "1" and no resolution.
            if (mimeType.equalsIgnoreCase(MIME_TYPE.IMAGE_JPEG))    {
                BitmapFactory.Options options = getImageInfo(filePath);

                // Taken only when both sizes are negative, giving a profileless entry with
                // resolution "-1x-1"; if only one side is -1, the other tests still run and -1
                // passes any upper bound.
                if(options.outWidth < 0 && options.outHeight < 0){
                    resAttrs = new ResAttrs(
                                    generateProtocolInfo(mimeType, null,
                                    BOOLEAN_FALSE), generateResolution(options.outWidth, options.outHeight));
                    resAttrsList.add(resAttrs);
                    Log.w(TAG, "outWidth and outHeight are negative values...");

                } else if(options.outWidth <= 640 && options.outHeight <= 480){
                    // An image fitting 640x480 is already JPEG_SM, so no converted entry is added.
                    resAttrs = new ResAttrs(
                                generateProtocolInfo(mimeType,
                                IMAGE_FORMAT_PROFILE.JPEG_SM,
                                BOOLEAN_FALSE), generateResolution(options.outWidth, options.outHeight));
                    resAttrsList.add(resAttrs);

                } else if(options.outWidth <= 1024 && options.outHeight <= 768){
                    // IMAGE_FORMAT_PROFILE.JPEG_MED
                    resAttrs = new ResAttrs(
                                generateProtocolInfo(mimeType,
                                IMAGE_FORMAT_PROFILE.JPEG_MED,
                                BOOLEAN_FALSE), generateResolution(options.outWidth, options.outHeight));
                    // Original first, with its own size, followed by the converted small entry.
                    resAttrsList.add(resAttrs);

                    // IMAGE_FORMAT_PROFILE.JPEG_SM
                    resAttrs = new ResAttrs(
                                generateProtocolInfo(mimeType,
                                IMAGE_FORMAT_PROFILE.JPEG_SM,
                                BOOLEAN_TRUE), null);
                    resAttrsList.add(resAttrs);

                } else if(options.outWidth <= 4096 && options.outHeight <= 4096){
                    // IMAGE_FORMAT_PROFILE.JPEG_LRG
                    resAttrs = new ResAttrs(
                                generateProtocolInfo(mimeType,
                                IMAGE_FORMAT_PROFILE.JPEG_LRG,
                                BOOLEAN_FALSE), generateResolution(options.outWidth, options.outHeight));
                    resAttrsList.add(resAttrs);

                    // IMAGE_FORMAT_PROFILE.JPEG_SM
                    resAttrs = new ResAttrs(
                                generateProtocolInfo(mimeType,
                                IMAGE_FORMAT_PROFILE.JPEG_SM,
                                BOOLEAN_TRUE), null);
                    resAttrsList.add(resAttrs);

                } else {
                    // Larger than 4096 on either side: the original gets no profile, but a
                    // converted JPEG_SM entry is still offered.
                    resAttrs = new ResAttrs(
                                generateProtocolInfo(mimeType, null,
                                BOOLEAN_FALSE), generateResolution(options.outWidth, options.outHeight));
                    resAttrsList.add(resAttrs);

                    // IMAGE_FORMAT_PROFILE.JPEG_SM
                    resAttrs = new ResAttrs(
                                    generateProtocolInfo(mimeType,
                                    IMAGE_FORMAT_PROFILE.JPEG_SM,
                                    BOOLEAN_TRUE), null);
                    resAttrsList.add(resAttrs);
                }

            } else if (mimeType.equalsIgnoreCase(MIME_TYPE.IMAGE_PNG))    {
                // PNG has a single tier at 4096x4096; an unknown size of -1, -1 also passes it and
                // gets PNG_LRG with "-1x-1".
                BitmapFactory.Options options = getImageInfo(filePath);

                if(options.outWidth <= 4096 && options.outHeight <= 4096){
                    resAttrs = new ResAttrs(
                            generateProtocolInfo(mimeType,
                            IMAGE_FORMAT_PROFILE.PNG_LRG,
                            BOOLEAN_FALSE), generateResolution(options.outWidth, options.outHeight));
                    resAttrsList.add(resAttrs);

                } else {
                    resAttrs = new ResAttrs(
                            generateProtocolInfo(mimeType, null,
                            BOOLEAN_FALSE), generateResolution(options.outWidth, options.outHeight));
                    resAttrsList.add(resAttrs);
                }

            } else if (mimeType.equalsIgnoreCase(MIME_TYPE.IMAGE_GIF))    {
                BitmapFactory.Options options = getImageInfo(filePath);

                // GIF_LRG needs both sides within 1600x1200; otherwise there is no profile, and in
                // either case there is no converted entry.
                if(options.outWidth <= 1600 && options.outHeight <= 1200){
                    resAttrs = new ResAttrs(
                            generateProtocolInfo(mimeType,
                            IMAGE_FORMAT_PROFILE.GIF_LRG,
                            BOOLEAN_FALSE), generateResolution(options.outWidth, options.outHeight));
                    resAttrsList.add(resAttrs);

                } else {
                    resAttrs = new ResAttrs(
                            generateProtocolInfo(mimeType, null,
                            BOOLEAN_FALSE), generateResolution(options.outWidth, options.outHeight));
                    resAttrsList.add(resAttrs);
                }

            } else {
                // Other image types skip size decoding and get neither profile nor resolution.
                resAttrs = new ResAttrs(
                                generateProtocolInfo(mimeType, null,
                                BOOLEAN_FALSE), null);
                resAttrsList.add(resAttrs);

                // A second entry repeats the file under image/bmp, so both MIME spellings are
                // advertised.
                if (mimeType.equalsIgnoreCase(MIME_TYPE.IMAGE_MSBMP)) {
                    resAttrs = new ResAttrs(generateProtocolInfo(MIME_TYPE.IMAGE_BMP, null, BOOLEAN_FALSE), null);
                    resAttrsList.add(resAttrs);
                }
            }
        }

        return resAttrsList;
    }

    /**
     * Matches any type starting with "audio" after lowercasing, plus two application types by
     * exact match; null returns false.
     */
    public static final boolean isAudio(String mimeType) {
        return mimeType != null
                && (mimeType.toLowerCase(Locale.getDefault()).startsWith(
                        "audio")
                        || mimeType.toLowerCase(Locale.getDefault())
                                .equalsIgnoreCase("application/ogg")
                        || mimeType.toLowerCase(Locale.getDefault())
                                .equalsIgnoreCase("application/vnd.ms-wpl"));
    }

    /**
     * Prefix match on the lowercased type; null returns false.
     */
    public static final boolean isVideo(String mimeType) {
        return mimeType != null
                && mimeType.toLowerCase(Locale.getDefault())
                        .startsWith("video");
    }

    public static final boolean isImage(String mimeType) {
        return mimeType != null
                && mimeType.toLowerCase(Locale.getDefault())
                        .startsWith("image");
    }

    /**
     * Needs both the image prefix and an exact lowercased match in the playable list, so
     * "IMAGE/JPEG" is supported but "image/webp" is not.
     */
    public static final boolean isSupportedImage(String mimeType) {
        return isImage(mimeType)
                && IMAGE_PLAYABLE_MIME_TYPE_LIST.contains(mimeType
                        .toLowerCase(Locale.getDefault()));
    }

    /**
     * Same two-step check against the video list, after lowercasing.
     */
    public static final boolean isSupportedVideo(String mimeType) {
        return isVideo(mimeType)
                && VIDEO_PLAYABLE_MIME_TYPE_LIST.contains(mimeType
                        .toLowerCase(Locale.getDefault()));
    }

    /**
     * Same two-step check against the audio list; "application/ogg" passes because isAudio accepts
     * it and the list contains it.
     */
    public static final boolean isSupportedAudio(String mimeType) {
        return isAudio(mimeType)
                && AUDIO_PLAYABLE_MIME_TYPE_LIST.contains(mimeType
                        .toLowerCase(Locale.getDefault()));
    }
}
