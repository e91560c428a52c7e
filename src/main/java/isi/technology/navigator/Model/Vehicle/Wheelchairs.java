package isi.technology.navigator.Model.Vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Counts of regular and extra wheelchair seats the driver sets in CapacityDialog. Both start at 0
 * and never go below 0; there is no upper bound.
 */
public class Wheelchairs {

    @SerializedName("regular")
    @Expose
    private int regular;

    @SerializedName("extra")
    @Expose
    private int extra;

    public int getRegular() {
        return regular;
    }

    public void addRegular() {
        // There is no upper bound; at Integer.MAX_VALUE the next increment wraps to a negative
        // count.
        regular++;
    }

    /**
     * Does nothing at 0.
     */
    public void removeRegular() {
        if (regular > 0) regular--;
    }

    public int getExtra() {
        return extra;
    }

    public void addExtra() {
        // Unbounded in the same way as addRegular.
        extra++;
    }

    /**
     * Does nothing at 0.
     */
    public void removeExtra() {
        if (extra > 0) extra--;
    }
}
