package isi.technology.navigator.Singleton;

import isi.technology.navigator.Model.InternetConnection;

/**
 * Holds the one InternetConnection that the WebSocket flips and posts on connect and on errors.
 * It starts as "no internet".
 */
public class InternetConnectionSingleton {

    private static InternetConnectionSingleton sInstance;

    /**
     * Final, so every holder keeps seeing the one object that the WebSocket changes in place.
     */
    private final InternetConnection internetConnection = new InternetConnection();

    private InternetConnectionSingleton() {
    }

    public static synchronized InternetConnectionSingleton getInstance() {
        if (sInstance == null) {
            sInstance = new InternetConnectionSingleton();
        }
        return sInstance;
    }

    public InternetConnection getInternetConnection() {
        return internetConnection;
    }
}
