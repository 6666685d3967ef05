package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the DeprecatedProperties module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_DeprecatedProperties extends JeusMessage {

    /** module name */
    public static final String moduleName = "DeprecatedProperties";

    /**
     * Not final so ErrorMsgManager can assign it; it reads 0 until then, and reading it from
     * another class first runs this class's initializer.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.FINE;
    public static final String _1_MSG = "Deprecated property values: get boolean system property: deprecated property {0}, replaced schema {1}";

    public static int _2;
    public static final Level _2_LEVEL = Level.FINE;
    public static final String _2_MSG = "Deprecated property values: get boolean system property: deprecated property {0}";

    public static int _4;
    public static final Level _4_LEVEL = Level.INFO;
    public static final String _4_MSG = "Deprecated properties: initialize";

    static {
        // Kept below every field so each _LEVEL and _MSG field already holds its value when this
        // runs.
        ErrorMsgManager.init(JeusMessage_DeprecatedProperties.class);
    }
}
