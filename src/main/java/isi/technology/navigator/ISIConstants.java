/*
 * Holds the app's shared constant values, grouped by topic into nested static classes of public
 * static final int and String fields. All are compile-time constants, so they can serve as switch
 * case labels and are inlined wherever they are used. The groups are independent of each other.
 * The same field name can carry different values in different groups, and the same string can
 * appear in several groups. A value therefore only has meaning together with the group it is
 * compared against.
 */
package isi.technology.navigator;

public class ISIConstants {

    public static final int TIME_TO_OFFLINE = 3;
    /**
     * Formats two zero-padded numbers joined by a colon. For example, String.format(TIME_FORMAT,
     * 5, 7) gives "05:07", while a value of 100 still prints in full as "100".
     */
    public static final String TIME_FORMAT = "%02d:%02d";
    public static final String TAG_ISI_EVENT = "ISI_EVENT";

    /**
     * SUCCESS, BAD_REQUEST, UNAUTHORIZED and INTERNAL_SERVER equal the standard HTTP status codes
     * 200, 400, 401 and 500. INTERNET_ERROR is 1, outside the HTTP range, so it can't be mistaken
     * for any of them.
     */
    public static class ErrorCode {
        public static final int SUCCESS = 200;
        public static final int INTERNET_ERROR = 1;
        public static final int BAD_REQUEST = 400;
        public static final int UNAUTHORIZED = 401;
        public static final int INTERNAL_SERVER = 500;
    }

    /**
     * Every value in this group is distinct. However, NEW_ORDER, MULTI_LOAD and UPDATE_APP hold
     * the same strings as the matching WebSocketStatus fields, so code that sees both kinds can't
     * tell them apart by value alone. START_NAVIGATION and STOP_NAVIGATION are upper case while
     * the rest are lower case, and String comparison is case-sensitive.
     */
    public static class EventBusStatus {
        public static final String NEW_ORDER = "new_order";
        public static final String UPDATE_ORDERS = "update_orders";
        public static final String UPDATE_PROCESSES = "update_processes";
        public static final String DEPOT_CIRCLE = "depot_circle";
        public static final String DELETE_NEXTPOINT = "delete_next_point";
        public static final String READY_TO_LOGIN = "ready_to_login";
        public static final String TRY_TO_CONNECT_WEBSOCKET = "try_to_connect_websocket";
        public static final String WEBSOCKET_CONNECT_CLOSE = "websocket_connect_close";
        public static final String WEBSOCKET_CONNECT_SUCCESS = "websocket_connect_success";
        public static final String MULTI_LOAD = "multiload";
        public static final String START_NAVIGATION = "START_NAVIGATION";
        public static final String STOP_NAVIGATION = "STOP_NAVIGATION";
        public static final String REFRESH_ORDERS_STATUS = "refresh_orders_status";
        public static final String UPDATE_APP = "update_app";
        public static final String UPDATE_EVENT = "update_event";
        public static final String OUTSIDE_WAITING_PLACE = "outside_waiting_place";
        public static final String RESUME = "resume";
        public static final String OPEN_CHAT = "open_chat";
        public static final String CLOSE_CHAT = "close_chat";
    }

