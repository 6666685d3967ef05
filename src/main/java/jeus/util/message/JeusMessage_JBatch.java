package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JBatch module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_JBatch extends JeusMessage {

    /** module name */
    public static final String moduleName = "JBatch";

    public static int _101;
    public static final Level _101_LEVEL = Level.WARNING;
    public static final String _101_MSG = "Failed to check batch jobs directory: absolute path {0}";

    static {
        // All fields are declared above this block, so _101_LEVEL holds WARNING by the time init
        // runs.
        ErrorMsgManager.init(JeusMessage_JBatch.class);
    }
}
