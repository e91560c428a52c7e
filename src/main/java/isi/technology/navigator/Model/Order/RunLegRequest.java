/*
 * Holds the body of a request that confirms or declines one run leg, given by its int id. It is
 * filled through setters or through the inner Builder, which writes into a single instance created
 * by newBuilder and returns that same instance from build.
 */
package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RunLegRequest {


    // ********* Variable ********* //
    @SerializedName("run_leg")
    @Expose
    private int run_leg;

    @SerializedName("confirm")
    @Expose
    private boolean confirm;

    // ********* Helper Methods ********* //
    public int getRun_leg() {
        return run_leg;
    }

    public void setRun_leg(int run_leg) {
        this.run_leg = run_leg;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    // ********* Builder ********* //
    public static Builder newBuilder() {
        return new RunLegRequest().new Builder();
    }

    /**
     * The setters change the enclosing RunLegRequest, and build returns that object without
     * copying it. Unset fields stay at 0 and false.
     */
    public class Builder {

        private Builder() {}

        public Builder setRun_leg(int run_leg) {
            RunLegRequest.this.run_leg = run_leg;
            return this;
        }

        public Builder setConfirm(boolean confirm) {
            RunLegRequest.this.confirm = confirm;
            return this;
        }

        public RunLegRequest build() {
            return RunLegRequest.this;
        }

    }

}
