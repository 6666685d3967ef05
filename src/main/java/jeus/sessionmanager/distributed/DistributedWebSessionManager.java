package jeus.sessionmanager.distributed;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.servlet.DistributedSessionServerInfoImpl;
import jeus.management.j2ee.servlet.SessionContainerCentralStatsHolder;
import jeus.management.j2ee.servlet.SessionContainerStatsHolder;
import jeus.management.j2ee.servlet.SessionRouterMo;
import jeus.management.j2ee.servlet.SessionRouterStatsHolder;
import jeus.management.j2ee.statistics.StatsHolder;
import jeus.sessionmanager.AbstractSessionManager;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.ManagerConfig;
import jeus.sessionmanager.Router;
import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.SessionFactory;
import jeus.sessionmanager.distributed.network.SCAddress;
import jeus.sessionmanager.distributed.network.SCConstants;
import jeus.sessionmanager.distributed.network.SessionPacket;
import jeus.sessionmanager.distributed.replication.DynamicRemoteWebEngine;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.DistributableSession;
import jeus.sessionmanager.session.Session;
import jeus.sessionmanager.session.monitor.SessionInfo;
import jeus.sessionmanager.session.monitor.SessionInfo3;
import jeus.util.message.JeusMessage_Session3;
import jeus.util.message.JeusMessage_Session4;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;

/**
 * This class is used as the distributed session manager for servlets.
 * <p>
 * It keeps local sessions, passivates them to local storage, backs them up to a remote
 * backup server and fetches sessions from other session servers when needed.
 * <p>
 * For more details, refer to the <code>AbstractSessionManager</code> class.
 * 
 */
public class DistributedWebSessionManager extends AbstractSessionManager implements DistributedSessionMonitoring {

	/**
	 * Configuration for distributed session manager.
	 * 
	 * @see DistributedManagerConfig
	 */
    private DistributedManagerConfig distManagerConfig;

    /**
     * Having the local ID of this session manager.
     * 
     * This is in {@link SCAddress} form.
     */
    private final SCAddress localId;

    /**
     * Remote web engine.
     * This is used to send packets to other session servers.
     * 
     * @see DynamicRemoteWebEngine
     */
    private DynamicRemoteWebEngine dynamicRemoteEngine; 

    /**
     * This Object is used for backup session to remote server.
     * 
     * @see DynamicBackupManager
     */
    private DynamicBackupManager dynamicBackupManager; 

    /**
     * Passivation manager for serializing session data into persistent storage and reading from it.
     * <p>
     * A session is passivated when a passivation timeout has elapsed since the last access and there is a passivation timeout.
     * 
     * @see WebSessionPassivationManager
     */
    private WebSessionPassivationManager passivationManager;

    /**
     * Backup Store for keeping other server's sessions in this session manager.
     * 
     * @see BackupStore
     */
    private BackupStore backupStore;

    /**
     * When set, packets are addressed with the target server name
     * instead of this session manager's name.
     */
    private boolean shared = false;

    public DistributedWebSessionManager(SessionFactory sessionFactory, SessionConfig config, DistributedManagerConfig distManagerConfig) {
        super(sessionFactory, config);
        this.distManagerConfig = distManagerConfig;
        localId = new SCAddress(this.distManagerConfig, true);
        setName(localId.getSmName());
        if (logger.isLoggable(JeusMessage_Session3._37056_LEVEL)) {
            logger.log(JeusMessage_Session3._37056_LEVEL, JeusMessage_Session3._37056, new String[] { getInfo(),
                    localId.toString(), localId.toString() });
        }
    }

    @Override
    protected void doStart(Object[] param) throws Throwable {
        // The parent is started first; the helpers below are created only when absent, so a
        // restart after doStop builds fresh ones because doStop sets them all to null.
        super.doStart(param);

        if (passivationManager == null) {
            passivationManager = new WebSessionPassivationManager(distManagerConfig);
            // Passivated local sessions and stored backup sessions are recovered before the remote
            // engine starts, so requests arriving from other servers can find them.
            passivationManager.recover();
        }
        if (backupStore == null) {
            backupStore = new BackupStore(localId, distManagerConfig);
            backupStore.recover();
        }
        
        if (dynamicRemoteEngine == null) {
            dynamicRemoteEngine = DynamicRemoteWebEngine.getInstance(distManagerConfig);
            dynamicRemoteEngine.start(param);
        }
        // Registration happens on every start, even when the engine already existed, to balance
        // the unregister done in doStop.
        dynamicRemoteEngine.registerSessionManager(this);
        
        if (dynamicBackupManager == null) {
            // The backup manager needs the started remote engine, so it is created last.
            dynamicBackupManager = new DynamicBackupManager(localId, dynamicRemoteEngine);
        }
    }

