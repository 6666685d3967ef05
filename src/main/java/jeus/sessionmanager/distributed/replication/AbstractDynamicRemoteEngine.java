/*
 * Replicates sessions to a backup server chosen from the live cluster members, and fetches or
 * removes sessions on other servers over client transports. doStart starts the transceiver with
 * this engine as its listener and then the subclass's membership service, so config, transceiver
 * and the SCF fields must already be set. Membership callbacks rebuild the backup table, which
 * updates the shared backupServerName, and then reconnect to the backup. backupSession writes over
 * backupTransport, while removeSession and getRemoteSession go through sendPacket. sendPacket
 * reuses the backup transport or a cached per-server transport, and otherwise connects through
 * connectToTarget under per-server locks kept in transportLockMap.
 */
package jeus.sessionmanager.distributed.replication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import jeus.net.SocketID;
import jeus.scf.SCFContext;
import jeus.sessionmanager.AbstractSessionManager;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.LifeCycleSupport;
import jeus.sessionmanager.SessionManager;
import jeus.sessionmanager.distributed.DistributedManagerConfig;
import jeus.sessionmanager.distributed.DynamicBackupSelector;
import jeus.sessionmanager.distributed.network.DistributedConnectionListener;
import jeus.sessionmanager.distributed.network.SCConstants;
import jeus.sessionmanager.distributed.network.ServerLocationInfo;
import jeus.sessionmanager.distributed.network.SessionPacket;
import jeus.sessionmanager.distributed.network.TransportSessionTransceiver;
import jeus.sessionmanager.distributed.network.scf.SessionSCFActiveEventListener;
import jeus.sessionmanager.distributed.network.scf.SessionSCFService;
import jeus.transport.TransportAcceptListener;
import jeus.transport.jeus.JEUSClientTransport;
import jeus.util.HostInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;
import jeus.util.server.JeusEnvironment;

