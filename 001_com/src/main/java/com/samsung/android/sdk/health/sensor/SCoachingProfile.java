/*
 * Holds one coaching profile: an exercise type code, a timestamp, and goals for time, distance,
 * calories and training effect, each unset until assigned. It crosses process boundaries as a
 * Parcel, written and read in the same fixed field order with the extra Bundle last. The CREATOR
 * rebuilds instances through the Parcel constructor.
 */
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SCoachingProfile extends Health implements Parcelable {
	/**
	 * These codes are meant for type, but type is a plain int, so nothing checks that it holds one
	 * of them.
	 */
	public static interface EXERCISE_TYPE
	{
		int WALKING = 10002;
		int BICYCLING = 11002;
		int RUNNING = 14002;
		int HIKING = 12001;
	}

	public int type = Health.NOT_ASSIGNED_INT;
	public long timeStamp = Health.NOT_ASSIGNED_LONG;
	public long timeGoal = Health.NOT_ASSIGNED_LONG;
	public float distanceGoal = Health.NOT_ASSIGNED_FLOAT;
	public float caloryGoal = Health.NOT_ASSIGNED_FLOAT;
	public float trainingEffectIntensityGoal = Health.NOT_ASSIGNED_FLOAT;
	public long trainingEffectTimeGoal = Health.NOT_ASSIGNED_LONG;

	public SCoachingProfile() { };

	public SCoachingProfile(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(type);
		dest.writeLong(timeStamp);
		dest.writeLong(timeGoal);
		dest.writeFloat(distanceGoal);
		dest.writeFloat(caloryGoal);
		dest.writeFloat(trainingEffectIntensityGoal);
		dest.writeLong(trainingEffectTimeGoal);
		dest.writeBundle(extra);
	}

	public static final Parcelable.Creator<SCoachingProfile> CREATOR
	= new Parcelable.Creator<SCoachingProfile>() {
		public SCoachingProfile createFromParcel(Parcel in) {
			return new SCoachingProfile(in);
		}

		public SCoachingProfile[] newArray(int size) {
			return new SCoachingProfile[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();
		res.append("[SCoachingProfile]\n");
		// Prints every field as its raw number; no timestamp is turned into a date here.
		res.append(" type =" + type +
				", timpStamp = " + timeStamp+
				", timeGoal =" + timeGoal+
				", distanceGoal = " + distanceGoal+
				", caloryGoal=" + caloryGoal+
				", trainingEffectIntencityGoal=" + trainingEffectIntensityGoal +
				", trainingEffectTimeGoal= " + trainingEffectTimeGoal
				);
		return res.toString();
	}

	/**
	 * Must read exactly the sequence that writeToParcel writes: int, two longs, three floats,
	 * long, then the Bundle. Any reordering would shift every later value.
	 */
	private void readFromParcel(Parcel in) {
		type = in.readInt();
		timeStamp = in.readLong();
		timeGoal = in.readLong();
		distanceGoal = in.readFloat();
		caloryGoal = in.readFloat();
		trainingEffectIntensityGoal = in.readFloat();
		trainingEffectTimeGoal = in.readLong();
		extra = in.readBundle();
	}
}
