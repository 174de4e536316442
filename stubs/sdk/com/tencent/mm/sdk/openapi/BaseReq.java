// Stand-in for the WeChat SDK's BaseReq (old com.tencent.mm.sdk.openapi names): a request to the
// WeChat app.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
