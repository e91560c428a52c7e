package isi.technology.navigator.Model.WebSocket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a remote logout request: its kind ("delay" or "force") and whether it was accepted.
 */
public class RemoteLogout {

    /**
     * Null when the message has no "kind".
     */
    @SerializedName("kind")
    @Expose
    protected String kind;

    /**
     * Reads as false when the JSON has no "accepted", so a missing answer counts as declined.
     */
    @SerializedName("accepted")
    @Expose
    protected boolean accepted;

    public String getKind() {
        return kind;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
