/*
 * Gson fills the protected fields from the profile JSON by their SerializedName keys, and the
 * getters hand them out unchanged; nothing here sets a value.
 */
package isi.technology.navigator.Model.Profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Profile of a user. For a driver: driver type (0 office, 1 independent), settings, vehicle and
 * what the driver may see and do. For staff: the staff type label.
 */
public class Profile {

    /**
     * An int, so a missing driver_type reads as 0, the same value as an office driver.
     */
    @SerializedName("driver_type")
    @Expose
    protected int driver_type;

    /**
     * Null when the key is absent, as is vehicle_detail, so callers check before reading settings
     * or the vehicle type.
     */
    @SerializedName("driver_settings")
    @Expose
    protected DriverSetting driver_settings;

    @SerializedName("vehicle_detail")
    @Expose
    protected VehicleDetail vehicle_detail;

    /**
     * Each boolean flag reads as false when its key is missing, so a missing
     * can_see_available_orders looks the same as a sent false.
     */
    @SerializedName("single_load_only")
    @Expose
    protected boolean single_load_only;

    @SerializedName("show_orders_pricing")
    @Expose
    protected boolean show_orders_pricing;

    @SerializedName("manage_will_calls")
    @Expose
    protected boolean manage_will_calls;

    @SerializedName("can_see_available_orders")
    @Expose
    protected boolean can_see_available_orders;

    @SerializedName("vehicle_home")
    @Expose
    protected boolean vehicle_home;

    @SerializedName("staff_type_value")
    @Expose
    protected String staff_type_value;

    public int getDriver_type() {
        return driver_type;
    }

    public DriverSetting getDriver_settings() {
        return driver_settings;
    }

    public VehicleDetail getVehicle_detail() {
        return vehicle_detail;
    }

    public boolean isSingle_load_only() {
        return single_load_only;
    }

    public boolean isShow_orders_pricing() {
        return show_orders_pricing;
    }

    public boolean isManage_will_calls() {
        return manage_will_calls;
    }

    public boolean isCan_see_available_orders() {
        return can_see_available_orders;
    }

    public boolean isVehicle_home() {
        return vehicle_home;
    }

    public String getStaff_type_value() {
        return staff_type_value;
    }
}
