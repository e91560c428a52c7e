package isi.technology.navigator.Model.Route;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A geographic point in degrees, as the server sends and takes it ({"lat": .., "lng": ..}).
 */
public class Point {

    /**
     * A missing lat or lng reads as 0.0, which cannot be told apart from a real zero coordinate.
     */
    @SerializedName("lat")
    @Expose
    private double lat;

    @SerializedName("lng")
    @Expose
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
