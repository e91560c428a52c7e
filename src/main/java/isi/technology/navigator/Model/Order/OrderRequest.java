/*
 * Holds the body of a request about one order, which Gson turns into JSON. The JSON key names come
 * from the @SerializedName tags. Callers fill it through the plain setters or through the inner
 * Builder. newBuilder creates one OrderRequest and binds a Builder to it, each Builder setter
 * writes straight into that object, and build returns that same object. Fields that are never set
 * keep Java defaults: 0 for the int ids, false for accepted, null for the strings, point and
 * reason, and an empty list for cancel_reasons.
 */
package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Model.Route.Point;

import java.util.ArrayList;
import java.util.List;

public class OrderRequest {

    // ********* Variable ********* //
    @SerializedName("order")
    @Expose
    private int order;

    @SerializedName("status")
    @Expose
    private String status;

    /**
     * The JSON key "accepted" maps to the Java field isAccept, so the names differ between the
     * wire and the code.
     */
    @SerializedName("accepted")
    @Expose
    private boolean isAccept;

    @SerializedName("assigning_route")
    @Expose
    private int assigning_route;

    @SerializedName("route")
    @Expose
    private int route;

    @SerializedName("cancel_reasons")
    @Expose
    private List<CancelReasonRequest> cancel_reasons = new ArrayList<CancelReasonRequest>();

    /**
     * This is a boxed Integer, unlike the other ids, so it can stay null when no reason applies.
     * The int fields always hold at least 0.
     */
    @SerializedName("reason")
    @Expose
    private Integer reason = null;

    @SerializedName("action_time")
    @Expose
    private String action_time;

    @SerializedName("point")
    @Expose
    private Point point;

    // ********* Constructor ********* //
    public OrderRequest() {}

    /**
     * Sets only the status and the order id. The other fields keep their defaults.
     */
    public OrderRequest(String status, int id) {
        this.status = status;
        this.order = id;
    }

    // ********* Helper Methods ********* //
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isAccept() {
        return isAccept;
    }

    public void setAccept(boolean accept) {
        isAccept = accept;
    }

    public int getAssigning_route() {
        return assigning_route;
    }

    public void setAssigning_route(int assigning_route) {
        this.assigning_route = assigning_route;
    }

    public int getRoute() {
        return route;
    }

    public void setRoute(int route) {
        this.route = route;
    }

    public List<CancelReasonRequest> getCancel_reasons() {
        return cancel_reasons;
    }

    public void setCancel_reasons(List<CancelReasonRequest> cancel_reasons) {
        this.cancel_reasons = cancel_reasons;
    }

    public Integer getReason() {
        return reason;
    }

    public void setReason(Integer reason) {
        this.reason = reason;
    }

    public String getAction_time() {
        return action_time;
    }

    public void setAction_time(String action_time) {
        this.action_time = action_time;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    // ********* Builder ********* //
    public static Builder newBuilder() {
        // Builder is a non-static inner class, so it can only be created through an enclosing
        // instance; hence the fresh OrderRequest followed by .new Builder().
        return new OrderRequest().new Builder();
    }

    /**
     * Each setter changes the enclosing OrderRequest directly, and build() returns that object,
     * not a copy. Setters called after build still change the request that was returned, and
     * calling build twice returns the same object.
     */
    public class Builder {

        private Builder() {}

        public Builder setStatus(String status) {
            OrderRequest.this.status = status;
            return this;
        }

        public Builder setOrder(int order) {
            OrderRequest.this.order = order;
            return this;
        }

        public Builder setAccept(boolean accept) {
            // Builder has no field of its own named isAccept, so this name refers to the enclosing
            // instance's field. It has the same effect as writing OrderRequest.this.isAccept.
            isAccept = accept;
            return this;
        }

        public Builder setAssigning_route(int assigning_route) {
            OrderRequest.this.assigning_route = assigning_route;
            return this;
        }

        public Builder setRoute(int route) {
            OrderRequest.this.route = route;
            return this;
        }

        public Builder setCancel_reasons(List<CancelReasonRequest> cancel_reasons) {
            OrderRequest.this.cancel_reasons = cancel_reasons;
            return this;
        }

        /**
         * Takes a primitive int and autoboxes it into reason. Through the builder, reason can be
         * set but never put back to null; only the outer setReason accepts null.
         */
        public Builder setReason(int reason) {
            OrderRequest.this.reason = reason;
            return this;
        }

        public Builder setAction_time(String action_time) {
            OrderRequest.this.action_time = action_time;
            return this;
        }

        public Builder setPoint(Point point) {
            OrderRequest.this.point = point;
            return this;
        }


        public OrderRequest build() {
            return OrderRequest.this;
        }
    }


}
