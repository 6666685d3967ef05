package jeus.sessionmanager.distributed.network;

public interface SCConstants {

    public static final int HEADER_SIZE = 32;
    public static final int MAGIC = 10027528;

    // First, request SESSION_SC_PING only.
    // Other requests have additional headers
    public static final int PING_REQ = 5;

    // request
    public static final int MIGRATE_SESSION = 0x100;
    public static final int FIND_SESSION = 0x101;
    public static final int REMOVE_SESSION = 0x102;
    public static final int BACKUP_SESSION = 0x103;

    /**
     * Reply opcodes sit above bit 16, clear of the request codes 0x100 to 0x103, so a reply code
     * can carry its request code in the low bits.
     */
    public static final int REPLY = 0x10000;
    public static final int EREPLY = 0x20000;

    /*
     * flag
     */
    public static final int SESSION_MIGRATED = 0x02;
    /**
     * Flag values are single bits so they can be combined with OR, as FULL_SEARCH_FROM_BACKUP
     * does.
     */
    public static final int FROM_BACKUP = 0x04;
    public static final int FULL_SEARCH = 0x08;
    public static final int FULL_SEARCH_FROM_BACKUP = FROM_BACKUP | FULL_SEARCH;

    /*
     * error code
     */
    public static final int ENOENT = 0;
    public static final int EINVAL = 1;
    @SuppressWarnings("unused")
    public static final int EBADDEST = 2;
    public static final int ENONAME = 3;
    public static final int EDESTROYED = 4;
    public static final int EUNEXPECTED = 5;
    /**
     * EMAX is one past the last error code and bounds lookups into ERRCODE; it must equal
     * ERRCODE.length.
     */
    public static final int EMAX = 6;

    public static final String[] ERRCODE =
        {
                "ENOENT", "EINVAL", "EBADDEST", "ENONAME", "EDESTROYED",
                "EUNEXPECTED" };
    /* SessionID is composed with [sessionname][separator] */
    public static final char DEFAULT_SESSION_MANAGER_ROUTING_SEPARATOR = '-';

    /**
     * if Sticky mode is set, primay and backup server
     * probably contains different session when different domain exists
     * for same name service name, at this
     * routing.separator and reroute mode session route the primay session
     * according to the separator.
     */
    public static final char STICKY_SESSION_ROUTING_SEPARATOR = '.';

    public static final char DOMAIN_STICKY_SEPARATOR = '/';

    public static final String SESSION_TRANSCEIVER_VIRTUAL_ID = "DistributedSessionServer";
}
