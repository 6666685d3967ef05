package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Server module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Server extends JeusMessage {

    /** module name */
    public static final String moduleName = "Server";

    /**
     * The id fields are the only non-final ones in each message triple. ErrorMsgManager.init
     * assigns them from outside this class, and a static final field could only be set here. Until
     * the static block at the end has run, every id reads as the Java default 0.
     */
    public static int _0;
    /**
     * Level constants are object references, not compile-time constants, so this field gets its
     * value only when the class initializes, in the textual order of the file.
     */
    public static final Level _0_LEVEL = Level.INFO;
    /**
     * A static final String set from a literal is a compile-time constant, so its text is copied
     * into every class that reads _MSG directly. After editing the text, recompile those callers
     * too. Placeholders such as {0} and {1} are filled by position.
     */
    public static final String _0_MSG = "Server: print server info: version {0}, full version {1}";

    public static int _1;
    public static final Level _1_LEVEL = Level.FINE;
    public static final String _1_MSG = "Server: print server info: spec version {0}, runtime version {1}, vendor {2}";

    public static int _2;
    public static final Level _2_LEVEL = Level.FINE;
    /**
     * This message takes four arguments, {0} to {3}: domain name, server name, listen port and
     * process id, in that order.
     */
    public static final String _2_MSG = "Server: print server info: domain name {0}, server name {1}, listen port {2}, this process PID {3}";

    /**
     * Ids need not run in sequence; the next one after _2 is _4. Ids are matched to messages by
     * the shared field name, never by position in the file.
     */
    public static int _4;
    public static final Level _4_LEVEL = Level.FINE;
    public static final String _4_MSG = "Server: print server info: display name {0}";

    public static int _5;
    public static final Level _5_LEVEL = Level.SEVERE;
    /**
     * The trailing "(server)" is part of the message text. It is not a separate field or argument.
     */
    public static final String _5_MSG = "Server: main method failed (server)";

    public static int _6;
    public static final Level _6_LEVEL = Level.FINE;
    public static final String _6_MSG = "Server: main method: home {0}";

    public static int _46;
    public static final Level _46_LEVEL = Level.SEVERE;
    public static final String _46_MSG = "Failed to initialize SCF (server)";

    public static int _47;
    public static final Level _47_LEVEL = Level.SEVERE;
    public static final String _47_MSG = "Failed to clear cloud servers";

    public static int _48;
    public static final Level _48_LEVEL = Level.INFO;
    public static final String _48_MSG = "System info provider: get JVM info";

    public static int _49;
    public static final Level _49_LEVEL = Level.INFO;
    /**
     * This is the text of _48 plus a condition. _49 and _50 differ only in the value named at the
     * end, so a log line must be told apart by its id or its full text.
     */
    public static final String _49_MSG = "System info provider: get JVM info when license due long value is 2";

    public static int _50;
    public static final Level _50_LEVEL = Level.INFO;
    public static final String _50_MSG = "System info provider: get JVM info when license due long value is 3";

    public static int _51;
    public static final Level _51_LEVEL = Level.INFO;
    public static final String _51_MSG = "System info provider: get JVM info when timeleft below 0";

    public static int _53;
    public static final Level _53_LEVEL = Level.SEVERE;
    public static final String _53_MSG = "Failed to set RMI system properties (server)";

    public static int _60;
    public static final Level _60_LEVEL = Level.SEVERE;
    public static final String _60_MSG = "Failed to init server (server)";

    public static int _61;
    public static final Level _61_LEVEL = Level.FINE;
    public static final String _61_MSG = "Server: init";

    public static int _62;
    public static final Level _62_LEVEL = Level.SEVERE;
    /**
     * This has the same text and level as _60; only the field name differs. Editing one text
     * leaves the other unchanged.
     */
    public static final String _62_MSG = "Failed to init server (server)";

    public static int _63;
    public static final Level _63_LEVEL = Level.FINE;
    public static final String _63_MSG = "Server context: set server log directory: compose path";

    public static int _64;
    public static final Level _64_LEVEL = Level.FINE;
    public static final String _64_MSG = "Server context: set server log directory: get instance";

    public static int _65;
    public static final Level _65_LEVEL = Level.FINE;
    /**
     * This message takes two arguments. The second, {1}, has no label in the text, so its meaning
     * rests entirely on the caller.
     */
    public static final String _65_MSG = "Server context: get server host info: server name {0}, {1}";

    public static int _69;
    public static final Level _69_LEVEL = Level.SEVERE;
    public static final String _69_MSG = "Failed to start transaction manager service (server)";

    public static int _70;
    public static final Level _70_LEVEL = Level.SEVERE;
    public static final String _70_MSG = "Failed to start service";

    public static int _72;
    public static final Level _72_LEVEL = Level.FINE;
    public static final String _72_MSG = "Server: handle exception";

    public static int _75;
    public static final Level _75_LEVEL = Level.WARNING;
    public static final String _75_MSG = "Failed to handle exception server: stop life cycle services";

    public static int _76;
    public static final Level _76_LEVEL = Level.WARNING;
    public static final String _76_MSG = "Failed to handle exception server";

    public static int _79;
    public static final Level _79_LEVEL = Level.SEVERE;
    public static final String _79_MSG = "Failed to handle exception server (server): server name {0}";

    public static int _81;
    public static final Level _81_LEVEL = Level.SEVERE;
    /**
     * The single argument is printed as given. The word "absolute" is only text, and nothing here
     * makes the path absolute.
     */
    public static final String _81_MSG = "Failed to acquire server lock: absolute path {0}";

    public static int _82;
    public static final Level _82_LEVEL = Level.FINE;
    public static final String _82_MSG = "Server: acquire server lock: lock file {0}";

    public static int _96;
    public static final Level _96_LEVEL = Level.WARNING;
    public static final String _96_MSG = "Server: down server failed: destroy";

    public static int _99;
    public static final Level _99_LEVEL = Level.INFO;
    public static final String _99_MSG = "Server: main method: server name {0}";

    public static int _102;
    public static final Level _102_LEVEL = Level.WARNING;
    public static final String _102_MSG = "Server: main method failed: server name {0}";

    public static int _103;
    public static final Level _103_LEVEL = Level.WARNING;
    public static final String _103_MSG = "Failed to send message to das";

    public static int _104;
    public static final Level _104_LEVEL = Level.FINE;
    public static final String _104_MSG = "Server: send message to das";

    public static int _111;
    public static final Level _111_LEVEL = Level.SEVERE;
    public static final String _111_MSG = "Failed to validate engines (server): engine type {0}";

    public static int _112;
    public static final Level _112_LEVEL = Level.INFO;
    public static final String _112_MSG = "Server: create engine: engine type {0}";

    public static int _113;
    public static final Level _113_LEVEL = Level.INFO;
    public static final String _113_MSG = "Server: validate engines: engine type {0}";

    public static int _114;
    public static final Level _114_LEVEL = Level.FINE;
    public static final String _114_MSG = "Class FTP service: start service";

    public static int _115;
    public static final Level _115_LEVEL = Level.WARNING;
    public static final String _115_MSG = "Failed to start service: server exception";

    public static int _116;
    public static final Level _116_LEVEL = Level.SEVERE;
    public static final String _116_MSG = "Failed to start service (server)";

    public static int _154;
    public static final Level _154_LEVEL = Level.SEVERE;
    /**
     * This has the same text and level as _111. Changing one does not change the other.
     */
    public static final String _154_MSG = "Failed to validate engines (server): engine type {0}";

    public static int _155;
    public static final Level _155_LEVEL = Level.SEVERE;
    public static final String _155_MSG = "Failed to create engine (server): engine type {0}";

    public static int _182;
    public static final Level _182_LEVEL = Level.FINE;
    public static final String _182_MSG = "Scheduler service: start service";

    public static int _183;
    public static final Level _183_LEVEL = Level.WARNING;
    public static final String _183_MSG = "Failed to stop service";

    public static int _185;
    public static final Level _185_LEVEL = Level.SEVERE;
    public static final String _185_MSG = "Failed to install security (server)";

    public static int _186;
    public static final Level _186_LEVEL = Level.INFO;
    public static final String _186_MSG = "Server: down server: stop";

    public static int _187;
    public static final Level _187_LEVEL = Level.WARNING;
    public static final String _187_MSG = "Server: down server failed: stop";

    public static int _200;
    public static final Level _200_LEVEL = Level.FINE;
    public static final String _200_MSG = "File synchronizer: connect: host info {0} (get SSL config for client)";

    public static int _201;
    public static final Level _201_LEVEL = Level.FINE;
    public static final String _201_MSG = "File synchronizer: connect: host info {0} (set is connected)";

    public static int _202;
    public static final Level _202_LEVEL = Level.WARNING;
    public static final String _202_MSG = "Failed to check connection: host info {0}";

    public static int _212;
    public static final Level _212_LEVEL = Level.SEVERE;
    public static final String _212_MSG = "File not found in send file: source file name {0}";

    public static int _216;
    public static final Level _216_LEVEL = Level.FINE;
    public static final String _216_MSG = "File synchronizer: receive file";

    public static int _239;
    public static final Level _239_LEVEL = Level.FINE;
    public static final String _239_MSG = "File synchronizer: send file: source file name {0}, destination file name {1} (is server context)";

    public static int _240;
    public static final Level _240_LEVEL = Level.FINE;
    public static final String _240_MSG = "File synchronizer: send file: destination file name {0}";

    public static int _241;
    public static final Level _241_LEVEL = Level.WARNING;
    public static final String _241_MSG = "Failed to start services on boot";

    public static int _242;
    public static final Level _242_LEVEL = Level.INFO;
    /**
     * This has the same text and level as _249.
     */
    public static final String _242_MSG = "Server: start on standby: changed server state";

    public static int _243;
    public static final Level _243_LEVEL = Level.WARNING;
    public static final String _243_MSG = "Failed to start server";

    public static int _244;
    public static final Level _244_LEVEL = Level.FINE;
    public static final String _244_MSG = "Server: start service: service name {0}";

    public static int _245;
    public static final Level _245_LEVEL = Level.SEVERE;
    public static final String _245_MSG = "Failed to start service (server): service name {0}";

    public static int _246;
    public static final Level _246_LEVEL = Level.FINE;
    public static final String _246_MSG = "Server: stop life cycle service: service name {0}";

    public static int _247;
    public static final Level _247_LEVEL = Level.SEVERE;
    public static final String _247_MSG = "Failed to stop life cycle service (server): service name {0}";

    public static int _248;
    public static final Level _248_LEVEL = Level.FINE;
    public static final String _248_MSG = "Server: changed server state: new state {0}";

    public static int _249;
    public static final Level _249_LEVEL = Level.INFO;
    public static final String _249_MSG = "Server: start on standby: changed server state";

    public static int _250;
    public static final Level _250_LEVEL = Level.FINE;
    /**
     * This has the same text and level as _251; both take one argument, the server name.
     */
    public static final String _250_MSG = "Server: start: server name {0} (changed server state)";

    public static int _251;
    public static final Level _251_LEVEL = Level.FINE;
    public static final String _251_MSG = "Server: start: server name {0} (changed server state)";

    public static int _252;
    public static final Level _252_LEVEL = Level.FINE;
    /**
     * Three arguments in this order: server name, retry count, retry interval.
     */
    public static final String _252_MSG = "Server: start: server name {0}, retry count {1}, retry interval {2}";

    public static int _253;
    public static final Level _253_LEVEL = Level.FINE;
    /**
     * Three arguments in this order: server name, current retry count, max retry count. Swapping
     * the last two would log them under the wrong labels.
     */
    public static final String _253_MSG = "Retry on stand by task: run: server name {0}, current retry count {1}, max retry count {2}";

    public static int _261;
    public static final Level _261_LEVEL = Level.INFO;
    public static final String _261_MSG = "Server: down server: {0}";

    public static int _262;
    public static final Level _262_LEVEL = Level.INFO;
    public static final String _262_MSG = "Server: down server: interrupted";

    public static int _265;
    public static final Level _265_LEVEL = Level.FINE;
    public static final String _265_MSG = "Server: down server: release lock lock manager";

    public static int _276;
    public static final Level _276_LEVEL = Level.SEVERE;
    public static final String _276_MSG = "Failed to send file when not result";

    public static int _278;
    public static final Level _278_LEVEL = Level.FINE;
    public static final String _278_MSG = "File synchronizer: send file: source file name {0}";

    public static int _279;
    public static final Level _279_LEVEL = Level.FINE;
    public static final String _279_MSG = "File synchronizer: send file: source file name {0}, destination file name {1} (set so timeout socket)";

    public static int _280;
    public static final Level _280_LEVEL = Level.FINE;
    public static final String _280_MSG = "File synchronizer: send file: source file name {0}, host info {1}";

    public static int _282;
    public static final Level _282_LEVEL = Level.WARNING;
    public static final String _282_MSG = "Failed to send file: close";

    public static int _283;
    public static final Level _283_LEVEL = Level.FINE;
    public static final String _283_MSG = "File synchronizer: receive file: destination file name {0}, source file name {1}";

    public static int _284;
    public static final Level _284_LEVEL = Level.SEVERE;
    public static final String _284_MSG = "File not found in receive file: source file name {0}";

    public static int _285;
    public static final Level _285_LEVEL = Level.FINE;
    public static final String _285_MSG = "File synchronizer: receive file: destination file name {0} (read long input)";

    public static int _286;
    public static final Level _286_LEVEL = Level.FINE;
    public static final String _286_MSG = "File synchronizer: receive file: source file name {0}";

    public static int _287;
    public static final Level _287_LEVEL = Level.FINE;
    public static final String _287_MSG = "File synchronizer: receive file: destination file name {0} (close)";

    public static int _288;
    public static final Level _288_LEVEL = Level.WARNING;
    public static final String _288_MSG = "Failed to receive file";

    public static int _289;
    public static final Level _289_LEVEL = Level.SEVERE;
    public static final String _289_MSG = "Failed to backup old file: destination file name {0}";

    public static int _300;
    public static final Level _300_LEVEL = Level.INFO;
    public static final String _300_MSG = "Server: start on standby: failed to distribute application list {0}";

    public static int _301;
    public static final Level _301_LEVEL = Level.INFO;
    public static final String _301_MSG = "Server: add application: application ID {0}";

    public static int _302;
    public static final Level _302_LEVEL = Level.WARNING;
    /**
     * The same text and level are shared by _302, _304, _306, _307 and _816, each under its own
     * field name.
     */
    public static final String _302_MSG = "Admin server life cycle listener: resync application failed: application ID {0} (get application ID deployment description)";

    public static int _303;
    public static final Level _303_LEVEL = Level.FINE;
    public static final String _303_MSG = "Admin server life cycle listener: resync application: application ID {0} (stop deployment administrator)";

    public static int _304;
    public static final Level _304_LEVEL = Level.WARNING;
    public static final String _304_MSG = "Admin server life cycle listener: resync application failed: application ID {0} (get application ID deployment description)";

    public static int _305;
    public static final Level _305_LEVEL = Level.FINE;
    public static final String _305_MSG = "Admin server life cycle listener: resync application: failed to distribute application list {0}";

    public static int _306;
    public static final Level _306_LEVEL = Level.WARNING;
    public static final String _306_MSG = "Admin server life cycle listener: resync application failed: application ID {0} (get application ID deployment description)";

    public static int _307;
    public static final Level _307_LEVEL = Level.WARNING;
    public static final String _307_MSG = "Admin server life cycle listener: resync application failed: application ID {0} (get application ID deployment description)";

    public static int _308;
    public static final Level _308_LEVEL = Level.FINE;
    public static final String _308_MSG = "Admin server life cycle listener: resync configuration";

    public static int _309;
    public static final Level _309_LEVEL = Level.FINE;
    public static final String _309_MSG = "Server: distribute registered applications: application ID {0}";

    public static int _311;
    public static final Level _311_LEVEL = Level.WARNING;
    public static final String _311_MSG = "Failed to update application state to DAS on boot time";

    public static int _312;
    public static final Level _312_LEVEL = Level.FINE;
    public static final String _312_MSG = "Server: verify this is app target: server name {0}, cluster type name {1}, application ID {2}";

    public static int _313;
    public static final Level _313_LEVEL = Level.FINE;
    public static final String _313_MSG = "Server: update application state to DAS on boot time: application ID {0}, server name {1}";

    public static int _314;
    public static final Level _314_LEVEL = Level.FINE;
    public static final String _314_MSG = "Server: update application state to DAS on re synch time: cluster name {0}, application ID {1}";

    public static int _316;
    public static final Level _316_LEVEL = Level.FINE;
    public static final String _316_MSG = "File synchronizer: receive file: destination file name {0} (release file lock)";

    public static int _317;
    public static final Level _317_LEVEL = Level.FINE;
    public static final String _317_MSG = "Server: verify this is lib target: server name {0}, cluster type name {1}, library ID {2}";

    public static int _324;
    public static final Level _324_LEVEL = Level.SEVERE;
    public static final String _324_MSG = "Failed to validate server descriptor (domain descriptor): server name {0}";

    public static int _333;
    public static final Level _333_LEVEL = Level.SEVERE;
    public static final String _333_MSG = "Failed to validate mail session descriptor (domain descriptor)";

    public static int _334;
    public static final Level _334_LEVEL = Level.SEVERE;
    public static final String _334_MSG = "Failed to validate mail session descriptor (domain descriptor) when empty";

    public static int _335;
    public static final Level _335_LEVEL = Level.SEVERE;
    /**
     * This has the same text and level as _336.
     */
    public static final String _335_MSG = "Failed to validate URL descriptor (domain descriptor)";

    public static int _336;
    public static final Level _336_LEVEL = Level.SEVERE;
    public static final String _336_MSG = "Failed to validate URL descriptor (domain descriptor)";

    /**
     * This is the one id without the leading underscore pattern. Its _LEVEL and _MSG fields must
     * keep the exact MGR_395 prefix to stay part of the same triple.
     */
    public static int MGR_395;
    public static final Level MGR_395_LEVEL = Level.SEVERE;
    public static final String MGR_395_MSG = "Failed to start server (server)";

    public static int _401;
    public static final Level _401_LEVEL = Level.FINE;
    public static final String _401_MSG = "Server: main method: up time {0}";

    /**
     * JeusMessage_Server1 also declares _410, with another text and level FINE. The two are told
     * apart only by the class that qualifies the name.
     */
    public static int _410;
    public static final Level _410_LEVEL = Level.SEVERE;
    public static final String _410_MSG = "Failed to get log text";

    public static int _411;
    public static final Level _411_LEVEL = Level.SEVERE;
    public static final String _411_MSG = "Failed to get file with file pointer location (server)";

    public static int _559;
    public static final Level _559_LEVEL = Level.WARNING;
    public static final String _559_MSG = "Failed to shutdown server";

    public static int _560;
    public static final Level _560_LEVEL = Level.WARNING;
    public static final String _560_MSG = "Failed to run down thread";

    public static int _561;
    public static final Level _561_LEVEL = Level.INFO;
    /**
     * JeusMessage_Server1 also declares _561 with unrelated text. This one takes two arguments,
     * server name then an unlabeled {1}.
     */
    public static final String _561_MSG = "Down thread: run: server name {0}, {1}";

    public static int _576;
    public static final Level _576_LEVEL = Level.WARNING;
    public static final String _576_MSG = "Failed to start service: export name {0}";

    public static int _621;
    public static final Level _621_LEVEL = Level.WARNING;
    public static final String _621_MSG = "Failed to get instance";

    public static int _631;
    public static final Level _631_LEVEL = Level.SEVERE;
    public static final String _631_MSG = "Failed to start server (server) when ex is a bind exception";

    public static int _710;
    public static final Level _710_LEVEL = Level.WARNING;
    public static final String _710_MSG = "Failed to start service: stop service";

    public static int _711;
    public static final Level _711_LEVEL = Level.SEVERE;
    public static final String _711_MSG = "Failed to do start automated transaction recovery service (server)";

    public static int _714;
    public static final Level _714_LEVEL = Level.FINE;
    public static final String _714_MSG = "Automated transaction recovery listener: member failed: source member name {0}, failed TM info {1}";

    public static int _715;
    public static final Level _715_LEVEL = Level.FINE;
    /**
     * This has the same text, level and two arguments as _714.
     */
    public static final String _715_MSG = "Automated transaction recovery listener: member failed: source member name {0}, failed TM info {1}";

    public static int _716;
    public static final Level _716_LEVEL = Level.FINE;
    public static final String _716_MSG = "Automated transaction recovery listener: member failed: source member name {0}, failed TM info {1} (unlock lock)";

    public static int _718;
    public static final Level _718_LEVEL = Level.FINE;
    /**
     * Three arguments, the third unlabeled. _719 takes the same three in the same order, but at
     * WARNING instead of FINE.
     */
    public static final String _718_MSG = "Automated transaction recovery service: get recovery lock: member token {0}, fence lowered sleep time {1}, {2}";

    public static int _719;
    public static final Level _719_LEVEL = Level.WARNING;
    public static final String _719_MSG = "Failed to get recovery lock: member token {0}, fence lowered sleep time {1}, {2}";

    public static int _720;
    public static final Level _720_LEVEL = Level.FINE;
    public static final String _720_MSG = "Automated transaction recovery service: get recovery lock: member token {0}";

    public static int _723;
    public static final Level _723_LEVEL = Level.FINE;
    public static final String _723_MSG = "Automated transaction recovery listener: member failed: source member name {0}";

    public static int _726;
    public static final Level _726_LEVEL = Level.INFO;
    /**
     * Three arguments in this order: an unlabeled {0}, server name, server state.
     */
    public static final String _726_MSG = "Server: start: {0}, server name {1}, server state {2}";

    /**
     * JeusMessage_Server1 also declares _814 with unrelated text.
     */
    public static int _814;
    public static final Level _814_LEVEL = Level.FINE;
    public static final String _814_MSG = "Server: create server bin script";

    public static int _815;
    public static final Level _815_LEVEL = Level.FINE;
    public static final String _815_MSG = "Admin server life cycle listener: resync application: application ID {0} (add changed app list)";

    public static int _816;
    public static final Level _816_LEVEL = Level.WARNING;
    public static final String _816_MSG = "Admin server life cycle listener: resync application failed: application ID {0} (get application ID deployment description)";

    public static int _817;
    public static final Level _817_LEVEL = Level.WARNING;
    public static final String _817_MSG = "Failed to boot time connect: host info {0}";

    public static int _820;
    public static final Level _820_LEVEL = Level.INFO;
    public static final String _820_MSG = "System app type: redeploy system app: app ID {0} (print stack trace exception)";

    public static int _821;
    public static final Level _821_LEVEL = Level.WARNING;
    public static final String _821_MSG = "Admin server life cycle listener: resync application failed: deployment plan name {0}";

    public static int _822;
    public static final Level _822_LEVEL = Level.INFO;
    public static final String _822_MSG = "System app type: redeploy system app: app ID {0} (is shutting down state)";

    public static int _824;
    public static final Level _824_LEVEL = Level.FINE;
    /**
     * JeusMessage_Server1 also declares _824, at SEVERE with no arguments. This one takes two
     * arguments, app id then EJB.
     */
    public static final String _824_MSG = "System app type: start: app ID {0}, EJB {1}";

    public static int _825;
    public static final Level _825_LEVEL = Level.SEVERE;
    public static final String _825_MSG = "Failed to start system app type (server): app ID {0}, EJB {1}";

    static {
        // This block must stay after every field. Java runs static initializers in textual order,
        // so a _LEVEL field declared below it would still be null when init runs. It runs once,
        // when the class is first initialized.
        ErrorMsgManager.init(JeusMessage_Server.class);
    }
}
