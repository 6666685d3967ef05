package jeus.jdbc.connectionpool;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.security.auth.Subject;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

import jeus.connector.pool.ConnectionPoolType;
import jeus.connector.pool.PhysicalConnection;
import jeus.connector.pool.PhysicalConnectionGroupInfo;
import jeus.jdbc.common.JeusCacheConnection;
import jeus.jdbc.common.JeusConnectionImpl;
import jeus.jdbc.helper.ConnectionPoolDBAHelper;
import jeus.jdbc.info.JDBCPhysicalConnectionInfo;
import jeus.jdbc.stmt.PreparedStatementWrapper;
import jeus.jdbc.util.SimpleLRUCache;
import jeus.jdbc.xa.JDBCLocalTxResource;
import jeus.jdbc.xa.JDBCXAResourceWrapper;
import jeus.transaction.TransactionImpl;
import jeus.transaction.logging.JEUSXAResourceFactory;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JCA1;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.pool.ScheduleTask;
import jeus.util.pool.ScheduledExecutor;

/**
 * The <code>JDBCPhysicalConnection</code> contains the {@link PooledConnection} to the real database connection
 * to provide the caching mechanism to the database connection.
 *
 */
public class JDBCPhysicalConnection extends PhysicalConnection {
	private static final JeusLogger logger = JeusLogger
			.getLogger("jeus.connectionpool.jdbc");

	private final JDBCPhysicalConnectionInfo jdbcPhyconnInfo;

	private boolean isCPDSType;
	private PooledConnection actualPooledConn;
	private XAConnection actualXAConn;
	private Connection actualHandle;
	private ConnectionEventListener connectionEventListener;
	private SimpleLRUCache<String, PreparedStatementWrapper> stmtCache;
	private long lastValidTime;
	private boolean useSQLTrace;
	private boolean useStatementWrapper;
	private ConnectionPoolImpl jdbcConnectionPool;
	private final String fullName;
	private String dbSessionId;
	private volatile SessionKillTrigger sessionKillTrigger;

	// When this instance is managed by the connection pool, the autoCommit of the handle should not be manipulated.
	// If a handle assigned to the user is reused by another user,
	// the original autoCommit having been assigned to the user at the allocation time should be applied.
	private boolean initialAutoCommit;

	/**
	 * This constructor is used only for test.
	 */
	public JDBCPhysicalConnection() {
		super();
		jdbcPhyconnInfo = new JDBCPhysicalConnectionInfo();
		fullName = "TestJDBCPhysicalConnection";
	}

