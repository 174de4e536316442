// Stand-in for the WeChat SDK's IWXAPI (old com.tencent.mm.sdk.openapi names); WXAPIFactory makes
// the instance.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Carries only four methods; the real IWXAPI also has others, such as unregisterApp and openWXApp.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
