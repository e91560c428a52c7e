package isi.technology.navigator;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The tablet settings of GET /api/v1/commons/tablet_settings/, and the process-wide copy of them
 * that SettingsLogic fills and the rest reads. Diameters are in metres, dialog times in seconds.
 * Until the settings arrive every value is 0 or false.
 */
public class ISISettings {

    /**
     * Static, so Gson neither reads nor writes it. A parsed ISISettings is a separate object whose
     * values setSettings copies in.
     */
    private static ISISettings sInstance;

    // ********* Variable ********* //
    @SerializedName("pu_diameter")
    @Expose
    private double PU_DIAMETER;

    @SerializedName("do_diameter")
    @Expose
    private double DO_DIAMETER;

    /**
     * The second pick-up and drop-off diameters are the only values with setters, so only they can
     * be changed after the settings arrive.
     */
    @SerializedName("second_pu_diameter")
    @Expose
    private double SECOND_PU_DIAMETER;

    @SerializedName("second_do_diameter")
    @Expose
    private double SECOND_DO_DIAMETER;

    /**
     * Seconds the pick-up and drop-off prompts wait before they open on their own.
     */
    @SerializedName("time_pick_up_dialog")
    @Expose
    public int TIME_PICK_UP_DIALOG;

    /**
     * Like TIME_PICK_UP_DIALOG, this is public and read directly, with no getter.
     */
    @SerializedName("time_drop_off_dialog")
    @Expose
    public int TIME_DROP_OFF_DIALOG;

    /**
     * When the check list is asked for; 0 and 2 ask for it at the start of the shift.
     */
    @SerializedName("check_list_ask_at")
    @Expose
    private int check_list_ask_at;

    @SerializedName("mileage_check")
    @Expose
    private boolean mileage_check;

    @SerializedName("mobile_use_maps_online_mode")
    @Expose
    private boolean mobile_use_maps_online_mode;

    @SerializedName("mobile_can_use_google_maps")
    @Expose
    private boolean mobile_can_use_google_maps;

    /**
     * Synchronized so that two threads calling it first at the same moment get the same object.
     */
    public static synchronized ISISettings getInstance() {
        if (sInstance == null) {
            sInstance = new ISISettings();
        }
        return sInstance;
    }

    /**
     * Copies every value of the received settings into this object.
     */
    public void setSettings(ISISettings settings) {
        // Values are copied into the existing object rather than replacing it, so references
        // already taken from getInstance() see them. A new field must be added here too, or it
        // keeps its old value. A null argument throws NullPointerException.
        PU_DIAMETER = settings.PU_DIAMETER;
        DO_DIAMETER = settings.DO_DIAMETER;
        SECOND_PU_DIAMETER = settings.SECOND_PU_DIAMETER;
        SECOND_DO_DIAMETER = settings.SECOND_DO_DIAMETER;
        TIME_PICK_UP_DIALOG = settings.TIME_PICK_UP_DIALOG;
        TIME_DROP_OFF_DIALOG = settings.TIME_DROP_OFF_DIALOG;
        check_list_ask_at = settings.check_list_ask_at;
        mileage_check = settings.mileage_check;
        mobile_use_maps_online_mode = settings.mobile_use_maps_online_mode;
        mobile_can_use_google_maps = settings.mobile_can_use_google_maps;
    }

    // ********* Getters and Setters ********* //
    public double getPU_DIAMETER() {
        return PU_DIAMETER;
    }

    public double getDO_DIAMETER() {
        return DO_DIAMETER;
    }

    public double getSECOND_PU_DIAMETER() {
        return SECOND_PU_DIAMETER;
    }

    public void setSECOND_PU_DIAMETER(double SECOND_PU_DIAMETER) {
        this.SECOND_PU_DIAMETER = SECOND_PU_DIAMETER;
    }

    public double getSECOND_DO_DIAMETER() {
        return SECOND_DO_DIAMETER;
    }

    public void setSECOND_DO_DIAMETER(double SECOND_DO_DIAMETER) {
        this.SECOND_DO_DIAMETER = SECOND_DO_DIAMETER;
    }

    public int getCheck_list_ask_at() {
        return check_list_ask_at;
    }

    public boolean isMileage_check() {
        return mileage_check;
    }

    public boolean isMobile_use_maps_online_mode() {
        return mobile_use_maps_online_mode;
    }

    public boolean isMobile_can_use_google_maps() {
        return mobile_can_use_google_maps;
    }
}
