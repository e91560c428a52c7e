package isi.technology.navigator.Model.Break;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Socket message "at_break" or "out_break" with the break state under the "data" key.
 */
public class BreakWebSocketResponse {

    /**
     * "at_break" or "out_break". data is null when the key is absent.
     */
    @SerializedName("type")
    @Expose
    protected String type;

    @SerializedName("data")
    @Expose
    protected BreakResponse data;

    public String getType() {
        return type;
    }

    public BreakResponse getData() {
        return data;
    }
}
