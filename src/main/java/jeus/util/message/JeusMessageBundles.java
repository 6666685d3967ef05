package jeus.util.message;

import jeus.util.ErrorMsgManager;

/**
 * Looks up the text of a message by the id that its catalog field holds.
 */
public class JeusMessageBundles {

    /**
     * Returns the text of the message with the given id, with {0}, {1}... replaced by the
     * arguments.
     */
    public static String getMessage(int msgId, Object... args) {
        // msgId is the value the catalog field holds once ErrorMsgManager.init has run, not the
        // field's name.
        return ErrorMsgManager.getLocalizedString(msgId, args);
    }
}
