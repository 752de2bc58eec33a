/*
 * Holds one raw heart-rate sample, a sampling time and a rate, and passes it through a Parcel as a
 * long, an int, then the extra Bundle. SHeartRateMonitor builds and reads arrays of these.
 */
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SHeartRateRawData  extends Health implements Parcelable {
	public long		samplingTime = Health.NOT_ASSIGNED_LONG;
	public int		heartRate = Health.NOT_ASSIGNED_INT;

	public SHeartRateRawData() {};

	public SHeartRateRawData(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(samplingTime);
		dest.writeInt(heartRate);
		// The Bundle is written even when it is null, so readFromParcel always finds three values
		// to read in the same order.
		dest.writeBundle(extra);
	}

	public static final Parcelable.Creator<SHeartRateRawData> CREATOR
	= new Parcelable.Creator<SHeartRateRawData>() {
		public SHeartRateRawData createFromParcel(Parcel in) {
			return new SHeartRateRawData(in);
		}

		public SHeartRateRawData[] newArray(int size) {
			return new SHeartRateRawData[size];
		}
	};

	private void readFromParcel(Parcel in) {
		samplingTime = in.readLong();
		heartRate = in.readInt();
		extra = in.readBundle();
	}

	public String toString() {
		return "[HeartRateMonitor HeartRateRawData] samplingTime : " + samplingTime
		+ ", heartRate: " + heartRate;
	}


}
