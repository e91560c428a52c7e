// Stand-in for the map SDK com.zentatec.ngx (not served by any registry): only the members the app calls.
package com.zentatec.ngx;

/**
 * Told how SKMaps.initializeSKMaps ended.
 */
public interface SKMapsInitializationListener {

    void onLibraryInitialized(boolean isInitialized);

    void onLibraryAlreadyInitialized();
}
