/*
 * Keeps the signed-in user's profile in the "_user" preferences file, plus a smaller record in
 * "_last_user_info" that outlives logout: last uid, last phone, sign time and two sync flags.
 * saveUserInfo and loadUserInfo are a matched pair over the same keys, while the single-field
 * setters patch one key each. uploadSex and uploadBirthday post encrypted values and store only
 * the outcome, as a sync flag. clearUserInfo copies uid and phone into the lasting file before
 * wiping the profile, cookies and, through reflection, data held by other classes; updateUserInfo
 * compares a new uid with that copy to decide whether to clear history.
 */
package com.brilazo.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.brilazo.common.http.HttpClient;
import com.brilazo.common.util.ApiConfig;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.CryptoUtils;
import com.brilazo.common.util.LogUtils;
import com.brilazo.user.account.UserInfo2;
import com.brilazo.user.activity.LoginActivity;
import com.brilazo.user.alias.UserEventDispatcher;

import java.io.IOException;
import java.lang.reflect.Method;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoHelper {

    /**
     * Action strings for other components to use; nothing in this class reads them.
     */
    public static String actionLoginSuccess = "com.brilazo.yunkandian.action_loggin_success";

    public static String actionLogout = "com.brilazo.yunkandian.action_loggin_out";

    public static String actionReLogin = "com.brilazo.yunkandian.action_re_loggin";

    public static String actionLoginRefresh = "com.brilazo.yunkandian.action_loggin_refresh";
    public static String actionAccountRefresh = "com.brilazo.yunkandian.account_refresh";

    /**
     * Notifies listeners, then clears stored data through clearUserInfo, then opens LoginActivity.
     */
    public static void logout(Activity context) {
        UserEventDispatcher.getInstance().notifyLogout();
        clearUserInfo(context);
        LoginActivity.launch(context);
    }


    /**
     * Writes the same key saveUserInfo uses for lastLoginTime, so each write replaces the other;
     * commit blocks until the value is written.
     */
    public static void saveHeadImageTime(Context context, long time) {
        SharedPreferences preferences = context.getSharedPreferences("_user", Context.MODE_PRIVATE);
        preferences.edit().putLong("motify_head_image_time", time).commit();
    }

    /**
     * 保存用户信息
     */
    public static void saveUserInfo(Context context, UserInfo2 userInfo) {
        // Every field goes into one editor that is committed once at the end, so the keys are
        // written together; the key names must stay in step with loadUserInfo.
        SharedPreferences preferences = context.getSharedPreferences("_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("nickrname", userInfo.nickname);
        edit.putString("_uid", userInfo.uid);
        edit.putString("thumbe", userInfo.avatarUrl);
        edit.putString("email", userInfo.email);
        edit.putString("mobile_number", userInfo.mobile);
        edit.putLong("logintime", userInfo.updateTime);
        edit.putString("sex", userInfo.gender);
        edit.putBoolean("is_wechat_verify", userInfo.bindWeixin);
        edit.putBoolean("is_sina_verify", userInfo.bindWeibo);
        edit.putBoolean("is_qq_verify", userInfo.bindQq);
        edit.putInt("login_type", userInfo.loginSource);
        edit.putBoolean("is_invite", userInfo.hasParent);
        edit.putString("invite_code", userInfo.inviteCode);
        edit.putLong("motify_head_image_time", userInfo.lastLoginTime);
        edit.putString("signature", userInfo.description);
        edit.putString("birthDay", userInfo.birthday);
        edit.putString("address", userInfo.area);
        // userInfo.alipay must be non-null. An empty account removes the stored "alipay" and "fei".
        if(!TextUtils.isEmpty(userInfo.alipay.account)){
            // The device id serves as the encryption key. The ciphertext is stored under "alipay"
            // and the id under "fei"; loadUserInfo reads "fei" first and falls back to a fresh
            // device id only when it is missing.
            String key = AppUtils.getDeviceId2(context);
            edit.putString("alipay", CryptoUtils.encrypt(key, userInfo.alipay.account));
            //LEARN 存储加密key, 以便下次解密
            edit.putString("fei", key);
        } else {
            edit.remove("alipay");
            edit.remove("fei");
        }

        // The payee name depends on bindAlipay alone, not on whether the account was empty, and is
        // removed when bindAlipay is false.
        if(userInfo.bindAlipay) {
            edit.putString("alipay_name", userInfo.alipay.payee);
        } else {
            edit.remove("alipay_name");
        }

        // An empty wxNickname keeps any name stored earlier instead of removing it.
        if(!TextUtils.isEmpty(userInfo.wxNickname)){
            edit.putString("wechat_nick_name", userInfo.wxNickname);
        }

        // commit writes synchronously, unlike the apply calls in the single-field setters.
        edit.commit();
    }

    public static void saveNickname(Context context, String nickname) {
        SharedPreferences preferences = context.getSharedPreferences("_user", Context.MODE_PRIVATE);
        preferences.edit().putString("nickrname", nickname).apply();
    }

    /**
     * Each key gets its own editor and apply, then saveHeadImageTime commits the current time, so
     * saving a thumb also moves the head image time and lastLoginTime, which shares its key.
     */
    public static void saveThumb(Context context, String filename, String thumbFileName) {
        SharedPreferences preferences = context.getSharedPreferences("_user", Context.MODE_PRIVATE);
        preferences.edit().putString("thumbe", filename).apply();
        preferences.edit().putString("temp_thumb", thumbFileName).apply();
        saveHeadImageTime(context, System.currentTimeMillis());
        LogUtils.debug("account", "tree this is thumb path:"+filename);
    }

    /**
     * 设置是否需要同步生日
     */
    public static void setSyncBirthDayFlag(Context context, boolean flag) {
        // Stored in "_last_user_info", so clearing "_user" leaves it alone; isBirthdaySynced reads
        // it back with a default of true.
        SharedPreferences preferences = context.getSharedPreferences("_last_user_info", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("_isSyncBirthDay", flag).commit();
    }


    /**
     * loadUserInfo always returns an object, so the answer depends only on whether "_uid" holds a
     * non-empty string; after clearUserInfo it reads "" and this returns false.
     */
    public static boolean isLoggedIn(Context context) {
        UserInfo2 user = UserInfoHelper.loadUserInfo(context);
        if (user != null && !TextUtils.isEmpty(user.uid)) {
            return true;
        }
        return false;
    }

    /**
     * Returns "0" when no uid is stored, whereas loadUserInfo yields "" for the same case.
     */
    public static String getUid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("_user", Context.MODE_PRIVATE);
        return preferences.getString("_uid", "0");
    }

    /**
     * 最后一次签到的时间戳
     * */
    public static void saveSignTime(Context context, long time){
        // clearUserInfo resets this to 0.
        SharedPreferences preferences = context.getSharedPreferences("_last_user_info", Context.MODE_PRIVATE);
        preferences.edit().putLong("_sign_time", time).commit();
    }

    /**
     * Saves and notifies first, then compares with the uid that clearUserInfo kept from the
     * previous user. Example: last uid "A" and new uid "B" clears browse history and sets both
     * sync flags back to true; last uid "A" again, or no last uid at all, clears nothing.
     */
    public static void updateUserInfo(Context context, UserInfo2 userInfo) {
        saveUserInfo(context, userInfo);
        UserEventDispatcher.getInstance().notifyUserInfoChanged(userInfo);
        String lastUid = getLastUid(context);
        if (!TextUtils.isEmpty(lastUid) && !lastUid.equals(userInfo.uid)) {
            clearBrowseHistory(context);
            resetSyncFlags(context);
        }
    }

    public static void saveAddress(Context context, String address){
        SharedPreferences preferences = context.getSharedPreferences("_user", Context.MODE_PRIVATE);
        preferences.edit().putString("address", address).apply();
    }

    /**
     * 设置是否同步性别数据
     */
    public static void setSyncSexFlag(Context context, boolean flag) {
        // Uses the key "_isSyncSexDay", which isSexSynced reads with a default of true.
        SharedPreferences preferences = context.getSharedPreferences("_last_user_info", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("_isSyncSexDay", flag).commit();
    }

    public static void markWechatVerified(Context context) {
        context.getSharedPreferences("_user", Context.MODE_PRIVATE).edit()
                .putBoolean("is_wechat_verify", true).apply();
    }


    public static void saveBirthday(Context context, String birthday) {
        context.getSharedPreferences("_user", Context.MODE_PRIVATE).edit()
                .putString("birthDay", birthday).apply();
    }

    public static void uploadSex(final Context context, boolean male){
        // The device id is both the encryption key for "M" or "F" and the plain "imei" field of
        // the form.
        String imei = AppUtils.getDeviceId2(context);
        FormBody body = new FormBody.Builder()
                //LEARN 利用加密key对性别进行加密
                .add("data", CryptoUtils.encrypt(imei, male?"M":"F"))
                .add("imei", imei)
                .build();
        Request request = new Request.Builder().url(ApiConfig.genderUrl).post(body).build();
        HttpClient.logRequest(request);
        HttpClient client = HttpClient.getInstance(context);
        // Asynchronous, and no profile value is stored here, only the outcome: a network failure
        // or unparsable reply sets the sex sync flag to false, otherwise it takes the reply's
        // "status" boolean.
        client.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                setSyncSexFlag(context, false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = response.body().string();
                try {
                    JSONObject json = new JSONObject(content);
                    // A reply without a usable "status" throws JSONException and counts as a
                    // failure.
                    boolean status = json.getBoolean("status");
                    setSyncSexFlag(context,status);
                } catch (JSONException e) {
                    e.printStackTrace();
                    setSyncSexFlag(context, false);
                }
            }
        });
    }

    public static void markQqVerified(Context context) {
        context.getSharedPreferences("_user", Context.MODE_PRIVATE).edit()
                .putBoolean("is_qq_verify", true).apply();
    }


    public static void saveSignature(Context context, String signature){
        SharedPreferences preferences = context.getSharedPreferences("_user", Context.MODE_PRIVATE);
        preferences.edit().putString("signature", signature).apply();
    }

    public static void markSinaVerified(Context context) {
        context.getSharedPreferences("_user", Context.MODE_PRIVATE).edit()
                .putBoolean("is_sina_verify", true).apply();
    }

    public static void saveMobileNumber(Context context, String phoneNumber) {
        SharedPreferences preferences = context.getSharedPreferences("_user", Context.MODE_PRIVATE);
        // loadUserInfo does not read "is_mobile_verify"; it sets mobileVerified from a non-empty
        // "mobile_number" instead.
        preferences.edit().putBoolean("is_mobile_verify", true).apply();
        preferences.edit().putString("mobile_number", phoneNumber).apply();
    }

    /**
     * While login_type is 1012, loadUserInfo still reports bindWeixin true, so clearing this flag
     * does not change what it returns then.
     */
    public static void unmarkWechatVerified(Context context) {
        context.getSharedPreferences("_user", Context.MODE_PRIVATE).edit()
                .putBoolean("is_wechat_verify", false).apply();
    }

    public static void saveSex(Context context, String gender){
        SharedPreferences preferences = context.getSharedPreferences("_user", Context.MODE_PRIVATE);
        preferences.edit().putString("sex", gender).apply();
    }


    public static void unmarkQqVerified(Context context) {
        context.getSharedPreferences("_user", Context.MODE_PRIVATE).edit()
                .putBoolean("is_qq_verify", false).apply();
    }

    public static void updateNickname(Context context, String nickname) {
        UserInfoHelper.saveNickname(context, nickname);
        // apply updates the in-memory preferences at once, so the stored nickname is already the
        // new one when listeners are notified.
        UserEventDispatcher.getInstance().notifyNicknameChanged(nickname);
    }

    public static void unmarkSinaVerified(Context context) {
        context.getSharedPreferences("_user", Context.MODE_PRIVATE).edit()
                .putBoolean("is_sina_verify", false).apply();

    }


    /**
     * Kept in "_last_user_info" so it survives clearUserInfo; updateUserInfo compares new uids
     * against it.
     */
    public static void saveLastUid(Context context, String uid) {
        SharedPreferences preferences = context.getSharedPreferences("_last_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("_uid", uid);
        edit.commit();
    }

    public static long getHeadImageTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("_user", Context.MODE_PRIVATE);
        // With nothing stored this returns the current time, so the result differs on every call
        // until a value is saved.
        return preferences.getLong("motify_head_image_time", System.currentTimeMillis());
    }

    public static void savePhone(Context context, String phone) {
        // Read back by getLastPhone after the profile has been cleared.
        SharedPreferences preferences = context.getSharedPreferences("_last_user_info", Context.MODE_PRIVATE);
        preferences.edit().putString("_phone", phone).commit();
    }

    public static UserInfo2 loadUserInfo(Context context) {
        // Builds a new UserInfo2 on every call and never returns null. Missing keys fall back to
        // "" for most strings, the msg_un_setting text for gender, birthday and area, 0 for
        // updateTime, 1009 for loginSource and the current time for lastLoginTime.
        SharedPreferences preferences = context.getSharedPreferences("_user", Context.MODE_PRIVATE);
        UserInfo2 userInfo = new UserInfo2();
        // Nickname and avatar fall back to whatever UserInfo2 sets by default.
        userInfo.nickname = preferences.getString("nickrname", userInfo.nickname);
        userInfo.avatarUrl = preferences.getString("thumbe", userInfo.avatarUrl);
        userInfo.email = preferences.getString("email", "");
        userInfo.mobile = preferences.getString("mobile_number", "");
        userInfo.uid = preferences.getString("_uid", "");
        userInfo.updateTime = preferences.getLong("logintime", 0);
        userInfo.gender = preferences.getString("sex", context.getString(R.string.msg_un_setting));
        userInfo.loginSource = preferences.getInt("login_type", 1009);
        userInfo.lastLoginTime = preferences.getLong("motify_head_image_time", System.currentTimeMillis());
        userInfo.description = preferences.getString("signature", "");
        userInfo.birthday = preferences.getString("birthDay", context.getString(R.string.msg_un_setting));
        userInfo.area = preferences.getString("address", context.getString(R.string.msg_un_setting));
        userInfo.gender = preferences.getString("sex", context.getString(R.string.msg_un_setting));
        // Login source 1012 forces bindWeixin to true whatever "is_wechat_verify" holds.
        if(userInfo.loginSource == 1012){
            userInfo.bindWeixin = true;
        }else {
            userInfo.bindWeixin = preferences.getBoolean("is_wechat_verify", false);
        }
        userInfo.bindQq = preferences.getBoolean("is_qq_verify", false);
        userInfo.bindWeibo = preferences.getBoolean("is_sina_verify", false);
        // Only ever sets true; with an empty mobile, mobileVerified keeps its UserInfo2 default.
        if(!TextUtils.isEmpty(userInfo.mobile)){
            userInfo.mobileVerified = true;
        }
        userInfo.hasParent = preferences.getBoolean("is_invite", false);
        userInfo.inviteCode = preferences.getString("invite_code", "");
        userInfo.alipay.account = preferences.getString("alipay", "");
        if(!TextUtils.isEmpty(userInfo.alipay.account)){
            // The key comes from "fei" when stored, else from the current device id; extraInfo
            // keeps the key that was used.
            userInfo.extraInfo = preferences.getString("fei", AppUtils.getDeviceId2(context));
            //LEARN 采用制定key去解密存储的账户信息
            userInfo.alipay.account = CryptoUtils.decrypt(userInfo.extraInfo, userInfo.alipay.account);
            // bindAlipay is derived from a non-empty decrypted account; saveUserInfo never stores
            // the flag itself.
            if(!TextUtils.isEmpty(userInfo.alipay.account)){
                userInfo.bindAlipay = true;
            }
        }
        // Read regardless of bindAlipay; saveUserInfo removes "alipay_name" when bindAlipay was
        // false, so this is then "".
        userInfo.alipay.payee = preferences.getString("alipay_name", "");
        userInfo.wxNickname = preferences.getString("wechat_nick_name", "");
        userInfo.updateBindCount();
        return userInfo;
    }

    public static void uploadBirthday(final Context context, String birthday){
        // Same scheme as uploadSex: the birthday string is encrypted as given with the device id,
        // and only the outcome is kept, in the birthday sync flag.
        String imei = AppUtils.getDeviceId2(context);
        FormBody body = new FormBody.Builder()
                //LEARN 利用加密key对生日进行加密
                .add("data", CryptoUtils.encrypt(imei, birthday))
                .add("imei", imei)
                .build();
        Request request = new Request.Builder().url(ApiConfig.birthdayUrl).post(body).build();
        HttpClient.logRequest(request);
        HttpClient client = HttpClient.getInstance(context);
        client.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                setSyncBirthDayFlag(context, false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = response.body().string();
                try {
                    JSONObject json = new JSONObject(content);
                    boolean status = json.getBoolean("status");
                    // A reply missing an integer "code" throws JSONException, so the flag is set
                    // false even when "status" is true.
                    int code = json.getInt("code");
                    setSyncBirthDayFlag(context,status);
                } catch (JSONException e) {
                    e.printStackTrace();
                    setSyncBirthDayFlag(context, false);
                }
            }
        });
    }

    public static void clearUserInfo(Context context) {

        // uid and phone are copied into "_last_user_info" before "_user" is wiped, since they
        // cannot be read back afterwards.
        UserInfo2 userInfo = loadUserInfo(context);
        if (userInfo != null) {
            saveLastUid(context, userInfo.uid);
            savePhone(context, userInfo.mobile);
            Log.e("TAG", "tree clearUserInfo:" + userInfo.uid +" "+userInfo.mobile);
        }
        SharedPreferences preferences = context.getSharedPreferences("_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // clear plus commit removes every profile key synchronously, including the encrypted
        // account and its key.
        edit.clear();
        edit.commit();
        saveSignTime(context, 0);
        //清空cookie
        SharedPreferences prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
        // Both the "CookiePrefsFile" preferences and HttpClient's cookies are cleared.
        prefs.edit().clear().apply();
        HttpClient.clearCookies(context);
        clearCaches(context);
        // Both sync flags go back to true, the same value isSexSynced and isBirthdaySynced
        // return when nothing is stored.
        setSyncSexFlag(context, true);
        setSyncBirthDayFlag(context, true);
    }

    public static void clearCaches(Context context){
        // Reaches a class in another package by reflection, so there is no compile-time dependency
        // on it. Calls run in order: setNotifyEnabled(context, true), then saveHistory and
        // saveFailedHistory with "". Any exception, including a missing class or method, is caught
        // and logged, and the steps after a failing one are skipped.
        try {
            Class<?> cls = Class.forName("com.brilazo.daguzhe.storage.PrefsHelper");
            // getMethod finds only public methods, while the two later lookups use
            // getDeclaredMethod, which also finds non-public ones declared on that class.
            Method method = cls.getMethod("setNotifyEnabled", Context.class, boolean.class);
            method.invoke(null, context, true);
            Method saveBrowseHis = cls.getDeclaredMethod("saveHistory", Context.class, String.class);
            saveBrowseHis.invoke(null, context, "");
            Method saveDeleteFaild = cls.getDeclaredMethod("saveFailedHistory", Context.class, String.class);
            saveDeleteFaild.invoke(null, context, "");
            Log.e("TAG", "tree 清空缓存数据");
        }catch (Exception e){
            e.printStackTrace();
            Log.e("TAG", "tree 发现异常："+e.getMessage());
        }
    }

    /**
     * Calls the static getInstance(Context), then clearHistory on the result. Any failure is
     * caught and only printed, so callers never see it.
     */
    public static void clearBrowseHistory(Context context){
        try {
            Class<?> cls = Class.forName("com.brilazo.daguzhe.database.HistoryStore");
            Method getInstance = cls.getDeclaredMethod("getInstance", Context.class);
            Object store = getInstance.invoke(null, context);
            Method clearAllHistory = cls.getDeclaredMethod("clearHistory");
            clearAllHistory.invoke(store);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void logoutSilently(Context context) {
        // Unlike logout, clears data before notifying, dispatches notifyLogin and opens no screen.
        clearUserInfo(context);
        UserEventDispatcher.getInstance().notifyLogin();
    }

    public static String getLastUid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("_last_user_info", Context.MODE_PRIVATE);
        // Defaults to "", which updateUserInfo treats as no previous user.
        return preferences.getString("_uid", "");
    }

    public static String getLastPhone(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("_last_user_info", Context.MODE_PRIVATE);
        return preferences.getString("_phone", "");
    }


    /**
     * 判断生日数据是否已同步
     * @return 上次上传生日成功（或无记录）为true；上传失败、需要重新同步为false
     */
    public static boolean isBirthdaySynced(Context context){
        SharedPreferences preferences = context.getSharedPreferences("_last_user_info", Context.MODE_PRIVATE);
        return preferences.getBoolean("_isSyncBirthDay", true);
    }

    /**
     * 判断性别数据是否已同步
     * @return 上次上传性别成功（或无记录）为true；上传失败、需要重新同步为false
     */
    public static boolean isSexSynced(Context context){
        SharedPreferences preferences = context.getSharedPreferences("_last_user_info", Context.MODE_PRIVATE);
        return preferences.getBoolean("_isSyncSexDay", true);
    }


    /**
     * Called by updateUserInfo when a different user signs in; true matches the default that
     * isBirthdaySynced and isSexSynced use.
     */
    private static void resetSyncFlags(Context context){
        setSyncBirthDayFlag(context, true);
        setSyncSexFlag(context, true);
    }

}
