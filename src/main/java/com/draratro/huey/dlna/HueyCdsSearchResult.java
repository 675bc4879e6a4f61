/*
 * Bundles a total match count with separate video, music and photo object arrays, and keeps a
 * count beside each array.
 */
package com.draratro.huey.dlna;

public class HueyCdsSearchResult {
    /**
     * Set on its own, apart from the arrays, so it need not equal the sum of the three per-kind
     * counts.
     */
    private int mTotalMatches;

    private int mNumVideos;
    private HueyVideoObject[] mVideoObjects;

    private int mNumMusics;
    private HueyMusicObject[] mMusicObjects;

    private int mNumPhotos;
    private HueyPhotoObject[] mPhotoObjects;

    /**
     * Leaves every array null and every count 0 until a setter runs.
     */
    public HueyCdsSearchResult() {
    }

    public HueyCdsSearchResult(int totalMatches, HueyVideoObject[] videos, HueyMusicObject[] musics,
            HueyPhotoObject[] photos) {
        mTotalMatches = totalMatches;
        mVideoObjects = videos;
        mMusicObjects = musics;
        mPhotoObjects = photos;
        // Each count is the array length, or 0 for a null array; the setters below recompute it
        // the same way, so a count always matches its array.
        mNumVideos = (null == mVideoObjects) ? 0 : mVideoObjects.length;
        mNumMusics = (null == mMusicObjects) ? 0 : mMusicObjects.length;
        mNumPhotos = (null == mPhotoObjects) ? 0 : mPhotoObjects.length;
    }

    public int getTotalMatches() {
        return mTotalMatches;
    }

    public void setTotalMatches(int totalMatches) {
        mTotalMatches = totalMatches;
    }

    public HueyVideoObject[] getHueyVideoObjects() {
        return mVideoObjects;
    }

    public void setHueyVideoObjects(HueyVideoObject[] videos) {
        mVideoObjects = videos;
        mNumVideos = (null == mVideoObjects) ? 0 : mVideoObjects.length;
    }

    public HueyMusicObject[] getHueyMusicObjects() {
        return mMusicObjects;
    }

    public void setHueyMusicObjects(HueyMusicObject[] musics) {
        mMusicObjects = musics;
        mNumMusics = (null == mMusicObjects) ? 0 : mMusicObjects.length;
    }

    public HueyPhotoObject[] getHueyPhotoObjects() {
        return mPhotoObjects;
    }

    public void setHueyPhotoObjects(HueyPhotoObject[] photos) {
        mPhotoObjects = photos;
        mNumPhotos = (null == mPhotoObjects) ? 0 : mPhotoObjects.length;
    }
}
