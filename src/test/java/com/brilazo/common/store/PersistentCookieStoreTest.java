/*
 * Checks under Robolectric that cookies given to PersistentCookieStore outlive the instance. Each
 * test adds the same two cookies through one store and reads them through a second store built on
 * the same application context, so anything kept only in memory fails.
 */
package com.brilazo.common.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistentCookieStoreTest {
    private static final HttpUrl API = HttpUrl.get("http://api.shopdeals.example/api/user/login/");

    /**
     * The first is a domain cookie for the whole site with no expiry. The second is a host-only
     * cookie for the API host, limited to /api, with a one-hour Max-Age. Together they cover
     * domain and path matching as well as session versus persistent cookies.
     */
    private static List<Cookie> sessionCookies() {
        return Arrays.asList(
                Cookie.parse(API, "sessionid=abc123; Path=/; Domain=shopdeals.example"),
                Cookie.parse(API, "uid=42; Path=/api; Max-Age=3600; HttpOnly"));
    }

    @Test
    public void aNewStoreStillSendsTheCookiesOfTheLastOne() {
        Context context = RuntimeEnvironment.getApplication();
        new PersistentCookieStore(context).add(API, sessionCookies());

        PersistentCookieStore reopened = new PersistentCookieStore(context);

        // Both cookies match an /api/ URL on the API host. A page on another host of the same
        // domain gets only the domain cookie, because uid is host-only and limited to path /api.
        assertEquals(2, reopened.get(HttpUrl.get("http://api.shopdeals.example/api/goods/")).size());
        List<Cookie> forSite = reopened.get(HttpUrl.get("http://www.shopdeals.example/page/1.html"));
        assertEquals(1, forSite.size());
        assertEquals("abc123", forSite.get(0).value());
    }

    @Test
    public void aSessionCookieReadBackStaysASessionCookie() {
        Context context = RuntimeEnvironment.getApplication();
        new PersistentCookieStore(context).add(API, sessionCookies());

        for (Cookie cookie : new PersistentCookieStore(context).getCookies()) {
            // Only uid carries Max-Age, so only uid may come back persistent. The cookie name is
            // the assertion message.
            assertEquals(cookie.name(), "uid".equals(cookie.name()), cookie.persistent());
        }
    }

    @Test
    public void removeAllClearsTheCookiesForLaterStoresToo() {
        Context context = RuntimeEnvironment.getApplication();
        PersistentCookieStore store = new PersistentCookieStore(context);
        store.add(API, sessionCookies());

        assertTrue(store.removeAll());

        assertTrue(store.getCookies().isEmpty());
        assertTrue(new PersistentCookieStore(context).getCookies().isEmpty());
        // The store's SharedPreferences file must be empty too, not just the cookie list the store
        // returns.
        assertTrue(context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
