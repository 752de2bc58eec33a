/*
 * Digital clock version of the base clock preview: it supplies its layout and title.
 */
package com.samsung.android.wms.app;

import android.os.Bundle;

import com.samsung.android.wms.R;
import com.samsung.android.wms.protocol.HomeProtocol;

public class DigitalClockFragment extends ClockBaseFragment {

	public DigitalClockFragment() {
		super(HomeProtocol.ClockType.DIGITAL);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Has to run before super.onCreate, which looks up the horizontal and vertical views in
		// this layout.
		setContentView(R.layout.activity_digital_clock);
		super.onCreate(savedInstanceState);

	}

	@Override
	public CharSequence getTitle() {
		return getString(R.string.clocks_digital_clock);
	}
}
