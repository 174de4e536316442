/*
 * Runs a phone registration or phone-binding screen. The user enters a phone number, a password
 * and an image captcha, requests an SMS code, and then submits that code either to create an
 * account (type 1) or to bind the phone (any other type). One click listener sends the done button
 * through two stages keyed on codeSent: before a code is sent it calls requestSmsCode, and
 * afterwards it calls register or bindPhone. Each network call is enqueued on OkHttp inside an
 * RxJava Observable that is observed on the main thread. Background callbacks reach the UI by
 * posting messages to the shared handler, which also runs the 60-second resend countdown.
 */
package com.brilazo.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.brilazo.common.http.HttpClient;
import com.brilazo.common.util.ApiConfig;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.CryptoUtils;
import com.brilazo.common.util.ViewUtils;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.account.UserInfo2;
import com.brilazo.user.alias.UserEventDispatcher;
import com.brilazo.user.view.MyEditTextView;
import com.brilazo.view.dialog.DialogHelper;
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

public class RegisterActivity extends BaseActivity {

    /**
     * Launches the screen. Type 1 means registration and any other value selects phone binding;
     * onCreate falls back to 1 when the extra is missing.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent();
        intent.putExtra("_type", type);
        intent.setClass(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    private MyEditTextView phoneEdit;
    private MyEditTextView passwdEdit;
    private MyEditTextView codeEdit;
    private TextView codeMsgView;
    private TextView codeTimeView;
    /**
     * Set to true after a successful SMS request and never cleared, so every later done click
     * submits the code instead of requesting a new one.
     */
    private boolean codeSent = false;
    private View codeLayout;
    private View phoneRegLayout;
    private TextView doneView;
    /**
     * 1 selects the registration title, SMS channel "reg" and regFlowUrl; any other value selects
     * the binding title, channel "verify" and the bind flow.
     */
    private int type;
    /**
     * Captured by requestSmsCode only after validation passes, then reused by register and
     * bindPhone, so edits made to the fields after the code is sent are not submitted.
     */
    private String phone;
    private String password;
    /**
     * Holds whichever dialog is currently shown, either the progress dialog or a result dialog, so
     * the handler and later dialogs can dismiss it.
     */
    private Dialog dialog;
    private ImageView codeImage;
    private MyEditTextView picCodeEdit;
    private String captchaUrl;
    /**
     * Pixel size of the captcha image, computed in setupViews from 75 by 32 dp and passed to Glide
     * as an override size.
     */
    private int imageWidth;
    private int imageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        type = getIntent().getIntExtra("_type", 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so the handler stops updating views after the activity
        // is destroyed.
        handler.removeMessages(MSG_COUNTDOWN);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        setTitle(type == 1 ? R.string.msg_phone_reg : R.string.msg_bind_phone);
        super.onPostCreate(savedInstanceState);
        bindViews();
        setupViews();
    }

