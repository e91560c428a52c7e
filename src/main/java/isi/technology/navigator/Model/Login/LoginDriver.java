/*
 * Gson fills this driver block of the login answer from JSON, and the class only exposes what was
 * parsed, with no setters. Primitive fields read as 0 or false when their key is missing, while
 * String, Integer and object fields are null.
 */
package isi.technology.navigator.Model.Login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Model.Route.UnconfirmedRoute;

import java.util.ArrayList;
import java.util.List;

/**
 * Driver part of a login answer: session token, ids, content types, payment keys and routes still to
 * attest.
 */
public class LoginDriver {

    @SerializedName("id")
    @Expose
    protected int id;

    @SerializedName("username")
    @Expose
    protected String username;

    @SerializedName("token")
    @Expose
    protected String token;

    /**
     * Boxed Integer, unlike profile_id, so a driver with no vehicle yields null, and unboxing
     * getVehicle_id() into an int would then throw a NullPointerException.
     */
    @SerializedName("vehicle_id")
    @Expose
    protected Integer vehicle_id;

    @SerializedName("profile_id")
    @Expose
    protected int profile_id;

    @SerializedName("content_types")
    @Expose
    protected ContentTypes content_types;

    @SerializedName("has_signature")
    @Expose
    protected boolean has_signature;

    @SerializedName("authorize_login_id")
    @Expose
    protected String authorize_login_id;

    @SerializedName("authorize_client_key")
    @Expose
    protected String authorize_client_key;

    /**
     * Starts as an empty list, so a missing key gives an empty list, while an explicit JSON null
     * replaces it with null.
     */
    @SerializedName("unconfirmed_routes")
    @Expose
    protected List<UnconfirmedRoute> unconfirmed_routes = new ArrayList<>();

    @SerializedName("password_change_required")
    @Expose
    protected boolean password_change_required;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public Integer getVehicle_id() {
        return vehicle_id;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public ContentTypes getContent_types() {
        return content_types;
    }

    public boolean isHas_signature() {
        return has_signature;
    }

    public String getAuthorize_login_id() {
        return authorize_login_id;
    }

    public String getAuthorize_client_key() {
        return authorize_client_key;
    }

    /**
     * Returns the live list, not a copy, so callers that change it change this object.
     */
    public List<UnconfirmedRoute> getUnconfirmed_routes() {
        return unconfirmed_routes;
    }

    public boolean isPassword_change_required() {
        return password_change_required;
    }
}
