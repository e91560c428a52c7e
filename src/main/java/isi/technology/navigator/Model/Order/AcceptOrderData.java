/*
 * Holds an order id and an accept-or-decline flag, which Gson writes under the keys order and
 * accepted.
 */
package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AcceptOrderData {
    @SerializedName("order")
    @Expose
    private int orderID;

    /**
     * The JSON key is accepted, not the field name. The getter is isAccept and the setter is
     * setAccept.
     */
    @SerializedName("accepted")
    @Expose
    private boolean isAccept;

    public AcceptOrderData(int orderID, boolean isAccept) {
        super();
        this.orderID = orderID;
        this.isAccept = isAccept;
    }

    public AcceptOrderData() {
        super();
    }

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public boolean isAccept() {
        return isAccept;
    }

    public void setAccept(boolean isAccept) {
        this.isAccept = isAccept;
    }
}
