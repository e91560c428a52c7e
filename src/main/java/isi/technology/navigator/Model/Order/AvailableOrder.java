package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Socket notice of how many orders are now available to take.
 */
public class AvailableOrder {

    /**
     * An absent count reads as 0, the same as no orders.
     */
    @SerializedName("count")
    @Expose
    private int count;

    public int getCount() {
        return count;
    }
}
