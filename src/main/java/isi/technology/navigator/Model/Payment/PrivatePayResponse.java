/*
 * Holds three amounts that Gson fills from JSON. Check and cash are doubles and vouchers is an
 * int. A missing key leaves its field at 0.
 */
package isi.technology.navigator.Model.Payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrivatePayResponse {

    // ********* Variable ********* //
    @SerializedName("check")
    @Expose
    protected double check;

    @SerializedName("vouchers")
    @Expose
    protected int vouchers;

    @SerializedName("cash")
    @Expose
    protected double cash;

    // ********* Helper Methods ********* //
    public double getCheck() {
        return check;
    }

    public void setCheck(double check) {
        this.check = check;
    }

    public int getVouchers() {
        return vouchers;
    }

    public void setVouchers(int vouchers) {
        this.vouchers = vouchers;
    }

    public double getCash() {
        return cash;
    }

    public void setCash(double cash) {
        this.cash = cash;
    }

}
