/*
 * Sends the app's REST calls through a Retrofit service and hands each result to listener objects
 * held in fields. A caller registers listeners with the setOn… setters, then calls a request
 * method. Most methods notify the matching feature listener and the optional IApiRequestBase
 * template listener before enqueuing, then again on success, HTTP error or network failure. HTTP
 * errors are reduced to one message taken from the parsed ErrorResponse, falling back to the
 * reply's reason phrase; network failures use INTERNET_ERROR with the lost_internet string.
 * Listener fields are read when each callback runs, not when the call starts, and a few methods
 * return RxJava Observables instead.
 */
package isi.technology.navigator.API;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.API.Interface.IApiRequestBase;
import isi.technology.navigator.API.Interface.IApp;
import isi.technology.navigator.API.Interface.IAttentionMessage;
import isi.technology.navigator.API.Interface.IBreaks;
import isi.technology.navigator.API.Interface.IDriverProfile;
import isi.technology.navigator.API.Interface.IItem;
import isi.technology.navigator.API.Interface.ILogoutPersonal;
import isi.technology.navigator.API.Interface.IMaintenance;
import isi.technology.navigator.API.Interface.IMileage;
import isi.technology.navigator.API.Interface.IMultiLoad;
import isi.technology.navigator.API.Interface.IMultiUpdateOrderStatus;
import isi.technology.navigator.API.Interface.INextPoint;
import isi.technology.navigator.API.Interface.INotes;
import isi.technology.navigator.API.Interface.IOdometer;
import isi.technology.navigator.API.Interface.IOfflineAPI;
import isi.technology.navigator.API.Interface.IOrderUpdateStatus;
import isi.technology.navigator.API.Interface.IOrders;
import isi.technology.navigator.API.Interface.IPassword;
import isi.technology.navigator.API.Interface.IPayment;
import isi.technology.navigator.API.Interface.IPersonalLogin;
import isi.technology.navigator.API.Interface.IReason;
import isi.technology.navigator.API.Interface.IRoute;
import isi.technology.navigator.API.Interface.IRun;
import isi.technology.navigator.API.Interface.ISearchRequest;
import isi.technology.navigator.API.Interface.ISettings;
import isi.technology.navigator.API.Interface.ISignatureSend;
import isi.technology.navigator.API.Interface.IToDepot;
import isi.technology.navigator.API.Interface.ITrainingVideo;
import isi.technology.navigator.API.Interface.IVehicle;
import isi.technology.navigator.API.Interface.IVehicleToHome;
import isi.technology.navigator.API.Interface.IWheelchairs;
import isi.technology.navigator.Adapter.Interface.IChatRoom;
import isi.technology.navigator.Adapter.Interface.IMessage;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISISettings;
import isi.technology.navigator.Model.AppResponse;
import isi.technology.navigator.Model.Attention.AttentionMessage;
import isi.technology.navigator.Model.Attention.AttentionRead;
import isi.technology.navigator.Model.Break.BreakResponse;
import isi.technology.navigator.Model.Error.ErrorResponse;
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
import isi.technology.navigator.Model.Signature.SignatureData;
import isi.technology.navigator.Model.Vehicle.Item;
import isi.technology.navigator.Model.Vehicle.ItemRequest;
import isi.technology.navigator.Model.Vehicle.Mileage;
import isi.technology.navigator.Model.Vehicle.Odometer;
import isi.technology.navigator.Model.Vehicle.Vehicle;
import isi.technology.navigator.Model.Vehicle.VehicleToDepotRequest;
import isi.technology.navigator.Model.Vehicle.Wheelchairs;
import isi.technology.navigator.R;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance holds at most one listener per interface. A later setter call replaces the earlier
 * listener. Several request methods report to the same listener, so results of overlapping calls
 * that share a listener can only be told apart by which callback fires or by the body type it
 * carries.
 */
public class ApiRequest {
    /**
     * Retrofit service obtained in the constructor from ApiRequestManager. Every request method
     * builds its Call or Observable from it, and no method replaces it afterwards.
     */
    private IApiRequest iApiRequest;

    /**
     * Feature listeners, all optional. Each stays null until its setter runs, and every use below
     * is null-checked. A request made with no feature listener still runs, and only the template
     * listener, if one is set, hears the outcome.
     */
    private IVehicleToHome iVehicleToHome;
    private INextPoint iNextPoint;
    private IOrders iOrders;
    private IDriverProfile iDriverProfile;
    private IVehicle iVehicle;
    private ISearchRequest iSearchRequest;
    private IOrderUpdateStatus iOrderUpdateStatus;
    private ISignatureSend iSignatureSend;
    private IChatRoom iChatRoom;
    private IMessage iMessage;
    private IBreaks iBreaks;
    private INotes iNotes;
    private IPersonalLogin iPersonalLogin;
    private ILogoutPersonal iLogoutPersonal;
    private IWheelchairs iWheelchairs;
    private IToDepot iToDepot;
    private IRoute iRoute;
    private IMultiLoad iMultiLoad;
    private IPayment iPayment;
    private IMultiUpdateOrderStatus iMultiUpdateOrderStatus;
    private IApp iApp;
    private ISettings iSettings;
    private IAttentionMessage iAttentionMessage;
    /**
     * Template listener that each enqueue-based method notifies at prepare, success and failure,
     * alongside its feature listener. On success it receives the reply body serialized back to a
     * JSON string; the Observable-returning methods never touch it.
     */
    private IApiRequestBase iApiRequestBase;
    private ITrainingVideo iTrainingVideo;
    private IPassword iPassword;
    private IMaintenance iMaintenance;
    private IMileage iMileage;
    private IRun iRun;
    private IOdometer iOdometer;
    private IReason iReason;
    private IItem iItem;
    /**
     * Gets work from a single place: the network-failure branch of setUpdateOrderStatus, which
     * passes it the failed OrderRequest as JSON under the key update_by_driver.
     */
    private IOfflineAPI iOfflineAPI;

    /**
     * Read only in failure branches, to load the lost_internet string. It is stored as given, so
     * that text comes from this context's resources.
     */
    private Context context;
    /**
     * Tag for status, JSON and error-body logs. Most network-failure logs use the literal tag
     * "Bad" instead; requestGetThread is the exception and uses this tag with a Bad: prefix.
     */
    private String TAG = "ISI_API";


    /**
     * Registers no listeners. Callbacks read the listener fields when a reply arrives, so a
     * listener set after a request starts but before its reply still hears the result, and one
     * cleared to null in that window does not.
     */
    public ApiRequest(Context context) {
        this.context = context;
        iApiRequest = ApiRequestManager.getInstance().getiApiRequest();
    }

    /**
     * Used only by setRequestVehicleToHome, whose success call carries no data because the reply
     * is Void.
     */
    public void setOnVehicleToHomeListener(IVehicleToHome iVehicleToHome){
        this.iVehicleToHome = iVehicleToHome;
    }

    /**
     * Receives setRequestNextPoint results, including the parsed ErrorResponse through
     * responseError when the error body parses and has a non-field entry.
     */
    public void setOnNextPointListener(INextPoint iNextPoint){
        this.iNextPoint = iNextPoint;
    }

    /**
     * Shared by the active, history, unpaid, future, today, available and pre-assigned order
     * requests. All of them call onPrepareRequest on it. Each has its own success hook, and all
     * but the future-orders request report failure through responseFail.
     */
    public void setOnOrdersListener(IOrders iOrders){
        this.iOrders = iOrders;
    }

    /**
     * Used only by setRequestDriverProfile, which calls its prepare, success and fail hooks.
     */
    public void setOnDriverProfileListener(IDriverProfile iDriverProfile){
        this.iDriverProfile = iDriverProfile;
    }

    /**
     * Used only by setRequestVehicle, which never calls onPrepareRequest on it.
     */
    public void setOnVehicleListener(IVehicle iVehicle){
        this.iVehicle = iVehicle;
    }

    /**
     * Used only by setRequestSearchOrders, which calls no prepare hook on it.
     */
    public void setOnSearchListener(ISearchRequest iSearchRequest){
        this.iSearchRequest = iSearchRequest;
    }

    /**
     * Shared by status update, force complete, decline, dispatch, available-order and cancel
     * requests. The first three all report success through responseUpdateOrderSuccess, so the
     * listener cannot tell them apart by callback alone.
     */
    public void setOnUpdateOrderStatusListener(IOrderUpdateStatus iOrderUpdateStatus){
        this.iOrderUpdateStatus = iOrderUpdateStatus;
    }

    /**
     * Used by setRequestSignature only. requestSignatureRx sends the same upload without touching
     * any listener.
     */
    public void setOnSignatureSendListener(ISignatureSend iSignatureSend){
        this.iSignatureSend = iSignatureSend;
    }

    /**
     * Receives chat room lists, client threads and single threads. Room lists and single threads
     * both arrive through onResponse; client threads use onClientResponse. All three requests
     * share onFail.
     */
    public void setOnChatRoomsResponseListener(IChatRoom iChatRoom){
        this.iChatRoom = iChatRoom;
    }

    /**
     * Receives results of sending a message, loading messages and marking them read. onResponse
     * gets a Message or a MessageResponse depending on which request produced it.
     */
    public void setOnMessageResponseListener(IMessage iMessage){
        this.iMessage = iMessage;
    }

    /**
     * Used only by requestGetBreak, which gives it no prepare call.
     */
    public void setOnBreakResponseListener(IBreaks iBreaks){
        this.iBreaks = iBreaks;
    }

    /**
     * Shared by the last-notes, create-note, get-notes and personal-notes requests. None of them
     * calls a prepare hook on it, and all four fail through onNoteFail.
     */
    public void setOnNotesResponseListener(INotes iNotes){
        this.iNotes = iNotes;
    }

    /**
     * Shared by driver, attendant and assistant logins. All three pass their LoginResponse to
     * onRequestLoginSuccess and use the same driver, assistant and general failure hooks.
     */
    public void setOnPersonalLoginListener(IPersonalLogin iPersonalLogin){
        this.iPersonalLogin = iPersonalLogin;
    }

    /**
     * Shared by driver, attendant and assistant logouts. Each has its own success hook, but all
     * three fail through responseLogoutFail.
     */
    public void setOnPersonalLogoutListener(ILogoutPersonal iLogoutPersonal){
        this.iLogoutPersonal = iLogoutPersonal;
    }

    /**
     * Used only by setRequestSetWheelchairs.
     */
    public void setOnWheelchairsListener(IWheelchairs iWheelchairs){
        this.iWheelchairs = iWheelchairs;
    }

    /**
     * Used only by setRequestToDepot.
     */
    public void setOnToDepotListener(IToDepot iToDepot){
        this.iToDepot = iToDepot;
    }

    /**
     * Used by setRequestGoNow and setRequestGetVehicleRoute. Both call onPrepareRequest on it and
     * share responseFail.
     */
    public void setOnRouteListener(IRoute iRoute){
        this.iRoute = iRoute;
    }

    /**
     * Used by the accept and list multi-load requests. Both pass their body to
     * responseMultiLoadSuccess: once a single MultiLoad, once a list.
     */
    public void setOnMultiLoadListener(IMultiLoad iMultiLoad){
        this.iMultiLoad = iMultiLoad;
    }

    /**
     * Used by order payment and private pay. Their success hooks differ, but both report failure
     * through responseFailPayment.
     */
    public void setOnPaymentOrderListener(IPayment iPayment){
        this.iPayment = iPayment;
    }

    /**
     * Used only by setMultiUpdateOrderStatus.
     */
    public void setOnMultiUpdateOrderStatusListener(IMultiUpdateOrderStatus iMultiUpdateOrderStatus){
        this.iMultiUpdateOrderStatus = iMultiUpdateOrderStatus;
    }

    /**
     * Used only by setRequestAppVersion.
     */
    public void setOnAppVersionListener(IApp iApp){
        this.iApp = iApp;
    }

    /**
     * Used only by setRequestSettings.
     */
    public void setOnSettingsListener(ISettings iSettings){
        this.iSettings = iSettings;
    }

    /**
     * Used by the attention-message list and read requests. Its onPrepareRequest is also called by
     * setRequestSeenTrainingVideo.
     */
    public void setOnAttentionMessageListener(IAttentionMessage iAttentionMessage){
        this.iAttentionMessage = iAttentionMessage;
    }

