// Stand-in for the Alibaba Baichuan trade SDK's AlibcMyOrdersPage: the Taobao order list page.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {
    /** status picks an order tab and allOrder whether all orders are listed; the web page is the same. */
    public AlibcMyOrdersPage(int status, boolean allOrder) {
    }

    @Override
    public String getUrl() {
        return "https://h5.m.taobao.com/mlapp/olist.html";
    }
}