    /**
     * Every value here is distinct, so a switch over these strings can give each one its own case.
     * Several values differ from their field names. PRE_INIT_SUCCESS holds "pinit_success" and
     * PRE_INIT_ERROR holds "pinit_error". CLIENT_EDN_TYPING and EDN_TYPING hold
     * "client_end_typing" and "end_typing". Match on the value, not on a spelling read from the
     * name.
     */
    public static class WebSocketStatus {
        public static final String PRE_LOGIN = "pre_login";
        public static final String PRE_LOGIN_SUCCESS = "pre_login_success";
        public static final String INIT = "init";
        public static final String PRE_INIT = "pre_init";
        public static final String PRE_INIT_SUCCESS = "pinit_success";
        public static final String PRE_INIT_ERROR = "pinit_error";
        public static final String INIT_SUCCESS = "init_success";
        public static final String INIT_ERROR = "init_error";
        public static final String POST_LOGIN = "post_login";
        public static final String ATTENTION_MESSAGE = "attention_message";
        public static final String SIMPLE_MESSAGE = "simple_message";
        public static final String CLIENT_SIMPLE_MESSAGE = "client_simple_message";
        public static final String ORDERS_PAID = "orders_paid";
        public static final String NO_SHOW_APPROVE = "no_show_approve";
        public static final String MAINTENANCE_MESSAGE = "maintenance_message";
        public static final String NEW_ORDER = "new_order";
        public static final String MULTI_LOAD = "multiload";
        public static final String CANCEL_ORDER = "cancel_order";
        public static final String KEEP_WAITING = "keep_waiting";
        public static final String UNASSIGN_ORDER = "unassign_order";
        public static final String UPDATE_NEXT_POINT = "update_next_point";
        public static final String FORCE_UPDATE_NEXT_POINT = "force_update_next_point";
        public static final String AUTO_DECLINE = "auto_decline";
        public static final String DEL_THREAD = "del_thread";
        public static final String NOTIFICATION_INFO = "notification_info";
        public static final String INFO = "info";
        public static final String ONLINE = "online";
        public static final String OFFLINE = "offline";
        public static final String AT_BREAK = "at_break";
        public static final String OUT_BREAK = "out_break";
        public static final String BREAK_INFO = "break_info";
        public static final String AVAILABLE_ORDERS = "available_orders";
        public static final String MAINTENANCE_STATUS = "maintenance_status";
        public static final String LOGIN_ASSISTANT = "login_assistant";
        public static final String LOGOUT_ASSISTANT = "logout_assistant";
        public static final String UNSET_DRIVER = "unset_driver";
        public static final String NEW_THREAD = "new_thread";
        public static final String CLIENT_EDN_TYPING = "client_end_typing";
        public static final String EDN_TYPING = "end_typing";
        public static final String CLIENT_TYPING = "client_typing";
        public static final String TYPING = "typing";
        public static final String SET_DRIVER = "set_driver";
        public static final String LAST_TRIP_AUTH = "last_trip_auth";
        public static final String MANUAL_MULTI_LOAD_UPDATE = "manual_multiload_update";
        public static final String MANUAL_ORDER_UPDATE = "manual_order_update";
        public static final String DEPOT_PREPARE_LOGOUT= "depot_prepare_logout";
        public static final String TO_DEPOT= "to_depot";
        public static final String UPDATE_TO_DEPOT= "update_to_depot";
        public static final String NEXT_ROUTE_START_NOTIFICATION= "next_route_start_notification";
        public static final String FILE_LOADED = "file_loaded";
        public static final String READ_HASH = "read_hash";
        public static final String UNSET_DRIVER_READY = "unset_driver_ready";
        public static final String NEW_RUN_LEG= "new_run_leg";
        public static final String UPDATE_RUN_LEG= "update_run_leg";
        public static final String UNASSIGN_RUN_LEG= "unassign_run_leg";
        public static final String ROUTE_CHANGED= "route_changed";
        public static final String LOGIN_ATTENDANT = "login_attendant";
        public static final String LOGOUT_ATTENDANT = "logout_attendant";
        public static final String UPDATE_LOCATION = "update_location";
        public static final String UPDATE_APP = "update_app";
    }

    /**
     * These are consecutive codes 0 to 7. INIT is 0, which is also the default value of an int
     * field that was never assigned.
     */
    public static class NextPointStatus {
        public static final int INIT = 0;
        public static final int WAIT = 1;
        public static final int BREAK = 2;
        public static final int WAY = 3;
        public static final int PROGRESS = 4;
        public static final int ON_WAY_PROGRESS = 5;
        public static final int WAIT_PROGRESS = 6;
        public static final int TO_DEPOT = 7;

    }

    /**
     * VehicleType and CustomTripType both name WHEELCHAIR and STRETCHER but with different
     * numbers: 1 and 2 here, 2 and 3 there. CustomTripType also has no 0, so a code from one group
     * can't be passed where the other is expected.
     */
    public static class VehicleType {
        public static final int AMBULATORY = 0;
        public static final int WHEELCHAIR = 1;
        public static final int STRETCHER = 2;
    }

    public static class LoginMethod {
        public static final String FORCE = "force";
        public static final String DELAY = "delay";
    }

    public static class DriverType {
        public static final int OFFICE = 0;
        public static final int INDEPENDENT = 1;
    }

    /**
     * Codes start at 1, so 0 is not an event code. INDEPENDENT is 4 here, unlike
     * DriverType.INDEPENDENT, which is 1.
     */
    public static class EventOrder {
        public static final int VIEW = 1;
        public static final int IN_ROUTE = 2;
        public static final int PICK_UP = 3;
        public static final int INDEPENDENT = 4;
        public static final int WAITING = 5;
        public static final int KEEP_WAITING = 6;
        public static final int DROP_OFF = 7;
        public static final int TO_DEPOT = 8;
        public static final int GO_NOW = 9;
        public static final int MULTI_VIEW = 10;
        public static final int MULTI_IN_ROUTE = 11;
        public static final int RUN_LEG = 12;
    }

