/*
 * Lets the user bind or change the account's phone number in two steps. The first tap on the done
 * button checks the phone number and the image captcha and asks the server to send an SMS code.
 * After a successful send, the same button submits that code. sendCode stores the number and sets
 * codeSent, and submitCode later reads the stored number instead of the edit box. Each request
 * runs on an OkHttp callback thread wrapped in an Observable observed on the main thread, while
 * toasts and the resend countdown go through handler messages 2 and 1.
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
import com.brilazo.common.http.HttpClient;
import com.brilazo.common.util.ApiConfig;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.CryptoUtils;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.alias.UserEventDispatcher;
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

public class MotifyPhoneActivity extends BaseActivity {

	/**
	 * Read from the "_type" extra in onCreate, defaulting to TYPE_BIND; in this class only
	 * TYPE_BIND and TYPE_CHANGE alter the screen (title and phone hint).
	 */
	private int activityType;
	private MyEditTextView phoneEdit;
	private MyEditTextView codeEdit;

	private MyEditTextView picCodeEdit;
	private TextView resendText;
	private TextView codeMsgText;
	private TextView doneText;
	private Dialog loadingDialog;
	/**
	 * Number accepted by the last sendCode that passed format validation; submitCode sends this
	 * value, so the edit box is not read again in the second step.
	 */
	private String phone;
	/**
	 * The two steps of the form: phoneRegLayout holds phone and captcha input, codeLayout the SMS
	 * code input; handleResult swaps their visibility after a successful send.
	 */
	private View phoneRegLayout;
	private View codeLayout;

	private ImageView captchaImage;
	/**
	 * Captcha size in pixels, converted from 75 x 32 dp in initViews and given to Glide as the
	 * override size.
	 */
	private int captchaWidth;
	private int captchaHeight;
	/**
	 * Built from ApiConfig.captchaUrl with "sms" and the device id; the same device id is sent as
	 * imei with the SMS request.
	 */
	private String captchaUrl;

	/**
	 * type should be one of the TYPE_ constants; it reaches onCreate as the "_type" extra.
	 */
	public static void start(Context context, int type) {
		Intent intent = new Intent();
		intent.setClass(context, MotifyPhoneActivity.class);
		intent.putExtra("_type", type);
		context.startActivity(intent);
	}

	public final int TYPE_BIND = 1;
	public final int TYPE_CHANGE = 2;
	public final int TYPE_VERIFY = 3;
	public final int TYPE_UNBIND = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_motify_phone);
		activityType = getIntent().getIntExtra("_type", TYPE_BIND);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Any type other than TYPE_BIND gets the change-phone title.
		setTitle(activityType == TYPE_BIND ? R.string.msg_bind_phone
				: R.string.msg_motify_phone);
		super.onPostCreate(savedInstanceState);
		// findViews must run before initViews, because initViews uses the views that findViews
		// looks up.
		findViews();
		initViews();
	}

	private void findViews() {
		phoneEdit = (MyEditTextView) findViewById(R.id.et_phone);
		codeEdit = (MyEditTextView) findViewById(R.id.et_code);
		resendText = (TextView) findViewById(R.id.tv_code_time);
		doneText = (TextView) findViewById(R.id.tv_done);
		codeMsgText = (TextView) findViewById(R.id.tv_code_msg);
		captchaImage = (ImageView) findViewById(R.id.img_code);
		picCodeEdit = (MyEditTextView) findViewById(R.id.et_pic_code);
		phoneRegLayout = findViewById(R.id.rl_phone_reg);
		codeLayout = findViewById(R.id.rl_code);

	}

	private void initViews() {
		resendText.setOnClickListener(clickListener);
		doneText.setOnClickListener(clickListener);
		captchaWidth = AppUtils.dpToPx(context, 75.0F);
		captchaHeight = AppUtils.dpToPx(context, 32.0F);
		captchaImage.setOnClickListener(clickListener);
		doneText.setText(context.getResources().getString(R.string.msg_next_step));
		captchaUrl = String.format(ApiConfig.captchaUrl, "sms",
				AppUtils.getDeviceId2(context));
		loadCaptcha();
		// Only the change flow hints that a new number is expected.
		if (activityType == TYPE_CHANGE)
			phoneEdit.setHint(context.getString(R.string.msg_new_phone));
	}

	/**
	 * The MediaStoreSignature keyed on the current time gives every call a new cache key, so Glide
	 * fetches a fresh image instead of reusing the cached one; this is why tapping the image shows
	 * a new captcha.
	 */
	private void loadCaptcha() {
		RequestOptions override = RequestOptions.overrideOf(captchaWidth,
				captchaHeight);
		RequestOptions placeholder = override.apply(RequestOptions
				.placeholderOf(backgroundDrawable));

		Glide.with(context).load(captchaUrl).apply(placeholder)
				.apply(RequestOptions.signatureOf(new MediaStoreSignature(
						"image/jpeg",System.currentTimeMillis(), 0))).into(captchaImage);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tv_code_time) {
				sendCode();
			} else if (id == R.id.img_code) {
				loadCaptcha();
			} else if (id == R.id.tv_done) {
				// codeSent switches the done button from sending the SMS to submitting the code;
				// only handleResult sets it, after a successful send, and nothing here clears it.
				if (!codeSent)
					sendCode();
				else
					submitCode();
			}
		}
	};

	/**
	 * Seconds left before resend is allowed; reset to 60 whenever a send succeeds.
	 */
	private int countdown = 60;
	/**
	 * Created with the activity, so messages posted from OkHttp callback threads are handled on
	 * the activity's thread: what 1 ticks the resend countdown, what 2 shows msg.obj as a toast.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Timing from 60: the first tick shows 59 and each later tick runs 1000 ms after
				// the one before, so the text reaches 0 after 59 seconds, and the tick at 60
				// seconds re-enables the button and restores the resend text.
				if (countdown <= 0) {
					resendText.setEnabled(true);
					countdown = 60;
					resendText.setText(context
							.getString(R.string.msg_resend_code));
					handler.removeMessages(1);
				} else {
					resendText.setEnabled(false);
					countdown--;
					resendText.setText(String.format(
							context.getString(R.string.msg_resend_code_time),
							String.valueOf(countdown)));
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				resendText.setVisibility(View.VISIBLE);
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

	private boolean codeSent = false;

	/**
	 * Checks the fields in order (empty phone, phone format, empty captcha) and stops at the first
	 * failure with a toast. It then posts mobile, channel and captcha, each passed through
	 * CryptoUtils.encrypt with the device id, plus the plain device id as imei.
	 */
	private void sendCode() {
		// Dismissing the earlier dialog first keeps it from staying on screen once loadingDialog
		// is replaced below.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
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
		// Stored before the captcha check, so a valid number is kept even when this call stops at
		// the empty-captcha toast.
		this.phone = phone;
		String picCode = picCodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(picCode)) {
			Toast.makeText(context, R.string.msg_empty_code, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		loadingDialog = DialogHelper.createProgressDialog(context, context
				.getString(R.string.msg_during_sending));
		loadingDialog.show();
		String imei = AppUtils.getDeviceId2(context);
		FormBody.Builder builder = new FormBody.Builder();
		// channel is always "verify", whatever the activity type.
		FormBody body = builder.add("mobile", CryptoUtils.encrypt(imei, phone))
				.add("channel", CryptoUtils.encrypt(imei, "verify"))
				.add("captcha", CryptoUtils.encrypt(imei, picCode))
				.add("imei", imei).build();
		final Request request = new Request.Builder().url(ApiConfig.smsSenderUrl).post(
				body).build();

		// The Observable only bridges the OkHttp callback: subscribe enqueues the call, and the
		// callback emits the status flag or an error, which observeOn delivers to the Observer on
		// the main thread.
		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(final ObservableEmitter<Boolean> emitter)
					throws Exception {
				HttpClient.getInstance(context).getClient()
						.newCall(request).enqueue(new Callback() {
							@Override
							public void onFailure(Call call,
									IOException e) {
								emitter.onError(e);
							}

							@Override
							public void onResponse(Call call,
									Response response)
									throws IOException {
								String result = response.body().string();
								try {
									JSONObject jObject = new JSONObject(result);
									boolean isOk = jObject.getBoolean("status");

									// 以服务器为准，若可发送打开计时器
									String msg = jObject.getString("msg");
									// The countdown starts from the callback thread as soon as the
									// server accepts; handleResult restarts it from 60 on the main
									// thread as well.
									if (isOk) {
										handler.removeMessages(1);
										countdown = 60;
										handler.sendEmptyMessage(1);
									}
									// An empty server msg falls back to the local success or
									// failure text; the toast goes through handler message 2
									// because this callback does not run on the main thread.
									if (TextUtils.isEmpty(msg))
										msg = context
												.getString(isOk ? R.string.msg_code_send_success
														: R.string.msg_code_send_faild);
									handler.sendMessage(Message.obtain(handler,
											2, msg));
									emitter.onNext(isOk);
								} catch (JSONException e) {
									e.printStackTrace();
									emitter.onError(e);
								}
								emitter.onComplete();
							}
						});
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(
				new Observer<Boolean>() {

					@Override
					public void onSubscribe(Disposable disposable) {
					}

					@Override
					public void onNext(Boolean isOK) {
						handleResult(isOK);
					}

					// Network failures and unparseable replies end here; unlike a false status,
					// they do not reload the captcha.
					@Override
					public void onError(Throwable throwable) {
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
						Toast.makeText(context, R.string.msg_code_send_faild,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete() {
					}
				});
	}

	/**
	 * A false status only reloads the captcha so the user can enter a new one. True sets codeSent,
	 * moves the done button down to 132 dp, swaps to the code layout, shows the masked number and
	 * restarts the countdown from 60.
	 */
	private void handleResult(boolean isOK) {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		if (!isOK) {
			loadCaptcha();
			return;
		}
		codeSent = true;
		((RelativeLayout.LayoutParams) doneText.getLayoutParams()).topMargin = AppUtils
				.dpToPx(context, 132.0F);
		doneText.setText(context.getString(R.string.done));
		codeLayout.setVisibility(View.VISIBLE);
		phoneRegLayout.setVisibility(View.GONE);
		codeMsgText.setText(String.format(
				context.getString(R.string.msg_code_send_phone),
				AppUtils.maskPhone(phone)));
		handler.removeMessages(1);
		countdown = 60;
		handler.sendEmptyMessageDelayed(1, 0);
	}

	/**
	 * Second step: posts the stored phone and the typed SMS code, each passed through
	 * CryptoUtils.encrypt with the device id, plus the plain device id, to the mobile-change
	 * endpoint. The body is built inside subscribe, which runs when the Observable is subscribed
	 * below.
	 */
	private void submitCode() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		final String code = codeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(context, R.string.msg_empty_code, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		loadingDialog = DialogHelper.createProgressDialog(context, context
				.getString(R.string.msg_during_motifying));
		loadingDialog.show();
		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(final ObservableEmitter<Boolean> emitter)
					throws Exception {
				String imei = AppUtils.getDeviceId2(context);
				FormBody.Builder builder = new FormBody.Builder();
				FormBody body = builder.add("mobile",
						CryptoUtils.encrypt(imei, phone)).add("code",
						CryptoUtils.encrypt(imei, code)).add("imei", imei)
						.build();
				Request request = new Request.Builder()
						.url(ApiConfig.mobileChangeUrl).post(body).build();
				HttpClient.getInstance(context).getClient()
						.newCall(request).enqueue(new Callback() {
							@Override
							public void onFailure(Call call,
									IOException e) {
								emitter.onError(e);
							}

							@Override
							public void onResponse(Call call,
									Response response)
									throws IOException {
								String result = response.body().string();
								try {
									JSONObject jObject = new JSONObject(result);
									boolean isOk = jObject.getBoolean("status");
									String msg = jObject.getString("msg");
									if (TextUtils.isEmpty(msg))
										msg = context.getString(isOk ? R.string.msg_motify_success
												: R.string.msg_motify_faild);
									handler.sendMessage(handler.obtainMessage(
											2, msg));
									emitter.onNext(isOk);
								} catch (JSONException e) {
									e.printStackTrace();
									emitter.onError(e);
								}
								emitter.onComplete();
							}
						});
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(
				new Observer<Boolean>() {

					@Override
					public void onSubscribe(Disposable disposable) {
					}

					@Override
					public void onNext(Boolean isOk) {
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
						// On a false status the server message has already been toasted and the
						// screen stays open for another try; on success the number is saved before
						// listeners are notified and the screen closes.
						if (isOk) {
							// 更新电话号码
							UserInfoHelper.saveMobileNumber(context, phone);
							UserEventDispatcher.getInstance()
									.notifyPhoneChanged(phone);
							finish();
						}
					}

					@Override
					public void onError(Throwable throwable) {
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
						Toast.makeText(context, R.string.msg_motify_faild,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete() {
					}
				});
	}

}
