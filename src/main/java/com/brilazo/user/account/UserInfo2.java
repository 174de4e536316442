/*
 * Holds one account profile parsed from a server JSON reply, along with nested payout and
 * response-status holders. parseFromJson fills the status fields first and reads the data object
 * only when status is true. It then derives verification, avatar, gender, login source, binding
 * flags and area from optional keys. Finally it tallies bound login methods with updateBindCount.
 * isMaleGender accepts both the converted label and the raw code.
 */
package com.brilazo.user.account;

import android.text.TextUtils;

import com.brilazo.common.util.LogUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo2 implements Serializable {
	public String uid;
	public String nickname;
	public String gender;
	public String mobile;
	public String email;
	public String birthday;
	public String description;
	public String avatarUrl;
	public String area;
	public long updateTime;
	public long addTime;
	public long mobileVerifyTime;
	public boolean enabled;
	public boolean mobileVerified;
	public boolean bindQq;
	public boolean bindWeibo;
	public boolean bindWeixin;
	public int loginSource;
	public boolean hasParent;		// 是否有父过
	public int bindCount;
	public String inviteCode;
	public long lastLoginTime;
    public boolean bindAlipay;
    public boolean statusOk;
    public AlipayInfo alipay = new AlipayInfo();
	public String extraInfo;
    public String wxNickname;
    public ResponseInfo result = new ResponseInfo();

    public class AlipayInfo implements Serializable {
		public String account;
		public String payee;
	}
	
	public class ResponseInfo implements Serializable {
		public int code;
		public String message;
	}
	
	/**
	 * Missing status or msg keys throw JSONException, as does a missing data object, uid or
	 * nickname on success. Every other key is optional and leaves its field at the default when
	 * absent or null.
	 */
	public static final UserInfo2 parseFromJson(JSONObject obj) throws JSONException {
		UserInfo2 userInfo2 = new UserInfo2();

        userInfo2.statusOk = obj.getBoolean("status");

        if (!obj.isNull("code")) {
            userInfo2.result.code = obj.getInt("code");
        }

        userInfo2.result.message = obj.getString("msg");

        if (userInfo2.statusOk) {
            JSONObject data = obj.getJSONObject("data");
            userInfo2.uid = data.getString("uid");
            userInfo2.nickname = data.getString("nickname");
            // An empty nickname falls back to the username key, which is then required.
            if (TextUtils.isEmpty(userInfo2.nickname)) {
                userInfo2.nickname = data.getString("username");
            }
            // enabled stays false when disabled is absent; it is true only when disabled equals 0.
            if (!data.isNull("disabled")) {
                userInfo2.enabled = (data.getInt("disabled") == 0);
            }
            if (!data.isNull("mobile")) {
                userInfo2.mobile = data.getString("mobile");
            }
            if (!data.isNull("mobileverified")) {
                userInfo2.mobileVerified = data.getInt("mobileverified") == 1;
            }
            // A non-empty mobile number counts as verified even when mobileverified is missing or
            // not 1.
            if (!userInfo2.mobileVerified) {
                LogUtils.log("tag", "tree this is :"+!TextUtils.isEmpty(userInfo2.mobile));
                userInfo2.mobileVerified = !TextUtils.isEmpty(userInfo2.mobile);
            }
            if (!data.isNull("mobileverifytime")) {
                userInfo2.mobileVerifyTime = data.getLong("mobileverifytime");
            }
            if (!data.isNull("email")) {
                userInfo2.email = data.getString("email");
            }
            if (!data.isNull("addtime")) {
                userInfo2.addTime = data.getLong("addtime");
            }
            // The avatar is taken from the first non-empty value of avatarhd, avatar and
            // figureurl, and otherwise stays empty.
            String hdAvatar = "";
            if (!data.isNull("avatarhd")) {
                hdAvatar = data.getString("avatarhd");
            }
            if (TextUtils.isEmpty(hdAvatar)) {
                if (!data.isNull("avatar")) {
                    hdAvatar = data.getString("avatar");
                }
            }

            if (TextUtils.isEmpty(hdAvatar)) {
                if (!data.isNull("figureurl")) {
                    hdAvatar = data.getString("figureurl");
                }
            }

            userInfo2.avatarUrl = hdAvatar;
            if (!data.isNull("description")) {
                userInfo2.description = data.getString("description");
            }
            if (!data.isNull("gender")) {
                userInfo2.gender = data.getString("gender");
                // The unset marker and U are kept as they are. M, in any case, becomes the male
                // label, and every other value becomes the female label.
                if (!"未设置".equals(userInfo2.gender) && !userInfo2.gender.equalsIgnoreCase("U")) {
                    userInfo2.gender = userInfo2.gender.equalsIgnoreCase("M") ? "男" : "女";
                }
            }
            if (!data.isNull("bindqq")) {
                userInfo2.bindQq = data.getBoolean("bindqq");
            }
            if (!data.isNull("bindweibo")) {
                userInfo2.bindWeibo = data.getBoolean("bindweibo");
            }
            if (!data.isNull("bindweixin")) {
                userInfo2.bindWeixin = data.getBoolean("bindweixin");
            }
            // The login source overrides the bind flag for that platform, so a weixin login sets
            // bindWeixin even if bindweixin was false. Unknown sources get 1009.
            if (!data.isNull("from")) {
                String from = data.getString("from");
                if (from.equals("weixin")) {
                    userInfo2.loginSource = 1012;
                    userInfo2.bindWeixin = true;
                } else if (from.equals("qq")) {
                    userInfo2.loginSource = 1010;
                    userInfo2.bindQq = true;
                } else if (from.equals("weibo")) {
                    userInfo2.loginSource = 1011;
                    userInfo2.bindWeibo = true;
                } else {
                    userInfo2.loginSource = 1009;
                }
            }
            if (!data.isNull("parent_id")) {
                userInfo2.hasParent = data.getInt("parent_id") != 0;
            }
            if (!data.isNull("code")) {
                userInfo2.inviteCode = data.getString("code");
            }
            if (!data.isNull("bindalipay")) {
                userInfo2.bindAlipay = data.getBoolean("bindalipay");
            }
            if (!data.isNull("alipay")) {
                userInfo2.alipay.account = data.getString("alipay");
            }
            // bindAlipay is forced false when no alipay account string was read, whatever
            // bindalipay said.
            if (TextUtils.isEmpty(userInfo2.alipay.account)) {
                userInfo2.bindAlipay = false;
            }
            if (!data.isNull("alipaypayee")) {
                userInfo2.alipay.payee = data.getString("alipaypayee");
            }
            if (!data.isNull("wxnickname")) {
                userInfo2.wxNickname = data.getString("wxnickname");
            }
            // The last login time is the parse time on this device, not a server value.
            userInfo2.lastLoginTime = System.currentTimeMillis();
            if (!data.isNull("birthday")) {
                userInfo2.birthday = data.getString("birthday");
            }
            if (!data.isNull("area")) {
                String area = data.getString("area");
                // Stripping runs twice because each call removes only one suffix kind; a name like
                // 广东省广州市 becomes 广东广州.
                userInfo2.area = RegionCode.stripAdminSuffix(area);
                userInfo2.area = RegionCode.stripAdminSuffix(userInfo2.area);
            }
        }
		
		// Also runs on failure replies, where every flag is false and bindCount stays 0.
		userInfo2.updateBindCount();
		return userInfo2;
	}

	public static boolean isMaleGender(String gender) {
		return !TextUtils.isEmpty(gender) && ("男".equals(gender) || gender.equalsIgnoreCase("M"));
	}
	
	/**
	 * Adds one to the current bindCount for each bound method (weixin, verified mobile, weibo, qq)
	 * instead of recomputing it. On a fresh object the result is 0 to 4; for example, weixin plus
	 * a verified mobile gives 2.
	 */
	public void updateBindCount() {
		if (this.bindWeixin) {
			bindCount ++;
		}
		if (this.mobileVerified) {
			bindCount ++;
		}
		if (this.bindWeibo) {
			bindCount ++;
		}
		if (this.bindQq) {
			bindCount ++;
		}
	}
}
