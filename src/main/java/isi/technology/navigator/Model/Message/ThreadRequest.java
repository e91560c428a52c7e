/*
 * Gson request body for creating a chat thread: it lists the ids of the regular participants and,
 * separately, the ids of the client participants to include.
 */
package isi.technology.navigator.Model.Message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread request: this data structure indicates the params to create a new chat
 */
public class ThreadRequest {

    /**
     * Both lists start empty, so Gson writes an empty array for a side left unset instead of
     * dropping the key. A setter given null drops the key again.
     */
    @Expose
    @SerializedName("participants")
    protected List<Integer> participants = new ArrayList<>();

    @Expose
    @SerializedName("client_participants")
    protected List<Integer> client_participants = new ArrayList<>();

    public List<Integer> getParticipants() {
        return participants;
    }

    public void setParticipants(List<Integer> participants) {
        this.participants = participants;
    }

    public List<Integer> getClient_participants() {
        return client_participants;
    }

    public void setClient_participants(List<Integer> client_participants) {
        this.client_participants = client_participants;
    }
}
