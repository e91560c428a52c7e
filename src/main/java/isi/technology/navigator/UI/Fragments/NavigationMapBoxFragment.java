/*
 * Shows the map screen's Google Maps shortcut and, when the button is tapped, hands the current
 * pick-up or drop-off point to the Google Maps app for turn-by-turn navigation. Next-point updates
 * go to a NextPointLogic created in onViewCreated, which reports back through the INextPointLogic
 * callbacks here, and startNavigator reveals or hides the shortcut according to ISISettings.
 * EventBus events for orders, command strings, locations, next points and errors drive the same
 * shared state: the order field, orderId and the google_content container's visibility.
 * Registration runs from onViewCreated until onDestroyView, so events only reach this fragment
 * while its view exists.
 */
package isi.technology.navigator.UI.Fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.DataLogic.Interface.INextPointLogic;
import isi.technology.navigator.DataLogic.NextPointLogic;
import isi.technology.navigator.DataLogic.OrdersLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISISettings;
import isi.technology.navigator.Model.Error.ErrorResponse;
import isi.technology.navigator.Model.NextPoint.NextPoint;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.LocationSingleton;
import isi.technology.navigator.Singleton.NextPointSingleton;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.Utils.ISIUtils;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NavigationMapBoxFragment extends BaseFragment implements INextPointLogic {
    private final String TAG = "ISI_NavigationMapBox";
    /**
     * Shared instance handed out by getInstance; it is created on the first call and the same
     * object is returned on every later call.
     */
    private static NavigationMapBoxFragment navigationMapBoxFragment = null;
    /**
     * Created in onViewCreated, so it is null until the first view has been built; the NextPoint
     * event handler checks for that.
     */
    private NextPointLogic nextPointLogic;
    private FloatingActionButton fab_google;
    /**
     * Container for the Google Maps button; hidden when the view is built and shown only by
     * setNavigateToGoogle.
     */
    private FrameLayout google_content;
    /**
     * Order being navigated, set through setOrder; when non-null it wins over the order looked up
     * by orderId in the button handler.
     */
    private Order order;
    /**
     * -1 means no order id; the button handler then relies only on the order field, and onToDepot
     * and the ErrorResponse handler reset it to -1.
     */
    private int orderId = -1;

    public NavigationMapBoxFragment() {
    }

    public static NavigationMapBoxFragment getInstance() {
        if (navigationMapBoxFragment == null) {
            navigationMapBoxFragment = new NavigationMapBoxFragment();
        }
        return navigationMapBoxFragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_box, container, false);
    }

    /**
     * Runs setUIContent first, because the click subscription below needs fab_google and every
     * handler that changes visibility needs google_content.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.w(TAG, "onViewCreated");
        setUIContent(view);

        // The guard avoids a second registration if the view is built again before the last
        // registration was removed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        RxView.clicks(fab_google).subscribe(new Consumer<Object>() {
            @Override public void accept(Object o) throws Exception {
                LatLng latLng = null;
                Order currentOrder = null;
                // The lookup runs twice, once to test for null and once to read the result; an
                // order missing from OrdersSingleton leaves currentOrder null.
                if (orderId != -1 && OrdersSingleton.getInstance().findOrderById(orderId) != null) {
                    currentOrder = OrdersSingleton.getInstance().findOrderById(orderId);
                }
                if (order != null) {
                    currentOrder = order;
                }

                // With no current order the tap does nothing.
                if (currentOrder != null) {
                    // Taken together, the three checks pick the pick-up point for every status
                    // except LOADED, which picks the drop-off point.
                    if (currentOrder.getStatus() != ISIConstants.OrderStatus.IN_ROUTE && currentOrder.getStatus() != ISIConstants.OrderStatus.LOADED) {
                        latLng = new LatLng(currentOrder.getPick_up_point().getLat(), currentOrder.getPick_up_point().getLng());
                    }
                    if (currentOrder.getStatus() == ISIConstants.OrderStatus.IN_ROUTE) {
                        latLng = new LatLng(currentOrder.getPick_up_point().getLat(), currentOrder.getPick_up_point().getLng());
                    }
                    if (currentOrder.getStatus() == ISIConstants.OrderStatus.LOADED) {
                        latLng = new LatLng(currentOrder.getDrop_off_point().getLat(), currentOrder.getDrop_off_point().getLng());
                    }
                    if (latLng != null) {
                        // Example: a LOADED order whose drop-off is at 10.5, -66.9 gives the URI
                        // google.navigation:q=10.5,-66.9.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latLng.latitude + "," + latLng.longitude);
                        try {
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            // Pinning the package sends the intent only to the Google Maps app; if
                            // it is not installed, startActivity throws ActivityNotFoundException,
                            // which is caught below.
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);
                        } catch (ActivityNotFoundException e) {
                            ISIUtils.showToast(getContext(), "Please install a Google Maps application", Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        });

        // Registers this fragment as the listener, so onStartNavigator, onToDepot and the other
        // callbacks below are driven by this logic object.
        nextPointLogic = new NextPointLogic();
        nextPointLogic.onSetNextPointLogicListener(this);
    }

    @Override public void setUIContent(View view) {
        google_content = view.findViewById(R.id.google_content);
        fab_google = view.findViewById(R.id.fab_google);
        // Starts hidden; the shortcut only appears after a callback or event reaches
        // startNavigator and the settings allow it.
        google_content.setVisibility(View.GONE);
    }

    private void setNavigateToGoogle() {
        // The settings flag decides whether the shortcut is shown at all, whatever the route.
        if (ISISettings.getInstance().isMobile_can_use_google_maps()) {
            google_content.setVisibility(View.VISIBLE);
        } else {
            google_content.setVisibility(View.GONE);
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG, "onResume");
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
    }

    @Override public void onPause() {
        super.onPause();
        Log.w(TAG, "onPause");
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override public void onDestroyView() {
        Log.w(TAG, "onDestroyView");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override public void onDetach() {
        super.onDetach();
        Log.w(TAG, "onDetach");
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy");
        super.onDestroy();
    }

    // region NEXT POINT SECTION
    @Override
    public void onStartNavigator(NextPoint np, final Order order) {
        // Acts only while the fragment is attached and a last location exists; np must carry an
        // end point and order must be non-null, since both are read here.
        if (isAdded() && !LocationSingleton.getInstance().isLocationEmpty())
            startNavigator(new LatLng(LocationSingleton.getInstance().getLastCoordinates().latitude, LocationSingleton.getInstance().getLastCoordinates().longitude),
                    new LatLng(np.getEnd_point().getLat(), np.getEnd_point().getLng()),
                    order.getStatus()
            );
    }

    @Override
    public void onWaitInstructionsFromServer(NextPoint np, Order order) {
        if (isAdded()) {
            // Shows the next point's kind value as a short snackbar while the fragment is
            // attached.
            showSnackbar(np.getKind_value());
        }
    }

    @Override
    public void onInRoute(NextPoint np, int orderCount, Order order) {
    }

    @Override
    public void onMultiInRoute(NextPoint np, int orderCount, Order order) {
    }

    /**
     * Clears orderId, so a later button tap no longer finds an order by id, then reveals the
     * shortcut once a last location exists.
     */
    @Override
    public void onToDepot(NextPoint np) {
        if (isAdded()) {
            orderId = -1;
            if (!LocationSingleton.getInstance().isLocationEmpty())
                startNavigator(new LatLng(LocationSingleton.getInstance().getLastCoordinates().latitude, LocationSingleton.getInstance().getLastCoordinates().longitude),
                        new LatLng(np.getEnd_point().getLat(), np.getEnd_point().getLng()),
                        -1);
        }
    }

    @Override
    public void onPreToDepot(NextPoint np, long finish_at) {
    }

    // Only reveals the Google Maps shortcut; the route arguments are not used here
    private void startNavigator(LatLng origin, LatLng dest, int status) {
        setNavigateToGoogle();
    }

    /**
     * Only hides the shortcut; the order and orderId are left unchanged.
     */
    private void finishNavigation() {
        google_content.setVisibility(View.GONE);
    }

    private void timeWaitMapLoad() {
        Observable.just(NextPointSingleton.getInstance().getLastNextPoint())
                .observeOn(Schedulers.computation())
                .delay(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NextPoint>() {
                    @Override public void onSubscribe(Disposable d) {
                    }

                    @Override public void onNext(NextPoint nextPoint) {
                        startProcess();
                    }

                    @Override public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override public void onComplete() {
                    }
                });
    }

    /**
     * Once set, the button handler and createRouteToPUorDO use this order in place of any lookup
     * by orderId.
     */
    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Does nothing once the fragment is detached, because the calls below reach into the view.
     */
    private void startProcess() {
        if (isAdded()) {
            // Passes on the stored next point only when it and its kind value exist, so an empty
            // next point is not handed to the logic.
            if (NextPointSingleton.getInstance().getLastNextPoint() != null && NextPointSingleton.getInstance().getLastNextPoint().getKind_value() != null)
                nextPointLogic.setNextPoint(NextPointSingleton.getInstance().getLastNextPoint());

            // When segments are off, the fragment also routes straight to the current order's
            // pick-up or drop-off point.
            if (!SharedPreferencesManager.getInstance().getWithSegments()) {
                createRouteToPUorDO();
            }
        }
    }

    // endregion

    // region START nAVIGATION FOR PU /OR DO
    private void createRouteToPUorDO() {
        // Does nothing without a current order; the filter below repeats the same null check.
        if (order != null) {
            Observable.just(order)
                    .observeOn(Schedulers.computation())
                    .filter(new Predicate<Order>() {
                        @Override public boolean test(Order order) throws Exception {
                            if (order != null) return true;
                            return false;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Order>() {
                        @Override public void onSubscribe(Disposable d) {

                        }

                        // Runs on the main thread because startNavigator changes view visibility.
                        @Override public void onNext(Order order) {
                            LatLng endPoint = null;
                            // Chooses the drop-off point only for LOADED; every other status
                            // routes to the pick-up point, as the button handler does.
                            if (order.getStatus() != ISIConstants.OrderStatus.LOADED)
                                endPoint = new LatLng(order.getPick_up_point().getLat(), order.getPick_up_point().getLng());
                            else
                                endPoint = new LatLng(order.getDrop_off_point().getLat(), order.getDrop_off_point().getLng());
                            // Without a known location the shortcut stays in its current state.
                            if (!LocationSingleton.getInstance().isLocationEmpty())
                                startNavigator(LocationSingleton.getInstance().getLastCoordinates(), endPoint, order.getStatus());
                        }

                        @Override public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Hides the shortcut first, then shows it again only when the refreshed order is still active.
     */
    private void stopOrStartNavigation() {
        finishNavigation();
        //Solo si es independiente y se está navegando Up or Do
        if (!SharedPreferencesManager.getInstance().getWithSegments()) {
            if (order != null) {
                // OrdersSingleton is consulted so the status checked below comes from the stored
                // copy rather than from the possibly stale field.
                if (OrdersSingleton.getInstance().findOrder(order) != null) {
                    Order stored = OrdersSingleton.getInstance().findOrder(order);

                    //Se verifica que en ningún caso el pedido ya tuviera uno de los 3 estados
                    if (stored.getStatus() == ISIConstants.OrderStatus.COMPLETE || stored.getStatus() == ISIConstants.OrderStatus.NO_SHOW || stored.getStatus() == ISIConstants.OrderStatus.CANCEL) {
                        order = null;
                        google_content.setVisibility(View.GONE);
                    } else {
                        // Takes the stored copy so later taps use its current status, then
                        // rebuilds the route, which can reveal the shortcut again.
                        order = stored;
                        createRouteToPUorDO();
                    }
                } else {
                    // The order is no longer stored, so it is dropped and the shortcut is hidden.
                    order = null;
                    google_content.setVisibility(View.GONE);
                }
            } else {
                // Nothing is being navigated, so only the shortcut is hidden.
                google_content.setVisibility(View.GONE);
            }
        }
    }

    private void showSnackbar(String message) {
        // Skipped when the fragment has no view, for example when an event arrives after
        // onDestroyView.
        if (getView() != null) Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
    }
    // endregion

    // region EVENT BUS SECTION
    @Subscribe
    public void onEvent(Order orderFromServer) {
        // Clears the current order only when segments are on, the message is cancel_order or
        // unassign_order, and the ids match.
        Observable.just(orderFromServer)
                .filter(new Predicate<Order>() {
                    // This filter runs first so the next filter can safely read the current
                    // order's id.
                    @Override public boolean test(Order order) throws Exception {
                        if (NavigationMapBoxFragment.this.order != null) return true;
                        return false;
                    }
                })
                .filter(new Predicate<Order>() {
                    @Override public boolean test(Order order) throws Exception {
                        if (SharedPreferencesManager.getInstance().getWithSegments() && order.getWebSocketMessage().equals("cancel_order") && order.getId() == NavigationMapBoxFragment.this.order.getId()) {
                            return true;
                        } else if (SharedPreferencesManager.getInstance().getWithSegments() && order.getWebSocketMessage().equals("unassign_order") && order.getId() == NavigationMapBoxFragment.this.order.getId()) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Order>() {
                    @Override public void accept(Order order) throws Exception {
                        // Moved to the main thread first because hiding google_content touches the
                        // view.
                        NavigationMapBoxFragment.this.order = null;
                        google_content.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Treats the posted string as a command: START_NAVIGATION, STOP_NAVIGATION and
     * update_processes are dispatched, and any other text is shown as a snackbar.
     */
    @Subscribe
    public void onEvent(final String toastMessage) {
        Log.w(TAG, toastMessage);
        Observable.just(toastMessage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override public void onSubscribe(Disposable d) {

                    }

                    @Override public void onNext(String s) {
                        // Ignored once detached, because every branch reaches into the view or the
                        // next-point logic.
                        if (isAdded()) {
                            switch (toastMessage) {
                                case "START_NAVIGATION":
                                    startProcess();
                                    break;
                                case "STOP_NAVIGATION":
                                    finishNavigation();
                                    break;
                                case "update_processes":
                                    stopOrStartNavigation();
                                    break;
                                // Unknown strings are treated as user-facing messages.
                                default:
                                    showSnackbar(toastMessage);
                                    break;
                            }
                        }
                    }

                    @Override public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override public void onComplete() {

                    }
                });

    }

    /**
     * Runs on whichever thread posts the event and changes no view.
     */
    @Subscribe
    public void onEvent(Location location) {
        if (isAdded()) {
            Log.w("ISI_Map_Location", location.getLatitude() + " " + location.getLongitude());
            // With segments off, each location update is passed with the current order, which may
            // be null, to OrdersLogic.
            if (!SharedPreferencesManager.getInstance().getWithSegments()) {
                OrdersLogic.orderLogicForIndependent(location, order);
            }
        }
    }

    @Subscribe
    public void onEvent(final NextPoint nextPoint) {
        Observable.just(nextPoint)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NextPoint>() {
                    @Override public void onSubscribe(Disposable d) {

                    }

                    // Hides the shortcut on every new next point; it reappears only if the logic
                    // calls back into startNavigator.
                    @Override public void onNext(NextPoint nextPoint) {
                        if (isAdded()) {
                            // Forwards the point only when a last location exists and the logic
                            // has been created in onViewCreated.
                            if (LocationSingleton.getInstance().getLastCoordinates() != null && nextPointLogic != null) {
                                finishNavigation();
                                nextPointLogic.setNextPoint(nextPoint);
                            } else {
                                finishNavigation();
                            }
                        }
                    }

                    @Override public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override public void onComplete() {

                    }
                });
    }

    /**
     * Shows the error text, replaces the stored next point with a fresh NextPoint, and clears
     * orderId.
     */
    @Subscribe
    public void onEvent(ErrorResponse errorResponse) {
        showSnackbar(errorResponse.getErrorMessage());
        // startProcess reads the stored next point again on its next run, so it no longer picks up
        // the point that was in place before the error.
        NextPointSingleton.getInstance().setLastNextPoint(new NextPoint());
        orderId = -1;
    }
    // endregion
}
