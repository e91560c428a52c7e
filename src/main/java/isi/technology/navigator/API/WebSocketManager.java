/*
 * Keeps one WebSocket connection from the app to the server's driver endpoint, runs its handshake
 * and reconnection, and routes incoming text messages to the rest of the app. openWebSocket builds
 * the socket and starts a five-second check loop on a Handler. Once connected, the listener sends
 * an init or pre_init payload, acknowledges hashed messages, handles the handshake replies itself
 * and hands each message to onWebSocketMessage. That dispatcher re-parses the raw JSON into a
 * type-specific model, updates OrdersSingleton, SharedPreferencesManager or AuthorizationLogic
 * where needed, and posts results on the default EventBus. The socket lives in a static field
 * shared with the static methods, while the check loop belongs to each manager instance.
 */
package isi.technology.navigator.API;

import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.DataLogic.AuthorizationLogic;
import isi.technology.navigator.DataLogic.NextPointManager;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Attention.AttentionData;
import isi.technology.navigator.Model.Break.BreakWebSocketResponse;
import isi.technology.navigator.Model.Login.LoginWebSocketResponse;
import isi.technology.navigator.Model.Logout.LogoutWebSocket;
import isi.technology.navigator.Model.Maintenance.MaintenanceData;
import isi.technology.navigator.Model.Message.ChatRoomWebSocket;
import isi.technology.navigator.Model.Message.Message;
import isi.technology.navigator.Model.Message.MessageWebSocketResponse;
import isi.technology.navigator.Model.Message.TypingOrStopTypingResponse;
import isi.technology.navigator.Model.MultiLoad.MultiLoadWebSocketData;
import isi.technology.navigator.Model.Order.AvailableOrderData;
import isi.technology.navigator.Model.Order.ClientAuthorizationData;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderWebSocket;
import isi.technology.navigator.Model.Order.RunLegWebSocket;
import isi.technology.navigator.Model.Payment.PaymentWebSocketData;
import isi.technology.navigator.Model.WebSocket.WebSocketInitData;
import isi.technology.navigator.Model.WebSocket.WebSocketRead;
import isi.technology.navigator.Model.WebSocket.WebSocketRemoteLogout;
import isi.technology.navigator.Model.WebSocket.WebSocketResponseData;
import isi.technology.navigator.OfflineMode.OfflineModeLogic;
import isi.technology.navigator.Service.MainAppService;
import isi.technology.navigator.Singleton.InternetConnectionSingleton;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.greenrobot.eventbus.EventBus;

public class WebSocketManager {

    public static final String TAG = "ISI_WebSocket";
    public static final String TAG_WEBSOCKET = "ISI_WebSocket_Connect";
    private static final String TAG_TYPE = "ISI_WebSocket_Type";

    /**
     * Path appended to the company's WebSocket link from SharedPreferencesManager to form the full
     * URL in openWebSocket.
     */
    private static final String SERVER_REAL = "/ws/driver";

    /**
     * Holds the current socket, or null once closeWebSocket has run. Because it is static,
     * openWebSocket, reconnect and the static senders all read and replace the same reference.
     * reconnect swaps in a new instance, so a reference kept from before a reconnect points at the
     * replaced, non-open socket.
     */
    private static WebSocket sWebSocket;

