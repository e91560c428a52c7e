package isi.technology.navigator.Model.Maintenance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of check list questions with the links to the next and previous pages.
 */
public class MaintenanceResponse {

    /**
     * The empty list covers an absent key.
     */
    @SerializedName("maintenance")
    @Expose
    protected List<Maintenance> maintenance = new ArrayList<>();

    /**
     * An absent next or previous link stays null, so check it before following it.
     */
    @SerializedName("next")
    @Expose
    protected String next;

    @SerializedName("previous")
    @Expose
    protected String previous;

    public List<Maintenance> getMaintenance() {
        return maintenance;
    }

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }
}
