/*
 * Process-wide SQLiteOpenHelper for the map package file. getInstance builds it once from the
 * application context, and its single MapsDAO reuses this helper for every read and write.
 * onCreate makes the maps table only when the file is first created.
 */
package isi.technology.navigator.SKOfflineMaps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SQLite file of the map packages ("map_resources.db") once per process and hands out
 * its DAO.
 */
public class ResourcesDAOHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "map_resources.db";
    private static final int DATABASE_VERSION = 1;

    private static ResourcesDAOHandler instance;

    private final MapsDAO mapsDAO;

    private ResourcesDAOHandler(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        mapsDAO = new MapsDAO(this);
    }

    /**
     * Synchronized, so two threads making the first call cannot build two helpers over one file.
     */
    public static synchronized ResourcesDAOHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ResourcesDAOHandler(context);
        }
        return instance;
    }

    public MapsDAO getMapsDAO() {
        return mapsDAO;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MapsDAO.CREATE_TABLE);
    }

    /**
     * Only version 1 exists so far.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
