package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the ClassLoader module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_ClassLoader extends JeusMessage {

    /** module name */
    public static final String moduleName = "ClassLoader";

    /**
     * These fields belong to this class only, so _1 here is separate from _1 in other catalogs.
     * Its value comes from init.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.WARNING;
    public static final String _1_MSG = "Failed to initialize application root class loader";

    public static int _2;
    public static final Level _2_LEVEL = Level.INFO;
    public static final String _2_MSG = "Application root class loader: remove: loader name {0}";

    public static int _3;
    public static final Level _3_LEVEL = Level.INFO;
    public static final String _3_MSG = "Application root class loader: register: loader name {0}";

    public static int _4;
    public static final Level _4_LEVEL = Level.FINE;
    public static final String _4_MSG = "Application root class loader: reload web container";

    public static int _5;
    public static final Level _5_LEVEL = Level.SEVERE;
    public static final String _5_MSG = "Failed to reload web container";

    /**
     * The text has no label before {0}, so the argument is printed directly after "log if
     * closed:".
     */
    public static int _7;
    public static final Level _7_LEVEL = Level.FINE;
    public static final String _7_MSG = "Archive array class loader: log if closed: {0}";

    public static int _11;
    public static final Level _11_LEVEL = Level.SEVERE;
    public static final String _11_MSG = "Failed to reload web container: context name {0}";

    public static int _13;
    public static final Level _13_LEVEL = Level.WARNING;
    public static final String _13_MSG = "Failed to add hibernate validator to class path list: {0}";

    /**
     * INFO, with two arguments: the class name as {0} and the builder's text as {1}.
     */
    public static int _102;
    public static final Level _102_LEVEL = Level.INFO;
    public static final String _102_MSG = "Archive array class loader: load class from dependent libraries: class name {0}, string builder {1}";

    static {
        // Must stay after the fields. Static initialisers run in textual order, so anything above
        // is set before init runs.
        ErrorMsgManager.init(JeusMessage_ClassLoader.class);
    }
}
