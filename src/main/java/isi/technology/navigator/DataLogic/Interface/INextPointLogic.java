/*
 * Callback contract for the next point in a trip. Each state (to depot, before depot, in route,
 * multi-order in route, waiting for server instructions, or starting navigation) gets its own
 * method, and most of them pair the NextPoint with the related Order.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.NextPoint.NextPoint;
import isi.technology.navigator.Model.Order.Order;

public interface INextPointLogic {
    void onToDepot(NextPoint nextPoint);
    /**
     * Unlike the other callbacks, this one also receives a long time value for the next next-point
     * request.
     */
    void onPreToDepot(NextPoint nextPoint, long nextRequestNextPointTime);
    void onInRoute(NextPoint nextPoint, int routeTime, Order order);
    void onMultiInRoute(NextPoint nextPoint, int timeToFirstOrder, Order order);
    void onWaitInstructionsFromServer(NextPoint nextPoint, Order order);

    void onStartNavigator(NextPoint nextPoint, Order order);
}
