/*
 * Pairs a total-match count with an array of photo objects; the two are set separately, so nothing
 * here keeps the count equal to the array length.
 */
package com.draratro.huey.dlna;

public class HueyPhotoBrowseResult {
    private int mTotalMatches;
    private HueyPhotoObject[] mHueyObjects;

    public int getTotalMatches() {
        return mTotalMatches;
    }

    public void setTotalMatches(int totalMatches) {
        mTotalMatches = totalMatches;
    }

    public HueyPhotoObject[] getHueyObjects() {
        return mHueyObjects;
    }

    public void setHueyObjects(HueyPhotoObject[] objects) {
        mHueyObjects = objects;
    }

}
