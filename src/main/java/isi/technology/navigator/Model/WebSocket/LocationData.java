/*
 * The class fixes no type value, so the caller sets it to the message name before sending.
 * location serializes as a nested object with lat and lng keys.
 */
package isi.technology.navigator.Model.WebSocket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Model.Route.Point;

/**
 * Socket message "update_location" with the current position.
 */
public class LocationData {

    @SerializedName("type")
    @Expose
    protected String type;

    @SerializedName("location")
    @Expose
    protected Point location;

    public void setType(String type) {
        this.type = type;
    }

    public void setLocation(Point location) {
        this.location = location;
    }
}
