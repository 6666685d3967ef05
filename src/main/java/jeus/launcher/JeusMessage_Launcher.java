package jeus.launcher;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage;

/**
 * Messages of the Launcher module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Launcher extends JeusMessage {

    /** module name */
    public static final String moduleName = "Launcher";

    /**
     * The ids are not final because ErrorMsgManager.init assigns them when the class initializes.
     * A new message needs all three fields under one name.
     */
    public static int _10;
    public static final Level _10_LEVEL = Level.SEVERE;
    public static final String _10_MSG = "Failed to create server runtime context: server name {0}";

    public static int _20;
    public static final Level _20_LEVEL = Level.SEVERE;
    public static final String _20_MSG = "Failed to create server runtime context";

    public static int _52;
    public static final Level _52_LEVEL = Level.WARNING;
    public static final String _52_MSG = "Failed to update xmls";

    public static int _54;
    public static final Level _54_LEVEL = Level.FINE;
    public static final String _54_MSG = "Managed server launcher: update xmls";

    public static int _56;
    public static final Level _56_LEVEL = Level.FINE;
    public static final String _56_MSG = "Managed server launcher: receive configuration from das: modified list {0}, das host info {1}";

    public static int _58;
    public static final Level _58_LEVEL = Level.FINE;
    public static final String _58_MSG = "Managed server launcher: receive configuration from das";

    public static int _60;
    public static final Level _60_LEVEL = Level.SEVERE;
    public static final String _60_MSG = "Failed to get verified server name: server name {0} when not server in domain";

    public static int _62;
    public static final Level _62_LEVEL = Level.SEVERE;
    public static final String _62_MSG = "Failed to get verified server name: server name {0} when equals";

    public static int _64;
    public static final Level _64_LEVEL = Level.SEVERE;
    public static final String _64_MSG = "File not found in verify config file list: absolute path {0}";

    static {
        // Must come after the field declarations: the _LEVEL fields are set in textual order, so
        // only then do they hold their values for init.
        ErrorMsgManager.init(JeusMessage_Launcher.class);
    }
}
