/*
 * Holds a subscription's duration text and integer ID and passes them through a Parcel. The
 * duration string is written first and then the ID, and the Parcel constructor reads them back in
 * the same order.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class EmsSubscriptionResult implements Parcelable {
	private String duration;
	private int subscriptionID;

	public EmsSubscriptionResult(String duration, int subscriptionID) {
		this.duration = duration;
		this.subscriptionID = subscriptionID;
	}

	public EmsSubscriptionResult(Parcel in) {
		duration = in.readString();
		subscriptionID = in.readInt();
	}

	public static final Parcelable.Creator<EmsSubscriptionResult> CREATOR = new Parcelable.Creator<EmsSubscriptionResult>() {
		public EmsSubscriptionResult createFromParcel(Parcel in) {
			return new EmsSubscriptionResult(in);
		}

		public EmsSubscriptionResult[] newArray(int size) {
			return new EmsSubscriptionResult[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * The flags argument is not used, and the two writes must stay in the order the Parcel
	 * constructor reads them.
	 */
	public void writeToParcel(Parcel dest, int falgs) {
		dest.writeString(duration);
		dest.writeInt(subscriptionID);
	}

	public String getDuration() {
		return duration;
	}

	public int getSubscriptionID() {
		return subscriptionID;
	}
}
