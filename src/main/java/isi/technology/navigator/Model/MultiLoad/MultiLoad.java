/*
 * Gson reads a multi-load's id and orders, and the app then tags the object with the message type
 * through setWebSocketMessage.
 */
package isi.technology.navigator.Model.MultiLoad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Model.Order.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of orders loaded together. webSocketMessage is local: the socket message type
 * ("multiload", "manual_multiload_update") that delivered it.
 */
public class MultiLoad {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("orders")
    @Expose
    private List<Order> orders = new ArrayList<>();

    /**
     * Unlike the other fields, it has no SerializedName or Expose annotation and is written
     * through setWebSocketMessage.
     */
    private String webSocketMessage;

    public int getId() {
        return id;
    }

    /**
     * Returns the live list. setOrders swaps the whole reference, so a list obtained from an
     * earlier get no longer belongs to this object.
     */
    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    public String getWebSocketMessage() {
        return webSocketMessage;
    }

    public void setWebSocketMessage(String webSocketMessage) {
        this.webSocketMessage = webSocketMessage;
    }
}
