/*
 * Holds the integer ids the login answer gives for each server object kind, read from JSON by Gson
 * through the serialized names. There are no setters, so the values come only from parsing, and a
 * key missing from the JSON leaves its field at 0.
 */
package isi.technology.navigator.Model.Login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Content type ids of the server's object kinds, sent back with notes, signatures and files.
 */
public class ContentTypes {

    /**
     * Each id is a plain int, so a kind that is missing from the JSON reads as 0 rather than null,
     * and callers cannot tell the two cases apart.
     */
    @SerializedName("user")
    @Expose
    protected int user;

    @SerializedName("order")
    @Expose
    protected int order;

    @SerializedName("vehicle")
    @Expose
    protected int vehicle;

    @SerializedName("driverprofile")
    @Expose
    protected int driverprofile;

    @SerializedName("attentionmessage")
    @Expose
    protected int attentionmessage;

    @SerializedName("route")
    @Expose
    protected int route;

    @SerializedName("prechecklist")
    @Expose
    protected int prechecklist;

    @SerializedName("client")
    @Expose
    protected int client;

    public int getUser() {
        return user;
    }

    public int getOrder() {
        return order;
    }

    public int getVehicle() {
        return vehicle;
    }

    public int getDriverprofile() {
        return driverprofile;
    }

    public int getAttentionmessage() {
        return attentionmessage;
    }

    public int getRoute() {
        return route;
    }

    public int getPrechecklist() {
        return prechecklist;
    }

    public int getClient() {
        return client;
    }
}
