/*
 * Unchecked exception for configuration failures, carrying a plain message, a cause, or a message
 * looked up by numeric ID in the message bundles and formatted with arguments.
 */
package jeus.server.service.internal;

import jeus.internal.message.MessageBundlesFactory;

public class ConfigurationException extends IllegalStateException {
    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(Exception cause) {
        super(cause);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigurationException(int msgID, Object... args) {
        // Passes a null cause so the next constructor resolves the ID-based message.
        this(null, msgID, args);
    }

    public ConfigurationException(Throwable t, int msgID, Object... args) {
        this(MessageBundlesFactory.getInstance().getMessageString(msgID, args), t);
    }
}
