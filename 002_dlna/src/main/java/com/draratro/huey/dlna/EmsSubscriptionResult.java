/*
 * Carries a subscription's duration string and integer ID between Android components as a
 * Parcelable, rebuilt on the receiving side through CREATOR and the Parcel constructor.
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

    /**
     * Reads fields in the order writeToParcel writes them (duration first, then ID); changing the
     * order on one side alone would hand each field the other's bytes.
     */
    public EmsSubscriptionResult(Parcel in) {
        this.duration = in.readString();
        this.subscriptionID = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the flattened contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int falgs) {
        dest.writeString(duration);
        dest.writeInt(subscriptionID);
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to allocate typed arrays
     * when unparceling.
     */
    public static final Parcelable.Creator<EmsSubscriptionResult> CREATOR = new Creator<EmsSubscriptionResult>() {

        @Override
        public EmsSubscriptionResult createFromParcel(Parcel source) {
            return new EmsSubscriptionResult(source);
        }

        @Override
        public EmsSubscriptionResult[] newArray(int size) {
            return new EmsSubscriptionResult[size];
        }

    };

    /**
     * Returns duration by string.
     * 
     * @return duration the duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * Returns subscriptionID by integer.
     * 
     * @return subscriptionID the subscription ID
     */
    public int getSubscriptionID() {
        return subscriptionID;
    }
}
