package isi.technology.navigator.Model.Notes;

/**
 * Answer of the notes list request; nothing in the app reads its content.
 */
public class Notes {
}
