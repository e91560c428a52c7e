package isi.technology.navigator.Model.Attention;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Socket message whose attention message sits under the "data" key.
 */
public class AttentionData {

    /**
     * Null when the message has no "data" key.
     */
    @SerializedName("data")
    @Expose
    protected AttentionMessage data;

    public AttentionMessage getData() {
        return data;
    }
}
