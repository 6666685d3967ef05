package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JNDI module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_JNDI extends JeusMessage {

    /** module name */
    public static final String moduleName = "JNDI";

    /**
     * Not final, so ErrorMsgManager can assign it after the class loads; a static final field
     * could not be set that way. Reading an id field initializes the class, so a caller sees the
     * assigned value rather than the default 0. The _MSG strings are compile-time constants, so
     * reading one of them alone does not initialize the class and leaves the ids unassigned.
     */
    public static int _1;
    /**
     * The id, _LEVEL and _MSG fields of one message are tied together only by their shared name;
     * renaming one of them without the other two breaks that link. FINEST is the lowest
     * java.util.logging level, so this entry is logged only when the logger is set to FINEST or
     * ALL.
     */
    public static final Level _1_LEVEL = Level.FINEST;
    public static final String _1_MSG = "Failed to initialize naming service context";

    public static int _3;
    /**
     * At FINE, this entry is dropped while the logger's level is INFO or higher, which is where
     * most of the trace messages in this class end up.
     */
    public static final Level _3_LEVEL = Level.FINE;
    public static final String _3_MSG = "Naming service context: bind: invalid name exception";

    public static int _4;
    public static final Level _4_LEVEL = Level.FINE;
    public static final String _4_MSG = "Naming service context: bind: operation not supported exception";

    public static int _5;
    public static final Level _5_LEVEL = Level.SEVERE;
    /**
     * Takes a single argument, the context name, even though the wording mentions several
     * exceptions.
     */
    public static final String _5_MSG = "Name not found in handle context not found exception naming service context: context name {0}";

    public static int _6;
    public static final Level _6_LEVEL = Level.FINE;
    public static final String _6_MSG = "Naming service context: close: {0}, environment {1}";

    public static int _8;
    public static final Level _8_LEVEL = Level.FINE;
    /**
     * Two arguments: {0} is the name in the namespace and {1} the name as given; the same order
     * holds for every message worded this way.
     */
    public static final String _8_MSG = "Naming service context: create subcontext: name in namespace {0}, name {1}";

    public static int _9;
    public static final Level _9_LEVEL = Level.FINE;
    public static final String _9_MSG = "Naming service context: destroy subcontext: name in namespace {0}, name {1}";

    public static int _10;
    public static final Level _10_LEVEL = Level.FINE;
    public static final String _10_MSG = "Naming service context: list: name in namespace {0}, name {1}";

    public static int _11;
    public static final Level _11_LEVEL = Level.SEVERE;
    public static final String _11_MSG = "Failed to destroy subcontext (context not empty): name {0}";

    public static int _12;
    public static final Level _12_LEVEL = Level.SEVERE;
    public static final String _12_MSG = "Failed to destroy subcontext (not context): name {0}";

    public static int _13;
    public static final Level _13_LEVEL = Level.WARNING;
    public static final String _13_MSG = "Naming service context: local destroy subcontext failed: error {0}";

    public static int _14;
    public static final Level _14_LEVEL = Level.FINE;
    public static final String _14_MSG = "Cluster context: get current context: context {0} (get JNDI client context)";

    public static int _15;
    public static final Level _15_LEVEL = Level.FINE;
    public static final String _15_MSG = "Naming service context: list bindings: name {0}";

    public static int _17;
    public static final Level _17_LEVEL = Level.FINE;
    public static final String _17_MSG = "Naming service context: lookup: name in namespace {0}, name {1}";

    public static int _18;
    public static final Level _18_LEVEL = Level.FINE;
    public static final String _18_MSG = "Naming service context: lookup link: name {0}";

    public static int _21;
    public static final Level _21_LEVEL = Level.SEVERE;
    public static final String _21_MSG = "Failed to bind internal";

    public static int _25;
    public static final Level _25_LEVEL = Level.FINE;
    public static final String _25_MSG = "Naming service context: rename: old name {0}, new name {1}";

    public static int _26;
    public static final Level _26_LEVEL = Level.FINE;
    public static final String _26_MSG = "Cluster context: get current context: context {0} (unlock connect lock)";

    public static int _27;
    public static final Level _27_LEVEL = Level.FINE;
    public static final String _27_MSG = "Naming service context: unbind: name {0}";

    public static int _29;
    public static final Level _29_LEVEL = Level.FINE;
    /**
     * Takes four arguments in this order: name in namespace, name, object, attributes. Passing
     * fewer leaves the later placeholders unfilled.
     */
    public static final String _29_MSG = "Naming service context: bind internal: name in namespace {0}, name {1}, object {2}, attributes {3}";

    public static int _33;
    public static final Level _33_LEVEL = Level.FINE;
    public static final String _33_MSG = "Naming service context: get attributes: name in namespace {0}, name {1}";

    public static int _35;
    public static final Level _35_LEVEL = Level.FINE;
    public static final String _35_MSG = "Naming service context: modify attributes: name in namespace {0}, name {1}";

    public static int _36;
    public static final Level _36_LEVEL = Level.SEVERE;
    public static final String _36_MSG = "Failed to modify attributes (attribute modification)";

    public static int _38;
    public static final Level _38_LEVEL = Level.FINE;
    public static final String _38_MSG = "Naming service context: search: name in namespace {0}, name {1}";

    public static int _40;
    public static final Level _40_LEVEL = Level.SEVERE;
    public static final String _40_MSG = "Failed to get schema (operation not supported)";

    public static int _41;
    public static final Level _41_LEVEL = Level.SEVERE;
    public static final String _41_MSG = "Failed to get schema class definition (operation not supported)";

    /**
     * Same text and level as _40; only the id separates the two entries in a log, so the ids must
     * stay distinct.
     */
    public static int _42;
    public static final Level _42_LEVEL = Level.SEVERE;
    public static final String _42_MSG = "Failed to get schema (operation not supported)";

    /**
     * Same text and level as _41; only the id separates the two entries in a log.
     */
    public static int _43;
    public static final Level _43_LEVEL = Level.SEVERE;
    public static final String _43_MSG = "Failed to get schema class definition (operation not supported)";

    public static int _44;
    public static final Level _44_LEVEL = Level.FINE;
    public static final String _44_MSG = "Naming service context: add naming listener: name in namespace {0}, name {1}";

    public static int _46;
    public static final Level _46_LEVEL = Level.FINE;
    public static final String _46_MSG = "Naming service context: remove naming listener";

    public static int _54;
    public static final Level _54_LEVEL = Level.FINE;
    public static final String _54_MSG = "Naming service context: lookup internal";

    public static int _60;
    public static final Level _60_LEVEL = Level.WARNING;
    /**
     * {1} is the stop-failover value, logged after the name in {0}.
     */
    public static final String _60_MSG = "Failed to lookup retry context: name {0}, stop failover {1}";

    public static int _61;
    public static final Level _61_LEVEL = Level.FINE;
    public static final String _61_MSG = "Retry context: handle context operation exception for lookup";

    public static int _63;
    public static final Level _63_LEVEL = Level.FINE;
    public static final String _63_MSG = "Naming service context: close";

    public static int _64;
    public static final Level _64_LEVEL = Level.FINE;
    public static final String _64_MSG = "Retry context: lookup: {0}, name {1}, get {2}";

    public static int _65;
    public static final Level _65_LEVEL = Level.FINE;
    public static final String _65_MSG = "Cluster context: check failed servers";

    public static int _66;
    public static final Level _66_LEVEL = Level.WARNING;
    public static final String _66_MSG = "Failed to check failed servers: link name {0}";

    public static int _67;
    public static final Level _67_LEVEL = Level.WARNING;
    public static final String _67_MSG = "Failed to get alive context internal: server name {0} (remove alive server list)";

    public static int _68;
    public static final Level _68_LEVEL = Level.FINE;
    public static final String _68_MSG = "Cluster context: get alive context internal: server name {0} (lock connect lock)";

    public static int _70;
    public static final Level _70_LEVEL = Level.WARNING;
    public static final String _70_MSG = "Failed to handle context not found exception naming service context";

    public static int _72;
    public static final Level _72_LEVEL = Level.FINE;
    public static final String _72_MSG = "Retry context: handle context operation exception: {0} (handle failed server)";

    public static int _73;
    public static final Level _73_LEVEL = Level.WARNING;
    public static final String _73_MSG = "Failed to handle context operation exception retry context";

    public static int _74;
    public static final Level _74_LEVEL = Level.WARNING;
    public static final String _74_MSG = "Retry context: handle context operation exception: {0} (get JNDI client the context)";

    public static int _75;
    public static final Level _75_LEVEL = Level.FINE;
    public static final String _75_MSG = "Retry context: handle context operation exception for lookup: error {0}";

    public static int _76;
    public static final Level _76_LEVEL = Level.WARNING;
    public static final String _76_MSG = "Failed to get list";

    public static int _77;
    public static final Level _77_LEVEL = Level.SEVERE;
    public static final String _77_MSG = "Failed to get current context (service unavailable)";

    public static int _79;
    public static final Level _79_LEVEL = Level.SEVERE;
    public static final String _79_MSG = "Failed to bind internal (name already bound): name {0}";

    public static int _80;
    public static final Level _80_LEVEL = Level.SEVERE;
    public static final String _80_MSG = "Name not found in unbind directory service: name {0}";

    public static int _81;
    public static final Level _81_LEVEL = Level.SEVERE;
    public static final String _81_MSG = "Failed to rename directory service (no permission)";

    public static int _82;
    public static final Level _82_LEVEL = Level.SEVERE;
    public static final String _82_MSG = "Name not found in list directory service: name {0}";

    public static int _83;
    /**
     * INFO rather than FINE, so unlike the trace messages before it this entry is logged at the
     * usual INFO threshold.
     */
    public static final Level _83_LEVEL = Level.INFO;
    public static final String _83_MSG = "Replicate DLR link: get name";

    public static int _84;
    public static final Level _84_LEVEL = Level.INFO;
    public static final String _84_MSG = "Replicate DLR link: run";

    public static int _85;
    public static final Level _85_LEVEL = Level.FINE;
    public static final String _85_MSG = "Cluster context: get alive context internal: names {0}";

    public static int _86;
    public static final Level _86_LEVEL = Level.FINE;
    public static final String _86_MSG = "Cluster context: get alive context internal: server name {0} (get contexts)";

    public static int _87;
    public static final Level _87_LEVEL = Level.FINE;
    public static final String _87_MSG = "Cluster context: get alive context internal: server name {0}, context {1}";

    public static int _88;
    public static final Level _88_LEVEL = Level.FINE;
    public static final String _88_MSG = "Cluster context: get alive context internal: server name {0} (remove alive server list)";

    public static int _89;
    public static final Level _89_LEVEL = Level.WARNING;
    public static final String _89_MSG = "Failed to get alive context internal: server name {0} (check failed servers)";

    public static int _90;
    public static final Level _90_LEVEL = Level.FINE;
    public static final String _90_MSG = "Cluster context: update link names: lists {0}, URL {1}";

    public static int _527;
    public static final Level _527_LEVEL = Level.SEVERE;
    public static final String _527_MSG = "Failed to lookup directory service (connection closed): JNDI client {0}";

    public static int _532;
    public static final Level _532_LEVEL = Level.SEVERE;
    public static final String _532_MSG = "Failed to add composite: parent name {0}";

    public static int _2001;
    /**
     * SEVERE is the highest standard level, so this entry is logged unless the logger is turned
     * OFF.
     */
    public static final Level _2001_LEVEL = Level.SEVERE;
    public static final String _2001_MSG = "Failed to process JMS connection factory definition internal environment annotation processor (invalid annotation)";

    public static int _2002;
    public static final Level _2002_LEVEL = Level.SEVERE;
    public static final String _2002_MSG = "Failed to process JMS destination definition internal environment annotation processor (invalid annotation)";

    public static int _3001;
    public static final Level _3001_LEVEL = Level.INFO;
    public static final String _3001_MSG = "JNDI client cluster manager: register cluster listener: cluster members {0}";

    public static int _3002;
    public static final Level _3002_LEVEL = Level.INFO;
    public static final String _3002_MSG = "Update live reference listener: send message: bindings {0}, JNDI client {1}";

    public static int _3003;
    public static final Level _3003_LEVEL = Level.INFO;
    public static final String _3003_MSG = "JNDI client connection listener: handle: message {0}";

    public static int _3004;
    public static final Level _3004_LEVEL = Level.SEVERE;
    /**
     * {0} is the action and {1} the EJB ID; keep this order when passing arguments.
     */
    public static final String _3004_MSG = "Failed to process message update live reference listener: action {0}, EJB ID {1}";

    public static int _3005;
    public static final Level _3005_LEVEL = Level.INFO;
    public static final String _3005_MSG = "JNDI client cluster manager: change server: get listener map";

    public static int _3006;
    public static final Level _3006_LEVEL = Level.INFO;
    public static final String _3006_MSG = "JNDI client cluster manager: change server: entry set EJB listener map";

    public static int _3007;
    public static final Level _3007_LEVEL = Level.INFO;
    public static final String _3007_MSG = "JNDI client cluster manager: change server: failed server {0}, server name {1}";

    public static int _3008;
    public static final Level _3008_LEVEL = Level.INFO;
    public static final String _3008_MSG = "Update live reference listener: process message: server name {0}";

    static {
        // Kept as the last member because static initializers run in textual order: if this block
        // sat above the fields, any _LEVEL field declared below it would still be null during this
        // call. It runs once, when the class is first initialized.
        ErrorMsgManager.init(JeusMessage_JNDI.class);
    }
}
