/*
 * Holds one goal entry: a GoalType code, a time, a goal amount and an achieved flag stored as an
 * int, each unset until assigned. It is written to and read from a Parcel in the order int, long,
 * int, int, then the extra Bundle. The CREATOR rebuilds it through the Parcel constructor.
 */
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SGoal extends Health implements Parcelable {
	/**
	 * NOT_DEFINED is -1, which differs from Integer.MAX_VALUE, the unset value that type starts
	 * with.
	 */
	public interface GoalType {
		static final int NOT_DEFINED = -1;
		static final int WALKING_GOAL = 40001;
		static final int EXERCISE_GOAL = 40002;
		static final int MEAL_GOAL = 40003;
		static final int WEIGHT_GOAL = 40004;
		static final int FOOD_GOAL = 40005;
		static final int WATER_GOAL = 40006;
	}

	public int type = Health.NOT_ASSIGNED_INT;
	public long time = Health.NOT_ASSIGNED_LONG;
	public int goal = Health.NOT_ASSIGNED_INT;
	public int isAcheived = Health.NOT_ASSIGNED_INT;

	public SGoal() {};

	public SGoal(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(type);
		dest.writeLong(time);
		dest.writeInt(goal);
		dest.writeInt(isAcheived);
		dest.writeBundle(extra);
	}

	public static final Parcelable.Creator<SGoal> CREATOR
	= new Parcelable.Creator<SGoal>() {
		public SGoal createFromParcel(Parcel in) {
			return new SGoal(in);
		}

		public SGoal[] newArray(int size) {
			return new SGoal[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();

		res.append("[SGoal]\n");
		// time prints as its raw number, without the bracketed date the other classes add.
		res.append(" type =" + type
		+ ", time = " + time
		+ ", goal =" + goal
		+ ", isAcheived = " + isAcheived
		);
		return res.toString();
	}

	private void readFromParcel(Parcel in) {
		type = in.readInt();
		time = in.readLong();
		goal = in.readInt();
		isAcheived = in.readInt();
		extra =  in.readBundle();
	}
}
