package isi.technology.navigator.Model.Logout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Model.Payment.PrivatePayResponse;

/**
 * Logout answer; driver_payments holds the private pay amounts collected on the shift.
 */
public class LogoutResponse {

    /**
     * Null when the answer has no driver_payments key; nothing here gives it a default.
     */
    @SerializedName("driver_payments")
    @Expose
    protected PrivatePayResponse driver_payments;

    public PrivatePayResponse getDriver_payments() {
        return driver_payments;
    }
}
