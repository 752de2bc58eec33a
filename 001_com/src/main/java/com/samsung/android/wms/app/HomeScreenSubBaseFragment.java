/*
 * Base for the home-screen tab pages that share a Cancel/Done button pair. Subclasses report
 * pending edits through hasChanged and handle the buttons in onDoneClicked and onCancelClicked.
 * After each Done, updateDefaultButtonState enables Done, and on tablets also Cancel, only while
 * hasChanged is true. The orientation passed in the arguments is read once in onCreate.
 */
package com.samsung.android.wms.app;

import android.os.Bundle;
import android.view.View;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.util.DeviceInfo;

public abstract class HomeScreenSubBaseFragment extends BaseFragment {

	private int mScreenOrientation;
	private View mCancelBtn;
	private View mDoneBtn;
	
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.button_cancel:
				// On tablets a cancel always disables both buttons, whatever the subclass returns.
				// On phones a false result finishes the activity, and a true result disables only
				// Done.
				if (DeviceInfo.useTabletConfiguration(getActivity())) {
					onCancelClicked();
					mCancelBtn.setEnabled(false);
					mDoneBtn.setEnabled(false);
				} else {
					if (!onCancelClicked()) {
						getActivity().finish();
					} else {
						mDoneBtn.setEnabled(false);
					}
				}
				break;
			case R.id.button_done:
				
				onDoneClicked();
				updateDefaultButtonState();
				
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mScreenOrientation = getArguments().getInt(HomeScreenFragment.SCREEN_ORIENTATION);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The buttons are looked up and wired only once, so later calls keep the first references.
		if ((mDoneBtn == null) || (mCancelBtn == null)) {
			mCancelBtn = view.findViewById(R.id.button_cancel);
			if (DeviceInfo.useTabletConfiguration(getActivity())) {
				mCancelBtn.setEnabled(false);
			}
			mCancelBtn.setOnClickListener(mOnClickListener);
			
			mDoneBtn = view.findViewById(R.id.button_done);
			mDoneBtn.setEnabled(false);
			mDoneBtn.setOnClickListener(mOnClickListener);
		}
	}
	
	protected final int getScreenOrientation() {
		return mScreenOrientation;
	}
	
	protected void updateDefaultButtonState() {
		boolean hasChanged = hasChanged();
		
		if (hasChanged) {
			mDoneBtn.setEnabled(true);
		} else {
			mDoneBtn.setEnabled(false);
		}

		if (DeviceInfo.useTabletConfiguration(getActivity())) {
			if (hasChanged) {
				mCancelBtn.setEnabled(true);
			} else {
				mCancelBtn.setEnabled(false);
			}
		}
	}

	protected abstract boolean hasChanged();
	protected abstract boolean onDoneClicked();
	protected abstract boolean onCancelClicked();
	
	@Override
	public CharSequence getTitle() {
		return null;
	}	
}
