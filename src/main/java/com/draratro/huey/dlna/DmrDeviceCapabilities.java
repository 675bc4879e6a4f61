/*
 * Carries three string arrays of renderer capabilities and moves them through Parcels and byte
 * blobs. The Parcel layout is the three lengths followed by the three arrays in the same order,
 * and the private Parcel constructor reads exactly that, so it and writeToParcel must change
 * together. toByteArray and blob2DmrDeviceCapabilities wrap that layout as raw bytes, and the copy
 * constructor gives each copy its own arrays.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  The data class which stores information about PlayMedia, RecMedia and RecQuality
 *  information.
 */
public class DmrDeviceCapabilities implements Parcelable {

    // Array of supported local playing media formats
    private String[] playMedia;

    // Array of supported local recording media formats
    private String[] recMedia;

    // Array of supported local recording quality mode
    private String[] recQualityModes;

    /**
     * Starts with empty arrays rather than null, so the getters, copying and writeToParcel work on
     * a fresh instance.
     */
    DmrDeviceCapabilities() {
    	playMedia = new String[0];
    	recMedia = new String[0];
    	recQualityModes = new String[0];
    }
    
    /**
     * Copies each element with new String, so every element of the source arrays must be non-null
     * or a NullPointerException is thrown.
     */
    DmrDeviceCapabilities(DmrDeviceCapabilities dc) {
    	int loop;
    	playMedia = new String[dc.getPlayMedia().length];
    	for (loop = 0; loop < dc.getPlayMedia().length; loop++) {
    		playMedia[loop] = new String(dc.getPlayMedia()[loop]);
    	}
    	
    	recMedia = new String[dc.getRecMedia().length];
    	for (loop = 0; loop < dc.getRecMedia().length; loop++) {
    		recMedia[loop] = new String(dc.getRecMedia()[loop]);
    	}
    	
    	recQualityModes = new String[dc.getRecQualityModes().length];
    	for (loop = 0; loop < dc.getRecQualityModes().length; loop++) {
    		recQualityModes[loop] = new String(dc.getRecQualityModes()[loop]);
    	}
    	
    }
    
    /**
     * The three lengths come first so each array can be sized before readStringArray fills it;
     * reading the arrays in a different order would not match the written layout.
     */
    private DmrDeviceCapabilities(Parcel in) {
        int len1 = in.readInt();
        int len2 = in.readInt();
        int len3 = in.readInt();

        playMedia = new String[len1];
        recMedia = new String[len2];
        recQualityModes = new String[len3];
        in.readStringArray(playMedia);
        in.readStringArray(recMedia);
        in.readStringArray(recQualityModes);
    }
    
    /**
     * After free all three arrays are null, so the getters return null, and writeToParcel or
     * copying this instance throws NullPointerException.
     */
    void free() {

    	int index;
    	for (index = 0; index < playMedia.length; index++) {
    		playMedia[index] = null;
    	}
		playMedia = null;
    	for (index = 0; index < recMedia.length; index++) {
    		recMedia[index] = null;
    	}
		recMedia = null;
    	for (index = 0; index < recQualityModes.length; index++) {
    		recQualityModes[index] = null;
    	}
		recQualityModes = null;
    }

    public final void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(playMedia.length);
        dest.writeInt(recMedia.length);
        dest.writeInt(recQualityModes.length);
        dest.writeStringArray(playMedia);
        dest.writeStringArray(recMedia);
        dest.writeStringArray(recQualityModes);
    }

    public int describeContents() {
        return 0;
    }
    
    public static final Parcelable.Creator<DmrDeviceCapabilities> CREATOR = 
        new Parcelable.Creator<DmrDeviceCapabilities>() {
        public final DmrDeviceCapabilities createFromParcel(Parcel in) {
            return new DmrDeviceCapabilities(in);
        }
 
        public final DmrDeviceCapabilities[] newArray(int size) {
            return new DmrDeviceCapabilities[size];
        }
    };
    
    /**
     * The marshalled bytes are copied into a new array before the Parcel is recycled back to its
     * pool.
     */
    public byte[] toByteArray() {
    	Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        int len = data.length;
        byte[] ret = new byte[len];
        
        System.arraycopy(data, 0, ret, 0, len);
        parcel.recycle();   
        return ret;
    }
    
    public static DmrDeviceCapabilities blob2DmrDeviceCapabilities(byte[] data){
    	Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // The read position is reset to 0 after unmarshall, so the constructor starts at the first
        // length.
        parcel.setDataPosition(0);
        DmrDeviceCapabilities n = new DmrDeviceCapabilities(parcel);
        parcel.recycle();
    	return n;
    }
    
    /**
     * getter for array of supported local playing media formats
     */
    public String[] getPlayMedia() {
        // Returns the internal array itself, so changes made by the caller alter this object.
        return playMedia;
    }
    
    /**
     * getter for array of supported local recording media formats
     */
    public String[] getRecMedia() {
        return recMedia;
    }
    
    /**
     * getter for array of supported local recording quality mode
     */
    public String[] getRecQualityModes() {
        return recQualityModes;
    }
}
