package isi.technology.navigator.API;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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
import isi.technology.navigator.Model.Error.ErrorResponse;
import isi.technology.navigator.Model.Message.ChatRoom;
import isi.technology.navigator.Model.Message.ChatRoomResponse;
import isi.technology.navigator.Model.Message.ClientThread;
import isi.technology.navigator.Model.Message.Message;
import isi.technology.navigator.Model.Message.MessageResponse;
import isi.technology.navigator.Model.Message.ThreadRequest;
import isi.technology.navigator.R;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps the shared Retrofit service from ApiRequestManager. Each request reports its result
 * through optional listeners set with the setOn...Listener methods. Every request notifies its
 * specific listener first and the IApiRequestBase template listener second. Both are checked for
 * null, so a request with no listeners still runs and its result is only logged.
 */
public class ApiRequest {
    private IApiRequest iApiRequest;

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
    private IApiRequestBase iApiRequestBase;
    private ITrainingVideo iTrainingVideo;
    private IPassword iPassword;
    private IMaintenance iMaintenance;
    private IMileage iMileage;
    private IRun iRun;
    private IOdometer iOdometer;
    private IReason iReason;
    private IItem iItem;
    private IOfflineAPI iOfflineAPI;

    /**
     * Held for the whole life of this object and used in failure callbacks to read the
     * lost_internet string. The object must not outlive the resources of the Context passed in.
     */
    private Context context;
    private String TAG = "ISI_API";


    /**
     * The Retrofit service is taken from the ApiRequestManager singleton once, at construction.
     * All instances of this class share that service, but each has its own listeners.
     */
    public ApiRequest(Context context) {
        this.context = context;
        iApiRequest = ApiRequestManager.getInstance().getiApiRequest();
    }

    public void setOnVehicleToHomeListener(IVehicleToHome iVehicleToHome){
        this.iVehicleToHome = iVehicleToHome;
    }

    public void setOnNextPointListener(INextPoint iNextPoint){
        this.iNextPoint = iNextPoint;
    }

    public void setOnOrdersListener(IOrders iOrders){
        this.iOrders = iOrders;
    }

    public void setOnDriverProfileListener(IDriverProfile iDriverProfile){
        this.iDriverProfile = iDriverProfile;
    }

    public void setOnVehicleListener(IVehicle iVehicle){
        this.iVehicle = iVehicle;
    }

    public void setOnSearchListener(ISearchRequest iSearchRequest){
        this.iSearchRequest = iSearchRequest;
    }

    public void setOnUpdateOrderStatusListener(IOrderUpdateStatus iOrderUpdateStatus){
        this.iOrderUpdateStatus = iOrderUpdateStatus;
    }

    public void setOnSignatureSendListener(ISignatureSend iSignatureSend){
        this.iSignatureSend = iSignatureSend;
    }

    public void setOnChatRoomsResponseListener(IChatRoom iChatRoom){
        this.iChatRoom = iChatRoom;
    }

    public void setOnMessageResponseListener(IMessage iMessage){
        this.iMessage = iMessage;
    }

    public void setOnBreakResponseListener(IBreaks iBreaks){
        this.iBreaks = iBreaks;
    }

    public void setOnNotesResponseListener(INotes iNotes){
        this.iNotes = iNotes;
    }

    public void setOnPersonalLoginListener(IPersonalLogin iPersonalLogin){
        this.iPersonalLogin = iPersonalLogin;
    }

    public void setOnPersonalLogoutListener(ILogoutPersonal iLogoutPersonal){
        this.iLogoutPersonal = iLogoutPersonal;
    }

    public void setOnWheelchairsListener(IWheelchairs iWheelchairs){
        this.iWheelchairs = iWheelchairs;
    }

    public void setOnToDepotListener(IToDepot iToDepot){
        this.iToDepot = iToDepot;
    }

    public void setOnRouteListener(IRoute iRoute){
        this.iRoute = iRoute;
    }

    public void setOnMultiLoadListener(IMultiLoad iMultiLoad){
        this.iMultiLoad = iMultiLoad;
    }

    public void setOnPaymentOrderListener(IPayment iPayment){
        this.iPayment = iPayment;
    }

    public void setOnMultiUpdateOrderStatusListener(IMultiUpdateOrderStatus iMultiUpdateOrderStatus){
        this.iMultiUpdateOrderStatus = iMultiUpdateOrderStatus;
    }

    public void setOnAppVersionListener(IApp iApp){
        this.iApp = iApp;
    }

    public void setOnSettingsListener(ISettings iSettings){
        this.iSettings = iSettings;
    }

    public void setOnAttentionMessageListener(IAttentionMessage iAttentionMessage){
        this.iAttentionMessage = iAttentionMessage;
    }

    /**
     * The template listener is told before every request starts (onPrepareRequestTemplate) and
     * after it ends, with JSON on success or a code and message on failure. It is a general hook
     * alongside the specific listener.
     */
    public void setOnApiRequestTemplateListener(IApiRequestBase iApiRequestBase){
        this.iApiRequestBase = iApiRequestBase;
    }

    public void setOnTrainingVideoListener(ITrainingVideo iTrainingVideo){
        this.iTrainingVideo = iTrainingVideo;
    }

    public void setOnChangePasswordListener(IPassword iPassword){
        this.iPassword = iPassword;
    }

