/*
 * Drives the login screen: a phone-and-password form plus three social-login buttons handed to
 * SocialLoginManager. onPostCreate binds views and wires listeners after the layout set in
 * onCreate. attemptLogin validates the fields, posts encrypted credentials with OkHttp, and wraps
 * the call in an RxJava Observable so its results are handled on the main thread. Password and
 * social logins end the same way: the user is stored through UserInfoHelper, the screen stops
 * listening to UserEventDispatcher, and it finishes. The dispatcher listener, added in setupViews
 * and removed in onDestroy, closes the screen when user info changes and refills the phone field
 * on logout.
 */
package com.brilazo.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilazo.common.http.HttpClient;
import com.brilazo.common.http.ImageLoader;
import com.brilazo.common.util.ApiConfig;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.CryptoUtils;
import com.brilazo.common.util.ViewUtils;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.account.UserInfo2;
import com.brilazo.user.alias.UserEventAdapter;
import com.brilazo.user.alias.UserEventDispatcher;
import com.brilazo.user.alias.UserEventListener;
import com.brilazo.user.view.MyEditTextView;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private MyEditTextView phoneEdit;
    private MyEditTextView passwdEdit;
    private TextView forgetPasswdView;
    private ImageView logoView;
    private View loginButton;
    /**
     * Owns the social-login flows; it receives this activity's onActivityResult calls and is
     * released in onDestroy.
     */
    private SocialLoginManager loginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginHelper = new SocialLoginManager(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginHelper.release();
        // Pairs with the addListener call in setupViews so the listener no longer reacts once this
        // activity is destroyed.
        UserEventDispatcher.getInstance().removeListener(userChangeListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        setTitle(R.string.msg_login);
        super.onPostCreate(savedInstanceState);
        // Views are bound and wired here rather than in onCreate; setupViews relies on the fields
        // that findViews assigns.
        findViews();
        setupViews();
    }

    /**
     * Opens the screen with a bottom-to-top slide; finish plays the matching top-to-bottom exit.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.bottom_to_top, 0);
    }

    @Override
    public int getBackIconRes() {
        return R.raw.ic_close_24px;
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set right after super.finish so it replaces the default transition
        // for this close.
        overridePendingTransition(0, R.anim.top_to_bottom);
    }

    private void findViews() {
        phoneEdit = (MyEditTextView) findViewById(R.id.et_phone);
        passwdEdit = (MyEditTextView) findViewById(R.id.et_passwd);
        forgetPasswdView = (TextView) findViewById(R.id.tv_forget_passwd);
        logoView = (ImageView) findViewById(R.id.img_logo);
        loginButton = findViewById(R.id.tv_login);
        passwdEdit.clearFocus();
        passwdEdit.clearFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so SocialLoginManager can complete social-login flows started from this
        // screen.
        loginHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isWhiteActionBar() {
        return true;
    }

    @Override
    public boolean shouldHideTitle() {
        return true;
    }

    @Override
    public int getNavigationColor() {
        return Color.parseColor("#8a8a8a");
    }

    private void setupViews() {
        // Social-login success is routed to loginCallback, which stores the user and closes the
        // screen.
        loginHelper.setResultCallback(loginCallback);

        findViewById(R.id.tv_forget_passwd).setOnClickListener(clickListener);
        findViewById(R.id.tv_login).setOnClickListener(clickListener);
        findViewById(R.id.tv_register).setOnClickListener(clickListener);
        findViewById(R.id.rl_login_wechat).setOnClickListener(clickListener);
        findViewById(R.id.rl_login_qq).setOnClickListener(clickListener);
        findViewById(R.id.rl_login_sina).setOnClickListener(clickListener);

        UserEventDispatcher.getInstance().addListener(userChangeListener);
        ImageLoader.loadImage(context, R.mipmap.ic_login_logo, logoView);

        passwdEdit.addTextWatcher(inputWatcher);
        phoneEdit.addTextWatcher(inputWatcher);

        // Starts disabled; inputWatcher enables it only while both fields are non-empty.
        loginButton.setEnabled(false);

        // 24 dp converted to pixels for the current density, used as the corner radius of all
        // three social icons.
        int radius = AppUtils.dpToPx(context, 24.0F);
        ViewUtils.setTintedIcon(this, R.id.img_login_wechat, R.raw.ic_wechat_login_36px, Color.WHITE, radius);
        ViewUtils.setTintedIcon(this, R.id.img_login_qq, R.raw.ic_login_qq_36px, Color.WHITE, radius);
        ViewUtils.setTintedIcon(this, R.id.img_login_sina, R.raw.ic_login_sina_36px, Color.WHITE, radius);

        // Prefills the last phone number only if it still passes the phone-number check, placing
        // the cursor at its end.
        String phone = UserInfoHelper.getLastPhone(context);
        if (!TextUtils.isEmpty(phone) && AppUtils.isPhoneNumber(phone)) {
            phoneEdit.setText(phone);
            phoneEdit.setSelection(phone.length());
        }
    }

    /**
     * Validates in order phone empty, phone format, password empty, stopping at the first failure
     * with a toast. Inputs are trimmed, so whitespace-only text that enabled the button is still
     * rejected here.
     */
    private void attemptLogin() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, R.string.msg_empty_phone, Toast.LENGTH_SHORT).show();
            return;
        } else if (!AppUtils.isPhoneNumber(phone)) {
            Toast.makeText(context, R.string.msg_error_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        String passwd = passwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(passwd)) {
            Toast.makeText(context, R.string.msg_empty_passwd, Toast.LENGTH_SHORT).show();
            return;
        }

        // The device id is the first argument to every CryptoUtils.encrypt call and is also sent
        // as a plain form field.
        String imei = AppUtils.getDeviceId2(context);
        FormBody.Builder builder = new FormBody.Builder()
                .add("username", CryptoUtils.encrypt(imei, phone).trim())
                .add("password", CryptoUtils.encrypt(imei, passwd).trim())
                .add("imei", imei);
        // The push registration id is optional: it is encrypted and sent only when MiPushClient
        // returns a non-empty value.
        String xiaomiRegid = MiPushClient.getRegId(context);
        if (!TextUtils.isEmpty(xiaomiRegid)) {
            builder.add("regid", CryptoUtils.encrypt(imei, xiaomiRegid));
        }
        final Request request = new Request.Builder()
                .url(ApiConfig.LOGIN_URL)
                .post(builder.build())
                .build();
        HttpClient.logRequest(request);
        // The emitter is fed from OkHttp's asynchronous callback thread; observeOn moves onNext
        // and onError to the main thread, where the UI can be touched.
        Observable.create(new ObservableOnSubscribe<UserInfo2>() {
            @Override
            public void subscribe(final ObservableEmitter<UserInfo2> emitter) {
                HttpClient.getInstance(context).getClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String body = response.body().string();
                        handleLoginResponse(body, emitter);
                    }
                });
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfo2>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(final UserInfo2 userInfo) {
                        // Same ending as loginCallback, except the listener is removed after the
                        // user info is stored rather than before.
                        UserInfoHelper.updateUserInfo(context, userInfo);
                        UserEventDispatcher.getInstance().removeListener(userChangeListener);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures and unparsable responses land here with one generic
                        // message; server-side rejections are shown by handleLoginResponse
                        // instead.
                        loginHelper.showMessage(context.getString(R.string.msg_login_faild));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs on the OkHttp callback thread. Both status and msg are required: a response lacking
     * either throws JSONException and goes to onError even when login succeeded. With status true
     * the whole object is parsed into UserInfo2 and emitted; with status false only the server msg
     * is shown, and the emitter gets no event.
     */
    private void handleLoginResponse(String body, ObservableEmitter<UserInfo2> emitter) {
        try {
            JSONObject object = new JSONObject(body);
            boolean status = object.getBoolean("status");
            String msg = object.getString("msg");
            if (status) {
                emitter.onNext(UserInfo2.parseFromJson(object));
            } else {
                loginHelper.showMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            emitter.onError(e);
        }
    }

    /**
     * Success path for social logins; mirrors the onNext handling of the password login.
     */
    SocialLoginManager.ResultCallback loginCallback = new SocialLoginManager.ResultCallback() {

        @Override
        public void onResult(UserInfo2 userInfo) {
            UserEventDispatcher.getInstance().removeListener(userChangeListener);
            UserInfoHelper.updateUserInfo(context, userInfo);
            finish();
        }
    };

    /**
     * Any user-info change closes the screen; a logout refills the phone field from the stored
     * last phone, without the phone-format check that setupViews applies.
     */
    UserEventListener userChangeListener = new UserEventAdapter() {

        @Override
        public void onUserInfoChanged(UserInfo2 userInfo) {
            finish();
        }

        @Override
        public void onLogout() {
            String phone = UserInfoHelper.getLastPhone(context);
            if (!TextUtils.isEmpty(phone)) {
                phoneEdit.setText(phone);
                phoneEdit.setSelection(phone.length());
            }
        }
    };

    /**
     * One listener serves all six clickable views, dispatching on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_forget_passwd) {
                FindPasswdActivity.start(context, 1);
            } else if (id == R.id.tv_login) {
                attemptLogin();
            } else if (id == R.id.tv_register) {
                RegisterActivity.start(context, 1);
            } else if (id == R.id.rl_login_wechat) {
                loginHelper.loginWeixin();
            } else if (id == R.id.rl_login_qq) {
                loginHelper.loginQq();
            } else if (id == R.id.rl_login_sina) {
                loginHelper.loginWeibo();
            }
        }
    };

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Reads both fields on every change, so editing either one re-evaluates the button;
            // for example a typed phone with an empty password leaves it disabled.
            String phone = phoneEdit.getText().toString();
            String passwd = passwdEdit.getText().toString();
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(passwd)) {
                loginButton.setEnabled(false);
            } else {
                loginButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
}
