package isi.technology.navigator.Model.Message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Socket message carrying a chat message ("simple_message", "client_simple_message"), or the
 * sender whose online state changed ("online", "offline").
 */
public class MessageWebSocketResponse {

    /**
     * Null when the message has no "message" key.
     */
    @SerializedName("message")
    @Expose
    protected Message message;

    public Message getMessage() {
        return message;
    }
}
