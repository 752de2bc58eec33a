/*
 * Holds a timestamp, a step total and a goal set through the setters and moves them across a
 * Parcel, where CREATOR rebuilds the instance through the Parcel constructor.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of steps from the band's dashboard, sent to the lite health app.
 */
public class DashboardPedoResult implements Parcelable {
	private long mTimeStamp;
	private int mTotalStep;
	private int mGoal;

	public DashboardPedoResult() {
	}

	public void setTimeStamp(long value) {
		mTimeStamp = value;
	}

	public void setTotalStep(int value) {
		mTotalStep = value;
	}

	public void setGoal(int value) {
		mGoal = value;
	}

	/**
	 * Reads one long and two ints in writeToParcel's order. Total and goal are both ints, so
	 * swapping them on either side still matches by type but swaps the values.
	 */
	DashboardPedoResult(Parcel in) {
		mTimeStamp = in.readLong();
		mTotalStep = in.readInt();
		mGoal = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor.
		dest.writeLong(mTimeStamp);
		dest.writeInt(mTotalStep);
		dest.writeInt(mGoal);
	}

	public static final Parcelable.Creator<DashboardPedoResult> CREATOR = new Parcelable.Creator<DashboardPedoResult>() {
		public DashboardPedoResult createFromParcel(Parcel parcel) {
			return new DashboardPedoResult(parcel);
		}

		public DashboardPedoResult[] newArray(int size) {
			return new DashboardPedoResult[size];
		}
	};
}
