package isi.technology.navigator.Singleton;

import com.google.android.gms.maps.model.LatLng;

import isi.technology.navigator.Model.Route.Point;

/**
 * The device's last known coordinates, set by LocationService on each fix. Before the first fix
 * they are 0,0 and isLocationEmpty() is true.
 */
public class LocationSingleton {

    private static LocationSingleton sInstance;

    private LatLng lastCoordinates = new LatLng(0, 0);

    private LocationSingleton() {
    }

    public static synchronized LocationSingleton getInstance() {
        if (sInstance == null) {
            sInstance = new LocationSingleton();
        }
        return sInstance;
    }

    public LatLng getLastCoordinates() {
        return lastCoordinates;
    }

    public void setLastCoordinates(double latitude, double longitude) {
        // LatLng is immutable, so each fix gets a new object. A reference a caller kept still
        // shows the earlier fix.
        lastCoordinates = new LatLng(latitude, longitude);
    }

    public boolean isLocationEmpty() {
        // A real fix at exactly 0,0 also counts as empty.
        return lastCoordinates.latitude == 0 && lastCoordinates.longitude == 0;
    }

    /**
     * The last coordinates as a request Point, or null while there is no fix yet.
     */
    public Point getLocationPoint() {
        if (isLocationEmpty()) return null;
        Point point = new Point();
        point.setLat(lastCoordinates.latitude);
        point.setLng(lastCoordinates.longitude);
        return point;
    }
}
