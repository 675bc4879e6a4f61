/*
 * Holds a total match count beside an array of music objects; they stay 0 and null until set, and
 * nothing ties the count to the array length.
 */
package com.draratro.huey.dlna;

public class HueyMusicBrowseResult {
    private int mTotalMatches;
    private HueyMusicObject[] mHueyObjects;

    public int getTotalMatches() {
        return mTotalMatches;
    }

    public void setTotalMatches(int totalMatches) {
        mTotalMatches = totalMatches;
    }

    public HueyMusicObject[] getHueyObjects() {
        return mHueyObjects;
    }

    public void setHueyObjects(HueyMusicObject[] objects) {
        mHueyObjects = objects;
    }
}