    /**
     * Hands out the socket only while it is open. A socket that is still connecting, closing or
     * closed yields null, so callers such as the hash acknowledgement and
     * sendWebSocketPreInitOrInit skip sending instead of writing to it.
     */
    public static WebSocket getWebSocket() {
        return sWebSocket != null && sWebSocket.isOpen() ? sWebSocket : null;
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * constructs this manager. The check runnable therefore runs on that thread, and the manager
     * must be created on a thread that has a Looper.
     */
    private Handler socketConnectionHandler = new Handler();
    /**
     * Runs every five seconds once started. It opens a socket when none exists and recreates a
     * socket that exists but is neither open nor still connecting, then schedules itself again.
     * Only closeWebSocket() stops the loop.
     */
    private Runnable checkConnectionRunnable = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "checkConnection");
            // A null socket here means setup in openWebSocket failed before a socket was created,
            // so a fresh socket is built from the stored URL; openWebSocket also re-posts this
            // loop itself.
            if (sWebSocket == null) {
                openWebSocket();
            }
            // Skipping the CONNECTING state keeps a handshake that is still under way from being
            // recreated. Any other non-open state, such as a client-side drop that onDisconnected
            // does not reconnect, is recovered here within one five-second tick.
            if (sWebSocket != null && !sWebSocket.isOpen() && sWebSocket.getState() != WebSocketState.CONNECTING) {
                reconnect();
            }
            startCheckConnection();
        }
    };

    public void openWebSocket() {
        // closeWebSocket also removes the pending check, which is posted again at the end of this
        // method, so opening over an existing socket restarts the five-second delay from now.
        if (sWebSocket != null) {
            closeWebSocket();
        }
        try {
            WebSocketFactory socketFactory = new WebSocketFactory();
            // The TLS context comes from NativeSSLContext.getInstance. A NoSuchAlgorithmException
            // from it is caught below and leaves sWebSocket null, since closeWebSocket has already
            // cleared any earlier socket.
            SSLContext context = NativeSSLContext.getInstance("TLS");
            socketFactory.setSSLContext(context);

            // The URL is read again on every open, so a company link changed in
            // SharedPreferencesManager takes effect at the next openWebSocket. reconnect instead
            // reuses the URL of the socket it recreates.
            String fullUrl = SharedPreferencesManager.getInstance().getCompany().getWSLink() + SERVER_REAL;
            sWebSocket = socketFactory.createSocket(fullUrl);
            // One listener carries all callbacks. reconnect relies on recreate copying this
            // listener to the new socket, so nothing is registered again there.
            sWebSocket.addListener(new WebSocketAdapter() {
                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                    super.onConnected(websocket, headers);
                    // Each successful connection marks the shared connection state online and
                    // turns offline mode off before the state object is posted, so subscribers
                    // receive it already updated.
                    InternetConnectionSingleton.getInstance().getInternetConnection().setInternet(true);
                    OfflineModeLogic.getInstance().setOfflineMode(false);
                    Log.w(WebSocketManager.TAG, "Offline Mode turn off!");
                    EventBus.getDefault().post(InternetConnectionSingleton.getInstance().getInternetConnection());
                    // Because the handshake is sent from onConnected, it goes out on every
                    // connection, including each one made by reconnect, so the server identifies
                    // the device again each time.
                    sendWebSocketPreInitOrInit();
                }

                @Override
                public void onTextMessage(final WebSocket websocket, String text) {
                    Log.w(WebSocketManager.TAG, "Message --> " + text);
                    InternetConnectionSingleton.getInstance().getInternetConnection().setInternet(true);
                    OfflineModeLogic.getInstance().setOfflineMode(false);
                    Gson gson = new Gson();
                    // The whole frame is parsed once into the generic response to read its type,
                    // data hash, vehicle name and bundled messages. Type-specific models are
                    // parsed later from the same text in onWebSocketMessage.
                    final WebSocketResponseData response = gson.fromJson(text, WebSocketResponseData.class);
                    Log.w(TAG_TYPE, response.getType());
                    // acknowledge every message that carries a hash
                    if(response.getData() != null) {
                        // The acknowledgement goes through getWebSocket rather than the callback's
                        // websocket argument, so it is dropped when the current socket is not
                        // open. It is sent before the message is handled, so it does not wait for
                        // the handlers below.
                        if(response.getData().getHash() != null){
                            WebSocket openSocket = getWebSocket();
                            if(openSocket != null) {
                                WebSocketRead webSocketRead = new WebSocketRead();
                                webSocketRead.setType("read_hash");
                                webSocketRead.setHash(response.getData().getHash());
                                openSocket.sendText(gson.toJson(webSocketRead));
                                Log.w(WebSocketManager.TAG, "send_hash");
                            }
                        }
                    }

                    // This is the reply to pre_init. A missing vehicle name is stored as an empty
                    // string, so an earlier vehicle name does not stay in preferences.
                    if(response.getType().equals("pinit_success")) {
                        if(response.getVehicle_name() != null){
                            SharedPreferencesManager.getInstance().setVehicleName(response.getVehicle_name());
                        } else {
                            SharedPreferencesManager.getInstance().setVehicleName("");
                        }
                        EventBus.getDefault().post("websocket_connect_success");
                    }

                    // A rejected pre_init closes the socket, which also stops the check loop, so
                    // no reconnect is tried until openWebSocket is called again. The close string
                    // is posted before the response itself.
                    if(response.getType().equals("pinit_error")) {
                        closeWebSocket();
                        EventBus.getDefault().post("websocket_connect_close");
                        EventBus.getDefault().post(response);
                    }

                    if (response.getType().equals("init_success")){
                    }
                    // A rejected init wipes all stored preferences before LogoutWebSocket is
                    // posted, so subscribers of the logout see the cleared state.
                    if (response.getType().equals("init_error")){
                        SharedPreferencesManager.getInstance().clear();
                        EventBus.getDefault().post(new LogoutWebSocket());
                    }
                    // an "info" message bundles further messages; each one is handled on its own
                    if (response.getType().equals("info")){
                        // An empty bundle skips the stream; either way, the outer message still
                        // reaches onWebSocketMessage below.
                        if (!response.getMessages().isEmpty()) {
                            // Bundled items are handled in order on one computation worker while
                            // this callback goes on to the outer dispatch, so the inner handlers
                            // may run after or alongside it. The timeout fires when no item
                            // arrives within one second of subscribing or of the previous item,
                            // and the stream then ends in onError, which only prints the trace.
                            Observable.fromIterable(response.getMessages())
                                    .observeOn(Schedulers.computation())
                                    .timeout(1, TimeUnit.SECONDS, Schedulers.computation())
                                    .subscribe(new Observer<JsonElement>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onNext(JsonElement jsonObject) {
                                            Gson gson = new Gson();
                                            WebSocketResponseData newResponse = gson.fromJson(jsonObject, WebSocketResponseData.class);
                                            Log.w(WebSocketManager.TAG, "WSMessage: " + newResponse.getType() + " " + (newResponse.getData() != null ? newResponse.getData().getHash() : null));
                                            // Each bundled item is dispatched exactly like a
                                            // top-level message, with its own JSON as the raw
                                            // text. No read_hash acknowledgement is sent for it
                                            // here.
                                            onWebSocketMessage(jsonObject.toString(), gson, newResponse);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onComplete() {
                                            Log.w(WebSocketManager.TAG, "WSMessage: " + "Complete");
                                        }
                                    });
                        }
                    }
                    // The outer message is always dispatched, including handshake and info types.
                    // None of those type strings has a branch in onWebSocketMessage, so for them
                    // this call does nothing.
                    onWebSocketMessage( text, gson, response);
                    Log.w(TAG, "Message Response --> " + "WebSocket Success");
                }

                @Override
                public void onError(WebSocket websocket, WebSocketException cause) {
                    Log.w(WebSocketManager.TAG, "onError\n" + cause.getMessage());
                }

                @Override
                public void onDisconnected(final WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
                    Log.w(WebSocketManager.TAG, "onDisconnected");
                    // Only a close started by the server triggers an immediate reconnect. A
                    // disconnect from closeWebSocket reports false here, and since that call also
                    // stops the check loop and clears sWebSocket, the socket stays down.
                    if (closedByServer) {
                        reconnect();
                    }
                }

                @Override
                public void onUnexpectedError(final WebSocket websocket, WebSocketException cause) {
                    Log.w(WebSocketManager.TAG, "onUnexpectedError\n" + cause.getMessage());
                    // An unexpected error reconnects at once rather than waiting for the next
                    // check tick.
                    reconnect();
                }

                /**
                 * @param websocket WebSocket.
                 * @param frame     Pong frame.
                 * @throws Exception if something had gone wrong during the application code.
                 */
                @Override
                public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
                    super.onPongFrame(websocket, frame);
                }

                @Override
                public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
                    super.onConnectError(websocket, exception);
                    Log.w(WebSocketManager.TAG, "onConnectError\n" + exception.getMessage());
                    // A failed connect only marks the connection offline and posts it; offline
                    // mode is left as it was. No retry starts here, so the next attempt comes from
                    // the check loop, whose tick finds the socket neither open nor connecting.
                    InternetConnectionSingleton.getInstance().getInternetConnection().setInternet(false);
                    EventBus.getDefault().post(InternetConnectionSingleton.getInstance().getInternetConnection());
                }
            });
            // Connecting in the background returns at once, so sWebSocket is set but usually not
            // open yet when this method returns. getWebSocket returns null until the handshake
            // completes.
            sWebSocket.connectAsynchronously();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The loop starts even when setup threw before a socket was created, so a failed open is
        // retried every five seconds while sWebSocket stays null.
        startCheckConnection();
    }

    /**
     * Stops the connection and the check loop together and leaves sWebSocket null, so getWebSocket
     * returns null and the static senders do nothing until openWebSocket runs again.
     */
    public void closeWebSocket() {
        if (sWebSocket != null) {
            Log.w(TAG, "closeWebSocket");
            sWebSocket.disconnect();
            sWebSocket = null;
        }
        stopCheckConnection();
    }

    /**
     * Expects sWebSocket to be non-null; the check loop tests this before calling. recreate builds
     * a new, unconnected socket with the old one's URL, settings and listeners, and the result of
     * connectAsynchronously, which is that new socket, replaces the field so that later checks and
     * getWebSocket see it.
     */
    private void reconnect() {
        Log.w(TAG, "Reconnect");
        try {
            sWebSocket = sWebSocket.recreate().connectAsynchronously();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startCheckConnection() {
        // Delay of 5 * 1000 = 5000 ms. A pending check is replaced, so only one loop runs.
        socketConnectionHandler.removeCallbacks(checkConnectionRunnable);
        socketConnectionHandler.postDelayed(checkConnectionRunnable, 5 * 1000);
    }

    private void stopCheckConnection() {
        socketConnectionHandler.removeCallbacks(checkConnectionRunnable);
    }

    /**
     * Dispatches one message by its type string through a chain of independent ifs. Every type
     * string below is distinct, so at most one branch runs, and an unknown type does nothing.
     * Branches that need more than the generic fields re-parse the raw text into their own model.
     * Results reach the rest of the app only through EventBus posts made from the calling thread,
     * which is the socket callback's thread or a computation worker.
     */
    private static void onWebSocketMessage(String text, Gson gson, WebSocketResponseData response) {

        if (response.getType().equals("pre_login_success")){
            EventBus.getDefault().post("ready_to_login");
        }

        // update_next_point posts the same events as force_update_next_point and update_to_depot,
        // plus a final outside_waiting_place. All three reset the next-point stop flag between
        // update_event and update_processes, so the flag is already cleared when update_processes
        // is posted.
        if (response.getType().equals("update_next_point")) {
            EventBus.getDefault().post("update_event");
            NextPointManager.setIsNextPointStop(false);
            EventBus.getDefault().post("update_processes");
            EventBus.getDefault().post("outside_waiting_place");
        }
        if (response.getType().equals("force_update_next_point")) {
            EventBus.getDefault().post("update_event");
            NextPointManager.setIsNextPointStop(false);
            EventBus.getDefault().post("update_processes");
        }

        if (response.getType().equals("update_to_depot")) {
            EventBus.getDefault().post("update_event");
            NextPointManager.setIsNextPointStop(false);
            EventBus.getDefault().post("update_processes");
        }

        // auto_decline removes the order with the data's id from the store before the data and
        // update_processes are posted, so a refresh triggered by those events no longer finds it.
        if (response.getType().equals("auto_decline")) {
            OrdersSingleton.getInstance().removeOrderById(response.getData().getId());
            EventBus.getDefault().post(response.getData());
            EventBus.getDefault().post("update_processes");
        }

        if (response.getType().equals("new_order")) {
            OrderWebSocket orderWebSocket = gson.fromJson(text, OrderWebSocket.class);
            // Only orders that are assigning or offered, and not marked no_show, are stored and
            // announced; any other order is dropped without a post. Example: an ASSIGNING order
            // with no_show false is stored, while the same order with no_show true is ignored.
            if ((orderWebSocket.getOrder().getStatus() == ISIConstants.OrderStatus.ASSIGNING
                    || orderWebSocket.getOrder().getStatus() == ISIConstants.OrderStatus.OFFERED)
                    && !orderWebSocket.getOrder().isNo_show()) {

                orderWebSocket.getOrder().setWebSocketMessage(response.getType());
                // removeOrder runs before addOrder, so the incoming copy replaces whatever stored
                // entry removeOrder matches instead of sitting beside it.
                OrdersSingleton.getInstance().removeOrder(orderWebSocket.getOrder());
                OrdersSingleton.getInstance().addOrder(orderWebSocket.getOrder());
                // The plain type string is posted before the order, so String subscribers hear of
                // a new offer first.
                EventBus.getDefault().post(response.getType());
                EventBus.getDefault().post(orderWebSocket.getOrder());
            }
        }

        if (response.getType().equals("new_thread")) {
            ChatRoomWebSocket chatRoomWebSocket = gson.fromJson(text, ChatRoomWebSocket.class);
            EventBus.getDefault().post(chatRoomWebSocket.getChatRoom());
        }

        if (response.getType().equals("del_thread")) {
            ChatRoomWebSocket chatRoomWebSocket = gson.fromJson(text, ChatRoomWebSocket.class);
            EventBus.getDefault().post(chatRoomWebSocket.getChatRoom());
        }

        if (response.getType().equals("typing")){
            TypingOrStopTypingResponse typingOrStopTypingResponse = gson.fromJson(text, TypingOrStopTypingResponse.class);
            EventBus.getDefault().post(typingOrStopTypingResponse);
        }

        if (response.getType().equals("end_typing")){
            TypingOrStopTypingResponse typingOrStopTypingResponse = gson.fromJson(text, TypingOrStopTypingResponse.class);
            EventBus.getDefault().post(typingOrStopTypingResponse);
        }

        if (response.getType().equals("simple_message")){
            MessageWebSocketResponse webSocketResponse = gson.fromJson(text, MessageWebSocketResponse.class);
            // When a subscriber for Message exists, only the inner message is posted. Otherwise
            // the whole response is posted, so a subscriber of MessageWebSocketResponse can act on
            // it instead; client_simple_message below routes the same way.
            if (EventBus.getDefault().hasSubscriberForEvent(Message.class)){
                Log.w(WebSocketManager.TAG, "SIMPLE_MESSAGE: Activity create...");
                EventBus.getDefault().post(webSocketResponse.getMessage());
            } else {
                Log.w(WebSocketManager.TAG, "SIMPLE_MESSAGE: Activity don't create...");
                EventBus.getDefault().post(webSocketResponse);
            }
        }

        if (response.getType().equals("client_simple_message")){
            MessageWebSocketResponse webSocketResponse = gson.fromJson(text, MessageWebSocketResponse.class);
            if (EventBus.getDefault().hasSubscriberForEvent(Message.class)){
                Log.w(WebSocketManager.TAG, "CLIENT_SIMPLE_MESSAGE: Activity create...");
                EventBus.getDefault().post(webSocketResponse.getMessage());
            } else {
                Log.w(WebSocketManager.TAG, "CLIENT_SIMPLE_MESSAGE: Activity don't create...");
                EventBus.getDefault().post(webSocketResponse);
            }
        }

        if (response.getType().equals("client_typing")){
            TypingOrStopTypingResponse typingOrStopTypingResponse = gson.fromJson(text, TypingOrStopTypingResponse.class);
            EventBus.getDefault().post(typingOrStopTypingResponse);
        }

        if (response.getType().equals("client_end_typing")){
            TypingOrStopTypingResponse typingOrStopTypingResponse = gson.fromJson(text, TypingOrStopTypingResponse.class);
            EventBus.getDefault().post(typingOrStopTypingResponse);
        }

        // online and offline both post the message's sender, so subscribers cannot tell them apart
        // by event type alone.
        if (response.getType().equals("online")){
            MessageWebSocketResponse webSocketResponse = gson.fromJson(text, MessageWebSocketResponse.class);
            EventBus.getDefault().post(webSocketResponse.getMessage().getSender());
        }

        if (response.getType().equals("offline")){
            MessageWebSocketResponse webSocketResponse = gson.fromJson(text, MessageWebSocketResponse.class);
            EventBus.getDefault().post(webSocketResponse.getMessage().getSender());
        }

        if (response.getType().equals("keep_waiting")){
            EventBus.getDefault().post(response);
        }

        if (response.getType().equals("no_show_approve")){
            EventBus.getDefault().post(response);
        }

        if (response.getType().equals("file_loaded")){
            EventBus.getDefault().post("file_loaded");
        }

        // Observable.just with no scheduler runs the map and the consumer synchronously on the
        // calling thread, so preferences are updated before this method moves on.
        if (response.getType().equals("notification_info")){
            final WebSocketRemoteLogout remoteLogout = gson.fromJson(text, WebSocketRemoteLogout.class);
            Observable.just(remoteLogout)
                    .map(new Function<WebSocketRemoteLogout, Boolean>() {
                        @Override
                        public Boolean apply(WebSocketRemoteLogout webSocketRemoteLogout) throws Exception {
                            // A delay or force kind clears its matching flag and yields the
                            // accepted value, and any other kind yields false. Example: kind force
                            // with accepted false clears the force flag, the consumer then clears
                            // all preferences, and the notice is posted.
                            if(webSocketRemoteLogout.getRemoteLogout().getKind().equals("delay")) {
                                SharedPreferencesManager.getInstance().setIsDelay(false);
                                return webSocketRemoteLogout.getRemoteLogout().isAccepted();
                            }
                            if(webSocketRemoteLogout.getRemoteLogout().getKind().equals("force")) {
                                SharedPreferencesManager.getInstance().setIsForce(false);
                                return webSocketRemoteLogout.getRemoteLogout().isAccepted();
                            }
                            return false;
                        }
                    })
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if(!aBoolean){
                                SharedPreferencesManager.getInstance().clear();
                            }
                            // The notice is posted whether it was accepted or not; only a
                            // rejection also wipes preferences first.
                            EventBus.getDefault().post(remoteLogout);
                        }
                    });
        }

        if (response.getType().equals("cancel_order")) {
            OrderWebSocket orderWebSocket = gson.fromJson(text, OrderWebSocket.class);
            orderWebSocket.getOrder().setWebSocketMessage(response.getType());
            // When the order is in the store, its status becomes CANCEL and its status value is
            // copied from the incoming order. The incoming order is posted below even when no
            // stored copy exists.
            if(OrdersSingleton.getInstance().findOrder(orderWebSocket.getOrder()) != null){
                OrdersSingleton.getInstance().findOrder(orderWebSocket.getOrder()).setStatus(ISIConstants.OrderStatus.CANCEL);
                OrdersSingleton.getInstance().findOrder(orderWebSocket.getOrder()).setStatus_value(orderWebSocket.getOrder().getStatus_value());
            }
            EventBus.getDefault().post(orderWebSocket.getOrder());
        }

        if (response.getType().equals("unassign_order")) {
            OrderWebSocket orderWebSocket = gson.fromJson(text, OrderWebSocket.class);
            orderWebSocket.getOrder().setWebSocketMessage(response.getType());
            EventBus.getDefault().post(orderWebSocket.getOrder());
        }

        if (response.getType().equals("set_driver")) {
            // The login data is saved through AuthorizationLogic, and the force and delay flags
            // are reset, before anything is posted.
            LoginWebSocketResponse loginWebSocketResponse = gson.fromJson(text, LoginWebSocketResponse.class);
            AuthorizationLogic.saveData(loginWebSocketResponse.getData());
            SharedPreferencesManager.getInstance().setIsForce(false);
            SharedPreferencesManager.getInstance().setIsDelay(false);
            // Unconfirmed routes are stored as JSON only when the list is non-empty, so an empty
            // list leaves any value saved earlier unchanged.
            if (!loginWebSocketResponse.getData().getDriver().getUnconfirmed_routes().isEmpty()) {
                SharedPreferencesManager.getInstance().setUnconfirmedRoutes(new Gson().toJson(loginWebSocketResponse.getData().getDriver().getUnconfirmed_routes()));
            }
            // With a LoginWebSocketResponse subscriber present, the full response is posted;
            // otherwise only its data is posted, for subscribers of that type.
            if (EventBus.getDefault().hasSubscriberForEvent(LoginWebSocketResponse.class)) {
                Log.w(WebSocketManager.TAG, "Activity create...");
                EventBus.getDefault().post(loginWebSocketResponse);
            } else {
                Log.w(WebSocketManager.TAG, "Activity don't create...");
                EventBus.getDefault().post(loginWebSocketResponse.getData());
            }
        }

        if (response.getType().equals("unset_driver")){
            LogoutWebSocket logoutWebSocket = gson.fromJson(text, LogoutWebSocket.class);

            // The device IMEI is set to null after the clear; maintenance_status below resets
            // preferences the same way.
            SharedPreferencesManager.getInstance().clear();
            SharedPreferencesManager.getInstance().setDvImei(null);

            EventBus.getDefault().post(logoutWebSocket);
        }

        if (response.getType().equals("manual_order_update")) {

            OrderWebSocket orderWebSocket = gson.fromJson(text, OrderWebSocket.class);
            orderWebSocket.getOrder().setWebSocketMessage(response.getType());
            // An order in route that is flagged no_show is marked to show the pick-up dialog
            // before it is stored.
            if(orderWebSocket.getOrder().getStatus() == ISIConstants.OrderStatus.IN_ROUTE
                    && orderWebSocket.getOrder().isNo_show()) {
                orderWebSocket.getOrder().setDialogShowPickUp(true);
            }
            // Updates apply only to orders already in the store; an unknown order is neither added
            // nor posted.
            if (OrdersSingleton.getInstance().findOrder(orderWebSocket.getOrder()) != null) {
                OrdersSingleton.getInstance().removeOrder(orderWebSocket.getOrder());
                OrdersSingleton.getInstance().addOrder(orderWebSocket.getOrder());

                EventBus.getDefault().post(orderWebSocket.getOrder());
            }
        }

        if (response.getType().equals("to_depot")) {
            NextPointManager.setIsNextPointStop(false);
        }

        if (response.getType().equals("multiload")) {
            final MultiLoadWebSocketData multiLoadWebSocketData = gson.fromJson(text, MultiLoadWebSocketData.class);
            multiLoadWebSocketData.getData().setWebSocketMessage(response.getType());
            // Each order is added on a computation worker. The type string and the multiload data
            // are posted only from onComplete, after the last add, and are still posted when the
            // order list is empty. An error ends the stream with a printed trace and no posts.
            Observable.fromIterable(multiLoadWebSocketData.getData().getOrders())
                    .observeOn(Schedulers.computation())
                    .subscribe(new Observer<Order>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Order order) {
                            OrdersSingleton.getInstance().addOrder(order);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                            EventBus.getDefault().post(response.getType());
                            EventBus.getDefault().post(multiLoadWebSocketData.getData());
                        }
                    });
        }

        if (response.getType().equals("manual_multiload_update")){
            final MultiLoadWebSocketData multiLoadWebSocketData = gson.fromJson(text, MultiLoadWebSocketData.class);
            multiLoadWebSocketData.getData().setWebSocketMessage(response.getType());
            EventBus.getDefault().post(multiLoadWebSocketData.getData());
        }

        if (response.getType().equals("depot_prepare_logout")) {
            EventBus.getDefault().post(response);
        }

        if (response.getType().equals("orders_paid")) {

            PaymentWebSocketData paymentWebSocketData = gson.fromJson(text, PaymentWebSocketData.class);

            Observable.fromIterable(paymentWebSocketData.getData().getOrders())
                    .observeOn(Schedulers.computation())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Integer integer) {
                            // The payload carries order ids. Each id found in the store is marked
                            // paid and tagged with the type before the stored order is posted, and
                            // ids not in the store are skipped. Nothing is posted when the stream
                            // completes.
                            if (OrdersSingleton.getInstance().findOrderById(integer) != null) {
                                OrdersSingleton.getInstance().findOrderById(integer).setIs_payed(true);
                                OrdersSingleton.getInstance().findOrderById(integer).setWebSocketMessage(response.getType());
                                EventBus.getDefault().post(OrdersSingleton.getInstance().findOrderById(integer));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }

        if (response.getType().equals("update_app")) {
            // The need-to-update flag is set in preferences before posting, so it persists even if
            // no subscriber handles the event.
            SharedPreferencesManager.getInstance().setNeedToUpdate(true);
            EventBus.getDefault().post(response);
        }

        if (response.getType().equals("unset_driver_ready")) {
            EventBus.getDefault().post(response);
        }

        if (response.getType().equals("attention_message")){
            AttentionData attentionData = gson.fromJson(text, AttentionData.class);
            EventBus.getDefault().post(attentionData.getData());
        }

        if (response.getType().equals("last_trip_auth")){
            ClientAuthorizationData clientAuthorizationData = gson.fromJson(text, ClientAuthorizationData.class);
            EventBus.getDefault().post(clientAuthorizationData.getData());
        }

        if (response.getType().equals("maintenance_status")){
            SharedPreferencesManager.getInstance().clear();
            SharedPreferencesManager.getInstance().setDvImei(null);
            EventBus.getDefault().post(response);
        }

        if (response.getType().equals("maintenance_message")){
            MaintenanceData maintenanceData = gson.fromJson(text, MaintenanceData.class);
            EventBus.getDefault().post(maintenanceData.getData());
        }

        if (response.getType().equals("available_orders")) {
            AvailableOrderData availableOrderData = gson.fromJson(text, AvailableOrderData.class);
            EventBus.getDefault().post(availableOrderData.getData());
        }

        // Every order of the run leg is added, and the run leg is posted once all are added.
        // unassign_run_leg below does the same with removeOrder, while update_run_leg only posts
        // without touching the store.
        if (response.getType().equals("new_run_leg")) {
            final RunLegWebSocket runLegWebSocket = gson.fromJson(text, RunLegWebSocket.class);
            Observable.fromIterable(runLegWebSocket.getData().getOrders())
                    .observeOn(Schedulers.computation())
                    .subscribe(new Observer<Order>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Order order) {
                            OrdersSingleton.getInstance().addOrder(order);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                            EventBus.getDefault().post(runLegWebSocket);
                        }
                    });
        }

        if (response.getType().equals("unassign_run_leg")) {
            final RunLegWebSocket runLegWebSocket = gson.fromJson(text, RunLegWebSocket.class);
            Observable.fromIterable(runLegWebSocket.getData().getOrders())
                    .observeOn(Schedulers.computation())
                    .subscribe(new Observer<Order>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Order order) {
                            OrdersSingleton.getInstance().removeOrder(order);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                            EventBus.getDefault().post(runLegWebSocket);
                        }
                    });
        }

        if (response.getType().equals("update_run_leg")) {
            RunLegWebSocket runLegWebSocket = gson.fromJson(text, RunLegWebSocket.class);
            EventBus.getDefault().post(runLegWebSocket);
        }

        if (response.getType().equals("logout_assistant")) {
            AuthorizationLogic.removeAssistantData();
            EventBus.getDefault().post(response);
        }

        if (response.getType().equals("login_attendant")) {
            LoginWebSocketResponse loginWebSocketResponse = gson.fromJson(text, LoginWebSocketResponse.class);
            // Only the attendant part of the login data is saved and posted. logout_attendant and
            // logout_assistant remove stored data before posting the generic response.
            AuthorizationLogic.saveAttendantData(loginWebSocketResponse.getData().getAttendant());
            EventBus.getDefault().post(loginWebSocketResponse.getData().getAttendant());
        }

        if (response.getType().equals("logout_attendant")) {
            AuthorizationLogic.removeAttendantData();
            EventBus.getDefault().post(response);
        }

        if (response.getType().equals("at_break")) {
            BreakWebSocketResponse breakWebSocketResponse = gson.fromJson(text, BreakWebSocketResponse.class);
            EventBus.getDefault().post(breakWebSocketResponse);
        }

        if (response.getType().equals("out_break")) {
            BreakWebSocketResponse breakWebSocketResponse = gson.fromJson(text, BreakWebSocketResponse.class);
            EventBus.getDefault().post(breakWebSocketResponse);
        }

        if (response.getType().equals("next_route_start_notification")) {
            EventBus.getDefault().post(response);
        }

        if (response.getType().equals("route_changed")) {
            EventBus.getDefault().post(response);
        }
    }

    /**
     * Builds the handshake payload from stored preferences: with a token it sends init, and
     * without one it sends pre_init with the device's identifiers. The pinit_ and init_ replies
     * handled in onTextMessage answer these.
     */
    public static void sendWebSocketPreInitOrInit() {
        WebSocketInitData initData = new WebSocketInitData();
        // The socket is taken once from getWebSocket(), so nothing is sent unless it is open; a
        // closed socket only logs.
        WebSocket openSocket = getWebSocket();
        if (openSocket != null) {
            if(SharedPreferencesManager.getInstance().getToken() != null) {
                // The token is sent without its first six characters; for a stored token of length
                // n, the payload holds characters 6 through n-1.
                initData.setToken(SharedPreferencesManager.getInstance().getToken().substring(6));
                initData.setType("init");
                initData.setDevice_id(SharedPreferencesManager.getInstance().getDvImei());
                initData.setApp_version(MainAppService.APP_VERSION);
            } else {
                // pre_init fills both device_id and device_imei from the same getDvImei value,
                // together with the serial number, phone, QR code and plate.
                initData.setType("pre_init");
                initData.setApp_version(MainAppService.APP_VERSION);
                initData.setDevice_id(SharedPreferencesManager.getInstance().getDvImei());
                initData.setDevice_sn(SharedPreferencesManager.getInstance().getDvSerialNumber());
                initData.setDevice_imei(SharedPreferencesManager.getInstance().getDvImei());
                initData.setDevice_phone(SharedPreferencesManager.getInstance().getDvPhone());
                initData.setQr_code(SharedPreferencesManager.getInstance().getQrCode());
                initData.setPlate(SharedPreferencesManager.getInstance().getPlate());
            }
            Gson gson = new Gson();
            openSocket.sendText(gson.toJson(initData));
            // the payload may hold the auth token, so it is not logged
            Log.w(TAG_WEBSOCKET, "onConnected");
        } else {
            Log.w("WebSocketManager", "don't create");
        }
    }
}
