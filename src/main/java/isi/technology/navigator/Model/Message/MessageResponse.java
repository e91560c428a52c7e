/*
 * Gson parses one page of chat messages. messages stays empty when the key is missing, and next
 * and previous are null when the JSON leaves them out or sets them null.
 */
package isi.technology.navigator.Model.Message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of messages with the links to the next and previous pages.
 */
public class MessageResponse {

    @SerializedName("messages")
    @Expose
    protected List<Message> messages = new ArrayList<>();

    @SerializedName("next")
    @Expose
    protected String next;

    @SerializedName("previous")
    @Expose
    protected String previous;

    public List<Message> getMessages() {
        return messages;
    }

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }
}
