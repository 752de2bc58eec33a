/*
 * Holds the outcome of one coaching session: an end time, a distance and three int measures, all
 * unset until assigned. writeToParcel and readFromParcel use the same order (long, double, three
 * ints, then the extra Bundle), and the CREATOR turns a Parcel back into an instance. SExercise
 * nests one of these inside its own parcel.
 */
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SCoachingResult extends Health implements Parcelable {
	public long endTime = Health.NOT_ASSIGNED_LONG;
	public double distance = Health.NOT_ASSIGNED_DOUBLE;
	public int eteTrainingLoadPeak = Health.NOT_ASSIGNED_INT;
	public int eteMaxMET = Health.NOT_ASSIGNED_INT;
	public int eteResourceRecovery = Health.NOT_ASSIGNED_INT;

	public SCoachingResult() { };

	public SCoachingResult(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

		@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeLong(endTime);
		dest.writeDouble(distance);
		dest.writeInt(eteTrainingLoadPeak);
		dest.writeInt(eteMaxMET);
		dest.writeInt(eteResourceRecovery);
		dest.writeBundle(extra);
	}

	public static final Parcelable.Creator<SCoachingResult> CREATOR
	= new Parcelable.Creator<SCoachingResult>() {
		public SCoachingResult createFromParcel(Parcel in) {
			return new SCoachingResult(in);
		}

		public SCoachingResult[] newArray(int size) {
			return new SCoachingResult[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();
		res.append("[COACHINGRESULT]\n");
		// endTime is shown both as the raw millisecond number and as the bracketed date from
		// TimeChange.
		res.append(" endTime =" + endTime + Health.TimeChange.changeTimeToString(endTime) +
				", distance = " + distance+
				", eteTrainingLoadPeak =" + eteTrainingLoadPeak+
				", eteMaxMET = " + eteMaxMET+
				", eteResourceRecovery =" + eteResourceRecovery
				);
		return res.toString();
	}

	/**
	 * The three int fields share a type, so reading them in any other order than the write side
	 * would mix them up without raising any error.
	 */
	private void readFromParcel(Parcel in) {
		endTime = in.readLong();
		distance = in.readDouble();
		eteTrainingLoadPeak = in.readInt();
		eteMaxMET = in.readInt();
		eteResourceRecovery = in.readInt();
		extra = in.readBundle();
	}

}
