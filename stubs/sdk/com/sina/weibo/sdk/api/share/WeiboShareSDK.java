// Stand-in for the Sina Weibo SDK's WeiboShareSDK: makes the share handle.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        // The handle has no methods in this stub; the SDK's IWeiboShareAPI also registers the app
        // and sends shares.
        return new IWeiboShareAPI() {
        };
    }
}
