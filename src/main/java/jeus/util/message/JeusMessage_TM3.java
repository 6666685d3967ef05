package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the TM module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_TM3 extends JeusMessage {

    /** module name */
    public static final String moduleName = "TM";

    /**
     * Ids 5101 to 5125 trace Terminator commit and rollback. Gaps in the numbers are ids this
     * class does not declare.
     */
    public static int _5101;
    public static final Level _5101_LEVEL = Level.FINE;
    public static final String _5101_MSG = "Terminator: commit: get coordinator";

    public static int _5102;
    public static final Level _5102_LEVEL = Level.WARNING;
    public static final String _5102_MSG = "Failed to commit terminator";

    public static int _5103;
    public static final Level _5103_LEVEL = Level.FINE;
    public static final String _5103_MSG = "Terminator: commit: coord {0}";

    public static int _5104;
    public static final Level _5104_LEVEL = Level.FINE;
    public static final String _5104_MSG = "Terminator: commit: illegal state exception";

    public static int _5105;
    public static final Level _5105_LEVEL = Level.FINE;
    /**
     * The text in parentheses names the coordinator step, so messages with the same GTID can be
     * told apart.
     */
    public static final String _5105_MSG = "Terminator: commit: GTID {0} (cancel active timer coord)";

    public static int _5106;
    public static final Level _5106_LEVEL = Level.WARNING;
    /**
     * Differs from _5102 only in taking an argument, so callers pick the id by whether they have
     * detail to add.
     */
    public static final String _5106_MSG = "Failed to commit terminator: {0}";

    public static int _5107;
    public static final Level _5107_LEVEL = Level.FINE;
    public static final String _5107_MSG = "Terminator: commit: GTID {0}, timed out {1}";

    public static int _5108;
    public static final Level _5108_LEVEL = Level.FINE;
    public static final String _5108_MSG = "Terminator: commit: GTID {0} (after completion coord)";

    public static int _5109;
    public static final Level _5109_LEVEL = Level.FINE;
    public static final String _5109_MSG = "Terminator: commit: GTID {0} (one phase commit coord)";

    public static int _5110;
    public static final Level _5110_LEVEL = Level.FINE;
    public static final String _5110_MSG = "Terminator: commit: GTID {0} (get GTID coord)";

    public static int _5111;
    public static final Level _5111_LEVEL = Level.FINE;
    public static final String _5111_MSG = "Terminator: commit: GTID {0} (prepare coord)";

    public static int _5112;
    public static final Level _5112_LEVEL = Level.FINE;
    public static final String _5112_MSG = "Terminator: commit: GTID {0}, state {1} (get GTID coord)";

    public static int _5113;
    public static final Level _5113_LEVEL = Level.FINE;
    public static final String _5113_MSG = "Terminator: commit: GTID {0} (commit coord)";

    public static int _5114;
    public static final Level _5114_LEVEL = Level.FINE;
    public static final String _5114_MSG = "Terminator: commit: GTID {0} (rollback coord)";

    public static int _5115;
    public static final Level _5115_LEVEL = Level.FINE;
    /**
     * The text is identical to _5108. Only the id tells the two call sites apart in a log.
     */
    public static final String _5115_MSG = "Terminator: commit: GTID {0} (after completion coord)";

    public static int _5116;
    public static final Level _5116_LEVEL = Level.FINE;
    public static final String _5116_MSG = "Terminator: commit: GTID {0}, state {1} (destroy coord)";

    public static int _5117;
    public static final Level _5117_LEVEL = Level.FINE;
    public static final String _5117_MSG = "Terminator: rollback: get coordinator";

    public static int _5118;
    public static final Level _5118_LEVEL = Level.WARNING;
    public static final String _5118_MSG = "Failed to rollback terminator";

    public static int _5119;
    public static final Level _5119_LEVEL = Level.FINE;
    public static final String _5119_MSG = "Terminator: rollback: coord {0}";

    public static int _5120;
    public static final Level _5120_LEVEL = Level.FINE;
    public static final String _5120_MSG = "Terminator: rollback: illegal state exception";

    public static int _5122;
    public static final Level _5122_LEVEL = Level.FINE;
    public static final String _5122_MSG = "Terminator: rollback: GTID {0}";

    public static int _5124;
    public static final Level _5124_LEVEL = Level.FINE;
    public static final String _5124_MSG = "Terminator: prepare for XA";

    public static int _5125;
    public static final Level _5125_LEVEL = Level.SEVERE;
    /**
     * SEVERE rather than WARNING: the system chose rollback while a commit was requested. {0} is
     * the coordinator status.
     */
    public static final String _5125_MSG = "Failed to commit terminator (system rollback): state coord status {0}";

    public static int _5301;
    public static final Level _5301_LEVEL = Level.FINE;
    public static final String _5301_MSG = "TM info: initialize: {0}";

    public static int _5302;
    public static final Level _5302_LEVEL = Level.FINE;
    /**
     * The text is identical to _5301. The separate id is the only way to tell which initializer
     * ran.
     */
    public static final String _5302_MSG = "TM info: initialize: {0}";

    public static int _5304;
    public static final Level _5304_LEVEL = Level.FINE;
    public static final String _5304_MSG = "TM info: get IP address: ipaddr {0}";

    public static int _5305;
    public static final Level _5305_LEVEL = Level.FINE;
    public static final String _5305_MSG = "TM info: get IP string: ipstr {0}";

    public static int _5307;
    public static final Level _5307_LEVEL = Level.FINE;
    public static final String _5307_MSG = "TM info: get port: {0}";

    public static int _5308;
    public static final Level _5308_LEVEL = Level.FINE;
    public static final String _5308_MSG = "TM info: get time: {0}";

    public static int _5406;
    public static final Level _5406_LEVEL = Level.INFO;
    /**
     * INFO, unlike the FINE commit trace, so a commit attempted after timeout or rollback-only
     * shows at default levels.
     */
    public static final String _5406_MSG = "Terminator: commit when timed out";

    public static int _5410;
    public static final Level _5410_LEVEL = Level.INFO;
    public static final String _5410_MSG = "Terminator: commit when rollback only";

    public static int _5417;
    public static final Level _5417_LEVEL = Level.FINE;
    public static final String _5417_MSG = "TM server: get environments: reliable registration {0}";

    public static int _5418;
    public static final Level _5418_LEVEL = Level.FINE;
    public static final String _5418_MSG = "TM server: get environments: forced register {0}";

    public static int _5432;
    public static final Level _5432_LEVEL = Level.FINE;
    /**
     * The TO values below are printed as passed. This class applies no unit or conversion.
     */
    public static final String _5432_MSG = "TM server: get environments: active TO {0}";

    public static int _5433;
    public static final Level _5433_LEVEL = Level.FINE;
    public static final String _5433_MSG = "TM server: get environments: prepare TO {0}";

    public static int _5434;
    public static final Level _5434_LEVEL = Level.FINE;
    public static final String _5434_MSG = "TM server: get environments: prepared TO {0}";

    public static int _5435;
    public static final Level _5435_LEVEL = Level.FINE;
    public static final String _5435_MSG = "TM server: get environments: commit TO {0}";

    public static int _5436;
    public static final Level _5436_LEVEL = Level.FINE;
    public static final String _5436_MSG = "TM server: get environments: recovery TO {0}";

    public static int _5437;
    public static final Level _5437_LEVEL = Level.FINE;
    public static final String _5437_MSG = "TM server: get environments: incomplete TO {0}";

    public static int _5439;
    public static final Level _5439_LEVEL = Level.FINE;
    public static final String _5439_MSG = "TM server: get environments: transaction log directory {0}";

    public static int _5491;
    public static final Level _5491_LEVEL = Level.INFO;
    public static final String _5491_MSG = "TM server: resync XA resources: XA connection {0}, XA resource {1}";

    public static int _5494;
    public static final Level _5494_LEVEL = Level.WARNING;
    public static final String _5494_MSG = "TM server: resync XA resources failed";

    public static int _5497;
    public static final Level _5497_LEVEL = Level.INFO;
    public static final String _5497_MSG = "XA resource factory: open: XA connection {0}, XA resource {1}";

    public static int _5541;
    public static final Level _5541_LEVEL = Level.FINE;
    public static final String _5541_MSG = "TM server: clear local transaction: current thread {0}";

    public static int _5542;
    public static final Level _5542_LEVEL = Level.FINE;
    /**
     * Two placeholders: height first, thread second.
     */
    public static final String _5542_MSG = "TM server: clear local transaction: current height {0}, current thread {1}";

    public static int _5565;
    public static final Level _5565_LEVEL = Level.INFO;
    public static final String _5565_MSG = "XA resource factory: close: class {0}";

    public static int _5701;
    public static final Level _5701_LEVEL = Level.FINE;
    public static final String _5701_MSG = "TM service: init: TM exception";

    public static int _5702;
    public static final Level _5702_LEVEL = Level.FINE;
    public static final String _5702_MSG = "TM service: init: init TM server in client";

    public static int _5703;
    public static final Level _5703_LEVEL = Level.FINE;
    public static final String _5703_MSG = "TM service: shutdown";

    public static int _5704;
    public static final Level _5704_LEVEL = Level.FINE;
    /**
     * The "5704" in the text is literal. It is not filled in from the id.
     */
    public static final String _5704_MSG = "TM service: shutdown: 5704 level {0}";

    public static int _5705;
    public static final Level _5705_LEVEL = Level.FINE;
    public static final String _5705_MSG = "TM service: register data source: export name {0}, XA resource factory {1}";

    public static int _5706;
    public static final Level _5706_LEVEL = Level.FINE;
    public static final String _5706_MSG = "TM service: register data source";

    public static int _5712;
    public static final Level _5712_LEVEL = Level.FINE;
    public static final String _5712_MSG = "TM service: delist local transaction: local transaction {0}";

    public static int _5713;
    public static final Level _5713_LEVEL = Level.FINE;
    public static final String _5713_MSG = "TM service: enlist local transaction: local transaction {0}";

    public static int _5716;
    public static final Level _5716_LEVEL = Level.FINE;
    public static final String _5716_MSG = "TM service: clear local transaction";

    static {
        // Must stay after the field declarations, so that no later initializer resets an id that
        // init has assigned.
        ErrorMsgManager.init(JeusMessage_TM3.class);
    }
}
