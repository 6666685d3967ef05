package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the CORBA module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_CORBA extends JeusMessage {

    /** module name */
    public static final String moduleName = "CORBA";

    /**
     * Not final, so ErrorMsgManager.init can assign the id. The field reads 0 until the static
     * block below runs.
     */
    public static int _1001;
    public static final Level _1001_LEVEL = Level.FINE;
    public static final String _1001_MSG = "Server ORB manager: init container ORB: properties {0}";

    public static int _1002;
    public static final Level _1002_LEVEL = Level.FINE;
    /**
     * One argument with no label. For example, "x" gives "Server ORB manager: init container ORB:
     * x".
     */
    public static final String _1002_MSG = "Server ORB manager: init container ORB: {0}";

    public static int _1003;
    public static final Level _1003_LEVEL = Level.WARNING;
    public static final String _1003_MSG = "Failed to init container ORB";

    public static int _2001;
    public static final Level _2001_LEVEL = Level.FINE;
    /**
     * Ends in "value of" with no placeholder, so nothing follows it in the text.
     */
    public static final String _2001_MSG = "COS naming service: start embedded: value of";

    public static int _2002;
    public static final Level _2002_LEVEL = Level.FINE;
    public static final String _2002_MSG = "COS naming service: start embedded: cos name server {0}";

    public static int _2003;
    public static final Level _2003_LEVEL = Level.WARNING;
    public static final String _2003_MSG = "Failed to start embedded";

    public static int _2004;
    public static final Level _2004_LEVEL = Level.FINE;
    public static final String _2004_MSG = "COS naming service: start embedded";

    /**
     * _2003 and _2005 are WARNING with no arguments. Any cause goes with the record, not in the
     * text.
     */
    public static int _2005;
    public static final Level _2005_LEVEL = Level.WARNING;
    public static final String _2005_MSG = "Failed to start external";

    public static int _2006;
    public static final Level _2006_LEVEL = Level.FINE;
    public static final String _2006_MSG = "COS naming service: stop embedded";

    public static int _3001;
    public static final Level _3001_LEVEL = Level.FINE;
    public static final String _3001_MSG = "Class loader servant manager: preinvoke: operation {0}";

    public static int _3002;
    public static final Level _3002_LEVEL = Level.FINE;
    public static final String _3002_MSG = "Class loader servant manager: preinvoke";

    /**
     * SEVERE, although the other preinvoke messages of this class loader manager are FINE.
     */
    public static int _3003;
    public static final Level _3003_LEVEL = Level.SEVERE;
    public static final String _3003_MSG = "Class loader servant manager: preinvoke failed (object not exist)";

    static {
        // Must stay last. The _LEVEL and _MSG fields above are set in textual order before init
        // reads the class.
        ErrorMsgManager.init(JeusMessage_CORBA.class);
    }
}
