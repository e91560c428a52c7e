package isi.technology.navigator.Singleton;

import isi.technology.navigator.Model.NextPoint.NextPoint;

/**
 * The last next point received from the server; an empty point until the first one arrives.
 */
public class NextPointSingleton {

    private static NextPointSingleton sInstance;

    private NextPoint lastNextPoint = new NextPoint();

    private NextPointSingleton() {
    }

    public static synchronized NextPointSingleton getInstance() {
        if (sInstance == null) {
            sInstance = new NextPointSingleton();
        }
        return sInstance;
    }

    public NextPoint getLastNextPoint() {
        return lastNextPoint;
    }

    public void setLastNextPoint(NextPoint lastNextPoint) {
        this.lastNextPoint = lastNextPoint;
    }
}
