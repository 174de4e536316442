// Weibo helper written beside the Sina Weibo SDK stand-in: the users/show request for a uid. No
// Weibo service is rebuilt, so it answers, on the main looper, with the profile of the stand-in's
// one signed-in test account, whose uid the token carries.
package weibo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboUserInfoRequest {
    private static final String TEST_NAME = "微博测试用户";
    private static final String TEST_GENDER = "m";
    private static final String TEST_AVATAR_URL = "http://img.shopdeals.example/avatar/weibo.png";

    private final Oauth2AccessToken token;

    public WeiboUserInfoRequest(Context context, String appKey, Oauth2AccessToken token) {
        this.token = token;
    }

    /**
     * onComplete gets the users/show JSON (id, idstr, screen_name, name, gender, profile_image_url,
     * avatar_large, avatar_hd); an invalid token or a uid other than the token's gives
     * onWeiboException.
     */
    public void fetch(final long uid, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (token == null || !token.isSessionValid()) {
                    listener.onWeiboException(new WeiboException("invalid access token"));
                    return;
                }
                if (!String.valueOf(uid).equals(token.getUid())) {
                    listener.onWeiboException(new WeiboException("user does not exist: " + uid));
                    return;
                }
                JSONObject user = new JSONObject();
                try {
                    user.put("id", uid);
                    user.put("idstr", String.valueOf(uid));
                    user.put("screen_name", TEST_NAME);
                    user.put("name", TEST_NAME);
                    user.put("gender", TEST_GENDER);
                    user.put("profile_image_url", TEST_AVATAR_URL);
                    user.put("avatar_large", TEST_AVATAR_URL);
                    user.put("avatar_hd", TEST_AVATAR_URL);
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.toString()));
                    return;
                }
                listener.onComplete(user.toString());
            }
        });
    }
}
