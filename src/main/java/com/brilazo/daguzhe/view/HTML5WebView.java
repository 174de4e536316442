/*
 * A WebView set up for pages with JavaScript and DOM storage, with support for HTML5 fullscreen
 * video. FullscreenChromeClient moves a page's custom view into a full-size FrameLayout added to
 * this view's parent and hides the web view; onHideCustomView reverses that and notifies
 * FullscreenListener. Downloads are handed to another app through an ACTION_VIEW intent, page
 * titles go to the hosting BaseActivity, and load progress drives an optional ProgressBar.
 * customView is shared state: entering fullscreen, leaving it and back-key handling all depend on
 * whether it is null.
 */
package com.brilazo.daguzhe.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brilazo.daguzhe.R;
import com.brilazo.user.activity.BaseActivity;

public class HTML5WebView extends WebView {


    /**
     * onReceivedTitle casts this to BaseActivity, so the view must be created with such an
     * activity as its context.
     */
    private Context context;
    private View customView;
    /**
     * Created the first time fullscreen is requested and reused after that; it is added to this
     * view's parent, so the parent must be a ViewGroup.
     */
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FullscreenChromeClient chromeClient;
    private WebViewClient webViewClient;

    FullscreenListener fullscreenListener;

    private ProgressBar progressBar;

    /**
     * Runs prepareCookies as soon as it is assigned through setCookiesInterface, so set it before
     * loading a page that needs the cookies.
     */
    public CookiesInterface cookiesInterface;

    /**
     * Set to false when fullscreen is entered and true when it is left.
     */
    boolean customViewHidden;

    public boolean isSpecialDevice() {
        // Compares the device model name case-insensitively; on a match, fullscreen requests are
        // ignored entirely.
        return "M040".equalsIgnoreCase(Build.MODEL);
    }

    public HTML5WebView(Context context) {
        super(context);
        init(context);
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HTML5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        this.context = context;
        // Light grey background shown before the page paints.
        setBackgroundColor(Color.parseColor("#f6f6f6"));
        if (cookiesInterface != null) {
            cookiesInterface.prepareCookies();
        }
        WebSettings settings = getSettings();
        settings.setBuiltInZoomControls(false);
        // A wide viewport together with overview mode lays pages out at their declared width and
        // zooms out to fit the screen, with built-in zoom controls turned off.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        chromeClient = new FullscreenChromeClient();
        webViewClient = new WebViewClient() {

            /**
             * 加载URL之外的资源
             *
             */
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Every loaded resource URL is compared case-insensitively with one fixed image
                // URL; a match only writes a log line.
                if (url
                        .equalsIgnoreCase("https://gw.alicdn.com/tps/TB1jlHqOVXXXXbyXVXXXXXXXXXX-563-208.png")) {
                    android.util.Log.e("TAG", "tree 优惠券失效");
                }
            }

            /**
             * 请求错误
             *
             * @param view
             * @param errorCode
             * @param description
             * @param failingUrl
             */
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view,
                                            WebResourceRequest request, WebResourceResponse response) {
                super.onReceivedHttpError(view, request, response);
                // Only the response encoding is logged; handling of the load is left to the
                // default client.
                android.util.Log.e("TAG",
                        "tree onReceivedHttpError:" + response.getEncoding());
            }

