package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the TM module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_TM0 extends JeusMessage {

    /** module name */
    public static final String moduleName = "TM";

    /**
     * Numbers in this class start at 1101. Each id field is unset here and takes its value from
     * the static block at the end.
     */
    public static int _1101;
    public static final Level _1101_LEVEL = Level.FINE;
    /**
     * The text is a constant, so reading _1101_MSG alone does not initialize this class or run the
     * init call.
     */
    public static final String _1101_MSG = "Client user transaction: initialize";

    public static int _1102;
    public static final Level _1102_LEVEL = Level.FINE;
    public static final String _1102_MSG = "Client user transaction: begin: create";

    public static int _1103;
    public static final Level _1103_LEVEL = Level.FINE;
    public static final String _1103_MSG = "Client user transaction: begin";

    public static int _1104;
    public static final Level _1104_LEVEL = Level.FINE;
    public static final String _1104_MSG = "Client user transaction: commit";

    public static int _1105;
    public static final Level _1105_LEVEL = Level.FINE;
    /**
     * Distinct from _1106: this one is the rollback step reached from commit.
     */
    public static final String _1105_MSG = "Client user transaction: commit: rollback";

    public static int _1106;
    public static final Level _1106_LEVEL = Level.FINE;
    public static final String _1106_MSG = "Client user transaction: rollback";

    public static int _1107;
    public static final Level _1107_LEVEL = Level.FINE;
    public static final String _1107_MSG = "Client user transaction: rollback: set rollback only";

    public static int _1108;
    public static final Level _1108_LEVEL = Level.FINE;
    public static final String _1108_MSG = "Client user transaction: set rollback only: get remote GTID";

    public static int _1109;
    public static final Level _1109_LEVEL = Level.FINE;
    public static final String _1109_MSG = "Client user transaction: set rollback only: get localized string";

    public static int _1110;
    public static final Level _1110_LEVEL = Level.FINE;
    public static final String _1110_MSG = "Client user transaction: set rollback only: get rollback only";

    public static int _1111;
    public static final Level _1111_LEVEL = Level.FINE;
    public static final String _1111_MSG = "Client user transaction: get rollback only: get remote GTID";

    public static int _1112;
    public static final Level _1112_LEVEL = Level.FINE;
    public static final String _1112_MSG = "Client user transaction: get rollback only: get localized string";

    public static int _1113;
    public static final Level _1113_LEVEL = Level.FINE;
    /**
     * {0} is the rollback-only value that was read.
     */
    public static final String _1113_MSG = "Client user transaction: get rollback only: rollback {0}";

    public static int _1114;
    public static final Level _1114_LEVEL = Level.FINE;
    public static final String _1114_MSG = "Client user transaction: get status: get remote GTID";

    public static int _1115;
    public static final Level _1115_LEVEL = Level.FINE;
    public static final String _1115_MSG = "Client user transaction: get status: get status rgtid";

    public static int _1116;
    public static final Level _1116_LEVEL = Level.FINE;
    /**
     * {0} is the transaction state.
     */
    public static final String _1116_MSG = "Client user transaction: get status: state {0}";

    public static int _1117;
    public static final Level _1117_LEVEL = Level.FINE;
    /**
     * Same text as _1118 apart from the note in parentheses. {0} is the timeout in seconds.
     */
    public static final String _1117_MSG = "Client user transaction: set transaction timeout: seconds {0} (get localized string)";

    public static int _1118;
    public static final Level _1118_LEVEL = Level.FINE;
    public static final String _1118_MSG = "Client user transaction: set transaction timeout: seconds {0}";

    public static int _1201;
    public static final Level _1201_LEVEL = Level.FINE;
    public static final String _1201_MSG = "Remote GTID: initialize";

    public static int _1202;
    public static final Level _1202_LEVEL = Level.FINE;
    public static final String _1202_MSG = "Remote GTID: initialize: timeout {0}";

    public static int _1206;
    public static final Level _1206_LEVEL = Level.FINE;
    public static final String _1206_MSG = "Remote GTID: is unspecified: {0}";

    public static int _1207;
    public static final Level _1207_LEVEL = Level.FINE;
    public static final String _1207_MSG = "Remote GTID: is unspecified: unspecified {0}";

    public static int _1208;
    public static final Level _1208_LEVEL = Level.FINE;
    public static final String _1208_MSG = "Remote GTID: specify GTID: context {0}";

    public static int _1209;
    public static final Level _1209_LEVEL = Level.FINE;
    public static final String _1209_MSG = "Remote GTID: is rollback only: {0}";

    public static int _1210;
    public static final Level _1210_LEVEL = Level.FINE;
    public static final String _1210_MSG = "Remote GTID: is rollback only: rollback only {0}";

    public static int _1211;
    public static final Level _1211_LEVEL = Level.FINE;
    public static final String _1211_MSG = "Remote GTID: set rollback only";

    public static int _1217;
    public static final Level _1217_LEVEL = Level.FINE;
    /**
     * Two arguments: an unlabelled value, then the state.
     */
    public static final String _1217_MSG = "Remote GTID: get status: {0}, state {1}";

    public static int _1218;
    public static final Level _1218_LEVEL = Level.FINE;
    public static final String _1218_MSG = "Remote GTID: get propagation context: {0}";

    public static int _1220;
    public static final Level _1220_LEVEL = Level.FINE;
    public static final String _1220_MSG = "Remote GTID: get propagation context: temp {0}";

    public static int _1221;
    public static final Level _1221_LEVEL = Level.FINE;
    /**
     * The three get-propagation-context messages differ only in the label before {0}.
     */
    public static final String _1221_MSG = "Remote GTID: get propagation context: propagation context {0}";

    static {
        // Stays last so that every _LEVEL field is assigned before init runs.
        ErrorMsgManager.init(JeusMessage_TM0.class);
    }
}
