package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JPA module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_JPA extends JeusMessage {

    /** module name */
    public static final String moduleName = "JPA";

    /**
     * Not final and assigned by ErrorMsgManager.init in the static block, like the other message
     * classes; it reads 0 until that runs.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.FINE;
    /**
     * {0} is the persistence unit URI. The text is a constant and is copied into callers at
     * compile time.
     */
    public static final String _1_MSG = "Client container: scan persistence units: pu URI {0}";

    public static int _2;
    public static final Level _2_LEVEL = Level.FINE;
    public static final String _2_MSG = "Client container: get persistence descriptor: get deployment descriptor description file";

    public static int _3;
    public static final Level _3_LEVEL = Level.FINE;
    public static final String _3_MSG = "Client container: get persistence descriptor: deployment exception";

    public static int _4;
    public static final Level _4_LEVEL = Level.WARNING;
    /**
     * WARNING with no placeholder, so it takes no argument.
     */
    public static final String _4_MSG = "Failed to get persistence descriptor";

    public static int _5;
    public static final Level _5_LEVEL = Level.FINE;
    public static final String _5_MSG = "Client container: load persistence units: pu path {0} (load pu)";

    public static int _6;
    public static final Level _6_LEVEL = Level.FINE;
    public static final String _6_MSG = "Client container: load persistence units: pu path {0} (unload persistence units)";

    public static int _7;
    public static final Level _7_LEVEL = Level.WARNING;
    public static final String _7_MSG = "Failed to load persistence units";

    public static int _8;
    public static final Level _8_LEVEL = Level.FINE;
    public static final String _8_MSG = "Managed entity manager: persist";

    public static int _9;
    public static final Level _9_LEVEL = Level.FINE;
    public static final String _9_MSG = "Managed entity manager: merge";

    public static int _10;
    public static final Level _10_LEVEL = Level.FINE;
    public static final String _10_MSG = "Managed entity manager: remove";

    public static int _11;
    public static final Level _11_LEVEL = Level.FINE;
    public static final String _11_MSG = "Managed entity manager: find";

    public static int _12;
    public static final Level _12_LEVEL = Level.FINE;
    public static final String _12_MSG = "Managed entity manager: get reference";

    public static int _13;
    public static final Level _13_LEVEL = Level.FINE;
    public static final String _13_MSG = "Managed entity manager: flush";

    public static int _14;
    public static final Level _14_LEVEL = Level.FINE;
    public static final String _14_MSG = "Managed entity manager: contains";

    public static int _15;
    public static final Level _15_LEVEL = Level.FINE;
    public static final String _15_MSG = "Managed entity manager: create query";

    public static int _16;
    public static final Level _16_LEVEL = Level.FINE;
    public static final String _16_MSG = "Managed entity manager: create named query";

    public static int _17;
    public static final Level _17_LEVEL = Level.FINE;
    public static final String _17_MSG = "Managed entity manager: create native query";

    public static int _18;
    public static final Level _18_LEVEL = Level.FINE;
    public static final String _18_MSG = "Managed entity manager: lock";

    public static int _19;
    public static final Level _19_LEVEL = Level.FINE;
    public static final String _19_MSG = "Managed entity manager: clear";

    public static int _20;
    public static final Level _20_LEVEL = Level.FINE;
    public static final String _20_MSG = "Managed entity manager: get flush mode";

    public static int _21;
    public static final Level _21_LEVEL = Level.FINE;
    public static final String _21_MSG = "Persistence unit: close: unit name {0}";

    public static int _22;
    public static final Level _22_LEVEL = Level.INFO;
    /**
     * INFO, so this line and _23 pass the default java.util.logging threshold, while the entity
     * manager traces at FINE do not.
     */
    public static final String _22_MSG = "Persistence unit: associate persistence context with transaction: physical entity manager {0}, transaction {1}";

    public static int _23;
    public static final Level _23_LEVEL = Level.INFO;
    public static final String _23_MSG = "Persistence context synchronization: after completion: pc {0}";

    public static int _24;
    public static final Level _24_LEVEL = Level.FINE;
    public static final String _24_MSG = "Persistence unit info: add transformer: parameters {0}";

    public static int _25;
    public static final Level _25_LEVEL = Level.FINE;
    public static final String _25_MSG = "Persistence units: load: unit name {0}";

    public static int _26;
    public static final Level _26_LEVEL = Level.FINE;
    public static final String _26_MSG = "Persistence units: close: unit name {0}";

    public static int _29;
    /**
     * SEVERE is the highest standard Level. _29 and _40 are the only entries here above WARNING.
     */
    public static final Level _29_LEVEL = Level.SEVERE;
    public static final String _29_MSG = "Failed to get default persistence provider: class name {0}";

    public static int _40;
    public static final Level _40_LEVEL = Level.SEVERE;
    public static final String _40_MSG = "Failed to load persistence units (deployment): provider class name {0}";

    static {
        // This must stay after the fields. Static initialization runs in textual order, so if
        // placed earlier, init would find the _LEVEL fields still null.
        ErrorMsgManager.init(JeusMessage_JPA.class);
    }
}
