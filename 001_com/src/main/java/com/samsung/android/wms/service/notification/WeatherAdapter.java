/*
 * Forwards weather updates to the connected watch as notifications. onCreate registers a receiver
 * for the accessory alert-item broadcast. When that broadcast names one of a fixed list of weather
 * widget packages, the receiver reads the values cached behind WeatherWatcher's static getters and
 * maps the icon number to an EWeatherType. It then packs index, location and type into a
 * NotificationWeatherProtocol and hands that to the NotificationController singleton. onDestroy
 * unregisters the receiver, so the two calls pair up with the same context.
 */
package com.samsung.android.wms.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.samsung.android.wms.data.NotificationSharedType;
import com.samsung.android.wms.dataprotocol.AbstractNotificationProtocol.EWeatherType;
import com.samsung.android.wms.dataprotocol.NotificationWeatherProtocol;
import com.samsung.android.wms.service.IAppAdapter;
import com.samsung.android.wms.service.WeatherWatcher;
import com.samsung.android.wms.service.communication.IDataSender;
import com.samsung.android.wms.service.communication.WingtipApp;
import com.samsung.android.wms.util.Logger;

import java.lang.ref.WeakReference;

public class WeatherAdapter implements IAppAdapter {
	private static final String TAG = "[WINGTIP_NOTI]" + WeatherAdapter.class.getSimpleName();

	/**
	 * Weak, so the adapter does not keep the context alive; translate logs and gives up if the
	 * context has been collected.
	 */
	private WeakReference<Context> mContextRef;
	private final IDataSender mDataSender;
	private BroadcastReceiver mBroadcastReceiver;

	public static final Uri ACCU_WEATHERINFO_URI = Uri.parse("content://com.sec.android.daemonapp.ap.accuweather.provider/weatherinfo");

	public WeatherAdapter(IDataSender sender) {
		mDataSender = sender;
	}

