/*
 * Runs as a foreground service that owns the web socket and reacts to EventBus events posted
 * elsewhere in the app. onCreate registers with EventBus, reads the version name, wires
 * OrdersLogic so each active-orders result posts update_event and update_processes, opens the
 * socket and starts the foreground notification. onDestroy undoes the registration and closes the
 * socket. Most handlers move their work to the main thread through a one-item Observable.
 * Connectivity events drive an ISITimer count that turns offline mode on; string events open or
 * close the socket, clear the next point or reload orders; other model objects open screens,
 * update the app or show a message notification.
 */
package isi.technology.navigator.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.API.WebSocketManager;
import isi.technology.navigator.DataLogic.Interface.IOrdersImplementation;
import isi.technology.navigator.DataLogic.OrdersLogic;
import isi.technology.navigator.DataLogic.UpdateAppLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISITimer;
import isi.technology.navigator.Model.InternetConnection;
import isi.technology.navigator.Model.Login.LoginResponse;
import isi.technology.navigator.Model.Message.MessageWebSocketResponse;
import isi.technology.navigator.Model.NextPoint.NextPoint;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.WebSocket.WebSocketResponseData;
import isi.technology.navigator.OfflineMode.OfflineModeLogic;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.NextPointSingleton;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.UI.Activity.LoginActivity;
import isi.technology.navigator.UI.Activity.MainActivity;
import isi.technology.navigator.UI.Notification.ISINotification;
import isi.technology.navigator.Utils.ISIUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainAppService extends Service {

    /**
     * Public and static so other code can read it; it stays 0 when the package lookup fails.
     */
    public static String APP_VERSION = "0";

    private final static String TAG = "ISI_MainAppService";

    /**
     * Counts no-connection events; delay 2 decides when a reconnect clears it, and
     * ISIConstants.TIME_TO_OFFLINE decides when offline mode is switched on.
     */
    private ISITimer timer;

    private WebSocketManager webSocketManager;

    private OfflineModeLogic offlineModeLogic;
    private OrdersLogic ordersLogic;
    private UpdateAppLogic updateAppLogic;


    @Override
    public void onCreate(){
        super.onCreate();
        // Registered first, so events posted while the rest of onCreate runs are handled; it must
        // be matched by unregister in onDestroy, or EventBus keeps holding the destroyed service.
        EventBus.getDefault().register(this);


        Log.w(TAG,"CREATE");

        try {
            APP_VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Log.w(TAG,"APP VERSION: " + APP_VERSION);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        updateAppLogic = new UpdateAppLogic(this);

        ordersLogic = new OrdersLogic(this);
        ordersLogic.setOnOrdersImplementationListener(new IOrdersImplementation() {
            @Override
            public void onGetAllOrdersFail(String message) {

            }

            @Override
            public void onGetAllOrdersFailNoInternet() {

            }

            // update_event reaches this service's own string handler, which refreshes
            // OrdersSingleton. So an update_orders event leads to getActiveOrders, this callback,
            // and then the refresh. update_processes has no case here and is only logged.
            @Override
            public void onActiveOrdersImplementation(List<Order> activeOrders) {
                EventBus.getDefault().post("update_event");


                EventBus.getDefault().post("update_processes");
            }

            @Override
            public void onHistoryOrdersImplementation(List<Order> historyOrders) {

            }

            @Override
            public void onNavigationReady() {
            }


            @Override
            public void onCheckTrainingVideo() {

            }

            @Override
            public void onChatReady() {

            }

        });

        timer = new ISITimer();
        // A reconnect clears the count only once it has reached 2; a lower count is kept, so short
        // outages add up across reconnects.
        timer.setDelay_typing(2);

        webSocketManager = new WebSocketManager();
        // Opened once at creation; later opening and closing come through the
        // try_to_connect_websocket and websocket_connect_close events.
        webSocketManager.openWebSocket();

        // This instance's sendAllRequest runs on reconnect, while the offline state is read and
        // set through OfflineModeLogic.getInstance().
        offlineModeLogic = new OfflineModeLogic(this);


        // Same foreground setup as LocationService, with its own channel and notification id 1. It
        // is needed from Android O because ISIWakeUpBroadcast starts this service through
        // startForegroundService.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intentPlay = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intentPlay.setData(Uri.fromParts("package", getPackageName(), null));
            intentPlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent intent = PendingIntent.getActivity(this, 0, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationChannel channel = new NotificationChannel("MainAppService",
                    getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_NONE);
            channel.setShowBadge(false);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, "MainAppService")
                    .setSmallIcon(R.mipmap.ic_push_logo)
                    .setContentIntent(intent)
                    .setContentTitle(getResources().getString(R.string.app_name) + " is running")
                    .setAutoCancel(true)
                    .setContentText("Tap for more information or stop the app.")
                    .build();

            startForeground(1,notification);
        }

    }

    @Subscribe
    public void onEvent(final InternetConnection internetConnection){
        // The flag is mapped on a computation thread and handled on the main thread, where the
        // toasts are shown. The timeout fires only if that hop takes over a second, and onError
        // then just prints.
        Observable.just(internetConnection)
                .observeOn(Schedulers.computation())
                .map(new Function<InternetConnection, Boolean>() {
                    @Override
                    public Boolean apply(InternetConnection internetConnection) throws Exception {
                        return internetConnection.isInternet();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(1, TimeUnit.SECONDS)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {

                            if (timer.getTick() >= timer.getDelay_typing()) {
                                timer.setTick(0);
                            }

                            // Requests are resent only if offline mode is on at the moment the
                            // connection returns.
                            if (OfflineModeLogic.getInstance().isOfflineModeTurnOn()) {
                                offlineModeLogic.sendAllRequest();
                            }

                            Log.w("ISI_WebSocket", "connected");

                            // This toast appears on every connected event, not only after an
                            // outage.
                            ISIUtils.showToast(getApplicationContext(), getResources()
                                    .getText(R.string.connection_is_established), Toast.LENGTH_SHORT);
                        } else {
                            timer.Tick();

                            Log.w("ISI_Internet", String.valueOf(timer.getTick()));

                            // The equality test switches offline mode on once, when the count
                            // lands on TIME_TO_OFFLINE; further ticks past that value do not set
                            // it again.
                            if(timer.getTick() == ISIConstants.TIME_TO_OFFLINE){
                                OfflineModeLogic.getInstance().setOfflineMode(true);
                                // The toast depends on isOfflineMode reading back true after the
                                // set above.
                                if(OfflineModeLogic.getInstance().isOfflineMode()) {
                                    Log.w("ISI_WebSocket", "Offline Mode turn!");
                                    ISIUtils.showToast(getApplicationContext(), getResources()
                                            .getText(R.string.offline_mode), Toast.LENGTH_SHORT);
                                }
                            }

                            Log.w("ISI_WebSocket", "no connection");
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

    @Subscribe
    public void onEvent(final String event){
        Observable.just(event)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String aString) {
                        // Any string without a case here, such as update_processes or
                        // depot_circle, is only logged.
                        switch (event) {
                            case "update_event":
                                Log.w("ISI_EVENT", event);
                                OrdersSingleton.getInstance().refreshOrders();
                                return;
                            case "try_to_connect_websocket":
                                webSocketManager.openWebSocket();
                                return;
                            case "websocket_connect_close":
                                webSocketManager.closeWebSocket();
                                return;
                            case "delete_next_point":
                                // Stores a fresh empty NextPoint rather than null.
                                NextPointSingleton.getInstance().setLastNextPoint(new NextPoint());
                                return;
                            case "update_orders":
                                ordersLogic.getActiveOrders();
                                return;
                            default:
                                Log.w(TAG, event);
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

    @Subscribe
    public void onEvent(final LoginResponse loginResponse){
        // Any posted LoginResponse, whatever it holds, sends the user to LoginActivity.
        Observable.just(loginResponse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        Intent intent = new Intent(MainAppService.this, LoginActivity.class);
                        // A service has no task of its own, so starting an activity from it needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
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

    @Subscribe
    public void onEvent(WebSocketResponseData responseData){

        // Only update_app responses are handled; every other type is ignored here.
        if(responseData.getType().equals("update_app")){
            Observable.just(responseData)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<WebSocketResponseData>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(WebSocketResponseData webSocketResponseData) {
                            updateAppLogic.startLogic();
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
    }

    @Subscribe
    public void onEvent(NextPoint nextPoint){
        // Every NextPoint posted on EventBus triggers autoUpdateApp on the main thread.
        Observable.just(nextPoint)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NextPoint>() {
                    @Override
                    public void accept(NextPoint nextPoint) throws Exception {
                        updateAppLogic.autoUpdateApp();
                    }
                });
    }

    @Subscribe
    public void onEvent(Order order){
        Observable.just(order)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Order>() {
                    @Override
                    public void accept(Order order) throws Exception {
                        // Each posted Order brings MainActivity up unless its static isVisible
                        // flag says it is already shown.
                        if(!MainActivity.isVisible) {
                            Intent intent = new Intent(MainAppService.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * WebSocketManager posts the whole response only when no screen takes the Message itself, that
     * is while MainActivity does not exist: the message then becomes a notification.
     */
    @Subscribe
    public void onEvent(MessageWebSocketResponse messageWebSocketResponse){
        // There is no thread switch here: with EventBus's default posting mode this runs on
        // whichever thread posted the message.
        new ISINotification(this).createMessageNotification(messageWebSocketResponse.getMessage());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // There is no per-start work. START_STICKY has the system recreate the service after
        // killing it, which runs onCreate again and reopens the socket.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "DESTROY");
        // Unregistering first stops new events from reaching a service whose socket is being
        // closed.
        EventBus.getDefault().unregister(this);
        webSocketManager.closeWebSocket();
        super.onDestroy();
    }
}
