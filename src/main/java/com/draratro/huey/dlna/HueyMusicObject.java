/*
 * Holds one music item's metadata as plain mutable fields with get/set pairs, and nothing checks
 * what is stored. Besides album, artist, title, path, MIME type, ids, track, year, duration and
 * size, it keeps a reference id with an index and four protocol-info strings reached by slot
 * number through getPinfo and setPinfo. The slots are separate fields rather than an array, so the
 * only valid slot numbers are 0 to 3.
 */
package com.draratro.huey.dlna;

public class HueyMusicObject {
    private String mAlbum;
    private String mAlbumArt;
    private String mArtist;
    private String mData;
    private String mMimeType;
    private String mTitle;
    private int mAlbumId;
    private int mArtistId;
    private int mMediaId;
    private int mTrack;
    private int mYear;
    private long mDuration;
    private long mSize;

    /**
     * No rule ties the reference id, its index and the media id to each other here, and each int
     * stays 0 until set.
     */
    private int mRefId;
    private int mRefIdIdx;
    /**
     * These are four fixed protocol-info slots, read and written only by number through getPinfo
     * and setPinfo.
     */
    private String mPinfo0;
    private String mPinfo1;
    private String mPinfo2;
    private String mPinfo3;

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String album) {
        mAlbum = album;
    }

    public String getAlbumArt() {
        return mAlbumArt;
    }

    public void setAlbumArt(String albumArt) {
        mAlbumArt = albumArt;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        mArtist = artist;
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

    public int getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(int albumId) {
        mAlbumId = albumId;
    }

    public int getArtistId() {
        return mArtistId;
    }

    public void setArtistId(int artistId) {
        mArtistId = artistId;
    }

    public int getMediaId() {
        return mMediaId;
    }

    public void setMediaId(int mediaId) {
        mMediaId = mediaId;
    }

    public int getTrack() {
        return mTrack;
    }

    public void setTrack(int track) {
        mTrack = track;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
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
     * Maps slot 0 to 3 onto the matching field. Any other number, such as 4 or -1, throws
     * IndexOutOfBoundsException instead of returning null. A slot that was never set returns null.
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
     * Uses the same slot mapping as getPinfo. An out-of-range number throws before anything is
     * stored, so the other slots stay unchanged.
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

}
