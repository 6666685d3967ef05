package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Scheduler module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Scheduler extends JeusMessage {

    /** module name */
    public static final String moduleName = "Scheduler";

    public static int _2;
    public static final Level _2_LEVEL = Level.SEVERE;
    public static final String _2_MSG = "Failed to export (scheduler)";

    public static int _4;
    public static final Level _4_LEVEL = Level.SEVERE;
    public static final String _4_MSG = "Failed to unexport (scheduler)";

    /**
     * WARNING, where the export failures _2 and _4 are SEVERE; {0} is the task.
     */
    public static int _6;
    public static final Level _6_LEVEL = Level.WARNING;
    public static final String _6_MSG = "Failed to run worker: task {0}";

    public static int _15;
    public static final Level _15_LEVEL = Level.FINE;
    /**
     * _15 and _24 share one text and differ only in the parenthesized suffix.
     */
    public static final String _15_MSG = "Task handler: start: task {0} (timer task wrapper)";

    public static int _16;
    public static final Level _16_LEVEL = Level.FINE;
    public static final String _16_MSG = "Scheduler service: register schedule: class name {0}";

    public static int _21;
    public static final Level _21_LEVEL = Level.FINE;
    public static final String _21_MSG = "Scheduler: cancel";

    public static int _22;
    public static final Level _22_LEVEL = Level.FINE;
    public static final String _22_MSG = "Scheduler service: export: {0}";

    public static int _23;
    public static final Level _23_LEVEL = Level.FINE;
    public static final String _23_MSG = "Scheduler service: unexport";

    public static int _24;
    public static final Level _24_LEVEL = Level.FINE;
    public static final String _24_MSG = "Task handler: start: task {0} (current time millis)";

    public static int _25;
    public static final Level _25_LEVEL = Level.WARNING;
    public static final String _25_MSG = "Timer task wrapper: after on time failed: task {0}";

    public static int _26;
    public static final Level _26_LEVEL = Level.SEVERE;
    /**
     * _26 to _31 each name one rejected argument state, one entry for each check.
     */
    public static final String _26_MSG = "Invalid argument in get time after now when time is null";

    public static int _27;
    public static final Level _27_LEVEL = Level.SEVERE;
    /**
     * "At most 0" includes 0, so a period of 0 counts as invalid by this text.
     */
    public static final String _27_MSG = "Invalid argument in get time after now when period at most 0";

    public static int _28;
    public static final Level _28_LEVEL = Level.SEVERE;
    public static final String _28_MSG = "Invalid argument in validate scheduler when task is null";

    public static int _29;
    public static final Level _29_LEVEL = Level.SEVERE;
    public static final String _29_MSG = "Invalid argument in validate scheduler when first time is null";

    public static int _30;
    public static final Level _30_LEVEL = Level.SEVERE;
    /**
     * As with the period, a repeat time of 0 falls inside the rejected range.
     */
    public static final String _30_MSG = "Invalid argument in validate scheduler when repeat time at most 0";

    public static int _31;
    public static final Level _31_LEVEL = Level.SEVERE;
    /**
     * Unlike the period and repeat time texts, this one rejects only negative delays, so a delay
     * of 0 lies outside it.
     */
    public static final String _31_MSG = "Invalid argument in validate scheduler when delay below 0";

    public static int _32;
    public static final Level _32_LEVEL = Level.SEVERE;
    public static final String _32_MSG = "Invalid state in start task handler";

    public static int _100;
    public static final Level _100_LEVEL = Level.WARNING;
    public static final String _100_MSG = "Failed to start service";

    public static int _900;
    public static final Level _900_LEVEL = Level.SEVERE;
    public static final String _900_MSG = "Failed to instantiate schedule listener (scheduler): {0}";

    /**
     * Same text and level as _900, yet a distinct id.
     */
    public static int _902;
    public static final Level _902_LEVEL = Level.SEVERE;
    public static final String _902_MSG = "Failed to instantiate schedule listener (scheduler): {0}";

    public static int _903;
    public static final Level _903_LEVEL = Level.SEVERE;
    /**
     * {0} is the task class name and {1} the class name, in that order.
     */
    public static final String _903_MSG = "Failed to register schedule (scheduler): task class name {0}, class name {1}";

    static {
        // Runs after every field, so the Level fields are set before init is called.
        ErrorMsgManager.init(JeusMessage_Scheduler.class);
    }
}
