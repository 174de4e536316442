// Stand-in for the Sina Weibo SDK's AuthInfo: the app key, redirect URL and scope of a sign-in.
// The stand-in signs in its one test account whatever they are, so they are not kept.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
