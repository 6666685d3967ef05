package jeus.security.base;

/**
 * Thrown when a security service is not installed or fails while it works.
 *
 * @see Service
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message becomes the cause's toString, as Exception sets it.
     */
    public ServiceException(Throwable cause) {
        super(cause);
    }
}
