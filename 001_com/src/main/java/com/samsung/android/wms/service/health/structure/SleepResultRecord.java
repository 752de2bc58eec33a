/*
 * Parcelable summary of one sleep-tracking session: start and end times, an efficiency value, an
 * initial index and a length. It can be built from explicit values, from a DataDecomposer reading
 * a binary message, or from a Parcel. writeToParcel and readFromParcel share one field order,
 * while the decomposer path has its own order and scaling.
 */
package com.samsung.android.wms.service.health.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.wms.service.communication.protocol.DataDecomposer;

public class SleepResultRecord implements Parcelable {
	private long mStartTime;
	private long mEndTime;
	private double mEfficiency;
	private int mInitIndex;
	private int mLength;

	public int getInitIndex() {
		return mInitIndex;
	}

	public int getLength() {
		return mLength;
	}

	public void setInitIndex(int initIndex) {
		this.mInitIndex = initIndex;
	}

	public void setLength(int mlength) {
		this.mLength = mlength;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public double getEfficiency() {
		return mEfficiency;
	}

	public void setStartTime(long startTime) {
		this.mStartTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.mEndTime = endTime;
	}

	public void setEfficiency(double efficiency) {
		this.mEfficiency = efficiency;
	}

	public SleepResultRecord() {
		mStartTime = 0;
		mEndTime = 0;
		mEfficiency = 0;
		mInitIndex = 0;
		mLength = 0;
	}

	@Override
	public String toString() {
		return "SleepResultRecord::: StartTime : " + mStartTime + " EndTime : "
				+ mEndTime + " Efficiency : " + mEfficiency + " InitIndex : "
				+ mInitIndex + " Length : " + mLength;
	}

	/**
	 * @param decomposer
	 *            : byte data to convert SleepResultRecord data
	 **/
	public SleepResultRecord(DataDecomposer decomposer) {
		// Five values are read back to back in a fixed order, so this sequence must match the
		// sender's layout. Start and end are multiplied by a long literal, which makes the product
		// a long: 1,500,000,000 becomes 1,500,000,000,000 instead of wrapping as 32-bit arithmetic
		// would.
		mStartTime = decomposer.readInt() * 1000L;
		mEndTime = decomposer.readInt() * 1000L;
		// Efficiency is read as an integer and widened to double, so records built this way carry
		// whole-number efficiencies only; for example, 87 becomes 87.0.
		mEfficiency = decomposer.readInt();
		mInitIndex = decomposer.readInt();
		mLength = decomposer.readInt();
	}

	/**
	 * @param startTime
	 *            : Start time to sleep tracking
	 * @param endTime
	 *            : End time to finish sleep tracking
	 * @param efficiency
	 *            : sleep Efficiency during from start to end time
	 * @param initIndex
	 *            : sleep Initial index
	 * @param length
	 *            : sleep length
	 */
	public SleepResultRecord(long startTime, long endTime, double efficiency,
			int initIndex, int length) {
		mStartTime = startTime;
		mEndTime = endTime;
		mEfficiency = efficiency;
		mInitIndex = initIndex;
		mLength = length;
	}

	/**
	 * @param in
	 *            : parcel
	 */
	SleepResultRecord(Parcel in) {
		// Package-private, so code outside the package reaches it through CREATOR.
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The order long, long, double, int, int must match readFromParcel. Unlike the decomposer
		// path, the times are written as already-scaled longs and are not multiplied again on
		// reading.
		dest.writeLong(mStartTime);
		dest.writeLong(mEndTime);
		dest.writeDouble(mEfficiency);
		dest.writeInt(mInitIndex);
		dest.writeInt(mLength);
	}

	private void readFromParcel(Parcel in) {

		mStartTime = in.readLong();
		mEndTime = in.readLong();
		mEfficiency = in.readDouble();
		mInitIndex = in.readInt();
		mLength = in.readInt();
	}

	/**
	 * CREATOR lets Android unmarshal records through the package-private Parcel constructor.
	 */
	public static final Parcelable.Creator<SleepResultRecord> CREATOR = new Parcelable.Creator<SleepResultRecord>() {
		public SleepResultRecord createFromParcel(Parcel parcel) {
			return new SleepResultRecord(parcel);
		}

		public SleepResultRecord[] newArray(int size) {
			return new SleepResultRecord[size];
		}
	};
}
