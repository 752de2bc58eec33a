package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sleep record whose status and time arrays are paired by index. Each array defaults to a single
 * MAX_VALUE entry.
 */
public class SSleep extends Health implements Parcelable{

	/**
	 * The end time of sleep recorded by a device.
	 */
	public long endTime = Long.MAX_VALUE;
	
	/**
	 * The start time of sleep recorded by a device.
	 */
	public long startTime = Long.MAX_VALUE;
	
	/**
	 * The sleep efficiency.
	 */	
	public double efficiency = Double.MAX_VALUE;
	
	
	/**
	 * Sleep states of the user, paired by index with {@link #time}.
	 */	
	public int[] status = new int[] {Integer.MAX_VALUE};
	
	/**
	 * Timestamps of the sleep states in {@link #status}.
	 */
	public long[] time = new long[] {Long.MAX_VALUE};

	public SSleep(){		
	}

	public SSleep(Parcel in){
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeDouble(efficiency);
		dest.writeIntArray(status);
		dest.writeLongArray(time);		
		dest.writeBundle(extra);
	}

	@Override
	public String toString() {
		StringBuilder ss = new StringBuilder();
		ss.append("[SLEEP]");
		ss.append("\nstartTime =" +startTime+TimeChange.changeTimeToString(startTime)
				+", endTime ="+endTime+TimeChange.changeTimeToString(endTime)
				+", efficiency = " + efficiency);
		ss.append("\n(status,time) = ");


		// Loops over status.length but indexes time with the same i, so time must be at least as
		// long as status. A newline follows pairs 0, 10, 20 and so on, so the first line holds one
		// pair and later lines ten.
		for( int i =0 ; i < status.length; i++){
			ss.append("(" + status[i] + ", " + time[i] + ")");
			if(i%10 ==0) ss.append("\n");
		}

		return ss.toString();
	}

	public static final Parcelable.Creator<SSleep> CREATOR =
			new Parcelable.Creator<SSleep>() {

		@Override
		public SSleep createFromParcel(Parcel in) {
			return new SSleep(in);
		}

		@Override
		public SSleep[] newArray(int size) {
			return new SSleep[size];
		}

	};

	/**
	 * Same order as writeToParcel: two longs, a double, the int array, the long array, then extra.
	 */
	private void readFromParcel(Parcel in){
		startTime = in.readLong();
		endTime = in.readLong();
		efficiency = in.readDouble();
		status = in.createIntArray();
		time = in.createLongArray();
		extra = in.readBundle();				
	}
}
