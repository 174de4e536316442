/*
 * Shows a URL in the base web screen. The URL and an optional go-to-main flag arrive as intent
 * extras and are read in onCreate. In onPostCreate the screen sets a fixed user agent, exposes
 * JsBridge to page scripts as "wst", copies the HTTP client's cookies into the WebView for the
 * site's own hosts, and then loads the page. Going back runs finishOrGoMain, which opens
 * MainActivity if the flag is set and this screen is not backed by other activities in the app's
 * task. The page can report an expired login, which logs the user out and closes the screen.
 */
package com.brilazo.daguzhe.activitys;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.brilazo.common.http.HttpClient;
import com.brilazo.common.util.LogUtils;
import com.brilazo.daguzhe.MainActivity;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.user.UserInfoHelper;

import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.Cookie;

public class WebActivity extends BaseWebActivity {

    private String url = "";
    /**
     * When true, swipe-back is disabled and leaving the page may open the main screen instead of
     * simply closing.
     */
    boolean needGoMain = false;

    public static void start(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra("_url", url);
        intent.setClass(context, WebActivity.class);
        context.startActivity(intent);
    }

    public static void startWithGoMain(Context context, String url, boolean needGoMain) {
        Intent intent = new Intent();
        intent.putExtra("_url", url);
        intent.setClass(context, WebActivity.class);
        intent.putExtra("_is_need_go_main",needGoMain);
        context.startActivity(intent);
    }

    private void finishOrGoMain() {
        if (needGoMain) {
            // Open the main screen when this page is the only one left in the app's task
            if (getAppTaskCount() > 1) {
                finish();
            } else {
                // A count of 0, meaning the task was not found or the lookup was refused, also
                // lands here and opens the main screen.
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Walks up to 10 running tasks and returns the activity count of the first one whose base
     * activity belongs to this package. It returns 0 when no task matches or when the system
     * throws SecurityException.
     */
    private int getAppTaskCount() {
        try {
            Iterator<ActivityManager.RunningTaskInfo> iterator = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningTasks(10).iterator();
            ActivityManager.RunningTaskInfo amTask;
            do {
                if (!iterator.hasNext()) {
                    return 0;
                }
                amTask = iterator.next();
            } while (!amTask.baseActivity.getPackageName().equals(context.getPackageName()));
            return amTask.numActivities;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Shows the expired-login toast, logs the user out and closes the screen with a plain finish,
     * without going through finishOrGoMain.
     */
    private void showLoginExpired() {
        Toast.makeText(context, R.string.msg_login_expired, Toast.LENGTH_SHORT).show();
        UserInfoHelper.logout(this);
        finish();
    }

    /**
     * WebView calls these methods on a thread that is not the UI thread, so each one posts its
     * work with runOnUiThread. Both spellings do the same thing, so a page can use either.
     */
    class JsBridge {

        @JavascriptInterface
        public void unLogin() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginExpired();
                }
            });
        }

        @JavascriptInterface
        public void unlogin() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginExpired();
                }
            });
        }
    }

    @Override
    public void goBack() {
        finishOrGoMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("_url");
        needGoMain = getIntent().getBooleanExtra("_is_need_go_main", false);
        // Swipe-back is turned off when needGoMain is set, so leaving the page goes through goBack
        // and finishOrGoMain.
        setSwipeBackEnabled(!needGoMain);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        setTitle("");
        super.onPostCreate(savedInstanceState);
        // Replaces the whole user agent string, not just a suffix.
        webView.getSettings().setUserAgentString("android_shopdeals");
        webView.addJavascriptInterface(new JsBridge(), "wst");
        // Cookies are copied before loadUrl, so the first page request can carry them.
        syncCookies();
        webView.loadUrl(url);
    }

    // Copies the HTTP client's cookies into the WebView for the site's own pages
    public void syncCookies() {
        // An empty URL copies nothing. A URL outside the site's hosts is only logged, and none of
        // the client's cookies are given to it.
        if (!TextUtils.isEmpty(url)) {
            if (!isSiteUrl(url)) {
                LogUtils.log("TAG", "tree \u975eshopdeals\u7684cookies :" + url);
            } else {
                // Before Lollipop, CookieSyncManager must exist before cookies are set and then
                // synced; from Lollipop on, CookieManager.flush writes them out.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(this);
                }
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.acceptCookie();

                try {
                    // Takes the cookies the client stored for ApiService.cookieUrl and sets each
                    // one on the page URL as name=value only, so their domain, path and expiry
                    // attributes are not copied.
                    List<Cookie> cookies = HttpClient.getInstance(getApplicationContext()).loadCookies(ApiService.cookieUrl);
                    if (cookies != null && !cookies.isEmpty()) {
                        for (Cookie cookie : cookies) {
                            cookieManager.setCookie(url, cookie.name() + "=" + cookie.value());
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            CookieSyncManager.getInstance().sync();
                        } else {
                            CookieManager.getInstance().flush();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isSiteUrl(String pageUrl) {
        String host = Uri.parse(pageUrl).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("shopdeals.example") || host.endsWith(".shopdeals.example");
    }
}
