package isi.technology.navigator.Model.Route;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Model.Order.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to "go now": the orders that stand before the chosen one on the route. An empty list lets
 * the driver go straight away.
 */
public class RouteResponse {

    /**
     * Empty when orders is absent, which also reads as nothing standing before the chosen order.
     */
    @SerializedName("orders")
    @Expose
    private List<Order> orders = new ArrayList<>();

    public List<Order> getOrders() {
        return orders;
    }
}
