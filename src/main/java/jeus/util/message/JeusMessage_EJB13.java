package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the EJB module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_EJB13 extends JeusMessage {

    /** module name */
    public static final String moduleName = "EJB";

    /**
     * Not final, because ErrorMsgManager.init assigns it during class initialization; until then
     * it reads 0. Reading an id field from another class starts that initialization. Reading a
     * _MSG field does not, since the compiler copies String constants into the caller.
     */
    public static int _10001;
    /**
     * Level.SEVERE is not a compile-time constant, so this field is assigned in textual order
     * during class initialization and holds null until that point.
     */
    public static final Level _10001_LEVEL = Level.SEVERE;
    /**
     * The texts are compile-time String constants, so callers keep the text they were compiled
     * with until they are recompiled.
     */
    public static final String _10001_MSG = "EJB entity object: is identical failed";

    /**
     * _10002 and _10003 have the same text and level, so only the id field separates these two log
     * sites.
     */
    public static int _10002;
    public static final Level _10002_LEVEL = Level.SEVERE;
    public static final String _10002_MSG = "Failed to get primary key";

    public static int _10003;
    public static final Level _10003_LEVEL = Level.SEVERE;
    public static final String _10003_MSG = "Failed to get primary key";

    public static int _10004;
    public static final Level _10004_LEVEL = Level.INFO;
    /**
     * INFO is at or above the default java.util.logging threshold, so this entry is emitted
     * without any logger tuning.
     */
    public static final String _10004_MSG = "IIOPEJB meta data: write object";

    public static int _10005;
    public static final Level _10005_LEVEL = Level.SEVERE;
    public static final String _10005_MSG = "Failed to write object";

    public static int _10006;
    public static final Level _10006_LEVEL = Level.SEVERE;
    public static final String _10006_MSG = "Failed to get entity object: class {0}";

    public static int _10007;
    public static final Level _10007_LEVEL = Level.SEVERE;
    public static final String _10007_MSG = "EJB client interceptor: intercept failed";

    public static int _10008;
    public static final Level _10008_LEVEL = Level.SEVERE;
    public static final String _10008_MSG = "EJB server interceptor: intercept failed";

    /**
     * The text repeats _10008 word for word; the id is the only way to tell the two intercept
     * failures apart.
     */
    public static int _10009;
    public static final Level _10009_LEVEL = Level.SEVERE;
    public static final String _10009_MSG = "EJB server interceptor: intercept failed";

    public static int _10010;
    public static final Level _10010_LEVEL = Level.SEVERE;
    public static final String _10010_MSG = "Failed to get actual stub from home: class name {0}";

    public static int _10011;
    public static final Level _10011_LEVEL = Level.SEVERE;
    public static final String _10011_MSG = "Failed to get actual stub from home";

    /**
     * _10011 and _10012 have the same text; the form with a class name is _10010.
     */
    public static int _10012;
    public static final Level _10012_LEVEL = Level.SEVERE;
    public static final String _10012_MSG = "Failed to get actual stub from home";

    public static int _10013;
    public static final Level _10013_LEVEL = Level.INFO;
    public static final String _10013_MSG = "Stub cluster support: to string";

    public static int _10014;
    public static final Level _10014_LEVEL = Level.INFO;
    /**
     * Four positional placeholders, {0} to {3}. Arguments fill them by index, so a caller passes
     * stub, version, home stub and identity hash code in that order.
     */
    public static final String _10014_MSG = "Stubs: to string: stub {0}, version {1}, home stub {2}, identity hash code {3}";

    public static int _10016;
    public static final Level _10016_LEVEL = Level.SEVERE;
    public static final String _10016_MSG = "Failed to get server tuple: EJB ID {0}";

    public static int _10017;
    public static final Level _10017_LEVEL = Level.SEVERE;
    public static final String _10017_MSG = "Failed to invoke remote invoker server: class {0}";

    public static int _10019;
    public static final Level _10019_LEVEL = Level.SEVERE;
    public static final String _10019_MSG = "Failed to invoke remote invoker server (no such EJB)";

    /**
     * FINE entries are dropped unless the logger is set to FINE or lower, so these traces cost
     * only the level check by default.
     */
    public static int _10100;
    public static final Level _10100_LEVEL = Level.FINE;
    public static final String _10100_MSG = "Clusterable unicast reference: select server: EJB ID {0}, available server list {1}";

    public static int _10101;
    public static final Level _10101_LEVEL = Level.SEVERE;
    public static final String _10101_MSG = "Failed to select server";

    public static int _10102;
    public static final Level _10102_LEVEL = Level.WARNING;
    public static final String _10102_MSG = "Failed to invoke clusterable unicast reference: current server {0}";

    public static int _10103;
    public static final Level _10103_LEVEL = Level.FINE;
    public static final String _10103_MSG = "Session container: check listener leak";

    public static int _10104;
    public static final Level _10104_LEVEL = Level.FINE;
    public static final String _10104_MSG = "EJB 3 object factory: get object instance: version {0}, stateful {1}";

    public static int _10106;
    public static final Level _10106_LEVEL = Level.FINE;
    public static final String _10106_MSG = "Local optimized object factory: get object instance";

    public static int _10107;
    public static final Level _10107_LEVEL = Level.SEVERE;
    public static final String _10107_MSG = "Failed to get object instance";

    public static int _10108;
    public static final Level _10108_LEVEL = Level.FINE;
    public static final String _10108_MSG = "Clusterable unicast reference: read external: old integer version {0}, parse int {1}";

    public static int _10109;
    public static final Level _10109_LEVEL = Level.FINE;
    public static final String _10109_MSG = "Clusterable unicast reference: select server: EJB ID {0}, selected server {1}";

    public static int _10110;
    public static final Level _10110_LEVEL = Level.FINE;
    public static final String _10110_MSG = "Clusterable unicast reference: update tuple: tuple {0}, EJB ID {1}";

    public static int _10111;
    public static final Level _10111_LEVEL = Level.WARNING;
    /**
     * Three arguments in this order: EJB ID, failed server, selected server. An argument count
     * different from the placeholder count leaves a slot unfilled or an argument ignored.
     */
    public static final String _10111_MSG = "Failed to invoke EJB client proxy handler: EJB ID {0}, failed server {1}, selected server {2}";

    public static int _10112;
    public static final Level _10112_LEVEL = Level.SEVERE;
    public static final String _10112_MSG = "Invalid state in put handler";

    public static int _10113;
    public static final Level _10113_LEVEL = Level.INFO;
    public static final String _10113_MSG = "EJB 3 module: create: bean name {0}";

    public static int _10114;
    public static final Level _10114_LEVEL = Level.SEVERE;
    public static final String _10114_MSG = "Failed to create EJB 3 module (EJB server)";

    public static int _10116;
    public static final Level _10116_LEVEL = Level.WARNING;
    public static final String _10116_MSG = "Failed to initialize session container";

    public static int _10117;
    public static final Level _10117_LEVEL = Level.WARNING;
    public static final String _10117_MSG = "Failed to invoke EJB client proxy handler: sig {0}, idempotent {1}";

    public static int _10118;
    public static final Level _10118_LEVEL = Level.FINE;
    public static final String _10118_MSG = "Clusterable unicast reference: write external: {0}";

    public static int _10119;
    public static final Level _10119_LEVEL = Level.FINE;
    public static final String _10119_MSG = "Clusterable unicast reference: read external: {0}";

    public static int _10121;
    public static final Level _10121_LEVEL = Level.FINE;
    /**
     * Three placeholders. {2} is the tried version, which comes after the cached home stub in {1}.
     */
    public static final String _10121_MSG = "Stub redeployment support: lookup from server: get {0}, current cached home stub {1}, tried version {2}";

    public static int _10122;
    public static final Level _10122_LEVEL = Level.FINE;
    public static final String _10122_MSG = "Stub redeployment support: lookup from server: removed {0}";

    public static int _10123;
    public static final Level _10123_LEVEL = Level.FINE;
    public static final String _10123_MSG = "Stub redeployment support: lookup from server: new found {0} (equals new found)";

    public static int _10124;
    public static final Level _10124_LEVEL = Level.FINE;
    public static final String _10124_MSG = "Stub redeployment support: lookup from server: new found {0} (lookup context)";

    public static int _10125;
    public static final Level _10125_LEVEL = Level.FINE;
    public static final String _10125_MSG = "Stub redeployment support: lookup from server: current cached home stub {0}";

    public static int _10126;
    public static final Level _10126_LEVEL = Level.WARNING;
    public static final String _10126_MSG = "Failed to invoke remote method remote business home client handler: class {0}, signature {1}";

    public static int _10127;
    public static final Level _10127_LEVEL = Level.WARNING;
    public static final String _10127_MSG = "Failed to invoke remote invoker server: signature {0}";

    static {
        // Keep this block after every field. Fields are initialized in textual order, so a block
        // placed earlier would run init while the later _LEVEL fields are still null.
        ErrorMsgManager.init(JeusMessage_EJB13.class);
    }
}
