/*
 * Gson serializes this outgoing typing notice. Set type and thread_id before sending, because
 * Gson's default settings drop either one from the JSON when it is null.
 */
package isi.technology.navigator.Model.Message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Socket message "typing" or "end_typing" sent for a thread.
 */
public class TypingOrStopTypingRequest {

    @SerializedName("type")
    @Expose
    protected String type;

    @SerializedName("thread_id")
    @Expose
    protected String thread_id;

    public void setType(String type) {
        this.type = type;
    }

    public void setThread_id(String thread_id) {
        this.thread_id = thread_id;
    }
}
