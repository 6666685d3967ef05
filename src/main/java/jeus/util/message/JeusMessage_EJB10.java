package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the EJB module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_EJB10 extends JeusMessage {

    /** module name */
    public static final String moduleName = "EJB";

    /**
     * Left non-final because ErrorMsgManager assigns it; a static final field could only be
     * assigned by this class's own declaration or initializer. Until that assignment it holds the
     * int default, 0.
     */
    public static int _6201;
    public static final Level _6201_LEVEL = Level.SEVERE;
    public static final String _6201_MSG = "Failed to compile (compile failed): bos {0}";

    public static int _6202;
    public static final Level _6202_LEVEL = Level.WARNING;
    public static final String _6202_MSG = "Failed to compile";

    public static int _6203;
    public static final Level _6203_LEVEL = Level.INFO;
    public static final String _6203_MSG = "Java compiler invoker: invoke java compiler: compile options {0}";

    public static int _6204;
    public static final Level _6204_LEVEL = Level.WARNING;
    public static final String _6204_MSG = "Java compiler invoker: invoke java compiler: {0}";

    public static int _6205;
    public static final Level _6205_LEVEL = Level.FINE;
    public static final String _6205_MSG = "Javac process handler: compile: message {0}";

    public static int _6206;
    public static final Level _6206_LEVEL = Level.INFO;
    public static final String _6206_MSG = "Java compiler invoker: invoke java compiler: module name {0}";

    public static int _6207;
    public static final Level _6207_LEVEL = Level.FINE;
    public static final String _6207_MSG = "Java compiler invoker: invoke java compiler: kind {0}, error message {1}";

    public static int _6352;
    public static final Level _6352_LEVEL = Level.FINE;
    public static final String _6352_MSG = "HTTP request handler: process request: request {0}";

    public static int _6354;
    public static final Level _6354_LEVEL = Level.WARNING;
    public static final String _6354_MSG = "HTTP request handler: inner process request failed";

    public static int _6551;
    public static final Level _6551_LEVEL = Level.FINE;
    public static final String _6551_MSG = "Timer synchronization: after completion: state {0}";

    public static int _6552;
    public static final Level _6552_LEVEL = Level.FINE;
    public static final String _6552_MSG = "EJB timer executor: retry timer when transaction rolled back: module ID {0}, bean name {1}, full method name {2}, timer {3}";

    static {
        // This block stays after every field declaration. Static initializers run in textual
        // order, and the _LEVEL fields are not compile-time constants, so all of them are assigned
        // only by this point.
        ErrorMsgManager.init(JeusMessage_EJB10.class);
    }
}
