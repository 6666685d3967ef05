/*
 * Manages web sessions whose serialized state lives on a remote central session server, with a
 * local map `sessions` that caches the deserialized copies. A SessionServerConnector built in
 * doStart does all remote work and can fail over between the primary and backup servers.
 * getSession reads from the cache or fetches from the server depending on sticky routing.
 * updateSession serializes a session and pushes it to the server, and destroy removes it from both
 * places. Most remote calls follow one pattern: note the current server and connector id, try, and
 * on failure log, call takeover and retry once. scavenge runs checkServer to move back to the
 * primary or over to the backup.
 */
package jeus.sessionmanager.central;

import java.util.AbstractMap;
import java.util.ArrayList;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.servlet.CentralSessionServerInfoImpl;
import jeus.management.j2ee.servlet.CurrentSessionServerInfo;
import jeus.management.j2ee.servlet.SessionContainerCentralMo;
import jeus.management.j2ee.servlet.SessionContainerCentralStatsHolder;
import jeus.management.j2ee.servlet.SessionContainerStatsHolder;
import jeus.management.j2ee.statistics.StatsHolder;
import jeus.sessionmanager.AbstractSessionManager;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.ManagerConfig;
import jeus.sessionmanager.Router;
import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.SessionFactory;
import jeus.sessionmanager.session.CentralSession;
import jeus.sessionmanager.session.Session;
import jeus.sessionmanager.session.monitor.SessionInfo;
import jeus.util.message.JeusMessage_Session2;
import jeus.util.message.JeusMessage_Session4;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;

