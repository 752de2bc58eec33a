package com.samsung.android.wms.app.help;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class VideoSupportedWebChromeClient extends WebChromeClient{

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private android.webkit.WebChromeClient.CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;
    private FrameLayout videoViewContainer;
    private boolean isVideoFullscreen;
    private VideoSupportedWebView webView;

    public VideoSupportedWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, VideoSupportedWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.webView = webView;
        this.isVideoFullscreen = true;
    }
    /**
     * Indicates if the video is being displayed using a custom view (typically full-screen)
     * @return true it the video is being displayed using a custom view (typically full-screen)
     */
    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    /**
     * Set a callback that will be fired when the video starts or finishes displaying using a custom view (typically full-screen)
     * @param callback A VideoSupportedWebChromeClient.ToggledFullscreenCallback callback
     */
    public void setOnToggledFullscreen(ToggledFullscreenCallback callback)
    {
        this.toggledFullscreenCallback = callback;
    }

	@Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (view instanceof FrameLayout){
            FrameLayout frameLayout = (FrameLayout) view;
            frameLayout.getFocusedChild();

            // Save video related variables
            this.isVideoFullscreen = true;
            this.videoViewContainer = frameLayout;
            this.videoViewCallback = callback;

            // Hide the non-video view, add the video view, and show it
            activityNonVideoView.setVisibility(View.INVISIBLE);
            activityVideoView.addView(videoViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            activityVideoView.setVisibility(View.VISIBLE);

            if (this.webView != null && this.webView.getSettings().getJavaScriptEnabled()) {
                // Run javascript code that detects the video end and notifies the Javascript interface
                String js = "javascript:";
                js += "_ytrp_html5_video = document.getElementsByTagName('video')[0];";
                js += "if (_ytrp_html5_video !== undefined) {";
                js += "function _ytrp_html5_video_ended() {";
                js += "_ytrp_html5_video.removeEventListener('ended', _ytrp_html5_video_ended);";
                js += "_VideoEnabledWebView.notifyVideoEnd();";
                js += "}";
                js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                js += "}";
                this.webView.loadUrl(js);
            }

            // Notify full-screen change
            if (this.toggledFullscreenCallback != null)
            {
				this.toggledFullscreenCallback.toggledFullscreen(true);
            }
        }
    }

	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		onShowCustomView(view, callback);
	}

    @Override
    public void onHideCustomView() {
        if (this.isVideoFullscreen)
        {
            // Hide the video view, remove it, and show the non-video view
            activityVideoView.setVisibility(View.INVISIBLE);
            activityVideoView.removeView(videoViewContainer);
            activityNonVideoView.setVisibility(View.VISIBLE);

            if (this.videoViewCallback != null) 
            {
                this.videoViewCallback.onCustomViewHidden();
            }

            // Reset video related variables
            this.videoViewContainer = null;
            this.videoViewCallback = null;
            
            // Notify full-screen change
            if (this.toggledFullscreenCallback != null)
            {
                this.toggledFullscreenCallback.toggledFullscreen(false);
            }
        }
    }

	/**
     * Call this when you need to know back key from webview wrapper activity
     * @return true if this event was consumed
     */
    public boolean onBackPressed()
    {
        if (this.isVideoFullscreen)
        {
            this.onHideCustomView();
            return true; // back key was consumed by this
        }
        else
        {
            return false; // back key was not consumed by this
        }
    }
    
    public interface ToggledFullscreenCallback
    {
        public void toggledFullscreen(boolean fullscreen);
    }
}
