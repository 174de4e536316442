/*
 * Shows the signed-in user's profile rows and routes each tap to an editor. onPostCreate binds
 * views, wires click listeners and fills rows from UserInfoHelper. Sex and birthday are edited in
 * place through dialogs that update the view, local store and server, while other rows open
 * separate screens. profileListener stays registered with UserEventDispatcher from onCreate to
 * onDestroy and refreshes rows when other screens report changes, such as the avatar upload from
 * the crop screen.
 */
package com.brilazo.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.brilazo.common.util.AppUtils;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.account.UserInfo2;
import com.brilazo.user.alias.UserEventAdapter;
import com.brilazo.user.alias.UserEventDispatcher;
import com.brilazo.user.alias.UserEventListener;
import com.brilazo.view.dialog.DatePicker;
import com.brilazo.view.dialog.DatePickerDialog;
import com.brilazo.view.dialog.DialogHelper;

public class MyInformationActivity extends BaseActivity {

    private TextView nickView;
    private ImageView headImage;
    private TextView signView;
    private TextView sexView;
    private TextView birthdayView;
    private TextView addressView;
    /**
     * Screen width minus 32dp on each side; at 1080px wide and density 3 that is 1080 - 192 = 888.
     */
    private int rowWidth;
    /**
     * Shared by the sex and birthday dialogs, so opening one first dismisses whichever is showing.
     */
    private Dialog pickerDialog;

