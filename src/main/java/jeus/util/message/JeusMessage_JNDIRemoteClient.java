package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JNDIRemoteClient module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_JNDIRemoteClient extends JeusMessage {

    /** module name */
    public static final String moduleName = "JNDIRemoteClient";

    /**
     * Id fields are not final because ErrorMsgManager.init writes them. Each must keep the same
     * name as its _LEVEL and _MSG partners, so renaming one means renaming all three.
     */
    public static int _4;
    public static final Level _4_LEVEL = Level.FINE;
    /**
     * A _MSG field is a compile-time constant, so javac copies its text into each caller. Changing
     * the text only takes effect in callers that are recompiled.
     */
    public static final String _4_MSG = "JNDI cluster client: startup: server node info {0}";

    public static int _5;
    public static final Level _5_LEVEL = Level.FINE;
    /**
     * The {n} markers are positional. A caller must pass arguments for {0} and {1} in that order.
     */
    public static final String _5_MSG = "JNDI cluster client: startup: {0}, JNDI cluster client connection {1}";

    public static int _9;
    public static final Level _9_LEVEL = Level.FINE;
    public static final String _9_MSG = "JNDI cluster client: close: server node info {0} (close connection JNDI cluster client connection)";

    public static int _10;
    public static final Level _10_LEVEL = Level.FINE;
    public static final String _10_MSG = "JNDI cluster client: close: {0}, JNDI cluster client connection {1}";

    public static int _11;
    /**
     * WARNING and SEVERE entries show at the default INFO threshold of java.util.logging. The FINE
     * entries here show only when the logger level is lowered.
     */
    public static final Level _11_LEVEL = Level.WARNING;
    public static final String _11_MSG = "Failed to close JNDI cluster client";

    public static int _12;
    public static final Level _12_LEVEL = Level.FINE;
    public static final String _12_MSG = "JNDI cluster client: close: server node info {0} (get cluster ID)";

    public static int _18;
    /**
     * Reading a _LEVEL field triggers class initialization, unlike reading a _MSG field.
     * Level.SEVERE is an object, not a constant expression.
     */
    public static final Level _18_LEVEL = Level.SEVERE;
    public static final String _18_MSG = "JNDI cluster client: startup failed (naming server)";

    public static int _40;
    public static final Level _40_LEVEL = Level.FINE;
    public static final String _40_MSG = "JNDI cluster client: initialize";

    /**
     * The names _41 to _46, _61 and _145 also appear in JeusMessage_JNSLocal. They are separate
     * static fields, and each class's own init call assigns them.
     */
    public static int _41;
    public static final Level _41_LEVEL = Level.FINE;
    public static final String _41_MSG = "JNDI client connection listener: receive message: message {0}";

    public static int _42;
    public static final Level _42_LEVEL = Level.INFO;
    /**
     * _42, _45 and _61 form an INFO set, one per exception kind: class not found, I/O and socket.
     * Keep them consistent when adding another kind.
     */
    public static final String _42_MSG = "Receiver: dispatch message when exception is a class not found exception";

    public static int _43;
    public static final Level _43_LEVEL = Level.WARNING;
    public static final String _43_MSG = "Failed to dispatch message: to string";

    public static int _44;
    public static final Level _44_LEVEL = Level.WARNING;
    public static final String _44_MSG = "Failed to dispatch message: string {0}";

    public static int _45;
    public static final Level _45_LEVEL = Level.INFO;
    public static final String _45_MSG = "Receiver: dispatch message when exception is a I/O exception";

    public static int _46;
    public static final Level _46_LEVEL = Level.WARNING;
    /**
     * Same text as _43 but a separate id. Callers refer to each by name, so merging the two means
     * changing those callers.
     */
    public static final String _46_MSG = "Failed to dispatch message: to string";

    public static int _47;
    public static final Level _47_LEVEL = Level.FINE;
    public static final String _47_MSG = "Service: print: get data map binding cache";

    public static int _48;
    public static final Level _48_LEVEL = Level.FINE;
    public static final String _48_MSG = "Service: print: entry key {0}, class name {1}";

    public static int _49;
    public static final Level _49_LEVEL = Level.FINE;
    public static final String _49_MSG = "Service: print: print 2";

    public static int _50;
    public static final Level _50_LEVEL = Level.FINE;
    public static final String _50_MSG = "Service: print 2: key {0}";

    public static int _51;
    public static final Level _51_LEVEL = Level.FINE;
    public static final String _51_MSG = "Directory service: dispatch event: message {0}";

    public static int _61;
    public static final Level _61_LEVEL = Level.INFO;
    public static final String _61_MSG = "Receiver: dispatch message when exception is a socket exception";

    public static int _68;
    public static final Level _68_LEVEL = Level.SEVERE;
    public static final String _68_MSG = "Failed to bind directory service (name already bound): name {0}";

    public static int _70;
    public static final Level _70_LEVEL = Level.SEVERE;
    public static final String _70_MSG = "Name not found in rename directory service: old name {0}";

    public static int _72;
    public static final Level _72_LEVEL = Level.SEVERE;
    public static final String _72_MSG = "Failed to rename directory service (operation not supported): old name {0}";

    public static int _80;
    public static final Level _80_LEVEL = Level.FINE;
    /**
     * The three markers are linkname, follow last and dereference dynamic link reference.
     * Arguments must come in that order.
     */
    public static final String _80_MSG = "Directory service: dereference: linkname {0}, follow last {1}, dereference dynamic link reference {2}";

    public static int _81;
    public static final Level _81_LEVEL = Level.FINE;
    public static final String _81_MSG = "Directory service: dereference: deref name {0}";

    public static int _82;
    public static final Level _82_LEVEL = Level.FINE;
    public static final String _82_MSG = "Directory service: dereference dynamic link reference: deref name {0}";

    public static int _83;
    public static final Level _83_LEVEL = Level.FINE;
    public static final String _83_MSG = "Directory service: bind: object {0}, name {1} (get key)";

    public static int _84;
    public static final Level _84_LEVEL = Level.FINE;
    /**
     * Same arguments as _83: object first, then name. Only the trailing note differs.
     */
    public static final String _84_MSG = "Directory service: bind: object {0}, name {1} (request bind JNDI client)";

    public static int _86;
    public static final Level _86_LEVEL = Level.WARNING;
    public static final String _86_MSG = "JNDI local client: request bind failed";

    public static int _87;
    public static final Level _87_LEVEL = Level.FINE;
    public static final String _87_MSG = "Directory service: rebind: object {0}, name {1}";

    public static int _92;
    public static final Level _92_LEVEL = Level.FINE;
    public static final String _92_MSG = "Directory service: unbind: name {0}, dereference {1}";

    public static int _96;
    public static final Level _96_LEVEL = Level.WARNING;
    /**
     * The WARNING counterparts of the Directory service FINE traces mostly read "JNDI local
     * client: request ... failed".
     */
    public static final String _96_MSG = "JNDI local client: request unbind failed: name {0}";

    public static int _97;
    public static final Level _97_LEVEL = Level.FINE;
    public static final String _97_MSG = "Directory service: rename: old name {0}, new name {1} (get key)";

    public static int _98;
    public static final Level _98_LEVEL = Level.FINE;
    public static final String _98_MSG = "Directory service: rename: old name {0}, new name {1} (add repository)";

    public static int _99;
    public static final Level _99_LEVEL = Level.FINE;
    /**
     * Arguments are old name then new name, as in _97 and _98.
     */
    public static final String _99_MSG = "Directory service: rename: old name {0}, new name {1} (operation not supported exception)";

    public static int _101;
    public static final Level _101_LEVEL = Level.WARNING;
    public static final String _101_MSG = "JNDI local client: request rename failed: old name {0}, new name {1}";

    public static int _102;
    public static final Level _102_LEVEL = Level.FINE;
    public static final String _102_MSG = "Directory service: list: name {0}";

    public static int _104;
    public static final Level _104_LEVEL = Level.WARNING;
    public static final String _104_MSG = "JNDI local client: request list failed: name {0}";

    public static int _105;
    public static final Level _105_LEVEL = Level.FINE;
    public static final String _105_MSG = "Directory service: local list: name {0}";

    public static int _106;
    public static final Level _106_LEVEL = Level.FINE;
    public static final String _106_MSG = "Directory service: lookup: name {0}, dereference {1}";

    public static int _107;
    public static final Level _107_LEVEL = Level.FINE;
    public static final String _107_MSG = "Directory service: lookup: name {0}, URL {1}";

    public static int _108;
    public static final Level _108_LEVEL = Level.FINE;
    public static final String _108_MSG = "Directory service: lookup: lookup object {0}";

    public static int _109;
    public static final Level _109_LEVEL = Level.FINE;
    public static final String _109_MSG = "Directory service: lookup: cluster object {0}";

    public static int _110;
    public static final Level _110_LEVEL = Level.FINE;
    public static final String _110_MSG = "Directory service: lookup: object {0}";

    public static int _113;
    public static final Level _113_LEVEL = Level.WARNING;
    /**
     * {0} comes before the name here, so the name is the second argument.
     */
    public static final String _113_MSG = "JNDI local client: request lookup failed: {0}, name {1}";

    public static int _114;
    public static final Level _114_LEVEL = Level.FINE;
    public static final String _114_MSG = "Directory service: get attributes: name {0}";

    public static int _116;
    public static final Level _116_LEVEL = Level.WARNING;
    public static final String _116_MSG = "JNDI local client: request get attributes failed";

    public static int _117;
    public static final Level _117_LEVEL = Level.FINE;
    public static final String _117_MSG = "Directory service: modify attributes: name {0}";

    public static int _118;
    public static final Level _118_LEVEL = Level.WARNING;
    public static final String _118_MSG = "JNDI local client: request modify attributes failed";

    public static int _119;
    public static final Level _119_LEVEL = Level.FINE;
    public static final String _119_MSG = "Directory service: modify attributes";

    public static int _120;
    public static final Level _120_LEVEL = Level.FINE;
    public static final String _120_MSG = "Directory service: search: attributes {0}, name {1}";

    public static int _122;
    public static final Level _122_LEVEL = Level.WARNING;
    /**
     * Same text as _125 but a separate id. Neither text carries a placeholder, so any arguments
     * passed are not shown.
     */
    public static final String _122_MSG = "JNDI local client: request search failed: wrap client exception directory service";

    public static int _123;
    public static final Level _123_LEVEL = Level.FINE;
    /**
     * Three arguments: name, filter expr and cons, in that order.
     */
    public static final String _123_MSG = "Directory service: search: name {0}, filter expr {1}, cons {2}";

    public static int _125;
    public static final Level _125_LEVEL = Level.WARNING;
    public static final String _125_MSG = "JNDI local client: request search failed: wrap client exception directory service";

    public static int _126;
    public static final Level _126_LEVEL = Level.FINE;
    public static final String _126_MSG = "Directory service: get schema: name {0}";

    public static int _128;
    public static final Level _128_LEVEL = Level.WARNING;
    public static final String _128_MSG = "JNDI local client: request get schema failed: name {0}";

    public static int _129;
    public static final Level _129_LEVEL = Level.FINE;
    public static final String _129_MSG = "Directory service: get schema class definition: name {0}";

    public static int _133;
    public static final Level _133_LEVEL = Level.FINE;
    public static final String _133_MSG = "Directory service: dispatch event: event {0}, listener {1}";

    public static int _134;
    public static final Level _134_LEVEL = Level.FINE;
    public static final String _134_MSG = "Directory service: add naming listener: listener {0}, name {1}, scope {2}";

    public static int _135;
    public static final Level _135_LEVEL = Level.FINE;
    public static final String _135_MSG = "Directory service: remove naming listener: listener {0}";

    public static int _136;
    public static final Level _136_LEVEL = Level.FINE;
    /**
     * Same text and four markers as _137. Both entries take listener, name, filter expr and cons
     * in that order.
     */
    public static final String _136_MSG = "Directory service: remove naming listener: listener {0}, name {1}, filter expr {2}, cons {3} (get key)";

    public static int _137;
    public static final Level _137_LEVEL = Level.FINE;
    public static final String _137_MSG = "Directory service: remove naming listener: listener {0}, name {1}, filter expr {2}, cons {3} (get key)";

    public static int _138;
    public static final Level _138_LEVEL = Level.FINE;
    public static final String _138_MSG = "Directory service: local destroy subcontext: name {0}";

    public static int _139;
    public static final Level _139_LEVEL = Level.FINE;
    public static final String _139_MSG = "Directory service: lookup: URL {0}";

    public static int _140;
    public static final Level _140_LEVEL = Level.WARNING;
    public static final String _140_MSG = "JNDI local client: request authenticate failed";

    public static int _141;
    public static final Level _141_LEVEL = Level.WARNING;
    /**
     * Arguments are the object, its class and its class loader, in that order.
     */
    public static final String _141_MSG = "Failed to send message: object {0}, class {1}, class loader {2}";

    public static int _142;
    public static final Level _142_LEVEL = Level.WARNING;
    public static final String _142_MSG = "Failed to send message: print stack trace npe";

    public static int _143;
    public static final Level _143_LEVEL = Level.WARNING;
    public static final String _143_MSG = "Failed to send message: naming exception";

    public static int _144;
    public static final Level _144_LEVEL = Level.WARNING;
    public static final String _144_MSG = "Failed to send message: get JNDI remote client map";

    public static int _145;
    public static final Level _145_LEVEL = Level.INFO;
    public static final String _145_MSG = "JNDI client connection listener: handle";

    public static int _146;
    public static final Level _146_LEVEL = Level.FINE;
    public static final String _146_MSG = "JNDI cluster client: get JNDI client: node info {0}";

    public static int _147;
    public static final Level _147_LEVEL = Level.WARNING;
    public static final String _147_MSG = "JNDI local client: request client authorize failed";

    public static int _148;
    public static final Level _148_LEVEL = Level.FINE;
    public static final String _148_MSG = "Directory service: need authorization for lookup";

    public static int _149;
    public static final Level _149_LEVEL = Level.FINE;
    public static final String _149_MSG = "Directory service: authorize: action {0}";

    public static int _150;
    public static final Level _150_LEVEL = Level.FINE;
    public static final String _150_MSG = "JNDI local client: request authenticate: is authenticated token";

    public static int _151;
    public static final Level _151_LEVEL = Level.FINE;
    public static final String _151_MSG = "JNDI local client: request authenticate: handle authenticate service handler";

    public static int _152;
    public static final Level _152_LEVEL = Level.FINE;
    public static final String _152_MSG = "JNDI cluster client: register cluster listener: string builder";

    public static int _153;
    public static final Level _153_LEVEL = Level.FINE;
    public static final String _153_MSG = "JNDI cluster client: register cluster listener: get rep message";

    public static int _201;
    public static final Level _201_LEVEL = Level.FINE;
    /**
     * Three arguments in order: name, object, environment.
     */
    public static final String _201_MSG = "Service: add cache: name {0}, object {1}, environment {2}";

    public static int _202;
    public static final Level _202_LEVEL = Level.FINE;
    public static final String _202_MSG = "Service: remove cache: name {0}";

    static {
        // Must stay below every field so that all _LEVEL fields are assigned before init runs.
        // Static initializers execute in source order.
        ErrorMsgManager.init(JeusMessage_JNDIRemoteClient.class);
    }
}
