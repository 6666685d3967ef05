package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the CloudSupport module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_CloudSupport extends JeusMessage {

    /** module name */
    public static final String moduleName = "CloudSupport";

    /**
     * _112 and _113 are SEVERE with no placeholder. The condition is part of the text itself.
     */
    public static int _112;
    public static final Level _112_LEVEL = Level.SEVERE;
    public static final String _112_MSG = "Failed to get provider when provider is null";

    public static int _113;
    public static final Level _113_LEVEL = Level.SEVERE;
    public static final String _113_MSG = "Failed to get provider when target provider class is null";

    /**
     * One argument, the provider's class name.
     */
    public static int _114;
    public static final Level _114_LEVEL = Level.FINE;
    public static final String _114_MSG = "Cloud support provider loader: set provider: class name {0}";

    static {
        // Must stay after the fields, because static initialisers run in textual order.
        ErrorMsgManager.init(JeusMessage_CloudSupport.class);
    }
}
