/*
 * Keeps HTTP sessions available across a group of servers. Live sessions sit in the inherited
 * sessions map, idle ones go to a local passivation store, copies of other servers' sessions are
 * held in a backup store, and session bytes are exchanged with peers through a remote engine.
 * doStart must run first: it checks the router and builds the passivation manager, backup store,
 * remote engine and backup manager, and many methods return early or report empty values until
 * then. getSession searches locally, then remotely, activating and caching what it finds, and
 * migrate answers the same requests from peers by serializing and releasing the session.
 * updateSession pushes changed sessions to the backup server, and scavenge expires and then
 * passivates local and backup sessions.
 */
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
import jeus.sessionmanager.distributed.replication.DynamicRemoteEjbEngine;
import jeus.sessionmanager.session.ByteArraySession;
import jeus.sessionmanager.session.DistributableSession;
import jeus.sessionmanager.session.Session;
import jeus.sessionmanager.session.monitor.SessionInfo;
import jeus.sessionmanager.session.monitor.SessionInfo3;
import jeus.util.message.JeusMessage_Session3;
import jeus.util.message.JeusMessage_Session4;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;

/**
 * This file is DistributedSession Manager.<br/>
 * It extends {@link AbstractSessionManager} 
 * and just contains Distributed Session Storage Information. <br/>
 */
public class DistributedSessionManager extends AbstractSessionManager implements DistributedSessionMonitoring {
	/** use when using Distributed SessionManager */
	private DistributedManagerConfig distManagerConfig;

	/** Local Identification */
	private final SCAddress localId;

	/** Dynamic Remote Engine */
	private DynamicRemoteEjbEngine dynamicRemoteEngine;

	/** Dynamic & Static Backup Manager */
	private DynamicBackupManager dynamicBackupManager;
	/** Passivation Manager for Local */
	private PassivationManager passivationManager;
	/** Backup Store Manager */
	private BackupStore backupStore;

	/**
	 * When true, outgoing migrate and remove packets carry the target server's name instead of
	 * this manager's own session manager name from localId.
	 */
	private boolean shared = false;

	/**
	 * Constructor for DistributedSessionManager 
	 * @param sessionFactory session factory
	 * @param config session config
	 * @param distManagerConfig distributed session manager config
	 * @see ManagerConfig
	 */
	public DistributedSessionManager(final SessionFactory sessionFactory, final SessionConfig config, final DistributedManagerConfig distManagerConfig) {
		super(sessionFactory, config);
		this.distManagerConfig = distManagerConfig;
		// localId is built from the distributed config, and its session manager name becomes this
		// manager's name, which getName() later passes to the remote engine on every session
		// request.
		this.localId = new SCAddress(this.distManagerConfig, true);
		setName(this.localId.getSmName());

		if (logger.isLoggable(JeusMessage_Session3._37056_LEVEL)) {
			logger.log(JeusMessage_Session3._37056_LEVEL, JeusMessage_Session3._37056,
					new String[]{getInfo(), this.localId.toString(), this.localId.toString()});
		}
	}

	/**
	 * Start the distributed session manager.  
	 * This includes a particular inspection of 
	 * {@link DynamicBackupManager}, {@link PassivationManager}, {@link BackupStore} and dynamic remote engine.
	 * @param param parameters
	 * @throws Throwable
	 */
	@Override
    protected void doStart(final Object[] param) throws Throwable {
		// The superclass starts first, so the router it sets up can be checked here.
		super.doStart(param);

		Router router = getRouter();
		// Only a DistributedRouter is accepted, because getSession and getSessionFromServer cast
		// the router to it and read server names from its primary.
		if (!(router instanceof DistributedRouter)) {
			throw new Exception(router + " is not supported");
		}
		DistributedRouter distRouter = (DistributedRouter) router;

		// A primary is required: it decides whether a session id came from this server and gives
		// this server's own name for comparisons with peer names.
		if (distRouter.getPrimary() == null) {
			throw new Exception(router + " set primary");
		}

		// Each component is built only when its field is null, so a start after doStop, which
		// nulls them all, rebuilds them; recover() runs once per creation.
		if (this.passivationManager == null) {
			this.passivationManager = new PassivationManager(this.distManagerConfig);
			this.passivationManager.recover();
		}

		if (this.backupStore == null) {
			this.backupStore = new BackupStore(this.localId, this.distManagerConfig);
			this.backupStore.recover();
		}

		if (this.dynamicRemoteEngine == null) {
			// The engine comes from DynamicRemoteEjbEngine.getInstance rather than a constructor,
			// and start() runs only when this manager does not already hold one.
			this.dynamicRemoteEngine = DynamicRemoteEjbEngine.getInstance(this.distManagerConfig);
			this.dynamicRemoteEngine.start();
		}

		// Registration runs on every start and is matched by unRegisterSessionManager in doStop.
		this.dynamicRemoteEngine.registerSessionManager(this);

		if (this.dynamicBackupManager == null) {
			// The backup manager is created after the engine because it takes the engine as an
			// argument.
			this.dynamicBackupManager = new DynamicBackupManager(this.localId, this.dynamicRemoteEngine);
		}
	}

