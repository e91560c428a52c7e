/*
 * Describes one offline map package, parsed from JSON by Gson; the setters also let the app build
 * or change an entry. Either field is null when its key is absent.
 */
package isi.technology.navigator.Model.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Offline map package to download: its code (e.g. "USNY") and name.
 */
public class MapInfo {

    @SerializedName("map_code")
    @Expose
    protected String map_code;

    @SerializedName("map_name")
    @Expose
    protected String map_name;

    public String getMap_code() {
        return map_code;
    }

    public void setMap_code(String map_code) {
        this.map_code = map_code;
    }

    public String getMap_name() {
        return map_name;
    }

    public void setMap_name(String map_name) {
        this.map_name = map_name;
    }
}
