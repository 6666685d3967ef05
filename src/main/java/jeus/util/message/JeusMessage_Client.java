package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Client module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_Client extends JeusMessage {

    /** module name */
    public static final String moduleName = "Client";

    /**
     * Not final, so ErrorMsgManager.init in the static block can assign the id. The field reads 0
     * until then.
     */
    public static int _8;
    public static final Level _8_LEVEL = Level.FINE;
    public static final String _8_MSG = "Client container: compose classpath URIs: URI {0}";

    public static int _13;
    public static final Level _13_LEVEL = Level.FINE;
    /**
     * _13 and _16 share the path label and differ only in their closing note in brackets.
     */
    public static final String _13_MSG = "Client container: add EJB classes to classpath for CTS: EJB JAR path {0} (open archive static)";

    /**
     * _14 and _15 carry the same text and level. Only the id tells them apart in the log.
     */
    public static int _14;
    public static final Level _14_LEVEL = Level.FINE;
    public static final String _14_MSG = "Client container: add EJB classes to classpath for CTS: module file {0} (add URI list)";

    public static int _15;
    public static final Level _15_LEVEL = Level.FINE;
    public static final String _15_MSG = "Client container: add EJB classes to classpath for CTS: module file {0} (add URI list)";

    public static int _16;
    public static final Level _16_LEVEL = Level.FINE;
    public static final String _16_MSG = "Client container: add EJB classes to classpath for CTS: EJB JAR path {0} (add classpath URIs)";

    public static int _18;
    public static final Level _18_LEVEL = Level.FINE;
    public static final String _18_MSG = "Client container: main: classpath {0}";

    public static int _22;
    public static final Level _22_LEVEL = Level.FINE;
    public static final String _22_MSG = "Client container: add classpath URIs: referenced lib path by class path {0}";

    public static int _23;
    public static final Level _23_LEVEL = Level.WARNING;
    public static final String _23_MSG = "Client container: pre invoke failed";

    /**
     * Two arguments, in order: the principal as {0} and the thread as {1}.
     */
    public static int _25;
    public static final Level _25_LEVEL = Level.FINE;
    public static final String _25_MSG = "Client container: invoke main: current principal {0}, current thread {1}";

    public static int _26;
    public static final Level _26_LEVEL = Level.FINE;
    public static final String _26_MSG = "Client container: setup JNDI enviroment: environment root {0}";

    /**
     * _26 takes the environment root as {0}. _27 has the same prefix and no argument.
     */
    public static int _27;
    public static final Level _27_LEVEL = Level.FINE;
    public static final String _27_MSG = "Client container: setup JNDI enviroment";

    public static int _31;
    public static final Level _31_LEVEL = Level.FINE;
    public static final String _31_MSG = "Client container: read deployment descriptors: main class {0}";

    public static int _34;
    public static final Level _34_LEVEL = Level.FINE;
    public static final String _34_MSG = "Client container: read deployment descriptors: archive URI {0}";

    public static int _35;
    public static final Level _35_LEVEL = Level.FINE;
    public static final String _35_MSG = "Client container: read deployment descriptors: web service client descriptor {0}";

    public static int _36;
    public static final Level _36_LEVEL = Level.FINE;
    public static final String _36_MSG = "Client container: load app main class: main class name {0}";

    public static int _37;
    public static final Level _37_LEVEL = Level.FINE;
    public static final String _37_MSG = "Client container: load app main class: class loader {0}";

    /**
     * INFO, unlike the FINE messages around it. The buffer's text is the one argument.
     */
    public static int _38;
    public static final Level _38_LEVEL = Level.INFO;
    public static final String _38_MSG = "Client container: invoke main: buf {0}";

    public static int _39;
    public static final Level _39_LEVEL = Level.FINE;
    public static final String _39_MSG = "Client container: invoke main";

    /**
     * _41, _49 and _54 are WARNING post-invoke failures. None has a placeholder.
     */
    public static int _41;
    public static final Level _41_LEVEL = Level.WARNING;
    public static final String _41_MSG = "Failed to post invoke: unload persistence units";

    public static int _42;
    public static final Level _42_LEVEL = Level.FINE;
    public static final String _42_MSG = "Client container: post invoke";

    public static int _43;
    public static final Level _43_LEVEL = Level.FINE;
    public static final String _43_MSG = "Client container: main";

    public static int _44;
    public static final Level _44_LEVEL = Level.FINE;
    public static final String _44_MSG = "Client container: read deployment descriptors: app client version {0}";

    public static int _45;
    public static final Level _45_LEVEL = Level.FINE;
    public static final String _45_MSG = "Client container: invoke main: time {0}";

    public static int _46;
    public static final Level _46_LEVEL = Level.WARNING;
    public static final String _46_MSG = "Failed to invoke main client container";

    /**
     * INFO with one unlabelled argument after "out".
     */
    public static int _47;
    public static final Level _47_LEVEL = Level.INFO;
    public static final String _47_MSG = "Client container: load app main class: out {0}";

    public static int _48;
    public static final Level _48_LEVEL = Level.INFO;
    public static final String _48_MSG = "Client container: load app main class: URL {0}";

    public static int _49;
    public static final Level _49_LEVEL = Level.WARNING;
    public static final String _49_MSG = "Failed to post invoke: get managed bean info list managed bean manager";

    public static int _50;
    public static final Level _50_LEVEL = Level.FINE;
    public static final String _50_MSG = "Client container: main: version {0}";

    /**
     * No argument.
     */
    public static int _51;
    public static final Level _51_LEVEL = Level.FINE;
    public static final String _51_MSG = "Client container: usage";

    public static int _53;
    public static final Level _53_LEVEL = Level.WARNING;
    public static final String _53_MSG = "Failed to process class annotation reader: class name {0}";

    public static int _54;
    public static final Level _54_LEVEL = Level.WARNING;
    public static final String _54_MSG = "Failed to post invoke: stop service scheduler";

    static {
        // Must stay last. The _LEVEL and _MSG fields are initialised in textual order before this
        // block.
        ErrorMsgManager.init(JeusMessage_Client.class);
    }
}
