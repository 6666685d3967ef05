package jeus.security.spi;

import jeus.security.base.ServiceException;

/**
 * Thrown by a repository service when the asked-for policy does not exist in it.
 */
public class PolicyNotExistsException extends ServiceException {

    public PolicyNotExistsException(String message) {
        // Carries a message only; lets callers tell a missing policy from other service failures.
        super(message);
    }
}
