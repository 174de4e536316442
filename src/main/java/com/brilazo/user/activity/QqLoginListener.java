/*
 * Handles a completed QQ login. It applies the returned token to the Tencent instance and starts
 * the profile request, whose result returns as handler message 0. It also keeps the open id and
 * access token for the later server login.
 */
package com.brilazo.user.activity;

import android.text.TextUtils;

import com.brilazo.common.util.LogUtils;
import com.tencent.connect.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

class QqLoginListener extends SocialLoginManager.QqUiListener {
	final SocialLoginManager mOuter;

	QqLoginListener(SocialLoginManager outer) {
		// QqUiListener is an inner class, so its constructor needs the enclosing
		// SocialLoginManager instance.
		outer.super();
		mOuter = outer;
	}

	@Override
	protected void handleJson(JSONObject jsonObject) {
		if (jsonObject != null && !TextUtils.isEmpty(jsonObject.toString())
				&& !jsonObject.toString().equals("{}")) {
			LogUtils.log(SocialLoginManager.LOG_TAG,
					"tree this is from qq");
			// Must run before the profile request, which reads its token from
			// tencent.getQQToken().
			mOuter.applyQqToken(jsonObject);
			// 获取QQ用户信息
			UserInfo mInfo = new UserInfo(mOuter.context,
					mOuter.tencent.getQQToken());
			mInfo.getUserInfo(mOuter.new UserInfoListener(mOuter.context, "get_simple_userinfo"));
			mOuter.qqToken =  new SocialLoginManager.QqToken();
			try {
				mOuter.qqToken.openId = jsonObject.getString("openid");
				mOuter.qqToken.accessToken = jsonObject.getString("access_token");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			LogUtils.log(SocialLoginManager.LOG_TAG, "tree this is 登录失败");
		}
	}
}
