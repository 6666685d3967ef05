package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JNSLocal module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_JNSLocal extends JeusMessage {

    /** module name */
    public static final String moduleName = "JNSLocal";

    /**
     * These names repeat ids in JeusMessage_JNDIRemoteClient. They are distinct fields, and this
     * class's init call assigns only its own.
     */
    public static int _41;
    public static final Level _41_LEVEL = Level.FINE;
    public static final String _41_MSG = "Naming service local connection listener: receive message: message {0}";

    public static int _42;
    public static final Level _42_LEVEL = Level.INFO;
    public static final String _42_MSG = "Receiver: dispatch message when exception is a class not found exception";

    public static int _43;
    public static final Level _43_LEVEL = Level.WARNING;
    public static final String _43_MSG = "Failed to dispatch message: to string";

    public static int _44;
    public static final Level _44_LEVEL = Level.WARNING;
    /**
     * The text differs from JeusMessage_JNDIRemoteClient._44 even though the name matches. Keep
     * the two separate when editing either.
     */
    public static final String _44_MSG = "Failed to dispatch message: {0}";

    public static int _45;
    public static final Level _45_LEVEL = Level.INFO;
    public static final String _45_MSG = "Receiver: dispatch message when exception is a I/O exception";

    public static int _46;
    public static final Level _46_LEVEL = Level.WARNING;
    /**
     * Same text as _43 but a separate id. Callers choose between them by name.
     */
    public static final String _46_MSG = "Failed to dispatch message: to string";

    public static int _61;
    public static final Level _61_LEVEL = Level.INFO;
    public static final String _61_MSG = "Receiver: dispatch message when exception is a socket exception";

    public static int _63;
    public static final Level _63_LEVEL = Level.FINE;
    public static final String _63_MSG = "Naming service local connection listener: connection closed";

    public static int _145;
    public static final Level _145_LEVEL = Level.INFO;
    public static final String _145_MSG = "Naming service local connection listener: handle";

    static {
        // Runs after every field above is initialized, because static initializers execute in
        // source order.
        ErrorMsgManager.init(JeusMessage_JNSLocal.class);
    }
}
