package jeus.service.library;

/**
 * Raised when a library reference of an application matches no deployed library.
 */
public class LibraryNotFoundException extends Exception {

    /**
     * Checked, so a caller resolving library references must handle the no-match case.
     */
    public LibraryNotFoundException(String message) {
        super(message);
    }

    public LibraryNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