    @Override
    protected void doStop(Object[] param) throws Throwable {
        // Passivation runs first, while the passivation manager and backup store still exist; its
        // errors must not stop the shutdown.
        if (distManagerConfig.isStopWithPassivation()) {
            try {
                // passivation errors are ignored here
                passivate();
            } catch (Throwable t) {
                // ignore this.
            }
        }

        if (dynamicBackupManager != null) {
            dynamicBackupManager.destroy();
            dynamicBackupManager = null;
        }
        if (passivationManager != null) {
            passivationManager.destroy();
            passivationManager = null;
        }
        if (backupStore != null) {
            backupStore.destroy();
            backupStore = null;
        }
        // The engine is shared through getInstance, so this manager only unregisters from it and
        // drops the reference.
        if (dynamicRemoteEngine != null) {
            dynamicRemoteEngine.unRegisterSessionManager(this);
            dynamicRemoteEngine = null; //not a destroy
        }
        super.doStop(param);
    }

    /**
     * On Distributed Session mechanism, Distributed Session must be created
     */
    public Session createSession(String id, Object misc) {
        Session session = super.createSession(id, misc);

        // Only DistributableSession instances can be backed up and migrated, so any other type
        // from the factory is refused with null and never stored.
        if (!(session instanceof DistributableSession)) {
            if (logger.isLoggable(JeusMessage_Session3._39301_LEVEL)) {
                logger.log(JeusMessage_Session3._39301_LEVEL, JeusMessage_Session3._39301, new Object[] { getInfo(), localId, session });
            }
            return null;
        }
        sessions.put(session.getInternalId(), session);
        return session;
    }

    /**
     * Returns indexed session.
     * 
     *  @see AbstractSessionManager#createIndexedSession(int, String, String, Object)
     */
    public Session createIndexedSession(int index, String contextKey, String id, Object pk) {
        Session session = super.createIndexedSession(index, contextKey, id, pk);

        if (!(session instanceof DistributableSession)) {
            if (logger.isLoggable(JeusMessage_Session3._39301_LEVEL)) {
                logger.log(JeusMessage_Session3._39301_LEVEL, JeusMessage_Session3._39301, new Object[] { getInfo(), localId, session });
            }
            return null;
        }
        sessions.put(session.getInternalId(), session);
        return session;
    }

    @Override
    public void destroy(Session session) {
        if (session == null) {
            return;
        }
        String internalId = session.getInternalId();
        // The in-memory map and the passivation store are updated under the same lock, so a
        // concurrent getLocalSession cannot reload the session from storage between the two
        // removals.
        synchronized (sessions) {
            sessions.remove(internalId);
            // The passivation manager is null before start and after stop, so it is only touched
            // while started.
            if (isStarted()) {
                passivationManager.removeSession(internalId);
            }
        }
        // The local backup copy is removed, then a destroy packet is sent so the backup server
        // drops its copy too.
        removeBackupSession(internalId);
        String backupServer = (dynamicRemoteEngine != null) ? dynamicRemoteEngine.getBackupServerName() : null;
        destroyFromServer(backupServer, internalId);
        if (logger.isLoggable(JeusMessage_Session3._37090_LEVEL)) {
            logger.log(JeusMessage_Session3._37090_LEVEL, JeusMessage_Session3._37090, new String[] { getInfo(), session.getId() });
        }
        super.destroy(session);
    }

