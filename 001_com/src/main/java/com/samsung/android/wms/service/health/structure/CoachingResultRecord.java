/*
 * Carries one exercise result as plain fields, moves it between processes through Android's
 * Parcel, and converts it into an SExercise for the health sensor package. A record is filled by
 * the full constructor, the setters, copyFrom or the Parcel constructor, and writeToParcel and
 * readFromParcel must handle the fields in the same order and types. Both
 * getSHealthCoachingResultRecordData overloads copy the summary values into SExercise and put
 * speeds and heart rate into a Bundle. When isLastEntry is true, they also attach GPS points as
 * SLocation entries, read either from the database or from a given list. The field maximumSpeed is
 * scratch state shared by the list overload and writeLocationData.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.samsung.android.sdk.health.sensor.SExercise;
import com.samsung.android.sdk.health.sensor.SExtra;
import com.samsung.android.sdk.health.sensor.SLocation;
import com.samsung.android.wms.service.health.db.HealthSyncDBManager;

import java.util.List;

public class CoachingResultRecord implements Parcelable {
    private long mTimeStamp;
    private long mDuration;
    private double mCalorie;
    private double mHeartRate;
    private double mDistance;
    /**
     * Held as a char but written to a Parcel as a single byte, so only its low 8 bits cross the
     * process boundary.
     */
    private char mFitnessLevel;
    private int mType;
    private float mAverageSpeed;
    private float mMaxSpeed;
    private float mMaxAltitude;
    private float mMinAltitude;
    private float mMaxHeartRate;
	private float mInclinedDistance;
	private float mDeclinedDistance;
	/**
	 * Running maximum of the speeds converted by writeLocationData; the list overload resets it to
	 * 0 before sampling and only logs it. It is not parcelled, not copied by copyFrom and not
	 * shown by toString.
	 */
	private float maximumSpeed;
	
    /**
     * @return the mTimeStamp
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * @return the mDuration
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * @return the mCalorie
     */
    public double getCalorie() {
        return mCalorie;
    }

    /**
     * @return the mHeartRate
     */
    public double getHeartRate() {
        return mHeartRate;
    }

    /**
     * @return the mDistance
     */
    public double getDistance() {
        return mDistance;
    }

    /**
     * @return the mFitnessLevel
     */
    public char getFitnessLevel() {
        return mFitnessLevel;
    }

    /**
     * @param mTimeStamp the mTimeStamp to set
     */
    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    /**
     * @param duration the mDuration to set
     */
    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    /**
     * @param mCalorie the mCalorie to set
     */
    public void setCalorie(double mCalorie) {
        this.mCalorie = mCalorie;
    }

    /**
     * @param mHeartRate the mHeartRate to set
     */
    public void setHeartRate(double mHeartRate) {
        this.mHeartRate = mHeartRate;
    }

    /**
     * @param mDistance the mDistance to set
     */
    public void setDistance(double mDistance) {
        this.mDistance = mDistance;
    }

    /**
     * @param FitnessLevel the mFitnessLevel to set
     */
    public void setFitnessLevel(char FitnessLevel) {
        this.mFitnessLevel = FitnessLevel;
    }

    /**
     * @return the mType
     */
    public int getType() {
		return mType;
	}

    /**
     * @param mType the mType to set
     */
	public void setType(int mType) {
		this.mType = mType;
	}

	public float getAverageSpeed() {
		return mAverageSpeed;
	}

	public void setAverageSpeed(float averageSpeed) {
		this.mAverageSpeed = averageSpeed;
	}

	public float getMaxSpeed() {
		return mMaxSpeed;
	}

	public void setMaxSpeed(float maxSpeed) {
		this.mMaxSpeed = maxSpeed;
	}

	public float getMaxAltitude() {
		return mMaxAltitude;
	}

	public void setMaxAltitude(float maxAltitude) {
		this.mMaxAltitude = maxAltitude;
	}

	public float getMinAltitude() {
		return mMinAltitude;
	}

	public void setMinAltitude(float minAltitude) {
		this.mMinAltitude = minAltitude;
	}

	public float getMaxHeartRate() {
		return mMaxHeartRate;
	}

	public void setMaxHeartRate(float maxHeartRate) {
		this.mMaxHeartRate = maxHeartRate;
	}
	
	public float getInclinedDistance() {
		return mInclinedDistance;
	}

	public void setInclinedDistance(float inclinedDistance) {
		this.mInclinedDistance = inclinedDistance;
	}

	public float getDeclinedDistance() {
		return mDeclinedDistance;
	}

	public void setDeclinedDistance(float declinedDistance) {
		this.mDeclinedDistance = declinedDistance;
	}

    /**
     * Duplicate same class instance
     * @param data
     */
    public void copyFrom(CoachingResultRecord data){
        // Copies all fourteen parcelled fields from data and leaves maximumSpeed as it was; a null
        // data throws NullPointerException at the first getter.
        this.mTimeStamp = data.getTimeStamp();
        this.mDuration = data.getDuration();
        this.mCalorie = data.getCalorie();
        this.mHeartRate = data.getHeartRate();
        this.mDistance = data.getDistance();
        this.mFitnessLevel = data.getFitnessLevel();
        this.mType = data.getType();
        this.mAverageSpeed= data.getAverageSpeed();
        this.mMaxSpeed= data.getMaxSpeed();
        this.mMaxAltitude = data.getMaxAltitude();
        this.mMinAltitude= data.getMinAltitude();
        this.mMaxHeartRate = data.getMaxHeartRate();
		this.mInclinedDistance = data.getInclinedDistance();
		this.mDeclinedDistance = data.getDeclinedDistance();
    }

    @Override
    public String toString() {
        // The fitness level is printed as a number after being cut to a signed byte, so a level of
        // 3 prints as 3 but a stored 200 prints as -56.
        return "CoachingResultRecord "
        		+ ":::"
        		+ " mTimeStamp : " + mTimeStamp
        		+ " , mDuration : " + mDuration 
        		+ " , mCalorie : " + mCalorie
				+ " , mHeartRate : " + mHeartRate
				+ " , mDistance : " + mDistance
				+ " , mFitnessLevel : " + (int) (byte) mFitnessLevel
				+ " , mType : " + mType
				+ " , mAverageSpeed : " + mAverageSpeed
				+ " , mMaxSpeed : " + mMaxSpeed
				+ " , mMaxAltitude : " + mMaxAltitude
				+ " , mMinAltitude : " + mMinAltitude
				+ " mMaxHeartRate : " + mMaxHeartRate
				+ " mInclinedDistance : " + mInclinedDistance
				+ " mDeclinedDistance : " + mDeclinedDistance;
    }

    /**
     * Sets all fourteen parcelled fields in one call; maximumSpeed keeps its default of 0.
     */
    public CoachingResultRecord(long timeStamp, long duration, double calorie, double heartRate, double distance, char FitnessLevel, int type, float averageSpeed, float maxSpeed, float maxAltitude, float minAltitude, float maxHeartRate, float inclinedDistance, float declinedDistance) {
        this.mTimeStamp = timeStamp;
        this.mDuration = duration;
        this.mCalorie = calorie;
        this.mHeartRate = heartRate;
        this.mDistance = distance;
        this.mFitnessLevel = FitnessLevel;
        this.mType = type;
        this.mAverageSpeed = averageSpeed;
        this.mMaxSpeed = maxSpeed;
        this.mMaxAltitude = maxAltitude;
        this.mMinAltitude = minAltitude;
        this.mMaxHeartRate = maxHeartRate;
        this.mInclinedDistance = inclinedDistance;
        this.mDeclinedDistance = declinedDistance;
    }
    public CoachingResultRecord() {
        super();
    }
    /**
     * Rebuilds a record from a Parcel produced by writeToParcel; CREATOR calls this.
     */
    public CoachingResultRecord(Parcel in) {
        super();
        readFromParcel(in);
    }

    /**
     * Lets Android recreate single records and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<CoachingResultRecord> CREATOR = 
            new Parcelable.Creator<CoachingResultRecord>() {

                @Override
                public CoachingResultRecord createFromParcel(Parcel source) {
                    return new CoachingResultRecord(source);
                }

                @Override
                public CoachingResultRecord[] newArray(int size) {
                    return new CoachingResultRecord[size];
                }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // This write order is the wire format: readFromParcel reads the same fourteen values with
        // the same types in the same sequence, so adding, removing or reordering a field must
        // change both methods together.
        dest.writeLong(mTimeStamp);
        dest.writeLong(mDuration);
        dest.writeDouble(mCalorie);
        dest.writeDouble(mHeartRate);
        dest.writeDouble(mDistance);
        // The cast keeps only the low 8 bits of the char; a level of 3 is written as the byte 3,
        // while 300 would be written as 44.
        dest.writeByte((byte)mFitnessLevel);
        dest.writeInt(mType);
        dest.writeFloat(mAverageSpeed);
        dest.writeFloat(mMaxSpeed);
        dest.writeFloat(mMaxAltitude);
        dest.writeFloat(mMinAltitude);
        dest.writeFloat(mMaxHeartRate);
        dest.writeFloat(mInclinedDistance);
        dest.writeFloat(mDeclinedDistance);
    }

    private void readFromParcel(Parcel in){
        // Must mirror writeToParcel exactly; reading one value with the wrong type or out of place
        // shifts every field after it.
        mTimeStamp = in.readLong();
        mDuration = in.readLong();
        mCalorie = in.readDouble();
        mHeartRate = in.readDouble();
        mDistance= in.readDouble();
        // The single byte written for the fitness level is widened back to a char here.
        mFitnessLevel = (char) in.readByte();
        mType = in.readInt();
        mAverageSpeed = in.readFloat();
        mMaxSpeed = in.readFloat();
        mMaxAltitude = in.readFloat();
        mMinAltitude = in.readFloat();
        mMaxHeartRate = in.readFloat();
        mInclinedDistance = in.readFloat();
        mDeclinedDistance = in.readFloat();
    }
    
    /**
     * Builds an SExercise from the summary fields. Only when isLastEntry is true does it add one
     * SLocation per row from db.getGPSAllData, each carrying an SExtra with the same incline and
     * decline distances. This variant puts no altitude values in the Bundle. A
     * NullPointerException in the GPS part, such as one from a null db, is logged, and the
     * exercise is returned without locations or with a partly filled location array.
     */
    public SExercise getSHealthCoachingResultRecordData(HealthSyncDBManager db, boolean isLastEntry) {
        SExercise sExercise = new SExercise();
        sExercise.time = mTimeStamp;
        sExercise.duration = mDuration;
        sExercise.calorie = mCalorie;
        sExercise.heartRate = mHeartRate;
        sExercise.distance = mDistance;
        sExercise.fitnessLevel = mFitnessLevel;
        sExercise.type = mType;
        
        // Whoever reads sExercise.extra must use these exact key strings.
        Bundle b = new Bundle();
        b.putFloat("AVERAGE_SPEED", mAverageSpeed);
        b.putFloat("MAX_SPEED", mMaxSpeed);
        b.putFloat("MAX_HEARTRATE", mMaxHeartRate);

        sExercise.extra = b;
        Log.d("CoachingResultRecord", " Sending to SHealth, "
				+ "averageSpeed : "+mAverageSpeed
				+ " maxSpeed : "+mMaxSpeed
				+ " maxHeartRate : "+mMaxHeartRate);
        		
        // When isLastEntry is false, sExercise.location stays unset and only the summary and
        // Bundle are returned.
        if(!isLastEntry) {
            Log.d("CoachingResultRecord", "No Corresponding GPS Data");
        }
        else {
        	try {
        		List<GPSInfo> dataList = db.getGPSAllData();
        		// A null or empty GPS result leaves location unset rather than setting an empty
        		// array.
        		if(dataList == null || dataList.size() == 0){
        			Log.d("CoachingResultRecord", "getSHealthCoachingResultRecordData : no GPS Data");
        		}
        		else{
        			// The array is sized to the whole list, so every stored point is sent without
        			// sampling.
        			sExercise.location = new SLocation[dataList.size()];
        			for(int i = 0;i<dataList.size();i++)
        			{
        				sExercise.location[i] = new SLocation();
        				sExercise.location[i].time = dataList.get(i).getTimeStamp();
        				sExercise.location[i].speed = dataList.get(i).getCurrentSpeed();
        				sExercise.location[i].altitude = dataList.get(i).getCurrentAltitude();
        				sExercise.location[i].longitude = dataList.get(i).getLongitude();
        				sExercise.location[i].latitude = dataList.get(i).getLatitude();
        				Log.i("CoachingResultRecord", "SLocation "
        						+ ":::"
        						+ " Sending to SHealth"
        						+ ", time : "+sExercise.location[i].time 
        						+ " speed : "+ sExercise.location[i].speed 
        						+ " altitude : "+sExercise.location[i].altitude
        						+ " longitude : "+sExercise.location[i].longitude
        						+ " latitude : "+sExercise.location[i].latitude);
        				sExercise.location[i].extra = new SExtra();
        				sExercise.location[i].extra.inclineDistance = mInclinedDistance;
        				sExercise.location[i].extra.declineDistance = mDeclinedDistance ;
        				Log.d("CoachingResultRecord", "SExtra :::"
								+ " Sending to SHealth, "
								+ "inclinedDistance : "+mInclinedDistance
								+ " declinedDistance : "+mDeclinedDistance);
        			}
        		}
        	}
        	catch (NullPointerException e) {
        		Log.d("CoachingResultRecord",e.toString());
        	}
        }

        return sExercise;
    }

    /**
     * Performs the same conversion as the database variant, but takes the GPS points as a list and
     * also puts MAX_ALTITUDE and MIN_ALTITUDE in the Bundle. It samples long lists and attaches
     * the SExtra to the last location only.
     */
    public SExercise getSHealthCoachingResultRecordData(boolean isLastEntry, List<GPSLocationInfo> dataList) {
        SExercise sExercise = new SExercise();
        sExercise.time = mTimeStamp;
        sExercise.duration = mDuration;
        sExercise.calorie = mCalorie;
        sExercise.heartRate = mHeartRate;
        sExercise.distance = mDistance;
        sExercise.fitnessLevel = mFitnessLevel;
        sExercise.type = mType;
        
        Bundle b = new Bundle();
        b.putFloat("AVERAGE_SPEED", mAverageSpeed);
        b.putFloat("MAX_SPEED", mMaxSpeed);
        b.putFloat("MAX_HEARTRATE", mMaxHeartRate);
        b.putFloat("MAX_ALTITUDE",mMaxAltitude);
        b.putFloat("MIN_ALTITUDE",mMinAltitude);
        
        sExercise.extra = b;
        Log.d("CoachingResultRecord", " Sending to SHealth, "
				+ "averageSpeed : "+mAverageSpeed
				+ " maxSpeed : "+mMaxSpeed
				+ " maxHeartRate : "+mMaxHeartRate
				+ " maxAltitude : "+mMaxAltitude+" minAltitude : "+mMinAltitude);
        		
        // Reset before sampling so that the logged maximum covers only the points converted in
        // this call.
        maximumSpeed = 0;    		
        if(!isLastEntry) {
            Log.d("CoachingResultRecord", "No Corresponding GPS Data");
        }
        else {
        	try {
        		
        		if(dataList == null || dataList.size() == 0){
        			Log.d("CoachingResultRecord", "getSHealthCoachingResultRecordData : no GPS Data");
        			// This early return skips the maximumSpeed log below and leaves location
        			// unset.
        			return sExercise;
        		}
        		else{
                    // Sample at most about 2000 points, always keeping the last one
                    int count = dataList.size();
                    // nStep is the stride through the list and size is the array length. For
                    // example, 5000 points give nStep 3 and size 1667: the loop fills slots 0 to
                    // 1666 from points 0, 3, ..., 4998, and then slot 1666 is replaced by point
                    // 4999.
                    int nStep = count/2000 + 1;
                    // An exact multiple of 2000 gets one step less. For example, 4000 points give
                    // nStep 2 and size 2001: the loop fills 2000 slots from points 0 to 3998, and
                    // the extra slot takes point 3999.
                    if(count%2000 == 0){
                    	nStep--;
                    }
                    int size = count/nStep + 1;
                    // With stride 1 every point is copied once, so the spare slot is dropped: 1500
                    // points give size 1500, and the loop's last slot already holds the last
                    // point.
                    if(nStep == 1){
                    	size = size -1;
                    }
                    
                    Log.d("CoachingResultRecord", "Count : " + count + " nStep : " + nStep + " size : "+ size );
                    
                    sExercise.location = new SLocation[size];
                    
                    // i walks the list by nStep while j counts the slots filled so far.
                    for(int i = 0 , j = 0; i < count; i +=nStep) {
                		sExercise.location[j++] = writeLocationData(dataList.get(i));
                	}
                    
            	    int last_index = size - 1;
                	// This overwrite runs only for strides above 1; with stride 1 the last slot
                	// already holds the final point.
                	if(nStep > 1) sExercise.location[last_index] = writeLocationData(dataList.get(count-1));
        			
        			// In this variant only the final location carries the incline and decline
        			// distances.
        			sExercise.location[last_index].extra = new SExtra();
        			sExercise.location[last_index].extra.inclineDistance = mInclinedDistance;
        			sExercise.location[last_index].extra.declineDistance = mDeclinedDistance ;
        			Log.d("CoachingResultRecord", "SExtra :::"
							+ " Sending to SHealth, "
							+ "inclinedDistance : "+mInclinedDistance
							+ " declinedDistance : "+mDeclinedDistance);
        		}
        	}
        	catch (NullPointerException e) {
        		// A NullPointerException, such as one from a null list element, is logged, and the
        		// partly built exercise is still returned.
        		Log.d("CoachingResultRecord",e.toString());
        	}
        	Log.d("CoachingResultRecord", "maximumSpeed : "+maximumSpeed);
        }

        return sExercise;
    }

	/**
	 * Copies one GPS point into a new SLocation and raises maximumSpeed when this point is faster.
	 * The running maximum carries over between calls, so callers reset it before a pass.
	 */
	private SLocation writeLocationData(GPSLocationInfo info ) {
		SLocation location = new SLocation();
		location.time = info.getTimeStamp();
		location.speed = info.getCurrentSpeed();
		location.altitude = info.getCurrentAltitude();
		location.longitude = info.getLongitude();
		location.latitude = info.getLatitude();	
		if(location.speed > maximumSpeed ) maximumSpeed = location.speed ;

		Log.i("CoachingResultRecord", "SLocation "
				+ ":::"
				+ " Sending to SHealth"
				+ ", time : "+location.time 
				+ " speed : "+ location.speed
				+ " altitude : "+location.altitude
				+ " longitude : "+location.longitude
				+ " latitude : "+location.latitude);
		return location;
	}

}
