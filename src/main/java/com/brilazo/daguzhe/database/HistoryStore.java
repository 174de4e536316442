/*
 * Stores search keywords in the history table defined by DatabaseHelper. getInstance hands out one
 * process-wide instance built on the application context. Each operation takes the shared lock,
 * opens the database, does one query or write, then closes the cursor and database through
 * closeQuietly. Calls are therefore serialized and no connection is held between them. Errors are
 * printed and swallowed: reads return an empty list or false, and writes do nothing.
 */
package com.brilazo.daguzhe.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brilazo.daguzhe.model.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class HistoryStore {
    private Context context;
    private DatabaseHelper dbHelper;
    private static HistoryStore instance;
    /**
     * The zero-length array serves only as a monitor. It is static, so every instance shares the
     * same lock.
     */
    private static byte[] lock = new byte[0];

    public HistoryStore(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
    }

    public static HistoryStore getInstance(Context context) {
        if (null == instance) {
            // The application context is used so the cached instance does not hold on to an
            // Activity.
            instance = new HistoryStore(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Either argument may be null. Exceptions from closing are printed and not rethrown.
     */
    private void closeQuietly(SQLiteDatabase db, Cursor cursor) {
        try {
            if (null != db) {
                db.close();
            }

            if (null != cursor) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> getHistory() {
        synchronized (lock) {
            List<String> history = new ArrayList<>();
            // Returns at most ten keywords, newest first by time. With twelve stored rows, the two
            // oldest are left out.
            String sql = "select *from " + DatabaseHelper.historyTable + " order by " + DatabaseHelper.timeColumn + " desc limit 10";

            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, null);

                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        HistoryItem item = new HistoryItem();
                        String keyword = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.nameColumn));

                        // Null or empty names are skipped, so the list can be shorter than the
                        // number of rows read.
                        if (!TextUtils.isEmpty(keyword)) {
                            item.time = cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseHelper.timeColumn));
                            item.text = keyword;

                            history.add(keyword);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(db, cursor);
            }

            return history;
        }
    }

    public void addHistory(String text) {
        synchronized (lock) {
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put(DatabaseHelper.nameColumn, text);
                contentValues.put(DatabaseHelper.timeColumn, System.currentTimeMillis());
                // For a name that is already stored, the UNIQUE constraint makes insert return -1
                // rather than throw. The old row keeps its previous time.
                db.insert(DatabaseHelper.historyTable, null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(db, null);
            }
        }
    }

    public void updateHistory(String text, long time) {
        synchronized (lock) {
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put(DatabaseHelper.nameColumn, text);
                contentValues.put(DatabaseHelper.timeColumn, time);
                // Matches by exact name, so at most one row changes because of UNIQUE. An unknown
                // text changes nothing.
                db.update(DatabaseHelper.historyTable, contentValues, DatabaseHelper.nameColumn + " = ? ", new String[]{String.valueOf(text)});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(db, null);
            }
        }
    }

    public void clearHistory() {
        synchronized (lock) {
            String sql = "delete from " + DatabaseHelper.historyTable;
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getWritableDatabase();
                // Deletes every row but keeps the table, and the AUTOINCREMENT sequence goes on
                // from its last value.
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(db, null);
            }
        }
    }

    public boolean hasHistory(String text) {
        synchronized (lock) {
            boolean result = false;

            String sql = "select *from " + DatabaseHelper.historyTable + " where " +
                    DatabaseHelper.nameColumn + " = ?";

            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[]{text});

                if (null != cursor) {
                    // Any matching row makes the result true.
                    result = cursor.getCount() > 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(db, cursor);
            }

            return result;
        }
    }
}
