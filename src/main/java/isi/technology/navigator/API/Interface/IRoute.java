/*
 * Void hooks for route results: a RouteResponse paired with an Order, a List of VehicleRoute, and
 * a code-and-message failure.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Route.RouteResponse;
import isi.technology.navigator.Model.Route.VehicleRoute;

import java.util.List;

public interface IRoute {
    void onPrepareRequest();
    /**
     * Pairs the RouteResponse with an Order, so both arrive in one call.
     */
    void responseSuccess(RouteResponse response, Order order);
    void responseVehicleRoute(List<VehicleRoute> vehicleRoutes);
    void responseFail(int code, String message);
}
