/*
 * Follows a goods cell and a banner from the launched home screen into DetailActivity and
 * WebActivity. It checks the URLs loaded, the browse-history upload the app starts as a
 * BackGroundServer intent, and how the web page shares cookies and reacts to its script interface.
 * Service intents are run by hand through runStartedService, so each test decides when an upload
 * happens. Most tests call signIn first, because uploads and copied cookies belong to a signed-in
 * user.
 */
package com.brilazo.daguzhe.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brilazo.common.http.HttpClient;
import com.brilazo.common.util.Constants;
import com.brilazo.daguzhe.AppStartTest;
import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.daguzhe.MainActivity;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.servers.BackGroundServer;
import com.brilazo.daguzhe.view.HTML5WebView;
import com.brilazo.stubserver.ApiServer;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import okhttp3.Cookie;

/** A goods cell's DetailActivity (trade page, browse history) and WebActivity. */
public class GoodsDetailTest extends AppTestCase {
    private static final String USER = "13800138000";
    private static final String BANNER_PAGE = "http://api.shopdeals.example/page/activity/summer.html";

    /**
     * The web view is taken as the first child of frame_web_content rather than looked up by an
     * id.
     */
    static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.frame_web_content)).getChildAt(0);
    }

    /** Taps the home list's goods cell at the adapter position (1 is the first goods) and opens its detail. */
    static DetailActivity openGoods(MainActivity main, int position) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.listview);
        // Scrolling and idling lay the row out, so a view holder exists for the position before
        // its cell is tapped.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_item).performClick();
        return startedActivity(DetailActivity.class);
    }

    /** Runs the next service the app started, as Android runs an IntentService for its intent. */
    static void runStartedService() {
        // getNextStartedService removes the intent it returns, so a second call sees the next
        // start. handleIntent then runs the upload synchronously on the test thread.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackGroundServer.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(BackGroundServer.class, intent).create().handleIntent();
    }

    static String sessionCookie() throws Exception {
        // Takes the first cookie HttpClient holds for the API host and returns it as name=value,
        // the form found inside a Cookie header string.
        Cookie session = HttpClient.getInstance(RuntimeEnvironment.getApplication()).loadCookies("http://api.shopdeals.example").get(0);
        return session.name() + "=" + session.value();
    }

    // ---- one test a job ----

    @Test
    public void aGoodsCellOpensItsCouponPageAndSendsTheViewToTheBrowseHistory() throws Exception {
        signIn();
        MainActivity main = AppStartTest.launch();
        // Drops the service started during launch, so the next one taken is the upload that the
        // detail page starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        DetailActivity detail = openGoods(main, 1);
        // With a coupon, the page loads the coupon URL carrying the app's tracking id and the item
        // id.
        assertEquals("https://uland.taobao.com/coupon/edetail?activityId=cp560001001&pid=" + Constants.trackingId
                + "&itemId=560001001&nowake=1", shadowOf(webView(detail)).getLastLoadedUrl());
        // no Taobao app here, so the page stays open on its web page
        assertFalse(detail.isFinishing());

        runStartedService();
        assertEquals(560001001L, (long) server.historyIds(USER).get(0));
    }

    @Test
    public void webPageGetsTheAppsCookiesAndItsUnLoginLogsTheUserOut() throws Exception {
        signIn();
        MainActivity main = AppStartTest.launch();
        ViewPager banners = (ViewPager) main.findViewById(R.id.viewpage);
        // The first page of the banner pager links to BANNER_PAGE.
        banners.getChildAt(0).findViewById(R.id.banner).performClick();
        WebActivity web = startedActivity(WebActivity.class);
        WebView page = webView(web);
        assertEquals(BANNER_PAGE, shadowOf(page).getLastLoadedUrl());
        assertEquals("android_shopdeals", page.getSettings().getUserAgentString());
        // The signed-in session cookie must have been copied from HttpClient into the web view's
        // CookieManager for this page.
        assertTrue(CookieManager.getInstance().getCookie(BANNER_PAGE).contains(sessionCookie()));

        // the page's script calls wst.unLogin()
        Object wst = shadowOf(page).getJavascriptInterface("wst");
        // The test sees the interface only as an Object, so reflection calls the method the page's
        // script would.
        wst.getClass().getMethod("unLogin").invoke(wst);
        // idle lets any work that unLogin posted to the main looper run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(web.getString(R.string.msg_login_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfoHelper.isLoggedIn(web));
        assertTrue(web.isFinishing());
        // After the logout, the app must have started the login page; startedActivity fails
        // otherwise.
        startedActivity(LoginActivity.class);
    }

    // ---- the trade page ----

    @Test
    public void aGoodsWithoutAValidCouponOpensItsItemPage() throws Exception {
        // There is no signIn here, so the trade page is chosen for a guest.
        MainActivity main = AppStartTest.launch();

        // the fifth goods of the home list has no coupon
        Uri page = Uri.parse(shadowOf(webView(openGoods(main, 5))).getLastLoadedUrl());
        // Without a coupon, the item page loads, with the goods id as its id query parameter.
        assertEquals("item.taobao.com", page.getHost());
        assertEquals("560001005", page.getQueryParameter("id"));
    }

    // ---- the browse history upload ----

    @Test
    public void aFailedUploadKeepsTheViewAndSendsItWithTheNext() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        BackGroundServer.startUpload(app, "560001001");
        // the server can't be reached for this one
        server.shutdown();
        // The upload runs while nothing is listening, so it fails and must keep 560001001 for
        // later.
        runStartedService();

        server = ApiServer.start();
        signIn();
        BackGroundServer.startUpload(app, "560001002");
        runStartedService();
        // The kept view is sent first and the new one second, so both lead the history in that
        // order.
        assertEquals(Arrays.asList(560001001L, 560001002L), server.historyIds(USER).subList(0, 2));
    }

    @Test
    public void theServiceDoesNotStopItselfAfterOneUploadSoOnesQueuedBehindItStillRun() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        BackGroundServer.startUpload(app, "560001001");
        BackGroundServer upload = Robolectric.buildIntentService(BackGroundServer.class,
                shadowOf(app).getNextStartedService()).create().handleIntent().get();
        assertEquals(560001001L, (long) server.historyIds(USER).get(0));
        // IntentService stops by its last start id once its queue is empty
        assertFalse(shadowOf(upload).isStoppedBySelf());
    }

    // ---- the web view ----

    @Test
    public void aPageGetsNoLocationAndItsVideoGoesFullScreenAndBack() throws Exception {
        // MainActivity is built directly, without launch, since only WebActivity's chrome client
        // is under test.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebActivity.start(main, BANNER_PAGE);
        HTML5WebView page = (HTML5WebView) webView(startedActivity(WebActivity.class));
        WebChromeClient chrome = page.getWebChromeCline();
        // The flag starts true, so the check passes only if the prompt callback was called with
        // allow set to false.
        boolean[] allowed = {true};
        chrome.onGeolocationPermissionsShowPrompt(BANNER_PAGE, (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);

        View video = new View(page.getContext());
        // While shown, the custom view replaces the page. Hiding it brings the page back and takes
        // the video out of view.
        chrome.onShowCustomView(video, () -> { });
        assertTrue(video.isShown());
        assertEquals(View.GONE, page.getVisibility());
        chrome.onHideCustomView();
        assertFalse(video.isShown());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    // ---- the web page's cookies ----

    @Test
    public void cookiesAreCopiedOnlyIntoPagesOfTheAppsOwnDomain() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The own URLs are a subdomain and the bare domain over https. The other URLs are a host
        // that starts with the domain name, one that ends with it without a dot before it, and an
        // unrelated host, and none of them may get the cookie.
        String[] own = {"http://m.shopdeals.example/page/a.html", "https://shopdeals.example/b"};
        String[] other = {"http://shopdeals.example.com/c", "http://myshopdeals.example/d", "https://h5.m.taobao.com/e"};
        for (String url : own) {
            WebActivity.start(main, url);
            // The activity is built before the check, because the check depends on what the
            // activity does once created.
            startedActivity(WebActivity.class);
            // String.valueOf turns a null cookie string into "null", so a missing cookie fails the
            // check with the URL as its message instead of throwing.
            assertTrue(url, String.valueOf(CookieManager.getInstance().getCookie(url)).contains(sessionCookie()));
        }
        for (String url : other) {
            WebActivity.start(main, url);
            startedActivity(WebActivity.class);
            // A foreign URL must have no cookie at all, so getCookie returns null.
            assertNull(url, CookieManager.getInstance().getCookie(url));
        }
    }
}
