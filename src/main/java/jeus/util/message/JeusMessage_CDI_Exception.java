package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the CDI_Exception module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_CDI_Exception extends JeusMessage {

    /** module name */
    public static final String moduleName = "CDI_Exception";

    /**
     * Ids are non-final ints that ErrorMsgManager.init assigns. The gaps in the names are kept as
     * they stand.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.SEVERE;
    public static final String _1_MSG = "Invalid argument in add method to interceptor info: interception type {0}";

    public static int _2;
    public static final Level _2_LEVEL = Level.SEVERE;
    public static final String _2_MSG = "Invalid argument in get interceptor annotation type: interception type {0}";

    public static int _3;
    public static final Level _3_LEVEL = Level.SEVERE;
    public static final String _3_MSG = "Invalid state in get interceptor method: interceptor class {0}, annotation {1}";

    /**
     * Has no placeholder, so it takes no arguments.
     */
    public static int _6;
    public static final Level _6_LEVEL = Level.SEVERE;
    /**
     * Each _MSG pairs with the _LEVEL and id field of the same name. Renaming one means renaming
     * all three.
     */
    public static final String _6_MSG = "Failed to get business object";

    public static int _7;
    public static final Level _7_LEVEL = Level.SEVERE;
    public static final String _7_MSG = "Unsupported operation in remove session object reference: EJB ID {0}";

    public static int _9;
    public static final Level _9_LEVEL = Level.SEVERE;
    public static final String _9_MSG = "Invalid state in resolve EJB: bean class {0}";

    public static int _10;
    public static final Level _10_LEVEL = Level.SEVERE;
    public static final String _10_MSG = "Unsupported operation in get business object";

    public static int _21;
    public static final Level _21_LEVEL = Level.SEVERE;
    public static final String _21_MSG = "Invalid argument in get handler";

    static {
        // Must stay last. The fields above are initialised in textual order before this block
        // runs.
        ErrorMsgManager.init(JeusMessage_CDI_Exception.class);
    }
}
