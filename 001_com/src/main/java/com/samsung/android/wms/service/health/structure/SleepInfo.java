/*
 * Parcelable value holding one sleep event's timestamp, status code and index, so it can be passed
 * between Android components through a Parcel; writeToParcel and readFromParcel must agree on the
 * order of the fields.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

public class SleepInfo implements Parcelable {
    private long mTimeStamp;
    private int mStatus;
    private int mIndex;

    /**
     * Exposes mIndex under an event-ID name; setIndex writes the same field.
     */
    public int getEventID() {
        return mIndex;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    @Override
    public String toString() {
        String str = "SleepInfo:::  TimeStamp : " + mTimeStamp + " Status : "
                + mStatus + " Index : " + mIndex;
        return str;
    }

    public SleepInfo() {
        mTimeStamp = 0;
        mStatus = 0;
        mIndex = 0;

    }

    public SleepInfo(long timeStamp, int status, int index) {
        mTimeStamp = timeStamp;
        mStatus = status;
        mIndex = index;
    }

    /**
     * @param in
     *            : parcel
     */
    public SleepInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order long, int, int must match readFromParcel exactly; reordering either side
        // silently swaps status and index on the receiving end.
        dest.writeLong(mTimeStamp);
        dest.writeInt(mStatus);
        dest.writeInt(mIndex);
    }

    private void readFromParcel(Parcel in) {

        mTimeStamp = in.readLong();
        mStatus = in.readInt();
        mIndex = in.readInt();
    }

    /**
     * Android uses this static CREATOR field to rebuild instances from a Parcel; createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<SleepInfo> CREATOR = new Parcelable.Creator<SleepInfo>() {
        public SleepInfo createFromParcel(Parcel parcel) {
            return new SleepInfo(parcel);
        }

        public SleepInfo[] newArray(int size) {
            return new SleepInfo[size];
        }
    };
}
