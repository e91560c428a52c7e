/*
 * Holds one order as Gson parses it, read through getters. The setters only assign fields on this
 * copy: a few server fields (stage, label, no-show, payment, pick-up signature, notes) and the
 * local marks. Parceling turns the whole object into one Gson JSON string, and CREATOR parses that
 * string into a new Order. So writeToParcel and createFromParcel must stay paired, and the parcel
 * holds only that single string. Nested points, client, account, multiload, run leg and lists go
 * through the same JSON, each under its own SerializedName keys.
 */
package isi.technology.navigator.Model.Order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Model.MultiLoad.MultiLoad;
import isi.technology.navigator.Model.Notes.Note;
import isi.technology.navigator.Model.Route.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A trip order as the server sends it. status is the server's stage number and status_value its
 * label; fake_status is null unless the server sets it, and then the driver is shown that stage.
 * multiload and run_leg are null unless the order belongs to one. The fields without
 * SerializedName are local state: the socket message type that delivered the order, whether its
 * pick-up or drop-off dialog was shown, and the driver's accept, selection and will-call marks.
 * As a Parcelable it travels as its Gson JSON, so every field, local ones included, comes back.
 */
public class Order implements Parcelable {

    // ********* Variable ********* //
    @SerializedName("id")
    @Expose
    private int id;

    /**
     * An int, so JSON without status reads as 0. setStatus leaves status_value untouched, so the
     * label changes only through setStatus_value.
     */
    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("status_value")
    @Expose
    private String status_value;

    /**
     * An Integer, so a missing or null value stays null instead of becoming 0. Unboxing
     * getFake_status() into an int throws NullPointerException in that case.
     */
    @SerializedName("fake_status")
    @Expose
    private Integer fake_status;

    @SerializedName("no_show")
    @Expose
    private boolean no_show;

    @SerializedName("call_out")
    @Expose
    private boolean call_out;

    @SerializedName("keep_waiting")
    @Expose
    private boolean keep_waiting;

    /**
     * Defaults to 0 when the key is absent, which cannot be told apart from a sent 0.
     */
    @SerializedName("keep_waiting_left")
    @Expose
    private int keep_waiting_left;

    @SerializedName("need_attendant")
    @Expose
    private boolean need_attendant;

    @SerializedName("need_wheelchair")
    @Expose
    private boolean need_wheelchair;

    @SerializedName("odometer_reading")
    @Expose
    private boolean odometer_reading;

    /**
     * Integer like fake_status: null when the server sends no value, so callers check for null
     * before unboxing. odometer_end works the same way.
     */
    @SerializedName("odometer_start")
    @Expose
    private Integer odometer_start;

    @SerializedName("odometer_end")
    @Expose
    private Integer odometer_end;

    /**
     * Null when the key is missing; otherwise a Point filled from its lat and lng keys.
     */
    @SerializedName("pick_up_point")
    @Expose
    private Point pick_up_point;

    @SerializedName("drop_off_point")
    @Expose
    private Point drop_off_point;

    @SerializedName("pick_up_address")
    @Expose
    private String pick_up_address;

    @SerializedName("drop_off_address")
    @Expose
    private String drop_off_address;

    @SerializedName("initial_time")
    @Expose
    private String initial_time;

    @SerializedName("perfect_pu_time")
    @Expose
    private String perfect_pu_time;

    @SerializedName("planned_do")
    @Expose
    private String planned_do;

    @SerializedName("multiload")
    @Expose
    private MultiLoad multiload;

    @SerializedName("run_leg")
    @Expose
    private RunLeg run_leg;

    @SerializedName("client_detail")
    @Expose
    private ClientDetail client_detail;

    @SerializedName("account_detail")
    @Expose
    private AccountDetail account_detail;

    /**
     * The no-argument constructor lets Gson keep this empty list when the key is absent, but an
     * explicit JSON null replaces it with null. order_items and payment_methods behave the same.
     */
    @SerializedName("reasons")
    @Expose
    private List<Reason> reasons = new ArrayList<>();

    @SerializedName("order_items")
    @Expose
    private List<OrderItem> order_items = new ArrayList<>();

    @SerializedName("payment_methods")
    @Expose
    private List<Integer> payment_methods = new ArrayList<>();

    /**
     * Plain doubles, so an absent price, driver_price or distance reads as 0.0.
     */
    @SerializedName("price")
    @Expose
    private double price;

    @SerializedName("driver_price")
    @Expose
    private double driver_price;

    @SerializedName("distance")
    @Expose
    private double distance;

    @SerializedName("vouchers")
    @Expose
    private int vouchers;

    @SerializedName("is_payed")
    @Expose
    private boolean is_payed;

    @SerializedName("collect_signature_at_pu")
    @Expose
    private boolean collect_signature_at_pu;

    @SerializedName("collect_signature_at_do")
    @Expose
    private boolean collect_signature_at_do;

    @SerializedName("has_client_signature_pu")
    @Expose
    private boolean has_client_signature_pu;

    @SerializedName("has_client_signature_do")
    @Expose
    private boolean has_client_signature_do;

    @SerializedName("signature_need")
    @Expose
    private boolean signature_need;

    /**
     * Has no initializer, so unlike the lists above it stays null when the key is absent, until
     * setNotes stores a list.
     */
    @SerializedName("notes")
    @Expose
    private List<Note> notes;

    @SerializedName("bed")
    @Expose
    private String bed;

    @SerializedName("floor")
    @Expose
    private String floor;

    @SerializedName("room")
    @Expose
    private String room;

    @SerializedName("custom_trip_type_base")
    @Expose
    private int custom_trip_type_base;

