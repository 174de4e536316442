/*
 * Feedback screen where the user writes a message and an optional contact and sends them to the
 * server. A text watcher enables the send button only when the trimmed message is long enough, and
 * saves every change as a draft in the application object so the text survives leaving the screen.
 * Pressing send posts a form through the shared OkHttp client. The server's reply is shown as a
 * toast, and on success the draft is cleared and the screen closes. onPostCreate configures the
 * send button before findViews and setupInputs run, because setupInputs uses both the views and
 * that button.
 */
package com.brilazo.daguzhe.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brilazo.common.http.HttpClient;
import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.MyApplication;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.user.activity.BaseActivity;
import com.brilazo.user.view.MyEditTextCoutView;
import com.brilazo.user.view.MyEditTextView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends BaseActivity {

    private MyEditTextCoutView contentView;
    private MyEditTextView emailView;
    private TextView tipView;
    /**
     * Tint of the send icon: validColor while sending is allowed, invalidColor while the button is
     * disabled.
     */
    private int validColor = Color.parseColor("#ebecf0");
    private int invalidColor = Color.parseColor("#f7b5b5");

    /**
     * Reads the whole content field on each change, not just the changed range passed in, so
     * pasted or deleted text is judged the same way as typing.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String txt = contentView.getText().toString().trim();
            // Sending is only allowed once the content reaches the minimum length
            if (TextUtils.isEmpty(txt) || AppUtils.getGb2312Length(txt) < 8) {
                getSaveButton().setEnabled(false);
                setSaveIconColor(invalidColor);
            } else {
                setSaveIconColor(validColor);
                getSaveButton().setEnabled(true);
            }
            // The draft is saved on every change, even when it is too short to send, so it always
            // matches the field.
            MyApplication.getInstance().setSuggestContent(txt);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SuggestActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        setTitle(R.string.msg_suggest);
        // The send button starts tinted invalidColor, which matches the disabled state that
        // setupInputs gives it.
        setSaveButton(true, R.raw.ic_send_24px, invalidColor);
        super.onPostCreate(savedInstanceState);
        // findViews must run before setupInputs, which dereferences contentView and tipView.
        findViews();
        setupInputs();
    }

    @Override
    public void onSaveClick() {
        sendFeedback(contentView.getText().toString().trim(), emailView.getText().toString().trim());
    }

    private void sendFeedback(String content, String contact) {
        Request request = new Request.Builder().url(ApiService.feedbackUrl).post(buildFormBody(content, contact)).build();
        // With no network, a toast is shown and no call is made; the request built above is then
        // unused.
        if (!ApiService.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // OkHttp runs these callbacks on a background thread, so every toast is posted with
        // runOnUiThread.
        HttpClient.getInstance(context).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.msg_send_faild, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                String toast = "";
                boolean result = false;
                // Reads "status" before "msg". If the body is not JSON or status is missing,
                // result stays false and toast stays empty. If only msg is missing, result can be
                // true with an empty toast.
                try {
                    JSONObject reslut = new JSONObject(json);
                    result = reslut.getBoolean("status");
                    toast = reslut.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty or missing server message falls back to the local success or failure
                // string, chosen by result.
                if (TextUtils.isEmpty(toast)) {
                    toast = context.getString(result ? R.string.msg_send_success : R.string.msg_send_faild);
                }
                // On success the local string always replaces the server's message. For example,
                // {"status":false,"msg":"X"} shows X, while {"status":true,"msg":"X"} shows the
                // success string.
                if (result) {
                    toast = context.getString(R.string.msg_send_success);
                }
                final String msg = toast;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                });
                // Only a successful send clears the draft and closes the screen; after a failure
                // the text stays so the user can retry.
                if (result) {
                    MyApplication.getInstance().setSuggestContent("");
                    finish();
                }
            }
        });
    }

    /**
     * Builds a form with the message, the device model, the OS release, the contact, the app
     * version name and the fixed platform value "Android".
     */
    private RequestBody buildFormBody(String content, String contact) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("content", content);
        builder.add("model", android.os.Build.MODEL);
        builder.add("system", android.os.Build.VERSION.RELEASE);
        builder.add("contact", contact.trim());
        builder.add("version", AppUtils.getVersionName(context));
        builder.add("device", "Android");
        return builder.build();
    }

    private void findViews() {
        contentView = (MyEditTextCoutView) findViewById(R.id.et_suggest);
        tipView = (TextView) findViewById(R.id.tv_suggest_tip);
        emailView = (MyEditTextView) findViewById(R.id.et_email);

    }

    private void setupInputs() {
        // The watcher is attached before the draft is restored, so restoring text can run it and
        // re-enable the button.
        contentView.addTextWatcher(textWatcher);
        getSaveButton().setEnabled(false);
        // Restore the draft kept by the application
        String content = MyApplication.getInstance().getSuggestContent();
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
            // Puts the cursor after the restored text and refreshes the field's character counter.
            contentView.setSelection(content.length());
            contentView.updateCount();
        }
        getSaveButton().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast toast = Toast.makeText(context, getString(R.string.msg_suggest_send_tip), Toast.LENGTH_SHORT);
                // Places the hint toast near the top-right, offset by half the button's width and
                // by its height.
                toast.setGravity(Gravity.TOP | Gravity.RIGHT, view.getWidth() / 2, view.getHeight());
                toast.show();
                return true;
            }
        });
        contentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The tip turns pink while the content field has focus and grey when it loses
                // focus.
                tipView.setTextColor(Color.parseColor(!hasFocus ? "#9a9a9a" : "#ff4081"));
            }
        });
    }
}
