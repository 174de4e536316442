/*
 * Tests the push integration under Robolectric. It reruns the app's startup, then checks the
 * registration id and the alias bound for the signed-in user. It also hands the push client
 * messages and checks which activity each one opens. Every step that posts work to the main thread
 * is followed by idling the main looper, so the assertions see its effects. The alias is checked
 * before and after the restart, which shows that it comes from onCreate and not from signIn.
 */
package com.brilazo.daguzhe.mipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.daguzhe.MyApplication;
import com.brilazo.daguzhe.activitys.CommonActivity;
import com.brilazo.user.UserInfoHelper;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class PushTest extends AppTestCase {
    /**
     * One shared Application for the whole test; it is cast to MyApplication so onCreate can be
     * run again as if the app had started afresh.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands the push stand-in a notification with this content, as tapped (or only arrived). */
    private void deliver(String content, boolean clicked) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        MiPushClient.deliverMessage(app, message, clicked);
        // deliverMessage's handling is posted to the main thread, so idling here runs it,
        // including any startActivity, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRegistersPushAndTheResultSetsTheSignedInUserAsAlias() throws Exception {
        signIn();
        String uid = UserInfoHelper.getUid(app);
        // Precondition: signing in alone does not bind the alias, so finding it afterwards proves
        // the restart did.
        assertFalse(MiPushClient.getAllAlias(app).contains(uid));

        // the app's next start, with the user signed in
        ((MyApplication) app).onCreate();
        shadowOf(Looper.getMainLooper()).idle();

        // A non-null registration id shows that registration ran during onCreate.
        assertNotNull(MiPushClient.getRegId(app));
        assertTrue(MiPushClient.getAllAlias(app).toString(), MiPushClient.getAllAlias(app).contains(uid));
    }

    @Test
    public void startInAnotherProcessOfTheAppDoesNotRegister() throws Exception {
        signIn();
        // The shadow ActivityManager reports a single process with this pid whose name ends in
        // ":pushservice", so the app sees itself running in that secondary process rather than its
        // main one.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":pushservice", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        ((MyApplication) app).onCreate();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the alias is checked; no alias for the signed-in uid means onCreate skipped push
        // setup in this process.
        assertFalse(MiPushClient.getAllAlias(app).contains(UserInfoHelper.getUid(app)));
    }

    @Test
    public void clickedSystemNotificationOpensTheSystemMessagesAsANewTask() {
        deliver("{\"isSys\":1}", true);

        // peek leaves the intent queued, so startedActivity can still take and build the same
        // activity below.
        Intent started = shadowOf(app).peekNextStartedActivity();
        assertNotNull(started);
        // The launch comes from the Application, not an Activity, so it must carry
        // FLAG_ACTIVITY_NEW_TASK or a real device would refuse it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        CommonActivity page = startedActivity(CommonActivity.class);
        assertTrue(shownTexts(page.getWindow().getDecorView()).contains("系统消息"));
    }

    @Test
    public void clickedOtherNotificationOpensThePersonalMessages_arrivedOneOpensNothing() {
        deliver("{\"isSys\":1}", false);
        // A message that only arrives must start nothing; getNextStartedActivity also removes the
        // head of the queue, which is empty here.
        assertNull(shadowOf(app).getNextStartedActivity());

        deliver("{\"isSys\":0}", true);
        Intent started = shadowOf(app).peekNextStartedActivity();
        // The default of 0 makes a missing extra fail; a clicked message whose isSys is 0 must
        // carry _type 5.
        assertEquals(5, started.getIntExtra("_type", 0));
        CommonActivity page = startedActivity(CommonActivity.class);
        assertTrue(shownTexts(page.getWindow().getDecorView()).contains("个人消息"));
    }
}
