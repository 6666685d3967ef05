package jeus.internal.message;

import jeus.util.message.JeusMessageBundles;

/**
 * Hands out the message bundles through which code turns a message id into its text.
 */
public class MessageBundlesFactory {

    /**
     * One shared instance, created when the class loads; the factory holds no state of its own.
     */
    private static final MessageBundlesFactory instance = new MessageBundlesFactory();

    public static MessageBundlesFactory getInstance() {
        return instance;
    }

    /**
     * Returns the text of the message with the given id, formatted with the arguments.
     */
    public String getMessageString(int msgId, Object... args) {
        // The arguments are passed through as the varargs array.
        return JeusMessageBundles.getMessage(msgId, args);
    }
}
