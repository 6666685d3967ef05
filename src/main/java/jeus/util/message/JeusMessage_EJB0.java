package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the EJB module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_EJB0 extends JeusMessage {

    /** module name */
    public static final String moduleName = "EJB";

    /**
     * Names in this class run from _1006 to _1504. They sit below the _1557 to _1907 range of
     * JeusMessage_EJB1 and apart from JeusMessage_EJB's _8xxx names. The id is 0 until init in the
     * static block at the end assigns it.
     */
    public static int _1006;
    public static final Level _1006_LEVEL = Level.SEVERE;
    public static final String _1006_MSG = "Failed to get caller identity";

    public static int _1008;
    public static final Level _1008_LEVEL = Level.SEVERE;
    public static final String _1008_MSG = "Error: ";

    public static int _1011;
    public static final Level _1011_LEVEL = Level.WARNING;
    public static final String _1011_MSG = "Failed to get caller principal";

    public static int _1013;
    /**
     * FINE is below the INFO threshold that java.util.logging uses by default. Messages at this
     * level are dropped unless a logger or handler is set lower.
     */
    public static final Level _1013_LEVEL = Level.FINE;
    public static final String _1013_MSG = "EJB context: get EJB home";

    public static int _1016;
    public static final Level _1016_LEVEL = Level.FINE;
    public static final String _1016_MSG = "EJB context: get EJB local home";

    public static int _1018;
    public static final Level _1018_LEVEL = Level.SEVERE;
    public static final String _1018_MSG = "Failed to get environment";

    public static int _1028;
    public static final Level _1028_LEVEL = Level.WARNING;
    /**
     * Same role placeholder as _1029 but at WARNING instead of SEVERE. The two texts differ only
     * by the "(EJB exception)" note.
     */
    public static final String _1028_MSG = "EJB context: is caller in role failed: role {0} (EJB exception)";

    public static int _1029;
    public static final Level _1029_LEVEL = Level.SEVERE;
    public static final String _1029_MSG = "EJB context: is caller in role failed: role {0}";

    public static int _1031;
    public static final Level _1031_LEVEL = Level.WARNING;
    public static final String _1031_MSG = "Failed to set rollback only";

    public static int _1032;
    public static final Level _1032_LEVEL = Level.FINE;
    public static final String _1032_MSG = "EJB context: set rollback only";

    public static int _1033;
    public static final Level _1033_LEVEL = Level.WARNING;
    public static final String _1033_MSG = "EJB context: is caller in role failed";

    public static int _1052;
    public static final Level _1052_LEVEL = Level.INFO;
    public static final String _1052_MSG = "EJB context: get check operations allowed error message: state {0}";

    public static int _1053;
    public static final Level _1053_LEVEL = Level.INFO;
    public static final String _1053_MSG = "EJB context: to string: EJB name {0}, state {1}";

    public static int _1104;
    public static final Level _1104_LEVEL = Level.FINE;
    public static final String _1104_MSG = "Entity context: get EJB object: illegal state exception";

    public static int _1105;
    public static final Level _1105_LEVEL = Level.FINE;
    /**
     * Same text and level as _1104 but a separate id. Keeping both lets each be told apart by id.
     */
    public static final String _1105_MSG = "Entity context: get EJB object: illegal state exception";

    public static int _1108;
    public static final Level _1108_LEVEL = Level.FINE;
    public static final String _1108_MSG = "Entity context: get EJB local object: illegal state exception";

    public static int _1109;
    public static final Level _1109_LEVEL = Level.FINE;
    /**
     * Same text and level as _1108 under a separate id.
     */
    public static final String _1109_MSG = "Entity context: get EJB local object: illegal state exception";

    public static int _1111;
    public static final Level _1111_LEVEL = Level.FINE;
    public static final String _1111_MSG = "Entity context: get primary key: illegal state exception";

    public static int _1112;
    public static final Level _1112_LEVEL = Level.WARNING;
    public static final String _1112_MSG = "Failed to get primary key: runtime exception";

    public static int _1114;
    public static final Level _1114_LEVEL = Level.FINE;
    /**
     * Same text and level as _1111 under a separate id.
     */
    public static final String _1114_MSG = "Entity context: get primary key: illegal state exception";

    public static int _1123;
    public static final Level _1123_LEVEL = Level.FINE;
    public static final String _1123_MSG = "Entity context: get last access time: {0}, {1}";

    public static int _1124;
    public static final Level _1124_LEVEL = Level.FINE;
    public static final String _1124_MSG = "Entity context: set last access time: {0}, value of new long {1}";

    public static int _1125;
    public static final Level _1125_LEVEL = Level.FINE;
    public static final String _1125_MSG = "Entity context: is invoking: {0}";

    public static int _1126;
    public static final Level _1126_LEVEL = Level.FINE;
    public static final String _1126_MSG = "Entity context: set is invoking: reset is invoking";

    public static int _1127;
    public static final Level _1127_LEVEL = Level.FINE;
    /**
     * Same text and level as _1126 under a separate id.
     */
    public static final String _1127_MSG = "Entity context: set is invoking: reset is invoking";

    public static int _1128;
    public static final Level _1128_LEVEL = Level.FINE;
    public static final String _1128_MSG = "Entity context: reset is invoking: {0}";

    public static int _1130;
    public static final Level _1130_LEVEL = Level.FINE;
    public static final String _1130_MSG = "Entity context: get user transaction";

    public static int _1131;
    public static final Level _1131_LEVEL = Level.FINE;
    public static final String _1131_MSG = "Entity context: set committing: value {0}";

    public static int _1132;
    public static final Level _1132_LEVEL = Level.FINE;
    public static final String _1132_MSG = "Entity context: is committing: committing {0}";

    public static int _1133;
    public static final Level _1133_LEVEL = Level.FINE;
    /**
     * {0} and {1} are both labelled "key" and are filled by position. Swapping the arguments
     * changes the output without any error.
     */
    public static final String _1133_MSG = "Entity context: set primary key: key {0}, key {1}";

    public static int _1134;
    public static final Level _1134_LEVEL = Level.FINE;
    public static final String _1134_MSG = "Entity context: get identity: key {0}";

    public static int _1135;
    public static final Level _1135_LEVEL = Level.FINE;
    /**
     * Three positional arguments: {0} identity, {1} same, {2} key.
     */
    public static final String _1135_MSG = "Entity context: is same: identity {0}, same {1}, key {2}";

    public static int _1202;
    public static final Level _1202_LEVEL = Level.FINE;
    public static final String _1202_MSG = "Message driven context: set session: session {0}, {1}";

    public static int _1218;
    public static final Level _1218_LEVEL = Level.FINE;
    public static final String _1218_MSG = "Message driven context: set server session: server session {0}, {1}";

    public static int _1255;
    public static final Level _1255_LEVEL = Level.SEVERE;
    public static final String _1255_MSG = "Invalid state in get EJB object: {0}";

    public static int _1271;
    public static final Level _1271_LEVEL = Level.FINE;
    public static final String _1271_MSG = "Session context: is caller in role: set EJB security context";

    public static int _1272;
    public static final Level _1272_LEVEL = Level.FINE;
    /**
     * Same text and level as _1271 under a separate id.
     */
    public static final String _1272_MSG = "Session context: is caller in role: set EJB security context";

    public static int _1273;
    public static final Level _1273_LEVEL = Level.WARNING;
    public static final String _1273_MSG = "Session context: is caller in role failed: role {0} (runtime exception)";

    public static int _1276;
    public static final Level _1276_LEVEL = Level.WARNING;
    /**
     * Same text and level as _1273 under a separate id.
     */
    public static final String _1276_MSG = "Session context: is caller in role failed: role {0} (runtime exception)";

    public static int _1287;
    public static final Level _1287_LEVEL = Level.INFO;
    public static final String _1287_MSG = "Session context: to string: super {0}, session ID {1}";

    public static int _1401;
    public static final Level _1401_LEVEL = Level.FINE;
    public static final String _1401_MSG = "EJB entity m object: set context: context {0}, this {1}";

    public static int _1402;
    public static final Level _1402_LEVEL = Level.FINE;
    public static final String _1402_MSG = "EJB entity m object: passivate context";

    public static int _1404;
    public static final Level _1404_LEVEL = Level.FINE;
    public static final String _1404_MSG = "EJB entity m object: is diamond case: diamond {0}";

    public static int _1405;
    public static final Level _1405_LEVEL = Level.FINE;
    public static final String _1405_MSG = "EJB entity m object: set context with transaction: temporary {0}, transaction {1}";

    public static int _1406;
    public static final Level _1406_LEVEL = Level.FINE;
    public static final String _1406_MSG = "EJB entity m object: check context: context {0}, transaction {1}";

    public static int _1407;
    public static final Level _1407_LEVEL = Level.FINE;
    public static final String _1407_MSG = "EJB entity m object: disconnect context: transaction {0}";

    public static int _1409;
    public static final Level _1409_LEVEL = Level.FINE;
    public static final String _1409_MSG = "EJB entity m object: in transaction: in transaction {0}";

    public static int _1410;
    public static final Level _1410_LEVEL = Level.FINE;
    public static final String _1410_MSG = "EJB entity m object: set transaction";

    public static int _1411;
    public static final Level _1411_LEVEL = Level.SEVERE;
    public static final String _1411_MSG = "Failed to get transaction";

    public static int _1412;
    public static final Level _1412_LEVEL = Level.SEVERE;
    public static final String _1412_MSG = "Failed to get context";

    public static int _1452;
    public static final Level _1452_LEVEL = Level.FINE;
    public static final String _1452_MSG = "EJB entity object: is diamond case: diamond {0}";

    public static int _1454;
    public static final Level _1454_LEVEL = Level.FINE;
    public static final String _1454_MSG = "EJB entity object: is created in transaction: created in transaction {0}";

    public static int _1455;
    public static final Level _1455_LEVEL = Level.FINE;
    public static final String _1455_MSG = "EJB entity object: set created in transaction: transaction {0}";

    public static int _1456;
    public static final Level _1456_LEVEL = Level.FINE;
    public static final String _1456_MSG = "EJB entity object: set key: primary key {0}, stub {1}";

    public static int _1458;
    public static final Level _1458_LEVEL = Level.FINE;
    public static final String _1458_MSG = "EJB entity object: is identified: identified {0}";

    public static int _1459;
    public static final Level _1459_LEVEL = Level.FINE;
    public static final String _1459_MSG = "EJB entity object: initialize";

    public static int _1460;
    public static final Level _1460_LEVEL = Level.FINE;
    public static final String _1460_MSG = "EJB entity object: set primary key: key {0}";

    public static int _1463;
    public static final Level _1463_LEVEL = Level.FINE;
    public static final String _1463_MSG = "EJB entity object: get primary key";

    public static int _1464;
    public static final Level _1464_LEVEL = Level.FINE;
    public static final String _1464_MSG = "EJB entity object: get primary key: remote exception";

    public static int _1466;
    public static final Level _1466_LEVEL = Level.WARNING;
    public static final String _1466_MSG = "Failed to get primary key: remote exception";

    public static int _1471;
    public static final Level _1471_LEVEL = Level.WARNING;
    public static final String _1471_MSG = "Failed to get primary key: EJB exception";

    public static int _1478;
    public static final Level _1478_LEVEL = Level.WARNING;
    public static final String _1478_MSG = "EJB entity object: is identical failed: EJB object {0} (remote exception)";

    public static int _1479;
    public static final Level _1479_LEVEL = Level.WARNING;
    public static final String _1479_MSG = "EJB entity object: is identical failed: remote exception";

    public static int _1486;
    public static final Level _1486_LEVEL = Level.WARNING;
    public static final String _1486_MSG = "EJB entity object: is identical failed: EJB object {0} (EJB exception)";

    public static int _1487;
    public static final Level _1487_LEVEL = Level.WARNING;
    public static final String _1487_MSG = "EJB entity object: is identical failed: EJB exception";

    public static int _1491;
    public static final Level _1491_LEVEL = Level.FINE;
    /**
     * Four arguments: {0} bean name, {1} primary key, {2} current thread, {3} transaction.
     */
    public static final String _1491_MSG = "EJB entity object: wait lock: bean name {0}, primary key {1}, current thread {2}, transaction {3}";

    public static int _1492;
    public static final Level _1492_LEVEL = Level.FINE;
    public static final String _1492_MSG = "EJB entity object: wait lock: current thread {0}, {1}";

    public static int _1493;
    public static final Level _1493_LEVEL = Level.FINE;
    public static final String _1493_MSG = "EJB entity object: notify lock: bean name {0}, primary key {1}, current thread {2}";

    public static int _1496;
    public static final Level _1496_LEVEL = Level.INFO;
    /**
     * Five arguments, {0} to {4}, ending with the time. Unlike the FINE wait-lock messages around
     * it, this one is at INFO, so it shows at the default threshold.
     */
    public static final String _1496_MSG = "EJB entity object: wait lock: bean name {0}, primary key {1}, owner {2}, transaction {3}, time {4}";

    public static int _1497;
    public static final Level _1497_LEVEL = Level.SEVERE;
    public static final String _1497_MSG = "Failed to acquire lock: {0}";

    public static int _1500;
    public static final Level _1500_LEVEL = Level.SEVERE;
    public static final String _1500_MSG = "Failed to set primary key";

    public static int _1504;
    public static final Level _1504_LEVEL = Level.SEVERE;
    public static final String _1504_MSG = "Failed to acquire lock";

    static {
        // Kept after every field. Static initializers run in textual order, so every Level field
        // above is assigned before init runs. A field moved below this block would still be null
        // at that point.
        ErrorMsgManager.init(JeusMessage_EJB0.class);
    }
}