	/**
	 * Stop the distributed session manager. <br/>
	 * Passivates all sessions if configured, destroys passivation & backup
	 * @param param parameters
	 * @throws Throwable
	 */
	@Override
    protected void doStop(final Object[] param) throws Throwable {
		// Passivation runs before any component is destroyed, since it still needs the passivation
		// manager and backup store; any failure is swallowed so the teardown below always
		// proceeds.
		if (this.distManagerConfig.isStopWithPassivation()) {
			try {
				passivate();
			} catch (Throwable e) {
				// Ignore
			}
		}
		// Every field is nulled after destroy so that a later doStart creates fresh components.
		if (this.dynamicBackupManager != null) {
			this.dynamicBackupManager.destroy();
			this.dynamicBackupManager = null;
		}
		if (this.passivationManager != null) {
			this.passivationManager.destroy();
			this.passivationManager = null;
		}
		if (this.backupStore != null) {
			this.backupStore.destroy();
			this.backupStore = null;
		}
		if (this.dynamicRemoteEngine != null) {
			// The manager is unregistered from the engine before the engine is stopped and
			// released.
			this.dynamicRemoteEngine.unRegisterSessionManager(this);
			this.dynamicRemoteEngine.stop();
			this.dynamicRemoteEngine = null;
		}
		super.doStop(param);
	}

	/**
	 * Create a distributed session to store the session information
	 * @param sessionId Session ID
	 * @param param Parameters
	 * @return created Session
	 */
	@Override
    public Session createSession(String sessionId, Object param) {
		// A session that is not a DistributableSession is logged and null is returned, and it is
		// never put into sessions, because backup, passivation and migration all work on
		// DistributableSession.
		Session session = super.createSession(sessionId, param);
		// sessionFactory instance may know nothing about DistributableSession
		if (!(session instanceof DistributableSession)) {
			if (logger.isLoggable(JeusMessage_Session3._39301_LEVEL)) {
				logger.log(JeusMessage_Session3._39301_LEVEL, JeusMessage_Session3._39301,
						new Object[]{getInfo(), this.localId, session});
			}
			return null;
		}
		// Sessions are keyed by internal id, the same key that router.strip produces in the
		// lookups.
		this.sessions.put(session.getInternalId(), session);
		return session;
	}

	@Override
	public Session createIndexedSession(int index, String contextKey, String sessionId, Object param) {
		// Follows the same rule as createSession: only a DistributableSession is stored and
		// returned, otherwise null.
		Session session = super.createIndexedSession(index, contextKey, sessionId, param);

		// sessionFactory instance may know nothing about DistributableSession
		if (!(session instanceof DistributableSession)) {
			if (logger.isLoggable(JeusMessage_Session3._39301_LEVEL)) {
				logger.log(JeusMessage_Session3._39301_LEVEL, JeusMessage_Session3._39301,
						new Object[]{getInfo(), this.localId, session});
			}
			return null;
		}
		this.sessions.put(session.getInternalId(), session);
		return session;
	}

	/**
	 * Call destroy to Sessions.
	 * @param session the session instance to destroy
	 */
	@Override
    public void destroy(Session session) {
		// A null session is ignored.
		if (session == null) {
			return;
		}

		String internalId = session.getInternalId();
		synchronized (this.sessions) {
			this.sessions.remove(internalId);

			// The passivation store is only touched when started, because its field is null before
			// doStart and after doStop.
			if (isStarted()) {
				this.passivationManager.removeSession(internalId);
			}
		}

		// Remove Other Backup Session
		String backupServer = (this.dynamicRemoteEngine != null) ? this.dynamicRemoteEngine.getBackupServerName() : null;
		destroyFromServer(backupServer, internalId);

		if (logger.isLoggable(JeusMessage_Session3._37090_LEVEL)) {
			logger.log(JeusMessage_Session3._37090_LEVEL, JeusMessage_Session3._37090,
					new String[]{getInfo(), session.getId()});
		}
		// The superclass destroy runs last, after local, passivated and remote copies have been
		// dropped.
		super.destroy(session);
	}

