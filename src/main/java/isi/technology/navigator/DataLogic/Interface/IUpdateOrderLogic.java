/*
 * Callback contract with one method per order status outcome: assigned, loaded, in route, no show,
 * unassigned, complete, and the "fake" in-route variants. Each carries the Order, and the in-route
 * cases are further split by call-out and no-show/keep-waiting conditions, so an implementer
 * handles every combination separately.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Order.Order;

public interface IUpdateOrderLogic {
    /**
     * Complete-success is reported as a start callback and a later success callback, both given
     * the Order.
     */
    void onOrderUpdateCompleteSuccessStart(Order order);
    void onOrderUpdateCompleteSuccess(Order order);
    void onOrderASSIGNED(Order order);
    void onOrderFakeIN_ROUTEAndCallOut(Order order);
    void onOrderFakeIN_ROUTEAndNoCallOut(Order order);
    void onOrderFakeIN_ROUTEAndNoShowAndNoKeepWaiting(Order order);
    void onOrderLOADED(Order order);
    void onOrderIN_ROUTEAndCallOut(Order order);
    void onOrderIN_ROUTEAndNoCallOut(Order order);
    void onOrderIN_ROUTEAndNoShowAndNoKeepWaiting(Order order);
    void onOrderASSIGNEDAndWithOutSegments(Order order);
    void onOrderASSIGNEDAndWithOutSegmentsAndNoSHow(Order order);
    void onOrderNO_SHOW(Order order);
    void onOrderUNASSIGNED(Order order);
    void onOrderCOMPELETE(Order order);
}
