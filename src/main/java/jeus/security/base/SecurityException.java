package jeus.security.base;

/**
 * Thrown when a security check fails: a login that is refused, a permission that is not granted,
 * a subject that cannot be read or written.
 */
public class SecurityException extends Exception {

    /**
     * Shares its simple name with java.lang.SecurityException but is checked; the import decides
     * which one a file gets.
     */
    public SecurityException() {
        super();
    }

    public SecurityException(String message) {
        super(message);
    }

    public SecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
