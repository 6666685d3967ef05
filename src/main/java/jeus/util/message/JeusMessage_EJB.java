package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the EJB module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_EJB extends JeusMessage {

    /** module name */
    public static final String moduleName = "EJB";

    /**
     * Not final, and 0 until the static block at the end of this class runs ErrorMsgManager.init.
     * Its _LEVEL and _MSG fields must keep exactly the name EJB_35 plus the suffix, or the three
     * no longer share a name.
     */
    public static int EJB_35;
    public static final Level EJB_35_LEVEL = Level.WARNING;
    public static final String EJB_35_MSG = "Failed to initialize archive array class loader";

    /**
     * Names in this class run from _8001 to _8204. None of them appears in JeusMessage_EJB0 or
     * JeusMessage_EJB1, which carry the same module name.
     */
    public static int _8001;
    public static final Level _8001_LEVEL = Level.SEVERE;
    public static final String _8001_MSG = "Failed to stop EJB 3 module (EJB server): module ID {0}, get {1}";

    public static int _8002;
    public static final Level _8002_LEVEL = Level.SEVERE;
    public static final String _8002_MSG = "Failed to distribute (deployment): module ID {0}";

    public static int _8023;
    public static final Level _8023_LEVEL = Level.SEVERE;
    public static final String _8023_MSG = "Failed to invoke security interceptor";

    public static int _8024;
    public static final Level _8024_LEVEL = Level.SEVERE;
    public static final String _8024_MSG = "Failed to invoke security interceptor (EJB access)";

    public static int _8032;
    public static final Level _8032_LEVEL = Level.SEVERE;
    public static final String _8032_MSG = "Session interceptor: compare application name of caller failed: application name of callee {0}";

    public static int _8037;
    public static final Level _8037_LEVEL = Level.SEVERE;
    public static final String _8037_MSG = "Failed to get transaction attrbute: module ID {0}, bean name {1}, method {2}";

    public static int _8057;
    public static final Level _8057_LEVEL = Level.SEVERE;
    public static final String _8057_MSG = "Invalid argument in set parameters: method name {0}, {1}, type biz method name {2}";

    public static int _8090;
    public static final Level _8090_LEVEL = Level.SEVERE;
    public static final String _8090_MSG = "Failed to process MDB description processor (invalid descriptor): class name {0}";

    public static int _8113;
    public static final Level _8113_LEVEL = Level.SEVERE;
    public static final String _8113_MSG = "Failed to cancel (no such object local)";

    public static int _8114;
    public static final Level _8114_LEVEL = Level.SEVERE;
    public static final String _8114_MSG = "Invalid state in get handle";

    public static int _8115;
    public static final Level _8115_LEVEL = Level.SEVERE;
    public static final String _8115_MSG = "Invalid state in get schedule";

    public static int _8137;
    public static final Level _8137_LEVEL = Level.SEVERE;
    public static final String _8137_MSG = "Failed to get buffer as byte: class name {0}";

    public static int _8144;
    public static final Level _8144_LEVEL = Level.SEVERE;
    public static final String _8144_MSG = "Failed to check container status (no such object): EJB ID {0} when suspended";

    public static int _8145;
    public static final Level _8145_LEVEL = Level.SEVERE;
    public static final String _8145_MSG = "Failed to check container status (no such object): EJB ID {0} when undeployed";

    public static int _8146;
    public static final Level _8146_LEVEL = Level.SEVERE;
    public static final String _8146_MSG = "Failed to check container status (no such object): EJB ID {0}";

    public static int _8156;
    public static final Level _8156_LEVEL = Level.SEVERE;
    public static final String _8156_MSG = "Failed to invoke EJB home handler: signature {0}";

    public static int _8200;
    public static final Level _8200_LEVEL = Level.SEVERE;
    /**
     * Same text and level as _8037 but its own id, so the two can still be told apart by id.
     * Merging them would lose that.
     */
    public static final String _8200_MSG = "Failed to get transaction attrbute: module ID {0}, bean name {1}, method {2}";

    public static int _8201;
    public static final Level _8201_LEVEL = Level.SEVERE;
    public static final String _8201_MSG = "Failed to set around construct method (validation): around construct method name {0}, method name {1}";

    public static int _8202;
    public static final Level _8202_LEVEL = Level.SEVERE;
    /**
     * Three positional arguments: {0} class name, {1} listener interface name, {2} next name.
     * Callers must pass them in this order.
     */
    public static final String _8202_MSG = "Failed to process class MDB annotation processor (validation): class name {0}, listener interface name {1}, next name {2}";

    public static int _8203;
    public static final Level _8203_LEVEL = Level.SEVERE;
    public static final String _8203_MSG = "Failed to create timer";

    public static int _8204;
    public static final Level _8204_LEVEL = Level.SEVERE;
    public static final String _8204_MSG = "Failed to invoke remote invoker server (no such object)";

    static {
        // Kept after every field. Static initializers run in textual order, so all Level fields
        // are already assigned here. A field declared below this block would still be null when
        // init runs.
        ErrorMsgManager.init(JeusMessage_EJB.class);
    }
}