	/**
	 * Get Session Instance by Session Id.
	 * @param sessionId The session ID to get session instance.
	 * @return The Session Instance
	 */
	@Override
    public Session getSession(String sessionId) {
		if (sessionId == null) {
			return null;
		}

		if (logger.isLoggable(JeusMessage_Session3._37060_LEVEL)) {
			logger.log(JeusMessage_Session3._37060_LEVEL, JeusMessage_Session3._37060,
					new String[]{getInfo(), sessionId});
		}

		DistributedRouter distRouter = (DistributedRouter) getRouter();
		// The internal id is the map key, and getPrimaryFromId reads the primary that issued the
		// session id.
		String internalId = distRouter.strip(sessionId);
		String requestFrom = distRouter.getPrimaryFromId(sessionId);
		if (requestFrom == null) {
			if (logger.isLoggable(JeusMessage_Session3._39302_LEVEL)) {
				logger.log(JeusMessage_Session3._39302_LEVEL, JeusMessage_Session3._39302,
						new String[]{getInfo(), this.localId.toString(), sessionId});
			}
			// An id that names no primary is treated as issued by this server.
			requestFrom = distRouter.getPrimary(); // believe it is from self
		}

		int pos;
		DistributableSession localSession = null;
		DistributableSession remoteSession = null;
		DistributableSession session = null;
		boolean activation = false;

		// Try to find local session.
		localSession = getLocalSession(internalId, true);
		// The remote search runs when the id came from another primary or no local copy exists;
		// the local branch runs only for this server's own id with a local copy.
		if (!distRouter.getPrimary().equals(requestFrom) || localSession == null) {
			// Only the part before the first '_' is kept, for example "s1_e1" becomes "s1", to
			// match the server names the engine uses; a '_' at index 0 leaves the name whole.
			pos = requestFrom.indexOf('_');
			if (pos > 0) {
				requestFrom = requestFrom.substring(0, requestFrom.indexOf('_'));
			}

			// get the session from the primary
			remoteSession = getSessionFromServer(requestFrom, false, internalId, false);

			if (remoteSession == null) {
				// get the backup session
				remoteSession = findBackupSession(requestFrom, internalId);
				if (remoteSession == null) {
					// unable to get session from primary or the backup.
					// try to get the session from own backup.
					remoteSession = getBackupSession(internalId, true);
					if (remoteSession == null) {
						// look up all servers in the group for the session
						// and migrate it to this server if found.
						remoteSession = fullSearchSession(internalId);
					}
				}
			}
		} else
			if (localSession != null) {
				// If activation throws, the session is destroyed everywhere and null is returned.
				try {
					activation = localSession.activateSession();
				} catch (Exception e) {
					destroy(localSession);
					return null;
				}
				if (activation) {
					notifySessionActivation(localSession);
					if (logger.isLoggable(JeusMessage_Session4._49005_LEVEL)) {
						logger.log(JeusMessage_Session4._49005_LEVEL, JeusMessage_Session4._49005,
								new String[]{getInfo(), localSession.getId()});
					}
				}
				// An invalid local session is not destroyed here; null is returned and the session
				// stays in the map.
				if (validate(localSession)) {
					if (logger.isLoggable(JeusMessage_Session3._37062_LEVEL)) {
						logger.log(JeusMessage_Session3._37062_LEVEL, JeusMessage_Session3._37062,
								new String[]{getInfo(), sessionId});
					}
					return localSession;
				}
				if (logger.isLoggable(JeusMessage_Session3._37063_LEVEL)) {
					logger.log(JeusMessage_Session3._37063_LEVEL, JeusMessage_Session3._37063,
							new String[]{getInfo(), sessionId});
				}
				return null;
			}
		// selectLastSession chooses between the local and remote copies, either of which may be
		// null.
		session = (DistributableSession) selectLastSession(localSession, remoteSession);

		if (session == null) {
			// unable to get session from the primary or the backup
			// return null finally
			return null;
		} else {
			try {
				// A remote session that fails to activate is destroyed, which also sends a removal
				// to the backup server.
				activation = session.activateSession();
			} catch (Exception e) {
				destroy(session);
				return null;
			}
			// The found session is cached under its internal id, so the next request with the same
			// id takes the local branch.
			this.sessions.put(internalId, session);
			if (activation) {
				notifySessionActivation(session);
				if (logger.isLoggable(JeusMessage_Session4._49005_LEVEL)) {
					logger.log(JeusMessage_Session4._49005_LEVEL, JeusMessage_Session4._49005,
							new String[]{getInfo(), session.getId()});
				}
			}
			return session;
		}
	}

	private DistributableSession findBackupSession(final String requestFrom, final String internalId) {
		DistributableSession session = null;
		// The servers come from the engine's previous-backup iterator for the requesting primary,
		// and a null iterator means there is no backup to ask.
		final Iterator serverIterator = this.dynamicRemoteEngine.getPreviousBackupIterator(requestFrom);

		// get the backup session
		if (serverIterator == null) {
			// unable to get the backup server
			return session;
		}

		String targetServer;
		while (serverIterator.hasNext()) {
			targetServer = (String) serverIterator.next();
			// Each server is asked in turn for its backup copy, and the loop stops at the first
			// one that returns a session.
			session = getSessionFromServer(targetServer, true, internalId, false);
			if (session != null) {
				break;
			}
		}
		return session;
	}

	private DistributableSession fullSearchSession(final String internalId) {
		DistributableSession session = null;
		// Every current server is asked in full-search mode; getSessionFromServer returns null for
		// this server in that mode, since its own stores were already searched.
		Set<String> servers = this.dynamicRemoteEngine.getAllCurrentServers();
		if (servers == null) {
			return null;
		}

		String targetServer;
		for (Iterator<String> iter = servers.iterator(); iter.hasNext();) {
			targetServer = iter.next();
			session = getSessionFromServer(targetServer, false, internalId, true);
			if (session != null) {
				break;
			}
		}
		return session;
	}