    /**
     * One listener here is enough to observe prepare, success and failure for every enqueue-based
     * method, because each method calls it next to its feature listener.
     */
    public void setOnApiRequestTemplateListener(IApiRequestBase iApiRequestBase){
        this.iApiRequestBase = iApiRequestBase;
    }

    /**
     * Receives only the success and failure of setRequestSeenTrainingVideo; that method sends no
     * prepare call to it.
     */
    public void setOnTrainingVideoListener(ITrainingVideo iTrainingVideo){
        this.iTrainingVideo = iTrainingVideo;
    }

    /**
     * Shared by the recovery-code, reset-password and change-password requests. Each has its own
     * success hook, and all three fail through onResponseFail.
     */
    public void setOnChangePasswordListener(IPassword iPassword){
        this.iPassword = iPassword;
    }

    /**
     * Used by the maintenance list and the three checklist requests. The checklist requests call
     * it only on success.
     */
    public void setOnMaintenanceListener(IMaintenance iMaintenance){
        this.iMaintenance = iMaintenance;
    }

    /**
     * Used only by setRequestAddMileage.
     */
    public void setOnMileageListener(IMileage iMileage){
        this.iMileage = iMileage;
    }

    /**
     * Used by the run-leg list and accept requests. Neither calls a prepare hook on it, and both
     * fail through onRunLegFail.
     */
    public void setOnRunLegListener(IRun iRun){
        this.iRun = iRun;
    }

    /**
     * Called only on a successful requestOdometer. That request's failures reach only the template
     * listener.
     */
    public void setOnOdometerListener(IOdometer iOdometer){
        this.iOdometer = iOdometer;
    }

    /**
     * Receives only successful setRequestGetReasons lists.
     */
    public void setOnReasonListener(IReason iReason){
        this.iReason = iReason;
    }

    /**
     * Receives only successes of the item list, add-items and route-item requests.
     */
    public void setOnItemListener(IItem iItem){
        this.iItem = iItem;
    }

    /**
     * Once set, a setUpdateOrderStatus call that gets no HTTP reply passes its request JSON to
     * onAddOfflineData.
     */
    public void setOnOfflineAPIListener(IOfflineAPI iOfflineAPI){
        this.iOfflineAPI = iOfflineAPI;
    }

