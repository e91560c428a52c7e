package isi.technology.navigator.SKOfflineMaps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import isi.technology.navigator.SKOfflineMaps.MapPreferences;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The "maps" table: one row per map package of the catalogue, keyed by its code.
 */
public class MapsDAO {

    /**
     * ResourcesDAOHandler.onCreate runs this. The column names must match the keys written in
     * insertMaps and read back from the cursor.
     */
    static final String CREATE_TABLE = "CREATE TABLE maps (code TEXT PRIMARY KEY, name TEXT, type TEXT, "
            + "skm_size INTEGER, txg_size INTEGER, image TEXT, key_image TEXT)";

    private final SQLiteOpenHelper helper;

    MapsDAO(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Stores the packages with their images in one transaction, replacing rows of the same code,
     * and then clears "mapResourcesUpdateNeeded" since the stored list is fresh.
     */
    public void insertMaps(List<MapDownloadResource> maps, Map<String, String> mapImages, Map<String, String> keyImages, Context context) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction commits the whole batch at once instead of once per row. If anything
        // throws, setTransactionSuccessful is skipped and endTransaction rolls back every row.
        db.beginTransaction();
        try {
            for (MapDownloadResource map : maps) {
                ContentValues values = new ContentValues();
                values.put("code", map.getCode());
                values.put("name", map.getName());
                values.put("type", map.getType());
                values.put("skm_size", map.getSkmFileSize());
                values.put("txg_size", map.getTXGFileSize());
                values.put("image", mapImages.get(map.getCode()));
                values.put("key_image", keyImages.get(map.getCode()));
                // REPLACE deletes the old row of this code before inserting, so a catalogue read
                // again refreshes rows rather than adding to them.
                db.insertWithOnConflict("maps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Only reached when the transaction code did not throw; an exception leaves the flag as it
        // was.
        new MapPreferences(context).setBooleanPreference("mapResourcesUpdateNeeded", false);
    }

    /**
     * Packages of one type, or of every type when mapType is null, by code in name order; null when
     * there are none, so callers know the catalogue has to be fetched.
     */
    public Map<String, MapDownloadResource> getAvailableMapsForACertainType(String mapType) {
        // mapType is bound as an argument, never pasted into the SQL text.
        Cursor cursor = mapType == null
                ? helper.getReadableDatabase().rawQuery("SELECT * FROM maps ORDER BY name", null)
                : helper.getReadableDatabase().rawQuery("SELECT * FROM maps WHERE type = ? ORDER BY name", new String[]{mapType});
        // LinkedHashMap keeps the name order the query returned.
        Map<String, MapDownloadResource> maps = new LinkedHashMap<>();
        try {
            while (cursor.moveToNext()) {
                MapDownloadResource map = new MapDownloadResource();
                map.setCode(cursor.getString(cursor.getColumnIndexOrThrow("code")));
                map.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                map.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                map.setSkmFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("skm_size")));
                map.setTXGFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("txg_size")));
                maps.put(map.getCode(), map);
            }
        } finally {
            cursor.close();
        }
        return maps.isEmpty() ? null : maps;
    }

    /**
     * Empties the table but leaves "mapResourcesUpdateNeeded" as it is.
     */
    public void deleteMaps() {
        helper.getWritableDatabase().delete("maps", null, null);
    }
}
