// Stand-in for the Sina Weibo SDK's SsoHandler: acts as the Weibo app with one signed-in test
// account. authorize() answers on the main looper with that account's uid and a fresh access
// token, or cancels or fails when a test has asked for it with setNextResult.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class SsoHandler {
    /** The uid of the signed-in test account. */
    private static final String TEST_UID = "5837201946";
    private static final String TEST_EXPIRES_IN = "157679999";

    /** How the next sign-in answers. */
    public enum Result {
        SUCCESS,
        CANCEL,
        ERROR
    }

    private static Result nextResult = Result.SUCCESS;

    /**
     * The activity and AuthInfo are not kept, so authorize answers the same for any app key. The
     * SDK's handler uses them to start sign-in in the Weibo app or on the web.
     */
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** Test switch: the next sign-in cancels or fails instead of succeeding; it applies once. */
    public static void setNextResult(Result result) {
        nextResult = result == null ? Result.SUCCESS : result;
    }

    /**
     * onComplete gets the values uid, access_token and expires_in (seconds); or onCancel, or
     * onWeiboException.
     */
    public void authorize(final WeiboAuthListener listener) {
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
                    listener.onWeiboException(new WeiboException("Weibo sign-in failed"));
                } else {
                    Bundle values = new Bundle();
                    values.putString("uid", TEST_UID);
                    values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
                    values.putString("expires_in", TEST_EXPIRES_IN);
                    listener.onComplete(values);
                }
            }
        });
    }

    /** authorize() starts no Weibo screen, so no activity result is its own. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
