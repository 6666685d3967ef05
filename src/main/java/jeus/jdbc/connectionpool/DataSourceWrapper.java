/*
 * Exposes a connection pool as a DataSource. Connection requests, logging and timeout settings, XA
 * access and pool statistics are all forwarded to the single ConnectionPoolImpl given at
 * construction, and most statistics are read through its ConnectionPoolInfo. The shareable flag
 * set at construction is pushed into that pool info and passed to every connection request that
 * doesn't supply its own flag. unwrap and isWrapperFor look past the pool to the actual data
 * source instance it reports. Serialization goes through a SerializableDataSourceFactory built
 * around this wrapper.
 */
package jeus.jdbc.connectionpool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.sql.DataSource;
import javax.sql.XAConnection;

import jeus.connector.pool.ConnectionPoolType;
import jeus.ejb.io.IndirectlySerializable;
import jeus.ejb.io.SerializableObjectFactory;
import jeus.jdbc.JEUSDataSource;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_JDBC;

/**
 * The <code>DataSourceWrapper</code> is a <code>JEUSDataSource</code> which delegates to a
 * <code>ConnectionPoolImpl</code>.
 */
public class DataSourceWrapper implements JEUSDataSource, IndirectlySerializable {
	private final ConnectionPoolImpl connectionPool;
	private final boolean shareable;
	private final Resource.AuthenticationType resAuthType;

	/**
	 * Leaves no pool attached, with shareable true and container authentication as the defaults.
	 */
	public DataSourceWrapper() {
		this.connectionPool = null;
		this.shareable = true;
		this.resAuthType = Resource.AuthenticationType.CONTAINER;
	}

	/**
	 * Creates a new instance of <code>DataSourceWrapper</code>
	 * 
	 * @param cp
	 *            the underlying connection pool.
	 * @param shareable
	 *            Whether the corresponding data source is shareable.
	 * @param resAuthType
	 *            the authentication type of the resource.
	 */
	public DataSourceWrapper(ConnectionPoolImpl cp, boolean shareable, Resource.AuthenticationType resAuthType) {
		this.shareable = shareable;
		this.connectionPool = cp;
		this.resAuthType = resAuthType;
		// Records this wrapper's shareable flag on the pool's info object as well as in the field.
		connectionPool.getConnectionPoolInfo().setShared(this.shareable);
	}

	public ConnectionPoolImpl getConnectionPool() {
		return connectionPool;
	}

	boolean isShareable() {
		return shareable;
	}

	Resource.AuthenticationType getAuthenticationType() {
		return resAuthType;
	}

	public Connection getConnection() throws SQLException {
		// Null user and password are passed through to the pool, together with the shareable flag
		// this wrapper was built with.
		return connectionPool.getConnection(null, null, shareable);
	}

	public Connection getConnection(String username, String password) throws SQLException {
		return connectionPool.getConnection(username, password, shareable);
	}

	/**
	 * per call basis
	 */
	public Connection getConnection(boolean shareable) throws SQLException {
		// The parameter shadows the field, so this call's flag, not the wrapper's, decides
		// shareability.
		return connectionPool.getConnection(null, null, shareable);
	}

	public Connection getConnection(String username, String password, boolean shareable) throws SQLException {
		return connectionPool.getConnection(username, password, shareable);
	}

	public PrintWriter getLogWriter() throws SQLException {
		return connectionPool.getLogWriter();
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		connectionPool.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		connectionPool.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() throws SQLException {
		return connectionPool.getLoginTimeout();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return connectionPool.getParentLogger();
	}

	public boolean isFailed() {
		return connectionPool.isFailed();
	}

	public boolean supportXAEmulation() {
		return connectionPool.isEmulatedXAPool();
	}

	public ConnectionPoolType getType() {
		return connectionPool.getType();
	}

	public String getDriverVendorName() {
		return connectionPool.getDriverVendorName();
	}

	public XAConnection getRawXAConnection() throws SQLException {
		return connectionPool.getRawXAConnection();
	}

	public void closeRawXAConnection(XAConnection con, boolean abnormalClose) throws SQLException {
		connectionPool.closeRawXAConnection(con, abnormalClose);
	}

	public DataSource getDelegateDataSource() {
		return connectionPool.getNonTxDelegatedDataSource();
	}

	public boolean isHandleNullTransaction() {
		return connectionPool.isHandleNullTransaction();
	}

	public SerializableObjectFactory getSerializableObjectFactory() {
		// A new factory is created on each call, and it holds a reference to this wrapper.
		return new SerializableDataSourceFactory(this);
	}

	public String toString() {
		// Produces the data source id followed by the flag, e.g. "ds1;shareable=true" for id ds1.
		StringBuffer strBuf = new StringBuffer(32);
		strBuf.append(connectionPool.getDataSourceId());
		strBuf.append(";shareable=");
		strBuf.append(shareable);

		return strBuf.toString();
	}

	public int getCurrentPoolSize() {
		return connectionPool.getCurrentPoolSize();
	}

	public int getNumOfIdleConnections() {
		return connectionPool.getNumberOfIdleConnections();
	}

	public int getMinimumPoolSize() {
		// Pool sizing figures come from the pool's configuration info, not from the live state
		// that getCurrentPoolSize and getNumOfIdleConnections query.
		return connectionPool.getConnectionPoolInfo().getMinPoolSize();
	}

	public int getMaximumPoolSize() {
		return connectionPool.getConnectionPoolInfo().getMaxPoolSize();
	}

	public int getIncrementStep() {
		return connectionPool.getConnectionPoolInfo().getPoolSizeStep();
	}

	public int getMaxUseCountOfConnection() {
		return connectionPool.getConnectionPoolInfo().getMaxUseCount();
	}

	public long getResizingPeriod() {
		return connectionPool.getConnectionPoolInfo().getPoolPeriod();
	}

	public String getExportName() {
		return connectionPool.getDataSourceId();
	}

	public boolean isXADataSource() {
		// True only for the XA data source pool type; any other pool type gives false.
		return connectionPool.getType() == ConnectionPoolType.JDBC_XADS_TYPE;
	}

	public boolean isXaEmulated() {
		// Reports the pool info's local-transaction-support setting.
		return connectionPool.getConnectionPoolInfo().isLocalTxSupported();
	}

	public String getCheckQuery() {
		return connectionPool.getConnectionPoolInfo().getCheckQuery();
	}

	public long getCheckQueryPeriod() {
		return connectionPool.getConnectionPoolInfo().getConnectionValidationPeriod();
	}

	public int getStmtCachingSize() {
		return connectionPool.getConnectionPoolInfo().getStatementCacheSize();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// A null interface yields null instead of an exception.
		if (iface == null) {
			return null;
		}

		Object dsInstance = connectionPool.getActualDataSourceInstance();
		// Matches against the runtime class of the actual data source instance, so a concrete
		// class as well as an interface is accepted here; a mismatch raises an SQLException with a
		// localized message.
		if (iface.isAssignableFrom(dsInstance.getClass())) {
			return (T) dsInstance;
		}

		throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._414));
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Unlike unwrap, a class that is not an interface is rejected here, so isWrapperFor can
		// return false for a type that unwrap would still return.
		if (iface == null || !iface.isInterface()) {
			return false;
		}

		Object dsInstance = connectionPool.getActualDataSourceInstance();
		if (iface.isAssignableFrom(dsInstance.getClass())) {
			return true;
		} else {
			return false;
		}
	}
}
