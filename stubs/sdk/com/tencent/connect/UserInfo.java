// Stand-in for the Tencent QQ open SDK's UserInfo: answers the profile of the QQ stand-in's one
// signed-in test account, on the main looper, when the token holds a valid session.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private static final String TEST_NICKNAME = "QQ测试用户";
    private static final String TEST_GENDER = "男";
    private static final String TEST_AVATAR_URL = "http://img.shopdeals.example/avatar/qq.png";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * onComplete gets a JSONObject with ret 0, nickname, gender ("男"/"女") and the avatar in
     * figureurl_qq_1 and figureurl_qq_2; without a valid session onError.
     */
    public void getUserInfo(final IUiListener listener) {
        // No request goes to Tencent's server as in the real UserInfo: the answer is built locally
        // from fixed test values, and the context given to the constructor is ignored.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (token == null || !token.isSessionValid()) {
                    listener.onError(new UiError("QQ session is not valid"));
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("msg", "");
                    response.put("nickname", TEST_NICKNAME);
                    response.put("gender", TEST_GENDER);
                    response.put("figureurl_qq_1", TEST_AVATAR_URL);
                    response.put("figureurl_qq_2", TEST_AVATAR_URL);
                } catch (JSONException e) {
                    listener.onError(new UiError(e.toString()));
                    return;
                }
                listener.onComplete(response);
            }
        });
    }
}
