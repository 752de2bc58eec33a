/*
 * Carries a full user profile as ten values fixed at construction and read through getters, so an
 * instance cannot change once built. It crosses a Parcel with writeToParcel writing the fields in
 * declaration order. CREATOR then rebuilds them through the package-private Parcel constructor,
 * which reads them back in the same order.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user profile exchanged with the lite health app, in both directions. Times are epoch
 * milliseconds; units, gender and activity class are the same int codes as in UserProfile.
 */
public class DashboardUserProfile implements Parcelable {
	private long mTimeStamp;
	private int mAge;
	private float mHeight;
	private float mWeight;
	private int mGender;
	private int mWeightUnit;
	private int mHeightUnit;
	private int mActivityClass;
	private long mBirthday;
	private int mDistanceUnit;

	/**
	 * Takes the values in the same order as the fields. The time is the profile's timestamp and
	 * the birthday is a separate long, so passing them swapped compiles but mixes the two.
	 */
	public DashboardUserProfile(long time, int age, float height, float weight, int gender, int weightUnit,
			int heightUnit, int activityClass, long birthday, int distanceUnit) {
		mTimeStamp = time;
		mAge = age;
		mHeight = height;
		mWeight = weight;
		mGender = gender;
		mWeightUnit = weightUnit;
		mHeightUnit = heightUnit;
		mActivityClass = activityClass;
		mBirthday = birthday;
		mDistanceUnit = distanceUnit;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}

	public int getAge() {
		return mAge;
	}

	public float getHeight() {
		return mHeight;
	}

	public float getWeight() {
		return mWeight;
	}

	public int getGender() {
		return mGender;
	}

	public int getWeightUnit() {
		return mWeightUnit;
	}

	public int getHeightUnit() {
		return mHeightUnit;
	}

	public int getActivityClass() {
		return mActivityClass;
	}

	public long getBirthday() {
		return mBirthday;
	}

	public int getDistanceUnit() {
		return mDistanceUnit;
	}

	/**
	 * Reads a long, an int, two floats, four ints, a long and an int. The ints for gender, the
	 * units and the activity class sit side by side, so any change in order must be made in
	 * writeToParcel too, or those codes land in the wrong fields.
	 */
	DashboardUserProfile(Parcel in) {
		mTimeStamp = in.readLong();
		mAge = in.readInt();
		mHeight = in.readFloat();
		mWeight = in.readFloat();
		mGender = in.readInt();
		mWeightUnit = in.readInt();
		mHeightUnit = in.readInt();
		mActivityClass = in.readInt();
		mBirthday = in.readLong();
		mDistanceUnit = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor.
		dest.writeLong(mTimeStamp);
		dest.writeInt(mAge);
		dest.writeFloat(mHeight);
		dest.writeFloat(mWeight);
		dest.writeInt(mGender);
		dest.writeInt(mWeightUnit);
		dest.writeInt(mHeightUnit);
		dest.writeInt(mActivityClass);
		dest.writeLong(mBirthday);
		dest.writeInt(mDistanceUnit);
	}

	public static final Parcelable.Creator<DashboardUserProfile> CREATOR = new Parcelable.Creator<DashboardUserProfile>() {
		public DashboardUserProfile createFromParcel(Parcel parcel) {
			return new DashboardUserProfile(parcel);
		}

		public DashboardUserProfile[] newArray(int size) {
			return new DashboardUserProfile[size];
		}
	};
}
