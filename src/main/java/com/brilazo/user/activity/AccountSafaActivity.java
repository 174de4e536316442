/*
 * Shows and edits how the signed-in account can log in: mobile number, password, and the weixin,
 * qq and weibo bindings. onCreate loads the layout, registers a phone-change listener and creates
 * the social login helper. onPostCreate then finds views and wires clicks, so the helper must
 * exist before bindListeners runs. Each action reloads the stored user and reads its flags, and
 * each bind or unbind callback redraws the screen through refreshBindState. Unbinding is offered
 * only on long press, and only when another login path would remain.
 */
package com.brilazo.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.ViewUtils;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.account.UserInfo2;
import com.brilazo.user.alias.UserEventAdapter;
import com.brilazo.user.alias.UserEventDispatcher;
import com.brilazo.user.alias.UserEventListener;

/**
 * 帐号安全
 */
public class AccountSafaActivity extends BaseActivity{
    private TextView wechatStatusView;
    private TextView qqStatusView;
    private TextView sinaStatusView;
    private Dialog unbindDialog;
    private int dialogWidth;
    private SocialLoginManager presenter;
    private TextView phoneView;
    private TextView passwordView;


    /**
     * Starts the screen from any context with no extras.
     */
    public static void start(Context context){
        Intent starter =new Intent();
        starter.setClass(context,AccountSafaActivity.class);
        context.startActivity(starter);
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        setTitle(R.string.msg_acccount_safa);
        super.onPostCreate(savedInstanceState);

        // Views must be found first because bindListeners ends by calling refreshBindState, which
        // writes to them.
        findViews();
        bindListeners();

        // The dialog width is the screen width in pixels minus a 32 dp margin on each side, as
        // converted by AppUtils.dpToPx; showUnbindDialog applies it.
        dialogWidth = context.getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(context, 32) * 2;
    }

    private void findViews() {
        wechatStatusView = (TextView) findViewById(R.id.tv_wechat_bind_status);
        qqStatusView = (TextView) findViewById(R.id.tv_qq_bind_status);
        sinaStatusView = (TextView) findViewById(R.id.tv_sina_bind_status);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        passwordView = (TextView)findViewById(R.id.tv_motify_password);
    }

