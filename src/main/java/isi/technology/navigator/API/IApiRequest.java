/*
 * Declares the Retrofit contract for the app's backend: each method is one HTTP request whose
 * verb, path and JSON Content-Type come from its annotations, and Retrofit generates the
 * implementation from an instance such as the one LoadApi.createRetrofitService returns.
 * Authenticated calls take the Authorization value as a plain string argument, so the caller
 * supplies the token on every call; the login, password-recovery, company and app-version calls
 * send none. Methods returning Call run only on execute or enqueue, while those returning
 * Observable rely on the RxJava2 adapter that LoadApi registers and run on subscription. Request
 * and response bodies pass through the Gson converter configured there.
 */
package isi.technology.navigator.API;

import com.google.gson.JsonElement;

import io.reactivex.Observable;

import isi.technology.navigator.ISISettings;
import isi.technology.navigator.Model.AppResponse;
import isi.technology.navigator.Model.Attention.AttentionMessage;
import isi.technology.navigator.Model.Attention.AttentionRead;
import isi.technology.navigator.Model.Break.BreakResponse;
import isi.technology.navigator.Model.Company.CompanyRequest;
import isi.technology.navigator.Model.Company.CompanyResponse;
import isi.technology.navigator.Model.Login.LoginRequest;
import isi.technology.navigator.Model.Login.LoginResponse;
import isi.technology.navigator.Model.Logout.Logout;
import isi.technology.navigator.Model.Logout.LogoutResponse;
import isi.technology.navigator.Model.Maintenance.CheckListRequest;
import isi.technology.navigator.Model.Maintenance.CheckListResponse;
import isi.technology.navigator.Model.Maintenance.MaintenanceResponse;
import isi.technology.navigator.Model.Message.ChatRoom;
import isi.technology.navigator.Model.Message.ChatRoomResponse;
import isi.technology.navigator.Model.Message.ClientThread;
import isi.technology.navigator.Model.Message.Message;
import isi.technology.navigator.Model.Message.MessageRead;
import isi.technology.navigator.Model.Message.MessageResponse;
import isi.technology.navigator.Model.Message.ThreadRequest;
import isi.technology.navigator.Model.MultiLoad.MultiLoad;
import isi.technology.navigator.Model.MultiLoad.MultiLoadRequest;
import isi.technology.navigator.Model.NextPoint.NextPoint;
import isi.technology.navigator.Model.Notes.Note;
import isi.technology.navigator.Model.Notes.NoteCreateData;
import isi.technology.navigator.Model.Notes.Notes;
import isi.technology.navigator.Model.Notes.NotesResponse;
import isi.technology.navigator.Model.Offline.OfflineData;
import isi.technology.navigator.Model.Order.CancelOrderResponse;
import isi.technology.navigator.Model.Order.FutureOrderRequest;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderRequest;
import isi.technology.navigator.Model.Order.OrderResponse;
import isi.technology.navigator.Model.Order.Reason;
import isi.technology.navigator.Model.Order.RunLeg;
import isi.technology.navigator.Model.Order.RunLegRequest;
import isi.technology.navigator.Model.Order.UnPaidOrderRequest;
import isi.technology.navigator.Model.Password.NewPasswordRequest;
import isi.technology.navigator.Model.Payment.PaymentRequest;
import isi.technology.navigator.Model.Payment.PaymentResponse;
import isi.technology.navigator.Model.Payment.PrivatePayResponse;
import isi.technology.navigator.Model.Profile.UserProfile;
import isi.technology.navigator.Model.Route.RouteRequest;
import isi.technology.navigator.Model.Route.RouteResponse;
import isi.technology.navigator.Model.Route.VehicleRoute;
import isi.technology.navigator.Model.Vehicle.Item;
import isi.technology.navigator.Model.Vehicle.ItemRequest;
import isi.technology.navigator.Model.Vehicle.Mileage;
import isi.technology.navigator.Model.Vehicle.Odometer;
import isi.technology.navigator.Model.Vehicle.Vehicle;
import isi.technology.navigator.Model.Vehicle.VehicleToDepotRequest;
import isi.technology.navigator.Model.Vehicle.Wheelchairs;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface IApiRequest {
    /**
     * Base URLs to hand to LoadApi.createRetrofitService; every endpoint path below starts with a
     * slash, so Retrofit resolves it against the host root and ignores any path in the base URL.
     */
    public static final String ISI_TECH_BASE_URL_REAL = "https://app.fleet.example:8000";
    public static final String ISI_TECH_BASE_URL_TEST = "https://test.fleet.example:8000";
    public static final String ISI_CRM_BASE_URL = "https://crm.fleet.example";

    /**
     * Posts to the same path as personal_login but returns a Call, so the caller picks blocking
     * execute or enqueue instead of subscribing; Gson writes the LoginRequest as the JSON body.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/accounts/personal_login/")
    Call<LoginResponse> Login(@Body LoginRequest loginRequest);

    /**
     * Retrofit sends the key string verbatim as the Authorization value, so any scheme prefix the
     * server expects must already be part of it.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/accounts/personal_logout/")
    Call<LogoutResponse> Logout(@Header("Authorization") String key, @Body Logout logout);

    /**
     * No body is sent, and Call<Void> discards the response body, so the caller learns only the
     * status code.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/accounts/training_video_seen/")
    Call<Void> seenTrainingVideo(@Header("Authorization") String key);

    /**
     * The Observable is cold: nothing is sent until subscription, and each new subscription sends
     * a fresh request. With the plain RxJava2CallAdapterFactory.create() used in LoadApi, the
     * request runs on the subscribing thread, so the caller must choose a scheduler.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/accounts/personal_pre_login/")
    Observable<LoginResponse> personal_pre_login(@Body LoginRequest loginRequest);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/accounts/personal_login/")
    Observable<LoginResponse> personal_login(@Body LoginRequest loginRequest);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/accounts/personal_pre_logout/")
    Observable<LogoutResponse> personal_pre_logout(@Header("Authorization") String key, @Body Logout logout);

    /**
     * Each map entry becomes one query parameter; Retrofit throws IllegalArgumentException for a
     * null map or a null key or value instead of sending the request.
     */
    @GET("/api/v1/driver_app_route/current/")
    @Headers("Content-Type: application/json")
    Observable<LogoutResponse> route_current(@Header("Authorization") String key, @QueryMap Map<String, String> options);

    @GET("/api/v1/driver_app_route/future/")
    @Headers("Content-Type: application/json")
    Observable<LoginResponse> route_future(@Header("Authorization") String key, @QueryMap Map<String, String> options);

    /**
     * The response is returned as a raw Gson JsonElement with no model mapping, so the caller must
     * walk the tree itself.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/routes/complete_setup/")
    Observable<JsonElement> complete_setup(@Header("Authorization") String key);

    /**
     * The attendant and assistant login/logout pairs take the same request and response types as
     * the personal ones and differ only in path.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/accounts/attendant_login/")
    Call<LoginResponse> attendant_login(@Body LoginRequest loginRequest);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/accounts/attendant_logout/")
    Call<LogoutResponse> attendant_logout(@Header("Authorization") String key, @Body Logout logout);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/accounts/assistant_login/")
    Call<LoginResponse> assistant_login(@Body LoginRequest loginRequest);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/accounts/assistant_logout/")
    Call<LogoutResponse> assistant_logout(@Header("Authorization") String key, @Body Logout logout);

    /**
     * NewPasswordRequest is shared by these three endpoints; Gson as configured in LoadApi omits
     * null fields, so each call sends only the fields the caller filled in.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/accounts/change_own_password/")
    Call<Void> change_own_password(@Header("Authorization") String key, @Body NewPasswordRequest password);

    /**
     * Sent without an Authorization header, like reset_password below.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/accounts/create_recovery_code/")
    Call<Void> create_recovery_code(@Body NewPasswordRequest password);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/accounts/reset_password/")
    Call<Void> reset_password(@Body NewPasswordRequest password);

    /**
     * The id is URL-encoded into one path segment, so a slash inside it becomes %2F rather than a
     * new segment.
     */
    @GET("/api/v1/accounts/profile/{id}/")
    @Headers("Content-Type: application/json")
    Call<UserProfile> getUserProfileByID(@Header("Authorization") String key, @Path("id") String id);

    @GET("/api/v1/vehicles/vehicle/{id}/")
    @Headers("Content-Type: application/json")
    Call<Vehicle> getVehicleByID(@Header("Authorization") String key, @Path("id") String id);

    /**
     * Sent without an Authorization header; Retrofit resolves the path against whichever base URL
     * built the service.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/crm/installation_code/")
    Call<CompanyResponse> getCompany(@Body CompanyRequest company);

    @GET("/api/v1/commons/tablet_settings/")
    @Headers("Content-Type: application/json")
    Call<ISISettings> getSettings(@Header("Authorization") String key);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/routes/route_items/")
    Call<Void> addItems(@Header("Authorization") String key, @Body ItemRequest items);

    /**
     * Same path as addItems; the GET verb reads the items, with filters passed as query parameters
     * instead of a body.
     */
    @GET("/api/v1/routes/route_items/")
    @Headers("Content-Type: application/json")
    Call<List<Item>> getRouteItems(@Header("Authorization") String key, @QueryMap Map<String, String> route);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/vehicles/vehicle_mileage/")
    Call<Mileage> addMileage(@Header("Authorization") String key, @Body Mileage mileage);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/routes/set_wheelchairs/")
    Call<Wheelchairs> setWheelchairs(@Header("Authorization") String key, @Body Wheelchairs wheelchairs);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/routes/vehicle_to_home/")
    Call<Void> vehicleToHome(@Header("Authorization") String key);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/routes/driver_go_now/")
    Call<RouteResponse> setDriverGoNow(@Header("Authorization") String key, @Body RouteRequest route);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders/request_available_order/")
    Call<Order> request_available_order(@Header("Authorization") String key, @Body OrderRequest order);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders/dispatch_now_by_driver/")
    Call<Order> dispatch_now_by_driver(@Header("Authorization") String key, @Body OrderRequest order);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders/decline_pre_assigned/")
    Call<Order> declinePreAssignedOrder(@Header("Authorization") String key, @Body OrderRequest order);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders/super_cancel/")
    Call<CancelOrderResponse> super_cancelOrder(@Header("Authorization") String key, @Body OrderRequest order, @QueryMap Map<String, String> route);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders/odometer/")
    Call<Odometer> setOdometer(@Header("Authorization") String key, @Body Odometer odometer);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders/update_by_driver/")
    Call<Order> updateOrderStatus(@Header("Authorization") String key, @Body OrderRequest order);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders/force_complete/")
    Call<Order> forceCompleteOrder(@Header("Authorization") String key, @Body OrderRequest order);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders/accept_multiload/")
    Call<MultiLoad> acceptMultiLoad(@Header("Authorization") String key, @Body MultiLoadRequest multiLoadRequest);

    /**
     * A POST used for reading: filters travel in the JSON body, and the response must be a JSON
     * array to parse into the list.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders/driver_unpaid/")
    Call<List<Order>> getUnPaidOrder(@Header("Authorization") String key, @Body UnPaidOrderRequest request);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders/future_orders/")
    Call<List<Order>> getFutureOrders(@Header("Authorization") String key, @Body FutureOrderRequest request);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders/request_today_orders/")
    Call<Void> today_orders(@Header("Authorization") String key, @Body RouteRequest route);

    /**
     * The int id is written as decimal text, so id 42 targets /api/v1/vehicles/check_list/42/;
     * addCheckList posts to the same resource without an id, and getCheckList reads it back.
     */
    @Headers("Content-Type: application/json")
    @PUT("/api/v1/vehicles/check_list/{id}/")
    Call<CheckListResponse> updateCheckList(@Header("Authorization") String key, @Path("id") int id, @Body CheckListRequest checkListRequest);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders/accept_run_leg/")
    Call<RunLeg> accept_run_leg(@Header("Authorization") String key, @Body RunLegRequest runLeg);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders/driver_to_depot/")
    Call<Void> driverToDepot(@Header("Authorization") String key, @Body VehicleToDepotRequest vehicleToDepotRequest);

    @GET("/api/v1/orders/driver_multiloads/")
    @Headers("Content-Type: application/json")
    Call<List<MultiLoad>> getMultiLoad(@Header("Authorization") String key);

    @GET("/api/v1/commons/reason/")
    @Headers("Content-Type: application/json")
    Call<List<Reason>> getReasonList(@Header("Authorization") String key, @QueryMap Map<String, String> reason);

    /**
     * Takes the same MultiLoadRequest as acceptMultiLoad but posts to a different path and parses
     * the reply as a single Order.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v1/orders/pickup_multiload/")
    Call<Order> multiUpdateOrderStatus(@Header("Authorization") String key, @Body MultiLoadRequest multiLoadRequest);

    /**
     * Integer map values are turned into text with toString, so {"offset": 20} becomes offset=20.
     * The path matches getHistoryOrderList, but here the reply must be a JSON array.
     */
    @GET("/api/v1/orders/driver_order/")
    @Headers("Content-Type: application/json")
    Call<List<Order>> getActiveOrderList(@Header("Authorization") String key, @QueryMap Map<String, Integer> options);

    @GET("/api/v1/orders/driver_run_legs/")
    @Headers("Content-Type: application/json")
    Call<List<RunLeg>> driver_run_legs(@Header("Authorization") String key, @QueryMap Map<String, String> options);

    /**
     * The map entries and the separate search parameter both go into the query string; a null
     * search value makes Retrofit leave that parameter out.
     */
    @GET("/api/v1/orders/order/")
    @Headers("Content-Type: application/json")
    Call<List<Order>> searchOrders(@Header("Authorization") String key, @QueryMap Map<String, String> options, @Query("search") String search);

    /**
     * Same path as getActiveOrderList, but the reply is parsed as a JSON object into
     * OrderResponse; if the server sends an array for the given options, Gson fails and the call
     * reports a failure.
     */
    @GET("/api/v1/orders/driver_order/")
    @Headers("Content-Type: application/json")
    Call<OrderResponse> getHistoryOrderList(@Header("Authorization") String key, @QueryMap Map<String, Integer> options);

    @GET("/api/v1/orders/available_orders/")
    @Headers("Content-Type: application/json")
    Call<OrderResponse> getAvailableOrderList(@Header("Authorization") String key);

    @GET("/api/v1/invoices/item/")
    @Headers("Content-Type: application/json")
    Call<List<Item>> getItemList(@Header("Authorization") String key, @QueryMap Map<String, String> options);

    @POST("/api/v1/payments/mobile_pay/")
    @Headers("Content-Type: application/json")
    Call<PaymentResponse> paymentOrder(@Header("Authorization") String key, @Body PaymentRequest data);

    @GET("/api/v1/vehicles/check_list/{id}/")
    @Headers("Content-Type: application/json")
    Call<CheckListResponse> getCheckList(@Header("Authorization") String key, @Path("id") int id);

    @POST("/api/v1/vehicles/check_list/")
    @Headers("Content-Type: application/json")
    Call<CheckListResponse> addCheckList(@Header("Authorization") String key, @Body CheckListRequest checkList);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/commons/read_attention_message/")
    Call<Void> confirmAttentionMessage(@Header("Authorization") String key, @Body AttentionRead attentionRead);

    @GET("/api/v1/commons/list_attention_message/")
    @Headers("Content-Type: application/json")
    Call<List<AttentionMessage>> getAttentionMessages(@Header("Authorization") String key);

    /**
     * Takes no arguments and sends no Authorization header, so it can run before any login.
     */
    @GET("/api/v1/commons/tablet_url/")
    @Headers("Content-Type: application/json")
    Call<AppResponse> currentGooglePlayAppVersion();

    @GET("/api/v1/orders/preassigned_orders/")
    @Headers("Content-Type: application/json")
    Call<OrderResponse> getPreAssignedOrderList(@Header("Authorization") String key, @QueryMap Map<String, String> type);

    /**
     * A multipart POST: Retrofit sets the multipart/form-data Content-Type with its boundary, so
     * no JSON header is declared. Each named RequestBody becomes a form field that the caller must
     * build with its own media type, and the unnamed MultipartBody.Part must already carry its
     * form-data name and filename. The boolean is written to the query string as true or false.
     */
    @Multipart
    @POST("/api/v1/commons/sync_file/")
    Call<Void> sendSignature(@Header("Authorization") String key, @Query("many_routes") boolean isMultiLoad,
                             @Part("object_id") RequestBody objectId, @Part("content_type") RequestBody contentType, @Part("kind") RequestBody kind,
                             @Part MultipartBody.Part file);

    /**
     * Sends the same request as sendSignature, as a cold Observable that uploads once per
     * subscription.
     */
    @Multipart
    @POST("/api/v1/commons/sync_file/")
    Observable<Void> sendSignatureRx(@Header("Authorization") String key, @Query("many_routes") boolean isMultiLoad,
                                     @Part("object_id") RequestBody objectId, @Part("content_type") RequestBody contentType, @Part("kind") RequestBody kind,
                                     @Part MultipartBody.Part file);

    /**
     * The three GETs on the note path differ only in how the reply is parsed (Notes, NotesResponse
     * or a JSON array of Note), so the query options the caller sends must produce the matching
     * shape; createNote posts to the same path.
     */
    @GET("/api/v1/commons/note/")
    @Headers("Content-Type: application/json")
    Call<Notes> getNotes(@Header("Authorization") String key, @QueryMap Map<String, String> offset);

    @GET("/api/v1/commons/note/")
    @Headers("Content-Type: application/json")
    Call<NotesResponse> getPersonalNotes(@Header("Authorization") String key, @QueryMap Map<String, String> hide_offsets);

    @POST("/api/v1/commons/note/")
    @Headers("Content-Type: application/json")
    Call<Note> createNote(@Header("Authorization") String key, @Body NoteCreateData noteData);

    @GET("/api/v1/commons/note/")
    @Headers("Content-Type: application/json")
    Call<List<Note>> getActiveNotes(@Header("Authorization") String key, @QueryMap Map<String, String> options);

    /**
     * The whole list is serialized into one JSON array and sent in a single request; an empty list
     * sends [].
     */
    @POST("/api/v1/orders/offline_mode_batch/")
    @Headers("Content-Type: application/json")
    Call<Void> offline_mode_batch(@Header("Authorization") String key, @Body List<OfflineData> offlineData);

    @GET("/api/v1/routes/next_point/")
    @Headers("Content-Type: application/json")
    Call<NextPoint> getNextPoint(@Header("Authorization") String key);

    /**
     * The int route id becomes a decimal path segment, for example 7 gives
     * /api/v1/vehicles/break/7/.
     */
    @GET("/api/v1/vehicles/break/{route}/")
    @Headers("Content-Type: application/json")
    Call<BreakResponse> getBreak(@Header("Authorization") String key, @Path("route") int route);

    /**
     * Because the parameter is a primitive int, the route query parameter is sent on every call
     * and can never be left out.
     */
    @GET("/api/v1/routes/detailed_vehicle_route/")
    @Headers("Content-Type: application/json")
    Call<List<VehicleRoute>> getVehicleRoute(@Header("Authorization") String key, @Query("route") int routeId);

    @GET("/api/v1/vehicles/maintenance/items/")
    @Headers("Content-Type: application/json")
    Call<MaintenanceResponse> getMaintenanceItems(@Header("Authorization") String key, @QueryMap Map<String, String> options);

    /**
     * Thread listing is paged through the map; getThread posts a ThreadRequest to the same path
     * and returns a single ChatRoom.
     */
    @GET("/api/v1/dialogs/thread/")
    @Headers("Content-Type: application/json")
    Call<ChatRoomResponse> getChatRoom(@Header("Authorization") String key, @QueryMap Map<String, String> offset);

    @POST("/api/v1/dialogs/thread/")
    @Headers("Content-Type: application/json")
    Call<ChatRoom> getThread(@Header("Authorization") String key, @Body ThreadRequest thread);

    /**
     * Same path as sendMessage: GET reads a page of messages selected by the map, and POST creates
     * one.
     */
    @GET("/api/v1/dialogs/message/")
    @Headers("Content-Type: application/json")
    Call<MessageResponse> getMessages(@Header("Authorization") String key, @QueryMap Map<String, String> offset);

    @POST("/api/v1/dialogs/message/")
    @Headers("Content-Type: application/json")
    Call<Message> sendMessage(@Header("Authorization") String key, @Body Message message);

    /**
     * Marks messages as read from the MessageRead body; only the status code comes back.
     */
    @POST("/api/v1/dialogs/set_read/")
    @Headers("Content-Type: application/json")
    Call<Void> sendReadMessage(@Header("Authorization") String key, @Body MessageRead message);

    @GET("/api/v1/dialogs/client_participants/")
    @Headers("Content-Type: application/json")
    Call<List<ClientThread>> getClientChatRoom(@Header("Authorization") String key, @QueryMap Map<String, String> offset);

    @GET("/api/v1/payments/driver_payments/")
    @Headers("Content-Type: application/json")
    Call<PrivatePayResponse> getPrivatePay(@Header("Authorization") String key);
}
