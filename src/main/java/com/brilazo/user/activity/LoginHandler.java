/*
 * Turns numbered messages posted by SocialLoginManager into UI work on the handler's looper
 * thread. Every message first closes the manager's progress dialog. Then, by code, it shows
 * toasts, hands the QQ profile to requestLogin, notifies the manager's LoginListener or
 * ResultCallback, or logs the user out. Background network callbacks reach the UI only through
 * these codes.
 */
package com.brilazo.user.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.brilazo.common.util.LogUtils;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.account.UserInfo2;

import org.json.JSONException;
import org.json.JSONObject;

class LoginHandler extends Handler {
	final SocialLoginManager mOuter;

	LoginHandler(SocialLoginManager outer) {
		mOuter = outer;
	}

	@Override
	public void handleMessage(Message msg) {
		// Runs for every code, including codes with no case, so any posted message ends the
		// current progress dialog.
		if (mOuter.progressDialog != null) {
			mOuter.progressDialog.dismiss();
		}
		switch (msg.what) {

		case 0:// qq
			LogUtils.log(SocialLoginManager.LOG_TAG, "tree json:" + msg.obj);
			JSONObject jsonObject = (JSONObject) msg.obj;
			try {
				// A missing key throws, and the login request is skipped; the dialog has already
				// been closed above.
				String userName = jsonObject.getString("nickname").trim();
				String qqavatar = jsonObject.getString("figureurl_qq_1");
				String qqavatar_hd = jsonObject.getString("figureurl_qq_2");
				String gender = jsonObject.getString("gender");
				String gen = "U";
				// Only the two gender values matched here become M or F; any other value is sent
				// as U.
				if (gender.equalsIgnoreCase("男")) {
					gen = "M";
				} else if (gender.equalsIgnoreCase("女")) {
					gen = "F";
				}
				// The token and open id come from mOuter.qqToken, which QqLoginListener fills when
				// the QQ login completes.
				mOuter.requestLogin(mOuter.qqToken.accessToken, "qq",
						mOuter.qqToken.openId, userName, qqavatar, qqavatar_hd,
						gen, "");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		case 3:
			if (mOuter.progressDialog != null && mOuter.progressDialog.isShowing()) {
				mOuter.progressDialog.dismiss();
			}
			Toast.makeText(mOuter.context, R.string.msg_login_faild,
					Toast.LENGTH_SHORT).show();
			break;
			
		case 4:
			if (mOuter.loginListener != null) {
				mOuter.loginListener.onWeixinLogin();
			}
			break;

		case 5:
			if (mOuter.loginListener != null) {
				mOuter.loginListener.onQqLogin();
			}
			break;

		case 6:
			if (mOuter.loginListener != null) {
				mOuter.loginListener.onWeiboLogin();
			}
			break;
			
		case 7:
			UserInfo2 userInfo = (UserInfo2) msg.obj;
			if (userInfo != null && mOuter.resultCallback != null) {
				mOuter.resultCallback.onResult(userInfo);
			}
			break;
			
		case 8:
			String msgStr = (String) msg.obj;
			if (!TextUtils.isEmpty(msgStr)) {
				Toast.makeText(mOuter.context, msgStr, Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 9:
			if (mOuter.progressDialog != null && mOuter.progressDialog.isShowing()) {
				mOuter.progressDialog.dismiss();
			}
			break;
			
		case 10:
			String account = (String) msg.obj;
			if (mOuter.loginListener != null) {
				mOuter.loginListener.onUnbound(account);
			}
			break;
			
		// Shows the expired text and logs out. handleLoginResult posts this for a failed bind that
		// returns code 10001.
		case 11: 
			Toast.makeText(mOuter.context, R.string.msg_login_expired, Toast.LENGTH_SHORT).show();
			UserInfoHelper.logout(mOuter.activity);
			break;
		default:

			break;
		}
	}
}
