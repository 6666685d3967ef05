package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JndiENC module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_JndiENC extends JeusMessage {

    /** module name */
    public static final String moduleName = "JndiENC";

    /**
     * Ids are assigned while the class initializes, by the static block below. By then the literal
     * _MSG texts and the _LEVEL objects are already set.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.FINE;
    public static final String _1_MSG = "Naming environment manager: bind all entries: environment root {0}";

    public static int _2;
    public static final Level _2_LEVEL = Level.FINE;
    public static final String _2_MSG = "Naming environment manager: bind entries: runtime exception";

    public static int _3;
    public static final Level _3_LEVEL = Level.FINE;
    public static final String _3_MSG = "Naming environment manager: bind entries: bind name {0}, link name {1}";

    public static int _4;
    public static final Level _4_LEVEL = Level.FINE;
    public static final String _4_MSG = "Naming environment manager: bind entries: unbind all entries";

    public static int _5;
    public static final Level _5_LEVEL = Level.FINE;
    /**
     * Three arguments in order: environment reference, injection, injectable.
     */
    public static final String _5_MSG = "Naming environment manager: resolve injections internal: environment reference {0}, injection {1}, injectable {2}";

    public static int _6;
    public static final Level _6_LEVEL = Level.WARNING;
    public static final String _6_MSG = "Failed to resolve injections internal: member {0}";

    public static int _7;
    public static final Level _7_LEVEL = Level.FINE;
    public static final String _7_MSG = "Naming environment manager: rebind class entries: environment root {0}, class name {1}";

    public static int _9;
    public static final Level _9_LEVEL = Level.WARNING;
    public static final String _9_MSG = "Java client URL context: lookup: name {0}, global environment name {1}";

    public static int _10;
    public static final Level _10_LEVEL = Level.FINE;
    public static final String _10_MSG = "Java server URL context: list: name {0}, global environment name {1}";

    public static int _11;
    /**
     * SEVERE with no placeholder, so it takes no argument.
     */
    public static final Level _11_LEVEL = Level.SEVERE;
    public static final String _11_MSG = "Failed to bind java client URL context";

    public static int _13;
    public static final Level _13_LEVEL = Level.FINE;
    public static final String _13_MSG = "Resource reference: get binding object: name {0}";

    public static int _14;
    public static final Level _14_LEVEL = Level.SEVERE;
    public static final String _14_MSG = "Name not found in lookup java client URL context: name {0}";

    public static int _15;
    public static final Level _15_LEVEL = Level.WARNING;
    public static final String _15_MSG = "Failed to bind entries: bind name {0}";

    public static int _16;
    public static final Level _16_LEVEL = Level.SEVERE;
    public static final String _16_MSG = "Failed to process descriptor administered object manager (environment): name {0}, environment ID {1}";

    public static int _17;
    public static final Level _17_LEVEL = Level.SEVERE;
    /**
     * Three arguments: class name, module ID, interface name.
     */
    public static final String _17_MSG = "Failed to create administered object (environment): class name {0}, module ID {1}, interface name {2}";

    public static int _19;
    public static final Level _19_LEVEL = Level.SEVERE;
    public static final String _19_MSG = "Failed to get binding object (environment): name {0}, environment ID {1}";

    public static int _20;
    public static final Level _20_LEVEL = Level.SEVERE;
    public static final String _20_MSG = "Failed to validate connection factory manager (environment): connection factory info name {0}, environment ID {1}";

    public static int _21;
    public static final Level _21_LEVEL = Level.FINE;
    /**
     * Takes the same key and environment ID arguments as _22. The parenthetical is the only
     * difference between the two texts.
     */
    public static final String _21_MSG = "Connection factory manager: destroy resource: key {0}, environment ID {1} (get ID connection factory info)";

    public static int _22;
    public static final Level _22_LEVEL = Level.FINE;
    public static final String _22_MSG = "Connection factory manager: destroy resource: key {0}, environment ID {1} (destroy JCA connection factory JCA resource internal)";

    public static int _24;
    public static final Level _24_LEVEL = Level.SEVERE;
    public static final String _24_MSG = "Failed to create managed connection factory (environment): connection factory class name {0}, module ID {1}";

    public static int _25;
    public static final Level _25_LEVEL = Level.SEVERE;
    public static final String _25_MSG = "Failed to validate data source manager (environment): data source info name {0}, environment ID {1}";

    static {
        // Kept last so every _LEVEL field is initialized before init runs, since static
        // initializers execute in textual order.
        ErrorMsgManager.init(JeusMessage_JndiENC.class);
    }
}
