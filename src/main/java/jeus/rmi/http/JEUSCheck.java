package jeus.rmi.http;

/**
 * Whether this process is a server. A server reaches other servers directly; a client outside
 * tunnels its calls through HTTP.
 */
public class JEUSCheck {

    /** Set when the server starts. */
    public static boolean isJEUS = false;
}
