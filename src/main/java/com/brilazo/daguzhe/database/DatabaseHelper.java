/*
 * SQLite open helper for the local "data.db" file. It exposes table and column names as static
 * strings, which query code such as HistoryStore concatenates into SQL. onCreate creates only the
 * history table. onUpgrade only drops the views-history table, so the history table and its rows
 * survive version changes.
 */
package com.brilazo.daguzhe.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
    private static String dbName = "data.db";
    /**
     * Raising this number makes the framework call onUpgrade on devices that already have the
     * database.
     */
    private static int dbVersion = 21;

    public static String labelTable = "lable";
    public static String labelClassTable = "lable_class";
    public static String historyTable = "history";
    public static String favTable = "fav";
    public static String rateTable = "rate";
    public static String jsonCacheTable = "json_cache";
    public static String viewsHistoryTable = "views_his";

    public static String nameColumn = "name";
    public static String keyIdColumn = "key_id";
    public static String keyPosColumn = "key_pos";
    public static String idColumn = "id";
    public static String downCountColumn = "down_cout";
    public static String viewCountColumn = "view_cout";
    /**
     * "from" is an SQL keyword, so any statement that uses this column must quote it.
     */
    public static String fromColumn = "from";
    public static String jsonColumn = "json";
    public static String pageColumn = "page";

    public static String qqColumn = "qq";
    public static String wechatColumn = "wechat";
    public static String friendsColumn = "friends";
    public static String zoneColumn = "zone";
    public static String sinaColumn = "sina";
    public static String moreColumn = "more";

    public static String labelTypeColumn = "lable_type";
    public static String isSelectColumn = "isSelect";
    public static String timeColumn = "time";
    public static String thumbColumn = "thumb";
    public static String gifColumn = "gif";
    public static String gifWebpColumn = "gif_webp";
    public static String widthColumn = "width";
    public static String heightColumn = "height";
    public static String isFavColumn = "isfav";

    /**
     * Because name is UNIQUE, inserting a keyword that is already stored is rejected.
     * updateHistory refreshes the time of an existing keyword instead.
     */
    private static String createHistorySql = "CREATE TABLE IF NOT EXISTS " + historyTable + " ( ID INTEGER PRIMARY KEY AUTOINCREMENT,"
            + timeColumn + " INTEGER,"
            + nameColumn + " TEXT UNIQUE)";

    private static String dropViewsHistorySql = "DROP TABLE IF EXISTS " + DatabaseHelper.viewsHistoryTable;

    public DatabaseHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createHistorySql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the version goes up, so this test holds
        // whenever the method runs.
        if (newVersion > oldVersion) {
            db.execSQL(dropViewsHistorySql);
        }
    }
}
