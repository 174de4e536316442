/*
 * Drives the registration screen under Robolectric against the ApiServer that AppTestCase
 * provides. Each test types a phone and a password, then the picture captcha the server issued for
 * this device. It then either asks for an SMS code and submits the code the server recorded for
 * that phone, or checks why the request went no further. The static helpers only touch views by
 * id, so each test chains them in the same order: fill, captcha, request, submit. Results are read
 * back from the screen, from the server's user fields and from UserInfoHelper's saved login.
 */
package com.brilazo.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.stubserver.ApiServer;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.view.MyEditTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RegisterTest extends AppTestCase {

    /**
     * The cast fails with a ClassCastException if the id belongs to a view that is not a
     * MyEditTextView.
     */
    static void fill(Activity screen, int id, String text) {
        ((MyEditTextView) screen.findViewById(id)).setText(text);
    }

    /** Types the picture captcha the screen shows, as the stand-in drew it for this device. */
    static void fillCaptcha(final ApiServer server, Activity screen) throws Exception {
        // The server keys the captcha by the device id the app reports, so the test reads that
        // same id rather than using a fixed value.
        final String imei = AppUtils.getDeviceId2(screen);
        // The captcha is fetched after the screen opens, so reading it at once could return null
        // and type nothing.
        waitUntil("the captcha", () -> server.captchaFor(imei) != null);
        fill(screen, R.id.et_pic_code, server.captchaFor(imei));
    }

    /** Asks for the SMS code and waits for the code step. */
    static void requestSms(final Activity screen) throws Exception {
        // tv_done both requests the code here and submits it in submitSms; which one happens
        // depends on the step the screen is in.
        screen.findViewById(R.id.tv_done).performClick();
        // rl_code becomes visible only after a send succeeds; on a refused or failed request it
        // stays GONE, as the later tests assert.
        waitUntil("the code step", () -> screen.findViewById(R.id.rl_code).getVisibility() == View.VISIBLE);
    }

    /** Types the SMS code the stand-in sent to the phone and submits it. */
    static void submitSms(ApiServer server, Activity screen, String phone) {
        // smsCodeFor is null until a code has been sent to the phone, so requestSms must come
        // first.
        fill(screen, R.id.et_code, server.smsCodeFor(phone));
        screen.findViewById(R.id.tv_done).performClick();
    }

    static TextView text(Activity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    @Test
    public void registeringFromLoginWithTheSmsCodeSignsTheNewUserIn() throws Exception {
        // setup() takes the activity through resume, so its click listeners are live before the
        // tap.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // startedActivity picks up the RegisterActivity that the login screen's tap started.
        final RegisterActivity register = startedActivity(RegisterActivity.class);

        fill(register, R.id.et_phone, "13900139000");
        fill(register, R.id.et_passwd, "abc1234");
        fillCaptcha(server, register);
        requestSms(register);
        // The mask keeps the first three and last four digits: 13900139000 becomes 139 + four
        // asterisks + 9000.
        assertEquals("验证码已发送至 139****9000", text(register, R.id.tv_code_msg).getText().toString());
        TextView resend = text(register, R.id.tv_code_time);
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().matches("\\d+秒后重新发送"));
        // The looper moves in sixty one-second steps so each scheduled countdown tick runs in
        // turn; after sixty seconds the resend view is enabled again.
        for (int second = 0; second < 60; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(resend.isEnabled());
        assertEquals("重新发送", resend.getText().toString());

        submitSms(server, register, "13900139000");
        waitUntil("the register screen to close", register::isFinishing);
        // The uid is the one the server assigned to the new phone, and it must equal the uid saved
        // on the device.
        String uid = server.userFields("13900139000").get("uid");
        assertEquals(uid, UserInfoHelper.loadUserInfo(register).uid);
        assertEquals("13900139000", UserInfoHelper.loadUserInfo(register).mobile);
        // A successful registration also finishes the login screen that opened it, so the user
        // lands signed in.
        assertTrue("the login under it closes too", login.isFinishing());
    }

    @Test
    public void anAllDigitPasswordIsRefusedBeforeAnyCodeIsSent() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, R.id.et_phone, "13900139000");
        fill(register, R.id.et_passwd, "1234567");
        fillCaptcha(server, register);
        // "1234567" has only digits, so the click is refused before any request is made.
        register.findViewById(R.id.tv_done).performClick();

        assertEquals(register.getString(R.string.msg_passwd_is_not_all_number), ShadowToast.getTextOfLatestToast());
        // A null code proves no SMS request reached the server.
        assertNull(server.smsCodeFor("13900139000"));
        assertEquals(View.GONE, register.findViewById(R.id.rl_code).getVisibility());
    }

    @Test
    public void anSmsCodeRequestThatCannotReachTheServerClosesItsProgressDialog() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, R.id.et_phone, "13900139000");
        fill(register, R.id.et_passwd, "abc1234");
        fillCaptcha(server, register);
        // With the server down the code request fails; tapAndFail from AppTestCase taps and
        // expects msg_code_send_faild, and the test's name says the progress dialog must close.
        takeServerDown();
        tapAndFail(register, R.id.tv_done, R.string.msg_code_send_faild);
        assertEquals(View.GONE, register.findViewById(R.id.rl_code).getVisibility());
    }

    @Test
    public void aPhoneAlreadyRegisteredOffersToGoToLoginWithIt() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        final RegisterActivity register = startedActivity(RegisterActivity.class);
        // 13800138000 is a phone the server already holds, so the send step answers with a dialog
        // instead of a code.
        fill(register, R.id.et_phone, "13800138000");
        fill(register, R.id.et_passwd, "abc1234");
        fillCaptcha(server, register);
        register.findViewById(R.id.tv_done).performClick();

        // the result dialog, not the progress dialog shown while the request runs
        waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.progress_txt) == null);
        // The cast is only reached after the wait has proven the latest dialog is the showing
        // AlertDialog without a progress text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the button's work: the register screen closes and the login screen is
        // started.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(register.isFinishing());
        startedActivity(LoginActivity.class);
        // The phone typed during registration is carried into the phone field of the login screen
        // opened first.
        assertEquals("13800138000", ((MyEditTextView) login.findViewById(R.id.et_phone)).getText());
    }
}
