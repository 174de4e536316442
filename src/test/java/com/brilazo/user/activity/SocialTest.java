/*
 * Covers binding and unbinding QQ, WeChat and Weibo under account security, and signing in through
 * each of them. The SDK classes Tencent, WXAPIFactory and SsoHandler take a setNextResult that
 * sets their next answer; otherwise they answer with success. The opener helpers set the shared
 * main field, so tests can read the Mine tab's user name after a sign-in. signIn from AppTestCase
 * signs in user 1001, whose phone masks to 138****8000, and a new account made by a social sign-in
 * gets uid 1002. Outcomes are checked on screen, in UserInfoHelper's saved login and in the
 * server's stored user fields.
 */
package com.brilazo.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.daguzhe.MainActivity;
import com.brilazo.daguzhe.wxapi.WXEntryActivity;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.stubserver.ApiServer;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Account security (bind and unbind) and the QQ, WeChat and Weibo sign-ins, against the SDK and server stand-ins. */
public class SocialTest extends AppTestCase {
    /**
     * Set by openLogin or openAccountSecurity and read afterwards for tv_user_name; it stays null
     * in a test that calls neither.
     */
    private MainActivity main;

    /** The login page, opened from Mine's header while signed out. */
    private LoginActivity openLogin() {
        main = ProfileTest.mineTab();
        // The same header opens the login page when signed out and the profile when signed in, so
        // the caller must be in the right state first.
        main.findViewById(R.id.rl_actionbar).performClick();
        return startedActivity(LoginActivity.class);
    }

    /** Account security, opened from the profile that Mine's header opens. */
    private AccountSafaActivity openAccountSecurity() {
        main = ProfileTest.mineTab();
        main.findViewById(R.id.rl_actionbar).performClick();
        // Account security is only reachable through the profile, so the profile is started and
        // its row tapped.
        startedActivity(MyInformationActivity.class).findViewById(R.id.tv_account_safa).performClick();
        return startedActivity(AccountSafaActivity.class);
    }

    /** WeChat answers the sign-in request in the app's WXEntryActivity, which then asks WeChat's OAuth. */
    private static void answerInWeChat() throws Exception {
        // Idling lets the sign-in tap start WXEntryActivity before startedActivity looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        final WXEntryActivity entry = startedActivity(WXEntryActivity.class);
        // The entry finishes only after it has passed the answer on to WeChat's OAuth step.
        waitUntil("WeChat's OAuth", entry::isFinishing);
    }

    private static String status(AccountSafaActivity safa, int id) {
        return ProfileTest.text(safa, id);
    }

    // ---- account security ----

    @Test
    public void accountSecurityShowsBindStatesAndTheMaskedPhoneAndATapBindsQq() throws Exception {
        signIn();
        final AccountSafaActivity safa = openAccountSecurity();
        assertEquals("138****8000", status(safa, R.id.tv_phone));
        // All three start unbound; isSelected false is the unbound state of the status view, and
        // it turns true once bound.
        for (int id : new int[]{R.id.tv_qq_bind_status, R.id.tv_wechat_bind_status, R.id.tv_sina_bind_status}) {
            assertEquals("未绑定", status(safa, id));
            assertFalse(safa.findViewById(id).isSelected());
        }

        safa.findViewById(R.id.rl_bind_qq).performClick();
        // The status changes only after the server has confirmed the bind, so the wait covers the
        // network round trip.
        waitUntil("the QQ bind", () -> "已绑定".equals(status(safa, R.id.tv_qq_bind_status)));

        assertTrue(safa.findViewById(R.id.tv_qq_bind_status).isSelected());
        assertEquals(safa.getString(R.string.msg_bind_success), ShadowToast.getTextOfLatestToast());
        // The binding is stored on the signed-in user 1001, not on a new account.
        assertNotNull(server.userFields("1001").get("bind_qq"));
    }

    @Test
    public void weChatBoundByATapIsUnboundByALongPress() throws Exception {
        signIn();
        final AccountSafaActivity safa = openAccountSecurity();
        safa.findViewById(R.id.rl_bind_wechat).performClick();
        answerInWeChat();
        waitUntil("the WeChat bind", () -> "已绑定".equals(status(safa, R.id.tv_wechat_bind_status)));
        // The openid stored by the server is the one the WeChat SDK returned, which proves the
        // OAuth answer reached the bind.
        assertEquals("oWx0Test0Openid0001", server.userFields("1001").get("bind_weixin"));

        // the account keeps its phone, so WeChat may go
        safa.findViewById(R.id.rl_bind_wechat).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("解除微信登录绑定", ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
        ((View) dialog.findViewById(R.id.tv_dialog_msg).getParent()).performClick();
        waitUntil("the unbind", () -> "未绑定".equals(status(safa, R.id.tv_wechat_bind_status)));

        // The dialog closes once the unbind has finished.
        assertFalse(dialog.isShowing());
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.userFields("1001").get("bind_weixin"));
    }

    @Test
    public void theOnlyWayIntoAnAccountCannotBeUnbound() throws Exception {
        // an account made by a QQ sign-in has no phone and no other binding
        LoginActivity login = openLogin();
        // With no setNextResult set, the QQ sign-in succeeds and makes an account with only the QQ
        // binding.
        login.findViewById(R.id.rl_login_qq).performClick();
        waitUntil("the QQ sign-in", login::isFinishing);
        AccountSafaActivity safa = openAccountSecurity();
        assertEquals("未绑定", status(safa, R.id.tv_phone));
        assertEquals("已绑定", status(safa, R.id.tv_qq_bind_status));

        // The latest dialog is remembered so the test can show that the long press opened none.
        Dialog before = ShadowDialog.getLatestDialog();
        safa.findViewById(R.id.rl_bind_qq).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The same instance means no new dialog appeared, so the only binding left cannot be
        // removed.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("已绑定", status(safa, R.id.tv_qq_bind_status));
        // The uid is read from the saved login because this account was made in the test.
        assertNotNull(server.userFields(UserInfoHelper.loadUserInfo(safa).uid).get("bind_qq"));
    }

