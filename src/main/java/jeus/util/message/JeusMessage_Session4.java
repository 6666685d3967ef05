package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Session module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Session4 extends JeusMessage {

    /** module name */
    public static final String moduleName = "Session";

    /**
     * Same pattern as the other message classes: the id is unset here and filled by the static
     * block at the end. The _LEVEL and _MSG fields beside it share its number.
     */
    public static int _47651;
    public static final Level _47651_LEVEL = Level.WARNING;
    public static final String _47651_MSG = "Failed to backup sessions: stack {0}";

    public static int _47652;
    public static final Level _47652_LEVEL = Level.WARNING;
    public static final String _47652_MSG = "Failed to write session";

    public static int _47653;
    public static final Level _47653_LEVEL = Level.WARNING;
    public static final String _47653_MSG = "Failed to read session";

    public static int _47655;
    public static final Level _47655_LEVEL = Level.WARNING;
    public static final String _47655_MSG = "Failed to activate session";

    public static int _47804;
    public static final Level _47804_LEVEL = Level.WARNING;
    /**
     * Same text and level as _37804 in JeusMessage_Session3, with the same module name, so only
     * the id separates them.
     */
    public static final String _47804_MSG = "Failed to create m bean: {0}";

    public static int _49001;
    public static final Level _49001_LEVEL = Level.FINE;
    public static final String _49001_MSG = "Abstract session manager: scavenge: info {0}, total {1}, valid {2}, invalid {3}";

    public static int _49002;
    public static final Level _49002_LEVEL = Level.FINE;
    public static final String _49002_MSG = "Abstract session manager: create indexed session: info {0}, session ID {1}";

    public static int _49003;
    public static final Level _49003_LEVEL = Level.FINE;
    public static final String _49003_MSG = "Abstract session manager: destroy: info {0}, session ID {1}";

    public static int _49004;
    public static final Level _49004_LEVEL = Level.FINE;
    public static final String _49004_MSG = "Abstract session manager: passivate: info {0}, session ID {1}";

    public static int _49005;
    public static final Level _49005_LEVEL = Level.FINE;
    public static final String _49005_MSG = "Central session manager: get session from server: info {0}, session ID {1}";

    public static int _49006;
    public static final Level _49006_LEVEL = Level.FINE;
    public static final String _49006_MSG = "Life cycle support: start: {0}";

    public static int _49007;
    public static final Level _49007_LEVEL = Level.WARNING;
    public static final String _49007_MSG = "Failed to start life cycle support: {0}";

    public static int _49008;
    public static final Level _49008_LEVEL = Level.FINE;
    public static final String _49008_MSG = "Life cycle support: stop: {0}";

    public static int _49009;
    public static final Level _49009_LEVEL = Level.WARNING;
    public static final String _49009_MSG = "Failed to stop life cycle support: {0}";

    public static int _49010;
    public static final Level _49010_LEVEL = Level.WARNING;
    public static final String _49010_MSG = "Failed to destroy abstract session manager: info {0}";

    public static int _49011;
    public static final Level _49011_LEVEL = Level.INFO;
    /**
     * Logged at INFO, unlike the FINE trace messages around it. Four arguments: old ID, assigned
     * ID, before sticky, rare suffix.
     */
    public static final String _49011_MSG = "Jk router: reroute cookie: old ID {0}, assigned ID {1}, before sticky {2}, rare suffix {3}";

    static {
        // Stays last so that every _LEVEL field above is assigned before init runs.
        ErrorMsgManager.init(JeusMessage_Session4.class);
    }
}
