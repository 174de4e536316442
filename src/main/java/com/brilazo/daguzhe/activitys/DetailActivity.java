/*
 * Opens a Merchandise item through the Alibaba Baichuan trade SDK inside the inherited web view
 * and reports the item id to a background upload. The item arrives as a Parcelable extra.
 * onPostCreate runs after the base class has built the web view and calls openTrade, which shows
 * either a coupon page or the item detail page. When the native app link is supported, the page
 * opens natively and this activity finishes shortly afterward. onActivityResult forwards results
 * to the SDK's CallbackContext, and onDestroy tears the SDK down.
 */
package com.brilazo.daguzhe.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import butterknife.ButterKnife;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.adapter.applink.AlibcApplink;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.brilazo.common.util.Constants;
import com.brilazo.common.util.LogUtils;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.model.Merchandise;
import com.brilazo.daguzhe.servers.BackGroundServer;

import java.util.HashMap;
import java.util.Map;

public class DetailActivity extends BaseWebActivity {

  private Merchandise goodsInfo;


  /**
   * The item is read back with getParcelableExtra in onCreate.
   */
  public static void start(Context context, Merchandise item) {
    Intent intent = new Intent();
    intent.putExtra("_info", item);
    intent.setClass(context, DetailActivity.class);
    context.startActivity(intent);
  }


  /**
   * With couponValid set, this shows a generic page at couponDetailUrl formatted with couponId and
   * numIid; otherwise it shows the SDK detail page for numIid.
   */
  private void openTrade() {
    Map<String, String> exParams = new HashMap<String, String>();
    exParams.put("isv_code", "appisvcode");
    String urlString = goodsInfo.itemUrl;
    if (goodsInfo.couponValid) {
      urlString = String.format(ApiService.couponDetailUrl, goodsInfo.couponId, goodsInfo.numIid);
    }
    AlibcBasePage alibcPage = new AlibcPage(urlString);
    // Constants.trackingId is passed as the taoke tracking id, followed by two empty strings.
    AlibcTaokeParams taokeParams = new AlibcTaokeParams(Constants.trackingId, "", "");
    AlibcBasePage detailPage = new AlibcDetailPage(String.valueOf(goodsInfo.numIid));
    boolean appAvailable = isAppLinkeSupported();
    // Opens natively when the app link is supported, and otherwise lets the SDK choose with Auto.
    AlibcShowParams showParams = new AlibcShowParams(appAvailable ? OpenType.Native : OpenType.Auto, false);
    // webView and its clients come from BaseWebActivity, so this must run after
    // super.onPostCreate.
    AlibcTrade.show(DetailActivity.this, webView, webView.getWebViewClient(), webView.getWebChromeCline(), goodsInfo.couponValid ? alibcPage : detailPage,
        showParams, taokeParams, exParams, new AlibcTradeCallback() {
          @Override
          public void onTradeSuccess(TradeResult tradeResult) {
            //交易成功回调
            StringBuilder sb = new StringBuilder();
            sb.append(tradeResult.resultType.name() + " ");
            // Logs the result type, then the failed and the successful order ids, separated by
            // spaces.
            for (String str : tradeResult.payResult.payFailedOrders) {
              sb.append(str + " ");
            }
            for (String str : tradeResult.payResult.paySuccessOrders) {
              sb.append(str + " ");
            }
            LogUtils.log("TAG", "tree onTradeSuccess:" + sb);
          }

          @Override
          public void onFailure(int code, String msg) {
            Log.e(getPageName(), "tree onFaiure:" + msg + " code:" + code);
            //交易失败回调
          }
        });
    // After handing off to the native app, this screen finishes 10 ms later with no transition
    // animation.
    if (appAvailable) {
      mFramenContetnt.postDelayed(new Runnable() {
        @Override
        public void run() {
          overridePendingTransition(0, 0);
          finish();
        }
      }, 10);
    }
    LogUtils.log("TAG", "tree isAppLinkeSupported:" + AlibcApplink.isApplinkSupported(showParams.getClientType()));
  }

  /**
   * Builds Native show params only to ask AlibcApplink whether that client type is supported.
   */
  public boolean isAppLinkeSupported() {
    AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
    return AlibcApplink.isApplinkSupported(alibcShowParams.getClientType());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    CallbackContext.onActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    goodsInfo = getIntent().getParcelableExtra("_info");
    // Without the item, the screen finishes right away.
    if (goodsInfo == null) {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    // SDK teardown runs before super.onDestroy, and so before BaseWebActivity clears its web view.
    AlibcTradeSDK.destory();
    super.onDestroy();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    setTitle("");
    super.onPostCreate(savedInstanceState);
    ButterKnife.bind(this);
    openTrade();
    // Reports numIid as a string to BackGroundServer.startUpload after the trade page has been
    // opened.
    BackGroundServer.startUpload(context, String.valueOf(goodsInfo.numIid));

  }


}