    private void bindListeners() {
        findViewById(R.id.rl_motify_phone).setOnClickListener(clickListener);
        findViewById(R.id.rl_bind_wechat).setOnClickListener(clickListener);
        findViewById(R.id.rl_bind_qq).setOnClickListener(clickListener);
        findViewById(R.id.rl_bind_sina).setOnClickListener(clickListener);
        findViewById(R.id.tv_motify_password).setOnClickListener(clickListener);

        findViewById(R.id.rl_bind_qq).setOnLongClickListener(bindLongClickListener);
        findViewById(R.id.rl_bind_sina).setOnLongClickListener(bindLongClickListener);
        findViewById(R.id.rl_bind_wechat).setOnLongClickListener(bindLongClickListener);

        // Each successful bind redraws the rows and then shows a toast, while an unbind only
        // redraws. refreshBindState reads the stored user, so the rows show whatever it holds when
        // the callback fires.
        presenter.setLoginListener(new SocialLoginManager.LoginListener() {
            @Override
            public void onQqLogin() {
                refreshBindState();
                Toast.makeText(context, R.string.msg_bind_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWeiboLogin() {
                refreshBindState();
                Toast.makeText(context, R.string.msg_bind_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWeixinLogin() {
                refreshBindState();
                Toast.makeText(context,R.string.msg_bind_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbound(String type) {
                refreshBindState();
            }
        });

        // Draws the initial state once the listener is in place.
        refreshBindState();


        int cornerRadius = AppUtils.dpToPx(context, 24);
        ViewUtils.setTintedIcon(this, R.id.img_wechat, R.raw.ic_wechat_24px, Color.parseColor("#51c332"), cornerRadius);
        ViewUtils.setTintedIcon(this, R.id.img_qq, R.raw.ic_qq_profile_24px, Color.parseColor("#4fc3f7"), cornerRadius);
        ViewUtils.setTintedIcon(this, R.id.img_sina, R.raw.ic_sina_24px, Color.parseColor("#e6162d"), cornerRadius);
    }

    /**
     * Each platform row shows the bound or unbound label and is selected when bound. A non-empty
     * mobile number is shown masked and enables the password row; an empty one shows the unbound
     * label in grey and disables the password row.
     */
    private void refreshBindState() {
        UserInfo2 currentUser = UserInfoHelper.loadUserInfo(context);
        sinaStatusView.setText(context.getString(currentUser.bindWeibo? R.string.msg_bind :R.string.msg_un_bind));
        sinaStatusView.setSelected(currentUser.bindWeibo);
        wechatStatusView.setText(context.getString(currentUser.bindWeixin? R.string.msg_bind :R.string.msg_un_bind));
        wechatStatusView.setSelected(currentUser.bindWeixin);
        qqStatusView.setText(context.getString(currentUser.bindQq?R.string.msg_bind :R.string.msg_un_bind));
        qqStatusView.setSelected(currentUser.bindQq);

        if(!TextUtils.isEmpty(currentUser.mobile)) {
            phoneView.setText(AppUtils.maskPhone(currentUser.mobile));
            phoneView.setTextColor(ContextCompat.getColor(context, R.color.color_little_title));
            setSaveIconColor(Color.WHITE);
            passwordView.setEnabled(true);
        }else {
            passwordView.setEnabled(false);
            setSaveIconColor(Color.parseColor("#cecece"));
            phoneView.setText(context.getString(R.string.msg_un_bind));
            phoneView.setTextColor(Color.parseColor("#bfbfbf"));
        }
    }
    /**
     * A long press opens the unbind dialog for a bound platform only when the mobile is verified
     * or at least two methods are bound. For example, weixin alone with no verified mobile gives
     * bindCount 1, and nothing happens.
     */
    View.OnLongClickListener bindLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            UserInfo2 currentUser = UserInfoHelper.loadUserInfo(context);
            if (currentUser.mobileVerified || currentUser.bindCount >= 2) {
                int id = v.getId();
                if (id == R.id.rl_bind_wechat) {
                    if (currentUser.bindWeixin) {
                        showUnbindDialog("weixin", "微信");
                    }
                } else if (id == R.id.rl_bind_qq) {
                    if (currentUser.bindQq) {
                        showUnbindDialog("qq", "QQ");
                    }
                } else if (id == R.id.rl_bind_sina) {
                    if (currentUser.bindWeibo) {
                        showUnbindDialog("weibo", "新浪微博");
                    }
                }
            }
            // Returning false leaves the long press unconsumed, so the view's click also fires on
            // release; for a bound platform that click does nothing.
            return false;
        }
    };

    /**
     * The phone row opens the change-phone screen for a verified mobile and the register screen
     * otherwise. Platform rows start a login only when not yet bound, and bound rows ignore taps.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserInfo2 currentUser = UserInfoHelper.loadUserInfo(context);
            int id = v.getId();
            if(id == R.id.rl_motify_phone) {
                boolean isCurrentUserBindPhone = currentUser != null && currentUser.mobileVerified;
                if (isCurrentUserBindPhone) {
                    MotifyPhoneActivity.start(context, 2);
                } else {
                    RegisterActivity.start(context, 2);
                }
                setSaveIconColor(Color.WHITE);
            }else if (id == R.id.rl_bind_wechat) {
                if (!currentUser.bindWeixin) {
                    presenter.loginWeixin();
                }
            } else if (id == R.id.rl_bind_qq) {
                if (!currentUser.bindQq) {
                    presenter.loginQq();
                }
            } else if (id == R.id.rl_bind_sina) {
                if (!currentUser.bindWeibo) {
                    presenter.loginWeibo();
                }
            }else if (id == R.id.tv_motify_password) {
                FindPasswdActivity.start(context, 2);
            }
        }
    };
    /**
     * type is the platform key passed to presenter.unbind, and name is the label shown in the
     * message. The whole inflated view acts as the confirm button: tapping it dismisses the dialog
     * and starts the unbind, whose result comes back through onUnbound.
     */
    public void showUnbindDialog (final String type, String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_un_bind, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_dialog_msg);
        textView.setText("解除" + name + "登录绑定");
        builder.setView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unbindDialog != null && unbindDialog.isShowing()) {
                    unbindDialog.dismiss();
                }
                presenter.unbind(type);
            }
        });

        // The width is applied after show(), once the dialog window exists. unbindDialog keeps the
        // latest dialog so the click handler can dismiss it.
        unbindDialog = builder.show();
        WindowManager.LayoutParams params = unbindDialog.getWindow().getAttributes();
        params.width = dialogWidth;
        unbindDialog.getWindow().setAttributes(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the login helper receive the results of screens it started.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safa);
        // finish() does not stop onCreate, so the listener and helper are still created, and
        // onDestroy still releases them.
        if (!UserInfoHelper.isLoggedIn(context)) {
            finish();
        }
        UserEventDispatcher.getInstance().addListener(phoneChangeListener);

        presenter = new SocialLoginManager(this, 2);
    }
    /**
     * Updates only the phone row, and only for a non-empty number; the password row's enabled
     * state waits for the next refreshBindState.
     */
    UserEventListener phoneChangeListener = new UserEventAdapter() {
        @Override
        public void onPhoneChanged(String phone) {
           if (!TextUtils.isEmpty(phone)) {
               phoneView.setText(AppUtils.maskPhone(phone));
               phoneView.setTextColor(ContextCompat.getColor(context,R.color.color_little_title));
           }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener here matches its registration in onCreate, so the shared
        // dispatcher keeps no reference to this finished screen.
        UserEventDispatcher.getInstance().removeListener(phoneChangeListener);
        presenter.release();
    }
}