public abstract class AbstractDynamicRemoteEngine extends LifeCycleSupport implements SCConstants,
        TransportAcceptListener, SessionSCFActiveEventListener, DynamicRemoteEngine {

    private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

    /**
     * Sends packets and opens connections; sendPacket treats a null transceiver as a destroyed
     * engine.
     */
    protected TransportSessionTransceiver transceiver;

    protected SessionSCFService sessionSCFService;

    /**
     * Connection to the current backup; replaced only inside connectToBackup, and stopped there
     * when no backup is chosen.
     */
    private JEUSClientTransport backupTransport;

    /**
     * Builds the backup table from the live members; getBackupServer(name) then answers which
     * server backs up the named one.
     */
    private final DynamicBackupSelector backupSelector = new DynamicBackupSelector();

    protected DistributedConnectionListener connectionListener;

    /**
     * Manager name to registered manager; every entry is dumped to the backup after
     * connectToBackup opens a new connection.
     */
    protected ConcurrentHashMap managerMap = new ConcurrentHashMap();

    /**
     * ServerName -> JEUSClientTransport
     */
    protected ConcurrentHashMap<String, JEUSClientTransport> transportMap = new ConcurrentHashMap<>();

    /**
     * Holds two kinds of entries: a lock object per server name, and a "<server>Leader" key
     * holding a thread name while that thread connects to the server.
     */
    protected final ConcurrentHashMap<String, Object> transportLockMap = new ConcurrentHashMap<>();

    protected SCFContext scfContext;

    protected String serverName;

    /**
     * Strategy used by the no-argument makeBackupTable.
     */
    protected int basicStrategy;

    /**
     * Volatile because send paths read it while membership callbacks rebuild the table and
     * reassign it.
     */
    protected volatile String backupServerName;

    protected DistributedManagerConfig config;

    /**
     * Null until an SCF context has been set.
     */
    @Override
    public Set<String> getAllCurrentServers() {
        if (scfContext != null) {
            return scfContext.getCurrentAliveMemberNames();
        }
        return null;
    }

    public Iterator getPreviousBackupIterator(String targetName) {
        return backupSelector.getBackupServerIterator(targetName);
    }

    /**
     * param[0], when present, is the domain-wide flag; with no parameters it defaults to false.
     */
    @Override
    protected void doStart(Object[] param) throws Throwable {
        Boolean isDomainWide = false;
        if (param.length != 0) {
            isDomainWide = (Boolean) param[0];
        }
        backupSelector.setClusterName(config.getClusterName());
        connectionListener = DistributedConnectionListener.getInstance();
        transceiver.start(new Object[]{this});
        startGMSService(isDomainWide);
    }

    protected abstract void startGMSService(boolean domainWide);

    /**
     * Drops cached per-server transports, lock objects and leader markers after membership stops;
     * backupTransport is left as it is.
     */
    @Override
    protected void doStop(Object[] param) throws Throwable {
        stopGMSService();
        transportMap.clear();
        transportLockMap.clear();
    }

    protected abstract void stopGMSService();

    /**
     * Builds the table lazily when no backup is known and at least two members are alive (this
     * server plus one other), and sends a short notice through the SCF service once a backup is
     * found.
     */
    @Override
    public String getBackupServerName() {
        if (backupServerName == null && scfContext != null && scfContext.getCurrentAliveMemberNames().size() > 1) {
            makeBackupTable();
            if (backupServerName != null) {
                sessionSCFService.sendMessage("R!");
            }
        }
        return backupServerName;
    }

    /**
     * Returns true only when the backup is alive, reachable and answers with a non-error reply. A
     * packet named after this server is renamed to the backup's name before sending. If the
     * transport points at another address, for example one left from a previous backup, the method
     * reconnects first.
     */
    @Override
    public boolean backupSession(SessionPacket sendingPacket) {
        if (isAlive(backupServerName)) {
            if (sendingPacket.getName().equals(serverName)) {
                sendingPacket.setName(backupServerName);
            }
            if (!isTransportConnected(backupTransport, backupServerName)) {
                connectToBackup();
            }
            if (backupTransport == null || !backupTransport.isConnected()) {
                return false;
            }
            SessionPacket receivePacket;
            receivePacket = transceiver.sendPacket(backupTransport, sendingPacket);
            if (receivePacket == null) {
                return false;
            }

            // This opcode is the error reply to a backup request, so it is logged and counted as a
            // failure.
            if (receivePacket.getOpcode() == EREPLY + BACKUP_SESSION) {
                if (logger.isLoggable(JeusMessage_Session3._39200_LEVEL)) {
                    logger.log(JeusMessage_Session3._39200_LEVEL, JeusMessage_Session3._39200,
                            new String[]{serverName, backupServerName});
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Uses the server context's host info first; if that lookup throws IllegalStateException, it
     * falls back to the node map kept by the SCF service.
     */
    public String getHostName(String target) {
        try {
            HostInfo hostInfo = JeusEnvironment.currentServerContext().getServerHostInfo(target);
            if (hostInfo == null) return null;
            return hostInfo.getHostname();
        } catch (IllegalStateException e) {
            SocketID socketID = SessionSCFService.NODE_INFO_MAP.get(target);
            if (socketID != null) {
                return socketID.getHost();
            }
        }
        return null;
    }

    /**
     * A transport counts as connected only if its remote address equals the address currently
     * resolved for the server, so a live connection to an old address is treated as disconnected.
     */
    private boolean isTransportConnected(JEUSClientTransport targetTransport, String targetServer) {
        InetSocketAddress targetAddress = (InetSocketAddress) getSocketAddress(targetServer);

        if (targetAddress == null
                || targetTransport == null
                || !targetTransport.isConnected()
                || !targetTransport.getRemoteSocketAddress().equals(targetAddress)) {
            return false;
        }
        return true;
    }

    /**
     * Same as transceiver != null && isAlive(getBackupServerName()), so calling it may build the
     * backup table.
     */
    @Override
    public boolean isBackupAlive() {
        return !(transceiver == null || !isAlive(getBackupServerName()));
    }

    /**
     * Returns true only for a reply that is present and not an error reply. The IOException caught
     * here comes from sendPacket's guard, when the target is null or the transceiver is gone.
     */
    @Override
    public boolean removeSession(String backupName, SessionPacket sendPacket, String dbid) {
        SessionPacket receivePacket;

        if (isAlive(backupName)) {
            try {
                if (logger.isLoggable(JeusMessage_Session3._37091_LEVEL)) {
                    logger.log(JeusMessage_Session3._37091_LEVEL, JeusMessage_Session3._37091,
                            new Object[]{sendPacket.toString(), dbid});
                }

                receivePacket = sendPacket(backupName, sendPacket);
                if (logger.isLoggable(JeusMessage_Session3._37088_LEVEL)) {
                    logger.log(JeusMessage_Session3._37088_LEVEL, JeusMessage_Session3._37088,
                            new Object[]{sendPacket.toString(), dbid});
                }
                if (receivePacket == null) {
                    return false;
                }
                if (receivePacket.getOpcode() == EREPLY + REMOVE_SESSION) {
                    if (logger.isLoggable(JeusMessage_Session3._39200_LEVEL)) {
                        logger.log(JeusMessage_Session3._39200_LEVEL, JeusMessage_Session3._39200,
                                new String[]{serverName, backupServerName});
                    }
                    return false;
                }
            } catch (IOException ioe) {
                if (logger.isLoggable(JeusMessage_Session3._37043_LEVEL)) {
                    logger.log(JeusMessage_Session3._37043_LEVEL, JeusMessage_Session3._37043,
                            new String[]{backupName, dbid}, ioe);
                }
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the reply unchanged, error replies included; returns null when the target is not
     * alive, when no reply arrives, or on IOException.
     */
    @Override
    public SessionPacket getRemoteSession(String managerName, String targetServer, SessionPacket sendPacket, String dbid) {
        if (isAlive(targetServer)) {
            try {
                SessionPacket receivePacket = sendPacket(targetServer, sendPacket);
                if (receivePacket == null) {
                    if (logger.isLoggable(JeusMessage_Session3._37040_LEVEL)) {
                        logger.log(JeusMessage_Session3._37040_LEVEL, JeusMessage_Session3._37040,
                                new String[]{managerName, targetServer, dbid});
                    }
                }
                return receivePacket;
            } catch (IOException ioe) {
                if (logger.isLoggable(JeusMessage_Session3._37040_LEVEL)) {
                    logger.log(JeusMessage_Session3._37040_LEVEL, JeusMessage_Session3._37040,
                            new String[]{managerName, targetServer, dbid}, ioe);
                }
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same lookup order as getHostName; in the fallback case the port is the node's base port.
     */
    public SocketAddress getSocketAddress(String target) {
        try {
            HostInfo hostInfo = JeusEnvironment.currentServerContext().getServerHostInfo(target);
            if (hostInfo == null) return null;
            return new InetSocketAddress(hostInfo.getHostname(), hostInfo.getPort());
        } catch (IllegalStateException e) {
            SocketID socketID = SessionSCFService.NODE_INFO_MAP.get(target);
            if (socketID != null) {
                return new InetSocketAddress(socketID.getHost(), socketID.getBasePort());
            }
        }
        return null;
    }

    /**
     * This server always counts as alive without asking membership; null or empty names never do.
     */
    public boolean isAlive(String target) {
        if (target == null || target.isEmpty()) {
            return false;
        }
        if (target.equals(serverName)) {
            return true;
        } else {
            if (scfContext == null) {
                return false;
            }
            return scfContext.getCurrentAliveMemberNames().contains(target);
        }
    }

    /**
     * Rebuilds the table first, so the comparison below uses the backup chosen from the new
     * membership.
     */
    @Override
    public void onSessionManagerReady(String serverName) {
        makeBackupTable();
        // getBackupServerName() may return null here if no backup was chosen, and then no
        // connection is made.
        if (serverName.equals(getBackupServerName())) {
            connectToBackup();
        }
    }

    @Override
    public void onSessionManagerReconnect(String serverName) {
        if (serverName.equals(getBackupServerName())) {
            connectToBackup();
        }
    }

    /**
     * Only rebuilds the table; a connection to a newly chosen backup is made later, when
     * backupSession or a ready or reconnect event needs it.
     */
    @Override
    public void onSessionManagerDown(String serverName) {
        makeBackupTable();
    }

    @Override
    public Hashtable getConnectionStatus() {
        return transceiver.getConnectionStatus();
    }

    @Override
    public long getConnectionCount() {
        return transceiver.getConnectionCount();
    }

    /**
     * Returns null before an SCF context exists, without consulting the selector.
     */
    @Override
    public String getBackupServer(String serverName) {
        if (scfContext == null) {
            return null;
        }
        return backupSelector.getBackupServer(serverName);
    }

    public void makeBackupTable() {
        makeBackupTable(basicStrategy);
    }

    /**
     * Any strategy other than the flexible one is built as the round strategy. If reading a
     * member's host throws, the list may be partial and the selector still gets it. This server's
     * backup is then reassigned from the new table, which may be null, and the selector's returned
     * summary is logged at INFO.
     */
    public void makeBackupTable(int strategy) {
        if (scfContext == null) {
            return;
        }

        List<String> servers = new ArrayList<String>(scfContext.getCurrentAliveMemberNames());
        String result;

        // strategy 0 selects backups by host location
        if (strategy == DynamicBackupSelector.STRATEGY_FLEXIBLE) {
            List serverRoutingInfoList = new ArrayList();

            try {
                for (String serverName : servers) {
                    String hostName = scfContext.getCurrentMemberInfo(serverName).getAddress().getHost();
                    serverRoutingInfoList.add(new ServerLocationInfo(serverName, hostName));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            result = backupSelector.makeBackupTable(strategy, serverRoutingInfoList);
        } else {
            result = backupSelector.makeBackupTable(DynamicBackupSelector.STRATEGY_ROUND, servers);
        }

        backupServerName = backupSelector.getBackupServer(serverName);

        if (result != null && logger.isLoggable(Level.INFO)) {
            logger.info(result);
        }
    }

    /**
     * Returns without connecting if the backup is not alive, is already connected, or has no
     * resolvable address.
     */
    private void connectToBackup() {
        if (backupServerName == null) {
            try {
                if (backupTransport != null) {
                    backupTransport.stop();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return;
        }

        if (!isAlive(backupServerName)) {
            return;
        }

        if (isTransportConnected(backupTransport, backupServerName)) {
            return;
        }

        InetSocketAddress backupAddress = (InetSocketAddress) getSocketAddress(backupServerName);

        if (backupAddress == null) return;

        AbstractSessionManager manager;
        Object connectionLockByServer = getConnectionLockPerServer(backupServerName);
        // The check is repeated under the backup's lock so that concurrent callers open only one
        // connection, and only the thread that connects goes on to dump.
        synchronized (connectionLockByServer) {
            if (isTransportConnected(backupTransport, backupServerName)) return;

            backupTransport = transceiver.connectToTarget(serverName, backupAddress);
        }

        // The dumps run outside the lock, over a ConcurrentHashMap enumeration, so managers
        // registered meanwhile may or may not be included.
        if (isTransportConnected(backupTransport, backupServerName)) {
            Enumeration<AbstractSessionManager> managers = managerMap.elements();
            while (managers.hasMoreElements()) {
                manager = managers.nextElement();
                dumpBackup(manager);
            }
        }
    }

    protected abstract void dumpBackup(AbstractSessionManager manager);

    /**
     * Null is ignored; a second manager with the same name replaces the first in managerMap.
     */
    @Override
    public void registerSessionManager(SessionManager manager) {
        if (manager == null) {
            return;
        }
        connectionListener.registerSessionManager(manager.getName(), manager);
        managerMap.put(manager.getName(), manager);
    }

    /**
     * Managers with a null or empty name are ignored, because the name is the map key.
     */
    @Override
    public void unRegisterSessionManager(SessionManager manager) {
        if (manager == null || manager.getName() == null || manager.getName().isEmpty()) {
            return;
        }
        connectionListener.unRegisterSessionManager(manager.getName());
        managerMap.remove(manager.getName());
    }

    /**
     * Tries, in order: the backup transport when the target is the backup and it is connected,
     * then the cached transport for the target, then a new connection. Returns null when the
     * address is unknown or the connection fails.
     */
    private SessionPacket sendPacket(String target, SessionPacket sendingPacket) throws IOException {
        if (target == null || transceiver == null) {
            throw new IOException("RemoteEngine is already destroyed");
        }

        if (target.equals(backupServerName) && isTransportConnected(backupTransport, target)) {
            return transceiver.sendPacket(backupTransport, sendingPacket);
        }

        JEUSClientTransport remoteTransport = transportMap.get(target);
        if (isTransportConnected(remoteTransport, target)) {
            return transceiver.sendPacket(remoteTransport, sendingPacket);

        } else {
            InetSocketAddress targetAddress = (InetSocketAddress) getSocketAddress(target);
            if (targetAddress == null) {
                if (logger.isLoggable(JeusMessage_Session3._37116_LEVEL)) {
                    logger.log(JeusMessage_Session3._37116_LEVEL, JeusMessage_Session3._37116, target);
                }
                return null;
            }

            remoteTransport = connectToTarget(remoteTransport, target);
            if (remoteTransport == null || !remoteTransport.isConnected()) {
                if (logger.isLoggable(JeusMessage_Session3._37117_LEVEL)) {
                    logger.log(JeusMessage_Session3._37117_LEVEL, JeusMessage_Session3._37117,
                            new String[]{target, targetAddress.toString()});
                }
                return null;
            }
            return transceiver.sendPacket(remoteTransport, sendingPacket);
        }
    }

    /**
     * Only one thread per target, the leader holding the "<target>Leader" key, looks up and opens
     * the connection. Any other thread waits on the server's lock and then reads transportMap,
     * ignoring the transport it was given.
     */
    protected JEUSClientTransport connectToTarget(JEUSClientTransport targetTransport, String target) {
        String leaderKey = target + "Leader";
        Object connectionLockPerServer = getConnectionLockPerServer(target);
        boolean isLeader = false;
        // only one thread (the leader) connects; the others wait for it and reuse its transport
        while (true) {
            if (transportLockMap.putIfAbsent(leaderKey, Thread.currentThread().getName()) == null) {
                isLeader = true;
                break;
            }
            // The marker check and the wait are done under the same lock the leader notifies
            // under, so a waiter cannot miss the notify. If the marker is already gone, the waiter
            // loops back to try for leadership.
            synchronized (connectionLockPerServer) {
                if (transportLockMap.get(leaderKey) == null) {
                    continue;
                }
                try {
                    // An interrupt ends the wait early, and the waiter returns whatever is cached
                    // at that moment.
                    connectionLockPerServer.wait();
                } catch (InterruptedException e) {
                    //ignore
                }
                break;
            }
        }

        if (isLeader) {
            try {
                targetTransport = transportMap.get(target);
                if (!isTransportConnected(targetTransport, target)) {

                    InetSocketAddress targetAddress = (InetSocketAddress) getSocketAddress(target);
                    if (targetAddress == null) {
                        if (logger.isLoggable(JeusMessage_Session3._37116_LEVEL)) {
                            logger.log(JeusMessage_Session3._37116_LEVEL, JeusMessage_Session3._37116, target);
                        }
                        // The finally block still releases leadership and wakes waiters on this
                        // early return.
                        return null;
                    }

                    targetTransport = transceiver.connectToTarget(serverName, targetAddress);
                }
            } finally {
                // The marker is removed before notifying, so woken threads and later callers can
                // become leader again if the connection failed.
                transportLockMap.remove(leaderKey);
                synchronized (connectionLockPerServer) {
                    if (targetTransport != null) {
                        transportMap.put(target, targetTransport);
                    }
                    connectionLockPerServer.notifyAll();
                }
            }
        } else {
            targetTransport = transportMap.get(target);
        }
        return targetTransport;
    }

    /**
     * If two threads race, putIfAbsent keeps the first object and the loser adopts it, so each
     * name maps to one shared lock.
     */
    private Object getConnectionLockPerServer(String serverName) {
        Object connectionLockPerServer = transportLockMap.get(serverName);
        if (connectionLockPerServer == null) {
            connectionLockPerServer = new Object();
            Object previousValue = transportLockMap.putIfAbsent(serverName, connectionLockPerServer);
            if (previousValue != null) {
                connectionLockPerServer = previousValue;
            }
        }
        return connectionLockPerServer;
    }

    protected String getAdminServerName() {
        return JeusEnvironment.currentServerContext().getDomainAdminServerName();
    }
}
