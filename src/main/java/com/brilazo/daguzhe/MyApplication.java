/*
 * Keeps a static reference to the running Application, plus the session token and a feedback draft
 * shared across screens. On start it enables MultiDex, initializes the share manager, starts the
 * trade SDK asynchronously and creates the push initializer.
 */
package com.brilazo.daguzhe;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.ali.auth.third.core.MemberSDK;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.brilazo.common.http.ShareManager;
import com.brilazo.daguzhe.mipush.MiPushInitializer;

public class MyApplication extends Application {
    public static MyApplication getInstance() {
        // Returns null until onCreate assigns instance.
        return instance;
    }

    static MyApplication instance;
    public String sessionToken;
    /** 意见反馈草稿 */
    private String suggestContent = "";
    /** 小米推送 */
    private MiPushInitializer pushManager;


    private void initTradeSdk() {
        // Initialization finishes in the background; the three SDK settings apply only in
        // onSuccess, and a failure is only logged with its message and code.
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                AlibcTradeSDK.setShouldUseAlipay(true);
                // 是否同步淘宝站内登录
                AlibcTradeSDK.setSyncForTaoke(true);
                // 开启调试模式
                MemberSDK.turnOnDebug();
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e("TAG","tree 初始化失败:"+msg+"  "+code);
            }
        });
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getSuggestContent() {
        return suggestContent;
    }

    public void setSuggestContent(String suggestContent) {
        this.suggestContent = suggestContent;
    }

    public void clearSession(){
        // Blanks the token to an empty string rather than null, then shuts the trade SDK;
        // MainActivity.exitApp calls this on exit.
        setSessionToken("");
        AlibcTradeSDK.destory();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup so code run by the SDK setup below can already reach
        // getInstance.
        instance = this;
        ShareManager.getInstance().init(getApplicationContext());
        initTradeSdk();
        pushManager = new MiPushInitializer(getApplicationContext());
    }

    /**
     * MultiDex goes in before onCreate, so the SDKs set up there find classes in every dex file.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