	private DistributableSession getSessionFromServer(final String targetServer, final boolean isBackup, final String internalId, final boolean isFullSearch) {
		DistributableSession session = null;
		final DistributedRouter router = (DistributedRouter) getRouter();
		// This server's name is the primary up to its first '_', for example "s1_e1" gives "s1";
		// with no '_' or a leading one, the whole primary is used.
		String myEngineName = router.getPrimary();
		String myServerName;
		int pos = myEngineName.indexOf('_');
		if (pos > 0) {
			myServerName = myEngineName.substring(0, pos);
		} else {
			myServerName = myEngineName;
		}

		// A null target yields null without any remote call.
		if (targetServer != null) {
			if (targetServer.equals(myServerName)) {
				// When the target is this server, a backup lookup reads the local backup store, a
				// full search skips it, and a plain lookup goes to this server's backup server if
				// that is another server, otherwise it falls through to send the packet.
				if (isBackup) {
					return getBackupSession(internalId, true);
				} else if (isFullSearch) {
					return null;
				} else {
					if (this.dynamicRemoteEngine == null) {
						return null;
					}
					String backupServer = this.dynamicRemoteEngine.getBackupServer(targetServer);
					if (backupServer != null && !myServerName.equals(backupServer)) {
						session = getSessionFromServer(backupServer, true, internalId, isFullSearch);
						return session;
					}
				}
			}

			// The packet asks the peer to migrate the session; its contents are the internal id
			// encoded with the platform default charset, as String.getBytes() does.
			SessionPacket sendPacket = SessionPacket.makeSessionPacket(SCConstants.MIGRATE_SESSION, (this.isSharedSessionManager()) ? targetServer : this.localId
					.getSmName());
			sendPacket.setContents(internalId.getBytes());

			// The flags encode the mode: backup plus full search gives FULL_SEARCH_FROM_BACKUP,
			// backup alone gives FROM_BACKUP, full search alone gives FULL_SEARCH, and a plain
			// primary lookup sets no flag.
			if (isBackup) {
				if (isFullSearch) {
					sendPacket.setFlag(SCConstants.FULL_SEARCH_FROM_BACKUP);
				} else {
					sendPacket.setFlag(SCConstants.FROM_BACKUP);
				}
			} else {
				if (isFullSearch) {
					sendPacket.setFlag(SCConstants.FULL_SEARCH);
				} // no flag for a plain primary lookup
			}

			SessionPacket receivePacket = this.dynamicRemoteEngine.getRemoteSession(getName(), targetServer, sendPacket, internalId);
			if (receivePacket != null) {
				// An error reply is only logged and leaves session null; any other reply with
				// contents is rebuilt into a fresh session initialized with the internal id.
				if (receivePacket.getOpcode() == SCConstants.EREPLY + SCConstants.MIGRATE_SESSION) {
					if (logger.isLoggable(JeusMessage_Session3._39200_LEVEL)) {
						logger.log(JeusMessage_Session3._39200_LEVEL, JeusMessage_Session3._39200,
								new String[]{this.localId.toString(), targetServer});
					}
				} else {
					byte[] result = receivePacket.getContents();
					if (result != null) {
						session = createDistributableSessionType();
						if (session != null) {
							session.initialize(internalId);
							try {
								// A failed read returns null at once, without trying the backup
								// server.
								session.readSession(result);
								return session;
							} catch (Exception e) {
								if (logger.isLoggable(JeusMessage_Session3._39201_LEVEL)) {
									logger.log(JeusMessage_Session3._39201_LEVEL, JeusMessage_Session3._39201,
											new String[]{this.localId.toString(), internalId, targetServer});
								}
								return null;
							}
						}
					}
				}
			}

			// A plain primary lookup that got nothing, whether from no reply, an error reply,
			// empty contents or no session type, asks the target's backup server once; that
			// recursive call is a backup lookup, so it cannot fall back again.
			if (session == null && !isBackup && !isFullSearch) {
				String backupServer = this.dynamicRemoteEngine.getBackupServer(targetServer);
				if (backupServer != null && !myServerName.equals(backupServer)) {
					session = getSessionFromServer(backupServer, true, internalId, isFullSearch);
				}
				return session;
			}
		}

		return session;
	}

	/**
	 * Whether this server has shared session manager enabled.
	 * @return shared
	 */
	public boolean isSharedSessionManager() {
		// Returns the flag that decides how migrate and remove packets are addressed.
		return shared;
	}

	/**
	 * Set whether this server shares session manager, which is provided by primary server.
	 * @param shared the shared flag
	 */
	public void setSharedSessionManager(boolean shared) {
		this.shared = shared;
	}

