/*
 * Holds one exercise record: timing, calorie, heart-rate, distance and fitness values, an optional
 * nested SCoachingResult and an optional array of SLocation entries. writeToParcel lays out the
 * scalar fields, then the nested result, then the location array and finally the extra Bundle.
 * readFromParcel reads them back in that same order, using each nested type's class loader.
 * toString joins the nested objects' own strings into one line.
 */
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SExercise extends Health implements Parcelable {

	/**
	 * These are the codes for type. Unlike the other fields, type defaults to NORMAL_WALKING
	 * rather than to an unset value.
	 */
	public static interface ExerciseInfoType {
		public static final int NORMAL_WALKING = 10002;
		public static final int RUNNING_GENERAL = 11002;
		public static final int BICYCLING_MODERATE = 14002;
		public static final int HIKING = 12001;
	}

	/**
	 * Levels run from 1 for WELL_BELOW_AVERAGE up to 7, for use in fitnessLevel.
	 */
	public static interface FitnessLevel {
		public static final int WELL_BELOW_AVERAGE = 1;
		public static final int BELOW_AVERAGE = 2;
		public static final int FAIR = 3;
		public static final int AVERAGE = 4;
		public static final int GOOD = 5;
		public static final int VERY_GOOD = 6;
		public static final int EXELLENT = 7;
	}

	public long time = Health.NOT_ASSIGNED_LONG;
	public int type = ExerciseInfoType.NORMAL_WALKING;
	public long duration = Health.NOT_ASSIGNED_LONG;
	public double calorie = Health.NOT_ASSIGNED_DOUBLE;
	public double heartRate = Health.NOT_ASSIGNED_DOUBLE;
	public double distance = Health.NOT_ASSIGNED_DOUBLE;
	public int fitnessLevel = Health.NOT_ASSIGNED_INT;

	public SCoachingResult coachingResult = null;

	public SLocation location[] = null;

	public SExercise() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeLong(time);
		dest.writeInt(type);
		dest.writeLong(duration);
		dest.writeDouble(calorie);
		dest.writeDouble(heartRate);
		dest.writeDouble(distance);
		dest.writeInt(fitnessLevel);
		// A null coachingResult is allowed: the Parcel records a null marker, and readParcelable
		// later returns null for it.
		dest.writeParcelable(coachingResult, flag);

		// The array written is a new array holding the same references. writeParcelableArray
		// records any null element as a null marker.
		if(location != null) {
			SLocation temp[] = new SLocation[location.length];
			for(int i = 0 ; i < location.length ; i++) {
				temp[i] = location[i];
			}
			dest.writeParcelableArray(temp, flag);
		} else {
			dest.writeParcelableArray(null, flag);
		}

		dest.writeBundle(extra);
	}

	public SExercise(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator<SExercise> CREATOR
	= new Parcelable.Creator<SExercise>() {
		public SExercise createFromParcel(Parcel in) {
			return new SExercise(in);
		}

		public SExercise[] newArray(int size) {
			return new SExercise[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();
		String coachingStr = null;
		StringBuilder loctionRes = new StringBuilder();
		String locationStr = null;

		if(location != null)
		{
			// Null entries are skipped, and the strings of the other entries are joined with no
			// separator between them.
			for(int i = 0 ; i < location.length ; i++) {
				if (location[i] != null)
					loctionRes.append(location[i].toString());
			}
		}

		if(coachingResult != null)
		{
			coachingStr = coachingResult.toString();
		}

		if(loctionRes != null)
			locationStr = loctionRes.toString();

		res.append("[EXERCISE]");
		res.append(" type=" + type
		+ " time=" + time + Health.TimeChange.changeTimeToString(time)
		+ ", duration = " + duration
		+ ", calorie =" + calorie
		+ ", heartRate = " + heartRate
		+ ", distance =" + distance
		+ ", fitnessLevel = " + fitnessLevel
		+ ", coachingResult =" + coachingStr
		+ ", GPS = " + locationStr
		);

		return res.toString();
	}

	private void readFromParcel(Parcel in) {
		time = in.readLong();
		type = in.readInt();
		duration = in.readLong();
		calorie = in.readDouble();
		heartRate = in.readDouble();
		distance = in.readDouble();
		fitnessLevel = in.readInt();

		coachingResult = in.readParcelable(SCoachingResult.class.getClassLoader());

		// readParcelableArray returns an array whose runtime type is Parcelable[]. Casting that
		// whole array to SLocation[] would throw ClassCastException, so each element is cast into
		// a new SLocation[] instead.
		Parcelable temp[] = in.readParcelableArray(SLocation.class.getClassLoader());
		if(temp != null) {
			SLocation tmp[] = new SLocation[temp.length];
			for(int i = 0 ; i < temp.length ; i++) {
				tmp[i] = (SLocation)temp[i];
			}
			location = tmp;
		} else {
			location = null;
		}

		extra = in.readBundle();
	}
}
