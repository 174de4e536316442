/*
 * Tests the three ways a session ends and what each one clears or keeps: the settings logout
 * button, a server reply that drops the session, and logoutSilently. Each test signs in, then acts
 * through real activities. It checks the stored login state and the cookies, both in memory and in
 * the "CookiePrefsFile" preferences. It also checks the queued view history, the notify setting
 * and the phone prefilled in the next LoginActivity. The last test shows that search history
 * survives a logout and the same account signing back in, and is cleared only when another account
 * signs in.
 */
package com.brilazo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.common.http.HttpClient;
import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.daguzhe.MainActivity;
import com.brilazo.daguzhe.activitys.SettingActivity;
import com.brilazo.daguzhe.database.HistoryStore;
import com.brilazo.daguzhe.storage.PrefsHelper;
import com.brilazo.stubserver.ApiServer;
import com.brilazo.user.activity.LoginActivity;
import com.brilazo.user.activity.MotifyNickNameActivity;
import com.brilazo.user.view.MyEditTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class LogoutTest extends AppTestCase {
    /**
     * Base address used only to look up the cookies HttpClient holds for it.
     */
    private static final String API = "http://api.shopdeals.example/";

    /**
     * True only when both the client's in-memory cookies for API and the persisted cookie
     * preferences are empty; a logout that clears only one of them fails.
     */
    private static boolean noCookies(Context context) throws Exception {
        return HttpClient.getInstance(context).loadCookies(API).isEmpty()
                && context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE).getAll().isEmpty();
    }

    private static String shownPhone(LoginActivity login) {
        // MyEditTextView's own getText already returns the text as a String.
        return ((MyEditTextView) login.findViewById(R.id.et_phone)).getText();
    }

    @Test
    public void loggingOutFromSettingsDropsTheUserAndCookiesAndKeepsThePhoneForTheNextLogin() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Precondition: signIn leaves session cookies, so the later empty check is meaningful.
        assertFalse(noCookies(app));
        // views waiting to be uploaded under this user
        PrefsHelper.saveHistory(app, "612345678901;");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.design_navigation_view)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = (TextView) main.findViewById(R.id.tv_user_name);
        assertEquals("省钱小达人", name.getText().toString());

        main.findViewById(R.id.rl_setting).performClick();
        SettingActivity settings = startedActivity(SettingActivity.class);
        // Turning notifications off before logging out lets the later check prove that logout
        // turns them back on.
        settings.findViewById(R.id.rl_notify_msg).performClick();
        assertFalse(PrefsHelper.isNotifyEnabled(app));
        settings.findViewById(R.id.tv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the logout's posted work, which also updates the name in the already-open
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.isFinishing());
        assertFalse(UserInfoHelper.isLoggedIn(app));
        assertTrue(noCookies(app));
        assertTrue(PrefsHelper.getHistory(app).isEmpty());
        assertTrue(PrefsHelper.isNotifyEnabled(app));
        assertEquals("未登录", name.getText().toString());
        // With no user, tapping the header opens LoginActivity, whose phone field must hold the
        // last phone.
        main.findViewById(R.id.rl_actionbar).performClick();
        assertEquals("13800138000", shownPhone(startedActivity(LoginActivity.class)));
    }

    @Test
    public void aCallAnswering10001LogsOutAndOpensLoginWithTheLastPhone() throws Exception {
        signIn();
        // the stand-in starts afresh, so it no longer knows the session the app's cookie names
        server.shutdown();
        server = ApiServer.start();
        final MotifyNickNameActivity nickname = Robolectric.buildActivity(MotifyNickNameActivity.class).setup().get();
        ((MyEditTextView) nickname.findViewById(R.id.et_name)).setText("新名字");
        // Saving calls the server with the session cookie that the new server does not know, and
        // its answer triggers the logout.
        nickname.findViewById(R.id.tv_save).performClick();

        // The reply arrives asynchronously, so the test polls until the logout finishes the
        // screen.
        waitUntil("the logout", nickname::isFinishing);
        assertEquals(nickname.getString(R.string.msg_login_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfoHelper.isLoggedIn(nickname));
        assertTrue(noCookies(nickname));
        assertEquals("13800138000", shownPhone(startedActivity(LoginActivity.class)));
    }

    @Test
    public void afterALogoutOnlyAnotherAccountSigningInClearsTheSearchHistory() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        HistoryStore.getInstance(app).addHistory("连衣裙");
        // logoutSilently is the logout without UI; signing back in with the same account must keep
        // the search history.
        UserInfoHelper.logoutSilently(app);
        signIn();
        assertEquals(Arrays.asList("连衣裙"), HistoryStore.getInstance(app).getHistory());

        UserInfoHelper.logoutSilently(app);
        // a QQ sign-in is another account
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.rl_login_qq).performClick();
        // The other account's sign-in completes asynchronously; LoginActivity finishes once it
        // does, and only then is the history expected to be empty.
        waitUntil("the QQ login", login::isFinishing);
        assertTrue(HistoryStore.getInstance(app).getHistory().isEmpty());
    }
}
