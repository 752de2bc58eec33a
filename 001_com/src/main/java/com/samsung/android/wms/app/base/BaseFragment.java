package com.samsung.android.wms.app.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.wms.R;
import com.samsung.android.wms.service.IServiceInterface;

/**
 * Base of the screens hosted by ContentsActivity. The content view is inflated by setContentView,
 * which may run before super.onCreate, and onCreateView hands that view out. The service
 * interface reaches onServiceBound once per instance, and onServiceInterfaceReady on each resume
 * while bound. Only the fragment in the content pane puts its item into the action bar.
 */
public abstract class BaseFragment extends Fragment {

    private View mContentView;

    private IServiceInterface mServiceInterface;

    private boolean mNoTitle;
    private boolean mTitlePushed;

    private int mResultCode = Activity.RESULT_CANCELED;
    private Intent mResultData;

    public abstract CharSequence getTitle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setNoTitle is called before the fragment is committed, so it is known here.
        if (!mNoTitle && getTitle() != null) {
            getContentsActivity().pushTitle(this);
            mTitlePushed = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same view comes back after a back-stack pop, so it leaves any old parent first.
        if (mContentView != null && mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tab pages and the navigation pane are not in R.id.content, so they leave the bar alone.
        if (getId() == R.id.content) {
            onActionBarCreated(getContentsActivity().showActionBarItem(getActionBarItemLayoutResId()));
        }

        // Runs after the views exist, which onServiceBound of some screens uses. Fragments the
        // activity does not notify (tab pages, reset content) get the interface here.
        IServiceInterface serviceInterface = getContentsActivity().getServiceInterface();
        if (serviceInterface != null) {
            notifyServiceBound(serviceInterface);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mServiceInterface != null) {
            onServiceInterfaceReady(mServiceInterface);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mTitlePushed) {
            getContentsActivity().popTitle();
            mTitlePushed = false;
        }
    }

    /**
     * Later calls replace the view. onCreateView returns the last one set.
     */
    public void setContentView(int layoutResId) {
        mContentView = getActivity().getLayoutInflater().inflate(layoutResId, null);
    }

    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    public ContentsActivity getContentsActivity() {
        return (ContentsActivity) getActivity();
    }

    protected View findActionBarItem(int id) {
        return getContentsActivity().findActionbarItem(id);
    }

    protected void showContent(Class<?> fragmentClass) {
        showContent(fragmentClass, 0);
    }

    protected void showContent(Class<?> fragmentClass, int flags) {
        getContentsActivity().showContent(fragmentClass, flags);
    }

    protected void showContent(Class<?> fragmentClass, Bundle args, int flags) {
        getContentsActivity().showContent(fragmentClass, args, flags);
    }

    /**
     * The result set with setResult reaches this fragment's onActivityResult when the shown
     * fragment calls finishFragment. The fragment always opens inside this activity.
     */
    protected void showContentForResult(Class<?> fragmentClass, int requestCode, Bundle args, int flags) {
        getContentsActivity().showContentForResult(fragmentClass, this, requestCode, args,
                flags | ContentIntent.FLAG_NO_HISTORY);
    }

    protected void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    protected void setResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    /**
     * Hands the result to the target fragment, then goes back to it, or closes the activity when
     * there is no back stack to pop.
     */
    protected void finishFragment() {
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), mResultCode, mResultData);
        }

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            getActivity().finish();
        }
    }

    protected void setTabletHeaderVisible(boolean visible) {
        if (visible) {
            getContentsActivity().showTabletHeader();
        } else {
            getContentsActivity().hideTabletHeader();
        }
    }

    /**
     * Shows this fragment's title again, as after the activity was recreated around it.
     */
    protected void refreshTitle() {
        CharSequence title = getTitle();
        if (!mNoTitle && title != null) {
            getActivity().setTitle(title);
        }
    }

    void setNoTitle() {
        mNoTitle = true;
    }

    /**
     * Later calls, such as those on each back-stack change, are ignored.
     */
    void notifyServiceBound(IServiceInterface serviceInterface) {
        if (mServiceInterface != null) {
            return;
        }
        mServiceInterface = serviceInterface;
        onServiceBound(serviceInterface);

        if (isResumed()) {
            onServiceInterfaceReady(serviceInterface);
        }
    }

    protected void onServiceBound(IServiceInterface serviceInterface) {
    }

    protected void onServiceInterfaceReady(IServiceInterface serviceInterface) {
    }

    /**
     * Returning false consumes the back press.
     */
    public boolean onBackPressed() {
        return true;
    }

    protected boolean finishOnDisconnection() {
        return true;
    }

    protected int getActionBarItemLayoutResId() {
        return 0;
    }

    protected void onActionBarCreated(View actionBarView) {
    }
}
