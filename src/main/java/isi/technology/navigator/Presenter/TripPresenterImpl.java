/*
 * Loads the stops of the current vehicle route and hands them to an attached TripView, grouped by
 * shared address. The constructor registers this object as the route listener of an ApiRequest.
 * onGetTrips starts the request with the stored token and route id, and the request reports back
 * through onPrepareRequest, responseVehicleRoute or responseFail. The view is the only shared
 * state: onAttachView sets it and onDetachView clears it. Every callback checks it for null, so a
 * reply that arrives after detach is dropped.
 */
package isi.technology.navigator.Presenter;

import android.content.Context;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IRoute;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Route.MultiVehicleRoute;
import isi.technology.navigator.Model.Route.RouteResponse;
import isi.technology.navigator.Model.Route.VehicleRoute;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class TripPresenterImpl implements TripPresenter, IRoute {

    private ApiRequest apiRequest;
    private TripView tripView;

    public TripPresenterImpl(Context context) {
        apiRequest = new ApiRequest(context);
        apiRequest.setOnRouteListener(this);
    }

    @Override
    public void onAttachView(TripView view) {
        tripView = view;
    }

    @Override
    public void onDetachView() {
        tripView = null;
    }

    @Override
    public void onPrepareRequest() {
        if (tripView != null)
            tripView.onShowTripProgressView();
    }

    @Override
    public void onGetTrips() {
        // Both values are read from shared preferences when the call is made, so the request uses
        // whatever token and route id were last stored.
        apiRequest.setRequestGetVehicleRoute(SharedPreferencesManager.getInstance().getToken(),
                SharedPreferencesManager.getInstance().getRouteId());
    }

    @Override
    public void responseVehicleRoute(List<VehicleRoute> vehicleRoutes) {
        if (tripView != null) {
            tripView.onShowTripView(groupVehicleRoutesForAddress(vehicleRoutes));
            tripView.onStopTripProgressView();
        }
    }

    @Override
    public void responseSuccess(RouteResponse routeResponse, Order order) {

    }

    @Override
    public void responseFail(int code, String message) {
        if (tripView != null) {
            // Only the message reaches the view; the code is not used.
            tripView.onStopTripProgressView();
            tripView.onShowErrorView(message);
        }
    }

    /**
     * Builds one group per stop i from all stops j of the same kind whose orders share i's
     * address, ignoring case: pick-up stops match on pick-up address and drop-off stops on
     * drop-off address. A stop already placed in an earlier group is skipped, so each PU or DO
     * stop lands in at most one group, and the first stop at an address gathers the others there.
     * Example: PU order 1 at "Main St", PU order 2 at "main st", DO order 1 gives {PU1, PU2}, then
     * an empty group for i=1 that is dropped, then {DO1}.
     */
    private List<MultiVehicleRoute> groupVehicleRoutesForAddress(List<VehicleRoute> vehicleRouteList) {
        List<MultiVehicleRoute> multiVehicleRouteList = new ArrayList<>();
        for (int i = 0; i < vehicleRouteList.size(); i++) {
            MultiVehicleRoute multiVehicleRoute = new MultiVehicleRoute();
            Order o = OrdersSingleton.getInstance().findOrderById(vehicleRouteList.get(i).getOrder());

            for (int j = 0; j < vehicleRouteList.size(); j++) {
                Order otherOrder = OrdersSingleton.getInstance().findOrderById(vehicleRouteList.get(j).getOrder());

                if (vehicleRouteList.get(i).getKind().equals("PU") && vehicleRouteList.get(j).getKind().equals("PU")) {
                    // A partner stop whose order is not found in OrdersSingleton is left out of
                    // the group; if stop i's own order is missing, its group stays empty and is
                    // discarded.
                    if (o == null) continue;
                    else if (otherOrder == null) continue;
                    else if (o.getPick_up_address().toLowerCase().equals(otherOrder.getPick_up_address().toLowerCase())
                            && !isCheckVehicleRoute(multiVehicleRouteList, vehicleRouteList.get(j))) {
                        multiVehicleRoute.getVehicleRouteList().add(vehicleRouteList.get(j));
                    }
                }
                if (vehicleRouteList.get(i).getKind().equals("DO") && vehicleRouteList.get(j).getKind().equals("DO")) {
                    if (o == null) continue;
                    else if (otherOrder == null) continue;
                    else if (o.getDrop_off_address().toLowerCase().equals(otherOrder.getDrop_off_address().toLowerCase())
                            && !isCheckVehicleRoute(multiVehicleRouteList, vehicleRouteList.get(j))) {
                        multiVehicleRoute.getVehicleRouteList().add(vehicleRouteList.get(j));
                    }
                }
                // Each DEPOT and HOME stop is a group of its own.
                if (i == j && vehicleRouteList.get(i).getKind().equals("DEPOT")) {
                    multiVehicleRoute.getVehicleRouteList().add(vehicleRouteList.get(j));
                }
                if (i == j && vehicleRouteList.get(i).getKind().equals("HOME")) {
                    multiVehicleRoute.getVehicleRouteList().add(vehicleRouteList.get(j));
                }
            }

            // A group stays empty when every match was already grouped or the order was missing,
            // and stops of kinds other than PU, DO, DEPOT and HOME end up here too; empty groups
            // are not added.
            if (!multiVehicleRoute.getVehicleRouteList().isEmpty()) {
                multiVehicleRouteList.add(multiVehicleRoute);
            }
        }

        return multiVehicleRouteList;
    }

    /**
     * Reports whether any group built so far already holds a stop of the same kind, PU or DO, for
     * the same order, and returns false when there are no groups yet. DEPOT and HOME stops are
     * never matched, and the group still being built is not searched.
     */
    private boolean isCheckVehicleRoute(List<MultiVehicleRoute> multiVehicleRouteList, VehicleRoute vehicleRoute) {
        if (multiVehicleRouteList.isEmpty()) return false;
        for (int i = 0; i < multiVehicleRouteList.size(); i++) {
            for (int j = 0; j < multiVehicleRouteList.get(i).getVehicleRouteList().size(); j++) {
                if (multiVehicleRouteList.get(i).getVehicleRouteList().get(j).getKind().equals("PU")) {
                    if (vehicleRoute.getKind().equals("PU")) {
                        if (multiVehicleRouteList.get(i).getVehicleRouteList().get(j).getOrder() == vehicleRoute.getOrder())
                            return true;
                    }
                }
                if (multiVehicleRouteList.get(i).getVehicleRouteList().get(j).getKind().equals("DO")) {
                    if (vehicleRoute.getKind().equals("DO")) {
                        if (multiVehicleRouteList.get(i).getVehicleRouteList().get(j).getOrder() == vehicleRoute.getOrder())
                            return true;
                    }
                }
            }
        }

        return false;
    }
}
