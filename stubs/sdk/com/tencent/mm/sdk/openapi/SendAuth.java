// Stand-in for the WeChat SDK's SendAuth (old com.tencent.mm.sdk.openapi names): the sign-in
// request and its answer, which carries the authorization code in token.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String token;
    }
}