	/**
	 * Creates a new instance of <code>JDBCPhysicalConnection</code>
	 *
	 * @param pool                          the connection pool to which this physical connection belongs.
	 * @param actualCon                     the actual database connection represented by the {@link PooledConnection} or {@link XAConnection} object.
	 * @param physicalConnectionGroupInfo   the physical connection info.
	 * @param isDisposable                  whether this connection can be disposed by pool resize.
	 * @param id                            the connection id
	 */
	public JDBCPhysicalConnection(ConnectionPoolImpl pool, Object actualCon,
								  PhysicalConnectionGroupInfo physicalConnectionGroupInfo,
								  boolean isDisposable, String id) throws SQLException {
		super(pool, isDisposable, physicalConnectionGroupInfo);

		jdbcConnectionPool = pool;
		// Only the CPDS type is kept as a plain PooledConnection; every other pool type must be an
		// XAConnection, or the cast fails and the SQLException below is thrown.
		isCPDSType = (pool.getPoolInfo().getPoolType() == ConnectionPoolType.JDBC_CPDS_TYPE);

		try {
			actualPooledConn = (PooledConnection) actualCon;
			if (!isCPDSType) {
				actualXAConn = (XAConnection) actualCon;
			}
		} catch (Exception e) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._423, actualCon));
		}

		useSQLTrace = pool.getPoolInfo().isSqlTraceEnabled();
		// The statement wrapper is turned on exactly when SQL tracing is on.
		useStatementWrapper = useSQLTrace;

		// The id takes the form "<poolId>-<id>", for example "pool1-3".
		String fullId = pool.getPoolInfo().getConnectionPoolId() + "-" + id;
		String prefix = "JDBCPhysicalConnection" + JeusMessageBundles.getMessage(JeusMessage_JDBC._504, fullId);

		// The real connection handle which is got from actualXAConn or actualPooledConn
		// is prepared at the moment when a first getConnection() is called.
		if (actualXAConn != null)
			fullName = prefix + actualXAConn + "]";
		else
			fullName = prefix + actualPooledConn + "]";

		jdbcPhyconnInfo = new JDBCPhysicalConnectionInfo(this, fullId, false, 0,
                System.currentTimeMillis(), NEWLY_CREATED_CONNECTION, isDisposable, useSQLTrace);
		pool.addPhysicalConnectionInfo(jdbcPhyconnInfo);
		setPooledConnectionInfo(jdbcPhyconnInfo);
		// If keepConnectionHandleOpen is true, the handle created during the first getConnection() is reused.
		if (pool.getPoolInfo().isKeepConnectionHandleOpen()) {
			setReuseConnectionHandle(true);
		}
	}

	/**
	 * Returns the JeusConnectionImpl to the user.
	 * This method makes an actual connection which will be wrapped by the JeusConnectionImpl
	 * when a first getConnection() is called or returns the already created one afterwards.
	 */
	public JeusConnectionImpl getHandle() throws SQLException {
		// A ResourceException whose cause is an SQLException is unwrapped so callers see the
		// driver's own error.
		Connection handle;
		try {
			handle = getConnection(null, null);
		} catch (ResourceException e) {
			Throwable cause = e.getCause();
			if (cause instanceof SQLException) {
				throw (SQLException) e.getCause();
			} else {
				throw new JeusSQLException(e);
			}
		}

		// The reference count is raised once for each handle wrapper handed out, even though all
		// wrappers share the same actualHandle.
		incrementReferenceCount();
		if (getStatementCache() != null) {
			return new JeusCacheConnection(handle, this);
		} else {
			return new JeusConnectionImpl(handle, this);
		}
	}

	/**
	 * Returns the actual database connection wrapped by the {@link Connection}.
	 * This method is actually called by the getHandle().
	 */
	public Connection getConnection(Subject subject,
									ConnectionRequestInfo cxRequestInfo) throws ResourceException {
		if (actualHandle == null) {
			try {
				actualHandle = actualPooledConn.getConnection();
				// The autoCommit seen on first acquisition is kept as the value
				// restoreAutoCommitValue later brings the handle back to.
				this.initialAutoCommit = actualHandle.getAutoCommit();
				if (!initialAutoCommit)
					logger.log(JeusMessage_JDBC._387_LEVEL, JeusMessage_JDBC._387, getPoolExportName());
			} catch (SQLException e) {
				throw new ResourceException(e);
			}
		}

		return actualHandle;
	}

	@Override
	protected void closeActualHandle() throws SQLException {
		actualHandle.close();
	}

	@Override
	protected void setActualHandle(Object actualHandle) {
		this.actualHandle = (Connection) actualHandle;
	}

	public void setDatabaseSessionId(String sid) {
		this.dbSessionId = sid;
	}

	public void scheduleSessionKillTrigger(long sessionKillTimeout) {
		// A trigger is scheduled only once, only when a non-empty session id is known, and only
		// for a positive timeout.
		if (this.sessionKillTrigger == null && this.dbSessionId != null &&
				!this.dbSessionId.equals("") && sessionKillTimeout > 0) {

			this.sessionKillTrigger = new SessionKillTrigger();

			ScheduledExecutor.getInstance().schedule(this.sessionKillTrigger, sessionKillTimeout);
		}
	}

	public void cancelSessionKillTrigger() {
		if (this.sessionKillTrigger != null) {
			this.sessionKillTrigger.cancel();
			// to prevent memory leak
			this.sessionKillTrigger = null;
		}
	}

	/*
	 * Enlists this connection to the transaction manager through the pool.
	 */
	public void enlistTxConnectionToTxManagerLazily() throws ResourceException {
		try {
			phyConnectionPool.enlistTxConnectionToTxManager(this);
		} catch (Exception e) {
			throw new ResourceException(e);
		}
	}

	/**
	 * Force to destroy a physical connection after trying to kill its associated database session.
	 */
	public void destroyPhysicalConnectionForcibly() {
		// Destruction proceeds only if the connection could be switched to idle, so a connection
		// another path has already claimed is left alone.
		if (changeToIdle()) {
			// try to kill associated DB session
			try {
				killAssociatedDatabaseSession();
			} catch (Throwable th) {
				logger.log(JeusMessage_JDBC._307_LEVEL, JeusMessage_JDBC._307, getConnectionId(), th);
			}

			/* delete the physical connection from the pool. */
			jdbcConnectionPool.destroyConnectionDirectly(this);
			logger.log(JeusMessage_JDBC._374_LEVEL, JeusMessage_JDBC._374, getConnectionId());
		}
	}

	/**
	 * Cached statements are closed before the pooled connection, since they belong to it. Every
	 * failure here is swallowed so that super.destroy() always runs.
	 */
	public void destroy() {
		if (stmtCache != null) {
			Iterator<PreparedStatementWrapper> valuesIter = stmtCache.values()
					.iterator();
			while (valuesIter.hasNext()) {
				PreparedStatementWrapper pstmt = valuesIter.next();
				try {
					pstmt.closeActually();
				} catch (SQLException sqle) {

				}
			}
			stmtCache.clear();
		}

		try {
			abortIfPossible(this);
			actualPooledConn.close();
		} catch (Throwable th) {
			logger.log(JeusMessage_JCA1._1506_LEVEL, JeusMessage_JCA1._1506, this, th);
		}

		try {
			super.destroy();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Failure to abort is only logged; destroy() goes on to close the pooled connection anyway.
	 */
	private void abortIfPossible(JDBCPhysicalConnection jdbcPhysicalConnection) {
		boolean abortFailed = false;
		try {
			Connection connection = actualPooledConn.getConnection();
			// abort() is looked up reflectively since the driver may not provide it
			Class connectionClass = connection.getClass();
			Method abortMethod = connectionClass.getMethod(
					"abort", null);
			abortMethod.invoke(connection);
		} catch (Throwable throwable) {
			if (logger.isLoggable(JeusMessage_JDBC._496_LEVEL)) {
				logger.log(JeusMessage_JDBC._496_LEVEL, JeusMessage_JDBC._496, jdbcPhysicalConnection.getConnectionId(), throwable);
			}
			abortFailed = true;
		}

		if (!abortFailed) {
			if (logger.isLoggable(JeusMessage_JDBC._497_LEVEL)) {
				logger.log(JeusMessage_JDBC._497_LEVEL, JeusMessage_JDBC._497, jdbcPhysicalConnection.getConnectionId());
			}
		}
	}

	public void addConnectionEventListener(
			ConnectionEventListener listener) {
		actualPooledConn
				.addConnectionEventListener((javax.sql.ConnectionEventListener) listener);
		connectionEventListener = listener;
	}

	public void removeConnectionEventListener(
			ConnectionEventListener listener) {
		actualPooledConn
				.removeConnectionEventListener((javax.sql.ConnectionEventListener) listener);
		// Only one listener is tracked, so removing any listener clears the stored one.
		connectionEventListener = null;
	}

	public void addStatementEventListener(
			StatementEventListener listener) {
	}

	public void removeStatementEventListener(
			StatementEventListener listener) {
	}

	public void cleanup() {
		// The session id is cleared first so that a later kill trigger or forced destroy cannot
		// target a session that is no longer this connection's.
		setDatabaseSessionId(null);
		try {
			if (connectionEventListener != null) {
				removeConnectionEventListener(connectionEventListener);
			}
		} catch (Throwable th) {
			logger.log(JeusMessage_JCA0._1403_LEVEL, JeusMessage_JCA0._1403, this, th);
		}
		super.cleanup();
	}

	public Object getActualPhysicalConnection() {
		if (!isCPDSType)
			return actualXAConn;
		else
			return actualPooledConn;
	}

	public XAResource getXAResource()
			throws ResourceException {
		if (!isCPDSType) {
			try {
				JDBCXAResourceWrapper rsc = new JDBCXAResourceWrapper(actualXAConn
						.getXAResource(), this, jdbcConnectionPool);
				rsc
						.setXAResourceFactory(new JEUSXAResourceFactory(
								jdbcConnectionPool.getXARecoveryReference()));
				return rsc;
			} catch (Exception e) {
				throw new ResourceException(ErrorMsgManager
						.getLocalizedString(JeusMessage_JDBC._424, getConnectionId()), e);
			}
		} else {
			throw new ResourceException(ErrorMsgManager
					.getLocalizedString(JeusMessage_JDBC._425));
		}
	}

	/**
	 * The cache is created lazily on first request and only for a positive size. From then on, the
	 * handle is reused so that cached statements stay valid.
	 */
	public SimpleLRUCache<String, PreparedStatementWrapper> getStatementCache() {
		// statement caching is performed only when the given caching size > 0
		if (stmtCache == null
				&& jdbcConnectionPool.getConnectionPoolInfo()
				.getStatementCacheSize() > 0) {
			stmtCache = new SimpleLRUCache<String, PreparedStatementWrapper>(
					jdbcConnectionPool.getConnectionPoolInfo()
							.getStatementCacheSize());
			// the connection handle is reused while statements are cached
			setReuseConnectionHandle(true);
		}

		return stmtCache;
	}

	public String toString() {
		return fullName;
	}

	public void commitConnectionHandle() throws SQLException {
		if (actualHandle != null)
			actualHandle.commit();
	}

	public void rollbackConnectionHandle() throws SQLException {
		if (actualHandle != null) {
			actualHandle.rollback();
		}
	}

	@Override
	public long getLastValidTime() {
		return lastValidTime;
	}

	@Override
	public void setLastValidTime(long lastValidTime) {
		this.lastValidTime = lastValidTime;
	}

	public boolean shouldUseSQLTrace() {
		return useSQLTrace;
	}

	public void setSQLStatement(String sql, long creationTime) {
		jdbcPhyconnInfo.setSQLStatement(sql, creationTime);
	}

	public boolean shouldUseStatementWrapper() {
		return useStatementWrapper;
	}

	public ConnectionPoolImpl getPhysicalConnectionPool() {
		return jdbcConnectionPool;
	}

	public void enlistLocalTransaction(TransactionImpl tx) throws SQLException {
		try {
			LocalXAResourceWrapper lrsc = new JDBCLocalTxResource(this, jdbcConnectionPool);
			tx.setLocalXAResource(lrsc);
		} catch (Throwable th) {
			String msg = ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._11,
					jdbcConnectionPool.getDataSourceId());
			logger.log(JeusMessage_JDBC._11_LEVEL, msg, th);
			throw new JeusSQLException(msg, th);
		}
	}

	/**
	 * Kill the DBMS session associated with this physical connection using the DBA helper of the pool.
	 */
	private void killAssociatedDatabaseSession() throws SQLException {
		if (jdbcConnectionPool.getConnectionPoolInfo().isDbaDataSourceUsed()
				&& dbSessionId != null) {
			ConnectionPoolDBAHelper dbaHelper = jdbcConnectionPool.getDbaHelper();
			if (dbaHelper != null) {
				dbaHelper.killDatabaseSession(dbSessionId);
			}
			// The id is cleared even when no DBA helper exists, so the kill is tried at most once.
			this.dbSessionId = null;
		}
	}

	private class SessionKillTrigger extends ScheduleTask {
		/**
		 * The trigger only marks the connection and kills the session; destroying the connection
		 * is left to whoever later sees the forced-close flag.
		 */
		public void run() {
			// If this connection is still in use, the session kill should be performed.
			if (jdbcPhyconnInfo.isActive()) {
				/* mark this physical connection to be closed forcibly */
				setShouldForciblyClosed(true);

				/* Kill the session */
				try {
					killAssociatedDatabaseSession();
				} catch (Throwable th) {
					logger.log(JeusMessage_JDBC._307_LEVEL, JeusMessage_JDBC._307, getConnectionId(), th);
				}
			}
		}
	}

	public boolean shouldUseSetAutoCommitTrace() {
		return jdbcConnectionPool.getConnectionPoolInfo().isUseSetAutoCommitTrace();
	}

	@Override
	protected void restoreAutoCommitValue() throws SQLException {
		// This needs an acquired handle, because actualHandle is dereferenced without a null
		// check. The setter is called only when the value differs, to avoid a round trip.
		if (initialAutoCommit != actualHandle.getAutoCommit())
			actualHandle.setAutoCommit(initialAutoCommit);
	}
}
