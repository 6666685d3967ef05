package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Session module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Session0 extends JeusMessage {

    /** module name */
    public static final String moduleName = "Session";

    /**
     * The leading underscore is needed because a Java identifier cannot start with a digit. The id
     * is neither final nor initialized, so it stays 0 until the static block at the end of this
     * class runs.
     */
    public static int _1029;
    public static final Level _1029_LEVEL = Level.SEVERE;
    public static final String _1029_MSG = "Failed to validate session server descriptor: min hole {0}";

    public static int _1030;
    public static final Level _1030_LEVEL = Level.SEVERE;
    public static final String _1030_MSG = "Failed to validate session server descriptor: string {0}";

    public static int _1031;
    public static final Level _1031_LEVEL = Level.SEVERE;
    public static final String _1031_MSG = "Failed to validate session server descriptor: check timeout {0}";

    public static int _1032;
    public static final Level _1032_LEVEL = Level.SEVERE;
    public static final String _1032_MSG = "Failed to validate session server descriptor: backup trigger {0}";

    public static int _1200;
    public static final Level _1200_LEVEL = Level.SEVERE;
    public static final String _1200_MSG = "Failed to validate session server descriptor: resolution {0}";

    public static int _1343;
    public static final Level _1343_LEVEL = Level.FINE;
    public static final String _1343_MSG = "Packet: get byte buffer session message";

    public static int _1408;
    public static final Level _1408_LEVEL = Level.FINE;
    public static final String _1408_MSG = "Session storage: remove session: entry key key {0}, {1}";

    public static int _1411;
    public static final Level _1411_LEVEL = Level.FINE;
    public static final String _1411_MSG = "Session storage: remove session: entry key key {0}, {1}, get {2}, max inactive interval {3}";

    static {
        // This block must stay after every field: static initializers run in textual order, so
        // every Level field is already assigned when this call runs.
        ErrorMsgManager.init(JeusMessage_Session0.class);
    }
}
