package isi.technology.navigator.Model.Route;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A past route whose trips the driver has not yet attested with a signature.
 */
public class UnconfirmedRoute {

    /**
     * Reads 0 when the key is missing; that cannot be told apart from an id of 0.
     */
    @SerializedName("id")
    @Expose
    private int id;

    public int getId() {
        return id;
    }
}
