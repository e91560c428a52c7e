/*
 * Wraps a JSON object whose "data" key holds a PaymentResponse. getData returns null when that key
 * is absent.
 */
package isi.technology.navigator.Model.Payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentWebSocketData {

        // ********* Variable ********* //
        @SerializedName("data")
        @Expose
        protected PaymentResponse data;

        // ********* Helper Methods ********* //
        public PaymentResponse getData() {
            return data;
        }

        public void setData(PaymentResponse data) {
            this.data = data;
        }


}
