/*
 * Holds one coaching state record whose fields all start unset, and passes it between processes as
 * a Parcel. writeToParcel and readFromParcel must keep the same order and types field by field:
 * the two chars go as one two-element char array, then the longs and ints in declaration order,
 * then the extra Bundle. The CREATOR rebuilds an instance through the Parcel constructor, and
 * toString formats the fields for logs.
 */
package com.samsung.android.sdk.health.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SCoaching extends Health implements Parcelable {
	public char ac = Health.NOT_ASSIGNED_CHAR;
	public char maxHeartRate = Health.NOT_ASSIGNED_CHAR;
	public long maxMET = Health.NOT_ASSIGNED_LONG;
	public int recourceRecovery = Health.NOT_ASSIGNED_INT;
	public long startDate = Health.NOT_ASSIGNED_LONG;
	public int trainingLevel = Health.NOT_ASSIGNED_INT;
	public long lastTrainingLevelUpdate = Health.NOT_ASSIGNED_LONG;
	public int previousTrainingLevel = Health.NOT_ASSIGNED_INT;
	public int previousToPreviousTrainingLevel = Health.NOT_ASSIGNED_INT;
	public int latestFeedbackPhraseNumber = Health.NOT_ASSIGNED_INT;
	public long latestExerciseTime = Health.NOT_ASSIGNED_LONG;

	public SCoaching() { };

	public SCoaching(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// ac and maxHeartRate travel together as one array of length two, so readFromParcel must
		// read them back into an array of that same length.
		char[] temp = new char[2];
		temp[0] = ac;
		temp[1] = maxHeartRate;
		dest.writeCharArray(temp);
		dest.writeLong(maxMET);
		dest.writeInt(recourceRecovery);
		dest.writeLong(startDate);
		dest.writeInt(trainingLevel);
		dest.writeLong(lastTrainingLevelUpdate);
		dest.writeInt(previousTrainingLevel);
		dest.writeInt(previousToPreviousTrainingLevel);
		dest.writeInt(latestFeedbackPhraseNumber);
		dest.writeLong(latestExerciseTime);
		// extra is written last. A null Bundle is allowed and reads back as null.
		dest.writeBundle(extra);
	}

	public static final Parcelable.Creator<SCoaching> CREATOR
	= new Parcelable.Creator<SCoaching>() {
		public SCoaching createFromParcel(Parcel in) {
			return new SCoaching(in);
		}

		public SCoaching[] newArray(int size) {
			return new SCoaching[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();
		res.append("[COACHING VAR]\n");
		// The chars are cast to byte, so only their low 8 bits print, as a signed number; the
		// unset value 0xFFFF prints as -1. Timestamps are followed by their bracketed date from
		// TimeChange.
		res.append(" ac =" + (byte)ac +
				", maxHeartRate = " + (byte)maxHeartRate+
				", maxMET =" + maxMET+
				", recourceRecovery = " + recourceRecovery+
				", startDate =" + startDate +
				", trainingLevel = " + trainingLevel +
				", startDate =" + startDate + Health.TimeChange.changeTimeToString(startDate)+
				", lastTrainingLevelUpdate = " + lastTrainingLevelUpdate +
				", previousTrainingLevel =" + previousTrainingLevel +
				", previousToPreviousTrainingLevel = " + previousToPreviousTrainingLevel +
				", latestFeedbackPhraseNumber =" + latestFeedbackPhraseNumber +
				", latestExerciseTime =" + latestExerciseTime + Health.TimeChange.changeTimeToString(latestExerciseTime)

				);
		return res.toString();
	}

	private void readFromParcel(Parcel in) {
		char[] temp = new char[2];
		in.readCharArray(temp);
		ac = temp[0];
		maxHeartRate = temp[1];
		maxMET = in.readLong();
		recourceRecovery = in.readInt();
		startDate = in.readLong();
		trainingLevel = in.readInt();
		lastTrainingLevelUpdate = in.readLong();
		previousTrainingLevel = in.readInt();
		previousToPreviousTrainingLevel = in.readInt();
		latestFeedbackPhraseNumber = in.readInt();
		latestExerciseTime = in.readLong();
		extra = in.readBundle();
	}
}
