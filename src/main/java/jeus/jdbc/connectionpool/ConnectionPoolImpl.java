/*
 * Runs a JDBC connection pool on top of PhysicalConnectionPool, whose configured vendor object may
 * be a DataSource, a ConnectionPoolDataSource or an XADataSource. initialize() sets up the JNDI
 * delegate data source for non-transactional use, the DBA helper, the vendor hook, the connection
 * preparer and the periodic checkers, and only then runs the parent's initialization. Application
 * requests flow through getConnection, getConnection0 and innerGetConnection, which borrow a
 * physical connection from the parent pool. The overridden preparePhysicalConnectionAndHandle
 * validates that connection, enlists it in the current transaction, and retries or fails over when
 * something goes wrong. update() applies runtime property changes to the shared poolInfo under a
 * lock, with the onUpdate flag letting only one update run at a time, and the failed flag records
 * down and up events.
 */
package jeus.jdbc.connectionpool;

import com.sybase.jdbc2.jdbc.SybDriver;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolType;
import jeus.connector.pool.PhysicalConnection;
import jeus.connector.pool.PhysicalConnectionFactory;
import jeus.connector.pool.PhysicalConnectionGroupInfo;
import jeus.connector.pool.PhysicalConnectionInfo;
import jeus.connector.pool.PhysicalConnectionPool;
import jeus.connector.stats.ConnectionPoolStatistics;
import jeus.descriptor.bind.DatabaseResourceJaxbHelper;
import jeus.jdbc.common.JeusConnectionImpl;
import jeus.jdbc.common.JeusRawXAConnection;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.helper.ConnectionPoolDBAHelper;
import jeus.jdbc.helper.LogicalConnectionPreparerImpl;
import jeus.jdbc.helper.PeriodicConnectionChecker;
import jeus.jdbc.helper.PeriodicConnectionPoolStatisticsChecker;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.jdbc.info.JDBCPhysicalConnectionInfo;
import jeus.jdbc.vendorhook.VendorHookFactory;
import jeus.jdbc.vendorhook.VendorSpecificHook;
import jeus.jdbc.xa.JDBCLocalTxResource;
import jeus.jndi.jns.common.PropertyReference;
import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.server.ResourceRegistry;
import jeus.transaction.GTID;
import jeus.transaction.TMCommonService;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TransactionImpl;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.properties.JeusJDBCProperties;
import jeus.util.security.encrypt.DecryptionException;
import jeus.util.security.encrypt.EncryptionUtil;
import jeus.util.server.JeusEnvironment;

/**
 * JDBC connection pool. The underlying data source can be a DataSource, a
 * ConnectionPoolDataSource or an XADataSource, depending on the pool type.
 */
public class ConnectionPoolImpl extends PhysicalConnectionPool {
	/**
	 * Assigned in the static block below after the optional driver debug setup, so it is never
	 * null once the class is loaded.
	 */
	private static final JeusLogger logger;

