/*
 * Hands out a pooled vendor JDBC connection as a checked handle. The constructor reads pool
 * settings from the physical connection, registers a JDBCResource as the handle's managed
 * resource, and marks it for automatic rollback when auto-commit is off outside a transaction.
 * Most JDBC calls pass checkStatus and then delegate to actualConn. Statement factories also
 * enlist the physical connection in the current transaction before the driver builds the
 * statement, may wrap the result, and then apply setStmtInfo, which can cut the query timeout to
 * the transaction's remaining time. setAutoCommit keeps the resource's rollback flag in step with
 * auto-commit, and close unregisters from the pool before closing.
 */
package jeus.jdbc.common;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.resource.ResourceException;

import jeus.connector.pool.WrappedConnectionHandle;
import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.jdbc.connectionpool.JDBCPhysicalConnection;
import jeus.jdbc.connectionpool.JDBCResource;
import jeus.jdbc.connectionpool.JeusSQLException;
import jeus.jdbc.stmt.CallableStatementWrapper;
import jeus.jdbc.stmt.PreparedStatementWrapper;
import jeus.jdbc.stmt.StatementWrapper;
import jeus.transaction.ThreadContexts;
import jeus.transaction.TxHelper;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_ConnectionPool;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.properties.JeusJDBCProperties;
import jeus.util.properties.JeusServerProperties;

/**
 * JeusConnectionImpl wraps the actual vendor specific Connection object.
 * Every call checks the handle and transaction status before it is delegated,
 * and statements created thru this Connection get the pool's query timeout and fetch size.
 */
public class JeusConnectionImpl extends WrappedConnectionHandle implements JeusConnection {
	/**
	 * Shared by all instances; checkAndApplyRemainingTXTimeout writes its timeout messages here,
	 * while the auto-commit trace uses a separate logger.
	 */
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jdbc");

	/**
	 * Every delegated call goes to this driver connection; it is null only for instances built
	 * with the no-argument constructor.
	 */
	protected final Connection actualConn;

	/**
	 * Supplies transaction enlistment and status checks, the wrapper and trace flags, SQL tracking
	 * and the pool export name.
	 */
	private final JDBCPhysicalConnection phyConn;

	/**
	 * Pool statement timeout in whole seconds; setStmtInfo applies it only when positive, and the
	 * remaining-transaction check compares against it.
	 */
	private int queryTimeout;
	
	/** Fetch size applied to every Statement created by this Connection; ignored unless positive. */
	private int fetchSize = -1;
	
	/**
	 * Owning pool, taken from the physical connection; close unregisters from it, and its pool
	 * info supplies the timeout and the pool id used in error messages.
	 */
	private ConnectionPoolImpl jdbcPool;
	
	/** Whether created statements are wrapped in the Statement wrapper classes. */
	protected boolean shouldUseStatementWrapper;

	/**
	 * Registered as the managed resource; its automatic-rollback flag follows auto-commit for work
	 * done outside a global transaction.
	 */
	private JDBCResource jdbcResource;
	
	/**
	 * When true, setAutoCommit logs the new value and dumps the caller's stack.
	 */
	private boolean useSetAutoCommitTrace;

	/** Creates a new instance of JeusConnection*/
	public JeusConnectionImpl() {
		// Both fields are final, so the no-argument constructor must assign them and leaves them
		// null.
		actualConn = null;
		phyConn = null;
	}

	/** Creates a new instance of JeusConnection and sets the actual connection to underlying driver Connection*/
	public JeusConnectionImpl(Connection actualHandle, JDBCPhysicalConnection phyConn) throws SQLException {
		super(actualHandle, phyConn);
		actualConn = actualHandle;
		this.phyConn = phyConn;

		jdbcPool = phyConn.getPhysicalConnectionPool();
		// Integer division truncates the milliseconds, e.g. 2500 ms gives 2 s and 999 ms gives 0,
		// which setStmtInfo then treats as no timeout.
		queryTimeout = (int) (jdbcPool.getPoolInfo().getStatementQueryTimeout() / 1000);
		jdbcResource = new JDBCResource(this, phyConn.getActionOnConnectionLeak());
		// Same rule setAutoCommit(false) applies: auto-commit off with no associated transaction
		// means uncommitted work should be rolled back automatically.
		if ((actualHandle.getAutoCommit() == false) && (!phyConn.isAssociatedWithTransaction())) {
			jdbcResource.setShouldRollbackAutomatically(true);
		}
		setManagedResource(jdbcResource);
		shouldUseStatementWrapper = phyConn.shouldUseStatementWrapper();
		useSetAutoCommitTrace = phyConn.shouldUseSetAutoCommitTrace();
		// Label made of the identity hash in hex plus a localized message carrying the connection
		// id and the driver connection.
		handleName = "JeusConnection@" + Integer.toHexString(this.hashCode())
				+ JeusMessageBundles.getMessage(JeusMessage_JDBC._503, getConnectionId(), actualConn);
	}

