/*
 * Gson model for a logout response: it maps the logout_text key to a string and the next_start key
 * to a Point, and offers plain getters and setters with no checks.
 */
package isi.technology.navigator.Model.Logout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Model.Route.Point;

public class Logout {

    @SerializedName("logout_text")
    @Expose
    private String logoutText;
    /**
     * Stays null when the response has no next_start key.
     */
    @SerializedName("next_start")
    @Expose
    private Point next_start;

    /**
     * @return The logoutText
     */
    public String getLogoutText() {
        return logoutText;
    }

    /**
     * @param logoutText The logout_text
     */
    public void setLogoutText(String logoutText) {
        this.logoutText = logoutText;
    }

    /**
     *
     * @return next_start startPoint
     */
    public Point getNext_start() {
        return next_start;
    }

    /**
     *
     * @param next_start startPoint
     */
    public void setNext_start(Point next_start) {
        this.next_start = next_start;
    }
}
