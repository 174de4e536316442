/*
 * Holds Weibo and WeChat SDK API objects created from the application context. init must run
 * first: it stores the context that both register methods read, and getWxApi returns null until
 * then.
 */
package com.brilazo.common.http;

import android.content.Context;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareManager {
    private IWeiboShareAPI weiboApi;
    private IWXAPI wxApi;
    private Context context;
    private static ShareManager instance;

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    private void registerWeChat() {
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void registerWeibo() {
        weiboApi = WeiboShareSDK.createWeiboAPI(context.getApplicationContext(), "YOUR_WEIBO_APP_KEY");
    }

    public void init(Context context) {
        this.context = context;
        // Weibo is set up before WeChat, and both read this.context, so it is assigned before
        // either call.
        registerWeibo();
        registerWeChat();
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
}
