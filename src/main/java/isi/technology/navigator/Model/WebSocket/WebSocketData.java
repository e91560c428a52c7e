package isi.technology.navigator.Model.WebSocket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Common "data" part of a socket message: the hash to acknowledge, an order id, a wait time in
 * minutes and a text.
 */
public class WebSocketData {

    /**
     * id and wait_time read as 0 when the JSON lacks them, because Gson leaves primitive fields at
     * their default.
     */
    @SerializedName("id")
    @Expose
    protected int id;

    /**
     * Null when absent, so there is then no hash to acknowledge.
     */
    @SerializedName("hash")
    @Expose
    protected String hash;

    @SerializedName("wait_time")
    @Expose
    protected int waitTime;

    @SerializedName("text")
    @Expose
    protected String text;

    public int getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public String getText() {
        return text;
    }
}
