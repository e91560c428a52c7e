/*
 * Holds a chat participant that Gson fills from JSON and that Android can copy through a Parcel
 * using writeToParcel and the CREATOR. An unparcelled copy keeps every field except the profile,
 * so getProfile() returns null on it. setIs_online is the one setter, letting the online flag
 * change after parsing.
 */
package isi.technology.navigator.Model.Message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Model.Profile.Profile;

/**
 * Chat participant (staff member, driver or client), read from JSON by Gson and parcelled inside a
 * ChatRoom. profile_type 0 is staff, whose profile gives the staff type label.
 */
public class Participant implements Parcelable {

    @SerializedName("id")
    @Expose
    protected String id;

    @SerializedName("username")
    @Expose
    protected String username;

    @SerializedName("name")
    @Expose
    protected String name;

    @SerializedName("first_name")
    @Expose
    protected String first_name;

    @SerializedName("last_name")
    @Expose
    protected String last_name;

    @SerializedName("avatar")
    @Expose
    protected String avatar;

    @SerializedName("profile_type")
    @Expose
    protected int profile_type;

    @SerializedName("profile")
    @Expose
    protected Profile profile;

    @SerializedName("is_online")
    @Expose
    protected boolean is_online;

    /**
     * Empty constructor for creating a participant outside the Parcel path; all fields start null,
     * 0 or false.
     */
    public Participant() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; the profile is not parcelled.
     */
    protected Participant(Parcel in) {
        id = in.readString();
        username = in.readString();
        name = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        avatar = in.readString();
        profile_type = in.readInt();
        // The flag travels as one byte, 1 for true and 0 for false, so any nonzero byte reads back
        // as online.
        is_online = in.readByte() != 0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild Participant objects from a
     * Parcel, so removing or renaming it breaks unparcelling.
     */
    public static final Creator<Participant> CREATOR = new Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel in) {
            return new Participant(in);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getProfile_type() {
        return profile_type;
    }

    public Profile getProfile() {
        return profile;
    }

    public boolean is_online() {
        return is_online;
    }

    public void setIs_online(boolean is_online) {
        this.is_online = is_online;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order exactly. Swapping
        // first_name and last_name here alone would swap them in every copy, and inserting a field
        // without a matching read shifts every later value.
        dest.writeString(id);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(avatar);
        dest.writeInt(profile_type);
        dest.writeByte((byte) (is_online ? 1 : 0));
    }
}
