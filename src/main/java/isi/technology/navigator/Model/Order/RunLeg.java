package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A run leg: a set of orders offered to the driver together, accepted or declined as one.
 */
public class RunLeg {

    @SerializedName("id")
    @Expose
    private int id;

    /**
     * Empty when the key is absent. Each entry is a full Order, which may itself carry a run_leg.
     */
    @SerializedName("orders")
    @Expose
    private List<Order> orders = new ArrayList<>();

    public int getId() {
        return id;
    }

    public List<Order> getOrders() {
        return orders;
    }
}
