/*
 * Holds the server's base address and the endpoint URLs built from it, the external-storage folder
 * for the app's files, and a connectivity check. All fields are static and are computed once, when
 * the class is first loaded.
 */
package com.brilazo.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * The server's addresses. Every form below carries the device id in plain as "imei" and its other
 * fields encrypted with it (CryptoUtils).
 */
public class ApiConfig {
	/** The API host, with no trailing slash: ApiService appends "/api/...". */
	public static String baseUrl = "http://api.shopdeals.example";

	/**
	 * Each URL is joined with baseUrl when the class loads, so assigning baseUrl later does not
	 * change any of them.
	 */
	public static String LOGIN_URL = baseUrl + "/api/user/login/";
	/** Filled as String.format(captchaUrl, "sms", imei); Glide loads it as an image. */
	public static String captchaUrl = baseUrl + "/api/captcha/?type=%s&imei=%s";
	public static String smsSenderUrl = baseUrl + "/api/sms/send/";
	public static String regFlowUrl = baseUrl + "/api/user/register/";
	public static String mobileBindUrl = baseUrl + "/api/user/mobile/bind/";
	public static String passwordResetUrl = baseUrl + "/api/user/password/reset/";
	public static String mobileChangeUrl = baseUrl + "/api/user/mobile/change/";
	public static String NICKNAME_URL = baseUrl + "/api/user/nickname/";
	public static String descriptionUrl = baseUrl + "/api/user/description/";
	public static String genderUrl = baseUrl + "/api/user/gender/";
	public static String birthdayUrl = baseUrl + "/api/user/birthday/";
	public static String areaUrl = baseUrl + "/api/user/area/";
	public static String profileUploadUrl = baseUrl + "/api/user/avatar/";
	public static String oauthBindUrl = baseUrl + "/api/oauth/bind/";
	public static String oauthSecondBindUrl = baseUrl + "/api/oauth/secondbind/";
	public static String oauthUnbindUrl = baseUrl + "/api/oauth/unbind/";

	/** The app's folder on external storage (the cropped avatar goes under it). */
	public static String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/daguzhe";

	public static boolean isNetworkAvailable(Context context) {
		// A missing ConnectivityManager, no active network, or a network that is not connected all
		// give false.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