	static {
		// Enables Sybase driver debug output
		if (JeusJDBCProperties.SYBASE_DEBUG) {
			// Any failure to load or configure the driver is only printed, so the logger
			// assignment still runs and class initialization does not fail.
			try {
				// The driver is created reflectively, so a missing class or a failed instantiation
				// ends up in the catch below instead of aborting the class load.
				SybDriver driver = (SybDriver) Class.forName("com.sybase.jdbc2.jdbc.SybDriver").newInstance();
				driver.getDebug().debug(true, "ALL");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		logger = JeusLogger.getLogger("jeus.connectionpool.jdbc");
	}

	/**
	 * Non-null only when initialize() found a DBA data source in use; while it is null,
	 * preparePhysicalConnectionAndHandle skips the database session id step.
	 */
	private ConnectionPoolDBAHelper dbaHelper;
	/**
	 * The raw vendor object from poolInfo; the log-writer, login-timeout and parent-logger methods
	 * check it against each data source interface to decide which one to call.
	 */
	private Object dataSourceInstance;
	private JDBCConnectionPoolInfo poolInfo;
	/**
	 * Looked up through JNDI in initialize() or update(); getConnection0 hands out its connections
	 * for an XA pool when the thread runs in a null transaction.
	 */
	private DataSource nonTxDelegatedDataSource;
	/**
	 * May be null, which the public constructor passes; it is used for the InitialContext in
	 * initialize() and for the DBA helper.
	 */
	private Hashtable jndiEnvironment;
	private VendorSpecificHook vendorHook;
	private LogicalConnectionPreparerImpl logicalConnectionPreparer;
	/**
	 * Guards update() against concurrent runs: a second caller that fails the compare-and-set
	 * returns at once without applying its properties.
	 */
	private final AtomicBoolean onUpdate = new AtomicBoolean(false);
	/**
	 * Set by handleDownEvent and cleared by handleUpEvent, each through a compare-and-set, so
	 * every transition is observed exactly once.
	 */
	private final AtomicBoolean failed = new AtomicBoolean(false);

	/**
	 * Computed in initialize(), so it reads false before initialization.
	 */
	private boolean isXAPool;

	/**
	 * Uses no injected physical connection factory and no JNDI environment, so the default JNDI
	 * environment applies to the lookups.
	 */
	public ConnectionPoolImpl(JDBCConnectionPoolInfo poolInfo) {
		this(poolInfo, null, null);
	}

	/**
	 * Package-private variant that lets a caller supply the connection factory and the JNDI
	 * environment; the parent receives a statistics object built from the same poolInfo.
	 */
	ConnectionPoolImpl(JDBCConnectionPoolInfo poolInfo, PhysicalConnectionFactory physicalConnectionFactory,
			Hashtable env) {
		super(poolInfo, physicalConnectionFactory, new ConnectionPoolStatistics(poolInfo));
		this.poolInfo = poolInfo;
		this.jndiEnvironment = env;
	}

	/**
	 * Initializes the connection pool. It calls the initialize method in
	 * parent class as well as creates a DBA helper if a DBA data source is used.
	 * 
	 * @exception ConnectionPoolException
	 *                if connection pool initialization fails
	 */
	@Override
	public void initialize() throws ConnectionPoolException {
		// Every Throwable, Errors included, is logged with the pool id. A ConnectionPoolException
		// is rethrown unchanged and anything else is wrapped in one.
		try {
			dataSourceInstance = poolInfo.getDataSource();
			isXAPool = poolInfo.getPoolType() == ConnectionPoolType.JDBC_XADS_TYPE;

			String nonTxDelegatedDataSourceName = poolInfo.getNonTxDelegatedDataSourceName();

			// The delegate is looked up only when the configuration requires it, the pool supports
			// local or JTA transactions, and the name is not empty.
			if (poolInfo.isNonTxDelegatedDataSourceRequired() && (poolInfo.isLocalTxSupported() || poolInfo.isJtaSupported())
					&& !"".equals(nonTxDelegatedDataSourceName)) {
				// The context is closed in the finally block even when the lookup or the
				// DataSource cast fails; such a failure then reaches the outer catch.
				InitialContext ctx = new InitialContext(jndiEnvironment);
				try {
					setNonTxDelegatedDataSource((DataSource) ctx.lookup(nonTxDelegatedDataSourceName));
				} finally {
					ctx.close();
				}
			}

			if (poolInfo.isDbaDataSourceUsed()) {
				dbaHelper = new ConnectionPoolDBAHelper(poolInfo, jndiEnvironment);
			}

			// The hook is chosen by DBMS type and is initialized with the pool info before
			// innerGetConnection calls beforeReturnConnection on it.
			vendorHook = VendorHookFactory.createHook(poolInfo.getDBMSType());
			vendorHook.initializeHook(poolInfo);

			// The preparer keeps a reference to this pool and is used both to prepare handles and
			// to check idle connections.
			logicalConnectionPreparer = new LogicalConnectionPreparerImpl(this);

			// Periodic validation of the pooled connections.
			if (poolInfo.needConnectionValidation() && poolInfo.getConnectionValidationPeriod() > 0) {
				setPeriodicConnectionValidator(new PeriodicConnectionChecker(this));
			}

			// For monitoring
			setPeriodicConnectionPoolStatisticChecker(new PeriodicConnectionPoolStatisticsChecker(this));

			// Runs last, so the helpers, hook and checkers set above already exist when the
			// parent's initialization takes place.
			super.initialize();

		} catch (Throwable th) {
			logger.log(JeusMessage_JDBC._4_LEVEL, JeusMessage_JDBC._4, poolInfo.getConnectionPoolId());
			if (th instanceof ConnectionPoolException) {
				throw (ConnectionPoolException) th;
			} else {
				throw new ConnectionPoolException(JeusMessageBundles.getMessage(JeusMessage_JDBC._4, poolInfo.getConnectionPoolId()), th);
			}
		}
	}

	/**
	 * Returns the same object as getActualDataSourceInstance.
	 */
	public Object getOriginalDataSource() {
		return dataSourceInstance;
	}

	/**
	 * Creates minPoolSize connections under the pool's configured user and password and reports
	 * true once all are added. A password that cannot be obtained (DBDataSourceException) becomes
	 * a JeusSQLException carrying the data source id.
	 */
	@Override
	protected boolean initializeMinPhysicalConnectionsInternally(PhysicalConnectionGroupInfo physicalConnectionGroupInfo)
			throws SQLException, ResourceException {
		try {
			createAndAddPhysicalConnections(poolInfo.getMinPoolSize(),
					new JDBCPhysicalConnectionGroupInfo(poolInfo.getUserName(), poolInfo.getPassword()));
			return true;

		} catch (DBDataSourceException dBDataSourceException) {
			throw new JeusSQLException(JeusMessage_JDBC._482, getDataSourceId(), dBDataSourceException);
		}
	}

	@Override
	protected void validateIdlePhysicalConnectionInternal(PhysicalConnection phyConn) throws SQLException, ResourceException {
		JDBCPhysicalConnection jdbcPhyConn = (JDBCPhysicalConnection) phyConn;
		Connection actualCon = jdbcPhyConn.getConnection(null, null);
		logicalConnectionPreparer.checkConnection(actualCon, jdbcPhyConn);
	}

	/**
	 * A disposable connection is closed, and any other one goes back to the idle pool.
	 */
	public void handleConnectionForFailOver(JDBCPhysicalConnection pcon) {
		if (pcon.isDisposable())
			connectionClosed(pcon);
		else
			putPhysicalConnectionBack(pcon);
	}

	/**
	 * Builds a brand-new connection under the configured credentials, bypassing the idle queue,
	 * and wraps every failure in a JeusSQLException.
	 */
	public JDBCPhysicalConnection createNewPooledConnection() throws SQLException {
		try {
			return (JDBCPhysicalConnection) createPhysicalConnection(new JDBCPhysicalConnectionGroupInfo(poolInfo.getUserName(),
					poolInfo.getPassword()), false);
		} catch (Exception e) {
			throw new JeusSQLException(e);
		}
	}

	/**
	 * When the thread has a transaction id, the validity check and the acquisition both run while
	 * holding that GTID's monitor, so the transaction cannot be invalidated between the check and
	 * the acquisition by code that synchronizes on the same GTID.
	 */
	public Connection getConnection(String username, String password, boolean shareable) throws SQLException {
		GTID gtid = ThreadContexts.getAssociatedTransactionID();

		// Refuse connections for an already invalidated transaction.
		if (gtid != null) {
			// Without a transaction id no lock is taken, and the code falls through to the plain
			// getConnection0 call below.
			synchronized (gtid) {
				if (gtid.isInvalid()) {
					if (logger.isLoggable(JeusMessage_JDBC._510_LEVEL))
						logger.log(JeusMessage_JDBC._510_LEVEL, JeusMessage_JDBC._510, gtid);
					throw new SQLException(JeusMessageBundles.getMessage(JeusMessage_JDBC._510, gtid));
				}

				return getConnection0(username, password, shareable);
			}
		}

		return getConnection0(username, password, shareable);
	}

	/**
	 * The cheap state checks (pool working, transaction timeout, thread interrupt) run first, so a
	 * request that is bound to fail never touches the pool.
	 */
	private Connection getConnection0(String username, String password, boolean shareable) throws SQLException {
		checkWorkingNow();
		checkTransactionTimeout();
		checkThreadInterrupted();

		// Outside a transaction an XA pool delegates to the non-transactional data source.
		if (isXAPool && nonTxDelegatedDataSource != null && TMCommonService.isAssociatedWithNullTransaction()) {
			return nonTxDelegatedDataSource.getConnection(username, password);
		}

		return innerGetConnection(username, password, false, shareable);
	}

	/**
	 * A null username or password is replaced by the pool's configured value, so (null, null)
	 * borrows a connection under the default credentials.
	 */
	private JeusConnectionImpl innerGetConnection(String username, String password, boolean returnNullIfEmptyQueue,
			boolean shareable) throws SQLException {
		if (username == null) {
			username = poolInfo.getUserName();
		}

		if (password == null) {
			try {
				password = poolInfo.getPassword();
			} catch (DBDataSourceException dBDataSourceException) {
				throw new JeusSQLException(JeusMessage_JDBC._482, getDataSourceId(), dBDataSourceException);
			}
		}

		JDBCPhysicalConnection phyConn = null;
		JeusConnectionImpl connection = null;

		try {
			// The (user, password) group info picks the physical connections that may serve this
			// request. Both the shareable flag and the returnNullIfEmptyQueue flag are passed on
			// to the parent.
			phyConn = (JDBCPhysicalConnection) getPhysicalConnection(new JDBCPhysicalConnectionGroupInfo(username, password),
					shareable, returnNullIfEmptyQueue, false);

			// A null physical connection skips all the setup below and makes the method return
			// null.
			if (phyConn != null) {
				connection = phyConn.getHandle();
				assert connection != null;

				// Schedules the session-kill trigger and registers the handle's managed resource;
				// unregisterConnectionResource reverses both steps.
				registerConnectionResource(phyConn, connection);

				phyConn.setThreadNameInUse(Thread.currentThread().getName());

				// The new Throwable records the stack of the getConnection caller, so the trace
				// shows where the connection was taken.
				if (poolInfo.isUseGetConnectionTrace()) {
					connection.setConnectionTrace(new Throwable());
					phyConn.setConnectionTrace(connection);
				}

				vendorHook.beforeReturnConnection(connection);

				// Checks
				checkTransactionTimeout();
				checkThreadInterrupted();

				// At last.
				phyConn.changeToActive();
				phyConn.setStateChangedTime(System.currentTimeMillis());

				phyConn.setWrappedHandleForTrace(connection);
			}

			return connection;
		} catch (Throwable th) {
			// Cleanup closes the handle when one exists, and otherwise destroys the physical
			// connection directly. Errors during cleanup are swallowed so that the original
			// failure is the one reported.
			try {
				if (connection != null) {
					connection.close();
				} else if (phyConn != null) {
					destroyConnectionDirectly(phyConn);
				}
			} catch (Exception ignore) {
				// NOP: nothing to do.
			}

			// The log message tells a failed acquisition (no physical connection) apart from a
			// failure after acquisition.
			if (phyConn == null)
				logger.log(JeusMessage_JDBC._363_LEVEL, JeusMessage_JDBC._363, getDataSourceId(), th);
			else {
				logger.log(JeusMessage_JDBC._218_LEVEL, JeusMessage_JDBC._218, phyConn, th);
			}

			// SQLException and RuntimeException are rethrown as they are, while Errors and checked
			// throwables are wrapped in a JeusSQLException.
			if (th instanceof SQLException) {
				throw (SQLException) th;
			} else if (th instanceof RuntimeException) {
				throw (RuntimeException) th;
			} else {
				throw new JeusSQLException(th);
			}
		}
	}

	/**
	 * @see jeus.connector.pool.PhysicalConnectionPool#preparePhysicalConnectionAndHandle(jeus.connector.pool.PhysicalConnection,
	 *      boolean, boolean)
	 */
	@Override
	protected PhysicalConnection preparePhysicalConnectionAndHandle(PhysicalConnection phyConn, boolean shareable, boolean rawXASupport)
			throws SQLException {
		// Disposable connections are never validated on borrow, and they are also never retried in
		// the catch below.
		boolean needConnectionValidation = poolInfo.needConnectionValidation() && !phyConn.isDisposable();
		// The generation is captured before any retry, so an ALL_CONNECTIONS purge removes
		// connections of the same generation as the one that first failed.
		int currentGeneration = phyConn.getGeneration();

		// Without validation tryCount is 1: a first failure drops it to 0 and leads to one
		// failover connection, and if that also fails it drops to -1 and the error is thrown. With
		// validation the computed retrial count allows several idle connections to be tried first.
		int tryCount;
		if (needConnectionValidation)
			tryCount = getCalculatedValidationRetrialCount();
		else
			tryCount = 1;

		JDBCPhysicalConnection jdbcPhyConn = (JDBCPhysicalConnection) phyConn;

		while (true) {
			try {
				// Raw XA connections are only validated; they get no handle preparation, no
				// enlistment, no DBA session id and no event listener.
				if (rawXASupport) {
					if (needConnectionValidation)
						validateIdlePhysicalConnection(jdbcPhyConn);
				} else {
					// The handle is prepared first, validation follows, and enlistment comes last,
					// so a connection that fails validation is never enlisted or cached.
					logicalConnectionPreparer.prepareConnectionHandle(jdbcPhyConn);

					// validated before it takes part in the transaction, so a failed connection is
					// neither enlisted nor cached
					if (needConnectionValidation)
						validateIdlePhysicalConnection(jdbcPhyConn);

					// Shared Transaction check.
					cacheAndEnlistOnlySharedConnection(jdbcPhyConn, shareable);

					// A failure to prepare the DBA session id is only logged and does not stop the
					// connection from being returned.
					if (dbaHelper != null) {
						try {
							dbaHelper.prepareDatabaseSessionId(jdbcPhyConn);
						} catch (SQLException e) {
							logger.log(JeusMessage_JDBC._326_LEVEL, JeusMessage_JDBC._326, jdbcPhyConn.getConnectionId(), e);
						}
					}

					// The listener is attached only on the path that returns the connection
					// successfully.
					jdbcPhyConn.addConnectionEventListener(new ConnectionEventListenerImpl(jdbcPhyConn));
				}

				return jdbcPhyConn;
			} catch (Exception e) {
				// Each failed attempt uses up one try, whether it involved a pooled connection or
				// a failover connection.
				tryCount--;

				if (jdbcPhyConn != null) {
					if (logger.isLoggable(JeusMessage_JDBC._220_LEVEL))
						logger.log(JeusMessage_JDBC._220_LEVEL, JeusMessage_JDBC._220, jdbcPhyConn, e);
					// The connection that failed is reported as errored to the pool before any
					// replacement is tried.
					connectionErrorOccurred(jdbcPhyConn);
				}

				// A disposable connection gets no retry or failover; the failure ends the call at
				// once.
				if (jdbcPhyConn != null && jdbcPhyConn.isDisposable())
					throw new JeusSQLException(JeusMessage_JDBC._8, e);

				// We tried with all idle connections.
				if (tryCount < 0) {
					if (e instanceof SQLException)
						throw (SQLException) e;

					throw new JeusSQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._417, poolInfo.getConnectionPoolId()), e);
				}

				if (needConnectionValidation) {
					if (tryCount >= 1) {
						// Another idle connection is tried while at least one try is left. A null
						// result (no idle connection) falls through to the purge and failover
						// steps.
						jdbcPhyConn = (JDBCPhysicalConnection) getPhysicalConnectionDirectly();
						if (jdbcPhyConn != null) // Tries with another
													// connection.
							continue;
					}

					// Destroy policy ALL_CONNECTIONS purges every connection of the captured
					// generation before a new connection is created.
					if (poolInfo.getDestroyPolicyOnConnectionValidation() == JDBCConnectionPoolInfo.ALL_CONNECTIONS) {
						purgeAllPhysicalConnections(currentGeneration);
					}
				}

				if (logger.isLoggable(JeusMessage_JDBC._337_LEVEL)) {
					logger.log(JeusMessage_JDBC._337_LEVEL, JeusMessage_JDBC._337, getDataSourceId());
				}

				try {
					// The freshly created failover connection replaces the failed one and is not
					// validated again; the loop then prepares it. If creating it fails, the loop
					// ends with that error.
					jdbcPhyConn = (JDBCPhysicalConnection) createPhysicalConnectionForFailOver(jdbcPhyConn);
					needConnectionValidation = false;
				} catch (Throwable th) {
					if (th instanceof SQLException) {
						throw (SQLException) th;
					} else if (th instanceof RuntimeException) {
						throw (RuntimeException) th;
					} else {
						throw new JeusSQLException(th);
					}
				}
			}
		}
	}

