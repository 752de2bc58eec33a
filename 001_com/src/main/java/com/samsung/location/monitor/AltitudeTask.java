/*
 * Fetches a reference pressure for a coordinate from one of two weather services off the main
 * thread and turns it, with the device's current pressure, into an altitude passed to a callback.
 * execute takes four arguments in order: an Integer service code, a Double latitude, a Double
 * longitude and a Float current pressure. doInBackground picks either an XML lookup or a
 * two-request JSON lookup, and each one passes its connections through tls before connecting. Any
 * exception or unusable reply yields Float.MAX_VALUE, which onPostExecute hands to the callback
 * like a real altitude.
 */
package com.samsung.location.monitor;

import android.hardware.SensorManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AltitudeTask extends AsyncTask<Object, Void, Float> {

	/**
	 * Used as both the connect and read timeout in milliseconds on every request, so one request
	 * can wait about 3 seconds; the JSON path makes two requests.
	 */
	private static final int ALTITUDE_TASK_TIMEOUT = 1500;

	/** The two services' base URLs are settings (e.g. http://127.0.0.1:8080); unset, the ones named here. */
	private static final String WEATHERNEWS = "wms.altitude.weathernews.url";
	private static final String ACCUWEATHER = "wms.altitude.accuweather.url";

	/**
	 * Set only by the constructor and called from onPostExecute on the main thread.
	 */
	private Callback mCallback = null;

	public static interface Callback {

		void onAltitudeChanged(float altitude);
	}

	public AltitudeTask(Callback callback) {
		super();
		mCallback = callback;
	}

	@Override
	protected Float doInBackground(Object... params) {
		// Sentinel returned when no altitude is obtained, so receivers must test for
		// Float.MAX_VALUE rather than a plausible height.
		float initialAltitude = Float.MAX_VALUE;
		try {
			int pressureService = (Integer) params[0];
			double latitude = (Double) params[1];
			double longitude = (Double) params[2];
			float pressureCurrent = (Float) params[3];

			// Code 11 selects the XML service and 12 the JSON service; any other code throws, and
			// the catch below leaves the sentinel.
			if (pressureService == 11) {
				initialAltitude = doWeatherNews(latitude, longitude, pressureCurrent);
			}
			else if (pressureService == 12) {
				initialAltitude = doAccuWeather(latitude, longitude, pressureCurrent);
			}
			else {
				// invalid case
				throw new IllegalArgumentException("No pressure service is supported");
			}
		}
		catch (MalformedURLException e) {
		}
		catch (IOException | XmlPullParserException | IllegalArgumentException e) {
		}
		catch (Exception e) {
			// default case
		}
		return initialAltitude;
	}

	private Float doWeatherNews(double latitude, double longitude, float pressureCurrent) throws MalformedURLException, IOException, XmlPullParserException, IllegalArgumentException, Exception {
		Float initialAltitude = Float.MAX_VALUE;

		// Coordinates use Double's default formatting, e.g. 37.5 and 127.0 give
		// ?lat=37.5&lon=127.0; the host comes from a system property when it is set.
		URL url = new URL(System.getProperty(WEATHERNEWS, "https://galaxy.wni.com") + "/api/weather.cgi" + "?lat=" + latitude + "&lon=" + longitude);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		if (connection != null) {
			tls(connection);
			connection.setConnectTimeout(ALTITUDE_TASK_TIMEOUT);
			connection.setReadTimeout(ALTITUDE_TASK_TIMEOUT);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.connect();

			// A non-200 status skips parsing and returns the sentinel.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				try {

				XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
				xpp.setInput(bufferedReader);

				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// Scans events until the first press start tag; next() moves onto its text, so
					// getText returns the pressure string.
					if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("press")) {
						xpp.next();
						/**
						 * The altitude is computed from the reported base pressure
						 * and the current pressure measured on the device.
						 */

						float pressureBase = Float.parseFloat(xpp.getText());
						// Values outside (0, 1500] throw, and doInBackground turns that into the
						// sentinel. For a base of 1013.25 and a current reading of 1000,
						// getAltitude gives roughly 111 metres.
						if (0 < pressureBase && pressureBase <= 1500) {
							initialAltitude = SensorManager.getAltitude(pressureBase, pressureCurrent);
						}
						else {
							throw new Exception("Not supported pressure");
						}
						// Only the first press element is used.
						break;
					}
					eventType = xpp.next();
				}
				}
				finally {
					bufferedReader.close();
				}
			}
		}

		return initialAltitude;
	}

	private Float doAccuWeather(double latitude, double longitude, float pressureCurrent) throws MalformedURLException, IOException, IllegalArgumentException, Exception {
		Float initialAltitude = Float.MAX_VALUE;

		/* Get Place Key */
		String placeKey = null;

		// The first request maps the coordinate to a location key, which forms the second
		// request's path.
		URL url4GetKey = new URL(System.getProperty(ACCUWEATHER, "https://api.accuweather.com") + "/locations/v1/cities/geoposition/search.json"
																+ "?q=" + latitude + "," + longitude + "&apikey=YOUR_API_KEY&language=en");
		HttpURLConnection connection4GetKey = (HttpURLConnection) url4GetKey.openConnection();
		if (connection4GetKey != null) {
			tls(connection4GetKey);
			connection4GetKey.setConnectTimeout(ALTITUDE_TASK_TIMEOUT);
			connection4GetKey.setReadTimeout(ALTITUDE_TASK_TIMEOUT);
			connection4GetKey.setUseCaches(false);
			connection4GetKey.setInstanceFollowRedirects(true);
			connection4GetKey.connect();

			if (connection4GetKey.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// Lines are joined without separators, which JSON parsing tolerates.
				String placeKeyJSON = new String();

				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection4GetKey.getInputStream()));
				String buffer;
				try {
				while ((buffer = bufferedReader.readLine()) != null) {
					placeKeyJSON += buffer;
				}
				}
				finally {
					bufferedReader.close();
				}

				JSONObject jsonObject = new JSONObject(placeKeyJSON);
				placeKey = jsonObject.getString("Key");
			}
		}

		// A null key here means the first reply was not 200; a reply lacking Key has already
		// thrown from getString.
		if (placeKey == null)
			return initialAltitude;

		/* Get Current Condition */
		URL url4CurrentCondition = new URL(System.getProperty(ACCUWEATHER, "https://api.accuweather.com") + "/currentconditions/v1/"
															+ placeKey + ".json?apikey=YOUR_API_KEY&language=en&details=true&getPhotos=false&metric=true");
		HttpURLConnection connection4CurrentCondition = (HttpURLConnection) url4CurrentCondition.openConnection();
		if (connection4CurrentCondition != null) {
			tls(connection4CurrentCondition);
			connection4CurrentCondition.setConnectTimeout(ALTITUDE_TASK_TIMEOUT);
			connection4CurrentCondition.setReadTimeout(ALTITUDE_TASK_TIMEOUT);
			connection4CurrentCondition.setUseCaches(false);
			connection4CurrentCondition.setInstanceFollowRedirects(true);
			connection4CurrentCondition.connect();

			if (connection4CurrentCondition.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String currentConditionJSON = new String();

				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection4CurrentCondition.getInputStream()));
				String buffer;
				try {
				while ((buffer = bufferedReader.readLine()) != null) {
					currentConditionJSON += buffer;
				}
				}
				finally {
					bufferedReader.close();
				}

				JSONArray jsonArray = new JSONArray(currentConditionJSON);
				// Reads the first array entry's metric pressure; any missing field throws
				// JSONException, which doInBackground catches.
				float pressureBase = (float) jsonArray.getJSONObject(0).getJSONObject("Pressure").getJSONObject("Metric").getDouble("Value");
				if (0 < pressureBase && pressureBase <= 1500) {
					initialAltitude = SensorManager.getAltitude(pressureBase, pressureCurrent);
				}
				else {
					throw new Exception("Not supported pressure");
				}
			}
		}

		return initialAltitude;
	}

	/** An HTTPS connection gets the default TLS context; a plain one (a local setting) none. */
	private static void tls(HttpURLConnection connection) throws Exception {
		if (connection instanceof HttpsURLConnection) {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null arguments select the default key managers, trust managers and random source.
			sslContext.init(null, null, null);
			((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
		}
	}

	@Override
	protected void onPostExecute(Float result) {
		// Forwards the result unchanged, including the Float.MAX_VALUE sentinel.
		mCallback.onAltitudeChanged(result);
	}
}
