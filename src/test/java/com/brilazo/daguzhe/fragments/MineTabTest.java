/*
 * Exercises the Mine tab of MainActivity and the screens it opens: login and profile from the
 * header, system and personal messages with paging and session loss, help, the browse history with
 * its date headers and deletions, and three outside web pages. mineTab opens the tab and clears
 * the queue of started activities, so the next activity startedActivity sees is the one the test's
 * click starts. The browse history tests rely on the server's seeded history for USER, which
 * HISTORY and HISTORY_HOURS_AGO mirror. After deleting, they check both the list and the ids the
 * server has stored.
 */
package com.brilazo.daguzhe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.daguzhe.MainActivity;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.activitys.CommonActivity;
import com.brilazo.daguzhe.activitys.MessageActivity;
import com.brilazo.daguzhe.activitys.OtherWebActivity;
import com.brilazo.daguzhe.activitys.WebActivity;
import com.brilazo.daguzhe.adapter.LoadMoreAdapter;
import com.brilazo.stubserver.ApiServer;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.activity.LoginActivity;
import com.brilazo.user.activity.MyInformationActivity;
import com.brilazo.user.view.MyEditTextView;
import com.brilazo.view.ErrorView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** The Mine tab's header, messages, help, browse history and Taobao pages, reached from MainActivity. */
public class MineTabTest extends AppTestCase {
    /**
     * Typed into the login's phone field and used as the key for the server's user fields and
     * history.
     */
    private static final String USER = "13800138000";
    /** The seeded browse history, newest first, and how many hours ago each was opened. */
    private static final List<String> HISTORY = Arrays.asList("蓝牙耳机真无线降噪", "清洁泥膜涂抹式",
            "碎花雪纺连衣裙女夏季新款", "真空压缩袋8件套", "每日坚果混合装30包");
    /**
     * Paired with HISTORY by index, so the fifth goods was opened 75 hours ago.
     */
    private static final int[] HISTORY_HOURS_AGO = {1, 2, 26, 28, 75};

