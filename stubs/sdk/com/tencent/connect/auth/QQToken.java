// Stand-in for the Tencent QQ open SDK's QQToken: the session (access token, expiry, openid) that
// Tencent keeps and UserInfo uses.
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
    private String accessToken;
    private long expiresTime;
    private String openId;

    /**
     * The appId is dropped here, while the real QQToken keeps it for getAppId, which this stub
     * does not have.
     */
    public QQToken(String appId) {
    }

    /** expiresIn is in seconds from now, as the login answer gives it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        expiresTime = System.currentTimeMillis() + seconds * 1000;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < expiresTime;
    }

    /** Forgets the session. */
    public void clear() {
        accessToken = null;
        openId = null;
        expiresTime = 0;
    }
}
