package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Model.Vehicle.Item;

/**
 * An item added to an order, with how many of it.
 */
public class OrderItem {

    /**
     * This is separate from item_detail's own count field; Gson fills each from its own JSON
     * object.
     */
    @SerializedName("count")
    @Expose
    private int count;

    @SerializedName("item_detail")
    @Expose
    private Item item_detail;

    public int getCount() {
        return count;
    }

    public Item getItem_detail() {
        return item_detail;
    }
}