	/**
	 * Set the updated Session into the other destination.
	 * @param session The session instance to update.
	 * @throws Exception if fail to update
	 */
	@Override
    public void updateSession(Session session, boolean synchronousSending) throws Exception {
		// Nothing is sent before start, for non-distributable sessions, or for expired sessions.
		if (!isStarted()) {
			return;
		}

		if (!(session instanceof DistributableSession)) {
			return;
		}

		if (session.isExpired()) {
			return;
		}

		DistributableSession distSession = (DistributableSession) session;
		// At the GET level a session is marked only when it was read since the last backup; at the
		// ALL level it is always marked; other levels keep whatever needUpdate was already set.
		switch (this.distManagerConfig.getBackupLevelInt()) {
			case DistributedManagerConfig.BACKUP_LEVEL_GET:
				if (distSession.getAccess()) {
					distSession.setNeedUpdate(true);
				}
				break;
			case DistributedManagerConfig.BACKUP_LEVEL_ALL:
				// always back up at this level
				distSession.setNeedUpdate(true);
				break;
		}

		if (session.isNeedUpdate()) {
			// After sending to the backup, both flags are cleared so that an unchanged, unread
			// session is not sent again on the next call.
			this.dynamicBackupManager.backupToRemote(distSession, synchronousSending);
			distSession.setNeedUpdate(false);
			distSession.setGetAccess(false);
		}
	}

	/**
	 * Passivation active sessions and backup sessions in all
	 */
	@Override
	public void passivate() {
		// With all set to true, every local session and every backup is passivated regardless of
		// the passivation timeout.
		passivateLocal(true);
		passivateBackup(true);
	}

	/**
	 * Scavenge the sessions with time stamp.
	 * @param timeStamp A Time Stamp
	 */
	@Override
    public void scavenge(final long timeStamp) {
		// The compareAndSet guard lets only one scavenge run at a time; a concurrent caller
		// returns immediately without waiting.
		if (!this.scavengeFlag.compareAndSet(false, true)) {
			return;
		}

		try {
			/*
			 * If the scavengeTimeStamp is same and running a scavenge() thread, the scavenge() response will be lazy. 
			 * This may happen when the check thread is delayed.
			 */
			if (this.scavengeTimeStamp == timeStamp) {
				return;
			}

			if (logger.isLoggable(JeusMessage_Session3._37731_LEVEL)) {
				logger.log(JeusMessage_Session3._37731_LEVEL, JeusMessage_Session3._37731, getInfo());
			}
			
			// Scavenge first.
			this.scavengeLocal();
			this.scavengeBackup();

			// Passivation second.
			this.passivateLocal(false);
			this.passivateBackup(false);
			
			// Check the backup thread
			this.dynamicBackupManager.checkBackupThread();
		} catch (Throwable t) {
			// ignore
		} finally {
			this.scavengeTimeStamp = timeStamp;
			this.scavengeFlag.compareAndSet(true, false);
		}
	}

	/**
	 * Return ManagerConfig
	 * @return ManagerConfig
	 */
	@Override
	public ManagerConfig getManagerConfig() {
		return this.distManagerConfig;
	}

	@Override
    public SessionInfo getSessionInfo() {
		// The store counts and connection status are filled only when started, because the
		// components are null otherwise.
		SessionInfo3 info = new SessionInfo3();
		info.setVersion(3);
		info.setLocalSessionSize(this.sessions.size());
		if (isStarted()) {
			info.setFileDBSessionCount(this.passivationManager.getPassivatedSessionsCount());
			info.setFileDBSize(this.passivationManager.getPassivatedSessionsFileSize());
			info.setBackupFileDBSessionCount(this.backupStore.getPassivatedSessionsCount());
			info.setBackupFileDBSize(this.backupStore.getPassivatedSessionsFileSize());
			info.setConnectionStatus(this.dynamicRemoteEngine.getConnectionStatus());
		}
		return info;
	}

	@Override
    public int getAllSessionsSize() {
		// The all, active and local sizes all report the same value from getCurrentSessionCount.
		return getCurrentSessionCount();
	}

	@Override
    public int getActiveSessionsSize() {
		return getAllSessionsSize();
	}

	@Override
    public int getPassivateSessionsSize() {
		// Returns -1 before start, when there is no passivation manager to ask.
		if (!isStarted()) {
			return -1;
		}
		return this.passivationManager.getPassivatedSessionsCount();
	}

	@Override
    public int getLocalSessionsSize() {
		return getAllSessionsSize();
	}

	@Override
    public void createMBean(ObjectName parent, String exportName) {
		if (this.sessionManagedObject == null) {
			try {
				// The MBean is created only once; if the name is already registered the failure is
				// logged, the field stays null, and a later call will try again.
				this.sessionManagedObject = SessionRouterMo.createMBean("Distributed_Session_Server-" + exportName, parent, this);
			} catch (InstanceAlreadyExistsException t) {
				if (logger.isLoggable(JeusMessage_Session3._37804_LEVEL)) {
					logger.log(JeusMessage_Session3._37804_LEVEL, JeusMessage_Session3._37804,
							new String[]{getInfo(), exportName}, t);
				}
			}
		}
	}

