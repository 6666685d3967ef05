package jeus.workarea;

/**
 * Thrown when the work area was propagated from another process and cannot be changed here.
 */
public class NotOriginatorException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Thrown by complete, set and remove of UserWorkArea.
     */
    public NotOriginatorException(String message) {
        super(message);
    }
}