    /**
     * Requests the chat room list. The result goes to IChatRoom.onResponse, the same callback that
     * requestGetThread uses for a single ChatRoom. Implementations must handle both body types.
     */
    public void setRequestChatRooms(String token, Map<String, String> options){
        // Only the template listener is told before the call starts; IChatRoom has no prepare hook
        // in this method.
        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        // enqueue returns immediately. Exactly one of the two callback methods below runs later
        // for this call.
        iApiRequest.getChatRoom(token, options).enqueue(new Callback<ChatRoomResponse>() {
            @Override
            public void onResponse(final Call<ChatRoomResponse> call, final Response<ChatRoomResponse> response) {
                // Logged for every HTTP reply, successful or not, before the branch below splits
                // on the status.
                Log.w(TAG ,"get_threads_status: " + response.code() + "\n" + response.message() + "\n");
                // isSuccessful is true for codes 200 to 299. A 204 lands here with a null body,
                // which is passed on unchanged, while a 400 or 500 takes the else branch.
                if (response.isSuccessful()) {

                    // The body is serialized once for this log and again for the template listener
                    // below.
                    Log.w(TAG ,"get_threads_json: " + "\n" + new Gson().toJson(response.body()));
                    // The feature listener is called before the template listener in this branch
                    // and in both failure paths.
                    if (iChatRoom != null)
                        iChatRoom.onResponse(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));


                }
                else {
                    // Starts null so that any failure while reading or parsing the error body
                    // falls through to the reply's reason phrase.
                    String message = null;
                    try {

                        Gson gson = new GsonBuilder().create();
                        // Holds the raw text of the non-2xx reply; it is logged before parsing, so
                        // unparseable bodies still appear in the log.
                        String json = response.errorBody().string();
                        Log.w(TAG ,json);
                        ErrorResponse errorResponse =
                                gson.fromJson(json, ErrorResponse.class);

                        // Only the first non-field error is kept. An empty list makes get(0) throw
                        // IndexOutOfBoundsException, which the catch swallows, leaving message
                        // null.
                        message = errorResponse.getNonFieldsErrors().get(0);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Example: a 403 whose body has no non-field errors ends with message equal to
                    // response.message(), the reason phrase of that 403.
                    if (message == null)
                        message = response.message();
                    if (iChatRoom != null)
                        iChatRoom.onFail(response.code(), message);
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), message);

                }
            }

            @Override
            public void onFailure(Call<ChatRoomResponse> call, Throwable t) {
                // t.getMessage() can be null, and android.util.Log rejects a null message with an
                // exception. The log is guarded so that the listener calls below are still
                // reached.
                try {
                    Log.w("Bad", t.getMessage());
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // Network failures carry INTERNET_ERROR in place of an HTTP status, with the
                // localized lost_internet text, so listeners see one code for every
                // transport-level failure.
                if (iChatRoom != null)
                    iChatRoom.onFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Fetches client threads as a list and reports them through IChatRoom.onClientResponse. This
     * keeps them apart from the room lists and single threads, which arrive through onResponse;
     * all three share onFail.
     */
    public void setRequestClientChatRooms(String token, Map<String, String> options){
        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();
        iApiRequest.getClientChatRoom(token, options).enqueue(new Callback<List<ClientThread>>() {
            @Override
            public void onResponse(final Call<List<ClientThread>> call, final Response<List<ClientThread>> response) {
                Log.w(TAG, "get_client_threads_status: " + response.code() + "\n" + response.message() + "\n");

                // A 204 or 205 reply gives a null list here, and that null is what
                // onClientResponse receives.
                if (response.isSuccessful()) {
                    Log.w(TAG, "get_client_threads_json: " + "\n" + new Gson().toJson(response.body()));
                    if (iChatRoom != null)
                        iChatRoom.onClientResponse(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));

                }
                else {
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG ,json);
                        ErrorResponse errorResponse =
                                gson.fromJson(json, ErrorResponse.class);

                        // Same first-non-field rule as the room list. An empty list throws inside
                        // the try and leaves message null for the fallback.
                        message = errorResponse.getNonFieldsErrors().get(0);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (message == null)
                        message = response.message();
                    if (iChatRoom != null)
                        iChatRoom.onFail(response.code(), message);
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), message);

                }
            }

            @Override
            public void onFailure(Call<List<ClientThread>> call, Throwable t) {
                try {
                    // This log uses the literal tag "Bad", not TAG, so network-failure lines and
                    // response lines are filtered under different tags.
                    Log.w("Bad", t.getMessage());
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                if (iChatRoom != null)
                    iChatRoom.onFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Fetches one thread for the given ThreadRequest. It delivers the thread as a ChatRoom through
     * the same IChatRoom.onResponse that receives room lists.
     */
    public void requestGetThread(String token, ThreadRequest threadRequest){
        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }
        iApiRequest.getThread(token, threadRequest).enqueue(new Callback<ChatRoom>() {
            @Override
            public void onResponse(final Call<ChatRoom> call, final Response<ChatRoom> response) {
                Log.w(TAG,"get_thread_status: " + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {
                    Log.w(TAG,"get_thread_json: " + "\n" + new Gson().toJson(response.body()));
                    if (iChatRoom != null)
                        iChatRoom.onResponse(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));

                }
                else {
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG ,json);
                        ErrorResponse errorResponse =
                                gson.fromJson(json, ErrorResponse.class);
                        // The emptiness check avoids relying on an exception. An empty list simply
                        // leaves message null for the reason-phrase fallback below.
                        if (!errorResponse.getNonFieldsErrors().isEmpty()) {
                            message = errorResponse.getNonFieldsErrors().get(0);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (message == null)
                        message = response.message();
                    if (iChatRoom != null)
                        iChatRoom.onFail(response.code(), message);
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), message);

                }
            }

            @Override
            public void onFailure(Call<ChatRoom> call, Throwable t) {
                try {
                    // Unlike most methods here, this failure log uses TAG with a Bad: prefix.
                    Log.w(TAG, "Bad: " + t.getMessage());
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                if (iChatRoom != null)
                    iChatRoom.onFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Posts a Message and passes the server's returned Message to IMessage.onResponse. Failures go
     * to IMessage.onFail and the template listener.
     */
    public void setRequestSendMessage(String token, Message message){
        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();
        iApiRequest.sendMessage(token, message).enqueue(new Callback<Message>() {
            @Override
            public void onResponse(final Call<Message> call, final Response<Message> response) {
                Log.w(TAG,"send_message_status: " + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {
                    Log.w(TAG,"send_message_json: " + "\n" + new Gson().toJson(response.body()));
                    if (iMessage != null)
                        iMessage.onResponse(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));

                }
                else {
                    // This local String shadows nothing the branch needs, but its name matches the
                    // Message parameter of the enclosing method: within this branch, message means
                    // the error text.
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG,json);
                        ErrorResponse errorResponse =
                                gson.fromJson(json, ErrorResponse.class);

                        // The first non-field error becomes the text shown to both listeners. An
                        // empty list leaves it null through the caught exception.
                        message = errorResponse.getNonFieldsErrors().get(0);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (message == null)
                        message = response.message();
                    // IMessage.onFail is shared with the get and read requests, so its code and
                    // text are all a listener has to tell which call failed.
                    if (iMessage != null)
                        iMessage.onFail(response.code(), message);
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), message);
                }
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                if (iMessage != null)
                    iMessage.onFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Loads messages for the options map and passes the MessageResponse to IMessage.onResponse,
     * the same hook name that receives a single sent Message.
     */
    public void setRequestGetMessages(String token, Map<String, String> options){
        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();
        iApiRequest.getMessages(token, options).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(final Call<MessageResponse> call, final Response<MessageResponse> response) {
                Log.w(TAG, "get_message_status: " + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {
                    // The logged JSON is the full page as parsed into MessageResponse, so fields
                    // that class does not declare are missing from it.
                    Log.w(TAG, "get_message_json: " + "\n" + new Gson().toJson(response.body()));
                    if (iMessage != null)
                        iMessage.onResponse(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));

                }
                else {
                    String message = null;
                    try {

                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG ,json);
                        ErrorResponse errorResponse =
                                gson.fromJson(json, ErrorResponse.class);

                        // An empty non-field list throws here and is caught, so the reply's reason
                        // phrase is used instead.
                        message = errorResponse.getNonFieldsErrors().get(0);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (message == null)
                        message = response.message();
                    if (iMessage != null)
                        iMessage.onFail(response.code(), message);
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), message);

                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                if (iMessage != null)
                    iMessage.onFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Marks messages read using the MessageRead body. Success carries no data, so
     * IMessage.onReadMessages takes no argument.
     */
    public void setRequestSendReadMessages(String authorization, MessageRead messageRead) {
        if (iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.sendReadMessage(authorization, messageRead).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.w(TAG, "read_messages_status: " + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {
                    // The body of a Void call is null, so this logs the JSON literal null.
                    Log.w(TAG, "read_messages_json: " + "\n" + new Gson().toJson(response.body()));
                    if (iMessage != null) iMessage.onReadMessages();
                    // Unlike the other Void calls, which pass new Gson().toJson(null) and hence
                    // the string "null", this passes a Java null to the template listener.
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(null);
                } else {
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        message = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (message == null) message = response.message();
                    // Read failures use the same IMessage.onFail as send and load failures.
                    if (iMessage != null) iMessage.onFail(response.code(), message);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), message);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iMessage != null)
                    iMessage.onFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Updates an order's status and returns the updated Order. It is the only method that hands a
     * request to the offline listener, and only when the call gets no HTTP reply at all.
     */
    public void setUpdateOrderStatus(String authorization, OrderRequest orderRequest) {
        // The feature prepare hook runs before the template hook, and both run before the call is
        // enqueued.
        if (iOrderUpdateStatus != null) iOrderUpdateStatus.onPrepareRequest();
        if (iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.updateOrderStatus(authorization, orderRequest).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                Log.w(TAG, "update_order_status:" + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {
                    Log.w(TAG, "update_order_json: " + "\n" + new Gson().toJson(response.body()));
                    // The returned Order, not the OrderRequest that was sent, is what the status
                    // listener receives.
                    if (iOrderUpdateStatus != null) iOrderUpdateStatus.responseUpdateOrderSuccess(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        // Order errors are read first and non-field errors second. When both lists
                        // have entries the non-field message wins; if only the order list has one,
                        // that one is used.
                        if (!errorResponse.getOrder().isEmpty()) {
                            message = errorResponse.getOrder().get(0);
                        }
                        if (!errorResponse.getNonFieldsErrors().isEmpty()) {
                            message = errorResponse.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Example: a 400 whose order and non-field lists are both empty reports the
                    // reason phrase of the 400.
                    if (message == null) message = response.message();
                    if (iOrderUpdateStatus != null) iOrderUpdateStatus.responseUpdateOrderFail(response.code(), message);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), message);
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iOrderUpdateStatus != null)
                    iOrderUpdateStatus.responseUpdateOrderFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                // Runs only on transport failure; an HTTP error reply, even a 500, is not queued.
                // The request is serialized at this moment from the same OrderRequest object the
                // caller passed in, so its current field values are what gets stored.
                if (iOfflineAPI != null)
                    iOfflineAPI.onAddOfflineData("update_by_driver", new Gson().toJson(orderRequest));
            }
        });
    }

    /**
     * Forces an order to completion and reports through the same callbacks as
     * setUpdateOrderStatus. A network failure here is not handed to the offline listener.
     */
    public void setForceCompleteOrder(String authorization, OrderRequest orderRequest) {
        if (iOrderUpdateStatus != null) iOrderUpdateStatus.onPrepareRequest();
        if (iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.forceCompleteOrder(authorization, orderRequest).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                Log.w(TAG, "force_complete: " + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {
                    Log.w(TAG, "force_complete_json: " + "\n" + new Gson().toJson(response.body()));
                    if (iOrderUpdateStatus != null) iOrderUpdateStatus.responseUpdateOrderSuccess(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        // Example: an order list holding A with an empty non-field list leaves A
                        // as the message; a non-field entry B alongside it makes the message B.
                        if (!errorResponse.getOrder().isEmpty()) {
                            message = errorResponse.getOrder().get(0);
                        }
                        if (!errorResponse.getNonFieldsErrors().isEmpty()) {
                            message = errorResponse.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (message == null) message = response.message();
                    if (iOrderUpdateStatus != null) iOrderUpdateStatus.responseUpdateOrderFail(response.code(), message);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), message);
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A status listener shared with setUpdateOrderStatus gets the same
                // responseUpdateOrderFail call for either method's network failure.
                if (iOrderUpdateStatus != null)
                    iOrderUpdateStatus.responseUpdateOrderFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Sends one status update covering the orders in a MultiLoadRequest and receives a single
     * Order back. Results go to IMultiUpdateOrderStatus, whose failure hook is responseFail.
     */
    public void setMultiUpdateOrderStatus(String authorization, MultiLoadRequest multiLoadRequest) {
        if (iMultiUpdateOrderStatus != null) iMultiUpdateOrderStatus.onPrepareRequest();
        if (iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.multiUpdateOrderStatus(authorization, multiLoadRequest).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                Log.w(TAG, "multi_update_order: " + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {
                    Log.w(TAG, "multi_update_order_json: " + "\n" + new Gson().toJson(response.body()));
                    // The single Order in the reply is passed on as is; the request's other orders
                    // are not reported individually.
                    if (iMultiUpdateOrderStatus != null) iMultiUpdateOrderStatus.responseMultiUpdateOrderStatusSuccess(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        // Same order-then-non-field precedence as the single status update, so a
                        // non-field error overrides an order error.
                        if (!errorResponse.getOrder().isEmpty()) {
                            message = errorResponse.getOrder().get(0);
                        }
                        if (!errorResponse.getNonFieldsErrors().isEmpty()) {
                            message = errorResponse.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (message == null) message = response.message();
                    if (iMultiUpdateOrderStatus != null) iMultiUpdateOrderStatus.responseFail(response.code(), message);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), message);
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iMultiUpdateOrderStatus != null)
                    iMultiUpdateOrderStatus.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Declines a pre-assigned order. Success and failure reuse the status-update hooks, so a
     * listener shared with setUpdateOrderStatus receives the returned Order through
     * responseUpdateOrderSuccess in both cases.
     */
    public void setDeclinePreAssignedOrder(String authorization, OrderRequest orderRequest) {
        if (iOrderUpdateStatus != null) iOrderUpdateStatus.onPrepareRequest();
        if (iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.declinePreAssignedOrder(authorization, orderRequest).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                Log.w(TAG, "decline_order: " + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {
                    Log.w(TAG, "response_decline_json: " + "\n" + new Gson().toJson(response.body()));
                    if (iOrderUpdateStatus != null) iOrderUpdateStatus.responseUpdateOrderSuccess(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        // The order error is read before the non-field error, so the non-field
                        // text wins when both exist.
                        if (!errorResponse.getOrder().isEmpty()) {
                            message = errorResponse.getOrder().get(0);
                        }
                        if (!errorResponse.getNonFieldsErrors().isEmpty()) {
                            message = errorResponse.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (message == null) message = response.message();
                    if (iOrderUpdateStatus != null) iOrderUpdateStatus.responseUpdateOrderFail(response.code(), message);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), message);
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iOrderUpdateStatus != null)
                    iOrderUpdateStatus.responseUpdateOrderFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Uploads signature data as separate id, content type, type and body arguments, with
     * isMany_routes passed by the caller. The reply has no body.
     */
    public void setRequestSignature(String authorization, boolean isMany_routes, SignatureData signatureData) {
        if (iSignatureSend != null) iSignatureSend.onPrepareRequest();
        if (iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        // The SignatureData getters are evaluated here, when the call is built, so later changes
        // to signatureData do not alter what is sent.
        iApiRequest.sendSignature(authorization, isMany_routes, signatureData.getId(), signatureData.getContentType(), signatureData.getType(), signatureData.getBody())
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        Log.w(TAG, "response_signature: " + response.code() + "\n" + response.message() + "\n");
                        if (response.isSuccessful()) {
                            // Success reports the type and id of signatureData.getObject(), not
                            // anything from the reply. That object is read when the reply arrives,
                            // so the listener learns which object was signed from the request
                            // data.
                            if (iSignatureSend != null) iSignatureSend.responseSignatureSuccess(signatureData.getObject().getType(), signatureData.getObject().getId());
                            // toJson of the null Void body yields the string "null" for the
                            // template listener.
                            if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                        } else {
                            String message = null;
                            try {
                                Gson gson = new GsonBuilder().create();
                                String json = response.errorBody().string();
                                Log.w(TAG, json);
                                ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                                // Signature errors read only the non-field list; other error
                                // fields in the body are ignored.
                                message = errorResponse.getNonFieldsErrors().get(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (message == null) message = response.message();
                            if (iSignatureSend != null) iSignatureSend.responseFail(response.code(), message);
                            if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), message);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        try {
                            Log.w("Bad", t.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (iSignatureSend != null) iSignatureSend.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                        if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                    }
                });
    }

    /**
     * Same upload as setRequestSignature, but as an Observable with no listeners and no schedulers
     * applied; isMany_routes comes from signatureData itself. Nothing is sent until something
     * subscribes, and the subscriber picks the threads.
     */
    public Observable<Void> requestSignatureRx(String authorization, SignatureData signatureData) {
        return iApiRequest.sendSignatureRx(authorization, signatureData.isMany_routes(), signatureData.getId(), signatureData.getContentType(), signatureData.getType(), signatureData.getBody());
    }

    /**
     * Searches orders with the params map plus the query string q. The matching list goes to
     * ISearchRequest.responseSuccess, and no prepare hook is called on the search listener.
     */
    public void setRequestSearchOrders(String authorization, Map<String, String> params, String q) {
        if (iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.searchOrders(authorization, params, q).enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {
                Log.w(TAG, "search_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    // A 204 reply gives a null list here, passed to the search listener unchanged.
                    if (iSearchRequest != null) iSearchRequest.responseSuccess(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        message = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (message == null) message = response.message();
                    if (iSearchRequest != null) iSearchRequest.responseFail(response.code(), message);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), message);
                }
            }

            @Override
            public void onFailure(Call<List<Order>> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Search failures reach the search listener through responseFail, the same hook
                // used for HTTP errors, with INTERNET_ERROR as the code.
                if (iSearchRequest != null) iSearchRequest.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Loads the UserProfile for driver_id, logs its JSON, and then passes it to
     * IDriverProfile.responseSuccess.
     */
    public void setRequestDriverProfile(String authorization, String driver_id) {

        if (iDriverProfile != null)
            iDriverProfile.onPrepareRequest();

        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        // The Call is kept in a local only to enqueue it; nothing here cancels it, so the
        // callbacks run even if the caller has moved on.
        Call<UserProfile> call = iApiRequest.getUserProfileByID(authorization, driver_id);
        call.enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                Log.w(TAG, "profile_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    Log.w(TAG, "profile_json: \n" + new Gson().toJson(response.body()));
                    if (iDriverProfile != null) iDriverProfile.responseSuccess(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {

                    // Holds the message finally reported, including the reason-phrase fallback,
                    // despite its name.
                    String non_fields_errors = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        // An empty non-field list throws here and is caught, so non_fields_errors
                        // stays null until the fallback.
                        non_fields_errors = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (non_fields_errors == null)
                        non_fields_errors = response.message();

                    if (iDriverProfile != null)
                        iDriverProfile.responseFail(response.code(), non_fields_errors);
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), non_fields_errors);

                }
            }

            @Override
            public void onFailure(Call<UserProfile> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iDriverProfile != null)
                    iDriverProfile.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Loads a Vehicle by vehicle_id. The vehicle listener is called only with the outcome, never
     * before the call.
     */
    public void setRequestVehicle(String authorization, String vehicle_id) {

        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<Vehicle> call = iApiRequest.getVehicleByID(authorization, vehicle_id);
        call.enqueue(new Callback<Vehicle>() {
            @Override
            public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                Log.w(TAG, "vehicle_response:" + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    // The parsed Vehicle goes straight to the listener without a JSON log, unlike
                    // the profile request above.
                    if (iVehicle != null) iVehicle.responseSuccess(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String non_fields_errors = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        non_fields_errors = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (non_fields_errors == null)
                        non_fields_errors = response.message();

                    // The vehicle listener gets the HTTP status as the code, so a 404 arrives as
                    // 404.
                    if (iVehicle != null)
                        iVehicle.responseFail(response.code(), non_fields_errors);

                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), non_fields_errors);
                }
            }

            @Override
            public void onFailure(Call<Vehicle> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iVehicle != null)
                    iVehicle.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Fetches active orders with an integer-valued data map and delivers a plain List<Order>
     * through onResponseActiveOrdersSuccess.
     */
    public void setRequestGetActiveOrders(String authorization, Map<String, Integer> data) {

        if (iOrders != null)
            iOrders.onPrepareRequest();

        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<List<Order>> call = iApiRequest.getActiveOrderList(authorization, data);
        call.enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {
                Log.w(TAG, "active_orders_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    // A 204 reply gives a null list here; IOrders receives it unchanged.
                    if (iOrders != null)
                        iOrders.onResponseActiveOrdersSuccess(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));

                } else {
                    String non_fields_errors = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        non_fields_errors = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (non_fields_errors == null)
                        non_fields_errors = response.message();

                    // Active-order failures share IOrders.responseFail with most other order-list
                    // requests.
                    if (iOrders != null)
                        iOrders.responseFail(response.code(), non_fields_errors);
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), non_fields_errors);
                }
            }

            @Override
            public void onFailure(Call<List<Order>> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iOrders != null)
                    iOrders.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Fetches order history as an OrderResponse wrapper rather than a bare list, using the same
     * integer-valued map shape as the active-orders request.
     */
    public void setRequestGetHistoryOrders(String authorization, Map<String, Integer> data) {

        if (iOrders != null)
            iOrders.onPrepareRequest();

        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<OrderResponse> call = iApiRequest.getHistoryOrderList(authorization, data);
        call.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                Log.w(TAG, "history_orders_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    // History arrives through its own success hook, so a listener shared with
                    // active orders can keep the two result sets apart.
                    if (iOrders != null)
                        iOrders.onResponseHistoryOrdersSuccess(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));

                } else {
                    String non_fields_errors = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        non_fields_errors = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (non_fields_errors == null)
                        non_fields_errors = response.message();

                    if (iOrders != null)
                        iOrders.responseFail(response.code(), non_fields_errors);
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), non_fields_errors);
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iOrders != null)
                    iOrders.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * The only argument is the token, sent as the Authorization header; no vehicle id is sent.
     */
    public void setRequestNextPoint(String token) {

        // INextPoint is prepared before the template listener; both happen before the call is
        // enqueued.
        if (iNextPoint != null)
            iNextPoint.onPrepareRequest();

        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<NextPoint> call = iApiRequest.getNextPoint(token);
        call.enqueue(new Callback<NextPoint>() {
            @Override
            public void onResponse(Call<NextPoint> call, Response<NextPoint> response) {
                Log.w(TAG, "next_point_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    Log.w(TAG, "next_point_json: \n" + new Gson().toJson(response.body()));
                    // The NextPoint is logged as JSON above and then handed to the listener.
                    if (iNextPoint != null) iNextPoint.responseSuccess(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String non_fields_errors = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);

                        // fromJson can return null, so responseError is only attempted with a
                        // parsed object.
                        if (errorResponse != null) {
                            // get(0) runs before responseError. An empty non-field list throws
                            // here, so INextPoint never receives the parsed ErrorResponse, though
                            // responseFail still fires from the finally block.
                            non_fields_errors = errorResponse.getNonFieldsErrors().get(0);
                            if (iNextPoint != null) iNextPoint.responseError(errorResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // This fallback and the two fail calls sit in finally, so they run whether
                        // parsing succeeded or threw. When both fire, responseError always comes
                        // before responseFail.
                        if (non_fields_errors == null)
                            non_fields_errors = response.message();

                        if (iNextPoint != null)
                            iNextPoint.responseFail(response.code(), non_fields_errors);
                        if (iApiRequestBase != null)
                            iApiRequestBase.onResponseFailTemplate(response.code(), non_fields_errors);

                    }
                }
            }

            @Override
            public void onFailure(Call<NextPoint> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Network failures call only responseFail; responseError is reserved for HTTP
                // replies whose body parsed.
                if (iNextPoint != null)
                    iNextPoint.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * The only argument is the token, sent as the Authorization header. Success carries no payload.
     */
    public void setRequestVehicleToHome(String token) {

        // There is no feature prepare hook for this request; only the template listener hears that
        // it starts.
        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<Void> call = iApiRequest.vehicleToHome(token);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.w(TAG, "vehicle_home_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    // responseSuccess takes no argument because the reply body is Void.
                    if (iVehicleToHome != null) iVehicleToHome.responseSuccess();
                    // The Void body is null, so the template listener receives the string "null".
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String non_fields_errors = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        non_fields_errors = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (non_fields_errors == null)
                        non_fields_errors = response.message();

                    if (iVehicleToHome != null)
                        iVehicleToHome.responseFail(response.code(), non_fields_errors);
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), non_fields_errors);

                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iVehicleToHome != null)
                    iVehicleToHome.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Loads break data for route_id into a BreakResponse. IBreaks names its hooks
     * onGetBreakSuccess and onBreakFail and gets no prepare call.
     */
    public void requestGetBreak(String authorization, int route_id) {

        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<BreakResponse> call = iApiRequest.getBreak(authorization, route_id);
        call.enqueue(new Callback<BreakResponse>() {
            @Override
            public void onResponse(Call<BreakResponse> call, Response<BreakResponse> response) {
                Log.w(TAG, "breaks_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    // The BreakResponse is passed without logging its JSON.
                    if (iBreaks != null)
                        iBreaks.onGetBreakSuccess(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String non_fields_errors = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        non_fields_errors = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (non_fields_errors == null)
                        non_fields_errors = response.message();

                    if (iBreaks != null)
                        iBreaks.onBreakFail(response.code(), non_fields_errors);
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), non_fields_errors);

                }
            }

            @Override
            public void onFailure(Call<BreakResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Network failures and HTTP errors share onBreakFail and differ only in the code,
                // INTERNET_ERROR against the HTTP status.
                if (iBreaks != null)
                    iBreaks.onBreakFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));

                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    // заметки юзера, получить список заметок юзера
    public void setRequestLastNotes(String token, Map<String, String> data){
        // Only the template listener is prepared; INotes hears only the outcome.
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        Call<List<Note>> iNoteCall = iApiRequest.getActiveNotes(token, data);


        iNoteCall.enqueue(new Callback<List<Note>>() {
            @Override
            public void onResponse(Call<List<Note>> call, Response<List<Note>> response) {
                Log.w(TAG, "note_response: "+response.code() + " " + response.message());
                if( response.isSuccessful() ){

                    // The List<Note> goes to onResponseNotes, plural, while setRequestGetNotes
                    // sends a Notes object to onResponseNote.
                    if (iNotes != null) iNotes.onResponseNotes(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else{
                    String er_msg = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String response_error = response.errorBody().string();
                        Log.w(TAG, response_error);
                        ErrorResponse error = gson.fromJson(response_error, ErrorResponse.class);

                        // An empty non-field list throws here and is caught, leaving er_msg null
                        // for the reason-phrase fallback.
                        er_msg = error.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(er_msg == null){
                        er_msg = response.message();
                    }

                    if (iNotes != null) iNotes.onNoteFail(response.code(), er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), er_msg);

                }
            }

            @Override
            public void onFailure(Call<List<Note>> call, Throwable t) {
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (iNotes != null) iNotes.onNoteFail(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    //отправляет данные логина
    public void setPersonalLogin(LoginRequest request){
        // No token is sent; the LoginRequest is the whole request. IPersonalLogin is prepared
        // before the template listener.
        if (iPersonalLogin != null) iPersonalLogin.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        Call<LoginResponse> loginResponseCall = iApiRequest.Login(request);

        loginResponseCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                Log.w(TAG, "login_response: " + response.code() + " " + response.message());
                if(response.isSuccessful()){
                    // The LoginResponse goes to the same onRequestLoginSuccess used by attendant
                    // and assistant login.
                    if (iPersonalLogin != null) iPersonalLogin.onRequestLoginSuccess(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String er_msg = null;
                    // The Gson instance is built outside the try, unlike most methods; this does
                    // not change which failures the catch handles.
                    Gson gson = new GsonBuilder().create();
                    try {
                        String response_error = response.errorBody().string();
                        Log.w(TAG,response_error);
                        ErrorResponse error = gson.fromJson(response_error,ErrorResponse.class);

                        //для не полей
                        if(!error.getNonFieldsErrors().isEmpty()) er_msg = error.getNonFieldsErrors().get(0);

                        //для драйвера
                        if(!error.getDriver().isEmpty()){
                            // A driver error overrides a non-field one and fires
                            // onRequestFailDriver at once, before responseFail runs below.
                            er_msg = error.getDriver().get(0);
                            if (iPersonalLogin != null) iPersonalLogin.onRequestFailDriver(response.code(),er_msg);
                        }

                        //для ассистанта
                        if(!error.getAssistant().isEmpty()){
                            // Assistant errors are checked last and win. Example: driver [X] and
                            // assistant [Y] give onRequestFailDriver(code, X),
                            // onRequestFailAssistant(code, Y), then responseFail(code, Y).
                            er_msg = error.getAssistant().get(0);
                            if (iPersonalLogin != null) iPersonalLogin.onRequestFailAssistant(response.code(),er_msg);
                        }



                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached only when no list held an entry or parsing threw; the reason phrase
                    // of the reply becomes the message.
                    if(er_msg == null){
                        er_msg = response.message();
                    }

                    // responseFail fires on every HTTP error, so a listener also receives it after
                    // any driver- or assistant-specific call.
                    if (iPersonalLogin != null) iPersonalLogin.responseFail(response.code(),er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(),er_msg);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (iPersonalLogin != null) iPersonalLogin.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    //логаут с удалением токена
    public void setLogout(String token,Logout logout){
        // The token and Logout body are sent together; no feature prepare hook is called.
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        Call<LogoutResponse> logoutResponseCall = iApiRequest.Logout(token,logout);

        logoutResponseCall.enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
                Log.w(TAG, "LogOutPersonal_response: " + response.code() + " " + response.message());
                if(response.isSuccessful()){
                    // A successful driver logout goes to onLogoutDriverSuccess with the parsed
                    // LogoutResponse.
                    if (iLogoutPersonal != null) iLogoutPersonal.onLogoutDriverSuccess((response.body()));
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String er_msg = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String response_error = response.errorBody().string();
                        Log.w(TAG,response_error);
                        ErrorResponse error = gson.fromJson(response_error,ErrorResponse.class);


                        er_msg = error.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(er_msg == null){
                        er_msg = response.message();
                    }

                    // Driver logout failures use responseLogoutFail, shared with the attendant and
                    // assistant logouts.
                    if (iLogoutPersonal != null) iLogoutPersonal.responseLogoutFail(response.code(),er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(),er_msg);
                }
            }

            @Override
            public void onFailure(Call<LogoutResponse> call, Throwable t) {
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (iLogoutPersonal != null) iLogoutPersonal.responseLogoutFail(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    //создание заметки
    public void setRequestCreateNote(String token, NoteCreateData data){
        // Creates a note from NoteCreateData. Only the template listener is prepared.
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        Call<Note> request = iApiRequest.createNote(token, data);
        request.enqueue(new Callback<Note>() {
            @Override
            public void onResponse(Call<Note> call, Response<Note> response) {
                Log.w(TAG, "create_note_response: "+response.code() + " " + response.message());
                if( response.isSuccessful() ){
                    // The created Note returned by the server comes back through
                    // INotes.onCreateNote.
                    if (iNotes != null) iNotes.onCreateNote(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else{
                    String er_msg = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String response_error = response.errorBody().string();
                        Log.w(TAG, response_error);
                        ErrorResponse error = gson.fromJson(response_error, ErrorResponse.class);

                        er_msg = error.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(er_msg == null){
                        er_msg = response.message();
                    }
                    // Create failures reuse onNoteFail, so the listener cannot tell them from
                    // list-load failures by callback alone.
                    if (iNotes != null) iNotes.onNoteFail(response.code(), er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), er_msg);

                }
            }

            @Override
            public void onFailure(Call<Note> call, Throwable t) {
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (iNotes != null) iNotes.onNoteFail(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    //заметки юзера, получить список заметок юзера
    public void setRequestGetNotes(String token, Map<String,String> list){
        // Fetches notes as a single Notes object for the map argument; only the template listener
        // is prepared.
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        Call<Notes> iNoteCall = iApiRequest.getNotes(token,list);
        iNoteCall.enqueue(new Callback<Notes>() {
            @Override
            public void onResponse(Call<Notes> call, Response<Notes> response) {
                Log.w(TAG, "notes_response: "+response.code() + " " + response.message());
                if( response.isSuccessful() ){
                    // onResponseNote, singular, receives the Notes wrapper; the list-returning
                    // request uses onResponseNotes.
                    if (iNotes != null) iNotes.onResponseNote(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else{
                    String er_msg = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String response_error = response.errorBody().string();
                        Log.w(TAG, response_error);
                        ErrorResponse error = gson.fromJson(response_error, ErrorResponse.class);

                        er_msg = error.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(er_msg == null){
                        er_msg = response.message();
                    }

                    if (iNotes != null) iNotes.onNoteFail(response.code(),er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(),er_msg);
                }
            }

            @Override
            public void onFailure(Call<Notes> call, Throwable t) {
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (iNotes != null) iNotes.onNoteFail(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    //отправляет данные по креслам-коляскам
    public void setRequestSetWheelchairs(String token,Wheelchairs request){
        // Sends a Wheelchairs object; IWheelchairs is prepared before the template listener.
        if(iWheelchairs != null ) iWheelchairs.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        Call<Wheelchairs> wheelchairsCall = iApiRequest.setWheelchairs(token,request);
        wheelchairsCall.enqueue(new Callback<Wheelchairs>() {
            @Override
            public void onResponse(Call<Wheelchairs> call, Response<Wheelchairs> response) {
                Log.w(TAG, "wheelchairs_response: " + response.code() + " " + response.message());
                if(response.isSuccessful()){

                    // The server's returned Wheelchairs is passed on, not the object that was
                    // sent.
                    if (iWheelchairs != null) iWheelchairs.responseWheelchairsSuccess(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String er_msg = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String response_error = response.errorBody().string();
                        Log.w(TAG, response_error);
                        ErrorResponse error = gson.fromJson(response_error, ErrorResponse.class);

                        er_msg = error.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(er_msg == null){
                        er_msg = response.message();
                    }

                    // HTTP and network failures both reach responseWheelchairsFail, told apart
                    // only by the code.
                    if (iWheelchairs != null) iWheelchairs.responseWheelchairsFail(response.code(),er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(),er_msg);
                }
            }

            @Override
            public void onFailure(Call<Wheelchairs> call, Throwable t) {
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (iWheelchairs != null) iWheelchairs.responseWheelchairsFail(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    // отправляет машину в депо
    public void setRequestToDepot(String token, VehicleToDepotRequest request){
        // Sends a VehicleToDepotRequest; IToDepot is prepared before the template listener.
        if(iToDepot != null) iToDepot.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        Call<Void> voidCall = iApiRequest.driverToDepot(token,request);

        voidCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.w(TAG, "to_depot_response: "+response.code() + " " + response.message());
                if(response.isSuccessful()){
                    // The reply is Void, so responseToDepotSuccess takes no argument.
                    if (iToDepot != null) iToDepot.responseToDepotSuccess();
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String er_msg = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String response_error = response.errorBody().string();
                        Log.w(TAG, response_error);
                        ErrorResponse error = gson.fromJson(response_error, ErrorResponse.class);

                        er_msg = error.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(er_msg == null){
                        er_msg = response.message();
                    }

                    if (iToDepot != null) iToDepot.responseFail(response.code(),er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(),er_msg);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (iToDepot != null) iToDepot.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    //GO_NOW!!! отправка запроса на GO_NOW
    public void setRequestGoNow(String token,RouteRequest request, Order order){
        // The order argument is not sent; only request goes to the server, and order is kept to be
        // handed back with the reply.
        if(iRoute != null) iRoute.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        Call<RouteResponse> routeResponseCall = iApiRequest.setDriverGoNow(token,request);

        routeResponseCall.enqueue(new Callback<RouteResponse>() {
            @Override
            public void onResponse(Call<RouteResponse> call, Response<RouteResponse> response) {
                Log.w(TAG, "go_now_response: "+response.code() + " " + response.message());
                if(response.isSuccessful()){
                    // responseSuccess receives the same Order object the caller passed, paired
                    // with the RouteResponse, so the listener knows which order the route was for.
                    if (iRoute != null) iRoute.responseSuccess(response.body(), order);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String er_msg = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String response_error = response.errorBody().string();
                        Log.w(TAG, response_error);
                        ErrorResponse error = gson.fromJson(response_error, ErrorResponse.class);

                        er_msg = error.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(er_msg == null){
                        er_msg = response.message();
                    }

                    // Failure hooks get no Order, so a caller with several GO_NOW calls in flight
                    // cannot tell from this call which one failed.
                    if (iRoute != null) iRoute.responseFail(response.code(),er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(),er_msg);
                }
            }

            @Override
            public void onFailure(Call<RouteResponse> call, Throwable t) {
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (iRoute != null) iRoute.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Accepts a multi-load and receives one MultiLoad back. The list request below reuses the same
     * success hook with a list.
     */
    public void setRequestAcceptMultiLoad(String token, MultiLoadRequest multiLoadRequest) {


        if (iMultiLoad != null) {
            iMultiLoad.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.acceptMultiLoad(token, multiLoadRequest).enqueue(new Callback<MultiLoad>() {
            @Override
            public void onResponse(Call<MultiLoad> call, Response<MultiLoad> response) {

                Log.w(TAG, "MultiLoad_response: " + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    if (iMultiLoad != null) {
                        // A single MultiLoad goes to responseMultiLoadSuccess.
                        iMultiLoad.responseMultiLoadSuccess(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        // The error body can be read only once, so it is kept in a local string
                        // and that copy is both logged and parsed. If errorBody() is null, the
                        // NullPointerException lands in the catch, and the reason phrase from
                        // response.message() is used.
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);

                        // Only the first non-field error is used; an empty list throws and is
                        // caught, leaving error null.
                        error = errorResponse.getNonFieldsErrors().get(0);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (error == null) {
                        error = response.message();
                    }

                    if (iMultiLoad != null) {
                        iMultiLoad.responseFail(response.code(), error);
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<MultiLoad> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iMultiLoad != null) {
                    iMultiLoad.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });

    }


    /**
     * Lists the multi-loads available for the token. The List<MultiLoad> goes to
     * responseMultiLoadSuccess, the hook that also accepts the single MultiLoad from the accept
     * request.
     */
    public void setRequestGetMultiLoad(String token) {

        if (iMultiLoad != null) {
            iMultiLoad.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getMultiLoad(token).enqueue(new Callback<List<MultiLoad>>() {
            @Override
            public void onResponse(Call<List<MultiLoad>> call, Response<List<MultiLoad>> response) {


                Log.w(TAG, "MultiLoads_response: " + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    if (iMultiLoad != null) {
                        // A 204 reply gives a null list here, passed to the listener unchanged.
                        iMultiLoad.responseMultiLoadSuccess(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);

                        error = errorResponse.getNonFieldsErrors().get(0);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (error == null) {
                        error = response.message();
                    }

                    if (iMultiLoad != null) {
                        // Failures share responseFail with the accept request.
                        iMultiLoad.responseFail(response.code(), error);
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<MultiLoad>> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iMultiLoad != null) {
                    iMultiLoad.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Fetches the vehicle route for the integer id and delivers the list through
     * IRoute.responseVehicleRoute. Failures share responseFail with setRequestGoNow.
     */
    public void setRequestGetVehicleRoute(String token, int vehicle_route_id) {

        if (iRoute != null) {
            iRoute.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getVehicleRoute(token, vehicle_route_id).enqueue(new Callback<List<VehicleRoute>>() {
            @Override
            public void onResponse(Call<List<VehicleRoute>> call, Response<List<VehicleRoute>> response) {


                Log.w(TAG, "v_route_response: " + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    if (iRoute != null) {
                        // The list comes straight from the reply; a 204 gives null here.
                        iRoute.responseVehicleRoute(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);

                        error = errorResponse.getNonFieldsErrors().get(0);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (error == null) {
                        error = response.message();
                    }

                    if (iRoute != null) {
                        iRoute.responseFail(response.code(), error);
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<VehicleRoute>> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iRoute != null) {
                    iRoute.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Pays an order with a PaymentRequest; IPayment is prepared before the template listener.
     */
    public void setRequestPaymentOrder(String token, PaymentRequest paymentRequest) {

        if (iPayment != null) {
            iPayment.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.paymentOrder(token, paymentRequest).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {

                // The status line and the JSON line below share the payment_response label; the
                // JSON line starts with a newline.
                Log.w(TAG, "payment_response: " + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    Log.w(TAG, "payment_response: \n" + new Gson().toJson(response.body()));
                    if (iPayment != null) {
                        // The parsed PaymentResponse is logged above and then handed to
                        // responseSuccessPayment.
                        iPayment.responseSuccessPayment(response.body());
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);

                        error = errorResponse.getNonFieldsErrors().get(0);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (error == null) {
                        error = response.message();
                    }

                    // Payment failures and private-pay failures both reach responseFailPayment.
                    if (iPayment != null) {
                        iPayment.responseFailPayment(response.code(), error);
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iPayment != null) {
                    iPayment.responseFailPayment(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Fetches unpaid orders for an UnPaidOrderRequest. It reports through IOrders, not IPayment,
     * and its log lines reuse the payment_response label.
     */
    public void setRequestUnPaidOrder(String token, UnPaidOrderRequest unPaidOrderRequest) {

        if (iOrders != null) {
            iOrders.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getUnPaidOrder(token, unPaidOrderRequest).enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {

                Log.w(TAG, "payment_response: " + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    Log.w(TAG, "payment_response: \n" + new Gson().toJson(response.body()));
                    if (iOrders != null) {
                        // Unpaid orders have their own success hook on IOrders, while failures
                        // share responseFail.
                        iOrders.onResponseUnPaidOrdersSuccess(response.body());
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);

                        error = errorResponse.getNonFieldsErrors().get(0);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (error == null) {
                        error = response.message();
                    }

                    if (iOrders != null) {
                        iOrders.responseFail(response.code(), error);
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Order>> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iOrders != null) {
                    iOrders.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Sends only a phone number, with no authorization argument. The PrivatePayResponse goes to
     * responsePrivatePay.
     */
    public void setRequestPrivatePay(String phone_number) {

        if (iPayment != null) {
            iPayment.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getPrivatePay(phone_number).enqueue(new Callback<PrivatePayResponse>() {
            @Override
            public void onResponse(Call<PrivatePayResponse> call, Response<PrivatePayResponse> response) {

                Log.w(TAG, "payment_response: " + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    // This JSON line is labelled _payment_response, with a leading underscore,
                    // which keeps it apart from the order-payment log.
                    Log.w(TAG, "_payment_response: \n" + new Gson().toJson(response.body()));
                    if (iPayment != null) {
                        iPayment.responsePrivatePay(response.body());
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);

                        error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (error == null) {
                        error = response.message();
                    }

                    if (iPayment != null) {
                        // Private-pay errors share responseFailPayment with order payments.
                        iPayment.responseFailPayment(response.code(), error);
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<PrivatePayResponse> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iPayment != null) {
                    iPayment.responseFailPayment(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Takes no arguments and sends no token; the service method currentGooglePlayAppVersion
     * returns an AppResponse.
     */
    public void setRequestAppVersion() {

        if (iApp != null) {
            iApp.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.currentGooglePlayAppVersion().enqueue(new Callback<AppResponse>() {
            @Override
            public void onResponse(Call<AppResponse> call, Response<AppResponse> response) {

                Log.w(TAG, "app_response: " + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    Log.w(TAG, "app_response: \n" + new Gson().toJson(response.body()));
                    if (iApp != null) {
                        // The AppResponse is logged as JSON above and then passed to
                        // responseSuccessApp.
                        iApp.responseSuccessApp(response.body());
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);

                        error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (error == null) {
                        error = response.message();
                    }

                    if (iApp != null) {
                        // IApp has a single failure hook for HTTP errors and network failures.
                        iApp.responseFail(response.code(), error);
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<AppResponse> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iApp != null) {
                    iApp.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }


    /**
     * Loads an ISISettings object for the token; ISettings is prepared before the template
     * listener.
     */
    public void setRequestSettings(String token) {

        if (iSettings != null) {
            iSettings.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getSettings(token).enqueue(new Callback<ISISettings>() {
            @Override
            public void onResponse(Call<ISISettings> call, Response<ISISettings> response) {

                Log.w(TAG, "settings_response: " + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    Log.w(TAG, "settings_response: \n" + new Gson().toJson(response.body()));
                    if (iSettings != null) {
                        // The parsed ISISettings goes to responseSuccessSettings after its JSON is
                        // logged.
                        iSettings.responseSuccessSettings(response.body());
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);


                        // An empty non-field list throws here and is caught, so the reason phrase
                        // becomes the error.
                        error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (error == null) {
                        error = response.message();
                    }

                    if (iSettings != null) {
                        iSettings.responseFail(response.code(), error);
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<ISISettings> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iSettings != null) {
                    iSettings.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Fetches attention messages as a list for the token. The IAttentionMessage hooks also serve
     * the read confirmation below.
     */
    public void setRequestAttentionMessages(String token) {
        // prepare for api request
        if(iAttentionMessage != null)
            iAttentionMessage.onPrepareRequest();
        if(iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<List<AttentionMessage>> call = iApiRequest.getAttentionMessages(token);
        call.enqueue(new Callback<List<AttentionMessage>>() {
            @Override
            public void onResponse(Call<List<AttentionMessage>> call,
                                   Response<List<AttentionMessage>> response) {
                Log.w(TAG, "attention_response: "
                        + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    Log.w(TAG, "attention_response: \n" + new Gson().toJson(response.body()));
                    if(iAttentionMessage != null)
                        iAttentionMessage.responseSuccessAttentionMessage(response.body());
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                }
                else {
                    String error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonError = response.errorBody().string();
                        Log.w(TAG, jsonError);
                        // Parsing and picking the first non-field error happen in one expression;
                        // a null parse result or an empty list throws and is caught, leaving error
                        // null.
                        error = gson.fromJson(jsonError, ErrorResponse.class).getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(error == null) {
                        error = response.message();
                    }
                    if(iAttentionMessage != null)
                        iAttentionMessage.responseFail(response.code(), error);
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<List<AttentionMessage>> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(iAttentionMessage != null)
                    iAttentionMessage.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Confirms an AttentionRead. Success fires responseSuccessAttentionMessageRead with no data
     * because the reply is Void.
     */
    public void setRequestAttentionMessageRead(String token, AttentionRead attentionRead) {
        // prepare for api request
        if(iAttentionMessage != null)
            iAttentionMessage.onPrepareRequest();
        if(iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<Void> call = iApiRequest.confirmAttentionMessage(token, attentionRead);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call,
                                   Response<Void> response) {
                Log.w(TAG, "att_read_response: "
                        + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    // The Void body is null, so this logs the JSON literal null.
                    Log.w(TAG, "att_read_response: \n" + new Gson().toJson(response.body()));
                    if(iAttentionMessage != null)
                        iAttentionMessage.responseSuccessAttentionMessageRead();
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                }
                else {
                    String error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonError = response.errorBody().string();
                        Log.w(TAG, jsonError);
                        error = gson.fromJson(jsonError, ErrorResponse.class).getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(error == null) {
                        error = response.message();
                    }
                    // Read failures share responseFail with the list request, distinguished only
                    // by code and text.
                    if(iAttentionMessage != null)
                        iAttentionMessage.responseFail(response.code(), error);
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(iAttentionMessage != null)
                    iAttentionMessage.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Marks the training video as seen for the token; the reply is Void.
     */
    public void setRequestSeenTrainingVideo(String token) {
        // prepare for api request
        if(iAttentionMessage != null)
            iAttentionMessage.onPrepareRequest();
        if(iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<Void> call = iApiRequest.seenTrainingVideo(token);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call,
                                   Response<Void> response) {
                Log.w(TAG, "training_response: "
                        + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    Log.w(TAG, "training_response: \n" + new Gson().toJson(response.body()));
                    if(iTrainingVideo != null)
                        iTrainingVideo.onSeenTrainingVideoResponseSuccess();
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                }
                else {
                    String error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonError = response.errorBody().string();
                        Log.w(TAG, jsonError);
                        error = gson.fromJson(jsonError, ErrorResponse.class).getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(error == null) {
                        error = response.message();
                    }
                    // ITrainingVideo's responseFail is the failure hook for both HTTP errors and
                    // network failures.
                    if(iTrainingVideo != null)
                        iTrainingVideo.responseFail(response.code(), error);
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(iTrainingVideo != null)
                    iTrainingVideo.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Fetches future orders for a FutureOrderRequest. Unlike the other IOrders requests, failures
     * go to onResponseFutureOrdersFail, not responseFail.
     */
    public void setRequestGetFutureOrders(String token, FutureOrderRequest futureOrderRequest) {
        // prepare for api request
        if(iOrders != null)
            iOrders.onPrepareRequest();
        if(iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<List<Order>> call = iApiRequest.getFutureOrders(token, futureOrderRequest);
        call.enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> call,
                                   Response<List<Order>> response) {
                Log.w(TAG, "future_orders_response: "
                        + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    if(iOrders != null)
                        iOrders.onResponseFutureOrdersSuccess(response.body());
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                }
                else {
                    String error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonError = response.errorBody().string();
                        Log.w(TAG, jsonError);
                        error = gson.fromJson(jsonError, ErrorResponse.class).getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(error == null) {
                        error = response.message();
                    }
                    if(iOrders != null)
                        iOrders.onResponseFutureOrdersFail(response.code(), error);
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<List<Order>> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Network failures use the same future-orders failure hook, with INTERNET_ERROR as
                // the code.
                if(iOrders != null)
                    iOrders.onResponseFutureOrdersFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Dispatches an order through dispatch_now_by_driver and returns the Order to
     * onResponseDispatchOrderSuccess. Failures use onDispatchOrderFail.
     */
    public void setRequestDispatchOrder(String token, OrderRequest orderRequest) {
        // prepare for api request
        if(iOrderUpdateStatus != null)
            iOrderUpdateStatus.onPrepareRequest();
        if(iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<Order> call = iApiRequest.dispatch_now_by_driver(token, orderRequest);
        call.enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call,
                                   Response<Order> response) {
                Log.w(TAG, "disp_order_response: "
                        + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    if(iOrderUpdateStatus != null)
                        iOrderUpdateStatus.onResponseDispatchOrderSuccess(response.body());
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                }
                else {
                    String error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonError = response.errorBody().string();
                        Log.w(TAG, jsonError);
                        ErrorResponse errorResponse = gson.fromJson(jsonError, ErrorResponse.class);
                        // The order error is read first and the non-field error second, so when
                        // both are present the non-field text is reported.
                        if (!errorResponse.getOrder().isEmpty()) {
                            error = errorResponse.getOrder().get(0);
                        }
                        if (!errorResponse.getNonFieldsErrors().isEmpty()) {
                            error = errorResponse.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(error == null) {
                        error = response.message();
                    }
                    if(iOrderUpdateStatus != null)
                        iOrderUpdateStatus.onDispatchOrderFail(response.code(), error);
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(iOrderUpdateStatus != null)
                    iOrderUpdateStatus.onDispatchOrderFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Sends the NewPasswordRequest with no authorization argument. Success fires
     * onResponseRecoveryCodeSuccess with no data.
     */
    public void setRequestRecoveryCode(NewPasswordRequest newPasswordRequest) {
        // prepare for api request
        if(iPassword != null)
            iPassword.onPrepareRequest();
        if(iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<Void> call = iApiRequest.create_recovery_code(newPasswordRequest);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call,
                                   Response<Void> response) {
                Log.w(TAG, "recovery_response: "
                        + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    if(iPassword != null)
                        iPassword.onResponseRecoveryCodeSuccess();
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                }
                else {
                    String error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonError = response.errorBody().string();
                        Log.w(TAG, jsonError);
                        ErrorResponse errorResponse = gson.fromJson(jsonError, ErrorResponse.class);
                        // The emptiness check avoids an exception; an empty list leaves error null
                        // for the reason-phrase fallback.
                        if (!errorResponse.getNonFieldsErrors().isEmpty()) {
                            error = errorResponse.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(error == null) {
                        error = response.message();
                    }
                    if(iPassword != null)
                        iPassword.onResponseFail(response.code(), error);
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(iPassword != null)
                    iPassword.onResponseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }


    /**
     * Resets a password from the same NewPasswordRequest type used for recovery codes, again
     * without a token. Success fires onResponseResetPasswordSuccess.
     */
    public void setRequestResetPassword(NewPasswordRequest newPasswordRequest) {
        // prepare for api request
        if(iPassword != null)
            iPassword.onPrepareRequest();
        if(iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<Void> call = iApiRequest.reset_password(newPasswordRequest);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call,
                                   Response<Void> response) {
                Log.w(TAG, "reset_pass_response: "
                        + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    if(iPassword != null)
                        iPassword.onResponseResetPasswordSuccess();
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                }
                else {
                    String error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonError = response.errorBody().string();
                        Log.w(TAG, jsonError);
                        ErrorResponse errorResponse = gson.fromJson(jsonError, ErrorResponse.class);
                        if (!errorResponse.getNonFieldsErrors().isEmpty()) {
                            error = errorResponse.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(error == null) {
                        error = response.message();
                    }
                    // Reset failures share onResponseFail with the recovery and change requests.
                    if(iPassword != null)
                        iPassword.onResponseFail(response.code(), error);
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(iPassword != null)
                    iPassword.onResponseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Unlike the recovery and reset requests, this sends authHeader with the NewPasswordRequest.
     * Success fires onResponseChangePasswordSuccess.
     */
    public void setRequestChangePassword(String authHeader, NewPasswordRequest passwordRequest) {
        if (iPassword != null) iPassword.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        iApiRequest.change_own_password(authHeader, passwordRequest).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.w(TAG, "change_pass_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iPassword != null) iPassword.onResponseChangePasswordSuccess();
                    if(iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String err = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errBody = response.errorBody().string();
                        Log.w(TAG, errBody);
                        ErrorResponse errorResponse = gson.fromJson(errBody, ErrorResponse.class);
                        // Only the non-field list is read; other error fields in the body are
                        // ignored.
                        if (!errorResponse.getNonFieldsErrors().isEmpty()) {
                            err = errorResponse.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(err == null) err = response.message();

                    if (iPassword != null) iPassword.onResponseFail(response.code(), err);
                    if(iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), err);

                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iPassword != null)
                    iPassword.onResponseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    
    /**
     * Posts a RouteRequest to today_orders. The Void reply means onResponseTodayOrdersSuccess
     * receives no order data.
     */
    public void setRequestTodayOrders(String authHeader, RouteRequest routeRequest) {
        if (iOrders != null) iOrders.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        iApiRequest.today_orders(authHeader, routeRequest).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.w(TAG, "today_orders_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iOrders != null) iOrders.onResponseTodayOrdersSuccess();
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));

                } else {
                    String err = null;

                    Gson gson = new GsonBuilder().create();
                    try {
                        String errBody = response.errorBody().string();
                        Log.w(TAG, errBody);
                        ErrorResponse errorResponse = gson.fromJson(errBody, ErrorResponse.class);
                        // Checking emptiness first means an empty list never throws; err stays
                        // null and the fallback supplies the reason phrase.
                        if (!errorResponse.getNonFieldsErrors().isEmpty())
                            err = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(err == null) err = response.message();

                    if (iOrders != null) iOrders.responseFail(response.code(), err);
                    if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(response.code(), err);

                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iOrders != null)
                    iOrders.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Loads maintenance items into a MaintenanceResponse. The map argument is passed to
     * getMaintenanceItems as its second argument.
     */
    public void setRequestGetMaintenance(String authHeader, Map<String, String> headers) {
        if (iMaintenance != null) iMaintenance.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.getMaintenanceItems(authHeader , headers).enqueue(new Callback<MaintenanceResponse>() {
            @Override
            public void onResponse(Call<MaintenanceResponse> call, Response<MaintenanceResponse> response) {
                Log.w(TAG, "maintenance_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    // The MaintenanceResponse goes to onResponseMaintenanceSuccess without a JSON
                    // log.
                    if (iMaintenance != null) iMaintenance.onResponseMaintenanceSuccess(response.body());
                    if(iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String err = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errBody = response.errorBody().string();
                        Log.w(TAG, errBody);
                        ErrorResponse errorResponse = gson.fromJson(errBody, ErrorResponse.class);
                        err = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(err == null) err = response.message();

                    // Maintenance failures use onResponseFail, which the checklist requests below
                    // never call.
                    if (iMaintenance != null) iMaintenance.onResponseFail(response.code(), err);
                    if(iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), err);
                }
            }

            @Override
            public void onFailure(Call<MaintenanceResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iMaintenance != null)
                    iMaintenance.onResponseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Posts a Mileage; IMileage is prepared before the template listener.
     */
    public void setRequestAddMileage(String authHeader, Mileage mileage) {
        if (iMileage != null) iMileage.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.addMileage(authHeader, mileage).enqueue(new Callback<Mileage>() {
            @Override
            public void onResponse(Call<Mileage> call, Response<Mileage> response) {
                Log.w(TAG, "add_mileage_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iMileage != null)
                        iMileage.onAddMileageResponseSuccess(response.body());
                    if(iApiRequestBase != null)iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));

                } else {
                    String err = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errBody = response.errorBody().string();
                        Log.w(TAG, errBody);
                        ErrorResponse errorResponse = gson.fromJson(errBody, ErrorResponse.class);
                        err = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(err == null) err = response.message();
                    if (iMileage != null) iMileage.onResponseFail(response.code(), err);
                    if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(response.code(), err);

                }
            }

            @Override
            public void onFailure(Call<Mileage> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iMileage != null)
                    iMileage.onResponseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));

            }
        });
    }

    /**
     * Lists available orders with only the token, as an OrderResponse, through
     * onResponseAvailableOrdersSuccess.
     */
    public void setRequestGetAvailableOrders(String authHeader) {
        if (iOrders != null) iOrders.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        iApiRequest.getAvailableOrderList(authHeader).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                Log.w(TAG, "available_order_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iOrders != null) iOrders.onResponseAvailableOrdersSuccess(response.body());
                    if(iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));

                } else {
                    String err = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errBody = response.errorBody().string();
                        Log.w(TAG, errBody);
                        ErrorResponse errorResponse = gson.fromJson(errBody, ErrorResponse.class);
                        err = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(err == null) err = response.message();
                    // Failures share IOrders.responseFail with the other order-list requests.
                    if (iOrders != null) iOrders.responseFail(response.code(), err);
                    if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(response.code(), err);
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iOrders != null)
                    iOrders.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));

            }
        });
    }

    /**
     * Requests one available order. Success has its own hook, onAvailableOrderSuccess, but failure
     * reuses responseUpdateOrderFail, and only non-field errors are read from the body.
     */
    public void setRequestAvailableOrder(String authHeader, OrderRequest orderRequest) {
        if (iOrderUpdateStatus != null) iOrderUpdateStatus.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.request_available_order(authHeader, orderRequest).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                Log.w(TAG, "av_post_order_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iOrderUpdateStatus != null)
                        iOrderUpdateStatus.onAvailableOrderSuccess(response.body());
                    if(iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String err = null;

                    Gson gson = new GsonBuilder().create();
                    try {
                        String errBody = response.errorBody().string();
                        Log.w(TAG, errBody);
                        ErrorResponse errorResponse = gson.fromJson(errBody, ErrorResponse.class);
                        // An empty non-field list leaves err null without throwing, and the reason
                        // phrase is used.
                        if (!errorResponse.getNonFieldsErrors().isEmpty())
                            err = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(err == null) err = response.message();

                    if (iOrderUpdateStatus != null)
                        iOrderUpdateStatus.responseUpdateOrderFail(response.code(), err);
                    if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(response.code(), err);

                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iOrderUpdateStatus != null)
                    iOrderUpdateStatus.responseUpdateOrderFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));

            }
        });
    }

    /**
     * Fetches personal notes as a NotesResponse. INotes gets no prepare call and reports failures
     * through onNoteFail.
     */
    public void setRequestPersonalNotes(String authHeader, Map<String, String> headers) {
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        iApiRequest.getPersonalNotes(authHeader , headers).enqueue(new Callback<NotesResponse>() {
            @Override
            public void onResponse(Call<NotesResponse> call, Response<NotesResponse> response) {
                Log.w(TAG, "p_note_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    // The NotesResponse is logged as JSON before being passed to
                    // onResponsePersonalNotes.
                    Log.w(TAG, "p_note_response_json: \n" + new Gson().toJson(response.body()));
                    if (iNotes != null) iNotes.onResponsePersonalNotes(response.body());
                    if(iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String err = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errBody = response.errorBody().string();
                        Log.w(TAG, errBody);
                        ErrorResponse errorResponse = gson.fromJson(errBody, ErrorResponse.class);
                        err = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(err == null) err = response.message();

                    if (iNotes != null) iNotes.onNoteFail(response.code(), err);
                    if(iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), err);
                }
            }

            @Override
            public void onFailure(Call<NotesResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iNotes != null)
                    iNotes.onNoteFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Lists run legs for the map argument. Only the template listener is prepared.
     */
    public void setRequestRunLegs(String authHeader, Map<String, String> headers) {
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        iApiRequest.driver_run_legs(authHeader , headers).enqueue(new Callback<List<RunLeg>>() {
            @Override
            public void onResponse(Call<List<RunLeg>> call, Response<List<RunLeg>> response) {
                Log.w(TAG, "run_legs_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    Log.w(TAG, "run_legs_response_json: \n" + new Gson().toJson(response.body()));
                    // The list is logged as JSON above and then passed to
                    // onResponseRunLegsSuccess; a 204 reply gives null.
                    if (iRun != null) iRun.onResponseRunLegsSuccess(response.body());
                    if(iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String err = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errBody = response.errorBody().string();
                        Log.w(TAG, errBody);
                        ErrorResponse errorResponse = gson.fromJson(errBody, ErrorResponse.class);
                        err = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(err == null) err = response.message();

                    if (iRun != null) iRun.onRunLegFail(response.code(), err);
                    if(iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), err);
                }
            }

            @Override
            public void onFailure(Call<List<RunLeg>> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iRun != null)
                    iRun.onRunLegFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /************************************************************************
     * accept run leg request section
     * ********************************************************************/
    public void setRequestAcceptRunLeg(String access, RunLegRequest requestData) {
        // Only the template listener is prepared. Accepting returns one RunLeg.
        if (iApiRequestBase!=null){
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.accept_run_leg(access,requestData).enqueue(new Callback<RunLeg>() {
            @Override
            public void onResponse(Call<RunLeg> call, Response<RunLeg> response) {
                Log.w(TAG, "run_leg_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    Log.w(TAG, "run_leg_response_json: " + "\n" + new Gson().toJson(response.body()));
                    if (iRun!=null) {
                        // The accepted RunLeg goes to onResponseRunLegAcceptSuccess, a separate
                        // hook from the list request's success.
                        iRun.onResponseRunLegAcceptSuccess(response.body());
                    }

                    if (iApiRequestBase!=null){
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {
                    String errorMessage = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errorString = response.errorBody().string();

                        Log.w(TAG, errorString);

                        ErrorResponse mError = gson.fromJson(errorString, ErrorResponse.class);
                        errorMessage = mError.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }

                    if (iRun!=null) {
                        // Accept failures share onRunLegFail with the list request.
                        iRun.onRunLegFail(response.code(), errorMessage);
                    }

                    if (iApiRequestBase!=null){

                        iApiRequestBase.onResponseFailTemplate(response.code(),errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<RunLeg> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {

                    ex.printStackTrace();
                }

                if (iRun!=null) {
                    iRun.onRunLegFail(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                }

                if (iApiRequestBase!=null){

                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                }

            }
        });
    }
    /*************************************************************************
     *  login attendant request
     * ********************************************************************/
    public void setAttendantLogin(LoginRequest requestData) {

        // Attendant login reports through the same IPersonalLogin hooks as driver and assistant
        // login, preparing it before the template listener.
        if (iPersonalLogin!=null){
            iPersonalLogin.onPrepareRequest();
        }
        if (iApiRequestBase!=null){
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.attendant_login(requestData).enqueue(new Callback<LoginResponse>() {

            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                Log.w(TAG, "login_att_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    Log.w(TAG, "response_login_json: " + "\n" + new Gson().toJson(response.body()));

                    if (iPersonalLogin!=null) {
                        // The LoginResponse is logged as JSON above and handed to the shared login
                        // success hook.
                        iPersonalLogin.onRequestLoginSuccess(response.body());
                    }
                    if (iApiRequestBase!=null){
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {
                    String errorMessage = null;
                    Gson gson = new GsonBuilder().create();

                    // Declared outside the try but only read inside it.
                    ErrorResponse mError = null;
                    try {

                        String errorString = response.errorBody().string();
                        Log.w(TAG, errorString);
                        mError = gson.fromJson(errorString, ErrorResponse.class);

                        if (!mError.getNonFieldsErrors().isEmpty()) {
                            errorMessage = mError.getNonFieldsErrors().get(0);
                        }

                        // A driver error overrides a non-field one and fires onRequestFailDriver
                        // straight away, before the later checks.
                        if (!mError.getDriver().isEmpty()) {
                            errorMessage = mError.getDriver().get(0);

                            if (iPersonalLogin!=null) {
                                iPersonalLogin.onRequestFailDriver(response.code(),
                                        errorMessage);
                            }
                        }

                        // Example: assistant [Y] and attendant [Z] produce
                        // onRequestFailAssistant(code, Y), and the final responseFail(code, Z).
                        if (!mError.getAssistant().isEmpty()) {
                            errorMessage = mError.getAssistant().get(0);

                            if (iPersonalLogin!=null) {
                                iPersonalLogin.onRequestFailAssistant(response.code(),
                                        errorMessage);
                            }
                        }
                        // An attendant error goes to the login listener's responseFail once,
                        // after the try block.
                        if (!mError.getAttendant().isEmpty()) {
                            errorMessage = mError.getAttendant().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached with errorMessage null only when every list was empty or parsing
                    // threw.
                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }
                    if (iPersonalLogin!=null) {
                        iPersonalLogin.responseFail(response.code(),
                                errorMessage);
                    }
                    if (iApiRequestBase!=null){
                        iApiRequestBase.onResponseFailTemplate(response.code(),
                                errorMessage);
                    }

                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iPersonalLogin!=null) {
                    iPersonalLogin.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR,
                            context.getResources().getString(R.string.lost_internet));
                }

                if (iApiRequestBase!=null){
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,
                            context.getResources().getString(R.string.lost_internet));
                }

            }
        });
    }

    /**************************************************************************************************
     *  logout attendant
     * ************************************************************************************************/
    public void setAttendantLogout(String access, Logout logout) {

        // Logs the attendant out with access and a Logout body; only the template listener is
        // prepared.
        if (iApiRequestBase!=null){
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.attendant_logout(access, logout).enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
                Log.w(TAG, "logout_att_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    if (iLogoutPersonal!=null){
                        // Success has its own hook, onLogoutAttendantSuccess, apart from the
                        // driver and assistant logouts.
                        iLogoutPersonal.onLogoutAttendantSuccess(response.body());
                    }

                    if (iApiRequestBase!=null){

                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                }
                else {

                    String errorMessage = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errorString = response.errorBody().string();
                        Log.w(TAG,errorString);
                        ErrorResponse mError = gson.fromJson(errorString, ErrorResponse.class);
                        errorMessage = mError.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }

                    if (iLogoutPersonal!=null){
                        // Failures share responseLogoutFail with the driver and assistant logouts.
                        iLogoutPersonal.responseLogoutFail(response.code(),errorMessage);
                    }

                    if (iApiRequestBase!=null){

                        iApiRequestBase.onResponseFailTemplate(response.code(),errorMessage);
                    }
                }

            }

            @Override
            public void onFailure(Call<LogoutResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {

                    ex.printStackTrace();
                }

                if (iLogoutPersonal!=null){
                    iLogoutPersonal.responseLogoutFail(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                }

                if (iApiRequestBase!=null){

                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                }

            }
        });
    }

    /********************************************************************************************************
     *  login assistant
     * *****************************************************************************************************/
    public void setAssistantLogin(LoginRequest requestData) {

        // Assistant login differs from attendant login only in the service method it calls and its
        // status log label.
        if (iPersonalLogin!=null){
            iPersonalLogin.onPrepareRequest();
        }
        if (iApiRequestBase!=null){
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.assistant_login(requestData).enqueue(new Callback<LoginResponse>() {

            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                Log.w(TAG, "login_ass_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    Log.w(TAG, "response_login_json: " + "\n" + new Gson().toJson(response.body()));

                    if (iPersonalLogin!=null) {
                        // The LoginResponse goes to the same onRequestLoginSuccess used by the
                        // other two logins.
                        iPersonalLogin.onRequestLoginSuccess(response.body());
                    }
                    if (iApiRequestBase!=null){
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {
                    String errorMessage = null;
                    Gson gson = new GsonBuilder().create();

                    ErrorResponse mError = null;
                    try {

                        String errorString = response.errorBody().string();
                        Log.w(TAG, errorString);
                        mError = gson.fromJson(errorString, ErrorResponse.class);

                        // This is the same error precedence as the attendant login: non-field,
                        // driver, assistant, attendant, with the last non-empty list winning.
                        if (!mError.getNonFieldsErrors().isEmpty()) {
                            errorMessage = mError.getNonFieldsErrors().get(0);
                        }

                        if (!mError.getDriver().isEmpty()) {
                            errorMessage = mError.getDriver().get(0);

                            if (iPersonalLogin!=null) {
                                iPersonalLogin.onRequestFailDriver(response.code(),
                                        errorMessage);
                            }
                        }

                        if (!mError.getAssistant().isEmpty()) {
                            errorMessage = mError.getAssistant().get(0);

                            if (iPersonalLogin!=null) {
                                iPersonalLogin.onRequestFailAssistant(response.code(),
                                        errorMessage);
                            }
                        }
                        // An attendant entry, checked last, overrides every earlier message but
                        // fires no specific hook.
                        if (!mError.getAttendant().isEmpty()) {
                            errorMessage = mError.getAttendant().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }
                    if (iPersonalLogin!=null) {
                        iPersonalLogin.responseFail(response.code(),
                                errorMessage);
                    }
                    if (iApiRequestBase!=null){
                        iApiRequestBase.onResponseFailTemplate(response.code(),
                                errorMessage);
                    }

                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iPersonalLogin!=null) {
                    iPersonalLogin.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR,
                            context.getResources().getString(R.string.lost_internet));
                }

                if (iApiRequestBase!=null){
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,
                            context.getResources().getString(R.string.lost_internet));
                }

            }
        });
    }

    /**************************************************************************************************
     *  logout assistant
     * ************************************************************************************************/
    public void setAssistantLogout(String access, Logout data) {

        // Same flow as the attendant logout, with the assistant service method; only the template
        // listener is prepared.
        if (iApiRequestBase!=null){
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.assistant_logout(access, data).enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
                Log.w(TAG, "logout_ass_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    if (iLogoutPersonal!=null){
                        // Success ends in onLogoutAssistantSuccess with the parsed LogoutResponse.
                        iLogoutPersonal.onLogoutAssistantSuccess(response.body());
                    }

                    if (iApiRequestBase!=null){

                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                }
                else {

                    String errorMessage = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errorString = response.errorBody().string();
                        Log.w(TAG,errorString);
                        ErrorResponse mError = gson.fromJson(errorString, ErrorResponse.class);
                        errorMessage = mError.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }

                    if (iLogoutPersonal!=null){
                        iLogoutPersonal.responseLogoutFail(response.code(),errorMessage);
                    }

                    if (iApiRequestBase!=null){

                        iApiRequestBase.onResponseFailTemplate(response.code(),errorMessage);
                    }
                }

            }

            @Override
            public void onFailure(Call<LogoutResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {

                    ex.printStackTrace();
                }

                if (iLogoutPersonal!=null){
                    iLogoutPersonal.responseLogoutFail(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                }

                if (iApiRequestBase!=null){

                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                }

            }
        });
    }

    /********************************************************************************************************
     * send odometer request
     * *******************************************************************************************************/
    public void requestOdometer(String access, Odometer data) {

        // Sends an Odometer reading; only the template listener is prepared.
        if (iApiRequestBase!=null){
            iApiRequestBase.onPrepareRequestTemplate();
        }
        iApiRequest.setOdometer(access, data).enqueue(new Callback<Odometer>() {
            @Override
            public void onResponse(Call<Odometer> call, Response<Odometer> response) {
                Log.w(TAG, "odometer_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iOdometer!=null){
                        // The server's returned Odometer is passed to onSetOdometer, the only call
                        // IOdometer receives.
                        iOdometer.onSetOdometer(response.body());
                    }
                    if (iApiRequestBase!=null){

                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String errorMessage = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errorString = response.errorBody().string();
                        Log.w(TAG,errorString);
                        ErrorResponse mError = gson.fromJson(errorString, ErrorResponse.class);
                        errorMessage = mError.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }

                    // An HTTP error reaches only the template listener.
                    if (iApiRequestBase!=null){

                        iApiRequestBase.onResponseFailTemplate(response.code(),errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<Odometer> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {

                    ex.printStackTrace();
                }

                // Network failures likewise reach only the template listener.
                if (iApiRequestBase!=null){
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                }

            }
        });
    }

    /*************************************************************************************************
     * cancel order
     * ***********************************************************************************************/
    public void setRequestCancelOrder(String access, OrderRequest requestData, Map<String, String> params) {

        // params travels alongside the OrderRequest to super_cancelOrder. IOrderUpdateStatus is
        // prepared before the template listener.
        if (iOrderUpdateStatus!=null){
            iOrderUpdateStatus.onPrepareRequest();
        }
        if (iApiRequestBase!=null){
            iApiRequestBase.onPrepareRequestTemplate();
        }
        iApiRequest.super_cancelOrder(access,requestData,params).enqueue(new Callback<CancelOrderResponse>() {
            @Override
            public void onResponse(Call<CancelOrderResponse> call, Response<CancelOrderResponse> response) {
                Log.w(TAG,"cancel_order_status:" + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {

                    Log.w(TAG, "cancel_order_json: " + "\n" + new Gson().toJson(response.body()));

                    if (iOrderUpdateStatus!=null){
                        // Success returns a CancelOrderResponse through onCancelOrderSuccess, a
                        // hook separate from the status-update success.
                        iOrderUpdateStatus.onCancelOrderSuccess(response.body());

                    }
                    if (iApiRequestBase!=null){
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {

                    String errorMessage = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errorString = response.errorBody().string();
                        Log.w(TAG, errorString);
                        ErrorResponse mError = gson.fromJson(errorString, ErrorResponse.class);
                        // The order error is read first and the non-field error second, so a
                        // non-field entry wins when both exist.
                        if (!mError.getOrder().isEmpty()){
                            errorMessage = mError.getOrder().get(0);
                        }
                        if (!mError.getNonFieldsErrors().isEmpty()) {
                            errorMessage = mError.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }
                    if (iOrderUpdateStatus!=null){
                        // Cancel failures reuse responseUpdateOrderFail, shared with the
                        // status-update requests.
                        iOrderUpdateStatus.responseUpdateOrderFail(response.code(),errorMessage);
                    }
                    if (iApiRequestBase!=null){

                        iApiRequestBase.onResponseFailTemplate(response.code(),errorMessage);
                    }

                }
            }

            @Override
            public void onFailure(Call<CancelOrderResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (iOrderUpdateStatus!=null){
                    iOrderUpdateStatus.responseUpdateOrderFail(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase!=null){

                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR,context.getResources().getString(R.string.lost_internet));
                }

            }
        });

    }

    /**
     * Lists pre-assigned orders for the query map as an OrderResponse; IOrders is prepared before
     * the template listener.
     */
    public void setRequestGetPreAssignedOrders(String token, Map<String, String> queryParam) {

        if (iOrders != null) {
            iOrders.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getPreAssignedOrderList(token, queryParam).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                Log.w(TAG, "pre_assigned_orders_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    if (iOrders != null) {
                        // The OrderResponse goes to onResponsePreAssignedOrdersSuccess.
                        iOrders.onResponsePreAssignedOrdersSuccess(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iOrders != null) {
                        iOrders.responseFail(response.code(), message_error);
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iOrders != null) {
                    iOrders.responseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Loads reasons for the query map. IReason sees only the list on success, and errors reach
     * only the template listener.
     */
    public void setRequestGetReasons(String token, Map<String, String> queryParam) {

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getReasonList(token, queryParam).enqueue(new Callback<List<Reason>>() {
            @Override
            public void onResponse(Call<List<Reason>> call, Response<List<Reason>> response) {
                Log.w(TAG, "reason_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    if (iReason != null) {
                        // A 204 reply gives a null list here, passed on unchanged.
                        iReason.onGetReasons(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Reason>> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Loads items for the query map. IItem gets only the successful list; every other step goes to
     * the template listener.
     */
    public void setRequestGetItems(String token, Map<String, String> queryParam) {

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getItemList(token, queryParam).enqueue(new Callback<List<Item>>() {
            @Override
            public void onResponse(Call<List<Item>> call, Response<List<Item>> response) {
                Log.w(TAG, "item_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    if (iItem != null) {
                        // The list goes to onGetItems; a 204 reply gives null.
                        iItem.onGetItems(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Item>> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Posts an ItemRequest. The Void reply makes onAddItems take no argument.
     */
    public void setRequestAddItems(String token, ItemRequest request) {

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.addItems(token, request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.w(TAG, "add_items_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    if (iItem != null) {
                        iItem.onAddItems();
                    }

                    if (iApiRequestBase != null) {
                        // The Void body is null, so the template listener receives the string
                        // "null".
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Loads route items into onGetRouteItems, a separate hook from onGetItems, so the same IItem
     * can tell the two lists apart.
     */
    public void setRequestGetRouteItems(String token, Map<String, String> queryParam) {

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getRouteItems(token, queryParam).enqueue(new Callback<List<Item>>() {
            @Override
            public void onResponse(Call<List<Item>> call, Response<List<Item>> response) {
                Log.w(TAG, "route_items_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    if (iItem != null) {
                        iItem.onGetRouteItems(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Item>> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Sends a whole list of OfflineData in one call. No feature listener is involved, so callers
     * learn the result only through the template listener.
     */
    public void requestOfflineModeBatch(String token, List<OfflineData> dataList) {

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        // The full batch is logged as JSON before sending, so the log line grows with the list.
        Log.w(TAG, new Gson().toJson(dataList));
        iApiRequest.offline_mode_batch(token, dataList).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                Log.w(TAG, "offline_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    if (iApiRequestBase != null) {
                        // Success gives the template listener the string "null", since the Void
                        // body is null.
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Posts a CheckListRequest and receives a CheckListResponse. IMaintenance hears only success;
     * everything else reaches the template listener.
     */
    public void requestAddCheckList(String token, CheckListRequest request) {

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.addCheckList(token, request).enqueue(new Callback<CheckListResponse>() {
            @Override
            public void onResponse(Call<CheckListResponse> call, Response<CheckListResponse> response) {
                Log.w(TAG, "add_check_list_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    Log.w(TAG, "add_check_list_json: " + new Gson().toJson(response.body()));

                    if (iMaintenance != null) {
                        // The created checklist goes to onResponseAddCheckListSuccess after its
                        // JSON is logged.
                        iMaintenance.onResponseAddCheckListSuccess(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckListResponse> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Fetches the checklist for area_id; only the template listener is prepared.
     */
    public void requestGetCheckList(String token, int area_id) {
        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getCheckList(token, area_id).enqueue(new Callback<CheckListResponse>() {
            @Override
            public void onResponse(Call<CheckListResponse> call, Response<CheckListResponse> response) {
                Log.w(TAG, "answers_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    Log.w(TAG, "answers_json: \n" + new Gson().toJson(response.body()));

                    if (iMaintenance != null) {
                        // The CheckListResponse goes to onResponseGetCheckListSuccess, a different
                        // hook from add and update.
                        iMaintenance.onResponseGetCheckListSuccess(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckListResponse> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Updates the checklist content identified by check_list_content_id with the request body;
     * only the template listener is prepared.
     */
    public void requestUpdateCheckList(String token, int check_list_content_id, CheckListRequest request) {

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.updateCheckList(token, check_list_content_id, request).enqueue(new Callback<CheckListResponse>() {
            @Override
            public void onResponse(Call<CheckListResponse> call, Response<CheckListResponse> response) {
                Log.w(TAG, "answers_update_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    Log.w(TAG, "answers_update_json: \n" + new Gson().toJson(response.body()));

                    if (iMaintenance != null) {
                        // The updated CheckListResponse goes to onResponseUpdateCheckListSuccess.
                        iMaintenance.onResponseUpdateCheckListSuccess(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckListResponse> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /* Others */
    public Observable<LoginResponse> requestPersonal_pre_login(LoginRequest request) {
        // Returns an Observable that runs the request on the io scheduler and emits on the Android
        // main thread. No listener field is touched, so errors, including non-2xx replies, arrive
        // through the subscriber's onError.
        return iApiRequest.personal_pre_login(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same threading and error delivery as requestPersonal_pre_login, against the personal_login
     * service method.
     */
    public Observable<LoginResponse> requestPersonal_login(LoginRequest request) {
        return iApiRequest.personal_login(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the reply as a raw JsonElement, leaving its shape to the subscriber, with the same
     * threading as the login Observables.
     */
    public Observable<JsonElement> requestComplete_setup(String token) {
        return iApiRequest.complete_setup(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
