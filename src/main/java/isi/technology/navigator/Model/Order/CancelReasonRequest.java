package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One chosen cancel reason for an order, sent in OrderRequest's cancel_reasons.
 */
public class CancelReasonRequest {

    @SerializedName("order")
    @Expose
    private int order;

    @SerializedName("reason")
    @Expose
    private int reason;

    /**
     * Both values are stored as given; nothing here checks them against the order's reasons.
     */
    public CancelReasonRequest(int order, int reason) {
        this.order = order;
        this.reason = reason;
    }
}
