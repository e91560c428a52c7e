package isi.technology.navigator.Model.Login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Route the driver is logged in on, as given in the login answer.
 */
public class LoginRoute {

    /**
     * id reads 0 and with_segments false when their keys are missing from the answer.
     */
    @SerializedName("id")
    @Expose
    protected int id;

    @SerializedName("with_segments")
    @Expose
    protected boolean with_segments;

    public int getId() {
        return id;
    }

    public boolean isWith_segments() {
        return with_segments;
    }
}
