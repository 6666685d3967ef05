package jeus.security.spi;

import jeus.security.base.ServiceException;

/**
 * Thrown by a repository service when the asked-for group does not exist in it.
 */
public class GroupNotExistsException extends ServiceException {

    public GroupNotExistsException(String message) {
        // Carries a message only; lets callers tell a missing group from other service failures.
        super(message);
    }
}
