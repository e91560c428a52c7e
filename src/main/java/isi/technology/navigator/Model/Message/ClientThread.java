package isi.technology.navigator.Model.Message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Chat thread with a client: the client's id, full name and profile type label.
 */
public class ClientThread {

    /**
     * id is an int here, while Participant ids are strings, so convert one when matching the two.
     */
    @SerializedName("id")
    @Expose
    protected int id;

    @SerializedName("full_name")
    @Expose
    protected String full_name;

    @SerializedName("profile_type_value")
    @Expose
    protected String profile_type_value;

    public int getId() {
        return id;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_type_value() {
        return profile_type_value;
    }
}
