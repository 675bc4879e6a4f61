/*
 * Stores a set of icons as parallel arrays, where index n across width, height, depth, mimetype
 * and url describes one icon, and converts the set to and from a byte array by way of a Parcel.
 * toByteArray and blob2IconList depend on writeToParcel and the Parcel constructor keeping the
 * same field order.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class IconList implements Parcelable {
	/**
	 * Count of icons; every array has this length, and the getters accept n from 0 to nIconList -
	 * 1.
	 */
	private int nIconList;
	private int[] width;
	private int[] height;
	private int[] depth;
	private String[] mimetype;
	private String[] url;

	IconList() {
		nIconList = 0;
		width = new int[0];
		height = new int[0];
		depth = new int[0];
		mimetype = new String[0];	
		url = new String[0];
	}
	IconList( IconList in )
	{
		nIconList = in.nIconList;
		width = new int[nIconList];
		height = new int[nIconList];
		depth = new int[nIconList];
		mimetype = new String[nIconList];	
		url = new String[nIconList];
		for (int i = 0; i < nIconList; i++)
		{
			width[i] = in.width[i];
			height[i] = in.height[i];
			depth[i] = in.depth[i];
			mimetype[i] = new String( in.mimetype[i] );
			url[i] = new String( in.url[i] );
		}
	}
	
	/**
	 * Reads the count first so each array can be sized before it is filled, then reads the arrays
	 * in the order writeToParcel wrote them.
	 */
	private IconList( Parcel in )
	{
		nIconList = in.readInt();
		width = new int[nIconList];
		in.readIntArray( width );
		height = new int[nIconList];
		in.readIntArray( height );
		depth = new int[nIconList];
		in.readIntArray( depth );
		mimetype = new String[nIconList];
		in.readStringArray( mimetype );
		url = new String[nIconList];
		in.readStringArray( url );
	}

	/**
	 * Drops all arrays; after this the getters and writeToParcel must not be called on this
	 * object.
	 */
	void free() {
		width = null;
		height = null;
		depth = null;
		for (int i = 0; i < nIconList; i++)
		{
			mimetype[i] = null;					
			url[i] = null;
		}	
		mimetype = null;
		url = null;
	}

	public final int getCount() {
		return nIconList;
	}

	public final int getWidth(int n) {
		return width[n];
	}

	public final int getHeight(int n) {
		return height[n];
	}

	public final int getDepth(int n) {
		return depth[n];
	}

	public final String getMimetype(int n) {
		return mimetype[n];
	}

	public final String getUrl(int n) {
		return url[n];
	}

	public final void writeToParcel( Parcel dest, int flag )
	{
		dest.writeInt( nIconList );
		dest.writeIntArray( width );
		dest.writeIntArray( height );
		dest.writeIntArray( depth );
		dest.writeStringArray( mimetype );
		dest.writeStringArray( url );
	}

	public static final Parcelable.Creator<IconList> CREATOR = new Parcelable.Creator<IconList>()
	{
		public IconList createFromParcel( Parcel in )
		{
			return new IconList( in );
		}

		public IconList[] newArray(int size)
		{
			return new IconList[size];
		}

	};

	public final int describeContents()
	{
		return 0;
	}
	/**
	 * Writes into a pooled Parcel, marshals it to bytes and recycles the Parcel before returning;
	 * blob2IconList reverses this.
	 */
	public byte[] toByteArray() {
		Parcel parcel = Parcel.obtain();
		writeToParcel(parcel, 0);
		byte[] data = parcel.marshall();
		int len = data.length;
		byte[] ret = new byte[len];
		System.arraycopy(data, 0, ret, 0, len);
		parcel.recycle();
		return ret;
	}

	public static IconList blob2IconList(byte[] in) {
		if (in == null)
			return null;
		else {
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(in, 0, in.length);
			// unmarshall leaves the position at the end of the data, so it is rewound before the
			// fields are read.
			parcel.setDataPosition(0);
			IconList n = new IconList(parcel);
			parcel.recycle();
			return n;
		}
	}
}
