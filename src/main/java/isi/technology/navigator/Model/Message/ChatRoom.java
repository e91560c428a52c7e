/*
 * Chat thread model that Gson fills from the server's JSON and that is passed between Android
 * components as a Parcelable. It holds two sets of members, plain participant ids with their
 * Participant objects and client participant ids with theirs. It also holds the last Message, the
 * creation and update timestamps as strings, and the unread and total counts. A Message can carry
 * a ChatRoom in thread_data, so the two classes can nest inside each other when parcelled.
 * getDiscoverSender reads the signed-in user id from SharedPreferencesManager to pick the other
 * side of the conversation.
 */
package isi.technology.navigator.Model.Message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class ChatRoom implements Parcelable{

    @Expose
    @SerializedName("id")
    protected String id;

    @Expose
    @SerializedName("participants")
    protected List<Integer> participants = new ArrayList<>();

    @Expose
    @SerializedName("participants_list")
    protected List<Participant> participants_list = new ArrayList<>();

    @Expose
    @SerializedName("client_participants")
    protected List<Integer> client_participants = new ArrayList<>();

    @Expose
    @SerializedName("client_participants_list")
    protected List<Participant> client_participants_list = new ArrayList<>();

    @Expose
    @SerializedName("last_message")
    protected Message lastMessage;

    @Expose
    @SerializedName("updated")
    protected String date_update;

    @Expose
    @SerializedName("created")
    protected String date_create;

    @Expose
    @SerializedName("unread_count")
    protected int unread_count;

    @Expose
    @SerializedName("total_count")
    protected int total_count;

    public ChatRoom() {
    }

    /**
     * Reads fields back in exactly the order writeToParcel writes them: id, the two id lists, the
     * two Participant lists, lastMessage, the two dates, then the two counts. Any change on one
     * side needs the same change on the other.
     */
    protected ChatRoom(Parcel in) {
        id = in.readString();
        // readList appends into the list it is given, so this relies on the field initializers
        // having already created the empty ArrayLists.
        in.readList(this.participants, Integer.class.getClassLoader());
        in.readList(this.client_participants, Integer.class.getClassLoader());
        this.participants_list = in.createTypedArrayList(Participant.CREATOR);
        this.client_participants_list = in.createTypedArrayList(Participant.CREATOR);
        this.lastMessage = in.readParcelable(Message.class.getClassLoader());
        this.date_update = in.readString();
        this.date_create = in.readString();
        this.unread_count = in.readInt();
        this.total_count = in.readInt();
    }

    /**
     * Android uses this to rebuild ChatRoom objects, including one nested inside a parcelled
     * Message.
     */
    public static final Creator<ChatRoom> CREATOR = new Creator<ChatRoom>() {
        @Override
        public ChatRoom createFromParcel(Parcel in) {
            return new ChatRoom(in);
        }

        @Override
        public ChatRoom[] newArray(int size) {
            return new ChatRoom[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Integer> getParticipants() {

        return participants;
    }

    public void setParticipants(List<Integer> participants) {
        this.participants = participants;
    }

    public List<Participant> getParticipants_list() {
        return participants_list;
    }

    public void setParticipants_list(List<Participant> participants_list) {
        this.participants_list = participants_list;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getDate_update() {
        return date_update;
    }

    public void setDate_update(String date_update) {
        this.date_update = date_update;
    }

    public String getDate_create() {
        return date_create;
    }

    public void setDate_create(String date_create) {
        this.date_create = date_create;
    }

    /**
     * Picks the participant to show as the other party. With more than one participant id, it
     * returns whichever of the first two participants_list entries is not the current user.
     * Otherwise it prefers the first client participant and falls back to the first
     * participants_list entry. For example, with participants [4, 7] and participants_list entry 0
     * whose id equals the stored user id, entry 1 is returned. An empty participants_list in the
     * fallback branch makes get(0) throw.
     */
    public Participant getDiscoverSender() {

        if (getParticipants().size() > 1) {
            if (getParticipants_list().get(0).getId().equals(SharedPreferencesManager.getInstance().getUserID())) {
                return getParticipants_list().get(1);
            } else {
                return getParticipants_list().get(0);
            }
        } else {
            if (!getClient_participants_list().isEmpty()) {
                return getClient_participants_list().get(0);
            } else {
                return getParticipants_list().get(0);
            }
        }
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public List<Integer> getClient_participants() {
        return client_participants;
    }

    public void setClient_participants(List<Integer> client_participants) {
        this.client_participants = client_participants;
    }

    public List<Participant> getClient_participants_list() {
        return client_participants_list;
    }

    public void setClient_participants_list(List<Participant> client_participants_list) {
        this.client_participants_list = client_participants_list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeList(this.participants);
        dest.writeList(this.client_participants);
        dest.writeTypedList(this.participants_list);
        dest.writeTypedList(this.client_participants_list);
        dest.writeParcelable(this.lastMessage, flags);
        dest.writeString(date_update);
        dest.writeString(date_create);
        dest.writeInt(unread_count);
        dest.writeInt(total_count);
    }
}
