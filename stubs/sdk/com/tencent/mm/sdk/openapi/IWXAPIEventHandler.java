// Stand-in for the WeChat SDK's IWXAPIEventHandler (old com.tencent.mm.sdk.openapi names): gets
// what IWXAPI.handleIntent finds in an intent from the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
