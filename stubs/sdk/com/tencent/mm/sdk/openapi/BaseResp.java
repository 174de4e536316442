// Stand-in for the WeChat SDK's BaseResp (old com.tencent.mm.sdk.openapi names): the WeChat app's
// answer; errCode 0 is success.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
}
