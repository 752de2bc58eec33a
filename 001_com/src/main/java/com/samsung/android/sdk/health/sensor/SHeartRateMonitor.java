/*
 * Holds one heart-rate reading: its time, event time and interval, the SNR value with its SNRUnit,
 * and an optional array of raw samples. writeToParcel writes the scalars, then the raw samples as
 * a parcelable array, then the extra Bundle. readFromParcel reads them back in that order with the
 * SHeartRateRawData class loader. toString prints only the scalar fields, not the samples.
 */
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SHeartRateMonitor extends Health implements Parcelable {
	public long time = Health.NOT_ASSIGNED_LONG;
	public int heartRate = Health.NOT_ASSIGNED_INT;
	public long eventTime = Health.NOT_ASSIGNED_LONG;
	public long interval = Health.NOT_ASSIGNED_LONG;
	public float SNR = Health.NOT_ASSIGNED_FLOAT;
	public int SNRUnit = Health.NOT_ASSIGNED_INT;

	public SHeartRateRawData heartRateRawData[] = null;

	public SHeartRateMonitor() {};

	public SHeartRateMonitor(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(time);
		dest.writeInt(heartRate);
		dest.writeLong(eventTime);
		dest.writeLong(interval);
		dest.writeFloat(SNR);
		dest.writeInt(SNRUnit);

		// raw samples are written as copies holding only time and rate
		if(heartRateRawData != null) {
			// Every element of heartRateRawData must be non-null, since its fields are read to
			// build the copy.
			SHeartRateRawData temp[] = new SHeartRateRawData[heartRateRawData.length];
			for(int i = 0 ; i < heartRateRawData.length ; i++) {
				temp[i] = new SHeartRateRawData();
				temp[i].samplingTime = heartRateRawData[i].samplingTime;
				temp[i].heartRate = heartRateRawData[i].heartRate;
			}
			dest.writeParcelableArray(temp, flags);
		} else {
			// A null array is written as a null marker, which readFromParcel turns back into a
			// null field.
			dest.writeParcelableArray(null, flags);
		}

		dest.writeBundle(extra);
	}

	public static final Parcelable.Creator<SHeartRateMonitor> CREATOR
	= new Parcelable.Creator<SHeartRateMonitor>() {
		public SHeartRateMonitor createFromParcel(Parcel in) {
			return new SHeartRateMonitor(in);
		}

		public SHeartRateMonitor[] newArray(int size) {
			return new SHeartRateMonitor[size];
		}
	};

	private void readFromParcel(Parcel in) {
		time = in.readLong();
		heartRate = in.readInt();
		eventTime = in.readLong();
		interval = in.readLong();
		SNR = in.readFloat();
		SNRUnit = in.readInt();

		// The returned array's runtime type is Parcelable[], so the elements are cast one by one
		// into a new SHeartRateRawData[].
		Parcelable temp[] = in.readParcelableArray(SHeartRateRawData.class.getClassLoader());
		if(temp != null) {
			SHeartRateRawData tmp[] = new SHeartRateRawData[temp.length];
			for(int i = 0 ; i < temp.length ; i++) {
				tmp[i] = (SHeartRateRawData)temp[i];
			}
			heartRateRawData = tmp;
		} else {
			heartRateRawData = null;
		}
		extra = in.readBundle();
	}

	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();
		res.append("[HeartRateMonitor] ");
		res.append("time =" + time+ ", "
		+ Health.TimeChange.changeTimeToString(time)
		+ ", heartRate =" + heartRate
		+ ", eventTime =" + eventTime
		+ ", interval =" + interval
		+ ", SNR =" + SNR
		+ ", SNRUnit =" + SNRUnit
		);
		return res.toString();
	}

}
