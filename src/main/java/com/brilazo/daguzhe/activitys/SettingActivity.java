/*
 * Shows the app version, the image cache size and the push notification state, and offers cache
 * clearing, an update check, app logout and logout from the trade login. onCreate creates the
 * update helper. onPostCreate binds views, loads the current values and wires the rows to one
 * shared click listener that switches on view id. Measuring and clearing the cache run on
 * TaskExecutor and report back to the main thread through an RxJava Observable with observeOn.
 * Logout and cache clearing share progressDialog, which onPause dismisses if it is still showing.
 */
package com.brilazo.daguzhe.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.bumptech.glide.Glide;
import com.brilazo.common.http.HttpClient;
import com.brilazo.common.util.TaskExecutor;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.ViewUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.storage.PrefsHelper;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.activity.BaseActivity;
import com.pridelin.update.UpdateDialogHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class SettingActivity extends BaseActivity {
    @BindView(R.id.tv_app_version)
    TextView mAppVersionView;
    @BindView(R.id.tv_cache_size)
    TextView mDisplayCacheView;
    @BindView(R.id.switch_notify)
    SwitchCompat mNotifySwitch;
    @BindView(R.id.tv_logout_taobao)
    TextView mLoginOutTaobaoView;
    /**
     * Created in onCreate and released in onDestroy. The update row calls checkVersion on it.
     */
    private UpdateDialogHelper updater;

    /**
     * Shared by clearCache and logout. Each call replaces the previous dialog.
     */
    private Dialog progressDialog;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_notify_msg:
                    // Flips the stored preference, mirrors it on the switch, then resumes or
                    // pauses MiPush to match.
                    boolean enableNotify = !PrefsHelper.isNotifyEnabled(context);
                    mNotifySwitch.setChecked(enableNotify);
                    PrefsHelper.setNotifyEnabled(context, enableNotify);
                    if (enableNotify) {
                        MiPushClient.resumePush(context.getApplicationContext(), null);
                    }else {
                        MiPushClient.pausePush(context.getApplicationContext(), null);
                    }
                    break;
                case R.id.rl_clear_cache:
                    // Asks for confirmation before clearing the image cache; "OK" runs clearCache.
                    AlertDialog.Builder builder = ViewUtils.buildDialogFromRes(context, 0, R.string.msg_alert_clear_cache);
                    builder.setPositiveButton(R.string.msg_posive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearCache();
                        }
                    });
                    builder.setNegativeButton(R.string.msg_cancel, null);
                    builder.show();
                    break;
                case R.id.rl_checkt_update:
                    updater.checkVersion(true);
                    break;
                case R.id.tv_logout:
                    // When nobody is logged in, the logout row just closes the screen without
                    // asking.
                    if (!UserInfoHelper.isLoggedIn(context)) {
                        finish();
                        break;
                    }
                    builder = ViewUtils.buildDialogFromRes(context, 0, R.string.msg_alert_logout);
                    builder.setPositiveButton(R.string.msg_posive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    });
                    builder.setNegativeButton(R.string.msg_cancel, null);
                    builder.show();
                    break;
                // Asks for confirmation, then logs out of the trade login through logoutTaobao.
                case R.id.tv_logout_taobao:
                    builder = ViewUtils.buildDialogFromRes(context, 0, R.string.msg_alert_logout_taobao);
                    builder.setPositiveButton(R.string.msg_posive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logoutTaobao();
                        }
                    });
                    builder.setNegativeButton(R.string.msg_cancel, null);
                    builder.show();
                    break;
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingActivity.class);
        context.startActivity(intent);
    }

    private void loadSettings() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) {
                // The folder is measured on TaskExecutor. observeOn moves the onNext delivery to
                // the main thread before the label is touched.
                TaskExecutor.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Points at Glide's default internal disk cache folder inside the app
                        // cache directory.
                        String cachedPath = context.getCacheDir().getAbsolutePath() + "/image_manager_disk_cache";
                        // 获取图片缓存数据
                        File cacheFile = new File(cachedPath);
                        // A missing folder counts as size 0, which is then formatted like any
                        // other size.
                        long fileSize = 0;
                        if (cacheFile.exists()) {
                            fileSize = AppUtils.getFolderSize(cacheFile.getAbsolutePath());
                        }
                        String cacheSize = AppUtils.formatFileSize(fileSize);
                        e.onNext(cacheSize);
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String value) {
                showCacheSize(value);
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            private void showCacheSize(String cacheSize) {
                // An empty formatted size falls back to "0KB".
                if (!TextUtils.isEmpty(cacheSize)) {
                    mDisplayCacheView.setText(cacheSize);
                } else {
                    mDisplayCacheView.setText("0KB");
                }
            }
        });
        // The switch and the version label are filled at once, while the cache size arrives later.
        mNotifySwitch.setChecked(PrefsHelper.isNotifyEnabled(context));

        mAppVersionView.setText(AppUtils.getVersionName(context));
    }

    private void logoutTaobao() {
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // On success the row is hidden and the parent is asked to lay out again. On failure the
        // row stays visible.
        alibcLogin.logout(this, new LogoutCallback() {
            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onSuccess() {
                mLoginOutTaobaoView.setVisibility(View.GONE);
                mLoginOutTaobaoView.getParent().requestLayout();
            }
        });
    }

    /**
     * Shows a progress dialog, then clears Glide's disk cache on TaskExecutor, because Glide
     * requires clearDiskCache to run off the main thread.
     */
    public void clearCache() {
        progressDialog = ViewUtils.createProgressDialog(context, context.getString(R.string.msg_during_clear));
        progressDialog.show();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> e) {
                TaskExecutor.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                        // onNext is delivered on the main thread, where the label is reset and the
                        // dialog dismissed.
                        e.onNext(true);
                        e.onComplete();
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {


            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean value) {
                onCacheCleared(value);
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            private void onCacheCleared(Boolean res) {
                // Sets the label to "0KB" without measuring the folder again.
                mDisplayCacheView.setText("0KB");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows a progress dialog, logs out through UserInfoHelper.logoutSilently, clears HTTP cookies
     * and closes the screen. The dialog is dismissed by onPause as the activity leaves.
     */
    public void logout() {
        progressDialog = ViewUtils.createProgressDialog(context, context.getString(R.string.msg_during_logout));
        progressDialog.show();
        UserInfoHelper.logoutSilently(context);
        HttpClient.clearCookies(context);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        updater = new UpdateDialogHelper(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the update helper after the base teardown.
        updater.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses a dialog still showing, so it does not outlive a screen that is leaving, as
        // after logout.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The title is set before the base onPostCreate runs.
        setTitle(R.string.msg_setting);
        super.onPostCreate(savedInstanceState);
        ButterKnife.bind(this);
        loadSettings();
        findViewById(R.id.rl_notify_msg).setOnClickListener(clickListener);
        findViewById(R.id.rl_clear_cache).setOnClickListener(clickListener);
        findViewById(R.id.tv_logout).setOnClickListener(clickListener);
        findViewById(R.id.rl_checkt_update).setOnClickListener(clickListener);
        mLoginOutTaobaoView.setOnClickListener(clickListener);
        // The trade logout row is visible only while AlibcLogin reports a login.
        mLoginOutTaobaoView.setVisibility(AlibcLogin.getInstance().isLogin() ? View.VISIBLE : View.GONE);
    }
}
