package com.samsung.android.wms.app.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView that lets a page's script report the end of a full-screen video. The script that
 * VideoSupportedWebChromeClient injects calls _VideoEnabledWebView.notifyVideoEnd(), which closes
 * the custom video view through that client.
 */
public class VideoSupportedWebView extends WebView {

    private VideoSupportedWebChromeClient mVideoChromeClient;

    public VideoSupportedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new VideoEndInterface(), "_VideoEnabledWebView");
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        mVideoChromeClient = (client instanceof VideoSupportedWebChromeClient)
                ? (VideoSupportedWebChromeClient) client : null;
        super.setWebChromeClient(client);
    }

    private class VideoEndInterface {
        /**
         * Called from the page on a background thread; the view work runs on the main thread.
         */
        @JavascriptInterface
        public void notifyVideoEnd() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoChromeClient != null) {
                        mVideoChromeClient.onHideCustomView();
                    }
                }
            });
        }
    }
}
