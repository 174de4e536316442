package com.brilazo.daguzhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.brilazo.daguzhe.activitys.LunchActivity;
import com.brilazo.daguzhe.servers.BackGroundServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class AppStartTest extends AppTestCase {

    /** Opens the app from its launcher entry, lets the splash run out and waits for the home goods. */
    public static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the splash to resumed, which starts its own requests and timers; waitUntil
        // then lets them run.
        final LunchActivity splash = Robolectric.buildActivity(LunchActivity.class, launcher).setup().get();
        // the ad from /api/initpage has a link, so it becomes tappable while the ring fills
        waitUntil("the splash ad", () -> splash.findViewById(R.id.img_ad).hasOnClickListeners());
        // MainActivity is expected among the started activities only once the splash has finished.
        waitUntil("the splash to end", splash::isFinishing);
        final MainActivity main = startedActivity(MainActivity.class);
        // More than one item means goods have arrived beside the header. The null check covers the
        // time before an adapter is set.
        waitUntil("the home goods", () -> homeList(main).getAdapter() != null && homeList(main).getAdapter().getItemCount() > 1);
        return main;
    }

    static RecyclerView homeList(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.listview);
    }

    @Test
    public void splashRunsIntoTheHomeTabFilledFromTheServer() throws Exception {
        MainActivity main = launch();

        List<String> texts = shownTexts(main.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("推荐", "分类", "9.9包邮", "优惠券", "我的")));
        // the first goods of the server's home list, with its price after the discount
        assertTrue(texts.toString(), texts.contains("碎花雪纺连衣裙女夏季新款"));
        assertTrue(texts.toString(), texts.contains("￥129"));
        // header (banners, categories, sort tabs), the first page of ten goods and the load-more footer
        assertEquals(12, homeList(main).getAdapter().getItemCount());

        // its own start-up: the browse-history upload service is started
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackGroundServer.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra("_type", 0));
    }

    @Test
    public void backTwiceOnTheHomeTabLeavesTheApp() throws Exception {
        MainActivity main = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // On the home tab, the first back press only shows the exit hint.
        main.dispatchKeyEvent(back);
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(main.getString(R.string.msg_press_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }
}