    public void setOnMaintenanceListener(IMaintenance iMaintenance){
        this.iMaintenance = iMaintenance;
    }

    public void setOnMileageListener(IMileage iMileage){
        this.iMileage = iMileage;
    }

    public void setOnRunLegListener(IRun iRun){
        this.iRun = iRun;
    }

    public void setOnOdometerListener(IOdometer iOdometer){
        this.iOdometer = iOdometer;
    }

    public void setOnReasonListener(IReason iReason){
        this.iReason = iReason;
    }

    public void setOnItemListener(IItem iItem){
        this.iItem = iItem;
    }

    public void setOnOfflineAPIListener(IOfflineAPI iOfflineAPI){
        this.iOfflineAPI = iOfflineAPI;
    }

    /**
     * Requests the chat room list. The result goes to IChatRoom.onResponse, the same callback that
     * requestGeThread uses for a single ChatRoom. Implementations must handle both body types.
     */
    public void setRequestChatRooms(String token, Map<String, String> options){
        // Called before enqueue, so the template listener sees prepare before any result callback
        // for this request.
        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.getChatRoom(token, options).enqueue(new Callback<ChatRoomResponse>() {
            @Override
            public void onResponse(final Call<ChatRoomResponse> call, final Response<ChatRoomResponse> response) {
                Log.w(TAG ,"get_threads_status: " + response.code() + "\n" + response.message() + "\n");
                // Any non-2xx status lands in the else branch. A 2xx reply with an empty body
                // still counts as success, and a null body is passed on unchanged.
                if (response.isSuccessful()) {

                    Log.w(TAG ,"get_threads_json: " + "\n" + new Gson().toJson(response.body()));
                    // Listener fields are read when the response arrives, not when the request is
                    // sent. A setter called while the request is in flight changes who gets the
                    // result, and setting a field to null drops the result without error.
                    if (iChatRoom != null)
                        iChatRoom.onResponse(response.body());
                    // The response body is serialised a second time here rather than reused from
                    // the log line. The template listener gets JSON text, not the typed object.
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));


                }
                else {
                    String message = null;
                    try {

                        Gson gson = new GsonBuilder().create();
                        // The error body can only be read once. It is kept in json so it can be
                        // both logged and parsed.
                        String json = response.errorBody().string();
                        Log.w(TAG ,json);
                        ErrorResponse errorResponse =
                                gson.fromJson(json, ErrorResponse.class);

                        // The first non-field error becomes the message. If the list is empty,
                        // get(0) throws, the catch below swallows it, and message stays null so
                        // the status text is used.
                        message = errorResponse.getNonFieldsErrors().get(0);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Fallback for any failure above: a missing error body, JSON that does not
                    // parse into ErrorResponse, a null error list or an empty one. Listeners
                    // always get a non-null message from this point on, provided
                    // response.message() is not null.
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
                // The try block stops a failure while logging from skipping the onFail
                // notifications below.
                try {
                    // The failure cause goes to the log tag "Bad", not to TAG. Filters on TAG will
                    // not show transport failures from this request.
                    Log.w("Bad", t.getMessage());
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                if (iChatRoom != null)
                    iChatRoom.onFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Same flow as setRequestChatRooms, but the success body is a list of ClientThread and goes to
     * onClientResponse. Failures still go to IChatRoom.onFail.
     */
    public void setRequestClientChatRooms(String token, Map<String, String> options){
        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();
        iApiRequest.getClientChatRoom(token, options).enqueue(new Callback<List<ClientThread>>() {
            @Override
            public void onResponse(final Call<List<ClientThread>> call, final Response<List<ClientThread>> response) {
                // Status and reason are logged for every HTTP reply, successful or not, before any
                // branching.
                Log.w(TAG, "get_client_threads_status: " + response.code() + "\n" + response.message() + "\n");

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
                    Log.w("Bad", t.getMessage());
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                if (iChatRoom != null)
                    iChatRoom.onFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Fetches one thread described by threadRequest. Success reaches IChatRoom.onResponse with a
     * single ChatRoom.
     */
    public void requestGeThread(String token, ThreadRequest threadRequest){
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
                        // Unlike the other error paths, an empty non-field error list is checked
                        // here, so it leaves message null without throwing.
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
                    // This request logs transport failures under TAG with a "Bad: " prefix. Its
                    // siblings use the separate "Bad" tag.
                    Log.w(TAG, "Bad: " + t.getMessage());
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                if (iChatRoom != null)
                    iChatRoom.onFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Posts a message. The server echo of the created Message is passed to IMessage.onResponse.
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
                    // This local shadows the Message parameter of the outer method inside this
                    // callback. Here it holds only the error text.
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG,json);
                        ErrorResponse errorResponse =
                                gson.fromJson(json, ErrorResponse.class);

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
            public void onFailure(Call<Message> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                if (iMessage != null)
                    iMessage.onFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Fetches messages using the query options. Success goes to IMessage.onResponse with a
     * MessageResponse, so IMessage implementations receive both this type and Message from
     * setRequestSendMessage.
     */
    public void setRequestGetMessages(String token, Map<String, String> options){
        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();
        iApiRequest.getMessages(token, options).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(final Call<MessageResponse> call, final Response<MessageResponse> response) {
                Log.w(TAG, "get_message_status: " + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {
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
                    iMessage.onFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

}
