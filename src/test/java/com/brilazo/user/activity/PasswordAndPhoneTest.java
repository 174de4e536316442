/*
 * Covers the screens that change credentials: finding a password from login, changing it from
 * account security, binding a phone to an account that has none, and changing a bound phone, plus
 * the failures when input is bad or the server is unreachable. The tests borrow RegisterTest's
 * static helpers and call them in one fixed order: fill types into a field by id, fillCaptcha
 * handles the picture code, requestSms asks for the SMS code, and submitSms submits the code the
 * server issued for that phone. Results are checked on both sides: server.userFields and
 * smsCodeFor for the server record, and UserInfoHelper plus the still-open screens for the app.
 */
package com.brilazo.user.activity;

import static com.brilazo.user.activity.RegisterTest.fill;
import static com.brilazo.user.activity.RegisterTest.fillCaptcha;
import static com.brilazo.user.activity.RegisterTest.requestSms;
import static com.brilazo.user.activity.RegisterTest.submitSms;
import static com.brilazo.user.activity.RegisterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PasswordAndPhoneTest extends AppTestCase {

    @Test
    public void findingThePasswordFromLoginSignsInWithTheNewOne() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_passwd).performClick();
        // One FindPasswdActivity serves two paths, and its title tells them apart: this title when
        // opened from login, a different one when opened from account security.
        final FindPasswdActivity find = startedActivity(FindPasswdActivity.class);
        assertEquals("找回密码", text(find, R.id.tv_title).getText().toString());

        fill(find, R.id.et_phone, "13800138000");
        fill(find, R.id.et_passwd, "newpass1");
        fillCaptcha(server, find);
        requestSms(find);
        submitSms(server, find, "13800138000");

        waitUntil("the screen to close", find::isFinishing);
        // The new password lands in the server's record for that phone, and the signed-in user
        // stored locally is the seeded uid.
        assertEquals("newpass1", server.userFields("13800138000").get("password"));
        assertEquals("1001", UserInfoHelper.loadUserInfo(find).uid);
        // Finishing the finder also finishes the login screen that started it.
        assertTrue("the login under it closes too", login.isFinishing());
    }

    @Test
    public void changingThePasswordFromAccountSecurityRefusesAShortOne() throws Exception {
        signIn();
        AccountSafaActivity account = Robolectric.buildActivity(AccountSafaActivity.class).setup().get();
        account.findViewById(R.id.tv_motify_password).performClick();
        FindPasswdActivity change = startedActivity(FindPasswdActivity.class);
        assertEquals("修改密码", text(change, R.id.tv_title).getText().toString());

        fill(change, R.id.et_phone, "13800138000");
        fill(change, R.id.et_passwd, "ab12");
        fillCaptcha(server, change);
        // Done is tapped without requesting a code, so the length check runs first; the
        // four-character "ab12" is refused and the server holds no SMS code for the phone.
        change.findViewById(R.id.tv_done).performClick();

        assertEquals(change.getString(R.string.msg_passwd_length_less), ShadowToast.getTextOfLatestToast());
        assertNull(server.smsCodeFor("13800138000"));
    }

    @Test
    public void bindingAPhoneToAnAccountWithoutOneShowsItMaskedInAccountSecurity() throws Exception {
        // a QQ sign-in makes an account that has no phone
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A QQ sign-in needs no typed fields; the wait covers its server round trip.
        login.findViewById(R.id.rl_login_qq).performClick();
        waitUntil("the QQ login", login::isFinishing);
        AccountSafaActivity account = Robolectric.buildActivity(AccountSafaActivity.class).setup().get();
        // An account with no phone shows the msg_un_bind text instead of a number.
        assertEquals(account.getString(R.string.msg_un_bind), text(account, R.id.tv_phone).getText().toString());

        account.findViewById(R.id.rl_motify_phone).performClick();
        // The rl_motify_phone row opens RegisterActivity in bind mode when the account has no
        // phone, but MotifyPhoneActivity when it has one, as in the next test.
        final RegisterActivity bind = startedActivity(RegisterActivity.class);
        assertEquals("绑定手机", text(bind, R.id.tv_title).getText().toString());
        fill(bind, R.id.et_phone, "13700137000");
        fill(bind, R.id.et_passwd, "abc1234");
        fillCaptcha(server, bind);
        requestSms(bind);
        submitSms(server, bind, "13700137000");

        waitUntil("the bind screen to close", bind::isFinishing);
        String uid = UserInfoHelper.loadUserInfo(bind).uid;
        // The server record for the new phone carries the uid already stored locally, so the bind
        // attached the phone to the QQ account rather than making a new one.
        assertEquals(uid, server.userFields("13700137000").get("uid"));
        assertEquals("13700137000", UserInfoHelper.loadUserInfo(bind).mobile);
        // The still-open account screen updates in place and masks the middle four digits:
        // 13700137000 becomes 137****7000.
        assertEquals("137****7000", text(account, R.id.tv_phone).getText().toString());
    }

    @Test
    public void changingThePhoneStoresTheNewOneAndAccountSecurityShowsItMasked() throws Exception {
        signIn();
        AccountSafaActivity account = Robolectric.buildActivity(AccountSafaActivity.class).setup().get();
        assertEquals("138****8000", text(account, R.id.tv_phone).getText().toString());
        account.findViewById(R.id.rl_motify_phone).performClick();
        final MotifyPhoneActivity motify = startedActivity(MotifyPhoneActivity.class);
        // et_phone is a compound view; the actual EditText is its edit_input child, whose hint
        // asks for the new phone.
        EditText phoneInput = (EditText) motify.findViewById(R.id.et_phone).findViewById(R.id.edit_input);
        assertEquals(motify.getString(R.string.msg_new_phone), phoneInput.getHint().toString());

        fill(motify, R.id.et_phone, "13600136000");
        fillCaptcha(server, motify);
        requestSms(motify);
        submitSms(server, motify, "13600136000");

        waitUntil("the screen to close", motify::isFinishing);
        // The seeded uid 1001 now sits under the new number on the server.
        assertEquals("1001", server.userFields("13600136000").get("uid"));
        assertEquals("13600136000", UserInfoHelper.loadUserInfo(motify).mobile);
        assertEquals("136****6000", text(account, R.id.tv_phone).getText().toString());
    }

    @Test
    public void aMalformedNewPhoneIsRefusedBeforeAnyCodeIsSent() throws Exception {
        signIn();
        MotifyPhoneActivity motify = Robolectric.buildActivity(MotifyPhoneActivity.class,
                new Intent().putExtra("_type", 2)).setup().get();
        // This ten-digit number starting with 2 is refused locally; the code row staying GONE
        // shows no SMS step was reached.
        fill(motify, R.id.et_phone, "2360013600");
        fillCaptcha(server, motify);
        motify.findViewById(R.id.tv_done).performClick();

        assertEquals(motify.getString(R.string.msg_error_phone), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, motify.findViewById(R.id.rl_code).getVisibility());
        assertFalse(motify.isFinishing());
    }

    @Test
    public void codeRequestsAndAPhoneChangeThatCannotReachTheServerCloseTheirProgressDialogs() throws Exception {
        signIn();
        MotifyPhoneActivity change = Robolectric.buildActivity(MotifyPhoneActivity.class,
                new Intent().putExtra("_type", 2)).setup().get();
        fill(change, R.id.et_phone, "13600136000");
        fillCaptcha(server, change);
        // Only change requests its code before the outage, so a code exists for it and its later
        // tap reaches the submit step instead of the code request.
        requestSms(change);
        MotifyPhoneActivity other = Robolectric.buildActivity(MotifyPhoneActivity.class,
                new Intent().putExtra("_type", 2)).setup().get();
        fill(other, R.id.et_phone, "13700137000");
        // other and find get a typed picture code without fillCaptcha, so their taps below go
        // straight to a code request.
        fill(other, R.id.et_pic_code, "1234");
        FindPasswdActivity find = Robolectric.buildActivity(FindPasswdActivity.class).setup().get();
        fill(find, R.id.et_phone, "13800138000");
        fill(find, R.id.et_passwd, "newpass1");
        fill(find, R.id.et_pic_code, "1234");
        takeServerDown();

        // tapAndFail, inherited from AppTestCase, taps the view and is given the message the
        // failure should show; code requests fail with msg_code_send_faild.
        tapAndFail(find, R.id.tv_done, R.string.msg_code_send_faild);
        tapAndFail(other, R.id.tv_done, R.string.msg_code_send_faild);
        // Typing the code issued before the outage leaves the server call as the only step that
        // can fail, which gives msg_motify_faild.
        fill(change, R.id.et_code, server.smsCodeFor("13600136000"));
        tapAndFail(change, R.id.tv_done, R.string.msg_motify_faild);
        assertFalse(change.isFinishing());
    }
}
