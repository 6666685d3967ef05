package jeus.descriptor;

import jeus.util.JeusException;

/**
 * Raised when the domain descriptor holds a value that cannot be used, such as a duplicated name;
 * the message comes from plain text or from a message id with its arguments.
 */
public class DomainDescriptorException extends JeusException {

    public DomainDescriptorException(String message) {
        super(message);
    }

    public DomainDescriptorException(String message, Throwable cause) {
        super(message, cause);
    }

    public DomainDescriptorException(Throwable cause) {
        super(cause);
    }

    /**
     * A call that ends with a Throwable resolves to a cause-taking overload, since fixed-arity
     * forms win over varargs. The Throwable then becomes the cause, not a message argument.
     */
    public DomainDescriptorException(int msgID, Object... args) {
        super(msgID, args);
    }

    public DomainDescriptorException(int msgID, Throwable cause) {
        super(msgID, cause);
    }

    public DomainDescriptorException(int msgID, Object arg, Throwable cause) {
        super(msgID, arg, cause);
    }

    public DomainDescriptorException(int msgID, Object[] args, Throwable cause) {
        super(msgID, args, cause);
    }
}
