package isi.technology.navigator.Model.Message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Socket message "typing", "end_typing" or their "client_" forms; sender tells the thread.
 */
public class TypingOrStopTypingResponse {

    /**
     * Compare type against all four names. sender is null when its key is absent.
     */
    @SerializedName("type")
    @Expose
    protected String type;

    @SerializedName("sender")
    @Expose
    protected Message sender;

    public String getType() {
        return type;
    }

    public Message getSender() {
        return sender;
    }
}
