/*
 * Keeps OkHttp cookies in two places: a map in memory that every read uses, and SharedPreferences,
 * which are read only once, by the constructor, to rebuild that map. Writes go to both places
 * together: add batches all of its cookies into one editor, while get, remove and removeAll each
 * rewrite the affected domain's key list alongside the cookie entries. cookieKey names both the
 * map entry and the "cookie_" preference, so the two stay in step. encodeCookie and decodeCookie
 * turn SerializableHttpCookie into hex text and back.
 */
package com.brilazo.common.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in SharedPreferences "CookiePrefsFile" so a session survives a restart. Cookies
 * are grouped by their domain: the key domain holds the comma-separated keys of its cookies, and
 * "cookie_" + key holds one cookie written through SerializableHttpCookie as hex. Everything is
 * also kept in memory; an expired cookie is dropped when it is met. OkHttp calls in from several
 * threads, so every method holds the store's lock.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String COOKIE_NAME_PREFIX = "cookie_";

    private final SharedPreferences cookiePrefs;
    /** domain → (cookie key → cookie) */
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            String domain = entry.getKey();
            // Entries named "cookie_..." hold cookie bodies and are not domains, and a value that
            // is not a String cannot be a key list, so both kinds are skipped.
            if (domain.startsWith(COOKIE_NAME_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            Map<String, Cookie> domainCookies = new HashMap<>();
            for (String key : TextUtils.split((String) entry.getValue(), ",")) {
                // A missing or unreadable body is left out of memory, but its key stays in the
                // stored list until that domain's list is next rewritten.
                Cookie cookie = decodeCookie(cookiePrefs.getString(COOKIE_NAME_PREFIX + key, null));
                if (cookie != null) {
                    domainCookies.put(key, cookie);
                }
            }
            // A domain is kept even when none of its cookies could be read; its map is then empty.
            cookies.put(domain, domainCookies);
        }
    }

    /**
     * A cookie that comes already expired is the server deleting it.
     */
    @Override
    public synchronized void add(HttpUrl uri, List<Cookie> newCookies) {
        // One editor collects the whole batch, and apply writes it asynchronously after the loop.
        SharedPreferences.Editor editor = cookiePrefs.edit();
        for (Cookie cookie : newCookies) {
            Map<String, Cookie> domainCookies = cookies.get(cookie.domain());
            if (domainCookies == null) {
                domainCookies = new HashMap<>();
                cookies.put(cookie.domain(), domainCookies);
            }
            // The key is name@domain plus path. A cookie with the same name, domain and path
            // replaces the earlier one, while the same name on another path is a separate entry.
            String key = cookieKey(cookie);
            if (isExpired(cookie)) {
                domainCookies.remove(key);
                editor.remove(COOKIE_NAME_PREFIX + key);
            } else {
                domainCookies.put(key, cookie);
                editor.putString(COOKIE_NAME_PREFIX + key, encodeCookie(new SerializableHttpCookie(cookie)));
            }
            // The domain's list is rewritten from the map after every cookie, so it can become an
            // empty string once its last cookie expires.
            editor.putString(cookie.domain(), TextUtils.join(",", domainCookies.keySet()));
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl uri) {
        List<Cookie> result = new ArrayList<>();
        // Every domain is scanned, and Cookie.matches decides whether a cookie applies to the URL,
        // so the stored domain key plays no part in the lookup.
        for (Map.Entry<String, Map<String, Cookie>> entry : cookies.entrySet()) {
            Iterator<Cookie> iterator = entry.getValue().values().iterator();
            while (iterator.hasNext()) {
                Cookie cookie = iterator.next();
                if (isExpired(cookie)) {
                    // Removing through the iterator avoids a ConcurrentModificationException; each
                    // expired cookie triggers its own apply, which rewrites that domain's list.
                    iterator.remove();
                    cookiePrefs.edit().remove(COOKIE_NAME_PREFIX + cookieKey(cookie))
                            .putString(entry.getKey(), TextUtils.join(",", entry.getValue().keySet())).apply();
                } else if (cookie.matches(uri)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        List<Cookie> result = new ArrayList<>();
        for (Map<String, Cookie> domainCookies : cookies.values()) {
            // The result includes cookies that have expired but have not yet been met by get.
            result.addAll(domainCookies.values());
        }
        return result;
    }

    @Override
    public synchronized boolean remove(HttpUrl uri, Cookie cookie) {
        String key = cookieKey(cookie);
        Map<String, Cookie> domainCookies = cookies.get(cookie.domain());
        // An unknown domain or key returns false and leaves the preferences untouched.
        if (domainCookies == null || domainCookies.remove(key) == null) {
            return false;
        }
        cookiePrefs.edit().remove(COOKIE_NAME_PREFIX + key)
                .putString(cookie.domain(), TextUtils.join(",", domainCookies.keySet())).apply();
        return true;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean hadCookies = !getCookies().isEmpty();
        cookies.clear();
        // clear empties the whole "CookiePrefsFile", not only the keys this class wrote.
        cookiePrefs.edit().clear().apply();
        return hadCookies;
    }

    private static boolean isExpired(Cookie cookie) {
        // expiresAt is in epoch milliseconds, the same unit as currentTimeMillis.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    private static String cookieKey(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    private static String encodeCookie(SerializableHttpCookie cookie) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(cookie);
            out.close();
        } catch (IOException e) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            // Each byte becomes two lowercase hex digits (byte -1 is masked to 255 and gives
            // "ff"), so the text is twice as long as the serialized bytes.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** null for a missing or unreadable entry. */
    private static Cookie decodeCookie(String hex) {
        if (hex == null) {
            return null;
        }
        // Every two characters are read back as one byte, the reverse of encodeCookie.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return ((SerializableHttpCookie) in.readObject()).getCookie();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
