package jeus.jndi.jns.common;

import javax.naming.NamingException;

/**
 * Raised when the naming server cannot be reached or a client to it cannot be made. The cause is
 * kept in detail.
 */
public class NamingServerException extends NamingException {

    private static final long serialVersionUID = -4312093577925716408L;

    /** The exception that caused this one, or null. */
    public Throwable detail;

    public NamingServerException(String message) {
        super(message);
    }

    public NamingServerException(String message, Throwable detail) {
        super(message);
        this.detail = detail;
        // Also set as the root cause, so getRootCause and getCause see it.
        setRootCause(detail);
    }

    public String getMessage() {
        // Appends the cause's text after the message when there is a cause.
        return detail == null ? super.getMessage() : super.getMessage() + "; nested exception is: " + detail;
    }
}
