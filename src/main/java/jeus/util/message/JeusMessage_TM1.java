package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the TM module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_TM1 extends JeusMessage {

    /** module name */
    public static final String moduleName = "TM";

    /**
     * Two arguments: origin host and translation. _3796 takes the same host with ipstr instead.
     */
    public static int _3795;
    public static final Level _3795_LEVEL = Level.FINE;
    public static final String _3795_MSG = "TM link manager: get link: origin host {0}, translation {1}";

    public static int _3796;
    public static final Level _3796_LEVEL = Level.FINE;
    public static final String _3796_MSG = "TM link manager: get link: origin host {0}, ipstr {1}";

    public static int _3797;
    public static final Level _3797_LEVEL = Level.WARNING;
    public static final String _3797_MSG = "Failed to get link: {0}";

    static {
        // After every field, so the _LEVEL fields are set when init runs.
        ErrorMsgManager.init(JeusMessage_TM1.class);
    }
}
