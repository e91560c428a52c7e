/*
 * Outgoing socket message that opens a session. The caller fills it through the setters, and Gson
 * writes each field under its snake_case key, so the server reads the JSON names, not the Java
 * names. The class has only setters; nothing here reads it back.
 */
package isi.technology.navigator.Model.WebSocket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Socket message "pre_init" (device identifiers, QR code, plate) or "init" (session token).
 */
public class WebSocketInitData {

    /**
     * Chooses the step: "pre_init" goes with the device fields, "init" with the token. Fields of
     * the other step stay null.
     */
    @SerializedName("type")
    @Expose
    protected String type;

    @SerializedName("token")
    @Expose
    protected String token;

    @SerializedName("device_id")
    @Expose
    protected String device_id;

    @SerializedName("app_version")
    @Expose
    protected String app_version;

    @SerializedName("device_sn")
    @Expose
    protected String device_sn;

    /**
     * The IMEI, serial number and phone stored by BaseActivity; any value the system refused is
     * null.
     */
    @SerializedName("device_imei")
    @Expose
    protected String device_imei;

    @SerializedName("device_phone")
    @Expose
    protected String device_phone;

    @SerializedName("qr_code")
    @Expose
    protected String qr_code;

    @SerializedName("plate")
    @Expose
    protected String plate;

    public void setType(String type) {
        this.type = type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public void setDevice_imei(String device_imei) {
        this.device_imei = device_imei;
    }

    public void setDevice_phone(String device_phone) {
        this.device_phone = device_phone;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }
}
