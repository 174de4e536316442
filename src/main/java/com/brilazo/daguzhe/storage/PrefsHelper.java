/*
 * Keeps two ';'-joined record strings (a history and a failed history, each in its own preference
 * file) and a notification flag in private SharedPreferences. Callers write the whole joined
 * string with a save method and read it back as a list through the matching get method, which
 * splits it and drops empty pieces.
 */
package com.brilazo.daguzhe.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地sp存储类
 */
public class PrefsHelper {

    public static void saveHistory(Context context, String record) {
        // Overwrites the whole stored string, so the caller must join entries with ';' itself;
        // commit() writes synchronously on the calling thread.
        SharedPreferences shared = context.getSharedPreferences("_his", Context.MODE_PRIVATE);
        shared.edit().putString("_record", record).commit();
    }

    public static void setNotifyEnabled(Context context, boolean isAble) {
        SharedPreferences shared = context.getSharedPreferences("_setting", Context.MODE_PRIVATE);
        shared.edit().putBoolean("_is_can_notify", isAble).commit();
    }

    public static boolean isNotifyEnabled(Context context) {
        SharedPreferences shared = context.getSharedPreferences("_setting", Context.MODE_PRIVATE);
        // Returns true when the flag was never written.
        return shared.getBoolean("_is_can_notify", true);
    }

    public static List<String> getHistory(Context context) {
        List<String> records = new ArrayList<String>();
        SharedPreferences shared = context.getSharedPreferences("_his", Context.MODE_PRIVATE);
        String record = shared.getString("_record", "");
        // Splits on ';' and keeps only non-empty pieces, so "a;;b;" gives [a, b].
        if (!TextUtils.isEmpty(record)) {
            String[] array = record.split(";");
            if (array != null && array.length > 0) {
                for (String his : array) {
                    if (!TextUtils.isEmpty(his)) {
                        records.add(his);
                    }
                }
            }
            // A stored string that holds only separators, such as ";;", yields no entries and is
            // reset to the empty string; an empty store returns an empty list without writing.
            if (records.isEmpty()) {
                saveHistory(context, "");
            }
        }
        return records;
    }

    public static void saveFailedHistory(Context context, String record) {
        SharedPreferences shared = context.getSharedPreferences("_his_faild", Context.MODE_PRIVATE);
        shared.edit().putString("_record", record).commit();
    }

    /**
     * 读取失败记录，以";"分隔
     */
    public static List<String> getFailedHistory(Context context) {
        List<String> records = new ArrayList<String>();
        SharedPreferences shared = context.getSharedPreferences("_his_faild", Context.MODE_PRIVATE);
        String record = shared.getString("_record", "");
        if (!TextUtils.isEmpty(record)) {
            String[] array = record.split(";");
            if (array != null && array.length > 0) {
                for (String his : array) {
                    if (!TextUtils.isEmpty(his)) {
                        records.add(his);
                    }
                }
            }
            // Same cleanup as getHistory, applied to the failed-history file.
            if (records.isEmpty()) {
                saveFailedHistory(context, "");
            }
        }
        return records;
    }

}
