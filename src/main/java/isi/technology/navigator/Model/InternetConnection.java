/*
 * Mutable flag for whether internet is available. The no-argument constructor leaves it false, the
 * Java default for boolean.
 */
package isi.technology.navigator.Model;

public class InternetConnection {
    protected boolean isInternet;

    public InternetConnection() {
    }

    public InternetConnection(boolean isInternet) {
        this.isInternet = isInternet;
    }

    public boolean isInternet() {
        return isInternet;
    }

    public void setInternet(boolean internet) {
        isInternet = internet;
    }
}
