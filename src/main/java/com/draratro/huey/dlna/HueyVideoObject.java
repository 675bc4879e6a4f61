/*
 * Holds one video's media store fields plus up to four protocol-info and resolution strings,
 * filled by HueyVideoHandler and read back through getters. The indexed slots are reached only
 * through getPinfo, setPinfo, getResolution and setResolution, which map indexes 0 to 3 onto
 * separate fields.
 */
package com.draratro.huey.dlna;

public class HueyVideoObject {
	private int mMediaId;
	private int mBucketId;
	private long mDateTaken;
	private long mDuration;
	private long mSize;
	/**
	 * HueyVideoHandler sets this to the same value as mMediaId.
	 */
	private int mRefId;
	/**
	 * Position of the video in the full datetaken DESC listing, or -1 when it was not found.
	 */
	private int mRefIdIdx;
	private String mTitle;
	private String mData;
	private String mBucketDisplayName;
	private String mMimeType;
	/**
	 * Four fixed slots rather than an array; the index-based accessors below choose among them.
	 */
	private String mPinfo0;
	private String mPinfo1;
	private String mPinfo2;
	private String mPinfo3;
	private String mThumbData;
	private String mThumbPinfo;
	/**
	 * Slot i pairs with mPinfo slot i; the handler fills each resolution slot alongside its
	 * protocol-info slot when the store has a resolution.
	 */
	private String mResolution0;
	private String mResolution1;
	private String mResolution2;
	private String mResolution3;
	
	public String getBucketDisplayName() {
		return mBucketDisplayName;
	}

	public void setBucketDisplayName(String s) {
		mBucketDisplayName = s;
	}

	public String getData() {
		return mData;
	}

	public void setData(String s) {
		mData = s;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public void setMimeType(String s) {
		mMimeType = s;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String s) {
		mTitle = s;
	}

	public int getMediaId() {
		return mMediaId;
	}

	public void setMediaId(int i) {
		mMediaId = i;
	}

	public int getBucketId() {
		return mBucketId;
	}

	public void setBucketId(int i) {
		mBucketId = i;
	}

	public long getDateTaken() {
		return mDateTaken;
	}

	public void setDateTaken(long l) {
		mDateTaken = l;
	}

	public long getDuration() {
		return mDuration;
	}

	public void setDuration(long l) {
		mDuration = l;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long l) {
		mSize = l;
	}
	
	public int getRefId() {
		return mRefId;
	}

	public void setRefId(int i) {
		mRefId = i;
	}

	public int getRefIdIdx() {
		return mRefIdIdx;
	}

	public void setRefIdIdx(int i) {
		mRefIdIdx = i;
	}
	/**
	 * Any index outside 0 to 3 throws IndexOutOfBoundsException; an unset slot returns null.
	 */
	public String getPinfo(int index) throws IndexOutOfBoundsException {
		String s = null;
		switch (index) {
		case 0:
			s = mPinfo0;
			break;
		case 1:
			s = mPinfo1;
			break;
		case 2:
			s = mPinfo2;
			break;
		case 3:
			s = mPinfo3;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
		return s;
	}

	/**
	 * Same 0 to 3 range as getPinfo; a throw here propagates out of getVideos to the catch in
	 * query.
	 */
	public void setPinfo(int index, String s) throws IndexOutOfBoundsException {
		switch (index) {
		case 0:
			mPinfo0 = s;
			break;
		case 1:
			mPinfo1 = s;
			break;
		case 2:
			mPinfo2 = s;
			break;
		case 3:
			mPinfo3 = s;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Uses the same index mapping and range as getPinfo.
	 */
	public String getResolution(int index) throws IndexOutOfBoundsException {
		String s = null;
		switch (index) {
		case 0:
			s = mResolution0;
			break;
		case 1:
			s = mResolution1;
			break;
		case 2:
			s = mResolution2;
			break;
		case 3:
			s = mResolution3;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
		return s;
	}

	public void setResolution(int index, String s)
			throws IndexOutOfBoundsException {
		switch (index) {
		case 0:
			mResolution0 = s;
			break;
		case 1:
			mResolution1 = s;
			break;
		case 2:
			mResolution2 = s;
			break;
		case 3:
			mResolution3 = s;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
	public String getThumbData() {
		return mThumbData;
	}

	public void setThumbData(String s) {
		mThumbData = s;
	}
	public String getThumbPinfo() {
		return mThumbPinfo;
	}

	public void setThumbPinfo(String s) {
		mThumbPinfo = s;
	}
}
