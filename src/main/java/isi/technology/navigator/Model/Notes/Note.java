/*
 * Gson reads one note from JSON. The Java name noteText maps to the "note_text" key, and created
 * is kept as raw text with no date parsing here.
 */
package isi.technology.navigator.Model.Notes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import isi.technology.navigator.Model.Message.Participant;

/**
 * One note with its author and creation time.
 */
public class Note {

    /**
     * Participant parsed from the nested object; null when absent.
     */
    @SerializedName("owner")
    @Expose
    protected Participant owner;

    @SerializedName("note_text")
    @Expose
    protected String noteText;

    @SerializedName("created")
    @Expose
    protected String created;

    public Participant getOwner() {
        return owner;
    }

    public String getNoteText() {
        return noteText;
    }

    public String getCreated() {
        return created;
    }
}
