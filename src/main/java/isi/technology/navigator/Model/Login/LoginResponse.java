/*
 * Gson fills this top-level login answer, nesting the driver, assistant, attendant and route
 * objects parsed from JSON; the class has getters only.
 */
package isi.technology.navigator.Model.Login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login answer: the driver, assistant and attendant who logged in, the route, and the pending
 * delay/force logout and setup flags.
 */
public class LoginResponse {

    @SerializedName("driver")
    @Expose
    protected LoginDriver driver;

    /**
     * Null when the key is absent or null in the JSON, so check it before calling getToken().
     */
    @SerializedName("assistant")
    @Expose
    protected LoginAssistant assistant;

    @SerializedName("attendant")
    @Expose
    protected LoginAttendant attendant;

    /**
     * Null if the answer carries no route; the id inside is an int, so it reads as 0 when missing.
     */
    @SerializedName("route")
    @Expose
    protected LoginRoute route;

    /**
     * delay, force and setup_completed are primitive booleans, so each reads false when its key is
     * missing.
     */
    @SerializedName("delay")
    @Expose
    protected boolean delay;

    @SerializedName("force")
    @Expose
    protected boolean force;

    @SerializedName("setup_completed")
    @Expose
    protected boolean setup_completed;

    public LoginDriver getDriver() {
        return driver;
    }

    public LoginAssistant getAssistant() {
        return assistant;
    }

    public LoginAttendant getAttendant() {
        return attendant;
    }

    public LoginRoute getRoute() {
        return route;
    }

    public boolean isDelay() {
        return delay;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isSetup_completed() {
        return setup_completed;
    }
}
