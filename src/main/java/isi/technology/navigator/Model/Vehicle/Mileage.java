package isi.technology.navigator.Model.Vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A vehicle's mileage entry; the same shape is sent and echoed back by the server.
 */
public class Mileage {

    @SerializedName("mileage")
    @Expose
    private int mileage;

    @SerializedName("vehicle")
    @Expose
    private int vehicle;

    // ********* Builder ********* //
    public static Builder newBuilder() {
        // Each call makes a new Mileage, so separate builders never share state.
        return new Mileage().new Builder();
    }

    /**
     * build() returns the same instance the setters wrote to, not a copy.
     */
    public class Builder {

        private Builder() {}

        public Builder setMileage(int mileage) {
            // Writes the outer instance at once, so setters called after build() still change the
            // built Mileage.
            Mileage.this.mileage = mileage;
            return this;
        }

        public Builder setVehicle(int vehicle) {
            Mileage.this.vehicle = vehicle;
            return this;
        }

        public Mileage build() {
            return Mileage.this;
        }
    }
}
