package jeus.security.spi;

import jeus.security.base.ServiceException;

/**
 * Thrown by a repository service when the asked-for subject does not exist in it.
 */
public class SubjectNotExistsException extends ServiceException {

    public SubjectNotExistsException(String message) {
        // Carries a message only; lets callers tell a missing subject from other service failures.
        super(message);
    }
}
