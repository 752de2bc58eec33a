package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One night of sleep from the band's dashboard, sent to the lite health app. Times are epoch
 * milliseconds.
 */
public class DashboardSleepResultRecord implements Parcelable {
	private long mStartTime;
	private long mEndTime;
	private float mEfficiency;

	public DashboardSleepResultRecord(long startTime, long endTime, float efficiency) {
		mStartTime = startTime;
		mEndTime = endTime;
		mEfficiency = efficiency;
	}

	DashboardSleepResultRecord(Parcel in) {
		mStartTime = in.readLong();
		mEndTime = in.readLong();
		mEfficiency = in.readFloat();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor.
		dest.writeLong(mStartTime);
		dest.writeLong(mEndTime);
		dest.writeFloat(mEfficiency);
	}

	public static final Parcelable.Creator<DashboardSleepResultRecord> CREATOR = new Parcelable.Creator<DashboardSleepResultRecord>() {
		public DashboardSleepResultRecord createFromParcel(Parcel parcel) {
			return new DashboardSleepResultRecord(parcel);
		}

		public DashboardSleepResultRecord[] newArray(int size) {
			return new DashboardSleepResultRecord[size];
		}
	};
}
