/*
 * Callbacks a trip screen implements so the presenter can show progress, an error message or the
 * address-grouped route stops.
 */
package isi.technology.navigator.Presenter;

import isi.technology.navigator.Model.Route.MultiVehicleRoute;

import java.util.List;

public interface TripView {

    void onShowTripProgressView();

    void onShowErrorView(String error);

    void onStopTripProgressView();

    void onShowTripView(List<MultiVehicleRoute> vehicleRouteList);
}
