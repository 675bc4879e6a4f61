/*
 * Holds a query count and an array of argument strings; the copy constructor duplicates each
 * string into a new array.
 */
package com.draratro.huey.dlna;

class HueyDBQuery {
    private int mQuery;
    private String[] mQueryArg;

    HueyDBQuery() {
        mQuery = 0;
        mQueryArg = new String[0];
    }

    HueyDBQuery(HueyDBQuery arg) {
        mQuery = arg.mQuery;
        mQueryArg = new String[mQuery];
        for (int i = 0; i < mQuery; i++) {
            mQueryArg[i] = new String(arg.mQueryArg[i]);
        }
    }

    public int getNum() {
        return mQuery;
    }

    public String[] getValue() {
        return mQueryArg;
    }

    /**
     * Drops the array, so getValue returns null afterwards.
     */
    void free() {
        mQueryArg = null;
    }
}
