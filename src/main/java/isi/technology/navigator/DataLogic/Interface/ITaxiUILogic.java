/*
 * Callbacks for a taxi bottom sheet opening or closing, and for accepting an order from it.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Order.Order;

public interface ITaxiUILogic {
    void onTaxiBottomSheetClose();
    void onTaxiBottomSheetOpen();
    void onTaxiAcceptOrder(Order order);
}
