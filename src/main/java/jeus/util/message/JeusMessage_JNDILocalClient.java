package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JNDILocalClient module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_JNDILocalClient extends JeusMessage {

    /** module name */
    public static final String moduleName = "JNDILocalClient";

    /**
     * Left non-final because ErrorMsgManager.init assigns it. Any read of this field first
     * triggers class initialization, which runs that call.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.FINE;
    public static final String _1_MSG = "JNDI local client: get instance";

    public static int _2;
    public static final Level _2_LEVEL = Level.FINE;
    public static final String _2_MSG = "Abstract JNDI client: close: destroy directory service";

    public static int _3;
    public static final Level _3_LEVEL = Level.FINE;
    public static final String _3_MSG = "Abstract JNDI client: close: clear authenticated token map";

    static {
        // Kept after every field: static initializers run in source order, so all _LEVEL fields
        // are already set when init runs. Moved higher, init would see null for the levels
        // declared below it.
        ErrorMsgManager.init(JeusMessage_JNDILocalClient.class);
    }
}
