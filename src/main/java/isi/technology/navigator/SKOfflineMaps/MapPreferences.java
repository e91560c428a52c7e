package isi.technology.navigator.SKOfflineMaps;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean flags of the offline maps, kept in their own SharedPreferences file: "MAP_OFFLINE_IS_LOADED"
 * (an offline map is downloaded) and "mapResourcesUpdateNeeded" (the package list must be fetched
 * again). A flag never set reads as false.
 */
public class MapPreferences {

    private static final String MAP_PREFERENCES = "ISI_TECH_Map_Settings";

    private final SharedPreferences mPref;

    public MapPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        mPref = context.getSharedPreferences(MAP_PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean getBooleanPreference(String key) {
        return mPref.getBoolean(key, false);
    }

    public void setBooleanPreference(String key, boolean value) {
        // commit() writes synchronously and blocks until the file is saved, so the flag is on disk
        // when this returns.
        mPref.edit().putBoolean(key, value).commit();
    }
}
