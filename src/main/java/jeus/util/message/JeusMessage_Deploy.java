package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Deploy module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Deploy extends JeusMessage {

    /** module name */
    public static final String moduleName = "Deploy";

    /**
     * Not final: ErrorMsgManager.init assigns the value when the class loads, and a static final
     * field cannot be assigned there.
     */
    public static int _4;
    /**
     * INFO passes the default java.util.logging threshold, unlike the FINE entries around it, so
     * this entry is written without any level change.
     */
    public static final Level _4_LEVEL = Level.INFO;
    /**
     * The _MSG literals are compile-time constants copied into every class that reads them. After
     * editing one, recompile those readers as well. The three placeholders are filled by position:
     * server, cluster, then application ID.
     */
    public static final String _4_MSG = "Domain application management service: get deployment information: server name {0}, cluster name {1}, application ID {2}";

    public static int _5;
    /**
     * FINE is below the default INFO threshold, so this entry appears only when the Deploy logger
     * is set to FINE or lower.
     */
    public static final Level _5_LEVEL = Level.FINE;
    public static final String _5_MSG = "Domain application management service: get applications in app repositories: application ID {0}, application path {1}, absolute path {2}";

    public static int _6;
    public static final Level _6_LEVEL = Level.FINE;
    public static final String _6_MSG = "Domain application management service: get application: application ID {0} (is only distribute deployment information)";

    public static int _7;
    public static final Level _7_LEVEL = Level.FINE;
    /**
     * The text is identical to _17_MSG. Only the id tells the two log sites apart, so changing one
     * text does not change the other.
     */
    public static final String _7_MSG = "Domain application management service: determine targets: server name {0} (set target message deployment result)";

    public static int _8;
    public static final Level _8_LEVEL = Level.FINE;
    public static final String _8_MSG = "Domain application management service: get detailed application information: server name {0}";

    public static int _9;
    public static final Level _9_LEVEL = Level.FINE;
    public static final String _9_MSG = "Domain application management service: get application: application ID {0} (is todo undeploy deployment information)";

    public static int _10;
    public static final Level _10_LEVEL = Level.FINE;
    public static final String _10_MSG = "Domain application management service: redeploy: application path {0}";

    public static int _12;
    public static final Level _12_LEVEL = Level.FINE;
    /**
     * This text is _13_MSG plus a parenthesised suffix. Both take two arguments in the same order.
     */
    public static final String _12_MSG = "Domain application management service: prepare install: application ID {0}, get {1} (get status deployment information)";

    public static int _13;
    public static final Level _13_LEVEL = Level.FINE;
    public static final String _13_MSG = "Domain application management service: prepare install: application ID {0}, get {1}";

    public static int _14;
    public static final Level _14_LEVEL = Level.FINE;
    public static final String _14_MSG = "Domain application management service: pre distribute: application path {0} (distribute failed)";

    public static int _16;
    public static final Level _16_LEVEL = Level.FINE;
    public static final String _16_MSG = "Domain application management service: redeploy: application ID {0} (get message)";

    public static int _17;
    public static final Level _17_LEVEL = Level.FINE;
    /**
     * The text is identical to _7_MSG, and the level is also FINE. The id is the only thing that
     * separates them in a log.
     */
    public static final String _17_MSG = "Domain application management service: determine targets: server name {0} (set target message deployment result)";

    public static int _18;
    public static final Level _18_LEVEL = Level.FINE;
    public static final String _18_MSG = "Domain application management service: add application target: application ID {0}, target server {1}";

    public static int _19;
    public static final Level _19_LEVEL = Level.FINE;
    public static final String _19_MSG = "Domain application management service: add application target: application ID {0}, application path {1}, get {2}";

    public static int _20;
    public static final Level _20_LEVEL = Level.FINE;
    /**
     * Three placeholders. {0} has no label in the text, so only the argument order tells a reader
     * what it holds.
     */
    public static final String _20_MSG = "Domain application management service: add application target: {0}, tobe deployed target servers {1}, application ID {2}";

    public static int _21;
    public static final Level _21_LEVEL = Level.FINE;
    public static final String _21_MSG = "Domain application management service: redeploy";

    public static int _22;
    public static final Level _22_LEVEL = Level.FINE;
    public static final String _22_MSG = "EJB module deployer: get class path loaders: class path {0}";

    public static int _23;
    public static final Level _23_LEVEL = Level.WARNING;
    /**
     * The WARNING text is identical to _24_MSG. Keep the ids distinct, because they are the only
     * difference between the two in a log.
     */
    public static final String _23_MSG = "Failed to add classpath URIs: referenced lib path by class path {0} (close referenced lib archive)";

    public static int _24;
    public static final Level _24_LEVEL = Level.WARNING;
    public static final String _24_MSG = "Failed to add classpath URIs: referenced lib path by class path {0} (close referenced lib archive)";

    public static int _25;
    public static final Level _25_LEVEL = Level.FINE;
    /**
     * FINE, whereas _23 and _24 with the same referenced-lib wording are WARNING. The level, not
     * the wording, decides whether an entry is filtered out.
     */
    public static final String _25_MSG = "Client container: add classpath URIs: referenced lib path by class path {0}";

    public static int _27;
    public static final Level _27_LEVEL = Level.WARNING;
    public static final String _27_MSG = "Failed to distribute: application ID {0} (distribute deployer)";

    public static int _28;
    public static final Level _28_LEVEL = Level.WARNING;
    public static final String _28_MSG = "Failed to distribute: application ID {0}, error {1}";

    public static int _29;
    public static final Level _29_LEVEL = Level.FINE;
    /**
     * Four placeholders. {1} and {2} carry the same label, so the argument order is the only way
     * to tell the two module names apart.
     */
    public static final String _29_MSG = "EAR deployer: determine module URI and name: conflicted URI {0}, module name {1}, module name {2}, original URI {3}";

    public static int _30;
    public static final Level _30_LEVEL = Level.WARNING;
    public static final String _30_MSG = "Failed to distribute: application ID {0} (compare and set state)";

    public static int _31;
    public static final Level _31_LEVEL = Level.SEVERE;
    /**
     * SEVERE with one argument. The trailing clause names the null case in words only and takes no
     * argument of its own.
     */
    public static final String _31_MSG = "Failed to start deployment administrator (application not exist): application ID {0} when deployer is null";

    public static int _32;
    public static final Level _32_LEVEL = Level.SEVERE;
    public static final String _32_MSG = "Failed to redeploy (redeployment): application ID {0} when deployer list holder is null";

    public static int _33;
    public static final Level _33_LEVEL = Level.SEVERE;
    public static final String _33_MSG = "Failed to redeploy (deployment): application name {0} when application type not application type";

    public static int _34;
    public static final Level _34_LEVEL = Level.SEVERE;
    public static final String _34_MSG = "Failed to redeploy (deployment): application name {0} when force normal redeployment is false";

    public static int _35;
    public static final Level _35_LEVEL = Level.INFO;
    public static final String _35_MSG = "Deployment administrator: redeploy: application name {0}";

    public static int _36;
    public static final Level _36_LEVEL = Level.WARNING;
    public static final String _36_MSG = "Failed to redeploy: undistribute new application deployer";

    public static int _37;
    public static final Level _37_LEVEL = Level.SEVERE;
    public static final String _37_MSG = "Failed to redeploy (deployment): application name {0} when application packaged time is value of application packaged time";

    public static int _38;
    public static final Level _38_LEVEL = Level.SEVERE;
    /**
     * The text is identical to _39_MSG, and both are SEVERE. Only the id distinguishes these two
     * undeploy failures.
     */
    public static final String _38_MSG = "Failed to undeploy deployment administrator (deployment): application ID {0} when empty or deployer list size is 1";

    public static int _39;
    public static final Level _39_LEVEL = Level.SEVERE;
    public static final String _39_MSG = "Failed to undeploy deployment administrator (deployment): application ID {0} when empty or deployer list size is 1";

    public static int _40;
    public static final Level _40_LEVEL = Level.SEVERE;
    /**
     * No label separates this text from the others except the condition clause. It takes one
     * argument, the application ID.
     */
    public static final String _40_MSG = "Failed to undeploy deployment administrator (deployment): application ID {0} when not undeploy old and new application and deployer list size above 1";

    public static int _41;
    public static final Level _41_LEVEL = Level.SEVERE;
    public static final String _41_MSG = "Failed to redeploy (redeployment): application ID {0}";

    public static int _42;
    public static final Level _42_LEVEL = Level.INFO;
    /**
     * The text is identical to _43_MSG and has no placeholder, so any argument passed with it is
     * not shown in the text.
     */
    public static final String _42_MSG = "Deployment administrator: redeploy";

    public static int _43;
    public static final Level _43_LEVEL = Level.INFO;
    public static final String _43_MSG = "Deployment administrator: redeploy";

    public static int _44;
    public static final Level _44_LEVEL = Level.INFO;
    /**
     * INFO with no placeholder. The condition clause is fixed text, not a filled value.
     */
    public static final String _44_MSG = "Deployment administrator: redeploy when distribute only on redeploy is true";

    public static int _45;
    public static final Level _45_LEVEL = Level.FINE;
    public static final String _45_MSG = "Application type jaxb helper: fill application descriptor info from archive: strip to string {0}";

    public static int _46;
    public static final Level _46_LEVEL = Level.SEVERE;
    public static final String _46_MSG = "Failed to start deployment administrator (application not exist): application ID {0} when finding new application";

    public static int _47;
    public static final Level _47_LEVEL = Level.FINE;
    public static final String _47_MSG = "Shared library manager: refresh: shared lib config {0}";

    public static int _48;
    public static final Level _48_LEVEL = Level.FINE;
    public static final String _48_MSG = "Abstract deployer: clear generation directory: builder {0}";

    public static int _49;
    public static final Level _49_LEVEL = Level.WARNING;
    public static final String _49_MSG = "Failed to clear generation directory: be deleted {0}";

    public static int _50;
    public static final Level _50_LEVEL = Level.FINE;
    public static final String _50_MSG = "Extension library manager: get class path entries: reference {0}";

    public static int _51;
    public static final Level _51_LEVEL = Level.SEVERE;
    /**
     * No placeholder, so this SEVERE entry carries no application identifier in its text.
     */
    public static final String _51_MSG = "Failed to determine graceful redeployment information (deployment)";

    public static int _52;
    public static final Level _52_LEVEL = Level.SEVERE;
    /**
     * One placeholder, the application name. The word "determined" is part of the label, not a
     * second value.
     */
    public static final String _52_MSG = "Failed to determine application deployment description (deployment): application name determined {0}";

    public static int _53;
    public static final Level _53_LEVEL = Level.WARNING;
    public static final String _53_MSG = "Failed to run auto redeploy task: application ID {0}";

    public static int _55;
    public static final Level _55_LEVEL = Level.WARNING;
    public static final String _55_MSG = "Failed to redeploy";

    public static int _56;
    public static final Level _56_LEVEL = Level.FINE;
    public static final String _56_MSG = "Domain application management service: remove application target: application name {0}";

    public static int _57;
    public static final Level _57_LEVEL = Level.WARNING;
    public static final String _57_MSG = "Domain application management service: remove application target: application name {0} (set message deployment result)";

    public static int _59;
    public static final Level _59_LEVEL = Level.WARNING;
    public static final String _59_MSG = "Failed to set auto redeploy task";

    public static int _60;
    public static final Level _60_LEVEL = Level.FINE;
    public static final String _60_MSG = "Domain application management service: distribute list internal: deployment result map {0}";

    public static int _61;
    public static final Level _61_LEVEL = Level.FINE;
    public static final String _61_MSG = "Domain application management service: undeploy list internal: succeeded application list {0}";

    public static int _62;
    public static final Level _62_LEVEL = Level.FINE;
    public static final String _62_MSG = "Domain application management service: add applications of repository: app repository path {0}";

    public static int _66;
    public static final Level _66_LEVEL = Level.FINE;
    /**
     * Two placeholders: the failed app IDs first, then the maximum retry count.
     */
    public static final String _66_MSG = "Retry on stand by task: run: failed app IDs {0}, max retry count {1}";

    public static int _67;
    public static final Level _67_LEVEL = Level.FINE;
    public static final String _67_MSG = "Deploy to server task: distribute: deployment descriptor map {0}, target server name {1}";

    public static int _68;
    public static final Level _68_LEVEL = Level.FINE;
    public static final String _68_MSG = "Deploy to server task: distribute: key set {0}, target server name {1}";

    public static int _69;
    public static final Level _69_LEVEL = Level.FINE;
    /**
     * Three placeholders, in this order: application ID, state, target server name.
     */
    public static final String _69_MSG = "Deploy to server task: distribute: application ID {0}, state {1}, target server name {2}";

    public static int _70;
    public static final Level _70_LEVEL = Level.FINE;
    public static final String _70_MSG = "Deploy to server task: distribute: application ID {0}, target server name {1}";

    public static int _71;
    public static final Level _71_LEVEL = Level.FINE;
    public static final String _71_MSG = "Deploy to server task: start application: deployment descriptor map {0}, target server name {1}";

    public static int _72;
    public static final Level _72_LEVEL = Level.FINE;
    /**
     * The text differs from _73_MSG only in its parenthesised suffix. Both take application ID
     * then target server name.
     */
    public static final String _72_MSG = "Deploy to server task: start application: application ID {0}, target server name {1} (get exception server deployment result)";

    public static int _73;
    public static final Level _73_LEVEL = Level.FINE;
    public static final String _73_MSG = "Deploy to server task: start application: application ID {0}, target server name {1} (set target message deployment result)";

    public static int _74;
    public static final Level _74_LEVEL = Level.FINE;
    /**
     * The text is identical to _81_MSG. The two ids are the only way to tell the two run sites
     * apart.
     */
    public static final String _74_MSG = "Deploy to server task: run: application ID {0}, target server name {1} (get instance)";

    public static int _75;
    public static final Level _75_LEVEL = Level.WARNING;
    /**
     * The WARNING text is identical to _82_MSG. Only the id distinguishes them.
     */
    public static final String _75_MSG = "Failed to run deploy to server task: application ID {0}, target server name {1}";

    public static int _76;
    public static final Level _76_LEVEL = Level.FINE;
    public static final String _76_MSG = "Deploy to server task: stop application: deployment descriptor map {0}, target server name {1}";

    public static int _77;
    public static final Level _77_LEVEL = Level.FINE;
    public static final String _77_MSG = "Deploy to server task: stop application: application ID {0}, target server name {1} (get exception server deployment result)";

    public static int _78;
    public static final Level _78_LEVEL = Level.FINE;
    /**
     * Three placeholders, in this order: application ID, app state, target server name.
     */
    public static final String _78_MSG = "Deploy to server task: is retry to stop exception: application ID {0}, app state {1}, target server name {2}";

    public static int _79;
    public static final Level _79_LEVEL = Level.FINE;
    public static final String _79_MSG = "Deploy to server task: is retry to start exception: application ID {0}, target server name {1} (set successful deployment result)";

    public static int _80;
    public static final Level _80_LEVEL = Level.FINE;
    public static final String _80_MSG = "Deploy to server task: stop application: application ID {0}, target server name {1} (set target message deployment result)";

    public static int _81;
    public static final Level _81_LEVEL = Level.FINE;
    /**
     * The text is identical to _74_MSG, and both are FINE.
     */
    public static final String _81_MSG = "Deploy to server task: run: application ID {0}, target server name {1} (get instance)";

    public static int _82;
    public static final Level _82_LEVEL = Level.WARNING;
    /**
     * The text is identical to _75_MSG at the same WARNING level.
     */
    public static final String _82_MSG = "Failed to run deploy to server task: application ID {0}, target server name {1}";

    public static int _83;
    public static final Level _83_LEVEL = Level.FINE;
    public static final String _83_MSG = "Deploy to server task: undistribute: deployment descriptor map {0}, target server name {1}";

    public static int _84;
    public static final Level _84_LEVEL = Level.FINE;
    public static final String _84_MSG = "Deploy to server task: undistribute: application ID {0}, target server name {1} (get exception server deployment result)";

    public static int _85;
    public static final Level _85_LEVEL = Level.FINE;
    public static final String _85_MSG = "Deploy to server task: undistribute: application ID {0}, target server name {1} (set target message deployment result)";

    public static int _86;
    public static final Level _86_LEVEL = Level.FINE;
    public static final String _86_MSG = "Deploy to server task: undeploy: deployment descriptor map {0}, target server name {1}";

    public static int _87;
    public static final Level _87_LEVEL = Level.FINE;
    public static final String _87_MSG = "Deploy to server task: undeploy: application ID {0}, target server name {1} (get exception server deployment result)";

    public static int _88;
    public static final Level _88_LEVEL = Level.FINE;
    public static final String _88_MSG = "Deploy to server task: undeploy: application ID {0}, target server name {1} (set target message deployment result)";

    public static int _89;
    public static final Level _89_LEVEL = Level.FINE;
    public static final String _89_MSG = "Deploy to server task: redeploy: application ID {0}, target server name {1} (redeploy server deployment service m bean)";

    public static int _90;
    public static final Level _90_LEVEL = Level.FINE;
    public static final String _90_MSG = "Deploy to server task: redeploy: application ID {0}, target server name {1} (get application ID deployment description)";

    public static int _91;
    public static final Level _91_LEVEL = Level.WARNING;
    public static final String _91_MSG = "Failed to redeploy: application ID {0}, target server name {1}";

    public static int _92;
    public static final Level _92_LEVEL = Level.WARNING;
    /**
     * _92, _93 and _94 each take one argument, the target server. Only the word before "modules"
     * differs.
     */
    public static final String _92_MSG = "Failed to get available modules: target server {0}";

    public static int _93;
    public static final Level _93_LEVEL = Level.WARNING;
    public static final String _93_MSG = "Failed to get non running modules: target server {0}";

    public static int _94;
    public static final Level _94_LEVEL = Level.WARNING;
    public static final String _94_MSG = "Failed to get running modules: target server {0}";

    public static int _95;
    public static final Level _95_LEVEL = Level.FINE;
    public static final String _95_MSG = "Deployment administrator: distribute: application ID {0} (put if absent distribute fence map)";

    public static int _96;
    public static final Level _96_LEVEL = Level.FINE;
    public static final String _96_MSG = "Deployment administrator: distribute: application ID {0} (start)";

    public static int _97;
    public static final Level _97_LEVEL = Level.SEVERE;
    /**
     * Two placeholders: application ID, then the current state.
     */
    public static final String _97_MSG = "Failed to start abstract deployer (application already started): application ID {0}, current state {1}";

    public static int _98;
    public static final Level _98_LEVEL = Level.FINE;
    public static final String _98_MSG = "Deployment administrator: start: application ID {0}";

    public static int _99;
    public static final Level _99_LEVEL = Level.FINE;
    public static final String _99_MSG = "Deployment administrator: start: builder {0}";

    public static int _100;
    public static final Level _100_LEVEL = Level.FINE;
    /**
     * Three placeholders, ending with the server state. The sibling _79 takes only two.
     */
    public static final String _100_MSG = "Deploy to server task: is retry to start exception: application ID {0}, target server name {1}, server state {2}";

    public static int _101;
    public static final Level _101_LEVEL = Level.FINE;
    public static final String _101_MSG = "Deployment administrator: stop: application ID {0} (get deployer)";

    public static int _102;
    public static final Level _102_LEVEL = Level.FINE;
    public static final String _102_MSG = "Deployment administrator: stop: application ID {0} (undistribute)";

    public static int _103;
    public static final Level _103_LEVEL = Level.FINE;
    public static final String _103_MSG = "Deployment administrator: undeploy: application ID {0} (deployment exception)";

    public static int _104;
    public static final Level _104_LEVEL = Level.FINE;
    public static final String _104_MSG = "Deployment administrator: undeploy: application ID {0}";

    public static int _105;
    public static final Level _105_LEVEL = Level.FINE;
    public static final String _105_MSG = "Deployment administrator: redeploy: application ID {0} (put if absent redeploy fence map)";

    public static int _106;
    public static final Level _106_LEVEL = Level.FINE;
    public static final String _106_MSG = "Deployment administrator: redeploy: application ID {0} (is force normal redeployment new deployment description)";

    public static int _107;
    public static final Level _107_LEVEL = Level.FINE;
    public static final String _107_MSG = "Abstract deployer: unload persistence units";

    public static int _108;
    public static final Level _108_LEVEL = Level.FINE;
    public static final String _108_MSG = "Abstract deployer: clear generation directory: be deleted {0} (exists to be deleted)";

    public static int _109;
    public static final Level _109_LEVEL = Level.FINE;
    public static final String _109_MSG = "Abstract deployer: clear generation directory: be deleted {0} (clear deployment root and work space)";

    public static int _111;
    public static final Level _111_LEVEL = Level.FINE;
    public static final String _111_MSG = "Abstract deployer: clear deployment root and work space: be deleted {0} (delete directory recursively)";

    public static int _112;
    public static final Level _112_LEVEL = Level.WARNING;
    public static final String _112_MSG = "Failed to clear deployment root and work space: be deleted {0}";

    public static int _113;
    public static final Level _113_LEVEL = Level.FINE;
    public static final String _113_MSG = "Abstract deployer: get generation directory archive: application ID {0}, directory path {1}";

    public static int _114;
    public static final Level _114_LEVEL = Level.SEVERE;
    public static final String _114_MSG = "Failed to extract application (deployment): application path {0}, archive URI {1}";

    public static int _115;
    public static final Level _115_LEVEL = Level.FINE;
    /**
     * No placeholder. The words after the colon are fixed text.
     */
    public static final String _115_MSG = "Abstract deployer: get persistence descriptor: get deployment descriptor description file";

    public static int _116;
    public static final Level _116_LEVEL = Level.FINE;
    public static final String _116_MSG = "Abstract deployer: get persistence descriptor: deployment exception";

    public static int _117;
    public static final Level _117_LEVEL = Level.FINE;
    public static final String _117_MSG = "Abstract deployer: load persistence units: absolute path {0}";

    public static int _118;
    public static final Level _118_LEVEL = Level.WARNING;
    public static final String _118_MSG = "Failed to load persistence units";

    public static int _119;
    public static final Level _119_LEVEL = Level.WARNING;
    public static final String _119_MSG = "Failed to get persistence descriptor";

    public static int _120;
    public static final Level _120_LEVEL = Level.WARNING;
    public static final String _120_MSG = "Failed to update app info file: archive URI {0}";

    public static int _122;
    public static final Level _122_LEVEL = Level.SEVERE;
    public static final String _122_MSG = "Failed to check deploy (deployment): application ID {0}";

    public static int _124;
    public static final Level _124_LEVEL = Level.FINE;
    public static final String _124_MSG = "Domain application management service: remove applications of repository: application ID {0}, status {1}, app repository path {2}";

    public static int _125;
    public static final Level _125_LEVEL = Level.FINE;
    public static final String _125_MSG = "Domain application management service: update application state in server on resynch time: application ID {0}, server name {1}";

    public static int _126;
    public static final Level _126_LEVEL = Level.FINE;
    public static final String _126_MSG = "Abstract deployer: clear deployment root and work space: be deleted {0} (is graceful redeployment supported graceful redeployment information)";

    public static int _127;
    public static final Level _127_LEVEL = Level.FINE;
    public static final String _127_MSG = "Domain application management service: pre distribute: distribute failed";

    public static int _128;
    public static final Level _128_LEVEL = Level.WARNING;
    public static final String _128_MSG = "Failed to check deployment image resuable";

    public static int _129;
    public static final Level _129_LEVEL = Level.FINE;
    public static final String _129_MSG = "Deployment administrator: download app file: current server name {0}";

    public static int _130;
    public static final Level _130_LEVEL = Level.FINE;
    public static final String _130_MSG = "Deployment administrator: download app file: application ID {0} (set application path application deployment description)";

    public static int _131;
    public static final Level _131_LEVEL = Level.SEVERE;
    /**
     * SEVERE, though the text reads like a progress line. Filtering follows the level field, not
     * the wording.
     */
    public static final String _131_MSG = "Deployment administrator: download app file failed (deployment): application ID {0}";

    public static int _132;
    public static final Level _132_LEVEL = Level.FINE;
    public static final String _132_MSG = "Deployment administrator: download app file: server name {0}";

    public static int _133;
    public static final Level _133_LEVEL = Level.FINE;
    public static final String _133_MSG = "Deployment administrator: download app file: set application path application deployment description";

    public static int _134;
    public static final Level _134_LEVEL = Level.FINE;
    /**
     * Four placeholders in a fixed order: DAS name, DAS host info, current server name, local host
     * info. _508_MSG extends this list to six.
     */
    public static final String _134_MSG = "Deployment administrator: download app file: das name {0}, das host info {1}, current server name {2}, local host info {3}";

    public static int _135;
    public static final Level _135_LEVEL = Level.WARNING;
    public static final String _135_MSG = "Failed to get application info";

    public static int _136;
    public static final Level _136_LEVEL = Level.FINE;
    public static final String _136_MSG = "Auto redeploy task: run";

    public static int _137;
    public static final Level _137_LEVEL = Level.WARNING;
    public static final String _137_MSG = "Failed to run auto redeploy task";

    public static int _159;
    public static final Level _159_LEVEL = Level.SEVERE;
    public static final String _159_MSG = "Failed to fill application descriptor info from archive (deployment)";

    public static int _160;
    public static final Level _160_LEVEL = Level.SEVERE;
    public static final String _160_MSG = "Failed to get component descriptor file";

    public static int _161;
    public static final Level _161_LEVEL = Level.SEVERE;
    /**
     * One placeholder, the current state. _162_MSG is the same failure keyed by application ID
     * instead.
     */
    public static final String _161_MSG = "Failed to start abstract deployer (deployment): current state {0}";

    public static int _162;
    public static final Level _162_LEVEL = Level.SEVERE;
    public static final String _162_MSG = "Failed to start abstract deployer (deployment): application ID {0}";

    public static int _163;
    public static final Level _163_LEVEL = Level.SEVERE;
    public static final String _163_MSG = "Failed to stop abstract deployer (application already stopped)";

    public static int _164;
    public static final Level _164_LEVEL = Level.SEVERE;
    public static final String _164_MSG = "Failed to stop abstract deployer (deployment): application ID {0}";

    public static int _165;
    public static final Level _165_LEVEL = Level.SEVERE;
    public static final String _165_MSG = "Failed to prepare undeploy: name {0}";

    public static int _166;
    public static final Level _166_LEVEL = Level.SEVERE;
    public static final String _166_MSG = "Failed to distribute 1 (deployment): module name {0}";

    public static int _167;
    public static final Level _167_LEVEL = Level.SEVERE;
    public static final String _167_MSG = "Failed to deploy exploded standalone app client (deployment): module name {0} when main class name is null";

    public static int _168;
    public static final Level _168_LEVEL = Level.SEVERE;
    public static final String _168_MSG = "Failed to deploy exploded standalone app client (deployment): main class name {0}, module name {1}";

    public static int _169;
    public static final Level _169_LEVEL = Level.SEVERE;
    public static final String _169_MSG = "Failed to deploy exploded standalone app client (deployment): module name {0} when domain context is null";

    public static int _170;
    public static final Level _170_LEVEL = Level.SEVERE;
    /**
     * The "dummy is set" clause is fixed text. The only argument is the application ID.
     */
    public static final String _170_MSG = "Failed to distribute (deployment): application ID {0} when put if absent application ID dummy is set";

    public static int _171;
    public static final Level _171_LEVEL = Level.SEVERE;
    public static final String _171_MSG = "Failed to distribute (deployment): application ID {0} when deployer is set";

    public static int _172;
    public static final Level _172_LEVEL = Level.SEVERE;
    public static final String _172_MSG = "Failed to undeploy deployment administrator (deployment)";

    public static int _173;
    public static final Level _173_LEVEL = Level.SEVERE;
    public static final String _173_MSG = "Failed to redeploy (redeployment): application ID {0} when put if absent application ID dummy is set";

    public static int _174;
    public static final Level _174_LEVEL = Level.SEVERE;
    /**
     * No placeholder. _131_MSG is the same download failure with an application ID argument.
     */
    public static final String _174_MSG = "Deployment administrator: download app file failed (deployment)";

    public static int _175;
    public static final Level _175_LEVEL = Level.SEVERE;
    public static final String _175_MSG = "Failed to determine application deployment description (registered file not found): application ID {0}, application path {1}";

    public static int _176;
    public static final Level _176_LEVEL = Level.SEVERE;
    public static final String _176_MSG = "Failed to determine application deployment description (deployment): application ID {0}";

    public static int _177;
    public static final Level _177_LEVEL = Level.SEVERE;
    public static final String _177_MSG = "Failed to determine application deployment description (deployment): application path {0}";

    public static int _178;
    public static final Level _178_LEVEL = Level.INFO;
    public static final String _178_MSG = "Domain application management service: upgrade application descriptor";

    public static int _179;
    public static final Level _179_LEVEL = Level.INFO;
    public static final String _179_MSG = "Domain application management service: upgrade application descriptor when module type is null";

    public static int _180;
    public static final Level _180_LEVEL = Level.INFO;
    public static final String _180_MSG = "Domain application management service: process staging";

    public static int _181;
    public static final Level _181_LEVEL = Level.SEVERE;
    public static final String _181_MSG = "Failed to determine application deployment description (deployment)";

    public static int _182;
    public static final Level _182_LEVEL = Level.SEVERE;
    /**
     * The single placeholder is an error value, unlike most entries, which take IDs or names.
     */
    public static final String _182_MSG = "Invalid state in get EJB module deployer factory: error {0}";

    public static int _183;
    public static final Level _183_LEVEL = Level.SEVERE;
    public static final String _183_MSG = "EAR deployer: inner single module pre distribute 2 failed (deployment): module name {0}";

    public static int _184;
    public static final Level _184_LEVEL = Level.SEVERE;
    public static final String _184_MSG = "EAR deployer: inner single module post distribute 2 failed (deployment): module name {0}";

    public static int _185;
    public static final Level _185_LEVEL = Level.SEVERE;
    public static final String _185_MSG = "Failed to create deployment root and workspace (deployment): deployment root path {0}";

    public static int _186;
    public static final Level _186_LEVEL = Level.SEVERE;
    public static final String _186_MSG = "Failed to determine module URI (deployment): module URI {0}, module URI alternative {1}";

    public static int _187;
    public static final Level _187_LEVEL = Level.SEVERE;
    public static final String _187_MSG = "Failed to process library directory EAR deployer (deployment): lib directory path {0}";

    public static int _188;
    public static final Level _188_LEVEL = Level.SEVERE;
    public static final String _188_MSG = "Failed to extract module (deployment): module URI {0}";

    public static int _189;
    public static final Level _189_LEVEL = Level.SEVERE;
    public static final String _189_MSG = "EAR deployer: scan persistence units failed (deployment): entry {0}";

    /**
     * The text is identical to _190_MSG, and both are SEVERE. Each takes one entry argument.
     */
    public static int _190;
    public static final Level _190_LEVEL = Level.SEVERE;
    public static final String _190_MSG = "EAR deployer: scan persistence units failed (deployment): entry {0}";

    /**
     * The text is identical to _189_MSG. The id is the only difference between the two in a log.
     */
    public static int _191;
    public static final Level _191_LEVEL = Level.SEVERE;
    public static final String _191_MSG = "Failed to deploy EJB module deployer (deployment): archive URI {0}";

    public static int _193;
    public static final Level _193_LEVEL = Level.SEVERE;
    public static final String _193_MSG = "Failed to deploy EAR exploded (deployment) when module type is null";

    public static int _194;
    public static final Level _194_LEVEL = Level.SEVERE;
    public static final String _194_MSG = "Failed to deploy EAR exploded (deployment) when empty";

    public static int _195;
    public static final Level _195_LEVEL = Level.SEVERE;
    public static final String _195_MSG = "Failed to undeploy deployment administrator (deployment): application ID {0} when running not new deployer state";

    public static int _196;
    public static final Level _196_LEVEL = Level.SEVERE;
    public static final String _196_MSG = "Failed to redeploy (deployment): application ID {0}";

    public static int _197;
    public static final Level _197_LEVEL = Level.SEVERE;
    public static final String _197_MSG = "Failed to redeploy (deployment)";

    public static int _198;
    public static final Level _198_LEVEL = Level.FINE;
    public static final String _198_MSG = "Domain application management service: check distribute options: application ID {0}, deployed state {1}";

    public static int _199;
    public static final Level _199_LEVEL = Level.WARNING;
    public static final String _199_MSG = "Failed to distribute: application ID {0} (undistribute)";

    public static int _201;
    public static final Level _201_LEVEL = Level.FINE;
    public static final String _201_MSG = "Deployment administrator: download app file: set application path application deployment description";

    public static int _202;
    public static final Level _202_LEVEL = Level.FINE;
    public static final String _202_MSG = "Deployment administrator: download deployment plans: deployment plan name {0} (add deployment plan name set download failed)";

    public static int _203;
    public static final Level _203_LEVEL = Level.FINE;
    public static final String _203_MSG = "Deployment administrator: download deployment plan: deployment plan name {0} (copy with last modified)";

    public static int _204;
    public static final Level _204_LEVEL = Level.FINE;
    /**
     * The text is identical to _203_MSG at FINE. Only the id tells them apart.
     */
    public static final String _204_MSG = "Deployment administrator: download deployment plan: deployment plan name {0} (copy with last modified)";

    public static int _205;
    public static final Level _205_LEVEL = Level.WARNING;
    public static final String _205_MSG = "Deployment administrator: download deployment plan failed: deployment plan name {0}";

    public static int _206;
    public static final Level _206_LEVEL = Level.WARNING;
    public static final String _206_MSG = "Deployment administrator: download deployment plans failed: deployment plan name {0} (add deployment plan name set download failed)";

    public static int _207;
    public static final Level _207_LEVEL = Level.FINE;
    public static final String _207_MSG = "Deployment administrator: download deployment plan: deployment plan name {0} (deployment exception)";

    public static int _208;
    public static final Level _208_LEVEL = Level.FINE;
    /**
     * The text is identical to _202_MSG at FINE. The WARNING entries _206, _216 and _218 reuse the
     * same wording.
     */
    public static final String _208_MSG = "Deployment administrator: download deployment plans: deployment plan name {0} (add deployment plan name set download failed)";

    public static int _209;
    public static final Level _209_LEVEL = Level.FINE;
    /**
     * The text is identical to _207_MSG.
     */
    public static final String _209_MSG = "Deployment administrator: download deployment plan: deployment plan name {0} (deployment exception)";

    public static int _210;
    public static final Level _210_LEVEL = Level.SEVERE;
    /**
     * One placeholder. "scheam" is part of the fixed label text.
     */
    public static final String _210_MSG = "Failed to validate XML (deployment): scheam URL {0}";

    public static int _211;
    public static final Level _211_LEVEL = Level.SEVERE;
    public static final String _211_MSG = "Failed to validate XML (deployment): absolute path {0}";

    public static int _212;
    public static final Level _212_LEVEL = Level.SEVERE;
    /**
     * The text is identical to _211_MSG, and both are SEVERE with one path argument.
     */
    public static final String _212_MSG = "Failed to validate XML (deployment): absolute path {0}";

    public static int _213;
    public static final Level _213_LEVEL = Level.SEVERE;
    public static final String _213_MSG = "Failed to parse XML (deployment): absolute path {0}";

    public static int _214;
    public static final Level _214_LEVEL = Level.SEVERE;
    public static final String _214_MSG = "Failed to unmarshal descriptor (deployment)";

    public static int _215;
    public static final Level _215_LEVEL = Level.SEVERE;
    /**
     * Four placeholders, in this order: plan file name, application ID, action, x path.
     */
    public static final String _215_MSG = "Failed to apply deployment plan applier (deployment): deployment plan file name {0}, application ID {1}, action {2}, x path {3}";

    public static int _216;
    public static final Level _216_LEVEL = Level.WARNING;
    /**
     * The WARNING text is identical to _206_MSG and _218_MSG. Three ids share one wording.
     */
    public static final String _216_MSG = "Deployment administrator: download deployment plans failed: deployment plan name {0} (add deployment plan name set download failed)";

    public static int _217;
    public static final Level _217_LEVEL = Level.FINE;
    public static final String _217_MSG = "Deployment administrator: download deployment plan: deployment plan name {0} (get instance)";

    public static int _218;
    public static final Level _218_LEVEL = Level.WARNING;
    public static final String _218_MSG = "Deployment administrator: download deployment plans failed: deployment plan name {0} (add deployment plan name set download failed)";

    public static int _219;
    public static final Level _219_LEVEL = Level.INFO;
    /**
     * {0} and {2} carry the same label. The argument order is the only thing that separates them.
     */
    public static final String _219_MSG = "App client module deployment plan applier: log descriptor deployment plan applied: standard descriptor {0}, application ID {1}, standard descriptor {2}";

    public static int _220;
    public static final Level _220_LEVEL = Level.INFO;
    /**
     * Four placeholders. {0} and {3} share a label, with module URI and application ID between
     * them.
     */
    public static final String _220_MSG = "App client module deployment plan applier: log descriptor deployment plan applied: standard descriptor {0}, module URI {1}, application ID {2}, standard descriptor {3}";

    public static int _221;
    public static final Level _221_LEVEL = Level.FINE;
    public static final String _221_MSG = "Deployment plan applier: apply: application ID {0}, deployment plan file name {1}";

    public static int _222;
    public static final Level _222_LEVEL = Level.WARNING;
    public static final String _222_MSG = "Failed to log descriptor deployment plan applied: application ID {0}";

    public static int _223;
    public static final Level _223_LEVEL = Level.WARNING;
    public static final String _223_MSG = "Failed to log descriptor deployment plan applied: module URI {0}, application ID {1}";

    public static int _224;
    public static final Level _224_LEVEL = Level.SEVERE;
    public static final String _224_MSG = "Failed to validate XML (deployment)";

    public static int _225;
    public static final Level _225_LEVEL = Level.WARNING;
    public static final String _225_MSG = "Failed to initialize auto redeploy task: application ID {0}";

    public static int _226;
    public static final Level _226_LEVEL = Level.FINE;
    public static final String _226_MSG = "Domain application management service: set auto redeploy task: application ID {0}";

    public static int _227;
    public static final Level _227_LEVEL = Level.FINE;
    public static final String _227_MSG = "Domain application management service: unset auto redeploy task: application ID {0}";

    public static int _228;
    public static final Level _228_LEVEL = Level.FINE;
    public static final String _228_MSG = "Auto redeploy task: run: application ID {0}";

    public static int _231;
    public static final Level _231_LEVEL = Level.WARNING;
    /**
     * Three placeholders: action, key set, target server name. _693_MSG has the same shape for
     * libraries.
     */
    public static final String _231_MSG = "Failed to distribute: action {0}, key set {1}, target server name {2}";

    public static int _232;
    public static final Level _232_LEVEL = Level.WARNING;
    public static final String _232_MSG = "CDI class annotation checker: has annotation failed: entry {0}";

    public static int _233;
    public static final Level _233_LEVEL = Level.FINE;
    public static final String _233_MSG = "Domain application management service: redeploy: application ID {0} (upgrade application descriptor)";

    public static int _234;
    public static final Level _234_LEVEL = Level.FINE;
    public static final String _234_MSG = "Domain application management service: redeploy: get message";

    public static int _235;
    public static final Level _235_LEVEL = Level.INFO;
    public static final String _235_MSG = "Domain application management service: redeploy";

    public static int _236;
    public static final Level _236_LEVEL = Level.WARNING;
    public static final String _236_MSG = "Failed to redeploy: check and set DAS application status deployment information";

    public static int _237;
    public static final Level _237_LEVEL = Level.FINE;
    public static final String _237_MSG = "Deployment administrator: download app file: application ID {0} (get downloaded staging directory name domain context)";

    public static int _251;
    public static final Level _251_LEVEL = Level.FINE;
    /**
     * Two placeholders: application ID, then the old graceful undeployment timeout.
     */
    public static final String _251_MSG = "EAR graceful undeployer for redeployment: run: application ID {0}, old graceful undeployment timeout {1}";

    public static int _252;
    public static final Level _252_LEVEL = Level.WARNING;
    public static final String _252_MSG = "Failed to do undeploy internal EAR graceful undeployer for redeployment";

    public static int _253;
    public static final Level _253_LEVEL = Level.FINE;
    public static final String _253_MSG = "EAR graceful undeployer for redeployment: do undeploy internal: application ID {0}";

    public static int _255;
    public static final Level _255_LEVEL = Level.FINE;
    public static final String _255_MSG = "EAR graceful undeployer for redeployment: signal no more access: application ID {0}";

    public static int _256;
    public static final Level _256_LEVEL = Level.FINE;
    public static final String _256_MSG = "EAR graceful undeployer for redeployment: signal all server side sessions are destroyed: application ID {0}";

    public static int _260;
    public static final Level _260_LEVEL = Level.WARNING;
    public static final String _260_MSG = "Failed to get detailed application information";

    public static int _300;
    public static final Level _300_LEVEL = Level.INFO;
    /**
     * INFO. The condition clause is fixed text, and the only argument is the application path.
     */
    public static final String _300_MSG = "Domain application management service: pre distribute: application path {0} when not absolute or not exists";

    public static int _302;
    public static final Level _302_LEVEL = Level.INFO;
    public static final String _302_MSG = "Domain application management service: determine targets: server name {0} when server state unkown";

    public static int _304;
    public static final Level _304_LEVEL = Level.INFO;
    public static final String _304_MSG = "Domain application management service: determine targets: tobe distributed server list {0}";

    public static int _305;
    public static final Level _305_LEVEL = Level.INFO;
    public static final String _305_MSG = "Domain application management service: determine targets: server state {0}";

    public static int _306;
    public static final Level _306_LEVEL = Level.INFO;
    public static final String _306_MSG = "Domain application management service: determine targets: server name {0}, cluster name {1}";

    public static int _308;
    public static final Level _308_LEVEL = Level.INFO;
    public static final String _308_MSG = "Domain application management service: determine targets: cluster name {0} when alive cluster members is null";

    public static int _310;
    public static final Level _310_LEVEL = Level.INFO;
    public static final String _310_MSG = "Domain application management service: determine targets: cluster name {0} when empty";

    public static int _312;
    public static final Level _312_LEVEL = Level.FINE;
    /**
     * The text is identical to _417_MSG at FINE.
     */
    public static final String _312_MSG = "Domain application management service: pre distribute: application ID {0} (distribute failed)";

    public static int _313;
    public static final Level _313_LEVEL = Level.INFO;
    public static final String _313_MSG = "Domain application management service: pre distribute: application ID {0}, previous state {1}";

    public static int _314;
    public static final Level _314_LEVEL = Level.SEVERE;
    /**
     * SEVERE without a "Failed" prefix. Handlers filter on the level field, not on the wording.
     */
    public static final String _314_MSG = "Domain application management service: pre start application: application ID {0}";

    public static int _315;
    public static final Level _315_LEVEL = Level.INFO;
    public static final String _315_MSG = "Domain application management service: pre start application: running {0}";

    public static int _316;
    public static final Level _316_LEVEL = Level.INFO;
    /**
     * Three placeholders. {2} has no label, so its meaning rests on argument order alone.
     */
    public static final String _316_MSG = "Domain application management service: pre start application: application ID {0}, previous state {1}, {2}";

    public static int _321;
    public static final Level _321_LEVEL = Level.INFO;
    public static final String _321_MSG = "Domain application management service: remove application target: target server {0}, cluster name {1}";

    public static int _323;
    public static final Level _323_LEVEL = Level.INFO;
    public static final String _323_MSG = "Domain application management service: remove application target: tobe undeployed target servers {0}";

    public static int _327;
    public static final Level _327_LEVEL = Level.SEVERE;
    public static final String _327_MSG = "Domain application management service: uninstall all applications: status {0}";

    public static int _328;
    public static final Level _328_LEVEL = Level.FINE;
    public static final String _328_MSG = "Domain application management service: uninstall: application ID {0} (check and set DAS application status deployment information)";

    public static int _329;
    public static final Level _329_LEVEL = Level.WARNING;
    public static final String _329_MSG = "Failed to uninstall: error message {0}";

    public static int _331;
    public static final Level _331_LEVEL = Level.INFO;
    public static final String _331_MSG = "Domain application management service: uninstall: application ID {0}";

    public static int _334;
    public static final Level _334_LEVEL = Level.INFO;
    /**
     * One placeholder, the state. _694_MSG has the same shape for the lib task.
     */
    public static final String _334_MSG = "Deploy to server task: distribute: state {0}";

    public static int _335;
    public static final Level _335_LEVEL = Level.INFO;
    public static final String _335_MSG = "Deploy to server task: is retry to start exception: application ID {0}, target server name {1} when t is a application not exist exception";

    public static int _336;
    public static final Level _336_LEVEL = Level.INFO;
    public static final String _336_MSG = "Deploy to server task: undistribute";

    public static int _337;
    public static final Level _337_LEVEL = Level.INFO;
    public static final String _337_MSG = "Domain application management service: pre distribute when application ID is null";

    public static int _338;
    public static final Level _338_LEVEL = Level.INFO;
    public static final String _338_MSG = "Domain application management service: pre distribute: application ID {0} when prev is set";

    public static int _339;
    public static final Level _339_LEVEL = Level.FINE;
    public static final String _339_MSG = "Domain application management service: uninstall: application ID list {0}";

    public static int _340;
    public static final Level _340_LEVEL = Level.INFO;
    public static final String _340_MSG = "Domain application management service: determine targets: not alive cluster members {0}";

    public static int _341;
    public static final Level _341_LEVEL = Level.INFO;
    public static final String _341_MSG = "Domain application management service: start list application internal: app ID {0}";

    public static int _342;
    public static final Level _342_LEVEL = Level.INFO;
    public static final String _342_MSG = "Domain application management service: upgrade application descriptor: {0}, application ID {1}";

    public static int _343;
    public static final Level _343_LEVEL = Level.INFO;
    /**
     * No placeholder. The latch count of 0 is written into the text, not passed in.
     */
    public static final String _343_MSG = "Domain application management service: redeploy when deployment latch count is 0";

    public static int _350;
    public static final Level _350_LEVEL = Level.WARNING;
    public static final String _350_MSG = "Failed to prepare managed bean manager";

    public static int _351;
    public static final Level _351_LEVEL = Level.WARNING;
    public static final String _351_MSG = "Failed to call init managed bean managed bean manager: class name {0}";

    public static int _352;
    public static final Level _352_LEVEL = Level.FINE;
    public static final String _352_MSG = "Managed bean info: bind managed bean: binding name in module {0}, binding name in global {1}";

    public static int _353;
    public static final Level _353_LEVEL = Level.FINE;
    public static final String _353_MSG = "Managed bean info: unbind managed bean: binding name in module {0}";

    public static int _354;
    public static final Level _354_LEVEL = Level.WARNING;
    public static final String _354_MSG = "Failed to unbind managed bean: managed bean class name {0}";

    public static int _355;
    public static final Level _355_LEVEL = Level.WARNING;
    public static final String _355_MSG = "Failed to destroy managed bean: managed bean class name {0}";

    public static int _356;
    public static final Level _356_LEVEL = Level.SEVERE;
    public static final String _356_MSG = "Failed to generate managed bean interface: loader {0}";

    public static int _357;
    public static final Level _357_LEVEL = Level.WARNING;
    public static final String _357_MSG = "Failed to check distribute options";

    public static int _359;
    public static final Level _359_LEVEL = Level.FINE;
    public static final String _359_MSG = "Domain application management service: check distribute options";

    public static int _360;
    public static final Level _360_LEVEL = Level.FINE;
    public static final String _360_MSG = "Domain application management service: check distribute options: application ID {0}, application type {1}";

    public static int _361;
    public static final Level _361_LEVEL = Level.FINE;
    public static final String _361_MSG = "Domain application management service: check distribute options: application type {0} (get message)";

    public static int _363;
    public static final Level _363_LEVEL = Level.INFO;
    /**
     * Four placeholders. {3} has no label, so keep the argument order fixed.
     */
    public static final String _363_MSG = "Domain application management service: install: application ID {0}, previous state {1}, installing {2}, {3}";

    public static int _364;
    public static final Level _364_LEVEL = Level.WARNING;
    public static final String _364_MSG = "Domain application management service: inform deployment plan applied failed";

    public static int _365;
    public static final Level _365_LEVEL = Level.FINE;
    public static final String _365_MSG = "Domain application management service: check application modification: application ID {0}";

    public static int _366;
    public static final Level _366_LEVEL = Level.WARNING;
    public static final String _366_MSG = "Failed to check application modification: application ID {0}";

    public static int _370;
    public static final Level _370_LEVEL = Level.WARNING;
    public static final String _370_MSG = "Failed to validate application: application ID {0} (get message)";

    /**
     * The text is identical to _371_MSG, and both are WARNING.
     */
    public static int _371;
    public static final Level _371_LEVEL = Level.WARNING;
    public static final String _371_MSG = "Failed to validate application: application ID {0} (get message)";

    /**
     * The text is identical to _370_MSG. Only the id distinguishes them.
     */
    public static int _372;
    public static final Level _372_LEVEL = Level.FINE;
    public static final String _372_MSG = "Domain application management service: pre distribute: application ID {0} (get message)";

    public static int _373;
    public static final Level _373_LEVEL = Level.FINE;
    /**
     * The text is identical to _361_MSG at FINE.
     */
    public static final String _373_MSG = "Domain application management service: check distribute options: application type {0} (get message)";

    public static int _374;
    public static final Level _374_LEVEL = Level.FINE;
    public static final String _374_MSG = "Deployment administrator: prepare distribution: application file {0}";

    public static int _376;
    public static final Level _376_LEVEL = Level.INFO;
    /**
     * Four placeholders: application ID, server name, state in that server, then an unlabeled
     * value.
     */
    public static final String _376_MSG = "Domain application management service: update application state in server: application ID {0}, server name {1}, application state in server {2}, get {3}";

    public static int _378;
    public static final Level _378_LEVEL = Level.INFO;
    public static final String _378_MSG = "Domain application management service: determine targets";

    public static int _379;
    public static final Level _379_LEVEL = Level.INFO;
    public static final String _379_MSG = "Domain application management service: pre distribute: application ID {0} (check distribute options)";

    public static int _401;
    public static final Level _401_LEVEL = Level.FINE;
    public static final String _401_MSG = "EAR deployer: inner single module distribute 1: module URI {0}, application ID {1} (distribute 1 module deployer)";

    public static int _402;
    public static final Level _402_LEVEL = Level.FINE;
    public static final String _402_MSG = "EAR deployer: inner single module distribute 1: module URI {0}, application ID {1} (create deployment root and workspace)";

    public static int _403;
    public static final Level _403_LEVEL = Level.FINE;
    public static final String _403_MSG = "EAR deployer: do start: module URI {0}, application ID {1} (push deployment context module deployer)";

    public static int _404;
    public static final Level _404_LEVEL = Level.FINE;
    public static final String _404_MSG = "EAR deployer: do start: module URI {0}, application ID {1} (change representative m bean reference)";

    public static int _405;
    public static final Level _405_LEVEL = Level.FINE;
    public static final String _405_MSG = "EAR deployer: pre stop: module URI {0}, application ID {1}";

    public static int _406;
    public static final Level _406_LEVEL = Level.FINE;
    public static final String _406_MSG = "EAR deployer: post stop: module URI {0}, application ID {1}";

    public static int _407;
    public static final Level _407_LEVEL = Level.FINE;
    public static final String _407_MSG = "EAR deployer: undeploy internal: module URI {0}, application ID {1} (current context)";

    public static int _408;
    public static final Level _408_LEVEL = Level.FINE;
    public static final String _408_MSG = "EAR deployer: undeploy internal: module URI {0}, application ID {1} (put map)";

    public static int _409;
    public static final Level _409_LEVEL = Level.SEVERE;
    /**
     * SEVERE, and the single argument is a set of plan names, not one name.
     */
    public static final String _409_MSG = "Server: download deployment plans and applications failed (server): deployment plan name set download failed {0}";

    public static int _410;
    public static final Level _410_LEVEL = Level.FINE;
    public static final String _410_MSG = "Extension library manager: initialize: {0}, library path {1}";

    public static int _411;
    public static final Level _411_LEVEL = Level.WARNING;
    public static final String _411_MSG = "Failed to process extension list class path processor: error {0}, archive URI {1}";

    public static int _412;
    public static final Level _412_LEVEL = Level.FINE;
    public static final String _412_MSG = "Class path processor: process extension list: error {0}, archive URI {1}";

    public static int _413;
    public static final Level _413_LEVEL = Level.FINE;
    public static final String _413_MSG = "Class path processor: process class path: next {0}, archive URI {1} (get canonical path library)";

    public static int _414;
    public static final Level _414_LEVEL = Level.FINE;
    public static final String _414_MSG = "Class path processor: process class path: next {0}, archive URI {1}, archive URI {2}";

    public static int _415;
    public static final Level _415_LEVEL = Level.FINE;
    public static final String _415_MSG = "Class path processor: process class path: next {0}, archive URI {1} (open archive)";

    public static int _416;
    public static final Level _416_LEVEL = Level.INFO;
    /**
     * Three placeholders: application ID, existing path, backup path.
     */
    public static final String _416_MSG = "Domain application management service: install: application ID {0}, existing application path {1}, backup application path {2}";

    public static int _417;
    public static final Level _417_LEVEL = Level.FINE;
    /**
     * The text is identical to _312_MSG.
     */
    public static final String _417_MSG = "Domain application management service: pre distribute: application ID {0} (distribute failed)";

    public static int _418;
    public static final Level _418_LEVEL = Level.INFO;
    public static final String _418_MSG = "Domain application management service: install: application ID {0}";

    public static int _419;
    public static final Level _419_LEVEL = Level.INFO;
    public static final String _419_MSG = "Domain application management service: distribute list internal: application ID {0}";

    public static int _420;
    public static final Level _420_LEVEL = Level.INFO;
    /**
     * The text is identical to _423_MSG at INFO. The id tells the two redeploy sites apart.
     */
    public static final String _420_MSG = "Domain application management service: redeploy: application ID {0}";

    public static int _422;
    public static final Level _422_LEVEL = Level.INFO;
    /**
     * The condition clause is fixed text. The one argument is the application ID.
     */
    public static final String _422_MSG = "Domain application management service: redeploy: application ID {0} when target servers failed before undeploying size not target servers size";

    public static int _423;
    public static final Level _423_LEVEL = Level.INFO;
    /**
     * The text is identical to _420_MSG.
     */
    public static final String _423_MSG = "Domain application management service: redeploy: application ID {0}";

    public static int _425;
    public static final Level _425_LEVEL = Level.INFO;
    public static final String _425_MSG = "Domain application management service: stop list application internal: application ID {0}";

    public static int _426;
    public static final Level _426_LEVEL = Level.INFO;
    public static final String _426_MSG = "Domain application management service: process staging: application ID {0}, error message {1}";

    public static int _427;
    public static final Level _427_LEVEL = Level.INFO;
    public static final String _427_MSG = "Domain application management service: undeploy list internal: application ID {0}";

    public static int _428;
    public static final Level _428_LEVEL = Level.FINE;
    public static final String _428_MSG = "Domain application management service: prepare install: application ID {0}";

    public static int _429;
    public static final Level _429_LEVEL = Level.INFO;
    public static final String _429_MSG = "Domain application management service: add application target when empty";

    public static int _430;
    public static final Level _430_LEVEL = Level.INFO;
    public static final String _430_MSG = "Domain application management service: add application target";

    public static int _431;
    public static final Level _431_LEVEL = Level.WARNING;
    public static final String _431_MSG = "Domain application management service: restore backed up application file: application ID {0}";

    public static int _432;
    public static final Level _432_LEVEL = Level.INFO;
    public static final String _432_MSG = "Domain application management service: install: application ID {0} when applications in app repositories contains key";

    public static int _433;
    public static final Level _433_LEVEL = Level.INFO;
    public static final String _433_MSG = "Domain application management service: install: application ID {0} when not new file application path directory";

    public static int _434;
    public static final Level _434_LEVEL = Level.INFO;
    public static final String _434_MSG = "Domain application management service: redeploy: application ID {0} when installed";

    public static int _435;
    public static final Level _435_LEVEL = Level.INFO;
    public static final String _435_MSG = "Domain application management service: redeploy: application ID {0} when not installed and not absolute path";

    public static int _436;
    public static final Level _436_LEVEL = Level.INFO;
    public static final String _436_MSG = "Domain application management service: pre distribute: server list {0}";

    public static int _437;
    public static final Level _437_LEVEL = Level.INFO;
    public static final String _437_MSG = "Domain application management service: deploy: dist message {0}";

    public static int _438;
    public static final Level _438_LEVEL = Level.INFO;
    public static final String _438_MSG = "Domain application management service: deploy: start message {0}";

    public static int _500;
    public static final Level _500_LEVEL = Level.WARNING;
    public static final String _500_MSG = "Failed to get java permissions in XML";

    public static int _501;
    public static final Level _501_LEVEL = Level.SEVERE;
    public static final String _501_MSG = "Failed to make deployer (deployment): application name {0}, EJB {1}";

    public static int _502;
    public static final Level _502_LEVEL = Level.SEVERE;
    public static final String _502_MSG = "Failed to initialize connection (server): bean name {0}, JMS {1}";

    public static int _503;
    public static final Level _503_LEVEL = Level.SEVERE;
    public static final String _503_MSG = "Failed to make deployer (server): EJB {0} when not use EJB engine";

    public static int _504;
    public static final Level _504_LEVEL = Level.SEVERE;
    /**
     * The text differs from _502_MSG only in the word in parentheses. Both take bean name, then
     * JMS.
     */
    public static final String _504_MSG = "Failed to initialize connection (deployment): bean name {0}, JMS {1}";

    public static int _505;
    public static final Level _505_LEVEL = Level.INFO;
    public static final String _505_MSG = "Domain application management service: check redeploy possible: application ID {0}";

    public static int _506;
    public static final Level _506_LEVEL = Level.SEVERE;
    public static final String _506_MSG = "Failed to make deployer (server): EJB {0} when EJB engine on";

    public static int _507;
    public static final Level _507_LEVEL = Level.SEVERE;
    public static final String _507_MSG = "Failed to make deployer (server): EJB {0} when engine init on startup";

    public static int _508;
    public static final Level _508_LEVEL = Level.FINE;
    /**
     * Six placeholders: name, host info and address for DAS, then the same three for the current
     * server.
     */
    public static final String _508_MSG = "Deployment administrator: download app file: das name {0}, das host info {1}, das address {2}, current server name {3}, local host info {4}, local address {5}";

    public static int _509;
    public static final Level _509_LEVEL = Level.FINE;
    public static final String _509_MSG = "Abstract deployer: check deployment image resuable: application ID {0}";

    public static int _601;
    public static final Level _601_LEVEL = Level.INFO;
    public static final String _601_MSG = "Domain application management service: validate application: application ID {0}";

    /**
     * _601 through _604 share this exact text and level. The ids are the only way to tell the four
     * call sites apart.
     */
    public static int _602;
    public static final Level _602_LEVEL = Level.INFO;
    public static final String _602_MSG = "Domain application management service: validate application: application ID {0}";

    public static int _603;
    public static final Level _603_LEVEL = Level.INFO;
    public static final String _603_MSG = "Domain application management service: validate application: application ID {0}";

    public static int _604;
    public static final Level _604_LEVEL = Level.INFO;
    public static final String _604_MSG = "Domain application management service: validate application: application ID {0}";

    public static int _651;
    public static final Level _651_LEVEL = Level.INFO;
    public static final String _651_MSG = "Domain application management service: install library: library ID {0}";

    public static int _653;
    public static final Level _653_LEVEL = Level.INFO;
    public static final String _653_MSG = "Domain application management service: install library: library ID {0}, previous state {1}";

    public static int _655;
    public static final Level _655_LEVEL = Level.FINE;
    public static final String _655_MSG = "Domain application management service: check library modification: library ID {0} (get message)";

    public static int _657;
    public static final Level _657_LEVEL = Level.FINE;
    /**
     * The text is identical to _655_MSG at FINE.
     */
    public static final String _657_MSG = "Domain application management service: check library modification: library ID {0} (get message)";

    public static int _659;
    public static final Level _659_LEVEL = Level.WARNING;
    public static final String _659_MSG = "Failed to check library modification: library ID {0}";

    public static int _661;
    public static final Level _661_LEVEL = Level.INFO;
    /**
     * Three placeholders: library ID, existing lib path, backup lib path.
     */
    public static final String _661_MSG = "Domain application management service: install library: library ID {0}, existing lib path {1}, backup lib path {2}";

    public static int _663;
    public static final Level _663_LEVEL = Level.INFO;
    /**
     * Both placeholders carry the same label, so the argument order alone tells a reader which
     * path is which.
     */
    public static final String _663_MSG = "Domain application management service: install library: absolute path {0}, absolute path {1}";

    public static int _667;
    public static final Level _667_LEVEL = Level.FINE;
    public static final String _667_MSG = "Deploy lib to server task: distribute: library deployment description {0}, target server name {1}";

    public static int _668;
    public static final Level _668_LEVEL = Level.FINE;
    public static final String _668_MSG = "Deploy lib to server task: distribute: library ID {0}, target server name {1} (get exception server deployment result)";

    public static int _669;
    public static final Level _669_LEVEL = Level.FINE;
    public static final String _669_MSG = "Deploy lib to server task: distribute: library ID {0}, state {1}, target server name {2}";

    public static int _670;
    public static final Level _670_LEVEL = Level.FINE;
    public static final String _670_MSG = "Deploy lib to server task: distribute: library ID {0}, target server name {1} (set target exception deployment result)";

    public static int _679;
    public static final Level _679_LEVEL = Level.FINE;
    public static final String _679_MSG = "Deploy lib to server task: undistribute: library ID {0}, target server name {1} (set target message deployment result)";

    public static int _683;
    public static final Level _683_LEVEL = Level.FINE;
    public static final String _683_MSG = "Deploy lib to server task: undistribute: library deployment description {0}, target server name {1}";

    public static int _684;
    public static final Level _684_LEVEL = Level.FINE;
    public static final String _684_MSG = "Deploy lib to server task: undistribute: library ID {0}, target server name {1} (get exception server deployment result)";

    public static int _685;
    public static final Level _685_LEVEL = Level.FINE;
    /**
     * The text is identical to _679_MSG at FINE.
     */
    public static final String _685_MSG = "Deploy lib to server task: undistribute: library ID {0}, target server name {1} (set target message deployment result)";

    public static int _689;
    public static final Level _689_LEVEL = Level.FINE;
    public static final String _689_MSG = "Deploy lib to server task: redeploy: library ID {0}, target server name {1} (redeploy lib server deployment service m bean)";

    public static int _690;
    public static final Level _690_LEVEL = Level.FINE;
    public static final String _690_MSG = "Deploy lib to server task: redeploy: library ID {0}, target server name {1} (get library ID library deployment description)";

    public static int _691;
    public static final Level _691_LEVEL = Level.WARNING;
    public static final String _691_MSG = "Failed to redeploy: library ID {0}, target server name {1}";

    public static int _693;
    public static final Level _693_LEVEL = Level.WARNING;
    /**
     * Three placeholders: action, library ID, target server name.
     */
    public static final String _693_MSG = "Failed to distribute: action {0}, library ID {1}, target server name {2}";

    public static int _694;
    public static final Level _694_LEVEL = Level.INFO;
    public static final String _694_MSG = "Deploy lib to server task: distribute: state {0}";

    public static int _696;
    public static final Level _696_LEVEL = Level.FINE;
    public static final String _696_MSG = "Domain application management service: pre undeploy: library ID {0}";

    public static int _697;
    public static final Level _697_LEVEL = Level.SEVERE;
    public static final String _697_MSG = "Failed to distribute lib (library already exists): library ID {0}, deployer state {1}";

    public static int _698;
    public static final Level _698_LEVEL = Level.FINE;
    public static final String _698_MSG = "Deployment administrator: distribute lib: library ID {0}, version {1} (put if absent distribute lib fence map)";

    public static int _699;
    public static final Level _699_LEVEL = Level.SEVERE;
    public static final String _699_MSG = "Failed to distribute lib (deployment): library ID {0}";

    public static int _700;
    public static final Level _700_LEVEL = Level.SEVERE;
    /**
     * The "version is set" clause is fixed text. Only the library ID is passed.
     */
    public static final String _700_MSG = "Failed to distribute lib (deployment): library ID {0} when library deployer library ID version is set";

    public static int _701;
    public static final Level _701_LEVEL = Level.WARNING;
    public static final String _701_MSG = "Failed to distribute lib: library ID {0}";

    public static int _702;
    public static final Level _702_LEVEL = Level.SEVERE;
    public static final String _702_MSG = "Deployment administrator: download lib file failed (deployment)";

    public static int _703;
    public static final Level _703_LEVEL = Level.FINE;
    public static final String _703_MSG = "Deployment administrator: download lib file";

    public static int _704;
    public static final Level _704_LEVEL = Level.SEVERE;
    public static final String _704_MSG = "Failed to determine library deployment description (registered file not found): library ID {0}, library path {1}";

    public static int _705;
    public static final Level _705_LEVEL = Level.SEVERE;
    public static final String _705_MSG = "Failed to determine library deployment description (deployment): library ID {0}";

    public static int _706;
    public static final Level _706_LEVEL = Level.INFO;
    public static final String _706_MSG = "Domain application management service: pre distribute library: library ID {0}";

    public static int _707;
    public static final Level _707_LEVEL = Level.WARNING;
    public static final String _707_MSG = "Failed to distribute library internal";

    public static int _708;
    public static final Level _708_LEVEL = Level.INFO;
    /**
     * Two placeholders: library ID, then version. The "previous state" clause is fixed.
     */
    public static final String _708_MSG = "Domain application management service: distribute library internal: library ID {0}, version {1} when previous state is installed";

    public static int _709;
    public static final Level _709_LEVEL = Level.INFO;
    public static final String _709_MSG = "Domain application management service: distribute library internal: library ID {0}";

    public static int _710;
    public static final Level _710_LEVEL = Level.FINE;
    public static final String _710_MSG = "Domain application management service: distribute library internal: deployment result {0}";

    public static int _711;
    public static final Level _711_LEVEL = Level.FINE;
    public static final String _711_MSG = "Domain application management service: distribute library internal: library ID {0}, version {1} (get library ID library deployment description)";

    public static int _712;
    public static final Level _712_LEVEL = Level.FINE;
    public static final String _712_MSG = "Domain application management service: distribute library internal: library ID {0}, version {1} (get lib state in servers library deployment information)";

    public static int _713;
    public static final Level _713_LEVEL = Level.FINE;
    public static final String _713_MSG = "Abstract deployer: add library dependencies: application ID {0}, library ID {1}";

    public static int _714;
    public static final Level _714_LEVEL = Level.FINE;
    public static final String _714_MSG = "Abstract deployer: add library dependencies: application ID {0}, library ID {1}, version {2}";

    public static int _715;
    public static final Level _715_LEVEL = Level.INFO;
    public static final String _715_MSG = "Domain application management service: distribute library: library ID {0}";

    public static int _716;
    public static final Level _716_LEVEL = Level.INFO;
    /**
     * Three placeholders: server name, cluster name, library ID.
     */
    public static final String _716_MSG = "Domain application management service: read XML deployed libraries: server name {0}, cluster name {1}, library ID {2}";

    public static int _717;
    public static final Level _717_LEVEL = Level.FINE;
    public static final String _717_MSG = "Domain application management service: get library deployment information: library ID {0}";

    public static int _718;
    public static final Level _718_LEVEL = Level.INFO;
    public static final String _718_MSG = "Domain application management service: check undeploy library options: library ID {0}";

    public static int _719;
    public static final Level _719_LEVEL = Level.INFO;
    public static final String _719_MSG = "Domain application management service: pre undeploy: library ID {0}, previous state {1}";

    public static int _720;
    public static final Level _720_LEVEL = Level.INFO;
    public static final String _720_MSG = "Domain application management service: undeploy library internal: library ID {0}";

    public static int _721;
    public static final Level _721_LEVEL = Level.FINE;
    public static final String _721_MSG = "Domain application management service: undeploy library internal: library list succeed to undeploy {0}";

    public static int _722;
    public static final Level _722_LEVEL = Level.SEVERE;
    public static final String _722_MSG = "Failed to undeploy library (no such library): library ID {0}, version {1}";

    public static int _723;
    public static final Level _723_LEVEL = Level.SEVERE;
    public static final String _723_MSG = "Failed to check existence of dependent library (deployment): application ID {0}, library ID {1}";

    public static int _724;
    public static final Level _724_LEVEL = Level.FINE;
    public static final String _724_MSG = "Domain application management service: check redeploy options: ID {0}, version {1}";

    public static int _725;
    public static final Level _725_LEVEL = Level.INFO;
    /**
     * Four placeholders. {3} has no label, so callers must keep this position.
     */
    public static final String _725_MSG = "Domain application management service: uninstall library: library ID {0}, previous state {1}, uninstalling {2}, {3}";

    public static int _726;
    public static final Level _726_LEVEL = Level.WARNING;
    public static final String _726_MSG = "Failed to uninstall library: library ID {0}";

    public static int _727;
    public static final Level _727_LEVEL = Level.INFO;
    public static final String _727_MSG = "Domain application management service: uninstall library: library ID {0}";

    public static int _728;
    public static final Level _728_LEVEL = Level.FINE;
    public static final String _728_MSG = "Deployment administrator: distribute lib: library ID {0}, version {1} (start deployer)";

    public static int _729;
    public static final Level _729_LEVEL = Level.FINE;
    public static final String _729_MSG = "Abstract deployer: add library dependencies: library ID {0}, version {1}, application ID {2}";

    public static int _730;
    public static final Level _730_LEVEL = Level.WARNING;
    /**
     * WARNING without a "Failed" prefix. The level decides how it is filtered.
     */
    public static final String _730_MSG = "Deployment administrator: undeploy library: ID {0}, version {1}";

    public static int _731;
    public static final Level _731_LEVEL = Level.WARNING;
    public static final String _731_MSG = "Failed to undeploy library: ID {0}, version {1}";

    public static int _801;
    public static final Level _801_LEVEL = Level.INFO;
    public static final String _801_MSG = "Domain application management service: install: error {0}";

    public static int _802;
    public static final Level _802_LEVEL = Level.INFO;
    public static final String _802_MSG = "Domain application management service: install: module type {0}";

    public static int _1001;
    public static final Level _1001_LEVEL = Level.SEVERE;
    /**
     * No placeholder, so the missing unit's name does not appear in the text.
     */
    public static final String _1001_MSG = "Failed to lookup persistence unit (persistence unit not found)";

    public static int _1002;
    public static final Level _1002_LEVEL = Level.SEVERE;
    public static final String _1002_MSG = "File not found in set j2 EE descriptor file: deployment descriptor path {0}";

    static {
        // Static initializers run top to bottom, so this call must stay after every field. If init
        // ran first, the _LEVEL fields, which are not compile-time constants, would still be null.
        ErrorMsgManager.init(JeusMessage_Deploy.class);
    }
}
