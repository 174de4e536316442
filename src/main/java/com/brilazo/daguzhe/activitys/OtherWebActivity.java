/*
 * Opens one of the trade SDK's pages inside the web view that BaseWebActivity provides: the orders
 * page, a favorites URL, or the cart. start puts the page type in the "_type" extra, and onCreate
 * reads it back with 1 as the default. onPostCreate lets the base class finish setting up and then
 * calls openTradePage, which builds the page with its tracking and taoke parameters and passes
 * them to AlibcTrade.show. The show callbacks only log. onDestroy releases the SDK.
 */
package com.brilazo.daguzhe.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.brilazo.common.util.Constants;
import com.brilazo.common.util.LogUtils;
import com.brilazo.daguzhe.api.ApiService;

import java.util.HashMap;
import java.util.Map;

public class OtherWebActivity extends BaseWebActivity {
    private int pageType;

    /**
     * Page type 2 opens orders and 3 opens favorites. Any other value, including the default 1,
     * opens the cart.
     */
    public static void start(Context context, int pageType) {
        Intent intent = new Intent();
        intent.putExtra("_type", pageType);
        intent.setClass(context, OtherWebActivity.class);
        context.startActivity(intent);
    }

    private void openTradePage() {
        AlibcBasePage alibcBasePage;
        switch (pageType) {
            case 2:
                /* 订单页面 */
                int orderType = 0;
                // Passes order type 0 and true to the orders page constructor.
                alibcBasePage = new AlibcMyOrdersPage(orderType,true);
                break;
            case 3:
                alibcBasePage = new AlibcPage(ApiService.favoritesUrl);
                break;
            default:
                /* 购物车页面 */
                alibcBasePage = new AlibcMyCartsPage();
                break;
        }

        //附加参数
        Map<String, String> trackParam = new HashMap<>();
        trackParam.put("isv_code", "appisvcode");

        //构造淘客参数
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(Constants.trackingId, "", "");
        //构造AlibcShowParams 配置页面打开方式
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Auto, true);
        //调用sdk打开方法
        AlibcTrade.show(this, webView, webView.getWebViewClient(), webView.getWebChromeCline(), alibcBasePage, alibcShowParams, alibcTaokeParams, trackParam, new AlibcTradeCallback() {
            @Override
            public void onFailure(int code, String msg) {
                //打开电商组件失败
                LogUtils.log(getPageName(), "tree onFaiure:" + msg + " code:" + code);
            }

            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
                //打开电商组件成功
                LogUtils.log(getPageName(), "tree --->onTradSuccess:" + tradeResult.toString());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 1, which opens the cart.
        pageType = getIntent().getIntExtra("_type", 1);
    }

    @Override
    protected void onDestroy() {
        // Releases the trade SDK before the base teardown runs.
        AlibcTradeSDK.destory();
        super.onDestroy();
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        setTitle("");
        super.onPostCreate(savedInstanceState);
        // Runs after super.onPostCreate, so the base class setup comes before webView is used.
        openTradePage();
    }
}