            @Override
            public void onTooManyRedirects(WebView view, Message cancelMsg,
                                           Message continueMsg) {
                super.onTooManyRedirects(view, cancelMsg, continueMsg);
            }

        };
        setWebChromeClient(chromeClient);
        setWebViewClient(webViewClient);
        // The download handler gets the application context, so it keeps no reference to the
        // activity.
        setDownloadListener(new DownloadHandler(context.getApplicationContext()));
        settings.setDomStorageEnabled(true);
    }

    private class DownloadHandler implements DownloadListener {

        private Context context;

        public DownloadHandler(Context context) {
            this.context = context;
        }

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // 跳转到浏览器下载
            Uri uri = Uri.parse(url);
            // Every download, whatever its MIME type or size, is handed to whichever app views the
            // URL; startActivity throws ActivityNotFoundException if no app does.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // This flag is required because the context here is the application context, not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * Returns the same FullscreenChromeClient instance that was installed in init.
     */
    public WebChromeClient getWebChromeCline() {
        return chromeClient;
    }

    @Override
    public WebViewClient getWebViewClient() {
        // Returns the client stored in init, instead of the platform's getter.
        return webViewClient;
    }





    private class FullscreenChromeClient extends WebChromeClient {

        private View loadingView;

        @Override
        public void onShowCustomView(View view,
                                     CustomViewCallback callback) {
            if (isSpecialDevice()) {
                return;
            }
            // if a view already exists then immediately terminate the new one
            setVisibility(View.GONE);
            // While one custom view is already shown, a second request is ended at once through
            // its own callback and the existing view stays.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // fullScreenParams is a single static instance that makes the container fill the
            // parent.
            if (customViewContainer == null) {
                customViewContainer = new FrameLayout(context);
                ((ViewGroup) getParent()).addView(customViewContainer, fullScreenParams);
            }
            customViewContainer.addView(view);
            customView = view;
            // Kept so onHideCustomView can tell the page that fullscreen has ended.
            customViewCallback = callback;
            customViewContainer.setVisibility(View.VISIBLE);
            if (fullscreenListener != null)
                fullscreenListener.onEnterFullscreen();
            customViewHidden = false;

        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // the app has no location permission to give, so no page is granted it
            callback.invoke(origin, false, false);
        }

        /**
         * 播放网络视频全屏loading动画
         */
        @Override
        public View getVideoLoadingProgressView() {

            // Inflated on the first request and reused after that.
            if (loadingView == null) {
                loadingView = LayoutInflater.from(context)
                        .inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;

        }

        @Override
        public void onHideCustomView() {

            if (customView == null)
                return;

            // The custom view is removed and the page is notified before the web view is shown
            // again; clearing customView re-enables back navigation in onKeyDown.
            customView.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            customView = null;
            customViewContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            // Show the content view.
            setVisibility(View.VISIBLE);
            // Every exit from fullscreen also steps the page history back one entry.
            goBack();
            if (fullscreenListener != null)
                fullscreenListener.onExitFullscreen();
            customViewHidden = true;
        }

        /**
         * 获取网页标题
         *
         * @param view
         * @param title
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Throws ClassCastException if the context is not a BaseActivity.
            BaseActivity activity = (BaseActivity) context;
            activity.setTitleText(title);
        }

        /**
         * 加载进度回调
         *
         * @param view
         * @param newProgress
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                // At 100 the bar is hidden, and any lower value shows it again, so each new load
                // makes it visible again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    public interface CookiesInterface {
        void prepareCookies();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            android.util.Log.e("TAG",
                    "tree ;" + (customView == null) + "  canGoback:"
                            + canGoBack());
            // The back key first steps back through the page history; in fullscreen, or on the
            // first page, it falls through to the default handling.
            if (customView == null && canGoBack()) {
                goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean performLongClick() {
        // a long press is handled as a plain click
        return super.performClick();
    }

    /**
     * 全屏
     *
     * @param l
     */
    public void setHtml5Interface(FullscreenListener l) {
        // Read on every fullscreen entry and exit; null means no notifications are sent.
        fullscreenListener = l;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Shared by every instance; it matches the parent's size in both directions.
     */
    static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    public interface FullscreenListener {
        void onEnterFullscreen();

        void onExitFullscreen();
    }

    public void setCookiesInterface(CookiesInterface cookiesInterface) {
        this.cookiesInterface = cookiesInterface;
        // Runs right away, so cookies are ready for any page loaded after this call.
        if (cookiesInterface != null) {
            cookiesInterface.prepareCookies();
        }
    }

    public void setScrollVisible(boolean visible) {
        setVerticalScrollBarEnabled(visible);
    }

}
