package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JNSServer module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_JNSServer extends JeusMessage {

    /** module name */
    public static final String moduleName = "JNSServer";

    /**
     * Not final, so ErrorMsgManager.init in the static block can assign it while the class
     * initializes; until then it holds the int default 0. Any read from another class triggers
     * class initialization first, so callers see the assigned value.
     */
    public static int _1;
    /**
     * Level fields are not compile-time constants. They are set in textual order during class
     * initialization and are null until their own line runs, which is why the init call sits after
     * every field.
     */
    public static final Level _1_LEVEL = Level.FINE;
    /**
     * A String literal constant: other classes get this text copied in at compile time, and
     * reading it does not initialize this class. Callers must be recompiled to pick up edited
     * wording.
     */
    public static final String _1_MSG = "Naming service server: initialize: get thread pooling descriptor description";

    /**
     * Suffixes skip numbers (1, 9, 10, 22 ...). They are field names, not positions, so gaps need
     * no filling, and renaming one breaks every class that refers to it. A new message needs an
     * unused suffix and all three fields under it.
     */
    public static int _9;
    public static final Level _9_LEVEL = Level.FINE;
    public static final String _9_MSG = "Naming service server: initialize: get naming service server";

    public static int _10;
    /**
     * INFO, unlike the FINE entries around it, passes the INFO threshold java.util.logging uses by
     * default, so this line appears without raising logging detail.
     */
    public static final Level _10_LEVEL = Level.INFO;
    public static final String _10_MSG = "Naming service server: export: naming service server acceptor";

    public static int _22;
    public static final Level _22_LEVEL = Level.INFO;
    public static final String _22_MSG = "Naming service server: export: unexport";

    public static int _23;
    public static final Level _23_LEVEL = Level.FINE;
    public static final String _23_MSG = "Naming service server: unexport: destroy directory service";

    public static int _24;
    public static final Level _24_LEVEL = Level.FINE;
    public static final String _24_MSG = "Naming service server cluster acceptor: export";

    public static int _25;
    public static final Level _25_LEVEL = Level.FINE;
    public static final String _25_MSG = "Naming service server cluster acceptor: unexport";

    public static int _27;
    public static final Level _27_LEVEL = Level.FINE;
    public static final String _27_MSG = "Naming service server: unexport: deregister clustering naming service listener";

    public static int _30;
    public static final Level _30_LEVEL = Level.FINE;
    public static final String _30_MSG = "Naming service server: unexport: register clustering naming service listener";

    public static int _52;
    public static final Level _52_LEVEL = Level.FINE;
    /**
     * Placeholders are indexed from {0} in the order the arguments are passed.
     */
    public static final String _52_MSG = "Send direct bindings handler: run: member {0}";

    public static int _55;
    public static final Level _55_LEVEL = Level.FINE;
    public static final String _55_MSG = "Send direct bindings handler: run";

    public static int _90;
    public static final Level _90_LEVEL = Level.FINE;
    /**
     * Arguments go member first, then message. _94 takes the same two values the other way round.
     */
    public static final String _90_MSG = "Clustering naming service server listener: on message: member {0}, message {1}";

    public static int _91;
    /**
     * The Failed entries use WARNING and pass the default threshold. The FINE trace entries beside
     * them are dropped unless the logger is set to FINE or lower.
     */
    public static final Level _91_LEVEL = Level.WARNING;
    public static final String _91_MSG = "Clustering naming service server listener: on message failed: {0}";

    public static int _92;
    public static final Level _92_LEVEL = Level.WARNING;
    /**
     * Same wording as _91 but with no placeholder, so it takes no argument.
     */
    public static final String _92_MSG = "Clustering naming service server listener: on message failed";

    public static int _93;
    public static final Level _93_LEVEL = Level.FINE;
    public static final String _93_MSG = "Clustering naming service server listener: on message: member {0}";

    public static int _94;
    public static final Level _94_LEVEL = Level.FINE;
    /**
     * Message is {0} and member is {1}, the reverse of _90. Passing arguments in _90's order swaps
     * them in the text.
     */
    public static final String _94_MSG = "Clustering naming service server listener: on message: message {0}, member {1}";

    public static int _95;
    public static final Level _95_LEVEL = Level.FINE;
    public static final String _95_MSG = "Service handler: broadcast to servers";

    public static int _96;
    public static final Level _96_LEVEL = Level.FINE;
    public static final String _96_MSG = "Service handler: broadcast to clients";

    public static int _98;
    public static final Level _98_LEVEL = Level.FINE;
    public static final String _98_MSG = "Service handler: handle bind";

    public static int _99;
    public static final Level _99_LEVEL = Level.FINE;
    public static final String _99_MSG = "Service handler: handle bind: name {0} (check to authorize)";

    public static int _100;
    public static final Level _100_LEVEL = Level.FINE;
    /**
     * _100 takes the same name argument with a different parenthetical tag, so the tag is what
     * tells the two lines apart in a log.
     */
    public static final String _100_MSG = "Service handler: handle bind: name {0} (is replicate binding)";

    public static int _101;
    public static final Level _101_LEVEL = Level.WARNING;
    public static final String _101_MSG = "Failed to handle bind service handler: name {0} (unbind directory service)";

    public static int _102;
    public static final Level _102_LEVEL = Level.FINE;
    public static final String _102_MSG = "Service handler: handle rebind";

    public static int _103;
    public static final Level _103_LEVEL = Level.FINE;
    public static final String _103_MSG = "Service handler: handle rebind: name {0} (check to authorize)";

    public static int _104;
    public static final Level _104_LEVEL = Level.FINE;
    public static final String _104_MSG = "Service handler: handle rebind: name {0} (is replicate binding)";

    public static int _105;
    public static final Level _105_LEVEL = Level.WARNING;
    public static final String _105_MSG = "Failed to handle rebind service handler: name {0}";

    public static int _106;
    public static final Level _106_LEVEL = Level.FINE;
    public static final String _106_MSG = "Service handler: handle rename";

    public static int _107;
    public static final Level _107_LEVEL = Level.FINE;
    /**
     * Old name is {0} and new name is {1}. _108 is the one-argument form with only the old name.
     */
    public static final String _107_MSG = "Service handler: handle rename: old name {0}, new name {1}";

    public static int _108;
    public static final Level _108_LEVEL = Level.FINE;
    public static final String _108_MSG = "Service handler: handle rename: old name {0}";

    public static int _109;
    public static final Level _109_LEVEL = Level.WARNING;
    public static final String _109_MSG = "Failed to handle rename service handler: old name {0}";

    public static int _110;
    public static final Level _110_LEVEL = Level.FINE;
    public static final String _110_MSG = "Service handler: handle unbind";

    public static int _111;
    public static final Level _111_LEVEL = Level.WARNING;
    public static final String _111_MSG = "Failed to handle bind service handler: name {0} (unbind directory service)";

    public static int _112;
    public static final Level _112_LEVEL = Level.FINE;
    public static final String _112_MSG = "Service handler: handle unbind: name {0}";

    public static int _113;
    public static final Level _113_LEVEL = Level.WARNING;
    public static final String _113_MSG = "Failed to handle unbind service handler: name {0}";

    public static int _114;
    public static final Level _114_LEVEL = Level.FINE;
    public static final String _114_MSG = "Service handler: handle lookup: is new version";

    public static int _115;
    public static final Level _115_LEVEL = Level.FINE;
    public static final String _115_MSG = "Service handler: handle lookup: name {0}";

    public static int _116;
    public static final Level _116_LEVEL = Level.FINE;
    public static final String _116_MSG = "Service handler: handle lookup: name {0}, object {1}";

    public static int _117;
    public static final Level _117_LEVEL = Level.WARNING;
    public static final String _117_MSG = "Failed to handle lookup service handler: name {0}";

    public static int _118;
    public static final Level _118_LEVEL = Level.FINE;
    public static final String _118_MSG = "Service handler: handle list";

    public static int _119;
    public static final Level _119_LEVEL = Level.FINE;
    public static final String _119_MSG = "Service handler: handle list: name {0} (check to authorize)";

    public static int _120;
    public static final Level _120_LEVEL = Level.FINE;
    public static final String _120_MSG = "Service handler: handle list: name {0} (make naming exception)";

    public static int _121;
    public static final Level _121_LEVEL = Level.WARNING;
    public static final String _121_MSG = "Failed to handle list service handler: name {0}";

    public static int _122;
    public static final Level _122_LEVEL = Level.FINE;
    public static final String _122_MSG = "Service handler: handle authorize: is embedded container";

    public static int _123;
    public static final Level _123_LEVEL = Level.FINE;
    public static final String _123_MSG = "Service handler: handle authenticate";

    public static int _124;
    public static final Level _124_LEVEL = Level.FINE;
    public static final String _124_MSG = "Service handler: handle authorize: to string stream";

    public static int _125;
    public static final Level _125_LEVEL = Level.WARNING;
    /**
     * Two arguments: the stream first, the subject second.
     */
    public static final String _125_MSG = "Failed to handle authenticate service handler: stream {0}, subject {1}";

    public static int _126;
    public static final Level _126_LEVEL = Level.FINE;
    public static final String _126_MSG = "Service handler: handle get attributes";

    public static int _127;
    public static final Level _127_LEVEL = Level.FINE;
    public static final String _127_MSG = "Service handler: handle authorize: IP {0}, port {1}";

    public static int _128;
    public static final Level _128_LEVEL = Level.FINE;
    public static final String _128_MSG = "Service handler: handle get attributes: name {0}";

    public static int _129;
    public static final Level _129_LEVEL = Level.WARNING;
    public static final String _129_MSG = "Failed to handle get attributes service handler: name {0}";

    public static int _130;
    public static final Level _130_LEVEL = Level.FINE;
    public static final String _130_MSG = "Service handler: handle modify attributes";

    public static int _132;
    public static final Level _132_LEVEL = Level.FINE;
    public static final String _132_MSG = "Service handler: handle modify attributes: name {0}";

    public static int _133;
    public static final Level _133_LEVEL = Level.WARNING;
    public static final String _133_MSG = "Failed to handle modify attributes service handler: name {0}";

    public static int _134;
    public static final Level _134_LEVEL = Level.FINE;
    public static final String _134_MSG = "Service handler: handle search attributes";

    public static int _136;
    public static final Level _136_LEVEL = Level.FINE;
    public static final String _136_MSG = "Service handler: handle search attributes: name {0}";

    public static int _137;
    public static final Level _137_LEVEL = Level.WARNING;
    public static final String _137_MSG = "Failed to handle search attributes service handler: name {0}";

    public static int _138;
    public static final Level _138_LEVEL = Level.FINE;
    public static final String _138_MSG = "Service handler: handle get schema";

    public static int _142;
    public static final Level _142_LEVEL = Level.FINE;
    public static final String _142_MSG = "Service handler from local client: handle add naming listener";

    public static int _144;
    public static final Level _144_LEVEL = Level.FINE;
    public static final String _144_MSG = "Service handler from local client: handle add naming listener: listener ID {0}";

    public static int _145;
    public static final Level _145_LEVEL = Level.WARNING;
    public static final String _145_MSG = "Failed to handle add naming listener service handler from local client: listener ID {0}";

    public static int _146;
    public static final Level _146_LEVEL = Level.FINE;
    public static final String _146_MSG = "Service handler from local client: handle remove naming listener";

    public static int _148;
    public static final Level _148_LEVEL = Level.FINE;
    public static final String _148_MSG = "Service handler from local client: handle remove naming listener: listener ID {0}";

    public static int _149;
    public static final Level _149_LEVEL = Level.WARNING;
    public static final String _149_MSG = "Failed to handle remove naming listener service handler from local client";

    public static int _150;
    public static final Level _150_LEVEL = Level.FINE;
    public static final String _150_MSG = "Service handler from server: handle replicate: name {0}";

    public static int _153;
    public static final Level _153_LEVEL = Level.FINE;
    /**
     * Same two-argument order as _107: old name, then new name.
     */
    public static final String _153_MSG = "Service handler: replace binding to server: old name {0}, new name {1}";

    public static int _154;
    public static final Level _154_LEVEL = Level.FINE;
    public static final String _154_MSG = "Service handler from server: handle replace";

    public static int _158;
    public static final Level _158_LEVEL = Level.FINE;
    public static final String _158_MSG = "Service handler from server: handle drop: name {0}";

    public static int _159;
    public static final Level _159_LEVEL = Level.FINE;
    public static final String _159_MSG = "Service handler: handle authorize: make naming exception";

    public static int _160;
    public static final Level _160_LEVEL = Level.WARNING;
    public static final String _160_MSG = "Failed to handle authorize service handler: permission spec {0}";

    public static int _161;
    public static final Level _161_LEVEL = Level.FINE;
    /**
     * Three arguments, in this order: action, main principal, name.
     */
    public static final String _161_MSG = "Service handler: check to authorize: action {0}, main principal {1}, name {2}";

    public static int _162;
    public static final Level _162_LEVEL = Level.FINE;
    public static final String _162_MSG = "Service handler: handle lookup: atomic boolean";

    public static int _163;
    public static final Level _163_LEVEL = Level.FINE;
    public static final String _163_MSG = "Service handler: handle lookup: check to authorize";

    public static int _164;
    public static final Level _164_LEVEL = Level.FINE;
    public static final String _164_MSG = "Service handler: handle lookup";

    public static int _175;
    public static final Level _175_LEVEL = Level.FINE;
    public static final String _175_MSG = "Service handler: replicate binding: name {0}";

    public static int _176;
    public static final Level _176_LEVEL = Level.WARNING;
    public static final String _176_MSG = "Failed to run send direct bindings handler: name {0}";

    public static int _177;
    public static final Level _177_LEVEL = Level.FINE;
    public static final String _177_MSG = "Service handler: replicate binding to clients except source: name {0}";

    public static int _210;
    public static final Level _210_LEVEL = Level.FINE;
    /**
     * The object comes first and the name second here, unlike the service handler bind messages,
     * where the name is {0}.
     */
    public static final String _210_MSG = "Directory service: bind: object {0}, name {1}, environment {2}";

    public static int _211;
    public static final Level _211_LEVEL = Level.FINE;
    public static final String _211_MSG = "Directory service: rebind: object {0}, name {1}, environment {2}";

    public static int _212;
    public static final Level _212_LEVEL = Level.FINE;
    public static final String _212_MSG = "Directory service: rename: old name {0}, new name {1}";

    public static int _213;
    public static final Level _213_LEVEL = Level.FINE;
    public static final String _213_MSG = "Directory service: unbind: name {0}";

    public static int _214;
    public static final Level _214_LEVEL = Level.FINE;
    public static final String _214_MSG = "Directory service: lookup: name {0} (find root)";

    public static int _215;
    public static final Level _215_LEVEL = Level.FINE;
    public static final String _215_MSG = "Directory service: list: name {0}";

    public static int _216;
    public static final Level _216_LEVEL = Level.FINE;
    public static final String _216_MSG = "Directory service: lookup environment: name {0}";

    public static int _217;
    public static final Level _217_LEVEL = Level.FINE;
    public static final String _217_MSG = "Directory service: get direct binding names";

    public static int _218;
    public static final Level _218_LEVEL = Level.FINE;
    public static final String _218_MSG = "Directory service: dereference: linkname {0}";

    public static int _219;
    public static final Level _219_LEVEL = Level.FINE;
    /**
     * Same order as _210: value, name, environment.
     */
    public static final String _219_MSG = "Directory service: replicate: value {0}, name {1}, environment {2}";

    public static int _220;
    public static final Level _220_LEVEL = Level.FINE;
    public static final String _220_MSG = "Directory service: get attributes: name {0}";

    public static int _221;
    public static final Level _221_LEVEL = Level.FINE;
    public static final String _221_MSG = "Directory service: modify attributes: name {0}";

    public static int _222;
    public static final Level _222_LEVEL = Level.FINE;
    public static final String _222_MSG = "Directory service: search: name {0}";

    public static int _223;
    public static final Level _223_LEVEL = Level.FINE;
    /**
     * Three arguments: name, filter expr, cons.
     */
    public static final String _223_MSG = "Directory service: search: name {0}, filter expr {1}, cons {2}";

    public static int _224;
    public static final Level _224_LEVEL = Level.FINE;
    public static final String _224_MSG = "Directory service: add naming listener: listener ID {0}, name {1}, scope {2}";

    public static int _225;
    public static final Level _225_LEVEL = Level.FINE;
    /**
     * Differs from _224 only in the third argument, which is cons instead of scope.
     */
    public static final String _225_MSG = "Directory service: add naming listener: listener ID {0}, name {1}, cons {2}";

    public static int _226;
    public static final Level _226_LEVEL = Level.FINE;
    public static final String _226_MSG = "Directory service: remove naming listener: listener ID {0}, socket ID {1}";

    public static int _242;
    public static final Level _242_LEVEL = Level.FINE;
    public static final String _242_MSG = "Naming service server acceptor connection listener: connection closed";

    public static int _243;
    public static final Level _243_LEVEL = Level.INFO;
    /**
     * INFO with one argument, so it passes the default threshold, unlike the FINE handler traces.
     */
    public static final String _243_MSG = "Service handler: handle default: {0}";

    public static int _244;
    public static final Level _244_LEVEL = Level.WARNING;
    public static final String _244_MSG = "Failed to handle replicate service handler from server: name {0}";

    public static int _245;
    public static final Level _245_LEVEL = Level.WARNING;
    public static final String _245_MSG = "Failed to handle replace service handler from server: old name {0}";

    public static int _246;
    public static final Level _246_LEVEL = Level.WARNING;
    public static final String _246_MSG = "Failed to handle drop service handler from server: name {0}";

    public static int _247;
    public static final Level _247_LEVEL = Level.WARNING;
    public static final String _247_MSG = "Failed to handle bind service handler: name {0} (make naming exception)";

    public static int _300;
    public static final Level _300_LEVEL = Level.FINE;
    public static final String _300_MSG = "Directory service: lookup: name {0} (get object)";

    public static int _301;
    public static final Level _301_LEVEL = Level.FINE;
    public static final String _301_MSG = "Directory service: rebind: name {0}";

    public static int _311;
    public static final Level _311_LEVEL = Level.FINE;
    /**
     * Three arguments: link, object, server name.
     */
    public static final String _311_MSG = "Directory service: check and remove dead server: link {0}, object {1}, server name {2}";

    public static int _401;
    public static final Level _401_LEVEL = Level.FINE;
    public static final String _401_MSG = "Naming service server: member joined: member token {0}";

    public static int _402;
    public static final Level _402_LEVEL = Level.FINE;
    /**
     * _402 and _403 take the same concerned name argument and differ only in left versus failed.
     */
    public static final String _402_MSG = "Naming service server: member left: concerned name {0}";

    public static int _403;
    public static final Level _403_LEVEL = Level.FINE;
    public static final String _403_MSG = "Naming service server: member failed: concerned name {0}";

    public static int _500;
    public static final Level _500_LEVEL = Level.FINE;
    public static final String _500_MSG = "Versioned object wrapper: get object: application index {0}";

    public static int _501;
    public static final Level _501_LEVEL = Level.FINE;
    public static final String _501_MSG = "Data map: get recent running object";

    public static int _502;
    public static final Level _502_LEVEL = Level.FINE;
    /**
     * Three arguments: application ID, application state, application index.
     */
    public static final String _502_MSG = "Data map: get recent running object: application ID {0}, application state {1}, application index {2}";

    public static int _503;
    public static final Level _503_LEVEL = Level.FINE;
    /**
     * New object first, application index second.
     */
    public static final String _503_MSG = "Versioned object wrapper: set new object: new object {0}, application index {1}";

    public static int _504;
    public static final Level _504_LEVEL = Level.FINE;
    public static final String _504_MSG = "Versioned object wrapper: get object: log string {0}";

    public static int _505;
    public static final Level _505_LEVEL = Level.FINE;
    public static final String _505_MSG = "Versioned object wrapper: remove oldest object: log string {0}";

    public static int _506;
    public static final Level _506_LEVEL = Level.FINE;
    public static final String _506_MSG = "Versioned object wrapper: get oldest object: log string {0}";

    static {
        // Static initializers run top to bottom, so this block runs only after every field above
        // is set. Placed higher, init would find the _LEVEL fields still null.
        ErrorMsgManager.init(JeusMessage_JNSServer.class);
    }
}
