/*
 * Three void hooks: one with no arguments, one taking an OfferedOrderResponse, and one taking an
 * int code with a message.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Order.OfferedOrderResponse;

public interface IAcceptOrder {
    void onPrepareRequest();
    void responseSuccess(OfferedOrderResponse response);
    void responseFail(int code, String message);
}
