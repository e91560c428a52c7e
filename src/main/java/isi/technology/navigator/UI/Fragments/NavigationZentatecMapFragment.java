/*
 * Drives the map tab. When the map engine is up, onViewCreated registers for bus events and
 * centres the map on the last known fix. Two seconds later it replays the stored next point and,
 * without segments, starts navigating to the order. NextPointLogic turns next points into the
 * INextPointLogic callbacks here, which start or stop navigation. Bus events for location, next
 * point, order changes, process updates and errors come in on the posting thread and are moved to
 * the main thread before touching the map. The order field is shared by those handlers and set to
 * null when the order ends, is cancelled or is unassigned.
 */
package isi.technology.navigator.UI.Fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.map.SKMapSurfaceView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.DataLogic.Interface.INextPointLogic;
import isi.technology.navigator.DataLogic.NextPointLogic;
import isi.technology.navigator.DataLogic.OrdersLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Error.ErrorResponse;
import isi.technology.navigator.Model.NextPoint.NextPoint;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Route.Point;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.LocationSingleton;
import isi.technology.navigator.Singleton.NextPointSingleton;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The map tab: the map SDK's view, following the driver's position and navigating to the next
 * point (or, without segments, to the order set through setOrder). One shared instance; the host
 * drops it with setNavigationZentatecMapFragment(null) to get a fresh one, and is asked to
 * initialise the SDK again when it finds it down.
 */
public class NavigationZentatecMapFragment extends BaseFragment implements INextPointLogic {

    private final String TAG = "ISI_NavigationSKMap";
    /**
     * Static, so the same instance outlives its views; getInstance keeps returning it until it is
     * set to null.
     */
    private static NavigationZentatecMapFragment navigationZentatecMapFragment = null;
    /**
     * Null when the host does not implement the interface; the engine-down case then only returns.
     */
    private INavigationZentatecMapFragment iNavigationZentatecMapFragment;
    private NextPointLogic nextPointLogic;
    private SKMapSurfaceView map_surface_view;
    /**
     * The order navigated to when segments are off; null means there is none. It is read on the
     * posting thread in the location handler and changed on the main thread.
     */
    private Order order;

    public interface INavigationZentatecMapFragment {
        void onSKMapDoNotInitialize();
    }

    public static NavigationZentatecMapFragment getInstance() {
        if (navigationZentatecMapFragment == null) {
            navigationZentatecMapFragment = new NavigationZentatecMapFragment();
        }
        return navigationZentatecMapFragment;
    }

    public static void setNavigationZentatecMapFragment(NavigationZentatecMapFragment fragment) {
        navigationZentatecMapFragment = fragment;
    }

