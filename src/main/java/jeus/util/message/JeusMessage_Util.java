package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Util module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Util extends JeusMessage {

    /** module name */
    public static final String moduleName = "Util";

    public static int _13;
    public static final Level _13_LEVEL = Level.SEVERE;
    public static final String _13_MSG = "Class not found in load remote class: class name {0}";

    public static int _14;
    public static final Level _14_LEVEL = Level.SEVERE;
    /**
     * Three arguments in order: class directory, class name, parent class loader.
     */
    public static final String _14_MSG = "Class not found in load remote class: classdir {0}, class name {1}, parent class loader {2}";

    public static int _15;
    public static final Level _15_LEVEL = Level.SEVERE;
    /**
     * Has no placeholder. The trailing space is part of the text.
     */
    public static final String _15_MSG = "Error: ";

    public static int _24;
    public static final Level _24_LEVEL = Level.SEVERE;
    public static final String _24_MSG = "Failed to get object instance";

    static {
        // Must follow all fields, so that init's assignments to the ids stay in place.
        ErrorMsgManager.init(JeusMessage_Util.class);
    }
}
