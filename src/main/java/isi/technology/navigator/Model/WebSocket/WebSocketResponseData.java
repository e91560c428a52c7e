package isi.technology.navigator.Model.WebSocket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonElement;

import java.util.List;

/**
 * Any message received on the socket: its type, an error text, the vehicle name, bundled messages
 * ("info") and the common data part.
 */
public class WebSocketResponseData {

    @SerializedName("type")
    @Expose
    protected String type;

    @SerializedName("msg")
    @Expose
    protected String msg;

    @SerializedName("vehicle_name")
    @Expose
    protected String vehicle_name;

    /**
     * Kept as raw JSON, because a bundled message can be of any type. Each one is parsed once its
     * own "type" is known.
     */
    @SerializedName("messages")
    @Expose
    protected List<JsonElement> messages;

    /**
     * Null when the message has no "data" object, so callers check it before reading the hash or
     * id.
     */
    @SerializedName("data")
    @Expose
    protected WebSocketData data;

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public List<JsonElement> getMessages() {
        return messages;
    }

    public WebSocketData getData() {
        return data;
    }
}
