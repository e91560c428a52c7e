// Stand-in for the map SDK com.zentatec.ngx (not served by any registry): only the members the app calls.
package com.zentatec.ngx;

/**
 * Where the engine keeps its map resources and preinstalled maps, the map detail level and the
 * connectivity mode.
 */
public class SKMapsInitSettings {

    private String mapResourcesPath;
    private String preinstalledMapsPath;
    private String mapDetailLevel;
    private int connectivityMode;

    public void setMapResourcesPath(String mapResourcesPath) {
        this.mapResourcesPath = mapResourcesPath;
    }

    String getMapResourcesPath() {
        return mapResourcesPath;
    }

    public void setPreinstalledMapsPath(String preinstalledMapsPath) {
        this.preinstalledMapsPath = preinstalledMapsPath;
    }

    public void setMapDetailLevel(String mapDetailLevel) {
        this.mapDetailLevel = mapDetailLevel;
    }

    public void setConnectivityMode(int connectivityMode) {
        this.connectivityMode = connectivityMode;
    }
}
