/*
 * Contract for storing OkHttp cookies keyed by URL: add them, look them up per URL or all at once,
 * and remove one or every cookie.
 */
package com.brilazo.common.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    void add(HttpUrl uri, List<Cookie> cookies);

    List<Cookie> get(HttpUrl uri);

    List<Cookie> getCookies();

    boolean remove(HttpUrl uri, Cookie cookie);

    boolean removeAll();
}
