/*
 * Drives MainActivity's category (tab 1), 9.9 (tab 2) and coupon (tab 3) bottom tabs by clicks, as
 * a user would. openTab builds the activity and returns the tab's fragment. shownGoods digs the
 * visible sort page's goods list out of a CommonFragment's children, and waitForGoods polls it
 * through waitUntil until a load has landed. Row lookups only see rows currently attached to a
 * RecyclerView, so each test waits for a list before searching it. The goods, titles, idle and
 * assertOrdered helpers are shared with HomeTabTest.
 */
package com.brilazo.daguzhe.fragments;

import static com.brilazo.daguzhe.fragments.HomeTabTest.assertOrdered;
import static com.brilazo.daguzhe.fragments.HomeTabTest.goods;
import static com.brilazo.daguzhe.fragments.HomeTabTest.idle;
import static com.brilazo.daguzhe.fragments.HomeTabTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.daguzhe.MainActivity;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.activitys.ClassDetailActivity;
import com.brilazo.daguzhe.model.Merchandise;
import com.brilazo.daguzhe.view.MyClassMoreView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The category, 9.9 and coupon tabs of MainActivity. */
public class CategoryTabsTest extends AppTestCase {

    /** MainActivity on the given bottom tab; returns that tab's fragment. */
    static Fragment openTab(int tab, String tag) {
        // setup() runs create, start, resume and the first layout, so the bottom navigation exists
        // before one of its children is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.design_navigation_view)).getChildAt(tab).performClick();
        // Runs the main looper for 500 ms so the tab switch the click posted is carried out before
        // the fragment is looked up by its tag.
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static RecyclerView listIn(View view) {
        return (RecyclerView) view.findViewById(R.id.listview);
    }

    /** The goods list of the sort tab shown by the CommonFragment that fragments holds in frame_content. */
    static RecyclerView shownGoods(FragmentManager fragments) {
        CommonFragment common = (CommonFragment) fragments.findFragmentById(R.id.frame_content);
        for (Fragment page : common.getChildFragmentManager().getFragments()) {
            // Only the child that is marked user-visible and already has a view is the page on
            // screen; the other sort pages kept alive beside it are skipped.
            if (page.getUserVisibleHint() && page.getView() != null) {
                return listIn(page.getView());
            }
        }
        // Reached when no child page is both user-visible and created.
        throw new AssertionError("no sort tab shown");
    }

    static void waitForGoods(final FragmentManager fragments, final String what, final int count) throws Exception {
        waitUntil(what, () -> {
            RecyclerView list = shownGoods(fragments);
            // The null checks come first because goods casts the adapter and returns its items,
            // which may be null before the first response; the size then has to match exactly,
            // e.g. 10 for the first 9.9 page.
            return list.getAdapter() != null && goods(list) != null && goods(list).size() == count;
        });
    }

    static View rowWithText(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled out of the RecyclerView is
        // reported missing, with the visible texts in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + shownTexts(list));
    }

    static boolean selected(View row) {
        // Selection is read from the row's tv_title view, not from the row itself.
        return row.findViewById(R.id.tv_title).isSelected();
    }

    static TextView tab(View tabStrip, int position) {
        // The strip's first child holds the tabs, and position counts tabs only: in the 9.9 tab, 0
        // is 综合 and 2 is 价格, because the title 9.9包邮 is not part of the strip.
        return (TextView) ((ViewGroup) ((ViewGroup) tabStrip).getChildAt(0)).getChildAt(position);
    }

    // ---- one test a job ----

    @Test
    public void categoryTabListsLevelOneAndShowsTheTappedOnesSubCategoriesThatOpenTheirDetail() throws Exception {
        View tab = openTab(1, MainActivity.TAG_CLASS).getView();
        final RecyclerView level1 = listIn(tab);
        // Eight level-1 categories must be bound before texts are read; the first, 女装, is expected
        // on top and already showing its children in frame_content.
        waitUntil("the level-1 list", () -> level1.getAdapter().getItemCount() == 8);
        assertEquals("女装", shownTexts(level1).get(0));
        final View content = tab.findViewById(R.id.frame_content);
        waitUntil("女装's sub-categories", () -> shownTexts(content).containsAll(Arrays.asList("连衣裙", "T恤")));

        // Tapping 男装 replaces the right-hand content and moves the selection mark from 女装 to 男装.
        rowWithText(level1, "男装").performClick();
        waitUntil("男装's sub-categories", () -> shownTexts(content).containsAll(Arrays.asList("衬衫", "休闲裤")));
        assertTrue(selected(rowWithText(level1, "男装")));
        assertFalse(selected(rowWithText(level1, "女装")));

        // Look-all opens the detail for the whole of 男装: its bar holds 全部 and the two
        // sub-categories, three items, with 全部 selected and all five goods listed.
        content.findViewById(R.id.lin_look_all).performClick();
        ClassDetailActivity all = startedActivity(ClassDetailActivity.class);
        final RecyclerView bar = HomeTabTest.list(all);
        waitUntil("the bar", () -> bar.getAdapter().getItemCount() == 3);
        assertEquals("男装", all.getIntent().getStringExtra("_title"));
        assertTrue(selected(rowWithText(bar, "全部")));
        waitForGoods(all.getSupportFragmentManager(), "男装's goods", 5);

        // A sub-category tap opens the same detail screen, but with 衬衫 preselected and only its
        // two goods.
        rowWithText(listIn(content), "衬衫").performClick();
        ClassDetailActivity shirts = startedActivity(ClassDetailActivity.class);
        final RecyclerView shirtBar = HomeTabTest.list(shirts);
        waitUntil("the bar", () -> shirtBar.getAdapter().getItemCount() == 3);
        // Runs pending main-thread work once more before the selection marks are read.
        idle();
        assertTrue(selected(rowWithText(shirtBar, "衬衫")));
        assertFalse(selected(rowWithText(shirtBar, "全部")));
        waitForGoods(shirts.getSupportFragmentManager(), "衬衫's goods", 2);
        assertEquals(Arrays.asList("男士免烫商务衬衫长袖", "亚麻短袖衬衫男夏"), titles(goods(shownGoods(shirts.getSupportFragmentManager()))));
    }

    @Test
    public void nineTabShowsItsGoodsInSortTabsAndTheSecondPriceTapTurnsTheOrder() throws Exception {
        Fragment nine = openTab(2, MainActivity.TAG_NINE_FREE_SHIP);
        final FragmentManager pages = nine.getChildFragmentManager();
        // Ten goods on the first page, each with a zkFinalPrice of at most 9.9.
        waitForGoods(pages, "the 9.9 goods", 10);
        View strip = nine.getView().findViewById(R.id.tabstrip);
        // The title is the first text drawn, followed by the five sort tabs in order.
        assertEquals(Arrays.asList("9.9包邮", "综合", "销量", "价格", "最新", "券额"), shownTexts(nine.getView()).subList(0, 6));
        for (Merchandise m : goods(shownGoods(pages))) {
            assertTrue(m.title, m.zkFinalPrice <= 9.9f);
        }

        // The first tap on 价格 sorts ascending and leaves its right-hand compound drawable at level
        // 0.
        tab(strip, 2).performClick();
        waitForGoods(pages, "price ascending", 10);
        assertOrdered(goods(shownGoods(pages)), (a, b) -> Float.compare(a.zkFinalPrice, b.zkFinalPrice));
        assertEquals(0, tab(strip, 2).getCompoundDrawables()[2].getLevel());

        tab(strip, 2).performClick();
        final RecyclerView list = shownGoods(pages);
        // The list already holds ten goods after the ascending load, so a size check alone would
        // pass at once; only a first price above the tenth shows that the descending page has
        // replaced it.
        waitUntil("price descending", () -> goods(list).size() == 10 && goods(list).get(0).zkFinalPrice > goods(list).get(9).zkFinalPrice);
        assertOrdered(goods(list), (a, b) -> Float.compare(b.zkFinalPrice, a.zkFinalPrice));
        // The arrow drawable's level flips to 1 for descending.
        assertEquals(1, tab(strip, 2).getCompoundDrawables()[2].getLevel());
    }

    @Test
    public void couponTabShowsAllFirstThenTheChosenCategorysCouponGoods() throws Exception {
        Fragment coupon = openTab(3, MainActivity.TAG_COUPON);
        final FragmentManager pages = coupon.getChildFragmentManager();
        final RecyclerView bar = listIn(coupon.getView());
        // Nine bar entries, 全部 followed by eight categories; 全部 is selected at start and every
        // listed goods must carry a valid coupon.
        waitUntil("the category bar", () -> bar.getAdapter().getItemCount() == 9);
        assertEquals("全部", shownTexts(bar).get(0));
        assertTrue(selected(bar.getChildAt(0)));
        waitForGoods(pages, "the coupon goods", 10);
        for (Merchandise m : goods(shownGoods(pages))) {
            assertTrue(m.title, m.couponValid);
        }

        // Choosing 美妆 reloads the visible page with its four coupon goods and moves the mark from
        // 全部.
        rowWithText(bar, "美妆").performClick();
        waitForGoods(pages, "美妆's coupon goods", 4);
        assertEquals(Arrays.asList("玻尿酸补水面膜20片", "清洁泥膜涂抹式", "哑光丝绒口红", "润唇膏保湿滋润"),
                titles(goods(shownGoods(pages))));
        assertTrue(selected(rowWithText(bar, "美妆")));
        assertFalse(selected(rowWithText(bar, "全部")));
    }

    // ---- the 9.9 title ----

    @Test
    public void aDoubleTapOnTheNineTitleScrollsTheListToTheTop() throws Exception {
        Fragment nine = openTab(2, MainActivity.TAG_NINE_FREE_SHIP);
        FragmentManager pages = nine.getChildFragmentManager();
        waitForGoods(pages, "the 9.9 goods", 10);
        RecyclerView list = shownGoods(pages);
        // Scrolling to the end fetches the next page, which brings the 9.9 list to 15 goods, so
        // position 14 is its last goods.
        HomeTabTest.scrollToEnd(list);
        waitForGoods(pages, "the last 9.9 page", 15);
        list.scrollToPosition(14);
        idle();
        GridLayoutManager layout = (GridLayoutManager) list.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() > 0);

        View title = nine.getView().findViewById(R.id.tv_title);
        // A single tap must leave the list where it is.
        title.performClick();
        idle();
        assertTrue("one tap", layout.findFirstVisibleItemPosition() > 0);
        // Two taps with no looper run between them are expected to count as a double tap and bring
        // row 0 back to the top.
        title.performClick();
        title.performClick();
        idle();
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    // ---- the coupon tab's "more" panel ----

    @Test
    public void theMorePanelPicksACategoryAndMarksIt() throws Exception {
        Fragment coupon = openTab(3, MainActivity.TAG_COUPON);
        final RecyclerView bar = listIn(coupon.getView());
        waitUntil("the category bar", () -> bar.getAdapter().getItemCount() == 9);
        MyClassMoreView more = (MyClassMoreView) coupon.getView().findViewById(R.id.lin_show_more_class);
        RecyclerView grid = (RecyclerView) more.findViewById(R.id.gridView);

        // lin_show_more opens the MyClassMoreView panel, whose grid mirrors the bar's nine entries
        // and marks the current choice, 全部.
        coupon.getView().findViewById(R.id.lin_show_more).performClick();
        idle();
        assertTrue(more.isShowing());
        assertEquals(9, grid.getAdapter().getItemCount());
        assertTrue(marked(rowWithText(grid, "全部")));

        // Picking 数码 in the grid closes the panel, selects 数码 in the bar and loads its four coupon
        // goods; reopening the panel shows the mark moved to 数码.
        rowWithText(grid, "数码").performClick();
        idle();
        assertFalse(more.isShowing());
        assertTrue(selected(rowWithText(bar, "数码")));
        waitForGoods(coupon.getChildFragmentManager(), "数码's coupon goods", 4);

        coupon.getView().findViewById(R.id.lin_show_more).performClick();
        idle();
        assertTrue(marked(rowWithText(grid, "数码")));
        assertFalse(marked(rowWithText(grid, "全部")));
    }

    /**
     * Grid cells carry their mark on tv_mode_title, whereas bar rows use tv_title.
     */
    static boolean marked(View cell) {
        return cell.findViewById(R.id.tv_mode_title).isSelected();
    }
}
