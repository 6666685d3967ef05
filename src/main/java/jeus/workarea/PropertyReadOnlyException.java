package jeus.workarea;

/**
 * Thrown when a READ_ONLY property is to be changed or removed.
 */
public class PropertyReadOnlyException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Thrown by set and remove only, never by complete.
     */
    public PropertyReadOnlyException(String message) {
        super(message);
    }
}
