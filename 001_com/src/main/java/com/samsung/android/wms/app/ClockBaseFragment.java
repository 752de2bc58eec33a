/*
 * Builds a clock preview screen that subclasses fill with their own layout. onCreate shows either
 * the landscape or the portrait variant of the layout, looks up the time, date and AM/PM labels
 * inside it, and paints the background from the stored wallpaper setting. Once the service is
 * bound, the show-date checkbox is tied to the service's clock option. Every onResume runs
 * adjustCurrentSettings, which fills the time, AM/PM and date from one Calendar and then calls
 * onReady. The background bitmap belongs to this class and is recycled when it is replaced or on
 * destroy.
 */
package com.samsung.android.wms.app;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.preference.DeviceProperties;
import com.samsung.android.wms.protocol.HomeProtocol;
import com.samsung.android.wms.service.IServiceInterface;
import com.samsung.android.wms.util.DateFormatUtil;

import java.util.Calendar;
import java.util.Locale;

abstract class ClockBaseFragment extends BaseFragment {

	/**
	 * The half of the day; adjustCurrentSettings maps Calendar.AM_PM 0 to Am and any other value
	 * to Pm.
	 */
	protected enum AMPM {
		Am, Pm
	}

	/**
	 * Portrait-only patterns that put hours above minutes; "hh" is 12-hour and "HH" 24-hour, so
	 * 14:05 shows as "02\n05" or "14\n05".
	 */
	protected static final String TIME_PATTERN_12_FOR_VERTICAL = "hh\nmm";
	protected static final String TIME_PATTERN_24_FOR_VERTICAL = "HH\nmm";

	/**
	 * Set as a checkbox's tag so the shared click listener knows which option to toggle and which
	 * view to show or hide.
	 */
	private static class VisibleOptionTag {
		final HomeProtocol.VisibleOption mOption;
		final View mRelatedView;

		public VisibleOptionTag(HomeProtocol.VisibleOption option, View relatedView) {
			mOption = option;
			mRelatedView = relatedView;
		}
	}

	/**
	 * Assigned only in onServiceBound; the option click listener uses it to save changes.
	 */
	private IServiceInterface mInterface;
	private final HomeProtocol.ClockType mClockType;
	private View mPreviewView;
	private Bitmap mBackgroundBitmap;
	private TextView mTextDate;
	/**
	 * Read once in onCreate; it decides the layout variant, the time format, the AM/PM side and
	 * how the background is rotated.
	 */
	private int mScreenOrientation;
	protected TextView mTextAmPmLeft;
	protected TextView mTextAmPmRight;

	protected TextView mTextTime;

	public ClockBaseFragment(HomeProtocol.ClockType clockType) {
		mClockType = clockType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View horizontal = findViewById(R.id.horizontal);
		View vertical = findViewById(R.id.vertical);

		// Only landscape selects the horizontal variant; every other orientation value uses the
		// vertical one. Later lookups go through mPreviewView, so they only find views in the
		// visible variant.
		mScreenOrientation = DeviceProperties.getCurrentScreenOrientation(getActivity());
		if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			horizontal.setVisibility(View.VISIBLE);
			vertical.setVisibility(View.GONE);
			mPreviewView = horizontal;
		} else {
			horizontal.setVisibility(View.GONE);
			vertical.setVisibility(View.VISIBLE);
			mPreviewView = vertical;
		}

		mTextDate = (TextView) mPreviewView.findViewById(R.id.text_date);

