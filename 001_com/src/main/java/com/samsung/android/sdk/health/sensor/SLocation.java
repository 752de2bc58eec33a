package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One GPS point of an exercise track, parceled as an element of SExercise.location. This class
 * declares its own extra (an SExtra, not a Bundle), which hides Health.extra.
 */
public class SLocation extends Health implements Parcelable {
	public long time = Health.NOT_ASSIGNED_LONG;
	public float speed = Health.NOT_ASSIGNED_FLOAT;
	public double altitude = Health.NOT_ASSIGNED_DOUBLE;
	public double latitude = Health.NOT_ASSIGNED_DOUBLE;
	public double longitude = Health.NOT_ASSIGNED_DOUBLE;
	public SExtra extra = null;

	public SLocation() {};

	public SLocation(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as readFromParcel. writeParcelable accepts a null extra.
		dest.writeLong(time);
		dest.writeFloat(speed);
		dest.writeDouble(altitude);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeParcelable(extra, flags);
	}

	public static final Parcelable.Creator<SLocation> CREATOR
	= new Parcelable.Creator<SLocation>() {
		public SLocation createFromParcel(Parcel in) {
			return new SLocation(in);
		}

		public SLocation[] newArray(int size) {
			return new SLocation[size];
		}
	};

	private void readFromParcel(Parcel in) {
		time = in.readLong();
		speed = in.readFloat();
		altitude = in.readDouble();
		latitude = in.readDouble();
		longitude = in.readDouble();
		extra = in.readParcelable(SExtra.class.getClassLoader());
	}

	public String toString() {
		return "[Location] time : " + time
		+ ", speed: " + speed
		+ ", altitude:" + altitude
		+ ", latitude:" + latitude
		+ ", longitude:" + longitude
		+ ", extra:" + extra;
	}
}
