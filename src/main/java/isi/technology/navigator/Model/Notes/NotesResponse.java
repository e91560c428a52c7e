/*
 * Gson fills notes. A missing key leaves the empty list, while an explicit JSON null sets it to
 * null.
 */
package isi.technology.navigator.Model.Notes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Personal notes of a client.
 */
public class NotesResponse {

    @SerializedName("notes")
    @Expose
    protected List<Note> notes = new ArrayList<>();

    public List<Note> getNotes() {
        return notes;
    }
}
