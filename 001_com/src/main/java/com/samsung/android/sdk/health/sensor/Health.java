/*
 * Base class for the sensor data classes. Each NOT_ASSIGNED constant marks a field as unset by
 * holding the largest value of its type, and extra carries an optional Bundle.
 */
package com.samsung.android.sdk.health.sensor;

import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Health {
	public static final char NOT_ASSIGNED_CHAR = (char)0xFFFF;
	public static final int NOT_ASSIGNED_INT = Integer.MAX_VALUE;
	public static final long NOT_ASSIGNED_LONG = Long.MAX_VALUE;
	public static final float NOT_ASSIGNED_FLOAT = Float.MAX_VALUE;
	public static final double NOT_ASSIGNED_DOUBLE = Double.MAX_VALUE;
	public static final String VERSION_1_0 = "VERSION 1.0";

	// add for the device specific data.
	public Bundle extra = null;

	public static class TimeChange {
		private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss a");

		/**
		 * Synchronized because the shared SimpleDateFormat is not thread-safe. The result is the
		 * date in the default time zone, wrapped in square brackets.
		 */
		public static synchronized String changeTimeToString(long lTime)
		{
			return  "[" + format.format(new Date(lTime)) + "]";
		}

	}

}