public class CentralSessionManager extends AbstractSessionManager implements
		CentralSessionMonitoring {

	/******************************************************************************
	 *                           Private Member Variables
	 *****************************************************************************/
	private SessionServerConnector connector;

	// information from configuration
	private String serverName, backupServerName;
	/**
	 * Both timeouts are passed to every initialize, takeover and checkReady call, so they apply to
	 * the first connection and to every failover.
	 */
	private long connectTimeout, readTimeout;
	/**
	 * Kept so the check level can be read on each create and update, not only at construction.
	 */
	private CentralManagerConfig centralManagerConfig;

	/******************************************************************************
	 *                           Constructors and Initializer
	 *****************************************************************************/
	public CentralSessionManager(SessionFactory sessionFactory,
			SessionConfig config, CentralManagerConfig centralManagerConfig) {
		// Parent setup runs first; the server names and timeouts are copied from the central
		// config after it returns.
		super(sessionFactory, config);
		this.centralManagerConfig = centralManagerConfig;

		// from configuration
		this.serverName = centralManagerConfig.getServerName();
		// Target of takeover when the primary fails; checkServer also switches to it when the
		// connector reports a bad status.
		this.backupServerName = centralManagerConfig.getBackupName();
		this.connectTimeout = centralManagerConfig.getConnectTimeout();
		// The reply timeout from the config becomes the read timeout of the connector.
		this.readTimeout = centralManagerConfig.getReplyTimeout();

		/* for management */
		setName(serverName);
	}

	/******************************************************************************
	 *                        Overridden Lifecycle Methods
	 *****************************************************************************/
	protected void doStart(Object[] parameter) throws Throwable {

		// Parent start runs before the connector exists, so nothing in it can reach the server
		// through this class.
		super.doStart(parameter);

		// Connect First Time
		if (connector == null) {
			// The connector is created only when none exists; doStop nulls it, so a stop followed
			// by a start builds a fresh one.
			connector = new SessionServerConnector("", serverName);
			try {
				// A failed first connection is only logged and the connector object is kept, so
				// later remote calls still go through their takeover-and-retry path.
				connector.initialize(connectTimeout, readTimeout);
			} catch (Exception e) {
				// Logged with the configured primary name, since the connector has no working
				// server yet.
				if (logger.isLoggable(JeusMessage_Session2._27755_LEVEL))
					logger.log(JeusMessage_Session2._27755_LEVEL, JeusMessage_Session2._27755, new String[]{getInfo(),
							serverName}, e);
			}
		}
	}

	/**
	 * The connector is released before passivation; the central server is no longer contacted once
	 * stop begins.
	 */
	protected void doStop(Object[] parameter) throws Throwable {
		if (connector != null) {
			// release connection sockets
			connector.destroy();
			connector = null;
		}

		// Any failure while passivating is swallowed so that super.doStop still runs.
		try {
			passivate();
		} catch (Throwable e) {
		}

		super.doStop(parameter);
	}

	/******************************************************************************
	 *                        Overridden Methods of AbstractSessionManager
	 *****************************************************************************/
	public Session createSession(String id, Object implObj) {
		// The factory may return a session of another type; the caller then gets null and nothing
		// is cached.
		Session session = super.createSession(id, implObj);

		// check session type
		if (!(session instanceof CentralSession)) {
			if (logger.isLoggable(JeusMessage_Session2._29001_LEVEL)) {
				logger.log(JeusMessage_Session2._29001_LEVEL, JeusMessage_Session2._29001, new Object[]{getInfo(),
						connector.getServerName(), session});
			}
			return null;
		}

		// set CentralSession. uniqueCreation/checkModified
		CentralSession centralSession = (CentralSession) session;
		// The flag makes the first push use addNewSession instead of addSession;
		// updateSessionToServer clears it after a successful send.
		centralSession.setUniqueCreation(true);
		// Check level 1 turns on modification checking; any other level leaves it off.
		centralSession.setCheckModified(centralManagerConfig.getCheckLevelInt() == 1);

		// Cached under the internal id, which is the key getSession and isExist look up after
		// stripping the routing part.
		sessions.put(centralSession.getInternalId(), centralSession);

		return centralSession;
	}

	/**
	 * Same checks and setup as createSession, applied to a session built for a given context id
	 * and host.
	 */
	public Session createIndexedSession(int contextId, String realLocalHost,
			String internalSessionID, Object implObj) {
		Session session = super.createIndexedSession(contextId, realLocalHost,
				internalSessionID, implObj);

		// check session type
		if (!(session instanceof CentralSession)) {
			if (logger.isLoggable(JeusMessage_Session2._29001_LEVEL)) {
				logger.log(JeusMessage_Session2._29001_LEVEL, JeusMessage_Session2._29001, new Object[]{getInfo(),
						connector.getServerName(), session});
			}
			return null;
		}

		// set CentralSession. uniqueCreation/checkModified
		CentralSession centralSession = (CentralSession) session;
		centralSession.setUniqueCreation(true);
		centralSession.setCheckModified(centralManagerConfig.getCheckLevelInt() == 1);

		sessions.put(centralSession.getInternalId(), centralSession);

		return centralSession;
	}

	/**
	 * Removes the session from the local cache, then from the server under its scoped id, then
	 * runs the parent's destroy; a null session is ignored.
	 */
	public void destroy(Session session) {
		if (session == null)
			return;

		// remove from cache
		String internalSessionID = session.getInternalId();
		sessions.remove(internalSessionID);

		// remove from server
		String realId = getUpdateId(session.getInternalId());
		// Server failures here are logged inside destroyFromServer and never stop the parent
		// destroy.
		destroyFromServer(realId);

		super.destroy(session);
	}

	/**
	 * The routing part is stripped before any lookup, so cache and server both use the internal
	 * id.
	 */
	public Session getSession(String id) {
		if (id == null)
			return null;

		Router router = config.getRouter();

		String internalSessionID = router.strip(id);
		Session localSession = null;
		Session remoteSession = null;
		Session result = null;

		localSession = (Session) sessions.get(internalSessionID);
		// The server is asked when routing is not sticky, when nothing is cached, or when the id's
		// routing part does not match this node. For example, sticky routing with a cached session
		// and a matching id uses the cached copy alone.
		if (!router.isStickySession() || localSession == null || !router.isRoutingIdMatched(id)) {
			remoteSession = getSessionFromServer(internalSessionID);

			// compare sequence number between local and remote session
			// choose the last version session
			result = selectLastSession(localSession, remoteSession);
			// Null when neither the cache nor the server has the session, or when the server could
			// not be reached after a retry.
			if (result == null)
				return null;

			// session validation check
			if (!validate(result))
				return null;

			// cache the selected session
			sessions.put(internalSessionID, result);
		} else {
			// Sticky hit: the cached copy is trusted without a server round trip and is only
			// validated.
			result = localSession;

			// session validation check
			if (validate(result))
				return result;
			else
				return null;
		}

		return result;
	}

	/**
	 * Serializes the session into a per-thread buffer and sends the bytes when the session needs
	 * an update.
	 */
	public void updateSession(Session session, boolean isLast) throws Exception {
		/*
		 * Writes a live CentralSession to the central server when it needs
		 * an update, depending on the configured check level.
		 */

		if (!config.getRouter().isStickySession())
			sessions.clear();

		// With non-sticky routing the whole cache has already been cleared at this point, even
		// when the session is then skipped as the wrong type or expired.
		if (!(session instanceof CentralSession) || session.isExpired())
			return;

		// Level 2 always sends. Level 1 always serializes but sends only if isNeedUpdate() is true
		// after writeSession. Any other level does nothing unless the session is already flagged.
		int checkLevel = centralManagerConfig.getCheckLevelInt();

		if (checkLevel == 2)
			session.setNeedUpdate(true);

		if (!session.isNeedUpdate()
				&& checkLevel != 1)
			return;

		// A per-thread stream is reused, so it is reset before writing and cleared in the finally
		// block.
		SessionByteArrayOutputStream sbaos = (SessionByteArrayOutputStream) Constants.SESSION_OUTPUT_STREAM.get();
		sbaos.reset();

		try {
			// The write lock covers only serialization; the network send below runs without it.
			session.getWriteLock().lock();
			try {
				session.writeSession(sbaos);
			} finally {
				session.getWriteLock().unlock();
			}
			// The flag is read again after writeSession, which is the point where level 1 decides
			// whether to send.
			if (session.isNeedUpdate()) {
				// With non-sticky routing the parent is told the session leaves this node, since
				// the local cache no longer holds it.
				if (!config.getRouter().isStickySession())
					super.notifySessionPassivation(session);

				updateSessionToServer((CentralSession) session, sbaos);
				// Cleared only when updateSessionToServer returns normally, which also happens
				// when the manager is not started and nothing was sent. If the retry fails, the
				// exception propagates and the flag stays set.
				session.setNeedUpdate(false);
			}
		} finally {
			sbaos.clear();
		}
	}

	public ManagerConfig getManagerConfig() {
		return this.centralManagerConfig;
	}

	/**
	 * Only one thread scavenges at a time; a call with the same timestamp as the last finished run
	 * returns at once.
	 */
	public void scavenge(long timeStamp) {
		if (!scavengeFlag.compareAndSet(false, true))
			return;
		try {
			if (scavengeTimeStamp == timeStamp)
				return;
			super.scavenge();
			// Server health is checked on every scavenge, after the parent's cleanup.
			checkServer();
		} catch (Throwable t) {
		} finally {
			// The timestamp is recorded even when scavenging threw, and any such throwable is
			// discarded.
			scavengeTimeStamp = timeStamp;
			scavengeFlag.compareAndSet(true, false);
		}
	}

	/******************************************************************************
	 *                           Interface Methods :: SessionMonitoring
	 *****************************************************************************/
	public SessionInfo getSessionInfo() {
		// The remote counts come from the server and are -1 when the manager is not started or the
		// retry fails. In that case the remote total is -1 + -1 = -2.
		SessionInfo sessionInfo = new SessionInfo();

		sessionInfo.setVersion(2);

		sessionInfo.setLocalSessionSize(sessions.size());

		int activeSessionSize = getActiveSessionsSize();
		int passvateSessionSize = getPassivateSessionsSize();
		sessionInfo.setRemoteActiveSessionSize(activeSessionSize);
		sessionInfo.setRemotePassivatedSessionSize(passvateSessionSize);
		sessionInfo.setRemoteSessionSize(activeSessionSize + passvateSessionSize);

		sessionInfo.setServerName(serverName);
		sessionInfo.setBackupServerName(backupServerName);

		if (isStarted()) {
			// Connector details are read only after start, when the connector has been created.
			sessionInfo.setCurrentServerName(connector.getServerName());
			sessionInfo.setServerStatus(connector.checkConnector());

			int conns = connector.getCurrentConnections();
			sessionInfo.setTotalConnections(conns);
			// The used count is the same value as the total connection count.
			sessionInfo.setUsedConnections(conns);
		}

		return sessionInfo;
	}

	/**
	 * Returns -1 when not started or when the retry after takeover also fails. The server name and
	 * connector id are captured first, so the log names the failed server and takeover gets the id
	 * of the failed connector.
	 */
	public int getAllSessionsSize() {
		if (!isStarted())
			return -1;

		String curServer = connector.getServerName();
		int socketID = connector.getConnectorId();

		try {
			return connector.getAllSessionsSize();
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._27760_LEVEL)) {
				logger.log(JeusMessage_Session2._27760_LEVEL, JeusMessage_Session2._27760, new String[]{getInfo(),
						curServer}, e);
			}
			connector.takeover(serverName, backupServerName, socketID,
					"A communication error occurred.", e, connectTimeout,
					readTimeout);

			try {
				return connector.getAllSessionsSize();
			} catch (Exception e1) {
				return -1;
			}
		}
	}

	/**
	 * Same pattern as getAllSessionsSize, for active sessions on the server.
	 */
	public int getActiveSessionsSize() {
		if (!isStarted())
			return -1;

		String curServer = connector.getServerName();
		int socketID = connector.getConnectorId();

		try {
			return connector.getActiveSessionsSize();
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._27760_LEVEL)) {
				logger.log(JeusMessage_Session2._27760_LEVEL, JeusMessage_Session2._27760, new String[]{getInfo(),
						curServer}, e);
			}
			connector.takeover(serverName, backupServerName, socketID,
					"A communication error occurred.", e, connectTimeout,
					readTimeout);

			try {
				return connector.getActiveSessionsSize();
			} catch (Exception e1) {
				return -1;
			}
		}
	}

	/**
	 * Same pattern as getAllSessionsSize, for passivated sessions on the server.
	 */
	public int getPassivateSessionsSize() {
		if (!isStarted())
			return -1;

		String curServer = connector.getServerName();
		int socketID = connector.getConnectorId();

		try {
			return connector.getPassivateSessionsSize();
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._27760_LEVEL)) {
				logger.log(JeusMessage_Session2._27760_LEVEL, JeusMessage_Session2._27760, new String[]{getInfo(),
						curServer}, e);
			}

			connector.takeover(serverName, backupServerName, socketID,
					"A communication error occurred.", e, connectTimeout,
					readTimeout);

			try {
				return connector.getPassivateSessionsSize();
			} catch (Exception e1) {
				return -1;
			}
		}
	}

	/**
	 * Counts only cached sessions, with no server call.
	 */
	public int getLocalSessionsSize() {
		return sessions.size();
	}

	/**
	 * The MBean is registered once. If the name already exists, the failure is logged and the
	 * field stays null, so a later call tries again.
	 */
	public void createMBean(ObjectName parent,  String exportName) {
		if (sessionManagedObject == null) {
			try {
				sessionManagedObject = SessionContainerCentralMo
						.createMBean("Centralized_Session_Server-"
								+ exportName, parent, this);
			} catch (InstanceAlreadyExistsException e) {
				if (logger.isLoggable(JeusMessage_Session2._27804_LEVEL)) {
					logger.log(JeusMessage_Session2._27804_LEVEL, JeusMessage_Session2._27804, new String[]{ getInfo(), exportName }, e);
				}
			}
		}
	}

	/**
	 * Any holder that is not a central holder is left untouched, and a new empty central holder is
	 * returned instead. The remote counts set here may be -1.
	 */
	public StatsHolder updateStats(SessionContainerStatsHolder stats) {
		if (stats instanceof SessionContainerCentralStatsHolder) {
			SessionContainerCentralStatsHolder sch = (SessionContainerCentralStatsHolder) stats;
			
			sch.getLocalSessionCount().setValue(sessions.size());
			
			int activeSessionSize = getActiveSessionsSize();
			sch.getRemoteActiveSessionCount().setValue(activeSessionSize);
			
			int passvateSessionSize = getPassivateSessionsSize();
			sch.getRemotePassivatedSessionCount().setValue(passvateSessionSize);

			if (isStarted()) {
				
				int conns = connector.getCurrentConnections();
				sch.getTotalConnectionCount().setValue(conns);
				
				sch.getInuseConnectionCount().setValue(conns);
			}

			return stats;
		} else {
			return new SessionContainerCentralStatsHolder();
		}
	}

	/**
	 * Only the local cache is consulted, so a session stored only on the server reports false.
	 */
	public boolean isExist(String id) {
		if (id == null)
			return false;

		Router router = config.getRouter();

		String internalSessionID = router.strip(id);

		return (sessions.get(internalSessionID) == null) ? false : true;
	}

	/**
	 * The key set is copied while holding the map's lock, so callers can iterate the list without
	 * it.
	 */
	public ArrayList getLocalSessionKeys() {
		synchronized (sessions) {
			return new ArrayList(((AbstractMap) sessions).keySet());
		}
	}

	/**
	 * Only cached sessions can be invalidated here; destroy then also removes the session from the
	 * server.
	 */
	public boolean invalidateSession(String sessionId) {
		if (sessionId == null)
			return false;

		Router router = config.getRouter();

		String internalSessionID = router.strip(sessionId);
		Session session = (Session) sessions.get(internalSessionID);

		if (session == null)
			return false;

		destroy(session);

		return true;
	}

	/******************************************************************************
	 *                        Interface Methods :: CentralSessionMonitoring
	 *****************************************************************************/
	public CentralSessionServerInfo getServerInfo() {
		// Always holds exactly one current-server entry. Its name and status are filled only after
		// start, and its session counts are -1 when not started.
		CentralSessionServerInfo result = new CentralSessionServerInfoImpl();

		result.setPrimaryServerName(serverName);
		result.setBackupServerName(backupServerName);

		RemoteCentralSessionServerInfo info = new CurrentSessionServerInfo();

		if (isStarted()) {
			info.setCurrentServerName(connector.getServerName());
			info.setServerStatus(connector.checkConnector());
		}

		info.setRemoteActiveSessionSize(getActiveSessionsSize());
		info.setRemotePassivatedSessionSize(getPassivateSessionsSize());

		result.addCurrentServerInfo(info);

		return result;
	}

	/******************************************************************************
	 *                           Public Internal Methods
	 *****************************************************************************/
	public static boolean checkModified(SessionByteArrayOutputStream sbaos,
			byte[] b) {
		// Null input or a length different from the stream's count gives false. Otherwise the
		// bytes are compared from index 16 onward. For example, two 20-byte buffers that differ
		// only at index 3 count as equal. A buffer of 16 bytes or fewer of equal length is always
		// equal.
		if (sbaos == null || b == null)
			return false;

		int count = sbaos.getCount();
		byte[] buf = sbaos.getByteArray();

		if (b.length != count)
			return false;

		boolean equals = true;

		// the first 16 bytes are not compared
		for (int i = 16; i < count; i++) {
			if (b[i] != buf[i]) {
				equals = false;
				break;
			}
		}

		return equals;
	}

	/**
	 * Under sticky routing the passivated session is dropped from the cache, so the next
	 * getSession fetches it from the server. Non-sticky routing leaves the cache alone.
	 */
	public void passivate(Session session) {
		if (session == null)
			return;

		super.passivate(session);

		Router router = config.getRouter();
		if (router.isStickySession()) {
			sessions.remove(session.getInternalId());
		}
	}

	/**
	 * Uses the name set in the constructor, which is the primary server name.
	 */
	public String toString() {
		return "CentralSessionManager[" + getName() + "]";
	}

	/******************************************************************************
	 *                           Private Methods
	 *****************************************************************************/
	private CentralSession createCentralSessionType() {
		// Builds an empty session from the factory with no backing object, or null if the factory
		// does not produce a CentralSession.
		Session session = sessionFactory.createSession(config, null);
		if (!(session instanceof CentralSession))
			return null;
		return (CentralSession) session;
	}

	/**
	 * Fetches the bytes under the scoped id, fails over and retries once, and returns null when
	 * the fetch fails, when the server has no data, or when deserialization throws.
	 */
	private Session getSessionFromServer(String internalSessionID) {
		if (!isStarted())
			return null;
		byte[] bytes = null;

		String curServer = connector.getServerName();
		int socketID = connector.getConnectorId();
		String realId = getUpdateId(internalSessionID);
		try {
			bytes = connector.getSession(realId);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._27760_LEVEL)) {
				logger.log(JeusMessage_Session2._27760_LEVEL, JeusMessage_Session2._27760, new String[]{getInfo(),
						curServer}, e);
			}
			connector.takeover(serverName, backupServerName, socketID,
					"A communication error occurred.", e, connectTimeout,
					readTimeout);

			try {
				bytes = connector.getSession(realId);
			} catch (Exception e1) {
				if (logger.isLoggable(JeusMessage_Session2._29002_LEVEL)) {
					logger.log(JeusMessage_Session2._29002_LEVEL, JeusMessage_Session2._29002, new String[]{getInfo(),
							connector.getServerName(), internalSessionID}, e1);
				}
			}
		}

		if (bytes == null)
			return null;

		Session session = createCentralSessionType();

		if (session == null)
			return null;
		// Initialized with the unscoped internal id, so the cached copy matches the keys used
		// locally.
		session.initialize(internalSessionID);
		try {
			session.readSession(bytes);
		} catch (Exception e) {
			return null;
		}

		/* For Monitoring. Increase ActiveSession Count */
		notifySessionActivation(session);

		// Reached only after a successful read, so activation is counted once per session actually
		// fetched.
		if (logger.isLoggable(JeusMessage_Session4._49005_LEVEL)) {
			logger.log(JeusMessage_Session4._49005_LEVEL, JeusMessage_Session4._49005, new String[]{getInfo(), session.getId()});
		}

		return session;
	}

	/**
	 * The parameter is the id already scoped by getUpdateId. Failures are logged and never thrown,
	 * even after the retry.
	 */
	private void destroyFromServer(String internalSessionID) {
		if (!isStarted())
			return;

		String curServer = connector.getServerName();
		int socketID = connector.getConnectorId();

		try {
			connector.removeSession(internalSessionID);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._27762_LEVEL)) {
				logger.log(JeusMessage_Session2._27762_LEVEL, JeusMessage_Session2._27762, new String[]{getInfo(),
						curServer}, e);
			}

			connector.takeover(serverName, backupServerName, socketID,
					"A communication error occurred.", e, connectTimeout,
					readTimeout);

			try {
				connector.removeSession(internalSessionID);
			} catch (Exception e1) {
				if (logger.isLoggable(JeusMessage_Session2._29003_LEVEL)) {
					logger.log(JeusMessage_Session2._29003_LEVEL, JeusMessage_Session2._29003, new String[]{getInfo(),
							connector.getServerName(), internalSessionID}, e1);
				}
			}
		}
	}

	/**
	 * The shared manager stores under the plain internal id; every other manager prefixes its
	 * sharing scope.
	 */
	private String getUpdateId(String internalSessionID) {
		/*
		 * if this manager is the shared manager then return
		 * internalSessionID, else return scope + "." + internalSessionID
		 */
		if (isSharedSessionManager()) {
			return internalSessionID;
		}
		// For example, scope "app1" and internal id "abc" give "app1.abc".
		return getSharingScope() + "." + internalSessionID;
	}

	/**
	 * True when the configured server name equals the sharing scope, ignoring case.
	 */
	public boolean isSharedSessionManager() {
		return centralManagerConfig.getServerName().equalsIgnoreCase(getSharingScope());
	}

	/**
	 * Sends only the first getCount() bytes of the stream's buffer, under the scoped id. Does
	 * nothing when not started.
	 */
	private void updateSessionToServer(CentralSession session,
			SessionByteArrayOutputStream sbaos) throws Exception {
		if (!isStarted())
			return;

		if (logger.isLoggable(JeusMessage_Session2._28001_LEVEL))
			logger.log(JeusMessage_Session2._28001_LEVEL, JeusMessage_Session2._28001, new Object[]{getInfo(),
					session.getId(), sbaos.getByteArray(),
					(sbaos.getByteArray() == null ? "null"
							: String.valueOf(sbaos.getByteArray().length)),
					new Integer(sbaos.getCount())});

		String curServer = connector.getServerName();
		int socketID = connector.getConnectorId();
		String realId = getUpdateId(session.getInternalId());

		try {
			// The first send of a new session uses addNewSession; after it succeeds, every later
			// send uses addSession.
			if (session.isUniqueCreation()) {
				connector.addNewSession(realId, sbaos.getByteArray(), sbaos
						.getCount());
				session.setUniqueCreation(false);
			} else {
				connector.addSession(realId, sbaos.getByteArray(), sbaos
						.getCount());
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session2._27758_LEVEL)) {
				logger.log(JeusMessage_Session2._27758_LEVEL, JeusMessage_Session2._27758, new String[]{getInfo(),
						curServer}, e);
			}

			connector.takeover(serverName, backupServerName, socketID,
					"A communication error occurred.", e, connectTimeout,
					readTimeout);

			// connect another server
			try {
				if (logger.isLoggable(JeusMessage_Session2._28001_LEVEL))
					logger.log(JeusMessage_Session2._28001_LEVEL, JeusMessage_Session2._28001, new Object[]{getInfo(),
							session.getId(), sbaos.getByteArray(),
							(sbaos.getByteArray() == null ? "null"
									: String.valueOf(sbaos.getByteArray().length)),
							new Integer(sbaos.getCount())});

				if (session.isUniqueCreation()) {
					connector.addNewSession(realId, sbaos
							.getByteArray(), sbaos.getCount());
					session.setUniqueCreation(false);
				} else {
					connector.addSession(realId, sbaos
							.getByteArray(), sbaos.getCount());
				}
			} catch (Exception ex) {
				if (logger.isLoggable(JeusMessage_Session2._29004_LEVEL)) {
					logger.log(JeusMessage_Session2._29004_LEVEL, JeusMessage_Session2._29004, new String[]{getInfo(),
							connector.getServerName(), session.getInternalId()}, ex);
				}
				// After a failed retry the exception is rethrown to updateSession, so the
				// needUpdate flag there stays set.
				throw ex;
			}
		}
	}

	/**
	 * The connector status is read first, then the primary is tried before the backup.
	 */
	private void checkServer() {
		if (!isStarted())
			return;

		String curServer = connector.getServerName();
		boolean status = connector.checkConnector();

		if (logger.isLoggable(JeusMessage_Session2._27763_LEVEL)) {
			logger.log(JeusMessage_Session2._27763_LEVEL, JeusMessage_Session2._27763, new String[]{getInfo(),
					curServer, String.valueOf(status)});
		}

		// While on another server, a primary that answers checkReady is taken back, and the stale
		// status read above is ignored.
		if (!serverName.equals(connector.getServerName())) {
			if (logger.isLoggable(JeusMessage_Session2._27765_LEVEL)) {
				logger.log(JeusMessage_Session2._27765_LEVEL, JeusMessage_Session2._27765, new String[]{getInfo(),
						serverName});
			}
			if (connector.checkReady(serverName, connectTimeout, readTimeout)) {
				if (logger.isLoggable(JeusMessage_Session2._27766_LEVEL)) {
					logger.log(JeusMessage_Session2._27766_LEVEL, JeusMessage_Session2._27766, new String[]{getInfo(),
							serverName});
				}
				connector.takeover(serverName, true,
						"The main server has started.", connectTimeout,
						readTimeout);
				return;
			}
		}

		// Reached when already on the primary, or when the primary is not ready; a failed status
		// moves the connector to the backup name.
		if (!status) {
			connector.takeover(backupServerName, true,
					"The main server is down.", connectTimeout, readTimeout);
		}

	}

}
