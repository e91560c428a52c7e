package isi.technology.navigator.Model.Profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Vehicle of a driver's profile; vehicle_type 0 ambulatory, 1 wheelchair, 2 stretcher.
 */
public class VehicleDetail {

    /**
     * A missing key reads as 0, which is the ambulatory type.
     */
    @SerializedName("vehicle_type")
    @Expose
    protected int vehicle_type;

    public int getVehicle_type() {
        return vehicle_type;
    }
}