    public void setOrder(Order order) {
        // Only stores the order; navigation starts later in startProcess or stopOrStartNavigation.
        this.order = order;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof INavigationZentatecMapFragment)
            iNavigationZentatecMapFragment = (INavigationZentatecMapFragment) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_zentatec_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map cannot run on an engine torn down meanwhile (every tab change does so); the host
        // initialises it again and puts a fresh instance here.
        if (!SKMaps.getInstance().isSKMapsInitialized()) {
            // Returning here leaves this instance unregistered from the bus, so it receives no
            // events.
            if (iNavigationZentatecMapFragment != null)
                iNavigationZentatecMapFragment.onSKMapDoNotInitialize();
            return;
        }
        // Checked because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        nextPointLogic = new NextPointLogic();
        nextPointLogic.onSetNextPointLogicListener(this);
        // Without a fix, the map keeps its own position until the first location event arrives.
        if (!LocationSingleton.getInstance().isLocationEmpty())
            map_surface_view.setPositionAsCurrent(LocationSingleton.getInstance().getLastCoordinates().latitude,
                    LocationSingleton.getInstance().getLastCoordinates().longitude);
        timeWaitMapLoad();
    }

    @Override
    public void setUIContent(View view) {
        map_surface_view = view.findViewById(R.id.map_surface_view);
    }

    @Override
    public void onDestroyView() {
        // Guarded because the early return in onViewCreated can leave this instance unregistered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Gives the map two seconds to load before the last next point is acted on.
     */
    private void timeWaitMapLoad() {
        // The wait runs on the computation scheduler, and the result is observed on the main
        // thread, where the map may be touched.
        Observable.just(true)
                .observeOn(Schedulers.computation())
                .delay(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        startProcess();
                    }
                });
    }

    /**
     * With segments the server's next point leads; without them the route goes straight to the
     * order's pick-up, or its drop-off at status 6.
     */
    private void startProcess() {
        // The fragment may have been detached during the two-second wait.
        if (!isAdded()) return;
        NextPoint nextPoint = NextPointSingleton.getInstance().getLastNextPoint();
        // A next point with a null kind value is not replayed.
        if (nextPoint != null && nextPoint.getKind_value() != null)
            nextPointLogic.setNextPoint(nextPoint);
        if (!SharedPreferencesManager.getInstance().getWithSegments() && order != null) {
            // Example: status LOADED navigates to the drop-off point; any other status, such as an
            // order not yet picked up, navigates to the pick-up point.
            startNavigator(order.getStatus() != ISIConstants.OrderStatus.LOADED ? order.getPick_up_point() : order.getDrop_off_point());
        }
    }

    private void startNavigator(Point destination) {
        Log.w(TAG, "navigate to " + destination.getLat() + "," + destination.getLng());
        // Starts navigation from the current position to the given latitude and longitude.
        map_surface_view.startNavigation(destination.getLat(), destination.getLng());
    }

    /**
     * Without segments, an order that ended (statuses 8, 9, 10) or left the driver stops the
     * navigation; otherwise the stored copy, with its latest status, is navigated to.
     */
    private void stopOrStartNavigation() {
        // With segments, NextPointLogic drives navigation instead, so order changes are not acted
        // on here.
        if (SharedPreferencesManager.getInstance().getWithSegments() || order == null) return;
        // Looks up the stored copy of this order, which carries the latest status.
        Order stored = OrdersSingleton.getInstance().findOrder(order);
        if (stored == null || stored.getStatus() == ISIConstants.OrderStatus.COMPLETE || stored.getStatus() == ISIConstants.OrderStatus.NO_SHOW || stored.getStatus() == ISIConstants.OrderStatus.CANCEL) {
            order = null;
            map_surface_view.stopNavigation();
        } else {
            // Replacing the field lets startProcess choose pick-up or drop-off from the current
            // status.
            order = stored;
            startProcess();
        }
    }

    private void showSnackbar(String message) {
        // No view means nothing to anchor the snackbar to, so the message is dropped.
        if (getView() != null) Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
    }

    // region NEXT POINT SECTION
    @Override
    public void onStartNavigator(NextPoint nextPoint, Order order) {
        // Navigates to the next point's end point; the order passed in is not used.
        if (isAdded())
            startNavigator(nextPoint.getEnd_point());
    }

    @Override
    public void onToDepot(NextPoint nextPoint) {
        if (isAdded())
            startNavigator(nextPoint.getEnd_point());
    }

    @Override
    public void onWaitInstructionsFromServer(NextPoint nextPoint, Order order) {
        if (isAdded()) {
            // Navigation stops while waiting for the server, and the kind value is shown as the
            // message.
            map_surface_view.stopNavigation();
            showSnackbar(nextPoint.getKind_value());
        }
    }

    /**
     * This and the next two callbacks are empty, so these next-point kinds leave the map as it is.
     */
    @Override
    public void onPreToDepot(NextPoint nextPoint, long nextRequestNextPointTime) {
    }

    @Override
    public void onInRoute(NextPoint nextPoint, int routeTime, Order order) {
    }

    @Override
    public void onMultiInRoute(NextPoint nextPoint, int timeToFirstOrder, Order order) {
    }
    // endregion

    // region EVENT BUS SECTION
    @Subscribe
    public void onEvent(final Location location) {
        // The map position is set on the main thread, and only while attached.
        Observable.just(location)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Location>() {
                    @Override
                    public void accept(Location location) throws Exception {
                        if (isAdded())
                            map_surface_view.setPositionAsCurrent(location.getLatitude(), location.getLongitude());
                    }
                });
        // Without segments the arrival checks run on each position, with the order navigated to.
        if (!SharedPreferencesManager.getInstance().getWithSegments())
            OrdersLogic.orderLogicForIndependent(location, order);
    }

    @Subscribe
    public void onEvent(NextPoint nextPoint) {
        Observable.just(nextPoint)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NextPoint>() {
                    @Override
                    public void accept(NextPoint nextPoint) throws Exception {
                        if (isAdded()) {
                            // The current route is stopped first, so the next point's callback
                            // starts the only route.
                            map_surface_view.stopNavigation();
                            nextPointLogic.setNextPoint(nextPoint);
                        }
                    }
                });
    }

    /**
     * A cancelled or unassigned order that is being navigated to ends the navigation.
     */
    @Subscribe
    public void onEvent(Order orderFromServer) {
        // The id and message check runs on the posting thread; only the field update and the stop
        // run on the main thread.
        if (order != null && orderFromServer.getId() == order.getId()
                && ("cancel_order".equals(orderFromServer.getWebSocketMessage()) || "unassign_order".equals(orderFromServer.getWebSocketMessage()))) {
            Observable.just(orderFromServer)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Order>() {
                        @Override
                        public void accept(Order o) throws Exception {
                            order = null;
                            if (isAdded())
                                map_surface_view.stopNavigation();
                        }
                    });
        }
    }

    @Subscribe
    public void onEvent(String message) {
        // Any other string posted on the bus is ignored.
        if (message.equals("update_processes")) {
            Observable.just(message)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // Re-reads the order's state after the driver's processes change.
                            if (isAdded())
                                stopOrStartNavigation();
                        }
                    });
        }
    }

    @Subscribe
    public void onEvent(final ErrorResponse errorResponse) {
        Observable.just(errorResponse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ErrorResponse>() {
                    @Override
                    public void accept(ErrorResponse errorResponse) throws Exception {
                        // Server errors are shown as a short snackbar, or dropped when there is no
                        // view.
                        showSnackbar(errorResponse.getErrorMessage());
                    }
                });
    }
    // endregion
}
