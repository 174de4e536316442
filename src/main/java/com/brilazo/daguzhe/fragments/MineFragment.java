/*
 * Shows the user's name and round avatar on the "mine" screen and sends taps on its rows to other
 * screens. onCreate keeps the host activity as context. onViewCreated finds the name and avatar
 * views and then runs initViews, which draws the stored user, tints the icons, attaches one shared
 * click listener and registers userListener with the UserEventDispatcher singleton. onDestroy
 * removes that listener again. The first load and the user-event callbacks both go through
 * showUser and loadHeadImage, so they draw the logged-out and logged-in states the same way.
 */
package com.brilazo.daguzhe.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.ViewUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.activitys.AboutActivity;
import com.brilazo.daguzhe.activitys.CommonActivity;
import com.brilazo.daguzhe.activitys.MessageActivity;
import com.brilazo.daguzhe.activitys.OtherWebActivity;
import com.brilazo.daguzhe.activitys.SettingActivity;
import com.brilazo.daguzhe.activitys.SuggestActivity;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.account.UserInfo2;
import com.brilazo.user.activity.LoginActivity;
import com.brilazo.user.activity.MyInformationActivity;
import com.brilazo.user.alias.UserEventAdapter;
import com.brilazo.user.alias.UserEventDispatcher;
import com.brilazo.user.alias.UserEventListener;

/**
 * 我的页面
 */

public class MineFragment extends Fragment {

    /**
     * Host activity, set in onCreate. The click handler, icon tinting and Glide all read it, so it
     * is null until onCreate has run.
     */
    private Context context;
    private TextView userNameView;
    private ImageView headView;

    public static Fragment newInstance() {
        return new MineFragment();
    }

