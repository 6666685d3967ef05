package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the TM module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_TM2 extends JeusMessage {

    /** module name */
    public static final String moduleName = "TM";

    /**
     * Id fields are not final because ErrorMsgManager.init assigns them at class initialization.
     * They are 0 until then.
     */
    public static int _4203;
    public static final Level _4203_LEVEL = Level.INFO;
    /**
     * The numbered placeholders are filled in argument order, so callers pass the XID first and
     * the timeout second.
     */
    public static final String _4203_MSG = "TMXA resource: begin: XID {0}, timeout {1}";

    public static int _4204;
    public static final Level _4204_LEVEL = Level.FINE;
    /**
     * Same prefix as _4205, but takes no argument. The two ids let a log show whether the XID was
     * available.
     */
    public static final String _4204_MSG = "External transaction manager: begin";

    public static int _4205;
    public static final Level _4205_LEVEL = Level.FINE;
    public static final String _4205_MSG = "External transaction manager: begin: XID {0}";

    public static int _4206;
    public static final Level _4206_LEVEL = Level.SEVERE;
    /**
     * SEVERE is the highest level used in this class. It marks failures to set up a transaction,
     * not trace output.
     */
    public static final String _4206_MSG = "Failed to create transaction for foreign transaction (tm)";

    public static int _4207;
    public static final Level _4207_LEVEL = Level.INFO;
    public static final String _4207_MSG = "TMXA resource: set transaction timeout: debug name {0}, timeout {1}";

    public static int _4317;
    public static final Level _4317_LEVEL = Level.SEVERE;
    public static final String _4317_MSG = "Failed to begin TMXA resource (tm): GTID {0}";

    public static int _4321;
    public static final Level _4321_LEVEL = Level.FINE;
    public static final String _4321_MSG = "TMXA resource: end: XID {0}, flag {1}";

    public static int _4323;
    public static final Level _4323_LEVEL = Level.FINE;
    public static final String _4323_MSG = "TMXA resource: get coordinator: XID {0}";

    public static int _4324;
    public static final Level _4324_LEVEL = Level.FINE;
    public static final String _4324_MSG = "TMXA resource: prepare: XID {0}";

    public static int _4325;
    public static final Level _4325_LEVEL = Level.FINE;
    public static final String _4325_MSG = "TMXA resource: rollback: XID {0}";

    public static int _4326;
    public static final Level _4326_LEVEL = Level.FINE;
    public static final String _4326_MSG = "TMXA resource: start: XID {0}, flag {1}";

    public static int _4329;
    public static final Level _4329_LEVEL = Level.SEVERE;
    /**
     * {0} takes the TM info object, so its string form appears in the log.
     */
    public static final String _4329_MSG = "Failed to clear transaction context (transaction registration): TM info {0}";

    public static int _4701;
    public static final Level _4701_LEVEL = Level.FINE;
    public static final String _4701_MSG = "Propagation context: initialize: bytes {0}";

    public static int _4702;
    public static final Level _4702_LEVEL = Level.FINE;
    public static final String _4702_MSG = "Propagation context: initialize: GTID {0}, timeout {1}";

    public static int _4801;
    public static final Level _4801_LEVEL = Level.FINE;
    public static final String _4801_MSG = "Recovery info: initialize";

    public static int _4802;
    public static final Level _4802_LEVEL = Level.FINE;
    /**
     * Despite the "set" wording, the only argument is an error.
     */
    public static final String _4802_MSG = "Recovery info: set starttime: error {0}";

    public static int _4803;
    public static final Level _4803_LEVEL = Level.FINE;
    public static final String _4803_MSG = "Recovery info: get starttime: starttime {0}";

    public static int _4804;
    public static final Level _4804_LEVEL = Level.FINE;
    public static final String _4804_MSG = "Recovery info: set incomplete transaction list: txlst size {0}";

    public static int _4805;
    public static final Level _4805_LEVEL = Level.FINE;
    public static final String _4805_MSG = "Recovery info: get incomplete transaction list";

    public static int _4806;
    public static final Level _4806_LEVEL = Level.FINE;
    public static final String _4806_MSG = "Recovery info: add data source info: {0}";

    public static int _4807;
    public static final Level _4807_LEVEL = Level.FINE;
    public static final String _4807_MSG = "Recovery info: get data source list";

    public static int _4808;
    public static final Level _4808_LEVEL = Level.FINE;
    public static final String _4808_MSG = "Recovery info: add log file: name {0}";

    public static int _4809;
    public static final Level _4809_LEVEL = Level.FINE;
    public static final String _4809_MSG = "Recovery info: get log files";

    public static int _4810;
    public static final Level _4810_LEVEL = Level.FINE;
    public static final String _4810_MSG = "Recovery info: set data source log file: name {0}";

    public static int _4811;
    public static final Level _4811_LEVEL = Level.FINE;
    public static final String _4811_MSG = "Recovery info: get data source log file: data source log file {0}";

    public static int _4905;
    public static final Level _4905_LEVEL = Level.WARNING;
    /**
     * The WARNING level lets a failed rollback or commit of one resource be logged without
     * stopping the others.
     */
    public static final String _4905_MSG = "Failed to rollback TMXA resource: XID {0}";

    public static int _4906;
    public static final Level _4906_LEVEL = Level.WARNING;
    public static final String _4906_MSG = "Failed to commit TMXA resource: XID {0}";

    static {
        // Keep this block after all field declarations. A field initializer placed after it would
        // overwrite a value init has assigned.
        ErrorMsgManager.init(JeusMessage_TM2.class);
    }
}
