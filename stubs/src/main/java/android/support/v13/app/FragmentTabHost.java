/*
 * Stand-in for FragmentTabHost of the Android support library (support-v13), which is served only
 * as an AAR that the Maven build cannot put on the class path. Written from its one caller
 * (HomeScreenFragment): a framework TabHost, built in code, whose tabs show android.app.Fragment
 * pages in a container of the given id, managed by the given FragmentManager.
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

public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private static final class TabInfo {
        final Class<?> mClass;
        final Bundle mArgs;

        TabInfo(Class<?> clss, Bundle args) {
            mClass = clss;
            mArgs = args;
        }
    }

    private final Map<String, TabInfo> mTabs = new LinkedHashMap<String, TabInfo>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;

    public FragmentTabHost(Context context) {
        super(context);
    }

    /**
     * Builds the tab strip, the (empty) tab content frame and the page container below them.
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TabWidget tabWidget = new TabWidget(context);
        tabWidget.setId(android.R.id.tabs);
        tabWidget.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(tabWidget, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        FrameLayout tabContent = new FrameLayout(context);
        tabContent.setId(android.R.id.tabcontent);
        layout.addView(tabContent, new LinearLayout.LayoutParams(0, 0));

        FrameLayout container = new FrameLayout(context);
        container.setId(containerId);
        layout.addView(container, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        addView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        super.setup();
        super.setOnTabChangedListener(this);
    }

    /**
     * The page is created from the class and arguments when its tab is first shown, and is found
     * in the FragmentManager under the tab's tag.
     */
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(mContext);
            }
        });
        mTabs.put(tabSpec.getTag(), new TabInfo(clss, args));
        // The first tab added becomes current here, which shows its page.
        addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo info = mTabs.get(tabId);
        if (info == null) {
            return;
        }

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // Pages kept from an earlier view of this host are detached too, so one page shows.
        for (String tag : mTabs.keySet()) {
            Fragment other = mFragmentManager.findFragmentByTag(tag);
            if (other != null && !tag.equals(tabId) && !other.isDetached()) {
                ft.detach(other);
            }
        }

        Fragment fragment = mFragmentManager.findFragmentByTag(tabId);
        if (fragment == null) {
            fragment = Fragment.instantiate(mContext, info.mClass.getName(), info.mArgs);
            ft.add(mContainerId, fragment, tabId);
        } else if (fragment.isDetached()) {
            ft.attach(fragment);
        }
        ft.commit();
    }
}
