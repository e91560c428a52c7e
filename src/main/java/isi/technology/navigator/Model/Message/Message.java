/*
 * Chat message model that Gson fills from JSON and that Android passes around as a Parcelable. A
 * message names its thread by id and may also embed the full ChatRoom in thread_data. Since a
 * ChatRoom's lastMessage is itself a Message, parcelling either object writes any nested one
 * inside it. The sender is split into a regular Participant and a client Participant. is_read has
 * two getters that return the same field.
 */
package isi.technology.navigator.Model.Message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Message implements Parcelable {

    @Expose
    @SerializedName("id")
    protected String message_id;

    @Expose
    @SerializedName("username")
    protected String username;

    @Expose
    @SerializedName("thread")
    protected String thread;

    @Expose
    @SerializedName("created")
    protected String date;

    @Expose
    @SerializedName("sender")
    protected Participant sender;

    @Expose
    @SerializedName("client_sender")
    protected Participant client_sender;

    @Expose
    @SerializedName("text")
    protected String message_text;

    @Expose
    @SerializedName("is_read")
    protected boolean is_read;

    @Expose
    @SerializedName("thread_data")
    protected ChatRoom thread_data;

    public Message() {
    }

    /**
     * Field order must match writeToParcel: id, username, thread, date, sender, client_sender,
     * text, the read flag, then thread_data.
     */
    protected Message(Parcel in) {
        message_id = in.readString();
        username = in.readString();
        thread = in.readString();
        date = in.readString();
        sender = in.readParcelable(Participant.class.getClassLoader());
        this.client_sender = in.readParcelable(Participant.class.getClassLoader());
        message_text = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as read.
        is_read = in.readByte() != 0;
        this.thread_data = in.readParcelable(ChatRoom.class.getClassLoader());
    }

    /**
     * This creator is used when a ChatRoom rebuilds its lastMessage, and wherever else a Message
     * is read from a Parcel.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Participant getSender() {
        return sender;
    }

    public void setSender(Participant sender) {
        this.sender = sender;
    }

    public String getMessage_text() {
        return message_text;
    }

    public void setMessage_text(String message_text) {
        this.message_text = message_text;
    }

    public boolean is_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public ChatRoom getThread_data() {
        return thread_data;
    }

    public void setThread_data(ChatRoom thread_data) {
        this.thread_data = thread_data;
    }

    public Participant getClient_sender() {
        return client_sender;
    }

    public void setClient_sender(Participant client_sender) {
        this.client_sender = client_sender;
    }

    /**
     * Returns 0 because the flattened form carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable records a null marker for a missing sender, client_sender or thread_data, so
     * readParcelable gives null back for it instead of failing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message_id);
        dest.writeString(username);
        dest.writeString(thread);
        dest.writeString(date);
        dest.writeParcelable(sender, flags);
        dest.writeParcelable(this.client_sender, flags);
        dest.writeString(message_text);
        dest.writeByte((byte) (is_read ? 1 : 0));
        dest.writeParcelable(this.thread_data, flags);
    }
}
