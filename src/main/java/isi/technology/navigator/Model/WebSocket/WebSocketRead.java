/*
 * Outgoing acknowledgement: type is set to "read_hash" and hash to the hash from the received
 * message's data part, so the server knows that message arrived.
 */
package isi.technology.navigator.Model.WebSocket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Socket message "read_hash" acknowledging a received message.
 */
public class WebSocketRead {

    @SerializedName("type")
    @Expose
    protected String type;

    @SerializedName("hash")
    @Expose
    protected String hash;

    public void setType(String type) {
        this.type = type;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
