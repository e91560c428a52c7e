// Stand-in for the map SDK com.zentatec.ngx (not served by any registry): only the members the app calls.
package com.zentatec.ngx.versioning.listeners;

/**
 * Told what SKVersioningManager found when comparing the local map version with the catalogue's.
 */
public interface SKMapVersioningListener {

    void onNewVersionDetected(int mapVersion);

    void onMapVersionSet(int mapVersion);

    void onVersionFileDownloadTimeout();

    void onNoNewVersionDetected();
}
