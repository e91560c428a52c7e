/*
 * Gson fills these fields from the order's client_detail object by their SerializedName keys;
 * there are only getters, so the values stay as parsed.
 */
package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The client an order is for, as Order's client_detail.
 */
public class ClientDetail {

    /**
     * id and weight are ints, so a missing key reads as 0, while a missing name or phone reads as
     * null.
     */
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("first_name")
    @Expose
    private String firstName;

    @SerializedName("last_name")
    @Expose
    private String lastName;

    @SerializedName("phone1")
    @Expose
    private String phone1;

    @SerializedName("weight")
    @Expose
    private int weight;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone1() {
        return phone1;
    }

    public int getWeight() {
        return weight;
    }
}