    /**
     * Try to get a session from <code>RemoteSessionServer</code>
     * <p/>
     * This method returns session on local node if exists.
     * otherwise requests node that has the session for that id
     * 
     * @param id session id to retrieve.
     * @return session for given id.
     */
    public Session getSession(String id) {
        // For a session id in request, we have two ids should be concerned.
        DistributableSession session = null;
        DistributableSession localSession = null;
        DistributableSession remoteSession = null;

        if (id == null) {
            return null;
        }

        if (logger.isLoggable(JeusMessage_Session3._37060_LEVEL)) {
            logger.log(JeusMessage_Session3._37060_LEVEL, JeusMessage_Session3._37060, new String[] { getInfo(), id });
        }
        
        DistributedRouter distRouter = (DistributedRouter) getRouter();
        String internalId = distRouter.strip(id);
        String requestFrom = distRouter.getPrimaryFromId(id);
        if (requestFrom == null) {
            if (logger.isLoggable(JeusMessage_Session3._39302_LEVEL)) {
                logger.log(JeusMessage_Session3._39302_LEVEL, JeusMessage_Session3._39302, new String[] { getInfo(), localId.toString(), id });
            }
            requestFrom = distRouter.getPrimary();
        }
        boolean activation = false;
        localSession = getLocalSession(internalId, true);

        // if we find that local storage has the session with the given id
        // and requesting node is local
        // we can ignore finding other backup sessions
        if (distRouter.getPrimary().equals(requestFrom) && localSession != null) {
            try {
                // A failed activation destroys the session everywhere instead of returning a
                // half-restored session.
                activation = localSession.activateSession();
            } catch (Exception e){
                destroy(localSession);
                return null;
            }
            if (activation) {
                notifySessionActivation(localSession);
                if (logger.isLoggable(JeusMessage_Session4._49005_LEVEL)) {
                    logger.log(JeusMessage_Session4._49005_LEVEL, JeusMessage_Session4._49005, new String[] { getInfo(),
                            localSession.getId() });
                }        
            }
            // An invalid local session yields null and the remote search is not tried.
            if (validate(localSession)) {
                if (logger.isLoggable(JeusMessage_Session3._37062_LEVEL)) {
                    logger.log(JeusMessage_Session3._37062_LEVEL, JeusMessage_Session3._37062, new String[] { getInfo(), id });
                }
                return localSession;
            } else {
                if (logger.isLoggable(JeusMessage_Session3._37063_LEVEL)) {
                    logger.log(JeusMessage_Session3._37063_LEVEL, JeusMessage_Session3._37063, new String[] { getInfo(), id });
                }
                return null;
            }
        }

        // Here, requested node is not the primary server.
        // We need to migrate or backup search
        remoteSession = getSessionFromServer(requestFrom, false, internalId, false);
        if (remoteSession == null) {
            remoteSession = findBackupSession(requestFrom, internalId);
            if (remoteSession == null) {
                remoteSession = getBackupSession(internalId, true);
                if (remoteSession == null) {                
                    remoteSession = fullSearchSession(internalId);
                }
            }
        }

        // Of the local and remote copies, the one chosen by selectLastSession is kept, so an older
        // local copy does not hide a newer remote one.
        session = (DistributableSession) selectLastSession(localSession, remoteSession);
        if (session == null) {
            return null;
        }

        // A session that fails to activate is destroyed, which also removes its local, passivated
        // and backup copies, and the request gets no session.
        try {
            activation = session.activateSession();
        } catch (Exception e){
            destroy(session);
            return null;
        }

        // The session is stored under the stripped internal id, not the routed id, so later local
        // lookups find it.
        sessions.put(internalId, session);          // set local using internalId
        if (activation) {        
            notifySessionActivation(session);
            if (logger.isLoggable(JeusMessage_Session4._49005_LEVEL)) {
                logger.log(JeusMessage_Session4._49005_LEVEL, JeusMessage_Session4._49005, new String[] { getInfo(),
                        session.getId() });
            }            
        }

        return session;
    }

    /**
     * Find session on any previous backup servers
     */
    private DistributableSession findBackupSession(String requestFrom, String id) {
        DistributableSession session = null;
        Iterator serverIterator = dynamicRemoteEngine.getPreviousBackupIterator(requestFrom);
        if (serverIterator != null) {
            while (serverIterator.hasNext()) {
                String targetServer = (String) serverIterator.next();
                session = getSessionFromServer(targetServer, true, id, false);
                if (session != null) {
                    return session;
                }
            }
        }
        return session;
    }

    /**
     * Find session on all servers
     */
    private DistributableSession fullSearchSession(String id) {
        DistributableSession session = null;
        Set<String> servers = dynamicRemoteEngine.getAllCurrentServers();
        if (servers == null) {
            return null;
        }
        Iterator<String> serverIterator = servers.iterator();
        while (serverIterator.hasNext()) {
            String targetServer = serverIterator.next();
            session = getSessionFromServer(targetServer, false, id, true);
            if (session != null) {                 
                return session;
            }
        }
        return session;
    }

