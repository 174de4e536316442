/*
 * Resets an account password in two steps using an SMS code. Step one validates the phone, the new
 * password and an image captcha, then posts them to the SMS endpoint. On success it swaps the
 * phone layout for the code layout and starts a 60-second resend countdown. Step two posts the
 * stored phone and password with the SMS code to the reset endpoint. It then saves the returned
 * user info and finishes. codeSent decides which step the done button runs. timerHandler carries
 * countdown ticks and toasts onto the main thread. RxJava Observables bridge OkHttp callbacks back
 * to the main thread.
 */
package com.brilazo.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.brilazo.common.util.ApiConfig;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.CryptoUtils;
import com.brilazo.common.util.LogUtils;
import com.brilazo.common.http.HttpClient;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.account.UserInfo2;
import com.brilazo.user.view.MyEditTextView;
import com.brilazo.view.dialog.DialogHelper;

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

public class FindPasswdActivity extends BaseActivity {

    public static void start(Context context, int type) {
        Intent intent = new Intent();
        intent.putExtra("_type", type);
        intent.setClass(context, FindPasswdActivity.class);
        context.startActivity(intent);
    }

    /**
     * Values for the "_type" extra. Here they only choose the title: type 1 gets the find-password
     * title, any other type the modify title.
     */
    public final int TYPE_FIND_PASSWD = 1;
    public final int TYPE_MODIFY_PASSWD = 2;
    public final int TYPE_BIND_PHONE = 3;
    public final int TYPE_SET_PASSWD = 4;

    private int pageType;

    private View phoneLayout, codeLayout;
    private TextView codeTimeView;
    private TextView doneView;
    private TextView codeMsgView;
    private MyEditTextView phoneEdit;
    private MyEditTextView passwdEdit;
    private MyEditTextView codeEdit;

    /**
     * Validated copies of the inputs, saved when a code request goes out. resetPassword posts
     * these values, not the current text in the edit fields.
     */
    private String phoneNumber;
    private String password;
    private Dialog progressDialog;
    /**
     * Seconds left before another code can be requested. It is reset to 60 whenever a countdown
     * starts or ends.
     */
    private int countdown = 60;

    private int captchaWidth;
    private int captchaHeight;
    private MyEditTextView picCodeEdit;
    private String captchaUrl;
    private ImageView captchaImage;
    /**
     * Set only after the server confirms the SMS. Once true, the done button submits the reset
     * instead of asking for a code.
     */
    private boolean codeSent = false;

    // what 1: resend countdown tick, what 2: show the message in obj as a toast
    Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The handler is built on the main thread, so ticks run there. Trace from 60:
                    // the first tick shows 59, the sixtieth shows 0, and the sixty-first
                    // re-enables the view and restores its text. That gives about 60 seconds of
                    // lockout.
                    if (countdown <= 0) {
                        codeTimeView.setEnabled(true);
                        countdown = 60;
                        codeTimeView.setText(context.getString(
                                R.string.msg_resend_code));
                        // Drops any tick still queued so the countdown fully stops.
                        timerHandler.removeMessages(1);
                    } else {
                        // While the view is disabled, taps on it are not delivered, so no second
                        // request is sent.
                        codeTimeView.setEnabled(false);
                        countdown--;
                        codeTimeView.setText(String.format(
                                context.getString(R.string.msg_resend_code_time),
                                String.valueOf(countdown)));
                        timerHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    codeTimeView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    String message = (String) msg.obj;
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs after super.onPostCreate, where the placeholder drawable is loaded. The captcha size of
     * 75x32dp is converted to pixels once. The URL fills ApiConfig.captchaUrl with "sms" and the
     * device id.
     */
    private void initViews() {
        phoneEdit = (MyEditTextView) findViewById(R.id.et_phone);
        passwdEdit = (MyEditTextView) findViewById(R.id.et_passwd);
        codeEdit = (MyEditTextView) findViewById(R.id.et_code);
        codeTimeView = (TextView) findViewById(R.id.tv_code_time);
        doneView = (TextView) findViewById(R.id.tv_done);

        captchaImage = (ImageView) findViewById(R.id.img_code);
        picCodeEdit = (MyEditTextView) findViewById(R.id.et_pic_code);

        phoneLayout = findViewById(R.id.rl_phone_reg);
        codeLayout = findViewById(R.id.rl_code);
        codeMsgView = (TextView) findViewById(R.id.tv_code_msg);
        captchaWidth = AppUtils.dpToPx(context, 75.0F);
        captchaHeight = AppUtils.dpToPx(context, 32.0F);
        captchaUrl = String.format(ApiConfig.captchaUrl, "sms", AppUtils.getDeviceId2(context));
        RequestOptions.overrideOf(captchaWidth, captchaHeight).apply(RequestOptions.placeholderOf(backgroundDrawable));
        loadCaptcha();
    }

    /**
     * One listener serves three views and dispatches by view id. The done button starts with the
     * next-step label.
     */
    private void setListeners() {
        doneView.setOnClickListener(clickListener);
        codeTimeView.setOnClickListener(clickListener);
        captchaImage.setOnClickListener(clickListener);
        doneView.setText(context.getResources().getString(R.string.msg_next_step));
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The resend view goes through sendCode, so every input is checked again, including a
            // new captcha.
            if (id == R.id.tv_code_time) {
                sendCode();
            } else if (id == R.id.tv_done) {
                if (!codeSent)
                    sendCode();
                else
                    resetPassword();
            } else if (id == R.id.img_code) {
                loadCaptcha();
            }
        }
    };

