package isi.technology.navigator.Model.WebSocket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Socket message "notification_info" answering a delay or force logout request.
 */
public class WebSocketRemoteLogout {

    /**
     * Null when the message has no "remote_logout" object; check it before reading kind or
     * accepted.
     */
    @SerializedName("remote_logout")
    @Expose
    protected RemoteLogout remoteLogout;

    public RemoteLogout getRemoteLogout() {
        return remoteLogout;
    }
}
