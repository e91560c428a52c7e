package isi.technology.navigator.Model.NextPoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Model.Route.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's next stop for the vehicle (GET /api/v1/routes/next_point/). kind selects what the
 * driver does (0 wait, 1 and 6 in route, 3 to 5 navigate, 7 depot), kind_value is its label.
 * progress_orders, way_orders, wait_orders and end_after hold a number as text, or null when
 * absent; callers parse them with Integer.valueOf.
 */
public class NextPoint {

    /**
     * kind is a primitive, so an absent key reads as 0, the wait case.
     */
    @SerializedName("kind")
    @Expose
    private int kind;

    @SerializedName("kind_value")
    @Expose
    private String kind_value;

    /**
     * Null when the key is absent.
     */
    @SerializedName("end_point")
    @Expose
    private Point end_point;

    @SerializedName("end_time")
    @Expose
    private String end_time;

    /**
     * Integer.valueOf throws NumberFormatException on null, so these text counts need a null check
     * before parsing. For example, "3" gives 3.
     */
    @SerializedName("end_after")
    @Expose
    private String end_after;

    @SerializedName("current_time_seconds")
    @Expose
    private long current_time_seconds;

    @SerializedName("progress_orders")
    @Expose
    private String progress_orders;

    @SerializedName("way_orders")
    @Expose
    private String way_orders;

    @SerializedName("wait_orders")
    @Expose
    private String wait_orders;

    @SerializedName("next_to_depot")
    @Expose
    private boolean next_to_depot;

    @SerializedName("is_multiload")
    @Expose
    private boolean is_multiload;

    /**
     * The empty list covers an absent key, so it can be looped over even when is_multiload is
     * false.
     */
    @SerializedName("multiload_orders")
    @Expose
    private List<Integer> multiload_orders = new ArrayList<>();

    public int getKind() {
        return kind;
    }

    public String getKind_value() {
        return kind_value;
    }

    public Point getEnd_point() {
        return end_point;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getEnd_after() {
        return end_after;
    }

    public long getCurrent_time_seconds() {
        return current_time_seconds;
    }

    public String getProgress_orders() {
        return progress_orders;
    }

    public String getWay_orders() {
        return way_orders;
    }

    public String getWait_orders() {
        return wait_orders;
    }

    public boolean isNext_to_depot() {
        return next_to_depot;
    }

    public boolean isIs_multiload() {
        return is_multiload;
    }

    public List<Integer> getMultiload_orders() {
        return multiload_orders;
    }
}
