/*
 * Gson serializes this body for a login call. Callers set only the fields for the role that logs
 * in and leave the rest unset. There are no getters, so the app only ever writes to this object.
 */
package isi.technology.navigator.Model.Login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Model.Route.Point;

/**
 * Login body for a driver (with an optional assistant) or, from a running shift, an assistant or
 * attendant. Unset boxed values are left out of the JSON.
 */
public class LoginRequest {

    @SerializedName("driver")
    @Expose
    protected String driver;

    @SerializedName("driver_password")
    @Expose
    protected String driver_password;

    @SerializedName("assistant")
    @Expose
    protected String assistant;

    @SerializedName("assistant_password")
    @Expose
    protected String assistant_password;

    @SerializedName("attendant")
    @Expose
    protected String attendant;

    @SerializedName("attendant_password")
    @Expose
    protected String attendant_password;

    /**
     * A primitive boolean, so force is always in the JSON, as false when never set, unlike the
     * String and boxed fields.
     */
    @SerializedName("force")
    @Expose
    protected boolean force;

    @SerializedName("device_imei")
    @Expose
    protected String device_imei;

    @SerializedName("device_sn")
    @Expose
    protected String device_sn;

    @SerializedName("qr_code")
    @Expose
    protected String qr_code;

    @SerializedName("plate")
    @Expose
    protected String plate;

    /**
     * Nested object; when it is null, Gson's default settings leave the key out.
     */
    @SerializedName("location")
    @Expose
    protected Point location;

    /**
     * Boxed so that an unset vehicle stays null; setVehicle accepts null, which clears it again.
     */
    @SerializedName("vehicle")
    @Expose
    protected Integer vehicle;

    @SerializedName("route")
    @Expose
    protected Integer route;

    /**
     * Names and passwords are stored as given, and nothing here checks them for null or empty
     * text.
     */
    public void setDriver(String driver) {
        this.driver = driver;
    }

    public void setDriver_password(String driver_password) {
        this.driver_password = driver_password;
    }

    public void setAssistant(String assistant) {
        this.assistant = assistant;
    }

    public void setAssistant_password(String assistant_password) {
        this.assistant_password = assistant_password;
    }

    public void setAttendant(String attendant) {
        this.attendant = attendant;
    }

    public void setAttendant_password(String attendant_password) {
        this.attendant_password = attendant_password;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setDevice_imei(String device_imei) {
        this.device_imei = device_imei;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public void setVehicle(Integer vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Takes a primitive int that autoboxes into the Integer field, so once this is called route
     * can no longer be set back to null and is always sent.
     */
    public void setRoute(int route) {
        this.route = route;
    }
}
