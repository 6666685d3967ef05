package jeus.container.namingenv;

/**
 * Thrown when an entry of the naming environment (java:comp/env and the resource definitions)
 * cannot be made or bound.
 */
public class EnvironmentException extends Exception {

    public EnvironmentException(String message) {
        super(message);
    }

    public EnvironmentException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message becomes cause.toString(), or null when the cause is null.
     */
    public EnvironmentException(Throwable cause) {
        super(cause);
    }
}
