/*
 * Holds one mobile name that Gson reads from JSON. CREATOR and writeToParcel let the object pass
 * between Android components as a Parcel.
 */
package isi.technology.navigator.Model.Order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountDetail implements Parcelable {
    @SerializedName("mobile_name")
    @Expose
    protected String mobile_name;

    public AccountDetail() {
    }

    /**
     * Reads the one string that writeToParcel writes. Any field added later must be read here in
     * the same order it is written there.
     */
    protected AccountDetail(Parcel in) {
        mobile_name = in.readString();
    }

    public static final Creator<AccountDetail> CREATOR = new Creator<AccountDetail>() {
        @Override
        public AccountDetail createFromParcel(Parcel in) {
            return new AccountDetail(in);
        }

        @Override
        public AccountDetail[] newArray(int size) {
            return new AccountDetail[size];
        }
    };

    public String getMobile_name() {
        return mobile_name;
    }

    public void setMobile_name(String mobile_name) {
        this.mobile_name = mobile_name;
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mobile_name);
    }
}
