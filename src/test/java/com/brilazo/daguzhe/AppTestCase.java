package com.brilazo.daguzhe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.stubserver.ApiServer;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.activity.LoginActivity;
import com.brilazo.user.view.MyEditTextView;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the API server stand-in (started and stopped around each
 * test), the way Android joins it: activities are built from the intents the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public abstract class AppTestCase {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        // The app's singletons outlive a test's application; each test starts with fresh ones.
        // (ShareManager is not among them: MyApplication.onCreate, which has already run, inits it.)
        for (String name : new String[]{"com.brilazo.common.http.HttpClient",
                "com.brilazo.daguzhe.database.HistoryStore", "com.brilazo.user.alias.UserEventDispatcher",
                "com.brilazo.database.DatabaseManager"}) {
            // Each named class keeps a static field called instance. Nulling it means no object
            // bound to an earlier test's application or server carries over.
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void stopServer() {
        // Glide keeps its own state between tests, so it is torn down as well.
        Glide.tearDown();
        server.shutdown();
    }

    /** Runs the main looper (its clock included) until the condition holds, waiting for network threads. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The 30 s limit is wall time. Each round advances the looper clock 50 ms and then sleeps
        // 25 ms so background threads can post their results. A task posted 3 s ahead therefore
        // needs 60 rounds, about 4.5 s of real time when nothing else is slow.
        long deadline = System.nanoTime() + 30_000_000_000L; // real time: the machine may be busy
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked after idling, so it sees what this round's tasks did. An
            // exception it throws ends the wait at once.
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Signs in the stand-in's seeded user (13800138000 / abc123) through the login page, as a user does. */
    protected static void signIn() throws Exception {
        // setup() takes the login page to resumed, so its views and click handlers exist.
        ActivityController<LoginActivity> page = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = page.get();
        ((MyEditTextView) login.findViewById(R.id.et_phone)).setText("13800138000");
        ((MyEditTextView) login.findViewById(R.id.et_passwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        waitUntil("the login", login::isFinishing);
        assertTrue(UserInfoHelper.isLoggedIn(login));
        // destroyed once finished, as Android does, so its social sign-in receiver goes with it
        page.pause().stop().destroy();
    }

    /** The activity the app started last, built and shown as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startedActivity(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Failing on a different class as well keeps a test from building the wrong activity from
        // a stray intent.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        // Building from the app's own intent passes its extras and data on, as a real start would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the button and waits for the failure toast: the progress dialog must be gone with it. */
    protected static void tapAndFail(Activity screen, int button, int toast) throws Exception {
        // Resetting first means an earlier toast with the same text cannot end the wait early.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        final String failed = screen.getString(toast);
        waitUntil("the failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The failure toast alone is not enough: the last dialog shown must also be dismissed by
        // then.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The tv_title texts of the rows a list has on screen, top to bottom. */
    protected static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are visited, so rows scrolled off screen are missing. Rows
            // without tv_title, such as a header or footer, are skipped.
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The text of every shown TextView under the view, in layout order. */
    protected static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so nothing under a GONE
        // or INVISIBLE parent is collected, even a child marked VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. TextView subclasses such as Button or EditText count too. Each
        // view is added before its children, which gives depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Takes the server stand-in down: the app's calls fail to connect until a test starts a new one. */
    protected void takeServerDown() throws IOException {
        server.shutdown();
        // Port 0 takes any free port. The try block closes the socket once its port is read, so
        // nothing listens there, and plain HTTP calls routed through this proxy are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }
}
