/*
 * Holds one icon's mime type, size, depth and URL list, and moves it across a Parcel;
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class Icon implements Parcelable {
	private String mimeType;
	private int width;
	private int height;
	private int depth;
	private String[] urlList;
	/**
	 * Kept equal to urlList's length, or 0 when urlList is null; the parcel format uses it to
	 * decide whether a string array follows.
	 */
	private int nUrls;

	public String getMimeType() {
		return mimeType;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDepth() {
		return depth;
	}

	public String[] getUrlList() {
		return urlList;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array show through getUrlList.
	 */
	public Icon(String mimeType, int width, int height, int depth,
			String[] urls) {
		this.mimeType = mimeType;
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.urlList = urls;
		if (urls != null) {
			nUrls = urls.length;
		} else {
			nUrls = 0;
		}
	}

	public Icon(Parcel in) {
		mimeType = in.readString();
		width = in.readInt();
		height = in.readInt();
		depth = in.readInt();
		nUrls = in.readInt();
		// A count of 0 is read back as a null list, so an icon built with an empty URL array comes
		// back from a Parcel with null instead.
		if (nUrls > 0) {
			urlList = new String[nUrls];
			in.readStringArray(urlList);
		} else {
			nUrls = 0;
			urlList = null;
		}
	}

	public Icon(Icon in) {
		mimeType = in.mimeType;
		width = in.width;
		height = in.height;
		depth = in.depth;
		urlList = in.urlList;
		if (urlList != null) {
			nUrls = in.urlList.length;
		} else {
			nUrls = 0;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mimeType);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(depth);
		dest.writeInt(nUrls);
		if (nUrls > 0) {
			dest.writeStringArray(urlList);
		}
	}

	public static final Parcelable.Creator<Icon> CREATOR = new Parcelable.Creator<Icon>() {
		@Override
		public Icon createFromParcel(Parcel in) {
			return new Icon(in);
		}

		@Override
		public Icon[] newArray(int size) {
			return new Icon[size];
		}

	};
}
