/*
 * Edits the user's signature text, starting from the stored description. Saving checks for
 * sensitive words, then network availability, then an unchanged value, before posting the new
 * text. The OkHttp callback returns to the UI thread with runOnUiThread. There a true status
 * stores the signature, notifies listeners and closes the screen, while code 10001 logs the user
 * out and closes it.
 */
package com.brilazo.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.brilazo.user.alias.UserEventDispatcher;
import com.brilazo.user.view.MyEditTextCoutView;
import com.brilazo.view.dialog.DialogHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MotifySigureNameActivity extends BaseActivity {

	private MyEditTextCoutView signatureEdit;
	private SensitiveWordFilter inputChecker;
	private Dialog loadingDialog;

	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MotifySigureNameActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_motify_singure);
		// A user who is not logged in is sent back by finishing the activity at once.
		if (!UserInfoHelper.isLoggedIn(context))
			finish();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		setTitle(R.string.msg_motify_sign);
		super.onPostCreate(savedInstanceState);
		signatureEdit = (MyEditTextCoutView) findViewById(R.id.et_name);
		findViewById(R.id.tv_save).setOnClickListener(saveClickListener);
		inputChecker = new SensitiveWordFilter(context);
		UserInfo2 userInfo2 = UserInfoHelper.loadUserInfo(context);
		// Prefill puts the cursor at the end of the stored text and calls updateCount so the
		// counter matches it.
		if(!TextUtils.isEmpty(userInfo2.description)){
			signatureEdit.setText(userInfo2.description);
			signatureEdit.setSelection(userInfo2.description.length());
			signatureEdit.updateCount();
		}
	}

	private void saveSignature() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		final UserInfo2 userInfo = UserInfoHelper.loadUserInfo(context);
		// Outer spaces are trimmed and every newline removed, so the saved signature is one line:
		// "hi\n there " becomes "hi there".
		final String text = signatureEdit.getText().toString().trim().replace("\n", "");		
		// A match stops the save with a toast before the network is checked; MATCH_MIN is the mode
		// passed to the filter.
		if(inputChecker.containsSensitive(text, SensitiveWordFilter.MATCH_MIN)){
			Toast.makeText(context,R.string.msg_sign_illegal,Toast.LENGTH_SHORT).show();
			return ;
		}
		if (!ApiConfig.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.msg_no_network, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// An unchanged signature closes the screen without a request; because this comes after the
		// network check, an offline user gets the no-network toast even when nothing changed.
		if(text.equals(userInfo.description)){
			finish();
			return ;
		}
		loadingDialog = DialogHelper.createProgressDialog(context, context
				.getString(R.string.msg_during_motifying));
		loadingDialog.show();
		String imei = AppUtils.getDeviceId2(context);
		FormBody.Builder formBuilder = new FormBody.Builder();
		FormBody formBody = formBuilder
				.add("description", CryptoUtils.encrypt(imei, text))
				.add("imei", imei).build();
		Request request = new Request.Builder().url(ApiConfig.descriptionUrl)
				.post(formBody).build();
		HttpClient.getInstance(context).getClient()
				.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call,
					IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
						Toast.makeText(context, R.string.msg_motify_faild,
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onResponse(Call call,
					Response response) throws IOException {
				String result = response.body().string();
				try {
					JSONObject jObject = new JSONObject(result);
					final boolean isOk = jObject
							.getBoolean("status");
					String toast = jObject.getString("msg");
					// A reply without a "code" field throws JSONException, which goes to the catch
					// below.
					int code = jObject.getInt("code");
					if (TextUtils.isEmpty(toast))
						toast = context
								.getString(isOk ? R.string.msg_motify_success
										: R.string.msg_motify_faild);
					final String toastMsg = toast;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loadingDialog != null
									&& loadingDialog.isShowing())
								loadingDialog.dismiss();
							// 10001: login expired
							if(code != 10001){
								Toast.makeText(context, toastMsg,
										Toast.LENGTH_SHORT).show();
							}
							if (isOk) {
								UserInfoHelper.saveSignature(context, text);
								UserEventDispatcher.getInstance()
										.notifySignatureChanged(text);
								finish();
							}else if(code == 10001){
								UserInfoHelper.logout(MotifySigureNameActivity.this);
								Toast.makeText(context, R.string.msg_login_expired,
										Toast.LENGTH_SHORT).show();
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
	
	View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_save) {
				saveSignature();
			}
		}
	};
}
