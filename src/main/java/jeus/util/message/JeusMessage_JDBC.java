package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JDBC module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_JDBC extends JeusMessage {

    /** module name */
    public static final String moduleName = "JDBC";

    /**
     * Same three-field layout as the other message classes: id, _LEVEL and _MSG under one prefix.
     * The id is not final and reads 0 until the static block at the bottom runs. Placeholders are
     * numbered from {0} and filled by argument position.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.FINE;
    public static final String _1_MSG = "Connection event listener: connection error occurred: pcon {0}, SQL exception {1}";

    /**
     * {1} is the connection pool ID, whereas in _1 the second argument is the SQL exception. The
     * two share a prefix but not an argument layout.
     */
    public static int _2;
    public static final Level _2_LEVEL = Level.FINE;
    public static final String _2_MSG = "Connection event listener: connection closed: pcon {0}, connection pool ID {1}";

    public static int _3;
    public static final Level _3_LEVEL = Level.WARNING;
    public static final String _3_MSG = "Failed to get data source reference: connection pool ID {0}";

    public static int _4;
    public static final Level _4_LEVEL = Level.WARNING;
    public static final String _4_MSG = "Failed to initialize connection pool: connection pool ID {0}";

    public static int _5;
    public static final Level _5_LEVEL = Level.WARNING;
    public static final String _5_MSG = "Failed to get control session: connection pool ID {0}";

    public static int _6;
    public static final Level _6_LEVEL = Level.SEVERE;
    public static final String _6_MSG = "Failed to get data source from reference (connection pool)";

    /**
     * No placeholder, unlike _220, _326, _337 and _417, which report preparing a connection and
     * handle with an ID.
     */
    public static int _8;
    public static final Level _8_LEVEL = Level.SEVERE;
    public static final String _8_MSG = "Failed to prepare physical connection and handle (SQL)";

    public static int _10;
    public static final Level _10_LEVEL = Level.INFO;
    public static final String _10_MSG = "Database resource jaxb helper: get JDBC connection pool info: data source ID {0}";

    /**
     * WARNING although the text reads like a trace line, so it still passes a handler filtering at
     * WARNING.
     */
    public static int _11;
    public static final Level _11_LEVEL = Level.WARNING;
    public static final String _11_MSG = "JDBC physical connection: enlist local transaction: data source ID {0}";

    public static int _12;
    public static final Level _12_LEVEL = Level.FINE;
    public static final String _12_MSG = "Logical connection preparer: check connection: pcon {0}";

    public static int _13;
    public static final Level _13_LEVEL = Level.SEVERE;
    public static final String _13_MSG = "Failed to check connection (SQL): pcon {0}";

    /**
     * _14, _39 and _63 all report a failed manual failback and differ by cause: a null primary
     * data source ID, a failure for a given data source ID ({0}), and load balancing in use.
     */
    public static int _14;
    public static final Level _14_LEVEL = Level.SEVERE;
    public static final String _14_MSG = "Clustered connection pool: failback manually failed (connection pool) when primary data source ID is null";

    /**
     * Two transaction IDs: the global one first, then the one the physical connection already
     * holds.
     */
    public static int _15;
    public static final Level _15_LEVEL = Level.SEVERE;
    public static final String _15_MSG = "Physical connection pool: can skip enlist connection failed: GTID {0}, associated transaction ID in phy connection {1}";

    public static int _19;
    public static final Level _19_LEVEL = Level.INFO;
    public static final String _19_MSG = "Connection pool manager: refresh: pool name {0}";

    public static int _20;
    public static final Level _20_LEVEL = Level.INFO;
    public static final String _20_MSG = "JDBC connection queue: get connection: data source ID {0}";

    public static int _21;
    public static final Level _21_LEVEL = Level.WARNING;
    public static final String _21_MSG = "Failed to refresh: pool name {0}";

    /**
     * The commit and rollback messages _23, _24 and _32 all take the connection ID first and the
     * XID second.
     */
    public static int _23;
    public static final Level _23_LEVEL = Level.INFO;
    public static final String _23_MSG = "JDBC local transaction resource: commit: connection ID {0}, XID {1}";

    public static int _24;
    public static final Level _24_LEVEL = Level.WARNING;
    public static final String _24_MSG = "Failed to commit JDBC local transaction resource: connection ID {0}, XID {1}";

    public static int _32;
    public static final Level _32_LEVEL = Level.WARNING;
    public static final String _32_MSG = "Failed to rollback JDBC local transaction resource: connection ID {0}, XID {1}";

    public static int _33;
    public static final Level _33_LEVEL = Level.SEVERE;
    public static final String _33_MSG = "Failed to update cluster connection pool (connection pool not created): data source ID {0}";

    public static int _37;
    public static final Level _37_LEVEL = Level.WARNING;
    public static final String _37_MSG = "Failed to prepare JDBCXA resource wrapper: connection ID {0}, XID {1}";

    public static int _39;
    public static final Level _39_LEVEL = Level.SEVERE;
    public static final String _39_MSG = "Clustered connection pool: failback manually failed (connection pool): data source ID {0}";

    public static int _41;
    public static final Level _41_LEVEL = Level.SEVERE;
    public static final String _41_MSG = "Failed to bind database resource binder (database data source): export name {0}";

    public static int _43;
    public static final Level _43_LEVEL = Level.SEVERE;
    public static final String _43_MSG = "Failed to get data source list of cluster data source (connection pool): data source ID {0}";

    public static int _44;
    public static final Level _44_LEVEL = Level.SEVERE;
    public static final String _44_MSG = "Failed to validate cluster data source info (database data source)";

    public static int _46;
    public static final Level _46_LEVEL = Level.SEVERE;
    public static final String _46_MSG = "Failed to validate JDBC connection pool info (database data source): connection pool ID {0}, driver vendor name {1}";

    /**
     * The numeric checks (_47 to _53, _56, _80) always take the data source ID as {0} and the
     * checked value as {1}. Only _48 adds max as {2}.
     */
    public static int _47;
    public static final Level _47_LEVEL = Level.SEVERE;
    public static final String _47_MSG = "Failed to validate numerics (database data source): data source ID {0}, min {1}";

    public static int _48;
    public static final Level _48_LEVEL = Level.SEVERE;
    public static final String _48_MSG = "Failed to validate numerics (database data source): data source ID {0}, min {1}, max {2}";

    /**
     * _49 and _56 both report the step value. They differ by the condition in the text: step below
     * 0, or min not equal to max.
     */
    public static int _49;
    public static final Level _49_LEVEL = Level.SEVERE;
    public static final String _49_MSG = "Failed to validate numerics (database data source): data source ID {0}, step {1} when step below 0";

    public static int _50;
    public static final Level _50_LEVEL = Level.SEVERE;
    public static final String _50_MSG = "Failed to validate numerics (database data source): data source ID {0}, pool period {1}";

    public static int _51;
    public static final Level _51_LEVEL = Level.SEVERE;
    public static final String _51_MSG = "Failed to validate numerics (database data source): data source ID {0}, waiting time {1}";

    public static int _53;
    public static final Level _53_LEVEL = Level.SEVERE;
    public static final String _53_MSG = "Failed to validate numerics (database data source): data source ID {0}, max use count {1}";

    public static int _54;
    public static final Level _54_LEVEL = Level.INFO;
    public static final String _54_MSG = "Data source generator: get data source";

    public static int _56;
    public static final Level _56_LEVEL = Level.SEVERE;
    public static final String _56_MSG = "Failed to validate numerics (database data source): data source ID {0}, step {1} when min not max";

    public static int _63;
    public static final Level _63_LEVEL = Level.SEVERE;
    public static final String _63_MSG = "Clustered connection pool: failback manually failed (connection pool) when use load balancing";

    public static int _80;
    public static final Level _80_LEVEL = Level.SEVERE;
    public static final String _80_MSG = "Failed to validate numerics (database data source): data source ID {0}, check query period {1}";

    public static int _95;
    public static final Level _95_LEVEL = Level.WARNING;
    public static final String _95_MSG = "Connection pool manager: resync connection pool failed: cpname {0}";

    /**
     * Three placeholders: vendor name, database name from metadata, then connection pool ID.
     */
    public static int _96;
    public static final Level _96_LEVEL = Level.INFO;
    public static final String _96_MSG = "Connection pool manager: detect and set database vendor: database vendor name {0}, database name from metadata {1}, connection pool ID {2}";

    public static int _100;
    public static final Level _100_LEVEL = Level.SEVERE;
    public static final String _100_MSG = "Failed to validate JDBC connection pool info (database data source): connection pool ID {0}";

    public static int _102;
    public static final Level _102_LEVEL = Level.WARNING;
    public static final String _102_MSG = "JDBCXA resource wrapper: enforce end failed (XA): connection ID {0}, XID {1}";

    /**
     * Three placeholders, and both {0} and {1} are labelled connection ID. The text alone does not
     * say which is which, so the call site decides what each one holds.
     */
    public static int _103;
    public static final Level _103_LEVEL = Level.INFO;
    public static final String _103_MSG = "JDBCXA resource wrapper: rollback: connection ID {0}, connection ID {1}, XID {2}";

    public static int _206;
    public static final Level _206_LEVEL = Level.SEVERE;
    public static final String _206_MSG = "Failed to update properties (connection pool): data source ID {0}";

    public static int _207;
    public static final Level _207_LEVEL = Level.SEVERE;
    public static final String _207_MSG = "Failed to update connection pool (connection pool): connection pool ID {0}";

    public static int _213;
    public static final Level _213_LEVEL = Level.SEVERE;
    public static final String _213_MSG = "Failed to create statement";

    public static int _218;
    public static final Level _218_LEVEL = Level.WARNING;
    public static final String _218_MSG = "Connection pool: inner get connection failed: phy connection {0}";

    public static int _220;
    public static final Level _220_LEVEL = Level.WARNING;
    public static final String _220_MSG = "Failed to prepare physical connection and handle: JDBC phy connection {0}";

    public static int _300;
    public static final Level _300_LEVEL = Level.WARNING;
    public static final String _300_MSG = "Failed to prepare fast fail over: get data source ID list pool info";

    public static int _301;
    public static final Level _301_LEVEL = Level.WARNING;
    public static final String _301_MSG = "Failed to prepare fast fail over: data source ID {0}";

    /**
     * _377 is unrelated to this line; _302 takes the component data source ID as {0} and a result
     * as {1}.
     */
    public static int _302;
    public static final Level _302_LEVEL = Level.SEVERE;
    public static final String _302_MSG = "Failed to get target data source (connection pool): component data source ID {0}, result {1}";

    public static int _303;
    public static final Level _303_LEVEL = Level.WARNING;
    /**
     * Same text and level as _305; only the id tells the two call sites apart in a log.
     */
    public static final String _303_MSG = "Failed to get connection with transaction affinity: data source ID {0}";

    public static int _304;
    public static final Level _304_LEVEL = Level.SEVERE;
    public static final String _304_MSG = "Failed to get connection using data source selector (data source failed)";

    public static int _305;
    public static final Level _305_LEVEL = Level.WARNING;
    public static final String _305_MSG = "Failed to get connection with transaction affinity: data source ID {0}";

    public static int _306;
    public static final Level _306_LEVEL = Level.FINE;
    public static final String _306_MSG = "JDBC pooled connection factory: create physical connection: data source ID {0}";

    public static int _307;
    public static final Level _307_LEVEL = Level.WARNING;
    public static final String _307_MSG = "Failed to destroy physical connection forcibly: connection ID {0}";

    public static int _310;
    public static final Level _310_LEVEL = Level.INFO;
    public static final String _310_MSG = "JDBC connection queue: create pooled connection: actual pooled connection {0}";

    public static int _312;
    public static final Level _312_LEVEL = Level.FINE;
    public static final String _312_MSG = "Logical connection preparer: check connection: check query {0}, pcon {1}";

    /**
     * The check query comes first and the connection second, while _12 has only the connection as
     * {0}.
     */
    public static int _313;
    public static final Level _313_LEVEL = Level.SEVERE;
    public static final String _313_MSG = "Failed to check connection (SQL): vcon {0}";

    public static int _314;
    public static final Level _314_LEVEL = Level.WARNING;
    public static final String _314_MSG = "Failed to create connection pool: data source ID {0}";

    public static int _321;
    public static final Level _321_LEVEL = Level.INFO;
    public static final String _321_MSG = "Clustered connection pool: initialize pool: data source ID {0}";

    public static int _322;
    public static final Level _322_LEVEL = Level.WARNING;
    public static final String _322_MSG = "Failed to get connection: data source name {0}";

    public static int _323;
    public static final Level _323_LEVEL = Level.WARNING;
    public static final String _323_MSG = "Cluster data source manager: created clustered connection pool failed: data source ID {0}";

    public static int _324;
    public static final Level _324_LEVEL = Level.INFO;
    public static final String _324_MSG = "Clustered connection pool: failback manually: primary data source {0}";

    /**
     * The database session ID comes first, then the connection ID.
     */
    public static int _325;
    public static final Level _325_LEVEL = Level.FINE;
    public static final String _325_MSG = "Connection pool DBA helper: prepare database session ID: sid {0}, connection ID {1}";

    public static int _326;
    public static final Level _326_LEVEL = Level.WARNING;
    public static final String _326_MSG = "Failed to prepare physical connection and handle: connection ID {0}";

    /**
     * _327 and _328 have the same text and level; the id is the only difference between them.
     */
    public static int _327;
    public static final Level _327_LEVEL = Level.INFO;
    public static final String _327_MSG = "Connection pool DBA helper: kill database session: DBA operation SQL {0} (execute query stmt)";

    public static int _328;
    public static final Level _328_LEVEL = Level.INFO;
    public static final String _328_MSG = "Connection pool DBA helper: kill database session: DBA operation SQL {0} (execute query stmt)";

    public static int _329;
    public static final Level _329_LEVEL = Level.FINE;
    public static final String _329_MSG = "Connection pool DBA helper: kill oracle session: database session ID {0}";

    public static int _330;
    public static final Level _330_LEVEL = Level.SEVERE;
    public static final String _330_MSG = "Failed to validate cluster data source info (database data source) when data source list is null";

    public static int _331;
    public static final Level _331_LEVEL = Level.SEVERE;
    public static final String _331_MSG = "Failed to set data source type (database data source): data source type {0}";

    public static int _334;
    public static final Level _334_LEVEL = Level.WARNING;
    public static final String _334_MSG = "Connection pool: forced shrink failed: connection pool ID {0}";

    public static int _335;
    public static final Level _335_LEVEL = Level.INFO;
    public static final String _335_MSG = "Connection pool DBA helper: kill database session: DBA data source name {0}";

    public static int _337;
    public static final Level _337_LEVEL = Level.WARNING;
    public static final String _337_MSG = "Failed to prepare physical connection and handle: data source ID {0}";

    public static int _339;
    public static final Level _339_LEVEL = Level.INFO;
    public static final String _339_MSG = "Periodic connection checker: run: data source ID {0}";

    public static int _343;
    public static final Level _343_LEVEL = Level.SEVERE;
    public static final String _343_MSG = "Failed to get raw XA connection when pool type not JDBC xads type";

    public static int _344;
    public static final Level _344_LEVEL = Level.SEVERE;
    public static final String _344_MSG = "Failed to check enlisted local transaction";

    public static int _345;
    public static final Level _345_LEVEL = Level.INFO;
    public static final String _345_MSG = "JDBC connection queue: put connection: data source ID {0}";

    public static int _346;
    public static final Level _346_LEVEL = Level.INFO;
    public static final String _346_MSG = "Driver: connect: exported pool name {0} (initial context)";

    public static int _347;
    public static final Level _347_LEVEL = Level.INFO;
    public static final String _347_MSG = "Driver: connect: exported pool name {0} (get connection data source)";

    public static int _351;
    public static final Level _351_LEVEL = Level.SEVERE;
    public static final String _351_MSG = "Failed to kill database session (SQL): {0}";

    public static int _352;
    public static final Level _352_LEVEL = Level.WARNING;
    public static final String _352_MSG = "Failed to destroy connection: pcon {0}";

    public static int _359;
    public static final Level _359_LEVEL = Level.INFO;
    public static final String _359_MSG = "Data source generator: get data source: connection pool ID {0} (invoke method)";

    /**
     * Three placeholders: SQL, elapsed time, connection ID. At FINE, statement logging stays off
     * at the INFO threshold.
     */
    public static int _360;
    public static final Level _360_LEVEL = Level.FINE;
    public static final String _360_MSG = "Statement wrapper: log SQL statement: SQL {0}, elapsed time {1}, connection ID {2}";

    public static int _361;
    public static final Level _361_LEVEL = Level.WARNING;
    public static final String _361_MSG = "Failed to init pool resizer: error message {0}";

    public static int _362;
    public static final Level _362_LEVEL = Level.WARNING;
    public static final String _362_MSG = "Failed to test data source configuration: data source ID {0}";

    public static int _363;
    public static final Level _363_LEVEL = Level.WARNING;
    public static final String _363_MSG = "Connection pool: inner get connection failed: data source ID {0}";

    public static int _364;
    public static final Level _364_LEVEL = Level.INFO;
    public static final String _364_MSG = "JDBC resource: close: connection {0}";

    /**
     * INFO although the text reports a failure, so a handler filtering at WARNING drops it, unlike
     * the failure messages around it.
     */
    public static int _365;
    public static final Level _365_LEVEL = Level.INFO;
    public static final String _365_MSG = "Failed to close JDBC resource";

    public static int _367;
    public static final Level _367_LEVEL = Level.SEVERE;
    public static final String _367_MSG = "Failed to get connection (SQL): data source ID {0}";

    public static int _371;
    public static final Level _371_LEVEL = Level.WARNING;
    public static final String _371_MSG = "Failed to update connection pool: connection pool ID {0} (get connection pool ID pool info)";

    public static int _372;
    public static final Level _372_LEVEL = Level.INFO;
    public static final String _372_MSG = "Connection pool: update: connection pool ID {0} (get pool period pool info)";

    public static int _373;
    public static final Level _373_LEVEL = Level.INFO;
    public static final String _373_MSG = "Connection pool: update: connection pool ID {0} (set on update)";

    public static int _374;
    public static final Level _374_LEVEL = Level.INFO;
    public static final String _374_MSG = "JDBC physical connection: destroy physical connection forcibly: connection ID {0}";

    public static int _375;
    public static final Level _375_LEVEL = Level.WARNING;
    public static final String _375_MSG = "Failed to update connection pool: connection pool ID {0} (resize pool)";

    /**
     * Three placeholders: substring, class loader name, connection pool ID.
     */
    public static int _377;
    public static final Level _377_LEVEL = Level.WARNING;
    public static final String _377_MSG = "Failed to get data source: substring {0}, class loader name {1}, connection pool ID {2}";

    public static int _378;
    public static final Level _378_LEVEL = Level.FINE;
    public static final String _378_MSG = "Data source generator: get data source: connection pool ID {0} (get data source class loader)";

    public static int _379;
    public static final Level _379_LEVEL = Level.INFO;
    public static final String _379_MSG = "Abstract JDBC physical connection factory: execute init SQL: phy connection {0}";

    public static int _380;
    public static final Level _380_LEVEL = Level.SEVERE;
    public static final String _380_MSG = "Failed to execute init SQL abstract JDBC physical connection factory (SQL)";

    public static int _382;
    public static final Level _382_LEVEL = Level.SEVERE;
    public static final String _382_MSG = "Failed to setup configurations (domain descriptor): data source ID {0}";

    public static int _385;
    public static final Level _385_LEVEL = Level.FINE;
    public static final String _385_MSG = "JDBC bind info: validate: JNDI export name {0}, sb {1}";

    public static int _386;
    public static final Level _386_LEVEL = Level.SEVERE;
    public static final String _386_MSG = "Failed to get object instance (database data source): JNDI export name {0}";

    public static int _387;
    public static final Level _387_LEVEL = Level.INFO;
    public static final String _387_MSG = "JDBC physical connection: get connection: pool export name {0}";

    public static int _388;
    public static final Level _388_LEVEL = Level.WARNING;
    public static final String _388_MSG = "Failed to run JDBC connection pool destroyer: connection pool ID {0}";

    public static int _389;
    public static final Level _389_LEVEL = Level.SEVERE;
    public static final String _389_MSG = "Failed to set data source type (database data source)";

    /**
     * _390 and _391 share text and level, and only the id separates them. _389 reports the same
     * failure with no argument, and _331 reports it with the type instead of the class name.
     */
    public static int _390;
    public static final Level _390_LEVEL = Level.SEVERE;
    public static final String _390_MSG = "Failed to set data source type (database data source): data source class name {0}";

    public static int _391;
    public static final Level _391_LEVEL = Level.SEVERE;
    public static final String _391_MSG = "Failed to set data source type (database data source): data source class name {0}";

    public static int _392;
    public static final Level _392_LEVEL = Level.FINE;
    public static final String _392_MSG = "Connection pool manager: destroy connection pool: data source ID {0}";

    public static int _393;
    public static final Level _393_LEVEL = Level.FINE;
    public static final String _393_MSG = "Cluster data source manager: destroy clustered connection pool: data source ID {0}";

    public static int _394;
    public static final Level _394_LEVEL = Level.FINE;
    public static final String _394_MSG = "Periodic connection pool statistics checker: run: data source ID {0}";

    public static int _403;
    public static final Level _403_LEVEL = Level.FINE;
    public static final String _403_MSG = "Connection: set auto commit: auto commit {0}";

    public static int _404;
    public static final Level _404_LEVEL = Level.WARNING;
    public static final String _404_MSG = "Failed to setup data source selector: data source ID {0}";

    public static int _405;
    public static final Level _405_LEVEL = Level.INFO;
    public static final String _405_MSG = "Clustered connection pool: get connection using data source selector: component data source ID {0}";

    public static int _406;
    public static final Level _406_LEVEL = Level.SEVERE;
    public static final String _406_MSG = "Failed to get object instance: reference {0}";

    public static int _407;
    public static final Level _407_LEVEL = Level.SEVERE;
    public static final String _407_MSG = "Failed to get object instance (database data source)";

    public static int _408;
    public static final Level _408_LEVEL = Level.SEVERE;
    public static final String _408_MSG = "Failed to get object instance (database data source): data source type {0}";

    public static int _409;
    public static final Level _409_LEVEL = Level.SEVERE;
    public static final String _409_MSG = "Failed to get object instance";

    public static int _410;
    public static final Level _410_LEVEL = Level.SEVERE;
    public static final String _410_MSG = "Failed to check status when check connection closed and closed";

    /**
     * _410 and _411 take no placeholders; the conditions are written into the text.
     */
    public static int _411;
    public static final Level _411_LEVEL = Level.SEVERE;
    public static final String _411_MSG = "Failed to check status when check interrupted status and check interrupted and interrupted";

    /**
     * _412, _413 and _426 all report failing to make a pool. _412 takes a data source ID, _426 a
     * pool ID, and _413 takes nothing.
     */
    public static int _412;
    public static final Level _412_LEVEL = Level.SEVERE;
    public static final String _412_MSG = "Failed to make connection pool (connection pool): data source ID {0}";

    public static int _413;
    public static final Level _413_LEVEL = Level.SEVERE;
    public static final String _413_MSG = "Failed to make connection pool (connection pool)";

    public static int _414;
    public static final Level _414_LEVEL = Level.SEVERE;
    public static final String _414_MSG = "Failed to unwrap";

    public static int _415;
    public static final Level _415_LEVEL = Level.SEVERE;
    public static final String _415_MSG = "Failed to update properties (connection pool)";

    public static int _416;
    public static final Level _416_LEVEL = Level.SEVERE;
    public static final String _416_MSG = "Failed to update properties (connection pool): data source ID {0}";

    public static int _417;
    public static final Level _417_LEVEL = Level.SEVERE;
    public static final String _417_MSG = "Failed to prepare physical connection and handle (SQL): connection pool ID {0}";

    /**
     * _343 and _418 both report failing to get a raw XA connection, each naming a different
     * condition in its text.
     */
    public static int _418;
    public static final Level _418_LEVEL = Level.SEVERE;
    public static final String _418_MSG = "Failed to get raw XA connection when raw phy connection is null";

    public static int _419;
    public static final Level _419_LEVEL = Level.SEVERE;
    public static final String _419_MSG = "Failed to close raw XA connection: connection {0}";

    public static int _420;
    public static final Level _420_LEVEL = Level.SEVERE;
    public static final String _420_MSG = "Failed to get log writer";

    public static int _421;
    public static final Level _421_LEVEL = Level.SEVERE;
    public static final String _421_MSG = "Failed to create connection pool";

    public static int _422;
    public static final Level _422_LEVEL = Level.SEVERE;
    public static final String _422_MSG = "Failed to get data source from reference (connection pool): reference {0}";

    public static int _423;
    public static final Level _423_LEVEL = Level.SEVERE;
    public static final String _423_MSG = "Failed to initialize JDBC physical connection: actual connection {0}";

    public static int _424;
    public static final Level _424_LEVEL = Level.SEVERE;
    public static final String _424_MSG = "Failed to get XA resource: connection ID {0}";

    public static int _425;
    public static final Level _425_LEVEL = Level.SEVERE;
    public static final String _425_MSG = "Failed to get XA resource";

    public static int _426;
    public static final Level _426_LEVEL = Level.SEVERE;
    public static final String _426_MSG = "Failed to make connection pool (connection pool): pool ID {0}";

    public static int _427;
    public static final Level _427_LEVEL = Level.SEVERE;
    public static final String _427_MSG = "Failed to make JDBCM beans (connection pool)";

    public static int _428;
    public static final Level _428_LEVEL = Level.SEVERE;
    public static final String _428_MSG = "Failed to unbind database resource binder (database data source): export name {0}";

    public static int _429;
    public static final Level _429_LEVEL = Level.SEVERE;
    public static final String _429_MSG = "Failed to test data source configuration (database data source)";

    /**
     * _429 to _432 share text and level, so the id is the only thing that separates these four in
     * a log. _362 is the WARNING form of the same failure and takes a data source ID.
     */
    public static int _430;
    public static final Level _430_LEVEL = Level.SEVERE;
    public static final String _430_MSG = "Failed to test data source configuration (database data source)";

    public static int _431;
    public static final Level _431_LEVEL = Level.SEVERE;
    public static final String _431_MSG = "Failed to test data source configuration (database data source)";

    public static int _432;
    public static final Level _432_LEVEL = Level.SEVERE;
    public static final String _432_MSG = "Failed to test data source configuration (database data source)";

    public static int _436;
    public static final Level _436_LEVEL = Level.SEVERE;
    public static final String _436_MSG = "Failed to prepare database session ID: session ID SQL {0}";

    public static int _437;
    public static final Level _437_LEVEL = Level.SEVERE;
    public static final String _437_MSG = "Failed to validate JDBC bind info (database data source): JNDI export name {0}";

    public static int _438;
    public static final Level _438_LEVEL = Level.SEVERE;
    public static final String _438_MSG = "Failed to validate JDBC connection pool info (database data source)";

    /**
     * _438 and _439 share text and level with no placeholder. _100 adds the pool ID, and _46 adds
     * the pool ID and driver vendor name.
     */
    public static int _439;
    public static final Level _439_LEVEL = Level.SEVERE;
    public static final String _439_MSG = "Failed to validate JDBC connection pool info (database data source)";

    /**
     * SEVERE with no placeholder, so the log does not show which argument was rejected.
     */
    public static int _440;
    public static final Level _440_LEVEL = Level.SEVERE;
    public static final String _440_MSG = "Invalid argument in put connection back forcibly";

    public static int _441;
    public static final Level _441_LEVEL = Level.SEVERE;
    public static final String _441_MSG = "Failed to connect driver: URL prefix {0}";

    public static int _442;
    public static final Level _442_LEVEL = Level.SEVERE;
    public static final String _442_MSG = "Failed to connect driver";

    /**
     * _443 and _444 have the same text at FINE. The exception is not a placeholder, so the text
     * holds no detail from it.
     */
    public static int _443;
    public static final Level _443_LEVEL = Level.FINE;
    public static final String _443_MSG = "Statement wrapper: check status: SQL exception";

    public static int _444;
    public static final Level _444_LEVEL = Level.FINE;
    public static final String _444_MSG = "Statement wrapper: check status: SQL exception";

    public static int _445;
    public static final Level _445_LEVEL = Level.SEVERE;
    public static final String _445_MSG = "Failed to prepare fast fail over (connection pool): data source ID {0}";

    /**
     * Two placeholders: the export name first, then the connection pool ID.
     */
    public static int _477;
    public static final Level _477_LEVEL = Level.SEVERE;
    public static final String _477_MSG = "Failed to process database type on add JDBC resource service (database data source): export name {0}, connection pool ID {1}";

    /**
     * _478 (INFO) and _479 (WARNING) describe the same situation. Which one is logged decides
     * whether a WARNING filter shows it.
     */
    public static int _478;
    public static final Level _478_LEVEL = Level.INFO;
    public static final String _478_MSG = "JDBC resource service: get connection before JDBC resource service not initialized";

    public static int _479;
    public static final Level _479_LEVEL = Level.WARNING;
    public static final String _479_MSG = "Failed to get connection before JDBC resource service not initialized";

    /**
     * {0} is the remaining timeout in seconds, not milliseconds. At FINE it is dropped at the INFO
     * threshold, along with _481.
     */
    public static int _480;
    public static final Level _480_LEVEL = Level.FINE;
    public static final String _480_MSG = "Connection: check and apply remaining transaction timeout: remaining timeout in seconds {0}";

    public static int _481;
    public static final Level _481_LEVEL = Level.FINE;
    public static final String _481_MSG = "Connection: check and apply remaining transaction timeout";

    public static int _482;
    public static final Level _482_LEVEL = Level.SEVERE;
    public static final String _482_MSG = "Failed to initialize min physical connections internally (SQL): data source ID {0}";

    public static int _483;
    public static final Level _483_LEVEL = Level.WARNING;
    public static final String _483_MSG = "Failed to create physical connection: data source ID {0}";

    public static int _484;
    public static final Level _484_LEVEL = Level.WARNING;
    public static final String _484_MSG = "Failed to compose component data source RAC info: connection pool ID {0}";

    /**
     * Five placeholders: pool ID, database unique name, service name, instance name, host name.
     * _486 uses only the first three, in the same order.
     */
    public static int _485;
    public static final Level _485_LEVEL = Level.FINE;
    public static final String _485_MSG = "Clustered connection pool supporting ONS: compose component data source RAC info: connection pool ID {0}, database unique name {1}, service name {2}, instance name {3}, host name {4}";

    public static int _486;
    public static final Level _486_LEVEL = Level.FINE;
    public static final String _486_MSG = "Clustered connection pool supporting ONS: compose component data source RAC info: connection pool ID {0}, database unique name {1}, service name {2}";

    public static int _487;
    public static final Level _487_LEVEL = Level.WARNING;
    public static final String _487_MSG = "Failed to setup ONS: data source ID {0}";

    public static int _488;
    public static final Level _488_LEVEL = Level.FINE;
    public static final String _488_MSG = "Clustered connection pool supporting ONS: setup ONS: data source ID {0}";

    public static int _489;
    public static final Level _489_LEVEL = Level.FINE;
    public static final String _489_MSG = "Clustered connection pool supporting ONS: destroy: data source ID {0}";

    public static int _491;
    public static final Level _491_LEVEL = Level.FINE;
    public static final String _491_MSG = "ONS failover event handler: run: ONS failover event {0}";

    /**
     * Compares the database unique name from the event ({0}) with the current one ({1}); {2} is
     * the clustered pool ID. _493 uses the same layout for service names.
     */
    public static int _492;
    public static final Level _492_LEVEL = Level.FINE;
    public static final String _492_MSG = "ONS failover event handler: handle event: database unique name {0}, current database unique name {1}, clustered connection pool ID {2}";

    public static int _493;
    public static final Level _493_LEVEL = Level.FINE;
    public static final String _493_MSG = "ONS failover event handler: handle event: service name {0}, current service name {1}, clustered connection pool ID {2}";

    public static int _494;
    public static final Level _494_LEVEL = Level.WARNING;
    public static final String _494_MSG = "Clustered connection pool supporting ONS: recompose component data source RAC info not initialized failed: connection pool ID {0}";

    /**
     * The same five placeholders in the same order as _485, from pool ID to host name.
     */
    public static int _495;
    public static final Level _495_LEVEL = Level.FINE;
    public static final String _495_MSG = "Clustered connection pool supporting ONS: recompose component data source RAC info not initialized: connection pool ID {0}, database unique name {1}, service name {2}, instance name {3}, host name {4}";

    public static int _496;
    public static final Level _496_LEVEL = Level.WARNING;
    public static final String _496_MSG = "Failed to abort if possible: connection ID {0}";

    public static int _497;
    public static final Level _497_LEVEL = Level.FINE;
    public static final String _497_MSG = "JDBC physical connection: abort if possible: connection ID {0}";

    public static int _498;
    public static final Level _498_LEVEL = Level.FINE;
    public static final String _498_MSG = "ONS failover event handler: handle event: ONS failover event {0}";

    public static int _499;
    public static final Level _499_LEVEL = Level.FINE;
    public static final String _499_MSG = "Clustered connection pool: get connection with transaction affinity: data source ID {0} (SQL exception)";

    public static int _500;
    public static final Level _500_LEVEL = Level.FINE;
    public static final String _500_MSG = "Clustered connection pool: get connection with transaction affinity: data source ID {0} (get target data source)";

    public static int _501;
    public static final Level _501_LEVEL = Level.FINE;
    public static final String _501_MSG = "Clustered connection pool: get connection with transaction affinity";

    /**
     * Two placeholders: the data source first, then its ID.
     */
    public static int _502;
    public static final Level _502_LEVEL = Level.WARNING;
    public static final String _502_MSG = "Failed to fill XA affinity map: data source {0}, data source ID {1}";

    public static int _503;
    public static final Level _503_LEVEL = Level.INFO;
    public static final String _503_MSG = "Cache connection: cache connection: connection ID {0}, actual connection {1}";

    public static int _504;
    public static final Level _504_LEVEL = Level.INFO;
    public static final String _504_MSG = "JDBC physical connection: JDBC physical connection: full ID {0}";

    /**
     * FINEST is the lowest level used here, so this is written only when the logger is at FINEST
     * or ALL.
     */
    public static int _505;
    public static final Level _505_LEVEL = Level.FINEST;
    public static final String _505_MSG = "ONS failover event: initialize: value {0}";

    public static int _506;
    public static final Level _506_LEVEL = Level.WARNING;
    public static final String _506_MSG = "Failed to prepare fast fail over: get target data source";

    public static int _510;
    public static final Level _510_LEVEL = Level.FINE;
    public static final String _510_MSG = "Clustered connection pool: get connection: GTID {0}";

    /**
     * {0} is the type value that could not be converted. _1003 uses the same layout for the
     * destroy policy.
     */
    public static int _1002;
    public static final Level _1002_LEVEL = Level.SEVERE;
    public static final String _1002_MSG = "Invalid argument in convert action on connection leak to string: type {0}";

    public static int _1003;
    public static final Level _1003_LEVEL = Level.SEVERE;
    public static final String _1003_MSG = "Invalid argument in convert destroy policy to int: type {0}";

    static {
        // Kept after every field because static initializers run in textual order. The Level
        // fields are not compile-time constants, so if this block moved above them, init would see
        // them still null.
        ErrorMsgManager.init(JeusMessage_JDBC.class);
    }
}
