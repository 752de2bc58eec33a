/*
 * Shows the open-source license text by reading a raw resource in the KSC5601 charset and
 * reflowing it. Lines are trimmed and joined with spaces, a sentence ending in "." or ";" ends its
 * line, and any run of blank lines becomes one paragraph break.
 */
package com.samsung.android.wms.app;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.FullContentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class SettingsOpenSourceLicenseActivity extends FullContentActivity {
	private static final String TAG = SettingsOpenSourceLicenseActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_opensource_license);

		TextView opensourceText = (TextView) findViewById(R.id.settings_opensource_license_text);
		opensourceText.setText(loadArgeementText());
	}

	@SuppressWarnings("resource")
	public String loadArgeementText() {
		// The initial capacity only reserves space; longer text still grows the builder.
		StringBuilder sb = new StringBuilder(12000);
		BufferedReader bufReader = null;
		InputStream in = null;

		String line = null;
		in = getResources().openRawResource(R.raw.opensource);
		try {
			boolean isPrevEmptyLine = false;
			bufReader = new BufferedReader(new InputStreamReader(in, "KSC5601"));

			while ((line = bufReader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty()) {
					// Example: "A b", "c.", "", "", "D" gives "A b c.\n\n\nD ", with the second
					// blank line dropped.
					if (isPrevEmptyLine) {
						continue;
					}

					// 빈 라인만 추가
					sb.append("\n").append("\n");
					isPrevEmptyLine = true;
					continue;
				}

				sb.append(line);
				// "."이나 ";" 으로 끝나는 문장은 개행(\n)을 추가한다.
				if (line.endsWith(".") || line.endsWith(";")) {
					sb.append("\n");
				} else {
					sb.append(" ");
				}
				isPrevEmptyLine = false;
			}

			// The finally block closes both streams again; if reading fails, the text read so far
			// is still returned.
			bufReader.close();
			in.close();
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			try {
				if (bufReader != null) {
					bufReader.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return sb.toString();
	}
}