	/**
	 * Checks run in order: closed flag (only if the property enables it), transaction status, then
	 * interruption; Thread.interrupted() clears the thread's interrupt flag, so a caller that gets
	 * this exception no longer sees itself interrupted.
	 */
	protected void checkStatus(boolean checkTxStatus, boolean checkInterrupted) throws SQLException {
		if (JeusJDBCProperties.CHECK_CONNECTION_CLOSED && isClosed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._410));
		}

		if (checkTxStatus) {
			checkAssociatedTxStatus();
		}

		if (JeusServerProperties.CHECK_INTERRUPTED_STATUS && checkInterrupted && Thread.interrupted()) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._411));
		}
	}

	/**
	 * Called by every statement factory before the driver creates the statement; a
	 * ResourceException is rethrown as JeusSQLException built from its message only.
	 */
	protected void checkEnlistConnectionToTx() throws SQLException {
		try {
			phyConn.enlistTxConnectionToTxManagerLazily();
		} catch (ResourceException ex) {
			throw new JeusSQLException(ex.getMessage());
		}
	}

	/**
	 * Same conversion as enlistment, so callers only ever see SQLException.
	 */
	public void checkAssociatedTxStatus() throws SQLException {
		try {
			phyConn.checkAssociatedTxStatus();
		} catch (ResourceException e) {
			throw new JeusSQLException(e.getMessage());
		}
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		checkStatus(true, true);
		actualConn.setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		checkStatus(true, true);
		return actualConn.isReadOnly();
	}

	/** Unregisters this handle from the pool and closes it, even if unregistering fails. */
	public void close() throws SQLException {
		// Unregister runs first; super.close sits in finally so the handle is closed even if
		// unregistering throws, though an exception from super.close then replaces the earlier
		// one.
		try {
			jdbcPool.unregisterConnectionResource(phyConn, this);				
		} finally {
			try {
				super.close();
			} catch (ResourceException e) {
				throw new JeusSQLException(e);
			}
		}
	}

	/**
	 * Reads the flag without checkStatus, so it still answers after close.
	 */
	public boolean isClosed() throws SQLException {
		return isClosed;
	}

	/** Sets the fetch size applied to Statements created afterwards thru this Connection. */
	public void setDefaultRowPrefetch(int i) {
		this.fetchSize = i;
	}

	/**
	 * Order matters: the pool timeout is set first so the remaining-transaction step can overwrite
	 * it with a smaller value; settings go on the returned object, wrapper or raw.
	 */
	private void setStmtInfo(Statement st) throws SQLException {
		if (queryTimeout > 0) {
			st.setQueryTimeout(queryTimeout);
		}
		if (fetchSize > 0) {
			st.setFetchSize(fetchSize);
		}
		checkAndApplyRemainingTXTimeout(st);
	}

	/**
	 * Every statement factory follows this sequence: status check, lazy enlistment, driver
	 * creation, optional wrapping, then setStmtInfo.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		checkStatus(true, true);
		checkEnlistConnectionToTx();

		Statement stmt = actualConn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
		if (shouldUseStatementWrapper) {
			stmt = new StatementWrapper(this, stmt, phyConn.shouldUseSQLTrace());
		}
		setStmtInfo(stmt);
		return stmt;
	}

	public Statement createStatement() throws SQLException {
		checkStatus(true, true);
		checkEnlistConnectionToTx();

		Statement stmt = actualConn.createStatement();
		if (shouldUseStatementWrapper) {
			stmt = new StatementWrapper(this, stmt, phyConn.shouldUseSQLTrace());
		}
		setStmtInfo(stmt);
		return stmt;
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		checkStatus(true, true);
		checkEnlistConnectionToTx();

		Statement stmt = actualConn.createStatement(resultSetType, resultSetConcurrency);
		if (shouldUseStatementWrapper) {
			stmt = new StatementWrapper(this, stmt, phyConn.shouldUseSQLTrace());
		}
		setStmtInfo(stmt);
		return stmt;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		checkStatus(true, true);
		checkEnlistConnectionToTx();
		PreparedStatement pstmt = actualConn.prepareStatement(sql);
		if (shouldUseStatementWrapper) {
			// The wrapper gets this handle, the SQL text and the physical connection's SQL-trace
			// flag.
			pstmt = new PreparedStatementWrapper(this, pstmt, sql, phyConn.shouldUseSQLTrace());
		}
		setStmtInfo(pstmt);
		return pstmt;
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		checkStatus(true, true);
		checkEnlistConnectionToTx();

		PreparedStatement pstmt = actualConn.prepareStatement(sql, autoGeneratedKeys);
		if (shouldUseStatementWrapper) {
			pstmt = new PreparedStatementWrapper(this, pstmt, sql, phyConn.shouldUseSQLTrace());
		}
		setStmtInfo(pstmt);
		return pstmt;
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		checkStatus(true, true);
		checkEnlistConnectionToTx();

		PreparedStatement pstmt = actualConn.prepareStatement(sql, columnNames);
		if (shouldUseStatementWrapper) {
			pstmt = new PreparedStatementWrapper(this, pstmt, sql, phyConn.shouldUseSQLTrace());
		}
		setStmtInfo(pstmt);
		return pstmt;
	}

	/**
	 * Unlike the statement factories, the LOB and SQLXML factories check status but do not enlist
	 * in the transaction.
	 */
	public Clob createClob() throws SQLException {
		checkStatus(true, true);
		return actualConn.createClob();
	}

	public Blob createBlob() throws SQLException {
		checkStatus(true, true);
		return actualConn.createBlob();
	}

	public NClob createNClob() throws SQLException {
		checkStatus(true, true);
		return actualConn.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		checkStatus(true, true);
		return actualConn.createSQLXML();
	}

	public boolean isValid(int timeout) throws SQLException {
		checkStatus(true, true);
		return actualConn.isValid(timeout);
	}

	/**
	 * setClientInfo may only throw SQLClientInfoException, so a failed status check is converted,
	 * keeping the message and passing a null failed-properties map.
	 */
	protected void checkClosedForClientInfo() throws SQLClientInfoException {
		try {
			checkStatus(true, true);
		} catch (SQLException e) {
			throw new SQLClientInfoException(e.getMessage(), null);
		}
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		checkClosedForClientInfo();
		actualConn.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		checkClosedForClientInfo();
		actualConn.setClientInfo(properties);
	}

	public String getClientInfo(String name) throws SQLException {
		checkStatus(true, true);
		return actualConn.getClientInfo(name);
	}

	public Properties getClientInfo() throws SQLException {
		checkStatus(true, true);
		return actualConn.getClientInfo();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		checkStatus(true, true);
		return actualConn.createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		checkStatus(true, true);
		return actualConn.createStruct(typeName, attributes);
	}

	public void setSchema(String schema) throws SQLException {
		checkStatus(true, true);
		actualConn.setSchema(schema);
	}

	public String getSchema() throws SQLException {
		checkStatus(true, true);
		return actualConn.getSchema();
	}

	/**
	 * abort also goes through the interrupt check, so on an interrupted thread it throws instead
	 * of aborting.
	 */
	public void abort(Executor executor) throws SQLException {
		checkStatus(true, true);
		actualConn.abort(executor);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		checkStatus(true, true);
		actualConn.setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		checkStatus(true, true);
		return actualConn.getNetworkTimeout();
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		checkStatus(true, true);
		checkEnlistConnectionToTx();
		PreparedStatement pstmt = actualConn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		if (shouldUseStatementWrapper) {
			pstmt = new PreparedStatementWrapper(this, pstmt, sql, phyConn.shouldUseSQLTrace());
		}
		setStmtInfo(pstmt);
		return pstmt;
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		checkStatus(true, true);
		checkEnlistConnectionToTx();

		PreparedStatement pstmt = actualConn.prepareStatement(sql, columnIndexes);
		if (shouldUseStatementWrapper) {
			pstmt = new PreparedStatementWrapper(this, pstmt, sql, phyConn.shouldUseSQLTrace());
		}
		setStmtInfo(pstmt);
		return pstmt;
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		checkStatus(true, true);
		checkEnlistConnectionToTx();

		PreparedStatement pstmt = actualConn.prepareStatement(sql, resultSetType, resultSetConcurrency);
		if (shouldUseStatementWrapper) {
			pstmt = new PreparedStatementWrapper(this, pstmt, sql, phyConn.shouldUseSQLTrace());
		}
		setStmtInfo(pstmt);
		return pstmt;
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		checkStatus(true, true);
		checkEnlistConnectionToTx();

		CallableStatement cstmt = actualConn.prepareCall(sql, resultSetType, resultSetConcurrency);
		// Same sequence as prepareStatement, with the callable wrapper.
		if (shouldUseStatementWrapper)	cstmt = new CallableStatementWrapper(this, cstmt, sql, phyConn.shouldUseSQLTrace());
		setStmtInfo(cstmt);		
		return cstmt;
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		checkStatus(true, true);
		checkEnlistConnectionToTx();

		CallableStatement cstmt = actualConn.prepareCall(sql);
		if (shouldUseStatementWrapper)	cstmt = new CallableStatementWrapper(this, cstmt, sql, phyConn.shouldUseSQLTrace());
		setStmtInfo(cstmt);
		return cstmt;
	}

	public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		checkStatus(true, true);
		checkEnlistConnectionToTx();

		CallableStatement cstmt = actualConn.prepareCall(sql, resultSetType, resultSetConcurrency,
				resultSetHoldability);
		if (shouldUseStatementWrapper)	cstmt = new CallableStatementWrapper(this, cstmt, sql, phyConn.shouldUseSQLTrace());
		setStmtInfo(cstmt);
		return cstmt;
	}

	public String nativeSQL(String sql) throws SQLException {
		checkStatus(true, true);
		return actualConn.nativeSQL(sql);
	}

	/**
	 * The driver call comes first, so if it throws the rollback flag is left unchanged.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		checkStatus(true, true);
		actualConn.setAutoCommit(autoCommit);
		if (useSetAutoCommitTrace) {
			// This local logger shadows the static field and targets the connection-trace
			// category; Thread.dumpStack prints the caller's stack to standard error.
			JeusLogger logger = JeusLogger.getLogger("jeus.jdbc.connection-trace");
			if (logger.isLoggable(JeusMessage_JDBC._403_LEVEL)) {
				logger.log(JeusMessage_JDBC._403_LEVEL, JeusMessage_JDBC._403, autoCommit);
				Thread.dumpStack();
			}
		}
		// Turning auto-commit on clears the flag; turning it off sets it only outside a
		// transaction and otherwise leaves it as it was.
		if (autoCommit) {
			jdbcResource.setShouldRollbackAutomatically(false);
		} else {
			if (!phyConn.isAssociatedWithTransaction()) {
				jdbcResource.setShouldRollbackAutomatically(true);
			}
		}
	}

	public boolean getAutoCommit() throws SQLException {
		checkStatus(true, true);
		return actualConn.getAutoCommit();
	}

	
	/**
	 * Transaction status is checked but interruption is not, so commit proceeds on an interrupted
	 * thread and leaves its interrupt flag set.
	 */
	public void commit() throws java.sql.SQLException {
		checkStatus(true, false);
		actualConn.commit();
	}

	
	/**
	 * Skips both the transaction check and the interrupt check; only the optional closed check can
	 * stop a rollback.
	 */
	public void rollback(java.sql.Savepoint savepoint) throws java.sql.SQLException {
		checkStatus(false, false);
		actualConn.rollback(savepoint);
	}

	
	public void rollback() throws java.sql.SQLException {
		// Same relaxed checks as the savepoint rollback.
		checkStatus(false, false);
		actualConn.rollback();
	}

	
	public DatabaseMetaData getMetaData() throws java.sql.SQLException {
		checkStatus(true, true);
		return actualConn.getMetaData();
	}

	
	public void setCatalog(String catalog) throws java.sql.SQLException {
		checkStatus(true, true);
		actualConn.setCatalog(catalog);
	}

	
	public String getCatalog() throws java.sql.SQLException {
		checkStatus(true, true);
		return actualConn.getCatalog();
	}

	
	public void setTransactionIsolation(int level) throws java.sql.SQLException {
		checkStatus(true, true);
		actualConn.setTransactionIsolation(level);
	}

	
	public int getTransactionIsolation() throws java.sql.SQLException {
		checkStatus(true, true);
		return actualConn.getTransactionIsolation();
	}

	
	public SQLWarning getWarnings() throws java.sql.SQLException {
		checkStatus(true, true);
		return actualConn.getWarnings();
	}

	
	public void clearWarnings() throws java.sql.SQLException {
		checkStatus(true, true);
		actualConn.clearWarnings();
	}

	
	public Map getTypeMap() throws java.sql.SQLException {
		checkStatus(true, true);
		return actualConn.getTypeMap();
	}

	
	public void setTypeMap(Map<String, Class<?>> map) throws java.sql.SQLException {
		checkStatus(true, true);
		actualConn.setTypeMap(map);
	}

	
	public void setHoldability(int holdability) throws java.sql.SQLException {
		checkStatus(true, true);
		actualConn.setHoldability(holdability);
	}

	
	public int getHoldability() throws java.sql.SQLException {
		checkStatus(true, true);
		return actualConn.getHoldability();
	}

	
	public Savepoint setSavepoint() throws java.sql.SQLException {
		checkStatus(true, true);
		return actualConn.setSavepoint();
	}

	
	public java.sql.Savepoint setSavepoint(String name) throws java.sql.SQLException {
		checkStatus(true, true);
		return actualConn.setSavepoint(name);
	}

	
	public void releaseSavepoint(Savepoint savepoint) throws java.sql.SQLException {
		checkStatus(true, true);
		actualConn.releaseSavepoint(savepoint);
	}

	/**
	 * No status check, so the driver connection is returned even after this handle is closed.
	 */
	public Connection getActualHandle() {
		return actualConn;
	}

	public String getPoolExportName() {
		return phyConn.getPoolExportName();
	}

	/**
	 * Forwarded to the physical connection without any status check.
	 */
	public void setSQLStatement(String sql, long startingTime) {
		phyConn.setSQLStatement(sql, startingTime);
	}

	public JDBCPhysicalConnection getPhysicalConnection() {
		return phyConn;
	}

	public void setUseForValidationOnly(boolean validationOnly) {
		phyConn.setUseForValidationOnly(validationOnly);
	}

	/**
	 * A null interface returns null rather than throwing; if the driver connection's class
	 * implements the interface it is returned directly, otherwise the driver's own unwrap decides,
	 * so this handle itself is never returned.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		checkStatus(true, true);
		if (iface == null)
			return null;

		if (iface.isAssignableFrom(actualConn.getClass()))
			return (T) actualConn;
		else
			return actualConn.unwrap(iface);
	}

	/**
	 * Null or a class that is not an interface gives false; otherwise it is true when the driver
	 * connection's class implements it, else the driver is asked.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		checkStatus(true, true);
		if (iface == null || !iface.isInterface())
			return false;

		if (iface.isAssignableFrom(actualConn.getClass()))
			return true;
		else
			return actualConn.isWrapperFor(iface);
	}

	/** Shortens the statement's query timeout to the remaining time of the associated transaction. */
	protected void checkAndApplyRemainingTXTimeout(Statement st) throws SQLException {
		// Only transactional connections are affected, and only when the property enables it.
		if (!phyConn.isAssociatedWithTransaction())
			return;
		if (!JeusJDBCProperties.APPLY_REMAINING_TRANSACTION_TIMEOUT)
			return;

		long remainingTimeoutInMilliSeconds = TxHelper.getTransactionRemainingTimeout();
		
		// -1 makes statement creation fail, with a message naming the transaction id and the pool
		// id.
		if (remainingTimeoutInMilliSeconds == -1) {
			logger.log(JeusMessage_ConnectionPool._16_LEVEL, JeusMessage_ConnectionPool._16,
						ThreadContexts.getAssociatedTransactionID(), jdbcPool.getPoolInfo().getConnectionPoolId());
			throw new SQLException(JeusMessageBundles.getMessage(JeusMessage_ConnectionPool._16,
						ThreadContexts.getAssociatedTransactionID(), jdbcPool.getPoolInfo().getConnectionPoolId()));
		} else {
			// Truncates toward zero, e.g. 1999 ms gives 1 s and 400 ms gives 0, which the branch
			// below treats separately.
			int remainingTimeoutInSeconds = (int) (remainingTimeoutInMilliSeconds / 1000);

			// Compared with the pool timeout only, e.g. 3400 ms left and a 10 s pool timeout gives
			// a 3 s statement timeout. With no pool timeout (0) the remaining time is applied, and
			// negative remaining seconds change nothing.
			if (queryTimeout <= 0 || remainingTimeoutInSeconds < queryTimeout) {
				if (remainingTimeoutInSeconds > 0) {
					st.setQueryTimeout(remainingTimeoutInSeconds);
					if (logger.isLoggable(JeusMessage_JDBC._480_LEVEL)) {
						logger.log(JeusMessage_JDBC._480_LEVEL, JeusMessage_JDBC._480, remainingTimeoutInSeconds);
					}
				} else if (remainingTimeoutInSeconds == 0) {
					// less than one second left: use the smallest timeout a statement accepts
					st.setQueryTimeout(1);
					if (logger.isLoggable(JeusMessage_JDBC._481_LEVEL)) {
						logger.log(JeusMessage_JDBC._481_LEVEL, JeusMessage_JDBC._481);
					}
				}
			}
		}
	}
}
