package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Model.Profile.DriverSetting;

/**
 * Reply to a cancel request: the order as it now stands (status 8 or 9 means the cancel was
 * approved) and the reason settings that decide whether the driver must pick a cancel reason.
 */
public class CancelOrderResponse {

    /**
     * Both fields are null when their keys are absent, so check them before reading the status or
     * the reason settings.
     */
    @SerializedName("order")
    @Expose
    private Order order;

    @SerializedName("reasons_settings")
    @Expose
    private DriverSetting reasons_settings;

    public Order getOrder() {
        return order;
    }

    public DriverSetting getReasons_settings() {
        return reasons_settings;
    }
}
