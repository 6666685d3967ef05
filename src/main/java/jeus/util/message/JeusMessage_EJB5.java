package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the EJB module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_EJB5 extends JeusMessage {

    /** module name */
    public static final String moduleName = "EJB";

    /**
     * The id fields are left non-final and unset because ErrorMsgManager assigns their values when
     * the class initializes, and a final field would need its value here. If an id is read during
     * class initialization, before the static block runs, it still holds the int default 0.
     * Placeholders are positional and zero-based: this message takes the module ID first and the
     * bean name second.
     */
    public static int _3501;
    public static final Level _3501_LEVEL = Level.SEVERE;
    public static final String _3501_MSG = "Failed to process class session annotation processor (invalid annotation): module ID {0}, bean name {1}";

    public static int _3506;
    public static final Level _3506_LEVEL = Level.SEVERE;
    public static final String _3506_MSG = "Failed to throw exception";

    public static int _3507;
    public static final Level _3507_LEVEL = Level.FINE;
    public static final String _3507_MSG = "Entity container: post invoke: exception {0}";

    /**
     * This message takes two arguments, min as {0} and max as {1}. Passing them the other way
     * round prints swapped values without any error.
     */
    public static int _3801;
    public static final Level _3801_LEVEL = Level.FINE;
    public static final String _3801_MSG = "Instant recycler: initialize: min {0}, max {1}";

    /**
     * This records the same step as _3801 but takes no arguments.
     */
    public static int _3802;
    public static final Level _3802_LEVEL = Level.FINE;
    public static final String _3802_MSG = "Instant recycler: initialize";

    public static int _3803;
    public static final Level _3803_LEVEL = Level.FINE;
    public static final String _3803_MSG = "Instant recycler: put object: object {0}";

    public static int _3804;
    public static final Level _3804_LEVEL = Level.FINE;
    public static final String _3804_MSG = "Instant recycler: put object at init: object {0}";

    public static int _3805;
    public static final Level _3805_LEVEL = Level.FINE;
    public static final String _3805_MSG = "Instant recycler: get object";

    public static int _3806;
    public static final Level _3806_LEVEL = Level.FINE;
    public static final String _3806_MSG = "Failed to check cleared: {0}";

    public static int _3807;
    public static final Level _3807_LEVEL = Level.FINE;
    public static final String _3807_MSG = "Instant recycler: remove one element";

    public static int _3808;
    public static final Level _3808_LEVEL = Level.FINE;
    public static final String _3808_MSG = "Instant recycler: clear";

    public static int _3851;
    public static final Level _3851_LEVEL = Level.SEVERE;
    public static final String _3851_MSG = "Failed to get server session (JMS)";

    public static int _3901;
    public static final Level _3901_LEVEL = Level.WARNING;
    public static final String _3901_MSG = "Failed to run MD server session thread";

    public static int _3902;
    public static final Level _3902_LEVEL = Level.WARNING;
    public static final String _3902_MSG = "Failed to destroy MD server session";

    public static int _3959;
    public static final Level _3959_LEVEL = Level.FINE;
    public static final String _3959_MSG = "Message driven container: init message listener info";

    public static int _3961;
    public static final Level _3961_LEVEL = Level.SEVERE;
    public static final String _3961_MSG = "Failed to start service: module ID {0}";

    public static int _3962;
    public static final Level _3962_LEVEL = Level.WARNING;
    public static final String _3962_MSG = "Failed to connect MDB lazy connector: module ID {0}";

    public static int _3965;
    public static final Level _3965_LEVEL = Level.SEVERE;
    public static final String _3965_MSG = "Failed to set activation spec property: property name {0}, spec class name {1}";

    public static int _3967;
    public static final Level _3967_LEVEL = Level.SEVERE;
    public static final String _3967_MSG = "Failed to activate endpoint: module ID {0}";

    public static int _3969;
    public static final Level _3969_LEVEL = Level.FINE;
    public static final String _3969_MSG = "MDB lazy connector: register: module ID {0}";

    public static int _3970;
    public static final Level _3970_LEVEL = Level.FINE;
    public static final String _3970_MSG = "MDB lazy connector: unregister: module ID {0}";

    public static int _3971;
    public static final Level _3971_LEVEL = Level.FINE;
    public static final String _3971_MSG = "MDB lazy connector: connect: module ID {0}";

    /**
     * This has the same text and level as _3972. Only the id tells the two apart.
     */
    public static int _3972;
    public static final Level _3972_LEVEL = Level.FINE;
    public static final String _3972_MSG = "Message driven container: initialize connection: JNDI name {0} (is transaction required)";

    public static int _3976;
    public static final Level _3976_LEVEL = Level.FINE;
    public static final String _3976_MSG = "Message driven container: initialize connection: is transaction required";

    public static int _3977;
    public static final Level _3977_LEVEL = Level.FINE;
    public static final String _3977_MSG = "Message driven container: initialize connection: JNDI name {0} (is transaction required)";

    public static int _3981;
    public static final Level _3981_LEVEL = Level.FINE;
    public static final String _3981_MSG = "Message driven container: initialize connection: create durable connection consumer connection";

    public static int _3983;
    public static final Level _3983_LEVEL = Level.FINE;
    public static final String _3983_MSG = "Message driven container: initialize connection: start connection";

    /**
     * This has the same text and level as _3976.
     */
    public static int _3985;
    public static final Level _3985_LEVEL = Level.FINE;
    public static final String _3985_MSG = "Message driven container: initialize connection: is transaction required";

    public static int _3994;
    public static final Level _3994_LEVEL = Level.SEVERE;
    public static final String _3994_MSG = "Failed to create server session";

    /**
     * This has the same text and level as _3994, so a log line can be tied to one of the two only
     * by its id.
     */
    public static int _3995;
    public static final Level _3995_LEVEL = Level.SEVERE;
    public static final String _3995_MSG = "Failed to create server session";

    /**
     * This takes two arguments: the module ID as {0} and the listener interface name as {1}.
     */
    public static int _3996;
    public static final Level _3996_LEVEL = Level.FINE;
    public static final String _3996_MSG = "Message driven container: initialize: module ID {0}, listener interface name {1}";

    static {
        // The static block comes last on purpose. The _LEVEL fields are not compile-time
        // constants, so they are set in textual order and already hold their Level objects when
        // init runs. If the block were moved above them, init would see them as null. The _MSG
        // literals are constants and are set either way.
        ErrorMsgManager.init(JeusMessage_EJB5.class);
    }
}
