/*
 * Pairs a total match count with an array of video objects, as public fields with getters and
 * setters.
 */
package com.draratro.huey.dlna;

public class HueyVideoBrowseResult {
	public int mTotalMatches;
	public HueyVideoObject[] mHueyObjects;

	public int getTotalMatches() {
		return mTotalMatches;
	}

	public void setTotalMatches(int count) {
		mTotalMatches = count;
	}

	public HueyVideoObject[] getHueyObjects() {
		return mHueyObjects;
	}

	public void setHueyObjects(HueyVideoObject[] list) {
		mHueyObjects = list;
	}
}
