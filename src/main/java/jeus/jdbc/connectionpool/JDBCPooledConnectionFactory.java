/*
 * Creates physical JDBC connections for a pool from a ConnectionPoolDataSource.
 * createPhysicalConnection picks the credentials, asks the data source for a PooledConnection and
 * wraps it in a JDBCPhysicalConnection. It then runs any init SQL through the inherited helper and
 * flips the pool's failed state, logging whenever that flip reports a change. The pool passed in
 * must be a ConnectionPoolImpl and its pool info a JDBCConnectionPoolInfo, because both are cast
 * without checks.
 */
package jeus.jdbc.connectionpool;

import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

import jeus.connector.pool.PhysicalConnection;
import jeus.connector.pool.PhysicalConnectionFactory;
import jeus.connector.pool.PhysicalConnectionGroupInfo;
import jeus.connector.pool.PhysicalConnectionPool;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.util.message.JeusMessage_JDBC;

public class JDBCPooledConnectionFactory extends AbstractJDBCPhysicalConnectionFactory implements
	PhysicalConnectionFactory {
    private final ConnectionPoolDataSource cpDataSource;

    public JDBCPooledConnectionFactory(ConnectionPoolDataSource cpDataSource) {
	this.cpDataSource = cpDataSource;
    }

    public PhysicalConnection createPhysicalConnection(PhysicalConnectionPool phyConnectionPool,
	    PhysicalConnectionGroupInfo physicalConnectionGroupInfo, boolean isDisposable,
	    String creationIdentifier) throws SQLException {
	PooledConnection actualPhyConn = null;
	JDBCPhysicalConnectionGroupInfo jDBCPhysicalConnectionGroupInfo;

	final ConnectionPoolImpl connectionPool = (ConnectionPoolImpl) phyConnectionPool;
	
	// Given group info is used as is; without it, the pool's configured user name and password are
	// used, and a DBDataSourceException is rewrapped as message 482 with the pool id.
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
	    actualPhyConn = cpDataSource.getPooledConnection(
		jDBCPhysicalConnectionGroupInfo.getUser(), jDBCPhysicalConnectionGroupInfo
			    .getPassword());
	} catch (SQLException sqlException) {
	    // On failure, message 483 is logged only when changeFailedState returns true, and the
	    // driver's own exception is then rethrown unchanged.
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
	// Init SQL runs before the failed state is cleared, so if it throws, the clearing and message
	// 306 are skipped.
	executeInitSqlOnDemand(phyConn, (JDBCConnectionPoolInfo) phyConnectionPool.getPoolInfo());
	if (connectionPool.changeFailedState(true, false)) {
	    if (logger.isLoggable(JeusMessage_JDBC._306_LEVEL)) {
		logger.log(JeusMessage_JDBC._306_LEVEL, JeusMessage_JDBC._306,
			connectionPool.getDataSourceId());
	    }
	}
	return phyConn;
    }

    public ConnectionPoolDataSource getActualPhysicalConnectionFactory() {
	return cpDataSource;
    }
}
