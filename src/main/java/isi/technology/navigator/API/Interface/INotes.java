/*
 * Five void hooks whose payloads differ: a List of Note, a Notes object, a NotesResponse, a single
 * Note, and a code-and-message failure.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Notes.Note;
import isi.technology.navigator.Model.Notes.Notes;
import isi.technology.navigator.Model.Notes.NotesResponse;

import java.util.List;

public interface INotes {
    void onResponseNotes(List<Note> notes);
    void onResponseNote(Notes notes);
    void onResponsePersonalNotes(NotesResponse notesResponse);
    void onCreateNote(Note note);
    void onNoteFail(int code, String message);
}
