// Stand-in for the Tencent QQ open SDK's Tencent: acts as the QQ app with one signed-in test
// account. login() answers on the main looper with that account's openid and a fresh access
// token, or cancels or fails when a test has asked for it with setNextResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    /** The openid of the signed-in test account. */
    private static final String TEST_OPEN_ID = "5A1C7E3B9D2F4B6A8C0E1D3F5A7B9C2E";
    private static final String TEST_EXPIRES_IN = "7776000";

    /** How the next login answers. */
    public enum Result {
        SUCCESS,
        CANCEL,
        ERROR
    }

    private static Result nextResult = Result.SUCCESS;

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    /**
     * The context is ignored here.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Test switch: the next login cancels or fails instead of succeeding; it applies once. */
    public static void setNextResult(Result result) {
        nextResult = result == null ? Result.SUCCESS : result;
    }

    /**
     * Answers on the main looper: onComplete with a JSONObject holding openid, access_token and
     * expires_in, or onCancel, or onError. The session is left for the caller to apply with
     * setAccessToken and setOpenId. Returns 0, the call was accepted.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        // Unlike the real login, no QQ app or web page is opened and the activity and scope are
        // ignored; the answer is built on the spot from the one test account.
        final Result result = nextResult;
        nextResult = Result.SUCCESS;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (result == Result.CANCEL) {
                    listener.onCancel();
                } else if (result == Result.ERROR) {
                    listener.onError(new UiError("QQ login failed"));
                } else {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("ret", 0);
                        response.put("openid", TEST_OPEN_ID);
                        response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
                        response.put("expires_in", TEST_EXPIRES_IN);
                    } catch (JSONException e) {
                        listener.onError(new UiError(e.toString()));
                        return;
                    }
                    listener.onComplete(response);
                }
            }
        });
        return 0;
    }

    /**
     * The stand-in answers login() directly and starts no QQ screen, so no activity result is its
     * own; returns false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public void logout(Context context) {
        qqToken.clear();
    }

    public void releaseResource() {
    }
}
