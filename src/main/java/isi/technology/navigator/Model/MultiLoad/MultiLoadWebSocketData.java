package isi.technology.navigator.Model.MultiLoad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper for a socket message whose multi-load sits under the "data" key.
 */
public class MultiLoadWebSocketData {

    /**
     * Null when the message has no "data" key.
     */
    @SerializedName("data")
    @Expose
    protected MultiLoad data;

    public MultiLoad getData() {
        return data;
    }
}