	@Override
	public void onCreate(Context context) {
		Logger.i(TAG, "Weather onCreate");
		mContextRef = new WeakReference<Context>(context);

		// onCreate must be paired with onDestroy before it runs again: this field is overwritten
		// here, and only the receiver it holds is ever unregistered.
		mBroadcastReceiver = new WeatherBR(mDataSender);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM");
		intentFilter.addCategory("android.intent.category.DEFAULT");
		// Registered on the context passed in, so onDestroy must get the same context; Android's
		// unregisterReceiver throws IllegalArgumentException for a receiver not registered there.
		context.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy(Context context) {
		// The null check and the reset make a second onDestroy a no-op instead of a second
		// unregister.
		if (mBroadcastReceiver != null) {
			context.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

	@Override
	public void onDevicePrepared(Context context) {
	}

	@Override
	public void onDeviceLost(Context context) {
	}

	private class WeatherBR extends BroadcastReceiver {
		private final IDataSender mDataSender;

		public WeatherBR(IDataSender dataSender) {
			mDataSender = dataSender;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The package extra decides whether this broadcast is a weather update, and a missing
			// extra ends handling.
			if (intent.getAction().equals("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM")) {
				String notificationPackageName = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
				if (notificationPackageName == null) {
					return;
				}
				// An exact, case-sensitive match against the fixed widget package list; any other
				// source package is ignored.
				if (notificationPackageName.equals("com.sec.android.widgetapp.ap.hero.accuweather")
						|| notificationPackageName.equals("com.sec.android.widgetapp.at.hero.accuweather")
						|| notificationPackageName.equals("com.sec.android.widgetapp.ap.hero.accuweather.widget")
						|| notificationPackageName.equals("com.sec.android.widgetapp.at.hero.accuweather.widget")
						|| notificationPackageName.equals("com.sec.android.widgetapp.ap.hero.kweather")
						|| notificationPackageName.equals("com.sec.android.widgetapp.at.hero.kweather")
						|| notificationPackageName.equals("com.sec.android.widgetapp.ap.hero.kweather.widget")
						|| notificationPackageName.equals("com.sec.android.widgetapp.at.hero.kweather.widget")
						|| notificationPackageName.equals("com.sec.android.widgetapp.ap.hero.cmaweather")
						|| notificationPackageName.equals("com.sec.android.widgetapp.at.hero.cmaweather")
						|| notificationPackageName.equals("com.sec.android.widgetapp.at.hero.sinaweather.widget")
						|| notificationPackageName.equals("com.sec.android.widgetapp.ap.hero.sinaweather.widget")
						|| notificationPackageName.equals("com.sec.android.widgetapp.ap.hero.weathernewsjp")
						|| notificationPackageName.equals("com.sec.android.widgetapp.ap.hero.weathernewsjp.widget")) {
					Logger.i(TAG, "Weather Data onReceived");
					checkWeatherDB(context);
				}
			}
		}

		/**
		 * Sends only when WeatherWatcher reports its cached data as valid. The current time in
		 * milliseconds becomes the notification index, so each send gets a new one. ctx is only
		 * null-checked here; translate uses the adapter's weak reference instead.
		 */
		private void checkWeatherDB(Context ctx) {
			if (ctx == null) {
				Logger.i(TAG, "context is null");
			} else {
				boolean bvalid = WeatherWatcher.getIsValid();
				if (bvalid == true) {
					Logger.i(TAG, "WeatherWatcher.getIsValid() ture");
					long index = System.currentTimeMillis();
					EWeatherType wType;
					wType = getWeather(WeatherWatcher.getIcon());

					translate(index, WeatherWatcher.getLocation(), wType);
					Logger.i(TAG, "WeatherWatcher wType : " + wType.toString() + " location : " + WeatherWatcher.getLocation());
				} else {
					Logger.i(TAG, "WeatherWatcher.getIsValid() false");
				}
			}
		}

		/**
		 * Maps the icon number by table: 1 gives SUNNY, 22 gives SANDSTORM, and 3 and 19 both give
		 * MOSTLY_CLOUDY. 0, negative numbers and anything above 22 fall to RESERVED.
		 */
		private EWeatherType getWeather(int wIndex) {
			EWeatherType wType = EWeatherType.WEATHER_TYPE_RESERVED;
			switch (wIndex) {
				case 1:
					wType = EWeatherType.WEATHER_TYPE_SUNNY;
					break;
				case 2:
					wType = EWeatherType.WEATHER_TYPE_PARTLY_SUNNY;
					break;
				case 3:
					wType = EWeatherType.WEATHER_TYPE_MOSTLY_CLOUDY;
					break;
				case 4:
					wType = EWeatherType.WEATHER_TYPE_RAIN;
					break;
				case 5:
					wType = EWeatherType.WEATHER_TYPE_FOG;
					break;
				case 6:
					wType = EWeatherType.WEATHER_TYPE_SHOWERS;
					break;
				case 7:
					wType = EWeatherType.WEATHER_TYPE_PARTLY_SUNNY_SHOWERS;
					break;
				case 8:
					wType = EWeatherType.WEATHER_TYPE_THUNDERSTORMS;
					break;
				case 9:
					wType = EWeatherType.WEATHER_TYPE_MOSTLY_CLOUDY_THUNDER_SHOWER;
					break;
				case 10:
					wType = EWeatherType.WEATHER_TYPE_FLURRIES;
					break;
				case 11:
					wType = EWeatherType.WEATHER_TYPE_MOSTLY_CLOUDY_FLURRIES;
					break;
				case 12:
					wType = EWeatherType.WEATHER_TYPE_SNOW;
					break;
				case 13:
					wType = EWeatherType.WEATHER_TYPE_RAIN_SNOW;
					break;
				case 14:
					wType = EWeatherType.WEATHER_TYPE_ICE;
					break;
				case 15:
					wType = EWeatherType.WEATHER_TYPE_HOT;
					break;
				case 16:
					wType = EWeatherType.WEATHER_TYPE_COLD;
					break;
				case 17:
					wType = EWeatherType.WEATHER_TYPE_WINDY;
					break;
				case 18:
					wType = EWeatherType.WEATHER_TYPE_CLEAR;
					break;
				case 19:
					wType = EWeatherType.WEATHER_TYPE_MOSTLY_CLOUDY;
					break;
				case 20:
					wType = EWeatherType.WEATHER_TYPE_HAIL;
					break;
				case 21:
					wType = EWeatherType.WEATHER_TYPE_HEAVY_RAIN;
					break;
				case 22:
					wType = EWeatherType.WEATHER_TYPE_SANDSTORM;
					break;
				default:
					wType = EWeatherType.WEATHER_TYPE_RESERVED;
					break;
			}

			return wType;
		}

		/**
		 * Does nothing beyond logging if the weak context is gone or if weather notifications are
		 * disabled.
		 */
		private void translate(long index, String location, EWeatherType type) {

			Context context = mContextRef.get();

			if (context == null) {
				Logger.e(TAG, "context == null");
			} else {
				Logger.v(TAG, "translate()");
				Logger.v(TAG, "=================================================================");
				Logger.v(TAG, "Index :                  " + index);
				Logger.v(TAG, "Location :               " + (location != null ? location : "NULL"));
				Logger.v(TAG, "EWeather Type :          " + type.ordinal());
				Logger.v(TAG, "=================================================================");


				// The log above prints "NULL" for a missing location, but the protocol gets an
				// empty string instead.
				if (location == null) {
					location = "";
				}

				if(NotificationController.getInstance().getNotificationEnable(NotificationSharedType.NOTIFICATION_TYPE_WEATHER)) {
					NotificationWeatherProtocol weatherNotificationProtocol = new NotificationWeatherProtocol(index, location, type);
					// createWeatherProtocol runs before getByteArray is read for sending below.
					weatherNotificationProtocol.createWeatherProtocol();

					boolean showNotiSilently = false;
					// A blocked state does not drop the update; it is still sent, with the silent
					// flag set.
					if(NotificationController.getInstance().isNotiBlocked(context)) {
						Logger.d(TAG, "isNotiBlocked() == true, send Noti. silently");
						showNotiSilently = true;
					}
					// The boolean result is only logged; a failed send is not retried.
					if(NotificationController.getInstance().sendNotification(WingtipApp.NOTIFICATION, weatherNotificationProtocol.getByteArray(),showNotiSilently)) {
						Logger.v(TAG, "Weather Data Send to Wingtip Succeed");
					}else {
						Logger.e(TAG, "Weather Data Send to Wingtip failed");
					}
					Logger.v(TAG, "Weather Data Send to Wingtip");
				}else {
					Logger.v(TAG, "Weather Notification Disabled");
				}

			}
		}


	}
}
