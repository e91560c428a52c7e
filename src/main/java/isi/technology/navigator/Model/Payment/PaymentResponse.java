package isi.technology.navigator.Model.Payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment result: the paid orders and whether they are paid.
 */
public class PaymentResponse {

    /**
     * Each list stays empty, not null, when its key is absent, unless the JSON sends an explicit
     * null.
     */
    @SerializedName("order_ids")
    @Expose
    protected List<Integer> order_ids = new ArrayList<>();

    /**
     * False when the key is missing, the same as an unpaid reply.
     */
    @SerializedName("is_payed")
    @Expose
    protected boolean is_payed;

    /**
     * Orders paid, as sent by the socket message "orders_paid".
     */
    @SerializedName("orders")
    @Expose
    protected List<Integer> orders = new ArrayList<>();

    public List<Integer> getOrder_ids() {
        return order_ids;
    }

    public boolean isIs_payed() {
        return is_payed;
    }

    public List<Integer> getOrders() {
        return orders;
    }
}
