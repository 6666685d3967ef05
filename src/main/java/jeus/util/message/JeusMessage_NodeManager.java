package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the NodeManager module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_NodeManager extends JeusMessage {

    /** module name */
    public static final String moduleName = "NodeManager";

    /**
     * Each id field stays non-final so ErrorMsgManager.init can assign it. Reading only a _MSG
     * field does not initialize the class: a final String set from a literal is a compile-time
     * constant, copied into the calling code.
     */
    public static int _1;
    /**
     * FINE is below INFO, so a java.util.logging logger left at its default INFO level drops these
     * trace messages.
     */
    public static final Level _1_LEVEL = Level.FINE;
    public static final String _1_MSG = "Node manager: initialize: nodesxml {0}";

    public static int _2;
    public static final Level _2_LEVEL = Level.WARNING;
    public static final String _2_MSG = "Failed to initialize node manager: nodesxml {0}";

    public static int _3;
    public static final Level _3_LEVEL = Level.FINE;
    /**
     * Placeholders are filled by argument position: {0} is the node name and {1} the nodes file,
     * so callers must pass them in that order.
     */
    public static final String _3_MSG = "Node manager: add node: node name {0}, nodesxml {1}";

    public static int _4;
    public static final Level _4_LEVEL = Level.FINE;
    public static final String _4_MSG = "Node manager: delete node: node name {0}, nodesxml {1}";

    public static int _7;
    public static final Level _7_LEVEL = Level.FINE;
    public static final String _7_MSG = "SSH node handler: connect: host name {0}";

    public static int _8;
    public static final Level _8_LEVEL = Level.FINE;
    public static final String _8_MSG = "SSH node handler: disconnect: host name {0}";

    public static int _9;
    public static final Level _9_LEVEL = Level.FINE;
    public static final String _9_MSG = "SSH node handler: execute command: command {0}";

    public static int _10;
    public static final Level _10_LEVEL = Level.FINE;
    public static final String _10_MSG = "SSH node installer: uninstall: node name {0}";

    public static int _11;
    public static final Level _11_LEVEL = Level.FINE;
    public static final String _11_MSG = "SSH node installer: remove remote: remote home {0}";

    public static int _13;
    public static final Level _13_LEVEL = Level.FINE;
    /**
     * Differs from _11 only by the {1} time argument, so callers of this entry pass two arguments
     * instead of one.
     */
    public static final String _13_MSG = "SSH node installer: remove remote: remote home {0}, current time {1}";

    public static int _14;
    public static final Level _14_LEVEL = Level.FINE;
    public static final String _14_MSG = "SSH node manager: send domain config to server: absolute path {0}";

    public static int _15;
    public static final Level _15_LEVEL = Level.FINE;
    public static final String _15_MSG = "SSH node manager: send domain config to server: current time {0}";

    public static int _16;
    public static final Level _16_LEVEL = Level.FINE;
    public static final String _16_MSG = "SSH node installer: send: remote home {0}";

    public static int _17;
    public static final Level _17_LEVEL = Level.FINE;
    public static final String _17_MSG = "SSH node installer: send file: file name {0}";

    public static int _18;
    public static final Level _18_LEVEL = Level.FINE;
    public static final String _18_MSG = "SSH node installer: send file: current time {0}";

    public static int _19;
    public static final Level _19_LEVEL = Level.FINE;
    public static final String _19_MSG = "SSH node installer: un pack zip file: file name {0}";

    public static int _20;
    public static final Level _20_LEVEL = Level.FINE;
    public static final String _20_MSG = "SSH node installer: un pack zip file: current time {0}";

    public static int _21;
    public static final Level _21_LEVEL = Level.FINE;
    public static final String _21_MSG = "SSH node installer: remove zip file";

    public static int _22;
    public static final Level _22_LEVEL = Level.FINE;
    public static final String _22_MSG = "SSH node installer: remove zip file: current time {0}";

    public static int _23;
    public static final Level _23_LEVEL = Level.FINE;
    public static final String _23_MSG = "SSH node installer: inner install";

    public static int _24;
    public static final Level _24_LEVEL = Level.FINE;
    public static final String _24_MSG = "SSH node installer: inner install: absolute path {0}";

    public static int _25;
    public static final Level _25_LEVEL = Level.FINE;
    public static final String _25_MSG = "SSH node installer: inner install: node name {0}";

    public static int _26;
    public static final Level _26_LEVEL = Level.FINE;
    /**
     * Carries the command output in {0}, while _9 carries the command itself.
     */
    public static final String _26_MSG = "SSH node handler: execute command: out message {0}";

    public static int _27;
    public static final Level _27_LEVEL = Level.WARNING;
    public static final String _27_MSG = "Failed to remove remote: error message {0}";

    public static int _28;
    public static final Level _28_LEVEL = Level.FINE;
    public static final String _28_MSG = "Node manager service: start server";

    public static int _29;
    public static final Level _29_LEVEL = Level.FINE;
    public static final String _29_MSG = "Node manager: start server: server name {0}, das URL {1}";

    public static int _30;
    public static final Level _30_LEVEL = Level.FINE;
    public static final String _30_MSG = "SSH node manager: remove zip file: zip file full path {0}";

    public static int _51;
    public static final Level _51_LEVEL = Level.WARNING;
    public static final String _51_MSG = "Failed to connect java node handler: node name {0}";

    public static int _52;
    public static final Level _52_LEVEL = Level.FINE;
    public static final String _52_MSG = "Java node handler: connect: node name {0} (write output)";

    public static int _53;
    public static final Level _53_LEVEL = Level.FINE;
    public static final String _53_MSG = "Java node handler: connect: node name {0} (length result message)";

    public static int _54;
    public static final Level _54_LEVEL = Level.FINE;
    public static final String _54_MSG = "Java node handler: connect: result message {0}";

    public static int _55;
    public static final Level _55_LEVEL = Level.FINE;
    public static final String _55_MSG = "Java node handler: ping";

    public static int _57;
    public static final Level _57_LEVEL = Level.FINE;
    public static final String _57_MSG = "Send signal to node manager: run: success message {0}";

    public static int _58;
    public static final Level _58_LEVEL = Level.WARNING;
    public static final String _58_MSG = "Failed to run send signal to node manager";

    /**
     * Same text and level as _58, but the two remain separate ids with their own fields, so a
     * wording change meant for both has to be made in both.
     */
    public static int _59;
    public static final Level _59_LEVEL = Level.WARNING;
    public static final String _59_MSG = "Failed to run send signal to node manager";

    public static int _60;
    public static final Level _60_LEVEL = Level.WARNING;
    public static final String _60_MSG = "Failed to run send signal to node manager: sleep";

    public static int _61;
    public static final Level _61_LEVEL = Level.WARNING;
    /**
     * Names the case where the success message is empty, apart from the general failures _58 and
     * _59.
     */
    public static final String _61_MSG = "Failed to run send signal to node manager: is empty success message";

    public static int _62;
    public static final Level _62_LEVEL = Level.FINE;
    public static final String _62_MSG = "Send signal to node manager: run";

    public static int _66;
    public static final Level _66_LEVEL = Level.FINE;
    public static final String _66_MSG = "Rolling patch work: run";

    public static int _67;
    public static final Level _67_LEVEL = Level.WARNING;
    public static final String _67_MSG = "Failed to run rolling patch work";

    public static int _74;
    public static final Level _74_LEVEL = Level.FINE;
    public static final String _74_MSG = "Node manager service: down server by java NM: server name {0}";

    public static int _75;
    public static final Level _75_LEVEL = Level.WARNING;
    /**
     * WARNING counterpart of the FINE entry _74, with the same server name in {0}.
     */
    public static final String _75_MSG = "Node manager service: down server by java NM failed: server name {0}";

    static {
        // Placed after all fields: _LEVEL fields are not compile-time constants and are assigned
        // in textual order, so moving this block up would let init run before they are set.
        ErrorMsgManager.init(JeusMessage_NodeManager.class);
    }
}
