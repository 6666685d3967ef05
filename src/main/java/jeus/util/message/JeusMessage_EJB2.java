package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the EJB module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_EJB2 extends JeusMessage {

    /** module name */
    public static final String moduleName = "EJB";

    /**
     * The field layout matches the other message classes: id, then _LEVEL, then _MSG, all under
     * one name.
     */
    public static int _2003;
    public static final Level _2003_LEVEL = Level.SEVERE;
    public static final String _2003_MSG = "Failed to initialize IIOPEJB meta data";

    public static int _2009;
    public static final Level _2009_LEVEL = Level.SEVERE;
    public static final String _2009_MSG = "Failed to get primary key class";

    public static int _2012;
    public static final Level _2012_LEVEL = Level.SEVERE;
    /**
     * Three placeholders: export name, host name and port. Compare _2105, which has the same first
     * two and no port.
     */
    public static final String _2012_MSG = "IIOPEJB meta data: inner get EJB home failed: export name {0}, host name {1}, port {2}";

    public static int _2103;
    public static final Level _2103_LEVEL = Level.SEVERE;
    public static final String _2103_MSG = "Failed to initialize IIOP home handle";

    public static int _2105;
    public static final Level _2105_LEVEL = Level.SEVERE;
    public static final String _2105_MSG = "Failed to get EJB home: export name {0}, host name {1}";

    public static int _2159;
    public static final Level _2159_LEVEL = Level.FINE;
    public static final String _2159_MSG = "RMIEJB meta data: get primary key class";

    public static int _2162;
    public static final Level _2162_LEVEL = Level.WARNING;
    /**
     * This is the RMI counterpart of _2012. It is logged at WARNING and takes a JNDI URL in {1}
     * instead of a host and port.
     */
    public static final String _2162_MSG = "RMIEJB meta data: inner get EJB home failed: export name {0}, JNDI URL {1}";

    public static int _2253;
    public static final Level _2253_LEVEL = Level.WARNING;
    public static final String _2253_MSG = "Failed to initialize RMI home handle";

    /**
     * _2255 has the same text as _2105 but a lower level, so the two differ in whether a WARNING
     * threshold shows them.
     */
    public static int _2255;
    public static final Level _2255_LEVEL = Level.WARNING;
    public static final String _2255_MSG = "Failed to get EJB home: export name {0}, host name {1}";

    public static int _2365;
    public static final Level _2365_LEVEL = Level.SEVERE;
    public static final String _2365_MSG = "Failed to check status (no such object local)";

    public static int _2404;
    public static final Level _2404_LEVEL = Level.WARNING;
    public static final String _2404_MSG = "Failed to create single action timer";

    public static int _2405;
    public static final Level _2405_LEVEL = Level.WARNING;
    public static final String _2405_MSG = "Failed to create calendar timer: schedule {0}";

    public static int _2406;
    public static final Level _2406_LEVEL = Level.FINE;
    /**
     * Five placeholders. {3} is a duration here. _2409 uses the same slot for an expiration, so
     * the caller decides which of the two ids fits its timer argument.
     */
    public static final String _2406_MSG = "Timer service: create single action timer: module name {0}, bean name {1}, persistence parameter {2}, duration {3}, timer {4}";

    public static int _2407;
    public static final Level _2407_LEVEL = Level.FINE;
    /**
     * Six placeholders, {0} to {5}. {3} is the initial duration and {4} the interval. _2410
     * differs only in taking an initial expiration in {3}.
     */
    public static final String _2407_MSG = "Timer service: create interval timer: module name {0}, bean name {1}, persistence parameter {2}, initial duration {3}, interval duration {4}, timer {5}";

    public static int _2408;
    public static final Level _2408_LEVEL = Level.FINE;
    public static final String _2408_MSG = "Timer service: create calendar timer: module name {0}, bean name {1}, persistence parameter {2}, schedule expression as debug string {3}, timer {4}";

    public static int _2409;
    public static final Level _2409_LEVEL = Level.FINE;
    public static final String _2409_MSG = "Timer service: create single action timer: module name {0}, bean name {1}, persistence parameter {2}, expiration {3}, timer {4}";

    public static int _2410;
    public static final Level _2410_LEVEL = Level.FINE;
    public static final String _2410_MSG = "Timer service: create interval timer: module name {0}, bean name {1}, persistence parameter {2}, initial expiration {3}, interval duration {4}, timer {5}";

    static {
        // Keep this block last so that every _LEVEL field above is assigned before init runs.
        ErrorMsgManager.init(JeusMessage_EJB2.class);
    }
}
