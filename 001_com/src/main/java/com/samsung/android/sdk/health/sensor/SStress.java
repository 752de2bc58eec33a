package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Single stress sample sent as a Parcel. Its state defaults to Integer.MAX_VALUE, which lies
 * outside the 0 to 6 range of the STATE codes.
 */
public class SStress extends Health implements Parcelable{

	//time of the sample
	public long time = Long.MAX_VALUE;

	/**
	 * One of values of STATE. <br>
	 * STATE.FAIL : If an error occurs<br>
	 * STATE.INVALID : invalid stress event<br>
	 * STATE.LOW : low stress event<br>
	 * STATE.QUITE_LOW : quite low stress event<br>
	 * STATE.NORMAL : normal stress event<br>
	 * STATE.QUITE_HIGH : quite high stress event<br>
	 * STATE.HIGH : high stress event
	 * 
	 * @see STATE
	 */
	public int state = Integer.MAX_VALUE;

	/**
	 * Codes are consecutive from FAIL at 0 up to HIGH at 6, with LOW through HIGH in rising order
	 * of stress.
	 */
	public interface STATE { 
		public static final int FAIL = 0;  
		public static final int INVALID = 1;
		public static final int LOW = 2;
		public static final int QUITE_LOW = 3;
		public static final int NORMAL = 4;
		public static final int QUITE_HIGH = 5;
		public static final int HIGH = 6;
	}

	public SStress() {

	}

	public SStress(Parcel in){
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeLong(time);
		dest.writeInt(state);		
		dest.writeBundle(extra);
	}

	@Override
	public String toString() {
		return "[STRESS] " + "(time : " + this.time
				+ TimeChange.changeTimeToString(time) + ", state: " + this.state
				+ ")";
	}

	public static final Parcelable.Creator<SStress> CREATOR = new Parcelable.Creator<SStress>() {

		@Override
		public SStress createFromParcel(Parcel in) {
			return new SStress(in);
		}

		@Override
		public SStress[] newArray(int size) {
			return new SStress[size];
		}

	};

	private void readFromParcel(Parcel in){
		time = in.readLong();
		state = in.readInt();	
		extra = in.readBundle();				
	}
}
