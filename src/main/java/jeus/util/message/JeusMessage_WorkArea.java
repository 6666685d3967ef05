package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the WorkArea module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_WorkArea extends JeusMessage {

    /** module name */
    public static final String moduleName = "WorkArea";

    public static int _1000;
    public static final Level _1000_LEVEL = Level.FINE;
    /**
     * {1} is the stack number, the second argument.
     */
    public static final String _1000_MSG = "User work area: begin: name {0}, stack number {1}";

    public static int _1001;
    public static final Level _1001_LEVEL = Level.FINE;
    public static final String _1001_MSG = "User work area: complete: name {0}, stack number {1}";

    public static int _1100;
    public static final Level _1100_LEVEL = Level.FINE;
    /**
     * Two arguments: stack size first, then the name of the last stack entry.
     */
    public static final String _1100_MSG = "Work area propagation utility: get current: stack size {0}, last stack name {1}";

    public static int _1101;
    public static final Level _1101_LEVEL = Level.FINE;
    public static final String _1101_MSG = "Work area propagation utility: set propagated context: stack size {0}, last stack name {1}";

    public static int _1102;
    public static final Level _1102_LEVEL = Level.WARNING;
    /**
     * WARNING with no argument. The text alone does not say which context failed.
     */
    public static final String _1102_MSG = "Failed to set propagated context";

    static {
        // Keep this block after the fields, so the ids that init assigns are not reset.
        ErrorMsgManager.init(JeusMessage_WorkArea.class);
    }
}
