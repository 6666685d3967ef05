package jeus.descriptor;

/**
 * Raised when the domain descriptor holds a value that cannot be used, such as a duplicated name.
 */
public class DomainDescriptorException extends Exception {

    public DomainDescriptorException(String message) {
        super(message);
    }

    public DomainDescriptorException(String message, Throwable cause) {
        super(message, cause);
    }

    public DomainDescriptorException(Throwable cause) {
        super(cause);
    }
}
