package com.samsung.android.wms.service.health;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks an app store's download-check server whether it offers a package. The code names no such
 * server: its base URL is the system property {@value #CHECK_SERVER_PROPERTY}, and when that is
 * unset there is no check URL, so callers treat the package as not offered.
 * <p>
 * Request: GET {@code <base>?appId=<package>}. Reply: a JSON object
 * {@code {"appId":"<package>","resultCode":"1","versionCode":<int>,"version":"<name>"}}, where result
 * code "1" means the package is offered and versionCode and version are the version the store holds.
 * Asked with {@code &versionCode=<installed>} as well, the result is "0" (not offered), "1" (the
 * installed one is the latest) or "2" (the store holds a newer one): AppUpdateChecker asks so.
 */
public class SHealthDownloadManager {
	private static final String TAG = SHealthDownloadManager.class.getSimpleName();
	public static final String CHECK_SERVER_PROPERTY = "wms.shealth.downloadcheck.url";
	private static final int TIMEOUT_MS = 10000;

	public static class DownloadCheckResponse {
		public String appId;
		public String resultCode;
		public int versionCode;
		public String version;

		public String toString() {
			return "appId : " + appId + " resultCode : " + resultCode + " versionCode : " + versionCode;
		}
	}

	/** The check URL for the package, or null when no check server is set. */
	public static String getDownloadCheckServerURL(String packageName) {
		String base = System.getProperty(CHECK_SERVER_PROPERTY);
		if (base == null || base.length() == 0 || packageName == null) {
			return null;
		}
		return Uri.parse(base).buildUpon().appendQueryParameter("appId", packageName).build().toString();
	}

	/** The parsed reply, or null when the server cannot be reached or does not answer 200 with JSON. */
	public static DownloadCheckResponse getDownloadMetaData(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "getDownloadMetaData() HTTP " + conn.getResponseCode());
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				DownloadCheckResponse response = new Gson().fromJson(reader, DownloadCheckResponse.class);
				// The caller compares resultCode without a null check.
				return (response != null && response.resultCode != null) ? response : null;
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			Log.d(TAG, "getDownloadMetaData() " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
