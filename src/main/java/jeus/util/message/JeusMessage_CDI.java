package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the CDI module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_CDI extends JeusMessage {

    /** module name */
    public static final String moduleName = "CDI";

    /**
     * Not final, so ErrorMsgManager.init in the static block can assign it. The field reads 0
     * until then.
     */
    public static int _307;
    public static final Level _307_LEVEL = Level.INFO;
    /**
     * Takes twelve arguments, {0} to {11}, filled in order. {7} and {8} carry the same label.
     */
    public static final String _307_MSG = "Bean archive info: to string: identity hash code {0}, identity hash code {1}, archive type {2}, ID {3}, bean classes size {4}, beans XML urls size {5}, bean infos size {6}, identity hash code list {7}, identity hash code list {8}, module class loader for BDA {9}, module type {10}, module ID {11}";

    public static int _308;
    public static final Level _308_LEVEL = Level.INFO;
    public static final String _308_MSG = "CDI archive info: to string: archive type {0}, ID {1}, bean classes size {2}, beans XML urls size {3}, bean infos size {4}, identity hash code {5}, module type {6}, module ID {7}";

    public static int _401;
    public static final Level _401_LEVEL = Level.FINE;
    public static final String _401_MSG = "Bean archive sniffer: process classes for explicit archive: archive URI {0}";

    public static int _403;
    public static final Level _403_LEVEL = Level.FINE;
    public static final String _403_MSG = "Bean archive sniffer: process classes for implicit archive: archive URI {0}";

    public static int _405;
    public static final Level _405_LEVEL = Level.WARNING;
    public static final String _405_MSG = "Failed to search user defined annotations: class name {0}, archive URI {1}";

    public static int _407;
    public static final Level _407_LEVEL = Level.WARNING;
    public static final String _407_MSG = "Failed to search user defined annotations: file {0}";

    static {
        // Must stay after the fields. Static initialisers run in textual order, so the _LEVEL
        // fields are set only above this point.
        ErrorMsgManager.init(JeusMessage_CDI.class);
    }
}
