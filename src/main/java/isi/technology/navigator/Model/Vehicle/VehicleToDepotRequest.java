/*
 * Callers set both ids through the setters before the body is serialized. An id never set goes out
 * as 0, since both fields are plain ints.
 */
package isi.technology.navigator.Model.Vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body sending the driver's vehicle to the depot.
 */
public class VehicleToDepotRequest {

    @SerializedName("driver")
    @Expose
    private int driver;

    @SerializedName("vehicle")
    @Expose
    private int vehicle;

    public void setDriver(int driver) {
        this.driver = driver;
    }

    public void setVehicle(int vehicle) {
        this.vehicle = vehicle;
    }
}
