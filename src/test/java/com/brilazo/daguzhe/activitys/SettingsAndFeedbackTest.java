/*
 * Tests the feedback, settings and about screens, each opened by tapping its row on the Mine tab
 * and reading back the activity that tap started. Input goes through type, which sets the inner
 * edit_input of the app's custom boxes. Dialogs are answered by confirm, which taps the latest
 * AlertDialog's positive button and then idles the main looper so the confirmed action has run
 * before the test asserts. Results are checked in what the stub server received, in toasts, in
 * view visibility, and in state that survives closing and reopening a screen.
 */
package com.brilazo.daguzhe.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.brilazo.common.http.HttpClient;
import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.fragments.MineTabTest;
import com.brilazo.user.UserInfoHelper;
import com.pridelin.update.UpdateVersionService;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;

/** Feedback, settings and about, each opened from its row on the Mine tab. */
public class SettingsAndFeedbackTest extends AppTestCase {

    static <T extends Activity> T openFromMine(int row, Class<T> screen) {
        // The row's click must start exactly that activity class, or startedActivity cannot return
        // it.
        MineTabTest.mineTab().findViewById(row).performClick();
        return startedActivity(screen);
    }

    /** Types into one of the app's edit boxes (MyEditTextView / MyEditTextCoutView) as a user does. */
    static void type(Activity activity, int box, String text) {
        ((EditText) activity.findViewById(box).findViewById(R.id.edit_input)).setText(text);
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ---- one test a job ----

    @Test
    public void feedbackSendsTextContactAndDeviceThenThanksAndCloses() throws Exception {
        SuggestActivity feedback = openFromMine(R.id.rl_suggest, SuggestActivity.class);
        View send = feedback.findViewById(R.id.lin_save);
        // Send stays disabled until the feedback text is long enough.
        assertFalse(send.isEnabled());

        type(feedback, R.id.et_suggest, "搜索结果希望能按券后价排序");
        type(feedback, R.id.et_email, "me@example.com");
        assertTrue(send.isEnabled());
        send.performClick();
        // The screen finishes only after a successful send, so waiting on isFinishing also waits
        // for the server reply.
        waitUntil("the feedback to be sent", feedback::isFinishing);

        assertEquals("发送成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The first recorded submission holds the text, the contact, the device model, the system
        // release, the app version and the fixed device name "Android".
        Map<String, String> sent = server.feedback().get(0);
        assertEquals("搜索结果希望能按券后价排序", sent.get("content"));
        assertEquals("me@example.com", sent.get("contact"));
        assertEquals(Build.MODEL, sent.get("model"));
        assertEquals(Build.VERSION.RELEASE, sent.get("system"));
        assertEquals("1.0.0", sent.get("version"));
        assertEquals("Android", sent.get("device"));
    }

    @Test
    public void settingsShowPushStateCacheSizeAndVersion() throws Exception {
        SettingActivity settings = openFromMine(R.id.rl_setting, SettingActivity.class);
        // The size is worked out in the background, so the test polls until it reads as digits
        // followed by KB, MB or GB.
        waitUntil("the cache size", () -> text(settings, R.id.tv_cache_size).matches("[0-9.]+[KMG]B"));

        // Push is on by default, and the second logout row is hidden while that login is not
        // signed in.
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switch_notify)).isChecked());
        assertEquals("1.0.0", text(settings, R.id.tv_app_version));
        assertEquals(View.GONE, settings.findViewById(R.id.tv_logout_taobao).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndTheBuildTimeFromTheManifest() {
        AboutActivity about = openFromMine(R.id.rl_about, AboutActivity.class);
        assertEquals("当前版本 V1.0.0 Build170901", text(about, R.id.tv_app_version));

        // another build writes another time into the meta-data
        Context app = RuntimeEnvironment.getApplication();
        // Rewrites BUILD_TIME in the package's manifest meta-data; the about screen reads it again
        // each time it opens, so the new screen shows the new value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BUILD_TIME", "Build180315");
        AboutActivity rebuilt = openFromMine(R.id.rl_about, AboutActivity.class);
        assertEquals("当前版本 V1.0.0 Build180315", text(rebuilt, R.id.tv_app_version));
    }

    // ---- feedback rules ----

    @Test
    public void sendIsEnabledFromEightGb2312Units() {
        SuggestActivity feedback = openFromMine(R.id.rl_suggest, SuggestActivity.class);
        View send = feedback.findViewById(R.id.lin_save);

        // Seven ASCII letters count as seven units, one short of the eight needed.
        type(feedback, R.id.et_suggest, "abcdefg");
        assertFalse(send.isEnabled());
        type(feedback, R.id.et_suggest, "好用好用"); // four characters, two units each
        assertTrue(send.isEnabled());
        // Untrimmed, this text would be 9 units; with the spaces left out, the three characters
        // give 6, so send turns off again.
        type(feedback, R.id.et_suggest, "  好用好 ");
        assertFalse(send.isEnabled());
    }

    @Test
    public void anUnsentDraftIsShownAgainAfterLeaving() {
        SuggestActivity feedback = openFromMine(R.id.rl_suggest, SuggestActivity.class);
        type(feedback, R.id.et_suggest, "首页加载有点慢");
        // Leaving through the back row without sending closes the screen and keeps the draft.
        feedback.findViewById(R.id.lin_back).performClick();
        assertTrue(feedback.isFinishing());

        SuggestActivity again = openFromMine(R.id.rl_suggest, SuggestActivity.class);
        assertEquals("首页加载有点慢", ((EditText) again.findViewById(R.id.et_suggest).findViewById(R.id.edit_input)).getText().toString());
        // The restored draft also re-enables send, so the length check runs on restored text too.
        assertTrue(again.findViewById(R.id.lin_save).isEnabled());
    }

    @Test
    public void aFailedSendToastsAndKeepsTheScreenAndDraft() throws Exception {
        SuggestActivity feedback = openFromMine(R.id.rl_suggest, SuggestActivity.class);
        type(feedback, R.id.et_suggest, "优惠券领取失败");

        ConnectivityManager connectivity = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, sending fails at once with a toast, before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        feedback.findViewById(R.id.lin_save).performClick();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back but the server down, the request itself fails, and the failure
        // toast comes asynchronously.
        takeServerDown();
        feedback.findViewById(R.id.lin_save).performClick();
        waitUntil("the failure", () -> "发送失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(feedback.isFinishing());
        // A failed send leaves the screen open, records nothing on the server and keeps the draft
        // for the next visit.
        assertTrue(server.feedback().isEmpty());
        SuggestActivity again = openFromMine(R.id.rl_suggest, SuggestActivity.class);
        assertEquals("优惠券领取失败", ((EditText) again.findViewById(R.id.et_suggest).findViewById(R.id.edit_input)).getText().toString());
    }

    // ---- settings rules ----

    @Test
    public void thePushSwitchPausesAndResumesPushAndIsRemembered() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = openFromMine(R.id.rl_setting, SettingActivity.class);
        // Tapping the row, not the switch itself, toggles push off and stops message delivery.
        settings.findViewById(R.id.rl_notify_msg).performClick();
        assertFalse(((SwitchCompat) settings.findViewById(R.id.switch_notify)).isChecked());
        assertFalse(delivered(app));

        // The off state is still there after the screen is reopened, and a second tap turns
        // delivery back on.
        SettingActivity again = openFromMine(R.id.rl_setting, SettingActivity.class);
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_notify)).isChecked());
        again.findViewById(R.id.rl_notify_msg).performClick();
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_notify)).isChecked());
        assertTrue(delivered(app));
    }

    /** Whether the push stand-in hands a pushed message on to the app (it drops them while paused). */
    static boolean delivered(Application app) {
        // Delivery is detected as a rise in the app's broadcast count after one message is handed
        // to the push client.
        int before = shadowOf(app).getBroadcastIntents().size();
        MiPushClient.deliverMessage(app, new MiPushMessage(), false);
        return shadowOf(app).getBroadcastIntents().size() > before;
    }

    @Test
    public void theImageCacheIsMeasuredAndClearedAfterConfirming() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        File picture = new File(cache, "picture.0");
        try (RandomAccessFile file = new RandomAccessFile(picture, "rw")) {
            // setLength gives the file a 3MB length without writing its bytes, which is enough for
            // the size shown to reach 3MB.
            file.setLength(3 * 1024 * 1024);
        }
        SettingActivity settings = openFromMine(R.id.rl_setting, SettingActivity.class);
        waitUntil("the cache size", () -> text(settings, R.id.tv_cache_size).endsWith("MB"));
        // The shown text is the failure message, so a wrong unit or value is visible in the
        // report.
        assertTrue(text(settings, R.id.tv_cache_size), Double.parseDouble(text(settings, R.id.tv_cache_size).replace("MB", "")) >= 3);

        settings.findViewById(R.id.rl_clear_cache).performClick();
        confirm();
        // After confirming, the size reads 0KB and the file itself is deleted.
        waitUntil("the cache to be cleared", () -> "0KB".equals(text(settings, R.id.tv_cache_size)));
        assertFalse(picture.exists());
    }

    @Test
    public void checkUpdateStartsTheUpdateCheck() {
        SettingActivity settings = openFromMine(R.id.rl_setting, SettingActivity.class);
        // Clearing earlier services means the next started service is the one the tap started.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        settings.findViewById(R.id.rl_checkt_update).performClick();

        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateVersionService.class.getName(), check.getComponent().getClassName());
        // The update check is started with _type 2; the default of 0 makes a missing extra fail
        // the check.
        assertEquals(2, check.getIntExtra("_type", 0));
    }

    @Test
    public void logoutAfterConfirmingSignsOutAndClearsTheCookies() throws Exception {
        signIn();
        View mine = MineTabTest.mineTab();
        mine.findViewById(R.id.rl_setting).performClick();
        SettingActivity settings = startedActivity(SettingActivity.class);
        // Signing in leaves cookies for the API's cookie URL, and logout must remove them.
        assertFalse(HttpClient.getInstance(settings).loadCookies(ApiService.cookieUrl).isEmpty());

        settings.findViewById(R.id.tv_logout).performClick();
        confirm();

        assertTrue(settings.isFinishing());
        assertFalse(UserInfoHelper.isLoggedIn(settings));
        assertTrue(HttpClient.getInstance(settings).loadCookies(ApiService.cookieUrl).isEmpty());
        // The Mine tab updates at once to the signed-out name.
        assertEquals("未登录", ((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void logoutWhenSignedOutOnlyCloses() {
        SettingActivity settings = openFromMine(R.id.rl_setting, SettingActivity.class);
        settings.findViewById(R.id.tv_logout).performClick();
        assertTrue(settings.isFinishing());
        // Signed out, logout only closes the screen and shows no confirmation dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void taobaoLogoutShowsWhileSignedInToTaobaoAndSignsOutAfterConfirming() {
        AlibcLogin.signInForTest();
        SettingActivity settings = openFromMine(R.id.rl_setting, SettingActivity.class);
        View taobao = settings.findViewById(R.id.tv_logout_taobao);
        assertEquals(View.VISIBLE, taobao.getVisibility());

        taobao.performClick();
        confirm();
        assertFalse(AlibcLogin.getInstance().isLogin());
        // Confirming signs out of that login and hides its logout row again.
        assertEquals(View.GONE, taobao.getVisibility());
    }
}
