/*
 * Static helpers that compare two instants either as whole 24-hour spans or as calendar days. The
 * long-based overloads build Calendars in a given zone and pass them to the Calendar-based
 * overloads, which take day boundaries from Calendar fields. The three-argument areSameDay and
 * areInOneDay change the time zone of the calendars passed in, so callers see those objects
 * altered afterwards.
 */
package com.samsung.android.wms.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtil {
    @SuppressWarnings("unused")
    private static final String TAG = DateUtil.class.getSimpleName();
    public static final int SEC_IN_MILLS = 1000;
    public static final int MIN_IN_MILLIS = 60000;
    public static final int HOUR_IN_MILLIS = 3600000;
    /**
     * Computed in int arithmetic as 86,400,000, which fits in an int, and then widened to long.
     */
    public static final long DAY_IN_MILLS = 24 * 60 * MIN_IN_MILLIS;

    /**
     * Counts whole 24-hour spans, ignoring order and midnight: times 36 hours apart give 1, and
     * times 23 hours apart give 0 even across midnight.
     */
    public static int diffInDay(long oneTimeInMills, long otherTimeInMills) {
        long diff = Math.abs(oneTimeInMills - otherTimeInMills);
        return (int) (diff / DateUtil.DAY_IN_MILLS);
    }

    public static int diffInDay(Calendar oneCalendar, Calendar otherCalendar) {
        long oneTime = oneCalendar.getTimeInMillis();
        long otherTime = otherCalendar.getTimeInMillis();
        return diffInDay(oneTime, otherTime);
    }

    public static boolean areSameDay(long oneTimeInMills, long otherTimeInMills, TimeZone timezone) {
        Calendar oneCalendar = Calendar.getInstance(timezone);
        oneCalendar.setTimeInMillis(oneTimeInMills);

        Calendar otherCalendar = Calendar.getInstance(timezone);
        otherCalendar.setTimeInMillis(otherTimeInMills);

        return areSameDay(oneCalendar, otherCalendar);
    }

    /**
     * Each calendar is read in its own zone, so for the same instants the result can differ from
     * the three-argument overload.
     */
    public static boolean areSameDay(Calendar oneCalendar, Calendar otherCalendar) {
        return oneCalendar.get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR)
                && oneCalendar.get(Calendar.DAY_OF_YEAR) == otherCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Overwrites both calendars' zones before reading any fields, so both instants are judged in
     * the one zone.
     */
    public static boolean areSameDay(Calendar oneCalendar, Calendar otherCalendar, TimeZone timezone) {
        oneCalendar.setTimeZone(timezone);
        otherCalendar.setTimeZone(timezone);

        return oneCalendar.get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR)
                && oneCalendar.get(Calendar.DAY_OF_YEAR) == otherCalendar.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean areInOneDay(long oneTimeInMills, long otherTimeInMills, TimeZone timeZone) {
        Calendar oneCalendar = Calendar.getInstance(timeZone);
        oneCalendar.setTimeInMillis(oneTimeInMills);

        Calendar otherCalendar = Calendar.getInstance(timeZone);
        otherCalendar.setTimeInMillis(otherTimeInMills);

        return areInOneDay(oneCalendar, otherCalendar);
    }

    /**
     * True when the later instant is no later than the midnight that ends the earlier instant's
     * day, in the earlier calendar's zone.
     */
    public static boolean areInOneDay(Calendar oneCalendar, Calendar otherCalendar) {
        boolean areInOneDay = true;

        // Swaps the arguments so that the else branch can treat oneCalendar as the earlier
        // instant.
        if (oneCalendar.getTimeInMillis() > otherCalendar.getTimeInMillis()) {
            areInOneDay = areInOneDay(otherCalendar, oneCalendar);
        } else {
            otherCalendar.setTimeZone(oneCalendar.getTimeZone());

            int year = oneCalendar.get(Calendar.YEAR);
            int month = oneCalendar.get(Calendar.MONTH);
            int day = oneCalendar.get(Calendar.DATE);

            // nextDay is built in oneCalendar's time zone. Example: earlier at
            // 10:00 on the 5th gives nextDay at 00:00 on the 6th.
            Calendar nextDay = new GregorianCalendar(oneCalendar.getTimeZone());
            // clear() zeroes the time fields, so set(year, month, day) lands at 00:00 of that day.
            nextDay.clear();
            nextDay.set(year, month, day);
            nextDay.add(Calendar.DATE, 1);

            // The comparison is strict, so a later time of exactly 00:00 on the next day still
            // returns true.
            if (otherCalendar.getTimeInMillis() > nextDay.getTimeInMillis()) {
                areInOneDay = false;
            }
        }

        return areInOneDay;
    }
}
