package jeus.jndi.jns.common;

/**
 * Operation codes of the naming service protocol and their names.
 */
public final class JNSCode {

    /**
     * These numbers travel in messages, so client and server must agree on every value. A new code
     * also needs a case in getString and, unless it is a request, in getType.
     */
    public static final int PING = 105;
    public static final int BIND = 201;
    public static final int REBIND = 202;
    public static final int UNBIND = 203;
    public static final int LOOKUP = 204;
    public static final int LIST = 205;
    public static final int RENAME = 206;
    public static final int AUTHORIZE = 207;
    public static final int GET_ATTRIBUTES = 208;
    public static final int MODIFY_ATTRIBUTES = 209;
    public static final int SEARCH = 210;
    public static final int GET_SCHEMA = 211;
    public static final int ADD_NAMING_LISTENER = 213;
    public static final int REMOVE_NAMING_LISTENER = 214;
    public static final int AUTHENTICATE = 215;
    public static final int GET_SECURITY_SEED = 216;
    public static final int REPLICATE = 301;
    public static final int REPLICATE_RENAME = 302;
    public static final int DROP = 303;
    public static final int REPLY = 401;
    public static final int EXCEPTION = 402;
    public static final int CHECK = 403;
    public static final int EVENT = 405;
    public static final int REGISTER_CLUSTER_LISTENER = 501;
    public static final int LIVE_REF = 502;
    public static final int CLUSTER_MEMBER = 503;
    public static final int SERVER_READY = 504;

    private JNSCode() {
    }

    /**
     * Returns the name of an operation code, or "UNKNOWN" for a code this protocol does not have.
     */
    public static String getString(int code) {
        // Message.toString shows this name next to the number, so an unknown code still shows its
        // value there.
        switch (code) {
            case PING: return "PING";
            case BIND: return "BIND";
            case REBIND: return "REBIND";
            case UNBIND: return "UNBIND";
            case LOOKUP: return "LOOKUP";
            case LIST: return "LIST";
            case RENAME: return "RENAME";
            case AUTHORIZE: return "AUTHORIZE";
            case GET_ATTRIBUTES: return "GET_ATTRIBUTES";
            case MODIFY_ATTRIBUTES: return "MODIFY_ATTRIBUTES";
            case SEARCH: return "SEARCH";
            case GET_SCHEMA: return "GET_SCHEMA";
            case ADD_NAMING_LISTENER: return "ADD_NAMING_LISTENER";
            case REMOVE_NAMING_LISTENER: return "REMOVE_NAMING_LISTENER";
            case AUTHENTICATE: return "AUTHENTICATE";
            case GET_SECURITY_SEED: return "GET_SECURITY_SEED";
            case REPLICATE: return "REPLICATE";
            case REPLICATE_RENAME: return "REPLICATE_RENAME";
            case DROP: return "DROP";
            case REPLY: return "REPLY";
            case EXCEPTION: return "EXCEPTION";
            case CHECK: return "CHECK";
            case EVENT: return "EVENT";
            case REGISTER_CLUSTER_LISTENER: return "REGISTER_CLUSTER_LISTENER";
            case LIVE_REF: return "LIVE_REF";
            case CLUSTER_MEMBER: return "CLUSTER_MEMBER";
            case SERVER_READY: return "SERVER_READY";
            default: return "UNKNOWN";
        }
    }

    /**
     * The message type of a code: 1 request, 2 server notice (replication, cluster), 3 error
     * reply, 4 reply, 405 naming event.
     */
    static int getType(int code) {
        // Codes not listed, including PING, CHECK, REGISTER_CLUSTER_LISTENER and LIVE_REF, count
        // as requests (1).
        switch (code) {
            case REPLY: return 4;
            case EXCEPTION: return 3;
            // The event type is the code itself, 405, not a small number like the other types.
            case EVENT: return EVENT;
            case REPLICATE:
            case REPLICATE_RENAME:
            case DROP:
            case CLUSTER_MEMBER:
            case SERVER_READY:
                return 2;
            default:
                return 1;
        }
    }
}
