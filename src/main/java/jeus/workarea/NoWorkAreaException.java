package jeus.workarea;

/**
 * Thrown when there is no work area begun, or all have been completed.
 */
public class NoWorkAreaException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Thrown by complete, set and remove of UserWorkArea.
     */
    public NoWorkAreaException(String message) {
        super(message);
    }
}
