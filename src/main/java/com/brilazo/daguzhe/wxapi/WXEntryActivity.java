/*
 * Receives WeChat SDK callbacks and completes either a WeChat login or a share. onCreate and
 * onNewIntent give the intent to the API object from ShareManager, which calls back onReq or
 * onResp. A successful auth response leads to getAccessToken, which exchanges the code over HTTP
 * and passes the returned token and openid to fetchUserInfo. fetchUserInfo builds a UserInfo2 and
 * sends it, with the tokens, as a local broadcast. Both HTTP callbacks run on OkHttp worker
 * threads, so they report errors by sending message 1 to the handler field, which shows a toast.
 */
package com.brilazo.daguzhe.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.brilazo.common.util.LogUtils;
import com.brilazo.common.http.HttpClient;
import com.brilazo.common.http.ShareManager;
import com.brilazo.daguzhe.R;
import com.brilazo.user.account.UserInfo2;
import com.brilazo.user.activity.SocialLoginManager;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created with the no-argument constructor, so it is bound to the thread that builds the
     * activity (the main thread), where the toast can be shown. Only what == 1 is handled, and a
     * null or empty message shows nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://错误返回
                    String message = (String) msg.obj;
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * getAccessToken appends the app id, secret, code and grant type directly after this value, so
     * it must keep ending in "appid=".
     */
    String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=";


    /**
     * onResp passes true only for share errCode 0, and false for every other share code.
     */
    private void handleShareResult(boolean isSucc) {
    }

    /**
     * The request is enqueued, so this method returns at once and the result arrives in one of the
     * callbacks below.
     */
    public void getAccessToken(String code) {
        String accessUrl = accessTokenUrl + "YOUR_WX_APP_ID"
                + "&secret=" + "YOUR_WX_APP_SECRET" + "&code="
                + code + "&grant_type=authorization_code";
        Request request = new Request.Builder().url(accessUrl).build();
        HttpClient.getInstance(getApplicationContext()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendMessage(handler.obtainMessage(1, getString(R.string.msg_oauth_faild)));
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String respone = response.body().string();
                if (!TextUtils.isEmpty(respone)) {
                    // the body carries the access and refresh tokens, so it is not logged
                    LogUtils.log("Tag", "tree this is respon");
                    try {
                        JSONObject json = new JSONObject(respone);
                        // A missing or JSON-null errcode leaves this at 0, so a body without
                        // errcode counts as success; for example, {"errcode":5,"errmsg":"bad"}
                        // takes the error branch and shows "bad".
                        int errorcode = 0;
                        String errmgs = "";
                        if (!json.isNull("errcode")) {
                            errorcode = json.getInt("errcode");
                        }

                        if (!json.isNull("errmsg")) {
                            errmgs = json.getString("errmsg");
                        }
                        if (errorcode != 0) {
                            // If errmsg was absent, errmgs stays "", and the handler skips empty
                            // text, so the activity closes without a toast.
                            handler.sendMessage(handler.obtainMessage(1, "" + errmgs));
                            finish();

                        } else {
                            // getString and getInt throw JSONException when a key is missing, so a
                            // success body without unionid ends in the catch below. Only
                            // access_token and openid go on to the next request.
                            String access_token = json.getString("access_token");
                            int expires_in = json.getInt("expires_in");
                            String refresh_token = json.getString("refresh_token");
                            String openid = json.getString("openid");
                            String unionid = json.getString("unionid");
                            fetchUserInfo(access_token, openid);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike fetchUserInfo's catch, this one shows the exception text instead
                        // of the string resource.
                        handler.sendMessage(handler.obtainMessage(1, e.toString()));
                        finish();
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(1, getString(R.string.msg_oauth_faild)));
                    finish();
                }
            }

        });
    }

    /**
     * The parameters are final because the anonymous callback captures them and later puts them
     * into the broadcast.
     */
    public void fetchUserInfo(final String access_token, final String open_id) {

        String getUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
                + access_token + "&openid=" + open_id;

        Request request = new Request.Builder().url(getUserInfoUrl).build();
        HttpClient.getInstance(getApplicationContext()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish();
                handler.sendMessage(handler.obtainMessage(1, getString(R.string.msg_oauth_faild)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String userInfoResp = response.body().string();
                if (!TextUtils.isEmpty(userInfoResp)) {
                    LogUtils.log("Tag,", "tree this is respone:" + userInfoResp);
                    try {
                        JSONObject json = new JSONObject(userInfoResp);
                        int errorcode = 0;
                        String errmgs = "";
                        // Uses the same default as getAccessToken: errcode 0 when the key is
                        // absent.
                        if (!json.isNull("errcode")) {
                            errorcode = json.getInt("errcode");
                        }

                        if (!json.isNull("errmsg")) {
                            errmgs = json.getString("errmsg");
                        }
                        if (errorcode != 0) {
                            // shown through the handler, since this runs off the main thread
                            handler.sendMessage(handler.obtainMessage(1, "" + errmgs));
                            finish();
                        } else {
                            String nickname = json.getString("nickname");
                            int sex = json.getInt("sex");
                            UserInfo2 user = new UserInfo2();
                            user.nickname = nickname;
                            // Any value other than 1 maps to "F". For example, sex 0 and sex 2
                            // both give "F".
                            user.gender = sex == 1 ? "M" : "F";
                            user.avatarUrl = json.getString("headimgurl");
                            // Here too, a missing unionid throws JSONException, and the catch
                            // reports the generic failure.
                            String unionid = json.getString("unionid");
                            //发送通知，传递数据
                            Intent intent = new Intent(SocialLoginManager.WECHAT_LOGIN_ACTION);
                            // Receivers must be registered with LocalBroadcastManager for
                            // WECHAT_LOGIN_ACTION, and they must read the same "_user",
                            // "_access_token", "_open_id" and "_unionid" keys.
                            intent.setPackage(getPackageName());
                            intent.putExtra("_user", user);
                            intent.putExtra("_access_token", access_token);
                            intent.putExtra("_open_id", open_id);
                            intent.putExtra("_unionid", unionid);
                            LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(intent);
                            // The result is set before finish(), because a result set after the
                            // activity finishes is not delivered.
                            setResult(Activity.RESULT_OK);
                            finish();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(1, getString(R.string.msg_oauth_faild)));
                        finish();
                    }
                } else {
                    finish();
                    handler.sendMessage(handler.obtainMessage(1, getString(R.string.msg_oauth_faild)));
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        LogUtils.log(this.getClass().getSimpleName(), "tree this is finish");
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK reads its data from the launching intent and calls back onReq or onResp on this
        // activity.
        ShareManager.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.log(this.getClass().getSimpleName(), "tree this is onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so that getIntent() below returns the new intent and not the
        // one the activity was created with.
        setIntent(intent);
        ShareManager.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.log("TAG", "tree error code:" + resp.errStr + " " + resp.errCode);
        // A response of any other type neither continues nor calls finish().
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResponse = (SendAuth.Resp) resp;
            if (authResponse == null) {
                finish();
            } else {
                if (authResponse.errCode == 0) {
                    // Only errCode 0 continues; authResponse.token is sent as the code parameter
                    // of the token exchange.
                    getAccessToken(authResponse.token);
                } else {
                    finish();
                }
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            SendMessageToWX.Resp shareResponse = (SendMessageToWX.Resp) resp;
            LogUtils.log(this.getClass().getSimpleName(), "tree this is code:" + shareResponse.errCode);
            // Codes 0, -2 and -3 differ only in their log lines, and any other code is handled
            // like a failure. Each branch finishes the activity.
            switch (shareResponse.errCode) {
                case 0://该错误码表示分享成功
                    LogUtils.log(this.getClass().getSimpleName(), "tree this is 分享成功");
                    handleShareResult(true);
                    finish();

                    break;
                case -2: //该错误码表示用户取消分享
                    LogUtils.log(this.getClass().getSimpleName(), "tree this is 用户取消");
                    handleShareResult(false);
                    finish();
                    break;
                case -3: //该错误码表示发送失败
                    handleShareResult(false);
                    LogUtils.log(this.getClass().getSimpleName(), "tree this is ERR_SENT_FAILED");
                    finish();
                    break;
                default:
                    handleShareResult(false);
                    finish();
                    break;
            }
        }
    }
}
