/*
 * Dual clock preview that shows the local time plus a second city's time and date. The second
 * city's time zone id and name come from the "HOMEDATA" shared preferences. A listener is
 * registered in onViewCreated and removed in onDestroyView, so saved changes refresh the view
 * while it exists. Each base adjustCurrentSettings pass ends in onReady, which records the
 * displayed Calendar and redraws the second city at that same instant. AM/PM handling is
 * overridden so it updates both clocks.
 */
package com.samsung.android.wms.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.external.SecClockApp;
import com.samsung.android.wms.protocol.HomeProtocol;
import com.samsung.android.wms.util.DateFormatUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DualClockFragment extends ClockBaseFragment implements View.OnClickListener {

	private final static String TAG = DualClockFragment.class.getSimpleName();

	private TextView mCityNameText;

	private TextView mDateText;

	private View mSecondCityView;
	private TextView mSecondCityDateText;
	private TextView mSecondCityTimeText;
	private TextView mSecondCityNameText;
	private TextView mSecondCityAmPmText;
	private TextView mSecondCityAmpmLeftText;
	private View mAddCityView;

	private SharedPreferences mPreferences;

	/**
	 * Time zone id of the second city; null means none is chosen, and the add-city view is shown
	 * instead.
	 */
	private String mCityId;

	/**
	 * The instant last shown for the local clock; updateSecondCity does nothing until onReady sets
	 * it.
	 */
	private Calendar mDisplayedCalendar;

	/**
	 * Bound to the looper of the thread that constructs the fragment, and passed to
	 * SecClockApp.startAddCityActivity.
	 */
	private final Handler mHandler = new Handler();

	public DualClockFragment() {
		super(HomeProtocol.ClockType.DUAL);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dual_clock);
		super.onCreate(savedInstanceState);

	}

	@Override
	public CharSequence getTitle() {
		return getString(R.string.clocks_dual_clock);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// These lookups rely on the base onCreate having already picked the preview variant. The
		// city label below is searched in the whole layout instead.
		mDateText = (TextView) getPreviewView().findViewById(R.id.text_date);
		mAddCityView = getPreviewView().findViewById(R.id.add_city);
		mSecondCityView = getPreviewView().findViewById(R.id.second_city);
		mSecondCityNameText = (TextView) getPreviewView().findViewById(R.id.text_second_city_name);
		mSecondCityDateText = (TextView) getPreviewView().findViewById(R.id.text_second_city_date);
		mSecondCityTimeText = (TextView) getPreviewView().findViewById(R.id.text_second_city_time);
		mSecondCityAmPmText = (TextView) getPreviewView().findViewById(R.id.text_second_city_ampm);
		mSecondCityAmpmLeftText = (TextView) getPreviewView().findViewById(R.id.text_second_city_ampm_left);

		mSecondCityNameText.setSelected(true);

		mCityNameText = (TextView) findViewById(R.id.text_city);

		mPreferences = getActivity().getSharedPreferences("HOMEDATA", Context.MODE_PRIVATE);
		mPreferences.registerOnSharedPreferenceChangeListener(mSharedPreferenceListener);
		// On first creation mDisplayedCalendar is still null, so updateSecondCity draws nothing
		// here; only the name is set until onReady runs from onResume.
		mCityId = mPreferences.getString("DUAL_CLOCK_SECOND_TIMEZONE_ID", null);
		if (mCityId != null) {
			updateSecondCity();
			updateSecondCityName(mPreferences.getString("DUAL_CLOCK_SECOND_CITY_NAME", ""));

		} else {
			mAddCityView.setVisibility(View.VISIBLE);
			mSecondCityView.setVisibility(View.GONE);
		}

		findViewById(R.id.add_city_btn).setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated.
		mPreferences.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceListener);

	}

	@Override
	public void onClick(View v) {
		SecClockApp.startAddCityActivity(getActivity(), mHandler);
	}

	@Override
	protected String getFormattedTime(Calendar calendar, boolean is24HourFormat) {
		return DateFormatUtil.formatTime(calendar.getTime(), is24HourFormat);
	}

	@Override
	protected void onAmPmModeChanged(boolean show, boolean amPmAtRight, AMPM amPm) {
		updateAmPm(mTextAmPmLeft, mTextAmPmRight, show, amPmAtRight, amPm);
		updateSecondCityAmpm(show, amPmAtRight, amPm);
	}

	private void updateSecondCityAmpm(boolean show, boolean amPmAtRight, AMPM amPm) {
		updateAmPm(mSecondCityAmpmLeftText, mSecondCityAmPmText, show, amPmAtRight, amPm);
	}

	/**
	 * Same choice of side as the base class, applied to any pair of labels. amPmLeft must be
	 * non-null; amPmRight may be null.
	 */
	private void updateAmPm(TextView amPmLeft, TextView amPmRight, boolean show, boolean amPmAtRight, AMPM amPm) {
		int left = View.GONE;
		int right = View.GONE;

		// In the vertical layout hidden labels keep their space
		int gone = getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? View.GONE : View.INVISIBLE;

		if (!show) {
			left = gone;
			right = gone;
		} else {
			int textRes = amPm == AMPM.Am ? R.string.clock_time_am : R.string.clock_time_pm;
			amPmLeft.setText(textRes);

			if (amPmRight != null) {
				amPmRight.setText(textRes);
			}

			if (amPmAtRight) {
				left = gone;
				right = View.VISIBLE;
			} else {
				left = View.VISIBLE;
				right = gone;
			}
		}

		amPmLeft.setVisibility(left);
		if (amPmRight != null) {
			amPmRight.setVisibility(right);
		}

	}

	@Override
	protected void onReady(Calendar calendar) {
		super.onReady(calendar);

		mDisplayedCalendar = calendar;

		mDateText.setText(DateFormatUtil.formatMonthDay(getActivity(), "/", calendar.getTime()));

		if (calendar.getTimeZone().inDaylightTime(calendar.getTime())) {
			mDateText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wt_idle_clock_icon_summer_time_1), null, null, null);
		} else {
			mDateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		updateSecondCity();
	}

	/**
	 * Copies the displayed instant into a Calendar for the second zone, so both clocks show the
	 * same moment. For example, 14:00 in a UTC+9 zone with a UTC+0 second city gives 05:00 AM.
	 * AM/PM comes from the second zone's calendar. Java's TimeZone.getTimeZone falls back to GMT
	 * for an unknown id.
	 */
	private void updateSecondCity() {
		if (mCityId != null && mDisplayedCalendar != null) {
			boolean is24HourFormat = is24HourFormat();
			TimeZone timeZone = TimeZone.getTimeZone(mCityId);
			Calendar calendar = Calendar.getInstance(timeZone);
			calendar.setTimeInMillis(mDisplayedCalendar.getTimeInMillis());

			Date time = calendar.getTime();
			mSecondCityTimeText.setText(DateFormatUtil.formatTime(timeZone, time, is24HourFormat));
			mSecondCityDateText.setText(DateFormatUtil.formatMonthDay(getActivity(), "/", timeZone, time));

			updateSecondCityAmpm(!is24HourFormat, isAmPmpShowingAtRight(), calendar.get(Calendar.AM_PM) == 0 ? AMPM.Am : AMPM.Pm);

			mSecondCityView.setVisibility(View.VISIBLE);
			mAddCityView.setVisibility(View.GONE);

			// Shows the summer-time icon beside the second city's name only while that zone is in
			// daylight time.
			if (timeZone.inDaylightTime(calendar.getTime())) {
				mSecondCityNameText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wt_idle_clock_icon_summer_time_1), null, null, null);
			} else {
				mSecondCityNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
	}

	private final SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
			Log.d(TAG, "onSharedPreferenceChanged : " + key);
			if ("DUAL_CLOCK_SECOND_CITY_NAME".equals(key)) {
				String cityName = pref.getString(key, "");
				Log.d(TAG, "cityName : " + cityName);
				updateSecondCityName(cityName);
			} else if ("DUAL_CLOCK_SECOND_TIMEZONE_ID".equals(key)) {
				mCityId = pref.getString(key, null);
				Log.d(TAG, "cityId : " + mCityId);

				if (mCityId != null) {
					updateSecondCity();
				}
			}
		}
	};

	/**
	 * Writes the name both inside the preview and in the separate city label found in the whole
	 * layout.
	 */
	private void updateSecondCityName(String cityName) {
		mSecondCityNameText.setText(cityName);
		mCityNameText.setText(cityName);
	}

}
