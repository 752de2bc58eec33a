/*
 * Holds a timestamp and a heart rate set through the setters and carries them across a Parcel;
 * CREATOR rebuilds an instance from the long and the int that writeToParcel writes.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One heart-rate reading from the band's dashboard, sent to the lite health app.
 */
public class DashboardHRMResult implements Parcelable {
	private long mTimeStamp;
	private int mHeartRate;

	public DashboardHRMResult() {
	}

	public void setTimeStamp(long value) {
		mTimeStamp = value;
	}

	public void setHeartRate(int value) {
		mHeartRate = value;
	}

	/**
	 * Reads a long, then an int, matching writeToParcel; reading them in another order would mix
	 * up the timestamp and the rate.
	 */
	DashboardHRMResult(Parcel in) {
		mTimeStamp = in.readLong();
		mHeartRate = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor.
		dest.writeLong(mTimeStamp);
		dest.writeInt(mHeartRate);
	}

	public static final Parcelable.Creator<DashboardHRMResult> CREATOR = new Parcelable.Creator<DashboardHRMResult>() {
		public DashboardHRMResult createFromParcel(Parcel parcel) {
			return new DashboardHRMResult(parcel);
		}

		public DashboardHRMResult[] newArray(int size) {
			return new DashboardHRMResult[size];
		}
	};
}
