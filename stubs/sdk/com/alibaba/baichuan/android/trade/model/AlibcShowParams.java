// Stand-in for the Alibaba Baichuan trade SDK's AlibcShowParams: how show() is to open a page.
// Without a Taobao app every page opens in the WebView, so the choices are not kept.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public AlibcShowParams(OpenType openType, boolean backToMyApp) {
    }

    /** The client an app link would go to; the Taobao app is the only one. */
    public String getClientType() {
        return "taobao";
    }
}
