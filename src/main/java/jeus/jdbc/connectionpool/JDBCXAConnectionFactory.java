/*
 * Creates XA physical JDBC connections for a pool from an XADataSource. createPhysicalConnection
 * picks the credentials, gets an XAConnection, wraps it in a JDBCPhysicalConnection and runs any
 * init SQL through the inherited helper. It then flips the pool's failed state, logging whenever
 * that flip reports a change. The pool must be a ConnectionPoolImpl and its info a
 * JDBCConnectionPoolInfo, since both are cast without checks.
 */
package jeus.jdbc.connectionpool;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

import jeus.connector.pool.PhysicalConnection;
import jeus.connector.pool.PhysicalConnectionFactory;
import jeus.connector.pool.PhysicalConnectionGroupInfo;
import jeus.connector.pool.PhysicalConnectionPool;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.util.message.JeusMessage_JDBC;

public class JDBCXAConnectionFactory extends AbstractJDBCPhysicalConnectionFactory implements
	PhysicalConnectionFactory {
    private final XADataSource xaDataSource;

    public JDBCXAConnectionFactory(XADataSource xaDataSource) {
	this.xaDataSource = xaDataSource;
    }

    public PhysicalConnection createPhysicalConnection(PhysicalConnectionPool phyConnectionPool,
	    PhysicalConnectionGroupInfo physicalConnectionGroupInfo, boolean isDisposable,
	    String creationIdentifier) throws SQLException {
	XAConnection actualPhyConn = null;
	final ConnectionPoolImpl connectionPool = (ConnectionPoolImpl) phyConnectionPool;
	JDBCPhysicalConnectionGroupInfo jDBCPhysicalConnectionGroupInfo;
	// Given group info wins; otherwise the pool's configured user name and password are used, and
	// a DBDataSourceException becomes a JeusSQLException with message 482 and the pool id.
	if (physicalConnectionGroupInfo != null) {
	    jDBCPhysicalConnectionGroupInfo = (JDBCPhysicalConnectionGroupInfo) physicalConnectionGroupInfo;
	} else {
	    try {
		jDBCPhysicalConnectionGroupInfo = new JDBCPhysicalConnectionGroupInfo(
			((JDBCConnectionPoolInfo) phyConnectionPool.getPoolInfo()).getUserName(),
			((JDBCConnectionPoolInfo) phyConnectionPool.getPoolInfo()).getPassword());
	    } catch (DBDataSourceException dBDataSourceException) {
		throw new JeusSQLException(JeusMessage_JDBC._482, phyConnectionPool
			.getPoolInfo().getConnectionPoolId(), dBDataSourceException);
	    }
	}
	try {
	    actualPhyConn = xaDataSource.getXAConnection(jDBCPhysicalConnectionGroupInfo.getUser(),
		    jDBCPhysicalConnectionGroupInfo.getPassword());
	} catch (SQLException sqlException) {
	    // Message 483 is logged only when changeFailedState returns true; the original
	    // SQLException is always rethrown.
	    if (connectionPool.changeFailedState(false, true)) {
	        if (logger.isLoggable(JeusMessage_JDBC._483_LEVEL)) {
        		logger.log(JeusMessage_JDBC._483_LEVEL, JeusMessage_JDBC._483,
        			connectionPool.getDataSourceId());
	        }
	    }
	    throw sqlException;
	}
	JDBCPhysicalConnection phyConn = new JDBCPhysicalConnection((ConnectionPoolImpl) phyConnectionPool,
		actualPhyConn, jDBCPhysicalConnectionGroupInfo, isDisposable, creationIdentifier);
	// If init SQL throws, the failed state is left as is and message 306 is not logged.
	executeInitSqlOnDemand(phyConn, (JDBCConnectionPoolInfo) phyConnectionPool.getPoolInfo());
	if (connectionPool.changeFailedState(true, false)) {
	    if (logger.isLoggable(JeusMessage_JDBC._306_LEVEL)) {
		logger.log(JeusMessage_JDBC._306_LEVEL, JeusMessage_JDBC._306,
			connectionPool.getDataSourceId());
	    }
	}
	    return phyConn;
    }

    public XADataSource getActualPhysicalConnectionFactory() {
	return xaDataSource;
    }
}
