package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the CFG module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_CFG extends JeusMessage {

    /** module name */
    public static final String moduleName = "CFG";

    /**
     * The leading zeros are part of the name. The _LEVEL and _MSG fields must carry them too.
     */
    public static int _0003;
    public static final Level _0003_LEVEL = Level.SEVERE;
    public static final String _0003_MSG = "Invalid argument in validate order info: position {0}, query {1}";

    public static int _100;
    public static final Level _100_LEVEL = Level.FINE;
    /**
     * One argument. For example, the argument "x" gives "Observable: notify observers: sb x".
     */
    public static final String _100_MSG = "Observable: notify observers: sb {0}";

    public static int _101;
    public static final Level _101_LEVEL = Level.FINE;
    public static final String _101_MSG = "Observable: notify observers: observer name {0}, observer {1}";

    public static int _102;
    public static final Level _102_LEVEL = Level.FINE;
    public static final String _102_MSG = "Observable: notify observer: supports {0}";

    public static int _200;
    public static final Level _200_LEVEL = Level.FINE;
    public static final String _200_MSG = "Configuration change detector: process: sb {0}";

    public static int _1100;
    public static final Level _1100_LEVEL = Level.FINE;
    public static final String _1100_MSG = "Observable: initialize: builder {0}";

    static {
        // Must stay after the fields, since static initialisers run in textual order.
        ErrorMsgManager.init(JeusMessage_CFG.class);
    }
}
