package jeus.rmi.spec.server;

/**
 * The RMI log levels and their parsing, as java.rmi.server.LogStream has them.
 */
public final class LogStream {

    /** No logging. */
    public static final int SILENT = 0;

    /** Brief logging. */
    public static final int BRIEF = 10;

    /** Verbose logging. */
    public static final int VERBOSE = 20;

    private LogStream() {
    }

    /**
     * Converts a level name ("SILENT", "BRIEF", "VERBOSE" or a number) to a level; -1 when the
     * string is null or names no level. Hands on to java.rmi.server.LogStream.
     */
    @SuppressWarnings("deprecation")
    public static int parseLevel(String s) {
        // The JDK method is deprecated; the annotation keeps that warning to this one call.
        return java.rmi.server.LogStream.parseLevel(s);
    }
}
