/*
 * Holds boolean settings from the server, read by Gson, that control cancel and no-show reasons
 * and when a driver may cancel an order. The class implements Parcelable so Android can pass it
 * between components. writeToParcel writes the eight flags as single bytes in a fixed order. The
 * Parcel constructor, called through CREATOR, reads them back in that same order. Any flag whose
 * key is missing from the JSON stays false.
 */
package isi.technology.navigator.Model.Profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverSetting implements Parcelable{

    // ********* Variable ********* //

    @SerializedName("enabled_reasons")
    @Expose
    private boolean enabled_reasons;

    @SerializedName("enabled_for_drivers")
    @Expose
    private boolean enabled_for_drivers;

    @SerializedName("enabled_cancel_reasons")
    @Expose
    private boolean enabled_cancel_reasons;

    @SerializedName("enabled_no_show_reasons")
    @Expose
    private boolean enabled_no_show_reasons;

    @SerializedName("in_route_to_cancel")
    @Expose
    private boolean in_route_to_cancel;

    /**
     * Setting this to false has the same effect as the Java default. Gson uses the public no-arg
     * constructor, so the value is still false when the key is missing.
     */
    @SerializedName("driver_cancel_order_anytime")
    @Expose
    private boolean driver_cancel_order_anytime = false;

    @SerializedName("driver_cancel_order_on_weekend")
    @Expose
    private boolean driver_cancel_order_on_weekend = false;

    @SerializedName("driver_cancel_order_at_pu")
    @Expose
    private boolean driver_cancel_order_at_pu = false;

    // ********* Constructor ********* //
    public DriverSetting() {
    }

    /**
     * The eight bytes must be read in exactly the order writeToParcel wrote them. A new field must
     * be added at the same position in both methods; otherwise every flag after it would take its
     * neighbour's value. Any byte other than 0 reads as true.
     */
    protected DriverSetting(Parcel in) {
        enabled_reasons = in.readByte() != 0;
        enabled_for_drivers = in.readByte() != 0;
        enabled_cancel_reasons = in.readByte() != 0;
        enabled_no_show_reasons = in.readByte() != 0;
        in_route_to_cancel = in.readByte() != 0;
        driver_cancel_order_anytime = in.readByte() != 0;
        driver_cancel_order_on_weekend = in.readByte() != 0;
        driver_cancel_order_at_pu = in.readByte() != 0;
    }

    /**
     * Android rebuilds Parcelable objects through a public static final field named CREATOR.
     * createFromParcel passes the work to the Parcel constructor, and newArray returns an array
     * whose slots are all null.
     */
    public static final Creator<DriverSetting> CREATOR = new Creator<DriverSetting>() {
        @Override
        public DriverSetting createFromParcel(Parcel in) {
            return new DriverSetting(in);
        }

        @Override
        public DriverSetting[] newArray(int size) {
            return new DriverSetting[size];
        }
    };

    // ********* Helper Methods ********* //
    public boolean isEnabled_for_drivers() {
        return enabled_for_drivers;
    }

    public void setEnabled_for_drivers(boolean enabled_for_drivers) {
        this.enabled_for_drivers = enabled_for_drivers;
    }

    public boolean isEnabled_cancel_reasons() {
        return enabled_cancel_reasons;
    }

    public void setEnabled_cancel_reasons(boolean enabled_cancel_reasons) {
        this.enabled_cancel_reasons = enabled_cancel_reasons;
    }

    public boolean isEnabled_no_show_reasons() {
        return enabled_no_show_reasons;
    }

    public void setEnabled_no_show_reasons(boolean enabled_no_show_reasons) {
        this.enabled_no_show_reasons = enabled_no_show_reasons;
    }

    public boolean isIn_route_to_cancel() {
        return in_route_to_cancel;
    }

    public void setIn_route_to_cancel(boolean in_route_to_cancel) {
        this.in_route_to_cancel = in_route_to_cancel;
    }

    public boolean isDriver_cancel_order_anytime() {
        return driver_cancel_order_anytime;
    }

    public void setDriver_cancel_order_anytime(boolean driver_cancel_order_anytime) {
        this.driver_cancel_order_anytime = driver_cancel_order_anytime;
    }

    public boolean isDriver_cancel_order_on_weekend() {
        return driver_cancel_order_on_weekend;
    }

    public void setDriver_cancel_order_on_weekend(boolean driver_cancel_order_on_weekend) {
        this.driver_cancel_order_on_weekend = driver_cancel_order_on_weekend;
    }

    public boolean isDriver_cancel_order_at_pu() {
        return driver_cancel_order_at_pu;
    }

    public void setDriver_cancel_order_at_pu(boolean driver_cancel_order_at_pu) {
        this.driver_cancel_order_at_pu = driver_cancel_order_at_pu;
    }

    public boolean isEnabled_reasons() {
        return enabled_reasons;
    }

    public void setEnabled_reasons(boolean enabled_reasons) {
        this.enabled_reasons = enabled_reasons;
    }

    /**
     * Returns 0 because the parcel holds only plain bytes and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as one byte, 1 for true and 0 for false, to match the `!= 0` reads
        // in the Parcel constructor. enabled_reasons goes first here even though its getter is
        // declared last, and only the order of these writes matters.
        dest.writeByte((byte) (enabled_reasons ? 1 : 0));
        dest.writeByte((byte) (enabled_for_drivers ? 1 : 0));
        dest.writeByte((byte) (enabled_cancel_reasons ? 1 : 0));
        dest.writeByte((byte) (enabled_no_show_reasons ? 1 : 0));
        dest.writeByte((byte) (in_route_to_cancel ? 1 : 0));
        dest.writeByte((byte) (driver_cancel_order_anytime ? 1 : 0));
        dest.writeByte((byte) (driver_cancel_order_on_weekend ? 1 : 0));
        dest.writeByte((byte) (driver_cancel_order_at_pu ? 1 : 0));
    }
}