    private void loadCaptcha() {
        LogUtils.debug(getPageName(), "tree load veri url:" + captchaUrl);
        // The captcha image is sized to the stored dimensions, with backgroundDrawable shown while
        // it loads.
        RequestOptions options = RequestOptions.overrideOf(captchaWidth, captchaHeight).apply(RequestOptions.placeholderOf(backgroundDrawable));
        // a fresh signature each time so the captcha is not served from cache
        Glide.with(context).load(captchaUrl).apply(options)
                .apply(RequestOptions.signatureOf(new MediaStoreSignature("image/jpeg", System.currentTimeMillis(), 0)))
                .into(captchaImage);
    }

    /**
     * Checks phone, password, captcha text and network in that order. It stops at the first
     * failure with a toast and sends nothing.
     */
    private void sendCode() {
        // Closes a dialog left from an earlier request so the new one can replace it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, R.string.msg_empty_phone,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppUtils.isPhoneNumber(phone)) {
            Toast.makeText(context, R.string.msg_error_phone,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String passwd = passwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(passwd)) {
            Toast.makeText(context, R.string.msg_empty_passwd,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The password is trimmed, needs at least 6 characters and must not be all digits by
        // AppUtils.isNumeric. "12345" fails on length, "123456" fails as numeric, and "abc123"
        // passes.
        if (passwd.length() < 6) {
            Toast.makeText(context, R.string.msg_passwd_length_less,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (AppUtils.isNumeric(passwd)) {
            Toast.makeText(context, R.string.msg_passwd_is_not_all_number,
                    Toast.LENGTH_SHORT).show();
            return;
        }


        String picCode = picCodeEdit.getText();
        if (TextUtils.isEmpty(picCode)) {
            Toast.makeText(context, R.string.msg_empty_code,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (!ApiConfig.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_no_network, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Saved only after every check passes. The reset step depends on these values.
        phoneNumber = phone;
        password = passwd;
        final String imei = AppUtils.getDeviceId2(context);
        // Pending ticks are cancelled first so two countdowns never run together. The countdown
        // starts as soon as the request is sent.
        timerHandler.removeMessages(1);
        countdown = 60;
        timerHandler.sendEmptyMessageDelayed(1, 0);
        progressDialog = DialogHelper.createProgressDialog(context, context.getString(
                R.string.msg_during_sending));
        progressDialog.show();
        // Every value except the device id is encrypted by CryptoUtils, with the device id as the
        // key. The channel value is fixed.
        FormBody body = new FormBody.Builder()
                .add("mobile", CryptoUtils.encrypt(imei, phone))
                .add("channel", CryptoUtils.encrypt(imei, "resetpassword"))
                .add("imei", imei)
                .add("captcha", CryptoUtils.encrypt(imei, picCode))
                .build();
        final Request request = new Request.Builder().url(ApiConfig.smsSenderUrl).post(body).build();
        HttpClient.logRequest(request);
        // The OkHttp callback emits from a worker thread. observeOn moves the observer to the main
        // thread so it can change views. Toasts from the callback go through timerHandler message
        // 2.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                Callback httpCallback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure a generic toast is shown. The observer's onError
                        // then closes the dialog and reloads the captcha.
                        timerHandler.sendMessage(Message.obtain(
                                timerHandler, 2, context.getString(
                                        R.string.msg_code_send_faild)));
                        e.printStackTrace();
                        emitter.onError(e);
                        emitter.onComplete();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String body = response.body().string();
                        try {
                            JSONObject jsonBody = new JSONObject(body);
                            final boolean status = jsonBody.getBoolean("status");
                            final String msg = jsonBody.getString("msg");
                            // The server's message is shown as a toast for every parsed response,
                            // whether it succeeded or not.
                            timerHandler.sendMessage(Message.obtain(
                                    timerHandler, 2, msg));
                            // The value is unused, but getInt still throws when "code" is missing,
                            // which routes to the JSON failure branch.
                            jsonBody.getInt("code");
                            emitter.onNext(status);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            timerHandler.sendMessage(Message.obtain(
                                    timerHandler, 2, context.getString(
                                            R.string.msg_code_send_faild)));
                            emitter.onError(e);
                        }
                        emitter.onComplete();
                    }
                };
                HttpClient httpClient = HttpClient.getInstance(context);
                httpClient.getClient().newCall(request).enqueue(httpCallback);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object value) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // value is the Boolean status emitted by the callback. True moves to the code
                // step, false stays on the phone step.
                if ((boolean) value) {
                    // code sent: switch to the code input step
                    codeSent = true;
                    // The done button is moved to a 132dp top margin and relabelled. Its next tap
                    // calls resetPassword because codeSent is now true.
                    RelativeLayout.LayoutParams doneLp = (RelativeLayout.LayoutParams) doneView.getLayoutParams();
                    doneLp.topMargin = AppUtils.dpToPx(context, 132.0F);
                    doneView.setText(context.getString(R.string.done));
                    codeLayout.setVisibility(View.VISIBLE);
                    phoneLayout.setVisibility(View.GONE);
                    // The message shows the phone number in masked form through
                    // AppUtils.maskPhone.
                    codeMsgView.setText(String.format(
                            context.getString(R.string.msg_code_send_phone),
                            AppUtils.maskPhone(phoneNumber)));
                    // The countdown restarts from 60 so it matches the code that was actually
                    // sent.
                    timerHandler.removeMessages(1);
                    countdown = 60;
                    timerHandler.sendEmptyMessageDelayed(1, 0);
                } else {
                    // On a rejected request, a fresh captcha is loaded for the next try.
                    loadCaptcha();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A failed request also closes the dialog and fetches a new captcha image.
                loadCaptcha();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Only the SMS code is read from the screen. The phone and password come from the fields saved
     * by sendCode. This step shows no progress dialog.
     */
    private void resetPassword() {
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(context, R.string.msg_empty_code,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (!ApiConfig.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_no_network, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        String imei = AppUtils.getDeviceId2(context);

        // "by" is the fixed value "mobile", encrypted with the same device-id key as the other
        // fields.
        FormBody body = new FormBody.Builder()
                .add("mobile", CryptoUtils.encrypt(imei, phoneNumber))
                .add("password", CryptoUtils.encrypt(imei, password))
                .add("code", CryptoUtils.encrypt(imei, code))
                .add("by", CryptoUtils.encrypt(imei, "mobile"))
                .add("imei", imei)
                .build();
        final Request request = new Request.Builder().url(ApiConfig.passwordResetUrl).post(body).build();
        HttpClient.logRequest(request);
        Observable.create(new ObservableOnSubscribe<UserInfo2>() {
            @Override
            public void subscribe(final ObservableEmitter<UserInfo2> emitter) {
                Callback httpCallback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        emitter.onError(e);
                        emitter.onComplete();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String body = response.body().string();
                        LogUtils.debug("TAG", "tree json length:" + body.length());
                        try {
                            JSONObject jsonBody = new JSONObject(body);
                            // UserInfo2.parseFromJson builds the result. A JSONException ends the
                            // stream through onError.
                            UserInfo2 userInfo = UserInfo2.parseFromJson(jsonBody);
                            emitter.onNext(userInfo);
                        } catch (JSONException e) {
                            emitter.onError(e);
                        }
                        emitter.onComplete();
                    }
                };
                HttpClient httpClient = HttpClient.getInstance(context);
                httpClient.getClient().newCall(request).enqueue(httpCallback);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserInfo2>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(UserInfo2 userInfo) {
                // On statusOk, the user info is stored and the server's message is shown, then the
                // screen closes. Otherwise the message is shown and the user can enter the code
                // again.
                if (userInfo != null && userInfo.statusOk) {
                    UserInfoHelper.updateUserInfo(context, userInfo);
                    Toast.makeText(context, userInfo.result.message,
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else if (userInfo != null) {
                    Toast.makeText(context, userInfo.result.message,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A network or parse failure shows the generic failure toast, and the screen stays
                // open.
                Toast.makeText(context, R.string.msg_motify_faild,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_passwd);
        // Falls back to TYPE_FIND_PASSWD when the "_type" extra is absent.
        pageType = getIntent().getIntExtra("_type", TYPE_FIND_PASSWD);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The title is set before super.onPostCreate because the toolbar copies it there.
        setTitle(pageType == TYPE_FIND_PASSWD ? R.string.msg_find_passwd : R.string.msg_motify_passwd);
        super.onPostCreate(savedInstanceState);
        // Runs after super.onPostCreate so backgroundDrawable and the toolbar already exist.
        initViews();
        setListeners();
    }
}
