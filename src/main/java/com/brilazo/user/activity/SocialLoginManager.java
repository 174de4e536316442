/*
 * Runs social sign-in and account binding for QQ, WeChat and Weibo. Each provider flow collects an
 * access token, the account id and a profile, and requestLogin then posts them encrypted to the
 * server. The mode chosen at construction decides whether the reply is saved as the logged-in user
 * or treated as a bind. All results travel as numbered messages to LoginHandler, so toasts,
 * dialogs and listener calls happen on the looper thread that built the manager. The host must
 * forward onActivityResult and call release when done.
 */
package com.brilazo.user.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brilazo.common.util.ApiConfig;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.CryptoUtils;
import com.brilazo.common.util.LogUtils;
import com.brilazo.common.http.HttpClient;
import com.brilazo.common.http.ShareManager;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.account.UserInfo2;
import com.brilazo.view.dialog.DialogHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import weibo.WeiboTokenStore;
import weibo.WeiboUserInfoRequest;
import weibo.model.WeiboUserResponse;

public class SocialLoginManager {
	Context context;
	Activity activity;
	Tencent tencent;
	private String weiboAccessToken;
	/**
	 * One dialog is shared by all flows. showProgressDialog and requestUnbind replace it, and
	 * LoginHandler dismisses it on every message.
	 */
	AlertDialog progressDialog;
	LoginListener loginListener;
	ResultCallback resultCallback;
	/**
	 * Local broadcast action whose intent carries the WeChat user and tokens; LoginReceiver turns
	 * it into a server login.
	 */
	public static String WECHAT_LOGIN_ACTION = "com.brilazo.liantu.wechat.login";
	static String LOG_TAG = "ShareImpl";
	private LoginReceiver loginReceiver;

	/**
	 * Created with the constructing thread's looper, so the manager must be built on a thread that
	 * has one. OkHttp callbacks post here instead of touching the UI directly.
	 */
	private Handler handler = new LoginHandler(this);

	/**
	 * Set by QqLoginListener after a QQ login and read by LoginHandler when the QQ profile
	 * arrives.
	 */
	QqToken qqToken;

	/**
	 * MODE_NEW logs the user in and saves the reply. Any other value binds the account, using
	 * oauthSecondBindUrl and handleLoginResult.
	 */
	private int mode = MODE_NEW;
	public final static int MODE_NEW = 1;

	public SocialLoginManager(Activity act) {
		this.context = act;
		this.activity = act;
		// context and activity are assigned first because Tencent.createInstance, initAuth and
		// registerReceiver all use them.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		initAuth();
		registerReceiver();
	}

	private void initAuth() {
		authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
				"http://www.app.example/",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog," + "invitation_write");
		weiboAuthListener = new WeiboLoginListener();
		savedWeiboToken = WeiboTokenStore.load(context);
		// SsoHandler needs the activity, and its results arrive through onActivityResult.
		ssoHandler = new SsoHandler(activity, authInfo);
	}