    /**
     * One listener serves every clickable row and dispatches on the view id. The profile header
     * and browse-history rows check login first and send a logged-out user to LoginActivity. The
     * other rows open their screen directly.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_actionbar:
                    // Logged out goes to login; logged in opens the profile editor.
                    if (!UserInfoHelper.isLoggedIn(context)) {
                        LoginActivity.launch(getActivity());
                    } else {
                        MyInformationActivity.open(context);
                    }
                    break;
                case R.id.lin_msg:
                    MessageActivity.start(context);
                    break;
                case R.id.lin_shopping_cart:
                    // Each web row passes its own number to OtherWebActivity: the cart row 1, the
                    // order row 2 and the favourites row 3. CommonActivity gets 1 from browse
                    // history and 2 from customer service.
                    OtherWebActivity.start(context, 1);
                    break;
                case R.id.lin_taobao_order:
                    OtherWebActivity.start(context, 2);
                    break;
                case R.id.lin_taobao_fav:
                    OtherWebActivity.start(context, 3);
                    break;
                case R.id.lin_browse_his:
                    if (UserInfoHelper.isLoggedIn(context)) {
                        CommonActivity.start(context, 1);
                    } else {
                        LoginActivity.launch(getActivity());
                    }
                    break;
                case R.id.rl_customer_service:
                    CommonActivity.start(context, 2);
                    break;
                case R.id.rl_suggest:
                    SuggestActivity.start(context);
                    break;
                case R.id.rl_setting:
                    SettingActivity.start(context);
                    break;
                case R.id.rl_about:
                    AboutActivity.start(context);
                    break;
            }
        }
    };

    /**
     * showUser writes into userNameView and headView, so onViewCreated must look those up before
     * calling this.
     */
    private void initViews(View rootView) {
        UserInfo2 user = UserInfoHelper.loadUserInfo(context);
        showUser(user);
        // 绑定图标
        int iconSize = AppUtils.spToPx(context, 24f);
        // The message icon is white, while the list icons below share the title colour.
        ViewUtils.setTintedIcon(rootView, R.id.img_msg, R.raw.my_ic_information_24px, Color.WHITE, iconSize);
        // The title colour is resolved once and shared by the four list icons.
        int graphColor = ContextCompat.getColor(context, R.color.color_goods_title);
        ViewUtils.setTintedIcon(rootView, R.id.img_customer_service, R.raw.my_ic_service_24px, graphColor, iconSize);
        ViewUtils.setTintedIcon(rootView, R.id.img_suggest, R.raw.my_ic_opinion_24px, graphColor, iconSize);
        ViewUtils.setTintedIcon(rootView, R.id.img_setting, R.raw.my_ic_setting_24px, graphColor, iconSize);
        ViewUtils.setTintedIcon(rootView, R.id.img_about, R.raw.my_ic_about_24px, graphColor, iconSize);
        // bind listeners
        rootView.findViewById(R.id.rl_suggest).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_setting).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_actionbar).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lin_msg).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_about).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_customer_service).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lin_shopping_cart).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lin_taobao_order).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lin_taobao_fav).setOnClickListener(clickListener);
        rootView.findViewById(R.id.lin_browse_his).setOnClickListener(clickListener);
        // From here on, dispatcher events update the name and avatar through userListener until
        // onDestroy removes it.
        UserEventDispatcher.getInstance().addListener(userListener);

    }

    /**
     * A null user or an empty uid counts as logged out. That case shows the fixed text and passes
     * login=false, so the logged-out head image is used.
     */
    private void showUser(UserInfo2 userInfo) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.uid)) {
            userNameView.setText("未登录");
            loadHeadImage("", false);
        } else {
            // A logged-in user with no avatarUrl still gets the default face, because
            // loadHeadImage falls back on an empty URL.
            loadHeadImage(userInfo.avatarUrl, true);
            userNameView.setText(userInfo.nickname);
        }
    }

    private void loadHeadImage(String avatarUrl, boolean login) {
        Uri uri;
        if (TextUtils.isEmpty(avatarUrl)) {
            String resourceUrl = "res://" + context.getPackageName() + "/" + (login ? R.mipmap.ic_face_default_mine
                    : R.mipmap.unlogin_head);
            uri = Uri.parse(resourceUrl);
        } else {
            uri = Uri.parse(avatarUrl);
        }
        // The image is cropped to a circle. The signature carries UserInfoHelper.getHeadImageTime
        // as its modified time, and Glide's cache key includes the signature. So when that time
        // changes, the same avatar URL is fetched again instead of being served from cache.
        Glide.with(context)
                .load(uri)
                .apply(RequestOptions.placeholderOf(login ? R.mipmap.ic_face_default_mine
                        : R.mipmap.unlogin_head))
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.signatureOf(new MediaStoreSignature("image/jpeg", UserInfoHelper.getHeadImageTime(context), 0)))
                .into(headView);

    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity doubles as the Context for every helper in this class.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userNameView = (TextView) view.findViewById(R.id.tv_user_name);
        // Both views must be found before initViews runs, since showUser writes to them.
        headView = (ImageView) view.findViewById(R.id.img_head);
        initViews(view);
    }

    @Override
    public void onDestroy() {
        // Shuts down the Alibaba trade SDK when this fragment is destroyed.
        AlibcTradeSDK.destory();
        super.onDestroy();
        // Unregisters the listener added in initViews so the dispatcher stops calling into this
        // fragment.
        UserEventDispatcher.getInstance().removeListener(userListener);
    }

    /**
     * Turns account events from the dispatcher into updates of the header views.
     */
    UserEventListener userListener = new UserEventAdapter() {

        @Override
        public void onAvatarChanged(String newAvatar) {
            // A changed avatar is always drawn in the logged-in style; an empty value falls back
            // to the default face.
            loadHeadImage(newAvatar, true);
        }

        @Override
        public void onNicknameChanged(String newNickname) {
            // 设置userName
            if (!TextUtils.isEmpty(newNickname)) {
                userNameView.setText(newNickname);
            }
        }

        @Override
        public void onLogin() {
            // onLogin and onLogout both call showUser with null, so each draws the "未登录" text and
            // the logged-out head. Only onUserInfoChanged draws a real user.
            showUser(null);
        }

        @Override
        public void onLogout() {
            showUser(null);
        }

        @Override
        public void onUserInfoChanged(UserInfo2 info) {
            showUser(info);
        }

        // This screen shows no email, so email changes are ignored.
        @Override
        public void onEmailChanged(String email) {
        }

    };

}
