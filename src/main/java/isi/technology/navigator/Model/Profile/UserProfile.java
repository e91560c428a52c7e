package isi.technology.navigator.Model.Profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Profile of the logged-in user: the user's id and the driver profile.
 */
public class UserProfile {

    @SerializedName("id")
    @Expose
    protected int id;

    /**
     * Null if the reply has no profile key, so calls chained through getProfile() need a check.
     */
    @SerializedName("profile")
    @Expose
    protected Profile profile;

    public int getId() {
        return id;
    }

    public Profile getProfile() {
        return profile;
    }
}
