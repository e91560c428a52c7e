package isi.technology.navigator.Model.Vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body adding the selected items to the route; the list starts empty for callers to fill.
 */
public class ItemRequest {

    /**
     * The list is live through getItems; callers add selected Item objects, which are sent whole.
     */
    @SerializedName("items")
    @Expose
    private List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
    }
}