    /**
     * These codes are strings, not ints, and they are not contiguous: 1, 2, 3, 7, 8 and 10. They
     * can't be produced by counting over a range.
     */
    public static class SignatureType {
        public static final String TYPE_ORDER = "1";
        //login
        public static final String TYPE_LOGIN = "2";
        //logout
        public static final String TYPE_LOGOUT = "3";
        public static final String TYPE_ATTENTION = "7";
        public static final String TYPE_CAR_MAINTENANCE = "8";
        public static final String TYPE_PICK_UP_ORDER = "10";
    }

    /**
     * NoteType.LAST_ACTIVE is "1", while RequestParams.LAST_ACTIVE is "last_active", so the same
     * field name means different values in the two groups.
     */
    public static class NoteType {
        public static final String LAST_ACTIVE = "1";
    }

    /**
     * END_TYPING and TYPING hold the same strings as WebSocketStatus.EDN_TYPING and
     * WebSocketStatus.TYPING, so either pair matches the same value.
     */
    public static class Chat {
        public static final String END_TYPING = "end_typing";
        public static final String TYPING = "typing";
    }

    /**
     * Codes start at 1, which leaves 0 as a value that is neither CONFIRM nor REJECTED.
     */
    public static class BreakType {
        public static final int CONFIRM = 1;
        public static final int REJECTED = 2;
    }

    public static class MaintenanceStatus {
        public static final int MINOR = 0;
        public static final int MAJOR = 1;
    }

    public static class CustomTripType {
        public static final int TAXI = 1;
        public static final int WHEELCHAIR = 2;
        public static final int STRETCHER = 3;
    }

    /**
     * These are three codes, 0 to 2. AT_PICK_UP is 0, the same value an unassigned int field
     * holds.
     */
    public static class PaymentStatus {
        public static final int AT_PICK_UP = 0;
        public static final int AT_SECOND_LEG = 1;
        public static final int AT_DROP_OFF = 2;
    }

    /**
     * ACCOUNT is 0, so an int payment field that was never assigned compares equal to ACCOUNT.
     */
    public static class PaymentMethod {
        public static final int ACCOUNT = 0;
        public static final int CREDIT_CARD = 1;
        public static final int CASH = 2;
        public static final int CHECK = 3;
        public static final int VOUCHER = 4;
    }

    /**
     * All eleven keys are distinct strings, so values stored under different keys in one map don't
     * overwrite each other.
     */
    public static class BundleKey {
        public static final String BUNDLE = "BUNDLE";
        public static final String ORDER = "ORDER";
        public static final String USERNAME = "USERNAME";
        public static final String PLATE_VALUE = "PLATE_VALUE";
        public static final String TRAINING_VIDEO_LINK = "TRAINING_VIDEO_LINK";
        public static final String BUNDLE_CLIENT_ID = "BUNDLE_CLIENT_ID";
        public static final String BUNDLE_DRIVER_ID = "BUNDLE_DRIVER_ID";
        public static final String BUNDLE_SELECT = "BUNDLE_SELECT";
        public static final String CHAT_ROOM = "CHAT_ROOM";
        public static final String ORDER_ITEM = "ORDER_ITEM";
        public static final String QR_VALUE = "QR_VALUE";
    }

    public static class RouteKind {
        public static final String PU = "PU";
        public static final String DO = "DO";
        public static final String HOME = "HOME";
        public static final String DEPOT = "DEPOT";
    }

    public static class RecoveryMode {
        public static final String SMS = "sms";
        public static final String EMAIL = "email";
    }

    /**
     * START_AND_END is its own code, 2, not a combination of START_SHIFT and END_SHIFT (0 and 1
     * can't be combined as bit flags). A check for a start-of-shift list has to accept both
     * START_SHIFT and START_AND_END.
     */
    public static class CheckList {
        public static final int START_SHIFT = 0;
        public static final int END_SHIFT = 1;
        public static final int START_AND_END = 2;
        public static final int NEVER = 3;
    }

    /**
     * These are consecutive codes 0 to 4. PASS_AND_FAIL and YES_NO are separate codes even though
     * each names a two-way answer.
     */
    public static class QuestionType {
        public static final int PASS_AND_FAIL = 0;
        public static final int YES_NO = 1;
        public static final int SCALE = 2;
        public static final int NUMBER = 3;
        public static final int TEXT = 4;
    }