    // ---- sign-in ----

    @Test
    public void qqSignInMakesANewAccountAndSignsItIn() throws Exception {
        final LoginActivity login = openLogin();
        login.findViewById(R.id.rl_login_qq).performClick();
        waitUntil("the QQ sign-in", login::isFinishing);

        // 1002 is the uid the server gives the new account, next to the existing 1001.
        assertEquals("1002", UserInfoHelper.loadUserInfo(login).uid);
        assertTrue(UserInfoHelper.loadUserInfo(login).bindQq);
        // main was set by openLogin, and its header now shows the QQ profile's nickname.
        assertEquals("QQ测试用户", ProfileTest.text(main, R.id.tv_user_name));
        assertEquals("QQ测试用户", server.userFields("1002").get("nickname"));
        assertNotNull(server.userFields("1002").get("bind_qq"));
    }

    @Test
    public void weChatSignInGoesThroughWXEntryActivityAndWeChatsOAuth() throws Exception {
        final LoginActivity login = openLogin();
        login.findViewById(R.id.rl_login_wechat).performClick();
        answerInWeChat();
        waitUntil("the WeChat sign-in", login::isFinishing);

        assertEquals("1002", UserInfoHelper.loadUserInfo(login).uid);
        assertTrue(UserInfoHelper.loadUserInfo(login).bindWeixin);
        assertEquals("微信测试用户", ProfileTest.text(main, R.id.tv_user_name));
        assertEquals("oWx0Test0Openid0001", server.userFields("1002").get("bind_weixin"));
        // Both the openid and the unionid from WeChat are stored on the new account.
        assertEquals("uWx0Test0Unionid0001", server.userFields("1002").get("unionid"));
    }

    @Test
    public void aWeChatProfileWithoutAFieldItReadsEndsTheSignInWithItsMessage() throws Exception {
        // The server is restarted on a copy of its data file with the headimgurl field removed.
        server.shutdown();
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        Path noHead = Files.createTempFile("data", ".json");
        // The replace must match the text exactly, trailing comma and space included; otherwise
        // the copy keeps the field and the sign-in succeeds.
        Files.write(noHead, data.replace("\"headimgurl\": \"http://img.shopdeals.example/avatar/weixin/head.png\", ", "")
                .getBytes(StandardCharsets.UTF_8));
        // The property is set only around start, so later tests start on the default data again.
        System.setProperty("stand-in.data", noHead.toString());
        try {
            server = ApiServer.start();
        } finally {
            // The finally block clears the property and deletes the copy even if start throws.
            System.clearProperty("stand-in.data");
            Files.delete(noHead);
        }
        LoginActivity login = openLogin();
        login.findViewById(R.id.rl_login_wechat).performClick();
        answerInWeChat();
        // Idling lets the failed sign-in post its toast before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfoHelper.isLoggedIn(login));
    }

    @Test
    public void aWeiboBoundInAccountSecuritySignsIntoThatAccount() throws Exception {
        signIn();
        final AccountSafaActivity safa = openAccountSecurity();
        safa.findViewById(R.id.rl_bind_sina).performClick();
        waitUntil("the Weibo bind", () -> "已绑定".equals(status(safa, R.id.tv_sina_bind_status)));

        // Logging out clears the saved login and starts the login screen picked up on the next
        // line.
        UserInfoHelper.logout(safa);
        final LoginActivity login = startedActivity(LoginActivity.class);
        login.findViewById(R.id.rl_login_sina).performClick();
        waitUntil("the Weibo sign-in", login::isFinishing);

        // The Weibo sign-in reaches the existing account 1001 that the bind attached it to,
        // instead of making a new one.
        assertEquals("1001", UserInfoHelper.loadUserInfo(login).uid);
        assertEquals("省钱小达人", ProfileTest.text(main, R.id.tv_user_name));
    }

    @Test
    public void aCancelledOrRefusedSignInLeavesTheUserSignedOut() throws Exception {
        LoginActivity login = openLogin();

        // Each next answer must be set before its click, because the SDK reads it when the sign-in
        // starts.
        Tencent.setNextResult(Tencent.Result.CANCEL);
        login.findViewById(R.id.rl_login_qq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserInfoHelper.isLoggedIn(login));

        WXAPIFactory.setNextResult(WXAPIFactory.Result.DENIED);
        login.findViewById(R.id.rl_login_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // WXEntryActivity closes on the refusal without asking OAuth
        assertTrue(startedActivity(WXEntryActivity.class).isFinishing());
        assertFalse(UserInfoHelper.isLoggedIn(login));

        SsoHandler.setNextResult(SsoHandler.Result.CANCEL);
        login.findViewById(R.id.rl_login_sina).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserInfoHelper.isLoggedIn(login));
        // After three failed sign-ins the login screen stays open and Mine still shows the
        // signed-out name.
        assertFalse(login.isFinishing());
        assertEquals("未登录", ProfileTest.text(main, R.id.tv_user_name));
    }
}
