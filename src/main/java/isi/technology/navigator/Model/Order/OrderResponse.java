package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of orders. next and previous are the URLs of the neighbouring pages (with their limit
 * and offset), or null at either end.
 */
public class OrderResponse {

    /**
     * A null next means this is the last page.
     */
    @SerializedName("next")
    @Expose
    private String next;

    @SerializedName("previous")
    @Expose
    private String previous;

    /**
     * Stays an empty list when results is absent, since Gson runs the field initializer. An
     * explicit null in the JSON replaces it with null.
     */
    @SerializedName("results")
    @Expose
    private List<Order> orderList = new ArrayList<>();

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }

    public List<Order> getOrderList() {
        return orderList;
    }
}
