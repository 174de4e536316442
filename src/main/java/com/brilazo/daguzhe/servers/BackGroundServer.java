/*
 * Uploads view history from the IntentService worker thread. startUpload packs a history string
 * into an intent, onHandleIntent checks the action and type, and uploadViewHistory merges the new
 * entry with histories saved in preferences and sends everything in one GET request. A reply with
 * a true "status" clears the saved history. On a network or parse failure the merged string is
 * saved back, so the entries are kept for a later upload.
 */
package com.brilazo.daguzhe.servers;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brilazo.common.util.LogUtils;
import com.brilazo.common.http.HttpClient;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.storage.PrefsHelper;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BackGroundServer extends IntentService {

    public static String uploadAction = "com.brilazo.liantu.upload";

    public BackGroundServer() {
        super("BackGroundServer");
    }

    public static void startUpload(Context context, String viewHistory) {
        Intent intent = new Intent(uploadAction);
        // In onHandleIntent, types 1 and 3 both lead to the upload; any other type does nothing.
        intent.putExtra("_type", 1);
        intent.putExtra("_view_his", viewHistory);
        // Setting the class makes the intent explicit so it reaches only this service, while the
        // action still selects the branch in onHandleIntent.
        intent.setClass(context, BackGroundServer.class);
        context.startService(intent);
    }

    private void uploadViewHistory(String viewHistory) {
        StringBuilder builder = new StringBuilder();
        // Entries are joined with ";" and the last separator is removed only when saved entries
        // exist. For example, new "a" plus saved ["b","c"] builds "a;b;c;" and then "a;b;c", but
        // "a" alone stays "a;".
        if (!TextUtils.isEmpty(viewHistory))
            builder.append(viewHistory + ";");
        List<String> histories = PrefsHelper.getHistory(getApplicationContext());
        if (histories != null && !histories.isEmpty()) {
            for (String his : histories) {
                builder.append(his + ";");
            }
            builder.delete(builder.length() - 1, builder.length());
        }
        viewHistory = builder.toString();
        if (!TextUtils.isEmpty(viewHistory)) {
            // The joined string is inserted into the URL template as it is.
            String url = String.format(ApiService.addExplodeHistoryUrl, viewHistory);
            Request request = new Request.Builder()
                    .url(url).build();
            HttpClient.logRequest(request);
            Call call = HttpClient.getInstance(getApplicationContext()).getClient().newCall(request);
            try {
                Response response = call.execute();
                String result = response.body().string();
                if (isUploadSuccess(result)) {
                    // Only a true status clears the saved list; a false status writes nothing
                    // back.
                    PrefsHelper.saveHistory(getApplicationContext(), "");
                }
                LogUtils.debug(getClass().getSimpleName(), "tree upload view info res:" + result);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Saves the whole merged string, so the new entry is kept together with the older
                // ones.
                PrefsHelper.saveHistory(getApplicationContext(), viewHistory);
            }
        }
    }

    /**
     * Throws JSONException when the reply is not a JSON object or lacks a boolean "status"; the
     * caller handles that the same way as a network failure.
     */
    public boolean isUploadSuccess(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        return object.getBoolean("status");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (uploadAction.equals(action)) {
                // A missing "_type" defaults to 1, so the upload still runs.
                int mode = intent.getIntExtra("_type", 1);
                switch (mode) {
                    case 1:
                    case 3:
                        uploadViewHistory(intent.getStringExtra("_view_his"));
                        break;
                }
                // IntentService stops itself once no queued request is left
            }
        }
    }
}
