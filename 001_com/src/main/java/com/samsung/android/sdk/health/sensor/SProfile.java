package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Profile values carried across processes as a Parcel. Every field starts at its type's MAX_VALUE
 * until assigned. That is not the NOT_DEFINED value -1 of the constant groups below.
 */
public class SProfile extends Health implements Parcelable{

	/**
	 * One of the value of {@link Gender#FEMALE} , {@link Gender#MALE}
	 * {@link Gender#NOT_DEFINED} represents a gender.
	 */
	public int gender = Integer.MAX_VALUE;
	
	/**
	 * One of the value of {@link HeightUnit#CM} , {@link HeightUnit#FEET}
	 * {@link HeightUnit#NOT_DEFINED} 
	 */
	public int heightUnit = Integer.MAX_VALUE;
	
	/**
	 * One of the value of {@link WeightUnit#KILOGRAM} , {@link WeightUnit#LBS}
	 * {@link WeightUnit#NOT_DEFINED} 
	 */
	public int weightUnit = Integer.MAX_VALUE;
	
	/**
	 * One of the value of {@link DistanceUnit#KILLOMETERS} , {@link DistanceUnit#MILES}
	 * {@link DistanceUnit#YARDS} , {@link DistanceUnit#NOT_DEFINED} 
	 */	
	public int distanceUnit = Integer.MAX_VALUE;
	
	/**
	 * One of the value of {@link ActivityType#TYPE_ACTIVITY_LITTLE_TO_NO} , {@link ActivityType#TYPE_ACTIVITY_LIGHT}
	 * {@link ActivityType#TYPE_ACTIVITY_MODERATE} , {@link ActivityType#TYPE_ACTIVITY_HEAVY}
	 * {@link ActivityType#TYPE_ACTIVITY_VERY_HEAVY} , {@link ActivityType#NOT_DEFINED}
	 */	
	public int activityClass = Integer.MAX_VALUE;
	
	/**
	 * The height of the user.
	 */
	public float height = Float.MAX_VALUE;
	
	/**
	 * The weight of the user.
	 */
	public float weight = Float.MAX_VALUE;
	
	/**
	 * The date of birth of the user.
	 */	
	public long birthday = Long.MAX_VALUE;
	
	/**
	 * The age of the user.
	 */
	public int age = Integer.MAX_VALUE;	
	
	/**
	 * A representative time of the profile data.
	 */	
	public long time = Long.MAX_VALUE;  
	
	/**
	 * Each code group uses its own number range, such as 190000s for gender and 150000s for height
	 * units, so a code from one group equals no code in another.
	 */
	public interface Gender{
		public static final int NOT_DEFINED = -1;
		public static final int FEMALE = 190006;
		public static final int MALE = 190005;
	}
		
	public interface HeightUnit{
		public static final int NOT_DEFINED = -1;
		public static final int CM = 150001;
		public static final int FEET = 150002;
	}	

	public interface DistanceUnit{
		public static final int NOT_DEFINED = -1;
		public static final int KILLOMETERS = 170001;
		public static final int YARDS = 170002;
		public static final int MILES = 170003;
	}	
	
	public interface WeightUnit{
		public static final int NOT_DEFINED = -1;
		public static final int KILOGRAM = 130001;
		public static final int LBS = 130002;
	}	
	
	public interface ActivityType{
		public static final int NOT_DEFINED = -1;
		public static final int TYPE_ACTIVITY_LITTLE_TO_NO = 180001;
		public static final int TYPE_ACTIVITY_LIGHT= 180002;
		public static final int TYPE_ACTIVITY_MODERATE = 180003;
		public static final int TYPE_ACTIVITY_HEAVY = 180004;
		public static final int TYPE_ACTIVITY_VERY_HEAVY = 180005;
	}
	
	
	public SProfile(){
		
	}
	
	public SProfile(Parcel in){
		readFromParcel(in);
	}	
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in a fixed order that differs from declaration order. readFromParcel must
	 * read the same types in the same order, or every later field is read misaligned.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeLong(time);
		dest.writeFloat(height);
		dest.writeFloat(weight);
		dest.writeInt(gender);
		dest.writeInt(age);
		dest.writeInt(distanceUnit);
		dest.writeInt(weightUnit);
		dest.writeInt(heightUnit);
		dest.writeInt(activityClass);
		dest.writeLong(birthday);
		// The inherited extra Bundle always goes last, after the birthday long.
		dest.writeBundle(extra);
	}
	
	@Override
	public String toString(){
		return "[PROFILE]"
				+" time="+time+", "+TimeChange.changeTimeToString(time)+", height="+height
				+", weight = "+weight+", gender ="+gender+", age = "+age+", distanceUnit ="+distanceUnit
				+", weightUnit = "+weightUnit+", heightUnit ="+heightUnit
				+", activityClass = "+activityClass+", birthday ="+birthday;
	}
	
	/**
	 * Android's Parcelable mechanism finds this field by the name CREATOR, so it must stay public,
	 * static and named so.
	 */
	public static final Parcelable.Creator<SProfile> CREATOR =
			new Parcelable.Creator<SProfile>() {

				@Override
				public SProfile createFromParcel(Parcel in) {
					return new SProfile(in);
				}

				@Override
				public SProfile[] newArray(int size) {
					return new SProfile[size];
				}

			};
			
	/**
	 * Mirrors writeToParcel: one long, two floats, six ints, another long, then extra.
	 */
	private void readFromParcel(Parcel in){
		time = in.readLong();
		height = in.readFloat();		
		weight = in.readFloat();
		gender = in.readInt();
		age = in.readInt();
		distanceUnit = in.readInt();
		weightUnit = in.readInt();
		heightUnit = in.readInt();
		activityClass = in.readInt();
		birthday = in.readLong();
		extra = in.readBundle();
	}		
}
