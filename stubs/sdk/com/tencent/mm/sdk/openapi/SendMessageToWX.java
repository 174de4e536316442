// Stand-in for the WeChat SDK's SendMessageToWX (old com.tencent.mm.sdk.openapi names): only the
// answer to a share, which the app's WXEntryActivity tells apart from a sign-in answer.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Resp extends BaseResp {
    }
}