	@Override
    public StatsHolder updateStats(SessionContainerStatsHolder stats) {
		// Only a SessionRouterStatsHolder is filled in, and its store values only when started;
		// any other holder type gets a new, empty central stats holder.
		if (stats instanceof SessionRouterStatsHolder) {
			SessionRouterStatsHolder distributedStats = (SessionRouterStatsHolder) stats;

			int active_size = this.sessions.size();
			distributedStats.getLocalSessionCount().setValue(active_size);
			if (isStarted()) {
				int passivated_size = this.passivationManager.getPassivatedSessionsCount();
				distributedStats.getPassivatedSessionCount().setValue(passivated_size);
				distributedStats.getLocalFileDbSize().setValue(this.passivationManager.getPassivatedSessionsFileSize());
				distributedStats.getBackupSessionCount().setValue(this.backupStore.getInMemorySessionsCount());
				distributedStats.getPassivatedBackupSessionCount().setValue(this.backupStore.getPassivatedSessionsCount());
				distributedStats.getBackupFileDbSize().setValue(this.backupStore.getPassivatedSessionsFileSize());
				distributedStats.getConnectionCount().setValue(this.dynamicRemoteEngine.getConnectionCount());
			}
			return distributedStats;
		} else {
			return new SessionContainerCentralStatsHolder();
		}
	}

	@Override
	public boolean isExist(String key) {
		if (key == null) {
			return false;
		}

		Router router = this.config.getRouter();
		// The key is stripped by the config's router; a passivated session found this way is also
		// loaded back into the sessions map by getLocalSession.
		String internalSessionID = router.strip(key);
		Session session = getLocalSession(internalSessionID, false);

		if (session != null) {
			return true;
		}
		return false;
	}

	@Override
	public ArrayList getLocalSessionKeys() {
		// The HashSet merges the in-memory keys with the passivation store keys, so an id present
		// in both appears once; both are read under the sessions lock.
		Set keySet = new HashSet();

		synchronized (this.sessions) {
			keySet.addAll(((AbstractMap) this.sessions).keySet());
			keySet.addAll(this.passivationManager.getLocalStorageSessionKeys());
		}

		return new ArrayList(keySet);
	}

	@Override
	public boolean invalidateSession(String id) {
		if (id == null) {
			return false;
		}

		// The id is looked up as given, without router.strip, so callers pass an internal id.
		Session session = getLocalSession(id, false);

		if (session != null) {
			destroy(session);
			return true;
		}

		return false;
	}

