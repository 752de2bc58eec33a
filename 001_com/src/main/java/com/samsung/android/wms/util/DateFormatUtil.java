/*
 * Formats times and dates for display. Time overloads all end in formatTime(TimeZone, Date,
 * String), which uses Locale.ENGLISH and one of the h:mm or H:mm patterns. Day-month order comes
 * from getTextDateFormatOrders: on API 18+ it is read from the locale's best date pattern, and
 * below that it comes from the system date setting, with getDateFormatOrder reducing either to
 * "dMy", "Mdy" or another string. formatDate builds a locale pattern holding a quoted '%d', lets
 * SimpleDateFormat fill in the rest, then puts in the day number with String.format.
 */
package com.samsung.android.wms.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import com.samsung.android.wms.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormatUtil {

	private static final String TAG = DateFormatUtil.class.getSimpleName();

	/**
	 * Compared against the Settings.System.DATE_FORMAT value, so these two strings must match that
	 * setting's text exactly.
	 */
	private static final String SYSTEM_DATE_FORMAT_DDMMYYYY = "dd-MM-yyyy";
	private static final String SYSTEM_DATE_FORMAT_MMDDYYYY = "MM-dd-yyyy";

	public static final String TIME_PATTERN_12_AMPM = "h:mm aa";
	public static final String TIME_PATTERN_12 = "h:mm";
	public static final String TIME_PATTERN_24 = "H:mm";
	
	/**
	 * Compared with Locale.getLanguage(), which returns the bare language code.
	 */
	private static final String NORWEGIAN = "nb";
	
    /**
	 * Constant to identify Day of Week in Date Format such as Tuesday Jan 3
	 */
	public static final int FORMAT_DAY_OF_WEEK = 0x01;

	/**
	 * Constructor to prevent instantiation.
	 */
	private DateFormatUtil() {
		// Nothing to do..
	}

	/**
	 * Inner-class which creates constant values of date patterns.
	 */
	public static final class DateFormatOrders {
		
		/**
		 * Returned by getNumberDateFormatOrders and getTextDateFormatOrders; YYYYMMDD also covers
		 * every order that is not recognized.
		 */
		public static final int DDMMYYYY = 0;
		public static final int MMDDYYYY = 1;
		public static final int YYYYMMDD = 2;
		
		/**
		 * The same three-char strings that getDateFormatOrder produces. Below API 18
		 * getBestTimePatternForAPI17 returns one of these as the pattern, and parsing it gives the
		 * string back unchanged.
		 */
		private static final String PATTERN_DDMMYYYY = "dMy";
		private static final String PATTERN_MMDDYYYY = "Mdy";
		private static final String PATTERN_YYYYMMDD = "yMd";

		private DateFormatOrders() {
			// Nothing to do..
		}
	}

	/**
	 * The 24-hour choice follows the device setting read through this context.
	 */
	public static String formatTime(Context context, long timemillis, boolean useDateFormat) {
		final boolean is24Hour = DateFormat.is24HourFormat(context);
		return formatTime(new Date(timemillis), is24Hour, useDateFormat);
	}

	public static String formatTime(Context context, Calendar calendar, boolean useDateFormat) {
		final boolean is24Hour = DateFormat.is24HourFormat(context);
		return formatTime(calendar.getTimeZone(), calendar.getTime(), is24Hour, useDateFormat);
	}
	
	public static String formatTime(Date date, boolean is24HourFormat) {
		return formatTime(TimeZone.getDefault(), date, is24HourFormat);
	}

	public static String formatTime(Date date, boolean is24HourFormat, boolean useDateFormat) {
		
		return formatTime(TimeZone.getDefault(), date, is24HourFormat, useDateFormat);
	}

	public static String formatTime(TimeZone tz, Date date, boolean is24HourFormat) {
		return formatTime(tz, date, is24HourFormat, false);
	}
	
	/**
	 * In 24-hour mode the pattern is H:mm. Otherwise it is h:mm, with the AM/PM marker added only
	 * when useDateFormat is set. Example: 14:05 gives "14:05", "2:05", or "2:05 PM" in an English
	 * default locale.
	 */
	public static String formatTime(TimeZone tz, Date date, boolean is24HourFormat, boolean useDateFormat) {
		String ret = "";
		if (is24HourFormat) {
			ret = formatTime(tz, date, TIME_PATTERN_24);
		} else {
			if (useDateFormat) {
				// The marker uses the default locale, while the digits use Locale.ENGLISH in
				// formatTime(TimeZone, Date, String), so the AM/PM text is localized and the
				// numbers are not.
				SimpleDateFormat ampmDateFormat = new SimpleDateFormat(" aa", Locale.getDefault());
				ampmDateFormat.setTimeZone(tz);
				ret = formatTime(tz, date, TIME_PATTERN_12) + ampmDateFormat.format(date);
			} else {
				ret = formatTime(tz, date, TIME_PATTERN_12);
			}
		}
		return ret;
	}

	public static final String formatTime(Date date, String format) {
		return formatTime(TimeZone.getDefault(), date, format);
	}

	/**
	 * A new SimpleDateFormat is built on every call, and Locale.ENGLISH keeps the output in ASCII
	 * digits whatever the device locale is.
	 */
	public static final String formatTime(TimeZone tz, Date date, String format) {
		SimpleDateFormat simpleFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		simpleFormat.setTimeZone(tz);
		return simpleFormat.format(date);
	}

	public static String formatTime(Calendar calendar, boolean is24HourFormat) {
		return formatTime(calendar.getTimeZone(), calendar.getTime(), is24HourFormat);
	}

	/*
	 * Returns the string resource localized for the given locale.
	 */
	@SuppressLint("NewApi")
	private static String getString(Context context, Locale locale, int resId) {
		// For the default locale the context's own resources already resolve in that locale. For
		// any other locale, a copy of the configuration is given that locale, so the app's own
		// configuration is left unchanged.
		if (Locale.getDefault().equals(locale)) {
			return context.getString(resId);
		} else {
			Configuration config = new Configuration(context.getResources().getConfiguration());
			config.setLocale(locale);

			Context localizedContext = context.createConfigurationContext(config);

			return localizedContext.getString(resId);
		}
	}
	
	/**
	 * Format date string using <b>MM-dd</b>(eg: 06-30) or <b>dd-MM</b>(eg: 30-06)
	 * 
	 * @param context - context
	 * @param sep - separator(eg: '-')
	 * @param tz
	 * @param date
	 * @return
	 */
	public static String formatMonthDay(Context context, String sep, TimeZone tz, Date date) {
		String pattern;
		// Only DDMMYYYY puts the day first; MMDDYYYY and YYYYMMDD both give month first. Example:
		// June 30 with sep "/" gives "30/06" or "06/30".
		int dateOrder = getTextDateFormatOrders(context);
		
		if (DateFormatOrders.DDMMYYYY == dateOrder) {
			pattern = "dd" + sep + "MM";
		} else {
			pattern = "MM" + sep + "dd";
		}
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
		simpleDateFormat.setTimeZone(tz);
		return simpleDateFormat.format(date);
	}
	
	/**
	 * Format date string using <b>MM-dd</b>(eg: 06-30) or <b>dd-MM</b>(eg: 30-06)
	 * 
	 * @param context - context
	 * @param sep - separator(eg: '-')
	 * @param cal
	 * @return
	 */
	public static String formatMonthDay(Context context, String sep, Calendar cal) {
		return formatMonthDay(context, sep, cal.getTimeZone(), cal.getTime());
	}
	
	/**
	 * Format date string using <b>MM-dd</b>(eg: 06-30) or <b>dd-MM</b>(eg: 30-06)
	 * 
	 * @param context - context
	 * @param sep - separator(eg: '-')
	 * @param date
	 * @return
	 */
	public static String formatMonthDay(Context context, String sep, Date date) {
		return formatMonthDay(context, sep, TimeZone.getDefault(), date);
	}

	/**
	 * Get numeric date format order from the system date format setting.
	 * 
	 * @param context - Context
	 * @return DateFormatOrders
	 */
	public static int getNumberDateFormatOrders(Context context) {
		// Any value other than the two known strings, including null when the setting is unset,
		// maps to YYYYMMDD.
		String dateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
		if (SYSTEM_DATE_FORMAT_DDMMYYYY.equals(dateFormat)) {
			return DateFormatOrders.DDMMYYYY;
		} else if (SYSTEM_DATE_FORMAT_MMDDYYYY.equals(dateFormat)) {
			return DateFormatOrders.MMDDYYYY;
		} else {
			return DateFormatOrders.YYYYMMDD;
		}
	}

	/**
	 * Get text date format order using current locale.
	 * 
	 * @param context
	 * @return DateFormatOrders
	 */
	public static int getTextDateFormatOrders(Context context) {
		return getTextDateFormatOrders(context, Locale.getDefault());
	}

	/**
	 * Get text date format order using the given locale.
	 * 
	 * @param context
	 * @param locale
	 * @return DateFormatOrders
	 */
	public static int getTextDateFormatOrders(Context context, Locale locale) {
		String pattern;
		
		// The skeleton asks for the locale's preferred order of day, month and year. For example,
		// a result such as "dd MMM yyyy" reduces to "dMy".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			pattern = DateFormat.getBestDateTimePattern(locale, "MMMddyyyy");
		} else {
			pattern = getBestTimePatternForAPI17(context, locale);
		}
		
		char[] order = getDateFormatOrder(pattern);
		String orderString = new String(order);
		Log.i(TAG, "best date pattern " + pattern + ", date order - " + orderString);
		
		// An order string with fewer than three fields found still holds '\0' chars, so it matches
		// neither literal and gives YYYYMMDD.
		return "dMy".equals(orderString) ? DateFormatOrders.DDMMYYYY : "Mdy".equals(orderString) ? DateFormatOrders.MMDDYYYY
				: DateFormatOrders.YYYYMMDD;
	}
	
	private static String getBestTimePatternForAPI17(Context context, Locale locale) {
		String ret;
		String lang = locale.getLanguage();
		
		// Korean, Japanese and Chinese are always year-first. For other languages, only the system
		// setting "dd-MM-yyyy" gives day-first, and anything else, including null, gives
		// month-first.
		if (lang.equals(Locale.KOREA.getLanguage()) ||
			lang.equals(Locale.JAPAN.getLanguage()) ||
			lang.equals(Locale.CHINA.getLanguage())) {
		    ret = DateFormatOrders.PATTERN_YYYYMMDD;
		    
		} else {
	        String dateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
	        if (SYSTEM_DATE_FORMAT_DDMMYYYY.equals(dateFormat)) {
	            ret = DateFormatOrders.PATTERN_DDMMYYYY;
	        } else{
	        	ret = DateFormatOrders.PATTERN_MMDDYYYY; 
	        }
		}
		
		return ret;
	}
	/**
	 * Builds a SimpleDateFormat pattern in which the day is a quoted '%d' literal, which
	 * formatDate later fills with String.format. The language branch follows the locale argument,
	 * while order and the German check use the default locale.
	 */
	private static String getTextDatePattern(Context context, Locale locale, int flags) {
		
		boolean includeDayOfWeek = (flags & FORMAT_DAY_OF_WEEK) == FORMAT_DAY_OF_WEEK ? true : false;
		int order = getTextDateFormatOrders(context);
		String lang = locale.getLanguage();
		StringBuilder builder = new StringBuilder();
		
		if (lang.equals(Locale.KOREA.getLanguage()) || lang.equals(Locale.JAPAN.getLanguage())) {
			// The clock_day text is taken from the target locale's resources, not the default
			// ones.
			String day = getString(context, locale, R.string.clock_day);
			
			if (order == DateFormatOrders.DDMMYYYY) {
				builder.append("'%d'").append(day).append(" MMMM");
			} else {
				builder.append("MMMM").append(" '%d'").append(day);
			}
			
			if (includeDayOfWeek) {
			    builder.append(" (EEE)");
			}
		} else if (lang.equals(Locale.CHINA.getLanguage())) {
			String day = getString(context, locale, R.string.clock_day);
			
			if (order == DateFormatOrders.DDMMYYYY) {
				builder.append("'%d'").append(day).append(" MMMM");
			} else {
				builder.append("MMMM").append(" '%d'").append(day);
			}
			if (includeDayOfWeek) {
				builder.append(", EEE");
			}
		} else if (lang.equals(NORWEGIAN)) {
			
			if (includeDayOfWeek) {
				builder.append("E ");
			}
			
			if (order == DateFormatOrders.DDMMYYYY) {
				builder.append("'%d'. MMM");
			} else {
				builder.append("MMM '%d'.");
			}
		} else {
			
			if (includeDayOfWeek) {
				builder.append("E, ");
			}
			
			// This test uses the default locale's language, not the locale argument, to choose the
			// dotted day form.
			if (Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())) {
				if (order == DateFormatOrders.DDMMYYYY) {
					builder.append("'%d'. MMM");
				} else {
					builder.append("MMM '%d'.");
				}
			} else {
				if (order == DateFormatOrders.DDMMYYYY) {
					builder.append("'%d' MMM");
				} else {
					builder.append("MMM '%d'");
				}
			}
		}
		
		String pattern = builder.toString();
		
		Log.d(TAG, String.format("Locale : %s, Language : %s, Pattern : %s", locale, lang, pattern));
		return pattern;
	}

    /**
     * Scans a SimpleDateFormat-style pattern and records the first d, the first M or L (stored as
     * M) and the first y, so at most three slots are ever written. G is ignored, quoted text is
     * skipped, and any other letter or an unclosed quote throws IllegalArgumentException. Example:
     * "d MMM y" gives "dMy".
     */
    private static char[] getDateFormatOrder(String pattern) {
        
        char[] ret = new char[3];
        
        int i = 0;
        boolean isFoundYear = false;
        boolean isFoundMonth = false;
        boolean isFoundDay = false;
        
        for (int n = 0; n < pattern.length(); n++) {
            char c = pattern.charAt(n);

            if (c == 'd' || c == 'L' || c == 'M' || c == 'y') {
                if (c == 'd' && !isFoundDay) {
                    ret[i++] = 'd';
                    isFoundDay = true;
                } else if ((c == 'L' || c == 'M') && !isFoundMonth) {
                    ret[i++] = 'M';
                    isFoundMonth = true;
                } else if (c == 'y' && !isFoundYear) {
                    ret[i++] = 'y';
                    isFoundYear = true;
                }
            } else if (c == 'G') {
                //skip
            } else if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
                if (c == '\'') {
                    // Two quotes in a row stand for a literal quote and are both skipped.
                    if (n < pattern.length() - 1 && pattern.charAt(n + 1) == '\'') {
                        n++;
                    } else {
                        n = pattern.indexOf(39, n + 1);
                        if (n == -1) {
                            throw new IllegalArgumentException("Bad quoting in " + pattern);
                        }
                        ++n;
                    }
                }
            } else {
                throw new IllegalArgumentException("Bad pattern character '" 
                        + c + "' in " + pattern);
            }
        }
        
        return ret;
    }

	/**
	 * Formats string date by given parameters.
	 * 
	 * @param context - Context
	 * @param locale - Locale
	 * @param cal - Calendar
	 * @param flags - FORMAT_DAY_OF_WEEK
	 * @see #FORMAT_DAY_OF_WEEK
	 * @return SimpleDateFormat based formatted date string. for example, "Oct 26 (Mon)"
	 */
	public static String formatDate(Context context, Locale locale, Calendar cal, int flags) {
		// SimpleDateFormat in the given locale formats everything except the quoted '%d', which it
		// leaves as literal "%d". String.format then puts in the day of month. Example: "E, MMM
		// '%d'" gives "Mon, Oct %d" and then "Mon, Oct 26".
		return String.format(Locale.ENGLISH, new SimpleDateFormat(getTextDatePattern(context, locale, flags), locale).format(cal.getTime()), cal.get(Calendar.DATE));
	}
	
	/**
	 * Formats string date by given parameters, including the day of week.
	 * 
	 * @param context - Context
	 * @param locale - Locale
	 * @param cal - Calendar
	 * @see #FORMAT_DAY_OF_WEEK
	 * @return SimpleDateFormat based formatted date string
	 */
	public static String formatDate(Context context, Locale locale, Calendar cal) {
		// The same as the four-argument formatDate with FORMAT_DAY_OF_WEEK forced on.
		return String.format(Locale.ENGLISH, new SimpleDateFormat(getTextDatePattern(context, locale, FORMAT_DAY_OF_WEEK), locale).format(cal.getTime()), cal.get(Calendar.DATE));
	}
}
