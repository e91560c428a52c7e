/*
 * Holds the body of a request about one unpaid order. It carries only order_id, which is 0 until
 * set through the setter or the inner Builder.
 */
package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UnPaidOrderRequest {

    // ********* Variable ********* //
    @SerializedName("order_id")
    @Expose
    protected int order_id;

    // ********* Helper Methods ********* //
    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    // ********* Builder ********* //
    public static Builder newBuilder() {
        return new UnPaidOrderRequest().new Builder();
    }

    /**
     * The setter writes into the enclosing instance, and build returns that instance, so the
     * builder adds no copy and no check.
     */
    public class Builder {

        private Builder() {}

        public Builder setOrder_id(int order_id) {
            UnPaidOrderRequest.this.order_id = order_id;
            return this;
        }

        public UnPaidOrderRequest build() {
            return UnPaidOrderRequest.this;
        }


    }


}
