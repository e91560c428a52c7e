/*
 * Void hooks receiving a PaymentResponse or a PrivatePayResponse, plus a no-argument hook and a
 * code-and-message failure hook.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Payment.PaymentResponse;
import isi.technology.navigator.Model.Payment.PrivatePayResponse;

public interface IPayment {
    void onPrepareRequest();
    void responseFailPayment(int code, String message);
    void responseSuccessPayment(PaymentResponse response);
    void responsePrivatePay(PrivatePayResponse privatePayResponse);
}
