package jeus.container.namingenv;

/**
 * Thrown when a name of the naming environment is defined twice as different kinds of reference.
 */
public class DuplicateEntryException extends Exception {

    /**
     * Carries only a message; there is no constructor that takes a cause.
     */
    public DuplicateEntryException(String message) {
        super(message);
    }
}
