package jeus.deploy;

/**
 * Validation failure of an annotation found on an application class or member.
 */
public class InvalidAnnotationException extends ValidationException {

    /**
     * As a ValidationException, this is also caught by callers that catch validation failures in
     * general.
     */
    public InvalidAnnotationException(String message) {
        super(message);
    }

    public InvalidAnnotationException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidAnnotationException(Throwable cause) {
        super(cause);
    }
}