    @SerializedName("custom_trip_type_value")
    @Expose
    private String custom_trip_type_value;

    /**
     * Without SerializedName, Gson uses the Java field names as keys, so these travel through the
     * parcel JSON under names such as webSocketMessage and isAccept.
     */
    private String webSocketMessage;
    /**
     * The false defaults hold after parsing because Gson runs the constructor and these
     * initializers before filling fields.
     */
    private boolean dialogShowPickUp = false;
    private boolean dialogShowDropOff = false;
    private boolean isAccept = false;
    private boolean isSelected = false;
    private boolean willCall = false;

    // ********* Constructor ********* //
    public Order() {
    }

    /**
     * Reads the one string writeToParcel wrote and parses it with a fresh Gson. The result is a
     * new Order with new nested objects, not the instance that was parceled.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Order.class);
        }

        @Override
        public Order[] newArray(int size) {
            // Returns an array of nulls of the given size.
            return new Order[size];
        }
    };

    // ********* Helper Methods ********* //
    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatus_value() {
        return status_value;
    }

    public void setStatus_value(String status_value) {
        this.status_value = status_value;
    }

    public Integer getFake_status() {
        return fake_status;
    }

    public boolean isNo_show() {
        return no_show;
    }

    public void setNo_show(boolean no_show) {
        this.no_show = no_show;
    }

    public boolean isCall_out() {
        return call_out;
    }

    public boolean isKeep_waiting() {
        return keep_waiting;
    }

    public int getKeep_waiting_left() {
        return keep_waiting_left;
    }

    public boolean isNeed_attendant() {
        return need_attendant;
    }

    public boolean isNeed_wheelchair() {
        return need_wheelchair;
    }

    public boolean isOdometer_reading() {
        return odometer_reading;
    }

    public Integer getOdometer_start() {
        return odometer_start;
    }

    public Integer getOdometer_end() {
        return odometer_end;
    }

    public Point getPick_up_point() {
        return pick_up_point;
    }

    public Point getDrop_off_point() {
        return drop_off_point;
    }

    public String getPick_up_address() {
        return pick_up_address;
    }

    public String getDrop_off_address() {
        return drop_off_address;
    }

    public String getInitial_time() {
        return initial_time;
    }

    public String getPerfect_pu_time() {
        return perfect_pu_time;
    }

    public String getPlanned_do() {
        return planned_do;
    }

    public MultiLoad getMultiload() {
        return multiload;
    }

    public RunLeg getRun_leg() {
        return run_leg;
    }

    public ClientDetail getClient_detail() {
        return client_detail;
    }

    public AccountDetail getAccount_detail() {
        return account_detail;
    }

    /**
     * Returns the live list, so a caller's changes alter this order. The list is null when the
     * server sent null.
     */
    public List<Reason> getReasons() {
        return reasons;
    }

    public List<OrderItem> getOrder_items() {
        return order_items;
    }

    public List<Integer> getPayment_methods() {
        return payment_methods;
    }

    public double getPrice() {
        return price;
    }

    public double getDriver_price() {
        return driver_price;
    }

    public double getDistance() {
        return distance;
    }

    public int getVouchers() {
        return vouchers;
    }

    public boolean isIs_payed() {
        return is_payed;
    }

    /**
     * Only changes this object's flag; no request is made here.
     */
    public void setIs_payed(boolean is_payed) {
        this.is_payed = is_payed;
    }

    public boolean isCollect_signature_at_pu() {
        return collect_signature_at_pu;
    }

    public boolean isCollect_signature_at_do() {
        return collect_signature_at_do;
    }

    public boolean isHas_client_signature_pu() {
        return has_client_signature_pu;
    }

    public void setHas_client_signature_pu(boolean has_client_signature_pu) {
        this.has_client_signature_pu = has_client_signature_pu;
    }

    public boolean isHas_client_signature_do() {
        return has_client_signature_do;
    }

    public boolean isSignature_need() {
        return signature_need;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    public String getBed() {
        return bed;
    }

    public String getFloor() {
        return floor;
    }

    public String getRoom() {
        return room;
    }

    public int getCustom_trip_type_base() {
        return custom_trip_type_base;
    }

    public String getCustom_trip_type_value() {
        return custom_trip_type_value;
    }

    public String getWebSocketMessage() {
        return webSocketMessage;
    }

    /**
     * Holds whatever socket message type the caller passes. Gson fills it from server JSON only if
     * that JSON has a webSocketMessage key.
     */
    public void setWebSocketMessage(String webSocketMessage) {
        this.webSocketMessage = webSocketMessage;
    }

    public boolean isDialogShowPickUp() {
        return dialogShowPickUp;
    }

    public void setDialogShowPickUp(boolean dialogShowPickUp) {
        this.dialogShowPickUp = dialogShowPickUp;
    }

    public boolean isDialogShowDropOff() {
        return dialogShowDropOff;
    }

    public void setDialogShowDropOff(boolean dialogShowDropOff) {
        this.dialogShowDropOff = dialogShowDropOff;
    }

    public boolean isAccept() {
        return isAccept;
    }

    /**
     * Writes the field named isAccept, so its key in the parcel JSON is isAccept, not accept.
     */
    public void setAccept(boolean accept) {
        isAccept = accept;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isWillCall() {
        return willCall;
    }

    public void setWillCall(boolean willCall) {
        this.willCall = willCall;
    }

    @Override
    public int describeContents() {
        // Returns 0 since the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Ignores the flags argument and writes every non-transient field as one JSON string,
        // including the local marks and nested objects such as run_leg's orders.
        parcel.writeString(new Gson().toJson(this));
    }
}
