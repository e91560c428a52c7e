/*
 * Runs as a foreground service that takes GPS and network fixes, keeps the newest one, and every
 * five seconds sends it over the web socket and checks it against the current next point.
 * onLocationChanged writes each fix into current_location and LocationSingleton and resets the
 * ISITimer count. The interval callback reads current_location on a computation thread, sends it,
 * runs locationLogic when NextPointSingleton holds a next point, and shows a searching toast once
 * the count reaches its delay. locationLogic looks up the order for the next point, runs pickup or
 * drop-off radius checks on the main thread, then posts the location on EventBus. Fixes only
 * arrive after onStartCommand has requested them, and onDestroy stops both the ticks and the
 * updates.
 */
package isi.technology.navigator.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.API.WebSocketManager;
import isi.technology.navigator.DataLogic.NextPointLogic;
import isi.technology.navigator.DataLogic.NextPointManager;
import isi.technology.navigator.DataLogic.OrdersLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.ISISettings;
import isi.technology.navigator.ISITimer;
import isi.technology.navigator.Model.NextPoint.NextPoint;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Route.Point;
import isi.technology.navigator.Model.WebSocket.LocationData;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.LocationSingleton;
import isi.technology.navigator.Singleton.NextPointSingleton;
import isi.technology.navigator.Utils.ISIUtils;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service implements LocationListener {

    private final static String TAG = "ISI_LocationService";
    private final static String TAG_ISI_LOCATION = "ISI_LocationData";

    /**
     * Written by onLocationChanged on the main thread and read by the interval callback on a
     * computation thread, so volatile makes each tick see the newest write; while it is null,
     * ticks send nothing.
     */
    private volatile Location current_location;

    /**
     * Counts ticks since the last fix: onLocationChanged sets it to 0 and the interval callback
     * compares it with the delay of 3 set in onCreate.
     */
    private ISITimer isiTimer;

    private NextPointManager nextPointManager;
    private NextPointLogic nextPointLogic;

    /**
     * Kept so onDestroy can dispose the interval; otherwise the callback would keep ticking after
     * the service is destroyed.
     */
    private Disposable timerDispose;

    /**
     * Set in onStartCommand, so it is still null if the service is destroyed before any start
     * command, which onDestroy checks.
     */
    private LocationManager locationManager;

    @Override
    public void onCreate(){
        super.onCreate();
        Log.w(TAG,"START");
        nextPointManager = new NextPointManager(this);
        nextPointLogic = new NextPointLogic();
        isiTimer = new ISITimer();
        isiTimer.setDelay_typing(3);


        // The whole body sits in a try because an exception escaping accept would end the interval
        // stream and stop all later ticks.
        timerDispose =  Observable.interval(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Log.w(TAG_ISI_LOCATION, "tick");

                        try {
                            if (current_location != null) {
                                // Sent on every tick, even when no new fix arrived since the last
                                // one.
                                onLocationSend(current_location);
                                // The radius logic needs a next point; without one (the login
                                // screen) the location is only sent and posted.
                                if (NextPointSingleton.getInstance().getLastNextPoint() != null) {
                                    locationLogic(current_location);
                                } else
                                    EventBus.getDefault().post(current_location);
                            }

                            // Checked before Tick(), so the count compared is the one left by
                            // earlier ticks; a fix in between sets it back to 0 and stops the
                            // toast.
                            if (isiTimer.getTick() >= isiTimer.getDelay_typing()) {
                                showToast(getString(R.string.GPS_SEARCHING));
                            }

                            isiTimer.Tick();

                            // Called on every tick, also before the first fix.
                            nextPointManager.updateNextPoint();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });


        // Channels and this foreground call exist only from Android O; a service launched through
        // startForegroundService, as ISIWakeUpBroadcast does, must call startForeground soon or
        // the system stops it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Intent intentPlay = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intentPlay.setData(Uri.fromParts("package", getPackageName(), null));
            intentPlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tapping the notification opens the app's system settings page, not a screen of the
            // app.
            PendingIntent intent = PendingIntent.getActivity(this, 0, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationChannel channel = new NotificationChannel("LocationService",
                    getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_NONE);
            channel.setShowBadge(false);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, "LocationService")
                    .setSmallIcon(R.mipmap.ic_push_logo)
                    .setContentIntent(intent)
                    .setContentTitle(getResources().getString(R.string.app_name) + " is running")
                    .setAutoCancel(true)
                    .setContentText("Tap for more information or stop the app.")
                    .build();

            // Id 3 differs from the 1 used by MainAppService, so the two services keep separate
            // notifications.
            startForeground(3,notification);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        //  PASS FOR GPS_PROVIDER REQUEST
        try{
            // Both providers report to this same listener every 1000 ms with no minimum distance,
            // so current_location holds whichever provider fixed last. Any exception, such as a
            // SecurityException without location permission, also skips the network request,
            // because both share this try.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            //  PASS FOR NETWORK_PROVIDER REQUEST
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
        }catch (SecurityException exception){
            exception.printStackTrace();
        }catch (IllegalArgumentException exception){
            exception.printStackTrace();
        }catch (NullPointerException nullPointerException){
            nullPointerException.printStackTrace();
        }


        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "DONE");

        try {
            // Clears the static flag on NextPointManager before teardown, so the next instance
            // starts with it false.
            NextPointManager.setIsNextPointStop(false);
            if (timerDispose != null && !timerDispose.isDisposed()) {
                timerDispose.dispose();
            }

            try {
                // Null when no start command ran, in which case no updates were requested.
                if (locationManager != null) {
                    locationManager.removeUpdates(this);
                }
            }catch (SecurityException exSecurity){
                Log.w(TAG, "fail to request location update, ignore", exSecurity);
                exSecurity.printStackTrace();
            }catch (IllegalArgumentException exArgument){
                Log.w(TAG, "network provider does not exist, " + exArgument.getMessage());
                exArgument.printStackTrace();
            }

            finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Takes the next point as it is at call time and drops it when NextPointLogic finds no order
     * for it. The location is posted from onComplete, so it goes out whether an order matched,
     * none matched, or the lookup failed.
     */
    private void locationLogic(Location location){
        Observable.just(NextPointSingleton.getInstance().getLastNextPoint())
                .observeOn(Schedulers.computation())
                .filter(new Predicate<NextPoint>() {
                    @Override
                    public boolean test(NextPoint nextPoint) throws Exception {
                        // The lookup runs here and again in map, so the order passed on comes from
                        // the second call.
                        return nextPointLogic.getOrderWithNextPoint(nextPoint) != null;
                    }
                })
                .map(new Function<NextPoint, Order>() {
                    @Override
                    public Order apply(NextPoint nextPoint) throws Exception {
                        return nextPointLogic.getOrderWithNextPoint(nextPoint);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Order>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Order order) {
                        if (order != null) {
                            Log.w("ISI_Status_Location", "" + order.getStatus());
                            // The branches are not exclusive: an IN_ROUTE order whose fake status
                            // is also IN_ROUTE gets the pickup checks twice. keep_waiting skips
                            // both pickup branches but not the LOADED one.
                            if (order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE && !order.isKeep_waiting()) {
                                Log.w("ISI_Status_Order", "IN ROUTE");

                                // The end point is read again from the singleton, not from the
                                // next point this chain started with.
                                OrdersLogic.checkSecondCircle(NextPointSingleton.getInstance().getLastNextPoint().getEnd_point(), location, order, order.isDialogShowPickUp());
                                OrdersLogic.checkPickUp(NextPointSingleton.getInstance().getLastNextPoint().getEnd_point(), location, order);
                                checkRadius(location, ISISettings.getInstance().getPU_DIAMETER(),  true);
                            }
                            if (order.getFake_status() != null && !order.isKeep_waiting() && order.getFake_status() == ISIConstants.OrderStatus.IN_ROUTE) {
                                Log.w("ISI_Fake_Order_Status", "IN ROUTE");

                                OrdersLogic.checkSecondCircle(NextPointSingleton.getInstance().getLastNextPoint().getEnd_point(), location, order, order.isDialogShowPickUp());
                                OrdersLogic.checkPickUp(NextPointSingleton.getInstance().getLastNextPoint().getEnd_point(), location, order);
                                checkRadius(location, ISISettings.getInstance().getPU_DIAMETER(), true);
                            }
                            // Drop-off passes false, so checkRadius uses the second drop-off
                            // diameter.
                            if (order.getStatus() == ISIConstants.OrderStatus.LOADED) {
                                Log.w("ISI_Status_Order", "LOADED");

                                OrdersLogic.checkSecondCircle(NextPointSingleton.getInstance().getLastNextPoint().getEnd_point(), location, order, order.isDialogShowDropOff());
                                OrdersLogic.checkDropOff(NextPointSingleton.getInstance().getLastNextPoint().getEnd_point(), location, order);
                                checkRadius(location, ISISettings.getInstance().getDO_DIAMETER(), false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Only errors from filter or map reach here; routing them to onComplete
                        // still posts the location.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        EventBus.getDefault().post(location);
                    }
                });



        // Runs right after subscribing, on the tick thread, without waiting for the order checks
        // on the main thread.
        checkDepotCircle();
    }

    /**
     * Moves to the main thread because toasts cannot be shown from the computation thread the
     * ticks run on.
     */
    private void showToast(final String text){
        Observable.just(text)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        ISIUtils.showToast(getApplicationContext(),text, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shows the toast only when isInLocation is false for baseZone and true for the second zone
     * around the next point's end point. A missing next point or end point throws inside the try
     * and is only printed.
     */
    private void checkRadius(Location location, double baseZone, boolean pickUp){
        try{
            double secondZone = pickUp ?
                    ISISettings.getInstance().getSECOND_PU_DIAMETER() :
                        ISISettings.getInstance().getSECOND_DO_DIAMETER();

            if(!ISIHelper.isInLocation(NextPointSingleton.getInstance().getLastNextPoint().getEnd_point().getLat(),
                    NextPointSingleton.getInstance().getLastNextPoint().getEnd_point().getLng(),
                    location.getLatitude(),
                    location.getLongitude(),
                    baseZone)){

                if(ISIHelper.isInLocation(NextPointSingleton.getInstance().getLastNextPoint().getEnd_point().getLat(),
                    NextPointSingleton.getInstance().getLastNextPoint().getEnd_point().getLng(),
                    location.getLatitude(),
                    location.getLongitude(),
                    secondZone)){
                    showToast(getString(R.string.no_a_radius));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLocationSend(Location location){

        if(WebSocketManager.getWebSocket() != null) {
            Gson gson = new Gson();

            LocationData locationData = new LocationData();
            locationData.setType("update_location");

            Point point = new Point();
            point.setLat(location.getLatitude());
            point.setLng(location.getLongitude());

            locationData.setLocation(point);
            try {
                // getWebSocket is read again here, so a socket dropped since the check above
                // throws the NullPointerException caught below. The payload is serialized a second
                // time only for the log.
                WebSocketManager.getWebSocket().sendText(gson.toJson(locationData));
                Log.w("ISI_WebSocketLocation", gson.toJson(locationData));

            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Uses the coordinates stored by onLocationChanged, not the tick's location, and posts
     * depot_circle on every tick while both conditions hold. MainAppService has no case for this
     * string and only logs it.
     */
    private void checkDepotCircle(){
        try {
            if (NextPointSingleton.getInstance().getLastNextPoint().getKind() == ISIConstants.NextPointStatus.TO_DEPOT) {
                if (ISIHelper.isInLocation(NextPointSingleton.getInstance().getLastNextPoint().getEnd_point().getLat(),
                        NextPointSingleton.getInstance().getLastNextPoint().getEnd_point().getLng(),
                        LocationSingleton.getInstance().getLastCoordinates().latitude,
                        LocationSingleton.getInstance().getLastCoordinates().longitude,
                        ISISettings.getInstance().getDO_DIAMETER())) {

                    EventBus.getDefault().post("depot_circle");

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        if(isiTimer != null) {
            // Any fix resets the count, so the searching toast stays off until fixes stop long
            // enough.
            isiTimer.setTick(0);
        }

        current_location = location;

        // Stored in the singleton as well, which checkDepotCircle reads.
        LocationSingleton.getInstance().setLastCoordinates(location.getLatitude(),location.getLongitude());

        Log.w(TAG,"lat: " + location.getLatitude() + " , lon: " + location.getLongitude());
    }

    /**
     * Provider status changes are ignored; when no provider delivers fixes, the tick count simply
     * grows.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
