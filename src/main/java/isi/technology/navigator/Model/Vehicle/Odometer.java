package isi.technology.navigator.Model.Vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An odometer reading taken at pick-up (start value) or drop-off for the listed orders. It is sent
 * online or queued as JSON under the "odometer" kind while offline.
 */
public class Odometer {

    /**
     * There is no getter for value; it is set locally and read back only through its JSON.
     */
    @SerializedName("value")
    @Expose
    private int value;

    /**
     * false marks a drop-off reading, and an unset flag defaults to false.
     */
    @SerializedName("is_start_value")
    @Expose
    private boolean is_start_value;

    /**
     * Starts empty so callers can add order ids straight away.
     */
    @SerializedName("orders")
    @Expose
    private List<Integer> orders = new ArrayList<>();

    /**
     * There is no range check; a zero or negative value is sent as given.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public void setIs_start_value(boolean is_start_value) {
        this.is_start_value = is_start_value;
    }

    public List<Integer> getOrders() {
        return orders;
    }
}