		mTextTime = (TextView) mPreviewView.findViewById(R.id.text_clock_time);
		mTextAmPmLeft = (TextView) mPreviewView.findViewById(R.id.text_clock_am_pm_left);
		mTextAmPmRight = (TextView) mPreviewView.findViewById(R.id.text_clock_am_pm);
		// The value is a color for type 0 and is passed to the Wallpapers loaders for types 1 and
		// 2; any other type leaves the background unchanged.
		int type = Wallpapers.getCurrentBgType(getActivity());
		int value = Wallpapers.getCurrentBgValue(getActivity());
		switch (type) {
		case 0: // plain color
			mPreviewView.setBackgroundColor(value);
			break;
		case 1: // preloaded wallpaper
			setBackgroundBitmap(Wallpapers.getWallpaperBitmap(getActivity(), value, mScreenOrientation));
			break;
		case 2: // custom image
			setBackgroundBitmap(Wallpapers.loadImage(getActivity(), value, mScreenOrientation));
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The isRecycled check stops a second recycle of the same bitmap.
		if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
			mBackgroundBitmap.recycle();
		}
	}

	@Override
	protected void onServiceBound(IServiceInterface service) {
		super.onServiceBound(service);
		// SHOW_DATE is the only option wired here, and it controls the date label.
		initVisibleOptionView(service, HomeProtocol.VisibleOption.SHOW_DATE, R.id.clock_show_date, mTextDate);
		mInterface = service;
	}

	/**
	 * Skipped when the clock type lacks the option. Otherwise it throws IllegalStateException if
	 * the layout has no checkbox or related view, and it sets both from the value stored by the
	 * service.
	 */
	private void initVisibleOptionView(IServiceInterface service, HomeProtocol.VisibleOption visibleOption, int viewId, View view) {
		if (mClockType.hasVisibleOption(visibleOption)) {
			if (view == null) {
				throw new IllegalStateException("The layout has no related view for " + visibleOption.name());
			}

			CheckedTextView checkBox = (CheckedTextView) findViewById(viewId);
			if (checkBox == null) {
				throw new IllegalStateException("The layout has no view for " + visibleOption.name());
			}

			boolean isChecked = service.getClockOption(mClockType, visibleOption);
			checkBox.setChecked(isChecked);
			view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			checkBox.setTag(new VisibleOptionTag(visibleOption, view));
			checkBox.setOnClickListener(mOptionClickListener);
		}
	}

	/**
	 * Flips the state and asks the service to save it. The checkbox and the related view change
	 * only when setClockOption returns true, so a failed save leaves the UI as it was.
	 */
	private final View.OnClickListener mOptionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof CheckedTextView) {
				VisibleOptionTag tag = (VisibleOptionTag) v.getTag();
				CheckedTextView checkBox = (CheckedTextView) v;

				boolean isChecked = checkBox.isChecked();
				isChecked = !isChecked;
				if (mInterface.setClockOption(mClockType, tag.mOption, isChecked)) {
					checkBox.setChecked(isChecked);
					tag.mRelatedView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		adjustCurrentSettings();
	}

	protected final View getPreviewView() {
		return mPreviewView;
	}

	protected final int getScreenOrientation() {
		return mScreenOrientation;
	}

	protected final Locale getLocale() {
		return Locale.getDefault();
	}

	/**
	 * Landscape uses DateFormatUtil's single-line format; any other orientation uses the two-line
	 * vertical patterns.
	 */
	protected String getFormattedTime(Calendar calendar, boolean is24HourFormat) {
		if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			return DateFormatUtil.formatTime(calendar.getTime(), is24HourFormat);
		} else {
			String pattern = is24HourFormat ? TIME_PATTERN_24_FOR_VERTICAL : TIME_PATTERN_12_FOR_VERTICAL;
			return DateFormatUtil.formatTime(calendar.getTime(), pattern);
		}
	}

	protected void onTimeChanged(Calendar calendar, boolean is24HourFormat) {
		if (mTextTime != null) {
			mTextTime.setText(getFormattedTime(calendar, is24HourFormat));
		}
	}

	/**
	 * Does nothing when there is no left label. If show is false, both labels are hidden.
	 * Otherwise both get the AM or PM text, and only the one on the amPmAtRight side is shown.
	 */
	protected void onAmPmModeChanged(boolean show, boolean amPmAtRight, AMPM amPm) {

		if (mTextAmPmLeft != null) {
			int left = View.GONE;
			int right = View.GONE;

			if (!show) {
				left = View.GONE;
				right = View.GONE;
			} else {
				int textRes = amPm == AMPM.Am ? R.string.clock_time_am : R.string.clock_time_pm;
				mTextAmPmLeft.setText(textRes);

				if (mTextAmPmRight != null) {
					mTextAmPmRight.setText(textRes);
				}

				if (amPmAtRight) {
					left = View.GONE;
					right = View.VISIBLE;
				} else {
					left = View.VISIBLE;
					right = View.GONE;
				}
			}

			mTextAmPmLeft.setVisibility(left);
			if (mTextAmPmRight != null) {
				mTextAmPmRight.setVisibility(right);
			}

		}
	}

	protected boolean is24HourFormat() {
		return DateFormat.is24HourFormat(getActivity());
	}

	/**
	 * The 24-hour setting and the current time are read once, so the time, AM/PM, date and onReady
	 * all use the same instant. AM/PM is shown only in 12-hour mode.
	 */
	protected final void adjustCurrentSettings() {
		boolean is24Format = is24HourFormat();

		Calendar calendar = Calendar.getInstance();
		int intAmPm = calendar.get(Calendar.AM_PM);
		AMPM amPm = intAmPm == 0 ? AMPM.Am : AMPM.Pm;

		onTimeChanged(calendar, is24Format);
		onAmPmModeChanged(!is24Format, isAmPmpShowingAtRight(), amPm);

		if (mTextDate != null) {
			String formattedDate = DateFormatUtil.formatDate(getActivity(), getLocale(), calendar);
			mTextDate.setText(formattedDate);
		}

		onReady(calendar);

	}

	/**
	 * Returns true only in landscape when the default language is not Korean. For example, English
	 * in landscape gives the right side, while Korean, or any portrait screen, gives the left.
	 */
	protected boolean isAmPmpShowingAtRight() {
		Locale locale = getLocale();
		return !locale.getLanguage().equals(Locale.KOREAN.getLanguage())
				&& mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	/**
	 * Hook that adjustCurrentSettings calls last with the Calendar it displayed; it does nothing
	 * here.
	 */
	protected void onReady(Calendar calendar) {

	}

	/**
	 * Takes ownership of the bitmap. If rotation returns a new bitmap, the input is recycled and
	 * the new one is used. A null bitmap clears the field but leaves the view's current
	 * background. The previous bitmap is recycled only after the replacement is in place.
	 */
	private void setBackgroundBitmap(Bitmap bitmap) {
		Bitmap prevBitmap = mBackgroundBitmap;

		if (bitmap != null) {
			Bitmap resizedBitmap = Wallpapers.rotateIfNotMatched(mScreenOrientation, bitmap);
			if (resizedBitmap != bitmap) {
				bitmap.recycle();
				bitmap = resizedBitmap;
			}

			mPreviewView.setBackground(new BitmapDrawable(getResources(), bitmap));
			mBackgroundBitmap = bitmap;
		} else {
			mBackgroundBitmap = null;
		}

		if (prevBitmap != null) {
			prevBitmap.recycle();
		}
	}
}