    /** MainActivity opened on its Mine tab (tab 4), as a user does; returns the tab's view. */
    public static View mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.design_navigation_view)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the activities started while the app was opening, so startedActivity afterwards
        // returns the one the test's own click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MINE).getView();
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.listview);
    }

    /** How many rows the list's adapter holds. */
    static int count(RecyclerView list) {
        // A missing adapter or item list counts as 0 rows, so waitUntil can poll before the first
        // load without a NullPointerException.
        List<?> items = list.getAdapter() == null ? null : ((LoadMoreAdapter<?>) list.getAdapter()).getItems();
        return items == null ? 0 : items.size();
    }

    /** The list row (or, outside lists, the view) that shows this text. */
    static View withText(View root, String text) {
        // Searches depth first in child order; the first TextView whose whole text equals the
        // given one wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    // Inside a RecyclerView, the row (its direct child) is returned instead of the
                    // nested TextView, so a click goes to the row; elsewhere the TextView itself
                    // is returned, e.g. the 个人消息 label.
                    return root instanceof RecyclerView ? ((ViewGroup) root).getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    /** The page an activity loaded in its WebView. */
    static String loadedUrl(Activity activity) {
        // Same as HomeTabTest.loadedUrl, but casts the container to FrameLayout.
        WebView webView = (WebView) ((FrameLayout) activity.findViewById(R.id.frame_web_content)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Presses the positive button of the latest dialog, which must be a support AlertDialog, then
     * runs the tasks the click posted.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CommonActivity openHistory() throws Exception {
        mineTab().findViewById(R.id.lin_browse_his).performClick();
        final CommonActivity history = startedActivity(CommonActivity.class);
        // Returns only once all five seeded rows are in the list.
        waitUntil("the history", () -> count(list(history)) == HISTORY.size());
        return history;
    }

    // ---- one test a job ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerOpensLoginWhenSignedOutThenShowsTheUserAndOpensTheProfile() throws Exception {
        View mine = mineTab();
        final TextView name = (TextView) mine.findViewById(R.id.tv_user_name);
        final ImageView head = (ImageView) mine.findViewById(R.id.img_head);
        // Signed out, the name reads 未登录, and a header tap opens login.
        assertEquals("未登录", name.getText().toString());

        mine.findViewById(R.id.rl_actionbar).performClick();
        LoginActivity login = startedActivity(LoginActivity.class);
        ((MyEditTextView) login.findViewById(R.id.et_phone)).setText(USER);
        ((MyEditTextView) login.findViewById(R.id.et_passwd)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        // The wait ends when LoginActivity finishes after the credentials are accepted.
        waitUntil("the login", login::isFinishing);

        assertEquals("省钱小达人", name.getText().toString());
        // the header's middle shows the picture the server serves at the user's avatar address
        Bitmap avatar;
        // The expected avatar is fetched from the address the server holds for USER and decoded;
        // its centre pixel must match the centre of the header image once that has loaded.
        try (InputStream in = new URL(server.userFields(USER).get("avatar")).openStream()) {
            avatar = BitmapFactory.decodeStream(in);
        }
        final int colour = avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
        waitUntil("the avatar", () -> centre(head.getDrawable()) == colour);

        // Signed in, the same header tap opens the profile screen instead.
        mine.findViewById(R.id.rl_actionbar).performClick();
        startedActivity(MyInformationActivity.class);
    }

    /**
     * 0 means no bitmap yet, e.g. a drawable that is not a BitmapDrawable.
     */
    static int centre(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void messagesListSystemAndPersonalAndOpenTheirPage() throws Exception {
        signIn();
        mineTab().findViewById(R.id.lin_msg).performClick();
        final MessageActivity messages = startedActivity(MessageActivity.class);
        final View screen = messages.getWindow().getDecorView();
        // System messages show first; 个人消息 switches to the personal ones, and tapping one opens
        // its notice page in WebActivity.
        waitUntil("the system messages", () -> withText(screen, "618年中大促预热开启，万张大额券等你领") != null);

        withText(screen, "个人消息").performClick();
        waitUntil("the personal messages", () -> withText(screen, "你的20元优惠券即将过期") != null);
        withText(screen, "你的20元优惠券即将过期").performClick();
        assertEquals("http://api.shopdeals.example/page/notice/self-2.html", loadedUrl(startedActivity(WebActivity.class)));
    }

    @Test
    public void helpListsItsEntriesAndOpensOne() throws Exception {
        mineTab().findViewById(R.id.rl_customer_service).performClick();
        final CommonActivity help = startedActivity(CommonActivity.class);
        // The screen's first text is its title 帮助中心; the list holds ten entries, the first of
        // which, 如何领取优惠券？, opens its page.
        assertEquals("帮助中心", shownTexts(help.getWindow().getDecorView()).get(0));
        waitUntil("the help list", () -> count(list(help)) == 10);
        assertEquals("如何领取优惠券？", rowTitles(list(help)).get(0));

        withText(list(help), "如何领取优惠券？").performClick();
        assertEquals("http://api.shopdeals.example/page/help/1.html", loadedUrl(startedActivity(WebActivity.class)));
    }

    @Test
    public void browseHistoryListsTheGoodsUnderDateHeaders() throws Exception {
        signIn();
        CommonActivity history = openHistory();
        RecyclerView list = list(history);
        assertEquals("浏览记录", shownTexts(history.getWindow().getDecorView()).get(0));
        // Rows appear in HISTORY order, newest first.
        assertEquals(HISTORY, rowTitles(list));

        List<String> days = new ArrayList<>();
        for (int i = 0; i < HISTORY.size(); i++) {
            // Each row's day is computed from now minus its hours. At noon, for example, rows 0
            // and 1 (1 and 2 hours ago) share today, rows 2 and 3 (26 and 28) share yesterday, and
            // row 4 (75) falls three days back, so rows 0, 2 and 4 carry headers. Near midnight
            // the split shifts, and the loop follows it.
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(System.currentTimeMillis() - HISTORY_HOURS_AGO[i] * 3600_000L));
            boolean firstOfDay = !days.contains(day);
            if (firstOfDay) {
                days.add(day);
            }
            // a day's first row is pushed down by its date header
            assertEquals("row " + i, firstOfDay, list.getLayoutManager().getTopDecorationHeight(list.getChildAt(i)) > 0);
        }
        // Date headers are drawn as decorations, not as views, so they are found by recording draw
        // calls; keeping only the expected dates and matching both count and set shows each day
        // drawn exactly once.
        List<String> headers = drawnTexts(list);
        headers.retainAll(days);
        assertEquals(days.size(), headers.size());
        assertEquals(new HashSet<>(days), new HashSet<>(headers));
    }

    @Test
    public void cartOrdersAndFavouritesOpenTheirTaobaoPages() throws Exception {
        View mine = mineTab();
        int[] rows = {R.id.lin_shopping_cart, R.id.lin_taobao_order, R.id.lin_taobao_fav};
        String[] pages = {"https://h5.m.taobao.com/mlapp/cart.html", "https://h5.m.taobao.com/mlapp/olist.html",
                "https://h5.m.taobao.com/fav/index.htm"};
        for (int i = 0; i < rows.length; i++) {
            // Rows and expected pages are paired by index.
            mine.findViewById(rows[i]).performClick();
            // the trade stand-in opens the page with the app's taoke pid
            assertEquals(pages[i] + "?pid=mm_10000000_20000000_30000000", loadedUrl(startedActivity(OtherWebActivity.class)));
        }
    }

    // ---- messages ----

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void messagesLoadTheirNextPageAtTheBottom() throws Exception {
        signIn();
        mineTab().findViewById(R.id.lin_msg).performClick();
        final RecyclerView system = list(startedActivity(MessageActivity.class));
        // The qualifiers fix a 360 by 640 dp screen, so how much of the list fits does not depend
        // on the default screen.
        waitUntil("the first page", () -> count(system) == 10);

        // Scrolling to the tenth row triggers the next page: two more messages, twelve in all.
        system.smoothScrollToPosition(9);
        waitUntil("the second page", () -> count(system) == 12);
        // The last row is brought into view, and its title must be 省钱大咖正式上线.
        system.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = rowTitles(system);
        assertEquals("省钱大咖正式上线", shown.get(shown.size() - 1));
    }

    @Test
    public void anExpiredSessionSignsOutFromTheMessages() throws Exception {
        signIn();
        // the server forgets its sessions
        server.shutdown();
        server = ApiServer.start();
        // The messages request with the old session must sign the user out and open LoginActivity.
        mineTab().findViewById(R.id.lin_msg).performClick();
        startedActivity(MessageActivity.class);

        waitUntil("the sign-out", () -> !UserInfoHelper.isLoggedIn(RuntimeEnvironment.getApplication()));
        startedActivity(LoginActivity.class);
    }

    // ---- browse history ----

    @Test
    public void signedOutBrowseHistoryAsksToLogIn() {
        // Without signIn, the history entry opens login instead of the list.
        mineTab().findViewById(R.id.lin_browse_his).performClick();
        startedActivity(LoginActivity.class);
    }

    @Test
    public void aLongPressDeletesOneGoodsAfterConfirming() throws Exception {
        signIn();
        final RecyclerView list = list(openHistory());
        // Row 1 is 清洁泥膜涂抹式; after confirming, it leaves the list at once, and the server's stored
        // ids drop from five to four.
        list.getChildAt(1).performLongClick();
        confirm();

        assertEquals(Arrays.asList("蓝牙耳机真无线降噪", "碎花雪纺连衣裙女夏季新款", "真空压缩袋8件套", "每日坚果混合装30包"), rowTitles(list));
        waitUntil("the server to delete it", () -> server.historyIds(USER).size() == 4);
    }

    @Test
    public void aDeleteThatFailedIsSentAgainWithTheNextOne() throws Exception {
        signIn();
        RecyclerView list = list(openHistory());
        // With the server down, the confirmed delete of row 0 still removes the row locally,
        // leaving four.
        takeServerDown();
        list.getChildAt(0).performLongClick();
        confirm();
        assertEquals(4, count(list));

        // The restarted server holds all five goods again and no session, so the user signs in
        // anew and the history shows five rows.
        server = ApiServer.start();
        signIn();
        final RecyclerView again = list(openHistory());
        // Row 0 of the fresh list is the goods whose delete failed, so row 1 is a different one.
        again.getChildAt(1).performLongClick();
        confirm();
        // the first goods, which the restarted server still had, goes with the second
        waitUntil("both to be deleted", () -> server.historyIds(USER).size() == 3);
    }

    @Test
    public void theToolbarDeleteClearsTheWholeHistory() throws Exception {
        signIn();
        CommonActivity history = openHistory();
        // No confirmation is pressed here: a dialog shows right after the tap and is closed by the
        // time the list is empty, after which the ErrorView is at state 3 and the server holds no
        // ids.
        history.findViewById(R.id.lin_save).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        waitUntil("the list to empty", () -> count(list(history)) == 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, ((ErrorView) history.findViewById(R.id.error_view)).getState());
        assertTrue(server.historyIds(USER).isEmpty());
    }

    @Test
    public void theErrorViewShowsTheMessageOfItsLatestStateAlone() {
        ErrorView view = new ErrorView(RuntimeEnvironment.getApplication(), null);
        View message = view.findViewById(R.id.rl_error_view);
        // After two states in a row, only the second one's message is among rl_error_view's texts.
        view.setState(3);
        view.setState(15);
        assertEquals(Arrays.asList("点击屏幕,重新加载"), shownTexts(message));
        view.setState(3);
        view.setState(23);
        assertEquals(Arrays.asList("还没有兑换记录"), shownTexts(message));
    }

    /** Every text the view draws, decorations included. */
    static List<String> drawnTexts(View view) {
        final List<String> texts = new ArrayList<>();
        // The Canvas subclass records the text of every drawText and drawTextRun overload instead
        // of painting it; the bitmap only gives it a size, so the view must already be laid out
        // with a non-zero width and height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                texts.add(new String(text, index, count));
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.substring(start, end));
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
            }

            @Override
            public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
                texts.add(new String(text, index, count));
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
            }
        };
        // View.draw also runs a RecyclerView's item decorations, so header texts drawn by them are
        // recorded too.
        view.draw(canvas);
        return texts;
    }
}
