package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Security module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Security extends JeusMessage {

    /** module name */
    public static final String moduleName = "Security";

    /**
     * Levels here range from FINE to SEVERE. The many INFO entries pass a java.util.logging logger
     * at its default INFO level, while the FINE ones are dropped there.
     */
    public static int _6;
    public static final Level _6_LEVEL = Level.WARNING;
    public static final String _6_MSG = "Code subject: is code failed: principal name {0}";

    public static int _7;
    public static final Level _7_LEVEL = Level.WARNING;
    public static final String _7_MSG = "Failed to do register m bean memory authentication repository service";

    public static int _10;
    public static final Level _10_LEVEL = Level.WARNING;
    public static final String _10_MSG = "Failed to get EJB caller principal";

    public static int _11;
    public static final Level _11_LEVEL = Level.WARNING;
    public static final String _11_MSG = "Failed to complete policy context with unspecified method info";

    public static int _23;
    public static final Level _23_LEVEL = Level.WARNING;
    public static final String _23_MSG = "Failed to connect security network client: node info {0}";

    public static int _24;
    public static final Level _24_LEVEL = Level.WARNING;
    public static final String _24_MSG = "Failed to convert to stream";

    public static int _31;
    public static final Level _31_LEVEL = Level.WARNING;
    public static final String _31_MSG = "Failed to process message security net utility";

    public static int _33;
    public static final Level _33_LEVEL = Level.WARNING;
    public static final String _33_MSG = "Failed to install security";

    public static int _35;
    public static final Level _35_LEVEL = Level.WARNING;
    public static final String _35_MSG = "Failed to set attributes";

    public static int _36;
    public static final Level _36_LEVEL = Level.WARNING;
    public static final String _36_MSG = "Failed to initialize driver manager connection utility";

    public static int _37;
    public static final Level _37_LEVEL = Level.WARNING;
    public static final String _37_MSG = "Failed to make EJB method permissions";

    public static int _38;
    public static final Level _38_LEVEL = Level.WARNING;
    public static final String _38_MSG = "Failed to invoke generic m bean";

    public static int _39;
    public static final Level _39_LEVEL = Level.FINE;
    /**
     * {0} is the domain and {1} the keys.
     */
    public static final String _39_MSG = "Policy manager: get policy: domain {0}, keys {1}";

    public static int _40;
    public static final Level _40_LEVEL = Level.WARNING;
    public static final String _40_MSG = "Failed to get reply";

    public static int _45;
    public static final Level _45_LEVEL = Level.WARNING;
    public static final String _45_MSG = "Failed to receive request";

    public static int _46;
    public static final Level _46_LEVEL = Level.FINE;
    public static final String _46_MSG = "XML account persisted distributed memory authentication repository service: read subjects in repository";

    public static int _49;
    public static final Level _49_LEVEL = Level.SEVERE;
    /**
     * One of only two SEVERE entries in this module; the other is _83.
     */
    public static final String _49_MSG = "Failed to check permission with code subject (security runtime)";

    public static int _53;
    public static final Level _53_LEVEL = Level.FINE;
    /**
     * {0} is the secret key path, as is the path in _119.
     */
    public static final String _53_MSG = "Server: initialize security key and passwords: secret key path {0}";

    public static int _62;
    public static final Level _62_LEVEL = Level.FINE;
    public static final String _62_MSG = "X509 certificate verification service: do verify credentials: subject DN name {0}";

    public static int _68;
    public static final Level _68_LEVEL = Level.INFO;
    public static final String _68_MSG = "Password: get encoded password";

    public static int _73;
    public static final Level _73_LEVEL = Level.WARNING;
    public static final String _73_MSG = "Failed to init container ORB";

    public static int _74;
    public static final Level _74_LEVEL = Level.WARNING;
    public static final String _74_MSG = "Failed to send request: destroy target";

    /**
     * Same text and level as _74, yet a distinct id with its own fields.
     */
    public static int _75;
    public static final Level _75_LEVEL = Level.WARNING;
    public static final String _75_MSG = "Failed to send request: destroy target";

    public static int _76;
    public static final Level _76_LEVEL = Level.WARNING;
    /**
     * {0} is the host name and {1} the port.
     */
    public static final String _76_MSG = "Failed to send request: host name {0}, port {1}";

    public static int _77;
    public static final Level _77_LEVEL = Level.WARNING;
    /**
     * {0} is described as the absolute file, while _78 names an absolute path.
     */
    public static final String _77_MSG = "Failed to write login cache file: absolute file {0}";

    public static int _78;
    public static final Level _78_LEVEL = Level.WARNING;
    public static final String _78_MSG = "Failed to load login cache file: absolute path {0}";

    public static int _81;
    public static final Level _81_LEVEL = Level.WARNING;
    public static final String _81_MSG = "Failed to send request: destroy stream";

    public static int _82;
    public static final Level _82_LEVEL = Level.FINE;
    public static final String _82_MSG = "Security installer: install security: add client security";

    public static int _83;
    public static final Level _83_LEVEL = Level.SEVERE;
    public static final String _83_MSG = "Failed to login (server)";

    public static int _85;
    public static final Level _85_LEVEL = Level.FINE;
    public static final String _85_MSG = "Server security connection listener: connection closed";

    public static int _86;
    public static final Level _86_LEVEL = Level.INFO;
    public static final String _86_MSG = "Password: implies";

    public static int _87;
    public static final Level _87_LEVEL = Level.INFO;
    public static final String _87_MSG = "Password: password: password {0}";

    public static int _119;
    public static final Level _119_LEVEL = Level.WARNING;
    public static final String _119_MSG = "Failed to initialize security key and passwords: path {0}";

    public static int _125;
    public static final Level _125_LEVEL = Level.INFO;
    public static final String _125_MSG = "X509 utility: get SKI bytes from cert";

    public static int _201;
    public static final Level _201_LEVEL = Level.INFO;
    public static final String _201_MSG = "Domain: get one service";

    public static int _202;
    public static final Level _202_LEVEL = Level.INFO;
    public static final String _202_MSG = "Domain: message";

    public static int _208;
    public static final Level _208_LEVEL = Level.INFO;
    public static final String _208_MSG = "Security connection listener: connection accepted";

    public static int _209;
    public static final Level _209_LEVEL = Level.INFO;
    /**
     * _209 to _218 all include the user name. Where another value comes first, as here, the user
     * name moves to {1}.
     */
    public static final String _209_MSG = "Subject mo: add credential: classname {0}, username {1}";

    public static int _210;
    public static final Level _210_LEVEL = Level.INFO;
    public static final String _210_MSG = "Subject mo: add principal: principal {0}, username {1}";

    public static int _211;
    public static final Level _211_LEVEL = Level.INFO;
    public static final String _211_MSG = "Subject mo: remove principal: principal {0}, username {1}";

    public static int _212;
    public static final Level _212_LEVEL = Level.INFO;
    public static final String _212_MSG = "Subject mo: set subject description: username {0}";

    public static int _213;
    public static final Level _213_LEVEL = Level.INFO;
    public static final String _213_MSG = "Subject mo: remove credential: classname {0}, username {1}";

    public static int _214;
    public static final Level _214_LEVEL = Level.INFO;
    public static final String _214_MSG = "Subject mo: clear subject expiration: username {0}";

    public static int _215;
    public static final Level _215_LEVEL = Level.INFO;
    public static final String _215_MSG = "Subject mo: lock subject: username {0}";

    public static int _216;
    public static final Level _216_LEVEL = Level.INFO;
    public static final String _216_MSG = "Subject mo: set password: username {0}";

    public static int _217;
    public static final Level _217_LEVEL = Level.INFO;
    /**
     * {0} is the expiry time and {1} the user name.
     */
    public static final String _217_MSG = "Subject mo: set subject expiration: expirytime {0}, username {1}";

    public static int _218;
    public static final Level _218_LEVEL = Level.INFO;
    public static final String _218_MSG = "Subject mo: unlock subject: username {0}";

    public static int _219;
    public static final Level _219_LEVEL = Level.INFO;
    /**
     * _219 to _221 take the host as {0} and the port as {1}. _221 adds a context as {2}, and _222
     * takes only a port as {0}.
     */
    public static final String _219_MSG = "Security manager: check accept: host {0}, port {1}";

    public static int _220;
    public static final Level _220_LEVEL = Level.INFO;
    public static final String _220_MSG = "Security manager: check connect: host {0}, port {1}";

    public static int _221;
    public static final Level _221_LEVEL = Level.INFO;
    public static final String _221_MSG = "Security manager: check connect: host {0}, port {1}, context {2}";

    public static int _222;
    public static final Level _222_LEVEL = Level.INFO;
    public static final String _222_MSG = "Security manager: check listen: port {0}";

    public static int _231;
    public static final Level _231_LEVEL = Level.INFO;
    public static final String _231_MSG = "Authorization repository service: add policy";

    public static int _232;
    public static final Level _232_LEVEL = Level.INFO;
    public static final String _232_MSG = "Authorization repository service: remove policy";

    /**
     * Same text and level as _232, yet a distinct id.
     */
    public static int _233;
    public static final Level _233_LEVEL = Level.INFO;
    public static final String _233_MSG = "Authorization repository service: remove policy";

    public static int _234;
    public static final Level _234_LEVEL = Level.INFO;
    public static final String _234_MSG = "Authorization repository service: save";

    public static int _235;
    public static final Level _235_LEVEL = Level.INFO;
    public static final String _235_MSG = "Security installer: install security";

    public static int _236;
    public static final Level _236_LEVEL = Level.INFO;
    public static final String _236_MSG = "Security installer: uninstall security";

    public static int _238;
    public static final Level _238_LEVEL = Level.INFO;
    public static final String _238_MSG = "Login cache file: message";

    public static int _300;
    public static final Level _300_LEVEL = Level.INFO;
    /**
     * The text ends in a space and holds no placeholder.
     */
    public static final String _300_MSG = "Error message: ";

    public static int _301;
    public static final Level _301_LEVEL = Level.INFO;
    /**
     * _301 to _305 each name a required character kind whose count is 0; all are INFO, not
     * WARNING.
     */
    public static final String _301_MSG = "Default password validator: validate password when force special char and number of special is 0";

    public static int _302;
    public static final Level _302_LEVEL = Level.INFO;
    public static final String _302_MSG = "Default password validator: validate password when force capital letter and number of upper letters is 0";

    public static int _303;
    public static final Level _303_LEVEL = Level.INFO;
    public static final String _303_MSG = "Default password validator: validate password when force small letter and number of lower letters is 0";

    public static int _304;
    public static final Level _304_LEVEL = Level.INFO;
    public static final String _304_MSG = "Default password validator: validate password when deny username and contains";

    public static int _305;
    public static final Level _305_LEVEL = Level.INFO;
    public static final String _305_MSG = "Default password validator: validate password when force number and number of digits is 0";

    public static int _306;
    public static final Level _306_LEVEL = Level.INFO;
    /**
     * _306 and _307 take the length bound as {0}.
     */
    public static final String _306_MSG = "Default password validator: validate password: min length {0}";

    public static int _307;
    public static final Level _307_LEVEL = Level.INFO;
    public static final String _307_MSG = "Default password validator: validate password: max length {0}";

    public static int _313;
    public static final Level _313_LEVEL = Level.WARNING;
    /**
     * {0} is the principal name.
     */
    public static final String _313_MSG = "Failed to check validity: principal name {0}";

    static {
        // Runs after every field, so each _LEVEL field is already assigned when init is called.
        ErrorMsgManager.init(JeusMessage_Security.class);
    }
}