    /**
     * Dispatches on the clicked view's id. User info is reloaded on every click, so the sex dialog
     * opens with the currently stored gender.
     */
    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserInfo2 info2 = UserInfoHelper.loadUserInfo(context);
            int vid = v.getId();
            if (vid == R.id.rl_head) {

                MultiImageSelectorActivity.start(context, true);
            } else if (vid == R.id.rl_nick) {
                MotifyNickNameActivity.launch(context);
            } else if (vid == R.id.rl_sign) {
                MotifySigureNameActivity.start(context);
            } else if (vid == R.id.rl_sex) {
                if (pickerDialog != null && pickerDialog.isShowing()) {
                    pickerDialog.dismiss();
                }
                pickerDialog = DialogHelper.showSexDialog(context, new DialogHelper.OnSexSelectedListener() {
                    @Override
                    public void onSexSelected(boolean sex) {

                        if (pickerDialog != null) {
                            pickerDialog.dismiss();
                        }
                        // true picks the first label and false the second. The label is shown, the
                        // boolean is uploaded and the label is saved locally, and the row is
                        // marked selected as set.
                        String gender = sex ? "男" : "女";
                        sexView.setText(gender);
                        UserInfoHelper.uploadSex(context, sex);
                        UserInfoHelper.saveSex(context, gender);
                        sexView.setSelected(true);
                    }
                }, info2.gender);
            } else if (vid == R.id.rl_birthday) {
                if (pickerDialog != null && pickerDialog.isShowing()) {
                    pickerDialog.dismiss();
                }
                pickerDialog = DialogHelper.showBirthdayDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYearIn, int dayOfMonth) {
                        // The picker's month is zero-based, hence the +1, and no zero padding is
                        // added: month index 0 with day 5 becomes "-1-5" after the year.
                        String time = year + "-" + (monthOfYearIn + 1) + "-" + dayOfMonth;
                        birthdayView.setText(time);
                        UserInfoHelper.saveBirthday(context, time);
                        UserInfoHelper.uploadBirthday(context, time);
                        birthdayView.setSelected(true);
                    }
                });
            } else if (vid == R.id.rl_address) {
                AddressActivity.start(context, 0);
            } else if (vid == R.id.tv_account_safa) {
                AccountSafaActivity.start(context);
            }
        }
    };


    public static void open(Context context) {
        Intent i = new Intent();
        i.setClass(context, MyInformationActivity.class);
        context.startActivity(i);
    }


    /**
     * Registered in onCreate and removed in onDestroy. Empty nickname, avatar and address values
     * are ignored; an empty signature restores the grey default sign text.
     */
    UserEventListener profileListener = new UserEventAdapter() {

        @Override
        public void onNicknameChanged(String nickName) {
            if (!TextUtils.isEmpty(nickName)) {
                nickView.setText(nickName);
            }
        }

        @Override
        public void onAvatarChanged(String avatarUrl) {
            if (!TextUtils.isEmpty(avatarUrl)) {
                loadAvatar(avatarUrl);
            }
        }

        @Override
        public void onSignatureChanged(String signature) {
            if (!TextUtils.isEmpty(signature)) {
                signView.setText(signature);
                signView.setTextColor(ContextCompat.getColor(context, R.color.color_little_title));
            } else {
                signView.setText(context.getString(R.string.msg_default_sign));
                signView.setTextColor(Color.parseColor("#bfbfbf"));
            }
        }

        @Override
        public void onAddressChanged(String address) {
            if (!TextUtils.isEmpty(address)) {
                addressView.setText(address);
                UserInfoHelper.saveAddress(context, address);
                addressView.setSelected(true);
            }
        }

    };


    /**
     * Circle-crops the image with a placeholder. The signature is built from the stored head-image
     * time, so changing that time changes the cache key and forces a reload even when the URL is
     * the same.
     */
    private void loadAvatar(String avatarUrl) {

        Glide.with(context)
                .load(avatarUrl)
                .apply(RequestOptions.placeholderOf(R.mipmap.ic_face_profile))
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions
                        .signatureOf(new MediaStoreSignature("image/jpeg",
                                UserInfoHelper.getHeadImageTime(context), 0)))
                .into(headImage);
    }


    /**
     * Must run before setupListeners, whose fillProfile writes into these views.
     */
    private void findViews() {
        // init header
        headImage = (ImageView) findViewById(R.id.img_head);

        // init rows
        nickView = (TextView) findViewById(R.id.tv_nick);
        signView = (TextView) findViewById(R.id.tv_sign);
        sexView = (TextView) findViewById(R.id.tv_sex);
        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        addressView = (TextView) findViewById(R.id.tv_address);


    }

    private void setupListeners() {

        findViewById(R.id.rl_head).setOnClickListener(rowClickListener);
        findViewById(R.id.rl_nick).setOnClickListener(rowClickListener);
        // The signature row is hidden and gets no click listener, though fillProfile and
        // profileListener still fill signView.
        findViewById(R.id.rl_sign).setVisibility(View.GONE);
        findViewById(R.id.rl_sex).setOnClickListener(rowClickListener);
        findViewById(R.id.rl_birthday).setOnClickListener(rowClickListener);
        findViewById(R.id.rl_address).setOnClickListener(rowClickListener);
        findViewById(R.id.tv_account_safa).setOnClickListener(rowClickListener);
        fillProfile();
        rowWidth = context.getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(context, 32) * 2;
    }

    /**
     * Gender codes M, F and U are matched case-insensitively and replaced with display labels;
     * other values are shown as stored. Each row is marked selected unless its value equals the
     * label that U maps to.
     */
    private void fillProfile() {
        UserInfo2 info2 = UserInfoHelper.loadUserInfo(context);

        loadAvatar(info2.avatarUrl);
        nickView.setText(info2.nickname);

        if (TextUtils.isEmpty(info2.description)) {
            signView.setText(context.getString(R.string.msg_default_sign));
            signView.setTextColor(Color.parseColor("#bfbfbf"));

        } else {
            signView.setTextColor(ContextCompat.getColor(context, R.color.color_little_title));
            signView.setText(info2.description);
        }
        if (info2.gender.equalsIgnoreCase("M")) {
            info2.gender = "男";
        } else if (info2.gender.equalsIgnoreCase("F")) {
            info2.gender = "女";
        } else if (info2.gender.equalsIgnoreCase("U")) {
            info2.gender = "未设置";
        }
        sexView.setText(info2.gender);
        birthdayView.setText(info2.birthday);
        addressView.setText(info2.area);
        sexView.setSelected(!"未设置".equals(info2.gender));
        birthdayView.setSelected(!"未设置".equals(info2.birthday));
        addressView.setSelected(!"未设置".equals(info2.area));
    }

    @Override
    public void onSaveClick() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The listener is registered even when the user is not logged in and finish is called, so the
     * removal in onDestroy always has a matching add.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_information);
        if (!UserInfoHelper.isLoggedIn(context)) {
            finish();
        }

        UserEventDispatcher.getInstance().addListener(profileListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserEventDispatcher.getInstance().removeListener(profileListener);
    }

    /**
     * Views are bound here, after onCreate has set the layout, so findViewById can find the rows.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        setTitle(R.string.msg_personl_information);
        super.onPostCreate(savedInstanceState);
        findViews();
        setupListeners();
    }
}
