package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the NodeManager_Exception module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_NodeManager_Exception extends JeusMessage {

    /** module name */
    public static final String moduleName = "NodeManager_Exception";

    /**
     * Every entry in this module is SEVERE. _1 and _2 share one text and differ only in whether
     * the node name is given as {0}.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.SEVERE;
    public static final String _1_MSG = "Failed to get node (no such node)";

    public static int _2;
    public static final Level _2_LEVEL = Level.SEVERE;
    public static final String _2_MSG = "Failed to get node (no such node): node name {0}";

    public static int _3;
    public static final Level _3_LEVEL = Level.SEVERE;
    public static final String _3_MSG = "Failed to add node (node already exists): node name {0}";

    public static int _4;
    public static final Level _4_LEVEL = Level.SEVERE;
    /**
     * _4 to _9 each cover both a null and a zero-length value of one start-server argument, so one
     * entry serves both checks.
     */
    public static final String _4_MSG = "Invalid argument in start server when node name is null or node name length is 0";

    public static int _6;
    public static final Level _6_LEVEL = Level.SEVERE;
    public static final String _6_MSG = "Invalid argument in start server when server name is null or server name length is 0";

    public static int _7;
    public static final Level _7_LEVEL = Level.SEVERE;
    public static final String _7_MSG = "Invalid argument in start server when user is null or user length is 0";

    public static int _8;
    public static final Level _8_LEVEL = Level.SEVERE;
    public static final String _8_MSG = "Invalid argument in start server when pass is null or pass length is 0";

    public static int _9;
    public static final Level _9_LEVEL = Level.SEVERE;
    public static final String _9_MSG = "Invalid argument in start server when das URL is null or das URL length is 0";

    public static int _10;
    public static final Level _10_LEVEL = Level.SEVERE;
    public static final String _10_MSG = "Failed to run start managed server command SSH node manager (SSH command): server name {0}";

    public static int _11;
    public static final Level _11_LEVEL = Level.SEVERE;
    public static final String _11_MSG = "Invalid argument in get user suffix";

    public static int _13;
    public static final Level _13_LEVEL = Level.SEVERE;
    public static final String _13_MSG = "Failed to get node name (no such node): server name {0}";

    public static int _14;
    public static final Level _14_LEVEL = Level.SEVERE;
    public static final String _14_MSG = "Failed to get server names in cluster (no such cluster): cluster name {0}";

    public static int _15;
    public static final Level _15_LEVEL = Level.SEVERE;
    public static final String _15_MSG = "Failed to connect SSH node handler: absolute path {0}";

    public static int _16;
    public static final Level _16_LEVEL = Level.SEVERE;
    public static final String _16_MSG = "Failed to connect SSH node handler: user {0}, absolute path {1}";

    public static int _17;
    public static final Level _17_LEVEL = Level.SEVERE;
    /**
     * _17 reports command output and _18 the error text. _21 puts the node name first as {0},
     * which moves the error text to {1}.
     */
    public static final String _17_MSG = "Failed to execute command SSH node handler (SSH command): out message {0}";

    public static int _18;
    public static final Level _18_LEVEL = Level.SEVERE;
    public static final String _18_MSG = "Failed to execute command SSH node handler (SSH command): error message {0}";

    public static int _19;
    public static final Level _19_LEVEL = Level.SEVERE;
    public static final String _19_MSG = "Failed to initialize node manager: absolute path {0}";

    public static int _21;
    public static final Level _21_LEVEL = Level.SEVERE;
    public static final String _21_MSG = "Failed to execute command SSH node handler (SSH command): node name {0}, error message {1}";

    public static int _51;
    public static final Level _51_LEVEL = Level.SEVERE;
    public static final String _51_MSG = "Failed to execute command java node handler (node manager command): command {0}";

    public static int _53;
    public static final Level _53_LEVEL = Level.SEVERE;
    /**
     * {0} is the response that failed the check.
     */
    public static final String _53_MSG = "Failed to check response (invalid message): response {0}";

    public static int _201;
    public static final Level _201_LEVEL = Level.SEVERE;
    public static final String _201_MSG = "Failed to apply patch node manager service (node manager command)";

    public static int _202;
    public static final Level _202_LEVEL = Level.SEVERE;
    public static final String _202_MSG = "Failed to remove patch (node manager command)";

    static {
        // Runs after the Level fields are assigned, because static fields and blocks initialize
        // top to bottom; init must stay last.
        ErrorMsgManager.init(JeusMessage_NodeManager_Exception.class);
    }
}
