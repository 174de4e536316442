/*
 * Serves region lookups from a SQLite database built from a bundled CSV. getInstance hands out one
 * shared manager. Its helper creates the table and fills it from the asset inside
 * SQLiteOpenHelper's onCreate, the first time a database is requested. getCities then queries one
 * level of the parent_id tree at a time, so a caller walks provinces, cities and districts by
 * passing a chosen entry's type back in. Raising the version drops the table and loads it again.
 */
package com.brilazo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brilazo.user.account.RegionCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Region table (provinces, their cities and the cities' districts) that ships with the app as the
 * asset region.csv ("id,parent_id,name,code", one row a line). The rows are copied into a local
 * SQLite table the first time the database is opened.
 */
public class DatabaseManager {
    private static final String dbName = "region.db";
    private static final int dbVersion = 1;
    private static final String regionAsset = "region.csv";

    private static final String regionTable = "region";
    private static final String idColumn = "id";
    private static final String parentIdColumn = "parent_id";
    private static final String nameColumn = "name";
    private static final String codeColumn = "code";

    private static DatabaseManager instance;
    private RegionDatabaseHelper dbHelper;

    private DatabaseManager(Context context) {
        dbHelper = new RegionDatabaseHelper(context);
    }

    /**
     * Keeps the application context so the singleton does not hold on to an Activity.
     */
    public static DatabaseManager getInstance(Context context) {
        // Created on the first call; later calls ignore their context and return the same manager.
        if (null == instance) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The regions whose parent is parentId, in id order; 0 gives the provinces. Each entry's type
     * is its own id, the parentId of the level below it, and its flags are set from its code.
     */
    public List<RegionCode> getCities(int parentId) {
        List<RegionCode> cities = new ArrayList<>();
        // The first call may create the database and load region.csv, so it can take longer than
        // later calls.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(regionTable, new String[]{idColumn, nameColumn, codeColumn},
                parentIdColumn + " = ?", new String[]{String.valueOf(parentId)}, null, null, idColumn);
        try {
            // The cursor is closed in finally, even if reading a row throws.
            while (cursor.moveToNext()) {
                RegionCode regionCode = new RegionCode();
                // Column indices follow the projection above: 0 is id, 1 name and 2 code.
                regionCode.type = cursor.getInt(0);
                regionCode.name = cursor.getString(1);
                regionCode.code = cursor.getString(2);
                regionCode.updateFlags();
                cities.add(regionCode);
            }
        } finally {
            cursor.close();
        }
        return cities;
    }

    private static class RegionDatabaseHelper extends SQLiteOpenHelper {
        private Context context;

        RegionDatabaseHelper(Context context) {
            super(context, dbName, null, dbVersion);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + regionTable + " (" + idColumn + " INTEGER PRIMARY KEY, "
                    + parentIdColumn + " INTEGER, " + nameColumn + " TEXT, " + codeColumn + " TEXT)");
            try {
                loadRegions(db);
            } catch (IOException e) {
                // Wrapped as an unchecked exception because onCreate cannot throw IOException, so
                // the database open itself fails.
                throw new RuntimeException("cannot read " + regionAsset, e);
            }
        }

        /**
         * Skips the header line and blank lines.
         */
        private void loadRegions(SQLiteDatabase db) throws IOException {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(regionAsset), "UTF-8"));
            try {
                // Discards the header line; an asset with nothing after it leaves the table empty.
                reader.readLine();
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.trim().split(",");
                    // A blank line splits into one empty field, so it is skipped here; fields past
                    // the fourth are ignored.
                    if (fields.length < 4) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    // parseInt throws NumberFormatException on a non-numeric id; nothing catches
                    // it here, so the whole load stops.
                    values.put(idColumn, Integer.parseInt(fields[0]));
                    values.put(parentIdColumn, Integer.parseInt(fields[1]));
                    values.put(nameColumn, fields[2]);
                    values.put(codeColumn, fields[3]);
                    // SQLiteDatabase.insert returns -1 instead of throwing on a constraint
                    // failure, so when an id repeats, the first row stays.
                    db.insert(regionTable, null, values);
                }
            } finally {
                reader.close();
            }
        }

        /**
         * Raising dbVersion when region.csv changes rebuilds the table from the new asset.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + regionTable);
            onCreate(db);
        }
    }
}
