/*
 * Parcelable copy of a user's body profile: timestamp, age, height, weight, gender, unit codes for
 * weight, height and distance, an activity class and a birthday value. It moves between components
 * through a Parcel and can be converted into the health SDK's SProfile with getSHealthProfileData.
 * Gender and units are plain ints whose meaning comes from the code that sets them, and no setter
 * checks its input.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.health.sensor.SProfile;

public class UserProfile implements Parcelable {
	private long mTimeStamp;
	private float mHeight;
	private float mWeight;
	private int mAge;
	private int mGender;
	private int mWeightUnit;
	private int mHeightUnit;
	private int mActivityClass;
	private long mBirthday;
	private int mDistanceUnit;

	public long getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.mTimeStamp = timeStamp;
	}

	public int getAge() {
		return mAge;
	}

	public void setAge(int age) {
		this.mAge = age;
	}

	public float getHeight() {
		return mHeight;
	}

	public void setHeight(float height) {
		this.mHeight = height;
	}

	public float getWeight() {
		return mWeight;
	}

	public void setWeight(float weight) {
		this.mWeight = weight;
	}

	public int getGender() {
		return mGender;
	}

	public void setGender(int gender) {
		this.mGender = gender;
	}

	public int getWeightUnit() {
		return mWeightUnit;
	}

	public void setWeightUnit(int weightUnit) {
		this.mWeightUnit = weightUnit;
	}

	public int getHeightUnit() {
		return mHeightUnit;
	}

	public void setHeightUnit(int heightUnit) {
		this.mHeightUnit = heightUnit;
	}

	public int getActivityClass() {
		return mActivityClass;
	}

	public void setActivityClass(int activityClass) {
		this.mActivityClass = activityClass;
	}

	public long getBirthday() {
		return mBirthday;
	}
	public void setBirthday(long birthDay) {
		this.mBirthday = birthDay;
	}

	public int getDistanceUnit() {
		return mDistanceUnit;
	}

	public void setDistanceUnit(int distanceUnit) {
		this.mDistanceUnit = distanceUnit;
	}
	/**
	 * @param time
	 *            : the profile time stamp
	 * @param age
	 *            : user age
	 * @param height
	 *            : height user set
	 * @param weight
	 *            : weight user set
	 * @param gender
	 *            : gender user set
	 * @param weightUnit
	 *            : weight unit user set
	 * @param heightUnit
	 *            : height unit user set
	 * @param activityClass
	 *            : activity class user set
	 * @param birthday
	 * 			  : user birthday
	 * @param distanceUnit
	 *            : distance unit user set
	 */
	public UserProfile(long time, int age, float height, float weight,
			int gender, int weightUnit, int heightUnit, int activityClass,
			long birthday, int distanceUnit) {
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

	@Override
	public String toString() {
		return "SUserProfile::: timeStamp = " + mTimeStamp + " Height : "
				+ mHeight + " Weight : " + mWeight + " Gender : " + mGender
				+ " Age : " + mAge + " WeightUnit : " + mWeightUnit
				+ " HeightUnit : " + mHeightUnit + " ActivityClass : "
				+ mActivityClass + " birthday : " + mBirthday
				+ " distanceUnit : " + mDistanceUnit;
	}

	/**
	 * Sets every field to zero, so nothing here is null, but a zero height or weight cannot be
	 * told apart from one that was never set.
	 */
	public UserProfile() {
		mTimeStamp = 0;
		mHeight = 0;
		mWeight = 0;
		mAge = 0;
		mGender = 0;
		mWeightUnit = 0;
		mHeightUnit = 0;
		mActivityClass = 0;
		mBirthday = 0;
		mDistanceUnit = 0;

	}

	/**
	 * @param in
	 *            : parcel
	 */
	public UserProfile(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel order differs from both the field declarations and the constructor arguments:
		// the weight and height units are written before gender. The types run long, int, float,
		// float, int, int, int, int, long, int, and readFromParcel must repeat exactly this
		// sequence.
		dest.writeLong(mTimeStamp);
		dest.writeInt(mAge);
		dest.writeFloat(mHeight);
		dest.writeFloat(mWeight);
		dest.writeInt(mWeightUnit);
		dest.writeInt(mHeightUnit);
		dest.writeInt(mGender);
		dest.writeInt(mActivityClass);
		dest.writeLong(mBirthday);
		dest.writeInt(mDistanceUnit);
	}

	private void readFromParcel(Parcel in) {
		// Mirrors writeToParcel value for value. Moving a read without moving its write shifts
		// every later value; for example, gender would land in a unit field.
		mTimeStamp = in.readLong();
		mAge = in.readInt();
		mHeight = in.readFloat();
		mWeight = in.readFloat();
		mWeightUnit = in.readInt();
		mHeightUnit = in.readInt();
		mGender = in.readInt();
		mActivityClass = in.readInt();
		mBirthday = in.readLong();
		mDistanceUnit = in.readInt();
	}

	/**
	 * Android uses this CREATOR to rebuild profiles from a Parcel; newArray only allocates,
	 * leaving every slot null.
	 */
	public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
		public UserProfile createFromParcel(Parcel parcel) {
			return new UserProfile(parcel);
		}

		public UserProfile[] newArray(int size) {
			return new UserProfile[size];
		}
	};
	
	/**
	 * @return the user profile data for health service
	 */
	public SProfile getSHealthProfileData() {
		// Builds a new SProfile on each call and copies all ten primitive fields into it. Later
		// changes to this UserProfile therefore do not reach a profile already returned.
		SProfile profile = new SProfile();
		profile.activityClass = mActivityClass;
		profile.time = mTimeStamp;
		profile.age = mAge;
		profile.height = mHeight;
		profile.weight = mWeight;
		profile.heightUnit = mHeightUnit;
		profile.weightUnit = mWeightUnit;
		profile.gender = mGender;
		profile.birthday = mBirthday;
		profile.distanceUnit = mDistanceUnit;
		return profile;
	}
}
