/*
 * Compile-time constants for the native layer and the DLNA media server; WfdApi reads JNI_LIB_NAME
 * when it loads its native library.
 */
package com.draratro.huey.dlna.config;

/**
 * These are static final primitives and strings, so they are inlined into the code that reads
 * them, and changing one means recompiling every user.
 */
public class HueyConfig {
	/** JNI module name */
    public static final String JNI_LIB_NAME = "huey";
    
    /**
     * Audio transcoding support for DLNA Media Server.
     */
    public static final boolean DMS_AUDIO_TRANSCODING_ENABLED = false;
    
    /**
     * Album art image information append to music item list of dlna media server.
     */
    public static final boolean DMS_CDS_MUSIC_ALBUM_ART_ENABLED = true;
    
    /**
     * Date information type given to video items in DLNA media server.
     * 
     * <I>{@value #DMS_CDS_VIDEO_DATES_TYPE}</I>
     */
    public static final int DMS_CDS_VIDEO_DATES_TYPE = 2;

    /**
     * Date information type given to photo items in DLNA media server.
     * 
     * <I>{@value #DMS_CDS_PHOTO_DATES_TYPE}</I>
     */
    public static final int DMS_CDS_PHOTO_DATES_TYPE = 3;

    /**
     * Format of date strings in DLNA media server.
     * 
     * <I>{@value #DMS_CDS_DATE_STRING_FORMAT}</I>
     */
    public static final int DMS_CDS_DATE_STRING_FORMAT = 0;
}
