/*
 * Holds route totals (total, incline, decline and flat distances and times), plus average speed,
 * calories and steps, each unset until assigned, and passes them through a Parcel. It declares its
 * own extra field, which hides the one inherited from Health. The parcel methods use this field,
 * while code that holds an SExtra as a Health sees the inherited one.
 */
package com.samsung.android.sdk.health.sensor;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SExtra extends Health implements Parcelable {
	public float totalDistance = Health.NOT_ASSIGNED_FLOAT;
	public float inclineDistance = Health.NOT_ASSIGNED_FLOAT;
	public float declineDistance = Health.NOT_ASSIGNED_FLOAT;
	public float flatDistance = Health.NOT_ASSIGNED_FLOAT;
	public long inclineTime = Health.NOT_ASSIGNED_LONG;
	public long declineTime = Health.NOT_ASSIGNED_LONG;
	public long flatTime = Health.NOT_ASSIGNED_LONG;
	public float averageSpeed = Health.NOT_ASSIGNED_FLOAT;
	public float consumedCalorie = Health.NOT_ASSIGNED_FLOAT;
	public int stepCount = Health.NOT_ASSIGNED_INT;
	public Bundle extra = null;

	public SExtra() {};

	public SExtra(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order differs from the declaration order: averageSpeed comes after
		// flatDistance and before the three times. readFromParcel follows this write order, so
		// both methods must change together.
		dest.writeFloat(totalDistance);
		dest.writeFloat(inclineDistance);
		dest.writeFloat(declineDistance);
		dest.writeFloat(flatDistance);
		dest.writeFloat(averageSpeed);
		dest.writeLong(inclineTime);
		dest.writeLong(declineTime);
		dest.writeLong(flatTime);
		dest.writeFloat(consumedCalorie);
		dest.writeInt(stepCount);
		dest.writeBundle(extra);
	}

	public static final Parcelable.Creator<SExtra> CREATOR
	= new Parcelable.Creator<SExtra>() {
		public SExtra createFromParcel(Parcel in) {
			return new SExtra(in);
		}

		public SExtra[] newArray(int size) {
			return new SExtra[size];
		}
	};

	private void readFromParcel(Parcel in) {
		totalDistance = in.readFloat();
		inclineDistance = in.readFloat();
		declineDistance = in.readFloat();
		flatDistance = in.readFloat();
		averageSpeed = in.readFloat();
		inclineTime = in.readLong();
		declineTime = in.readLong();
		flatTime = in.readLong();
		consumedCalorie = in.readFloat();
		stepCount = in.readInt();
		extra = in.readBundle();
	}

	/**
	 * Returns one line listing every field with its raw value; the times are not converted to
	 * dates.
	 */
	public String toString() {
		return "[Location Extra] totalDistance : " + totalDistance
		+ ", inclineDistance: " + inclineDistance
		+ ", declineDistance:" + declineDistance
		+ ", flatDistance:" + flatDistance
		+ ", averageSpeed:" + averageSpeed
		+ ", inclineTime" + inclineTime
		+ ", declineTime:" + declineTime
		+ ", flatTime:" + flatTime
		+ ", consumedCalorie:" + consumedCalorie
		+ " , stepCount = " + stepCount;
	}
}
