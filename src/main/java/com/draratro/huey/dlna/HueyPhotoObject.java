/*
 * Holds one photo's metadata as mutable fields with get/set pairs, filled row by row in
 * HueyPhotoHandler.getPhotos. Besides the MediaStore columns, it carries a reference id and index,
 * four numbered protocol-info slots with four matching resolution slots, and a thumbnail path with
 * its own protocol info. Protocol-info slot n and resolution slot n describe the same resource,
 * and slot numbers run only 0 to 3.
 */
package com.draratro.huey.dlna;

public class HueyPhotoObject {
    private String mBucketDisplayName;
    private String mData;
    private String mMimeType;
    private String mTitle;
    private int mBucketId;
    private int mMediaId;
    /**
     * The handler stores this with its time offset already added to the column value.
     */
    private long mDateTaken;
    private long mSize;

    /**
     * The handler sets the reference id to the media id. It sets the index to the photo's position
     * in date-taken order, or -1 when the position is not found.
     */
    private int mRefId;
    private int mRefIdIdx;
    private String mPinfo0;
    private String mPinfo1;
    private String mPinfo2;
    private String mPinfo3;
    /**
     * Resolution slots pair by number with the protocol-info slots above. A resolution slot may
     * stay null while its protocol info is set.
     */
    private String mResolution0;
    private String mResolution1;
    private String mResolution2;
    private String mResolution3;

    /**
     * The handler sets the thumbnail path and its protocol info together, and only when the
     * thumbnail file exists, so otherwise both are null.
     */
    private String mThumbData;
    private String mThumbPinfo;

    public String getBucketDisplayName() {
        return mBucketDisplayName;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        mBucketDisplayName = bucketDisplayName;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getBucketId() {
        return mBucketId;
    }

    public void setBucketId(int albumId) {
        mBucketId = albumId;
    }

    public int getMediaId() {
        return mMediaId;
    }

    public void setMediaId(int imageId) {
        mMediaId = imageId;
    }

    public long getDateTaken() {
        return mDateTaken;
    }

    public void setDateTaken(long dateTaken) {
        mDateTaken = dateTaken;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public int getRefId() {
        return mRefId;
    }

    public void setRefId(int refId) {
        mRefId = refId;
    }

    public int getRefIdIdx() {
        return mRefIdIdx;
    }

    public void setRefIdIdx(int refIdIdx) {
        mRefIdIdx = refIdIdx;
    }

    /**
     * Slots 0 to 3 map to their fields, and an unset slot returns null. Any other number throws
     * IndexOutOfBoundsException.
     */
    public String getPinfo(int ndx) throws IndexOutOfBoundsException {
        String pInfo = null;
        switch (ndx) {
        case 0:
            pInfo = mPinfo0;
            break;
        case 1:
            pInfo = mPinfo1;
            break;
        case 2:
            pInfo = mPinfo2;
            break;
        case 3:
            pInfo = mPinfo3;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
        return pInfo;
    }

    /**
     * An out-of-range number throws before any field changes.
     */
    public void setPinfo(int ndx, String pInfo) throws IndexOutOfBoundsException {
        switch (ndx) {
        case 0:
            mPinfo0 = pInfo;
            break;
        case 1:
            mPinfo1 = pInfo;
            break;
        case 2:
            mPinfo2 = pInfo;
            break;
        case 3:
            mPinfo3 = pInfo;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Uses the same slot rule as getPinfo, applied to the resolution fields.
     */
    public String getResolution(int ndx) throws IndexOutOfBoundsException {
        String resolution = null;
        switch (ndx) {
        case 0:
            resolution = mResolution0;
            break;
        case 1:
            resolution = mResolution1;
            break;
        case 2:
            resolution = mResolution2;
            break;
        case 3:
            resolution = mResolution3;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
        return resolution;
    }

    /**
     * An out-of-range number throws and leaves every resolution slot unchanged.
     */
    public void setResolution(int ndx, String resolution) throws IndexOutOfBoundsException {
        switch (ndx) {
        case 0:
            mResolution0 = resolution;
            break;
        case 1:
            mResolution1 = resolution;
            break;
        case 2:
            mResolution2 = resolution;
            break;
        case 3:
            mResolution3 = resolution;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    public String getThumbData() {
        return mThumbData;
    }

    public void setThumbData(String data) {
        mThumbData = data;
    }

    public String getThumbPinfo() {
        return mThumbPinfo;
    }

    public void setThumbPinfo(String pInfo) {
        mThumbPinfo = pInfo;
    }

}
