/*
 * Finds the daylight-saving transition before or after an instant by reading the private
 * mTransitions array of the TimeZone through reflection. Both lookups scan that array for the
 * first entry later than the instant in seconds. A zone without daylight time or without that
 * field, or an instant past the last entry, returns the input unchanged.
 */
package com.samsung.android.wms.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.TimeZone;

/**
 * 
 * Returns information about TimeZone.
 * 
 */
public final class TimeZoneUtil {

	private static final String TAG = TimeZoneUtil.class.getSimpleName();

	private TimeZoneUtil() {
	}

	/**
	 * Returns null when the zone has no daylight time or the field cannot be read. The callers
	 * treat the entries as seconds.
	 */
	private static int[] getTransitions(TimeZone timeZone) {
		if (!timeZone.useDaylightTime()) {
			return null;
		}
		int[] transtions = null;
		try {
			Class<?> clazz = timeZone.getClass();
			Field transitionsField = clazz.getDeclaredField("mTransitions");
			transitionsField.setAccessible(true);
			transtions = (int[])transitionsField.get(timeZone);
		} catch (NoSuchFieldException e) {
			Log.w(TAG, e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, e.getMessage(), e);
		} catch (IllegalAccessException e) {			
			Log.w(TAG, e.getMessage(), e);
		}
		return transtions;
	}

	public static long prevTransition(TimeZone timeZone,
			long timeInMillis) {
		int[] transitions = getTransitions(timeZone);
		if (transitions != null) {
			int time = (int) (timeInMillis / 1000L);
			int size = transitions.length;
			for (int i = 0; i < size; i++) {
				// For example, with transitions {100, 200} and 150000 ms (150 s), index 1 is the
				// first later entry, so the result is 100000 ms. An instant before the first entry
				// gives 0.
				if (time < transitions[i]) {
					if (i == 0) {
						timeInMillis = 0L;
					} else {
						timeInMillis = transitions[i - 1] * 1000L;
					}
					break;
				}
			}
		}
		return timeInMillis;
	}

	public static long prevTransition(String timeZoneID,
			long timeInMillis) {
		return prevTransition(TimeZone.getTimeZone(timeZoneID), timeInMillis);
	}

	public static long nextTransition(TimeZone timeZone,
			long timeInMillis) {
		int[] transitions = getTransitions(timeZone);
		if (transitions != null) {
			int time = (int) (timeInMillis / 1000L);
			int size = transitions.length;
			for (int i = 0; i < size; i++) {
				if (time < transitions[i]) {
					// With the same transitions and 150 s, the result is 200000 ms. An instant
					// exactly on a transition moves on to the next one, because the test is
					// strictly less than.
					timeInMillis = transitions[i] * 1000L;
					break;
				}
			}
		}
		return timeInMillis;
	}

	public static long nextTransition(String timeZoneID,
			long timeInMillis) {
		return nextTransition(TimeZone.getTimeZone(timeZoneID), timeInMillis);
	}

}
