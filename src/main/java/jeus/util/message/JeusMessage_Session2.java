package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Session module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Session2 extends JeusMessage {

    /** module name */
    public static final String moduleName = "Session";

    /**
     * Same id, _LEVEL and _MSG pattern and the same moduleName as JeusMessage_Session0. The ids
     * here run from 21002 to 29008 and none repeat one from that class, so callers must import the
     * class that holds the id they need.
     */
    public static int _21002;
    public static final Level _21002_LEVEL = Level.WARNING;
    /**
     * Each _MSG is a constant variable, so its text is copied into the calling classes at compile
     * time. Changing a text only takes effect in callers that are recompiled. The Level fields are
     * not constants and are read at run time.
     */
    public static final String _21002_MSG = "Failed to run backup thread: {0}";

    public static int _21003;
    /**
     * FINE messages fall below the INFO threshold of the default java.util.logging configuration,
     * so they appear only when the Session logger is set to FINE or lower.
     */
    public static final Level _21003_LEVEL = Level.FINE;
    public static final String _21003_MSG = "Backup thread: run: server name {0}, backup name {1} (get backup data manager)";

    public static int _21005;
    public static final Level _21005_LEVEL = Level.SEVERE;
    public static final String _21005_MSG = "Failed to initialize session manager (session server): server name {0}";

    public static int _21006;
    public static final Level _21006_LEVEL = Level.FINE;
    /**
     * The "0" after "export" is literal text, not a placeholder. Only a braced index such as {0}
     * takes an argument.
     */
    public static final String _21006_MSG = "Session manager: export 0: bind name {0}";

    public static int _21007;
    public static final Level _21007_LEVEL = Level.SEVERE;
    /**
     * This message takes no arguments. _21008 is the variant that takes the server name as {0}.
     */
    public static final String _21007_MSG = "Failed to export 0 (session server)";

    public static int _21008;
    public static final Level _21008_LEVEL = Level.SEVERE;
    public static final String _21008_MSG = "Failed to export 0 (session server): server name {0}";

    public static int _21009;
    public static final Level _21009_LEVEL = Level.SEVERE;
    public static final String _21009_MSG = "Failed to unexport 0 (session server): server name {0}";

    public static int _21010;
    public static final Level _21010_LEVEL = Level.WARNING;
    /**
     * The client messages from here on are WARNING, so the default INFO threshold still shows
     * them. This differs from the FINE Session manager traces that share their wording.
     */
    public static final String _21010_MSG = "Session manager client: add session: sm name {0}, key {1}";

    public static int _21011;
    public static final Level _21011_LEVEL = Level.WARNING;
    public static final String _21011_MSG = "Failed to passivate entry: {0}";

    public static int _21012;
    public static final Level _21012_LEVEL = Level.WARNING;
    public static final String _21012_MSG = "Failed to dump backup: entry {0}";

    public static int _21013;
    public static final Level _21013_LEVEL = Level.FINE;
    public static final String _21013_MSG = "Session manager: alive";

    public static int _21015;
    public static final Level _21015_LEVEL = Level.FINE;
    public static final String _21015_MSG = "Central session server: export";

    public static int _21016;
    public static final Level _21016_LEVEL = Level.SEVERE;
    public static final String _21016_MSG = "Failed to export (session server)";

    public static int _21017;
    public static final Level _21017_LEVEL = Level.WARNING;
    public static final String _21017_MSG = "Failed to unexport: clear session mans";

    public static int _21018;
    public static final Level _21018_LEVEL = Level.WARNING;
    public static final String _21018_MSG = "Failed to unexport: update stats";

    public static int _21019;
    public static final Level _21019_LEVEL = Level.WARNING;
    public static final String _21019_MSG = "Failed to run check server timer";

    public static int _21020;
    public static final Level _21020_LEVEL = Level.SEVERE;
    public static final String _21020_MSG = "Failed to make database file (session server)";

    public static int _21022;
    public static final Level _21022_LEVEL = Level.SEVERE;
    public static final String _21022_MSG = "Failed to store (session server)";

    public static int _21023;
    public static final Level _21023_LEVEL = Level.FINE;
    public static final String _21023_MSG = "Session storage: add entry: key {0}";

    public static int _21024;
    public static final Level _21024_LEVEL = Level.SEVERE;
    public static final String _21024_MSG = "Failed to load session storage (session server)";

    public static int _21303;
    public static final Level _21303_LEVEL = Level.FINE;
    public static final String _21303_MSG = "Backup thread: run: server name {0}, backup name {1}";

    public static int _21305;
    public static final Level _21305_LEVEL = Level.FINE;
    public static final String _21305_MSG = "Session manager: passivate entry: server name {0}, entry key {1}";

    public static int _21306;
    public static final Level _21306_LEVEL = Level.FINE;
    public static final String _21306_MSG = "Session manager: dump backup: entry {0}";

    public static int _21307;
    public static final Level _21307_LEVEL = Level.FINE;
    public static final String _21307_MSG = "Session manager: export 0: server name {0}";

    public static int _21308;
    public static final Level _21308_LEVEL = Level.FINE;
    public static final String _21308_MSG = "Session manager: do recovery: server name {0}, {1}";

    public static int _21309;
    public static final Level _21309_LEVEL = Level.WARNING;
    public static final String _21309_MSG = "Failed to do recovery session manager: server name {0}";

    public static int _21311;
    public static final Level _21311_LEVEL = Level.FINE;
    public static final String _21311_MSG = "Session manager: remove session: entry {0}";

    public static int _21312;
    public static final Level _21312_LEVEL = Level.WARNING;
    public static final String _21312_MSG = "Failed to remove session: key {0}";

    public static int _21318;
    public static final Level _21318_LEVEL = Level.WARNING;
    public static final String _21318_MSG = "Session manager client: get session: sm name {0}, key {1}";

    public static int _21319;
    public static final Level _21319_LEVEL = Level.WARNING;
    public static final String _21319_MSG = "Session manager client: remove session: sm name {0}, key {1}";

    public static int _21320;
    public static final Level _21320_LEVEL = Level.WARNING;
    public static final String _21320_MSG = "Backup thread: run: server name {0}";

    public static int _21321;
    public static final Level _21321_LEVEL = Level.WARNING;
    public static final String _21321_MSG = "Session manager client: get all sessions size: sm name {0}";

    public static int _21322;
    public static final Level _21322_LEVEL = Level.WARNING;
    public static final String _21322_MSG = "Session manager client: get active sessions size: sm name {0}";

    public static int _21323;
    public static final Level _21323_LEVEL = Level.WARNING;
    public static final String _21323_MSG = "Session manager client: get passivate sessions size: sm name {0}";

    public static int _21324;
    public static final Level _21324_LEVEL = Level.WARNING;
    public static final String _21324_MSG = "Session manager client: alive: sm name {0}";

    public static int _21326;
    public static final Level _21326_LEVEL = Level.WARNING;
    /**
     * "TO" is literal text. The set ... TO messages take only the sm name, not the value being
     * set.
     */
    public static final String _21326_MSG = "Session manager client: set passivation TO: sm name {0}";

    public static int _21327;
    public static final Level _21327_LEVEL = Level.WARNING;
    public static final String _21327_MSG = "Session manager client: set removal TO: sm name {0}";

    public static int _21328;
    public static final Level _21328_LEVEL = Level.WARNING;
    public static final String _21328_MSG = "Session manager client: set backup trigger: sm name {0}";

    public static int _21329;
    public static final Level _21329_LEVEL = Level.WARNING;
    public static final String _21329_MSG = "Session manager client: set check TO: sm name {0}";

    public static int _21330;
    public static final Level _21330_LEVEL = Level.WARNING;
    public static final String _21330_MSG = "Session manager client: is recovery: sm name {0}";

    public static int _21331;
    public static final Level _21331_LEVEL = Level.WARNING;
    public static final String _21331_MSG = "Session manager client: get backup data: sm name {0}";

    public static int _21332;
    public static final Level _21332_LEVEL = Level.WARNING;
    public static final String _21332_MSG = "Failed to get backup data";

    public static int _21334;
    public static final Level _21334_LEVEL = Level.WARNING;
    public static final String _21334_MSG = "Session manager client: get backup data database: sm name {0}";

    public static int _21335;
    public static final Level _21335_LEVEL = Level.FINE;
    public static final String _21335_MSG = "Session manager: check session: server name {0}, entry key {1}";

    public static int _21336;
    public static final Level _21336_LEVEL = Level.FINE;
    public static final String _21336_MSG = "Session manager client: get current connections";

    public static int _21337;
    public static final Level _21337_LEVEL = Level.FINE;
    public static final String _21337_MSG = "Session manager: add new session: server name {0}, key {1}";

    public static int _21338;
    public static final Level _21338_LEVEL = Level.WARNING;
    public static final String _21338_MSG = "Failed to send async: {0}";

    public static int _21400;
    public static final Level _21400_LEVEL = Level.FINE;
    public static final String _21400_MSG = "Session server connector: destroy: server name {0}";

    public static int _21401;
    public static final Level _21401_LEVEL = Level.FINE;
    public static final String _21401_MSG = "Session server connector: get current connections: server name {0}";

    public static int _21402;
    public static final Level _21402_LEVEL = Level.WARNING;
    public static final String _21402_MSG = "Failed to check ready: svrname {0}";

    public static int _21403;
    public static final Level _21403_LEVEL = Level.WARNING;
    public static final String _21403_MSG = "Session server connector: takeover not thread safe failed: alt server {0}";

    public static int _21404;
    /**
     * This is the only INFO message in this class. Arguments are in the order alt server, server
     * name, error, so a caller that passes the error first shifts every field.
     */
    public static final Level _21404_LEVEL = Level.INFO;
    public static final String _21404_MSG = "Session server connector: run: alt server {0}, server name {1}, error {2}";

    public static int _22002;
    public static final Level _22002_LEVEL = Level.SEVERE;
    /**
     * {0} takes whatever magic value the caller received. The text adds nothing to it.
     */
    public static final String _22002_MSG = "Failed to receive packet: magic {0}";

    public static int _22008;
    public static final Level _22008_LEVEL = Level.FINE;
    public static final String _22008_MSG = "Service handler: service: get {0}, smname {1}";

    public static int _22009;
    public static final Level _22009_LEVEL = Level.FINE;
    public static final String _22009_MSG = "Service handler: service: get {0}, opcode {1}";

    public static int _22010;
    public static final Level _22010_LEVEL = Level.FINE;
    /**
     * Same text as _22011. Only the id shows which of the two places logged the message.
     */
    public static final String _22010_MSG = "Service handler: add session: get {0} (return error)";

    public static int _22011;
    public static final Level _22011_LEVEL = Level.FINE;
    /**
     * Same text as _22010. Keep both ids distinct even though the messages read alike.
     */
    public static final String _22011_MSG = "Service handler: add session: get {0} (return error)";

    public static int _22012;
    public static final Level _22012_LEVEL = Level.WARNING;
    public static final String _22012_MSG = "Failed to add session: {0} (get handler ID)";

    public static int _22013;
    public static final Level _22013_LEVEL = Level.FINE;
    public static final String _22013_MSG = "Service handler: get session: get {0}";

    public static int _22014;
    public static final Level _22014_LEVEL = Level.WARNING;
    public static final String _22014_MSG = "Failed to get session: {0}";

    public static int _22015;
    public static final Level _22015_LEVEL = Level.FINE;
    public static final String _22015_MSG = "Service handler: remove session: get {0}";

    public static int _22016;
    public static final Level _22016_LEVEL = Level.WARNING;
    public static final String _22016_MSG = "Failed to remove session: {0}";

    public static int _22017;
    public static final Level _22017_LEVEL = Level.FINE;
    public static final String _22017_MSG = "Service handler: is alive: get {0}";

    public static int _22018;
    public static final Level _22018_LEVEL = Level.WARNING;
    public static final String _22018_MSG = "Service handler: is alive failed: get {0}";

    public static int _22019;
    public static final Level _22019_LEVEL = Level.WARNING;
    public static final String _22019_MSG = "Failed to get all sessions size: get {0}";

    public static int _22020;
    public static final Level _22020_LEVEL = Level.WARNING;
    public static final String _22020_MSG = "Failed to get active sessions size: get {0}";

    public static int _22021;
    public static final Level _22021_LEVEL = Level.WARNING;
    public static final String _22021_MSG = "Failed to get passivate sessions size: get {0}";

    public static int _22022;
    public static final Level _22022_LEVEL = Level.WARNING;
    public static final String _22022_MSG = "Failed to set check TO: get {0}";

    public static int _22023;
    public static final Level _22023_LEVEL = Level.WARNING;
    public static final String _22023_MSG = "Failed to set backup trigger: get {0}";

    public static int _22024;
    public static final Level _22024_LEVEL = Level.WARNING;
    public static final String _22024_MSG = "Failed to set removal TO: get {0}";

    public static int _22025;
    public static final Level _22025_LEVEL = Level.WARNING;
    public static final String _22025_MSG = "Failed to set passivation TO: get {0}";

    public static int _22026;
    public static final Level _22026_LEVEL = Level.WARNING;
    public static final String _22026_MSG = "Service handler: is recovery failed: get {0}";

    public static int _22027;
    public static final Level _22027_LEVEL = Level.FINE;
    /**
     * Takes two arguments: {0}, then the list size as {1}.
     */
    public static final String _22027_MSG = "Service handler: dump backup: get {0}, list size {1}";

    public static int _22028;
    public static final Level _22028_LEVEL = Level.WARNING;
    public static final String _22028_MSG = "Failed to dump backup: get {0}";

    public static int _22029;
    public static final Level _22029_LEVEL = Level.FINE;
    /**
     * Takes three arguments in the order get, count, size.
     */
    public static final String _22029_MSG = "Service handler: get backup data: get {0}, count {1}, size {2}";

    public static int _22030;
    public static final Level _22030_LEVEL = Level.WARNING;
    public static final String _22030_MSG = "Failed to get backup data: get {0}";

    public static int _22033;
    public static final Level _22033_LEVEL = Level.WARNING;
    public static final String _22033_MSG = "Failed to return error: get {0}";

    public static int _22072;
    public static final Level _22072_LEVEL = Level.FINE;
    public static final String _22072_MSG = "Service handler: receive packet";

    public static int _22073;
    public static final Level _22073_LEVEL = Level.FINE;
    public static final String _22073_MSG = "Service handler: shutdown";

    public static int _22074;
    public static final Level _22074_LEVEL = Level.FINE;
    public static final String _22074_MSG = "Service handler: get backup data";

    public static int _22075;
    public static final Level _22075_LEVEL = Level.FINE;
    public static final String _22075_MSG = "Service handler: get backup data: ID {0}";

    public static int _22076;
    public static final Level _22076_LEVEL = Level.FINE;
    public static final String _22076_MSG = "Service handler: get backup data database: ID {0}";

    public static int _22077;
    public static final Level _22077_LEVEL = Level.FINE;
    public static final String _22077_MSG = "Service handler: make data per socket ID: ID {0}";

    public static int _22078;
    public static final Level _22078_LEVEL = Level.FINE;
    public static final String _22078_MSG = "Service handler: clear data per socket ID: ID {0}";

    public static int _22081;
    public static final Level _22081_LEVEL = Level.FINE;
    public static final String _22081_MSG = "Session server acceptor: handle";

    public static int _22100;
    public static final Level _22100_LEVEL = Level.FINE;
    public static final String _22100_MSG = "Session transceiver: start";

    public static int _22101;
    public static final Level _22101_LEVEL = Level.FINE;
    public static final String _22101_MSG = "Session transceiver: start: node info {0}";

    public static int _22102;
    public static final Level _22102_LEVEL = Level.WARNING;
    public static final String _22102_MSG = "Failed to start session transceiver";

    public static int _22103;
    public static final Level _22103_LEVEL = Level.FINE;
    public static final String _22103_MSG = "Session transceiver: stop";

    public static int _22105;
    public static final Level _22105_LEVEL = Level.FINE;
    public static final String _22105_MSG = "Session transceiver: stop: node info {0}";

    public static int _22106;
    public static final Level _22106_LEVEL = Level.FINE;
    public static final String _22106_MSG = "Session transceiver connection listener: connection closed: sock stream {0}";

    public static int _22107;
    public static final Level _22107_LEVEL = Level.WARNING;
    public static final String _22107_MSG = "Session transceiver connection listener: receive message: sock stream {0}";

    public static int _22120;
    public static final Level _22120_LEVEL = Level.FINE;
    /**
     * Same text as _22124, including the parenthesized suffix. Only the id separates the two
     * places that log it.
     */
    public static final String _22120_MSG = "Session manager acceptor connection listener: connection allowed: socket ID {0} (get socket ID sock stream)";

    public static int _22121;
    public static final Level _22121_LEVEL = Level.FINE;
    /**
     * _22121 and _22122 have identical text. Changing one does not change the other.
     */
    public static final String _22121_MSG = "Session manager acceptor connection listener: connection closed: socket ID {0} (get socket ID socket stream)";

    public static int _22122;
    public static final Level _22122_LEVEL = Level.FINE;
    public static final String _22122_MSG = "Session manager acceptor connection listener: connection closed: socket ID {0} (get socket ID socket stream)";

    public static int _22123;
    public static final Level _22123_LEVEL = Level.WARNING;
    public static final String _22123_MSG = "Failed to add session: {0} (remove session session man)";

    public static int _22124;
    public static final Level _22124_LEVEL = Level.FINE;
    /**
     * Same text as _22120.
     */
    public static final String _22124_MSG = "Session manager acceptor connection listener: connection allowed: socket ID {0} (get socket ID sock stream)";

    public static int _22125;
    public static final Level _22125_LEVEL = Level.WARNING;
    /**
     * The WARNING-level counterpart of the connection allowed traces above. It takes only the
     * socket ID.
     */
    public static final String _22125_MSG = "Session manager acceptor connection listener: connection allowed failed: socket ID {0}";

    public static int _27755;
    public static final Level _27755_LEVEL = Level.WARNING;
    public static final String _27755_MSG = "Failed to do start central session manager: {0}";

    public static int _27758;
    public static final Level _27758_LEVEL = Level.WARNING;
    public static final String _27758_MSG = "Failed to update session to server: {0} (takeover connector)";

    public static int _27760;
    public static final Level _27760_LEVEL = Level.WARNING;
    public static final String _27760_MSG = "Failed to get all sessions size: {0}";

    public static int _27762;
    public static final Level _27762_LEVEL = Level.WARNING;
    public static final String _27762_MSG = "Failed to destroy from server: {0} (takeover connector)";

    public static int _27763;
    public static final Level _27763_LEVEL = Level.FINE;
    public static final String _27763_MSG = "Central session manager: check server: info {0}, cur server {1}, status {2}";

    public static int _27765;
    public static final Level _27765_LEVEL = Level.FINE;
    public static final String _27765_MSG = "Central session manager: check server: info {0}, server name {1} (check ready connector)";

    public static int _27766;
    public static final Level _27766_LEVEL = Level.FINE;
    public static final String _27766_MSG = "Central session manager: check server: info {0}, server name {1} (takeover connector)";

    public static int _27804;
    public static final Level _27804_LEVEL = Level.WARNING;
    public static final String _27804_MSG = "Failed to create m bean: {0}";

    public static int _28001;
    public static final Level _28001_LEVEL = Level.WARNING;
    /**
     * This message has five placeholders, {0} to {4}, so callers must pass five arguments. "byte
     * array" appears twice, and only the position ({2} or {3}) tells the two apart.
     */
    public static final String _28001_MSG = "Central session manager: update session to server: info {0}, session ID {1}, byte array {2}, byte array {3}, {4}";

    public static int _29001;
    public static final Level _29001_LEVEL = Level.FINE;
    public static final String _29001_MSG = "Central session manager: create session: info {0}, server name {1}, session {2}";

    public static int _29002;
    public static final Level _29002_LEVEL = Level.WARNING;
    public static final String _29002_MSG = "Failed to get session from server: {0}";

    public static int _29003;
    public static final Level _29003_LEVEL = Level.WARNING;
    public static final String _29003_MSG = "Failed to destroy from server: {0} (get update ID)";

    public static int _29004;
    public static final Level _29004_LEVEL = Level.WARNING;
    public static final String _29004_MSG = "Failed to update session to server: {0} (check server)";

    public static int _29005;
    public static final Level _29005_LEVEL = Level.FINE;
    /**
     * Takes three arguments in the order memory max bytes, passivation ratio, gc forcefully.
     */
    public static final String _29005_MSG = "Session manager: configure session memory: memory max bytes {0}, passivation ratio {1}, gc forcefully {2}";

    public static int _29006;
    public static final Level _29006_LEVEL = Level.FINE;
    /**
     * {0} is the memory max bytes limit and {1} is the logical memory measured before the check.
     */
    public static final String _29006_MSG = "Session manager: check session memory: memory max bytes {0}, before logical memory {1}";

    public static int _29007;
    public static final Level _29007_LEVEL = Level.FINE;
    /**
     * Takes four arguments. "free memory" labels both {2} and {3}, so the argument order at the
     * call site is the only thing that separates them.
     */
    public static final String _29007_MSG = "Session manager: check session memory: before logical memory {0}, total session memory {1}, free memory {2}, free memory {3}";

    public static int _29008;
    public static final Level _29008_LEVEL = Level.FINE;
    /**
     * This is the two-argument form of _29007, without the free memory values.
     */
    public static final String _29008_MSG = "Session manager: check session memory: before logical memory {0}, total session memory {1}";

    static {
        // Reading an id field from another class triggers class initialization, so this call has
        // run before any outside reader sees the field. This block must stay last so that every
        // Level field is assigned first.
        ErrorMsgManager.init(JeusMessage_Session2.class);
    }
}
