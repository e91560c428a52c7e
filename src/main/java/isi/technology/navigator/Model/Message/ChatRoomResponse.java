package isi.technology.navigator.Model.Message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of chat threads with the links to the next and previous pages.
 */
public class ChatRoomResponse {

    /**
     * The empty list covers an absent key.
     */
    @SerializedName("threads")
    @Expose
    protected List<ChatRoom> threads = new ArrayList<>();

    /**
     * An absent next or previous link stays null, so check it before requesting that page.
     */
    @SerializedName("next")
    @Expose
    protected String next;

    @SerializedName("previous")
    @Expose
    protected String previous;

    public List<ChatRoom> getThreads() {
        return threads;
    }

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }
}
