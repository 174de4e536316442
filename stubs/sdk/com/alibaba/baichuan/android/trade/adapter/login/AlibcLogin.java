// Stand-in for the Alibaba Baichuan trade SDK's AlibcLogin: nobody signs in to Taobao here, so the
// state starts logged out (a test signs in with signInForTest) and logout always succeeds (posted on
// the main looper).
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ali.auth.third.login.callback.LogoutCallback;

public class AlibcLogin {
    private static AlibcLogin instance;
    private boolean loggedIn;

    private AlibcLogin() {
    }

    public static synchronized AlibcLogin getInstance() {
        if (instance == null) {
            instance = new AlibcLogin();
        }
        return instance;
    }

    /** Test entry: the user has signed in to Taobao, as on a trade page; logout signs out again. */
    public static void signInForTest() {
        getInstance().loggedIn = true;
    }

    public boolean isLogin() {
        return loggedIn;
    }

    public void logout(Activity activity, final LogoutCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loggedIn = false;
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}
