package isi.technology.navigator.Model.Login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Attendant logged in with the driver; its token is kept for the attendant's logout.
 */
public class LoginAttendant {

    /**
     * Null when the answer carries no token, so check it before logging the attendant out.
     */
    @SerializedName("token")
    @Expose
    protected String token;

    public String getToken() {
        return token;
    }
}
