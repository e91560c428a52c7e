/*
 * Callbacks for multi-order update outcomes. Each outcome is a separate method carrying the Order,
 * so adding an outcome means adding a method, and every implementer must then supply it.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Order.Order;

public interface IUpdateMultiOrderLogic {
    void onMultiOrderASSIGNEDFakeLOADED(Order order);
    void onMultiOrderASSIGNEDFakeIN_ROUTEandCallOut(Order order);
    void onMultiOrderASSIGNEDFakeIN_ROUTEandNoCallOut(Order order);
    void onMultiOrderASSIGNEDFakeIN_ROUTEandNoShowAndNoKeepWaiting(Order order);
    void onMultiOrderUpdateStart(Order order);
    void onMultiOrderUpdateCompleteSuccess(Order order);
}
