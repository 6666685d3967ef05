package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Session module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Session3 extends JeusMessage {

    /** module name */
    public static final String moduleName = "Session";

    /**
     * Not final, so the static block at the end can assign it; until that block has run it holds
     * the default 0. The class comment pairs this field with _31000_LEVEL and _31000_MSG by name,
     * so renaming one of the three breaks the set.
     */
    public static int _31000;
    /**
     * Not a compile-time constant, so it is assigned during class initialization in the order
     * written, before the static block below runs.
     */
    public static final Level _31000_LEVEL = Level.INFO;
    /**
     * A String literal in a static final field is a constant. Callers compile its text into their
     * own code, and reading it does not initialize this class. An edit to the text only shows up
     * once the callers are recompiled.
     */
    public static final String _31000_MSG = "Distributed session manager descriptor: print descriptor: buf {0}";

    public static int _37000;
    public static final Level _37000_LEVEL = Level.WARNING;
    /**
     * {0} is the file path of the storage that failed to start.
     */
    public static final String _37000_MSG = "Failed to init storage: file path {0}";

    public static int _37001;
    public static final Level _37001_LEVEL = Level.WARNING;
    /**
     * Takes no arguments.
     */
    public static final String _37001_MSG = "Failed to get local storage session";

    public static int _37006;
    public static final Level _37006_LEVEL = Level.WARNING;
    public static final String _37006_MSG = "Failed to serialize nstore sessions";

    public static int _37011;
    public static final Level _37011_LEVEL = Level.FINE;
    /**
     * Three arguments in this order: server name, hex string, received packet name.
     */
    public static final String _37011_MSG = "Distributed packet handler: handle session packet: server name {0}, hex string {1}, receive packet name {2}";

    public static int _37017;
    public static final Level _37017_LEVEL = Level.WARNING;
    public static final String _37017_MSG = "Failed to handle session packet distributed packet handler: {0}";

    public static int _37018;
    public static final Level _37018_LEVEL = Level.FINE;
    /**
     * Word for word the same text as _37019, so in the log only the id tells the two apart.
     */
    public static final String _37018_MSG = "Distributed EJB packet handler: handle migrate session: server name {0}, hex string {1}, receive packet name {2} (set error session packet)";

    public static int _37019;
    public static final Level _37019_LEVEL = Level.FINE;
    /**
     * Same text as _37018.
     */
    public static final String _37019_MSG = "Distributed EJB packet handler: handle migrate session: server name {0}, hex string {1}, receive packet name {2} (set error session packet)";

    public static int _37021;
    public static final Level _37021_LEVEL = Level.WARNING;
    public static final String _37021_MSG = "Failed to send packet: {0}";

    public static int _37025;
    public static final Level _37025_LEVEL = Level.FINE;
    public static final String _37025_MSG = "File database: init file database path: file database path {0} (is file path tester)";

    public static int _37026;
    public static final Level _37026_LEVEL = Level.FINE;
    public static final String _37026_MSG = "File database: init file database path: file database path {0} (make database file)";

    public static int _37027;
    public static final Level _37027_LEVEL = Level.FINE;
    public static final String _37027_MSG = "File database: make database file: database file name {0}, length {1}";

    public static int _37028;
    public static final Level _37028_LEVEL = Level.FINE;
    public static final String _37028_MSG = "File database: recover: d bfile {0}";

    public static int _37029;
    public static final Level _37029_LEVEL = Level.SEVERE;
    /**
     * SEVERE with two arguments. _37032 below opens the same way but takes only the file name.
     */
    public static final String _37029_MSG = "Failed to recover file database: database file name {0}, slen {1}";

    public static int _37032;
    public static final Level _37032_LEVEL = Level.SEVERE;
    public static final String _37032_MSG = "Failed to recover file database: database file name {0}";

    public static int _37033;
    public static final Level _37033_LEVEL = Level.FINE;
    public static final String _37033_MSG = "File database: recover: database file name {0}, table size {1}, number hole {2}";

    public static int _37034;
    public static final Level _37034_LEVEL = Level.WARNING;
    /**
     * Same text as _37900; the ids are the only difference.
     */
    public static final String _37034_MSG = "Failed to recover file database: copy file database";

    public static int _37035;
    public static final Level _37035_LEVEL = Level.SEVERE;
    /**
     * SEVERE. {0} is the argument that was rejected.
     */
    public static final String _37035_MSG = "Invalid argument in initialize SC address: {0}";

    public static int _37037;
    public static final Level _37037_LEVEL = Level.SEVERE;
    /**
     * SEVERE. {0} is the magic value as a hex string.
     */
    public static final String _37037_MSG = "Failed to check magic: hex string {0}";

    public static int _37038;
    public static final Level _37038_LEVEL = Level.SEVERE;
    /**
     * Two arguments; the second has no label, so its meaning depends on the caller.
     */
    public static final String _37038_MSG = "Failed to check version: version {0}, {1}";

    public static int _37040;
    public static final Level _37040_LEVEL = Level.WARNING;
    /**
     * WARNING with three arguments: manager name, target server, dbid.
     */
    public static final String _37040_MSG = "Abstract dynamic remote engine: get remote session: manager name {0}, target server {1}, dbid {2}";

    public static int _37043;
    public static final Level _37043_LEVEL = Level.WARNING;
    public static final String _37043_MSG = "Failed to remove session: {0} (get remote session)";

    public static int _37044;
    public static final Level _37044_LEVEL = Level.FINE;
    public static final String _37044_MSG = "Distributed backup work: process backup local sessions: server name {0}, backup server name {1}";

    public static int _37045;
    public static final Level _37045_LEVEL = Level.FINE;
    public static final String _37045_MSG = "Dynamic backup manager: backup to remote: session ID {0}";

    public static int _37046;
    public static final Level _37046_LEVEL = Level.WARNING;
    /**
     * Same text as _37047. The backup queue size is the only argument.
     */
    public static final String _37046_MSG = "Failed to run distributed backup work: backup session queue size {0} (clear backup session queue)";

    public static int _37047;
    public static final Level _37047_LEVEL = Level.WARNING;
    /**
     * Same text as _37046.
     */
    public static final String _37047_MSG = "Failed to run distributed backup work: backup session queue size {0} (clear backup session queue)";

    public static int _37050;
    public static final Level _37050_LEVEL = Level.FINE;
    /**
     * Three counts: max backup body size, OS count, backup size.
     */
    public static final String _37050_MSG = "Session join checker: set fail status: fail over delay {0}";

    public static int _37051;
    public static final Level _37051_LEVEL = Level.FINE;
    public static final String _37051_MSG = "Session join checker: set stop status: restart delay {0}";

    public static int _37052;
    public static final Level _37052_LEVEL = Level.FINE;
    public static final String _37052_MSG = "Session join checker: run";

    public static int _37056;
    public static final Level _37056_LEVEL = Level.FINE;
    public static final String _37056_MSG = "Distributed session manager: initialize: info {0}, local ID {1}, local ID {2}";

    public static int _37060;
    public static final Level _37060_LEVEL = Level.FINE;
    public static final String _37060_MSG = "Distributed session manager: get session: info {0}, session ID {1} (get router)";

    public static int _37062;
    public static final Level _37062_LEVEL = Level.FINE;
    public static final String _37062_MSG = "Distributed session manager: get session: info {0}, session ID {1} (get info)";

    public static int _37063;
    public static final Level _37063_LEVEL = Level.FINE;
    public static final String _37063_MSG = "Distributed session manager: get session: info {0}, session ID {1} (select last session)";

    public static int _37085;
    public static final Level _37085_LEVEL = Level.FINE;
    public static final String _37085_MSG = "Backup store: backup: internal ID {0}";

    public static int _37086;
    public static final Level _37086_LEVEL = Level.FINE;
    public static final String _37086_MSG = "Backup store: backup: internal ID {0}, valid {1}";

    public static int _37088;
    public static final Level _37088_LEVEL = Level.FINE;
    public static final String _37088_MSG = "Abstract dynamic remote engine: remove session: send packet {0}, dbid {1} (get opcode receive packet)";

    public static int _37089;
    public static final Level _37089_LEVEL = Level.FINE;
    public static final String _37089_MSG = "Distributed EJB packet handler: handle remove session: server name {0}, internal ID {1}";

    public static int _37090;
    public static final Level _37090_LEVEL = Level.FINE;
    public static final String _37090_MSG = "Distributed session manager: destroy: info {0}, session ID {1}";

    public static int _37091;
    public static final Level _37091_LEVEL = Level.FINE;
    public static final String _37091_MSG = "Abstract dynamic remote engine: remove session: send packet {0}, dbid {1}";

    public static int _37095;
    public static final Level _37095_LEVEL = Level.FINE;
    public static final String _37095_MSG = "File database: recover: session ID {0}";

    public static int _37101;
    public static final Level _37101_LEVEL = Level.WARNING;
    public static final String _37101_MSG = "Failed to get session: local ID {0}";

    public static int _37103;
    public static final Level _37103_LEVEL = Level.FINE;
    public static final String _37103_MSG = "Distributed backup work: process backup local sessions: local ID {0}, backup server name {1}, size {2} (clear session map)";

    public static int _37104;
    public static final Level _37104_LEVEL = Level.FINE;
    public static final String _37104_MSG = "Dynamic backup manager: dump backup";

    public static int _37105;
    public static final Level _37105_LEVEL = Level.FINE;
    public static final String _37105_MSG = "Distributed backup work: process backup local session: local ID {0}, backup server name {1}, session ID {2}";

    public static int _37107;
    public static final Level _37107_LEVEL = Level.FINE;
    public static final String _37107_MSG = "Distributed connection listener: on message";

    public static int _37109;
    public static final Level _37109_LEVEL = Level.WARNING;
    public static final String _37109_MSG = "Failed to send packet";

    public static int _37110;
    public static final Level _37110_LEVEL = Level.WARNING;
    public static final String _37110_MSG = "Failed to handle session request distributed packet handler: server name {0}";

    public static int _37115;
    public static final Level _37115_LEVEL = Level.WARNING;
    public static final String _37115_MSG = "Failed to connect to target: error message {0}";

    public static int _37116;
    public static final Level _37116_LEVEL = Level.FINE;
    public static final String _37116_MSG = "Abstract dynamic remote engine: send packet: target {0}";

    public static int _37117;
    public static final Level _37117_LEVEL = Level.FINE;
    public static final String _37117_MSG = "Abstract dynamic remote engine: send packet: target {0}, target address {1}";

    public static int _37118;
    public static final Level _37118_LEVEL = Level.FINE;
    /**
     * Same text as _37121.
     */
    public static final String _37118_MSG = "Distributed connection listener: on exception: remote address {0} (get remote address transport)";

    public static int _37120;
    public static final Level _37120_LEVEL = Level.FINE;
    public static final String _37120_MSG = "Distributed connection listener: on message: server name {0}";

    public static int _37121;
    public static final Level _37121_LEVEL = Level.FINE;
    /**
     * Same text as _37118.
     */
    public static final String _37121_MSG = "Distributed connection listener: on exception: remote address {0} (get remote address transport)";

    public static int _37122;
    public static final Level _37122_LEVEL = Level.FINE;
    public static final String _37122_MSG = "Distributed backup work: process backup local sessions: local ID {0}, backup server name {1}, size {2} (size session map)";

    public static int _37123;
    public static final Level _37123_LEVEL = Level.FINE;
    public static final String _37123_MSG = "Distributed backup work: serialize sessions: max backup body size {0}, OS count {1}, backup size {2}";

    public static int _37124;
    public static final Level _37124_LEVEL = Level.FINE;
    /**
     * Counterpart of _37123 for the passivation manager, with sbaos count and session count as the
     * last two arguments.
     */
    public static final String _37124_MSG = "Passivation manager: serialize nstore sessions: max backup body size {0}, sbaos count {1}, session count {2}";

    public static int _37125;
    public static final Level _37125_LEVEL = Level.WARNING;
    public static final String _37125_MSG = "Passivation manager: serialize nstore sessions: session ID {0}";

    public static int _37126;
    public static final Level _37126_LEVEL = Level.WARNING;
    /**
     * Same level and argument as _37125 but worded as a failure.
     */
    public static final String _37126_MSG = "Failed to serialize nstore sessions: session ID {0}";

    public static int _37127;
    public static final Level _37127_LEVEL = Level.FINE;
    public static final String _37127_MSG = "Passivation manager: serialize: internal ID {0}, valid {1}, end {2}";

    public static int _37128;
    public static final Level _37128_LEVEL = Level.FINE;
    public static final String _37128_MSG = "Passivation manager: serialize: internal ID {0}, write lock {1}";

    public static int _37731;
    public static final Level _37731_LEVEL = Level.FINE;
    public static final String _37731_MSG = "Distributed session manager: scavenge: info {0}";

    public static int _37804;
    public static final Level _37804_LEVEL = Level.WARNING;
    /**
     * Same text and level as _47804 in JeusMessage_Session4. Both classes use the module name
     * "Session", so only the id separates them.
     */
    public static final String _37804_MSG = "Failed to create m bean: {0}";

    public static int _37900;
    public static final Level _37900_LEVEL = Level.WARNING;
    /**
     * Same text as _37034.
     */
    public static final String _37900_MSG = "Failed to recover file database: copy file database";

    public static int _37901;
    public static final Level _37901_LEVEL = Level.WARNING;
    public static final String _37901_MSG = "Failed to copy file database: {0}";

    public static int _37902;
    public static final Level _37902_LEVEL = Level.FINE;
    public static final String _37902_MSG = "File database: copy file database: d bfile {0}, bad file name {1}";

    public static int _38101;
    public static final Level _38101_LEVEL = Level.FINE;
    public static final String _38101_MSG = "Session GMS service: process join: member token {0}";

    public static int _38103;
    public static final Level _38103_LEVEL = Level.FINE;
    public static final String _38103_MSG = "Session GMS service: process planned shutdown: member token {0}";

    public static int _38105;
    public static final Level _38105_LEVEL = Level.FINE;
    public static final String _38105_MSG = "Session GMS service: process failure: member token {0}";

    public static int _38201;
    public static final Level _38201_LEVEL = Level.FINE;
    /**
     * Three arguments. Both {1} and {2} are labelled status, so the caller decides which is which.
     */
    public static final String _38201_MSG = "Session join checker: set status: server {0}, status {1}, status {2}";

    public static int _39001;
    public static final Level _39001_LEVEL = Level.WARNING;
    public static final String _39001_MSG = "Failed to remove session: {0} (store sessions)";

    public static int _39002;
    public static final Level _39002_LEVEL = Level.WARNING;
    public static final String _39002_MSG = "Failed to serialize sessions: session ID {0}";

    public static int _39003;
    public static final Level _39003_LEVEL = Level.FINE;
    /**
     * Five arguments, {0} through {4}. Callers must pass them in the order the labels show.
     */
    public static final String _39003_MSG = "Distributed backup work: serialize: internal ID {0}, valid {1}, start {2}, end {3}, end {4}";

    public static int _39004;
    public static final Level _39004_LEVEL = Level.WARNING;
    public static final String _39004_MSG = "Distributed backup work: serialize sessions: session ID {0}";

    public static int _39005;
    public static final Level _39005_LEVEL = Level.FINE;
    public static final String _39005_MSG = "Distributed backup work: serialize: internal ID {0}, write lock {1}";

    public static int _39101;
    public static final Level _39101_LEVEL = Level.WARNING;
    public static final String _39101_MSG = "Failed to backup: {0}";

    public static int _39102;
    public static final Level _39102_LEVEL = Level.WARNING;
    public static final String _39102_MSG = "Failed to destroy backup store: {0}";

    public static int _39103;
    public static final Level _39103_LEVEL = Level.FINE;
    public static final String _39103_MSG = "Backup store: destroy: local ID {0}, internal ID {1}";

    public static int _39104;
    public static final Level _39104_LEVEL = Level.FINE;
    public static final String _39104_MSG = "Backup store: scavenge: local ID {0}, total {1}, valid {2}, invalid {3}";

    public static int _39200;
    public static final Level _39200_LEVEL = Level.FINE;
    public static final String _39200_MSG = "Distributed session manager: get session from server: local ID {0}, target server {1}";

    public static int _39201;
    public static final Level _39201_LEVEL = Level.WARNING;
    public static final String _39201_MSG = "Failed to get session from server: local ID {0}, internal ID {1}, target server {2}";

    public static int _39301;
    public static final Level _39301_LEVEL = Level.FINE;
    public static final String _39301_MSG = "Distributed session manager: create session: info {0}, local ID {1}, session {2}";

    public static int _39302;
    public static final Level _39302_LEVEL = Level.FINE;
    public static final String _39302_MSG = "Distributed session manager: get session: info {0}, local ID {1}, session ID {2}";

    public static int _39303;
    public static final Level _39303_LEVEL = Level.FINE;
    public static final String _39303_MSG = "Distributed session manager: migrate: info {0}, local ID {1}, internal ID {2}";

    public static int _39304;
    public static final Level _39304_LEVEL = Level.FINE;
    public static final String _39304_MSG = "Distributed session manager: destroy from server: info {0}, local ID {1}, internal ID {2}, target server {3}";

    public static int _39305;
    public static final Level _39305_LEVEL = Level.FINE;
    /**
     * The passivation manager, backup store and backup work each have a store-sessions message
     * with the same last two arguments. They differ in what {0} is: server ID, local ID or server
     * name.
     */
    public static final String _39305_MSG = "Passivation manager: store sessions: server ID {0}, not resolved session ID {1}, concurrent access count {2}";

    public static int _39306;
    public static final Level _39306_LEVEL = Level.FINE;
    public static final String _39306_MSG = "Backup store: store sessions: local ID {0}, not resolved session ID {1}, concurrent access count {2}";

    public static int _39307;
    public static final Level _39307_LEVEL = Level.FINE;
    public static final String _39307_MSG = "Distributed backup work: process backup local sessions: server name {0}, session ID {1}, concurrent access count {2}";

    static {
        // Must stay after every field. Static fields are initialized top to bottom, so placed any
        // earlier, the _LEVEL fields below it would still be null while init runs.
        ErrorMsgManager.init(JeusMessage_Session3.class);
    }
}
