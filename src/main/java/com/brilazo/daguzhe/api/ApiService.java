/*
 * Holds the server endpoint templates, built on the base URL inherited from the parent config, and
 * runs deletion of explode-history records. Templates with %d or %s placeholders are filled by
 * String.format with page numbers, paths or ids. clearExplodeHistory and deleteExplodeHistoryAsync
 * hand their work to the shared TaskExecutor. deleteExplodeHistory itself blocks on a synchronous
 * OkHttp call, so it must run off the main thread. Ids whose deletion failed are kept through
 * PrefsHelper and folded into the next delete request, so every later delete also retries earlier
 * failures.
 */
package com.brilazo.daguzhe.api;

import android.text.TextUtils;

import com.brilazo.common.http.HttpClient;
import com.brilazo.common.util.ApiConfig;
import com.brilazo.common.util.Constants;
import com.brilazo.common.util.TaskExecutor;
import com.brilazo.daguzhe.MyApplication;
import com.brilazo.daguzhe.listener.DeleteListener;
import com.brilazo.daguzhe.storage.PrefsHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiService extends ApiConfig {
    /**
     * 获取商品列表
     */
    public static String merchandiseListUrl = baseUrl + "/api/merchandise/?index=1&page=%d";
    public static String merchandiseByChannelUrl = baseUrl + "/api/merchandise/?channel_web_path=9.9&page=%d";
    /**
     * The first placeholder takes the level-one catalog web path and the second the page number,
     * so format arguments must come in that order, e.g. String.format(merchandiseByCatalogUrl,
     * "abc", 2).
     */
    public static String merchandiseByCatalogUrl = baseUrl + "/api/merchandise/?channel_web_path=0.1&lv1_catalog_web_path=%s&page=%d";
    public static String catalogListUrl = baseUrl + "/api/catalog/?page=%d";
    public static String catalogByLv1Url = baseUrl + "/api/catalog/?lv1_catalog_web_path=%s&page=%d";
    public static String merchandiseByCatalogsUrl = baseUrl + "/api/merchandise/?lv1_catalog_web_path=%s&lv2_catalog_web_path=%s&page=%d";
    public static String searchUrl = baseUrl + "/api/search";
    public static String searchMerchandiseUrl = baseUrl + "/api/merchandise/?s_search=%s&page=%d";
    /**
     * The coupon activity id fills the first placeholder and the item id the second. The tracking
     * id from Constants is concatenated once, when the class loads.
     */
    public static String couponDetailUrl = "https://uland.taobao.com/coupon/edetail?activityId=%s&pid=" + Constants.trackingId + "&itemId=%s&nowake=1";

    public static String favoritesUrl = "https://h5.m.taobao.com/fav/index.htm";

    public static String feedbackUrl = baseUrl + "/api/other/feedback/";

    public static String addExplodeHistoryUrl = baseUrl + "/api/explodehistory/add?num_iid=%s";
    public static String explodeHistoryListUrl = baseUrl + "/api/explodehistory/list/?page=%d";
    public static String helpUrl = baseUrl + "/api/help?page=%d";
    public static String selfMessageUrl = baseUrl + "/api/message/self?page=%d";
    public static String systemMessageUrl = baseUrl + "/api/message/system?page=%d";
    /**
     * The %s receives the semicolon-joined id list built by deleteExplodeHistory, not necessarily
     * a single id.
     */
    public static String deleteExplodeHistoryUrl = baseUrl + "/api/explodehistory/del/?id=%s";
    public static String deleteExplodeHistoryBatchUrl = baseUrl + "/api/explodehistory/delbatch/";
    public static String initPageUrl = baseUrl + "/api/initpage";
    public static String cookieUrl = baseUrl;

    /**
     * 批量删除历史爆款
     */
    public static void clearExplodeHistory(final DeleteListener listener) {
        // The request has no method set, so Request.Builder sends a GET. result stays false unless
        // the reply is HTTP 200 and its JSON "status" is true.
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                Request request = new Request.Builder().url(deleteExplodeHistoryBatchUrl).build();

                try {
                    Response response = HttpClient.getInstance(MyApplication.getInstance()).getClient().newCall(request).execute();

                    if (null != response && response.code() == 200) {
                        String resultBody = response.body().string();
                        JSONObject jsonObject = new JSONObject(resultBody);
                        // getBoolean throws JSONException when "status" is missing or not a
                        // boolean. That exception is caught below and leaves result false.
                        result = jsonObject.getBoolean("status");
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

                // The listener runs on the executor's thread, not the main thread, and it is
                // called after failures too.
                if (null != listener) {
                    listener.onDeleted(result);
                }
            }
        });
    }

    /**
     * 异步删除历史爆款
     *
     * @param id 爆款ID
     */
    public static void deleteExplodeHistoryAsync(final String id) {
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                deleteExplodeHistory(id);
            }
        });
    }

    /**
     * 删除历史爆款，同时重试之前未删除成功的记录；失败时保存以便下次重试
     *
     * @param id 爆款ID
     */
    public static void deleteExplodeHistory(String id) {
        // Earlier failed ids are read first so they go out in the same request as the new id.
        List<String> history = PrefsHelper.getFailedHistory(MyApplication.getInstance().getApplicationContext());
        StringBuilder stringBuilder = new StringBuilder();

        // Trace: id "5" with stored ["2","3"] builds "5;2;3;", and the trailing ';' is then
        // removed, giving "5;2;3".
        if (!TextUtils.isEmpty(id)) {
            stringBuilder.append(id + ";");
        }

        if (null != history && !history.isEmpty()) {
            Iterator<String> iterator = history.iterator();

            while (iterator.hasNext()) {
                stringBuilder.append(iterator.next() + ";");
            }

            // The trailing separator is only trimmed when stored ids were appended. With an id and
            // no stored failures, the string stays "5;".
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
        }

        // When the id is empty and nothing is stored, no request is made.
        if (stringBuilder.length() == 0) {
            return;
        }

        String deleteUrl = String.format(deleteExplodeHistoryUrl, stringBuilder.toString());
        boolean isSucc = false;
        Request request = new Request.Builder().url(deleteUrl).build();
        HttpClient.logRequest(request);

        try {
            Response response = HttpClient.getInstance(MyApplication.getInstance().getApplicationContext()).getClient().newCall(request).execute();

            if (null != response && response.code() == 200) {
                String resultBody = response.body().string();

                // An empty body leaves isSucc false, so the ids are kept for a retry.
                if (!TextUtils.isEmpty(resultBody)) {
                    JSONObject jsonObject = new JSONObject(resultBody);
                    isSucc = jsonObject.getBoolean("status");
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // The whole joined string, including ids that came from storage, is handed back to
        // PrefsHelper for the next attempt.
        if (!isSucc) {
            PrefsHelper.saveFailedHistory(MyApplication.getInstance().getApplicationContext(), stringBuilder.toString());
        }
    }
}