    /**
     * Try to get a session from <code>RemoteSessionServer</code>
     */
    private DistributableSession getSessionFromServer(String targetServer, boolean isBackup, String internalId, boolean isFullSearch) {
        DistributableSession session = null;
        DistributedRouter router = (DistributedRouter) getRouter();
        String myServerName = router.getPrimary();

        if (targetServer == null) {
            return null;
        }
        
        // When the target is this server there is no network round trip for backup lookups; for a
        // primary lookup the request is redirected to this server's backup server, unless that is
        // also this server.
        if (targetServer.equals(myServerName)) {
            if (isBackup) {
                // the backup copy is kept in this server's backup store
                return getBackupSession(internalId, true);                 
            } if (isFullSearch) {
                return null; // for self server, full search fail
            } else {
                String backupServer = dynamicRemoteEngine.getBackupServer(targetServer);
                if (backupServer != null && !myServerName.equals(backupServer)) { // found remote backup
                    // The redirected call passes isBackup as true, so it cannot loop back into
                    // this branch again.
                    session = getSessionFromServer(backupServer, true, internalId, isFullSearch);
                    return session;
                }
            }
        }

        // The packet is addressed with the target server's name when this manager is shared,
        // otherwise with this manager's own name; the receiving side uses that name to pick the
        // manager that answers.
        SessionPacket sendPacket = SessionPacket.makeSessionPacket(SCConstants.MIGRATE_SESSION, isSharedSessionManager() ? targetServer : localId.getSmName());
        sendPacket.setContents(internalId.getBytes());
        // Flag values combine: backup lookup alone sends 4, full search alone sends 8, and both
        // together send 12 (4 + 8); a plain primary lookup leaves the flag unset.
        if (isBackup) {
            if (isFullSearch) {
                sendPacket.setFlag(SCConstants.FULL_SEARCH_FROM_BACKUP);
            } else {
                sendPacket.setFlag(SCConstants.FROM_BACKUP);
            }
        } else if (isFullSearch) {
            sendPacket.setFlag(SCConstants.FULL_SEARCH);
        }
        SessionPacket receivePacket = dynamicRemoteEngine.getRemoteSession(getName(), targetServer, sendPacket, internalId);
        if (receivePacket != null) {
            // Opcode 131328 is the reply migrate() returns when the remote manager is not started,
            // so it is logged and treated as no session.
            if (receivePacket.getOpcode() == SCConstants.EREPLY + SCConstants.MIGRATE_SESSION) {
                if (logger.isLoggable(JeusMessage_Session3._39200_LEVEL)) {
                    logger.log(JeusMessage_Session3._39200_LEVEL, JeusMessage_Session3._39200, new String[] { localId.toString(), targetServer });
                }
            } else {
                byte[] result = receivePacket.getContents();
                if (result != null) {
                    session = createDistributableSessionType();
                    if (session != null) {

                        session.initialize(internalId);
                        // A session whose bytes cannot be read is dropped and null is returned, so
                        // the caller goes on to the next source.
                        try {
                            session.readSession(result);
                        } catch (Exception e) {
                            if (logger.isLoggable(JeusMessage_Session3._39201_LEVEL)) {
                                logger.log(JeusMessage_Session3._39201_LEVEL, JeusMessage_Session3._39201, new String[] { localId.toString(),
                                        internalId, targetServer });
                            }
                            return null;
                        }
                    }
                }
            }
        }
        return session;
    }
    
    public boolean isSharedSessionManager() {
        return shared;
    }

    public void setSharedSessionManager(boolean shared) {
        this.shared = shared;
    }

    /**
     * Update the session by backuping it to another node (<code>backupToRemote</code>)
     *  
     * @param session session to update.
     * @param synchronousSending whether the backup is sent synchronously
     */
    public void updateSession(Session session, boolean synchronousSending) throws Exception {
        // Nothing is sent before start or after stop, and expired sessions are not backed up.
        if(!isStarted()) return;
        if (!(session instanceof DistributableSession)) {
            return;
        }

        if(session.isExpired()) return;

        DistributableSession distSession = (DistributableSession)session;

        // Backup level 2 sends the session only when it has been accessed; level 3 sends it on
        // every update; other levels send it only when something else already marked it for
        // update.
        switch(distManagerConfig.getBackupLevelInt()) {
            // if getAccess is true, it is not necessary to set true 
            // but get access and attribute replacement can concurrently occur
            case DistributedManagerConfig.BACKUP_LEVEL_GET:
                if (distSession.getAccess()) { // and other thread may change lastModified time. 
                    distSession.setNeedUpdate(true);
                }
                break;
            case DistributedManagerConfig.BACKUP_LEVEL_ALL:
                distSession.setNeedUpdate(true);
                break;
        }

        if(session.isNeedUpdate()) {
            dynamicBackupManager.backupToRemote(distSession, synchronousSending);            
            // Both flags are cleared only after backupToRemote returns, so a failed backup leaves
            // them set and the session is sent again on the next update.
            distSession.setNeedUpdate(false);
            distSession.setGetAccess(false);
        }
    }

