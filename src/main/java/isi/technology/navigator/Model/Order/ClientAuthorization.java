package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Socket notice ("last_trip_auth") whose message is shown to the driver when present.
 */
public class ClientAuthorization {

    /**
     * Gson leaves this null when the JSON has no message key.
     */
    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
