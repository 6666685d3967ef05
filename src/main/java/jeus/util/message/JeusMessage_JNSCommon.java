package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JNSCommon module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_JNSCommon extends JeusMessage {

    /** module name */
    public static final String moduleName = "JNSCommon";

    /**
     * Non-final so ErrorMsgManager.init can assign it. This _1 is independent of
     * JeusMessage_JNDILocalClient._1, because each class initializes its own fields.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.FINE;
    /**
     * Two arguments: server name, then the failed server set.
     */
    public static final String _1_MSG = "Cluster manager: add cluster: server name {0}, failed server set {1}";

    public static int _2;
    public static final Level _2_LEVEL = Level.FINE;
    public static final String _2_MSG = "Cluster manager: add cluster";

    public static int _3;
    public static final Level _3_LEVEL = Level.FINE;
    /**
     * Three arguments in order: server name, failed server set, class loader.
     */
    public static final String _3_MSG = "Cluster manager: is server in fail list: server name {0}, failed server set {1}, class loader {2}";

    public static int _4;
    public static final Level _4_LEVEL = Level.FINE;
    public static final String _4_MSG = "Cluster manager: add fail list: server name {0}, failed server set {1}";

    public static int _5;
    public static final Level _5_LEVEL = Level.FINE;
    /**
     * {0} takes the cluster recheck period.
     */
    public static final String _5_MSG = "Cluster manager: add fail list: cluster recheck period {0}";

    public static int _6;
    public static final Level _6_LEVEL = Level.FINE;
    public static final String _6_MSG = "Cluster manager: run";

    public static int _7;
    public static final Level _7_LEVEL = Level.FINE;
    public static final String _7_MSG = "Cluster manager: run: failed server set {0}";

    public static int _8;
    public static final Level _8_LEVEL = Level.FINE;
    public static final String _8_MSG = "Cluster manager: check server alive: server name {0}, failed server set {1}";

    public static int _9;
    public static final Level _9_LEVEL = Level.WARNING;
    /**
     * WARNING, so this shows at the default java.util.logging threshold, unlike the FINE traces
     * around it.
     */
    public static final String _9_MSG = "Failed to check server alive: server name {0}";

    public static int _11;
    public static final Level _11_LEVEL = Level.WARNING;
    public static final String _11_MSG = "Failed to get link name or object";

    public static int _12;
    public static final Level _12_LEVEL = Level.WARNING;
    public static final String _12_MSG = "Failed to lookup link object: export URL {0}";

    public static int _13;
    public static final Level _13_LEVEL = Level.FINE;
    public static final String _13_MSG = "Dynamic link reference: check failed links: links {0}";

    public static int _14;
    public static final Level _14_LEVEL = Level.FINE;
    public static final String _14_MSG = "Dynamic link reference: add list: target link {0}";

    public static int _15;
    public static final Level _15_LEVEL = Level.FINE;
    public static final String _15_MSG = "Dynamic link reference: remove: export name {0}";

    public static int _16;
    public static final Level _16_LEVEL = Level.FINE;
    public static final String _16_MSG = "Dynamic link reference: replicate: export name {0}";

    /**
     * INFO, not FINE, so it shows at the default threshold.
     */
    public static int _19;
    public static final Level _19_LEVEL = Level.INFO;
    public static final String _19_MSG = "Dynamic link reference: get link from alive members";

    public static int _20;
    public static final Level _20_LEVEL = Level.WARNING;
    public static final String _20_MSG = "Failed to get link from alive members: links {0}";

    static {
        // Last in the class so all _LEVEL fields are set before init runs.
        ErrorMsgManager.init(JeusMessage_JNSCommon.class);
    }
}
