package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the OTS module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_OTS0 extends JeusMessage {

    /** module name */
    public static final String moduleName = "OTS";

    /**
     * The moduleName string is "OTS" while the class name ends in 0, so the two names do not
     * match.
     */
    public static int _1001;
    public static final Level _1001_LEVEL = Level.FINE;
    public static final String _1001_MSG = "Server ORB manager: init OTS";

    public static int _1400;
    public static final Level _1400_LEVEL = Level.WARNING;
    public static final String _1400_MSG = "Receiver: received request failed: {0}";

    public static int _1407;
    public static final Level _1407_LEVEL = Level.INFO;
    /**
     * Takes four positional arguments, {0} to {3}, in the order the text lists them.
     */
    public static final String _1407_MSG = "Receiver: get GTID: tid {0}, format ID {1}, current thread {2}, associated transaction ID {3}";

    static {
        ErrorMsgManager.init(JeusMessage_OTS0.class);
    }
}
