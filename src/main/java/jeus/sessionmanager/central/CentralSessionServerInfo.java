package jeus.sessionmanager.central;

import java.util.Vector;

/**
 * Describes the primary and backup central session servers and, per server, its current state
 * ({@link RemoteCentralSessionServerInfo}).
 */
public interface CentralSessionServerInfo {
    String getPrimaryServerName();

    void setPrimaryServerName(String primaryServerName);

    String getBackupServerName();

    void setBackupServerName(String backupServerName);

    void addCurrentServerInfo(RemoteCentralSessionServerInfo currentServerInfo);

    /**
     * A raw Vector, so callers cast each element.
     */
    Vector getCurrentServerInfo();
}
