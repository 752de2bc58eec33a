/*
 * Converts weather condition codes from several weather providers into one shared icon number, and
 * decides whether the current time is between sunrise and sunset. getWeatherIcon chooses a mapper
 * from the provider type string. Most mappers are plain switch tables. The Sina path instead
 * returns the row of iconGroups_Main that holds the code, and the WeatherNews path first finds the
 * row of iconGroups_Main_Weather and then switches on that row. checkIsDayOrNight parses sunrise
 * and sunset strings through getHourAndMin, filling in defaults and clamping the hours. The only
 * shared state is the two static tables, which the code here only reads.
 */
package com.samsung.android.wms.external;

import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class WeatherUtil {
	private static final String TAG = WeatherUtil.class.getSimpleName();
	/**
	 * Row index is the result of convertIconArray, as the row comments show. The search stops at
	 * the first match, so a code listed more than once resolves to the first row that holds it.
	 * For example, 308 is in row 3, and 430 is alone in row 8.
	 */
	private static int[][] iconGroups_Main_Weather = {

	/* 0 */{ 100, 123, 124, 130, 131, 500, 600 },

	/* 1 */{ 101, 132, 110, 111, 201, 223, 210, 211, 552, 562, 572, 582 },

	/* 2 */{ 200, 209, 231 },

	/* 3 */{ 300, 304, 306, 308, 328, 329, 350, 850, 873, 883, 853, 863 },

	/* 4 */{ 102, 103, 106, 107, 108, 120, 121, 140, 112, 113, 114, 118, 119,
			122, 125, 126, 127, 128, 129, 202, 203, 206, 207, 208, 220, 221,
			240, 212, 213, 214, 218, 219, 222, 224, 225, 226, 227, 301, 311,
			316, 320, 323, 324, 325,
			302, 313, 317, 321, 553, 558, 563, 568, 573, 583,
			851, 855, 861, 865, 871, 881 },

	/* 5 */{ 340, 400, 405, 406, 407, 425, 426, 427, 450, 204, 205, 250, 260, 270, 215, 281, 216, 217, 228, 229,
			230, 402, 371, 413, 421 },

	/* 6 */{ 104, 105, 160, 170, 115, 116, 117, 181, 401, 361, 411, 420,
			104, 105, 160, 170, 115, 116, 117, 181, 404, 361, 411, 420 },


	/* 7 */{ 303, 309, 322, 314, 315, 326, 327, 403, 409, 414, 422, 423, 424, 874, 884, 854, 864 },

	/* 8 */{ 430 },

	/* 9 */{ 550 } };
	/**
	 * The row index itself is the icon that convertImageGroup_Main returns. For example, code 20
	 * sits in row 4, so it gives icon 4, and code 3 sits in row 9, so it gives 9. Rows holding
	 * only -1 are never reached by a nonnegative code.
	 */
	private static int[][] iconGroups_Main = { { -1 }, /* 0 */
	{ 14 }, /* 1 */
	{ 23 }, /* 2 */
	{ 7 }, /* 3 */
	{ 31, 20, 27 }, /* 4 */
	{ 10, 18, 11, 34, 13 }, /* 5 */
	{ 32, 33, 5 }, /* 6 */
	{ 25 }, /* 7 */
	{ 9 }, /* 8 */
	{ 30, 3, 17 }, /* 9 */
	{ -1 }, /* 10 */
	{ 19, 36, 37, 26 }, /* 11 */
	{ 1, 38, 4, 39 }, /* 12 */
	{ 6, 35, 24 }, /* 13 */
	{ -1 }, /* 14 */
	{ -1 }, /* 15 */
	{ -1 }, /* 16 */
	{ -1 }, /* 17 */
	{ -1 }, /* 18 */
	{ -1 }, /* 19 */
	{ -1 }, /* 20 */
	{ 2, 28, 29 }, /* 21 */
	{ 8, 12, 15, 21, 22, 16 } /* 22 */
	};

	/**
	 * 날씨 아이콘
	 * 
	 * @param weatherIconNum
	 * @param cpType
	 */
	public static int getWeatherIcon(int weatherIconNum, String cpType, boolean isDay, String daemonType) {
		// Stays 0 when cpType is null, because then no mapper runs.
		int iconNum = 0;

		if (cpType != null) {
			// The constants are the receivers of equals, so each comparison is null-tolerant. The
			// outer null check still makes a null cpType return 0 instead of reaching the generic
			// mapper.
			if (WeatherDaemonConnector.WEATHER_12_KOREA.equals(cpType) || WeatherDaemonConnector.WEATHER_13_KOREA.equals(cpType)
					|| WeatherDaemonConnector.WEATHER_14_KOREA.equals(cpType)) {
				iconNum = getKWeatherInfoIcon(weatherIconNum, isDay);
			} else if (WeatherDaemonConnector.WEATHER_13_CHINA.equals(cpType) || WeatherDaemonConnector.WEATHER_14_CHINA.equals(cpType)
					) {
				iconNum = getWeatherInfoIconForCMA(weatherIconNum, isDay);
			} else if (WeatherDaemonConnector.WEATHER_12_CHINA.equals(cpType)) {
				iconNum = getWeatherInfoIconForSina(weatherIconNum, isDay);
			} else if (WeatherDaemonConnector.WEATHER_12_JAPAN.equals(cpType) || WeatherDaemonConnector.WEATHER_13_JAPAN.equals(cpType)
					|| WeatherDaemonConnector.WEATHER_14_JAPAN.equals(cpType)) {
				iconNum = getWeatherInfoIconForWeatherNews(weatherIconNum, isDay);
			} else if(WeatherDaemonConnector.WEATHER_14_OPEN.equals(cpType)){
				iconNum = getWeatherInfoIconRI(weatherIconNum, isDay);
			} else {
				// Any non-null cpType that matches none of the listed constants falls through to
				// the generic mapper.
				iconNum = getWeatherInfoIcon(weatherIconNum, isDay);
			}

		}
		// daemonType is only logged and has no effect on the returned icon.
		Log.d(TAG, "c t : "+cpType+" icon : "+iconNum+" D t : "+daemonType);
		return iconNum;

	}

	/**
	 * Parses "H:MM" with an optional suffix after a space. If "pm" or "PM" appears anywhere, 12 is
	 * added to the hour. For example, "6:45 pm" gives a colon at 1 and a space at 4, so the result
	 * is hour 6+12=18 and minute 45, giving {18, 45}. It returns null when the input is null or
	 * has no colon. Non-numeric text makes Integer.valueOf throw NumberFormatException, which is
	 * not caught here.
	 */
	public static int[] getHourAndMin(String time) {
		int index = 0;
		int hour = 0;
		int min = 0;
		int[] result = null;
		if (time != null) {
			index = time.indexOf(":");
			int index2 = time.indexOf(" ");
			if (index > -1) {
				hour = Integer.valueOf(time.substring(0, index));
				if (time.contains("pm") || time.contains("PM")) {
					hour = hour + 12;
				}
				// Minutes end at the first space only if that space comes after the colon.
				// Otherwise the rest of the string is used, so "7:05" gives minute 5.
				if (index2 > index) {
					min = Integer.valueOf(time.substring(index + 1, index2));
				} else {
					min = Integer.valueOf(time.substring(index + 1));
				}
				result = new int[] { hour, min };

			}
		}

		return result;
	}

	public static boolean checkIsDayOrNight(String timeZone,
			String sunRiseTime2, String sunSetTime2, String currentLocale, String cpType) {

		Calendar currentC;
		if (timeZone != null) {
			// TimeZone.getTimeZone returns GMT for an unknown id, so a bad zone string still
			// yields a Calendar.
			currentC = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
		} else {
			currentC = Calendar.getInstance();
		}
		int HH = currentC.get(Calendar.HOUR_OF_DAY);
		int mm = currentC.get(Calendar.MINUTE);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
		// The season checks below rely on this.
		int month = currentC.get(Calendar.MONTH) + 1;
		int[] sunRiseTime;
		int[] sunSetTime;

		if (sunRiseTime2 == null
				|| (sunRiseTime2 != null && sunRiseTime2.length() == 0)) {
			Log.d(TAG, "cDayONight() ::: sunrise is null ");
			sunRiseTime = new int[2];
			// With no sunrise string, the default is 6:00 from March through September and 7:00
			// otherwise. The month matters only when the locale is null or "korea". Any other
			// locale always uses 6:00.
			if (currentLocale == null || currentLocale.equals("korea")) {
				/**
				 * between march to september then update sunrise 06:00 -
				 * september to march then update sunrise 07:00
				 * */
				if (month >= 3 && month < 10) {
					sunRiseTime[0] = 6;
				} else {
					sunRiseTime[0] = 7;
				}
			} else {
				sunRiseTime[0] = 6;
			}

			sunRiseTime[1] = 0;

		} else {
			sunRiseTime = getHourAndMin(sunRiseTime2);
			// A parsed sunrise hour before 4 or at 21 or later is replaced by 4:00. For example,
			// "2:30" becomes {4, 0}.
			if (sunRiseTime != null && (sunRiseTime[0] < 4 || sunRiseTime[0] >= 21)) {
				sunRiseTime[0] = 4;
				sunRiseTime[1] = 0;
				Log.d(TAG, "SR h:" + sunRiseTime[0] + ", m:" + sunRiseTime[1]);
			}
		}

		if (sunSetTime2 == null
				|| (sunSetTime2 != null && sunSetTime2.length() == 0)) {
			Log.d(TAG, "cDayONight() ::: sunset is null ");
			sunSetTime = new int[2];
			/**
			 * between march to september then update sunset 19:00 - september
			 * to march then update sunset 18:00
			 * */
			if (currentLocale == null || currentLocale.equals("korea")) {
				if (month >= 3 && month < 10) {
					sunSetTime[0] = 19;
				} else {
					sunSetTime[0] = 18;
				}
			} else {
				sunSetTime[0] = 18;
			}
			sunSetTime[1] = 0;
		} else {
			sunSetTime = getHourAndMin(sunSetTime2);
			// A parsed sunset hour at 21 or later, or before 4, is clamped to 21:00. For example,
			// "9:30 pm" parses to 21:30 and becomes {21, 0}.
			if (sunSetTime != null && (sunSetTime[0] >= 21 || sunSetTime[0] < 4)) {
				sunSetTime[0] = 21;
				sunSetTime[1] = 0;
				Log.d(TAG, "SS h:" + sunSetTime[0] + ", m:" + sunSetTime[1]);
			}
		}
		// Day means sunrise <= now < sunset, with minutes compared only when the hours are equal.
		// With sunrise 6:00 and sunset 19:00, 18:59 returns true, while 19:00 and 5:59 return
		// false.
		if (sunRiseTime != null && sunSetTime != null) {
			if (HH > sunRiseTime[0]
					|| (HH == sunRiseTime[0] && mm >= sunRiseTime[1])) {

				if (HH < sunSetTime[0]
						|| (HH == sunSetTime[0] && mm < sunSetTime[1])) {
					return true;
				} else {
					return false;
				}

			} else {
				return false;
			}

		} else {
			// Reached when either time string was non-empty but had no colon. It then uses a fixed
			// window in which hours 6 through 17 count as day.
			if (HH < 6) {
				return false;
			} else if (HH >= 18) {
				return false;
			}
			return true;
		}

	}

	/**
	 * 날씨 아이콘 (WeatherInfo)
	 * 
	 * @param weatherIconNum
	 */
	public static int getWeatherInfoIconRI(int weatherIconNum, boolean isDay) {
		int icon = 0;
		Log.d(TAG, "gWII is start");
		Log.d(TAG, "RI weatherIconNum==" + weatherIconNum);
		// This mapping matches getWeatherInfoIcon except for a few codes. Codes 14, 17 and 21 drop
		// to a different icon at night. Code 16 joins the thunderstorm group (8), and code 20
		// joins wind and snow (10) instead of snow (11).
		switch (weatherIconNum) {
		/* Sunny */
		case 33:
		case 34:
			if (isDay) {
				icon = 1;
			} else {
				icon = 18;
			}
			break;

		/* Mostly Sunny */
		case 35:
		case 36:
		case 37:
			if (isDay) {
				icon = 2;
			} else {
				icon = 19;
			}
			break;

		/* Partly Cloudy */
		case 24:
		case 25:
		case 26:
			icon = 14;
			break;

		case 29:
			icon = 13;
			break;

		/* Mostly Cloudy */
		case 6:
		case 7:
		case 8:
		case 38:
			icon = 3;
			break;

		case 11:
			icon = 5;
			break;

		/* Rain */
		case 12:
		case 13:
		case 39:
		case 40:
			icon = 6;
			break;

		/* Isolated Thunder */
		case 14:
			if (isDay) {
				icon = 7;
			} else {
				icon = 6;
			}
			break;

		/* Thunderstorms */
		case 15:
		case 16:
		case 41:
		case 42:
			icon = 8;
			break;

		/* Scattered Thunderstroms */
		case 17:
			if (isDay) {
				icon = 9;
			} else {
				icon = 8;
			}
			break;

		/* Sleet */
		case 18:
			icon = 4; // temp
			break;

		/* Wind & Snow */
		case 19:
		case 20:
		case 43:
			icon = 10;
			break;

		/* Snow */
		case 21:
			if (isDay) {
				icon = 11;
			} else {
				icon = 10;
			}
			break;

		/* Frost & Flurries */
		case 22:
		case 23:
		case 44:
			icon = 12;
			break;

		/* Fog */
		case 30:
			icon = 15;
			break;

		/* Haze */
		case 31:
			icon = 16;
			break;

		/* Cold */
		case 32:
			icon = 17;
			break;

		/* Clear */
		case 1:
		case 2:
			if (isDay) {
				icon = 1; // Clear
			} else {
				icon = 18; // Clear night
			}
			break;

		case 3:
		case 4:
		case 5:
			if (isDay) {
				icon = 2; // Partly Cloudy
			} else {
				icon = 19; // Partly Cloudy Night
			}
			break;
		// An unknown code logs an error and shows icon 1 whatever isDay is.
		default:
			Log.e(TAG, "gWII is E");
			icon = 1;
		}
		return icon;
	}
	/**
	 * This is the default mapper for providers not matched in getWeatherIcon. Only codes 1 to 5
	 * and 33 to 37 depend on isDay. Any other code listed maps to one fixed icon, and an unlisted
	 * code gives 1.
	 */
	public static int getWeatherInfoIcon(int weatherIconNum, boolean isDay) {
		int icon = 0;
		Log.d(TAG, "gWII is start");
		Log.d(TAG, "weatherIconNum==" + weatherIconNum);
		switch (weatherIconNum) {

		/* Sunny */
		case 33:
		case 34:
			if (isDay) {
				icon = 1;
			} else {
				icon = 18;
			}
			break;

		/* Mostly Sunny */
		case 35:
		case 36:
		case 37:
			if (isDay) {
				icon = 2;
			} else {
				icon = 19;
			}
			break;

		/* Partly Cloudy */
		case 24:
		case 25:
		case 26:
			icon = 14;
			break;

		case 29:
			icon = 13;
			break;

		/* Mostly Cloudy */
		case 6:
		case 7:
		case 8:
		case 38:
			icon = 3;
			break;

		/* Rain */
		case 12:
		case 13:
		case 39:
		case 40:
			icon = 6;
			break;

		case 14:
			icon = 7;
			break;

		/* Thunderstorms */
		case 15:
		case 41:
		case 42:
			icon = 8;
			break;

		/* Scattered Thunderstroms */
		case 16:
		case 17:
			icon = 9;
			break;

		/* Sleet */
		case 18:
			icon = 4; // temp
			break;

		/* Wind & Snow */
		case 19:
		case 43:
			icon = 10;
			break;

		/* Snow */
		case 20:
		case 21:
			icon = 11;
			break;

		/* Frost & Flurries */
		case 22:
		case 23:
		case 44:
			icon = 12;
			break;

		/* Fog */
		case 30:
			icon = 15;
			break;

		/* Haze */
		case 31:
			icon = 16;
			break;

		/* Cold */
		case 32:
			icon = 17;
			break;

		/* Clear */
		case 11:
			icon = 5; // Clear
			break;

		case 3:
		case 4:
		case 5:
			if (isDay) {
				icon = 2;
			} else {
				icon = 19;
			}
			break;
		case 1:
		case 2:
			if (isDay) {
				icon = 1;
			} else {
				icon = 18;
			}
			break;
		default:
			Log.e(TAG, "gWII is E");
			icon = 1;
		}
		return icon;
	}

	/**
	 * 한국 날씨 아이콘 (KWeatherInfo)
	 * 
	 * @param weatherIconNum
	 */
	public static int getKWeatherInfoIcon(int weatherIconNum, boolean isDay) {
		int icon = 0;
		Log.e(TAG, "gWII is start");
		Log.e(TAG, "kweatherIconNum==" + weatherIconNum);
		// Covers codes 1 to 40. Only codes 1, 2, 5 and 6 change with isDay, giving icons 1/18 and
		// 2/19. For example, code 23 gives 11 and code 30 gives 13. Any other code logs and
		// returns 1.
		switch (weatherIconNum) {

		/* Clear */
		case 1:
			if (isDay) {
				icon = 1; // sunny
			} else {
				icon = 18; // moon
			}
			break;

		/* Partly Cloudy */
		case 2:
			if (isDay) {
				icon = 2; // clouds sun
			} else {
				icon = 19; // clouds moon
			}
			break;
		case 5:
			if (isDay) {
				icon = 2; // clouds sun
			} else {
				icon = 19; // clouds moon
			}
			break;
		case 6:
			if (isDay) {
				icon = 2; // clouds sun
			} else {
				icon = 19; // clouds moon
			}
			break;

		/* Mostly Cloudy */
		case 3:
			icon = 3;
			break;
		case 4:
			icon = 3;
			break;

		/* Rainy Shower */
		case 7:
			icon = 6;
			break;
		case 8:
			icon = 6;
			break;
		case 9:
			icon = 6;
			break;

		/* Cloudy */
		case 10:
			icon = 4;
			break;
		case 11:
			icon = 4;
			break;
		case 12:
			icon = 4;
			break;
		case 13:
			icon = 4;
			break;
		case 14:
			icon = 4;
			break;

		/* Thunder Shower */
		case 15:
			icon = 7;
			break;
		case 16:
			icon = 7;
			break;
		case 17:
			icon = 7;
			break;

		/* Frost & Flurries */
		case 18:
			icon = 12;
			break;
		case 19:
			icon = 12;
			break;
		case 20:
			icon = 12;
			break;
		case 21:
			icon = 12;
			break;
		case 22:
			icon = 12;
			break;

		/* Mostly Sunny */
		case 23:
			icon = 11;
			break;
		case 24:
			icon = 11;
			break;
		case 25:
			icon = 11;
			break;

		case 26:
			icon = 13;
			break;
		case 27:
			icon = 13;
			break;
		case 28:
			icon = 13;
			break;
		case 29:
			icon = 13;
			break;
		case 30:
			icon = 13;
			break;
		case 31:
			icon = 13;
			break;
		case 32:
			icon = 13;
			break;
		case 33:
			icon = 13;
			break;
		case 34:
			icon = 13;
			break;
		case 35:
			icon = 13;
			break;
		case 36:
			icon = 13;
			break;
		case 37:
			icon = 13;
			break;
		case 38:
			icon = 13;
			break;

		/* Thunderstroms */
		case 39:
			icon = 8;
			break;

		/* Clear */
		case 40:
			icon = 5;
			break;

		default:
			Log.e(TAG, "gWII is E");
			icon = 1;
		}
		return icon;
	}

	/**
	 * For (weatherInfoCMA)
	 * 
	 * @param weatherIconNum
	 */
	public static int getWeatherInfoIconForCMA(int weatherIconNum, boolean isDay) {
		int icon = 0;
		Log.e(TAG, "gWII is start");
		Log.e(TAG, "weatherIconNum==" + weatherIconNum);
		// Codes start at 0, and code 0 is the one that gives day icon 1 or night icon 18. Codes 0
		// and 2 are the only ones that depend on isDay. Unlisted codes return 1 without any log
		// entry.
		switch (weatherIconNum) {

		// Sunny
		case 0:
			if (isDay) {
				icon = 1;
			} else {
				icon = 18;
			}
			break;
		case 2:
			if (isDay) {
				icon = 2;
			} else {
				icon = 19;
			}
			break;
		case 13:
			icon = 11;
			break;

		// Mostly Sunny
		case 1:
			icon = 3;
			break;

		// Cloudy
		case 30:
		case 31:
		case 20:
		case 29:
			icon = 22;
			break;

		// Mostly Cloudy
		case 15:
		case 14:
		case 26:
			icon = 10;
			break;

		// Rain
		case 10:
		case 11:
		case 12:
		case 24:
		case 25:
			icon = 6;
			break;
		case 16:
		case 27:
		case 28:
			icon = 12;
			break;

		// Thunderstorms
		case 9:
		case 22:
		case 23:
			icon = 21;
			break;
		case 6:
		case 19:
			icon = 13;
			break;

		// Thunder Shower

		case 7:
		case 8:
		case 21:
			icon = 4;
			break;

		// Sleet
		case 3:
			icon = 7;
			break;

		// Snow
		case 17:
			icon = 14;
			break;

		// Fog & Haze
		case 4:
			icon = 8;
			break;
		case 5:
			icon = 20;
			break;
		case 18:
			icon = 5;
			break;
		case 53:
			icon = 5;
			break;
		default:
			icon = 1;
			break;
		}
		return icon;
	}

	/**
	 * For (WeatherInfoForSina)
	 * 
	 * @param weatherIconNum
	 */
	public static int getWeatherInfoIconForSina(int weatherIconNum, boolean isDay) {
		// The result is a row index of iconGroups_Main. At night it may be replaced by
		// convertImagetGroup_DayorNight.
		return convertImageGroup_Main(weatherIconNum, isDay);
	}

	/**
	 * Scans rows in order and returns the first row that contains iconNum. If nothing matches, it
	 * returns 0, the same value as row 0. For example, at night code 23 is found in row 2 and
	 * remapped to 19, while code 20 in row 4 keeps 4.
	 */
	public static int convertImageGroup_Main(int iconNum, boolean dayornight) {
		int convertedIcon = 0;

		Log.d(TAG, "#### convert icon : " + iconNum + " d or n : " + dayornight);
		for (int i = 0; i < iconGroups_Main.length; i++) {
			for (int j = 0; j < iconGroups_Main[i].length; j++) {
				if (iconGroups_Main[i][j] == iconNum) {
					if (dayornight) {
						convertedIcon = i;
					} else {
						convertedIcon = convertImagetGroup_DayorNight(iconNum, i);
					}
					return convertedIcon;
				}
			}
		}
		return convertedIcon;
	}

	/**
	 * Night overrides depend on the original code, not on the row. For example, 3, 30 and 17
	 * become 8, and 14 becomes 18. Any code not listed keeps the row index it came with.
	 */
	public static int convertImagetGroup_DayorNight(int num, int rowIndex) {
		int resultIndex = rowIndex;
		switch (num) {
		case 3:
		case 30:

			resultIndex = 8;
			break;

		case 17:
			resultIndex = 8;
			break;
		/**
		 * CLOUDY at night icon
		 * 
		 */
		case 36:
			resultIndex = 10;
			break;
		case 37:
			resultIndex = 10;
			break;
		case 26:
			resultIndex = 10;
			break;
		case 19:
			resultIndex = 10;
			break;
		case 25:
			resultIndex = 6;
			break;

		/**Rainy night*/
		case 23:
			resultIndex = 19;
			break;
		case 14:
			resultIndex = 18;
			break;
		default:
			break;
		}
		return resultIndex;
	}

	/*
	 * WeatherNews weather info
	 */
	public static int getWeatherInfoIconForWeatherNews(int icon_num, boolean isDay) {
		int index = 0;
		int result = 0;
		Log.e(TAG, "gWII is start");
		Log.e(TAG, "weatherIconNum==" + icon_num);
		// index is a row from 0 to 9, or -1 when the code is in no row. -1 falls to the default
		// branch, which gives 1 by day and 18 by night.
		index = convertIconArray(icon_num);
		switch (index) {
		case 0:
			if (isDay) {
				result = 1;
			} else {
				result = 18;
			}
			break;
		case 1:
			if (isDay) {
				result = 2;
			} else {
				result = 19;
			}
			break;
		case 2:
			result = 3;
			break;
		case 3:
			result = 6;
			break;
		case 4:
			if (isDay) {
				result = 7;
			} else {
				result = 6;
			}
			break;
		case 5:
			result = 10;
			break;
		case 6:
			if (isDay) {
				result = 11;
			} else {
				result = 12;
			}
			break;
		case 7:
			result = 13;
			break;
		case 8:
			result = 14;
			break;
		// Row 9 holds only code 550.
		case 9:
			if (isDay) {
				result = 15;
			} else {
				result = 18;
			}
			break;
		default:
			if (isDay) {
				result = 1;
			} else {
				result = 18;
			}
		}
		return result;

	}

	/**
	 * Searches the rows in order and returns the first row index holding icon_num. It logs and
	 * returns -1 when the code is absent.
	 */
	public static int convertIconArray(int icon_num) {
		for (int i = 0; i < iconGroups_Main_Weather.length; i++) {
			for (int j = 0; j < iconGroups_Main_Weather[i].length; j++) {
				if (iconGroups_Main_Weather[i][j] == icon_num) {
					return i;
				}
			}
		}
		Log.e(TAG, "convertIconArray :: invaild icon number > " + icon_num);
		return -1;

	}

}
