/*
 * Stand-in for the app's API server (see ApiServer): the content side, all from data.json. Goods
 * (paged, sorted by o_id, filtered by channel, categories, keyword, tmallonly and price), the home
 * page's banners and categories, categories, hot words, the splash ad, help, messages, browse
 * history, feedback, the web pages those name, and the update file with its APK.
 */
package com.brilazo.stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalog {

    /** One of the goods, with the values the filters and sorts look at. */
    private static final class Item {
        long id;
        long numIid;
        String title;
        String lv1;
        String lv2;
        String inserted;
        double price;
        double coupon;
        int volume;
        int userType;
        /** what the app reads: every Merchandise.fromJson key */
        JSONObject json;
    }

    private final List<Item> goods = new ArrayList<>();
    private final Map<Long, Item> byNumIid = new HashMap<>();
    private final JSONArray categories;
    private final JSONObject channels = new JSONObject();
    private final JSONArray banners = new JSONArray();
    private final JSONArray hotWords;
    private final JSONObject initpage;
    private final JSONArray help;
    private final List<Accounts.Message> systemMessages = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final int pageSize;
    private final int catalogPageSize;
    private JSONObject update;

    Catalog(JSONObject data, long now) throws JSONException {
        pageSize = data.optInt("page_size", 10);
        catalogPageSize = data.optInt("catalog_page_size", 20);
        categories = data.getJSONArray("categories");
        JSONArray channelList = data.getJSONArray("channels");
        for (int i = 0; i < channelList.length(); i++) {
            channels.put(channelList.getJSONObject(i).getString("web_path"), channelList.getJSONObject(i));
        }
        JSONArray list = data.getJSONArray("goods");
        for (int i = 0; i < list.length(); i++) {
            Item it = item(list.getJSONObject(i));
            goods.add(it);
            byNumIid.put(it.numIid, it);
        }
        JSONArray bannerList = data.getJSONArray("banners");
        for (int i = 0; i < bannerList.length(); i++) {
            banners.put(banner(bannerList.getJSONObject(i)));
        }
        hotWords = data.getJSONArray("hot_words");
        initpage = data.getJSONObject("initpage");
        help = data.getJSONArray("help");
        JSONArray messages = data.getJSONArray("system_messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            systemMessages.add(new Accounts.Message(m.getString("title"), m.getString("url"), Accounts.ago(now, m)));
        }
        update = data.getJSONObject("update");
    }

    /** The goods entry as the app reads it; the keys data.json leaves out are derived. */
    private static Item item(JSONObject o) throws JSONException {
        Item it = new Item();
        it.id = o.getLong("id");
        it.numIid = o.getLong("num_iid");
        it.title = o.getString("title");
        it.lv1 = o.optString("lv1", "");
        it.lv2 = o.optString("lv2", "");
        it.inserted = o.getString("d_insert_time");
        it.price = o.getDouble("zk_final_price");
        it.coupon = o.optDouble("coupon_price", 0);
        it.volume = o.getInt("volume");
        it.userType = o.optInt("user_type", 0);
        double reserve = o.optDouble("reserve_price", it.price);
        JSONObject j = new JSONObject();
        j.put("id", it.id);
        j.put("num_iid", it.numIid);
        j.put("title", it.title);
        j.put("pict_url", o.optString("pict_url", "http://" + ApiServer.IMG_HOST + "/goods/" + it.numIid + ".png"));
        j.put("reserve_price", reserve);
        j.put("zk_final_price", it.price);
        j.put("user_type", it.userType);
        j.put("item_url", o.optString("item_url", "http://item.taobao.com/item.htm?id=" + it.numIid));
        j.put("volume", it.volume);
        j.put("d_zk_rate", o.has("d_zk_rate") ? o.getDouble("d_zk_rate") : Math.round(it.price / reserve * 100) / 10.0);
        j.put("d_title", o.optString("d_title", it.title));
        j.put("d_insert_time", it.inserted);
        j.put("d_update_time", o.optString("d_update_time", it.inserted));
        j.put("d_valid", o.optInt("d_valid", 1));
        j.put("coupon_id", o.optString("coupon_id", it.coupon > 0 ? "cp" + it.numIid : ""));
        j.put("coupon_valid", o.optInt("coupon_valid", it.coupon > 0 ? 1 : 0));
        j.put("coupon_price", it.coupon);
        j.put("new", o.optInt("new", 0));
        it.json = j;
        return it;
    }

    /** A banner as Banner.fromJson reads it; a "numiid" banner names its goods by goods_id. */
    private JSONObject banner(JSONObject o) throws JSONException {
        JSONObject b = new JSONObject();
        String type = o.getString("onclick_type");
        b.put("onclick_type", type);
        if ("numiid".equalsIgnoreCase(type)) {
            JSONObject g = null;
            for (Item it : goods) {
                if (it.id == o.getLong("goods_id")) {
                    g = it.json;
                }
            }
            if (g == null) {
                throw new JSONException("banner names no goods: " + o);
            }
            JSONObject p = new JSONObject();
            for (String key : new String[]{"id", "num_iid", "item_url", "user_type", "coupon_valid", "coupon_id"}) {
                p.put(key, g.get(key));
            }
            b.put("onclick_param", p);
        } else {
            b.put("onclick_param", o.get("onclick_param"));
        }
        b.put("image", o.getString("image"));
        b.put("alt", o.getString("alt"));
        b.put("background", o.getString("background"));
        return b;
    }

    // ---- read by ApiServer's accessors ----

    List<Map<String, String>> feedback() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> f : feedback) {
            copy.add(new LinkedHashMap<>(f));
        }
        return copy;
    }

    void setUpdate(String version, String forceupdate) throws JSONException {
        update = new JSONObject(update.toString()).put("version", version).put("forceupdate", forceupdate);
    }

    // ---- the calls ----

    /** Answers a content call on the API host, or null when the path is not one. */
    MockResponse handle(Req q, Accounts accounts) throws JSONException {
        switch (q.path) {
            case "/api/merchandise":
                return merchandise(q);
            case "/api/catalog":
                return catalog(q);
            case "/api/search": {
                JSONArray words = new JSONArray();
                for (int i = 0; i < hotWords.length(); i++) {
                    words.put(new JSONObject().put("word", hotWords.getString(i)));
                }
                return answer(new JSONObject().put("list", words));
            }
            case "/api/initpage":
                return answer(new JSONObject(initpage.toString()));
            case "/api/help": {
                List<JSONObject> items = new ArrayList<>();
                for (int i = 0; i < help.length(); i++) {
                    items.add(new JSONObject(help.getJSONObject(i).toString()).put("id", i + 1));
                }
                return answer(page(items, q.queryInt("page", 1), pageSize));
            }
            case "/api/message/system":
            case "/api/message/self": {
                Accounts.User me = accounts.current(q);
                if (me == null) {
                    return Accounts.notSignedIn();
                }
                boolean system = q.path.endsWith("system");
                return answer(page(messages(system ? systemMessages : me.messages), q.queryInt("page", 1), pageSize));
            }
            case "/api/other/feedback":
                return feedback(q, accounts);
            default:
                if (q.path.startsWith("/api/explodehistory/")) {
                    return history(q, accounts.current(q));
                }
                if (q.path.startsWith("/page/")) {
                    return ApiServer.html(pageTitle(q.url.toString(), accounts.current(q)));
                }
                return null;
        }
    }

    /**
     * The goods list: index=1 is the home list (page 1 adds banner and lv1), channel_web_path,
     * lv1_catalog_web_path and lv2_catalog_web_path (empty = all), s_search, tmallonly, minprice,
     * maxprice, then sorted by o_id and paged.
     */
    private MockResponse merchandise(Req q) throws JSONException {
        JSONObject channel = null;
        String channelPath = q.query("channel_web_path");
        if (!channelPath.isEmpty()) {
            channel = channels.optJSONObject(channelPath);
            if (channel == null) {
                return answer(page(new ArrayList<JSONObject>(), q.queryInt("page", 1), pageSize));
            }
        }
        String lv1 = q.query("lv1_catalog_web_path");
        String lv2 = q.query("lv2_catalog_web_path");
        String[] words = q.query("s_search").toLowerCase(Locale.ROOT).split("\\s+");
        boolean tmallOnly = "1".equals(q.query("tmallonly"));
        double min = number(q.query("minprice"), Double.NEGATIVE_INFINITY);
        double max = number(q.query("maxprice"), Double.POSITIVE_INFINITY);
        List<Item> hits = new ArrayList<>();
        for (Item it : goods) {
            if (channel != null && (it.price > channel.optDouble("max_price", Double.POSITIVE_INFINITY)
                    || (channel.optBoolean("coupon_only") && it.coupon <= 0))) {
                continue;
            }
            if ((!lv1.isEmpty() && !lv1.equals(it.lv1)) || (!lv2.isEmpty() && !lv2.equals(it.lv2))) {
                continue;
            }
            if (!matches(it.title.toLowerCase(Locale.ROOT), words) || (tmallOnly && it.userType != 1)
                    || it.price < min || it.price > max) {
                continue;
            }
            hits.add(it);
        }
        sort(hits, q.queryInt("o_id", ApiServer.SORT_RECOMMEND));
        List<JSONObject> items = new ArrayList<>();
        for (Item it : hits) {
            items.add(it.json);
        }
        int pageNo = q.queryInt("page", 1);
        JSONObject data = page(items, pageNo, pageSize);
        if ("1".equals(q.query("index")) && pageNo <= 1) {
            data.put("banner", banners);
            data.put("lv1", new JSONArray(categoryList(categories)));
        }
        return answer(data);
    }

    private static boolean matches(String title, String[] words) {
        for (String w : words) {
            if (!w.isEmpty() && !title.contains(w)) {
                return false;
            }
        }
        return true;
    }

    /** Sorts by the app's SORT values (ApiServer.SORT_*); ties and unknown values keep the data's order. */
    private static void sort(List<Item> items, int sort) {
        Comparator<Item> order;
        switch (sort) {
            case ApiServer.SORT_VOLUME:
                order = (a, b) -> Integer.compare(b.volume, a.volume);
                break;
            case ApiServer.SORT_PRICE_ASC:
                order = (a, b) -> Double.compare(a.price, b.price);
                break;
            case ApiServer.SORT_PRICE_DESC:
                order = (a, b) -> Double.compare(b.price, a.price);
                break;
            case ApiServer.SORT_NEWEST:
                order = (a, b) -> b.inserted.compareTo(a.inserted);
                break;
            case ApiServer.SORT_COUPON:
                order = (a, b) -> Double.compare(b.coupon, a.coupon);
                break;
            default:
                return;
        }
        Collections.sort(items, order);
    }

    /** Level-1 categories, or with lv1_catalog_web_path the children of that one. */
    private MockResponse catalog(Req q) throws JSONException {
        String lv1 = q.query("lv1_catalog_web_path");
        List<JSONObject> items = new ArrayList<>();
        if (lv1.isEmpty()) {
            items = categoryList(categories);
        } else {
            for (int i = 0; i < categories.length(); i++) {
                JSONObject c = categories.getJSONObject(i);
                if (lv1.equals(c.getString("web_path")) && c.optJSONArray("children") != null) {
                    items = categoryList(c.getJSONArray("children"));
                }
            }
        }
        return answer(page(items, q.queryInt("page", 1), catalogPageSize));
    }

    private static List<JSONObject> categoryList(JSONArray list) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            String webPath = c.getString("web_path");
            out.add(new JSONObject()
                    .put("id", c.getLong("id"))
                    .put("title", c.getString("title"))
                    .put("web_path", webPath)
                    .put("ic_path", c.optString("ic_path", "http://" + ApiServer.IMG_HOST + "/catalog/" + webPath + ".png")));
        }
        return out;
    }

    /** Messages newest first; send_time is in seconds. */
    private static List<JSONObject> messages(List<Accounts.Message> list) throws JSONException {
        List<Accounts.Message> sorted = new ArrayList<>(list);
        Collections.sort(sorted, (a, b) -> Long.compare(b.time, a.time));
        List<JSONObject> out = new ArrayList<>();
        for (Accounts.Message m : sorted) {
            out.add(new JSONObject()
                    .put("id", out.size() + 1)
                    .put("title", m.title)
                    .put("send_time", m.time / 1000)
                    .put("url", m.url));
        }
        return out;
    }

    /** add?num_iid=a;b, list/?page=, del/?id=a;b and delbatch/ of the signed-in user's browse history. */
    private MockResponse history(Req q, Accounts.User me) throws JSONException {
        if (me == null) {
            return Accounts.notSignedIn();
        }
        String action = q.path.substring("/api/explodehistory/".length());
        if ("add".equals(action)) {
            for (long numIid : ids(q.query("num_iid"))) {
                if (byNumIid.containsKey(numIid)) {
                    removeVisits(me, numIid);
                    me.history.addFirst(new Accounts.Visit(numIid, System.currentTimeMillis()));
                }
            }
            return ApiServer.json(Accounts.ok("已记录"));
        }
        if ("del".equals(action)) {
            for (long numIid : ids(q.query("id"))) {
                removeVisits(me, numIid);
            }
            return ApiServer.json(Accounts.ok("已删除"));
        }
        if ("delbatch".equals(action)) {
            me.history.clear();
            return ApiServer.json(Accounts.ok("已清空"));
        }
        if ("list".equals(action)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            List<JSONObject> items = new ArrayList<>();
            for (Accounts.Visit v : me.history) {
                Item it = byNumIid.get(v.numIid);
                if (it == null) {
                    continue;
                }
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(v.time);
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                JSONObject j = new JSONObject(it.json.toString());
                j.put("browse_time", v.time / 1000);
                j.put("browse_day", day.getTimeInMillis() / 1000);
                j.put("browse_date", dateFormat.format(new Date(v.time)));
                items.add(j);
            }
            return answer(page(items, q.queryInt("page", 1), pageSize));
        }
        return null;
    }

    private static void removeVisits(Accounts.User me, long numIid) {
        for (Iterator<Accounts.Visit> it = me.history.iterator(); it.hasNext(); ) {
            if (it.next().numIid == numIid) {
                it.remove();
            }
        }
    }

    /** "a;b;c" (stray separators and non-numbers are skipped) */
    private static List<Long> ids(String joined) {
        List<Long> out = new ArrayList<>();
        for (String s : joined.split(";")) {
            try {
                out.add(Long.parseLong(s.trim()));
            } catch (NumberFormatException ignored) {
                // an empty piece, e.g. after a trailing ';'
            }
        }
        return out;
    }

    /** The feedback form, kept as sent (with the sender's uid when signed in). */
    private MockResponse feedback(Req q, Accounts accounts) throws JSONException {
        String content = q.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Accounts.fail(Accounts.CODE_BAD_PARAMS, "反馈内容不能为空");
        }
        Map<String, String> f = new LinkedHashMap<>();
        for (String key : new String[]{"content", "contact", "model", "system", "version", "device"}) {
            String v = q.param(key);
            f.put(key, v == null ? "" : v);
        }
        Accounts.User me = accounts.current(q);
        f.put("uid", me == null ? "" : me.uid);
        feedback.add(f);
        return ApiServer.json(Accounts.ok("感谢您的反馈，我们会尽快处理"));
    }

    /** The title of the help entry, message, banner or ad that names this URL. */
    private String pageTitle(String url, Accounts.User me) throws JSONException {
        for (int i = 0; i < help.length(); i++) {
            if (url.equals(help.getJSONObject(i).getString("url"))) {
                return help.getJSONObject(i).getString("title");
            }
        }
        List<Accounts.Message> all = new ArrayList<>(systemMessages);
        if (me != null) {
            all.addAll(me.messages);
        }
        for (Accounts.Message m : all) {
            if (url.equals(m.url)) {
                return m.title;
            }
        }
        for (int i = 0; i < banners.length(); i++) {
            if (url.equals(banners.getJSONObject(i).opt("onclick_param"))) {
                return banners.getJSONObject(i).getString("alt");
            }
        }
        return url.equals(initpage.optString("url")) ? initpage.optString("title") : "省钱大咖";
    }

    // ---- the update host ----

    /** app.json {version, forceupdate, url}, and the file that url names. */
    MockResponse updates(Req q) throws JSONException {
        if ("/appinfo/update/app.json".equals(q.path)) {
            return ApiServer.json(new JSONObject()
                    .put("version", update.getString("version"))
                    .put("forceupdate", update.getString("forceupdate"))
                    .put("url", update.getString("url")));
        }
        if (q.url.toString().equals(update.getString("url"))) {
            byte[] apk = new byte[update.optInt("size", 16384)];
            byte[] head = ("PK\u0003\u0004 daguzhe " + update.getString("version")).getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(head, 0, apk, 0, Math.min(head.length, apk.length));
            for (int i = head.length; i < apk.length; i++) {
                apk[i] = (byte) (i * 31 + 7);
            }
            return ApiServer.bytes(apk, "application/vnd.android.package-archive");
        }
        return null;
    }

    // ---- envelopes ----

    /** {page, page_total, list}: page_total is at least 1; a page past the end has an empty list. */
    private static JSONObject page(List<JSONObject> all, int pageNo, int size) throws JSONException {
        pageNo = Math.max(1, pageNo);
        int total = Math.max(1, (all.size() + size - 1) / size);
        JSONArray list = new JSONArray();
        for (int i = (pageNo - 1) * size; i < Math.min(all.size(), pageNo * size); i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("page", pageNo).put("page_total", total).put("list", list);
    }

    /** {status: true, msg, code: 0, data} */
    private static MockResponse answer(JSONObject data) throws JSONException {
        return ApiServer.json(Accounts.ok("").put("data", data));
    }

    private static double number(String s, double fallback) {
        try {
            return s.isEmpty() ? fallback : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
