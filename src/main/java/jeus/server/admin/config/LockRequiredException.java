/*
 * Configuration exception whose four constructors each forward their arguments unchanged to
 * ConfigurationException, taking a message, a cause, both, or a message ID with arguments.
 */
package jeus.server.admin.config;

import jeus.server.service.internal.ConfigurationException;

public class LockRequiredException
        extends ConfigurationException {
    public LockRequiredException(String message) {
        super(message);
    }

    public LockRequiredException(Exception cause) {
        super(cause);
    }

    public LockRequiredException(String message, Throwable cause) {
        super(message, cause);
    }

    public LockRequiredException(int msgID, String... args) {
        super(msgID, args);
    }
}
