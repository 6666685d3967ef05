package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JCA module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_JCA0 extends JeusMessage {

    /** module name */
    public static final String moduleName = "JCA";

    /**
     * Ids are plain static ints with no initializer. Code that reads one before the static block
     * at the bottom has run sees 0.
     */
    public static int _1001;
    /**
     * The _LEVEL fields are ordinary static finals, not compile-time constants. They are assigned
     * in declaration order while the class initializes.
     */
    public static final Level _1001_LEVEL = Level.SEVERE;
    /**
     * The _MSG fields are compile-time String constants, so a class that uses one gets the text
     * copied in when it is compiled. After editing a message, recompile those classes or they keep
     * showing the old text.
     */
    public static final String _1001_MSG = "Failed to create connection factory (connection pool): connection pool ID {0}";

    public static int _1002;
    public static final Level _1002_LEVEL = Level.WARNING;
    public static final String _1002_MSG = "Failed to undeploy JCA connection factory internal: pool ID {0}";

    public static int _1003;
    public static final Level _1003_LEVEL = Level.SEVERE;
    public static final String _1003_MSG = "Failed to set all connection pool metadata from connector descriptor (invalid descriptor) when empty";

    public static int _1005;
    public static final Level _1005_LEVEL = Level.SEVERE;
    public static final String _1005_MSG = "Failed to set all connection pool metadata from connector descriptor (invalid descriptor): connection factory {0}";

    public static int _1006;
    public static final Level _1006_LEVEL = Level.SEVERE;
    public static final String _1006_MSG = "Failed to set all connection pool metadata from connector descriptor (invalid descriptor) when not set connectionfactory interface";

    public static int _1007;
    public static final Level _1007_LEVEL = Level.SEVERE;
    public static final String _1007_MSG = "Failed to find and set all connection pool metadata (invalid descriptor)";

    public static int _1008;
    public static final Level _1008_LEVEL = Level.SEVERE;
    public static final String _1008_MSG = "Failed to find and set all connection pool metadata (invalid descriptor): connection factory {0}";

    public static int _1011;
    public static final Level _1011_LEVEL = Level.WARNING;
    public static final String _1011_MSG = "Failed to get handle from physical connection: connection pool ID {0}";

    public static int _1012;
    public static final Level _1012_LEVEL = Level.INFO;
    public static final String _1012_MSG = "Managed connection pool: throw wait timeout exception: connection pool ID {0}";

    public static int _1021;
    public static final Level _1021_LEVEL = Level.SEVERE;
    public static final String _1021_MSG = "Failed to prepare physical connection and handle (resource allocation)";

    public static int _1034;
    public static final Level _1034_LEVEL = Level.WARNING;
    public static final String _1034_MSG = "Managed connection pool: match physical connection failed: idle phy connection {0}";

    public static int _1201;
    /**
     * FINE is below INFO, which is the threshold java.util.logging uses by default. This and the
     * other FINE messages appear only once the logger is set to FINE or lower.
     */
    public static final Level _1201_LEVEL = Level.FINE;
    /**
     * Placeholders are filled by position from 0: {0} is the pool ID, {1} the module name and {2}
     * the name. Arguments must be given in that order.
     */
    public static final String _1201_MSG = "Connector factory: get object instance: pool ID {0}, module name {1}, name {2}";

    public static int _1202;
    public static final Level _1202_LEVEL = Level.INFO;
    public static final String _1202_MSG = "Connector factory: get object instance: module name {0}";

    public static int _1203;
    public static final Level _1203_LEVEL = Level.INFO;
    public static final String _1203_MSG = "Connector factory: get object instance: pool ID {0}";

    public static int _1253;
    public static final Level _1253_LEVEL = Level.WARNING;
    public static final String _1253_MSG = "Failed to start connector local transaction resource: phy connection {0}";

    public static int _1254;
    public static final Level _1254_LEVEL = Level.INFO;
    public static final String _1254_MSG = "Connector local transaction resource: start: phy connection {0}";

    public static int _1257;
    public static final Level _1257_LEVEL = Level.WARNING;
    public static final String _1257_MSG = "Failed to commit connector local transaction resource: phy connection {0}";

    public static int _1258;
    public static final Level _1258_LEVEL = Level.INFO;
    public static final String _1258_MSG = "Connector local transaction resource: commit: phy connection {0}";

    public static int _1260;
    public static final Level _1260_LEVEL = Level.WARNING;
    public static final String _1260_MSG = "Failed to rollback connector local transaction resource: phy connection {0}";

    public static int _1261;
    public static final Level _1261_LEVEL = Level.INFO;
    public static final String _1261_MSG = "Connector local transaction resource: rollback: phy connection {0}";

    public static int _1355;
    public static final Level _1355_LEVEL = Level.FINE;
    /**
     * Every XA resource message takes the connection ID as {0} and the XID as {1}.
     */
    public static final String _1355_MSG = "Connector XA resource: commit: connection ID {0}, XID {1}";

    public static int _1359;
    public static final Level _1359_LEVEL = Level.FINE;
    public static final String _1359_MSG = "Connector XA resource: prepare: connection ID {0}, XID {1}";

    public static int _1361;
    public static final Level _1361_LEVEL = Level.FINE;
    public static final String _1361_MSG = "Connector XA resource: rollback: connection ID {0}, XID {1}";

    public static int _1362;
    public static final Level _1362_LEVEL = Level.WARNING;
    public static final String _1362_MSG = "Connector XA resource: enforce end failed: connection ID {0}, XID {1}";

    public static int _1363;
    public static final Level _1363_LEVEL = Level.WARNING;
    public static final String _1363_MSG = "Failed to prepare connector XA resource: connection ID {0}, XID {1}";

    public static int _1364;
    public static final Level _1364_LEVEL = Level.WARNING;
    public static final String _1364_MSG = "Failed to rollback connector XA resource: connection ID {0}, XID {1}";

    public static int _1365;
    public static final Level _1365_LEVEL = Level.WARNING;
    public static final String _1365_MSG = "Failed to commit connector XA resource: connection ID {0}, XID {1}";

    public static int _1401;
    public static final Level _1401_LEVEL = Level.INFO;
    public static final String _1401_MSG = "Connector connection event listener: connection closed: phy connection {0} (decrement reference count unsafely phy connection)";

    public static int _1402;
    public static final Level _1402_LEVEL = Level.WARNING;
    public static final String _1402_MSG = "Connector connection event listener: connection closed failed: phy connection {0}";

    public static int _1403;
    public static final Level _1403_LEVEL = Level.WARNING;
    public static final String _1403_MSG = "JCA physical connection: cleanup failed: {0}";

    public static int _1404;
    public static final Level _1404_LEVEL = Level.INFO;
    /**
     * The text and level are the same as _1401, so only the id shows which of the two was logged.
     */
    public static final String _1404_MSG = "Connector connection event listener: connection closed: phy connection {0} (decrement reference count unsafely phy connection)";

    public static int _1405;
    public static final Level _1405_LEVEL = Level.FINE;
    public static final String _1405_MSG = "Connector connection event listener: local transaction started: {0}, phy connection {1}";

    public static int _1406;
    public static final Level _1406_LEVEL = Level.WARNING;
    public static final String _1406_MSG = "Connector connection event listener: connection error occurred failed: phy connection {0}";

    public static int _1407;
    public static final Level _1407_LEVEL = Level.INFO;
    public static final String _1407_MSG = "Connector connection event listener: connection closed: event ID {0}";

    public static int _1408;
    public static final Level _1408_LEVEL = Level.FINE;
    public static final String _1408_MSG = "Connector connection event listener: local transaction started: phy connection {0}, application name {1}";

    public static int _1409;
    public static final Level _1409_LEVEL = Level.FINE;
    public static final String _1409_MSG = "Connector connection event listener: local transaction committed: phy connection {0}, application name {1}";

    public static int _1410;
    public static final Level _1410_LEVEL = Level.FINE;
    public static final String _1410_MSG = "Connector connection event listener: local transaction rolledback: phy connection {0}, application name {1}";

    public static int _1411;
    public static final Level _1411_LEVEL = Level.INFO;
    public static final String _1411_MSG = "Physical connection: rollback: {0}, application name {1}, module name {2}, component name {3}";

    public static int _1412;
    public static final Level _1412_LEVEL = Level.INFO;
    /**
     * This message has no placeholders, while _1411 takes four: {0} and then the application,
     * module and component names.
     */
    public static final String _1412_MSG = "Physical connection: rollback";

    public static int _1423;
    public static final Level _1423_LEVEL = Level.INFO;
    public static final String _1423_MSG = "Connector resource: close: actual handle {0}, handle {1}";

    public static int _1484;
    public static final Level _1484_LEVEL = Level.INFO;
    public static final String _1484_MSG = "JCA descriptor processor: read desciptors preliminarily: app name {0}";

    public static int _1487;
    public static final Level _1487_LEVEL = Level.FINE;
    public static final String _1487_MSG = "Managed connection pool: lazy enlist: phy connection {0}, associated transaction ID {1}";

    public static int _1488;
    public static final Level _1488_LEVEL = Level.INFO;
    public static final String _1488_MSG = "Managed connection pool: lazy enlist: connection pool ID {0}";

    public static int _1498;
    public static final Level _1498_LEVEL = Level.WARNING;
    public static final String _1498_MSG = "JCA physical connection: enlist local transaction: {0}";

    public static int _1500;
    public static final Level _1500_LEVEL = Level.SEVERE;
    public static final String _1500_MSG = "Failed to setup resource adapter (deployment): module ID {0}";

    public static int _1502;
    public static final Level _1502_LEVEL = Level.SEVERE;
    public static final String _1502_MSG = "Managed connection pool: lazy enlist failed (application server internal): connection pool ID {0}";

    public static int _1503;
    public static final Level _1503_LEVEL = Level.SEVERE;
    public static final String _1503_MSG = "Managed connection pool: match physical connection failed: connection pool ID {0}";

    public static int _1508;
    public static final Level _1508_LEVEL = Level.SEVERE;
    public static final String _1508_MSG = "Failed to get physical connection";

    public static int _1509;
    public static final Level _1509_LEVEL = Level.SEVERE;
    public static final String _1509_MSG = "Resource adapter module deployer: pre deploy failed (deployment): unique module name {0}";

    public static int _1510;
    public static final Level _1510_LEVEL = Level.INFO;
    public static final String _1510_MSG = "JCA descriptor processor: process";

    public static int _1511;
    public static final Level _1511_LEVEL = Level.SEVERE;
    public static final String _1511_MSG = "Failed to process JCA annotation processor (invalid annotation): class name {0}";

    public static int _1512;
    public static final Level _1512_LEVEL = Level.SEVERE;
    public static final String _1512_MSG = "Failed to merge resource adapter info (invalid descriptor)";

    public static int _1513;
    public static final Level _1513_LEVEL = Level.SEVERE;
    public static final String _1513_MSG = "Failed to process config property JCA annotation processor (invalid annotation): field name {0}, target class name {1}";

    public static int _1514;
    public static final Level _1514_LEVEL = Level.SEVERE;
    public static final String _1514_MSG = "Failed to process config property JCA annotation processor (invalid annotation): m name {0}, target class name {1}";

    public static int _1516;
    public static final Level _1516_LEVEL = Level.SEVERE;
    public static final String _1516_MSG = "Failed to open inbound connector XA resource factory (XA resource factory creation): module name {0}";

    public static int _1517;
    public static final Level _1517_LEVEL = Level.INFO;
    public static final String _1517_MSG = "Inbound connector XA resource factory: open: activation spec ID {0}, module name {1}";

    public static int _1518;
    public static final Level _1518_LEVEL = Level.SEVERE;
    public static final String _1518_MSG = "Failed to get activation spec class: module ID {0}";

    public static int _1519;
    public static final Level _1519_LEVEL = Level.SEVERE;
    /**
     * This is _1518 with the listener type added as {1}. _1518 takes only the module ID.
     */
    public static final String _1519_MSG = "Failed to get activation spec class: module ID {0}, listener type {1}";

    public static int _1520;
    public static final Level _1520_LEVEL = Level.SEVERE;
    public static final String _1520_MSG = "Failed to get connector archives (deployment): unique module name {0}";

    public static int _1521;
    public static final Level _1521_LEVEL = Level.SEVERE;
    public static final String _1521_MSG = "Failed to create managed connection factory (invalid property): property name {0}, class name {1}";

    public static int _1522;
    public static final Level _1522_LEVEL = Level.WARNING;
    public static final String _1522_MSG = "Failed to put pooled connection back forcibly: connection ID {0}";

    public static int _1523;
    public static final Level _1523_LEVEL = Level.FINE;
    public static final String _1523_MSG = "JCA resource internal: create JCA connection factories: module ID {0}, pool ID {1}, transaction support {2}";

    public static int _1524;
    public static final Level _1524_LEVEL = Level.INFO;
    public static final String _1524_MSG = "Physical connection pool: put connections back forcibly: failed list {0}";

    public static int _1525;
    public static final Level _1525_LEVEL = Level.SEVERE;
    public static final String _1525_MSG = "Failed to get primitive type class (invalid property): class name {0}";

    public static int _1526;
    public static final Level _1526_LEVEL = Level.SEVERE;
    public static final String _1526_MSG = "Failed to check status (application server internal)";

    public static int _1527;
    public static final Level _1527_LEVEL = Level.SEVERE;
    public static final String _1527_MSG = "Failed to refresh connection factory (connection pool)";

    public static int _1528;
    public static final Level _1528_LEVEL = Level.SEVERE;
    public static final String _1528_MSG = "Failed to put connection back forcibly (connection pool)";

    public static int _1529;
    public static final Level _1529_LEVEL = Level.SEVERE;
    public static final String _1529_MSG = "Invalid argument in put connections back forcibly";

    public static int _1530;
    public static final Level _1530_LEVEL = Level.SEVERE;
    public static final String _1530_MSG = "Failed to create JCA connection factories: pool ID {0}";

    public static int _1531;
    public static final Level _1531_LEVEL = Level.SEVERE;
    public static final String _1531_MSG = "Resource adapter module internal: resync CM failed (connector manager): app name {0}";

    public static int _1532;
    public static final Level _1532_LEVEL = Level.SEVERE;
    public static final String _1532_MSG = "Invalid argument in get credential interface from: fqcn {0}";

    public static int _1533;
    public static final Level _1533_LEVEL = Level.SEVERE;
    public static final String _1533_MSG = "Failed to merge resource adapter info (invalid descriptor): work context class {0}";

    public static int _1534;
    public static final Level _1534_LEVEL = Level.SEVERE;
    public static final String _1534_MSG = "Failed to close connection handle forcibly: associated transaction ID {0}";

    public static int _1535;
    public static final Level _1535_LEVEL = Level.FINE;
    public static final String _1535_MSG = "Physical connection: check associated transaction status: associated transaction ID {0} (resource exception)";

    public static int _1536;
    public static final Level _1536_LEVEL = Level.FINE;
    /**
     * The wording and level are the same as _1535, so only the id differs in the log.
     */
    public static final String _1536_MSG = "Physical connection: check associated transaction status: associated transaction ID {0} (resource exception)";

    public static int _1537;
    public static final Level _1537_LEVEL = Level.SEVERE;
    public static final String _1537_MSG = "Failed to refresh pool";

    public static int _1538;
    public static final Level _1538_LEVEL = Level.SEVERE;
    public static final String _1538_MSG = "Failed to initialize JCA physical connection: actual connection {0}";

    public static int _1539;
    public static final Level _1539_LEVEL = Level.SEVERE;
    public static final String _1539_MSG = "Failed to enlist local transaction (application server internal)";

    public static int _1540;
    public static final Level _1540_LEVEL = Level.SEVERE;
    public static final String _1540_MSG = "Failed to get handle from physical connection (resource allocation): connection pool ID {0}";

    public static int _1541;
    public static final Level _1541_LEVEL = Level.SEVERE;
    public static final String _1541_MSG = "Failed to get managed resource adapter: module ID {0}";

    static {
        // Keep this block after every field. Each _LEVEL is then assigned before init is called.
        // If it were placed higher, any _LEVEL declared below it would still be null when init
        // runs.
        ErrorMsgManager.init(JeusMessage_JCA0.class);
    }
}
