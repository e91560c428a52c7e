// Stand-in for the map SDK com.zentatec.ngx (not served by any registry): only the members the app calls.
package com.zentatec.ngx.versioning;

import android.util.Log;

import com.zentatec.ngx.packages.SKPackageManager;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;

/**
 * Keeps the local map version in the file "map_version" of the map resources folder; 0 means no
 * version is set yet.
 */
public class SKVersioningManager {

    private static SKVersioningManager instance;

    private File versionFile;
    private int localMapVersion;

    public static synchronized SKVersioningManager getInstance() {
        if (instance == null) {
            instance = new SKVersioningManager();
        }
        return instance;
    }

    /**
     * Called by SKMaps at initialisation.
     */
    public void loadLocalMapVersion(File mapResourcesFolder) {
        versionFile = new File(mapResourcesFolder, "map_version");
        localMapVersion = 0;
        try {
            if (versionFile.isFile()) {
                localMapVersion = Integer.parseInt(new String(Files.readAllBytes(versionFile.toPath()), "UTF-8").trim());
            }
        } catch (IOException | NumberFormatException e) {
            Log.w("SKVersioningManager", "unreadable " + versionFile, e);
        }
    }

    public int getLocalMapVersion() {
        return localMapVersion;
    }

    /**
     * Compares at once with the catalogue's version: with no local version it takes the
     * catalogue's and reports it set; otherwise it reports a newer version or none. An unreadable
     * catalogue reports a timeout.
     */
    public void setMapVersioningListener(SKMapVersioningListener listener) {
        int catalogueVersion = SKPackageManager.getInstance().getCatalogueVersion();
        if (catalogueVersion <= 0) {
            listener.onVersionFileDownloadTimeout();
        } else if (localMapVersion == 0) {
            localMapVersion = catalogueVersion;
            if (versionFile != null) {
                try (Writer writer = new FileWriter(versionFile)) {
                    writer.write(String.valueOf(localMapVersion));
                } catch (IOException e) {
                    Log.w("SKVersioningManager", "cannot write " + versionFile, e);
                }
            }
            listener.onMapVersionSet(localMapVersion);
        } else if (catalogueVersion > localMapVersion) {
            listener.onNewVersionDetected(catalogueVersion);
        } else {
            listener.onNoNewVersionDetected();
        }
    }
}
