package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Server module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Server1 extends JeusMessage {

    /** module name */
    public static final String moduleName = "Server";

    /**
     * This class uses the same module name "Server" as JeusMessage_Server, and some field names
     * repeat: _410, _561, _814 and _824. A caller must name the class to get the intended message.
     */
    public static int _404;
    public static final Level _404_LEVEL = Level.WARNING;
    /**
     * Two arguments in this order: library id, version.
     */
    public static final String _404_MSG = "Server: inner single distribute library failed: library ID {0}, version {1}";

    public static int _405;
    public static final Level _405_LEVEL = Level.WARNING;
    public static final String _405_MSG = "Failed to distribute registered applications: application ID {0}";

    public static int _406;
    public static final Level _406_LEVEL = Level.WARNING;
    public static final String _406_MSG = "Server: startup applications failed: application ID {0}";

    public static int _408;
    public static final Level _408_LEVEL = Level.WARNING;
    public static final String _408_MSG = "Failed to invoke method server";

    /**
     * This differs from JeusMessage_Server._410, which is SEVERE with no arguments. Importing both
     * classes statically would make the bare name ambiguous.
     */
    public static int _410;
    public static final Level _410_LEVEL = Level.FINE;
    public static final String _410_MSG = "Connector resource: close: {0}";

    public static int _470;
    public static final Level _470_LEVEL = Level.WARNING;
    public static final String _470_MSG = "Failed to validate engines: engine type {0}";

    public static int _471;
    public static final Level _471_LEVEL = Level.WARNING;
    public static final String _471_MSG = "Failed to create engine: engine type {0}";

    public static int _481;
    public static final Level _481_LEVEL = Level.SEVERE;
    public static final String _481_MSG = "Failed to initialize server: listen address {0}";

    public static int _482;
    public static final Level _482_LEVEL = Level.WARNING;
    public static final String _482_MSG = "Failed to start on standby";

    public static int _483;
    public static final Level _483_LEVEL = Level.SEVERE;
    /**
     * _483 to _487 each name a different case of the same failure. The condition at the end of the
     * text is what separates them in a log.
     */
    public static final String _483_MSG = "Failed to create server runtime context when domain name is null";

    public static int _484;
    public static final Level _484_LEVEL = Level.SEVERE;
    public static final String _484_MSG = "Failed to create server runtime context";

    public static int _485;
    public static final Level _485_LEVEL = Level.SEVERE;
    public static final String _485_MSG = "Failed to create server runtime context: domain name {0}";

    public static int _486;
    public static final Level _486_LEVEL = Level.SEVERE;
    public static final String _486_MSG = "Failed to create server runtime context: server name {0} when not equals";

    public static int _487;
    public static final Level _487_LEVEL = Level.SEVERE;
    public static final String _487_MSG = "Failed to create server runtime context: server name {0} when equals";

    public static int _488;
    public static final Level _488_LEVEL = Level.SEVERE;
    public static final String _488_MSG = "Failed to login (server)";

    public static int _501;
    public static final Level _501_LEVEL = Level.WARNING;
    public static final String _501_MSG = "Server: down server failed";

    public static int _506;
    public static final Level _506_LEVEL = Level.SEVERE;
    public static final String _506_MSG = "Failed to reset server name list (domain descriptor)";

    public static int _508;
    public static final Level _508_LEVEL = Level.WARNING;
    public static final String _508_MSG = "Failed to install config modify info";

    public static int _511;
    public static final Level _511_LEVEL = Level.SEVERE;
    /**
     * _511 to _515 share one prefix and one argument, the repository value. Only the closing
     * "when" clause differs.
     */
    public static final String _511_MSG = "Failed to validate application repository type (domain descriptor): application repository {0} when not exists";

    public static int _512;
    public static final Level _512_LEVEL = Level.SEVERE;
    public static final String _512_MSG = "Failed to validate application repository type (domain descriptor): application repository {0} when not absolute";

    public static int _513;
    public static final Level _513_LEVEL = Level.SEVERE;
    public static final String _513_MSG = "Failed to validate application repository type (domain descriptor): application repository {0} when not directory";

    public static int _514;
    public static final Level _514_LEVEL = Level.SEVERE;
    public static final String _514_MSG = "Failed to validate application repository type (domain descriptor): application repository {0} when contains absolute path";

    public static int _515;
    public static final Level _515_LEVEL = Level.SEVERE;
    public static final String _515_MSG = "Failed to validate application repository type (domain descriptor): application repository {0} when new file equals";

    public static int _524;
    public static final Level _524_LEVEL = Level.SEVERE;
    public static final String _524_MSG = "Failed to validate custom password validator (domain descriptor): class name {0}";

    public static int _525;
    public static final Level _525_LEVEL = Level.SEVERE;
    public static final String _525_MSG = "Failed to validate password validator (domain descriptor)";

    public static int _526;
    public static final Level _526_LEVEL = Level.SEVERE;
    public static final String _526_MSG = "Failed to validate custom password validator (domain descriptor): error message {0}";

    public static int _528;
    public static final Level _528_LEVEL = Level.SEVERE;
    public static final String _528_MSG = "Failed to validate password validator (domain descriptor): {0}";

    /**
     * This differs from JeusMessage_Server._561. Two arguments in this order: default RMI port,
     * binding address.
     */
    public static int _561;
    public static final Level _561_LEVEL = Level.FINE;
    public static final String _561_MSG = "Common process initializer: set RMI system properties: default RMI port {0}, binding address {1}";

    public static int _568;
    public static final Level _568_LEVEL = Level.FINE;
    /**
     * Three arguments in this order: listen port, local host name, host address.
     */
    public static final String _568_MSG = "Common process initializer: print network configuration: listen port {0}, local host name {1}, host address {2}";

    public static int _570;
    public static final Level _570_LEVEL = Level.INFO;
    public static final String _570_MSG = "Common process initializer: check system properties: missing property {0}";

    public static int _571;
    public static final Level _571_LEVEL = Level.INFO;
    public static final String _571_MSG = "Common process initializer: check system properties";

    public static int _601;
    public static final Level _601_LEVEL = Level.FINE;
    public static final String _601_MSG = "Group management service: start service";

    public static int _602;
    public static final Level _602_LEVEL = Level.FINE;
    public static final String _602_MSG = "Group management service: add member: name {0}, socket ID {1}";

    public static int _603;
    public static final Level _603_LEVEL = Level.FINE;
    public static final String _603_MSG = "Group management service: remove member: name {0}";

    public static int _800;
    public static final Level _800_LEVEL = Level.SEVERE;
    public static final String _800_MSG = "Failed to get instance";

    public static int _802;
    public static final Level _802_LEVEL = Level.FINE;
    public static final String _802_MSG = "Configuration root: load configuration: config name {0}";

    public static int _804;
    public static final Level _804_LEVEL = Level.FINE;
    public static final String _804_MSG = "Configuration root: load configuration if changed";

    public static int _805;
    public static final Level _805_LEVEL = Level.FINE;
    public static final String _805_MSG = "Configuration root: load configuration if changed: domain descriptor {0}";

    public static int _806;
    public static final Level _806_LEVEL = Level.FINE;
    public static final String _806_MSG = "Configuration root: load configuration: config name {0}, domain descriptor {1}";

    public static int _807;
    public static final Level _807_LEVEL = Level.SEVERE;
    public static final String _807_MSG = "Failed to read configuration (jaxb): descriptor {0}";

    public static int _808;
    public static final Level _808_LEVEL = Level.FINE;
    public static final String _808_MSG = "Configuration root: save configuration: domain descriptor {0} (write lock descriptor lock)";

    public static int _809;
    public static final Level _809_LEVEL = Level.FINE;
    public static final String _809_MSG = "Configuration root: save configuration: domain descriptor {0} (get domain descriptor)";

    public static int _810;
    public static final Level _810_LEVEL = Level.FINE;
    public static final String _810_MSG = "Configuration root: get server descriptor: server name {0}";

    public static int _811;
    public static final Level _811_LEVEL = Level.FINE;
    public static final String _811_MSG = "Configuration root: get runtime server descriptor: server name {0}";

    public static int _813;
    public static final Level _813_LEVEL = Level.FINE;
    public static final String _813_MSG = "Configuration root: get EJB engine descriptor: server name {0}";

    /**
     * This differs from JeusMessage_Server._814, which takes no arguments. This one takes the
     * server name.
     */
    public static int _814;
    public static final Level _814_LEVEL = Level.FINE;
    public static final String _814_MSG = "Configuration root: get JMS engine descriptor: server name {0}";

    public static int _823;
    public static final Level _823_LEVEL = Level.SEVERE;
    public static final String _823_MSG = "Failed to get manager config (jaxb)";

    /**
     * This differs from JeusMessage_Server._824, which takes two arguments. This one takes none.
     */
    public static int _824;
    public static final Level _824_LEVEL = Level.SEVERE;
    public static final String _824_MSG = "Failed to initialize server";

    public static int _827;
    public static final Level _827_LEVEL = Level.SEVERE;
    public static final String _827_MSG = "Failed to initialize EJB engine (EJB server)";

    public static int _829;
    public static final Level _829_LEVEL = Level.SEVERE;
    /**
     * Three arguments in this order: server name, cluster type name, duplicated cluster type name.
     */
    public static final String _829_MSG = "Failed to setup configurations (domain descriptor): server name {0}, cluster type name {1}, duplicated cluster type name {2}";

    public static int _1007;
    public static final Level _1007_LEVEL = Level.SEVERE;
    public static final String _1007_MSG = "Failed to validate scheduler descriptor (domain descriptor): job name {0}, server name {1}";

    public static int _1012;
    public static final Level _1012_LEVEL = Level.SEVERE;
    public static final String _1012_MSG = "Failed to fill default database ID set in security manager (domain descriptor): data source ID {0}";

    public static int _1013;
    public static final Level _1013_LEVEL = Level.SEVERE;
    public static final String _1013_MSG = "Failed to setup configurations (domain descriptor): server type name {0}";

    public static int _1014;
    public static final Level _1014_LEVEL = Level.SEVERE;
    public static final String _1014_MSG = "Failed to setup configurations (domain descriptor): name {0}";

    public static int _1015;
    public static final Level _1015_LEVEL = Level.SEVERE;
    public static final String _1015_MSG = "Failed to setup configurations (domain descriptor): server name {0}, name {1}";

    public static int _1022;
    public static final Level _1022_LEVEL = Level.SEVERE;
    public static final String _1022_MSG = "Failed to validate system clustering framework types (domain descriptor): server name {0}";

    public static int _1029;
    public static final Level _1029_LEVEL = Level.SEVERE;
    public static final String _1029_MSG = "Failed to assign invaction ID (domain descriptor): server name {0}, class name {1}";

    public static int _1030;
    public static final Level _1030_LEVEL = Level.SEVERE;
    /**
     * This takes two arguments. _1031 uses the same prefix with only the max size, and _1043 adds
     * a third, the sum of reserved numbers.
     */
    public static final String _1030_MSG = "Failed to validate server descriptor (domain descriptor): min size {0}, max size {1}";

    public static int _1031;
    public static final Level _1031_LEVEL = Level.SEVERE;
    public static final String _1031_MSG = "Failed to validate server descriptor (domain descriptor): max size {0}";

    public static int _1032;
    public static final Level _1032_LEVEL = Level.SEVERE;
    public static final String _1032_MSG = "Failed to validate resource refs (domain descriptor): response reference name {0} when not find resource";

    /**
     * This has the same text and level as _1032.
     */
    public static int _1033;
    public static final Level _1033_LEVEL = Level.SEVERE;
    public static final String _1033_MSG = "Failed to validate resource refs (domain descriptor): response reference name {0} when not find resource";

    public static int _1034;
    public static final Level _1034_LEVEL = Level.SEVERE;
    public static final String _1034_MSG = "Failed to validate system logging (domain descriptor): name {0}, server name {1}";

    public static int _1035;
    public static final Level _1035_LEVEL = Level.SEVERE;
    public static final String _1035_MSG = "Failed to validate system logging (domain descriptor): name {0}, handler name {1}, server name {2}";

    public static int _1036;
    public static final Level _1036_LEVEL = Level.SEVERE;
    public static final String _1036_MSG = "Failed to validate system logging (domain descriptor)";

    public static int _1037;
    public static final Level _1037_LEVEL = Level.SEVERE;
    public static final String _1037_MSG = "Failed to validate system logging (domain descriptor): server name {0}";

    public static int _1038;
    public static final Level _1038_LEVEL = Level.SEVERE;
    public static final String _1038_MSG = "Failed to validate JMS durable subscriber (domain descriptor): durable name {0}, destination name {1}";

    public static int _1041;
    public static final Level _1041_LEVEL = Level.SEVERE;
    public static final String _1041_MSG = "Failed to validate JMS durable subscriber (domain descriptor): destination name {0}, durable name {1}";

    public static int _1042;
    public static final Level _1042_LEVEL = Level.SEVERE;
    public static final String _1042_MSG = "Failed to validate JMS destination (domain descriptor): destination name {0}";

    public static int _1043;
    public static final Level _1043_LEVEL = Level.SEVERE;
    public static final String _1043_MSG = "Failed to validate server descriptor (domain descriptor): min size {0}, max size {1}, sum of reserved number {2}";

    public static int _1044;
    public static final Level _1044_LEVEL = Level.SEVERE;
    public static final String _1044_MSG = "Failed to validate table name (domain descriptor): table name {0}";

    public static int _2501;
    public static final Level _2501_LEVEL = Level.FINE;
    public static final String _2501_MSG = "Cloud server manager: add cloud server: server name {0}";

    public static int _2502;
    public static final Level _2502_LEVEL = Level.FINE;
    public static final String _2502_MSG = "Cloud server manager: start server remove task: time out {0}";

    public static int _2503;
    public static final Level _2503_LEVEL = Level.FINE;
    public static final String _2503_MSG = "Cloud server handler: cancel: server name {0}";

    public static int _2504;
    public static final Level _2504_LEVEL = Level.FINE;
    /**
     * This has the same text and level as _2503.
     */
    public static final String _2504_MSG = "Cloud server handler: cancel: server name {0}";

    public static int _2505;
    public static final Level _2505_LEVEL = Level.FINE;
    public static final String _2505_MSG = "Cloud server handler: run: server name {0}";

    public static int _2506;
    public static final Level _2506_LEVEL = Level.FINE;
    public static final String _2506_MSG = "Cloud server manager: remove server: server name {0} (remove cloud server map)";

    public static int _2507;
    public static final Level _2507_LEVEL = Level.FINE;
    public static final String _2507_MSG = "Cloud server manager: remove server: server name {0} (save domain type config manager)";

    static {
        // This must stay the last member so that every _LEVEL field above is already set when init
        // runs. It runs once, on first initialization of this class.
        ErrorMsgManager.init(JeusMessage_Server1.class);
    }
}
