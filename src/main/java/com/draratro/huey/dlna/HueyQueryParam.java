/*
 * Carries a query's path array, start index and request count, the same kinds of values
 * HueyPhotoHandler.query takes. Nothing here checks their ranges, and the array is stored as
 * given.
 */
package com.draratro.huey.dlna;

public class HueyQueryParam {
    private int[] mPath;
    private int mStartIndex;
    private int mRequestCount;

    public int[] getPath() {
        return mPath;
    }

    public void setPath(int[] path) {
        mPath = path;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public void setStartIndex(int index) {
        mStartIndex = index;
    }

    public int getRequestCount() {
        return mRequestCount;
    }

    public void setRequestCount(int count) {
        mRequestCount = count;
    }

}