	public void invalidatePassviatedSession(String id) {
		if (id == null) {
			return;
		}

		DistributableSession session = getLocalSession(id, false);

		// The session is activated before being destroyed; if activation throws, the trace is
		// printed and the session is not destroyed.
		if (session != null) {
			try {
				session.activateSession();
				destroy(session);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Hashtable getConnectionStatus() {
		// Before start an empty table from Constants is returned.
		if (isStarted()) {
			return dynamicRemoteEngine.getConnectionStatus();
		} else {
			return Constants.EMPTY_HASHTABLE;
		}
	}

	@Override
	public DistributedSessionServerInfo getServerInfo() {
		DistributedSessionServerInfo info = new DistributedSessionServerInfoImpl();
		// The server name is localId's text form, and the manager scope is this manager's name.
		info.setServerName(this.localId.toString());
		String backupServerName = this.dynamicRemoteEngine.getBackupServerName();

		info.setManagerScope(getName());

		if (backupServerName != null) {
			info.setBackupName(backupServerName);
		} else {
			info.setBackupName(null);
		}
		return info;
	}

	/**
	 * Passivate the session.
	 * @param session The session instance to passivate
	 */
	@Override
	public void passivate(Session session) {
		if (session == null) {
			return;
		}
		// After the superclass passivates the session, it is removed from the live map, so later
		// access goes through the passivation store in getLocalSession.
		super.passivate(session);
		this.sessions.remove(session.getInternalId());
	}

	@Override
	public String toString() {
		return "DistributedSessionManager[" + getName() + "]";
	}

	/**
	 * Dump the backup of the local sessions.
	 */
	public void dumpBackup() {
		if (!isStarted()) {
			return;
		}
		// The live sessions map is handed to the backup manager as is.
		this.dynamicBackupManager.dumpBackup(this.sessions);
	}

	public DistributableSession createDistributableSessionType() {
		// The factory is called with a null parameter; null is returned when it does not produce a
		// DistributableSession, and every session rebuilt from bytes comes from here.
		Session s = this.sessionFactory.createSession(this.config, null);
		if (!(s instanceof DistributableSession)) {
			return null;
		}
		return (DistributableSession) s;
	}

	public DistributableSession getBackupSession(final String internalId, final boolean migrate) {
		if (!isStarted()) {
			return null;
		}

		DistributableSession session = null;
		// The stored bytes are wrapped in a fresh session, and setNewStatus(false) marks it as an
		// existing session rather than a newly created one; the migrate flag is passed unchanged
		// to the backup store.
		ByteArraySession byteSession = this.backupStore.getSession(internalId, migrate);

		if (byteSession != null) {
			session = createDistributableSessionType();
			if (session != null) {
				session.setByteSession(byteSession);
				session.setNewStatus(false);
			} else {
				return null;
			}
		} else {
			return null;
		}

		return session;
	}

	public void removeBackupSession(final String internalId) {
		if (!isStarted()) {
			return;
		}
		// Drops a backup copy from the local store; does nothing before start.
		this.backupStore.destroy(internalId);
	}

	protected void destroyFromServer(final String targetServer, final String internalId) {
		SessionPacket sendPacket;

		if (!isStarted()) {
			return;
		}

		if (targetServer == null || targetServer.isEmpty()) {
			return;
		}

		if (logger.isLoggable(JeusMessage_Session3._39304_LEVEL)) {
			logger.log(JeusMessage_Session3._39304_LEVEL, JeusMessage_Session3._39304,
					new String[]{getInfo(), this.localId.toString(), internalId, (targetServer == null) ? "none" : targetServer.toString()});
		}
		// The packet asks the peer to remove the session by internal id, encoded with the platform
		// default charset.
		sendPacket = SessionPacket.makeSessionPacket(SCConstants.REMOVE_SESSION, (this.isSharedSessionManager()) ? targetServer : this.localId.getSmName());
		sendPacket.setContents(internalId.getBytes());

		// FROM_BACKUP is set when the target is the engine's backup server, which is always the
		// case for calls from destroy, since destroy passes that name.
		if ((targetServer.equals(this.dynamicRemoteEngine.getBackupServerName()))) {
			sendPacket.setFlag(SCConstants.FROM_BACKUP);
		}

		this.dynamicRemoteEngine.removeSession(targetServer, sendPacket, internalId);
	}

	private DistributableSession getLocalSession(String internalId, boolean migrate) {
		if (!isStarted()) {
			return null;
		}

		DistributableSession session = null;

		// Lookup and reload happen under the sessions lock, so two callers cannot both load the
		// same passivated session into the map.
		synchronized (this.sessions) {
			Object obj = this.sessions.get(internalId);

			// A missing entry, or one that is not a DistributableSession, falls through to the
			// passivation store.
			if (obj instanceof DistributableSession) {
				return (DistributableSession) obj;
			} else {
				ByteArraySession byteSession = this.passivationManager.getLocalStorageSession(internalId, migrate);

				if (byteSession != null) {
					session = createDistributableSessionType();

					if (session != null) {
						session.setByteSession(byteSession);
						session.setNewStatus(false);
						// A session reloaded from the passivation store is cached in the live map
						// before it is returned.
						this.sessions.put(internalId, session);
					} else {
						return null;
					}
				} else {
					return null;
				}
				return session;
			}
		}
	}

	/**
	 * Scavenge the sessions
	 */
	private void scavengeLocal() {
		// Scavenge sessions
		scavenge();

		this.passivationManager.scavenge(this);
	}

	/**
	 * Scavenge the backups
	 */
	private void scavengeBackup() {
		if (!isStarted()) {
			return;
		}
		this.backupStore.scavenge();
	}

	/**
	 * Passivation active sessions
	 * @param all boolean flag
	 */
	private void passivateLocal(final boolean all) {
		// The check accepts the stopping state, so the passivation started by doStop still runs.
		if (!isStarted() && !isStopping()) {
			return;
		}

		if (this.sessions.size() <= 0) {
			return; // nothing to do
		}

		long passivationTo = this.distManagerConfig.getPassivationTimeout();
		// A timeout of zero or less turns off timed passivation, but a full passivation still
		// runs.
		if (!all && passivationTo <= 0) {
			return; // nothing to do
		}

		long currentTime = System.currentTimeMillis();

		HashMap passivationSessions = new HashMap();
		synchronized (this.sessions) {
			for (final Iterator i = this.sessions.values().iterator(); i.hasNext();) {
				final Object obj = i.next();
				if (obj instanceof DistributableSession) {
					DistributableSession session = (DistributableSession) obj;
					// Each chosen session is passivated, which removes it from the map, and is
					// kept as the original instance for storing after the lock is released.
					if (all) {
						passivate(session);
						// Use original session instance, instead of byteSession in DistributableSession
						passivationSessions.put(session.getInternalId(), session);
					} else if (session.checkPassivation(currentTime, passivationTo)) {
						passivate(session);
						// Use original session instance, instead of byteSession in DistributableSession
						passivationSessions.put(session.getInternalId(), session);
					}
				}
			}
		}

		// Storing happens outside the lock; sessions that fail to store are put back with
		// putIfAbsent, so an entry reloaded under the same id in the meantime is not replaced.
		Map<String, DistributableSession> failToPassivationMap = passivationManager.storeSessions(passivationSessions);
		if (failToPassivationMap != null && !failToPassivationMap.isEmpty()) {
			for (DistributableSession session : failToPassivationMap.values()) {
				sessions.putIfAbsent(session.getInternalId(), session);
			}
		}

		passivationSessions.clear();
	}

	/**
	 * Passivation active backups
	 * @param all boolean flag
	 */
	private void passivateBackup(final boolean all) {
		if (!isStarted() && !isStopping()) {
			return;
		}
		// The all flag and the configured timeout are passed to the backup store, which applies
		// the same rules to backup copies.
		this.backupStore.passivate(all, this.distManagerConfig.getPassivationTimeout());
	}

	/**
	 * Add Backup Session
	 * @param sessionCount Total session count in one server
	 * @param data Session byte data
	 * @param targetServer backup server to be stored
	 */
	public void addBackupSession(int sessionCount, byte[] data, final String targetServer) {
		// Data received before start is dropped.
		if (!isStarted()) {
			return;
		}
		// The backup store records the bytes together with the sender's session count and the
		// server they belong to.
		this.backupStore.backup(sessionCount, data, targetServer);
	}

	/**
	 * This is the peer side of getSessionFromServer: it returns the requested session's bytes and
	 * gives up the session here, so the requester becomes its holder.
	 */
	public SessionPacket migrate(final String internalId, SessionPacket receivePacket, final boolean fromBackup, final boolean isFullSearch) {
		if (!isStarted()) {
			// not started, so no session can be handed over
			receivePacket.setOpcode(SCConstants.EREPLY + SCConstants.MIGRATE_SESSION);
			receivePacket.setErrorCode(SCConstants.ENOENT);
			return receivePacket;
		}

		DistributableSession session = null;

		if (fromBackup) {
			session = getBackupSession(internalId, true);
		} else {
			session = getLocalSession(internalId, true);
			// A local session that fails validation is not handed over; a full search then also
			// tries this server's backup store.
			if (!validate(session)) {
				session = null; // do not migrate expired session to requester
			}
			if (session == null && isFullSearch) {
				// In Full Search migrate, if session is not found in local,
				// try to find it in the backup
				session = getBackupSession(internalId, true);
			}
		}

		if (session == null) {
			// A normal reply with null contents means not found, and the requester then falls back
			// to other servers.
			receivePacket.setOpcode(SCConstants.REPLY + SCConstants.MIGRATE_SESSION);
			receivePacket.setContents(null);
			return receivePacket;
		}

		if (!fromBackup && logger.isLoggable(JeusMessage_Session3._39303_LEVEL)) {
			logger.log(JeusMessage_Session3._39303_LEVEL, JeusMessage_Session3._39303,
					new String[]{getInfo(), this.localId.toString(), internalId});
		}

		// Under the sessions lock, a local session is passivated so it leaves the live map, and
		// every session is then dropped from the passivation store, so no local copy remains here.
		synchronized (this.sessions) {
			if (!fromBackup) {
				// Must passivation first.
				// Some attribute may be only in local not passivated.
				passivate(session);
			}
			this.passivationManager.removeSession(internalId);
		}

		// The buffer from SESSION_OUTPUT_STREAM is reset before writing and cleared in finally, so
		// no bytes are left over for its next use.
		SessionByteArrayOutputStream sbaos = (SessionByteArrayOutputStream) Constants.SESSION_OUTPUT_STREAM.get();
		sbaos.reset();
		boolean written = false;

		try {
			// The write lock is held during serialization so that other writers cannot change the
			// session while it is being written.
			session.getWriteLock().lock();
			try {
				// If the write fails, the reply carries no contents, as for a session that is
				// not found, and the session stays here in memory, as passivateLocal keeps one it
				// fails to store.
				session.writeSession(sbaos);
				written = true;
			} catch (Exception e) {
				sessions.putIfAbsent(internalId, session);
			} finally {
				session.getWriteLock().unlock();
			}

			receivePacket.setOpcode(SCConstants.REPLY + SCConstants.MIGRATE_SESSION);
			// Contents are sent only when the write succeeded; otherwise the reply matches the
			// not-found case.
			receivePacket.setContents(written ? sbaos.getByteArray() : null);
		} finally {
			sbaos.clear();
		}

		return receivePacket;
	}

	@Override
	public void setPassivationTimeout(long value) {
		this.distManagerConfig.setPassivationTimeout(value);
	}

	/**
	 * Retrieves the value of the passivation timeout.
	 * @return the value of PassivationTimeout or -1 if file storage is not used.
	 */
	@Override
	public long getPassivationTimeout() {
		// Without file storage -1 is reported, even though the setter still stores the value in
		// the config.
		if (this.distManagerConfig.useFile()) {
			return this.distManagerConfig.getPassivationTimeout();
		}
		return -1;
	}

	@Override
	public void setReadTimeout(long value) {
		this.distManagerConfig.setReadTimeout(value);
	}

	@Override
	public void setConnectTimeout(long value) {
		this.distManagerConfig.setConnectTimeout(value);
	}

	@Override
	public long getReadTimeout() {
		return this.distManagerConfig.getReadTimeout();
	}

	@Override
	public long getConnectTimeout() {
		return this.distManagerConfig.getConnectTimeout();
	}
}
