package isi.technology.navigator.Model.Attention;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body that marks attention messages as read; ids are added one by one.
 */
public class AttentionRead {

    /**
     * Starts empty, so a body with no ids sends "messages": []. A repeated id is sent twice.
     */
    @SerializedName("messages")
    @Expose
    protected List<Integer> messages = new ArrayList<>();

    public void addMessage(int id) {
        messages.add(id);
    }
}
