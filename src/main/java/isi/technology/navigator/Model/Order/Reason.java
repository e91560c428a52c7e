/*
 * Models one reason entry that Gson fills from JSON: its text, id, kind and driver visibility,
 * with a display string beside each numeric code. It also holds a selection flag that is set only
 * in code. That flag has no @SerializedName or @Expose tag, so Gson skips it when set to require
 * @Expose.
 */
package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Reason {

    // ********* Variable ********* //
    @SerializedName("reason")
    @Expose
    private String reason;

    /**
     * The numeric codes and their string values (kind and kind_value, driver_visibility and
     * driver_visibility_value) arrive as separate keys. The setters never keep each pair in step
     * with the other.
     */
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("kind")
    @Expose
    private int kind;

    @SerializedName("driver_visibility")
    @Expose
    private int driver_visibility;

    @SerializedName("driver_visibility_value")
    @Expose
    private String driver_visibility_value;

    @SerializedName("kind_value")
    @Expose
    private String kind_value;

    /**
     * Set to false at creation, so getSelected returns false rather than null for a new object.
     * Calling setSelected(null) can still make it null.
     */
    private Boolean isSelected = false;

    // ********* Helper Methods ********* //
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getKind_value() {
        return kind_value;
    }

    public void setKind_value(String kind_value) {
        this.kind_value = kind_value;
    }

    public int getDriver_visibility() {
        return driver_visibility;
    }

    public void setDriver_visibility(int driver_visibility) {
        this.driver_visibility = driver_visibility;
    }

    public String getDriver_visibility_value() {
        return driver_visibility_value;
    }

    public void setDriver_visibility_value(String driver_visibility_value) {
        this.driver_visibility_value = driver_visibility_value;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }
}
