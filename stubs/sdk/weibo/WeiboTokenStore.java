// Weibo helper written beside the Sina Weibo SDK stand-in: keeps the signed-in Weibo token in
// SharedPreferences.
package weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboTokenStore {
    private static final String PREFS = "weibo_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    private WeiboTokenStore() {
    }

    public static void save(Context context, Oauth2AccessToken token) {
        if (token == null) {
            return;
        }
        prefs(context).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .commit();
    }

    /** Null when no token was saved. */
    public static Oauth2AccessToken load(Context context) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            return null;
        }
        long remaining = (prefs.getLong(KEY_EXPIRES_TIME, 0) - System.currentTimeMillis()) / 1000;
        Bundle values = new Bundle();
        values.putString("uid", prefs.getString(KEY_UID, ""));
        values.putString("access_token", token);
        values.putString("expires_in", String.valueOf(Math.max(remaining, 0)));
        return Oauth2AccessToken.parseAccessToken(values);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
