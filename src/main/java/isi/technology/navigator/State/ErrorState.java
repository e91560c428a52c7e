package isi.technology.navigator.State;

/**
 * A failed request, with the error text to show.
 */
public class ErrorState extends State {

    /**
     * Final, so each failure is reported by its own state object.
     */
    private final String message;

    public ErrorState(String message) {
        this.message = message;
    }
}
