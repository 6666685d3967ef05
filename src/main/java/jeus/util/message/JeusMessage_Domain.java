package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Domain module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Domain extends JeusMessage {

    /** module name */
    public static final String moduleName = "Domain";

    /**
     * Id fields are not final so ErrorMsgManager can fill them in. Until this class is initialized
     * they read 0. Reading one from another class triggers that initialization first.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.FINE;
    /**
     * _MSG fields are compile-time String constants, so callers get the text compiled into their
     * own classes. Changing a message means rebuilding those callers. Reading a _MSG field does
     * not run the static block.
     */
    public static final String _1_MSG = "Managed server manager: change server state: server name {0}, previous info state {1}, after state {2}";

    public static int _2;
    public static final Level _2_LEVEL = Level.FINE;
    public static final String _2_MSG = "Managed server manager: restart server: server name {0} (start server with failed exception)";

    public static int _3;
    public static final Level _3_LEVEL = Level.FINE;
    public static final String _3_MSG = "Managed server manager: restart server: server name {0}";

    public static int _4;
    public static final Level _4_LEVEL = Level.FINE;
    public static final String _4_MSG = "Managed server life cycle listener: do leave: server name {0}, domain name {1}";

    public static int _5;
    public static final Level _5_LEVEL = Level.WARNING;
    public static final String _5_MSG = "Failed to register j2 EE server: server name {0}";

    public static int _6;
    public static final Level _6_LEVEL = Level.WARNING;
    public static final String _6_MSG = "Failed to unregister j2 EE server: server name {0}";

    public static int _7;
    public static final Level _7_LEVEL = Level.FINE;
    public static final String _7_MSG = "Managed server life cycle listener: do failure: server name {0}";

    public static int _9;
    public static final Level _9_LEVEL = Level.WARNING;
    public static final String _9_MSG = "Failed to do join managed server life cycle listener: server name {0}";

    public static int _10;
    public static final Level _10_LEVEL = Level.WARNING;
    public static final String _10_MSG = "Managed server manager: restart server failed: server name {0}";

    public static int _20;
    public static final Level _20_LEVEL = Level.WARNING;
    /**
     * Takes two arguments, a server name and a message. _21 below is the same text with only the
     * server name.
     */
    public static final String _20_MSG = "Failed to do down server managed server manager: server name {0}, message {1}";

    public static int _21;
    public static final Level _21_LEVEL = Level.WARNING;
    public static final String _21_MSG = "Failed to do down server managed server manager: server name {0}";

    public static int _22;
    public static final Level _22_LEVEL = Level.FINE;
    public static final String _22_MSG = "Managed server manager: start server with failed exception: action {0}, server name {1}";

    public static int _23;
    public static final Level _23_LEVEL = Level.FINE;
    /**
     * Same text as _22 with a third placeholder {2}, so callers pass three arguments here and two
     * to _22.
     */
    public static final String _23_MSG = "Managed server manager: start server with failed exception: action {0}, server name {1}, {2}";

    public static int _24;
    public static final Level _24_LEVEL = Level.WARNING;
    public static final String _24_MSG = "Failed to start server with failed exception: action {0}, server name {1}";

    public static int _33;
    public static final Level _33_LEVEL = Level.FINE;
    public static final String _33_MSG = "Managed server life cycle listener: on message: server name {0}, type {1}";

    public static int _34;
    public static final Level _34_LEVEL = Level.FINE;
    public static final String _34_MSG = "Managed server life cycle listener: on message: server name {0}, managed server state {1}";

    public static int _35;
    public static final Level _35_LEVEL = Level.FINE;
    public static final String _35_MSG = "Managed server life cycle listener: do join: server name {0}, {1}";

    public static int _36;
    public static final Level _36_LEVEL = Level.FINE;
    public static final String _36_MSG = "Managed server manager: set server info: server name {0}, {1}";

    public static int _100;
    public static final Level _100_LEVEL = Level.FINE;
    public static final String _100_MSG = "Server: send message to das: server name {0}, server state {1}";

    public static int _101;
    public static final Level _101_LEVEL = Level.FINE;
    public static final String _101_MSG = "Admin server life cycle listener: communicate with das: server name {0} (send message to das)";

    public static int _102;
    public static final Level _102_LEVEL = Level.FINE;
    public static final String _102_MSG = "Admin server life cycle listener: do leave: server name {0}";

    public static int _104;
    public static final Level _104_LEVEL = Level.FINE;
    public static final String _104_MSG = "Admin server life cycle listener: do failure: server name {0}";

    public static int _105;
    public static final Level _105_LEVEL = Level.WARNING;
    public static final String _105_MSG = "Admin server life cycle listener: communicate with das failed: server name {0}";

    public static int _106;
    public static final Level _106_LEVEL = Level.FINE;
    public static final String _106_MSG = "Admin server life cycle listener: communicate with das: server name {0} (resync application)";

    public static int _110;
    public static final Level _110_LEVEL = Level.FINE;
    /**
     * Has no placeholder, unlike _104, so it is logged without a server name.
     */
    public static final String _110_MSG = "Admin server life cycle listener: do failure";

    public static int _112;
    public static final Level _112_LEVEL = Level.FINE;
    public static final String _112_MSG = "Server: send message to das: server name {0}, engine type {1}";

    public static int _200;
    public static final Level _200_LEVEL = Level.FINE;
    public static final String _200_MSG = "Server life cycle listener: member joined: event {0}";

    public static int _201;
    public static final Level _201_LEVEL = Level.FINE;
    public static final String _201_MSG = "Server: notify engine state to DAS: type name {0}, server name {1}";

    public static int _231;
    public static final Level _231_LEVEL = Level.FINE;
    public static final String _231_MSG = "Domain backup service: backup on boot";

    public static int _232;
    public static final Level _232_LEVEL = Level.FINE;
    public static final String _232_MSG = "Backup work: zip domain files: absolute path {0}";

    public static int _233;
    public static final Level _233_LEVEL = Level.FINE;
    /**
     * Same wording as _232 but without the path argument.
     */
    public static final String _233_MSG = "Backup work: zip domain files";

    public static int _234;
    public static final Level _234_LEVEL = Level.WARNING;
    public static final String _234_MSG = "Failed to send zip to target node: target node name {0}, error message {1}";

    public static int _235;
    public static final Level _235_LEVEL = Level.FINE;
    public static final String _235_MSG = "Backup work: send zip to target node: target node name {0}";

    static {
        // This block must stay after all the fields. Static initializers run in textual order, so
        // a _LEVEL field declared below it would still be null when ErrorMsgManager.init runs.
        ErrorMsgManager.init(JeusMessage_Domain.class);
    }
}
