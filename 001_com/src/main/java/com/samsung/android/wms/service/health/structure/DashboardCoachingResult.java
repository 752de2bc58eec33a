/*
 * Carries the five values of one exercise across a Parcel: a sender fills a fresh instance through
 * the setters, writeToParcel flattens the fields, and CREATOR rebuilds them on the other side
 * through the package-private Parcel constructor. Outside a parcel round trip the class offers no
 * way to read the values back.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One finished exercise of the band's dashboard, sent to the lite health app. Times are epoch
 * milliseconds, the duration is in milliseconds.
 */
public class DashboardCoachingResult implements Parcelable {
	private long mTimeStamp;
	private long mDuration;
	private float mCalorie;
	private float mDistance;
	private int mExerciseType;

	public DashboardCoachingResult() {
	}

	public void setTimeStamp(long value) {
		mTimeStamp = value;
	}

	public void setDuration(long value) {
		mDuration = value;
	}

	public void setCalorie(float value) {
		mCalorie = value;
	}

	public void setDistance(float value) {
		mDistance = value;
	}

	public void setExerciseType(int value) {
		mExerciseType = value;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: two longs, two floats, then
	 * an int. Reordering either side shifts every later value.
	 */
	DashboardCoachingResult(Parcel in) {
		mTimeStamp = in.readLong();
		mDuration = in.readLong();
		mCalorie = in.readFloat();
		mDistance = in.readFloat();
		mExerciseType = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor.
		dest.writeLong(mTimeStamp);
		dest.writeLong(mDuration);
		dest.writeFloat(mCalorie);
		dest.writeFloat(mDistance);
		dest.writeInt(mExerciseType);
	}

	public static final Parcelable.Creator<DashboardCoachingResult> CREATOR = new Parcelable.Creator<DashboardCoachingResult>() {
		public DashboardCoachingResult createFromParcel(Parcel parcel) {
			return new DashboardCoachingResult(parcel);
		}

		public DashboardCoachingResult[] newArray(int size) {
			return new DashboardCoachingResult[size];
		}
	};
}
