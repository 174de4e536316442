/*
 * Drives the search screen end to end under Robolectric against the app's stub API server,
 * checking hot words, history, sort tabs, the filter panel, paging and the input limit. Each test
 * reaches the page the way a user does: openSearch taps the home toolbar and waits for the hot
 * words, then searchFor types a word and fires the keyboard's search action. Tab lists are found
 * through the "result" fragment's child fragments by category, so list returns null until a tab
 * has a view. Results arrive from the server asynchronously, so every check on goods first polls
 * with waitUntil. History is read straight from HistoryStore, separately from what the page shows.
 */
package com.brilazo.daguzhe.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.AppStartTest;
import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.daguzhe.MainActivity;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.database.HistoryStore;
import com.brilazo.daguzhe.fragments.SingleListFragment;
import com.brilazo.daguzhe.model.Merchandise;
import com.brilazo.daguzhe.view.HotWordView;
import com.brilazo.stubserver.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchActivityTest extends AppTestCase {
    /**
     * Holds the rewritten server data file for the paging test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the app on its home tab and taps the search bar, as a user does. */
    private static SearchActivity openSearch() throws Exception {
        MainActivity main = AppStartTest.launch();
        main.findViewById(R.id.toolbar).performClick();
        final SearchActivity search = startedActivity(SearchActivity.class);
        // Hot words come from the server, so once they show, the page's first call has returned
        // and later steps do not race it.
        waitUntil("the hot words", () -> !shownTexts(search.findViewById(R.id.search_hot)).isEmpty());
        return search;
    }

    private static EditText box(SearchActivity search) {
        return (EditText) search.findViewById(R.id.tv_search_content);
    }

    /** Types the text at the cursor, as the keyboard does. */
    private static void type(EditText box, String text) {
        // Inserts at the cursor rather than replacing the text, so a prior setSelection decides
        // where the text lands, as the length-limit test needs.
        box.getText().insert(box.getSelectionStart(), text);
    }

    /** Types the word and presses the keyboard's search key, then waits for the first tab's goods. */
    private static void searchFor(SearchActivity search, String word) throws Exception {
        type(box(search), word);
        box(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only tab 0 is awaited; other tabs load on their own and callers wait for them with
        // awaitGoods.
        awaitGoods(search, 0);
    }

    private static void awaitGoods(final SearchActivity search, final int tab) throws Exception {
        waitUntil("the goods of tab " + tab, () -> {
            RecyclerView list = list(search, tab);
            // Needs both a non-zero adapter count and at least one laid-out row title, so callers
            // can read rowTitles straight after without getting an empty list.
            return list != null && list.getAdapter().getItemCount() > 0 && !rowTitles(list).isEmpty();
        });
    }

    private static TextView button(SearchActivity search) {
        return (TextView) search.findViewById(R.id.tv_search);
    }

    /** The goods list of the result tab at that position, null while it has none. */
    private static RecyclerView list(SearchActivity search, int tab) {
        // The "result" fragment exists only after a search, so calling this before one throws a
        // NullPointerException instead of returning null.
        Fragment result = search.getSupportFragmentManager().findFragmentByTag("result");
        for (Fragment f : result.getChildFragmentManager().getFragments()) {
            // Tab positions match getCategory: 0 is the first tab, 1 the second, and 2 the price
            // tab in these tests. A fragment whose view is not created yet is skipped.
            if (f instanceof SingleListFragment && ((SingleListFragment) f).getCategory() == tab && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.listview);
            }
        }
        return null;
    }

    /** Taps the sort tab with that title. */
    private static void tapTab(SearchActivity search, String title) {
        // The strip's first child holds one TextView per tab. Titles must match exactly, or the
        // test fails with an AssertionError.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.tabstrip)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Taps the word chip with that text under the history or hot word view. */
    private static void tapWord(SearchActivity search, int view, String word) {
        ViewGroup words = (ViewGroup) search.findViewById(view);
        for (int i = 0; i < words.getChildCount(); i++) {
            // Each chip is a container whose tv_words TextView holds the word; the click goes to
            // the container, not the text.
            if (word.equals(((TextView) words.getChildAt(i).findViewById(R.id.tv_words)).getText().toString())) {
                words.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no word " + word);
    }

    private static List<String> history() {
        return HistoryStore.getInstance(RuntimeEnvironment.getApplication()).getHistory();
    }

    private static void pressBack(SearchActivity search) throws Exception {
        // A down and an up event are both sent so the activity sees a complete key press. The
        // waitUntil on a condition that is always true only gives pending work its turn before the
        // caller asserts.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitUntil("the back key", () -> true);
    }

    /** Once the second tab has its goods, opens the filter panel, picks Tmall only and types the price range, then taps OK. */
    private static void filter(SearchActivity search, String min, String max) throws Exception {
        // the second tab's first load may still be on its way; it must not land after the filtered one
        awaitGoods(search, 1);
        button(search).performClick();
        // The panel opens from the button only once results show, because only then does the
        // button read 筛选.
        waitUntil("the filter panel", () -> search.findViewById(R.id.mychoice_view).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.tv_only_tianmao).performClick();
        EditText minBox = (EditText) search.findViewById(R.id.edt_min_price);
        minBox.performClick();
        type(minBox, min);
        type((EditText) search.findViewById(R.id.edt_max_price), max);
        // Returns without waiting for the reload; callers poll for the filtered row counts
        // themselves.
        search.findViewById(R.id.btn_sure).performClick();
    }

    // ---- the jobs ----

    @Test
    public void theSearchPageShowsTheTenNewestHistoryWordsAndTheServersHotWords() throws Exception {
        HistoryStore store = HistoryStore.getInstance(RuntimeEnvironment.getApplication());
        // Stores eleven words with times 1001 to 1011, so 词11 is newest and 词1, the oldest, falls
        // outside the ten the page shows.
        for (int i = 1; i <= 11; i++) {
            store.addHistory("词" + i);
            store.updateHistory("词" + i, 1000 + i);
        }
        SearchActivity search = openSearch();

        assertEquals(Arrays.asList("词11", "词10", "词9", "词8", "词7", "词6", "词5", "词4", "词3", "词2"),
                shownTexts(search.findViewById(R.id.search_his)));
        // The order is the stub server's hot word list as sent.
        assertEquals(Arrays.asList("连衣裙", "T恤", "面膜", "充电宝", "纸尿裤", "零食", "耳机", "双肩包"),
                shownTexts(search.findViewById(R.id.search_hot)));
        // Before any search, the button reads 搜索.
        assertEquals("搜索", button(search).getText().toString());
    }

    @Test
    public void aTypedWordIsStoredAndItsGoodsShowInSortTabsWhoseRowsOpenTheirDetails() throws Exception {
        final SearchActivity search = openSearch();
        searchFor(search, "T恤");

        // A search switches the button's text from 搜索 to 筛选, which the filter helper relies on.
        assertEquals("筛选", button(search).getText().toString());
        assertEquals(Collections.singletonList("T恤"), history());
        assertEquals(Arrays.asList("纯棉短袖T恤女宽松百搭", "冰丝打底T恤女", "莫代尔圆领T恤女"), rowTitles(list(search, 0)));

        // the price tab sorts up, and a second tap turns the order round
        tapTab(search, "价格");
        // The price tab is category 2; its first load sorts by price, cheapest first.
        awaitGoods(search, 2);
        assertEquals(Arrays.asList("莫代尔圆领T恤女", "冰丝打底T恤女", "纯棉短袖T恤女宽松百搭"), rowTitles(list(search, 2)));
        tapTab(search, "价格");
        // The second tap reverses the order, so the test waits until the formerly last title comes
        // first.
        waitUntil("the price order turned", () -> rowTitles(list(search, 2)).get(0).equals("纯棉短袖T恤女宽松百搭"));
        assertEquals(Arrays.asList("纯棉短袖T恤女宽松百搭", "冰丝打底T恤女", "莫代尔圆领T恤女"), rowTitles(list(search, 2)));

        // Row 1 of the reversed list is tapped; the detail intent carries that row's Merchandise
        // under "_info".
        list(search, 2).getChildAt(1).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("冰丝打底T恤女", ((Merchandise) detail.getParcelableExtra("_info")).title);
    }

    @Test
    public void theFilterReloadsEveryTabWithTmallOnlyAndThePriceRange() throws Exception {
        final SearchActivity search = openSearch();
        // The word "0" brings back all eight goods in the stub data, which gives the filter
        // something to narrow.
        searchFor(search, "0");
        assertEquals(8, rowTitles(list(search, 0)).size());

        filter(search, "50", "100");
        // Tabs 0 and 1 are both reloaded by the filter, and each drops from eight rows to three.
        waitUntil("the filtered goods", () -> rowTitles(list(search, 0)).size() == 3 && rowTitles(list(search, 1)).size() == 3);
        assertEquals(Arrays.asList("每日坚果混合装30包", "婴儿纸尿裤L码60片", "20000毫安充电宝快充"), rowTitles(list(search, 0)));
        // Tab 1 orders the same three goods differently from tab 0, so each tab keeps its own sort
        // under the filter.
        assertEquals(Arrays.asList("每日坚果混合装30包", "20000毫安充电宝快充", "婴儿纸尿裤L码60片"), rowTitles(list(search, 1)));
        // a tab opened later gets the filter too
        tapTab(search, "价格");
        awaitGoods(search, 2);
        // The price tab is created only after the filter, yet it loads with the filter already
        // applied.
        assertEquals(Arrays.asList("每日坚果混合装30包", "20000毫安充电宝快充", "婴儿纸尿裤L码60片"), rowTitles(list(search, 2)));
    }

    @Test
    public void backFromTheResultsReturnsToAnEmptyBoxAndTheHistoryWhichClearsOnRequest() throws Exception {
        final SearchActivity search = openSearch();
        searchFor(search, "耳机");

        pressBack(search);
        // The first back from results stays on the search screen, empties the box and shows the
        // history page again.
        assertFalse(search.isFinishing());
        assertEquals("", box(search).getText().toString());
        assertEquals("搜索", button(search).getText().toString());
        assertEquals(Collections.singletonList("耳机"), shownTexts(search.findViewById(R.id.search_his)));
        assertTrue(search.getSupportFragmentManager().findFragmentByTag("history").isVisible());

        // Clearing history hides both the word list and its tip and empties the store, not just
        // the view.
        search.findViewById(R.id.lin_del_his).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.search_his).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.tv_his_tip).getVisibility());
        assertTrue(history().isEmpty());

        // back on the history page leaves the search
        pressBack(search);
        // With the history page showing, back finishes the screen.
        assertTrue(search.isFinishing());
    }

    // ---- the rules they rest on ----

    @Test
    public void anEmptyOrBlankBoxSendsNoSearch() throws Exception {
        SearchActivity search = openSearch();
        // The button is tapped on an empty box, then the keyboard action and the button are tried
        // on spaces only; none of the three may start a search.
        button(search).performClick();
        type(box(search), "   ");
        box(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        button(search).performClick();
        waitUntil("the page", () -> true);

        assertEquals("搜索", button(search).getText().toString());
        // No result fragment is ever added, and blank input is never stored in history.
        assertNull(search.getSupportFragmentManager().findFragmentByTag("result"));
        assertTrue(history().isEmpty());
    }

    @Test
    public void theButtonAndTappedWordsSearchToo_AHotWordIsStoredAndAHistoryWordMovesToTheTop() throws Exception {
        final SearchActivity search = openSearch();
        type(box(search), "双肩包");
        // The search button starts a search just as the keyboard action does.
        button(search).performClick();
        awaitGoods(search, 0);
        assertEquals(Arrays.asList("防水双肩包男大容量", "帆布双肩包学生"), rowTitles(list(search, 0)));
        pressBack(search);

        tapWord(search, R.id.search_hot, "面膜");
        // the result tabs are reused: wait for the new word's goods to replace the last ones
        waitUntil("the 面膜 goods", () -> rowTitles(list(search, 0)).equals(Collections.singletonList("玻尿酸补水面膜20片")));
        // Tapping a hot word fills the box with it and stores it as newest history.
        assertEquals("面膜", box(search).getText().toString());
        pressBack(search);
        assertEquals(Arrays.asList("面膜", "双肩包"), shownTexts(search.findViewById(R.id.search_his)));

        tapWord(search, R.id.search_his, "双肩包");
        awaitGoods(search, 0);
        // Tapping a history word searches again and moves it to the top with no duplicate, so the
        // history still has exactly two words.
        assertEquals(Arrays.asList("双肩包", "面膜"), history());
    }

    @Test
    public void afterTheScreenIsRecreatedTheRestoredPagesShowTheNextSearch() throws Exception {
        // setup runs the create, start and resume steps on a screen built directly, without the
        // home page.
        ActivityController<SearchActivity> page = Robolectric.buildActivity(SearchActivity.class).setup();
        searchFor(page.get(), "耳机");
        // recreate destroys the screen and builds a new one, with its fragments restored from
        // saved state; the restored tabs must still show the next search's goods.
        final SearchActivity search = page.recreate().get();
        type(box(search), "双肩包");
        box(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the 双肩包 goods", () -> rowTitles(list(search, 0)).equals(Arrays.asList("防水双肩包男大容量", "帆布双肩包学生")));
        assertEquals(Arrays.asList("双肩包", "耳机"), shownTexts(search.findViewById(R.id.search_his)));
    }

    @Test
    public void aMaximumBelowTheMinimumOrAPriceThatIsNoNumberIsRefusedWithItsMessage() throws Exception {
        final SearchActivity search = openSearch();
        searchFor(search, "0");

        // A minimum above the maximum is refused with a toast; the panel stays open and tab 0
        // keeps all eight rows.
        filter(search, "100", "50");
        waitUntil("the page", () -> true);
        assertEquals("最低价不能高于最高价", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_choice_content).getVisibility());
        assertEquals(8, rowTitles(list(search, 0)).size());

        ((EditText) search.findViewById(R.id.edt_min_price)).setText(".");
        ((EditText) search.findViewById(R.id.edt_max_price)).setText("");
        search.findViewById(R.id.btn_sure).performClick();
        waitUntil("the page", () -> true);
        assertEquals("请输入正确的价格", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_choice_content).getVisibility());
        assertEquals(8, rowTitles(list(search, 0)).size());
    }

    @Test
    public void aHotWordThatFitsTheRowOnlyWithoutItsSpacingStartsARowThatIsMeasuredToo() {
        Context context = RuntimeEnvironment.getApplication();
        HotWordView words = new HotWordView(context, null);
        // The view is expected to lay out within the screen width less 32dp, with 10dp spacing
        // around each chip.
        int spacing = AppUtils.dpToPx(context, 10);
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(context, 32);
        words.setHotWords(Collections.singletonList("连衣裙"));
        Paint paint = ((TextView) words.getChildAt(0).findViewById(R.id.tv_words)).getPaint();
        // the two words and their padding end half a spacing short of the row's end
        float first = paint.measureText("连衣裙") + 2 * spacing;
        String second = "";
        // Grows the second word until one more "x" would pass half a spacing short of the row's
        // end. The two chips then fit, but the gap between them does not: for example, with a
        // 1000px row and 30px spacing, they end before 985px.
        while (first + paint.measureText(second + "x") + 2 * spacing < maxWidth - spacing / 2) {
            second += "x";
        }
        words.setHotWords(Arrays.asList("连衣裙", second));
        // Exact width and unspecified height let the view report the height its rows need.
        words.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        words.layout(0, 0, maxWidth, words.getMeasuredHeight());
        // The second chip wraps to a new row, and that row must be counted in the measured height.
        assertTrue(words.getChildAt(1).getBottom() <= words.getMeasuredHeight());
    }

    @Test
    public void backClearsTheFilterSoTheSameWordShowsAllItsGoodsAgain() throws Exception {
        final SearchActivity search = openSearch();
        searchFor(search, "0");
        filter(search, "50", "100");
        waitUntil("the filtered goods", () -> rowTitles(list(search, 0)).size() == 3 && rowTitles(list(search, 1)).size() == 3);

        // Back from filtered results clears the filter; the same word then brings all eight goods
        // back on both tabs.
        pressBack(search);
        searchFor(search, "0");
        waitUntil("every goods", () -> rowTitles(list(search, 0)).size() == 8);
        waitUntil("every goods by volume", () -> rowTitles(list(search, 1)).size() == 8);
    }

    @Test
    public void theBoxTakesAtMost40GbkUnits() throws Exception {
        SearchActivity search = openSearch();
        EditText box = box(search);
        String nineteen = "一二三四五六七八九十一二三四五六七八九";
        // Each Chinese character counts as two GBK units, so nineteen of them take 38 of the 40.
        type(box, nineteen); // 38 units
        type(box, "ab");
        type(box, "c");
        type(box, "中");
        // "ab" fills the box to exactly 40 units, so "c" and "中" are both refused.
        assertEquals(nineteen + "ab", box.getText().toString());

        box.setSelection(2);
        // With the cursor at position 2 the box is still full, so the limit also holds for text
        // typed in the middle.
        type(box, "x");
        assertEquals(nineteen + "ab", box.getText().toString());
    }

    @Test
    public void resultsComePageByPageAsTheListScrollsDown() throws Exception {
        // Restarts the stub server with a copy of its data whose page size is 5 instead of 10, so
        // eight goods span two pages.
        server.shutdown();
        String data = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
        File five = folder.newFile("data.json");
        // The replace needs the exact text "page_size": 10, with that spacing; if the file is laid
        // out differently, nothing changes and the first-page check fails.
        Files.write(five.toPath(), data.replace("\"page_size\": 10,", "\"page_size\": 5,").getBytes(StandardCharsets.UTF_8));
        System.setProperty("stand-in.data", five.getPath());
        try {
            server = ApiServer.start();
        } finally {
            // The property is cleared even if startup fails, so later server starts use the
            // default data.
            System.clearProperty("stand-in.data");
        }
        final SearchActivity search = openSearch();
        searchFor(search, "0");
        // Only the first page of five rows shows before any scrolling.
        assertEquals(5, rowTitles(list(search, 0)).size());

        list(search, 0).smoothScrollBy(0, 2000);
        // Scrolling to the end loads the second page, which adds the last three rows to make
        // eight.
        waitUntil("the second page", () -> rowTitles(list(search, 0)).size() == 8);
        assertEquals(Arrays.asList("玻尿酸补水面膜20片", "每日坚果混合装30包", "明前龙井绿茶250g", "柠檬片泡水50g",
                "厨房清洁湿巾80抽", "婴儿纸尿裤L码60片", "婴儿湿巾手口专用80抽", "20000毫安充电宝快充"), rowTitles(list(search, 0)));
    }

    @Test
    public void withoutHotWordsFromTheServerTheHotSectionIsHidden() throws Exception {
        MainActivity main = AppStartTest.launch();
        // the server's port now refuses every call
        String port = System.getProperty("http.proxyPort");
        // The HTTP proxy is pointed at the stopped server's port on the loopback address, so every
        // call the app makes is refused.
        server.shutdown();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        main.findViewById(R.id.toolbar).performClick();
        final SearchActivity search = startedActivity(SearchActivity.class);
        // When the hot word call fails, the hot word list and its tip are both hidden.
        waitUntil("the hot words to fail", () -> search.findViewById(R.id.search_hot).getVisibility() == View.GONE);
        assertEquals(View.GONE, search.findViewById(R.id.tv_hot_tip).getVisibility());
    }
}
