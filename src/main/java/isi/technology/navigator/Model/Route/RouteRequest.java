package isi.technology.navigator.Model.Route;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body naming the driver's route, for "go now" and today's orders.
 */
public class RouteRequest {

    @SerializedName("route")
    @Expose
    private int route;

    public void setRoute(int route) {
        this.route = route;
    }

    // ********* Builder ********* //
    public static Builder newBuilder() {
        // Makes a fresh RouteRequest on each call, so separate builders never share state.
        return new RouteRequest().new Builder();
    }

    /**
     * build() returns the same instance the setter wrote to, not a copy.
     */
    public class Builder {

        private Builder() {}

        public Builder setRoute(int route) {
            // Writes the outer instance directly, so calling setRoute after build() changes the
            // request already built.
            RouteRequest.this.route = route;
            return this;
        }

        public RouteRequest build() {
            return RouteRequest.this;
        }
    }
}
