/*
 * Stand-in for the app's API server (see ApiServer): users and their sessions, the captcha and SMS
 * codes, the user module's calls (ApiConfig: login, register, password reset, phone bind and
 * change, profile edits, avatar upload, social bind and unbind) and WeChat's OAuth answers. Every
 * CryptoUtils field is decrypted with the request's plain "imei".
 */
package com.brilazo.stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Accounts {
    static final int CODE_OK = 0;
    static final int CODE_NOT_SIGNED_IN = 10001;
    static final int CODE_BAD_PARAMS = 10002;
    static final int CODE_WRONG_PASSWORD = 20001;
    static final int CODE_CAPTCHA_WRONG = 30101;
    static final int CODE_SMS_WRONG = 30102;
    static final int CODE_PHONE_UNKNOWN = 30103;
    static final int CODE_PHONE_REGISTERED = 30104;
    static final int CODE_PHONE_TAKEN = 30105;
    static final int CODE_OAUTH_TAKEN = 30106;
    static final int CODE_LAST_WAY_IN = 30107;
    static final int CODE_BAD_PHONE = 30108;
    static final int CODE_BAD_PASSWORD = 30109;
    static final int CODE_NOT_BOUND = 30110;

    private static final List<String> PROVIDERS = Arrays.asList("qq", "weibo", "weixin");

    static final class User {
        String uid;
        String mobile = "";
        String password = "";
        String nickname = "";
        String description = "";
        String gender = "U";
        String birthday = "";
        String area = "";
        String email = "";
        String avatar = "";
        String avatarhd = "";
        String regid = "";
        String unionid = "";
        long addtime;
        long mobileVerifyTime;
        /** provider ("qq", "weibo", "weixin") → that provider's user id */
        final Map<String, String> binds = new LinkedHashMap<>();
        final Map<String, String> bindNames = new HashMap<>();
        /** personal messages, newest first */
        final List<Message> messages = new ArrayList<>();
        /** goods opened, newest first */
        final LinkedList<Visit> history = new LinkedList<>();
    }

    static final class Message {
        final String title;
        final String url;
        final long time;

        Message(String title, String url, long time) {
            this.title = title;
            this.url = url;
            this.time = time;
        }
    }

    static final class Visit {
        final long numIid;
        final long time;

        Visit(long numIid, long time) {
            this.numIid = numIid;
            this.time = time;
        }
    }

    private static final class Session {
        final User user;
        final String from;

        Session(User user, String from) {
            this.user = user;
            this.from = from;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    /** mobile → {code, channel} */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, String> wxTokens = new HashMap<>();
    private final Map<String, byte[]> avatarFiles = new HashMap<>();
    private final JSONObject regions;
    private final JSONObject weixin;
    private final JSONObject welcome;

    Accounts(JSONObject data, long now) throws JSONException {
        regions = data.optJSONObject("regions") != null ? data.getJSONObject("regions") : new JSONObject();
        weixin = data.getJSONObject("weixin");
        welcome = data.getJSONObject("welcome_message");
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            User u = new User();
            u.uid = o.getString("uid");
            u.mobile = o.optString("mobile", "");
            u.password = o.optString("password", "");
            u.nickname = o.optString("nickname", "");
            u.description = o.optString("description", "");
            u.gender = o.optString("gender", "U");
            u.birthday = o.optString("birthday", "");
            u.area = o.optString("area", "");
            u.email = o.optString("email", "");
            u.avatar = o.optString("avatar", "");
            u.avatarhd = o.optString("avatarhd", u.avatar);
            u.addtime = o.optLong("addtime", now / 1000);
            u.mobileVerifyTime = u.mobile.isEmpty() ? 0 : u.addtime;
            JSONObject binds = o.optJSONObject("binds");
            if (binds != null) {
                for (Iterator<String> it = binds.keys(); it.hasNext(); ) {
                    String from = it.next();
                    u.binds.put(from, binds.getString(from));
                }
            }
            JSONArray messages = o.optJSONArray("messages");
            for (int m = 0; messages != null && m < messages.length(); m++) {
                JSONObject msg = messages.getJSONObject(m);
                u.messages.add(new Message(msg.getString("title"), msg.getString("url"), ago(now, msg)));
            }
            JSONArray history = o.optJSONArray("history");
            for (int h = 0; history != null && h < history.length(); h++) {
                JSONObject visit = history.getJSONObject(h);
                u.history.add(new Visit(visit.getLong("num_iid"), ago(now, visit)));
            }
            users.add(u);
        }
    }

    /** now less the item's ago_hours, in milliseconds */
    static long ago(long now, JSONObject item) {
        return now - (long) (item.optDouble("ago_hours", 0) * 3600_000L);
    }

    // ---- read by ApiServer's accessors and by Catalog ----

    String captchaFor(String imei) {
        return captchas.get(imei);
    }

    String smsCodeFor(String mobile) {
        String[] sms = smsCodes.get(mobile);
        return sms == null ? null : sms[0];
    }

    /** A user by uid or phone number; null when there is none. */
    User find(String key) {
        for (User u : users) {
            if (u.uid.equals(key) || (!u.mobile.isEmpty() && u.mobile.equals(key))) {
                return u;
            }
        }
        return null;
    }

    /** The signed-in user of the request's session cookie, or null. */
    User current(Req q) {
        String token = q.cookie("sessionid");
        Session s = token == null ? null : sessions.get(token);
        return s == null ? null : s.user;
    }

    byte[] avatarFile(String path) {
        return avatarFiles.get(path);
    }

    Map<String, String> fields(User u) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("uid", u.uid);
        f.put("mobile", u.mobile);
        f.put("password", u.password);
        f.put("nickname", u.nickname);
        f.put("description", u.description);
        f.put("gender", u.gender);
        f.put("birthday", u.birthday);
        f.put("area", u.area);
        f.put("area_name", regionName(u.area));
        f.put("avatar", u.avatar);
        f.put("avatarhd", u.avatarhd);
        f.put("regid", u.regid);
        f.put("unionid", u.unionid);
        for (Map.Entry<String, String> b : u.binds.entrySet()) {
            f.put("bind_" + b.getKey(), b.getValue());
        }
        return f;
    }

    // ---- the calls ----

    /** Answers a user-module call, or null when the path is not one. */
    MockResponse handle(Req q) throws JSONException {
        switch (q.path) {
            case "/api/captcha":
                return captcha(q);
            case "/api/sms/send":
                return sendSms(q);
            case "/api/user/login":
                return login(q);
            case "/api/user/register":
                return register(q);
            case "/api/user/password/reset":
                return resetPassword(q);
            case "/api/user/mobile/bind":
                return bindMobile(q);
            case "/api/user/mobile/change":
                return changeMobile(q);
            case "/api/user/nickname":
            case "/api/user/description":
            case "/api/user/gender":
            case "/api/user/birthday":
            case "/api/user/area":
                return editProfile(q);
            case "/api/user/avatar":
                return uploadAvatar(q);
            case "/api/oauth/bind":
                return oauthLogin(q);
            case "/api/oauth/secondbind":
                return oauthBind(q);
            case "/api/oauth/unbind":
                return oauthUnbind(q);
            default:
                return null;
        }
    }

    private MockResponse captcha(Req q) {
        String imei = q.query("imei");
        if (imei.isEmpty()) {
            return ApiServer.text(400, "imei required");
        }
        String code = digits(4);
        captchas.put(imei, code);
        return ApiServer.bytes(Png.captcha(code), "image/png");
    }

    private MockResponse sendSms(Req q) throws JSONException {
        String mobile = q.secret("mobile");
        String channel = q.secret("channel");
        String captcha = q.secret("captcha");
        if (mobile == null || channel == null || captcha == null) {
            return badParams();
        }
        String expected = captchas.get(q.param("imei"));
        if (expected == null || !expected.equalsIgnoreCase(captcha.trim())) {
            return fail(CODE_CAPTCHA_WRONG, "图形验证码错误");
        }
        if (!isPhone(mobile)) {
            return fail(CODE_BAD_PHONE, "手机号格式不正确");
        }
        User owner = find(mobile);
        if ("reg".equals(channel)) {
            if (owner != null) {
                return fail(CODE_PHONE_REGISTERED, "该手机号已注册，请直接登录");
            }
        } else if ("resetpassword".equals(channel)) {
            if (owner == null) {
                return fail(CODE_PHONE_UNKNOWN, "该手机号尚未注册");
            }
        } else if ("verify".equals(channel)) {
            if (owner != null && owner != current(q)) {
                return fail(CODE_PHONE_TAKEN, "该手机号已绑定其他账号");
            }
        } else {
            return fail(CODE_BAD_PARAMS, "未知的验证码类型");
        }
        smsCodes.put(mobile, new String[]{digits(6), channel});
        return ApiServer.json(ok("验证码已发送"));
    }

    private MockResponse login(Req q) throws JSONException {
        String phone = q.secret("username");
        String password = q.secret("password");
        if (phone == null || password == null) {
            return badParams();
        }
        User u = find(phone.trim());
        if (u == null || u.password.isEmpty() || !u.password.equals(password)) {
            return fail(CODE_WRONG_PASSWORD, "手机号或密码错误");
        }
        rememberRegid(q, u);
        return signIn(u, "mobile", "登录成功");
    }

    private MockResponse register(Req q) throws JSONException {
        String mobile = q.secret("mobile");
        String password = q.secret("password");
        String code = q.secret("code");
        if (mobile == null || password == null || code == null) {
            return badParams();
        }
        if (!isPhone(mobile)) {
            return fail(CODE_BAD_PHONE, "手机号格式不正确");
        }
        if (find(mobile) != null) {
            return fail(CODE_PHONE_REGISTERED, "该手机号已注册，请直接登录");
        }
        if (!goodPassword(password)) {
            return fail(CODE_BAD_PASSWORD, "密码需为6-20位");
        }
        if (!useSmsCode(mobile, "reg", code)) {
            return fail(CODE_SMS_WRONG, "短信验证码错误或已失效");
        }
        User u = newUser();
        u.mobile = mobile;
        u.password = password;
        u.mobileVerifyTime = u.addtime;
        u.nickname = "用户" + mobile.substring(mobile.length() - 4);
        rememberRegid(q, u);
        return signIn(u, "mobile", "注册成功");
    }

    private MockResponse resetPassword(Req q) throws JSONException {
        String mobile = q.secret("mobile");
        String password = q.secret("password");
        String code = q.secret("code");
        if (mobile == null || password == null || code == null) {
            return badParams();
        }
        User u = find(mobile);
        if (u == null || !u.mobile.equals(mobile)) {
            return fail(CODE_PHONE_UNKNOWN, "该手机号尚未注册");
        }
        if (!goodPassword(password)) {
            return fail(CODE_BAD_PASSWORD, "密码需为6-20位");
        }
        if (!useSmsCode(mobile, "resetpassword", code)) {
            return fail(CODE_SMS_WRONG, "短信验证码错误或已失效");
        }
        u.password = password;
        return signIn(u, "mobile", "密码重置成功");
    }

    private MockResponse bindMobile(Req q) throws JSONException {
        User me = current(q);
        if (me == null) {
            return notSignedIn();
        }
        String mobile = q.secret("mobile");
        String password = q.secret("password");
        String code = q.secret("code");
        if (mobile == null || password == null || code == null) {
            return badParams();
        }
        MockResponse refused = checkNewPhone(me, mobile);
        if (refused != null) {
            return refused;
        }
        if (!goodPassword(password)) {
            return fail(CODE_BAD_PASSWORD, "密码需为6-20位");
        }
        if (!useSmsCode(mobile, "verify", code)) {
            return fail(CODE_SMS_WRONG, "短信验证码错误或已失效");
        }
        me.mobile = mobile;
        me.password = password;
        me.mobileVerifyTime = System.currentTimeMillis() / 1000;
        return ApiServer.json(ok("手机号绑定成功"));
    }

    private MockResponse changeMobile(Req q) throws JSONException {
        User me = current(q);
        if (me == null) {
            return notSignedIn();
        }
        String mobile = q.secret("mobile");
        String code = q.secret("code");
        if (mobile == null || code == null) {
            return badParams();
        }
        MockResponse refused = checkNewPhone(me, mobile);
        if (refused != null) {
            return refused;
        }
        if (!useSmsCode(mobile, "verify", code)) {
            return fail(CODE_SMS_WRONG, "短信验证码错误或已失效");
        }
        me.mobile = mobile;
        me.mobileVerifyTime = System.currentTimeMillis() / 1000;
        return ApiServer.json(ok("手机号修改成功"));
    }

    private MockResponse checkNewPhone(User me, String mobile) throws JSONException {
        if (!isPhone(mobile)) {
            return fail(CODE_BAD_PHONE, "手机号格式不正确");
        }
        User owner = find(mobile);
        if (owner != null && owner != me) {
            return fail(CODE_PHONE_TAKEN, "该手机号已绑定其他账号");
        }
        return null;
    }

    /** nickname, description (signature), gender, birthday and area: one field each. */
    private MockResponse editProfile(Req q) throws JSONException {
        User me = current(q);
        if (me == null) {
            return notSignedIn();
        }
        String what = q.path.substring("/api/user/".length());
        String value = q.secret("nickname".equals(what) || "description".equals(what) ? what : "data");
        if (value == null) {
            return badParams();
        }
        value = value.trim();
        switch (what) {
            case "nickname":
                if (value.isEmpty() || value.length() > 20) {
                    return fail(CODE_BAD_PARAMS, value.isEmpty() ? "昵称不能为空" : "昵称不能超过20个字");
                }
                me.nickname = value;
                break;
            case "description":
                if (value.length() > 100) {
                    return fail(CODE_BAD_PARAMS, "签名不能超过100个字");
                }
                me.description = value;
                break;
            case "gender":
                if (!value.matches("[MFU]")) {
                    return fail(CODE_BAD_PARAMS, "性别不正确");
                }
                me.gender = value;
                break;
            case "birthday":
                if (!value.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                    return fail(CODE_BAD_PARAMS, "生日格式不正确");
                }
                me.birthday = value;
                break;
            default: // area: a six-digit region code
                if (!value.matches("\\d{6}")) {
                    return fail(CODE_BAD_PARAMS, "地区不正确");
                }
                me.area = value;
                break;
        }
        return ApiServer.json(ok("修改成功"));
    }

    /** Multipart part "avaterfile", neither encrypted nor with imei; served back from the image host. */
    private MockResponse uploadAvatar(Req q) throws JSONException {
        User me = current(q);
        if (me == null) {
            return notSignedIn();
        }
        Req.Part file = q.part("avaterfile");
        if (file == null || file.data == null || file.data.length == 0) {
            return fail(CODE_BAD_PARAMS, "没有收到头像图片");
        }
        String path = "/avatar/" + me.uid + "/" + (avatarFiles.size() + 1) + ".jpg";
        avatarFiles.put(path, file.data);
        me.avatar = "http://" + ApiServer.IMG_HOST + path;
        me.avatarhd = me.avatar;
        JSONObject answer = ok("上传成功");
        answer.put("data", new JSONObject().put("avatar", me.avatar).put("avatarhd", me.avatarhd));
        return ApiServer.json(answer);
    }

    /** Social login: the user bound to from + oauth_id, or a new one made from the provider's profile. */
    private MockResponse oauthLogin(Req q) throws JSONException {
        String[] social = socialFields(q);
        if (social == null) {
            return badParams();
        }
        String from = social[0];
        String oauthId = social[1];
        User u = findBound(from, oauthId, social[5]);
        if (u == null) {
            u = newUser();
            u.nickname = social[2].isEmpty() ? "用户" + u.uid : social[2];
            u.avatar = social[3];
            u.avatarhd = social[4].isEmpty() ? social[3] : social[4];
            bind(u, social);
        }
        return signIn(u, from, "登录成功");
    }

    /** Binds a social account to the signed-in user. */
    private MockResponse oauthBind(Req q) throws JSONException {
        User me = current(q);
        if (me == null) {
            return notSignedIn();
        }
        String[] social = socialFields(q);
        if (social == null) {
            return badParams();
        }
        User owner = findBound(social[0], social[1], social[5]);
        if (owner != null && owner != me) {
            return fail(CODE_OAUTH_TAKEN, "该账号已绑定其他用户");
        }
        bind(me, social);
        return ApiServer.json(ok("绑定成功"));
    }

    /** Unbinds one provider ("type" in plain), keeping at least one way to sign in. */
    private MockResponse oauthUnbind(Req q) throws JSONException {
        User me = current(q);
        if (me == null) {
            return notSignedIn();
        }
        String type = q.param("type");
        if (type == null || !PROVIDERS.contains(type)) {
            return badParams();
        }
        if (!me.binds.containsKey(type)) {
            return fail(CODE_NOT_BOUND, "尚未绑定该账号");
        }
        int waysIn = me.binds.size() + (me.mobile.isEmpty() || me.password.isEmpty() ? 0 : 1);
        if (waysIn <= 1) {
            return fail(CODE_LAST_WAY_IN, "请至少保留一种登录方式");
        }
        me.binds.remove(type);
        me.bindNames.remove(type);
        if ("weixin".equals(type)) {
            me.unionid = "";
        }
        return ApiServer.json(ok("解绑成功"));
    }

    /** {from, oauth_id, username, avatar, avatarhd, unionid}, or null when a field is missing or unreadable. */
    private String[] socialFields(Req q) {
        String[] f = {q.secret("from"), q.secret("oauth_id"), q.secret("username"), q.secret("avatar"),
                q.secret("avatarhd"), q.secret("unionid")};
        for (String s : f) {
            if (s == null) {
                return null;
            }
        }
        if (!PROVIDERS.contains(f[0]) || f[1].isEmpty()) {
            return null;
        }
        f[2] = f[2].trim();
        return f;
    }

    private User findBound(String from, String oauthId, String unionid) {
        for (User u : users) {
            if (oauthId.equals(u.binds.get(from))
                    || ("weixin".equals(from) && !unionid.isEmpty() && unionid.equals(u.unionid))) {
                return u;
            }
        }
        return null;
    }

    private void bind(User u, String[] social) {
        u.binds.put(social[0], social[1]);
        u.bindNames.put(social[0], social[2]);
        if ("weixin".equals(social[0]) && !social[5].isEmpty()) {
            u.unionid = social[5];
        }
    }

    // ---- WeChat (https://api.weixin.qq.com) ----

    MockResponse weixin(Req q) throws JSONException {
        // This stub checks only that appid is non-empty and never reads a secret parameter, unlike
        // WeChat, whose token exchange needs an appid and secret that belong to a registered app.
        if ("/sns/oauth2/access_token".equals(q.path)) {
            if (q.query("appid").isEmpty()) {
                return wxError(40013, "invalid appid");
            }
            if (!"authorization_code".equals(q.query("grant_type"))) {
                return wxError(40002, "invalid grant_type");
            }
            // Any non-empty code is taken, and the same code can be used again, unlike WeChat,
            // where an authorization code works once and then expires.
            if (q.query("code").isEmpty()) {
                return wxError(40029, "invalid code");
            }
            // The token stays in wxTokens for the whole run, so it never expires here, although
            // the answer says expires_in 7200 and WeChat's access tokens do stop working after
            // that time.
            String token = "wxat" + hex(16);
            wxTokens.put(token, weixin.getString("openid"));
            // openid and unionid always come from the data file's weixin object, whatever code was
            // sent, while WeChat gives the ids of the user who approved that code.
            return ApiServer.json(new JSONObject()
                    .put("access_token", token)
                    .put("expires_in", 7200)
                    .put("refresh_token", "wxrt" + hex(16))
                    .put("openid", weixin.getString("openid"))
                    .put("scope", "snsapi_userinfo")
                    .put("unionid", weixin.getString("unionid")));
        }
        if ("/sns/userinfo".equals(q.path)) {
            String openid = wxTokens.get(q.query("access_token"));
            if (openid == null) {
                return wxError(40001, "invalid credential, access_token is invalid or not latest");
            }
            if (!openid.equals(q.query("openid"))) {
                return wxError(40003, "invalid openid");
            }
            // The profile is always the data file's fixed weixin object with an empty privilege
            // list added, rather than the profile of the user who approved the login, as WeChat
            // returns.
            JSONObject info = new JSONObject(weixin.toString());
            info.put("language", "zh_CN");
            info.put("privilege", new JSONArray());
            return ApiServer.json(info);
        }
        // Every other path gets this error here, including WeChat's token refresh, so the
        // refresh_token handed out above can never be used, unlike WeChat, which issues a new
        // access token from it.
        return wxError(40066, "invalid url");
    }

    private static MockResponse wxError(int code, String msg) throws JSONException {
        return ApiServer.json(new JSONObject().put("errcode", code).put("errmsg", msg));
    }

    // ---- helpers ----

    /** A new session for the user: the answer carries the user and the session cookie. */
    private MockResponse signIn(User u, String from, String msg) throws JSONException {
        String token = hex(16);
        sessions.put(token, new Session(u, from));
        JSONObject answer = ok(msg);
        answer.put("data", userJson(u, from));
        return ApiServer.json(answer).addHeader("Set-Cookie", "sessionid=" + token
                + "; Path=/; Domain=" + ApiServer.API_HOST + "; Max-Age=2592000; HttpOnly");
    }

    /** The "data" object UserInfo2.parseFromJson reads; unset birthday and area are left out. */
    private JSONObject userJson(User u, String from) throws JSONException {
        JSONObject d = new JSONObject();
        d.put("uid", u.uid);
        d.put("username", u.mobile.isEmpty() ? u.nickname : u.mobile);
        d.put("nickname", u.nickname);
        d.put("disabled", 0);
        d.put("mobile", u.mobile);
        d.put("mobileverified", u.mobile.isEmpty() ? 0 : 1);
        d.put("mobileverifytime", u.mobileVerifyTime);
        d.put("email", u.email);
        d.put("addtime", u.addtime);
        d.put("avatar", u.avatar);
        d.put("avatarhd", u.avatarhd);
        d.put("description", u.description);
        d.put("gender", u.gender);
        d.put("bindqq", u.binds.containsKey("qq"));
        d.put("bindweibo", u.binds.containsKey("weibo"));
        d.put("bindweixin", u.binds.containsKey("weixin"));
        d.put("from", from);
        d.put("parent_id", 0);
        d.put("code", "SD" + u.uid);
        d.put("bindalipay", false);
        d.put("alipay", "");
        d.put("alipaypayee", "");
        d.put("wxnickname", u.bindNames.containsKey("weixin") ? u.bindNames.get("weixin") : "");
        if (!u.birthday.isEmpty()) {
            d.put("birthday", u.birthday);
        }
        if (!u.area.isEmpty()) {
            d.put("area", regionName(u.area));
        }
        return d;
    }

    /** The region's name: its own code, else its city's, else its province's; else the code. */
    private String regionName(String code) {
        if (code.length() != 6) {
            return code;
        }
        for (String c : new String[]{code, code.substring(0, 4) + "00", code.substring(0, 2) + "0000"}) {
            if (regions.has(c)) {
                return regions.optString(c);
            }
        }
        return code;
    }

    private User newUser() {
        int max = 1000;
        for (User u : users) {
            try {
                max = Math.max(max, Integer.parseInt(u.uid));
            } catch (NumberFormatException ignored) {
                // a uid that is not a number takes no part in numbering
            }
        }
        User u = new User();
        u.uid = String.valueOf(max + 1);
        u.addtime = System.currentTimeMillis() / 1000;
        u.messages.add(new Message(welcome.optString("title"), welcome.optString("url"), System.currentTimeMillis()));
        users.add(u);
        return u;
    }

    private void rememberRegid(Req q, User u) {
        String regid = q.secret("regid");
        if (regid != null && !regid.isEmpty()) {
            u.regid = regid;
        }
    }

    private boolean useSmsCode(String mobile, String channel, String code) {
        String[] sms = smsCodes.get(mobile);
        if (sms == null || !sms[0].equals(code.trim()) || !sms[1].equals(channel)) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private static boolean isPhone(String s) {
        return s.matches("1\\d{10}");
    }

    private static boolean goodPassword(String s) {
        return s.length() >= 6 && s.length() <= 20;
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            b.append(String.format("%02x", random.nextInt(256)));
        }
        return b.toString();
    }

    static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("status", true).put("msg", msg).put("code", CODE_OK);
    }

    static MockResponse fail(int code, String msg) throws JSONException {
        return ApiServer.json(new JSONObject().put("status", false).put("msg", msg).put("code", code));
    }

    static MockResponse notSignedIn() throws JSONException {
        return fail(CODE_NOT_SIGNED_IN, "请先登录");
    }

    private static MockResponse badParams() throws JSONException {
        return fail(CODE_BAD_PARAMS, "参数错误");
    }
}
