package isi.technology.navigator.Model.Route;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One stop of the detailed vehicle route. kind is "PU", "DO", "DEPOT" or "HOME"; order is the
 * order id of a PU or DO stop, and address is read for depot and home stops.
 */
public class VehicleRoute {

    @SerializedName("kind")
    @Expose
    private String kind;

    /**
     * Reads 0 when the order key is missing, as it may be on depot and home stops.
     */
    @SerializedName("order")
    @Expose
    private int order;

    /**
     * Null when the key is missing.
     */
    @SerializedName("address")
    @Expose
    private String address;

    public String getKind() {
        return kind;
    }

    public int getOrder() {
        return order;
    }

    public String getAddress() {
        return address;
    }
}
