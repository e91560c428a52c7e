// Stand-in for the map SDK com.zentatec.ngx (not served by any registry): only the members the app calls.
package com.zentatec.ngx;

import android.app.Application;

import com.zentatec.ngx.versioning.SKVersioningManager;

import java.io.File;

/**
 * The map engine: initialised once per process over its map resources folder, which holds the
 * local map version, until destroySKMaps.
 */
public class SKMaps {

    private static SKMaps instance;

    private boolean initialized;
    private boolean updateToLatestSDKVersion;

    public static synchronized SKMaps getInstance() {
        if (instance == null) {
            instance = new SKMaps();
        }
        return instance;
    }

    public boolean isSKMapsInitialized() {
        return initialized;
    }

    public void setUpdateToLatestSDKVersion(boolean updateToLatestSDKVersion) {
        this.updateToLatestSDKVersion = updateToLatestSDKVersion;
    }

    /**
     * Creates the map resources folder if needed, reads the local map version kept there and
     * reports the outcome to the listener before returning.
     */
    public void initializeSKMaps(Application application, SKMapsInitializationListener listener, SKMapsInitSettings settings) {
        if (initialized) {
            listener.onLibraryAlreadyInitialized();
            return;
        }
        File resources = new File(settings.getMapResourcesPath());
        initialized = resources.isDirectory() || resources.mkdirs();
        if (initialized) {
            SKVersioningManager.getInstance().loadLocalMapVersion(resources);
        }
        listener.onLibraryInitialized(initialized);
    }

    public void destroySKMaps() {
        initialized = false;
    }
}