    /**
     * Parses the registration reply, reading status, code and msg for every reply, so a missing
     * key throws JSONException and the caller turns that into onError. On success the parsed user
     * is saved and emitted. On failure only a toast with the server message is posted and nothing
     * is emitted, so the observer neither closes the screen nor shows its generic failure toast.
     */
    private void handleLoginResponse(String response, ObservableEmitter<UserInfo2> observableEmitter) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        boolean status = jsonObject.getBoolean("status");
        int code = jsonObject.getInt("code");
        String msg = jsonObject.getString("msg");
        if (status) {
            UserInfo2 userInfo = UserInfo2.parseFromJson(jsonObject);
            UserInfoHelper.saveUserInfo(context, userInfo);
            observableEmitter.onNext(userInfo);
        } else {
            handler.sendMessage(Message.obtain(handler, MSG_TOAST, msg));
        }
    }


    /**
     * Builds a dialog with coloured title and message text. When signle is false, a negative
     * button that only closes the dialog is added. The positive button acts only when its label
     * equals the login string: it stores the entered phone, logs out and closes this screen.
     */
    private void showResultDialog(String title, String msg,boolean signle,
                                  final String buttonText, final String negativeText) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        int colorTitle = ContextCompat.getColor(context, R.color.color_item_tile_color);
        int colorMsg = ContextCompat.getColor(context, R.color.color_faint);
        AlertDialog.Builder buidler = ViewUtils.buildDialog(context, AppUtils.colorText(title, colorTitle),
                AppUtils.colorText(msg, colorMsg));
        buidler.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The action is chosen by comparing label text, so any other label only dismisses
                // the dialog.
                if (buttonText.equals(getString(R.string.msg_login))) {
                    UserInfoHelper.savePhone(context, phone);
                    UserInfoHelper.logout(RegisterActivity.this);
                    finish();
                }
            }
        });
        if (!signle) {
            buidler.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        // The shown dialog is kept so that MSG_DISMISS_DIALOG and the next call can close it.
        dialog = buidler.show();
    }

    private void bindViews() {
        passwdEdit = (MyEditTextView) findViewById(R.id.et_passwd);
        phoneEdit = (MyEditTextView) findViewById(R.id.et_phone);
        codeEdit = (MyEditTextView) findViewById(R.id.et_code);
        codeMsgView = (TextView) findViewById(R.id.tv_code_msg);
        codeTimeView = (TextView) findViewById(R.id.tv_code_time);
        doneView = (TextView) findViewById(R.id.tv_done);
        phoneRegLayout = findViewById(R.id.rl_phone_reg);
        codeLayout = findViewById(R.id.rl_code);
        codeImage = (ImageView) findViewById(R.id.img_code);
        picCodeEdit = (MyEditTextView) findViewById(R.id.et_pic_code);

    }

    private void setupViews() {
        codeTimeView.setOnClickListener(clickListener);
        doneView.setOnClickListener(clickListener);
        // Starts in the first stage. The button reads "next step", and the resend label stays
        // invisible until the first countdown tick makes it visible.
        doneView.setText(context.getResources().getString(R.string.msg_next_step));
        codeTimeView.setVisibility(View.INVISIBLE);
        codeImage.setOnClickListener(clickListener);
        imageWidth = AppUtils.dpToPx(context, 75);
        imageHeight = AppUtils.dpToPx(context, 32);
        // The captcha URL is built once from the "sms" kind and the device id. The same device id
        // is sent in plain form as imei with the SMS request and is the key used to encrypt the
        // other form fields.
        captchaUrl = String.format(ApiConfig.captchaUrl, "sms", AppUtils.getDeviceId2(context));
        loadCaptcha();
    }

    /**
     * Fetches the captcha into codeImage. Each load uses a new time-based signature, which gives
     * Glide a fresh cache key, so a new image is fetched instead of the cached one. The same call
     * serves the first load, image taps and failed SMS requests.
     */
    private void loadCaptcha() {
        RequestOptions requestOptions = RequestOptions.overrideOf(imageWidth, imageHeight)
                .apply(RequestOptions.placeholderOf(backgroundDrawable));
        Glide.with(context)
                .load(captchaUrl)
                .apply(requestOptions)
                .apply(RequestOptions.signatureOf(new MediaStoreSignature("image/jpeg", System.currentTimeMillis(), 0)))
                .into(codeImage);
    }

    /**
     * Each check shows a toast and returns before any state changes. The password must be at least
     * 6 characters and not all digits. The phone and password are stored only after every check
     * passes, and register and bindPhone reuse these stored values, not the current fields.
     */
    private void requestSmsCode() {
        // Closes any result or progress dialog left from an earlier attempt before validating
        // again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        String phoneNumber = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(context, R.string.msg_empty_phone, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!AppUtils.isPhoneNumber(phoneNumber)) {
            Toast.makeText(context, R.string.msg_error_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        String passwdStr = passwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(passwdStr)) {
            Toast.makeText(context, R.string.msg_empty_passwd, Toast.LENGTH_SHORT).show();
            return;
        }

        if (passwdStr.length() < 6) {
            Toast.makeText(context, R.string.msg_passwd_length_less, Toast.LENGTH_SHORT).show();
            return;
        }
        if (AppUtils.isNumeric(passwdStr)) {
            Toast.makeText(context, R.string.msg_passwd_is_not_all_number, Toast.LENGTH_SHORT).show();
            return;
        }

        // The network check runs after the phone and password checks and before the captcha check.
        if (!ApiConfig.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        String picCode = picCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(picCode)) {
            Toast.makeText(context, R.string.msg_empty_code, Toast.LENGTH_SHORT).show();
            return;
        }
        phone = phoneNumber;
        password = passwdStr;

        // The progress dialog is stored in dialog so that MSG_DISMISS_DIALOG, sent from the OkHttp
        // callbacks, can close it.
        dialog = DialogHelper.createProgressDialog(context, context.getString(R.string.msg_code_sening));
        dialog.show();

        String deviceId = AppUtils.getDeviceId2(context);
        FormBody formBody = new FormBody.Builder()
                .add("mobile", CryptoUtils.encrypt(deviceId, phoneNumber))
                .add("channel", CryptoUtils.encrypt(deviceId, type == 1 ? "reg" : "verify"))
                .add("captcha", CryptoUtils.encrypt(deviceId, picCode))
                .add("imei", deviceId)
                .build();
        final Request request = new Request.Builder()
                .url(ApiConfig.smsSenderUrl)
                .post(formBody)
                .build();
        HttpClient.logRequest(request);
        // enqueue delivers its callbacks on an OkHttp thread, so observeOn moves the emitted
        // status to the main thread. Toasts and dialog changes made inside the callbacks go
        // through the handler instead.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                HttpClient.getInstance(context).getClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure closes the progress dialog, shows the send-failed
                        // toast and ends in onError, which loads a new captcha.
                        handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
                        handler.sendMessage(Message.obtain(handler, MSG_TOAST,
                                context.getString(R.string.msg_code_send_faild)));
                        e.printStackTrace();
                        emitter.onError(e);
                        emitter.onComplete();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            boolean status = jsonObject.getBoolean("status");
                            String msg = jsonObject.getString("msg");
                            int code = jsonObject.getInt("code");
                            handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
                            // Only code 30104 while registering (type 1) opens the result dialog
                            // that offers the login action; every other reply, whether successful
                            // or not, shows the server msg as a toast.
                            if (code == 30104 && type == 1) {
                                handler.sendMessage(Message.obtain(handler, MSG_FAILED_DIALOG, msg));
                            } else {
                                handler.sendMessage(Message.obtain(handler, MSG_TOAST, msg));
                            }
                            // The server's status decides the outcome in onCodeResult: true moves
                            // the screen to the code stage, and false loads a new captcha.
                            emitter.onNext(status);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
                            handler.sendMessage(Message.obtain(handler, MSG_TOAST,
                                    context.getString(R.string.msg_code_send_faild)));
                            // A reply that is not the expected JSON closes the dialog, shows the
                            // send-failed toast and, through onError, also loads a new captcha.
                            emitter.onError(e);
                        }
                        emitter.onComplete();
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean status) {
                        onCodeResult(status);
                    }

                    public void onCodeResult(Boolean status) {
                        // Success switches the screen to the second stage: the phone form is
                        // hidden, the code field is shown with the masked phone number, and the
                        // button changes to "done".
                        if (status) {
                            codeSent = true;
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) doneView.getLayoutParams();
                            // The top margin is changed in place on the existing layout params,
                            // moving the done button to 132 dp for the code layout.
                            layoutParams.topMargin = AppUtils.dpToPx(context, 132);
                            doneView.setText(context.getString(R.string.done));

                            codeLayout.setVisibility(View.VISIBLE);
                            phoneRegLayout.setVisibility(View.GONE);
                            codeMsgView.setText(String.format(context.getString(R.string.msg_code_send_phone), AppUtils.maskPhone(phone)));

                            // Any running countdown is cleared before it restarts at 60, so a
                            // resend never leaves two tick chains running. The zero delay makes
                            // the first tick run at once and show 59.
                            handler.removeMessages(MSG_COUNTDOWN);
                            countdown = 60;
                            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 0);
                        } else {
                            loadCaptcha();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadCaptcha();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Message codes handled by the handler. Background callbacks use them to reach main-thread UI
     * work.
     */
    public final int MSG_COUNTDOWN = 1;
    public final int MSG_TOAST = 2;

    public final int MSG_FAILED_DIALOG = 3;
    public final int MSG_DISMISS_DIALOG = 4;

    /**
     * Seconds left before a resend is allowed. It is decremented by MSG_COUNTDOWN and reset to 60
     * when it reaches zero or a new code is sent.
     */
    private int countdown = 60;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    // Ticks arrive one second apart after the first, which shows 59. The tick 59
                    // seconds later shows 0, and the next tick, 60 seconds after the start,
                    // re-enables the label and shows the resend text. While the label is disabled
                    // it ignores taps.
                    if (countdown <= 0) {
                        codeTimeView.setEnabled(true);
                        countdown = 60;
                        codeTimeView.setText(context.getString(R.string.msg_resend_code));
                        handler.removeMessages(MSG_COUNTDOWN);
                    } else {
                        codeTimeView.setEnabled(false);
                        countdown--;
                        codeTimeView.setText(String.format(context.getString(R.string.msg_resend_code_time),
                                String.valueOf(countdown)));
                        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    }
                    // Made visible on every tick, which is what first reveals the label after
                    // setupViews hid it.
                    codeTimeView.setVisibility(View.VISIBLE);
                    break;
                case MSG_TOAST:
                    String msgStr = (String) msg.obj;
                    Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_FAILED_DIALOG:
                    String msgStrDialog = (String) msg.obj;
                    // The negative button text is passed as a fixed literal. The positive label
                    // equals the login string, which is what enables the login action in
                    // showResultDialog.
                    showResultDialog(getString(R.string.msg_reg_faild), msgStrDialog, false,
                            getString(R.string.msg_login),"取消");
                    break;
                case MSG_DISMISS_DIALOG:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared by the done button, the resend label and the captcha image. Done depends on codeSent
     * and type, while the resend label and the image always run their own single action.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.tv_done) {
                if (codeSent) {
                    if (type == 1) {
                        register();
                    } else {
                        bindPhone();
                    }
                } else {
                    requestSmsCode();
                }
            } else if (vid == R.id.tv_code_time) {
                // A resend runs the full validation again against the first-stage fields. Those
                // fields keep their text while hidden, so the stored phone, password and typed
                // captcha are reused.
                requestSmsCode();
            } else if (vid == R.id.img_code) {
                loadCaptcha();
            }
        }
    };

    /**
     * Submits the stored phone and password with the entered SMS code to the registration
     * endpoint. Every value is encrypted with the device id, and the plain device id is sent as
     * imei.
     */
    private void register() {
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(context, R.string.msg_empty_code, Toast.LENGTH_SHORT).show();
            return;
        }
        String deviceId = AppUtils.getDeviceId2(context);
        FormBody.Builder builder = new FormBody.Builder()
                .add("mobile", CryptoUtils.encrypt(deviceId, phone))
                .add("password", CryptoUtils.encrypt(deviceId, password))
                .add("code", CryptoUtils.encrypt(deviceId, code))
                .add("device", CryptoUtils.encrypt(deviceId, "android"))
                .add("imei", deviceId);
        // The push registration id is added only when MiPushClient returns a non-empty value, so
        // the form has either five or six fields.
        String pushToken = MiPushClient.getRegId(context);
        if (!TextUtils.isEmpty(pushToken)) {
            builder.add("regid", CryptoUtils.encrypt(deviceId, pushToken));
        }
        if (!ApiConfig.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_no_network, Toast.LENGTH_SHORT).show();
        }
        final Request request = new Request.Builder()
                .url(ApiConfig.regFlowUrl)
                .post(builder.build())
                .build();

        // A successful reply is saved and emitted inside handleLoginResponse; onNext then updates
        // the stored user info and closes the screen. Network and parse errors reach onError,
        // which shows the registration-failed toast. No progress dialog is used for this call.
        Observable.create(new ObservableOnSubscribe<UserInfo2>() {
            @Override
            public void subscribe(final ObservableEmitter<UserInfo2> observableEmitter) {
                HttpClient.getInstance(context).getClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        observableEmitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        try {
                            handleLoginResponse(res, observableEmitter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            observableEmitter.onError(e);
                        }
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfo2>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(UserInfo2 userInfo) {
                        onLoginSuccess(userInfo);
                    }

                    public void onLoginSuccess(UserInfo2 userInfo) {
                        UserInfoHelper.updateUserInfo(context, userInfo);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handler.sendMessage(Message.obtain(handler, MSG_TOAST,
                                context.getString(R.string.msg_reg_faild)));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Binds the stored phone to the current account using the entered SMS code. It builds the same
     * encrypted form as register, without the push id, and posts it to mobileBindUrl.
     */
    public void bindPhone() {
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(context, R.string.msg_empty_code, Toast.LENGTH_SHORT).show();
            return;
        }
        String deviceId = AppUtils.getDeviceId2(context);
        FormBody formBody = new FormBody.Builder()
                .add("mobile", CryptoUtils.encrypt(deviceId, phone))
                .add("password", CryptoUtils.encrypt(deviceId, password))
                .add("code", CryptoUtils.encrypt(deviceId, code))
                .add("device", CryptoUtils.encrypt(deviceId, "android"))
                .add("imei", deviceId)
                .build();
        if (!ApiConfig.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_no_network, Toast.LENGTH_SHORT).show();
        }
        final Request request = new Request.Builder()
                .url(ApiConfig.mobileBindUrl)
                .post(formBody)
                .build();

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> observableEmitter) {
                HttpClient.getInstance(context).getClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        observableEmitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            boolean status = jsonObject.getBoolean("status");
                            String msg = jsonObject.getString("msg");
                            int errorCode = jsonObject.getInt("code");
                            // Code 10001 shows the login-expired toast and emits nothing, so the
                            // screen stays open. Any other code shows the server msg and emits
                            // status.
                            if (errorCode == 10001) {
                                handler.sendMessage(Message.obtain(handler, MSG_TOAST,
                                        context.getString(R.string.msg_login_expired)));
                            } else {
                                handler.sendMessage(Message.obtain(handler, MSG_TOAST, msg));
                                observableEmitter.onNext(status);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            observableEmitter.onError(e);
                        }
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean status) {
                        onBindSuccess(status);
                    }

                    public void onBindSuccess(Boolean status) {
                        // A false status leaves the screen open, with the server message already
                        // shown. A true status stores the number, notifies phone-change listeners
                        // and closes the screen.
                        if (status) {
                            UserInfoHelper.saveMobileNumber(context, phone);
                            UserEventDispatcher.getInstance().notifyPhoneChanged(phone);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // When reached from the click listener, type is not 1, so the bind-failed
                        // message is shown here.
                        handler.sendMessage(Message.obtain(handler, MSG_TOAST,
                                context.getString(type == 1 ? R.string.msg_reg_faild : R.string.msg_bind_faild)));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
