package isi.technology.navigator.Model.Maintenance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * MaintenanceMessage class, this data structure indicates the required params for the endpoint to work
 * It might be easier to have multiple classes instead of one, but this centralizes a lot of data in one place
 * in a little bit modular way.
 * TODO Refactor this bag of fruit into nice classes.
 *
 *     "data": {
 "maintenance_message": "The system is currently in maintenance mode. As soon as we are back online, you can use our application"
 }
 }
 */
public class MaintenanceMessage {

    /**
     * Text from the "maintenance_message" key inside "data"; null when the key is missing.
     */
    @Expose
    @SerializedName("maintenance_message")
    protected String maintenance_message;

    public String getMaintenance_message() {
        return maintenance_message;
    }

    public void setMaintenance_message(String maintenance_message) {
        this.maintenance_message = maintenance_message;
    }


}
