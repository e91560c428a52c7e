package isi.technology.navigator.Model.Maintenance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * MaintenanceData class, this data structure indicates the required params for the endpoint to work
 * It might be easier to have multiple classes instead of one, but this centralizes a lot of data in one place
 * in a little bit modular way.
 * TODO Refactor this bag of fruit into nice classes.
 *
 *     "data": {
 "maintenance_message": "The system is currently in maintenance mode. As soon as we are back online, you can use our application"
 }
 }
 */
public class MaintenanceData {

    /**
     * Wrapper for the response whose top-level "data" object holds the maintenance message; null
     * if the key is absent.
     */
    @Expose
    @SerializedName("data")
    protected MaintenanceMessage data;


    public MaintenanceMessage getData() {
        return data;
    }

    public void setData(MaintenanceMessage data) {
        this.data = data;
    }

}