    /**
     * DRIVER is 0, so an unassigned int user-type field compares equal to DRIVER. ASSISTANT and
     * ATTENDANT follow as 1 and 2.
     */
    public static class User {
        public static final int DRIVER = 0;
        public static final int ASSISTANT = 1;
        public static final int ATTENDANT = 2;
    }

    /**
     * String equality is case-sensitive. SIGNATURE's value is upper case, while ODOMETER and
     * UPDATE_BY_DRIVER are lower case.
     */
    public static class OfflineAction {
        public static final String ODOMETER = "odometer";
        public static final String SIGNATURE = "SIGNATURE";
        public static final String UPDATE_BY_DRIVER = "update_by_driver";
    }

    /**
     * SignatureName.ORDER is lower-case "order" and BundleKey.ORDER is upper-case "ORDER", so the
     * two never compare equal.
     */
    public static class SignatureName {
        public static final String ORDER = "order";
    }

    /**
     * These are consecutive codes 0 to 10, with UNASSIGNED at 0, the default of an unassigned int.
     */
    public static class OrderStatus {
        public static final int UNASSIGNED = 0;
        public static final int ASSIGNING = 1;
        public static final int OFFERED = 2;
        public static final int ASSIGNED = 3;
        public static final int PREASSIGNED = 4;
        public static final int IN_ROUTE = 5;
        public static final int LOADED = 6;
        public static final int WILL_CALL = 7;
        public static final int CANCEL = 8;
        public static final int NO_SHOW = 9;
        public static final int COMPLETE = 10;
    }

    public static class OrderMessage {
        public static final String PICK_UP = "pick_up";
        public static final String DROP_OFF = "drop_off";
    }

    /**
     * OrderAction.NO_SHOW and OrderParamsUtils.NO_SHOW share the value "no_show".
     */
    public static class OrderAction {
        public static final String VIEW = "view";
        public static final String CALL_OUT = "call_out";
        public static final String IN_ROUTE = "in_route";
        public static final String FINISH = "finish";
        public static final String NO_SHOW = "no_show";
        public static final String START = "start";
    }

    /**
     * There are ten flags, named after OrderStatus states. PREASSIGNED is the one OrderStatus
     * state with no flag in this group.
     */
    public static class QueryStatus {
        public static final String IS_CANCEL = "is_canceled";
        public static final String IS_COMPLETE = "is_completed";
        public static final String IS_NO_SHOW = "is_no_show";
        public static final String IS_OFFERED = "is_offered";
        public static final String IS_IN_ROUTE = "is_in_route";
        public static final String IS_ASSIGNED = "is_assigned";
        public static final String IS_WILL_CALL = "is_will_call";
        public static final String IS_ASSIGNING = "is_assigning";
        public static final String IS_UNASSIGNED = "is_unassigned";
        public static final String IS_LOADED = "is_loaded";
    }

    /**
     * Each path begins and ends with "/". Concatenating a base directory, the path and a file name
     * therefore gives "base/Pictures/ISI_Order/name" without extra separators.
     */
    public static class SignatureDir {
        public static final String ISI_ORDER = "/Pictures/ISI_Order/";
        public static final String ISI_MAINTENANCE = "/Pictures/ISI_BF_Maintenance/";
        public static final String ISI_ATTENTION = "/Pictures/ISI_BF_Attention/";
        public static final String ISI_LOGOUT = "/Pictures/ISI_Logout/";
        public static final String ISI_LOGIN = "/Pictures/ISI_Login/";
    }

    public static class OrderParamsUtils {
        public static final String NO_SHOW = "no_show";
        public static final String CANCEL = "cancel";
        public static final String CANCEL_APPROVED = "cancel_approved";
        public static final String DAY = "day";
        public static final String ACTIVE_ONLY = "active_only";
        public static final String HISTORY_ONLY = "history_only";
    }

    public static class MaintenanceParamsUtils {
        public static final String VEHICLE_ID = "vehicle_id";
        public static final String DEFAULT = "default";
        public static final String EXCEPT_OIL = "except_oil";
        public static final String VEHICLE_TYPE = "vehicle_type";
        public static final String RESOLVED = "resolved";
    }

    public static class RequestParams {
        public static final String LAST_ACTIVE = "last_active";
        public static final String IS_ACTIVE = "is_active";
        public static final String OBJECT = "object";
        public static final String THREAD = "thread";
        public static final String FIELDS = "fields";
        public static final String VISIBLE_FOR_DRIVERS = "visible_for_drivers";
        public static final String OFFSET = "offset";
        public static final String LIMIT = "limit";
        public static final String ACTION = "action";
        public static final String ORDER_ID = "order_id";
        public static final String CT = "ct";
    }


}
