/*
 * Fetches notes from the server and inflates them as rows into caller-supplied LinearLayouts. Each
 * public request method builds a fresh ApiRequest with its own anonymous INotes listener. Only the
 * callback that matches that request acts; the other callbacks, including failures, are left
 * empty. On a reply the target container is cleared and refilled through setAllNotes. setAllNotes
 * caps the number of rows, and addNotes inflates each row. The isInfoNote field is shared across
 * calls and controls whether the author and date views are shown in rows added later.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.INotes;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.Notes.Note;
import isi.technology.navigator.Model.Notes.Notes;
import isi.technology.navigator.Model.Notes.NotesResponse;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteUILogic {
    private Context context;
    /**
     * Read by addNotes at inflation time; changing it affects only rows added afterwards, not rows
     * already in a container.
     */
    private boolean isInfoNote = true;

    public NoteUILogic(Context context){
        this.context = context;
    }

    /**
     * Requests the latest active notes for the order, using the stored order content type. The
     * reply replaces the container contents and is also stored on the order.
     */
    public void startLogic(final Order order, final LinearLayout notes_content, final int count_notes){
        ApiRequest request = new ApiRequest(context);
        request.setOnNotesResponseListener(new INotes() {
            @Override
            public void onResponseNotes(List<Note> obj) {
                // The container is cleared before the empty check, so an empty reply leaves it
                // blank rather than showing stale notes.
                notes_content.removeAllViews();
                if(!obj.isEmpty()) {
                    // Only a non-empty list overwrites the order's notes; an empty reply leaves
                    // the order's previous notes in place.
                    order.setNotes(obj);
                    setAllNotes(notes_content, obj, count_notes);
                }
            }

            @Override
            public void onResponseNote(Notes obj) {

            }

            @Override
            public void onCreateNote(Note obj) {

            }

            @Override
            public void onResponsePersonalNotes(NotesResponse obj) {

            }

            @Override
            public void onNoteFail(int code, String message) {

            }
        });
        Map<String, String> options = new HashMap<>();
        options.put("ct", SharedPreferencesManager.getInstance().getOrderCT());
        options.put("object", String.valueOf(order.getId()));
        options.put("last_active", "1");
        options.put("is_active", "yes");
        request.setRequestLastNotes(SharedPreferencesManager.getInstance().getToken(), options);
    }

    /**
     * Requests the client's personal notes, linked to this order. The server page is fixed at the
     * first 3 notes, while count_notes separately limits how many of them are drawn.
     */
    public void requestPersonalNotes(final Order order, final LinearLayout personal_notes_content, final int count_notes){
        ApiRequest request = new ApiRequest(context);
        request.setOnNotesResponseListener(new INotes() {
            @Override
            public void onResponsePersonalNotes(NotesResponse obj) {
                personal_notes_content.removeAllViews();
                if(!obj.getNotes().isEmpty()) {
                    setAllNotes(personal_notes_content, obj.getNotes(), count_notes);
                }
            }

            @Override
            public void onResponseNotes(List<Note> obj) {

            }

            @Override
            public void onResponseNote(Notes obj) {

            }

            @Override
            public void onCreateNote(Note obj) {

            }

            @Override
            public void onNoteFail(int code, String message) {

            }
        });
        // Without stored content types no request is sent, and the container is left untouched.
        if(SharedPreferencesManager.getInstance().getContentTypes() != null) {
            Map<String, String> options = new HashMap<>();
            options.put("limit", String.valueOf(3));
            options.put("offset", String.valueOf(0));
            options.put("ct", String.valueOf(SharedPreferencesManager.getInstance().getContentTypes().getClient()));
            // The object is the client's id, not the order's; the order id is passed separately as
            // order_id.
            options.put("object", String.valueOf(order.getClient_detail().getId()));
            options.put("is_active", "yes");
            options.put("order_id", String.valueOf(order.getId()));
            request.setRequestPersonalNotes(SharedPreferencesManager.getInstance().getToken(), options);
        }
    }

    /**
     * Same display path as the Order-based overload, but the caller builds all query options. Only
     * the token is added here.
     */
    public void requestPersonalNotes(Map<String, String> options, final LinearLayout personal_notes_content, final int count_notes){
        ApiRequest request = new ApiRequest(context);
        request.setOnNotesResponseListener(new INotes() {
            @Override
            public void onResponsePersonalNotes(NotesResponse obj) {
                personal_notes_content.removeAllViews();
                if(!obj.getNotes().isEmpty()) {
                    setAllNotes(personal_notes_content, obj.getNotes(), count_notes);
                }
            }

            @Override
            public void onResponseNotes(List<Note> obj) {

            }

            @Override
            public void onResponseNote(Notes obj) {

            }

            @Override
            public void onCreateNote(Note obj) {

            }

            @Override
            public void onNoteFail(int code, String message) {

            }
        });
        request.setRequestPersonalNotes(SharedPreferencesManager.getInstance().getToken(), options);
    }

    /**
     * Draws the first N notes in list order. Here N is count_view capped at the list size, and a
     * count_view of 0 means all notes. Example: with 5 notes, count_view 0 draws 5 and count_view
     * 3 draws 3; with 2 notes, count_view 3 draws 2. An empty list draws nothing.
     */
    public void setAllNotes(LinearLayout container , List<Note> notes, int count_view){
        int count_notes = 0;
        if(count_view == 0 && notes.size() > 0){
            count_notes = notes.size();
        }else{
            count_notes = count_view;
        }
        if(notes.size() < count_notes){
            count_notes = notes.size();
        }
        for(int i = 0; i < count_notes; i++){
            addNotes(container, notes.get(i));
        }
    }

    /**
     * Inflates one note_item row with no parent and appends it to the end of the container, so
     * rows keep the order of the notes list.
     */
    private void addNotes(LinearLayout container, Note note){
        View view_note = View.inflate(context, R.layout.note_item,null);
        TextView tv_note_name = view_note.findViewById(R.id.tv_note_name);
        TextView tv_note_date = view_note.findViewById(R.id.tv_note_date);
        TextView tv_note_message = view_note.findViewById(R.id.tv_note_message);
        if(isInfoNote){
            tv_note_name.setVisibility(View.VISIBLE);
            tv_note_date.setVisibility(View.VISIBLE);
        }else{
            tv_note_name.setVisibility(View.GONE);
            tv_note_date.setVisibility(View.GONE);
        }
        // A note with no owner or an unparsable date throws here; the exception is swallowed so
        // the view is still added, with its message and whatever else was set before the failure.
        try {
            tv_note_message.setText(note.getNoteText());
            tv_note_name.setText(note.getOwner().getFirst_name() + " " + note.getOwner().getLast_name());
            tv_note_date.setText(ISIHelper.getDate(note.getCreated()) + " " + ISIHelper.getTime(note.getCreated()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        container.addView(view_note);
    }

    public boolean isInfoNote() {
        return isInfoNote;
    }

    public void setInfoNote(boolean infoNote) {
        isInfoNote = infoNote;
    }
}
