/*
 * Gson-mapped holder for one string field, read from the JSON key app_version.
 */
package isi.technology.navigator.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppResponse {
    /**
     * SerializedName ties the field to the JSON key. Expose only matters when Gson is built to
     * exclude fields that lack it.
     */
    @SerializedName("app_version")
    @Expose
    protected String app_version;

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }
}
