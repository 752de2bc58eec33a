/*
 * Starts the installer service in this package by explicit component, then finishes at once, so
 * the activity only launches the service and shows nothing.
 */
package com.samsung.android.gearfitinstaller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class TestActivity extends Activity {

	private static final String TAG = "GearFitInstallerService";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent().setComponent(new ComponentName(this.getPackageName(), GearFitInstallerService.class.getName()));
		startService(intent);

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
