package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the ConnectionPool module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_ConnectionPool extends JeusMessage {

    /** module name */
    public static final String moduleName = "ConnectionPool";

    /**
     * Left non-final so that ErrorMsgManager.init can assign it when the class loads. A static
     * final field could not take a value set there.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.INFO;
    /**
     * A String literal in a static final field is a compile-time constant, so it is copied into
     * every class that reads it. After editing the text, recompile those classes as well.
     */
    public static final String _1_MSG = "Physical connection: close connection handle after transaction completion: {0}";

    public static int _2;
    public static final Level _2_LEVEL = Level.INFO;
    public static final String _2_MSG = "Physical connection: inner close connection handle: {0}";

    public static int _3;
    public static final Level _3_LEVEL = Level.INFO;
    public static final String _3_MSG = "Physical connection: close connection handle forcibly: {0}";

    public static int _4;
    public static final Level _4_LEVEL = Level.FINE;
    /**
     * FINE is below the INFO threshold that java.util.logging uses by default, so this entry
     * appears only once the logger level is lowered. Two arguments fill {0} and {1} in order.
     */
    public static final String _4_MSG = "Physical connection: enlist XA resource: {0}, transaction {1}";

    public static int _5;
    public static final Level _5_LEVEL = Level.WARNING;
    public static final String _5_MSG = "Physical connection: cleanup failed: {0}";

    public static int _8;
    public static final Level _8_LEVEL = Level.WARNING;
    public static final String _8_MSG = "Failed to initialize physical connection pool: error message {0}";

    public static int _9;
    public static final Level _9_LEVEL = Level.WARNING;
    public static final String _9_MSG = "Failed to validate idle physical connections: phy connection {0}";

    public static int _10;
    public static final Level _10_LEVEL = Level.INFO;
    public static final String _10_MSG = "Physical connection pool: wait and get physical connection: connection pool ID {0}";

    public static int _11;
    public static final Level _11_LEVEL = Level.INFO;
    public static final String _11_MSG = "Physical connection pool: steal connection from available queue: connection pool ID {0}";

    public static int _12;
    public static final Level _12_LEVEL = Level.INFO;
    public static final String _12_MSG = "Physical connection pool: validate idle physical connections: connection pool ID {0}";

    public static int _14;
    public static final Level _14_LEVEL = Level.WARNING;
    public static final String _14_MSG = "Failed to destroy physical connection: phy connection {0}";

    public static int _15;
    public static final Level _15_LEVEL = Level.INFO;
    public static final String _15_MSG = "Physical connection pool: connection closed: phy connection {0}";

    public static int _16;
    public static final Level _16_LEVEL = Level.INFO;
    public static final String _16_MSG = "Physical connection pool: check transaction timeout: associated transaction ID {0}, connection pool ID {1}";

    public static int _17;
    public static final Level _17_LEVEL = Level.INFO;
    public static final String _17_MSG = "Physical connection pool: check working now: connection pool ID {0}";

    public static int _19;
    public static final Level _19_LEVEL = Level.WARNING;
    public static final String _19_MSG = "Failed to run pool period task: connection pool ID {0}";

    public static int _20;
    public static final Level _20_LEVEL = Level.FINE;
    public static final String _20_MSG = "Physical connection pool: validate idle physical connection: phy connection {0}";

    public static int _21;
    public static final Level _21_LEVEL = Level.INFO;
    public static final String _21_MSG = "Physical connection pool: put physical connection back: idle connection number {0}";

    public static int _22;
    public static final Level _22_LEVEL = Level.SEVERE;
    public static final String _22_MSG = "Failed to check thread interrupted";

    public static int _23;
    public static final Level _23_LEVEL = Level.WARNING;
    public static final String _23_MSG = "Physical connection pool: steal physical connection from failed";

    public static int _24;
    public static final Level _24_LEVEL = Level.WARNING;
    public static final String _24_MSG = "Physical connection pool: steal physical connection from failed: put physical connection back";

    public static int _25;
    public static final Level _25_LEVEL = Level.FINE;
    /**
     * Three placeholders, filled by position: the data source ID, the user of the connection to
     * create, and the user of the connection to destroy.
     */
    public static final String _25_MSG = "Physical connection pool: steal physical connection from: data source ID {0}, user for physical connection to create {1}, user for physical connection to destroy {2}";

    static {
        // Static initializers run in textual order, so this call must stay after every field
        // above. If it ran first, the _LEVEL fields, which are not compile-time constants, would
        // still be null.
        ErrorMsgManager.init(JeusMessage_ConnectionPool.class);
    }
}
