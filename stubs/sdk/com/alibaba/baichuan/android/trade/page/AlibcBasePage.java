// Stand-in for the Alibaba Baichuan trade SDK's AlibcBasePage: a trade page, which here is just
// its web address.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
    /** The web address AlibcTrade.show loads for this page. */
    public abstract String getUrl();
}
