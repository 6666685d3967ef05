package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the TM module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_TM4 extends JeusMessage {

    /** module name */
    public static final String moduleName = "TM";

    /**
     * Ids 6001 to 6030 trace the transaction manager, and ids 6114 to 6117 trace the user
     * transaction.
     */
    public static int _6001;
    public static final Level _6001_LEVEL = Level.FINE;
    public static final String _6001_MSG = "Transaction manager: initialize";

    public static int _6002;
    public static final Level _6002_LEVEL = Level.FINE;
    public static final String _6002_MSG = "Transaction manager: begin: create";

    public static int _6003;
    public static final Level _6003_LEVEL = Level.FINE;
    public static final String _6003_MSG = "Transaction manager: begin: register resource";

    public static int _6004;
    public static final Level _6004_LEVEL = Level.FINE;
    public static final String _6004_MSG = "Transaction manager: commit";

    public static int _6005;
    public static final Level _6005_LEVEL = Level.FINE;
    public static final String _6005_MSG = "Transaction manager: commit: get status";

    public static int _6006;
    public static final Level _6006_LEVEL = Level.WARNING;
    public static final String _6006_MSG = "Failed to commit transaction manager";

    public static int _6007;
    public static final Level _6007_LEVEL = Level.WARNING;
    public static final String _6007_MSG = "Failed to commit transaction manager: get status";

    public static int _6012;
    public static final Level _6012_LEVEL = Level.FINE;
    public static final String _6012_MSG = "Transaction manager: get transaction: get coordinator";

    public static int _6013;
    public static final Level _6013_LEVEL = Level.FINE;
    /**
     * The text reports a failure but the level is FINE, so it shows only when FINE output is
     * enabled.
     */
    public static final String _6013_MSG = "Failed to get transaction: current thread {0}";

    public static int _6014;
    public static final Level _6014_LEVEL = Level.FINE;
    public static final String _6014_MSG = "Transaction manager: get transaction: current thread {0}";

    public static int _6015;
    public static final Level _6015_LEVEL = Level.FINE;
    public static final String _6015_MSG = "Transaction manager: get transaction: get transaction coord";

    public static int _6016;
    public static final Level _6016_LEVEL = Level.FINE;
    public static final String _6016_MSG = "Transaction manager: resume: transaction {0}";

    public static int _6017;
    public static final Level _6017_LEVEL = Level.FINE;
    public static final String _6017_MSG = "Transaction manager: resume: current thread {0} (illegal state exception)";

    public static int _6018;
    public static final Level _6018_LEVEL = Level.FINE;
    public static final String _6018_MSG = "Transaction manager: resume: current thread {0} (invalid transaction exception)";

    public static int _6019;
    public static final Level _6019_LEVEL = Level.FINE;
    public static final String _6019_MSG = "Transaction manager: resume";

    public static int _6020;
    public static final Level _6020_LEVEL = Level.FINE;
    public static final String _6020_MSG = "Transaction manager: rollback";

    public static int _6021;
    public static final Level _6021_LEVEL = Level.FINE;
    public static final String _6021_MSG = "Transaction manager: rollback: set rollback only";

    public static int _6022;
    public static final Level _6022_LEVEL = Level.FINE;
    public static final String _6022_MSG = "Transaction manager: set rollback only";

    public static int _6023;
    public static final Level _6023_LEVEL = Level.WARNING;
    public static final String _6023_MSG = "Failed to set rollback only: current thread {0}";

    public static int _6024;
    public static final Level _6024_LEVEL = Level.FINE;
    public static final String _6024_MSG = "Transaction manager: set rollback only: current thread {0}";

    public static int _6025;
    public static final Level _6025_LEVEL = Level.FINE;
    /**
     * {0} is the expiry as passed by the caller. The SEVERE variant _6026 takes the same argument.
     */
    public static final String _6025_MSG = "Transaction manager: set transaction timeout: expiry {0}";

    public static int _6026;
    public static final Level _6026_LEVEL = Level.SEVERE;
    public static final String _6026_MSG = "Failed to set transaction timeout (system): expiry {0}";

    public static int _6028;
    public static final Level _6028_LEVEL = Level.FINE;
    public static final String _6028_MSG = "Transaction manager: suspend: dissociate thread";

    public static int _6029;
    public static final Level _6029_LEVEL = Level.FINE;
    public static final String _6029_MSG = "Transaction manager: suspend: current thread {0}";

    public static int _6030;
    public static final Level _6030_LEVEL = Level.FINE;
    public static final String _6030_MSG = "Transaction manager: suspend: get transaction coord";

    public static int _6114;
    public static final Level _6114_LEVEL = Level.FINE;
    public static final String _6114_MSG = "User transaction: get rollback only: get coordinator";

    public static int _6115;
    public static final Level _6115_LEVEL = Level.WARNING;
    public static final String _6115_MSG = "Failed to get rollback only: current thread {0}";

    public static int _6116;
    public static final Level _6116_LEVEL = Level.FINE;
    public static final String _6116_MSG = "User transaction: get rollback only: current thread {0}";

    public static int _6117;
    public static final Level _6117_LEVEL = Level.FINE;
    /**
     * Although grouped under "get rollback only", the text names set transaction timeout. Callers
     * choose the id, not the text.
     */
    public static final String _6117_MSG = "User transaction: get rollback only: set transaction timeout";

    public static int _6522;
    public static final Level _6522_LEVEL = Level.FINE;
    public static final String _6522_MSG = "Client user transaction: is allowed user transaction: method {0}";

    public static int _7511;
    public static final Level _7511_LEVEL = Level.SEVERE;
    /**
     * Outside the 6xxx range used above. It has no placeholder, so the text does not name the
     * missing value.
     */
    public static final String _7511_MSG = "Missing value in set transaction context";

    static {
        // Keep this block last, so ids assigned by init are not overwritten by later initializers.
        ErrorMsgManager.init(JeusMessage_TM4.class);
    }
}
