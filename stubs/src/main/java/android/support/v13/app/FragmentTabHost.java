/*
 * Stand-in for FragmentTabHost of the Android support library (support-v13), which is served only
 * as an AAR that the Maven build cannot put on the class path. Written from its one caller
 * (HomeScreenFragment): a view, built in code, holding a framework TabHost whose tabs show
 * android.app.Fragment pages in a container of the given id, managed by the given FragmentManager.
 * The TabHost is held rather than extended, so that the tab strip is reachable through this class
 * before the view is attached to a window.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentTabHost extends FrameLayout implements TabHost.OnTabChangeListener {

    private static final class TabInfo {
        final Class<?> mClass;
        final Bundle mArgs;

        TabInfo(Class<?> clss, Bundle args) {
            mClass = clss;
            mArgs = args;
        }
    }

    private final TabHost mTabHost;
    private final Map<String, TabInfo> mTabs = new LinkedHashMap<String, TabInfo>();
    private TabWidget mTabWidget;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private String mShownTag;

    public FragmentTabHost(Context context) {
        super(context);
        // The attribute-set constructor reads the theme's tab indicator layout; TabHost(Context)
        // leaves it unset, and setIndicator would then have nothing to inflate.
        mTabHost = new TabHost(context, null);
        addView(mTabHost, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the tab strip, the (empty) tab content frame and the page container below them.
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        mFragmentManager = manager;
        mContainerId = containerId;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        mTabWidget = new TabWidget(context);
        mTabWidget.setId(android.R.id.tabs);
        mTabWidget.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(mTabWidget, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        FrameLayout tabContent = new FrameLayout(context);
        tabContent.setId(android.R.id.tabcontent);
        layout.addView(tabContent, new LinearLayout.LayoutParams(0, 0));

        FrameLayout container = new FrameLayout(context);
        container.setId(containerId);
        layout.addView(container, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        mTabHost.addView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mTabHost.setup();
        mTabHost.setOnTabChangedListener(this);
    }

    public TabHost.TabSpec newTabSpec(String tag) {
        return mTabHost.newTabSpec(tag);
    }

    /**
     * The page is created from the class and arguments when its tab is first shown, and is found
     * in the FragmentManager under the tab's tag.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(getContext());
            }
        });
        mTabs.put(tabSpec.getTag(), new TabInfo(clss, args));
        mTabHost.addTab(tabSpec);
        // TabHost makes the first tab added current and reports it, which shows its page. One that
        // makes it current without reporting it (Robolectric's shadow) has the page shown here.
        if (mShownTag == null) {
            onTabChanged(mTabHost.getCurrentTabTag());
        }
    }

    public TabWidget getTabWidget() {
        return mTabWidget;
    }

    public String getCurrentTabTag() {
        return mTabHost.getCurrentTabTag();
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo info = mTabs.get(tabId);
        if (info == null) {
            return;
        }
        mShownTag = tabId;

        // Earlier switches are applied first, so the page found below is the one showing; it may
        // also be one kept from an earlier view of this host.
        mFragmentManager.executePendingTransactions();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment shown = mFragmentManager.findFragmentById(mContainerId);
        if (shown != null && !tabId.equals(shown.getTag()) && !shown.isDetached()) {
            ft.detach(shown);
        }

        Fragment fragment = mFragmentManager.findFragmentByTag(tabId);
        if (fragment == null) {
            fragment = Fragment.instantiate(getContext(), info.mClass.getName(), info.mArgs);
            ft.add(mContainerId, fragment, tabId);
        } else if (fragment.isDetached()) {
            ft.attach(fragment);
        }
        ft.commit();
    }
}
