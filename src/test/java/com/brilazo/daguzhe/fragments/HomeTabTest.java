/*
 * Tests MainActivity's home tab end to end through Robolectric: the banners and their dot
 * indicator, the category grid, the paged goods list, its header sort tabs, pull-to-refresh and
 * network failures. Most tests start from AppStartTest.launch and read the goods straight from the
 * LoadMoreAdapter. They poll with waitUntil because loads complete asynchronously. Failures are
 * staged either with takeServerDown or with answeringEveryCall, which points the JVM's http proxy
 * properties at a local MockWebServer; the cut-off test saves and restores http.proxyPort around
 * that. The static helpers here are reused by CategoryTabsTest.
 */
package com.brilazo.daguzhe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.brilazo.common.http.HttpClient;
import com.brilazo.common.picture.ImageLoader;
import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.AppStartTest;
import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.daguzhe.MainActivity;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.activitys.ClassDetailActivity;
import com.brilazo.daguzhe.activitys.CommonActivity;
import com.brilazo.daguzhe.activitys.DetailActivity;
import com.brilazo.daguzhe.activitys.WebActivity;
import com.brilazo.daguzhe.adapter.LoadMoreAdapter;
import com.brilazo.daguzhe.model.Merchandise;
import com.brilazo.stubserver.ApiServer;
import com.brilazo.view.ErrorView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** The home tab (IndexFragment), its banners and its categories, reached from the launcher. */
public class HomeTabTest extends AppTestCase {

