package isi.technology.navigator.Model.Login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Socket message "set_driver" or "login_attendant" with the login answer under the "data" key.
 */
public class LoginWebSocketResponse {

    /**
     * Null when the message has no "data" key, so check it before reading the login answer.
     */
    @SerializedName("data")
    @Expose
    protected LoginResponse data;

    public LoginResponse getData() {
        return data;
    }
}
