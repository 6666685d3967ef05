/*
 * Contract that the backup worker and session managers use to reach the replication peer: whether
 * the backup server is alive and its name, sending a session packet with a success flag, fetching
 * or removing a session held on another server, listing current servers and registering managers,
 * plus RemoteMonitoring's connection figures.
 */
package jeus.sessionmanager.distributed.replication;

import java.util.Set;

import jeus.sessionmanager.SessionManager;
import jeus.sessionmanager.distributed.network.SessionPacket;

public interface DynamicRemoteEngine extends RemoteMonitoring {

    public String getBackupServerName();

    public boolean backupSession(SessionPacket sessionPacket);

    public String getBackupServer(String ownerServerName);

    public boolean isBackupAlive();

    public boolean removeSession(String sourceServer,
                                 SessionPacket sessionPacket, String sessionId);

    public SessionPacket getRemoteSession(String ownerServerName,
                                          String sourceServerName,
                                          SessionPacket requestSessionPacket,
                                          String sessionId);

    public Set<String> getAllCurrentServers();

    public void registerSessionManager(SessionManager sessionManager);

    public void unRegisterSessionManager(SessionManager sessionManager);
}