	/**
	 * @see jeus.connector.pool.PhysicalConnectionPool#checkEnlistedLocalTransaction(jeus.transaction.TransactionImpl)
	 */
	@Override
	protected void checkEnlistedLocalTransaction(TransactionImpl tx) throws SQLException {
		// The check passes when the transaction has no local resource yet, or when its local
		// resource belongs to this same pool. Any other resource means the local transaction
		// already uses a different resource, and error 344 is raised.
		LocalXAResourceWrapper lrsc = tx.getLocalXAResource();
		if (lrsc == null)
			return;

		if (lrsc instanceof JDBCLocalTxResource) {
			JDBCLocalTxResource jdbcLocalTx = (JDBCLocalTxResource) lrsc;
			if (jdbcLocalTx.getConnectionPool() == this)
				return;
		}

		throw new SQLException(JeusMessageBundles.getMessage(JeusMessage_JDBC._344));
	}

	@Override
	protected PhysicalConnection throwWaitTimeoutException() throws WaitTimeoutException {
		logger.log(JeusMessage_JCA0._1012_LEVEL, JeusMessage_JCA0._1012, poolInfo.getConnectionPoolId());
		throw new WaitTimeoutException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1012, poolInfo.getConnectionPoolId()));
	}

	@Override
	protected void checkTransactionTimeout() throws SQLException {
		// The ResourceException is turned into an SQLException that carries only the message; the
		// original exception is not attached as a cause.
		try {
			super.checkTransactionTimeout();
		} catch (ResourceException e) {
			throw new SQLException(e.getMessage());
		}
	}

	@Override
	protected void checkThreadInterrupted() throws SQLException {
		// Same conversion for the interrupt check: only the message of the ResourceException is
		// kept.
		try {
			super.checkThreadInterrupted();
		} catch (ResourceException resourceException) {
			throw new SQLException(resourceException.getMessage());
		}
	}

	@Override
	protected void checkWorkingNow() throws SQLException {
		// Same conversion for the working-state check: only the message of the ResourceException
		// is kept.
		try {
			super.checkWorkingNow();
		} catch (ResourceException e) {
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * When canSkipEnlistConn allows it, enlistment is skipped entirely. A non-shareable connection
	 * in a pool without local transactions is marked unshared and is neither enlisted nor cached.
	 * Otherwise JTA enlistment takes priority over local enlistment, and the connection is cached
	 * once per group info.
	 */
	private void cacheAndEnlistOnlySharedConnection(PhysicalConnection phyConn, boolean shareable)
			throws SystemException, SQLException, RollbackException, ResourceException {
		boolean isLocalTX = getPoolInfo().isLocalTxSupported();
		boolean isGlobalTX = getPoolInfo().isJtaSupported();
		TransactionImpl tx = (TransactionImpl) txManager.getTransaction();

		if (canSkipEnlistConn(phyConn, tx)) {
			return;
		}

		// => If the connection is not shared and is used for Local TX, it can
		// be enlisted.
		// => If the connection is not shared and is not used for Local TX, it
		// cannot be enlisted.
		if (shareable == false && isLocalTX == false) {
			phyConn.setShared(false);
		} else {
			// 1. if GTX, TX
			if (isGlobalTX)
				phyConn.enlistXAResource(tx);
			// 2. if not GTX, but LTX, TX
			else if (isLocalTX) {
				checkEnlistedLocalTransaction(tx);
				phyConn.enlistLocalTransaction(tx);
			}

			// 3. cache this connection
			Map matchingInfoToConnMap = matchingInfoToSharedConnMap.get();

			// Only the first connection cached for a group info in the map from
			// matchingInfoToSharedConnMap becomes the shared one; later connections are still
			// enlisted but are not cached or marked shared.
			if (matchingInfoToConnMap.get(phyConn.getPhysicalConnectionGroupInfo()) == null) {
				// this connection should be shareable!
				matchingInfoToConnMap.put(phyConn.getPhysicalConnectionGroupInfo(), phyConn);

				// only the firstly inserted connection should be set as a
				// shared one.
				phyConn.setShared(true);
			}

			// handles of an enlisted connection are not closable.
			phyConn.setHandleClosable(false);

			// The connection is tied to the transaction's GTID, and the synchronization registered
			// next is attached to that same transaction.
			phyConn.setAssociatedWithTransaction(true, tx.getGTID());

			// 4. Synchronization set.
			tx.registerSynchronization(new PhysicalConnectionPool.XAConnectionSynchronization(phyConn));
		}
	}

	/**
	 * Must be paired with unregisterConnectionResource, which cancels the session-kill trigger and
	 * removes the same managed resource.
	 */
	void registerConnectionResource(JDBCPhysicalConnection pcon, JeusConnectionImpl vcon) {
		pcon.scheduleSessionKillTrigger(poolInfo.getSessionKillTimeout());
		ResourceRegistry.addResource(vcon.getManagedResource());
	}

	public void unregisterConnectionResource(JDBCPhysicalConnection pcon, JeusConnectionImpl con) {
		pcon.cancelSessionKillTrigger();
		ResourceRegistry.removeResource(con.getManagedResource());
	}

	/**
	 * When getDisposableOnly is true, a new connection is created with the disposable flag set;
	 * otherwise one is taken through waitAndGetPhysicalConnection. Neither path prepares a handle
	 * or enlists the connection, and a null result is returned as it is. Release the connection
	 * with closeXAControlConnection.
	 */
	public JDBCPhysicalConnection getXAControlConnection(boolean getDisposableOnly) throws SQLException {
		checkWorkingNow();

		try {
			JDBCPhysicalConnection phyConn;

			if (getDisposableOnly) {
				phyConn = (JDBCPhysicalConnection) createPhysicalConnection(new JDBCPhysicalConnectionGroupInfo(poolInfo.getUserName(),
						poolInfo.getPassword()), true);
			} else {
				phyConn = (JDBCPhysicalConnection) waitAndGetPhysicalConnection(new JDBCPhysicalConnectionGroupInfo(poolInfo
						.getUserName(), poolInfo.getPassword()), false);
			}

			if (phyConn != null) {

				phyConn.changeToActive();
				phyConn.setStateChangedTime(System.currentTimeMillis());
			}

			return phyConn;
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw new JeusSQLException(e);
			}
		}
	}

	public void closeXAControlConnection(PhysicalConnection con) {
		connectionClosed(con);
	}

	/**
	 * Only XADataSource pools hand out raw connections. The physical connection is flagged raw and
	 * only then marked active, and closeRawXAConnection returns it to the pool.
	 */
	public XAConnection getRawXAConnection() throws SQLException {
		if (poolInfo.getPoolType() != ConnectionPoolType.JDBC_XADS_TYPE) {
			throw new SQLException(JeusMessageBundles.getMessage(JeusMessage_JDBC._343));
		}

		checkWorkingNow();

		JDBCPhysicalConnection rawPhyConn = null;

		try {
			rawPhyConn = (JDBCPhysicalConnection) getRawPhysicalConnection(new JDBCPhysicalConnectionGroupInfo(poolInfo.getUserName(),
					poolInfo.getPassword()));
		} catch (Exception e) {
			throw new JeusSQLException(e);
		}

		// A null raw connection is reported as error 418 rather than being returned to the caller.
		if (rawPhyConn == null) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._418));
		}

		JeusRawXAConnection xaConn = new JeusRawXAConnection(rawPhyConn);
		rawPhyConn.setRawConnection(true);

		rawPhyConn.changeToActive();
		rawPhyConn.setStateChangedTime(System.currentTimeMillis());

		return xaConn;
	}

	/**
	 * Rejects any XAConnection that this pool did not wrap. When abnormalClose is true, the
	 * physical connection is flagged for forcible closing before it is handed to connectionClosed.
	 */
	public void closeRawXAConnection(XAConnection con, boolean abnormalClose) throws SQLException {
		if (poolInfo.getPoolType() != ConnectionPoolType.JDBC_XADS_TYPE) {
			throw new SQLException(JeusMessageBundles.getMessage(JeusMessage_JDBC._343));
		}

		if (!(con instanceof JeusRawXAConnection)) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._419, con));
		}

		JeusRawXAConnection xaConn = (JeusRawXAConnection) con;
		JDBCPhysicalConnection phyConn = xaConn.getDelegated();

		phyConn.setShouldForciblyClosed(abnormalClose);
		connectionClosed(phyConn);
	}

	/**
	 * The types are checked in order DataSource, ConnectionPoolDataSource, XADataSource, so an
	 * object that implements several of them is treated as a DataSource. An object of none of
	 * these types raises a RuntimeException rather than the declared SQLException.
	 */
	public PrintWriter getLogWriter() throws SQLException {
		if (dataSourceInstance instanceof DataSource) {
			return ((DataSource) dataSourceInstance).getLogWriter();
		} else if (dataSourceInstance instanceof ConnectionPoolDataSource) {
			return ((ConnectionPoolDataSource) dataSourceInstance).getLogWriter();
		} else if (dataSourceInstance instanceof XADataSource) {
			return ((XADataSource) dataSourceInstance).getLogWriter();
		}

		throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._420));
	}

	/**
	 * Uses the same type dispatch and order as getLogWriter.
	 */
	public void setLogWriter(PrintWriter out) throws SQLException {
		if (dataSourceInstance instanceof DataSource) {
			((DataSource) dataSourceInstance).setLogWriter(out);
		} else if (dataSourceInstance instanceof ConnectionPoolDataSource) {
			((ConnectionPoolDataSource) dataSourceInstance).setLogWriter(out);
		} else if (dataSourceInstance instanceof XADataSource) {
			((XADataSource) dataSourceInstance).setLogWriter(out);
		} else
			throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._420));
	}

	/**
	 * The timeout is given in seconds and passed unchanged to the vendor object, which is picked
	 * by the same type dispatch as getLogWriter.
	 */
	public void setLoginTimeout(int seconds) throws SQLException {
		if (dataSourceInstance instanceof DataSource) {
			((DataSource) dataSourceInstance).setLoginTimeout(seconds);
		} else if (dataSourceInstance instanceof ConnectionPoolDataSource) {
			((ConnectionPoolDataSource) dataSourceInstance).setLoginTimeout(seconds);
		} else if (dataSourceInstance instanceof XADataSource) {
			((XADataSource) dataSourceInstance).setLoginTimeout(seconds);
		} else
			throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._420));
	}

	public int getLoginTimeout() throws SQLException {
		if (dataSourceInstance instanceof DataSource) {
			return ((DataSource) dataSourceInstance).getLoginTimeout();
		} else if (dataSourceInstance instanceof ConnectionPoolDataSource) {
			return ((ConnectionPoolDataSource) dataSourceInstance).getLoginTimeout();
		} else if (dataSourceInstance instanceof XADataSource) {
			return ((XADataSource) dataSourceInstance).getLoginTimeout();
		}

		throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._420));
	}

	/**
	 * Uses the same dispatch; an object of an unsupported type raises a RuntimeException, not
	 * SQLFeatureNotSupportedException.
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		if (dataSourceInstance instanceof DataSource) {
			return ((DataSource) dataSourceInstance).getParentLogger();
		} else if (dataSourceInstance instanceof ConnectionPoolDataSource) {
			return ((ConnectionPoolDataSource) dataSourceInstance).getParentLogger();
		} else if (dataSourceInstance instanceof XADataSource) {
			return ((XADataSource) dataSourceInstance).getParentLogger();
		}

		throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._420));
	}

	/**
	 * When currentServerContext succeeds, the common object factory is named; when it throws
	 * IllegalStateException, the application object factory is used. Either way the pool info is
	 * stored first under the key connection-pool-info.
	 */
	public Reference getXARecoveryReference() throws NamingException {
		Reference ref;

		try {
			JeusEnvironment.currentServerContext();
			ref = new PropertyReference(this.getClass().getName(), JDBCCommonObjectFactoryClass, null);
		} catch (IllegalStateException e) {
			ref = new PropertyReference(this.getClass().getName(), JDBCApplicationObjectFactoryClass, null);
		}

		ref.add(0, new SerializableRefAddr("connection-pool-info", poolInfo));

		return ref;
	}

	/**
	 * Any failure of the forced resize is only logged, so a caller never sees an exception.
	 */
	public void forcedShrink() {
		try {
			resizePool(true);
		} catch (Throwable th) {
			if (logger.isLoggable(JeusMessage_JDBC._334_LEVEL))
				logger.log(JeusMessage_JDBC._334_LEVEL, JeusMessage_JDBC._334, poolInfo.getConnectionPoolId(), th);
		}
	}

	/**
	 * Updates run in three steps: the current settings are copied into locals, the string
	 * properties override them, and everything is committed to poolInfo under a lock before the
	 * pool is refreshed or resized. If another update is already running, this call returns
	 * without doing anything.
	 */
	public void update(Map<String, Object> properties) throws ConnectionPoolException {
		if (!onUpdate.compareAndSet(false, true))
			return;

		// The finally block clears onUpdate on every path, including the early
		// ConnectionPoolException thrown while reading the password.
		try {
			String user = poolInfo.getUserName();
			String password;
			try {
				password = poolInfo.getPassword();
			} catch (DBDataSourceException e) {
				throw new ConnectionPoolException(JeusMessageBundles.getMessage(JeusMessage_JDBC._482, poolInfo.getConnectionPoolId()),
						e);
			}
			boolean autoCommit = poolInfo.getAutoCommitValue();
			boolean isAutoCommitUsed = poolInfo.isUseAutoCommit();
			int actionOnConnectionLeak = poolInfo.getActionOnConnectionLeak();
			long statementQueryTimeout = poolInfo.getStatementQueryTimeout();
			int minPoolSize = poolInfo.getMinPoolSize();
			int maxPoolSize = poolInfo.getMaxPoolSize();
			int poolSizeStep = poolInfo.getPoolSizeStep();
			long poolPeriod = poolInfo.getPoolPeriod();
			boolean enableWait = poolInfo.shouldWaitForConnection();
			long waitTime = poolInfo.getWaitTimeoutInMillis();
			int maxUseCount = poolInfo.getMaxUseCount();
			boolean needConnectionValidation = poolInfo.needConnectionValidation();
			String checkQuery = poolInfo.getCheckQuery();
			long checkQueryPeriod = poolInfo.getConnectionValidationPeriod();
			long checkQueryTimeout = poolInfo.getCheckQueryTimeout();
			long nonValidationInterval = poolInfo.getNonValidationInterval();
			int checkQueryRetrialCount = poolInfo.getValidationRetrialCount();
			int destroyPolicyOnCheckQuery = poolInfo.getDestroyPolicyOnConnectionValidation();
			int statementCacheSize = poolInfo.getStatementCacheSize();
			int statementFetchSize = poolInfo.getStatementFetchSize();
			boolean enableConnectionTrace = poolInfo.isConnectionTraceEnabled();
			boolean useGetConnectionTrace = poolInfo.isUseGetConnectionTrace();
			boolean useSetAutoCommitTrace = poolInfo.isUseSetAutoCommitTrace();
			boolean useSqlTrace = poolInfo.isSqlTraceEnabled();
			boolean keepConnectionHandleOpen = poolInfo.isKeepConnectionHandleOpen();

			String nonTxDelegatedDataSourceName = poolInfo.getNonTxDelegatedDataSourceName();
			DataSource nonTxDelegatedDataSource = getNonTxDelegatedDataSource();

			boolean needToRollbackPoolPeriodTaskOnError = false;
			boolean needToRollbackCheckQueryPeriodTaskOnError = false;
			boolean needToRefresh = false;
			boolean needToResize = false;

			// Any parse error (NumberFormatException, or a ClassCastException from a non-String
			// value) lands in the catch below, which undoes schedule changes and leaves poolInfo
			// untouched.
			try {
				String value = (String) properties.get("User");
				if (value != null) {
					user = value;
				}

				value = (String) properties.get("Password");
				if (value != null) {
					password = value;
				}

				value = (String) properties.get("AutoCommit");
				if (value != null) {
					// An empty string or "driver" (any case) leaves autocommit to the driver. Any
					// other text goes through Boolean.parseBoolean, so "yes" becomes false with
					// isAutoCommitUsed set to true.
					if ("".equals(value) || value.equalsIgnoreCase("driver")) {
						isAutoCommitUsed = false;
					} else {
						autoCommit = Boolean.parseBoolean(value);
						isAutoCommitUsed = true;
					}
				}

				value = (String) properties.get("ActionOnConnectionLeak");
				if (value != null) {
					actionOnConnectionLeak = DatabaseResourceJaxbHelper.convertActionOnConnectionLeakToInt(value);
				}

				value = (String) properties.get("StatementQueryTimeout");
				if (value != null) {
					statementQueryTimeout = Long.parseLong(value);
				}

				value = (String) properties.get("MinPoolSize");
				if (value != null) {
					minPoolSize = Integer.parseInt(value);
				}

				value = (String) properties.get("MaxPoolSize");
				if (value != null) {
					maxPoolSize = Integer.parseInt(value);
				}

				value = (String) properties.get("PoolSizeStep");
				if (value != null) {
					poolSizeStep = Integer.parseInt(value);
				}

				value = (String) properties.get("PoolPeriod");
				if (value != null) {
					poolPeriod = Long.parseLong(value);
				}
				// A positive period under 1000 is raised to 1000, so 500 becomes 1000; 0 keeps the
				// pool task disabled, and negative values are left as they are.
				if (poolPeriod > 0 && poolPeriod < 1000)
					poolPeriod = 1000;

				value = (String) properties.get("EnableWait");
				if (value != null) {
					enableWait = Boolean.parseBoolean(value);
				}

				value = (String) properties.get("WaitTime");
				if (value != null) {
					waitTime = Long.parseLong(value);
				}

				value = (String) properties.get("MaxUseCount");
				if (value != null) {
					maxUseCount = Integer.parseInt(value);
				}

				value = (String) properties.get("CheckQuery");
				// The check query is honoured only when the default connection checker is in use.
				// An empty query turns validation off, and any other text turns it on.
				if (value != null && poolInfo.isDefaultConnectionCheckerUsed()) {
					if ("".equals(value)) {
						needConnectionValidation = false;
					} else {
						needConnectionValidation = true;
					}
					checkQuery = value;
				}

				value = (String) properties.get("CheckQueryPeriod");
				if (value != null) {
					checkQueryPeriod = Long.parseLong(value);
				}

				value = (String) properties.get("CheckQueryTimeout");
				if (value != null) {
					checkQueryTimeout = Long.parseLong(value);
				}

				value = (String) properties.get("NonValidationInterval");
				if (value != null) {
					nonValidationInterval = Long.parseLong(value);
				}

				value = (String) properties.get("CheckQueryRetrialCount");
				if (value != null) {
					checkQueryRetrialCount = Integer.parseInt(value);
				}

				value = (String) properties.get("DestroyPolicyOnCheckQuery");
				if (value != null) {
					destroyPolicyOnCheckQuery = DatabaseResourceJaxbHelper.convertDestroyPolicyToInt(value);
				}

				value = (String) properties.get("StatementCachingSize");
				if (value != null) {
					statementCacheSize = Integer.parseInt(value);
				}

				value = (String) properties.get("StatementFetchSize");
				if (value != null) {
					statementFetchSize = Integer.parseInt(value);
				}

				value = (String) properties.get("EnableConnectionTrace");
				if (value != null) {
					enableConnectionTrace = Boolean.parseBoolean(value);
				}

				value = (String) properties.get("UseGetConnectionTrace");
				if (value != null) {
					useGetConnectionTrace = Boolean.parseBoolean(value);
				}

				value = (String) properties.get("UseSetAutoCommitTrace");
				if (value != null) {
					useSetAutoCommitTrace = Boolean.parseBoolean(value);
				}

				value = (String) properties.get("UseSqlTrace");
				if (value != null) {
					useSqlTrace = Boolean.parseBoolean(value);
				}

				value = (String) properties.get("KeepConnectionHandleOpen");
				if (value != null) {
					keepConnectionHandleOpen = Boolean.parseBoolean(value);
				}

				value = (String) properties.get("DelegationDataSource");
				// For pools with local or JTA transactions, a missing or empty
				// DelegationDataSource value clears both the delegate name and the delegate
				// itself. A non-empty value is looked up right away.
				if (poolInfo.isLocalTxSupported() || poolInfo.isJtaSupported()) {
					if (value != null && !"".equals(value)) {
						nonTxDelegatedDataSourceName = value;
						// This lookup uses the default JNDI environment, not jndiEnvironment.
						InitialContext ctx = new InitialContext();
						try {
							nonTxDelegatedDataSource = (DataSource) ctx.lookup(value);
						} finally {
							ctx.close();
						}
					} else {
						nonTxDelegatedDataSourceName = null;
						nonTxDelegatedDataSource = null;
					}
				} else {
					// For pools without transaction support, the delegate settings stay as they
					// were and only a log entry is written.
					logger.log(JeusMessage_JDBC._372_LEVEL, JeusMessage_JDBC._372, poolInfo.getConnectionPoolId());
				}

				// The pool task is rescheduled only when a positive period differs from the
				// current one, and a period of 0 cancels it. The rollback flag is set right after
				// each change so the catch can restore the schedule.
				if (poolPeriod > 0 && poolPeriod != poolInfo.getPoolPeriod()) {
					poolPeriodTask.cancel();
					systemScheduler.scheduleWithFixedDelay(poolPeriodTask, poolPeriod, poolPeriod);
					needToRollbackPoolPeriodTaskOnError = true;
				} else if (poolPeriod == 0) {
					poolPeriodTask.cancel();
					needToRollbackPoolPeriodTaskOnError = true;
				}

				// With validation on and a non-zero period, a changed period reschedules the
				// validator, creating it first if none exists. Otherwise the existing validator is
				// cancelled.
				if (needConnectionValidation && checkQueryPeriod != 0) {
					if (checkQueryPeriod != poolInfo.getConnectionValidationPeriod()) {
						if (periodicConnectionValidator != null) {
							periodicConnectionValidator.cancel();
						} else {
							setPeriodicConnectionValidator(new PeriodicConnectionChecker(this));
						}
						systemScheduler.scheduleWithFixedDelay(periodicConnectionValidator, checkQueryPeriod, checkQueryPeriod);

						needToRollbackCheckQueryPeriodTaskOnError = true;
					}
				} else {
					if (periodicConnectionValidator != null) {
						periodicConnectionValidator.cancel();
					}

					needToRollbackCheckQueryPeriodTaskOnError = true;
				}

				// The stored password may be held in plain or encrypted form, so the new password
				// is decrypted to compare against both forms.
				String decryptedPassword = "";
				try {
					decryptedPassword = EncryptionUtil.decryptPassword(password);
				} catch (DecryptionException decryptionException) {
					throw new DBDataSourceException(JeusMessage_JDBC._482, poolInfo.getConnectionPoolId(), decryptionException);
				}

				// A changed user, or a password that matches neither stored form, requires a full
				// refresh, and that takes priority over a simple resize.
				if (!poolInfo.getUserName().equals(user)
						|| (!poolInfo.getPassword().equals(password) && !poolInfo.getPassword().equals(decryptedPassword))) {
					needToRefresh = true;
				}

				// A change to only the minimum or maximum pool size is handled with a resize
				// instead of a refresh.
				if (poolInfo.getMinPoolSize() != minPoolSize || poolInfo.getMaxPoolSize() != maxPoolSize) {
					needToResize = true;
				}
			} catch (Throwable th) {
				// poolInfo has not been changed yet at this point, so its values are still the old
				// settings and are used to restore the original schedules.
				if (needToRollbackPoolPeriodTaskOnError) {
					poolPeriodTask.cancel(); // This is for error case only.

					if (poolInfo.getPoolPeriod() > 0) {
						systemScheduler.scheduleWithFixedDelay(poolPeriodTask, poolInfo.getPoolPeriod(), poolInfo.getPoolPeriod());
					}
				}

				if (needToRollbackCheckQueryPeriodTaskOnError) {
					if (periodicConnectionValidator != null) {
						periodicConnectionValidator.cancel();
					}

					if (poolInfo.needConnectionValidation() && poolInfo.getConnectionValidationPeriod() > 0)
						systemScheduler.scheduleWithFixedDelay(periodicConnectionValidator, poolInfo.getConnectionValidationPeriod(),
								poolInfo.getConnectionValidationPeriod());
				}

				if (th instanceof ConnectionPoolException)
					throw (ConnectionPoolException) th;
				throw new ConnectionPoolException(JeusMessageBundles.getMessage(JeusMessage_JDBC._207, poolInfo.getConnectionPoolId()), th);
			}

			// All settings are committed together while holding this object's monitor, so code
			// that reads them under the same monitor never sees a mix of old and new values.
			synchronized (this) {
				poolInfo.setUserName(user);
				poolInfo.setPassword(password);
				poolInfo.setAutoCommitUsed(isAutoCommitUsed);
				poolInfo.setAutoCommitValue(autoCommit);
				poolInfo.setActionOnConnectionLeak(actionOnConnectionLeak);
				poolInfo.setStatementQueryTimeout(statementQueryTimeout);

				poolInfo.setMinPoolSize(minPoolSize);
				poolInfo.setMaxPoolSize(maxPoolSize);

				poolStats.setMinPoolSize(minPoolSize);
				poolStats.setMaxPoolSize(maxPoolSize);

				poolInfo.setPoolSizeStep(poolSizeStep);
				poolInfo.setPoolPeriod(poolPeriod);
				poolInfo.setShouldWaitForConnection(enableWait);
				poolInfo.setWaitTimeoutInMillis(waitTime);

				poolInfo.setNeedConnectionValidation(needConnectionValidation);
				poolInfo.setCheckQuery(checkQuery);
				poolInfo.setCheckQueryTimeout(checkQueryTimeout);
				poolInfo.setConnectionValidationPeriod(checkQueryPeriod);
				poolInfo.setValidationRetrialCount(checkQueryRetrialCount);
				poolInfo.setNonValidationInterval(nonValidationInterval);
				poolInfo.setDestroyPolicyOnConnectionValidation(destroyPolicyOnCheckQuery);

				poolInfo.setStatementFetchSize(statementFetchSize);
				poolInfo.setStatementCacheSize(statementCacheSize);
				poolInfo.setMaxUseCount(maxUseCount);

				poolInfo.setConnectionTraceEnabled(enableConnectionTrace);
				poolInfo.setUseGetConnectionTrace(useGetConnectionTrace);
				poolInfo.setUseSetAutoCommitTrace(useSetAutoCommitTrace);
				poolInfo.setUseSQLTrace(useSqlTrace);
				// The SQL-trace flag also controls the statement wrapper, so both are switched on
				// and off together.
				poolInfo.setUseStatementWrapper(useSqlTrace);

				poolInfo.setKeepConnectionHandleOpen(keepConnectionHandleOpen);

				if (nonTxDelegatedDataSource != null && !"".equals(nonTxDelegatedDataSource)) {
					poolInfo.setNonTxDelegatedDataSourceRequired(true);
				} else {
					poolInfo.setNonTxDelegatedDataSourceRequired(false);
				}

				// The name and the delegate are committed together, so getConnection0 and
				// isHandleNullTransaction see the updated delegate from here on.
				poolInfo.setNonTxDelegatedDataSourceName(nonTxDelegatedDataSourceName);
				setNonTxDelegatedDataSource(nonTxDelegatedDataSource);
			}

			// Refresh and resize both run after the commit, using the new sizes. Their failures
			// are only logged, and the committed settings stay in place.
			if (needToRefresh) {
				try {
					refreshPool(poolInfo.getMinPoolSize(), poolInfo.getMaxPoolSize());
				} catch (Throwable throwable) {
					logger.log(JeusMessage_JDBC._375_LEVEL, JeusMessage_JDBC._375, poolInfo.getConnectionPoolId(), throwable);
				}
			} else if (needToResize) {
				try {
					resizePool(true);
				} catch (Throwable throwable) {
					logger.log(JeusMessage_JDBC._371_LEVEL, JeusMessage_JDBC._371, poolInfo.getConnectionPoolId(), throwable);
				}
			}

			// The completion message is logged even when the refresh or resize above has failed
			// and logged its own error.
			logger.log(JeusMessage_JDBC._373_LEVEL, JeusMessage_JDBC._373, poolInfo.getConnectionPoolId());
		} finally {
			onUpdate.set(false);
		}
	}

	public ConnectionPoolType getType() {
		return poolInfo.getPoolType();
	}

	public JDBCConnectionPoolInfo getConnectionPoolInfo() {
		return poolInfo;
	}

	/**
	 * Unlike getDataSourceId, this accessor tolerates a null poolInfo and returns a placeholder in
	 * that case.
	 */
	public String getName() {
		if (poolInfo != null)
			return poolInfo.getConnectionPoolId();

		return "<NOT INITIALIZED>";
	}

	public String getDataSourceId() {
		return poolInfo.getConnectionPoolId();
	}

	/**
	 * stateTime is the time elapsed in the current state: a connection that changed state at 10000
	 * ms, read at 12500 ms, reports 2500 ms.
	 */
	@Override
	public JDBCPhysicalConnectionInfo[] getPhysicalConnectionInfoArray() {
		List<PhysicalConnectionInfo> infoList = getPhysicalConnectionInfoArrayInternal();
		long currentTime = System.currentTimeMillis();

		// for elapsed time
		for (PhysicalConnectionInfo physicalConnectionInfo : infoList) {
			physicalConnectionInfo.setStateTime(currentTime - physicalConnectionInfo.getStateChangedTime());
		}

		return infoList.toArray(new JDBCPhysicalConnectionInfo[infoList.size()]);
	}

	// JDBC specific overriding
	@Override
	protected List<PhysicalConnectionInfo> getPhysicalConnectionInfoArrayInternal() {
		List<PhysicalConnectionInfo> infoList = super.getPhysicalConnectionInfoArrayInternal();
		for (PhysicalConnectionInfo physicalConnectionInfo : infoList) {
			JDBCPhysicalConnectionInfo info = (JDBCPhysicalConnectionInfo) physicalConnectionInfo;
			info.setStatementCacheInfo(info.getPhysicalConnection().getStatementCache());
		}
		return infoList;
	}

	public String getUserName() {
		return poolInfo.getUserName();
	}

	/**
	 * Reads the current value of the parent's waiting-thread statistic.
	 */
	public long getWaitingThreadCount() {
		return getWaitingThreadCountStatistic().getCurrent();
	}

	public DataSource getNonTxDelegatedDataSource() {
		return nonTxDelegatedDataSource;
	}

	/**
	 * Returns true only when the flag held expect and has now been set to update; handleDownEvent
	 * and handleUpEvent depend on this to change state once.
	 */
	public boolean changeFailedState(boolean expect, boolean update) {
		return failed.compareAndSet(expect, update);
	}

	public boolean isFailed() {
		return failed.get();
	}

	public Object getActualDataSourceInstance() {
		return dataSourceInstance;
	}

	/**
	 * In this pool, emulated XA simply means that local transactions are supported.
	 */
	public boolean isEmulatedXAPool() {
		return poolInfo.isLocalTxSupported();
	}

	@Override
	public JDBCConnectionPoolInfo getPoolInfo() {
		return poolInfo;
	}

	public ConnectionPoolDBAHelper getDbaHelper() {
		return dbaHelper;
	}

	/**
	 * Requires both the configuration flag and a delegate that was actually resolved; either one
	 * alone is not enough.
	 */
	public boolean isHandleNullTransaction() {
		return poolInfo.isNonTxDelegatedDataSourceRequired() && nonTxDelegatedDataSource != null;
	}

	public String getDriverVendorName() {
		return poolInfo.getDriverVendorName();
	}

	/**
	 * Delegates to the parent's formatter with the fixed argument 3.
	 */
	public static String getConnectionTraceAsString(Throwable trace) {
		return PhysicalConnectionPool.getConnectionTraceAsString(trace, 3);
	}

	public void setNonTxDelegatedDataSource(DataSource dataSourceInstance) {
		this.nonTxDelegatedDataSource = dataSourceInstance;
	}

	/**
	 * Purges the connections of the current generation first and only then marks the pool failed.
	 */
	public void handleDownEvent(boolean planned) {
		purgeAllPhysicalConnections(poolInfo.getGeneration());
		changeFailedState(false, true);
	}

	/**
	 * Clears the failed mark only if it was set; a pool that has not failed is left unchanged.
	 */
	public void handleUpEvent() {
		changeFailedState(true, false);
	}

	/**
	 * The factory class names that getXARecoveryReference chooses between, depending on whether a
	 * server context is available.
	 */
	private static final String JDBCCommonObjectFactoryClass = "jeus.jdbc.common.JDBCCommonObjectFactory";
	private static final String JDBCApplicationObjectFactoryClass = "jeus.jdbc.common.JDBCApplicationObjectFactory";
}
