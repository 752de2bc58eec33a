/*
 * Holds one pedometer reading: a time, distance, calories, speed and four step counts, each unset
 * until assigned. It passes through a Parcel in the order long, three floats, four ints, then the
 * extra Bundle. The CREATOR rebuilds it through the Parcel constructor.
 */
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SPedometer  extends Health implements Parcelable {
	public long time = Health.NOT_ASSIGNED_LONG;
	public float distance = Health.NOT_ASSIGNED_FLOAT;
	public float calories = Health.NOT_ASSIGNED_FLOAT;
	public float speed = Health.NOT_ASSIGNED_FLOAT;
	public int totalStep = Health.NOT_ASSIGNED_INT;
	public int runStep = Health.NOT_ASSIGNED_INT;
	public int walkStep = Health.NOT_ASSIGNED_INT;
	public int updownStep = Health.NOT_ASSIGNED_INT;

	public SPedometer() {};

	public SPedometer(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(time);
		dest.writeFloat(distance);
		dest.writeFloat(calories);
		dest.writeFloat(speed);
		dest.writeInt(totalStep);
		dest.writeInt(runStep);
		dest.writeInt(walkStep);
		dest.writeInt(updownStep);
		dest.writeBundle(extra);
	}

	public static final Parcelable.Creator<SPedometer> CREATOR
	= new Parcelable.Creator<SPedometer>() {
		public SPedometer createFromParcel(Parcel in) {
			return new SPedometer(in);
		}

		public SPedometer[] newArray(int size) {
			return new SPedometer[size];
		}
	};

	/**
	 * Each read must match writeToParcel's order exactly. The four step counts are all ints, so
	 * swapping two of them would go unnoticed.
	 */
	private void readFromParcel(Parcel in) {
		time = in.readLong();
		distance = in.readFloat();
		calories = in.readFloat();
		speed = in.readFloat();
		totalStep = in.readInt();
		runStep = in.readInt();
		walkStep = in.readInt();
		updownStep = in.readInt();
		extra = in.readBundle();
	}

	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();

		res.append("[PEDOMETER] \n");
		// The labels give the units as metres, kilocalories and metres per second. time appears
		// both as its raw number and as the bracketed date.
		res.append("time =" + time+ ", " +
				Health.TimeChange.changeTimeToString(time)+
				", distance(m) =" + distance +
				", cal(kCal)= " + calories +
				", total =" + totalStep +
				", speed(m/s) = " + speed +
				", runStep=" + runStep +
				", walkStep=" + walkStep +
				", updownStep= " + updownStep);
		return res.toString();
	}

}
