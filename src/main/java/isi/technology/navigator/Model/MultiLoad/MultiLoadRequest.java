package isi.technology.navigator.Model.MultiLoad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body for a multi-load: accepting it sends multiload with the accepted order ids, picking
 * up one of its orders sends multiload with that order. orders stays null, and is left out of the
 * JSON, when unset.
 */
public class MultiLoadRequest {

    /**
     * multiload and order are primitives, so both are always written, as 0 when never set.
     */
    @SerializedName("multiload")
    @Expose
    private int multiload;

    @SerializedName("order")
    @Expose
    private int order;

    @SerializedName("orders")
    @Expose
    private List<Integer> orders;

    public void setMultiload(int multiload) {
        this.multiload = multiload;
    }

    public void setOrders(List<Integer> orders) {
        this.orders = orders;
    }

    // ********* Builder ********* //
    public static Builder newBuilder() {
        // Each call makes a fresh request, and the Builder is an inner class bound to it.
        return new MultiLoadRequest().new Builder();
    }

    /**
     * build() returns the same instance the setters wrote to, not a copy.
     */
    public class Builder {

        /**
         * Private, so newBuilder is the only way to get a Builder.
         */
        private Builder() {}

        public Builder setOrder(int order) {
            MultiLoadRequest.this.order = order;
            return this;
        }

        public Builder setMultiLoad(int multiload) {
            MultiLoadRequest.this.multiload = multiload;
            return this;
        }

        public MultiLoadRequest build() {
            return MultiLoadRequest.this;
        }
    }
}