    public void passivate() {
        // passivate all local and backup sessions
        passivateLocal(true);
        passivateBackup(true);
    }

    public void scavenge(long ts) {
        // Only one scavenge runs at a time; a call made while another is running returns at once.
        if (!scavengeFlag.compareAndSet(false, true)) {
            return;
        }
        try {
            // Repeating the same timestamp is a no-op, so one scavenge tick is never handled
            // twice.
            if (scavengeTimeStamp == ts) {
                return;
            }

            if (logger.isLoggable(JeusMessage_Session3._37731_LEVEL)) {
                logger.log(JeusMessage_Session3._37731_LEVEL, JeusMessage_Session3._37731, getInfo());
            }

            // local scavenge
            scavengeLocal();

            // backup scavenge
            scavengeBackup();

            // local passivation
            passivateLocal(false);

            // backup passivation
            passivateBackup(false);      
            
            dynamicBackupManager.checkBackupThread();

        } catch (Throwable t) {
            // ignored
        } finally {
            // The timestamp is recorded even when a step threw, so the failed tick is not retried.
            scavengeTimeStamp = ts;
            scavengeFlag.compareAndSet(true, false);
        }
    }

    public ManagerConfig getManagerConfig() {
        return distManagerConfig;
    }

    public SessionInfo getSessionInfo() {
    	SessionInfo3 info = new SessionInfo3();
    	
    	info.setVersion(3);
    	info.setLocalSessionSize(sessions.size());
    	
        if (isStarted()) {
        	info.setFileDBSessionCount(passivationManager.getPassivatedSessionsCount());
        	info.setFileDBSize(passivationManager.getPassivatedSessionsFileSize());
        	info.setBackupFileDBSessionCount(backupStore.getPassivatedSessionsCount());
        	info.setBackupFileDBSize(backupStore.getPassivatedSessionsFileSize());
        	info.setConnectionStatus(dynamicRemoteEngine.getConnectionStatus());
        }
        return info;
    }
    
    public int getAllSessionsSize() {
    	return getCurrentSessionCount();
    }    
    public int getActiveSessionsSize() {
    	return getAllSessionsSize();
    }
    public int getPassivateSessionsSize() {
    	// Before start there is no passivation manager, so -1 is returned instead of a count.
    	if(!isStarted()) return -1;
    	return passivationManager.getPassivatedSessionsCount();
    }
    public int getLocalSessionsSize() {
    	return getAllSessionsSize();
    }
    
    public void createMBean(ObjectName parent, String exportName) {
    	if (sessionManagedObject == null) {
    		try {
    			sessionManagedObject = SessionRouterMo.createMBean("Distributed_Session_Server-" + exportName, parent, this);
			} catch (InstanceAlreadyExistsException e) {
	            if (logger.isLoggable(JeusMessage_Session3._37804_LEVEL)) {
	                logger.log(JeusMessage_Session3._37804_LEVEL, JeusMessage_Session3._37804, new String[] { getInfo(), exportName }, e);
	            }
			}
    	}
    }
    
    public StatsHolder updateStats(SessionContainerStatsHolder stats) {
    	// At this time, do not care about status retrieval lock state. 
    	if (stats instanceof SessionRouterStatsHolder) {
	        SessionRouterStatsHolder distributedStats = (SessionRouterStatsHolder)stats;
	        int active_size = sessions.size();
	        
            // local and backup stats are not retrieved atomically
            distributedStats.getLocalSessionCount().setValue(active_size);
            if (isStarted()) {
                int passivated_size = passivationManager.getPassivatedSessionsCount();
                distributedStats.getPassivatedSessionCount().setValue(passivated_size);
                distributedStats.getLocalFileDbSize().setValue(passivationManager.getPassivatedSessionsFileSize());
                distributedStats.getBackupSessionCount().setValue(backupStore.getInMemorySessionsCount());
                distributedStats.getPassivatedBackupSessionCount().setValue(backupStore.getPassivatedSessionsCount());
                distributedStats.getBackupFileDbSize().setValue(backupStore.getPassivatedSessionsFileSize());
                distributedStats.getConnectionCount().setValue(dynamicRemoteEngine.getConnectionCount());
            }	        
	        return stats;
    	} else {
    		return new SessionContainerCentralStatsHolder();
    	}
    }

