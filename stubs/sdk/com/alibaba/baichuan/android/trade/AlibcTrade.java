// Stand-in for the Alibaba Baichuan trade SDK's AlibcTrade: with no Taobao app here, show() always
// opens the page's web address in the WebView it is handed, with the handed clients set on it.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;

import java.util.Map;

public class AlibcTrade {
    /** Reported through onFailure when a page or the WebView is missing. */
    private static final int ERROR_BAD_PARAMS = 1;

    private AlibcTrade() {
    }

    /**
     * Loads the page's URL, with the taoke pid, unionId and subPid added as query parameters when
     * they are set and the URL does not carry them yet. Returns 0 once the page is loading and -1
     * on bad arguments (also reported to the callback). No trade happens, so onTradeSuccess is
     * never called.
     */
    public static int show(Activity activity, WebView webView, WebViewClient webViewClient,
                           WebChromeClient webChromeClient, AlibcBasePage page,
                           AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                           Map<String, String> trackParams, AlibcTradeCallback callback) {
        String url = page != null ? page.getUrl() : null;
        if (webView == null || TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure(ERROR_BAD_PARAMS, webView == null ? "no webview" : "no page url");
            }
            return -1;
        }
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }
        // activity, showParams and trackParams go unused in this stub, so neither the open type
        // nor any tracking values change what is loaded; the Baichuan SDK reads them when it opens
        // a page.
        webView.loadUrl(withTaokeParams(url, taokeParams));
        return 0;
    }

    private static String withTaokeParams(String url, AlibcTaokeParams taokeParams) {
        if (taokeParams == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        boolean changed = false;
        String[][] params = {
                {"pid", taokeParams.pid},
                {"unionId", taokeParams.unionId},
                {"subPid", taokeParams.subPid}
        };
        for (String[] param : params) {
            if (!TextUtils.isEmpty(param[1]) && uri.getQueryParameter(param[0]) == null) {
                builder.appendQueryParameter(param[0], param[1]);
                changed = true;
            }
        }
        return changed ? builder.build().toString() : url;
    }
}
