/*
 * Parcelable pair of a timestamp and a single-character stress state, passed between components
 * through a Parcel; there is no no-argument constructor, so every instance starts from explicit
 * values or a Parcel.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

public class StressResultRecord implements Parcelable {
	private long mTimeStamp;
	private char mStressState;

	public long getTimeStamp() {
		return mTimeStamp;
	}

	public char getStressState() {
		return mStressState;
	}

	public void setTimeStamp(long timeStamp) {
		this.mTimeStamp = timeStamp;
	}

	public void setStressState(char stressState) {
		this.mStressState = stressState;
	}

	@Override
	public String toString() {
		String str = "SStressResultRecord:::" + "TimeStamp: " + mTimeStamp
				+ "StressState: " + mStressState;
		return str;
	}

	/**
	 * @param timeStamp
	 *            : time of the stress record
	 * @param stressState
	 *            : stress state
	 */
	public StressResultRecord(long timeStamp, char stressState) {

		mTimeStamp = timeStamp;
		mStressState = stressState;
	}

	/**
	 * @param in
	 *            : parcel
	 */
	public StressResultRecord(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The state is wrapped in a one-element array so that it can be written with
		// writeCharArray; readFromParcel must read it with createCharArray, right after the long.
		dest.writeLong(mTimeStamp);
		char[] temp = { mStressState };
		dest.writeCharArray(temp);
	}

	private void readFromParcel(Parcel in) {

		mTimeStamp = in.readLong();
		// the stress state is written as a one-element char array
		char[] temp = in.createCharArray();
		// A null or empty array falls back to '\0'. For example, if a null array had been written,
		// createCharArray returns null and the state becomes '\0' instead of the read throwing.
		mStressState = (temp != null && temp.length > 0) ? temp[0] : '\0';
	}

	public static final Parcelable.Creator<StressResultRecord> CREATOR = new Parcelable.Creator<StressResultRecord>() {
		public StressResultRecord createFromParcel(Parcel parcel) {
			return new StressResultRecord(parcel);
		}

		public StressResultRecord[] newArray(int size) {
			return new StressResultRecord[size];
		}
	};
}
