// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: the token a sign-in gives, read from the
// answer's values (uid, access_token, expires_in in seconds).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String uid;
    private final String token;
    private final long expiresTime;

    private Oauth2AccessToken(String uid, String token, long expiresTime) {
        this.uid = uid;
        this.token = token;
        this.expiresTime = expiresTime;
    }

    /** Null when the values hold no access_token. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null || TextUtils.isEmpty(values.getString("access_token"))) {
            return null;
        }
        long seconds;
        try {
            seconds = Long.parseLong(values.getString("expires_in", "0"));
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        // No refresh_token is read in this stub, unlike the SDK's token, which also keeps a
        // refresh token.
        return new Oauth2AccessToken(values.getString("uid", ""), values.getString("access_token"),
                System.currentTimeMillis() + seconds * 1000);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    /** When the token runs out, in milliseconds since the epoch. */
    public long getExpiresTime() {
        return expiresTime;
    }
}
