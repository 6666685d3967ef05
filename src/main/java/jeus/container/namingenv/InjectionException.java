package jeus.container.namingenv;

/**
 * Thrown when a resource or reference cannot be injected into a field or setter of a component
 * instance.
 */
public class InjectionException extends Exception {

    /**
     * This is the only constructor, so a cause is always passed, though it may be null.
     */
    public InjectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
