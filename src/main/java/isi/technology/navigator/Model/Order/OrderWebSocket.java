package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Socket message carrying an order under the "data" key, like the other socket messages.
 */
public class OrderWebSocket {

    /**
     * Gson ignores every key other than data; this is null when data is missing.
     */
    @SerializedName("data")
    @Expose
    private Order order;

    public Order getOrder() {
        return order;
    }
}
