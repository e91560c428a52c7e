package isi.technology.navigator.Model.Offline;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One request queued while offline, sent in the offline batch: the action and its body.
 */
public class OfflineData<T> {

    /**
     * Generic so every queued request type shares one wrapper. Both fields stay null until set.
     */
    @SerializedName("action")
    @Expose
    protected String action;

    @SerializedName("data")
    @Expose
    protected T data;

    public void setAction(String action) {
        this.action = action;
    }

    public void setData(T data) {
        this.data = data;
    }
}
