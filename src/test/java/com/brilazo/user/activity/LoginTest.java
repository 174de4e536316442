/*
 * Drives the login screen under Robolectric: opening it from Mine's header, typing into its phone
 * and password fields, tapping the login button, then checking what UserInfoHelper stored and what
 * the screens show. The static type helper puts both fields into a chosen state in one call. Tests
 * whose result arrives from the server poll with the inherited waitUntil before asserting. The
 * assertions rely on the account that signIn and the server provide, with uid 1001 and phone
 * 13800138000.
 */
package com.brilazo.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.daguzhe.MainActivity;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.account.UserInfo2;
import com.brilazo.user.view.MyEditTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

    /**
     * Writes both fields by id. Blank or malformed values are passed on purpose so that the
     * button's enabled state and each validation toast can be reached.
     */
    static void type(LoginActivity login, String phone, String passwd) {
        ((MyEditTextView) login.findViewById(R.id.et_phone)).setText(phone);
        ((MyEditTextView) login.findViewById(R.id.et_passwd)).setText(passwd);
    }

    @Test
    public void signingInFromMineStoresTheUserAndShowsTheName() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.design_navigation_view)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_actionbar).performClick();
        final LoginActivity login = startedActivity(LoginActivity.class);

        type(login, "13800138000", "abc123");
        login.findViewById(R.id.tv_login).performClick();

        // Login finishes only after a server round trip, so the test polls for the activity to
        // finish instead of asserting at once.
        waitUntil("the login to close", login::isFinishing);
        assertEquals("1001", UserInfoHelper.loadUserInfo(login).uid);
        assertEquals("13800138000", UserInfoHelper.loadUserInfo(login).mobile);
        // MainActivity was never rebuilt, so the name on Mine's header shows it refreshes from the
        // stored user when the login closes.
        assertEquals("省钱小达人", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void theButtonWantsBothFieldsAndTheChecksRunInOrderWithTheirMessages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.tv_login);
        // A password of two spaces counts as empty, so the button stays disabled.
        type(login, "13800138000", "  ");
        assertFalse(button.isEnabled());
        // Any non-empty pair enables the button; the phone's form is checked only on the tap, so
        // the five-digit 12345 gives the error-phone toast.
        type(login, "12345", "abc123");
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals(login.getString(R.string.msg_error_phone), ShadowToast.getTextOfLatestToast());

        // behind the disabled button the checks still go phone first, then its form, then the password
        type(login, "", "");
        // View.performClick runs the click listener even on a disabled view, which is how these
        // checks behind the disabled button are reached.
        button.performClick();
        assertEquals(login.getString(R.string.msg_empty_phone), ShadowToast.getTextOfLatestToast());
        type(login, "12345", "");
        button.performClick();
        assertEquals(login.getString(R.string.msg_error_phone), ShadowToast.getTextOfLatestToast());
        type(login, "13800138000", "");
        button.performClick();
        assertEquals(login.getString(R.string.msg_empty_passwd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndKeepsTheScreen() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "13800138000", "abc124");
        login.findViewById(R.id.tv_login).performClick();

        // A refused login never finishes the screen, so the wait is for the first toast instead.
        waitUntil("the server's answer", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(UserInfoHelper.isLoggedIn(login));
    }

    @Test
    public void signingInAfterThePaymentAccountWasUnboundNoLongerReportsItBound() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserInfo2 before = new UserInfo2();
        before.uid = "1001";
        before.alipay.account = "13800138000@alipay.example";
        UserInfoHelper.saveUserInfo(app, before);
        // Only the account was set, yet bindAlipay reads true, so the flag is derived from the
        // account on save or load.
        assertTrue(UserInfoHelper.loadUserInfo(app).bindAlipay);

        signIn(); // the server's profile has no account any more
        // The profile that sign-in stores replaces the local one: the account becomes an empty
        // string rather than null, and the derived flag follows it to false.
        assertFalse(UserInfoHelper.loadUserInfo(app).bindAlipay);
        assertEquals("", UserInfoHelper.loadUserInfo(app).alipay.account);
    }
}
