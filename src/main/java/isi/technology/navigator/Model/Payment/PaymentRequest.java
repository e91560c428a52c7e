/*
 * Holds the body of a payment request: the ids of the orders being paid, an int payment method
 * code, and strings that may apply to the chosen method, such as card details, email, check or
 * voucher number. updateOrders keeps the id list in step with an Order's selection flag and is
 * meant to be called each time an order is toggled.
 */
package isi.technology.navigator.Model.Payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Model.Order.Order;

import java.util.ArrayList;
import java.util.List;

public class PaymentRequest {

    // ********* Variable ********* //
    @SerializedName("orders")
    @Expose
    protected List<Integer> orders = new ArrayList<Integer>();

    @SerializedName("payment_method")
    @Expose
    protected int payment_method;

    @SerializedName("opaque_data")
    @Expose
    protected String opaque_data;

    @SerializedName("last_four")
    @Expose
    protected String last_four;

    @SerializedName("email")
    @Expose
    protected String email;

    @SerializedName("check_number")
    @Expose
    protected String check_number;

    @SerializedName("voucher_number")
    @Expose
    protected String voucher_number;

    // ********* Helper Methods ********* //
    public List<Integer> getOrders() {
        return orders;
    }

    public void setOrders(List<Integer> orders) {
        this.orders = orders;
    }

    public int getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(int payment_method) {
        this.payment_method = payment_method;
    }

    public String getOpaque_data() {
        return opaque_data;
    }

    public void setOpaque_data(String opaque_data) {
        this.opaque_data = opaque_data;
    }

    public String getLast_four() {
        return last_four;
    }

    public void setLast_four(String last_four) {
        this.last_four = last_four;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCheck_number() {
        return check_number;
    }

    public void setCheck_number(String check_number) {
        this.check_number = check_number;
    }

    public String getVoucher_number() {
        return voucher_number;
    }

    public void setVoucher_number(String voucher_number) {
        this.voucher_number = voucher_number;
    }

    /**
     * If the order is selected, its id is appended, with no check for duplicates. Otherwise every
     * copy of the id is removed. The loop walks backwards so that remove(i) does not shift indexes
     * that are still to be visited. For example, deselecting 5 in [5,7,5] removes index 2, keeps
     * 7, then removes index 0, leaving [7].
     */
    public void updateOrders(Order order) {
        if (order.isSelected()) {
            orders.add(order.getId());
        } else {
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (orders.get(i) == order.getId()) {
                    // Because i is an int, this calls List.remove(int index), which removes by
                    // position, not remove(Object).
                    orders.remove(i);
                }
            }
        }
    }
}
