/*
 * Sets up process-wide state when the application starts: a Room database, shared preferences, the
 * API managers, map preferences and offline mode. It then exposes them through a static instance.
 * Other code reaches them through App.getInstance(), which returns null until onCreate runs. The
 * two map path fields stay null until their setters are called.
 */
package isi.technology.navigator;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.room.Room;

import isi.technology.navigator.API.ApiRequestCRMManager;
import isi.technology.navigator.API.ApiRequestManager;
import isi.technology.navigator.OfflineMode.OfflineModeLogic;
import isi.technology.navigator.OfflineMode.Repository.AppRoomDataBase;
import isi.technology.navigator.SKOfflineMaps.MapPreferences;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

public class App extends MultiDexApplication {
    private AppRoomDataBase appRoomDataBase;
    private static App app;
    private String mapResourcesDirPath;
    private String mapCreatorFilePath;

    private MapPreferences mapPreferences;
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the singletons below are initialized, so getInstance already returns
        // this object while they set up.
        app = this;
        MultiDex.install(this);
        // The database file is named ROOM_DB, and Room opens it on first access rather than when
        // build() returns.
        appRoomDataBase  =  Room.databaseBuilder(this, AppRoomDataBase.class,"ROOM_DB")
                .build();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        SharedPreferencesManager.initializeInstance(this);
        ApiRequestCRMManager.initializeInstance();
        ApiRequestManager.initializeInstance();
        mapPreferences = new MapPreferences(this);
        // Offline mode starts switched off on every launch.
        OfflineModeLogic.getInstance().turnOnOfflineMode(false);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static App getInstance() {
        return app;
    }

    public AppRoomDataBase getDatabase(){
        return appRoomDataBase;
    }

    /**
     * Held only in memory, so the path has to be set again after the process restarts.
     */
    public void setMapResourcesDirPath(String mapResourcesDirPath) {
        this.mapResourcesDirPath = mapResourcesDirPath;
    }

    public String getMapResourcesDirPath() {
        return mapResourcesDirPath;
    }

    public String getMapCreatorFilePath() {
        return mapCreatorFilePath;
    }

    public void setMapCreatorFilePath(String mapCreatorFilePath) {
        this.mapCreatorFilePath = mapCreatorFilePath;
    }

    public MapPreferences getMapPreferences() {
        return mapPreferences;
    }

    public void setMapPreferences(MapPreferences mapPreferences) {
        this.mapPreferences = mapPreferences;
    }
}
