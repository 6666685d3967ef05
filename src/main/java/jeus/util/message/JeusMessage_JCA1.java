package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JCA module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_JCA1 extends JeusMessage {

    /** module name */
    public static final String moduleName = "JCA";

    /**
     * Each message uses three fields under one prefix, here _1505, and renaming one of them breaks
     * the link between id, level and text. The id is not final and reads 0 until the static block
     * at the bottom of the class has run.
     */
    public static int _1505;
    public static final Level _1505_LEVEL = Level.WARNING;
    public static final String _1505_MSG = "JCA physical connection: cleanup failed: {0}";

    public static int _1506;
    public static final Level _1506_LEVEL = Level.WARNING;
    public static final String _1506_MSG = "Failed to destroy JCA physical connection: {0}";

    public static int _1507;
    public static final Level _1507_LEVEL = Level.WARNING;
    public static final String _1507_MSG = "Failed to get handle from physical connection: wrapped handle {0}";

    public static int _1508;
    public static final Level _1508_LEVEL = Level.WARNING;
    public static final String _1508_MSG = "Failed to get handle from physical connection: phy connection {0}";

    public static int _1509;
    public static final Level _1509_LEVEL = Level.WARNING;
    public static final String _1509_MSG = "Failed to prepare physical connection and handle: JCA phy connection {0}";

    public static int _1510;
    public static final Level _1510_LEVEL = Level.INFO;
    public static final String _1510_MSG = "Managed connection pool: prepare physical connection and handle: connection pool ID {0}";

    public static int _1511;
    public static final Level _1511_LEVEL = Level.INFO;
    public static final String _1511_MSG = "Managed connection pool: initialize min physical connections internally: connection pool ID {0} (create and add physical connections)";

    /**
     * Same text and level as _1511; only the id tells the two apart in a log.
     */
    public static int _1512;
    public static final Level _1512_LEVEL = Level.INFO;
    public static final String _1512_MSG = "Managed connection pool: initialize min physical connections internally: connection pool ID {0} (create and add physical connections)";

    /**
     * FINE, so this is written only when the logger is enabled at FINE or finer. At the INFO
     * threshold it is dropped.
     */
    public static int _1605;
    public static final Level _1605_LEVEL = Level.FINE;
    public static final String _1605_MSG = "Connection manager: check accessibility: mcf {0}";

    public static int _1607;
    public static final Level _1607_LEVEL = Level.INFO;
    /**
     * Three placeholders, in this order: module ID, app name, current app name. Callers must pass
     * the arguments in that order.
     */
    public static final String _1607_MSG = "Connection manager: check app context: module ID {0}, app name {1}, current app name {2}";

    public static int _1714;
    public static final Level _1714_LEVEL = Level.FINE;
    public static final String _1714_MSG = "Default connection pool resizer: retrieve mean idle number and clear: pool name {0}, mean of idle {1}";

    public static int _1803;
    public static final Level _1803_LEVEL = Level.INFO;
    public static final String _1803_MSG = "Managed resource adapter: stop: module ID {0}";

    public static int _1816;
    public static final Level _1816_LEVEL = Level.SEVERE;
    public static final String _1816_MSG = "Failed to deploy RAR (deployment): module ID {0}";

    public static int _1851;
    public static final Level _1851_LEVEL = Level.INFO;
    public static final String _1851_MSG = "Connector work manager: init work manager pool: work manager name {0}";

    public static int _1852;
    public static final Level _1852_LEVEL = Level.FINE;
    public static final String _1852_MSG = "Connector work manager: shutdown: work manager name {0}";

    public static int _1853;
    public static final Level _1853_LEVEL = Level.INFO;
    public static final String _1853_MSG = "Work wrapper: check if hint value validness";

    public static int _1854;
    public static final Level _1854_LEVEL = Level.WARNING;
    public static final String _1854_MSG = "Failed to setup transaction context: name {0}";

    /**
     * _1854 to _1857 report the same failure and differ only in what follows the name: nothing,
     * context info, an error code, or both.
     */
    public static int _1855;
    public static final Level _1855_LEVEL = Level.WARNING;
    public static final String _1855_MSG = "Failed to setup transaction context: name {0}, context info on error {1}";

    public static int _1856;
    public static final Level _1856_LEVEL = Level.WARNING;
    public static final String _1856_MSG = "Failed to setup transaction context: this name {0}, error code {1}";

    public static int _1857;
    public static final Level _1857_LEVEL = Level.WARNING;
    public static final String _1857_MSG = "Failed to setup transaction context: name {0}, context info on error {1}, error code {2}";

    public static int _1981;
    public static final Level _1981_LEVEL = Level.WARNING;
    public static final String _1981_MSG = "JCA connection factory internal: shrink connection factory failed: connection pool ID {0}";

    public static int _1983;
    public static final Level _1983_LEVEL = Level.WARNING;
    public static final String _1983_MSG = "JCA connection factory internal: pre stop failed: pool ID {0}";

    public static int _1985;
    public static final Level _1985_LEVEL = Level.SEVERE;
    public static final String _1985_MSG = "Failed to get connection factory (connection pool): pool ID {0}";

    public static int _1986;
    public static final Level _1986_LEVEL = Level.FINE;
    public static final String _1986_MSG = "Work wrapper: setup security context: name {0}, principal {1}";

    /**
     * _2003 to _2013 take no placeholders and are SEVERE, the highest level in this class.
     */
    public static int _2003;
    public static final Level _2003_LEVEL = Level.SEVERE;
    public static final String _2003_MSG = "Failed to do work connector work manager (work rejected)";

    public static int _2004;
    public static final Level _2004_LEVEL = Level.SEVERE;
    public static final String _2004_MSG = "Failed to do work connector work manager (work completed)";

    public static int _2005;
    public static final Level _2005_LEVEL = Level.SEVERE;
    public static final String _2005_MSG = "Failed to check transaction context collision (work rejected)";

    public static int _2006;
    public static final Level _2006_LEVEL = Level.SEVERE;
    public static final String _2006_MSG = "Failed to start work (work rejected)";

    public static int _2007;
    public static final Level _2007_LEVEL = Level.SEVERE;
    public static final String _2007_MSG = "Failed to schedule work (work rejected)";

    public static int _2008;
    public static final Level _2008_LEVEL = Level.SEVERE;
    public static final String _2008_MSG = "Failed to check status (work)";

    public static int _2009;
    public static final Level _2009_LEVEL = Level.INFO;
    public static final String _2009_MSG = "Work wrapper: prepare work context assignment when transaction context is set";

    public static int _2010;
    public static final Level _2010_LEVEL = Level.INFO;
    public static final String _2010_MSG = "Work wrapper: prepare work context assignment when security context is set";

    public static int _2011;
    public static final Level _2011_LEVEL = Level.INFO;
    public static final String _2011_MSG = "Work wrapper: prepare work context assignment when hints context is set";

    public static int _2012;
    public static final Level _2012_LEVEL = Level.INFO;
    public static final String _2012_MSG = "Work wrapper: prepare work context assignment";

    public static int _2013;
    public static final Level _2013_LEVEL = Level.SEVERE;
    public static final String _2013_MSG = "Failed to wait until started (work rejected)";

    public static int _2101;
    public static final Level _2101_LEVEL = Level.FINE;
    public static final String _2101_MSG = "Connector type observer: apply connector connection pool change: application name {0}, resource adapter module name {1}, connection pool ID {2}";

    /**
     * Four placeholders: the first three match _2101, the FINE message for the same change, and
     * {3} carries the error message.
     */
    public static int _2102;
    public static final Level _2102_LEVEL = Level.WARNING;
    public static final String _2102_MSG = "Failed to apply connector connection pool change connector type observer: application name {0}, resource adapter module name {1}, connection pool ID {2}, error message {3}";

    static {
        // Kept after every field because static initializers run in textual order. The Level
        // fields are not compile-time constants, so if this block moved above them, init would see
        // them still null.
        ErrorMsgManager.init(JeusMessage_JCA1.class);
    }
}
