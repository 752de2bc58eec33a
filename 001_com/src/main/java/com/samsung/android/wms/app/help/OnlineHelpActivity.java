/*
 * Shows web-hosted help pages in a WebView and closes when the user backs out past the help home
 * page. onCreate sets up the window, then initUI builds the progress dialog and configures the
 * WebView, and then loadData calls handleExternalRequest, which builds the page URL from intent
 * extras and loads it. handleExternalRequest also derives homeURL, and onPageFinished keeps
 * currentURL up to date. isHome compares the two so the back key and the page's JavaScript
 * callback can decide whether to step back or finish. The web client drives the progress dialog
 * and the network notice, and the fullscreen callback switches window flags while a video plays
 * full screen.
 */
package com.samsung.android.wms.app.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.wms.R;
import com.samsung.android.wms.app.PopupDialog;
import com.samsung.android.wms.util.DeviceInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class OnlineHelpActivity extends Activity {
    /**
     * Used when the appId extra is missing or empty; it goes both into the query string and into
     * the home path.
     */
    protected static final String DEFAULT_APPID = "com.samsung.android.wms";
    /**
     * Intent extra keys read and removed by handleExternalRequest.
     */
    protected static final String EXTERNAL_REQUEST_APPID = "appId";
    protected static final String EXTERNAL_REQUEST_APPTYPE = "appType";
    protected static final String EXTERNAL_REQUEST_APPVERSION = "appVer";
    protected static final String EXTERNAL_REQUEST_BASE_URL = "baseUrl";
    protected static final String EXTERNAL_REQUEST_SCREENID = "screenId";

    /**
     * Fallback prefix for both the help URL and the home URL when the baseUrl extra is missing or
     * empty.
     */
    private static final String ONLINE_HELP_BASE_URL = "https://onlinehelp.example/downapps/";

    public static final String TAG = "OnlineHelp";

    private RelativeLayout helpLayout;

    private VideoSupportedWebView webview;
    private VideoSupportedWebChromeClient webChromeClient;

    private ProgressDialog mProgressDialog;

    /**
     * handleExternalRequest replaces this value before the first page loads.
     */
    private String homeURL = "https://onlinehelp.example/downapps/com.samsung.android.wms/20140/common/";
    /**
     * Starts empty, so isHome stays false until the first onPageFinished stores a real URL.
     */
    private String currentURL = new String();

    /**
     * A weak reference lets the popup be collected; showNetworkConnectionNoticePopupDiaog rebuilds
     * it once the reference is cleared.
     */
    private WeakReference<PopupDialog> mNetworkConnectionPopupDialogRef;
    
    /**
     * Captured in onCreate and read later by loadData.
     */
    private Intent mIntent = null;
    String mAction = null;
    
    /**
     * Removed in onPause with commitAllowingStateLoss, which avoids an exception when the state
     * has already been saved.
     */
    private DialogFragment mDataConnectionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProgressDialog = null;
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Phones are locked to portrait, while tablet configurations keep the sensor orientation.
        if (!DeviceInfo.useTabletConfiguration(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.web_view);

        mIntent = getIntent();

        // initUI has to run before loadData, because handleExternalRequest calls webview.loadUrl
        // on the view that initUI resolves.
        initUI();

        mAction = mIntent.getAction();
        loadData();
    }

    @Override
    protected void onDestroy () {
        Log.d(TAG, "onDestroy()");

        if (webview != null) {
            // Detaches the view from its layout before destroying it; nulling the field makes
            // later null checks skip the WebView.
            helpLayout.removeView(webview); 
            webview.removeAllViews();
            webview.clearHistory();
            webview.clearCache(true);
            webview.clearView();
            webview.destroy();
            webview = null;
        }

        // Dismisses a dialog that is still showing, so its window is not left attached to a
        // finished activity.
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    protected void loadData() {
        handleExternalRequest(mIntent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initUI() {
        // The null guard keeps a repeated initUI from creating a second dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getString(R.string.loading_message));
            // The back key can cancel the dialog but a touch outside cannot; cancelling stops the
            // load, then goes back one page, or finishes when there is no history.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                Log.d(TAG, "onCancel()");
                if (webview != null) {
                    Log.d(TAG, "stopLoading()");
                    webview.stopLoading();
                }
                if (webview != null) {
                    if (webview.canGoBack()) {
                        Log.d(TAG, "goBack()");
                        webview.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    // Views are looked up and set up only once; helpLayout is kept so onDestroy can remove the
    // WebView from it.
    if( webview == null ) {
        helpLayout = (RelativeLayout) findViewById(R.id.nonVideoLayout);
        webview = (VideoSupportedWebView) findViewById(R.id.webview);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setScrollbarFadingEnabled(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setDomStorageEnabled(true);
        // Exposes JavaScripteInterface to page scripts as the object "Search", so a page can call
        // OpenOnlineHelpFinish.
        webview.addJavascriptInterface(this.new JavaScripteInterface(this), "Search");

        String userAgent = webview.getSettings().getUserAgentString();
        Locale curLocale = Locale.getDefault();
        // Appends the default locale in lower-case hyphen form, so with locale en_US the user
        // agent ends in ";en-us".
        userAgent += ";" + curLocale.toString().replace('_', '-').toLowerCase(curLocale);
        Log.d(TAG, "User Agent: " + userAgent);
        webview.getSettings().setUserAgentString(userAgent);

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        // An anonymous subclass forwards each load progress value to the progress dialog while
        // that dialog exists.
        webChromeClient = new VideoSupportedWebChromeClient(nonVideoLayout, videoLayout, webview) {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    if (mProgressDialog != null) {
                        mProgressDialog.setProgress(progress);
                    }
            }
        };
        webChromeClient.setOnToggledFullscreen(new OnlineHelpToogledFullscreenCallback());
        webview.setWebChromeClient(webChromeClient);
        webview.setWebViewClient(new OnlineHelpWebClient());
        // Returning true marks every long click as handled, so the WebView's own long-press
        // handling does not run.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
               @Override
               public boolean onLongClick(View v) {
                   return true;
               }
        });
        webview.setHapticFeedbackEnabled(false);
    }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back goes back in history only when history exists and the current page is not home; at
        // home, the activity finishes even if older pages remain.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            if (webview.canGoBack() && !isHome()) {
                webview.goBack();
                Log.d(TAG, "webview.canGoback() is true!");
                return true; 
            } else {
                Log.d(TAG, "webview.canGoback() is false!");
                finish();
            }
            return false;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webview != null) {
            webview.onResume();
        }
    }

    /**
     * Passes a new intent to startActivity and finishes this instance instead of reloading in
     * place.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds a query-style help URL and a path-style home URL side by side. For example, with no
     * extras and locale en_US, the help URL is base + "?appId=" + DEFAULT_APPID +
     * "&langCode=en-us" and home is base + DEFAULT_APPID + "/en-us/". Adding appVer "10" and
     * appType "phone" gives "&appVer=10&appType=phone" in the query and "/10/phone" in the path,
     * before the language part.
     */
    private void handleExternalRequest(Intent intent) {
        Bundle bundle = intent.getExtras();
        String baseUrl = null;
        String appId = null;
        String appVersion = null;
        String appType = null;
        String screenId = null;

        // Each extra is read only when its key is present, and is then removed from the bundle.
        if (bundle != null) {
            if (bundle.containsKey(EXTERNAL_REQUEST_BASE_URL)) {
                baseUrl = bundle.getString(EXTERNAL_REQUEST_BASE_URL);
                bundle.remove(EXTERNAL_REQUEST_BASE_URL);
            }

            if (bundle.containsKey(EXTERNAL_REQUEST_APPID)) {
                appId = bundle.getString(EXTERNAL_REQUEST_APPID);
                bundle.remove(EXTERNAL_REQUEST_APPID);
            }

            if (bundle.containsKey(EXTERNAL_REQUEST_APPVERSION)) {
                appVersion = bundle.getString(EXTERNAL_REQUEST_APPVERSION);
                bundle.remove(EXTERNAL_REQUEST_APPVERSION);
            }

            if (bundle.containsKey(EXTERNAL_REQUEST_APPTYPE)) {
                appType = bundle.getString(EXTERNAL_REQUEST_APPTYPE);
                bundle.remove(EXTERNAL_REQUEST_APPTYPE);
            }

            if (bundle.containsKey(EXTERNAL_REQUEST_SCREENID)) {
                screenId = bundle.getString(EXTERNAL_REQUEST_SCREENID);
                bundle.remove(EXTERNAL_REQUEST_SCREENID);
            }
        }

        StringBuilder helpUrl = new StringBuilder();
        StringBuilder homeBuilder = new StringBuilder();

        // An empty baseUrl is treated the same as a missing one.
        if (baseUrl != null && !baseUrl.isEmpty()) {
            helpUrl.append(baseUrl);
            homeBuilder.append(baseUrl);
        } else {
            helpUrl.append(ONLINE_HELP_BASE_URL);
            homeBuilder.append(ONLINE_HELP_BASE_URL);
        }

        // An appId that is null or empty falls back to DEFAULT_APPID, so the query always carries
        // an appId parameter.
        if (appId == null || appId.isEmpty()) {
            helpUrl.append("?appId=");
            helpUrl.append(DEFAULT_APPID);
            homeBuilder.append(DEFAULT_APPID);
        } else if (!appId.isEmpty()) {
            helpUrl.append("?appId=");
            helpUrl.append(appId);
            homeBuilder.append(appId);
        }
         
        if (null != appVersion && !appVersion.isEmpty()) {
            helpUrl.append("&appVer=");
            helpUrl.append(appVersion);
            homeBuilder.append("/");
            homeBuilder.append(appVersion);
        }

        if (null != appType && !appType.isEmpty()) {
            helpUrl.append("&appType=");
            helpUrl.append(appType);
            homeBuilder.append("/");
            homeBuilder.append(appType);
        }

        // The language segment and the trailing slash finish homeURL, and isHome later needs an
        // exact match with that form.
        if (helpUrl != null) {
            Locale curLocale = Locale.getDefault();
            String langCode = curLocale.toString().replace('_', '-').toLowerCase(curLocale);
            String languageCode = "&langCode=" + langCode;
            helpUrl.append(languageCode);
            homeBuilder.append("/");
            homeBuilder.append(langCode);
            homeBuilder.append("/");
            homeURL = homeBuilder.toString();
        }
      
        // screenId goes only into the help URL, so a screen-specific entry page does not count as
        // home.
        if (screenId != null && !screenId.isEmpty()) {
            helpUrl.append("&screenId=");
            helpUrl.append(screenId);
        }

        if (helpUrl != null) {
            Log.d(TAG, "OnlineHelp URL: " + helpUrl);
            webview.loadUrl(helpUrl.toString());
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        
        // Removes the data-connection fragment, if one is attached, before the activity pauses.
        if(mDataConnectionFragment != null) {
            getFragmentManager().beginTransaction().remove(mDataConnectionFragment).commitAllowingStateLoss();
            mDataConnectionFragment = null;
        }
        
        try {
            if (webview != null) {
                // Looks up onPause on the view's runtime class by reflection and invokes it. Any
                // reflection failure is printed and skips the rest of the block, including
                // clearCache and the direct onPause call.
                Class.forName(webview.getClass().getName()).getMethod("onPause").invoke(webview);
                webview.clearCache(true);
                webview.onPause();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * True only when the whole last finished URL equals homeURL, ignoring case; any query or
     * fragment difference makes it false.
     */
    private boolean isHome() {
        Log.d(TAG, "current URL: " + currentURL.toString());
        Log.d(TAG, "home URL   : " + homeURL.toString());
        return currentURL.equalsIgnoreCase(homeURL);
    }

    public class JavaScripteInterface {
        Context mContext;
        public JavaScripteInterface(Context c) {
            mContext = c; 
        }

        /**
         * WebView calls interface methods on a background thread, so the work is posted to the UI
         * thread before the WebView is touched. At home the activity finishes; elsewhere it goes
         * back, or reloads homeURL when there is no history.
         */
        @JavascriptInterface
        public void OpenOnlineHelpFinish() {
            OnlineHelpActivity.this.runOnUiThread( new Runnable(){
                @Override
                public void run() {
                    if (webview != null) {
                        Log.e(TAG, "OpenOnlineHelpFinish() is called!!");
                        if (isHome()) {
                            Log.e(TAG, "OpenOnlineHelpFinish() is called at Home Page");
                                finish();
                            } else {
                                if (webview.canGoBack()) {
                                    webview.goBack();
                                } else {
                                    Log.e(TAG, "Error: cann't go back at no home page!!");
                                    if (homeURL != null && homeURL.length() > 0) {
                                        webview.loadUrl(homeURL);
                                    }
                                }
                            }
                        }
                    }
            });
        } 
    }

    /**
     * Entering fullscreen adds the fullscreen and keep-screen-on flags and dims the system bars;
     * leaving clears both flags and makes the bars visible again. The system UI calls are guarded
     * to API level 14 and above.
     */
    class OnlineHelpToogledFullscreenCallback implements VideoSupportedWebChromeClient.ToggledFullscreenCallback {

        @Override
        public void toggledFullscreen(boolean fullscreen) {
            if (fullscreen) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                if (android.os.Build.VERSION.SDK_INT >= 14) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                if (android.os.Build.VERSION.SDK_INT >= 14) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        }
    }

    private class OnlineHelpWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished() : " + url);
            // Stores the finished URL, which isHome compares against homeURL.
            currentURL = url.toString();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            super.onPageFinished(view, url);
        }

        @Override 
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted() : "+url);
            // With no connection, only a notice is shown; the load still continues.
            if(checkNetworkState() == false){
                showNetworkConnectionNoticePopupDiaog();
            }

            // Shows the spinner at each page start unless it is already up; onPageFinished or
            // onReceivedError dismisses it.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            } 
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Dismisses the spinner on a load error so it does not stay on screen.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading() : "+url);
            // Every link is loaded in this same WebView and true is returned, so no navigation is
            // handed to another app.
            view.loadUrl(url);
            return true;
        }
    }

    private void showNetworkConnectionNoticePopupDiaog(){
        // Reuses the popup while the weak reference still holds it; otherwise it builds and
        // configures a new one, and either way shows it.
        if (mNetworkConnectionPopupDialogRef == null  || mNetworkConnectionPopupDialogRef.get() == null) {
            PopupDialog dialog = new PopupDialog(OnlineHelpActivity.this, R.string.network_connection_notice, R.layout.popup_content_text);
            mNetworkConnectionPopupDialogRef = new WeakReference<PopupDialog>(dialog);
            dialog.setOkButtonVisible(true);
            dialog.setCancelButtonVisible(false);
            dialog.setOkButtonText(R.string.ok);
            TextView descText = (TextView) dialog.findViewById(R.id.text);
            descText.setText(getString(R.string.network_connection_notice_desc));

            dialog.setOnDialogFinishListener(new PopupDialog.OnDialogFinishListener() {
                @Override
                public boolean onFinished(PopupDialog dialog, int ret) {

                    // Only a result of -1 dismisses the dialog, and every result reports the event
                    // as handled by returning true.
                    if (ret == -1) {                       
                        dialog.dismiss();
                    }
                    return true;
                }
            });
        }
        mNetworkConnectionPopupDialogRef.get().show();
    }

    /**
     * Reports a connection only when the mobile or the Wi-Fi network is connected; a missing
     * NetworkInfo counts as not connected.
     */
    private boolean checkNetworkState() {

        boolean isNetworkAvailable = false;

        ConnectivityManager cManager = (ConnectivityManager) getSystemService("connectivity");
        NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mobile != null && mobile.isConnected()) {
                isNetworkAvailable = true;
            }
        if (wifi != null && wifi.isConnected()) {
                isNetworkAvailable = true;
            }
        return isNetworkAvailable;
    }

    private boolean checkPreference() {
        boolean returnbool = true;

        // The "visivility" flag lives in the private "OnlineHelp" preferences and reads as true
        // until setPreference stores a value.
        SharedPreferences pref = getSharedPreferences("OnlineHelp", Context.MODE_PRIVATE);
        boolean option = pref.getBoolean("visivility", true);

        returnbool = option;
        return returnbool;
    }

    private void setPreference(boolean value) {
        SharedPreferences pref = getSharedPreferences("OnlineHelp",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("visivility", value);
        // commit writes synchronously, so the value is on disk when setPreference returns.
        edit.commit();
    }
}
