package isi.technology.navigator.Model.Break;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Break state of the route: whether the driver is at a break and the time left of it.
 */
public class BreakResponse {

    /**
     * A missing key reads as false.
     */
    @SerializedName("at_break")
    @Expose
    protected boolean at_break;

    /**
     * Time left as text for the driver, shown as it comes.
     */
    @SerializedName("time_left")
    @Expose
    protected String time_left;

    /**
     * A number, unlike time_left. A missing key reads as 0.
     */
    @SerializedName("time_left_minutes")
    @Expose
    protected int time_left_minutes;

    public boolean isAt_break() {
        return at_break;
    }

    public String getTime_left() {
        return time_left;
    }

    public int getTime_left_minutes() {
        return time_left_minutes;
    }
}