	private void registerReceiver() {
		loginReceiver = new LoginReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WECHAT_LOGIN_ACTION);
		// Registered on the local broadcast manager; release unregisters it.
		LocalBroadcastManager.getInstance(context).registerReceiver(loginReceiver, intentFilter);
	}

	public SocialLoginManager(Activity context, int mode) {
		this(context);
		// Set after the chained constructor, which leaves mode at MODE_NEW.
		this.mode = mode;
	}

	public void loginQq() {
		if (!ApiConfig.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.msg_no_network, Toast.LENGTH_SHORT)
					.show();
		} else {
			// If a QQ session is already valid, nothing is started and no callback fires.
			if (!tencent.isSessionValid()) {
				tencent.login(activity, "all", qqListener);
			}
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// results of the QQ login go to the Tencent SDK, all others to Weibo SSO
		if (requestCode == 11101) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqListener);
		} else {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void setLoginListener(LoginListener listener) {
		loginListener = listener;
	}

	public void setResultCallback(ResultCallback callback) {
		this.resultCallback = callback;
	}

	/**
	 * Built during field initialization, before the constructor body runs, so it exists by the
	 * time loginQq or onActivityResult is called.
	 */
	IUiListener qqListener = new QqLoginListener(this);

	final void requestLogin(final String accessToken, final String from,
			final String id, String name, String avatarUrl,
			String avatarHDUrl, String gender, String unionId) {
		// WeChat shows its dialog here. The QQ dialog opens in UserInfoListener's constructor, and
		// the Weibo dialog opens in WeiboLoginListener.
		if ("weixin".equals(from)) {
			showProgressDialog();
		}
		if (!ApiConfig.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.msg_no_network, Toast.LENGTH_SHORT)
					.show();
			// Message 9 closes the dialog opened just above or by the provider flow.
			handler.sendEmptyMessage(9);
		} else {
			// The device id is the key for every encrypted field, and it is also sent unencrypted
			// as imei.
			String apikey = AppUtils.getDeviceId2(context);
			FormBody.Builder builder = new FormBody.Builder()
					.add("access_token",
							CryptoUtils.encrypt(apikey, accessToken))
					.add("from", CryptoUtils.encrypt(apikey, from))
					.add("username", CryptoUtils.encrypt(apikey, name.trim()))
					.add("oauth_id", CryptoUtils.encrypt(apikey, id))
					.add("avatar", CryptoUtils.encrypt(apikey, avatarUrl))
					.add("avatarhd", CryptoUtils.encrypt(apikey, avatarHDUrl))
					.add("device", CryptoUtils.encrypt(apikey, "android"));
			// Only WeChat sends a union id; other callers pass an empty string that is never sent.
			if (from.equals("weixin")) {
				builder.add("unionid", CryptoUtils.encrypt(apikey, unionId));
			}
			builder.add("imei", apikey);
			// The mode picks the endpoint: oauthBindUrl for MODE_NEW, oauthSecondBindUrl
			// otherwise.
			Request request = new Request.Builder().url(mode == MODE_NEW ? ApiConfig.oauthBindUrl : ApiConfig.oauthSecondBindUrl).post(builder.build())
					.build();
			HttpClient.logRequest(request);
			HttpClient.getInstance(context).getClient().newCall(request)
					.enqueue(new Callback() {

						@Override
						public void onFailure(Call call, IOException e) {
							// Runs on an OkHttp thread, so the failure text goes through message 8
							// rather than a direct toast.
							handler.sendMessage(Message.obtain(handler, 8,
									context.getString(mode == MODE_NEW ? R.string.msg_login_faild : R.string.msg_bind_faild)));
						}

						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							// The body can be read only once, so the string is passed to whichever
							// method the mode selects.
							String json = response.body().string();
							if(mode == MODE_NEW) {
								saveLoginUser(accessToken, from, id, json);
							} else {
								handleLoginResult(from, json);
							}
						}

					});
		}

	}

	private void handleLoginResult(String from, String json) {
		Log.e("TAG", "tree json:" + json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			// getBoolean, getString and getInt throw when their key is missing, which leads to the
			// bind-failed toast in the catch below.
			boolean status = jsonObject.getBoolean("status");
			String msg = jsonObject.getString("msg");
			// Sent once status and msg are parsed. If code is then missing, both message 9 and the
			// failure message 8 are posted.
			handler.sendEmptyMessage(9);
			int code = jsonObject.getInt("code");
			// On success, the provider's verified flag is set and the matching LoginListener
			// callback fires: weibo sends 6, qq sends 5 and weixin sends 4. Any other from value
			// sets nothing.
			if (status) {
				if (from.equals("weibo")) {
					UserInfoHelper.markSinaVerified(context);
					handler.sendEmptyMessage(6);
				} else if (from.equals("qq")) {
					UserInfoHelper.markQqVerified(context);
					handler.sendEmptyMessage(5);
				} else if (from.equals("weixin")) {
					UserInfoHelper.markWechatVerified(context);
					handler.sendEmptyMessage(4);
				}

			} else {
				// Code 10001 becomes message 11, which shows the expired text and logs out. Any
				// other failure shows the server message, or the default bind failure when that
				// message is empty.
				if (code == 10001) {
					handler.sendEmptyMessage(11);
				} else {
					if (TextUtils.isEmpty(msg)) {
						msg = context.getString(R.string.msg_bind_faild);
					}
					handler.sendMessage(Message.obtain(handler, 8, msg));
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, 8, context.getString(R.string.msg_bind_faild)));
		}
	}

	private void saveLoginUser(final String accessToken,
			final String from, final String id, String json) {

		LogUtils.log(LOG_TAG, "tree this is json:" + json);
		UserInfo2 newInfo = null;
		try {
			// A parse failure leaves newInfo null, so after message 3 the code below also posts
			// message 8 with the default failure text.
			newInfo = UserInfo2.parseFromJson(new JSONObject(json));
			if (newInfo.statusOk) {
				UserInfoHelper.saveUserInfo(context, newInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.log(LOG_TAG, "tree this is json e:" + e.toString());
			handler.sendEmptyMessage(3);
		}

		// Sent on every path, so the progress dialog closes whatever the result.
		handler.sendEmptyMessage(9);
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"oauth", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// from is compared without case. Empty tokens or ids are skipped, so values saved earlier
		// for that provider remain.
		if (from.equalsIgnoreCase("qq")) {
			if (!TextUtils.isEmpty(accessToken)) {
				editor.putString("QQaccessToken", accessToken);
			}
			if (!TextUtils.isEmpty(id)) {
				editor.putString("QQremoteUserId", id);
			}

		} else if (from.equalsIgnoreCase("sina")) {
			if (!TextUtils.isEmpty(accessToken)) {
				editor.putString("SiNaaccessToken", accessToken);
			}
			if (!TextUtils.isEmpty(id)) {
				editor.putString("SiNaUserId", id);
			}
		} else if (from.equalsIgnoreCase("weichat")) {
			if (!TextUtils.isEmpty(accessToken)) {
				editor.putString("WeiChatccessToken", accessToken);
			}
			if (!TextUtils.isEmpty(id)) {
				editor.putString("WeiChatUserId", id);
			}
		}
		// commit writes synchronously on the OkHttp callback thread, before the result message is
		// posted.
		editor.commit();
		// Only a reply with statusOk reaches the ResultCallback, through message 7. Otherwise the
		// server's result message is toasted, or the default failure text when that message is
		// empty or the reply did not parse.
		if (newInfo != null && newInfo.statusOk) {
			UserInfoHelper.saveUserInfo(context, newInfo);
			handler.sendMessage(handler.obtainMessage(7, newInfo));
		} else {
			LogUtils.log(LOG_TAG, "tree this 登录失败");
			String msg = null;
			if (newInfo != null
					&& !TextUtils.isEmpty(newInfo.result.message)) {
				msg = newInfo.result.message;
			} else {
				msg = context.getString(R.string.msg_login_faild);
			}
			handler.sendMessage(Message.obtain(handler, 8, msg));

		}
	}

	/**
	 * Posts through the handler, so it may be called from any thread.
	 */
	public void showMessage(String msg) {
		handler.sendMessage(Message.obtain(handler, 8, msg));
	}

	/**
	 * Base QQ listener. onComplete casts the response to JSONObject and passes it to handleJson,
	 * which does nothing unless a subclass such as QqLoginListener overrides it.
	 */
	class QqUiListener implements IUiListener {

		@Override
		public void onCancel() {
			LogUtils.log(LOG_TAG, "tree this is onCancel");
		}

		@Override
		public void onComplete(Object response) {
			handleJson((JSONObject) response);

		}

		protected void handleJson(JSONObject json) {

		}

		@Override
		public void onError(UiError e) {
			LogUtils.log(LOG_TAG, "tree this is error:" + e.errorMessage);
		}

	}

	public void applyQqToken(JSONObject jsonObject) {
		try {
			String accessToken = jsonObject.getString("access_token");
			String expiresIn = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			// The token is applied only when all three values are non-empty; a missing key throws
			// and the catch drops it.
			if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn)
					&& !TextUtils.isEmpty(openId)) {
				tencent.setAccessToken(accessToken, expiresIn);
				tencent.setOpenId(openId);
			}
		} catch (Exception e) {
			// incomplete token data is ignored
		}

	}

	public void loginWeixin() {
		if (!ApiConfig.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.msg_no_network, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// WeChat must be installed. The authorization result returns as a WECHAT_LOGIN_ACTION
		// broadcast, which LoginReceiver handles.
		if (!ShareManager.getInstance().getWxApi().isWXAppInstalled()) {
			Toast.makeText(context, R.string.msg_un_install_wechat, Toast.LENGTH_SHORT)
					.show();
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			ShareManager.getInstance().getWxApi().sendReq(req);
		}

	}

	public void unbind(String type) {
		if (!ApiConfig.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.msg_no_network, Toast.LENGTH_SHORT)
					.show();
		} else {
			requestUnbind(type);
		}
	}
	
	private void requestUnbind(final String type) {
		// Closes any dialog still showing before the field is replaced, so that dialog is not left
		// open without a reference.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		FormBody.Builder builder = new FormBody.Builder()
				.add("type", type);
		Request request = new Request.Builder().url(ApiConfig.oauthUnbindUrl)
				.post(builder.build()).build();
		progressDialog = DialogHelper.createProgressDialog(context,
				context.getString(R.string.msg_during_unbind));
		progressDialog.show();
		HttpClient.logRequest(request);
		HttpClient.getInstance(context).getClient().newCall(request)
				.enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						handler.sendMessage(Message.obtain(handler, 8,
								context.getString(R.string.msg_unbind_faild)));
						// Message 8 is queued before message 9, and the handler runs both in that
						// order.
						handler.sendEmptyMessage(9);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						// Closes the dialog before parsing, so it ends even when the body is not
						// valid JSON.
						handler.sendEmptyMessage(9);
						String json = response.body().string();
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean status = jsonObject.getBoolean("status");
							String msg = jsonObject.getString("msg");
							// On success, the verified flag for weixin, weibo or qq is cleared,
							// LoginListener.onUnbound runs via message 10, and then the server
							// message is toasted. On failure, the default unbind failure text
							// replaces the server message.
							if (status) {
		                         if ("weixin".equals(type)) {
		                        	 UserInfoHelper.unmarkWechatVerified(context);
		                         } else if ("weibo".equals(type)) {
		                        	 UserInfoHelper.unmarkSinaVerified(context);
		                         } else if ("qq".equals(type)) {
		                        	 UserInfoHelper.unmarkQqVerified(context);
		                         }
								handler.sendMessage(Message.obtain(handler, 10,
										type));
								handler.sendMessage(Message.obtain(handler, 8,
										msg));
							} else {
								handler.sendMessage(Message.obtain(handler, 8,
										context.getString(R.string.msg_unbind_faild)));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(Message.obtain(handler, 8,
									context.getString(R.string.msg_unbind_faild)));
						}

					}
				});

	}
	
	public void loginWeibo() {
		if (!ApiConfig.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.msg_no_network, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The result reaches weiboAuthListener; with SSO this requires onActivityResult to be
			// forwarded.
			ssoHandler.authorize(weiboAuthListener);
		}
	}

	private WeiboLoginListener weiboAuthListener;
	private SsoHandler ssoHandler;
	private AuthInfo authInfo;
	private Oauth2AccessToken savedWeiboToken;

	private class WeiboLoginListener implements WeiboAuthListener {
		@Override
		public void onCancel() {
			LogUtils.log(LOG_TAG, "tree onCancel");
		}

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken
					.parseAccessToken(values);
			LogUtils.log(LOG_TAG, "tree SinaWeiboAuthListener");
			// An invalid or missing token ends the flow without a message, and no dialog is shown.
			if (accessToken != null && accessToken.isSessionValid()) {
				// 保存token到本地
				WeiboTokenStore.save(context, accessToken);
				// Kept for weiboRequestListener, which passes it to requestLogin once the profile
				// arrives.
				weiboAccessToken = accessToken.getToken();
				// 显示ProgressDialog
				showProgressDialog();
				// 获取用户信息
				Oauth2AccessToken weiboToken = WeiboTokenStore.load(context);
				// 获取新浪微博账号昵称等信息
				if (weiboToken != null && weiboToken.isSessionValid()) {
					WeiboUserInfoRequest request = new WeiboUserInfoRequest(
							context, "YOUR_WEIBO_APP_KEY", weiboToken);
					// The uid must be numeric text; Long.parseLong throws otherwise.
					request.fetch(Long.parseLong(weiboToken.getUid()),
							weiboRequestListener);
				} else {
					Log.e("TAG", "tree token isNUll");
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();

		}

	}

	RequestListener weiboRequestListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty or "{}" reply is only logged, and no login request is made.
			if (TextUtils.isEmpty(response) || response.equals("{}")) {
				LogUtils.log(LOG_TAG, "tree this is 登录失败");
				return;
			}

			if (!TextUtils.isEmpty(response)) {
				WeiboUserResponse weiboResponse = WeiboUserResponse
						.parse(response);
				String gender = "U";
				// Only M or F, in either case, are kept, and always in uppercase: "f" becomes "F",
				// and any other value becomes "U".
				if (weiboResponse.gender.equalsIgnoreCase("M")) {
					gender = "M";
				} else if (weiboResponse.gender.equalsIgnoreCase("F")) {
					gender = "F";
				}
				requestLogin(weiboAccessToken, "weibo", weiboResponse.id,
						weiboResponse.name, weiboResponse.avatar,
						weiboResponse.avatarHd, gender, "");
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, "" + e.toString(), Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
			// Closes the dialog opened in WeiboLoginListener, because no handler message is sent
			// on this path.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};

	protected void showProgressDialog() {
		// The text follows the mode: logging in for MODE_NEW, binding otherwise.
		progressDialog = DialogHelper.createProgressDialog(context, context
				.getString(mode == MODE_NEW ? R.string.msg_during_logining : R.string.msg_during_binding));
		progressDialog.show();
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Only pending messages 8 and 3, the toasts, are dropped; other queued messages still
		// reach LoginHandler after release.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
		handler.removeMessages(8);
		handler.removeMessages(3);
		activity = null;
		if (tencent != null) {
			tencent.logout(context);
			tencent.releaseResource();
		}
		// tencent is null afterwards, so loginQq must not be called once the manager is released.
		tencent = null;
	}

	/**
	 * LoginHandler calls these on the handler thread after a successful bind (messages 4, 5 and 6)
	 * or unbind (message 10).
	 */
	public interface LoginListener {
		void onQqLogin();

		void onWeixinLogin();

		void onWeiboLogin();
		
		void onUnbound(String account);
	}

	/**
	 * Receives the saved user through message 7, only after a MODE_NEW login whose reply has
	 * statusOk.
	 */
	public interface ResultCallback {
		void onResult(UserInfo2 userInfo);
	}

	class UserInfoListener implements IUiListener {
		private boolean done;
		private Context context;

		public UserInfoListener(Context context, String scope) {
			this.context = context;
			// Opening the dialog here means every QQ profile request starts with the progress
			// dialog shown.
			showProgressDialog();
		}

		@Override
		public void onCancel() {
			if (done) {
				return;
			}

			Message message = handler.obtainMessage();
			// LoginHandler has no case for 2 or 1, but it dismisses the dialog for every message,
			// so cancel and error still close it.
			message.what = 2;
			handler.sendMessage(message);
		}

		@Override
		public void onComplete(Object obj) {

			if (done) {
				return;
			}

			Message message = handler.obtainMessage();
			// Message 0 carries the raw response, which LoginHandler casts to JSONObject and sends
			// on to requestLogin.
			message.what = 0;
			message.obj = obj;
			handler.sendMessage(message);
			LogUtils.log(LOG_TAG, "tree this is respone:" + obj.toString());
		}

		@Override
		public void onError(UiError error) {

			if (done) {
				return;
			}

			Message message = handler.obtainMessage();
			message.what = 1;
			message.obj = error;
			handler.sendMessage(message);
		}
	}

	/**
	 * Holds the QQ open id and access token between QqLoginListener and LoginHandler's message 0.
	 */
	static class QqToken {
		public String accessToken;
		public String openId;
	}

	private class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action)
						&& action.equals(WECHAT_LOGIN_ACTION)) {
					UserInfo2 user = (UserInfo2) intent
							.getSerializableExtra("_user");
					// A broadcast without a _user extra is ignored.
					if (user != null) {
						String accessToken = intent
								.getStringExtra("_access_token");
						String openId = intent.getStringExtra("_open_id");
						String unionid = intent.getStringExtra("_unionid");
						// The user's single avatarUrl serves as both the normal and the HD avatar,
						// and the union id extra is passed along.
						requestLogin(accessToken, "weixin", openId,
								user.nickname, user.avatarUrl, user.avatarUrl,
								user.gender, unionid);
					}

				}
			}
		}

	}
}
