/*
 * Hosts the online help pages in a web view and handles the fullscreen video, back-key and close
 * requests those pages raise. onCreate sets the layout, reads the fragment arguments and
 * configures the web view once in initUI. loadData then builds a home address from the arguments
 * and the device locale and loads it. The page client records each finished page, shows a progress
 * popup while a page loads and warns when neither mobile data nor Wi-Fi is connected. Both the
 * back key and the page bridge compare the current page with the home address to choose between
 * going back in history and closing.
 */
package com.samsung.android.wms.app.help;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.PopupDialog;
import com.samsung.android.wms.app.base.BaseFragment;
import com.samsung.android.wms.util.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class OnlineHelpFragment extends BaseFragment {
    public static final String TAG = "OnlineHelp";

    /**
     * Default base used when the arguments carry no baseUrl. It must end with a slash, because the
     * app id is appended to it with no separator.
     */
    private static final String ONLINE_HELP_BASE_URL = "https://onlinehelp.example/downapps/";
    /**
     * Argument keys read by handleExternalRequest; a missing or empty value falls back to a
     * default or is left out.
     */
    protected static final String EXTERNAL_REQUEST_BASE_URL = "baseUrl";
    protected static final String EXTERNAL_REQUEST_APPID = "appId";
    protected static final String EXTERNAL_REQUEST_APPVERSION = "appVer";
    protected static final String EXTERNAL_REQUEST_APPTYPE = "appType";
    protected static final String EXTERNAL_REQUEST_SCREENID = "screenId";
    protected static final String DEFAULT_APPID = "com.samsung.android.wms";

	private VideoSupportedWebView webview;
	private RelativeLayout helpLayout;
    private VideoSupportedWebChromeClient webChromeClient;
	/**
	 * Initial home address until handleExternalRequest replaces it; isHome compares finished pages
	 * against whatever value this holds at that moment.
	 */
	private String homeURL = ONLINE_HELP_BASE_URL + DEFAULT_APPID + "/20140/common/"; // add default app id
	/**
	 * Set by onPageFinished; it stays empty until the first page finishes, so isHome is false
	 * before then.
	 */
	private String currentURL = new String();
    private Bundle mBundle = null;

    /**
     * Weak references let each show method reuse a popup that is still alive rather than stacking
     * a second one, and build a new one once the old one is gone.
     */
    private WeakReference<PopupDialog> mProgressPopupDialogRef;
    private WeakReference<PopupDialog> mNetworkConnectionPopupDialogRef;
    private DialogFragment mDataConnectionFragment;

    String mAction = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones lock to portrait and hide the action bar; tablets keep their orientation and hide
        // only the fragment header.
        if(!DeviceInfo.useTabletConfiguration(getContentsActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().getActionBar().hide();
        } else {
            setTabletHeaderVisible(false);
        }
        // The layout must be set before initUI looks up the views, and the arguments must be read
        // before loadData uses them.
        setContentView(R.layout.web_view);
        mBundle = getArguments();
        initUI();
        loadData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initUI() {
        // The guard keeps the web view from being configured twice, which would add the bridge and
        // chrome client again.
        if(webview == null){
            helpLayout = (RelativeLayout)findViewById(R.id.nonVideoLayout);
            webview = (VideoSupportedWebView)findViewById(R.id.webview);

            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setBuiltInZoomControls(false);

            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setLoadWithOverviewMode(true);

            // enable scroll bar
            webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webview.setScrollbarFadingEnabled(true);

            // support image loading
            webview.getSettings().setLoadsImagesAutomatically(true);

            // support dom storage
            webview.getSettings().setDomStorageEnabled(true);

            // support JavaScript Java Bridge
			webview.addJavascriptInterface(new JavaScripteInterface(getContentsActivity()), "Search");

            // Change UserAgent
            String userAgent = webview.getSettings().getUserAgentString();
            // The locale is lower-cased with '_' turned into '-', so en_US becomes "en-us", and
            // the user agent gains the suffix ";en-us".
            Locale curLocale = Locale.getDefault();
            String curLocaleStr = curLocale.toString();
            curLocaleStr = curLocaleStr.replace('_', '-');
            curLocaleStr = curLocaleStr.toLowerCase(curLocale);
            userAgent += ";" + curLocaleStr;
            Log.d(TAG, "User Agent: " + userAgent);
            webview.getSettings().setUserAgentString(userAgent);

            // video controller
            View nonVideoLayout = findViewById(R.id.nonVideoLayout);
            ViewGroup videoLayout = (ViewGroup)findViewById(R.id.videoLayout);
            // The progress callback is empty: loading feedback comes from the progress popup that
            // the page client drives.
            webChromeClient = new VideoSupportedWebChromeClient(nonVideoLayout, videoLayout, webview) {
                public void onProgressChanged(WebView view, int progress) {
                }
            };
            // The chrome client calls this when it enters or leaves its video view, and the
            // callback switches the window flags.
            webChromeClient.setOnToggledFullscreen(new OnlineHelpToogledFullscreenCallback());
            webview.setWebChromeClient(webChromeClient);
            webview.setWebViewClient(new OnlineHelpWebClient());
            // Returning true consumes long presses, so the web view's default long-press handling
            // never runs; haptic feedback is turned off along with it.
            webview.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            webview.setHapticFeedbackEnabled(false);
        }
    }

    protected void loadData() {
        handleExternalRequest(mBundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webview != null) {
            webview.onResume();
        }
    }

    private void showNetworkConnectionNoticePopupDiaog(){
        // A notice that is still alive is shown again instead of being created anew.
        if (mNetworkConnectionPopupDialogRef == null || mNetworkConnectionPopupDialogRef.get() == null){
            PopupDialog dialog = new PopupDialog(this, R.string.network_connection_notice, R.layout.popup_content_text);
            mNetworkConnectionPopupDialogRef = new WeakReference<PopupDialog>(dialog);

            dialog.setOkButtonVisible(true);
            dialog.setCancelButtonVisible(false);
            dialog.setOkButtonText(R.string.ok);

            TextView descText = (TextView)dialog.findViewById(R.id.text);
            descText.setText(getString(R.string.network_connection_notice_desc));

            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog dialog, int result) {
                    if(result == DialogInterface.BUTTON_POSITIVE)
                        dialog.dismiss();
                    return true;
                }
            });
        }
        mNetworkConnectionPopupDialogRef.get().show();
    }

    /**
     * Builds the home address in this order: base, app id, "/" plus version, "/" plus type, then
     * "/" plus locale plus "/". For example, appVer 2.0, appType phone and locale en_US give base
     * + appId + "/2.0/phone/en-us/".
     */
    private void handleExternalRequest(Bundle bundle) {
    	String baseUrl = null;
    	String appId = null;
    	String appVersion = null;
    	String appType = null;
        String screenId = null;
    	
    	if (bundle != null) {
    		if(bundle.containsKey(EXTERNAL_REQUEST_BASE_URL))
    			baseUrl = bundle.getString(EXTERNAL_REQUEST_BASE_URL);
    		if(bundle.containsKey(EXTERNAL_REQUEST_APPID))
    			appId = bundle.getString(EXTERNAL_REQUEST_APPID);
    		if(bundle.containsKey(EXTERNAL_REQUEST_APPVERSION))
    			appVersion = bundle.getString(EXTERNAL_REQUEST_APPVERSION);
    		if(bundle.containsKey(EXTERNAL_REQUEST_APPTYPE))
    			appType = bundle.getString(EXTERNAL_REQUEST_APPTYPE);
            if(bundle.containsKey(EXTERNAL_REQUEST_SCREENID))
                screenId = bundle.getString(EXTERNAL_REQUEST_SCREENID);
    	}
    	
    	StringBuilder helpUrl = new StringBuilder();
    	StringBuilder homeBuilder = new StringBuilder();

    	// A null or empty base falls back to the default base.
    	if(baseUrl == null || baseUrl.isEmpty()){
    		helpUrl.append(ONLINE_HELP_BASE_URL);
            homeBuilder.append(ONLINE_HELP_BASE_URL);
    	} else {
    		helpUrl.append(baseUrl);
            homeBuilder.append(baseUrl);
    	}

    	if(appId == null || appId.isEmpty()) {
    		// add default app id
            helpUrl.append("?appId=");
    		helpUrl.append(DEFAULT_APPID);
    		homeBuilder.append(DEFAULT_APPID);
    	} else if(!appId.isEmpty()){
    		helpUrl.append("?appId=");
    		helpUrl.append(appId);
    		homeBuilder.append(appId);
    	}
    	
    	// Version and type are added only when non-empty; each adds a query parameter to helpUrl
    	// and a path segment to the home address.
    	if(appVersion != null && !appVersion.isEmpty()) {
    		helpUrl.append("&appVer=");
    		helpUrl.append(appVersion);
    		homeBuilder.append("/");
    		homeBuilder.append(appVersion);
    	}
    	
    	if(appType != null && !appType.isEmpty()) {
    		helpUrl.append("&appType=");
    		helpUrl.append(appType);
    		homeBuilder.append("/");
    		homeBuilder.append(appType);
    	}

    	if(helpUrl != null){
            // The locale is formatted the same way as the user-agent suffix, and the home address
            // ends with it plus a trailing slash.
            Locale curLocale = Locale.getDefault();
            String curLocaleStr = curLocale.toString();
            curLocaleStr = curLocaleStr.replace('_', '-');
            curLocaleStr = curLocaleStr.toLowerCase(curLocale);
            String languageCode = "&langCode=" + curLocaleStr;
    	    helpUrl.append(languageCode);
    		homeBuilder.append("/");
    		homeBuilder.append(curLocaleStr);
    		homeBuilder.append("/");
    		homeURL = homeBuilder.toString();
    	}

        // The screen id only extends the query string and never changes the home address.
        if(screenId != null && !screenId.isEmpty()) {
            helpUrl.append("&screenId=");
            helpUrl.append(screenId);
        }

    	if(helpUrl != null){
    		Log.d(TAG, "OnlineHelp URL: " + homeURL);
    		// The home address is what gets loaded, so the first page to finish normally makes
    		// isHome true.
    		webview.loadUrl(homeURL.toString());
    	}
    }

    private void showProgressDialog() {
        if (mProgressPopupDialogRef == null || mProgressPopupDialogRef.get() == null) {
            // The progress popup has no title and no buttons; its finish listener acts as the
            // cancel path for loading.
            PopupDialog dialog = new PopupDialog(this, null, R.layout.popup_content_progress);
            mProgressPopupDialogRef = new WeakReference<PopupDialog>(dialog);

            dialog.setOkButtonVisible(false);
            dialog.setCancelButtonVisible(false);

            TextView progressingText = (TextView)dialog.findViewById(R.id.text);
            progressingText.setText(getString(R.string.loading_message));

            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog dialog, int result) {
                    // Cancelling stops the load, then goes back if there is history; with no
                    // history it closes the activity.
                    if(webview != null) {
                        Log.d(TAG, "stopLoading()");
                        webview.stopLoading();
                        if(webview.canGoBack()){
                            Log.d(TAG, "goBack()");
                            webview.goBack();
                        }
                        else{
                            getContentsActivity().finish();
                        }
                    }
                    return true;
                }
            });
        }

        mProgressPopupDialogRef.get().show();
    }
    
    @Override
    public boolean onBackPressed() {
		boolean ret;
		// The back key navigates inside the web view only when there is history and the current
		// page is not home. It returns false after navigating and true otherwise.
		if(webview.canGoBack() && !isHome()) {
            webview.goBack();
            ret = false;
            Log.d(TAG, "webview.canGoback() is true!");
        } else {
            ret = true;
            Log.d(TAG, "webview.canGoback() is false!");
        }
		return ret;
    }
    
    @Override
	public CharSequence getTitle() {
		return getString(R.string.help);
	}

	@Override
	public void onDestroy() { 
		Log.d(TAG, "onDestroy()");

		// The web view is detached from its layout before it is destroyed. Nulling the field makes
		// the later null checks in onResume, the bridge and the progress listener skip it.
		if(webview != null){
			helpLayout.removeView(webview);
			webview.removeAllViews();
			webview.clearHistory();
			webview.clearCache(true);  
			webview.clearView();
			webview.destroy();
			webview = null;
		}

		super.onDestroy();
	}

    private boolean isHome(){
        Log.d(TAG, "current URL: " + currentURL.toString());
        Log.d(TAG, "home URL   : " + homeURL.toString());
        // The comparison ignores case but nothing else, so a different query or a missing trailing
        // slash counts as not home.
        return currentURL.equalsIgnoreCase(homeURL);
    }

    public class JavaScripteInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        public JavaScripteInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void OpenOnlineHelpFinish() {
            // Bridge methods are called on a background thread, so the web view work is posted to
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                     if (webview != null) {
                         Log.e(TAG, "OpenOnlineHelpFinish() is called!!");
                        // Away from home, this goes back, or reloads home when there is no
                        // history. At home, phones close the activity and tablets stay.
                        if (!isHome()) {
                            if(webview.canGoBack()){
                                webview.goBack();
                            }
                            else{
                                Log.e(TAG, "Error: cann't go back at no home page!!");
                                if(homeURL != null && homeURL.length() > 0)
                                   webview.loadUrl(homeURL);
                            }
                        } else {
                            Log.e(TAG, "OpenOnlineHelpFinish() is called at Home Page");
                            if(!DeviceInfo.useTabletConfiguration(getActivity())){
								getActivity().finish();
                            }
                        }
                     }
                }
           });
        }
    }

	class OnlineHelpToogledFullscreenCallback implements VideoSupportedWebChromeClient.ToggledFullscreenCallback
    {
        public void toggledFullscreen(boolean fullscreen)
        {
            if (fullscreen)
            {
				// Entering video adds the fullscreen and keep-screen-on flags, and on API 14+ dims
				// the system bars.
				WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				getActivity().getWindow().setAttributes(attrs);
				if (Build.VERSION.SDK_INT >= 14) {
					getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            }
			else
			{
				// Leaving video clears both flags and restores normal system bar visibility.
				WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				getActivity().getWindow().setAttributes(attrs);
				if (Build.VERSION.SDK_INT >= 14) {
					getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
			}
        }
    }	


    private class OnlineHelpWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url){
            Log.d(TAG, "onPageFinished() : " + url);
            // Records the page for isHome, so the back key and the bridge decide against the last
            // finished page.
            currentURL = url.toString();

            if (mProgressPopupDialogRef != null && mProgressPopupDialogRef.get() != null){
                mProgressPopupDialogRef.get().dismiss();
                // Clearing the reference makes the next page start build a fresh progress popup.
                mProgressPopupDialogRef.clear();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted() : " + url);

            // The check runs on every page start; when offline, both the notice and the progress
            // popup are shown.
            if(!checkNetworkState()){
                showNetworkConnectionNoticePopupDiaog();
            }

            showProgressDialog();
            super.onPageStarted(view, url, favicon);
        }

        private boolean checkNetworkState() {
            // Only the mobile and Wi-Fi networks are checked; any other connection counts as
            // offline.
            ConnectivityManager cManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return (mobile != null && mobile.isConnected())
                    || (wifi != null && wifi.isConnected());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // An error dismisses the progress popup just as a finished page does, so it does not
            // stay on screen.
            if(mProgressPopupDialogRef != null && mProgressPopupDialogRef.get() != null){
                mProgressPopupDialogRef.get().dismiss();
                mProgressPopupDialogRef.clear();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading() : " + url);
            // Every link loads in this same web view; returning true keeps the system from handing
            // the URL to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