    public boolean isExist(String id) {
		if(id == null) return false;
		Router router = config.getRouter();
		String internalSessionID = router.strip(id);

		Session session = getLocalSession(internalSessionID, false);
		if (session != null) {
			return true;
		}

		return false;
    }
    
    public ArrayList getLocalSessionKeys() {
    	Set keySet = new HashSet();
		synchronized(sessions) {
			// The keys combine in-memory and passivated sessions; the set removes ids present in
			// both.
			keySet.addAll(((AbstractMap) sessions).keySet());
			keySet.addAll(passivationManager.getLocalStorageSessionKeys());
		}
    	return new ArrayList(keySet);
    }
    
	public boolean invalidateSession(String id) {
		if(id == null) return false;
		Session session = getLocalSession(id, false);
		if (session != null) {
			destroy(session);
			return true;
		}
		return false;
	}
	
	public void invalidatePassviatedSession(String id) {
		if(id == null) return;
		DistributableSession session = getLocalSession(id, false);
		if (session != null) {
			try {
				// A passivated session is activated first so that destroy works on a fully loaded
				// session.
				session.activateSession();
				destroy(session);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    public Hashtable getConnectionStatus() {
        if (isStarted()) {
        	return dynamicRemoteEngine.getConnectionStatus();
        } else {
        	return Constants.EMPTY_HASHTABLE;
        }
    }

    public DistributedSessionServerInfo getServerInfo() {
        DistributedSessionServerInfo info = new DistributedSessionServerInfoImpl();
        
        info.setServerName(distManagerConfig.getServerId());
        String backupServerName = dynamicRemoteEngine.getBackupServerName();
        info.setManagerScope(getName());
        if(backupServerName != null) {
        	info.setBackupName(backupServerName);
        } else {
        	info.setBackupName(null);
        }
        return info;
    }    
	
	public void passivate(Session session) {
		if(session == null){
		    return;
		}
		super.passivate(session);
		// After the parent passivates the session it is also removed from the in-memory map, so
		// that only the stored copy remains.
		sessions.remove(session.getInternalId());
	}

	public String toString() {
        return "DistributedWebSessionManager[" + getName() + "]";
    }

    /**
     * Dumps the backup state of the local sessions.
     */
    public void dumpBackup() {
    	if(!isStarted()) return;
    	dynamicBackupManager.dumpBackup(sessions);
    }

    /**
     * CREATE METHOD for DistributableSessionType
     */
    public DistributableSession createDistributableSessionType() {
        Session session = sessionFactory.createSession(config, null);
        if (!(session instanceof DistributableSession)) {
            return null;
        }
        return (DistributableSession) session;
    }
    
    /**
     * get backup session
     * @param internalId
     * @param migrate
     * @return the backup session, or null if there is none
     */
    public DistributableSession getBackupSession(String internalId, boolean migrate) {
        if(!isStarted()) return null;
        DistributableSession session = null;
        // Null from the backup store means no backup copy exists; the found copy is marked as not
        // new because it already existed elsewhere.
        ByteArraySession byteSession = backupStore.getSession(internalId, migrate);
        if (byteSession == null) {
            return null;
        } else {
            session = createDistributableSessionType();
            if (session == null) {
                return null;
            }
            session.setByteSession(byteSession);
            session.setNewStatus(false); // read from backup store
            return session;
        }
    }

    /**
     * Remove backup session from the backup store.
     * 
     * @param internalId session id to destroy
     */
    public void removeBackupSession(String internalId) {
        if(!isStarted()) return;
        backupStore.destroy(internalId);
    }

    /**
     * Sends a packet to destroy the session on a remote server, either primary or backup.
     * The flag is set to 4 when the target is the backup server.
     * @param targetServer
     * @param id
     */
    protected void destroyFromServer(String targetServer, String id) {
        // A missing or empty target name means there is no backup server, so no packet is sent.
        if(!isStarted() || targetServer == null || targetServer.isEmpty()) return;
        
        if (logger.isLoggable(JeusMessage_Session3._39304_LEVEL)) {
            logger.log(JeusMessage_Session3._39304_LEVEL, JeusMessage_Session3._39304, new String[] { getInfo(), localId.toString(), id, (targetServer == null) ? "none" : targetServer.toString() });
        }
        SessionPacket sendPacket = SessionPacket.makeSessionPacket(SCConstants.REMOVE_SESSION, isSharedSessionManager() ? targetServer : localId.getSmName());
        sendPacket.setContents(id.getBytes());
        // Flag 4 tells the receiver to remove the copy from its backup store rather than its local
        // sessions.
        if (targetServer.equals(dynamicRemoteEngine.getBackupServerName())) {
            sendPacket.setFlag(SCConstants.FROM_BACKUP);
        }
        dynamicRemoteEngine.removeSession(targetServer, sendPacket, id);
    }

    /**
     * get session from local storage
     * @param internalId
     * @param migrate
     * @return the local session, or null if there is none
     */
    private DistributableSession getLocalSession(String internalId, boolean migrate) {
		// Before start, or after stop, there are no local sessions to return.
		if(!isStarted()) return null;

		DistributableSession session = null;
        synchronized(sessions) {
            Object obj = sessions.get(internalId);
            if (obj instanceof DistributableSession) {
                return (DistributableSession) obj;
            } else {
                // When the session is not in memory it is loaded from passivation storage and put
                // back into the map, so the next lookup finds it in memory.
                ByteArraySession byteSession = passivationManager.getLocalStorageSession(internalId, migrate);
                if (byteSession != null) {
                    session = createDistributableSessionType();
                    if (session == null) {
                        return null;
                    }
                    session.setByteSession(byteSession);
                    session.setNewStatus(false); // read from passivation manager 
                    sessions.put(internalId, session);
                    return session;
                } else {
                    return null;
                }
            }
        }
    }
    
    /**
     * Scavenges the in-memory local sessions and the passivated local sessions.
     */
    private void scavengeLocal() {
    	// scavenge in-memory sessions
    	scavenge();
    	// scavenge passivated sessions
    	passivationManager.scavenge(this);      
    }

    private void scavengeBackup() {
    	if(!isStarted()) return;
    	
        // scavenge passivated Backup
        backupStore.scavenge();
    }
    
    /**
     * Passivate sessions in memory to persistent storage.
     * Sessions that fail to be stored are put back into memory.
     *  
     * @param all is used at passivation time
     */
    private void passivateLocal(boolean all){

        if(!isStarted() && !isStopping()) return;
        if(sessions.size()<=0) return;
                
        long passivationTo = distManagerConfig.getPassivationTimeout();
        
        // With all false and a timeout of zero or less, idle passivation is off; a full
        // passivation at stop ignores the timeout.
        if (!all && passivationTo <= 0) return;

        long currentTime=System.currentTimeMillis();
        Map<String, DistributableSession> failToPassivationMap = null;
        HashMap passivationSessions = new HashMap();
        
		// synchronize with getter, setter for session, 
		// synchronize with scavenging thread
        synchronized(sessions) {
            // Sessions are picked and taken out of memory under the lock, but written to storage
            // outside it, so slow storage does not block requests.
            Iterator i = sessions.values().iterator() ;
            while (i.hasNext()) {
            	Object obj = i.next();
            	if(obj instanceof DistributableSession) {
                    DistributableSession session = (DistributableSession)obj;
                    if(all) {
                        passivate(session);
                        passivationSessions.put(session.getInternalId(), session);
                    } else if (session.checkPassivation(currentTime, passivationTo)) {
                        passivate(session);
                        passivationSessions.put(session.getInternalId(), session);
                    }
            	}
            }
        } // end synchronized
        
        // Sessions that could not be stored go back into memory; putIfAbsent keeps any newer copy
        // loaded while the write was in progress.
        failToPassivationMap = passivationManager.storeSessions(passivationSessions);
        if(failToPassivationMap != null && !failToPassivationMap.isEmpty()) {
            for(DistributableSession session : failToPassivationMap.values()) {
                sessions.putIfAbsent(session.getInternalId(), session); 
            }
        }            
        passivationSessions.clear();
    }
    
    private void passivateBackup(boolean all){    	
    	if(!isStarted() && !isStopping()) return;
    	
		backupStore.passivate(all, distManagerConfig.getPassivationTimeout());
    }

    /**
     * Add session to backupStore
     * @param sessionCount
     * @param robj
     * @param targetServer
     */
    public void addBackupSession(int sessionCount, byte[] robj, String targetServer) {
    	if(!isStarted()) return;
    	
        backupStore.backup(sessionCount, robj, targetServer);
    }

    /**
     * Migrate sessions that are in self. It returns serialized objects in packet.
     * Sessions can be primary or backup sessions in self.
     * 
     * fromBackup means the requester is asking for sessions in self's backup store.
     * 
     * @param internalId
     * @param recvPacket
     * @param fromBackup
     * @param isFullSearch
     * @return the packet to reply
     */
    public SessionPacket migrate(String internalId, SessionPacket recvPacket, boolean fromBackup, boolean isFullSearch) {
        if (!isStarted()) {
            // A stopped manager answers with opcode 131328 and error code 0, which the requester
            // logs and treats as no session.
            recvPacket.setOpcode(SCConstants.EREPLY + SCConstants.MIGRATE_SESSION);
            recvPacket.setErrorCode(SCConstants.ENOENT);
            return recvPacket;
        }
        DistributableSession session = null;
        
        if (fromBackup) {
            session = getBackupSession(internalId, true);
        } else {
            session = getLocalSession(internalId, true);
            // An invalid local session is not handed to another server; only a full search then
            // falls back to this server's backup store.
            if (!validate(session)) {
                session = null;
            }
        	// full search also looks into the backup store
            if(session == null && isFullSearch) {
                session = this.getBackupSession(internalId, true);
            }
        }
        
        if (session == null) {
            // No session found is answered with opcode 65792 and empty contents, the same opcode
            // as success, so the requester sees null contents.
            recvPacket.setOpcode(SCConstants.REPLY + SCConstants.MIGRATE_SESSION);
            recvPacket.setContents(null);
            return recvPacket;
        }

        // Moving a primary session away makes this server's backup copy stale, so the backup
        // server is told to destroy it.
        if (!fromBackup) {
            // when migrating primary, the copy on the backup server is removed as well
            if (logger.isLoggable(JeusMessage_Session3._39303_LEVEL)) {
                logger.log(JeusMessage_Session3._39303_LEVEL, JeusMessage_Session3._39303, new String[] { getInfo(), localId.toString(), internalId });
            }
            destroyFromServer(dynamicRemoteEngine.getBackupServerName(), internalId);
        }

        // Once migrated the session leaves this server: it is removed from memory and from the
        // passivation store under the same lock.
        synchronized(sessions) { 
            if (!fromBackup) {
                passivate(session); // only activated sessions can be passivated. but from previous backup, it might not be activated.
            }
            passivationManager.removeSession(internalId);
        }
                        
        
        // The output stream is per thread, so it is reset before use and cleared afterwards so no
        // session bytes stay behind for the next use.
        SessionByteArrayOutputStream sbaos = (SessionByteArrayOutputStream) Constants.SESSION_OUTPUT_STREAM.get();
        
        sbaos.reset();
        boolean written = false;
        try {
        	session.getWriteLock().lock();
        	try {
        		// A failed write replies with no contents, as for a session that is not found, and
        		// the session stays here in memory, as passivateLocal keeps one it fails to store.
        		session.writeSession(sbaos);
        		written = true;
        	} catch (Exception e) { 
                sessions.putIfAbsent(internalId, session);
        	} finally {
        		session.getWriteLock().unlock();
        	}
            recvPacket.setOpcode(SCConstants.REPLY + SCConstants.MIGRATE_SESSION);
            recvPacket.setContents(written ? sbaos.getByteArray() : null);
        } finally {
            sbaos.clear();
        }
        return recvPacket;
    }
    
    public void setPassivationTimeout(long value) {
    	distManagerConfig.setPassivationTimeout(value);    	
    }
    
    public long getPassivationTimeout() {
    	if(distManagerConfig.useFile()) {
    		return distManagerConfig.getPassivationTimeout();
    	} else {
    		// When file storage is not used, passivation does not apply and -1 is returned.
    		return -1;
    	}
    }
    
    public void setReadTimeout(long timeout) {
        distManagerConfig.setReadTimeout(timeout);        	
    }
    
    public void setConnectTimeout(long timeout) {
        distManagerConfig.setConnectTimeout(timeout);
    }

    public long getReadTimeout() {
    	return distManagerConfig.getReadTimeout();
    }

    public long getConnectTimeout() {
        return distManagerConfig.getConnectTimeout();
    }
}
