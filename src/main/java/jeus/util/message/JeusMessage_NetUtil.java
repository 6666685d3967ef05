package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the NetUtil module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_NetUtil extends JeusMessage {

    /** module name */
    public static final String moduleName = "NetUtil";

    /**
     * Left non-final so that ErrorMsgManager.init can assign it; the int default of 0 stands until
     * the class is initialized.
     */
    public static int _0002;
    public static final Level _0002_LEVEL = Level.SEVERE;
    public static final String _0002_MSG = "Failed to connect pipe socket: path {0}";

    public static int _0003;
    public static final Level _0003_LEVEL = Level.SEVERE;
    public static final String _0003_MSG = "Failed to get pipe socket: path {0}";

    public static int _0004;
    public static final Level _0004_LEVEL = Level.SEVERE;
    public static final String _0004_MSG = "Failed to listen: path {0}";

    public static int _0005;
    public static final Level _0005_LEVEL = Level.SEVERE;
    public static final String _0005_MSG = "Failed to accept pipe socket: path {0}";

    public static int _0006;
    public static final Level _0006_LEVEL = Level.SEVERE;
    public static final String _0006_MSG = "Failed to set option (socket): optname {0}";

    public static int _0009;
    public static final Level _0009_LEVEL = Level.INFO;
    public static final String _0009_MSG = "Net utility: message";

    public static int _0010;
    public static final Level _0010_LEVEL = Level.SEVERE;
    public static final String _0010_MSG = "Failed to get web server socket";

    static {
        // Runs last because static initializers run in textual order, so every _LEVEL field is
        // already set when init is called.
        ErrorMsgManager.init(JeusMessage_NetUtil.class);
    }
}
