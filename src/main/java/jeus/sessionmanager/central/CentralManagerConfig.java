package jeus.sessionmanager.central;

import jeus.sessionmanager.ManagerConfig;

/**
 * The settings of a session manager that keeps its sessions on a central session server.
 */
public interface CentralManagerConfig extends ManagerConfig {
    /**
     * Returns the name of the primary central session server.
     */
    String getServerName();

    /**
     * Returns the name of the backup central session server, or null.
     */
    String getBackupName();

    /**
     * Returns the connect timeout in milliseconds.
     */
    long getConnectTimeout();

    /**
     * Returns the time to wait for a reply of the session server in milliseconds.
     */
    long getReplyTimeout();

    /**
     * Returns the check level: 1 sends a session back only when it was modified.
     */
    int getCheckLevelInt();
}
