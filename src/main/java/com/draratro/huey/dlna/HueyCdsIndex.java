/*
 * Holds seven integer path fields, mPath1 to mPath7, and declares no methods.
 */
package com.draratro.huey.dlna;

class HueyCdsIndex {
    private int mPath1;
    private int mPath2;
    private int mPath3;
    private int mPath4;
    private int mPath5;
    private int mPath6;
    private int mPath7;
}
