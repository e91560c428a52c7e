/*
 * Carries the values sent as JSON to create a note: a content type number, the id of the object
 * the note belongs to, and the note text. Gson maps each field to the snake_case key named in its
 * annotation.
 */
package isi.technology.navigator.Model.Notes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NoteCreateData {
    @SerializedName("content_type")
    @Expose
    private int content_type;

    @SerializedName("object_id")
    @Expose
    private int object_id;

    @SerializedName("note_text")
    @Expose
    private String note_text;

    /**
     * The no-argument constructor leaves both ints at 0 and the text null, so Gson can fill the
     * fields afterwards.
     */
    public NoteCreateData() {
        super();
    }

    public NoteCreateData(int content_type, int object_id, String note_text) {
        super();
        this.content_type = content_type;
        this.object_id = object_id;
        this.note_text = note_text;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public int getObject_id() {
        return object_id;
    }

    public void setObject_id(int object_id) {
        this.object_id = object_id;
    }

    public String getNote_text() {
        return note_text;
    }

    public void setNote_text(String note_text) {
        this.note_text = note_text;
    }
}
