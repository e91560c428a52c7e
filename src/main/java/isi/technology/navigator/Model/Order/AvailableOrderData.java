/*
 * Wrapper for a JSON response whose available order sits under the data key; getData returns null
 * when that key is absent.
 */
package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AvailableOrderData {
    @SerializedName("data")
    @Expose
    protected AvailableOrder data;

    public AvailableOrder getData() {
        return data;
    }

    public void setData(AvailableOrder data) {
        this.data = data;
    }
}
