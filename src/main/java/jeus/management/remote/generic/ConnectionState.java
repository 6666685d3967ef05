package jeus.management.remote.generic;

/**
 * The client moves UNCONNECTED to CONNECTING to CONNECTED, reconnects through FAILED back to
 * CONNECTING, and ends in TERMINATED.
 */
public enum ConnectionState {
    /** Not Connected state */
    UNCONNECTED,
    /** Connecting state */
    CONNECTING,
    /** Connected state */
    CONNECTED,
    /** Failed state */
    FAILED,
    /** Terminated state */
    TERMINATED
};