    static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.listview);
    }

    @SuppressWarnings("unchecked")
    static List<Merchandise> goods(RecyclerView list) {
        // Unchecked cast: the adapter is taken to be a LoadMoreAdapter of Merchandise, and
        // getItems may be null before the first load, which the polling callers check for.
        return ((LoadMoreAdapter<Merchandise>) list.getAdapter()).getItems();
    }

    /**
     * Keeps the order of the goods so the result can be compared with an Arrays.asList of expected
     * titles.
     */
    static List<String> titles(List<Merchandise> goods) {
        List<String> titles = new ArrayList<>();
        for (Merchandise m : goods) {
            titles.add(m.title);
        }
        return titles;
    }

    /** The page an activity's WebView loaded last. */
    static String loadedUrl(Activity activity) {
        // The WebView is the first child of frame_web_content; its shadow reports the last URL
        // passed to it for loading.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.frame_web_content)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    static void idle() {
        // Advances the paused main looper's clock by 500 ms and runs every task that falls due in
        // that time, including delayed posts and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Scrolls the list to its last row and lets it settle, as a fling to the end does. */
    static void scrollToEnd(RecyclerView list) {
        // The last adapter position includes the footer, so the scroll reaches the end where the
        // next page is requested.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
    }

    /** Each goods of the shown page sorts no earlier than the one before it. */
    static void assertOrdered(List<Merchandise> goods, Comparator<Merchandise> order) {
        // Each goods is compared with its predecessor; any result above 0 fails with all titles in
        // the message, and empty or one-item lists pass.
        for (int i = 1; i < goods.size(); i++) {
            assertTrue(titles(goods).toString(), order.compare(goods.get(i - 1), goods.get(i)) <= 0);
        }
    }

    /** Clicks a header sort tab and waits for page 1 in that sort to replace the list. */
    static void sortBy(MainActivity main, int tab, final String firstTitle) throws Exception {
        final RecyclerView list = list(main);
        main.findViewById(tab).performClick();
        // Exactly ten goods with the expected leader show that page 1 in the new order has
        // replaced the list; e.g. after page 2 the list holds 20, so a count of 10 means a reload.
        waitUntil("page 1 led by " + firstTitle, () -> goods(list).size() == 10 && firstTitle.equals(goods(list).get(0).title));
    }

    /** The banner page at position, shown in the pager. */
    static View bannerPage(ViewPager pager, int position) {
        // false skips the smooth scroll so the page is placed at once.
        pager.setCurrentItem(position, false);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager keeps neighbouring pages as children in no fixed order, so the current
            // page is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.banner);
            }
        }
        throw new AssertionError("no banner page " + position);
    }

    // ---- one test a job ----

    @Test
    public void homeShowsBannersWithDotsCategoriesAndTheFirstGoodsPage() throws Exception {
        MainActivity main = AppStartTest.launch();

        ViewPager banners = (ViewPager) main.findViewById(R.id.viewpage);
        assertEquals(3, banners.getAdapter().getCount());
        ViewGroup dots = (ViewGroup) main.findViewById(R.id.indicator);
        assertEquals(3, dots.getChildCount());
        // Showing banner 1 paints dot 1 white and leaves dot 0 another colour; there is one dot
        // per banner, three of each.
        bannerPage(banners, 1);
        assertEquals(Color.WHITE, ((GradientDrawable) dots.getChildAt(1).getBackground()).getColor().getDefaultColor());
        assertNotEquals(Color.WHITE, ((GradientDrawable) dots.getChildAt(0).getBackground()).getColor().getDefaultColor());

        // Eight category cells, four of which are checked by name.
        GridView categories = (GridView) main.findViewById(R.id.gridview);
        assertEquals(8, categories.getAdapter().getCount());
        assertTrue(shownTexts(categories).containsAll(Arrays.asList("女装", "男装", "美妆", "鞋包")));

        // The first page holds ten goods led by 碎花雪纺连衣裙女夏季新款, and another of its titles is on
        // screen.
        List<Merchandise> goods = goods(list(main));
        assertEquals(10, goods.size());
        assertEquals("碎花雪纺连衣裙女夏季新款", goods.get(0).title);
        assertTrue(shownTexts(list(main)).contains("法式复古方领连衣裙"));
    }

    @Test
    public void bannersOpenTheirWebPageGoodsAndSearch() throws Exception {
        MainActivity main = AppStartTest.launch();
        ViewPager banners = (ViewPager) main.findViewById(R.id.viewpage);

        // Banner 0 opens a web page, banner 1 a goods detail for its item id, and banner 2 a
        // search screen.
        bannerPage(banners, 0).performClick();
        WebActivity web = startedActivity(WebActivity.class);
        assertEquals("http://api.shopdeals.example/page/activity/summer.html", loadedUrl(web));

        bannerPage(banners, 1).performClick();
        DetailActivity detail = startedActivity(DetailActivity.class);
        assertTrue(loadedUrl(detail), loadedUrl(detail).contains("itemId=560001031"));

        bannerPage(banners, 2).performClick();
        final CommonActivity search = startedActivity(CommonActivity.class);
        // The search screen is started with _type 6 and must list only the two goods the banner's
        // query selects.
        assertEquals(6, search.getIntent().getIntExtra("_type", 0));
        waitUntil("the banner's goods", () -> list(search).getAdapter() != null && goods(list(search)) != null && !goods(list(search)).isEmpty());
        // 连衣裙, Tmall only (the banner's query &tmallonly=1)
        assertEquals(Arrays.asList("碎花雪纺连衣裙女夏季新款", "法式复古方领连衣裙"), titles(goods(list(search))));
        assertTrue(shownTexts(search.getWindow().getDecorView()).contains("连衣裙"));
    }

    @Test
    public void aHomeCategoryOpensItsDetailWithAllFirstAndTheChosenOnesGoods() throws Exception {
        MainActivity main = AppStartTest.launch();

        ((GridView) main.findViewById(R.id.gridview)).getChildAt(0).performClick();
        ClassDetailActivity detail = startedActivity(ClassDetailActivity.class);
        final RecyclerView bar = list(detail);
        // Tapping the first grid cell, 女装, opens the detail with a three-entry bar: 全部 and then
        // two sub-categories, with 全部 selected and all five 女装 goods shown under the sort tabs.
        waitUntil("the sub-categories", () -> bar.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("全部", "连衣裙", "T恤"), shownTexts(bar));
        assertTrue(CategoryTabsTest.selected(bar.getChildAt(0)));
        assertTrue(shownTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("女装", "综合", "销量", "价格", "最新", "券额")));
        CategoryTabsTest.waitForGoods(detail.getSupportFragmentManager(), "the goods of 女装", 5);

        // Tapping 连衣裙 narrows the goods to its two and moves the selection away from 全部.
        bar.getChildAt(1).performClick();
        CategoryTabsTest.waitForGoods(detail.getSupportFragmentManager(), "the goods of 连衣裙", 2);
        assertEquals(Arrays.asList("碎花雪纺连衣裙女夏季新款", "法式复古方领连衣裙"),
                titles(goods(CategoryTabsTest.shownGoods(detail.getSupportFragmentManager()))));
        assertTrue(CategoryTabsTest.selected(bar.getChildAt(1)));
        assertFalse(CategoryTabsTest.selected(bar.getChildAt(0)));
    }

    // ---- the sort tabs ----

    @Test
    public void sortTabsReloadPageOneInTheirOrder() throws Exception {
        MainActivity main = AppStartTest.launch();
        RecyclerView list = list(main);
        // Loading page 2 first makes every later sortBy prove a reload, since the list has to drop
        // from 20 goods to 10.
        scrollToEnd(list);
        waitUntil("page 2", () -> goods(list).size() == 20);

        sortBy(main, R.id.tv_volume, "麻辣小龙虾味辣条");
        // Volume sorts from high to low; the tabs that follow sort the newest and the largest
        // coupon first, and each order is checked on the whole page.
        assertOrdered(goods(list), (a, b) -> Float.compare(b.volume, a.volume));
        sortBy(main, R.id.tv_new, "泡泡机全自动");
        assertOrdered(goods(list), (a, b) -> b.detailInsertTime.compareTo(a.detailInsertTime));
        sortBy(main, R.id.tv_coupon, "蓝牙耳机真无线降噪");
        assertOrdered(goods(list), (a, b) -> Float.compare(b.couponPrice, a.couponPrice));
        // Returning to the default tab restores the first page's order and moves the selection
        // mark.
        sortBy(main, R.id.tv_recommand, "碎花雪纺连衣裙女夏季新款");
        assertTrue(main.findViewById(R.id.tv_recommand).isSelected());
        assertFalse(main.findViewById(R.id.tv_coupon).isSelected());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePriceTabTogglesAscendingAndDescendingWithItsArrow() throws Exception {
        MainActivity main = AppStartTest.launch();
        RecyclerView list = list(main);
        ImageView arrow = (ImageView) main.findViewById(R.id.img_sort_type);
        // The arrow is hidden until the price tab is chosen.
        assertEquals(View.GONE, arrow.getVisibility());

        // The first tap sorts cheapest first and shows the forward arrow, the second reverses the
        // order with the backward arrow, and a third goes back to ascending.
        sortBy(main, R.id.lin_price, "麻辣小龙虾味辣条");
        assertOrdered(goods(list), (a, b) -> Float.compare(a.zkFinalPrice, b.zkFinalPrice));
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertTrue(shows(arrow, R.raw.ic_forward_16px));

        sortBy(main, R.id.lin_price, "蓝牙耳机真无线降噪");
        assertOrdered(goods(list), (a, b) -> Float.compare(b.zkFinalPrice, a.zkFinalPrice));
        assertTrue(shows(arrow, R.raw.ic_backward_16px));

        sortBy(main, R.id.lin_price, "麻辣小龙虾味辣条");
        assertTrue(shows(arrow, R.raw.ic_forward_16px));
    }

    /** Whether the header's arrow shows this raw icon, as the app draws it (colorPrimary, 16dp). */
    static boolean shows(ImageView arrow, int rawIcon) {
        // Draws the arrow's current drawable and a fresh rendering of the raw icon at 16dp tinted
        // colorPrimary, then compares them pixel by pixel; the caller's native graphics mode makes
        // both bitmaps hold rendered pixels.
        int size = AppUtils.dpToPx(arrow.getContext(), 16);
        int color = ContextCompat.getColor(arrow.getContext(), R.color.colorPrimary);
        return pixels(arrow.getDrawable()).sameAs(pixels(ImageLoader.createDrawable(arrow.getContext(), rawIcon, Color.BLACK, color, size, size)));
    }

    static Bitmap pixels(Drawable icon) {
        // Sized to the drawable's intrinsic size, so a drawable without one (0 or below) makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    // ---- paging, refresh, reselect ----

    @Test
    public void scrollingLoadsTheNextPagesAndStopsAtTheLast() throws Exception {
        MainActivity main = AppStartTest.launch();
        RecyclerView list = list(main);

        // Each scroll to the end appends one page of ten: 20, 30 and 40 goods for pages 2 to 4.
        for (int page = 2; page <= 4; page++) {
            final int count = page * 10;
            scrollToEnd(list);
            waitUntil("page " + page, () -> goods(list).size() == count);
        }
        // One more scroll after page 4 must load nothing; the sleep gives a stray request time to
        // answer before the looper is run and the count is checked.
        scrollToEnd(list);
        Thread.sleep(300);
        idle();
        assertEquals(40, goods(list).size());
        // A set of the 40 titles still has 40 members, so no page was appended twice.
        assertEquals(40, new java.util.HashSet<>(titles(goods(list))).size());
        // header and the 40 goods; the footer is gone at the last page
        assertEquals(41, list.getAdapter().getItemCount());
    }

    @Test
    public void pullingDownReloadsTheFirstPage() throws Exception {
        MainActivity main = AppStartTest.launch();
        RecyclerView list = list(main);
        scrollToEnd(list);
        waitUntil("page 2", () -> goods(list).size() == 20);
        // Back at the top, where a pull can start a refresh.
        list.scrollToPosition(0);
        idle();

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_layout);
        pullDown(swipe);
        // The gesture starts the refresh at once; it ends with the list cut back to page 1's ten
        // goods and the spinner stopped.
        assertTrue(swipe.isRefreshing());
        waitUntil("page 1 again", () -> goods(list).size() == 10);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aPageCutOffWhileReadOrAFailedRefreshLeavesPagingWorking() throws Exception {
        MainActivity main = AppStartTest.launch();
        RecyclerView list = list(main);

        // a page whose connection drops while its body is read shows the footer's retry
        String port = System.getProperty("http.proxyPort");
        // Every call gets a 4096-space body, and the connection drops partway through it, so the
        // page request fails while its body is read.
        MockWebServer cutting = answeringEveryCall(() -> new MockResponse().setBody(new String(new char[4096]).replace('\0', ' '))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        // the pooled connection would still go to the stand-in
        HttpClient.getInstance(main).getClient().connectionPool().evictAll();
        scrollToEnd(list);
        waitUntil("the footer's retry", () -> shownTexts(list).contains("加载失败,点击重试"));
        // Restoring the saved port before stopping the local server sends the retry back to the
        // regular server.
        System.setProperty("http.proxyPort", port);
        cutting.shutdown();
        // The footer is the last attached child, and its retry view requests page 2 again.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.rl_error_retry_view).performClick();
        waitUntil("page 2", () -> goods(list).size() == 20);

        // a refresh that fails keeps the goods and says so; the next page still loads
        list.scrollToPosition(0);
        idle();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_layout);
        // With the server down, the refresh must end with a msg_net_error toast instead of
        // replacing the goods.
        takeServerDown();
        pullDown(swipe);
        waitUntil("the refresh to fail", () -> !swipe.isRefreshing());
        assertEquals(main.getString(R.string.msg_net_error), ShadowToast.getTextOfLatestToast());
        // A fresh ApiServer replaces the stopped one; paging then goes from 20 to 30, so the
        // failed refresh left the page count where it was.
        server = ApiServer.start();
        scrollToEnd(list);
        waitUntil("page 3", () -> goods(list).size() == 30);
    }

    @Test
    public void aFirstPageTheServerRefusesEndsTheLoadingWithTheRetryError() throws Exception {
        // The regular server is stopped, and every call gets a body with status false, so the
        // first page is refused rather than lost.
        server.shutdown();
        MockWebServer refusing = answeringEveryCall(() -> new MockResponse().setBody("{\"status\":false,\"code\":1,\"msg\":\"\"}"));
        try {
            // Built directly, not through AppStartTest.launch, so the activity starts with the
            // refusing server already in place.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            final ErrorView error = (ErrorView) main.findViewById(R.id.error_view);
            waitUntil("the error", () -> error.getState() == 4);
            assertTrue(shownTexts(error).containsAll(Arrays.asList("网络异常", "点击屏幕,重新加载")));
        } finally {
            // finally stops the local server even when an assertion fails.
            refusing.shutdown();
        }
    }

    /** A local server that gives every call its own copy of the answer; the app's http calls go to it from now on. */
    static MockWebServer answeringEveryCall(final Supplier<MockResponse> answer) throws IOException {
        MockWebServer local = new MockWebServer();
        // A Dispatcher rather than queued responses answers any number of calls, and the supplier
        // builds a new MockResponse for each one.
        local.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer.get();
            }
        });
        local.start();
        // These JVM-wide proxy properties stay set after return until a caller changes them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(local.getPort()));
        return local;
    }

    /**
     * Drags the list down well past the refresh distance and lets go. Robolectric runs the
     * spinner's settle animation but not View.onAnimationEnd, where the layout then reports the
     * refresh; that one call is made here.
     */
    static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        // All events share t as their down time and are spaced 16 ms apart.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        // Twelve moves of 60 px from y = 20 drag to y = 740, 720 px in all.
        for (int i = 1; i <= 12; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 20 + i * 60, 0));
        }
        // The up event comes at the last move's position and ends the drag.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 13 * 16, MotionEvent.ACTION_UP, x, 20 + 12 * 60, 0));
        idle();
        // mCircleView is SwipeRefreshLayout's private spinner view and onAnimationEnd is protected
        // in View, so both are reached by reflection; the field name must match the support
        // library in use.
        Field spinner = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        spinner.setAccessible(true);
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(spinner.get(swipe));
    }

    @Test
    public void reselectingTheHomeTabScrollsBackToTheTop() throws Exception {
        MainActivity main = AppStartTest.launch();
        RecyclerView list = list(main);
        scrollToEnd(list);
        waitUntil("page 2", () -> goods(list).size() == 20);
        // Position 20 on a two-page list leaves the top out of view before home is tapped again.
        list.scrollToPosition(20);
        idle();
        GridLayoutManager layout = (GridLayoutManager) list.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() > 0);

        ((ViewGroup) main.findViewById(R.id.design_navigation_view)).getChildAt(0).performClick();
        // Tapping the already selected home item must bring row 0 back to the top.
        idle();
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }
}
