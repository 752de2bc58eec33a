/*
 * Hosts a three-tab page of wallpapers, clocks and layout, built in code with a FragmentTabHost
 * over the child fragment manager. On tablets it hides the tablet header while its view exists and
 * shows it again in onDestroyView. On other devices it refreshes the title instead. The wallpaper
 * and clock tabs get the current screen orientation as an argument, and the layout tab gets none.
 * Back presses are passed on to the fragment of the current tab.
 */
package com.samsung.android.wms.app;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v13.app.FragmentTabHost;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.preference.DeviceProperties;
import com.samsung.android.wms.util.DeviceInfo;

public class HomeScreenFragment extends BaseFragment {

	private static final String TAB_SPEC_WALLPAPER = "wallpaper";
	private static final String TAB_SPEC_CLOCK = "clock";
	private static final String TAB_SPEC_HOME_LAYOUT = "layout";

	public static final String SCREEN_ORIENTATION = "SCREEN_ORIENTATION";

	private FragmentTabHost mTabHost;
	private FragmentManager mFragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The fragment instance survives activity recreation, but onCreateView still runs again
		// and builds a fresh tab host each time.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (DeviceInfo.useTabletConfiguration(getActivity())) {
			setTabletHeaderVisible(false);
		} else {
			refreshTitle();
		}
			
		final Context context = getActivity();

		mTabHost = new FragmentTabHost(context);

		mFragmentManager = getChildFragmentManager();

		// R.id.homescreen is the container the tab host fills with each tab's fragment. Using the
		// child manager lets onBackPressed find that fragment by its tab tag.
		mTabHost.setup(context, mFragmentManager, R.id.homescreen);

		// One Bundle is shared by the wallpaper and clock tabs, which read the orientation under
		// the SCREEN_ORIENTATION key.
		final Bundle arg = new Bundle();
		arg.putInt(SCREEN_ORIENTATION, DeviceProperties.getCurrentScreenOrientation(getActivity()));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_SPEC_WALLPAPER).setIndicator(getString(R.string.settings_home_background_wallpapers)), WallpapersFragment.class, arg);
		mTabHost.addTab(mTabHost.newTabSpec(TAB_SPEC_CLOCK).setIndicator(getString(R.string.clocks)), ClocksFragment.class, arg);
		mTabHost.addTab(mTabHost.newTabSpec(TAB_SPEC_HOME_LAYOUT).setIndicator(getString(R.string.layout)), LayoutsFragment.class, null);
		
		// Styling must come after all addTab calls, because it walks the indicator views the tab
		// widget already holds.
		initTabsAppearance(mTabHost.getTabWidget());


		return mTabHost;
	}
	
	/**
	 * Both layouts give every indicator the same selector background. Tablets use a color state
	 * list, so the text color follows the tab's state, and a pixel text size from a dimension.
	 * Phones use one fixed color with a black shadow of radius 2, offset 2 pixels down.
	 */
	private void initTabsAppearance(final TabWidget tabWidget) {
		if (DeviceInfo.useTabletConfiguration(getActivity())) {
			tabWidget.setBackgroundResource(R.drawable.manager_tab_bg_02);
			ColorStateList colorStateList = getResources().getColorStateList(R.color.text_subtab_selector);
			float textSize = getResources().getDimension(R.dimen.list_category_text_size);
	        for (int i = 0; i < tabWidget.getChildCount(); i++) {
	        	tabWidget.getChildAt(i).setBackgroundResource(R.drawable.manager_tab_selector);
	            // Each indicator is expected to hold a TextView with id android.R.id.title, as the
	            // default indicator layout does.
	            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
	            tv.setTextColor(colorStateList);
	            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	        }
		} else {
			tabWidget.setBackgroundResource(R.drawable.managwer_action_bar_sub_tab_bg);
	        for (int i = 0; i < tabWidget.getChildCount(); i++) {
	        	tabWidget.getChildAt(i).setBackgroundResource(R.drawable.manager_tab_selector);
	            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
	            tv.setTextColor(getResources().getColor(R.color.text_actionbar));
	            tv.setShadowLayer(2, 0, 2, Color.BLACK);
	        }
		}
        
	}

	@Override
	public CharSequence getTitle() {
		return getString(R.string.home_screen_styler);
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns the current tab fragment's own answer. If there is no current tag or no matching
		// fragment, it falls back to true.
		final String currentTabTag = mTabHost.getCurrentTabTag();
		if (currentTabTag != null) {
			BaseFragment currentTab = (BaseFragment)mFragmentManager.findFragmentByTag(currentTabTag);
			if (currentTab != null) {
				return currentTab.onBackPressed();
			}
		} 
		
		return true;
	}
	
	@Override
	public void onDestroyView() {
		// Undoes the header hiding done in onCreateView on tablets.
		if (DeviceInfo.useTabletConfiguration(getActivity())) {
			setTabletHeaderVisible(true);
		}
		
		super.onDestroyView();
	}
}
