/*
 * Constants and value types for home and clock data: an intent action, byte codes for date
 * formats, weather, weather errors and data types, extra key names, and enums for clock types and
 * their visible options. The enums turn themselves into bytes by ordinal, so declaration order
 * defines those byte values. EventInfo is an immutable event record built through its Builder.
 * Building fills in missing time zones and a missing description. It also works out, using
 * DateUtil, the default time zone and the current clock, whether the event ends today or spans
 * several days.
 */
package com.samsung.android.wms.protocol;

import com.samsung.android.wms.util.DateUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class HomeProtocol {
	
	public static final String REPOSITORY_NAME = "HOMEDATA";
	public static final String ACTION_HOME_DATA = "com.samsung.android.wms.service.HOMEDATA";
	
	public static final class DateFormatTypes {
		public static final byte DDMMYYYY = 0; 
		public static final byte MMDDYYYY = 1;
		public static final byte YYYYMMDD = 2;
		
		private DateFormatTypes() {
			// no-op
		}
	}
	
	public static final class WeatherTypes {
		public static final byte UNKNOWN = 0;
		public static final byte SUNNY = 1;
		public static final byte PARTLY_SUNNY = 2;
		public static final byte MOSTLY_CLOUDY = 3;
		public static final byte RAIN = 4;
		public static final byte FOG = 5;
		public static final byte SHOWERS = 6;
		public static final byte PARTLY_SUNNY_SHOWERS = 7;
		public static final byte THUNDERSTORMS = 8;
		public static final byte MOSTLY_CLOUDY_THUNDER_SHOWER = 9;
		public static final byte FLURRIES = 10;
		public static final byte MOSTLY_CLOUDY_FLURRIES = 11;
		public static final byte SNOW = 12;
		public static final byte RAIN_SNOW = 13;
		public static final byte ICE = 14;
		public static final byte HOT = 15;
		public static final byte COLD = 16;
		public static final byte WINDY = 17;
		public static final byte CLEAR = 18; 
		public static final byte MOSTLY_CLEAR = 19;
		public static final byte HAIL = 20;
		public static final byte HEAVY_RAIN = 21;
		public static final byte SANDSTORM = 22;
		/**
		 * MAX_VALUE equals the highest code, SANDSTORM, not a count, so valid codes run from 0 to
		 * 22 inclusive.
		 */
		public static final byte MAX_VALUE = 22;
		
		private WeatherTypes() {
			// no-op
		}
	}
	
	public static final class WeatherErrorTypes {
		public static final byte NONE = 0;
		public static final byte NETWORK = 1;
		public static final byte GPS = 2;
		
		private WeatherErrorTypes () {
			// no-op
		}
	}
	
	public static final class ThumbnailOrientations {
		public static final byte LANDSCAPE = 0;
		public static final byte PORTRAIT = 1;
	}
	
	/**
	 * SHOW_DATE is the only option: byte value 0, default true.
	 */
	public enum VisibleOption {
		SHOW_DATE(true);
		
		private final boolean mDefaultValue;
		private VisibleOption(boolean defaultValue) {
			this.mDefaultValue = defaultValue;
		}
		
		/**
		 * The byte value is the ordinal, so inserting or reordering constants changes the values.
		 */
		public byte asByteValue(){ return (byte)ordinal(); }
		
		public boolean getDefaultValue() {
			return mDefaultValue;
		}
	}
	
	/**
	 * Byte values follow declaration order, from DIGITAL at 0 to STYLE at 6. Only DIGITAL and
	 * WEATHER carry SHOW_DATE, and only DEFAULT_STYLE and STYLE are style clocks.
	 */
	public enum ClockType {
		DIGITAL(VisibleOption.SHOW_DATE),
		PEDOMETER,
		WEATHER(VisibleOption.SHOW_DATE),
		EVENT,
		DUAL,
		DEFAULT_STYLE(true),
		STYLE(true);
		
		private final VisibleOption[] mVisibleOptions;
		private final boolean mIsStyleClock;
		
		/**
		 * Used by DIGITAL and WEATHER. The style flag stays false.
		 */
		private ClockType(VisibleOption... visibleOptions) {
			mVisibleOptions = visibleOptions;
			mIsStyleClock = false;
		}
		
		/**
		 * Used by PEDOMETER, EVENT and DUAL. Java prefers this no-argument constructor over the
		 * varargs one, so these constants have a null option array.
		 */
		private ClockType() {
			mVisibleOptions = null;
			mIsStyleClock = false;
		}		
		/**
		 * Used by DEFAULT_STYLE and STYLE, which have no visible options.
		 */
		private ClockType(boolean isStyleClock) {
			mVisibleOptions = null;
			mIsStyleClock = isStyleClock;
		}
		
		/**
		 * Returns the stored array itself, or null for clock types without options. Callers must
		 * handle null, and writing into the array changes that constant's options.
		 */
		public VisibleOption[] getVisibleOptions() {
			return mVisibleOptions;
		}
		
		/**
		 * Identity comparison works because enum constants are singletons. A null array means
		 * false; for example, PEDOMETER.hasVisibleOption(SHOW_DATE) returns false.
		 */
		public boolean hasVisibleOption(VisibleOption option) {
			if(mVisibleOptions == null)
				return false;

			for(VisibleOption opt : mVisibleOptions) {
				if(option == opt)
					return true;
			}
			
			return false;
		}
		
		public byte asByteValue(){ return (byte)ordinal(); }
		
		public boolean isStyleClock() { return mIsStyleClock; }
	}
	
	public static final class EventToShowTypes {
		public static final byte NEXT = 0;
		/**
		 * Derived from NEXT, so ALL is 1.
		 */
		public static final byte ALL = NEXT+1;
		
		private EventToShowTypes() {
			// no-op
		}
	}
	
	public static final class RequestFlags {
		public static final int CLOCK_TYPE = 1;
		
		private RequestFlags() {
			// no-op
		}
	}
	
	public static final class Keys {
		public static final String CLOCK_TYPE = "CLOCK_TYPE";

		public static final String EVENT_CLOCK_DURATION = "EVENT_CLOCK_DURATION";

		public static final String EVENT_CLOCK_EVENTS_TO_SHOW = "EVENT_CLOCK_EVENTS_TO_SHOW";

		public static final String DUAL_CLOCK_SECOND_CITY_NAME = "DUAL_CLOCK_SECOND_CITY_NAME";

		public static final String DUAL_CLOCK_SECOND_TIMEZONE_ID = "DUAL_CLOCK_SECOND_TIMEZONE_ID";

		/**
		 * The string value here is uniqueid, not the constant's own name as with the other keys.
		 */
		public static final String DUAL_CLOCK_SECOND_CITY_ID = "uniqueid";

		// Set style clock
		public static final String STYLE_CLOCK_SELECTED_ID = "STYLE_CLOCK_SELECTED_ID";
		public static final String SET_STYLE_CLOCK_RESULT = "SET_STYLE_CLOCK_RESULT";

		public static final String SHOW_BATTERY = "SHOW_BATTERY";
		public static final String SHOW_BLUETOOTH = "SHOW_BLUETOOTH";

		private Keys() {
			// no-op
		}
	}
	
	/**
	 * Consecutive byte codes 0 to 17. Each comment below names the payload or event that goes with
	 * its code.
	 */
	public static final class DataTypes {
		/**
	     * Data: RequestFlags
	     */
	    public static final byte REQUEST_INFO = 0;
	    /**
	     * Data: Date
	     */
	    public static final byte CURRENT_TIME = 1;
	    /**
	     * Data: ClockType
	     */
	    public static final byte CLOCK_TYPE = 2;
	    /**
	     * Data: Duration
	     */
	    public static final byte EVENT_CLOCK_DURATION = 3;
	    /**
	     * Data: EventToShowTypes
	     */
	    public static final byte EVENT_CLOCK_EVENT_TO_SHOW = 4;
	    /**
	     * Data: EventInfo
	     */
	    public static final byte EVENT_CLOCK_EVENT_INFO = 5;
	    /**
	     * Data: DualClockSecondCityInfo
	     */
	    public static final byte DUAL_CLOCK_2ND_CITY_INFO = 6;
	    /**
	     * Data: DualClockLocalCityInfo
	     */
	    public static final byte DUAL_CLOCK_LOCAL_CITY_INFO = 7;
	    /**
	     * Data: DualClockAddCity
	     */
	    public static final byte DUAL_CLOCK_ADD_CITY = 8;
	    /**
	     * Data: WeatherInfo
	     */
	    public static final byte WEATHER_CLOCK_WEATHER_INFO = 9;
	    /**
	     * Data: WeatherUseCurLocation
	     */
	    public static final byte WEATHER_CLOCK_USE_CURRENT_LOCATION = 10;
	    /**
	     * Data: ClockOptionPayload
	     */
	    public static final byte CLOCK_OPTION = 11;
	    /**
	     * Data: Null
	     */
	    public static final byte WEATHER_CLOCK_NO_WEATHER_INFO = 12;
	    /**
	     * Data: style clock info
	     */
	    public static final byte STYLE_CLOCK_INFO = 13;
	    /**
	     * Result of setting a style clock.
	     */
	    public static final byte STYLE_CLOCK_SET_RESULT = 14;
	    /**
	     * Start of sending style clock data.
	     */
	    public static final byte STYLE_CLOCK_SEND_INIT = 15;
	    /**
	     * Sending style clock data was aborted.
	     */
	    public static final byte STYLE_CLOCK_SEND_ABORT = 16;
	    /**
	     * Device reset data packet
	     */
	    public static final byte DEVICE_RESET = 17;
	    
	    private DataTypes() {
	    	// no-op
	    }
	}
	
	/**
	 * SUCCESS is 0, FAIL is 1 and TIMEOUT is -1. These are ints, unlike the byte codes elsewhere
	 * in this class.
	 */
	public static final class SetStyleClockResult {
		public static final int FAIL = 1;
		public static final int SUCCESS = 0;
		public static final int TIMEOUT = -1;
		
		private SetStyleClockResult() {
			// no-op
		}
	}
	
	/**
	 * All fields are final and set once from a Builder. The flags are derived at construction, so
	 * isEndToday reflects the day the object was built, not the day it is read.
	 */
	public static class EventInfo {
		private final long mId;
		private final String mTitle;
		private final int mColor;

		private final long mBeginTime;
		private final long mEndTime;	
		private final String mBeginTimeZoneId;
		private final String mEndTimeZoneId;
		private final boolean mIsAllDay;
		private final String mDescription;
		
		private final boolean mIsEndToday;
		private final boolean mIsLongEvent;
		
		private EventInfo(Builder builder) {
			mId = builder.mId;
			
			mTitle = builder.mTitle;
			mColor = builder.mColor;
			
			mBeginTime = builder.mBeginTime;
			mEndTime = builder.mEndTime;
			
			// A null begin zone takes the device default zone at build time, and a null end zone
			// takes the begin zone. Neither ID is null afterwards.
			if(builder.mBeginTimeZoneId == null) {
				mBeginTimeZoneId = TimeZone.getDefault().getID();
			} else {
				mBeginTimeZoneId = builder.mBeginTimeZoneId;
			}
			
			if(builder.mEndTimeZoneId == null) {
				mEndTimeZoneId = mBeginTimeZoneId;
			} else {
				mEndTimeZoneId = builder.mEndTimeZoneId;
			}
			
			mIsAllDay = builder.mIsAllDay;
			
			// An unset description becomes empty, which lets equals call mDescription.equals
			// without a null check.
			if(builder.mDescription == null) {
				mDescription = "";
			} else {
				mDescription = builder.mDescription;
			}
			
			// For timed events, ends-today means now and the end time fall on the same day in the
			// default zone, and long means begin and end fall on different days there. For
			// example, 23:00 to 01:00 the next day is long.
			if(!mIsAllDay) {
				mIsEndToday = DateUtil.areInOneDay(System.currentTimeMillis(), mEndTime, TimeZone.getDefault());
				mIsLongEvent = !DateUtil.areInOneDay(mBeginTime, mEndTime, TimeZone.getDefault());
			} else {
				mIsEndToday = false;
				mIsLongEvent = (DateUtil.diffInDay(mBeginTime, mEndTime) > 1);
			}
		}
	
		/**
		 * @return event id
		 */
		public long getId(){ return mId; }
		
		public String getTitle(){ return mTitle; }
		public String getDescription(){ return mDescription; }
		
		public int getColor() { return mColor; }
		
		public long getBeginTimeInMillis(){ return mBeginTime; }
		public long getEndTimeInMillis(){ return mEndTime; }
		public String getBeginTimeZoneId() { return mBeginTimeZoneId; }
		public String getEndTimeZoneId() { return mEndTimeZoneId; }
		
		public TimeZone getBeginTimeZone() { return TimeZone.getTimeZone(mBeginTimeZoneId); }
		public TimeZone getEndTimeZone() { return TimeZone.getTimeZone(mEndTimeZoneId); }
		
		/**
		 * @return whether the event is all day
		 */
		public boolean isAllDay() { return mIsAllDay; }
		/**
		 * @return whether the event ends today; always false for all-day events
		 */
		public boolean isEndToday() { return mIsEndToday; }
		
		/**
		 * Long timed events are also shown as all-day.
		 */
		public boolean displayAsAllDay() { return isAllDay() || isLongEvent(); }
		
		/**
		 * @return whether the event spans more than one day
		 */
		public boolean isLongEvent() { return mIsLongEvent; }
		
		@Override
		public String toString() {
			// Formats both times in UTC, next to the raw milliseconds and the stored zone IDs.
			final DateFormat dateFormatForLog = SimpleDateFormat.getDateTimeInstance();
			dateFormatForLog.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			return String.format(Locale.getDefault(), "ID : %d, Title : %s, AllDay : %b, LongEvent : %b, Color : 0x%X, Begin : %d - %s(%s), End : %d - %s(%s), Description : %s",
					mId, mTitle, mIsAllDay, mIsLongEvent, mColor,
					mBeginTime, dateFormatForLog.format(new Date(mBeginTime)), mBeginTimeZoneId,
					mEndTime, dateFormatForLog.format(new Date(mEndTime)), mEndTimeZoneId,
					mDescription);
		}
		@Override
		public boolean equals(Object o) {
			if (o == this)
				return true;
			if (!(o instanceof EventInfo))
				return false;
			
			EventInfo event = (EventInfo) o;
			
			// Titles are compared null-safely, while zone IDs and descriptions use plain equals
			// because the constructor never leaves them null. The derived flags mIsEndToday and
			// mIsLongEvent are not compared.
			return (((event.mTitle == null && mTitle == null) || (event.mTitle != null && event.mTitle.equals(mTitle))) 
					&& mId == event.mId
					&& mIsAllDay == event.mIsAllDay
					&& mBeginTime == event.mBeginTime
					&& mEndTime == event.mEndTime
					&& mColor == event.mColor 
					&& mBeginTimeZoneId.equals(event.mBeginTimeZoneId)
					&& mEndTimeZoneId.equals(event.mEndTimeZoneId)
					&& mDescription.equals(event.mDescription)); 
		}
		
		/**
		 * Uses only the id, truncated to int. Equal events have equal ids, so this agrees with
		 * equals.
		 */
		public int hashCode() {
			return (int)mId;
		}
		
		/**
		 * Mutable collector for EventInfo fields. Setters can run in any order, and each
		 * getEventInfo call builds a new EventInfo from the current values. Unset fields keep Java
		 * defaults: id and times 0, all-day false, strings null.
		 */
		public static class Builder {
			private long mId;
			
			private String mTitle;
			private int mColor;
			
			private long mBeginTime;
			private long mEndTime;
			private String mBeginTimeZoneId;
			private String mEndTimeZoneId;
			private boolean mIsAllDay;
			private String mDescription;
			
			public void setId(long id){ mId = id; }
			
			/**
			 * A null argument becomes an empty title, but a title never set stays null, which is
			 * why equals handles null titles.
			 */
			public void setTitle(String title) {
				mTitle = title == null ? "" : title;
			}
			public void setColor(int color) { mColor = color;}
			
			public void setBeginTime(long beginTime){ mBeginTime = beginTime; }
			public void setEndTime(long endTime){ mEndTime = endTime; }
			
			public void setAllDay(boolean isAllDay){ mIsAllDay = isAllDay; }
			public void setBeginTimeZone(String timeZoneId) { mBeginTimeZoneId = timeZoneId; }
			public void setEndTimeZone(String timeZoneId) { mEndTimeZoneId = timeZoneId; }
			
			public void setDescription(String description){ mDescription = description; }
			
			public EventInfo getEventInfo(){ return new EventInfo(this); }
		}
	}
	
	private HomeProtocol() {
		// no-op
	}
}
