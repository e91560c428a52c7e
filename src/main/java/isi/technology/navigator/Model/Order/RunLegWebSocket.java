package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Socket message about a run leg; type is "new_run_leg", "unassign_run_leg" or "update_run_leg".
 */
public class RunLegWebSocket {

    /**
     * Kept as a plain string; a missing type leaves it null, and any other value passes through
     * unchanged.
     */
    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("data")
    @Expose
    private RunLeg data;

    public String getType() {
        return type;
    }

    public RunLeg getData() {
        return data;
    }
}
