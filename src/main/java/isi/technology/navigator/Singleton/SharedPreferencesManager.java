/*
 * Keeps the app's session, device, vehicle and workflow state in one private SharedPreferences
 * file and exposes it through one process-wide instance. Callers must run initializeInstance once
 * with a Context before any getInstance call. After that, each accessor reads or writes one key
 * through the shared mPref handle. Plain values are stored as strings, booleans or ints, while
 * model objects and order or route lists are turned into JSON with Gson on write and parsed back
 * on read. Every write uses commit, so it finishes on the calling thread before the setter
 * returns, and clear resets most keys in one batch.
 */
package isi.technology.navigator.Singleton;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import isi.technology.navigator.Model.Company.CompanyResponse;
import isi.technology.navigator.Model.Login.ContentTypes;
import isi.technology.navigator.Model.Login.LoginAssistant;
import isi.technology.navigator.Model.Login.LoginAttendant;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Profile.UserProfile;
import isi.technology.navigator.Model.Route.UnconfirmedRoute;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesManager {

    /**
     * Each constant is the literal key under which one value is stored. The string, not the
     * constant name, is what lands on disk, so changing a string orphans data already saved under
     * the old one. The public constants let other classes pass keys to remove.
     */
    public static final String COMPANY      = "COMPANY";
    public static final String ASSISTANT    = "ASSISTANT";
    public static final String ATTENDANT    = "ATTENDANT";
    private static final String DV_PHONE    = "DV_PHONE";
    public static final String ASSISTANT_TOKEN      = "ASSISTANT_TOKEN";
    public static final String ATTENDANT_TOKEN      = "ATTENDANT_TOKEN";
    public static final String QR_CODE      = "QR_CODE";
    public static final String PLATE        = "PLATE";
    public static final String VEHICLE_NAME = "VEHICLE_NAME";
    public static final String DV_SERIAL_NUMBER     = "DV_SERIAL_NUMBER";
    public static final String DV_IMEI      = "DV_IMEI";
    public static final String USER_ORDERS  = "USER_ORDERS";
    public static final String SETUP_COMPLETE       = "SETUP_COMPLETE";
    public static final String CHECK_LIST_ID        = "CHECK_LIST_ID";
    private static final String UNCONFIRMED_ROUTES  = "UNCONFIRMED_ROUTES";
    private static final String NEED_TO_UPDATE      = "NEED_TO_UPDATE";
    private static final String ROUTE_ID    = "ROUTE_ID";
    private static final String IS_CAPACITY_DIALOG  = "IS_CAPACITY_DIALOG";
    private static final String IS_VEHICLE_HOME_DIALOG      = "IS_VEHICLE_HOME_DIALOG";
    private static final String IS_SIGNATURE    = "IS_SIGNATURE";
    private static final String CONTENT_TYPES   = "CONTENT_TYPES";
    private static final String USER_PROFILE    = "USER_PROFILE";
    private static final String ID_USERPROFILE  = "ID_USERPROFILE";
    private static final String CT_USERPROFILE  = "CT_USERPROFILE";
    private static final String CT_USER         = "CT_USER";
    private static final String CT_ATTENTION    = "CT_ATTENTION";
    private static final String CT_ORDER        = "CT_ORDER";
    private static final String CT_VEHICLE      = "CT_VEHICLE";
    private static final String CT_CHECKLIST    = "CT_CHECKLIST";
    private static final String CT_ROUTE        = "CT_ROUTE";
    private static final String USER_ID         = "USER_ID";
    private static final String TOKEN           = "TOKEN";
    private static final String AUTHORIZE_NET_CLIENT_KEY    = "AUTHORIZE_NET_CLIENT_KEY";
    private static final String AUTHORIZE_NET_API_LOGIN_ID  = "AUTHORIZE_NET_API_LOGIN_ID";
    /**
     * The stored key is lower case here, as are is_login, is_force, is_delay and location_json,
     * unlike their constant names; keep these strings as they are or previously saved values read
     * back as defaults.
     */
    private static final String IS_INSPECTION               = "is_inspection";
    private static final String IS_SIGNATURE_MAINTENANCE    = "IS_SIGNATURE_MAINTENANCE";
    private static final String IS_LOGIN        = "is_login";
    private static final String IS_FORCE        = "is_force";
    private static final String IS_DELAY        = "is_delay";
    private static final String IS_MILEAGE      = "IS_MILEAGE";
    private static final String IS_ITEMS        = "IS_ITEMS";
    private static final String LAST_LOCATION   = "location_json";
    private static final String USER_NAME       = "USER_NAME";
    private static final String VEHICLE_ID      = "VEHICLE_ID";
    /**
     * Name of the preference file itself, not a key; renaming it points every accessor at a new,
     * empty file.
     */
    private static final String APP_PREFERENCES = "ISI_TECH_Settings";
    private static final String WITH_SEGMENTS = "WITH_SEGMENTS";
    /**
     * Set once by initializeInstance and never reset, so the file opened with the first Context
     * serves the whole process.
     */
    private static SharedPreferencesManager sInstance;

    private final SharedPreferences mPref;

    private SharedPreferencesManager(Context context) {
        // MODE_PRIVATE limits the file to this app. Only the SharedPreferences object is kept, so
        // the passed Context is not held by this class.
        mPref = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Later calls find sInstance already set and do nothing, so a second Context is ignored.
     * synchronized keeps two threads from each building an instance.
     */
    public static synchronized void initializeInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharedPreferencesManager(context);
        }
    }

    /**
     * Throws IllegalStateException instead of returning null when initializeInstance has not run
     * yet, so a wrong startup order shows up at the first access.
     */
    public static synchronized SharedPreferencesManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(SharedPreferencesManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return sInstance;
    }
    /**
     * Accessors
     */
    public String getUserProfileID() {
        // String getters return null when the key was never written or was removed by clear or
        // remove, so callers must handle null.
        return mPref.getString(ID_USERPROFILE, null);
    }
    public void setUserProfileID(String id) {
        // commit writes to disk synchronously and returns whether it succeeded. The setters
        // discard that boolean; only clear passes it back. Calling any setter on the main thread
        // blocks it for the write.
        mPref.edit().putString(ID_USERPROFILE, id).commit();
    }

    public String getUserProfileCT() {
        return mPref.getString(CT_USERPROFILE, null);
    }
    public void setUserProfileCT(String id) {
        mPref.edit().putString(CT_USERPROFILE, id).commit();
    }

    public String getVehicleCT() {
        return mPref.getString(CT_VEHICLE, null);
    }
    public void setVehicleCT(String id) {
        mPref.edit().putString(CT_VEHICLE, id).commit();
    }

    public String getOrderCT() {
        return mPref.getString(CT_ORDER, null);
    }
    public void setOrderCT(String id) {
        mPref.edit().putString(CT_ORDER, id).commit();
    }

    public String getUserCT() {
        return mPref.getString(CT_USER, null);
    }
    public void setUserCT(String id) {
        mPref.edit().putString(CT_USER, id).commit();
    }


    public String getCtAttention() {
        return mPref.getString(CT_ATTENTION, null);
    }
    public void setCtAttention(String id) {
        mPref.edit().putString(CT_ATTENTION, id).commit();
    }

    public String getRouteCT() {
        return mPref.getString(CT_ROUTE, null);
    }
    public void setRouteCT(String id) {
        mPref.edit().putString(CT_ROUTE, id).commit();
    }

    public String getCheckListCT() {
        return mPref.getString(CT_CHECKLIST, null);
    }
    public void setCheckListCT(String id) {
        mPref.edit().putString(CT_CHECKLIST, id).commit();
    }

    public String getVehicleID() {
        return mPref.getString(VEHICLE_ID, null);
    }
    public void setVehicleID(String id) {
        mPref.edit().putString(VEHICLE_ID, id).commit();
    }

    public String getUserID() {
        return mPref.getString(USER_ID, null);
    }
    public void setUserID(String user_id) {
        mPref.edit().putString(USER_ID, user_id).commit();
    }

    public String getToken() {
        // Reads the raw token twice and prefixes it: stored "abc" comes back as "Token abc", and
        // an absent key gives null. setToken stores its argument unchanged, so passing getToken's
        // result back into it would later read as "Token Token abc".
        return mPref.getString(TOKEN, null) == null ? null : "Token " + mPref.getString(TOKEN, null);
    }
    public void setToken(String token) {
        mPref.edit().putString(TOKEN, token).commit();
    }

    public String getAssistantToken() {
        // Same prefixing and null handling as getToken, applied to the assistant token key.
        return mPref.getString(ASSISTANT_TOKEN, null) == null ? null : "Token " + mPref.getString(ASSISTANT_TOKEN, null);
    }
    public void setAssistantToken(String token) {
        mPref.edit().putString(ASSISTANT_TOKEN, token).commit();
    }

    public String getAttendantToken() {
        // Same prefixing and null handling as getToken, applied to the attendant token key.
        return mPref.getString(ATTENDANT_TOKEN, null) == null ? null : "Token " + mPref.getString(ATTENDANT_TOKEN, null);
    }
    public void setAttendantToken(String token) {
        mPref.edit().putString(ATTENDANT_TOKEN, token).commit();
    }

    public void setAssistant(LoginAssistant assistant) {
        // Serializes the object with Gson. A null argument is written as the text null, which
        // getAssistant parses back to null.
        mPref.edit().putString(ASSISTANT, new Gson().toJson(assistant)).commit();
    }
    public LoginAssistant getAssistant() {
        String json = mPref.getString(ASSISTANT, null);
        Gson gson = new Gson();
        // An absent key gives null. Malformed stored JSON makes Gson throw JsonSyntaxException
        // rather than return null. A new Gson is built on every call.
        return json != null ? gson.fromJson(json, LoginAssistant.class) : null;
    }

    public void setAttendant(LoginAttendant attendant) {
        mPref.edit().putString(ATTENDANT, new Gson().toJson(attendant)).commit();
    }
    public LoginAttendant getAttendant() {
        String json = mPref.getString(ATTENDANT, null);
        Gson gson = new Gson();
        // Mirrors getAssistant for the attendant record, with the same null and parse behavior.
        return json != null ? gson.fromJson(json, LoginAttendant.class) : null;
    }

    public String getUserName() {
        return mPref.getString(USER_NAME, null);
    }
    public void setUserName(String user_name) {
        mPref.edit().putString(USER_NAME, user_name).commit();
    }

    public String getDvSerialNumber() {
        return mPref.getString(DV_SERIAL_NUMBER, null);
    }
    public void setDvSerialNumber(String dv_serial_number) {
        mPref.edit().putString(DV_SERIAL_NUMBER, dv_serial_number).commit();
    }

    public String getDvImei() {
        return mPref.getString(DV_IMEI, null);
    }
    public void setDvImei(String dv_imei) {
        mPref.edit().putString(DV_IMEI, dv_imei).commit();
    }

    public String getQrCode() {
        return mPref.getString(QR_CODE, null);
    }
    public void setQrCode(String qr_code) {
        mPref.edit().putString(QR_CODE, qr_code).commit();
    }

    public String getPlate() {
        return mPref.getString(PLATE, null);
    }
    public void setPlate(String plate) {
        mPref.edit().putString(PLATE, plate).commit();
    }

    public String getDvPhone() {
        return mPref.getString(DV_PHONE, null);
    }
    public void setDvPhone(String dv_phone) {
        mPref.edit().putString(DV_PHONE, dv_phone).commit();
    }

    public String getLastLocation() {
        // Returns the stored text unchanged without parsing it. clear does not remove this key, so
        // it survives a reset.
        return mPref.getString(LAST_LOCATION, null);
    }
    public void setLastLocation(String last_location) {
        mPref.edit().putString(LAST_LOCATION, last_location).commit();
    }

    public boolean getIsLogin() {
        // Boolean flags default to false when absent, so after clear every flag it removes reads
        // false; getWithSegments is the one exception.
        return mPref.getBoolean(IS_LOGIN, false);
    }
    public void setIsLogin(boolean is_login) {
        mPref.edit().putBoolean(IS_LOGIN, is_login).commit();
    }

    public boolean getIsInspection() {
        return mPref.getBoolean(IS_INSPECTION, false);
    }
    public void setIsInspection(boolean is_inspection) {
        mPref.edit().putBoolean(IS_INSPECTION, is_inspection).commit();
    }

    public boolean getIsSignatureMaintenance() {
        return mPref.getBoolean(IS_SIGNATURE_MAINTENANCE, false);
    }
    public void setIsSignatureMaintenance(boolean is_signature_maintenance) {
        mPref.edit().putBoolean(IS_SIGNATURE_MAINTENANCE, is_signature_maintenance).commit();
    }

    public boolean getIsForce() {
        return mPref.getBoolean(IS_FORCE, false);
    }
    public void setIsForce(boolean is_force) {
        mPref.edit().putBoolean(IS_FORCE, is_force).commit();
    }

    public boolean getIsDelay() {
        return mPref.getBoolean(IS_DELAY, false);
    }
    public void setIsDelay(boolean is_delay) {
        mPref.edit().putBoolean(IS_DELAY, is_delay).commit();
    }

    public boolean getIsMileage() {
        return mPref.getBoolean(IS_MILEAGE, false);
    }
    public void setIsMileage(boolean is_mileage) {
        mPref.edit().putBoolean(IS_MILEAGE, is_mileage).commit();
    }

    public boolean getIsItems() {
        return mPref.getBoolean(IS_ITEMS, false);
    }
    public void setIsItems(boolean is_items) {
        mPref.edit().putBoolean(IS_ITEMS, is_items).commit();
    }

    public int getRouteId() {
        // 0 is both the default and a storable value, so a stored 0 and a missing route id read
        // the same.
        return mPref.getInt(ROUTE_ID, 0);
    }
    public void setRouteId(int route_id) {
        mPref.edit().putInt(ROUTE_ID, route_id).commit();
    }

    public boolean getCapacityDialog() {
        return mPref.getBoolean(IS_CAPACITY_DIALOG, false);
    }
    public void setIsCapacityDialog(boolean is_capacity_dialog) {
        mPref.edit().putBoolean(IS_CAPACITY_DIALOG, is_capacity_dialog).commit();
    }

    public boolean getVehicleHomeDialog() {
        return mPref.getBoolean(IS_VEHICLE_HOME_DIALOG, false);
    }
    public void setIsVehicleHomeDialog(boolean is_vehicle_home_dialog) {
        mPref.edit().putBoolean(IS_VEHICLE_HOME_DIALOG, is_vehicle_home_dialog).commit();
    }

    public boolean getSignatureDialog() {
        // Reads the IS_SIGNATURE key written by setIsSignatureDialog, which is separate from the
        // IS_SIGNATURE_MAINTENANCE flag.
        return mPref.getBoolean(IS_SIGNATURE, false);
    }
    public void setIsSignatureDialog(boolean is_signature_dialog) {
        mPref.edit().putBoolean(IS_SIGNATURE, is_signature_dialog).commit();
    }

    public boolean getWithSegments() {
        // Defaults to true, unlike the other flags. Because clear removes this key, it reads true
        // again after clear rather than false.
        return mPref.getBoolean(WITH_SEGMENTS, true);
    }
    public void setWithSegments(boolean with_segments) {
        mPref.edit().putBoolean(WITH_SEGMENTS, with_segments).commit();
    }

    public String getAuthorizeNetClientKey() {
        // Stored as text in the same private file as the other values; clear removes both this
        // entry and the API login id.
        return mPref.getString(AUTHORIZE_NET_CLIENT_KEY, null);
    }
    public void setAuthorizeNetClientKey(String client_key) {
        mPref.edit().putString(AUTHORIZE_NET_CLIENT_KEY, client_key).commit();
    }

    public String getAuthorizeNetApiLoginId() {
        return mPref.getString(AUTHORIZE_NET_API_LOGIN_ID, null);
    }
    public void setAuthorizeNetApiLoginId(String api_login_id) {
        mPref.edit().putString(AUTHORIZE_NET_API_LOGIN_ID, api_login_id).commit();
    }

    public boolean getNeedToUpdate() {
        return mPref.getBoolean(NEED_TO_UPDATE, false);
    }
    public void setNeedToUpdate(boolean need_to_update) {
        mPref.edit().putBoolean(NEED_TO_UPDATE, need_to_update).commit();
    }

    public String getUnconfirmedRoutes() {
        // Raw JSON exactly as given to setUnconfirmedRoutes, or null when absent.
        return mPref.getString(UNCONFIRMED_ROUTES, null);
    }
    public List<UnconfirmedRoute> getUnconfirmedRoutesObject() {
        String json = mPref.getString(UNCONFIRMED_ROUTES, null);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic ArrayList<UnconfirmedRoute> type at
        // run time, which Gson needs in order to build UnconfirmedRoute elements.
        Type listType = new TypeToken<ArrayList<UnconfirmedRoute>>(){}.getType();
        // An absent key yields a new empty list. A stored literal null parses to null, so the
        // result is not guaranteed non-null.
        return json != null ? gson.fromJson(json, listType) : new ArrayList<>();
    }
    public void setUnconfirmedRoutes(String unconfirmed_routes) {
        // Takes ready-made JSON without checking it. getUnconfirmedRoutesObject later parses it as
        // an array of UnconfirmedRoute and throws if Gson cannot parse it.
        mPref.edit().putString(UNCONFIRMED_ROUTES, unconfirmed_routes).commit();
    }

    public String getUserProfileJson() {
        return mPref.getString(USER_PROFILE, null);
    }
    public UserProfile getUserProfile() {
        String json = mPref.getString(USER_PROFILE, null);
        Gson gson = new Gson();
        return json != null ? gson.fromJson(json, UserProfile.class) : null;
    }
    /**
     * Both overloads write the same key: this one stores the given string unchanged, and the other
     * serializes a UserProfile. Whatever is stored must be JSON that getUserProfile can parse.
     */
    public void setUserProfile(String user_profile) {
        mPref.edit().putString(USER_PROFILE, user_profile).commit();
    }
    public void setUserProfile(UserProfile user_profile) {
        mPref.edit().putString(USER_PROFILE, new Gson().toJson(user_profile)).commit();
    }

    public void setUserOrders(List<Order> user_orders) {
        // Gson writes the list as a JSON array, so two orders become [{...},{...}]. Passing null
        // stores the text null, and getUserOrders then returns null instead of an empty list.
        mPref.edit().putString(USER_ORDERS, new Gson().toJson(user_orders)).commit();
    }
    public String getUserOrdersJson() {
        return mPref.getString(USER_ORDERS, null);
    }
    public List<Order> getUserOrders() {
        String json = mPref.getString(USER_ORDERS, null);
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Order>>(){}.getType();
        // Follows the same pattern as getUnconfirmedRoutesObject: an absent key gives an empty
        // ArrayList, and the generic type comes from the TypeToken.
        return json != null ? gson.fromJson(json, listType) : new ArrayList<>();
    }

    public String getCompanyJson() {
        return mPref.getString(COMPANY, null);
    }
    public CompanyResponse getCompany() {
        String json = mPref.getString(COMPANY, null);
        Gson gson = new Gson();
        // Returns null when absent. COMPANY is not among the keys clear removes, so the stored
        // company survives clear.
        return json != null ? gson.fromJson(json, CompanyResponse.class) : null;
    }
    /**
     * Stores the string unchanged under the same key that the CompanyResponse overload serializes
     * into. getCompany parses either form.
     */
    public void setCompany(String company) {
        mPref.edit().putString(COMPANY, company).commit();
    }
    public void setCompany(CompanyResponse company) {
        mPref.edit().putString(COMPANY, new Gson().toJson(company)).commit();
    }

    public String getVehicleName() {
        return mPref.getString(VEHICLE_NAME, null);
    }
    public void setVehicleName(String name) {
        mPref.edit().putString(VEHICLE_NAME, name).commit();
    }

    public String getContentTypesJson() {
        return mPref.getString(CONTENT_TYPES, null);
    }
    public ContentTypes getContentTypes() {
        String json = mPref.getString(CONTENT_TYPES, null);
        Gson gson = new Gson();
        // Parses the JSON written by setContentTypes. An absent key gives null, and malformed JSON
        // throws.
        return json != null ? gson.fromJson(json, ContentTypes.class) : null;
    }
    public void setContentTypes(ContentTypes content_types) {
        mPref.edit().putString(CONTENT_TYPES, new Gson().toJson(content_types)).commit();
    }

    public boolean getSetupComplete() {
        return mPref.getBoolean(SETUP_COMPLETE, false);
    }
    public void setSetupComplete(boolean setup_complete) {
        mPref.edit().putBoolean(SETUP_COMPLETE, setup_complete).commit();
    }

    public int getCheckListId() {
        // Follows the same rule as getRouteId: a stored 0 and a missing id both read 0.
        return mPref.getInt(CHECK_LIST_ID, 0);
    }
    public void setCheckListId(int check_list_id) {
        mPref.edit().putInt(CHECK_LIST_ID, check_list_id).commit();
    }

    public void remove(String key) {
        // Removes one key by its literal string. An unknown key changes nothing, but the commit
        // still runs.
        mPref.edit().remove(key).commit();
    }
    public boolean clear() {
        // Queues every listed removal on one editor and applies them in a single commit whose
        // boolean result is returned. COMPANY, DV_PHONE, DV_SERIAL_NUMBER, DV_IMEI and
        // LAST_LOCATION are not listed, so they keep their values. A new key survives clear unless
        // it is also added here.
        return mPref.edit()
                .remove(USER_NAME)
                .remove(CT_USERPROFILE)
                .remove(CT_ORDER)
                .remove(CT_ATTENTION)
                .remove(CT_USER)
                .remove(CT_VEHICLE)
                .remove(CT_ROUTE)
                .remove(CT_CHECKLIST)
                .remove(VEHICLE_ID)
                .remove(USER_ID)
                .remove(TOKEN)
                .remove(ASSISTANT_TOKEN)
                .remove(ASSISTANT)
                .remove(ATTENDANT_TOKEN)
                .remove(ATTENDANT)
                .remove(ID_USERPROFILE)
                .remove(IS_LOGIN)
                .remove(IS_INSPECTION)
                .remove(IS_SIGNATURE_MAINTENANCE)
                .remove(IS_MILEAGE)
                .remove(IS_ITEMS)
                .remove(IS_FORCE)
                .remove(IS_DELAY)
                .remove(ROUTE_ID)
                .remove(WITH_SEGMENTS)
                .remove(IS_CAPACITY_DIALOG)
                .remove(IS_VEHICLE_HOME_DIALOG)
                .remove(IS_SIGNATURE)
                .remove(AUTHORIZE_NET_CLIENT_KEY)
                .remove(AUTHORIZE_NET_API_LOGIN_ID)
                .remove(NEED_TO_UPDATE)
                .remove(UNCONFIRMED_ROUTES)
                .remove(USER_PROFILE)
                .remove(USER_ORDERS)
                .remove(QR_CODE)
                .remove(PLATE)
                .remove(VEHICLE_NAME)
                .remove(CONTENT_TYPES)
                .remove(SETUP_COMPLETE)
                .remove(CHECK_LIST_ID)
                .commit();
    }
}
