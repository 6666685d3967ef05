/*
 * Configuration exception that declares the same constructor set as LockRequiredException, and
 * each constructor passes its arguments unchanged to the ConfigurationException constructor with
 * the matching signature.
 */
package jeus.server.admin.config;

import jeus.server.service.internal.ConfigurationException;

/**
 * @see LockRequiredException
 */
public class LockAlreadyHeldException
        extends ConfigurationException {
    public LockAlreadyHeldException(String message) {
        super(message);
    }

    public LockAlreadyHeldException(Exception cause) {
        super(cause);
    }

    public LockAlreadyHeldException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Message-ID form: msgID and the variadic args go to the superclass, which builds the message
     * from them.
     */
    public LockAlreadyHeldException(int msgID, String... args) {
        super(msgID, args);
    }
}
