/*
 * Lets a logged-in user change their nickname. onCreate closes the screen when no user is logged
 * in; onPostCreate prefills the stored nickname and attaches a watcher that trims input once the
 * length from AppUtils.getGb2312Length exceeds 30. saveNickname validates locally, posts the
 * encrypted nickname with OkHttp, and on the UI thread either stores the new name and finishes,
 * or, for code 10001, logs the user out and finishes. progressDialog is shared between
 * saveNickname and the response callbacks, which dismiss it.
 */
package com.brilazo.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.brilazo.common.http.HttpClient;
import com.brilazo.common.util.ApiConfig;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.CryptoUtils;
import com.brilazo.common.util.SensitiveWordFilter;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.account.UserInfo2;
import com.brilazo.user.view.MyEditTextView;
import com.brilazo.view.dialog.DialogHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MotifyNickNameActivity extends BaseActivity {
    private MyEditTextView nameEdit;
    private Dialog progressDialog;
    /**
     * Built in onPostCreate and used by saveNickname to reject nicknames containing sensitive
     * words.
     */
    private SensitiveWordFilter nicknameChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motify_name);
        if (!UserInfoHelper.isLoggedIn(context)) {
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        setTitle(R.string.msg_motify_nickname);
        super.onPostCreate(savedInstanceState);

        nameEdit = (MyEditTextView) findViewById(R.id.et_name);
        View saveButton = findViewById(R.id.tv_save);
        saveButton.setOnClickListener(saveClickListener);
        UserInfo2 userInfo = UserInfoHelper.loadUserInfo(context);
        if (!TextUtils.isEmpty(userInfo.nickname)) {
            nameEdit.setText(userInfo.nickname);
            nameEdit.setSelection(userInfo.nickname.length());
        }
        nicknameChecker = new SensitiveWordFilter(context);
        nameEdit.addTextWatcher(new TextWatcher() {
            // Captured in beforeTextChanged, so the length check in afterTextChanged measures the
            // text as it was before the current edit.
            private CharSequence previousText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = nameEdit.getSelectionStart();
                selectionEnd = nameEdit.getSelectionEnd();
                // When the limit is exceeded, the character just before the cursor is removed and
                // the text is reset with the cursor at the end; for example with the cursor at 31
                // and no selection, delete(30, 31) drops the 31st character.
                int len = AppUtils.getGb2312Length(previousText.toString());
                if (len > 30) {
                    s.delete(selectionStart - 1, selectionEnd);
                    nameEdit.setText(s.toString());
                    nameEdit.setSelection(s.length());
                }

            }
        });

    }

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_save) {
                saveNickname();
            }
        }
    };

    private void saveNickname() {
        // Any dialog still showing from an earlier save is dismissed before a new one may be
        // created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        final UserInfo2 userInfo = UserInfoHelper.loadUserInfo(context);
        // Interior newlines are stripped after trimming, so a pasted multi-line name is joined
        // into one line.
        final String nickname = nameEdit.getText().toString().trim().replaceAll("\n", "");
        // Checks run in order: empty, sensitive word, network, unchanged. An unchanged name
        // finishes without a request; only a new, valid name reaches the server.
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(context, R.string.msg_empty_nickname, Toast.LENGTH_SHORT).show();
        } else if (nicknameChecker.containsSensitive(nickname, SensitiveWordFilter.MATCH_MIN)) {
            Toast.makeText(context, R.string.msg_nickname_illegal, Toast.LENGTH_SHORT).show();
        } else if (!ApiConfig.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_no_network, Toast.LENGTH_SHORT).show();
        } else if (nickname.equals(userInfo.nickname)) {
            finish();
        } else {
            progressDialog = DialogHelper.createProgressDialog(context, context.getString(R.string.msg_during_motifying));
            progressDialog.show();

            // The nickname is encrypted with the device id as the first encrypt argument, and the
            // id is also sent as a plain field.
            String imei = AppUtils.getDeviceId2(context);
            FormBody body = new FormBody.Builder()
                    .add("nickname", CryptoUtils.encrypt(imei, nickname))
                    .add("imei", imei)
                    .build();
            Request request = new Request.Builder()
                    .url(ApiConfig.NICKNAME_URL)
                    .post(body)
                    .build();
            HttpClient.logRequest(request);
            HttpClient.getInstance(context).getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp calls back off the main thread, so dialog and toast work is posted
                    // with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(context, R.string.msg_motify_faild, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // JSON is parsed on the callback thread; status, msg and code are all
                    // required, and a JSONException is only printed, leaving the dialog showing
                    // and the screen open.
                    final String body = response.body().string();
                    try {
                        JSONObject object = new JSONObject(body);
                        final boolean status = object.getBoolean("status");
                        final String msg = object.getString("msg");
                        // An empty server msg falls back to a local string chosen by status: an
                        // empty msg with status true shows msg_motify_success.
                        final String returnMsg = TextUtils.isEmpty(msg) ? context.getString(status ? R.string.msg_motify_success : R.string.msg_motify_faild) : msg;
                        final int code = object.getInt("code");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // For code 10001 the server msg is suppressed and the
                                // login-expired toast below is shown instead; any other failure
                                // code only shows the message and keeps the screen open.
                                if (code != 10001) {
                                    Toast.makeText(context, returnMsg, Toast.LENGTH_SHORT).show();
                                }
                                if (status) {
                                    UserInfoHelper.updateNickname(context, nickname);
                                    finish();
                                } else if (code == 10001) {// unlogin
                                    Toast.makeText(context, R.string.msg_login_expired, Toast.LENGTH_SHORT).show();
                                    UserInfoHelper.logout(MotifyNickNameActivity.this);
                                    finish();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Plain start with no extras or transition; the screen reads everything it needs from
     * UserInfoHelper.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MotifyNickNameActivity.class);
        context.startActivity(intent);
    }

}
