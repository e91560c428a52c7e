package isi.technology.navigator.Model.Login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Assistant logged in with the driver; its token is kept for the assistant's logout.
 */
public class LoginAssistant {

    /**
     * Null when the answer carries no token, so check it before logging the assistant out.
     */
    @SerializedName("token")
    @Expose
    protected String token;

    public String getToken() {
        return token;
    }
}
