package isi.technology.navigator.Model.Logout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Socket message "unset_driver" (logout by a dispatcher); also posted empty when the socket init fails.
 */
public class LogoutWebSocket {

    /**
     * Null in the empty message posted after a failed socket init, so readers must check it.
     */
    @SerializedName("logout_response")
    @Expose
    protected LogoutResponse logoutResponse;

    public LogoutResponse getLogoutResponse() {
        return logoutResponse;
    }
}
