package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the ExtJMSSource module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_ExtJMSSource extends JeusMessage {

    /** module name */
    public static final String moduleName = "ExtJMSSource";

    /**
     * The id fields have no initializer and are not final, so each one reads 0 until the static
     * block at the bottom has run.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.SEVERE;
    public static final String _1_MSG = "Failed to validate JMS source descriptor (domain descriptor): vendor {0}";

    public static int _2;
    public static final Level _2_LEVEL = Level.SEVERE;
    public static final String _2_MSG = "Failed to validate JMS source descriptor (domain descriptor) when empty";

    public static int _3;
    public static final Level _3_LEVEL = Level.SEVERE;
    /**
     * Resource types 1 through 8 are accepted. A value such as 0 or 9 is the case this message
     * reports.
     */
    public static final String _3_MSG = "Failed to validate JMS source descriptor (domain descriptor) when resource type below 1 or resource type above 8";

    public static int _4;
    public static final Level _4_LEVEL = Level.SEVERE;
    /**
     * The text matches _2 word for word, so only the id tells the two apart in a log.
     */
    public static final String _4_MSG = "Failed to validate JMS source descriptor (domain descriptor) when empty";

    public static int _5;
    public static final Level _5_LEVEL = Level.SEVERE;
    public static final String _5_MSG = "Failed to validate JMS source descriptor (domain descriptor) when resource type is q and empty";

    public static int _6;
    public static final Level _6_LEVEL = Level.SEVERE;
    public static final String _6_MSG = "Failed to validate JMS source descriptor (domain descriptor)";

    public static int _7;
    public static final Level _7_LEVEL = Level.SEVERE;
    public static final String _7_MSG = "Failed to validate JMS source descriptor (domain descriptor) when resource type is t and empty";

    static {
        ErrorMsgManager.init(JeusMessage_ExtJMSSource.class);
    }
}
